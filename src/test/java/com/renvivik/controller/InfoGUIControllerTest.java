/*
 * Tests the mail form against a local GreenMail SMTP server on a free port. A note's mail action
 * opens the form; the helpers fill its fields and press OK on the Swing thread. They then wait for
 * the message the application shows through AppFixture. One test checks a delivered message.
 * Another points the SMTP port at a closed socket to check the failure text, and a third checks
 * the order in which empty fields are reported.
 */
package com.renvivik.controller;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renvivik.AppFixture;
import com.renvivik.gui.GUI;
import com.renvivik.gui.InfosGUI;
import com.renvivik.tools.GlobalFunctions;

import java.awt.Window;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.renvivik.AppFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InfoGUIControllerTest {

    private static GreenMail greenMail;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.start();
        // Opening and closing a socket on port 0 yields a port number the system reported free,
        // which GreenMail then binds.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("me@localhost", "me@localhost", "secret");
        greenMail.start();
        // Only the host is set here; each test sets mail.smtp.port itself, because the failure
        // test needs a port with no listener.
        System.setProperty("mail.smtp.host", "127.0.0.1");
    }

    @AfterClass
    public static void stop() {
        greenMail.stop();
    }

    private static void fill(InfosGUI form, String to, String me, String password, String subject) throws Exception {
        onEdt(() -> {
            form.getTxtEmail().setText(to);
            form.getTxtMyEmail().setText(me);
            form.getTxtPassword().setText(password);
            form.getTxtSujet().setText(subject);
        });
    }

    private static String send(InfosGUI form) throws Exception {
        // The message count is taken before the click, so the first message after it is at index
        // before; waitFor gives up after 10 seconds.
        int before = AppFixture.messages.size();
        onEdt(() -> form.getBtnOk().doClick());
        AppFixture.waitFor(() -> AppFixture.messages.size() > before, 10000);
        return AppFixture.messages.get(before);
    }

    @Test
    public void mailButtonSendsTheNoteText() throws Exception {
        System.setProperty("mail.smtp.port", String.valueOf(port));
        GUI gui = GlobalFunctions.newPense((java.awt.Component) null);
        gui.getGuiCntr().getPensee().setTexte("<b>buy milk</b>");
        // sendByMail opens the form as a window; the loop keeps the last showing InfosGUI found.
        onEdt(() -> gui.getGuiCntr().sendByMail());
        InfosGUI form = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof InfosGUI && w.isShowing()) {
                form = (InfosGUI) w;
            }
        }
        fill(form, "you@localhost", "me@localhost", "secret", "Shopping");
        // The expected text has two spaces between the words and must match exactly.
        assertEquals("Message  sent", send(form));
        // After a successful send the form is disposed; the retry test below expects it to stay
        // displayable after a failure.
        assertFalse(form.isDisplayable());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("Shopping", mail.getSubject());
        assertEquals("you@localhost", mail.getAllRecipients()[0].toString());
        assertEquals("me@localhost", mail.getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains("<b>buy milk</b>"));
    }

    @Test
    public void unsentMessageKeepsTheFormForARetry() throws Exception {
        // The socket is closed before the send, so nothing listens on that port and the connection
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("mail.smtp.port", String.valueOf(socket.getLocalPort()));
        }
        InfosGUI form = new InfosGUI("text");
        fill(form, "you@localhost", "me@localhost", "secret", "Subject");
        assertEquals("Message not sent - please retry later", send(form));
        assertTrue(form.isDisplayable());
        form.dispose();
    }

    @Test
    public void theFirstEmptyFieldIsReported() throws Exception {
        InfosGUI form = new InfosGUI("text");
        // Fields are reported in a fixed order: recipient, own address, password, subject; each
        // fill below completes one more field, so the next message names the next one.
        assertEquals("Please enter the senders email", send(form));
        fill(form, "you@localhost", "", "", "");
        assertEquals("Please enter the \"my email\" is not filled", send(form));
        fill(form, "you@localhost", "me@localhost", "", "");
        assertEquals("Please enter the password", send(form));
        fill(form, "you@localhost", "me@localhost", "secret", "");
        assertEquals("Please enter the subject", send(form));
        form.dispose();
    }
}
