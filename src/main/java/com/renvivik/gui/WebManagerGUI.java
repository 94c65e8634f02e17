/*
 * Builds a titled frame holding one read-only, scrollable text pane, which the getter exposes so
 * another class can write progress into it. Closing only hides the frame, so the pane and its text
 * survive until it is shown again.
 */
package com.renvivik.gui;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Small window in which {@link com.renvivik.controller.WebManager} shows the steps of a
 * synchronization.
 */
public class WebManagerGUI extends JFrame {

    private JTextPane paneText;

    public WebManagerGUI() {
        setTitle(ResourceBundle.getBundle("com/renvivik/langue/Bundle").getString("WebManagerGUI.title"));
        paneText = new JTextPane();
        paneText.setEditable(false);
        getContentPane().add(new JScrollPane(paneText));
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(300, 200);
    }

    public JTextPane getPaneText() {
        return paneText;
    }
}
