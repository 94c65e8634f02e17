package com.renvivik.gui;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the user to support the program on its site.
 */
public class SupportUsGUI extends JFrame {

    public SupportUsGUI(String siteUrl) {
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        setTitle(bundle.getString("SupportUsGUI.title"));
        JPanel pan = new JPanel(new GridLayout(0, 1, 4, 4));
        pan.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pan.add(new JLabel(bundle.getString("SupportUsGUI.lblText.text")));
        // The address can be selected and copied.
        JTextField txtUrl = new JTextField(siteUrl);
        txtUrl.setEditable(false);
        pan.add(txtUrl);
        setContentPane(pan);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * @param args args[0] is the site's address
     */
    public static void main(String[] args) {
        new SupportUsGUI(args[0]).setVisible(true);
    }
}
