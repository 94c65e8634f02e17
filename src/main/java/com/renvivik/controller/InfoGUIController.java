/*
 * Checks the mail form and, when OK is pressed, sends the note text through SendMail. The text to
 * send is held in a field set through setText and stays null until it is set.
 */
package com.renvivik.controller;

import com.renvivik.gui.InfosGUI;
import com.renvivik.tools.SendMail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Acts as an Automated pilot to the {@link InfosGUI} class
 */
public class InfoGUIController implements ActionListener {

    /**
     * the InfoGUI
     */
    private InfosGUI infoGui = null;

    /**
     * the logic engine capable of sending email.
     */
    private SendMail sendMail;

    private String text;

    public InfoGUIController(InfosGUI infosGUI) {
        infoGui = infosGUI;
        sendMail = new SendMail();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fields are checked in a fixed order: email, my email, password, then subject. The first
        // empty one shows an error and has its contents selected, and nothing is sent.
        if (e.getSource().equals(infoGui.getBtnOk())) {
            if (infoGui.getTxtEmail().getText().isEmpty()) {
                showErrorDialog("Incorrect Sender Email ", "Please enter the senders email");
                infoGui.getTxtEmail().selectAll();
            } else if (infoGui.getTxtMyEmail().getText().isEmpty()) {
                showErrorDialog("Field my email incorrect", "Please enter the \"my email\" is not filled");
                infoGui.getTxtMyEmail().selectAll();
            } else if (infoGui.getTxtPassword().getText().isEmpty()) {
                showErrorDialog("Incorrect password", "Please enter the password");
                infoGui.getTxtPassword().selectAll();
            } else if (infoGui.getTxtSujet().getText().isEmpty()) {
                showErrorDialog("Incorrect subject", "Please enter the subject");
                infoGui.getTxtSujet().selectAll();
            } else {

                // The my-email value is passed in both the first and the third position. On
                // success a confirmation is shown and the form is closed; on failure the form
                // stays open so the user can try again.
                if (sendMail.Send(
                        infoGui.getTxtMyEmail().getText(),
                        infoGui.getTxtPassword().getText(),
                        infoGui.getTxtMyEmail().getText(),
                        infoGui.getTxtEmail().getText(),
                        infoGui.getTxtSujet().getText(),
                        text
                )) {
                    javax.swing.JOptionPane.showMessageDialog(infoGui, "Message  sent", "Message sent", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                    infoGui.dispose();
                } else {
                    javax.swing.JOptionPane.showMessageDialog(infoGui, "Message not sent - please retry later", "Message sent", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                }

            }
        }

    }

    /**
     * The title comes first here but second in the JOptionPane call.
     */
    public void showErrorDialog(String title, String text) {
        javax.swing.JOptionPane.showMessageDialog(infoGui, text, title, javax.swing.JOptionPane.ERROR_MESSAGE);

    }

    /**
     * @return the infoGui
     */
    public InfosGUI getInfoGui() {
        return infoGui;
    }

    /**
     * @param infoGui the infoGui to set
     */
    public void setInfoGui(InfosGUI infoGui) {
        this.infoGui = infoGui;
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

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
}
