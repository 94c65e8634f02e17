/*
 * Runs the synchronization manager against the local NotesServer. One test checks a refused login:
 * no notes come back, the failure message is shown, and the upload progress reports a failure.
 * Another checks that main loads the settings and requests the notes list with the stored user. A
 * third checks the merge of local and web notes in compareLsPensee: which texts and ids change,
 * what is queued for upload, and what is moved into the local list.
 */
package com.renvivik.controller;

import com.renvivik.AppFixture;
import com.renvivik.NotesServer;
import com.renvivik.gui.WebManagerGUI;
import com.renvivik.model.Fichier;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.renvivik.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WebManagerTest {

    private static NotesServer server;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.start();
        server = new NotesServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void refusedLoginSaysLoginFailedAndARefusedUploadIsNotShownAsDone() throws Exception {
        // The server answers 403 to any /Pensees/ request without the password "secret".
        server.configure("wrong", false);
        WebManager wm = new WebManager();
        // A refused login yields an empty string rather than the server's body.
        assertEquals("", wm.getXmlContent());
        assertTrue(waitFor(() -> AppFixture.messages.contains("Login failed, invalid login or password"), 3000));
        wm.savePenseeToTheWeb(GlobalFunctions.getLsPensee());
        // The progress window is only reachable through the private field wmgui, so reflection
        // opens it.
        Field wmgui = WebManager.class.getDeclaredField("wmgui");
        wmgui.setAccessible(true);
        String progress = ((WebManagerGUI) wmgui.get(wm)).getPaneText().getText();
        assertTrue(progress.contains("save failed"));
        assertFalse(progress.contains("Data sent!") || progress.contains("save done"));
    }

    @Test
    public void mainLoadsTheSettingsAndFetchesTheNotes() throws Exception {
        server.configure("secret", false);
        WebManager.main(new String[0]);
        assertTrue(server.received("/Pensees/xmlView", "data[User][logon]=me"));
    }

    /**
     * Text, publication date and creation date vary per note; the last two decide matching and
     * which edit wins.
     */
    private static Pensee note(int id, long created, long published, String text) {
        return new Pensee(id, text, new Date(published), null, new Date(created), Color.YELLOW, 0, 0, 0, 0,
                new ArrayList<Fichier>(), new Font(Font.SERIF, Font.ITALIC, 16), true);
    }

    @Test
    public void compareMergesByIdOrCreationAndLetsTheLaterEditWin() {
        long t = 1700000000000L;
        Pensee webNewer = note(3, 1, t, "old");
        Pensee sameSecond = note(4, 2, t + 100, "same");
        Pensee localNewer = note(5, 3, t + 5000, "mine");
        Pensee neverUploaded = note(0, 4, t, "new here");
        Pensee otherId = note(0, 5, t + 5000, "local");
        Pensee equalOtherId = note(0, 6, t, "uploaded");
        ArrayList<Pensee> local = new ArrayList<Pensee>(Arrays.asList(webNewer, sameSecond, localNewer, neverUploaded, otherId, equalOtherId));
        Pensee webOnly = note(11, 7, t, "only on the web");
        ArrayList<Pensee> web = new ArrayList<Pensee>(Arrays.asList(note(3, 1, t + 5000, "new"), note(4, 2, t + 900, "same"),
                note(5, 3, t, "theirs"), note(9, 5, t, "web"), note(10, 6, t, "uploaded"), webOnly));

        // Expected merge by pair: id 3, web published 5 s later, takes the web text "new". Id 4
        // differs by 800 ms in the same second, so it is left alone. Id 5, local 5 s later, is
        // uploaded. The note with id 0 and creation 4 has no web twin and is uploaded. Id 0 with
        // creation 5 takes web id 9 and, being newer, is uploaded. Creation 6 takes id 10 but is
        // equal, so it stays. The web-only note, creation 7, is added locally, making 7 notes, and
        // it is the only one left in web.
        ArrayList<Pensee> upload = new WebManager().compareLsPensee(local, web);

        assertEquals("new", webNewer.getTexte());
        assertEquals("mine", localNewer.getTexte());
        assertEquals(9, (int) otherId.getIdPensee());
        assertEquals(10, (int) equalOtherId.getIdPensee());
        assertEquals(new HashSet<Pensee>(Arrays.asList(localNewer, neverUploaded, otherId)), new HashSet<Pensee>(upload));
        assertEquals(3, upload.size());
        assertEquals(7, local.size());
        assertTrue(local.contains(webOnly));
        assertEquals(Arrays.asList(webOnly), web);
    }
}
