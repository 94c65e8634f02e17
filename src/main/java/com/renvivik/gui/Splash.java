/*
 * Builds a borderless window holding one localized, centred message inside an etched border, at a
 * fixed size of 300 by 100. A JWindow has no title bar or close control, so whatever shows it must
 * also hide it.
 */
package com.renvivik.gui;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Window shown while the program loads its notes.
 */
public class Splash extends JWindow {

    public Splash() {
        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        JLabel lblText = new JLabel(bundle.getString("Splash.lblText.text"), SwingConstants.CENTER);
        lblText.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(lblText, BorderLayout.CENTER);
        setSize(300, 100);
    }
}
