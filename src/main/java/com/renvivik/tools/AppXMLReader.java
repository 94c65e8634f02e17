/*
 * Turns an XML string into a list of Pensee records, and reads a single payment amount from
 * another XML string, both with a StAX pull reader. Each parse walks the events in order. A start
 * tag resets a text buffer, character events append to it, and the matching end tag uses the
 * trimmed buffer to set one field, chosen by tag name, on the record being built. A closing pensee
 * tag appends that record to lsPensee and starts a new one. Every event is also echoed through
 * GlobalFunctions.p.
 */
package com.renvivik.tools;

import com.renvivik.model.Pensee;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class AppXMLReader {

    /**
     * Filled by readAll. The same list object is cleared in place on each call, so a caller
     * holding it sees the new contents, unless setLsPensee has swapped in another list.
     */
    private ArrayList<Pensee> lsPensee = new ArrayList<Pensee>();
    /**
     * Source for the no-argument readAll; the default constructor leaves it empty.
     */
    private String xmlText;

    public AppXMLReader() {
        xmlText = "";
    }

    public AppXMLReader(String xmlText) {
        this.xmlText = xmlText;
    }

    public static void main(String args[]) {
    }

    /**
     * Parses the stored xmlText, so set it first through the constructor or setXmlText.
     */
    public synchronized boolean readAll()
            throws Exception {
        return readAll(xmlText);
    }

    /**
     * Returns true whenever parsing finishes. Malformed XML, non-numeric text in a numeric field,
     * or an unparsable dateheurepublier throws out of the method, leaving lsPensee holding only
     * the records closed so far.
     */
    public synchronized boolean readAll(String xmlContent)
            throws Exception {

        XMLInputFactory xmlif = XMLInputFactory.newInstance();
        // Turns off external entity support, so entity references to outside resources are not
        // pulled into the parsed text.
        xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader xmlsr = xmlif.createXMLStreamReader(new StringReader(xmlContent));
        String content = "";
        // The record being filled; any field absent from the XML keeps the default it has here.
        Pensee pensee = new Pensee();
        pensee.setDateHeurePubllier(null);
        pensee.setDateHeureRappel(null);
        getLsPensee().clear();
        while (xmlsr.hasNext()) {
            int eventType = xmlsr.next();

            switch (eventType) {
                case XMLEvent.START_ELEMENT:
                    GlobalFunctions.p("START_ELEMENT : " + xmlsr.getName());
                    // Resets the buffer so the next end tag sees only text that came after this
                    // start tag.
                    content = "";
                    break;
                case XMLEvent.END_ELEMENT:
                    String evName = xmlsr.getName().toString().trim();
                    String evValue = content.trim();
                    // Empty values and the literal "null" are skipped, so the field keeps its
                    // previous value. The continue also skips the debug line at the end. The closing
                    // pensee tag is never skipped, whatever its last field held.
                    if ((evValue == "" || evValue.equals("null") || evValue == null) && !evName.equals("pensee")) {
                        continue;
                    }
                    if (evName.equals("ID")) {
                        pensee.setIdPensee(Integer.parseInt(evValue));
                    }
                    if (evName.equals("texte")) {
                        pensee.setTexte(evValue);
                    }
                    else if ((evName.equals("dateheurepublier"))) {
                        if (evValue == null || evValue.toLowerCase().equals("null") ||evValue.trim().isEmpty()) {
                            continue;
                        }
                        // Expects year-month-day, then 24-hour time with seconds, separated by a
                        // space, read in the JVM default time zone.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dt = df.parse(evValue);
                        pensee.setDateHeurePubllier(dt);
                    } else if (evName.equals("dateheurerappel") ) {
                        // A reminder date that fails to parse is printed and ignored, and the
                        // earlier value stays; a bad dateheurepublier instead throws out of
                        // readAll.
                        try {
                            if(evValue==null || evValue.toLowerCase().equals("null")  || evValue.trim().isEmpty())
                            {
                                pensee.setDateHeureRappel(null);
                            } else {
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                Date dt = df.parse(evValue);
                                pensee.setDateHeureRappel(dt);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else if (evName.equals("color")) {
                        // Expects a # followed by six hex digits. For #FF8000, characters 1-2 give
                        // r=255, 3-4 give g=128 and 5-6 give b=0. A shorter string throws
                        // StringIndexOutOfBoundsException.
                        int r = Integer.decode("0x" + evValue.substring(1, 3));
                        int g = Integer.decode("0x" + evValue.substring(3, 5));
                        int b = Integer.decode("0x" + evValue.substring(5, 7));
                        Color col = new Color(r, g, b);
                        pensee.setCouleur(col);
                    } else if (evName.equals("w")) {
                        pensee.setW(Integer.parseInt(evValue));
                    } else if (evName.equals("h")) {
                        pensee.setH(Integer.parseInt(evValue));
                    } else if (evName.equals("x")) {
                        pensee.setX(Integer.parseInt(evValue));
                    } else if (evName.equals("y")) {
                        pensee.setY(Integer.parseInt(evValue));
                    } else if (evName.equals("font")) {
                        // Only the family name comes from the XML; style is always italic and size
                        // always 16 points.
                        pensee.setFont(new java.awt.Font(evValue, Font.ITALIC, 16));
                    } else if (evName.equals("visible")) {
                        // Only the exact text 0 hides the record; 1, true or even false all make
                        // it visible.
                        pensee.setVisible(!evValue.equals("0"));
                    } else if (evName.equals("selecteddaysoftheweek")) {
                        pensee.setSelectedDaysOfWeek(evValue);
                    } else if (evName.equals("selectedmonthesoftheyear")) {
                        pensee.setSelectedMonthsOfYear(evValue);
                    } else if (evName.equals("repeatyear")) {
                        // Any value other than "0" or "false" (as xmlFromPensee writes it) means
                        // repeat every year.
                        pensee.setRepeatEveryYear(!evValue.equals("0") && !evValue.equals("false"));
                    } else if (evName.equals("pensee")) {
                        // Appends the finished record and starts a fresh object, so later fields
                        // cannot overwrite a record already in the list.
                        getLsPensee().add(pensee);
                        pensee = new Pensee();
                        pensee.setDateHeureRappel(null);
                    } else if (evName.equals("datecreation")) {
                        if(evValue==null || evValue.equals("null")  || evValue== null && evValue.trim().isEmpty())continue;
                        // The text is a count of milliseconds since the Unix epoch, as Date(long)
                        // expects; non-numeric text throws NumberFormatException.
                        pensee.setDateCreation(new java.util.Date(Long.parseLong(evValue)));
                    }
                    GlobalFunctions.p("END_ELEMENT : " + xmlsr.getName() + " value=" + evValue);
                    break;
                case XMLEvent.PROCESSING_INSTRUCTION:
                    GlobalFunctions.p("PROCESSING_INSTRUCTION : " + xmlsr.getPITarget());
                    break;
                case XMLEvent.CHARACTERS:
                    GlobalFunctions.p("CHARACTERS : " + xmlsr.getText());
                    // The text of one element can arrive as several events, so pieces are
                    // concatenated rather than replaced.
                    content += xmlsr.getText();
                    break;
                case XMLEvent.COMMENT:
                    GlobalFunctions.p("COMMENT : " + xmlsr.getText());
                    break;
                case XMLEvent.START_DOCUMENT:
                    GlobalFunctions.p("START_DOCUMENT : " + xmlsr.getName());
                    break;
                case XMLEvent.END_DOCUMENT:
                    GlobalFunctions.p("END_DOCUMENT : ");
                    break;
            }
        }
        GlobalFunctions.p("list of all pensee downloaded" + lsPensee + "non downloaded: " + GlobalFunctions.getLsPensee().toString());
        return true;
    }

    /**
     * Returns the first pay element whose text parses as a double, and stops the parse there. It
     * returns -1 if no element does. A pay value that fails to parse is printed, and the scan goes
     * on to later elements.
     */
    public synchronized double readPayment(String xmlContent)
            throws Exception {

        XMLInputFactory xmlif = XMLInputFactory.newInstance();
        xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader xmlsr = xmlif.createXMLStreamReader(new StringReader(xmlContent));
        String content = "";
        // -1 marks that no payment was found.
        double value=-1;
        while (xmlsr.hasNext()) {
            int eventType = xmlsr.next();

            switch (eventType) {
                case XMLEvent.START_ELEMENT:
                    GlobalFunctions.p("START_ELEMENT : " + xmlsr.getName());
                    content = "";
                    break;
                case XMLEvent.END_ELEMENT:
                    String evName = xmlsr.getName().toString().trim();
                    String evValue = content.trim();
                    // Empty elements and the text null are skipped before the name is checked, so
                    // an empty pay element is never parsed.
                    if (evValue == "" || evValue.equals("null") || evValue == null) {
                        continue;
                    }
                    if (evName.equals("pay")) {
                        try{
                                value=Double.parseDouble(evValue);
                                return value;
                        }catch(Exception e){e.printStackTrace(); }
                    }
                    
                    GlobalFunctions.p("END_ELEMENT : " + xmlsr.getName() + " value=" + evValue);
                    break;
                case XMLEvent.PROCESSING_INSTRUCTION:
                    GlobalFunctions.p("PROCESSING_INSTRUCTION : " + xmlsr.getPITarget());
                    break;
                case XMLEvent.CHARACTERS:
                    GlobalFunctions.p("CHARACTERS : " + xmlsr.getText());
                    content += xmlsr.getText();
                    break;
                case XMLEvent.COMMENT:
                    GlobalFunctions.p("COMMENT : " + xmlsr.getText());
                    break;
                case XMLEvent.START_DOCUMENT:
                    GlobalFunctions.p("START_DOCUMENT : " + xmlsr.getName());
                    break;
                case XMLEvent.END_DOCUMENT:
                    GlobalFunctions.p("END_DOCUMENT : ");
                    break;
            }
        }
        return value;
    }

    public ArrayList<Pensee> getLsPensee() {
        return lsPensee;
    }

    public void setLsPensee(ArrayList<Pensee> lsPensee) {
        this.lsPensee = lsPensee;
    }

    public String getXmlText() {
        return xmlText;
    }

    public void setXmlText(String xmlText) {
        this.xmlText = xmlText;
    }
}
