/*
 * Drives note windows, the list of all notes, printing, export and the settings window through
 * AppFixture's shared application. Note edits, moves and visibility changes are checked by
 * reloading the notes file in the fixture home, often polling with waitFor because saves are not
 * immediate. Button and label texts come from the resource bundle, so lookups follow the bundle's
 * language. Tests share one note list and set of windows, so several hide, restore or delete what
 * they change. Some also restore saved state, like the note list and the sync URL.
 */
package com.renvivik.gui;

import com.renvivik.AppFixture;
import com.renvivik.controller.HistoryGUIController;
import com.renvivik.model.NetworkConfig;
import com.renvivik.model.Pensee;
import com.renvivik.tools.Config;
import com.renvivik.tools.GlobalFunctions;
import com.renvivik.tools.ScheduleReminder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.renvivik.AppFixture.find;
import static com.renvivik.AppFixture.onEdt;
import static com.renvivik.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GUITest {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
    private static final File notesFile = new File(AppFixture.home(), "stikyagendatext.xml");

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.start();
    }

    /** A new note on screen, old enough for its saves to reach the notes file. */
    private static GUI shownNote() throws Exception {
        GUI gui = GlobalFunctions.newPense((java.awt.Component) null);
        onEdt(() -> gui.setVisible(true));
        // The sleep lasts until 3.1 s after the window's start time; started at T and now at T+500
        // gives 2600 ms, and Math.max gives 0 once that time has passed.
        Thread.sleep(Math.max(0, gui.getTimeStrart() + 3100 - System.currentTimeMillis()));
        return gui;
    }

    private static String notesText() throws Exception {
        return new String(Files.readAllBytes(notesFile.toPath()), "UTF-8");
    }

    /**
     * The file is reloaded each call, so the match uses equals on fresh objects rather than
     * identity, and null entries are skipped.
     */
    private static Pensee stored(Pensee p) {
        for (Pensee s : (ArrayList<Pensee>) GlobalFunctions.loadObjectFromXml(notesFile)) {
            if (s != null && s.equals(p)) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void typedTextBecomesTheNoteItsTitleAndDateAndIsSaved() throws Exception {
        GUI gui = shownNote();
        onEdt(() -> {
            gui.getjText().setText("written down");
            // setText alone fires no key event, so a key release is dispatched to make the note's
            // listener copy the text into the note.
            gui.getjText().dispatchEvent(new KeyEvent(gui.getjText(), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n'));
        });
        Pensee p = gui.getGuiCntr().getPensee();
        assertTrue(p.getTexte().contains("written down"));
        assertEquals("written down - Sticky Agenda", gui.getTitle().trim());
        // The label is expected to show the publication date in the default locale format.
        assertEquals(p.getDateHeurePubllier().toLocaleString(), gui.getLblDate().getText());
        assertTrue(waitFor(() -> notesText().contains("written down"), 5000));
    }

    @Test
    public void tablesAndListsOfANoteStayInItsWindowAndInTheTableOfAllNotes() throws Exception {
        String kept = "<table><tr><td>cell</td></tr></table><ul><li>item</li></ul>";
        // The HTML wrapper is dropped when checking the table of all notes; only the table and
        // list markup must survive.
        Pensee p = AppFixture.note("<html><body>" + kept + "</body></html>", false, 1200000000000L);
        GlobalFunctions.addPensee(p);
        GUI window = new GUI(p);
        String html = window.getjText().getText();
        window.dispose();
        assertTrue(html.contains("<td>") && html.contains("<li>"));
        assertTrue(GlobalFunctions.getAllPenseeTexts().contains(kept));
    }

    @Test
    public void newNoteButtonOpensANoteUpLeftInTheSettingsStyle() throws Exception {
        GUI gui = shownNote();
        onEdt(() -> gui.setLocation(200, 150));
        int before = GlobalFunctions.getLsgui().size();
        onEdt(() -> find(gui, JButton.class, bundle.getString("GUI.btnNew.text")).doClick());
        // The new window is appended, so it sits at the list's previous size.
        GUI created = GlobalFunctions.getLsgui().get(before);
        assertTrue(created.isVisible());
        // The window was moved to (200, 150), and the new note opens 10 pixels left of and above
        // it.
        assertEquals(190, created.getX());
        assertEquals(140, created.getY());
        assertEquals(GlobalFunctions.getConfigUI().getDefaultColor(), created.getCurrentColor());
        assertEquals(Config.getValue("textfont").getValeur(), created.getFontText());
        assertTrue(GlobalFunctions.getLsPensee().contains(created.getGuiCntr().getPensee()));
    }

    @Test
    public void movedNoteKeepsItsBoundsAtTheNextStart() throws Exception {
        GUI gui = shownNote();
        onEdt(() -> gui.setBounds(123, 77, 260, 270));
        Pensee p = gui.getGuiCntr().getPensee();
        // Polls the saved file until both the new x and height appear, since the save happens
        // after the move.
        assertTrue(waitFor(() -> stored(p) != null && stored(p).getX() == 123 && stored(p).getH() == 270, 5000));
        GUI again = new GUI(stored(p));
        assertEquals(new Rectangle(123, 77, 260, 270), again.getBounds());
        again.dispose();
    }

    private static ScheduleReminder reminderOf(Pensee p) {
        for (ScheduleReminder sr : new ArrayList<ScheduleReminder>(GlobalFunctions.getLsScheduleReminder())) {
            // Matched by identity, and only living reminders count, so one that has been stopped
            // is not returned.
            if (sr.getPensee() == p && sr.isAlive()) {
                return sr;
            }
        }
        return null;
    }

    @Test
    public void scheduleBoxAndDateStartAReminderAndUntickingStopsAndClearsIt() throws Exception {
        GUI gui = shownNote();
        Pensee p = gui.getGuiCntr().getPensee();
        Date inAnHour = new Date(System.currentTimeMillis() + 3600000L);
        onEdt(() -> {
            gui.getChcbSchedule().setSelected(true);
            gui.getJdateSchedule().setDate(inAnHour);
        });
        assertTrue(gui.getJdateSchedule().isVisible());
        assertTrue(waitFor(() -> reminderOf(p) != null, 3000));
        // Both dates are reduced to whole minutes, so seconds and milliseconds the date field may
        // drop do not matter.
        assertEquals(inAnHour.getTime() / 60000, p.getDateHeureRappel().getTime() / 60000);
        ScheduleReminder reminder = reminderOf(p);
        // A day is set before unticking, so the check below shows that unticking clears it.
        p.setSelectedDaysOfWeek("1;");
        onEdt(() -> gui.getChcbSchedule().setSelected(false));
        assertTrue(waitFor(() -> !reminder.isAlive(), 3000));
        assertFalse(GlobalFunctions.getLsScheduleReminder().contains(reminder));
        assertNull(p.getDateHeureRappel());
        assertEquals("", p.getSelectedDaysOfWeek());
        assertFalse(gui.getJdateSchedule().isVisible());
    }

    @Test
    public void dueReminderBringsTheNoteForwardAndSaysItsText() throws Exception {
        GUI gui = shownNote();
        Pensee p = gui.getGuiCntr().getPensee();
        p.setTexte("<b>call Bob</b>");
        onEdt(() -> gui.setVisible(false));
        // The window is hidden and the reminder is due in one second, so showing the window again
        // can only come from the reminder.
        p.setDateHeureRappel(new Date(System.currentTimeMillis() + 1000));
        gui.getGuiCntr().addReminderToPensee(p);
        assertTrue(waitFor(() -> AppFixture.messages.contains("You are reminded that :call Bob"), 5000));
        assertTrue(gui.isVisible());
        // Once its time has passed, a one-time reminder is cleared, having shown once.
        assertTrue(waitFor(() -> p.getDateHeureRappel() == null, 5000));
        assertEquals(1, Collections.frequency(AppFixture.messages, "You are reminded that :call Bob"));
    }

    @Test
    public void closeDialogHidesOrDeletesTheNote() throws Exception {
        GUI gui = shownNote();
        Pensee p = gui.getGuiCntr().getPensee();
        // With the other windows hidden, hiding this note opens the list of all notes.
        List<GUI> others = new ArrayList<GUI>();
        for (GUI other : GlobalFunctions.getLsgui()) {
            if (other != gui && other.isVisible()) {
                others.add(other);
            }
        }
        // Hiding happens on the Swing thread; the other windows are shown again after the hide
        // check.
        onEdt(() -> others.forEach(other -> other.setVisible(false)));
        // The fixture answers the close dialog with this label, first Hide and then Delete.
        AppFixture.exitChoice = bundle.getString("ExitGUI.btnHide.text");
        onEdt(() -> gui.getGuiCntr().deletePense());
        assertFalse(p.getVisible());
        assertFalse(gui.isVisible());
        assertFalse(stored(p).getVisible());
        HistoryGUI history = GlobalFunctions.getHistoryGUI();
        assertTrue(history.isVisible());
        TableModel model = history.getTbPensee().getModel();
        int row = 0;
        // Column 4 holds the note object itself, so rows are found by identity; column 3 holds its
        // visibility.
        while (row < model.getRowCount() && model.getValueAt(row, 4) != p) {
            row++;
        }
        assertEquals(Boolean.FALSE, model.getValueAt(row, 3));
        onEdt(() -> {
            history.setVisible(false);
            others.forEach(other -> other.setVisible(true));
        });

        AppFixture.exitChoice = bundle.getString("ExitGUI.btnDelete.text");
        gui.getGuiCntr().deletePense();
        assertFalse(GlobalFunctions.getLsPensee().contains(p));
        assertFalse(GlobalFunctions.getLsgui().contains(gui));
        assertFalse(gui.isDisplayable());
        assertNull(stored(p));
    }

    @Test
    public void historyListShowsEveryNoteAndTickingVisibleShowsAHiddenOne() throws Exception {
        HistoryGUI history = GlobalFunctions.getHistoryGUI();
        onEdt(() -> history.getBtnRefresh().doClick());
        TableModel model = history.getTbPensee().getModel();
        assertEquals(GlobalFunctions.getLsPensee().size(), model.getRowCount());
        int row = 0;
        // The loop has no bound and relies on the fixture's hidden note being in the list.
        while (model.getValueAt(row, 4) != AppFixture.hidden) {
            row++;
        }
        assertEquals("hidden note", model.getValueAt(row, 0));
        assertEquals(Boolean.FALSE, model.getValueAt(row, 3));
        final int hiddenRow = row;
        // Editing the visibility cell is expected to show or hide the note's window at once.
        onEdt(() -> model.setValueAt(Boolean.TRUE, hiddenRow, 3));
        GUI window = null;
        for (GUI gui : GlobalFunctions.getLsgui()) {
            if (gui.getGuiCntr().getPensee() == AppFixture.hidden) {
                window = gui;
            }
        }
        assertTrue(window.isVisible());
        onEdt(() -> model.setValueAt(Boolean.FALSE, hiddenRow, 3));
        assertFalse(window.isVisible());
        // The file is deleted first, so its presence afterward proves the OK button wrote it.
        notesFile.delete();
        onEdt(() -> history.getBtnOK().doClick());
        assertTrue(notesFile.exists());
    }

    @Test
    public void tableRowsSkipMissingNotesAndStayEmptyWithoutAList() {
        ArrayList<Pensee> lsPensee = GlobalFunctions.getLsPensee();
        ArrayList<Pensee> notes = new ArrayList<Pensee>();
        notes.add(null);
        notes.add(AppFixture.shown);
        // The shared list is swapped for one holding a null and is restored in finally even if an
        // assertion fails.
        GlobalFunctions.setLsPensee(notes);
        try {
            Object[][] rows = new HistoryGUIController(GlobalFunctions.getHistoryGUI()).getDataForJtable();
            assertSame(AppFixture.shown, rows[0][4]);
            assertNull(rows[1][0]);
            // A controller built without a window still yields a first row, with no note in it.
            assertNull(new HistoryGUIController().getDataForJtable()[0][4]);
        } finally {
            GlobalFunctions.setLsPensee(lsPensee);
        }
    }

    @Test
    public void printShowsATableOfAllNotes() throws Exception {
        // printAll runs on its own thread, and the join gives it up to 20 seconds before the test
        // fails.
        Thread printing = new Thread(GlobalFunctions::printAll);
        printing.start();
        printing.join(20000);
        assertFalse(printing.isAlive());
        // The printed table is expected in the last window added.
        GUI printed = GlobalFunctions.getLsgui().get(GlobalFunctions.getLsgui().size() - 1);
        String html = printed.getjText().getText();
        assertTrue(html.contains("<table"));
        assertTrue(html.contains("shown note"));
    }

    @Test
    public void exportWritesTheTableToTheChosenFolder() throws Exception {
        File folder = Files.createTempDirectory("export").toFile();
        AppFixture.chosenFolder = folder;
        // The first export is answered with a cancelled chooser and must write nothing.
        AppFixture.cancelChooser = true;
        GlobalFunctions.exportToHtmlFile();
        AppFixture.cancelChooser = false;
        assertFalse(new File(folder, "stickyagendadoc.html").exists());
        GlobalFunctions.exportToHtmlFile();
        String html = new String(Files.readAllBytes(new File(folder, "stickyagendadoc.html").toPath()));
        assertTrue(html.startsWith("<table"));
        assertTrue(html.contains("shown note") && html.contains("hidden note"));
        // The expected message includes the "+" and the file path exactly as shown.
        assertTrue(AppFixture.messages.contains("export succesfull to file +" + new File(folder, "stickyagendadoc.html") + "!"));
        // A folder that does not exist makes the write fail and produces the failure message.
        AppFixture.chosenFolder = new File(folder, "missing");
        GlobalFunctions.exportToHtmlFile();
        assertTrue(AppFixture.messages.contains(" unable to save file"));
    }

    /** The field that follows a label in a form. */
    private static Component fieldOf(ConfigUI config, String labelKey) {
        // The field is taken to be the component right after its label in the content pane's
        // order.
        List<Component> parts = Arrays.asList(config.getContentPane().getComponents());
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i) instanceof JLabel && ((JLabel) parts.get(i)).getText().equals(bundle.getString(labelKey))) {
                return parts.get(i + 1);
            }
        }
        return null;
    }

    @Test
    public void settingsAreSavedAndUsedByNewNotesAndTheSync() throws Exception {
        ConfigUI config = GlobalFunctions.getConfigUI();
        NetworkConfig net = config.getNetConfig();
        String url = net.getUrl();
        onEdt(() -> {
            ((JButton) fieldOf(config, "ConfigUI.lblColor.text")).setBackground(Color.PINK);
            find(config, JComboBox.class, null).setSelectedItem("Monospaced");
            ((JTextField) fieldOf(config, "ConfigUI.lblUrl.text")).setText("http://localhost:1/");
            ((JTextField) fieldOf(config, "ConfigUI.lblPassword.text")).setText("pw");
            find(config, JButton.class, bundle.getString("ConfigUI.btnSave.text")).doClick();
        });
        assertEquals(Color.PINK, config.getDefaultColor());
        // The object the synchronization already holds is changed, and a new one reads the same.
        assertEquals("http://localhost:1/", net.getUrl());
        assertEquals("pw", net.getPassword());
        assertEquals("http://localhost:1/", ((NetworkConfig) Config.getValue("netConfig").getValeur()).getUrl());
        String saved = new String(Files.readAllBytes(Config.storageFil.toPath()));
        assertTrue(saved.contains("http://localhost:1/") && saved.contains("Monospaced"));
        GUI created = GlobalFunctions.newPense((java.awt.Component) null);
        assertEquals(Color.PINK, created.getCurrentColor());
        assertEquals("Monospaced", created.getFontText().getFamily());
        // The sync URL is put back and saved so later tests see the original settings.
        onEdt(() -> {
            ((JTextField) fieldOf(config, "ConfigUI.lblUrl.text")).setText(url);
            find(config, JButton.class, bundle.getString("ConfigUI.btnSave.text")).doClick();
        });
    }
}
