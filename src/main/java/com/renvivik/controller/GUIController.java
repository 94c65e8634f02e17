/*
 * Links one note window to its note data and keeps the two in step. Edits in the window reach the
 * note through saveWrittenText, the schedule checkbox handler, saveDateSchedule and savePosition,
 * and these end in savePense. savePense queues a copy of the window's size, position, colour and
 * reminder onto one save thread shared by every controller. Changes fired by the note come back
 * through propertyChange and vetoableChange and are written into the editor, date label, checkbox
 * and window visibility. Colour and font changes rewrite the HTML body tag of the editor text, and
 * the mouse handlers show or hide the window's icons.
 */
package com.renvivik.controller;

import com.renvivik.gui.ExitGUI;
import com.renvivik.gui.GUI;
import com.renvivik.gui.InfosGUI;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;

/**
 *Controller of the {@link Pensee} The {@link com.renvivik.model.Pensee} bean
 * will notifies the {@link com.renvivik.controller.GUIController} class via
 * {@link #propertyChange(PropertyChangeEvent)} The methods may also be called from the
 * {@link com.renvivik.controller.GUIController} class directly.
 *
 *
 */
public class GUIController implements PropertyChangeListener, VetoableChangeListener, MouseListener {
    /**
     * {@link com.renvivik.gui.GUI} front end of the application non
     * persistent
     */
    private GUI gui;

    /**
     * {@link com.renvivik.model.Pensee } data management layer.
     */
    private Pensee pensee;

    /**
     * {@link com.renvivik.tools.SendMail} facilitates the sending of emails.
     */
    private SendMail sendMail;

    /**
     * Runs the saves of every note one after the other.
     */
    private static final ExecutorService saver = Executors.newSingleThreadExecutor();

    /**
     * Default constructor. {@link com.renvivik.gui.GUI} gui =null.
     * {@link com.renvivik.model.Pensee} pensee= New
     * {@link com.renvivik.model.Pensee}
     */
    public GUIController() {
        // Leaves the window unset, creates no mail helper and registers nothing globally. Most
        // methods here read gui without a null check, so setGui has to come first.
        this.gui = null;
        this.pensee = new Pensee();
        pensee.addPropertyChangeListener(this);

    }

    /**
     * Whenever creation of a fresh Note. This constructor should be used:
     * {@link com.renvivik.model.Pensee} pensee=new
     * {@link com.renvivik.model.Pensee}(). Additionally the default date is
     * set and the {@link com.renvivik.model.Pensee} object is added to the
     * application space {@link com.renvivik.tools.GlobalFunctions}
     *
     * @param gui
     */
    public GUIController(GUI gui) {
        this.gui = gui;
        this.pensee = new Pensee();
        sendMail = new SendMail();
        try {
            // Stamps the new note with the current time. A veto is printed and logged, and
            // construction carries on.
            this.pensee.setDateCreation(new Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
            Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
        }
        pensee.addPropertyChangeListener(this);
        // Only this constructor adds the note and its window to the application-wide lists; the
        // other constructors leave that to the caller.
        GlobalFunctions.addPensee(pensee);
        GlobalFunctions.getLsgui().add(gui);
    }

    /**
     * Usually used to populate the {@link com.renvivik.gui.GUI}
     * {@link com.renvivik.model.Pensee} is taken as a param.
     *
     * @param gui
     * @param pensee
     */
    public GUIController(GUI gui, Pensee pensee) {
        // Wraps an existing note without stamping a creation date or adding anything to the global
        // lists.
        this.gui = gui;
        this.pensee = pensee;
        sendMail = new SendMail();
        pensee.addPropertyChangeListener(this);
    }

    /**
     * This method is called by different components. It changes the font and
     * colour of the {@link GUI} as necessary
     *
     * @param color
     * @param font
     * @param fontColor
     */
    public synchronized void changeWindowColorAndFont(Color color, Font font, Color fontColor) {

        // A null colour leaves the window untouched. After this check, font and fontColor are used
        // without checks, so both must be non-null.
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
        // Maps the AWT style flags to CSS. PLAIN is 0, BOLD 1 and ITALIC 2, so a bold italic font
        // has style 3 and gets both the weight rule and the style rule.
        switch (font.getStyle()) {
            case Font.PLAIN:
                cssStyleComplement = "font-style: normal;";
                break;
            case Font.ITALIC:
                cssStyleComplement = "font-style: italic;";
                break;
            case Font.BOLD:
                cssStyleComplement = " font-weight: bold;";
                break;
            case Font.ITALIC + Font.BOLD:
                cssStyleComplement = "font-weight: bold;font-style: italic;";
                break;

        }
        String insertText = "";
        if (gui.getjText().getText() != null) {
            // Only the body tag is replaced. Each colour becomes two hex digits, so red 255,
            // green 200, blue 0 gives #ffc800.
            insertText = gui.getjText().getText().replaceFirst("[<]body[^>]*[>]", "<body style=\"background:'#"
                    + convertToHex(color.getRed()) + convertToHex(color.getGreen()) + convertToHex(color.getBlue())
                    + "'; font-family: '" + gui.getFontText().getFamily() + "',Arial, sans-serif; color:'#"
                    + convertToHex(fontColor.getRed()) + convertToHex(fontColor.getGreen())
                    + convertToHex(fontColor.getBlue())
                    + "';font-size:" + font.getSize() + "px; margin-left: 5px;" + cssStyleComplement
                    + " \" >");
        }

        // Strips opening and closing html tags from the rewritten text.
        insertText = insertText.replaceAll("[<][/]?html[a-zA-z,\\\",'=']*[>]", "");

        insertText = insertText.replaceAll("[<][br][\\x00-\\x7F&&[^'>']]*[/]?[>][<][br][\\x00-\\x7F&&[^'>']]*[/]?[>]", "");
        insertText = insertText.trim();

        GlobalFunctions.p(insertText + "</body>");

        try {

            // Newlines are dropped before the text goes back into the editor. Any failure while
            // setting it is printed, and the restyle goes on.
            gui.getjText().setText(
                    insertText.replaceAll("\n", "")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        gui.getjText().setFont(gui.getFontText());

        // Stored so that savePense later copies this colour into the note.
        gui.setCurrentColor(color);
        GlobalFunctions.p("Color set to" + color.toString());
        // Only a window on screen queues a save, so restyling a window that is not yet showing
        // writes nothing.
        if (gui.isShowing()) {
            savePense();
        }
    }

    /**
     * Two-digit hexadecimal form of a colour component.
     *
     * @param intColor
     * @return
     */
    public String convertToHex(int intColor) {
        // For example, 5 gives "5", which is padded to "05", while 200 gives "c8" unchanged.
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
     * Action on schedule checkbox.
     *
     * @param evt
     */
    public void actionPerformedOnCheckboxScedule(ItemEvent evt) {

        // Selecting only reveals the date picker and repaints; nothing is written to the note
        // here.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            gui.getJdateSchedule().setVisible(true);
            updateGUI();
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
            // Deselecting stops the running reminder first. It then clears the date, the yearly
            // repeat, the days and the months on the note, hides the picker and queues a save.
            removeReminder(pensee);
            try {
                pensee.setDateHeureRappel(null);
                pensee.setRepeatEveryYear(false);
                pensee.setSelectedDaysOfWeek("");
                pensee.setSelectedMonthsOfYear("");
            } catch (PropertyVetoException ex) {
                Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Marks the window loaded so the queued save is not skipped.
            gui.setLoaded(true);
            gui.getJdateSchedule().setVisible(false);
            saveDateSchedule();
            updateGUI();
        }
    }

    /**
     * Copies window state into the Pensee on the save thread, after the saves asked before. Nothing
     * happens unless the window is both showing and loaded.
     */
    private synchronized void savePense() {
        // The Thread object serves only as a Runnable. The single-thread executor runs it, so
        // saves run in the order they were queued and never overlap.
        Thread th = new Thread() {

            @Override
            public synchronized void run() {
                super.run();
                // Checked when the task runs on the save thread, not when it was queued.
                if (gui.isShowing() && gui.isLoaded()) {
                    if (gui.getChcbSchedule().isSelected()) {
                        Date dt = gui.getJdateSchedule().getDate();
                        if (dt != null) {
                            // Seconds are zeroed, so 10:15:42 and 10:15:00 count as the same
                            // minute. A reminder is restarted only when this minute differs from
                            // the stored one.
                            dt.setSeconds(0);
                            if (!dt.equals(pensee.getDateHeureRappel())) {
                                try {
                                    pensee.setDateHeureRappel(dt);
                                } catch (PropertyVetoException ex) {
                                    ex.printStackTrace();
                                    Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                addReminderToPensee(pensee);
                            }
                        }
                    } else {
                        // With the checkbox cleared, the stored reminder date is cleared as well.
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
                        // An x of 0 is replaced by the window's position on screen while the
                        // window is showing.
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
                    // All notes are written only once more than 3000 ms have passed since the
                    // window's start time. A save 2000 ms after start updates the note in memory
                    // only, while one at 3500 ms also writes every note.
                    long now = new Date().getTime();
                    if (gui.isLoaded() && (gui.getTimeStrart() + 3000L) < now) {
                        GlobalFunctions.enregistrerPensee();
                        System.gc();
                    }
                }
            }
        };
        saver.execute(th);
    }

    /**
     * Scans every scheduled reminder and keeps the last one whose note equals ppensee; only that
     * one is stopped and removed. The result is always true, whether or not a reminder was found.
     */
    public boolean removeReminder(Pensee ppensee) {
        ScheduleReminder scheduleToRemove = null;
        for (ScheduleReminder sc : GlobalFunctions.getLsScheduleReminder()) {
            if (sc.getPensee() != null && sc.getPensee().equals(ppensee)) {
                scheduleToRemove = sc;
            }
        }
        if (scheduleToRemove != null) {
            scheduleToRemove.stop();
            GlobalFunctions.getLsScheduleReminder().remove(scheduleToRemove);
        }
        return true;
    }

    public synchronized ScheduleReminder addReminderToPensee(Pensee ppensee) {
        // Clears the note's current reminder before starting a new one tied to this controller's
        // window.
        removeReminder(ppensee);
        ScheduleReminder sr = new ScheduleReminder(ppensee, getGui());

        sr.start();
        return sr;
    }

    public void updateGUI() {
        if (gui != null) {
            // Repaints only the main panel, and does nothing when the controller has no window.
            gui.getPanGlobal().repaint();
        }
    }

    public synchronized void saveWrittenText(String text) {

        // The comparison is on trimmed text, so an edit that only adds spaces or line ends at
        // either end saves nothing. Nothing is saved before the window is loaded.
        if (!text.trim().equals(getPensee().getTexte().trim()) && gui.isLoaded()) {
            try {
                getPensee().setTexte(text);
                // Each accepted edit resets the publish date, and the title and date label are
                // refreshed from it.
                getPensee().setDateHeurePubllier(new Date());
                updatePenseeTitle();
            } catch (PropertyVetoException ex) {
                Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
            }
            savePense();
        }
    }

    public synchronized void updatePenseeTitle() {
        //Maximum number of characters of the note shown in the title.
        int lengthOfTitle = 50;
        String textBrut = null;
        try {
            textBrut = gui.getDoc().getText(0, gui.getDoc().getLength());
            // Uses the plain document text, not the HTML. A 120-character note shows its first 50
            // characters followed by the fixed suffix, while a 10-character note shows all 10.
            gui.setTitle(textBrut.substring(0, textBrut.length() < lengthOfTitle ? textBrut.length() : lengthOfTitle) + " - " + "Sticky Agenda");
            gui.getLblDate().setText(pensee.getDateHeurePubllier().toLocaleString());
        } catch (BadLocationException ex) {
            Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void deletePense() {

        // The exit dialog's choice is read once setVisible returns. Any choice other than close or
        // hide leaves the note as it is.
        ExitGUI exitGUI = new ExitGUI(gui, true);
        exitGUI.setVisible(true);
        final int userAction = exitGUI.getAction();
        if (userAction == ExitGUI.CLOSEAPP_ACTION) {
            // Closing the application queues a save of this window first.
            savePense();
            GlobalFunctions.closeAPP();
        } else if (userAction == ExitGUI.HIDENOTE_ACTION) {
            try {
                // Hiding marks the note invisible, queues a window save and hides the window. It
                // then writes all notes at once rather than waiting on the save thread.
                pensee.setVisible(Boolean.FALSE);
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
                Logger.getLogger(GUIController.class.getName()).log(Level.SEVERE, null, ex);
            }
            savePense();
            gui.setVisible(false);
            GlobalFunctions.enregistrerPensee();

            // The count drops to 0 as soon as a visible window is found, and otherwise equals the
            // number of windows. So the history window opens only when every registered window is
            // hidden and at least one exists.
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
                GlobalFunctions.getHistoryGUI().refreshData();
                GlobalFunctions.getHistoryGUI().setVisible(true);
            }
            return;
        }
    }

    public synchronized void saveDateSchedule() {
        // Marks the window loaded so that savePense does not skip the save.
        gui.setLoaded(true);
        savePense();
    }

    public void savePosition() {
        savePense();
    }

    public void sendByMail() {
        // Opens a mail form seeded with the note's current text.
        new InfosGUI(pensee.getTexte()).setVisible(true);
    }

    public void publishOnFace() {

    }

    public void updateRenviVik() {

    }

    /**
     * @return the gui
     */
    public GUI getGui() {
        return gui;
    }

    /**
     * @param gui the gui to set
     */
    public void setGui(GUI gui) {
        this.gui = gui;
    }

    /**
     * @return the pensee
     */
    public Pensee getPensee() {
        return pensee;
    }

    /**
     * @param pensee the pensee to set
     */
    public void setPensee(Pensee pensee) {
        this.pensee = pensee;
    }

    /**
     * @return the sendMail
     */
    public SendMail getSendMail() {
        return sendMail;
    }

    /**
     * @param sendMail the sendMail to set
     */
    public void setSendMail(SendMail sendMail) {
        this.sendMail = sendMail;
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // The editor is rewritten only when its text differs from the new value, which keeps text
        // set from the editor from being written back. The body tag is then restyled with the
        // window's current colour, font and font colour.
        if (evt.getPropertyName().equals("PROP_TEXTE")) {
            if (!gui.getjText().getText().equals(evt.getNewValue().toString())) {
                GlobalFunctions.p(gui.getjText().getText() + " \n ** " + evt.getNewValue());
                gui.getjText().setText(evt.getNewValue().toString());
                changeWindowColorAndFont(gui.getCurrentColor(), gui.getFontText(), gui.getFontColor());
            }
        } else if (evt.getPropertyName().equals("PROP_DATEHEURERAPPEL")) {
            // A cleared reminder unticks the checkbox and a set one ticks it. Each branch changes
            // the box only when its state differs.
            if (evt.getNewValue() == null) {
                if (gui.getChcbSchedule().isSelected()) {
                    gui.getChcbSchedule().setSelected(false);
                }
            } else {
                if (!gui.getChcbSchedule().isSelected()) {
                    gui.getChcbSchedule().setSelected(true);
                }
                // The picker is not given a date that came from the picker itself or from this
                // controller.
                if (!evt.getSource().equals(gui.getJdateSchedule()) && !evt.getSource().equals(this)) {
                    gui.getJdateSchedule().setDate((Date) evt.getNewValue());
                }
            }
        } else if (evt.getPropertyName().equals("PROP_DATEHEUREPUBLLIER")) {
            // A null publish date leaves the label as it is.
            if (evt.getNewValue() != null) {
                gui.getLblDate().setText(((Date) evt.getNewValue()).toLocaleString());
            }
        } else if (evt.getPropertyName().equals("PROP_VISIBLE")) {
            Boolean bool = (Boolean) evt.getNewValue();
            gui.setVisible(bool);
        }
    }

    @Override
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        // Runs before the note accepts a change and never throws a veto itself. It applies text,
        // publish date and visibility to the window as propertyChange does, but without the
        // equality and null checks.
        if (evt.getPropertyName().equals("PROP_TEXTE")) {
            gui.getjText().setText(evt.getNewValue().toString());
        } else if (evt.getPropertyName().equals("PROP_DATEHEURERAPPEL")) {
            //reminder changes are not handled here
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
            // Clicking or releasing the mouse shows the window's icons, while entering only logs.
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
        // Icons are hidden only when the exit point lies on or past an edge. With a width of 200,
        // an exit at x = 200 hides them, while an exit still inside the bounds leaves them shown.
        if (evt.getSource() instanceof Component) {
            Component comp = (Component) evt.getSource();
            if (evt.getX() <= 0) {
                gui.hideAllIcons();
            } else if (evt.getY() <= 0) {
                gui.hideAllIcons();
            } else if (evt.getX() >= comp.getWidth()) {
                gui.hideAllIcons();
            } else if (evt.getY() >= comp.getHeight()) {
                gui.hideAllIcons();
            }
        }
    }
}
