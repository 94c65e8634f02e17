/*
 * Builds a form for a recipient, a sender address, a password and a subject. It hands the note's
 * text to an InfoGUIController, which listens to the OK button and reads the fields back through
 * the getters. Each window is disposed on close, so every send uses a fresh frame.
 */
package com.renvivik.gui;

import com.renvivik.controller.InfoGUIController;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Form that sends a note's text by e-mail through {@link InfoGUIController}.
 */
public class InfosGUI extends JFrame {

    private JTextField txtEmail;
    private JTextField txtMyEmail;
    private JPasswordField txtPassword;
    private JTextField txtSujet;
    private JButton btnOk;

    /**
     * @param text the body of the message
     */
    public InfosGUI(String text) {
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        setTitle(bundle.getString("InfosGUI.title"));
        txtEmail = new JTextField(20);
        txtMyEmail = new JTextField(20);
        txtPassword = new JPasswordField(20);
        txtSujet = new JTextField(20);
        btnOk = new JButton(bundle.getString("InfosGUI.btnOk.text"));
        // Zero rows with two columns lets the grid grow as components are added in pairs, a label
        // and then its field. The empty label added last keeps the button in the second column.
        JPanel pan = new JPanel(new GridLayout(0, 2, 4, 4));
        pan.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pan.add(new JLabel(bundle.getString("InfosGUI.lblEmail.text")));
        pan.add(txtEmail);
        pan.add(new JLabel(bundle.getString("InfosGUI.lblMyEmail.text")));
        pan.add(txtMyEmail);
        pan.add(new JLabel(bundle.getString("InfosGUI.lblPassword.text")));
        pan.add(txtPassword);
        pan.add(new JLabel(bundle.getString("InfosGUI.lblSujet.text")));
        pan.add(txtSujet);
        pan.add(new JLabel());
        pan.add(btnOk);
        setContentPane(pan);
        // The controller is made only after every field exists, since it is given this frame.
        InfoGUIController controller = new InfoGUIController(this);
        // The text is set before the listener is registered, so any click already finds it.
        controller.setText(text);
        btnOk.addActionListener(controller);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Packing sizes the frame from the fields' preferred widths of 20 columns. It must run
        // before centring, so the centring uses the final size.
        pack();
        setLocationRelativeTo(null);
    }

    public JButton getBtnOk() {
        return btnOk;
    }

    /**
     * @return the recipient's address
     */
    public JTextField getTxtEmail() {
        return txtEmail;
    }

    public JTextField getTxtMyEmail() {
        return txtMyEmail;
    }

    public JPasswordField getTxtPassword() {
        return txtPassword;
    }

    public JTextField getTxtSujet() {
        return txtSujet;
    }
}
