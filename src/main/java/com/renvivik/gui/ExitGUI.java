/*
 * Builds a modal dialog of choices over a note window. Each of the four buttons ends the dialog.
 * Close and hide only record the choice, delete removes the owner's note at once, and cancel or
 * closing the dialog leave the choice at 0.
 */
package com.renvivik.gui;

import com.renvivik.tools.GlobalFunctions;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks what closing a note means: close the program, hide the note, delete it, or nothing. The
 * caller reads the choice with {@link #getAction()}; deleting is done here.
 */
public class ExitGUI extends JDialog implements ActionListener {

    public static final int CLOSEAPP_ACTION = 1;
    public static final int HIDENOTE_ACTION = 2;

    private final GUI owner;
    /**
     * 0 means there is nothing for the caller to do: after cancel, after delete, or when the
     * dialog is closed.
     */
    private int action = 0;
    private JButton btnCloseApp;
    private JButton btnHide;
    private JButton btnDelete;
    private JButton btnCancel;

    public ExitGUI(GUI owner, boolean modal) {
        // A modal dialog makes setVisible block the caller until dispose, which is why getAction
        // can be read right after it returns.
        super(owner, modal);
        this.owner = owner;
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        setTitle(bundle.getString("ExitGUI.title"));
        btnCloseApp = new JButton(bundle.getString("ExitGUI.btnCloseApp.text"));
        btnHide = new JButton(bundle.getString("ExitGUI.btnHide.text"));
        btnDelete = new JButton(bundle.getString("ExitGUI.btnDelete.text"));
        btnCancel = new JButton(bundle.getString("ExitGUI.btnCancel.text"));
        JPanel pan = new JPanel(new GridLayout(0, 1, 4, 4));
        pan.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pan.add(new JLabel(bundle.getString("ExitGUI.lblQuestion.text")));
        for (JButton btn : new JButton[]{btnCloseApp, btnHide, btnDelete, btnCancel}) {
            btn.addActionListener(this);
            pan.add(btn);
        }
        setContentPane(pan);
        // Closing the dialog disposes it without setting action, which has the same effect as
        // Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCloseApp) {
            action = CLOSEAPP_ACTION;
        } else if (e.getSource() == btnHide) {
            action = HIDENOTE_ACTION;
        } else if (e.getSource() == btnDelete) {
            // The note comes from the owner's controller. action stays 0, so the caller neither
            // closes the program nor hides the note.
            GlobalFunctions.removePensee(owner.getGuiCntr().getPensee());
        }
        // Every button ends here, which releases a modal caller.
        dispose();
    }

    public int getAction() {
        return action;
    }
}
