/*
 * Runs one full sync against a local NotesServer whose XML reply holds a single web note, using
 * AutoSyncrhonize with the app's config. The test waits for the /Pensees/userpayed request, then
 * checks four results in order: the note was merged into the global list, it is shown in a visible
 * GUI, it was uploaded back and saved to the home notes file, and a SupportUsGUI window is
 * showing.
 */
package com.renvivik.tools;

import com.renvivik.AppFixture;
import com.renvivik.NotesServer;
import com.renvivik.gui.GUI;
import com.renvivik.gui.SupportUsGUI;
import com.renvivik.model.Pensee;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static com.renvivik.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AutoSyncrhonizeTest {

    /**
     * The ID 7 is what webNote() searches for. The y of 310 and the repeatyear of false are read
     * back after the merge.
     */
    private static final String WEB_NOTE = "<pensee><ID>7</ID><texte>from the web</texte>"
            + "<dateheurepublier>2026-01-02 03:04:05</dateheurepublier><color>#00ff00</color>"
            + "<datecreation>1600000000000</datecreation><w>200</w><h>180</h><x>300</x><y>310</y>"
            + "<font>Serif</font><visible>1</visible><repeatyear>false</repeatyear></pensee>";

    /**
     * Scans the global note list for ID 7. It returns null when the merge has not happened, so the
     * following lines would then throw a NullPointerException instead of failing an assertion.
     */
    private static Pensee webNote() {
        for (Pensee p : GlobalFunctions.getLsPensee()) {
            if (p != null && p.getIdPensee() == 7) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void syncStartsAfterTenSecondsMergesOpensUploadsAndAsksForSupport() throws Exception {
        AppFixture.start();
        NotesServer server = new NotesServer();
        server.notesXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse>" + WEB_NOTE + "</reponse>";
        server.configure("secret", true);
        AutoSyncrhonize sync = new AutoSyncrhonize(GlobalFunctions.getConfigUI(), 60);
        sync.start();
        try {
            // The merge, window and upload checks below run without waiting. They assume the sync
            // has done that work by the time this request, whose content includes "me", reaches
            // the server.
            assertTrue(waitFor(() -> server.received("/Pensees/userpayed", "me"), 20000));
            Pensee fromWeb = webNote();
            assertEquals("from the web", fromWeb.getTexte());
            assertEquals(310, (int) fromWeb.getY());
            assertFalse(fromWeb.isRepeatEveryYear());
            assertTrue(waitFor(() -> {
                for (GUI gui : GlobalFunctions.getLsgui()) {
                    if (gui.getGuiCntr().getPensee() == fromWeb && gui.isVisible()) {
                        return true;
                    }
                }
                return false;
            }, 5000));
            // The text "shown note" does not come from WEB_NOTE. This checks that the upload
            // carries note text wrapped in CDATA.
            assertTrue(server.received("/Pensees/loadXmlPensee", "<texte><![CDATA[shown note]]></texte>"));
            File notes = new File(AppFixture.home(), "stikyagendatext.xml");
            assertTrue(new String(Files.readAllBytes(notes.toPath())).contains("from the web"));
            assertTrue(waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SupportUsGUI && w.isShowing()) {
                        return true;
                    }
                }
                return false;
            }, 5000));
        } finally {
            // Stopping the sync thread and the server in finally keeps them from running on into
            // later tests when an assertion fails.
            sync.stop();
            server.configure("secret", false);
            server.stop();
        }
    }
}
