/*
 * Builds and runs the window of one note: an HTML text pane, a row of icon buttons, a schedule
 * checkbox with a date picker, and a date label. Each listener passes its event to the
 * GUIController, which saves the change into the note and styles the window. Both constructors do
 * their work on the event thread and set loaded last, so the controller ignores edits made while
 * the window is being filled. timeStrart records when the window was built, and the controller
 * waits 3000 ms after it before writing all notes.
 */
package com.renvivik.gui;

import com.renvivik.controller.GUIController;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * The window of one note. It hands its events to its {@link GUIController}, and its icon buttons
 * start the program's other windows.
 */
public class GUI extends JFrame implements ActionListener {

    /**
     * For a new note it is created before the components, and for a stored note after them. The
     * listeners read it only when an event fires.
     */
    private GUIController guiCntr;
    private JTextPane jText;
    private JScrollPane scrollPane;
    private JPanel topPan;
    private JPanel panGlobal;
    private JCheckBox chcbSchedule;
    private JDateChooser jdateSchedule;
    private JLabel lblDate;
    private Font fontText;
    private Color currentColor;
    /**
     * Black unless a settings window exists; in that case initComponents replaces it with that
     * window's font colour.
     */
    private Color fontColor = Color.BLACK;
    /**
     * Stays false until a constructor finishes. The controller's text and window saves check it,
     * and its schedule methods set it to true.
     */
    private boolean loaded = false;
    /**
     * The time of construction in milliseconds.
     */
    private long timeStrart = new Date().getTime();
    private JButton btnNew, btnReminder, btnHistory, btnPrint, btnExport, btnMail, btnSettings, btnClose;

    /**
     * A new empty note, added to the program's lists by its controller.
     */
    public GUI() {
        // Before any component exists, the controller adds the note and this window to the
        // program-wide lists and sets the note's creation date.
        guiCntr = new GUIController(this);
        onEdt(new Runnable() {
            @Override
            public void run() {
                initComponents(guiCntr.getPensee());
                panGlobal.addMouseListener(guiCntr);
                // If the note's colour is null, this returns without styling the window.
                guiCntr.changeWindowColorAndFont(currentColor, fontText, fontColor);
                guiCntr.updatePenseeTitle();
                // The window is not made visible here; the caller shows it.
                setSize(250, 250);
                loaded = true;
            }
        });
    }

    /**
     * The window of a stored note: its text, date, reminder, bounds, colour and font. It is
     * visible only if the note is.
     */
    public GUI(final Pensee pensee) {
        onEdt(new Runnable() {
            @Override
            public void run() {
                initComponents(pensee);
                // The note's changes (its reminder's among them) reach the controller only once
                // the parts it updates exist.
                guiCntr = new GUIController(GUI.this, pensee);
                panGlobal.addMouseListener(guiCntr);
                // The text must be set before styling, because the controller restyles the body
                // tag of the pane's current text.
                jText.setText(pensee.getTexte());
                guiCntr.changeWindowColorAndFont(currentColor, fontText, fontColor);
                guiCntr.updatePenseeTitle();
                if (pensee.getDateHeureRappel() != null) {
                    // Ticking the box fires the item listener, which shows the picker. Setting the
                    // date then fires the date listener, which calls saveDateSchedule.
                    chcbSchedule.setSelected(true);
                    jdateSchedule.setDate(pensee.getDateHeureRappel());
                }
                // A width or height that is not positive becomes 250. The position is used as
                // stored.
                setBounds(pensee.getX(), pensee.getY(), pensee.getW() > 0 ? pensee.getW() : 250, pensee.getH() > 0 ? pensee.getH() : 250);
                loaded = true;
                setVisible(pensee.getVisible());
            }
        });
    }

    /**
     * Notes are opened and shown from other threads too (start-up, reminders, synchronization),
     * while Swing takes its locks in the event thread's order: their window work runs there.
     */
    private static void onEdt(Runnable work) {
        // invokeAndWait cannot be called from the event thread itself, so work that is already on
        // that thread runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            try {
                // Blocks until the work is done, so the fields are set when the constructor
                // returns. Failures come back wrapped in IllegalStateException, with the work's
                // own exception unwrapped.
                SwingUtilities.invokeAndWait(work);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException(ex.getCause());
            }
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        } else {
            // Off the event thread the change is queued and the caller does not wait, so the
            // window may not be shown yet when this returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    GUI.super.setVisible(visible);
                }
            });
        }
    }

    private void initComponents(Pensee pensee) {
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        // The font and colour come from the note. fontColor comes from the settings window when
        // one exists.
        fontText = pensee.getFont();
        currentColor = pensee.getCouleur();
        if (GlobalFunctions.getConfigUI() != null) {
            fontColor = GlobalFunctions.getConfigUI().getFontcolor();
        }
        jText = new JTextPane();
        // With HTML content, getText returns markup that includes a body tag, and the controller
        // rewrites that tag to apply the colour and font.
        jText.setContentType("text/html");
        scrollPane = new JScrollPane(jText);
        // With four columns, the eight icons fill two rows in the order they are added.
        topPan = new JPanel(new GridLayout(0, 4, 1, 1));
        btnNew = addIcon(bundle.getString("GUI.btnNew.text"));
        btnReminder = addIcon(bundle.getString("GUI.btnReminder.text"));
        btnHistory = addIcon(bundle.getString("GUI.btnHistory.text"));
        btnPrint = addIcon(bundle.getString("GUI.btnPrint.text"));
        btnExport = addIcon(bundle.getString("GUI.btnExport.text"));
        btnMail = addIcon(bundle.getString("GUI.btnMail.text"));
        btnSettings = addIcon(bundle.getString("GUI.btnSettings.text"));
        btnClose = addIcon(bundle.getString("GUI.btnClose.text"));
        chcbSchedule = new JCheckBox();
        chcbSchedule.setToolTipText(bundle.getString("GUI.chcbSchedule.text"));
        jdateSchedule = new JDateChooser();
        // The picker shows times only to the minute, and the controller also zeroes the seconds
        // before comparing dates.
        jdateSchedule.setDateFormatString("d-MMM-yyyy HH:mm");
        // The controller shows the picker when the schedule box is ticked.
        jdateSchedule.setVisible(false);
        lblDate = new JLabel();
        JPanel panBottom = new JPanel(new BorderLayout());
        panBottom.setOpaque(false);
        panBottom.add(chcbSchedule, BorderLayout.WEST);
        panBottom.add(jdateSchedule, BorderLayout.CENTER);
        panBottom.add(lblDate, BorderLayout.SOUTH);
        panGlobal = new JPanel(new BorderLayout());
        panGlobal.add(topPan, BorderLayout.NORTH);
        panGlobal.add(scrollPane, BorderLayout.CENTER);
        panGlobal.add(panBottom, BorderLayout.SOUTH);
        setContentPane(panGlobal);

        jText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Each key release passes the whole HTML text. The controller saves it only when
                // its trimmed form differs from the stored text and the window is loaded.
                guiCntr.saveWrittenText(jText.getText());
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                // Each move or resize queues a save on the controller's single save thread, which
                // runs the saves in order.
                guiCntr.savePosition();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                guiCntr.savePosition();
            }
        });
        chcbSchedule.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                guiCntr.actionPerformedOnCheckboxScedule(e);
            }
        });
        // Only the picker's date property is watched.
        jdateSchedule.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                guiCntr.saveDateSchedule();
            }
        });
        // The frame stays open when closed. The controller's dialog then decides whether to close
        // the program, hide the note or delete it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                guiCntr.deletePense();
            }
        });
    }

    /**
     * topPan must already exist. The order of calls sets each icon's place in the grid, and the
     * zero margins and 10-point font keep the icons small.
     */
    private JButton addIcon(String text) {
        JButton btn = new JButton(text);
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setFont(btn.getFont().deriveFont(10f));
        btn.addActionListener(this);
        topPan.add(btn);
        return btn;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == btnNew) {
            GlobalFunctions.newPense(this).setVisible(true);
        } else if (source == btnReminder) {
            // A reminder is kept only while the schedule box is ticked.
            chcbSchedule.setSelected(true);
            // The dialog is modal, so this handler waits until the reminder dialog closes.
            ReminderProgrammingGUI reminderGUI = new ReminderProgrammingGUI(this, true, guiCntr);
            reminderGUI.setLocationRelativeTo(this);
            reminderGUI.setVisible(true);
        } else if (source == btnHistory) {
            GlobalFunctions.getHistoryGUI().refreshData();
            GlobalFunctions.getHistoryGUI().setVisible(true);
        } else if (source == btnPrint) {
            guiCntr.printAllPensee();
        } else if (source == btnExport) {
            guiCntr.exportToHtml();
        } else if (source == btnMail) {
            guiCntr.sendByMail();
        } else if (source == btnSettings) {
            GlobalFunctions.getConfigUI().setVisible(true);
        } else if (source == btnClose) {
            // The Close icon asks the same question as the window's close box.
            guiCntr.deletePense();
        }
    }

    public void showAllIcons() {
        setIconsVisible(true);
    }

    public void hideAllIcons() {
        setIconsVisible(false);
    }

    private void setIconsVisible(boolean visible) {
        // The top panel holds the icon buttons only.
        for (Component icon : topPan.getComponents()) {
            icon.setVisible(visible);
        }
        // The hidden buttons leave the layout, and revalidate makes the panel lay itself out
        // again.
        topPan.revalidate();
    }

    public GUIController getGuiCntr() {
        return guiCntr;
    }

    public JTextPane getjText() {
        return jText;
    }

    /**
     * The pane's document gives the plain text without markup, which the controller uses for the
     * title.
     */
    public Document getDoc() {
        return jText.getDocument();
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JPanel getTopPan() {
        return topPan;
    }

    public JPanel getPanGlobal() {
        return panGlobal;
    }

    public JCheckBox getChcbSchedule() {
        return chcbSchedule;
    }

    public JDateChooser getJdateSchedule() {
        return jdateSchedule;
    }

    public JLabel getLblDate() {
        return lblDate;
    }

    public Font getFontText() {
        return fontText;
    }

    public void setFontText(Font fontText) {
        this.fontText = fontText;
    }

    public Color getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(Color currentColor) {
        this.currentColor = currentColor;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The controller's schedule methods call this so that their save is not skipped.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public long getTimeStrart() {
        return timeStrart;
    }
}
