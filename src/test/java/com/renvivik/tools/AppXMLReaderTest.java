/*
 * Checks the XML both ways between notes and the server's format. AppXMLReader turns a reponse
 * document into notes: every field of a full record, defaults for a sparse one, and a
 * ParseException on a badly formed publication date. It also reads a payment value from pay
 * elements. GlobalFunctions writes one note as a Pensee element and wraps a list in a reponse
 * document.
 */
package com.renvivik.tools;

import com.renvivik.model.Pensee;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import static org.junit.Assert.*;

public class AppXMLReaderTest {

    /**
     * The first record fills every field, with escaped text and a "true" repeat flag; the second
     * leaves most fields out and uses "1" and "0" for its flags.
     */
    private static final String SERVER_XML = "<reponse>"
            + "<pensee><ID>4</ID><texte>a &lt;b&gt;</texte>"
            + "<dateheurepublier>2026-03-01 10:20:30</dateheurepublier><dateheurerappel></dateheurerappel>"
            + "<color>#ff800a</color><datecreation>1700000000123</datecreation>"
            + "<w>200</w><h>150</h><x>10</x><y>20</y><font>Serif</font><visible>0</visible>"
            + "<selecteddaysoftheweek>1;3;</selecteddaysoftheweek>"
            + "<selectedmonthesoftheyear>m2;</selectedmonthesoftheyear><repeatyear>true</repeatyear></pensee>"
            + "<pensee><ID>5</ID><texte>second</texte>"
            + "<dateheurepublier>2026-03-02 08:00:00</dateheurepublier>"
            + "<visible>1</visible><repeatyear>0</repeatyear><dateheurerappel></dateheurerappel></pensee>"
            + "</reponse>";

    @Test
    public void readAllReadsEveryFieldOfEachRecord() throws Exception {
        AppXMLReader reader = new AppXMLReader(SERVER_XML);
        assertTrue(reader.readAll());
        assertEquals(2, reader.getLsPensee().size());

        Pensee first = reader.getLsPensee().get(0);
        assertEquals(Integer.valueOf(4), first.getIdPensee());
        assertEquals("a <b>", first.getTexte());
        // The publication date is read as year-month-day with a 24-hour time, and month 2 in the
        // calendar is March.
        assertEquals(new GregorianCalendar(2026, 2, 1, 10, 20, 30).getTime(), first.getDateHeurePubllier());
        assertNull(first.getDateHeureRappel());
        // Hex ff800a splits into red 255, green 128 and blue 10.
        assertEquals(new Color(255, 128, 10), first.getCouleur());
        // The creation date is read as milliseconds since the epoch.
        assertEquals(new Date(1700000000123L), first.getDateCreation());
        assertEquals(Arrays.asList(200, 150, 10, 20), Arrays.asList(first.getW(), first.getH(), first.getX(), first.getY()));
        assertEquals("Serif", first.getFont().getName());
        assertFalse(first.getVisible());
        assertEquals("1;3;", first.getSelectedDaysOfWeek());
        assertEquals("m2;", first.getSelectedMonthsOfYear());
        assertTrue(first.isRepeatEveryYear());

        Pensee second = reader.getLsPensee().get(1);
        assertEquals(Integer.valueOf(5), second.getIdPensee());
        assertEquals("second", second.getTexte());
        assertNull(second.getDateHeureRappel());
        assertTrue(second.getVisible());
        assertFalse(second.isRepeatEveryYear());
    }

    @Test(expected = ParseException.class)
    public void readAllFailsOnABadPublicationDate() throws Exception {
        // A date written with slashes does not fit the expected pattern, so readAll throws.
        new AppXMLReader().readAll("<reponse><pensee><ID>1</ID>"
                + "<dateheurepublier>01/03/2026</dateheurepublier><texte>x</texte></pensee></reponse>");
    }

    @Test
    public void readPaymentReturnsTheFirstParseablePay() throws Exception {
        AppXMLReader reader = new AppXMLReader();
        // Values that do not parse are skipped, so "abc" gives way to 12.5; if none parses, -1 is
        // returned.
        assertEquals(12.5, reader.readPayment("<r><pay>abc</pay><pay>12.5</pay><pay>3</pay></r>"), 0);
        assertEquals(-1, reader.readPayment("<r><total>4</total><pay></pay><pay>none</pay></r>"), 0);
    }

    @Test
    public void xmlFromPenseeWritesTheNoteAndTheListWrapsNonBlankNotes() throws Exception {
        Pensee note = new Pensee();
        note.setTexte("hi <b>x</b>");
        note.setCouleur(new Color(255, 0, 10));
        note.setDateCreation(new Date(1700000000123L));
        String xml = GlobalFunctions.xmlFromPensee(note);
        // A note without an id writes an empty id element.
        assertTrue(xml.startsWith("<Pensee><id></id>"));
        // The text goes into CDATA unescaped, unlike the escaped text the server sends.
        assertTrue(xml.contains("<texte><![CDATA[hi <b>x</b>]]></texte>"));
        // Red 255, green 0 and blue 10 are written as lowercase two-digit hex, #ff000a.
        assertTrue(xml.contains("<color>#ff000a</color>"));
        assertTrue(xml.contains("<datecreation>1700000000123</datecreation>"));
        assertTrue(xml.contains("<visible>1</visible>"));

        Pensee hidden = new Pensee();
        hidden.setIdPensee(7);
        hidden.setTexte("second");
        hidden.setDateCreation(new Date(1700000000456L));
        hidden.setVisible(false);
        String hiddenXml = GlobalFunctions.xmlFromPensee(hidden);
        assertTrue(hiddenXml.startsWith("<Pensee><id>7</id>"));
        assertTrue(hiddenXml.contains("<visible>0</visible>"));

        Pensee blank = new Pensee();
        blank.setTexte("   ");
        // Text that is only whitespace writes nothing at all.
        assertEquals("", GlobalFunctions.xmlFromPensee(blank));

        String doc = GlobalFunctions.createXMLTextFromList(new ArrayList<>(Arrays.asList(note, blank, hidden)));
        // The blank note adds nothing, so the document is the header, with a space before ?>, then
        // the two notes in list order inside reponse.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><reponse>" + xml + hiddenXml + "</reponse>", doc);
    }
}
