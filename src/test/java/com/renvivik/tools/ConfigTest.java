/*
 * Tests the Config name/value store and the XML save and load in GlobalFunctions. Before each
 * test, Config is pointed at an empty list and a file in a temporary folder. After each test, the
 * old file and list are put back, so nothing written here reaches the real settings.
 */
package com.renvivik.tools;

import com.renvivik.model.Pensee;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ConfigTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, together with test.conf
     * and the XML files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File oldStorage;
    private ArrayList<Config> oldList;

    @Before
    public void swapStorage() throws Exception {
        oldStorage = Config.storageFil;
        oldList = new Config().getLs();
        Config.storageFil = new File(tmp.getRoot(), "test.conf");
        // The list is replaced through a throwaway instance. The static Config.getValue calls
        // below then see it, so the test relies on this list being shared by every Config object.
        new Config().setLs(new ArrayList<Config>());
    }

    @After
    public void restoreStorage() {
        Config.storageFil = oldStorage;
        new Config().setLs(oldList);
    }

    /**
     * Counts the entries whose name contains part, for example "zq" matches both zqAlphaSetting
     * and zqBetaSetting.
     */
    private static long entriesNamed(String part) {
        return new Config().getLs().stream().filter(c -> c.getNom().contains(part)).count();
    }

    @Test
    public void setUpdatesBySubstringAndLoadConfigReadsTheSavedValuesBack() {
        Config.set("zqAlphaSetting", "one");
        Config.set("zqBetaSetting", 5);
        // Setting the same name a second time replaces the value instead of adding an entry, so
        // the count stays at 2.
        Config.set("zqAlphaSetting", "two");
        assertEquals(2, entriesNamed("zq"));
        // Lookups match a substring of the stored name: "zqAlpha" finds zqAlphaSetting and
        // "BetaSett" finds zqBetaSetting. A name that nothing contains gives null.
        assertEquals("two", Config.getValue("zqAlpha").getValeur());
        assertEquals(5, Config.getValue("BetaSett").getValeur());
        assertNull(Config.getValue("zqGamma"));
        assertTrue(Config.storageFil.exists());

        // Emptying the list in memory shows that loadConfig reads both values back from
        // storageFil, which set already wrote.
        new Config().setLs(new ArrayList<Config>());
        assertNull(Config.getValue("zqAlpha"));
        Config.loadConfig();
        assertEquals(2, entriesNamed("zq"));
        assertEquals("two", Config.getValue("zqAlphaSetting").getValeur());
        assertEquals(5, Config.getValue("zqBetaSetting").getValeur());

        // A name held inside an earlier one gets an entry of its own.
        Config.set("zqAlpha", "three");
        assertEquals("two", Config.getValue("zqAlphaSetting").getValeur());
        // Both names contain "zqAlpha", yet the lookup now returns the newer entry rather than
        // zqAlphaSetting.
        assertEquals("three", Config.getValue("zqAlpha").getValeur());
    }

    @Test
    public void loadObjectFromXmlFallsBackToTheBackupCopy() throws Exception {
        File file = new File(tmp.getRoot(), "objects.xml");
        ArrayList<String> saved = new ArrayList<>(Arrays.asList("a", "b"));
        GlobalFunctions.saveObjectAsXml(file, saved);

        // The main file is spoiled after saving. The list still loads, because saving also wrote
        // the copy at the file name plus ".back.xml" that the next step spoils.
        Files.write(file.toPath(), "not xml".getBytes());
        assertEquals(saved, GlobalFunctions.loadObjectFromXml(file));

        Files.write(new File(file + ".back.xml").toPath(), "not xml either".getBytes());
        // With both copies unreadable the load gives null and does not throw.
        assertNull(GlobalFunctions.loadObjectFromXml(file));
    }

    @Test
    public void savedNotesKeepTheirRepeatEveryYearFlag() throws Exception {
        Pensee pensee = new Pensee();
        pensee.setTexte("birthday");
        pensee.setDateCreation(new Date(1700000000000L));
        pensee.setRepeatEveryYear(true);
        File file = new File(tmp.getRoot(), "notes.xml");
        GlobalFunctions.saveObjectAsXml(file, new ArrayList<>(Arrays.asList(pensee)));

        ArrayList<?> loaded = (ArrayList<?>) GlobalFunctions.loadObjectFromXml(file);
        assertEquals(1, loaded.size());
        assertTrue(((Pensee) loaded.get(0)).isRepeatEveryYear());
    }
}
