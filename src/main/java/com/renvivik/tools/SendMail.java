package com.renvivik.tools;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a message through an SMTP server with authentication. The server is the one the system
 * properties mail.smtp.host and mail.smtp.port name.
 */
public class SendMail {

    /**
     * @return true when the message was sent, false on any failure
     */
    public boolean Send(final String user, final String password, String from, String to, String subject, String text) {
        Properties props = new Properties();
        props.putAll(System.getProperties());
        props.put("mail.smtp.auth", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject);
            // The note's text is HTML.
            message.setContent(text, "text/html; charset=UTF-8");
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
