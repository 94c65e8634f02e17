/*
 * Tests the reminder dialog opened from a note's schedule box, built without blocking so the test
 * can click in it. The dialog's check boxes are found by their bundle labels. Validate writes the
 * dialog's choices into the note, and the test reads them back as token strings: days "0;" to "6;"
 * starting from Sunday, and months "m0;" to "m11;". Cancel writes nothing, and opening the dialog
 * ticks the boxes matching the note's stored tokens. Each test removes its note afterwards.
 */
package com.renvivik.gui;

import com.renvivik.AppFixture;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;
import com.toedter.calendar.JDateChooser;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.renvivik.AppFixture.find;
import static com.renvivik.AppFixture.onEdt;
import static com.renvivik.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReminderProgrammingGUITest {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.start();
    }

    private static GUI noteWithoutReminder() throws Exception {
        GUI gui = GlobalFunctions.newPense((java.awt.Component) null);
        onEdt(() -> gui.setVisible(true));
        // The reminder date is cleared so each dialog starts without a date and Validate starts
        // disabled.
        gui.getGuiCntr().getPensee().setDateHeureRappel(null);
        return gui;
    }

    /** The dialog as the note's reminder button opens it, but without blocking the test. */
    private static ReminderProgrammingGUI dialogFor(GUI gui) throws Exception {
        // A one-element array lets the lambda run on the Swing thread and hand the dialog back.
        ReminderProgrammingGUI[] dialog = new ReminderProgrammingGUI[1];
        onEdt(() -> {
            gui.getChcbSchedule().setSelected(true);
            dialog[0] = new ReminderProgrammingGUI(gui, false, gui.getGuiCntr());
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }

    private static void click(ReminderProgrammingGUI dialog, String key) throws Exception {
        onEdt(() -> find(dialog, JCheckBox.class, bundle.getString("ReminderProgrammingGUI." + key + ".text")).doClick());
    }

    private static JButton button(ReminderProgrammingGUI dialog, String key) {
        return find(dialog, JButton.class, bundle.getString("ReminderProgrammingGUI." + key + ".text"));
    }

    @Test
    public void validateStoresDaysMonthsAndEveryYearAndSaves() throws Exception {
        GUI gui = noteWithoutReminder();
        // Waits as GUITest does, so the save after Validate can reach the notes file.
        Thread.sleep(Math.max(0, gui.getTimeStrart() + 3100 - System.currentTimeMillis()));
        ReminderProgrammingGUI dialog = dialogFor(gui);
        assertFalse(button(dialog, "btnValidate").isEnabled());
        // Calendar months count from 0, so 2 is March, and the reminder month's token is "m2;".
        Date march = new GregorianCalendar(2030, 2, 14, 10, 0).getTime();
        onEdt(() -> find(dialog, JDateChooser.class, null).setDate(march));
        // Choosing a date is what enables Validate.
        assertTrue(button(dialog, "btnValidate").isEnabled());
        click(dialog, "cbMonday");
        click(dialog, "cbFriday");
        click(dialog, "cbJanuary");
        click(dialog, "cbEveryYear");
        onEdt(() -> button(dialog, "btnValidate").doClick());

        Pensee p = gui.getGuiCntr().getPensee();
        assertFalse(dialog.isDisplayable());
        // Monday and Friday are days 1 and 5 in a week counted from Sunday as 0.
        assertEquals("1;5;", p.getSelectedDaysOfWeek());
        // Every year needs the reminder's own month: January alone gives way to March.
        assertEquals("m2;", p.getSelectedMonthsOfYear());
        assertTrue(p.isRepeatEveryYear());
        // The date is applied to the note asynchronously, so the test polls for it.
        assertTrue(waitFor(() -> march.equals(p.getDateHeureRappel()), 3000));
        File notes = new File(AppFixture.home(), "stikyagendatext.xml");
        assertTrue(waitFor(() -> new String(Files.readAllBytes(notes.toPath())).contains("m2;"), 3000));
        GlobalFunctions.removePensee(p);
    }

    @Test
    public void everyYearKeepsAMonthSetHoldingTheReminderMonth() throws Exception {
        GUI gui = noteWithoutReminder();
        ReminderProgrammingGUI dialog = dialogFor(gui);
        onEdt(() -> find(dialog, JDateChooser.class, null).setDate(new GregorianCalendar(2030, 2, 14, 10, 0).getTime()));
        click(dialog, "cbEveryYear");
        click(dialog, "cbMarch");
        click(dialog, "cbApril");
        onEdt(() -> button(dialog, "btnValidate").doClick());
        // March is already the reminder's month, so the set is kept as ticked: March "m2;" and
        // April "m3;".
        assertEquals("m2;m3;", gui.getGuiCntr().getPensee().getSelectedMonthsOfYear());
        GlobalFunctions.removePensee(gui.getGuiCntr().getPensee());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        GUI gui = noteWithoutReminder();
        Pensee p = gui.getGuiCntr().getPensee();
        // A stored day and a future date are set up so the check after Cancel can tell whether the
        // dialog wrote anything.
        p.setSelectedDaysOfWeek("2;");
        ReminderProgrammingGUI dialog = dialogFor(gui);
        onEdt(() -> find(dialog, JDateChooser.class, null).setDate(new Date(System.currentTimeMillis() + 3600000L)));
        click(dialog, "cbFriday");
        onEdt(() -> button(dialog, "btnCancel").doClick());
        assertFalse(dialog.isDisplayable());
        assertEquals("2;", p.getSelectedDaysOfWeek());
        assertEquals(null, p.getDateHeureRappel());
        GlobalFunctions.removePensee(p);
    }

    @Test
    public void storedTokensTickTheirBoxesOnly() throws Exception {
        GUI gui = noteWithoutReminder();
        Pensee p = gui.getGuiCntr().getPensee();
        // "0;6;" is Sunday and Saturday and "m10;" is November, the boxes listed as ticked below.
        p.setSelectedDaysOfWeek("0;6;");
        p.setSelectedMonthsOfYear("m10;");
        p.setRepeatEveryYear(true);
        ReminderProgrammingGUI dialog = dialogFor(gui);
        String[] ticked = {"cbSunday", "cbSaturday", "cbNovember", "cbEveryYear"};
        String[] unticked = {"cbMonday", "cbFebruary", "cbJanuary", "cbDecember"};
        for (String key : ticked) {
            assertTrue(key, find(dialog, JCheckBox.class, bundle.getString("ReminderProgrammingGUI." + key + ".text")).isSelected());
        }
        for (String key : unticked) {
            assertFalse(key, find(dialog, JCheckBox.class, bundle.getString("ReminderProgrammingGUI." + key + ".text")).isSelected());
        }
        onEdt(() -> dialog.dispose());
        GlobalFunctions.removePensee(p);
    }
}
