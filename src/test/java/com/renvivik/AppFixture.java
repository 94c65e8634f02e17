/*
 * start runs once per JVM: it clears the home folder, writes three notes, starts a daemon that
 * answers dialogs, and builds the program. It then swaps its note references for the loaded
 * objects. Every 100 ms the daemon scans all showing dialogs and answers each one once, with the
 * answers queued on the event thread. A weak set records what was answered, so closed dialogs can
 * still be collected. waitFor, find and onEdt are shared helpers for the tests.
 */
package com.renvivik;

import brilario.MonRenviVik;
import com.renvivik.gui.ExitGUI;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, from a notes file with one visible and one hidden note,
 * and answers its modal dialogs so that none blocks a test: message boxes are closed (a yes/no
 * question gets "no") and their messages kept, the close dialog gets the button named in
 * {@link #exitChoice}, a folder chooser gets {@link #chosenFolder} (then Cancel if
 * {@link #cancelChooser}), print dialogs are closed.
 */
public final class AppFixture {

    /**
     * This list is synchronized because the answering thread adds to it while tests read it.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * These fields are volatile because tests write them while the answering thread reads them.
     */
    public static volatile String exitChoice = "";
    public static volatile File chosenFolder;
    public static volatile boolean cancelChooser;
    public static Pensee shown;
    public static Pensee hidden;
    public static Pensee withReminder;
    private static boolean started = false;
    private static final Set<Object> handled = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    private AppFixture() {
    }

    public static File home() {
        return new File(System.getProperty("user.home"));
    }

    public static synchronized void start() throws Exception {
        // With the synchronized method, this flag makes a second call from any test class return
        // at once.
        if (started) {
            return;
        }
        started = true;
        home().mkdirs();
        // Only plain files and empty folders are removed, since File.delete fails on a folder that
        // still has content.
        for (File f : home().listFiles()) {
            f.delete();
        }
        // Drops the milliseconds, so 12345678 becomes 12345000. The three notes are then created
        // one second apart.
        long now = new Date().getTime() / 1000 * 1000;
        shown = note("shown note", true, now - 3000);
        shown.setX(40);
        shown.setY(50);
        shown.setW(260);
        shown.setH(240);
        hidden = note("hidden note", false, now - 2000);
        withReminder = note("note with reminder", true, now - 1000);
        // A whole minute, as the date chooser gives.
        withReminder.setDateHeureRappel(new Date(now / 60000 * 60000 + 3600 * 1000L));
        ArrayList<Pensee> notes = new ArrayList<Pensee>();
        // The note with a reminder comes first: its window is built while its reminder starts.
        notes.add(withReminder);
        notes.add(shown);
        notes.add(hidden);
        GlobalFunctions.saveObjectAsXml(new File(home(), "stikyagendatext.xml"), notes);
        // Answering starts before the program, so dialogs raised during start-up are handled too.
        startAnswering();
        new MonRenviVik();
        // The result is ignored, so start goes on after ten seconds even if fewer than three
        // windows exist.
        waitFor(() -> GlobalFunctions.getLsgui().size() >= 3, 10000);
        // Later tests take their notes from the loaded list.
        for (Pensee p : GlobalFunctions.getLsPensee()) {
            // The loaded notes are new objects that are equal but not identical to these, and
            // windowOf compares by identity.
            if (p.equals(shown)) {
                shown = p;
            } else if (p.equals(hidden)) {
                hidden = p;
            } else if (p.equals(withReminder)) {
                withReminder = p;
            }
        }
    }

    public static Pensee note(String text, boolean visible, long created) throws Exception {
        Pensee p = new Pensee();
        p.setTexte(text);
        p.setVisible(visible);
        p.setDateCreation(new Date(created));
        p.setDateHeurePubllier(new Date(created));
        p.setDateHeureRappel(null);
        return p;
    }

    private static void startAnswering() {
        Thread answering = new Thread() {
            @Override
            public void run() {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        // Only dialogs on screen are answered, and hidden ones are skipped.
                        if (w instanceof Dialog && w.isShowing()) {
                            answer((Dialog) w);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        answering.setDaemon(true);
        answering.start();
    }

    private static void answer(final Dialog dialog) {
        final JOptionPane pane = find(dialog, JOptionPane.class, null);
        final JFileChooser chooser = find(dialog, JFileChooser.class, null);
        // The key is the inner pane or chooser when there is one, so a new pane placed in the same
        // dialog would be answered again.
        Object key = pane != null ? pane : chooser != null ? chooser : dialog;
        // add returns false for a key already answered, so a dialog still showing at the next poll
        // is left alone.
        if (!handled.add(key)) {
            return;
        }
        if (pane != null) {
            messages.add(String.valueOf(pane.getMessage()));
            // Setting any value closes the option pane's dialog, and a yes/no question reads
            // NO_OPTION as "no".
            SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.NO_OPTION));
        } else if (chooser != null) {
            SwingUtilities.invokeLater(() -> {
                chooser.setSelectedFile(chosenFolder);
                if (cancelChooser) {
                    chooser.cancelSelection();
                } else {
                    chooser.approveSelection();
                }
            });
        } else if (dialog instanceof ExitGUI) {
            // exitChoice must equal a button's text exactly, otherwise btn is null and the click
            // fails on the event thread.
            final AbstractButton btn = find(dialog, AbstractButton.class, exitChoice);
            SwingUtilities.invokeLater(() -> btn.doClick());
        } else if (dialog.getClass().getName().startsWith("sun.print")) {
            SwingUtilities.invokeLater(() -> dialog.dispose());
        } else {
            // An unknown dialog is forgotten, so it is examined again at the next poll.
            handled.remove(key);
        }
    }

    /**
     * The first component of the type under the container, or the first button with the text.
     */
    public static <T> T find(Component comp, Class<T> type, String text) {
        // When text is given the match is cast to AbstractButton, so text only works with button
        // types. The search is depth-first and returns the first hit in component order.
        if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText()))) {
            return type.cast(comp);
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        // One last check after the deadline counts a condition that became true during the final
        // sleep.
        return Boolean.TRUE.equals(condition.call());
    }

    public static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event thread, and it throws an Error if
        // called from that thread.
        SwingUtilities.invokeAndWait(r);
    }
}
