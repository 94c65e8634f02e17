package com.renvivik.controller;

import com.renvivik.gui.ExitGUI;
import com.renvivik.gui.GUI;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;
import com.renvivik.tools.ScheduleReminder;
import com.renvivik.tools.SendMail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;

/**
 * Binds one note window to one Pensee. Pensee property changes update the window, mouse events
 * toggle its icons, and window state is written back to the Pensee.
 */
public class GUIController implements PropertyChangeListener, VetoableChangeListener, MouseListener {

    private GUI gui;
    private Pensee pensee;
    private SendMail sendMail;

    /**
     * Leaves gui and sendMail null. Only updateGUI and the click, release and enter handlers check
     * gui for null.
     */
    public GUIController() {
        gui = null;
        pensee = new Pensee();
        pensee.addPropertyChangeListener(this);
    }

    /**
     * Creates a new note dated now, then adds the Pensee and this window to the GlobalFunctions
     * lists.
     */
    public GUIController(GUI gui) {
        this.gui = gui;
        pensee = new Pensee();
        sendMail = new SendMail();
        try {
            // The date is set before this controller starts listening, so the change does not come
            // back through propertyChange.
            pensee.setDateCreation(new Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
            Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
        }
        pensee.addPropertyChangeListener(this);
        GlobalFunctions.addPensee(pensee);
        GlobalFunctions.getLsgui().add(gui);
    }

    /**
     * Wraps an existing Pensee. It keeps its creation date and is not added to the global lists
     * again.
     */
    public GUIController(GUI gui, Pensee ppensee) {
        this.gui = gui;
        this.pensee = ppensee;
        sendMail = new SendMail();
        ppensee.addPropertyChangeListener(this);
    }

    /**
     * A null colour returns with nothing changed. font and fontColor are used without null checks.
     */
    public synchronized void changeWindowColorAndFont(Color color, Font font, Color fontColor) {
        if (color == null) {
            return;
        }
        gui.setBackground(color);
        gui.setForeground(color);
        gui.setFontText(font);
        gui.getjText().setBackground(color);
        gui.getTopPan().setBackground(color);
        gui.getTopPan().setForeground(color);
        gui.getPanGlobal().setBackground(color);
        gui.getPanGlobal().setForeground(color);
        gui.getChcbSchedule().setBackground(color);
        gui.getChcbSchedule().setForeground(color);
        gui.getScrollPane().setBackground(color);
        String cssStyleComplement = "";
        // Maps AWT style bits to CSS. BOLD|ITALIC is 3, so the combined style needs its own case.
        switch (font.getStyle()) {
            case Font.BOLD:
                cssStyleComplement = " font-weight: bold;";
                break;
            case Font.ITALIC:
                cssStyleComplement = "font-style: italic;";
                break;
            case Font.BOLD | Font.ITALIC:
                cssStyleComplement = "font-weight: bold;font-style: italic;";
                break;
            case Font.PLAIN:
                cssStyleComplement = "font-style: normal;";
                break;
            default:
                break;
        }
        String insertText = "";
        if (gui.getjText().getText() != null) {
            // Rewrite the body tag with inline CSS for the chosen colours and font
            insertText = gui.getjText().getText().replaceFirst("[<body' '][a-zA-z,\\\",'=']*[>]", "<body " + "style=\"" + "background:" + "'#" + convertToHex(color.getRed()) + convertToHex(color.getGreen()) + convertToHex(color.getBlue()) + "'" + "; font-family: " + "'" + gui.getFontText().getFamily() + "',Arial, sans-serif; color:'#" + convertToHex(fontColor.getRed()) + convertToHex(fontColor.getGreen()) + convertToHex(fontColor.getBlue()) + "'" + ";font-size:" + font.getSize() + "px;" + " margin-left: 5px;" + cssStyleComplement + " \"" + " >");
        }
        // Removes tags matched by this pattern before the text is put back into the editor.
        insertText = insertText.replaceAll("[<][/]?[html][a-zA-z,\\\",'=']*[>]", "");
        insertText = insertText.replaceAll("[<][br][\\x00-\\x7F&&[^'>']]*[/]?[>][<][br][\\x00-\\x7F&&[^'>']]*[/]?[>]", "");
        insertText = insertText.trim();
        GlobalFunctions.p(insertText + "</body>");
        try {
            gui.getjText().setText(insertText.replaceAll("\n", ""));
        } catch (Exception e) {
           e.printStackTrace();
        }
        gui.getjText().setFont(gui.getFontText());
        gui.setCurrentColor(color);
        GlobalFunctions.p("Color set to" + color.toString());
        // Saves only while the window is on screen, so styling applied before it is shown is not
        // saved from here.
        if (gui.isShowing()) {
            savePense();
        }
    }

    /**
     * Returns a two-digit lowercase hex value for a 0–255 channel. For example, 10 gives "0a" and
     * 255 gives "ff", so red 255, green 0, blue 10 becomes '#ff000a'.
     */
    public String convertToHex(int intColor) {
        String hex = Integer.toHexString(intColor);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    public void printAllPensee() {
        GlobalFunctions.printAll();
    }

    public void exportToHtml() {
        GlobalFunctions.exportToHtmlFile();
    }

    /**
     * Checking the box only shows the date chooser; a reminder starts once savePense finds a date.
     * Unchecking stops the reminder, clears every scheduling field and saves.
     */
    public void actionPerformedOnCheckboxScedule(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            gui.getJdateSchedule().setVisible(true);
            updateGUI();
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
            removeReminder(pensee);
            try {
                pensee.setDateHeureRappel(null);
                pensee.setRepeatEveryYear(false);
                pensee.setSelectedDaysOfWeek("");
                pensee.setSelectedMonthsOfYear("");
            } catch (PropertyVetoException ex) {
                Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Marks the window loaded so that the save passes its isLoaded check.
            gui.setLoaded(true);
            gui.getJdateSchedule().setVisible(false);
            saveDateSchedule();
            updateGUI();
        }
    }

    /**
     * Copies window state into the Pensee on a new thread each call. Nothing happens unless the
     * window is both showing and loaded.
     */
    private synchronized void savePense() {
        Thread th = new Thread() {

            @Override
            public synchronized void run() {
                super.run();
                if (gui.isShowing() && gui.isLoaded()) {
                    if (gui.getChcbSchedule().isSelected()) {
                        Date dt = gui.getJdateSchedule().getDate();
                        if (dt != null) {
                            // Seconds are zeroed before comparing, so a date that differs only in
                            // seconds does not restart the reminder.
                            dt.setSeconds(0);
                            if (!dt.equals(pensee.getDateHeureRappel())) {
                                try {
                                    pensee.setDateHeureRappel(dt);
                                } catch (PropertyVetoException ex) {
                                    ex.printStackTrace();
                                    Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                // Runs only when the date actually changed. addReminderToPensee
                                // stops any running reminder first.
                                addReminderToPensee(pensee);
                            }
                        }
                    } else {
                        try {
                            pensee.setDateHeureRappel(null);
                        } catch (PropertyVetoException ex) {
                            ex.printStackTrace();
                            Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        pensee.setH(gui.getHeight());
                    } catch (PropertyVetoException ex) {
                        Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        pensee.setW(gui.getWidth());
                    } catch (PropertyVetoException ex) {
                        Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        // An x of 0 is replaced by the on-screen position. getLocationOnScreen
                        // throws IllegalComponentStateException on a component that is not
                        // showing, hence the isShowing check.
                        if (gui.getX() != 0) {
                            pensee.setX(gui.getX());
                        } else if (gui.isShowing()) {
                            pensee.setX(gui.getLocationOnScreen().x);
                        } else {
                            pensee.setX(gui.getX());
                        }
                    } catch (PropertyVetoException ex) {
                        Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        pensee.setY(gui.getY());
                    } catch (PropertyVetoException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        pensee.setCouleur(gui.getCurrentColor());
                    } catch (PropertyVetoException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    Date test = new Date();
                    long timeStart = test.getTime();
                    // The global write is skipped within 3000 ms of getTimeStrart. For example,
                    // with a start at 10,000 ms, a save at 12,500 updates only the Pensee, while
                    // one at 13,001 also calls enregistrerPensee.
                    if (gui.isLoaded() && (gui.getTimeStrart() + 3000L) < timeStart) {
                        GlobalFunctions.enregistrerPensee();
                        System.gc();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Entries with a null Pensee are skipped. If several entries match, only the last one found is
     * stopped and removed. The result is always true.
     */
    public boolean removeReminder(Pensee ppensee) {
        ScheduleReminder scheduleToRemove = null;
        for (ScheduleReminder sc : GlobalFunctions.getLsScheduleReminder()) {
            if (sc.getPensee() != null) {
                if (sc.getPensee().equals(ppensee)) {
                    scheduleToRemove = sc;
                }
            }
        }
        if (scheduleToRemove != null) {
            scheduleToRemove.stop();
            GlobalFunctions.getLsScheduleReminder().remove(scheduleToRemove);
        }
        return true;
    }

    /**
     * Replaces an existing reminder for this Pensee instead of running a second one alongside it.
     */
    public synchronized ScheduleReminder addReminderToPensee(Pensee ppensee) {
        removeReminder(ppensee);
        ScheduleReminder sr = new ScheduleReminder(ppensee, getGui());
        sr.start();
        return sr;
    }

    public void updateGUI() {
        if (gui != null) {
            gui.getPanGlobal().repaint();
        }
    }

    public synchronized void saveWrittenText(String text) {
        // Both sides are trimmed, so edits that change only leading or trailing whitespace neither
        // restamp the publish date nor save. Nothing is stored until the window is loaded.
        if (!text.trim().equals(getPensee().getTexte().trim())) {
            if (gui.isLoaded()) {
                try {
                    getPensee().setTexte(text);
                    getPensee().setDateHeurePubllier(new Date());
                    updatePenseeTitle();
                } catch (PropertyVetoException ex) {
                    Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                }
                savePense();
            }
        }
    }

    public synchronized void updatePenseeTitle() {
        // The title is the first 50 characters of the plain document text plus " - Sticky Agenda".
        // A 120-character note shows characters 0–49, and shorter text is used whole.
        int lengthOfTitle = 50;
        try {
            String textBrut = gui.getDoc().getText(0, gui.getDoc().getLength());
            gui.setTitle(textBrut.substring(0, (textBrut.length() < lengthOfTitle) ? (textBrut.length()) : lengthOfTitle) + " - " + "Sticky Agenda");
            gui.getLblDate().setText(pensee.getDateHeurePubllier().toLocaleString());
        } catch (BadLocationException ex) {
            Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void deletePense() {
        ExitGUI exitGUI = new ExitGUI(gui, true);
        exitGUI.setVisible(true);
        int userAction = exitGUI.getAction();
        // Closing the app saves this note first. Hiding marks the Pensee invisible, saves, hides
        // the window and writes everything globally.
        if (userAction == ExitGUI.CLOSEAPP_ACTION) {
            savePense();
            GlobalFunctions.closeAPP();
        } else if (userAction == ExitGUI.HIDENOTE_ACTION) {
            try {
                pensee.setVisible(Boolean.FALSE);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
                Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
            }
            savePense();
            gui.setVisible(false);
            GlobalFunctions.enregistrerPensee();
            int nbOfVisibleGUI = 0;
            for (GUI lsgui : GlobalFunctions.getLsgui()) {
                if (lsgui.isVisible()) {
                    nbOfVisibleGUI = 0;
                    break;
                } else {
                    nbOfVisibleGUI++;
                }
            }
            if (nbOfVisibleGUI > 0) {
                GlobalFunctions.getHistoryGUI().setVisible(Boolean.TRUE);
            }
        }
    }

    /**
     * Sets the loaded flag before saving, so a schedule change is saved even if the window was not
     * yet marked loaded.
     */
    public synchronized void saveDateSchedule() {
        gui.setLoaded(true);
        savePense();
    }

    public void savePosition() {
        savePense();
    }

    public void sendByMail() {

    }

    public void publishOnFace() {

    }

    public void updateRenviVik() {

    }
    /* **************************************************************************************
     GETTERS AND SETTERS
     ****************************************************************************************
     */

    public GUI getGui() {
        return gui;
    }

    public void setGui(GUI gui) {
        this.gui = gui;
    }

    public Pensee getPensee() {
        return pensee;
    }

    public void setPensee(Pensee pensee) {
        this.pensee = pensee;
    }

    public SendMail getSendMail() {
        return sendMail;
    }

    public void setSendMail(SendMail sendMail) {
        this.sendMail = sendMail;
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("PROP_TEXTE")) {
            // The text is replaced, restyled and possibly saved only when it differs from the
            // editor's content, so an identical value does nothing.
            if (!gui.getjText().getText().equals(evt.getNewValue().toString())) {
                GlobalFunctions.p(gui.getjText().getText() + " \n ** " + evt.getNewValue());
                gui.getjText().setText(evt.getNewValue().toString());
                changeWindowColorAndFont(gui.getCurrentColor(), gui.getFontText(), gui.getFontColor());
            }
        } else if (evt.getPropertyName().equals("PROP_DATEHEURERAPPEL")) {
            if (evt.getNewValue() == null) {
                // A null reminder date unchecks the box, and a non-null one checks it.
                if (gui.getChcbSchedule().isSelected()) {
                    gui.getChcbSchedule().setSelected(false);
                }
            } else {
                if (!gui.getChcbSchedule().isSelected()) {
                    gui.getChcbSchedule().setSelected(true);
                }
                // The chooser is not updated when the event came from the chooser itself or from
                // this controller, so a value is not pushed back to its sender.
                if (!evt.getSource().equals(gui.getJdateSchedule())) {
                    if (!evt.getSource().equals(this)) {
                        gui.getJdateSchedule().setDate((Date) evt.getNewValue());
                    }
                }
            }
        } else if (evt.getPropertyName().equals("PROP_DATEHEUREPUBLLIER")) {
            if (evt.getNewValue() != null) {
                gui.getLblDate().setText(((Date) evt.getNewValue()).toLocaleString());
            }
        } else if (evt.getPropertyName().equals("PROP_VISIBLE")) {
            Boolean bool = (Boolean) evt.getNewValue();
            gui.setVisible(bool);
        }
    }

    @Override
    public void vetoableChange(java.beans.PropertyChangeEvent evt) throws java.beans.PropertyVetoException {
        if (evt.getPropertyName().equals("PROP_TEXTE")) {
            gui.getjText().setText(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals("PROP_DATEHEURERAPPEL")) {
        } else if (evt.getPropertyName().equals("PROP_DATEHEUREPUBLLIER")) {
            gui.getLblDate().setText(((Date) evt.getNewValue()).toLocaleString());
        } else if (evt.getPropertyName().equals("PROP_VISIBLE")) {
            Boolean bool = (Boolean) evt.getNewValue();
            gui.setVisible(bool);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (gui != null) {
            gui.showAllIcons();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (gui != null) {
            gui.showAllIcons();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (gui != null) {
            GlobalFunctions.p("Mouse entered in global functions");
        }
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        if (evt.getSource() instanceof Component) {
            Component comp = (Component) evt.getSource();
            // Icons are hidden only when the exit point lies outside the component's bounds.
            // Moving onto a child stays inside them and keeps the icons. For example, with a width
            // of 200, x = 200 keeps the icons and x = 201 hides them.
            if (evt.getX() <= 0) {
                gui.hideAllIcons();
            } else if (evt.getY() <= 0) {
                gui.hideAllIcons();
            } else if (evt.getX() > comp.getWidth()) {
                gui.hideAllIcons();
            } else if (evt.getY() > comp.getHeight()) {
                gui.hideAllIcons();
            }
        }
    }
}
