/*
 * Schedules and fires the reminder of one Pensee on its own thread. run registers the reminder in
 * the shared list from getLsScheduleReminder and works out the next due date from the stored
 * reminder date and the optional month and weekday selections. It writes that date back, notifies
 * the Pensee's listeners, then waits until the date is due. remind raises the matching GUI window,
 * launches an external command on a sound file, shows a modal message and calls run again for the
 * next occurrence. A due time already past clears the stored date and ends the cycle.
 */
package com.renvivik.tools;

import com.renvivik.gui.GUI;
import com.renvivik.model.Pensee;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import static com.renvivik.tools.GlobalFunctions.getLsScheduleReminder;
import static com.renvivik.tools.GlobalFunctions.getLsgui;
import static com.renvivik.tools.GlobalFunctions.p;

public class ScheduleReminder extends Thread {

    /**
     * The item whose reminder date this thread reads, rewrites and announces; run does nothing
     * when it is null.
     */
    private Pensee pensee;
    private GUI gui;//can be null. used to have the window appearing automatically when notified if window is already open

    /**
     * Only stores the two references; nothing is scheduled until start or run is called.
     */
    public ScheduleReminder(Pensee ppensee, GUI pgui) {
        pensee = ppensee;
        gui = pgui;
    }

    /**
     * Synchronized, so when this runs on its own thread the monitor is held, which the wait below
     * needs because Thread.currentThread() is then this object.
     */
    @Override
    public synchronized void run() {
        // contains uses the overridden equals, so with a non-null Pensee a second reminder for an
        // equal Pensee is not added.
        if (!getLsScheduleReminder().contains(this)) {
            getLsScheduleReminder().add(this);
        }

        if (getPensee() != null && getPensee().getDateHeureRappel() != null) {
            p("entered months=" + getPensee().getSelectedMonthsOfYear());

            // date is the moment of computation; rappelJM starts from it and is moved to the next
            // due occurrence, taking its day and time of day from the stored reminder rappel.
            Date date = new Date();
            Date rappelJM = new Date();

            Date rappel = getPensee().getDateHeureRappel();
            int jour = -1;
            int mois = -1;
            // A month selection puts rappelJM on the stored day of the month in the month from
            // getMoisSuivantPensee. The year is bumped when that month is earlier than the current
            // one, or, for a yearly reminder, when that day and time is already past. Example: on
            // 2 October (month 9), with m1 selected and a stored day of 15 in the current year,
            // rappelJM becomes 15 February of the next year.
            if ((mois = getMoisSuivantPensee(date)) != -1) {
                //set date of reminder with day, hour and minutes of rappel but with month get by getMoisSuivantpensee. 

                rappelJM.setDate(rappel.getDate());
                rappelJM.setMonth(mois);
                // tempdt is that candidate day with the stored time of day, used only to test
                // whether it is already past.
                Date tempdt = new Date(rappelJM.getTime());
                tempdt.setMinutes(rappel.getMinutes());
                tempdt.setHours(rappel.getHours());
                tempdt.setSeconds(rappel.getSeconds());

                //if next mois < mois du mois du date & mois du rappel > mois du date on incremente l'annee, else set month to mois
                if (mois < date.getMonth() && rappelJM.getYear() <= rappel.getYear()) {
                    rappelJM.setYear(rappelJM.getYear() + 1);
                } else if (date.after(tempdt) && getPensee().isRepeatEveryYear()) {
                    rappelJM.setYear(rappelJM.getYear() + 1);
                } else {
                    rappelJM.setMonth(mois);
                }
            }
            // A weekday selection moves rappelJM forward by whole days from today. The day counts
            // stay within a week, at most 604,800,000 ms, so the int products cannot overflow.
            if ((jour = getJoursSuivantPensee(date)) != -1) {
                //set date of reminder with month, hour and minutes of rappel but with day get by getJourSuivantpensee. 
                if (date.getDay() > jour) {
                    // The chosen weekday has passed this week, so the date wraps into next week:
                    // on Friday (5) for Tuesday (2), 7 - 5 + 2 = 4 days are added; for Sunday (0)
                    // the sum is 7 - 5 = 2.
                    rappelJM.setDate(date.getDate());
                    p("date > jour " + jour + "-" + date.getDay());
                    if (jour == 0) {
                        rappelJM.setTime(rappelJM.getTime() + (7 - date.getDay()) * 24 * 3600 * 1000);
                    } else {
                        rappelJM.setTime(rappelJM.getTime() + (7 - date.getDay() + jour) * 24 * 3600 * 1000);
                    }
                } else if (jour > date.getDay()) {
                    //changer seulement le jour si on rencontre une date superieur au jourSi lundi <mercredi
                    rappelJM.setDate(date.getDate());
                    p(rappelJM.toLocaleString() + " date < jour " + jour + "-" + date.getDay());
                    // The chosen weekday is later this week, so the difference is added: Monday
                    // (1) to Wednesday (3) adds 2 days.
                    rappelJM.setTime(rappelJM.getTime() + Math.abs(jour - date.getDay()) * 24 * 3600 * 1000);
                } else if (jour == date.getDay()) {
                    //si le jour en question est le jour AUJ on verifie ci l'heure a été cel pr rappel
                    if (date.getHours() > rappel.getHours() || date.getHours() == rappel.getHours() && date.getMinutes() >= rappel.getMinutes()) {
                        // Today is the chosen weekday but its hour and minute are reached or past,
                        // so the reminder moves a week ahead.
                        rappelJM.setTime(rappelJM.getTime() + (7 * 24 * 3600 * 1000));
                    } else {
                        p("date = jour " + jour + "-" + date.getDay());

                        // The time is still ahead today, so today's date is kept with the stored
                        // hour and minute.
                        rappelJM.setHours(rappel.getHours());
                        rappelJM.setMinutes(rappel.getMinutes());
                        rappelJM.setSeconds(00);
                        rappelJM.setDate(date.getDate());
                        rappelJM.setTime(rappelJM.getTime());
                    }
                } else {
                    p("Unhandled reminder date is probaly -1 ");
                }
            } else {
                // Without a weekday selection, the day of the month comes from the stored date.
                rappelJM.setDate(rappel.getDate());
            }

            // With neither selection, the reminder is a one-off and keeps the stored date
            // unchanged.
            if (mois == -1 && jour == -1) {
                rappelJM.setTime(rappel.getTime());
            }
            // The time of day comes from the stored reminder, whichever branch set the date.
            rappelJM.setMinutes(rappel.getMinutes());
            rappelJM.setHours(rappel.getHours());
            rappelJM.setSeconds(rappel.getSeconds());

            p("jour suivant=" + jour + " mois suivant=" + mois + " rappel=" + rappel.toLocaleString() + " rappelJM =" + rappelJM.toLocaleString() + " date= " + date.toLocaleString());

            // tm is the delay to the stored date and tmRappelJM the delay to the computed one,
            // both in milliseconds from date; oldRappel keeps the stored value for the change
            // event.
            long tm = rappel.getTime() - date.getTime();
            long tmRappelJM = rappelJM.getTime() - date.getTime();
            Date oldRappel = rappel;
            if (tm >= date.getTime()) {
                tm = Math.min(tmRappelJM, tm);
            } else {
                tm = tmRappelJM;
            }

            // When the computed delay is chosen, the computed date replaces the one to be stored
            // and announced.
            if (tm == tmRappelJM) {
                rappel = rappelJM;
            }
            // A reminder whose time has passed is cleared; any other waits for its time.
            if (tm < 1) {
                try {
                    setDateAndNotifyProperty(rappel, null);
                } catch (PropertyVetoException ex) {
                    Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
                }
                return;
            }
            try {
                p("Reminder initialised for pensee. Reminder set for: " + (tm) + "-" + new Date(date.getTime() + tm).toLocaleString());
                // The new date is stored and announced before waiting, so listeners see the
                // upcoming occurrence while the thread sleeps.
                setDateAndNotifyProperty(oldRappel, rappel);
                // Waits up to tm milliseconds; an interrupt or notify ends the wait early, and
                // remind still runs.
                Thread.currentThread().wait(tm);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
                Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
            }

            remind();
        }
    }

    /**
     * Called once the wait ends. The dialog's parent is the window for this Pensee: the gui given
     * at construction, else the last window in getLsgui whose controller holds an equal Pensee,
     * else null.
     */
    public synchronized void remind() {
        GUI guitemp = null;

        if (this.gui != null) {
            gui.setVisible(true);
            gui.toFront();
            p("GUI found");
            guitemp = gui;
        } else {
            for (GUI gui : getLsgui()) {
                if (gui != null && gui.getGuiCntr().getPensee().equals(getPensee())) {
                    gui.setVisible(true);
                    gui.toFront();
                    p("GUI found");
                    guitemp = gui;
                }
            }
        }

        try {
            // The sound is tried by running a command on music/reminder.wma, resolved against the
            // working directory, with the classpath copy as a fallback. The outer catch takes any
            // exception, so failures in the sound steps do not prevent the message.
            String osname = System.getProperties().getProperty("os.name");
            if (osname.contains("Windows")) {
                String path = "cmd.exe /c \"" + new File("music" + File.separator + "reminder.wma").getAbsolutePath() + "\"";
                try {
                    p(path + " external form : " + getClass().getResource("/com/renvivik/music/reminder.wma").toExternalForm());

                    Runtime.getRuntime().exec(path);
                } catch (IOException ex) {
                    Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
                    try {
                        Runtime.getRuntime().exec("cmd.exe /c start  \"" + getClass().getResource("/com/renvivik/music/reminder.wma").toExternalForm() + "\"");
                    } catch (Exception e) {
                        Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, e);
                    }
                }

            } else {
                try {
                    p("\"" + new File("").getAbsolutePath() + "music/reminder.wma\"");
                    // On other systems the quoted file path itself is executed.
                    Runtime.getRuntime().exec("\"" + new File("music" + File.separator + "reminder.wma").getAbsolutePath() + "\"");
                } catch (IOException ex) {
                    Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
                    try {
                        Runtime.getRuntime().exec(" \"" + getClass().getResource("/com/renvivik/music/reminder.wma").toExternalForm() + "\"");
                    } catch (Exception e) {
                        Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, e);
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ScheduleReminder.class.getName()).log(Level.SEVERE, null, ex);
        }
        // strip HTML tags from the text
        String message = "You are reminded that :" + getPensee().getTexte().replaceAll("[<][\\x00-\\x7F&&[^'>']]*[>]", "");

        // The tag pattern removes each run from < to > made of ASCII characters other than > and
        // apostrophe, so <b>Pay rent</b> becomes Pay rent. The dialog is modal and blocks until
        // closed.
        JOptionPane.showMessageDialog(guitemp,
                message,
                "Scheduled task-reminder",
                JOptionPane.INFORMATION_MESSAGE);

        // Computes the next occurrence on the same thread and waits for it, starting from the date
        // stored in the previous round.
        run();
    }

    /**
     * Returns the 0-based month to use, or -1 without a reminder date or month selection. The
     * selection is a semicolon list such as m2;m5, and the result is the first listed month equal
     * to or after the current one, else the first listed. So in September (8) m2;m5 gives 2. A
     * token that is not an integer once its m characters are removed throws NumberFormatException.
     */
    public int getMoisSuivantPensee(Date currentDate) {

        if (pensee.getDateHeureRappel() == null) {
            return -1;
        }
        int currentdayMonth = currentDate.getMonth();
        if (pensee.getSelectedMonthsOfYear() != null && !pensee.getSelectedMonthsOfYear().equals("")) {
            String[] listMonths = pensee.getSelectedMonthsOfYear().split(";");
            int nextMonth = -1;
            for (String month : listMonths) {
                if (month != null) {
                    month = month.replaceAll("m", "");
                    int m = Integer.parseInt(month);
                    if (nextMonth == -1) {
                        nextMonth = m;
                    }
                    if (cyclicCompare(currentdayMonth, m, 11) == 0) {
                        return m;
                    }
                    if (m > currentdayMonth) {
                        nextMonth = m;
                        return m;
                    }
                }
            }
            return nextMonth;
        } else {
            return -1;
        }
    }

    /**
     * Returns the weekday (0 Sunday to 6 Saturday, as Date.getDay) to use, or -1 without a
     * reminder date or weekday selection. Today is returned only when it is listed and its
     * reminder hour and minute are still ahead, for example at 9:10 for a 9:30 reminder.
     */
    public int getJoursSuivantPensee(Date currentDate) {
        int currentday = currentDate.getDay();
        if (pensee.getDateHeureRappel() == null) {
            return -1;
        }
        Date dateRapelle = pensee.getDateHeureRappel();
            
        if (pensee.getSelectedDaysOfWeek() != null && !pensee.getSelectedDaysOfWeek().equals("")) {
            String[] listDays = pensee.getSelectedDaysOfWeek().split(";");
            int nextDay = -1;
            // first pass: only today's entry is considered
            for (String day : listDays) {
                if (day != null) {
                    int sday = Integer.parseInt(day);
                    if (nextDay != -1) {
                        nextDay = sday;
                    }
                    if (cyclicCompare(currentday, sday, 6) == 0) {
                        // Any of these three tests holding means today's reminder time is reached
                        // or past, so today is not returned; at 10:05 for 9:30 the first test
                        // fails on minutes but the second holds.
                        if (currentDate.getHours() >= dateRapelle.getHours() && currentDate.getMinutes() >= dateRapelle.getMinutes()) {
                            nextDay = sday;
                            p("current" + nextDay);
                        } else if (currentDate.getHours() > dateRapelle.getHours()) {
                            nextDay = sday;
                            p("current 1 " + nextDay);
                        } else if (currentDate.getHours() == dateRapelle.getHours() && currentDate.getMinutes() > dateRapelle.getMinutes()) {
                            nextDay = sday;
                            p("current 2 " + nextDay);
                        } else {
                            p("returning current" + nextDay);

                            return sday;

                        }

                    }
                }
            }
            // second pass: the first listed day after today, else the first listed day, of next week
            nextDay = -1;
            for (String day : listDays) {
                if (day != null) {
                    int sday = Integer.parseInt(day);
                    if (nextDay == -1) {
                        nextDay = sday;
                    }
                    // Today was settled by the first pass.
                    if (cyclicCompare(currentday, sday, 6) == -1) {
                        // On Saturday (6), cyclicCompare counts any earlier weekday as following,
                        // so with 1;3 Monday (1) is returned.
                        p("compare 1");
                        return sday;
                    }
                }
            }
            return nextDay;
        } else {
            return -1;
        }

    }

    /**
     * Returns -1, 1 or 0 when a comes before, after or equal to b on a cycle 0..max, with one wrap
     * rule: when a is max, any smaller b counts as following it. So cyclicCompare(6, 1, 6) is -1,
     * while cyclicCompare(5, 1, 6) is 1.
     */
    public int cyclicCompare(int a, int b, int max) {
        if (a == max && b < max) {
            return -1;
        } else if (a > b) {
            return 1;
        } else if (b > a) {
            return -1;
        } else if (b == a) {
            return 0;
        } else {
            return -2;
        }
    }

    /**
     * @return the pensee
     */
    public Pensee getPensee() {
        return pensee;
    }

    /**
     * Stores the date on the Pensee, then calls each non-null registered listener directly with a
     * PROP_DATEHEURERAPPEL event from oldRappel to rappel. A null rappel clears the reminder.
     */
    private void setDateAndNotifyProperty(Date oldRappel, Date rappel) throws PropertyVetoException {
        pensee.setDateHeureRappel(rappel);
        for (PropertyChangeListener prop : pensee.getChangeSupport().getPropertyChangeListeners()) {
            if (prop != null) {
                prop.propertyChange(new PropertyChangeEvent(pensee, "PROP_DATEHEURERAPPEL", oldRappel, rappel));
            }
        }
    }

    /**
     * Puts a date into the schedule date chooser of the window for this Pensee: the own gui if
     * set, else every matching window in getLsgui.
     */
    private void setGUIDATE(Date dateToSet) {
        if (this.gui != null) {
            p("starting to set setting date" + dateToSet);
            gui.getJdateSchedule().setDate(dateToSet);
            p("GUI found fo setting date");
        } else {
            for (GUI gui : getLsgui()) {
                if (gui != null && gui.getGuiCntr().getPensee().equals(getPensee())) {
                    gui.getJdateSchedule().setDate(dateToSet);
                    p("GUI found fo setting date");
                }
            }
        }

    }

    /**
     * Two reminders are equal when their Pensees are equal; with a null Pensee this falls back to
     * identity. The contains check in run depends on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScheduleReminder && pensee != null) {
            return pensee.equals(((ScheduleReminder) obj).getPensee());
        }
        return super.equals(obj);
    }

}
