/*
 * Shows a dialog where the user sets when a Pensee held by a GUIController should remind: a date
 * and time, the days of the week, the months of the year and a yearly-repeat flag. The public
 * constructor builds every component in initComponents, stores the controller and then calls
 * loadFromController, which turns the Pensee's date and its semicolon-terminated token strings
 * into checkbox states. That order matters because the load reads fields that initComponents
 * creates and the Pensee that the controller supplies. On Validate, insertSelectedIntoPensee
 * rebuilds the token strings from the checkboxes, writes them and the chosen date back into the
 * controller's Pensee, copies the date to the main window's schedule chooser and calls the
 * controller's saveDateSchedule, after which the dialog disposes itself. Four shortcut checkboxes
 * share one ButtonGroup, so at most one is checked at a time, and their item listeners check or
 * uncheck whole panels of day or month boxes.
 */
package com.renvivik.gui;

import com.renvivik.controller.GUIController;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;
import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * @gui>parent>ReminderProgrammingGUI=>Dialog:Interface graphique pour programmer
 * les rappels/notifications
 */
public class ReminderProgrammingGUI extends JDialog {

    /**
     * @gui>PrivateParentField>ReminderProgrammingGUI:Lien avec le controller
     */
    GUIController guiController = null;
    /**
     * @gui>PrivateField>ReminderProgrammingGUI:Case à cocher "All Months"
     */
    private JCheckBox allMonths;
    /**
     * Closes the dialog without writing anything back to the Pensee.
     */
    private JButton btnCancel;
    /**
     * @gui>PrivateField>ReminderProgrammingGUI:Groupe des cases à cocher de
     * sélection globale
     */
    private ButtonGroup btnGPTOP;
    /**
     * Enabled only while the date chooser holds a date, through the binding set up in
     * initComponents; its handler writes every selection back through the controller.
     */
    private JButton btnValidate;
    /**
     * @gui>PrivateField>ReminderProgrammingGUI:Case à cocher "cbAllDays"
     */
    private JCheckBox cbAllDays;
    /**
     * Shortcut that checks or unchecks both the day panel and the month panel at once; it belongs
     * to btnGPTOP, so checking it unchecks whichever other shortcut was checked.
     */
    private JCheckBox cbAllYear;
    private JCheckBox cbApril;
    private JCheckBox cbAugust;
    private JCheckBox cbDecember;
    /**
     * Yearly-repeat flag stored in the Pensee; on validate it also forces the month list to
     * contain the reminder date's month. It sits in btnGPTOP, so checking it unchecks any other
     * shortcut, and that shortcut's listener then clears its panel.
     */
    private JCheckBox cbEveryYear;
    private JCheckBox cbFebruary;
    private JCheckBox cbFriday;
    private JCheckBox cbJanuary;
    private JCheckBox cbJuly;
    private JCheckBox cbJune;
    private JCheckBox cbMarch;
    private JCheckBox cbMay;
    private JCheckBox cbMonday;
    private JCheckBox cbNovember;
    private JCheckBox cbOctober;
    private JCheckBox cbSaturday;
    private JCheckBox cbSeptember;
    private JCheckBox cbSunday;
    private JCheckBox cbThursday;
    private JCheckBox cbTuesday;
    private JCheckBox cbWednesday;
    /**
     * @gui>PrivateField>ReminderProgrammingGUI:Sélecteur de date
     */
    private JDateChooser dateReminder;
    /**
     * @gui>PrivateField>ReminderProgrammingGUI:Zone contenant les cases à
     * cocher des jours
     */
    private JPanel panDays;
    /**
     * Holds only the twelve month checkboxes, which setCheckboxMonthsSelected relies on when it
     * walks the panel's direct children.
     */
    private JPanel panMonths;
    /**
     * Owns the date-to-Validate-enabled binding; the group is created first in initComponents and
     * bound only after all components and the binding exist.
     */
    private BindingGroup bindingGroup;

    /**
     * Créer une nouvelle instance de mon ReminderProgrammingGUI.
     *
     * @gui>constructor:Constructeur privé
     * @param parent, le parent de cette interface
     * @param modal
     */
    private ReminderProgrammingGUI(Frame parent, boolean modal) {
        // Leaves guiController null and loads nothing into the fields, so the dialog opens with no
        // Pensee data; main is the caller of this path.
        super(parent, modal);
        initComponents();
    }

    /**
     * Crée une nouvelle instance de mon ReminderProgrammingGUI.
     *
     * @gui>constructor:Constructeur principal
     * @param parent
     * @param modal
     * @param controller
     */
    public ReminderProgrammingGUI(Frame parent, boolean modal, GUIController controller) {
        super(parent, modal);
        // Components must exist before the controller is stored and loadFromController fills them.
        initComponents();
        this.guiController = controller;
        // Reads the controller's current Pensee at once, so the controller must already hold a
        // non-null Pensee when the dialog is built.
        this.loadFromController();
    }

    /**
     * Charge les données de la pensée du controller dans l'interface graphique
     */
    public void loadFromController() {
        // The pattern shows day, abbreviated month name, four-digit year and 24-hour time, so the
        // chooser carries a time of day as well as a date.
        this.dateReminder.setDateFormatString("d-MMM-yyyy HH:mm");
        Pensee p = guiController.getPensee();
        // A null reminder date leaves the chooser empty, which keeps Validate disabled through the
        // binding.
        this.dateReminder.setDate(p.getDateHeureRappel());
        // Lower bound for selectable dates: the current time minus 25 000 ms, then moved back one
        // calendar year through the deprecated Date year setter, so dates up to about a year in
        // the past stay selectable.
        Date dt = new Date();
        dt.setTime(dt.getTime() - 25000L);
        dt.setYear(dt.getYear() - 1);
        this.dateReminder.setMinSelectableDate(dt);

        // Days are stored as digit tokens each followed by a semicolon, Sunday as 0 through
        // Saturday as 6, in any order. A null or empty string leaves every day box unchecked, and
        // this method only sets boxes and never clears them, so it expects a freshly built dialog.
        if (p.getSelectedDaysOfWeek() != null) {
            if (p.getSelectedDaysOfWeek().contains("0;")) {
                cbSunday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("1;")) {
                cbMonday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("2;")) {
                cbTuesday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("3;")) {
                cbWednesday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("4;")) {
                cbThursday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("5;")) {
                cbFriday.setSelected(true);
            }
            if (p.getSelectedDaysOfWeek().contains("6;")) {
                cbSaturday.setSelected(true);
            }
        }
        // Month tokens carry an m prefix and a zero-based index, January m0 to December m11,
        // matching Date.getMonth. The trailing semicolon keeps m1; from matching inside m10; or
        // m11;, so a November-only string does not check February.
        if (p.getSelectedMonthsOfYear() != null) {
            if (p.getSelectedMonthsOfYear().contains("m0;")) {
                cbJanuary.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m1;")) {
                cbFebruary.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m2;")) {
                cbMarch.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m3;")) {
                cbApril.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m4;")) {
                cbMay.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m5;")) {
                cbJune.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m6;")) {
                cbJuly.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m7;")) {
                cbAugust.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m8;")) {
                cbSeptember.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m9;")) {
                cbOctober.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m10;")) {
                cbNovember.setSelected(true);
            }
            if (p.getSelectedMonthsOfYear().contains("m11;")) {
                cbDecember.setSelected(true);
            }
            // Checking cbEveryYear here also unchecks any other shortcut in btnGPTOP; in a freshly
            // built dialog none is checked yet.
            if (p.isRepeatEveryYear()) {
                cbEveryYear.setSelected(true);
            }

        }
    }

    /**
     * Insère les données des champs dans la pensée du controller
     *
     * @throws PropertyVetoException
     */
    public void insertSelectedIntoPensee() throws PropertyVetoException {
        // Both token strings are rebuilt from scratch in fixed order, so the stored value does not
        // depend on click order: Monday and Friday checked always give sd = 1;5;. With no box
        // checked the result is an empty string, not null.
        String sd = "";
        String sm = "";
        if (cbSunday.isSelected()) {
            sd += "0;";
        }
        if (cbMonday.isSelected()) {
            sd += "1;";
        }
        if (cbTuesday.isSelected()) {
            sd += "2;";
        }
        if (cbWednesday.isSelected()) {
            sd += "3;";
        }
        if (cbThursday.isSelected()) {
            sd += "4;";
        }
        if (cbFriday.isSelected()) {
            sd += "5;";
        }
        if (cbSaturday.isSelected()) {
            sd += "6;";
        }
        // Months follow the same scheme with the m prefix and zero-based index; June and December
        // checked give sm = m5;m11;.
        if (cbJanuary.isSelected()) {
            sm += "m0;";
        }
        if (cbFebruary.isSelected()) {
            sm += "m1;";
        }
        if (cbMarch.isSelected()) {
            sm += "m2;";
        }
        if (cbApril.isSelected()) {
            sm += "m3;";
        }
        if (cbMay.isSelected()) {
            sm += "m4;";
        }
        if (cbJune.isSelected()) {
            sm += "m5;";
        }
        if (cbJuly.isSelected()) {
            sm += "m6;";
        }
        if (cbAugust.isSelected()) {
            sm += "m7;";
        }
        if (cbSeptember.isSelected()) {
            sm += "m8;";
        }
        if (cbOctober.isSelected()) {
            sm += "m9;";
        }
        if (cbNovember.isSelected()) {
            sm += "m10;";
        }
        if (cbDecember.isSelected()) {
            sm += "m11;";
        }
        // With yearly repeat on, the reminder date's month must appear in sm; if it is missing, sm
        // is replaced by that single token rather than extended. Example: the date is in March, so
        // getMonth returns 2; sm = m0;m5; lacks m2; and becomes m2;, while sm = m2;m5; is kept
        // unchanged. getDate must be non-null here, which the Validate handler checks before
        // calling.
        if (cbEveryYear.isSelected() && !sm.contains("m" + this.dateReminder.getDate().getMonth() + ";")) {
            sm = "m" + this.dateReminder.getDate().getMonth() + ";";
        }
        // These setters receive the same token format that loadFromController parses back, so the
        // two methods must change together.
        guiController.getPensee().setSelectedDaysOfWeek(sd);
        guiController.getPensee().setSelectedMonthsOfYear(sm);
        guiController.getPensee().setRepeatEveryYear(cbEveryYear.isSelected());
        guiController.getPensee().setDateHeurePubllier(new Date());
        guiController.getPensee().setDateHeurePubllier(this.dateReminder.getDate());
        // Mirrors the chosen date into the main window's schedule chooser, so both the Pensee and
        // that chooser hold the new date before saveDateSchedule is called.
        guiController.getGui().getJdateSchedule().setDate(this.dateReminder.getDate());
        guiController.saveDateSchedule();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({"unchecked", "Convert2Lambda"})
    private void initComponents() {
        // The binding group must exist before the Validate binding is added to it further down.
        bindingGroup = new BindingGroup();

        btnGPTOP = new ButtonGroup();
        panDays = new JPanel();
        cbMonday = new JCheckBox();
        cbTuesday = new JCheckBox();
        cbWednesday = new JCheckBox();
        cbThursday = new JCheckBox();
        cbFriday = new JCheckBox();
        cbSaturday = new JCheckBox();
        cbSunday = new JCheckBox();
        panMonths = new JPanel();
        cbJanuary = new JCheckBox();
        cbJuly = new JCheckBox();
        cbJune = new JCheckBox();
        cbFebruary = new JCheckBox();
        cbAugust = new JCheckBox();
        cbMarch = new JCheckBox();
        cbApril = new JCheckBox();
        cbMay = new JCheckBox();
        cbSeptember = new JCheckBox();
        cbOctober = new JCheckBox();
        cbNovember = new JCheckBox();
        cbDecember = new JCheckBox();
        dateReminder = new JDateChooser();
        cbAllDays = new JCheckBox();
        allMonths = new JCheckBox();
        cbAllYear = new JCheckBox();
        cbEveryYear = new JCheckBox();
        btnCancel = new JButton();
        btnValidate = new JButton();

        // Closing through the window frame disposes only this dialog and leaves the owner frame
        // alone; main adds its own close listener on top of this.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // All visible labels and panel titles come from this bundle, resolved for the default
        // locale; a missing key throws MissingResourceException while the dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        panDays.setBorder(BorderFactory.createTitledBorder(bundle.getString("ReminderProgrammingGUI.panDays.border.title"))); // NOI18N

        cbMonday.setText(bundle.getString("ReminderProgrammingGUI.cbMonday.text")); // NOI18N

        cbTuesday.setText(bundle.getString("ReminderProgrammingGUI.cbTuesday.text")); // NOI18N

        cbWednesday.setText(bundle.getString("ReminderProgrammingGUI.cbWednesday.text")); // NOI18N

        cbThursday.setText(bundle.getString("ReminderProgrammingGUI.cbThursday.text")); // NOI18N

        cbFriday.setText(bundle.getString("ReminderProgrammingGUI.cbFriday.text")); // NOI18N

        cbSaturday.setText(bundle.getString("ReminderProgrammingGUI.cbSaturday.text")); // NOI18N

        cbSunday.setText(bundle.getString("ReminderProgrammingGUI.cbSunday.text")); // NOI18N

        // GroupLayout adds each component named in the groups to panDays as a child, so the panel
        // ends up holding exactly the seven day boxes, in a row of four above a row of three.
        GroupLayout panDaysLayout = new GroupLayout(panDays);
        panDays.setLayout(panDaysLayout);
        panDaysLayout.setHorizontalGroup(
                panDaysLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panDaysLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panDaysLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(panDaysLayout.createSequentialGroup()
                                                .addComponent(cbMonday)
                                                .addGap(2, 2, 2)
                                                .addComponent(cbTuesday)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cbWednesday)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cbThursday))
                                        .addGroup(panDaysLayout.createSequentialGroup()
                                                .addComponent(cbFriday)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(cbSaturday)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cbSunday)))
                                .addContainerGap(30, Short.MAX_VALUE))
        );
        panDaysLayout.setVerticalGroup(
                panDaysLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panDaysLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(panDaysLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbTuesday)
                                        .addComponent(cbWednesday)
                                        .addComponent(cbMonday)
                                        .addComponent(cbThursday))
                                .addGap(18, 18, 18)
                                .addGroup(panDaysLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbFriday)
                                        .addComponent(cbSaturday)
                                        .addComponent(cbSunday)))
        );

        panMonths.setBorder(BorderFactory.createTitledBorder(bundle.getString("ReminderProgrammingGUI.panMonths.border.title"))); // NOI18N

        cbJanuary.setText(bundle.getString("ReminderProgrammingGUI.cbJanuary.text")); // NOI18N

        cbJuly.setText(bundle.getString("ReminderProgrammingGUI.cbJuly.text")); // NOI18N

        cbJune.setText(bundle.getString("ReminderProgrammingGUI.cbJune.text")); // NOI18N

        cbFebruary.setText(bundle.getString("ReminderProgrammingGUI.cbFebruary.text")); // NOI18N

        cbAugust.setText(bundle.getString("ReminderProgrammingGUI.cbAugust.text")); // NOI18N

        cbMarch.setText(bundle.getString("ReminderProgrammingGUI.cbMarch.text")); // NOI18N
        cbMarch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbMarchActionPerformed(evt);
            }
        });

        cbApril.setText(bundle.getString("ReminderProgrammingGUI.cbApril.text")); // NOI18N

        cbMay.setText(bundle.getString("ReminderProgrammingGUI.cbMay.text")); // NOI18N

        cbSeptember.setText(bundle.getString("ReminderProgrammingGUI.cbSeptember.text")); // NOI18N

        cbOctober.setText(bundle.getString("ReminderProgrammingGUI.cbOctober.text")); // NOI18N

        cbNovember.setText(bundle.getString("ReminderProgrammingGUI.cbNovember.text")); // NOI18N

        cbDecember.setText(bundle.getString("ReminderProgrammingGUI.cbDecember.text")); // NOI18N

        GroupLayout panMonthsLayout = new GroupLayout(panMonths);
        panMonths.setLayout(panMonthsLayout);
        panMonthsLayout.setHorizontalGroup(
                panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panMonthsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addGroup(panMonthsLayout.createSequentialGroup()
                                                        .addComponent(cbJanuary)
                                                        .addGap(24, 24, 24))
                                                .addGroup(GroupLayout.Alignment.LEADING, panMonthsLayout.createSequentialGroup()
                                                        .addComponent(cbMay)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                                        .addGroup(panMonthsLayout.createSequentialGroup()
                                                .addComponent(cbSeptember)
                                                .addGap(12, 12, 12)))
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(cbJune)
                                        .addComponent(cbFebruary)
                                        .addComponent(cbOctober))
                                .addGap(12, 12, 12)
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(panMonthsLayout.createSequentialGroup()
                                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(cbMarch)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, panMonthsLayout.createSequentialGroup()
                                                                .addComponent(cbJuly)
                                                                .addGap(12, 12, 12)))
                                                .addGap(20, 20, 20)
                                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(cbAugust)
                                                        .addComponent(cbApril)))
                                        .addGroup(panMonthsLayout.createSequentialGroup()
                                                .addComponent(cbNovember)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(cbDecember)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panMonthsLayout.setVerticalGroup(
                panMonthsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(panMonthsLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbJanuary)
                                        .addComponent(cbApril)
                                        .addComponent(cbMarch)
                                        .addComponent(cbFebruary))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbAugust)
                                        .addComponent(cbJuly)
                                        .addComponent(cbJune)
                                        .addComponent(cbMay))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(panMonthsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbSeptember)
                                        .addComponent(cbOctober)
                                        .addComponent(cbNovember)
                                        .addComponent(cbDecember)))
        );

        // The listener is registered for every bound property of the chooser, not only its date,
        // so the handler runs on each property change.
        dateReminder.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                dateReminderPropertyChange(evt);
            }
        });

        // The four shortcut boxes share btnGPTOP, which makes them mutually exclusive: checking
        // one unchecks the one checked before, and that box's listener receives a DESELECTED
        // event.
        btnGPTOP.add(cbAllDays);
        cbAllDays.setText(bundle.getString("ReminderProgrammingGUI.cbAllDays.text")); // NOI18N
        cbAllDays.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbAllDaysItemStateChanged(evt);
            }
        });

        btnGPTOP.add(allMonths);
        allMonths.setText(bundle.getString("ReminderProgrammingGUI.allMonths.text")); // NOI18N
        allMonths.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                allMonthsItemStateChanged(evt);
            }
        });

        btnGPTOP.add(cbAllYear);
        cbAllYear.setText(bundle.getString("ReminderProgrammingGUI.cbAllYear.text")); // NOI18N
        cbAllYear.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbAllYearItemStateChanged(evt);
            }
        });

        btnGPTOP.add(cbEveryYear);
        cbEveryYear.setText(bundle.getString("ReminderProgrammingGUI.cbEveryYear.text")); // NOI18N
        cbEveryYear.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbEveryYearItemStateChanged(evt);
            }
        });

        // The icon image must be on the classpath at this path for the button to be built with it;
        // the Validate button below loads its icon the same way.
        btnCancel.setIcon(new ImageIcon(getClass().getResource("/com/renvivik/image/cancel.png"))); // NOI18N
        btnCancel.setText(bundle.getString("ReminderProgrammingGUI.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnValidate.setIcon(new ImageIcon(getClass().getResource("/com/renvivik/image/accept.png"))); // NOI18N
        btnValidate.setText(bundle.getString("ReminderProgrammingGUI.btnValidate.text")); // NOI18N
        // Binds the EL expression date!=null on the chooser to the button's enabled property, so
        // the button is enabled whenever a date is chosen and disabled whenever the chooser is
        // cleared.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, dateReminder, ELProperty.create("${date!=null}"), btnValidate, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);
        btnValidate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnValidateActionPerformed(evt);
            }
        });

        // The content pane stacks, from top to bottom, the date chooser, the row of shortcut
        // boxes, the day panel, the month panel and the Validate and Cancel buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(panDays, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(panMonths, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(dateReminder, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(cbAllDays)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(allMonths)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(cbAllYear)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(cbEveryYear)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addGap(0, 0, Short.MAX_VALUE)
                                                                .addComponent(btnValidate)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(btnCancel)))
                                                .addContainerGap())
                        ))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(dateReminder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(cbAllDays)
                                        .addComponent(allMonths)
                                        .addComponent(cbAllYear)
                                        .addComponent(cbEveryYear))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panDays, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(panMonths, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnCancel)
                                        .addComponent(btnValidate))
                                .addContainerGap())
        );

        // Starts the Validate binding, which immediately sets the button's enabled state from the
        // current date; the later setDate in loadFromController updates the button again through
        // the same binding.
        bindingGroup.bind();

        // Sizes the dialog to its preferred layout; callers still have to make it visible.
        pack();
    }

    private void cbMarchActionPerformed(ActionEvent evt) {

    }

    /**
     * Enregistre la programmation dans la pensée et ferme la fenêtre si une
     * date est sélectionnée
     *
     * @gui>onAction>ReminderProgrammingGUI/btnValider
     */
    private void btnValidateActionPerformed(ActionEvent evt) {
        try {

            // The handler reads the date again rather than relying on the button state, because
            // insertSelectedIntoPensee takes the month from this date.
            if (this.dateReminder.getDate() != null) {
                this.insertSelectedIntoPensee();
                // Disposal happens only after the write returns normally; on any exception the
                // dialog stays open with the user's selections intact.
                dispose();
            }
        } catch (PropertyVetoException ex) {
            // A veto from the Pensee setters is both printed and logged at SEVERE, while any other
            // exception is only printed.
            ex.printStackTrace();
            Logger.getLogger(ReminderProgrammingGUI.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ferme le ReminderProgrammingGUI.
     *
     * @gui>onAction>ReminderProgrammingGUI/Annuler
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Affiche le nom de la propriété modifiée du sélecteur de date
     *
     * @gui>onPropertyChanged>ReminderProgrammingGUI/dateReminder
     */
    private void dateReminderPropertyChange(PropertyChangeEvent evt) {
        // Builds a text from the name of each property change the chooser fires and passes it to
        // GlobalFunctions.p.
        GlobalFunctions.p("property name=" + evt.getPropertyName());
    }

    private void cbAllDaysItemStateChanged(ItemEvent evt) {
        // Checked fills all seven day boxes and unchecked clears them all, including when this box
        // loses its check because another shortcut in btnGPTOP was checked.
        this.setCheckboxDaysSelected(evt.getStateChange() == ItemEvent.SELECTED);

    }

    private void allMonthsItemStateChanged(ItemEvent evt) {
        // Same rule for the twelve month boxes. Example: with All Days checked, checking All
        // Months first unchecks All Days, whose listener clears the days, and then this listener
        // fills every month.
        this.setCheckboxMonthsSelected(evt.getStateChange() == ItemEvent.SELECTED);
    }

    private void cbAllYearItemStateChanged(ItemEvent evt) {
        // Applies one state to both panels, so checking it gives seven days and twelve months
        // checked, and unchecking it clears all nineteen boxes.
        this.setCheckboxDaysSelected(evt.getStateChange() == ItemEvent.SELECTED);
        this.setCheckboxMonthsSelected(evt.getStateChange() == ItemEvent.SELECTED);
    }

    private void cbEveryYearItemStateChanged(ItemEvent evt) {

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Switches to Nimbus if it is installed, stopping at the first match; otherwise the
            // default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is only logged, so the dialog still opens with whatever look and feel
            // is current.
            Logger.getLogger(ReminderProgrammingGUI.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ReminderProgrammingGUI.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ReminderProgrammingGUI.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ReminderProgrammingGUI.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Uses the private constructor, so no controller is attached and no Pensee is
                // loaded; a new JFrame that is never shown serves as the owner.
                ReminderProgrammingGUI dialog = new ReminderProgrammingGUI(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing this standalone dialog ends the whole JVM instead of only
                        // disposing the dialog.
                        System.exit(0);
                    }
                });
                // The dialog is modal, so setVisible blocks inside this runnable until the dialog
                // closes.
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Unchecks every day box; the shortcut boxes keep their current state.
     */
    public void disAblesAllDays() {
        this.setCheckboxDaysSelected(false);
    }

    /**
     * Checks every day box without touching the shortcuts, so All Days can stay unchecked while
     * all seven days are checked.
     */
    public void enableAllDays() {
        this.setCheckboxDaysSelected(true);
    }

    /**
     * Month counterpart of disAblesAllDays: clears all twelve month boxes and leaves the shortcuts
     * as they are.
     */
    public void disAblesAllMonths() {
        this.setCheckboxMonthsSelected(false);
    }

    /**
     * Checks all twelve month boxes without checking the All Months shortcut.
     */
    public void enableAllMonths() {
        this.setCheckboxMonthsSelected(true);
    }

    /**
     * Coche ou décoche toutes les cases à cocher des jours.
     */
    public void setCheckboxDaysSelected(boolean state) {

        // Walks only the direct children of panDays, which are the seven day checkboxes; a box
        // nested inside a sub-panel would not be reached.
        for (Component comp : panDays.getComponents()) {
            if (comp != null && comp instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox) comp;
                cb.setSelected(state);

            }
        }

    }

    /**
     * Same walk over panMonths, setting each of the twelve month boxes to state; setSelected fires
     * item events, not action events, so the March box's action listener is not triggered.
     */
    public void setCheckboxMonthsSelected(boolean state) {
        for (Component comp : panMonths.getComponents()) {
            if (comp != null && comp instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox) comp;
                cb.setSelected(state);

            }
        }

    }

}
