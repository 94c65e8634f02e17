package com.renvivik.tools;

import com.renvivik.model.Pensee;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.*;

public class ScheduleReminderTest {

    private final List<ScheduleReminder> created = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ScheduleReminder sr : created) {
            if (sr.isAlive()) {
                sr.stop();
                sr.join(2000);
            }
            GlobalFunctions.getLsScheduleReminder().removeIf(other -> other == sr);
        }
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    // The creation date is unique so that reminders of other tests never compare equal to ours.
    private ScheduleReminder reminder(Date rappel, String days, String months) throws Exception {
        Pensee pensee = new Pensee();
        pensee.setDateCreation(new Date(System.nanoTime()));
        pensee.setDateHeureRappel(rappel);
        pensee.setSelectedDaysOfWeek(days);
        pensee.setSelectedMonthsOfYear(months);
        ScheduleReminder sr = new ScheduleReminder(pensee, null);
        created.add(sr);
        return sr;
    }

    @Test
    public void cyclicCompareOrdersValuesAndWrapsTheMaximum() {
        ScheduleReminder sr = new ScheduleReminder(null, null);
        assertEquals(-1, sr.cyclicCompare(1, 3, 6));
        assertEquals(1, sr.cyclicCompare(3, 1, 6));
        assertEquals(0, sr.cyclicCompare(4, 4, 6));
        // Saturday (and December) count as before the start of the next cycle.
        assertEquals(-1, sr.cyclicCompare(6, 0, 6));
        assertEquals(-1, sr.cyclicCompare(11, 2, 11));
    }

    @Test
    public void nextMonthIsTheFirstListedMonthNotBeforeTheCurrentOne() throws Exception {
        ScheduleReminder sr = reminder(at(2024, 0, 10, 9, 0), null, "m2;m8;");
        assertEquals(2, sr.getMoisSuivantPensee(at(2024, Calendar.MARCH, 10, 9, 0)));
        assertEquals(8, sr.getMoisSuivantPensee(at(2024, Calendar.MAY, 10, 9, 0)));
        assertEquals(2, sr.getMoisSuivantPensee(at(2024, Calendar.OCTOBER, 10, 9, 0)));
        // December is kept while it is listed, before the months of next year.
        ScheduleReminder endOfYear = reminder(at(2024, 0, 10, 9, 0), null, "m10;m11;");
        assertEquals(11, endOfYear.getMoisSuivantPensee(at(2024, Calendar.DECEMBER, 10, 9, 0)));

        ScheduleReminder noMonths = reminder(at(2024, 0, 10, 9, 0), null, "");
        assertEquals(-1, noMonths.getMoisSuivantPensee(at(2024, Calendar.MAY, 10, 9, 0)));
        ScheduleReminder noDate = reminder(null, null, "m2;m8;");
        assertEquals(-1, noDate.getMoisSuivantPensee(at(2024, Calendar.MAY, 10, 9, 0)));
    }

    @Test
    public void nextDayIsTodayUntilTheReminderTimeThenTheNextListedDay() throws Exception {
        // Reminder at 10:30 on Monday, Wednesday and Friday. 2024-01-15 is a Monday.
        ScheduleReminder sr = reminder(at(2024, 0, 1, 10, 30), "1;3;5;", null);
        assertEquals(1, sr.getJoursSuivantPensee(at(2024, 0, 15, 9, 0)));
        assertEquals(3, sr.getJoursSuivantPensee(at(2024, 0, 15, 11, 0)));
        // Tuesday is not listed: Wednesday follows.
        assertEquals(3, sr.getJoursSuivantPensee(at(2024, 0, 16, 9, 0)));
        // After Friday's time, and on Saturday, Monday of next week follows.
        assertEquals(1, sr.getJoursSuivantPensee(at(2024, 0, 19, 11, 0)));
        assertEquals(1, sr.getJoursSuivantPensee(at(2024, 0, 20, 9, 0)));
        // The nearest listed day wins over a later one, and follows today once its time passed.
        assertEquals(3, reminder(at(2024, 0, 1, 10, 30), "3;5;", null).getJoursSuivantPensee(at(2024, 0, 15, 9, 0)));
        assertEquals(6, reminder(at(2024, 0, 1, 10, 30), "4;6;", null).getJoursSuivantPensee(at(2024, 0, 18, 11, 0)));

        ScheduleReminder noDays = reminder(at(2024, 0, 1, 10, 30), "", null);
        assertEquals(-1, noDays.getJoursSuivantPensee(at(2024, 0, 15, 9, 0)));
    }

    @Test
    public void runClearsAPassedOneTimeReminder() throws Exception {
        ScheduleReminder sr = reminder(at(2020, 0, 1, 10, 0), null, null);
        sr.run();
        assertNull(sr.getPensee().getDateHeureRappel());
        assertTrue(GlobalFunctions.getLsScheduleReminder().stream().anyMatch(other -> other == sr));
    }

    @Test
    public void weeklyReminderMovesOneWeekAheadAndWaits() throws Exception {
        Calendar now = Calendar.getInstance();
        Assume.assumeTrue(now.get(Calendar.HOUR_OF_DAY) > 0 && now.get(Calendar.MINUTE) < 59);

        // Today at the last minute of the previous hour: passed, though its minute is ahead.
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.HOUR_OF_DAY, -1);
        earlier.set(Calendar.MINUTE, 59);
        earlier.set(Calendar.SECOND, 0);
        earlier.set(Calendar.MILLISECOND, 0);
        Date today = earlier.getTime();
        earlier.add(Calendar.DAY_OF_MONTH, 7);
        Date nextWeek = earlier.getTime();

        ScheduleReminder sr = reminder(today, (now.get(Calendar.DAY_OF_WEEK) - 1) + ";", null);
        sr.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline
                && (sr.getState() != Thread.State.TIMED_WAITING || sr.getPensee().getDateHeureRappel() == today)) {
            Thread.sleep(10);
        }
        // run() resets hours, minutes and seconds, not milliseconds, so compare to the second.
        assertEquals(nextWeek.getTime() / 1000, sr.getPensee().getDateHeureRappel().getTime() / 1000);
        assertEquals(Thread.State.TIMED_WAITING, sr.getState());
    }
}
