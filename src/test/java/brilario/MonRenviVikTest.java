/*
 * Checks the start-up against the notes AppFixture writes: the settings file and language, window
 * placement and visibility, a waiting reminder, and the sync thread. The second test rewrites the
 * notes file and runs the start-up again. It then restores the lists and the file, so the one
 * program shared through GlobalFunctions' static state stays as the first test expects.
 */
package brilario;

import com.renvivik.AppFixture;
import com.renvivik.gui.GUI;
import com.renvivik.model.Pensee;
import com.renvivik.tools.Config;
import com.renvivik.tools.GlobalFunctions;
import com.renvivik.tools.ScheduleReminder;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.renvivik.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MonRenviVikTest {

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.start();
    }

    /**
     * The windows are compared by identity, so only the exact Pensee object attached to a window
     * matches. When none matches, the result is null and the caller's assertion fails with a
     * NullPointerException.
     */
    private static GUI windowOf(Pensee p) {
        for (GUI gui : GlobalFunctions.getLsgui()) {
            if (gui.getGuiCntr().getPensee() == p) {
                return gui;
            }
        }
        return null;
    }

    @Test
    public void startLoadsSettingsNotesWindowsRemindersAndSync() throws Exception {
        assertEquals("en", Config.getValue("lang").getValeur());
        assertTrue(new String(Files.readAllBytes(new File(AppFixture.home(), "stikyagenda.conf").toPath())).contains("lang"));
        for (Window w : Window.getWindows()) {
            assertFalse(w.getClass().getSimpleName().equals("Splash") && w.isVisible());
        }
        GUI shown = windowOf(AppFixture.shown);
        assertTrue(shown.isVisible());
        // Position and width are the values AppFixture set on the shown note before saving it.
        assertEquals(new Point(40, 50), shown.getLocation());
        assertEquals(260, shown.getWidth());
        assertFalse(windowOf(AppFixture.hidden).isVisible());
        assertTrue(waitFor(() -> {
            // The list is copied because the program's threads may still be adding reminders while
            // this loop reads it.
            for (ScheduleReminder sr : new ArrayList<ScheduleReminder>(GlobalFunctions.getLsScheduleReminder())) {
                // Waiting for its time: the thread got past announcing the reminder to the window.
                if (sr.getPensee() == AppFixture.withReminder && sr.getState() == Thread.State.TIMED_WAITING) {
                    return true;
                }
            }
            return false;
        }, 5000));
        boolean syncStarted = false;
        // A sync thread is recognised by its class's simple name among all live threads, and one
        // match is enough.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            syncStarted |= t.getClass().getSimpleName().equals("AutoSyncrhonize");
        }
        assertTrue(syncStarted);
    }

    /** Starts again from a notes file holding the notes given, then puts the first start back. */
    private static void startAgainWith(ArrayList<Pensee> notes, Callable<Void> check) throws Exception {
        // The current lists are kept because initAPP replaces them, and the finally block puts
        // them back even when the check fails.
        ArrayList<Pensee> lsPensee = GlobalFunctions.getLsPensee();
        ArrayList<GUI> lsgui = GlobalFunctions.getLsgui();
        File file = new File(AppFixture.home(), "stikyagendatext.xml");
        // The file's bytes are saved before it is overwritten, so the first start's notes can be
        // written back.
        byte[] saved = Files.readAllBytes(file.toPath());
        GlobalFunctions.saveObjectAsXml(file, notes);
        try {
            GlobalFunctions.initAPP();
            check.call();
        } finally {
            // The history window is hidden here because the first case makes the restart show it.
            GlobalFunctions.getHistoryGUI().setVisible(false);
            GlobalFunctions.setLsPensee(lsPensee);
            GlobalFunctions.setLsgui(lsgui);
            Files.write(file.toPath(), saved);
        }
    }

    @Test
    public void withNoVisibleNoteAnEmptyNoteOpensAndTheListOnlyWhenNotesAreHidden() throws Exception {
        ArrayList<Pensee> notes = new ArrayList<Pensee>();
        notes.add(AppFixture.note("only hidden", false, 1000000000000L));
        startAgainWith(notes, () -> {
            assertTrue(GlobalFunctions.getHistoryGUI().isVisible());
            // The stored note's window is built first, then the empty note's.
            GUI empty = GlobalFunctions.getLsgui().get(1);
            assertTrue(waitFor(() -> empty.isVisible(), 2000));
            assertEquals("", empty.getGuiCntr().getPensee().getTexte());
            int centreX = Toolkit.getDefaultToolkit().getScreenSize().width / 2;
            // The one-pixel tolerance absorbs the integer rounding of the two halvings.
            assertEquals(centreX, empty.getX() + empty.getWidth() / 2, 1);
            return null;
        });
        // An empty notes file must not open the list, and the empty note's window is then the only
        // one, at index 0.
        startAgainWith(new ArrayList<Pensee>(), () -> {
            assertFalse(GlobalFunctions.getHistoryGUI().isVisible());
            assertTrue(waitFor(() -> GlobalFunctions.getLsgui().get(0).isVisible(), 2000));
            return null;
        });
    }
}
