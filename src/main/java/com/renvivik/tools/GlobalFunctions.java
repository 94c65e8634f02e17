package com.renvivik.tools;

import com.renvivik.gui.ConfigUI;
import com.renvivik.gui.GUI;
import com.renvivik.gui.HistoryGUI;
import com.renvivik.gui.Splash;
import com.renvivik.model.Pensee;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Cette classe est la classe centrale de toutes les opérations de sauvegardes,
 * de création,d'initialisation, de suppression.
 *
 */
public class GlobalFunctions {

    /**
     * Contenir tous les pensées de l'application
     */
    private static ArrayList<Pensee> lsPensee = new ArrayList<Pensee>();
    /**
     * Contenir toutes GUI lorsuqe créé
     */
    private static ArrayList<GUI> lsgui = new ArrayList<GUI>();
    /**
     * Permet d'arêter un rappel lorsque qu'un pensée est supprimé et qu'il y
     * avait un rappel
     */
    private static ArrayList<ScheduleReminder> lsScheduleReminder = new ArrayList<ScheduleReminder>();
    /**
     * permer de contenir la valeur du chemin du fichier de sauvegarde
     */
    private static String storageFile = System.getProperties().getProperty("user.home") + File.separator + "stikyagenda.ext";
    /**
     * chemin du fichier de sauvegarde au format xml
     */
    private static String storageFileXml = System.getProperties().getProperty("user.home") + File.separator + "stikyagendatext.xml";
    /**
     * Contiendra la reference vers l'interface qui liste les pensées
     */
    private static HistoryGUI historyGUI = null;
    /**
     * Reference vers l'interface de configuration
     */
    private static ConfigUI configUI = null;
    /**
     * ecran affiché pendant le chargement.
     */
    private static Splash splash = new Splash();
    /**
     * determine si l'application est chargée
     */
    private static boolean loaded = false;
    /**
     * l'objet thread de type autoSync
     */
    private static AutoSyncrhonize autoSync = null;

    /**
     * Initialisation de l'application.
     */
    public static void initAPP() {
        // The splash stays up until all notes, windows and threads are set up, and is hidden at
        // the end.
        splash.setLocationRelativeTo(null);
        splash.show();

        //charger la configuration
        configUI = new ConfigUI();

        int visiblePensees = 0;

        // Either file counts as existing data, but only the XML file and its backup are read.
        if (new File(getStorageFile()).exists() || (new File(storageFileXml)).exists()) {
            try {
                lsPensee = loadAllCreatePensee();

            } catch (Exception ex) {
                JOptionPane.showConfirmDialog(historyGUI, "Un able to load file.");
                ex.printStackTrace();
            }
            // A failed load yields null. It is replaced with an empty list so the later loops and
            // saves always have a list.
            if (lsPensee == null) {
                lsPensee = new ArrayList<Pensee>();
            }
        }

        // creation de l'interface utilisateur
        lsgui = GlobalFunctions.createUIFromListePensee(lsPensee);

        for (Pensee pensee : lsPensee) {
            if (pensee != null) {
                if (pensee.getVisible()) {
                    visiblePensees++;
                }
                // A reminder thread is started for each note that has a reminder date.
                if (pensee.getDateHeureRappel() != null) {
                    ScheduleReminder sr = new ScheduleReminder(pensee, null);
                    sr.start();
                }
            }
        }
        // With no visible note, an empty note opens centred so the user still has a window.
        if (visiblePensees == 0) {
            GUI gui = newPense();
            gui.setLocationRelativeTo(null);
            gui.setVisible(true);
        }
        historyGUI = new HistoryGUI();

        // Notes exist but are all hidden, so the history list is shown to reach them. The empty
        // note opened above is in the list too, so stored notes make it longer than one.
        if (visiblePensees == 0 && lsPensee.size() > 1) {
            historyGUI.setVisible(true);
        }
        autoSync = new AutoSyncrhonize(GlobalFunctions.configUI, 60);
        autoSync.start();
        Runtime.getRuntime().runFinalization();

        Runtime.getRuntime().gc();

        splash.hide();
        // Set only after the splash is hidden and all start-up steps have run.
        loaded = true;

    }

    public synchronized static ArrayList<ScheduleReminder> getLsScheduleReminder() {
        return lsScheduleReminder;
    }

    /**
     * Obtenir le chemin du fichier de stockage
     *
     * @return String contenant le chemin du fichier de sauvegarde
     */
    public static String getStorageFile() {
        return storageFile;
    }

    public static ConfigUI getConfigUI() {
        return configUI;
    }

    /**
     * fermeture de l'application
     */
    public synchronized static void closeAPP() {

        // Saves before System.exit, since nothing runs after the JVM stops.
        enregistrerPensee();

        System.exit(0);
    }

    /**
     * Verifie si toutes les GUI sont invisibles afin de fermer l'application.
     * Si au moins une gui est visible alors cette methode ne fera rien. Si
     * toutes les gui sont invisibles alors on demande confirmation avant
     * d'appeler la methode closeAPP();
     *
     * @see closeAPP();
     */
    public synchronized static void verifyCloseApp() {
        // This counts invisible GUIs. A visible one resets the count to 0 and stops the loop, so a
        // positive count means the list is non-empty and every GUI is hidden. An empty list gives
        // 0 and nothing happens.
        int nbOfVisibleGUI = 0;
        for (GUI gui : getLsgui()) {
            if (gui.isVisible()) {
                nbOfVisibleGUI = 0;
                break;
            }
            nbOfVisibleGUI++;
        }
        if (nbOfVisibleGUI > 0) {
            int answer = JOptionPane.showConfirmDialog(null,
                    ResourceBundle.getBundle("com/renvivik/langue/Bundle").getString("closeAppConf"),
                    ResourceBundle.getBundle("com/renvivik/langue/Bundle").getString("closeAppConf"), JOptionPane.YES_NO_OPTION);
            switch (answer) {
                case JOptionPane.YES_OPTION:
                    closeAPP();
                    break;
                default:
                    throw new UnsupportedOperationException();

            }

        }

    }

    /**
     * non implémenté
     * @return null
     */
    public Integer generateAgenda() {
        return null;
    }

    public Integer exportPensee() {
        return null;
    }

    /**
     * Ajout d'un nouveau pensée dans la liste, s'il n'existe pas déja et
     * enrégisre la liste
     *
     * @param pensee
     * @return true si ajouté avec succés et false dans le cas contraire
     */
    public static boolean addPensee(Pensee pensee) {
        // Duplicates are judged by Pensee.equals. A rejected note does not trigger a save.
        if (lsPensee.contains(pensee) == false) {
            getLsPensee().add(pensee);
            enregistrerPensee();

            return true;
        } else {
            return false;
        }
    }

    /**
     * supprimer un pensee de la liste si la liste contient ce pensée et
     * supprimer la GUI associer à ce pensée supprimer et enrégiste
     *
     * @param pensee
     * @return
     */
    public synchronized static boolean removePensee(Pensee pensee) {
        // A copy is walked, since the matching window is removed from the list inside the loop.
        for (GUI gui : new ArrayList<GUI>(getLsgui())) {
            if (pensee.equals(gui.getGuiCntr().getPensee())) {
                try {
                    lsgui.remove(gui);
                    gui.dispose();
                    gui.removeAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        ScheduleReminder scheduleToRemove = null;
        // If several reminders match, only the last one found is stopped and removed.
        for (ScheduleReminder sc : getLsScheduleReminder()) {

            if (sc.getPensee() != null && sc.getPensee().equals(pensee)) {
                scheduleToRemove = sc;
            }
        }
        if (scheduleToRemove != null) {
            scheduleToRemove.stop();
            getLsScheduleReminder().remove(scheduleToRemove);
        }

        // The file is rewritten only when the note was actually in the list.
        if (getLsPensee().contains(pensee)) {
            getLsPensee().remove(pensee);
            enregistrerPensee();
            return true;
        } else {
            return false;
        }

    }

    /**
     * obtenir la liste des pensées
     *
     * @return ArrayList<Pensee>
     */
    public static ArrayList<Pensee> listePensee() {
        return getLsPensee();
    }

    /**
     * chargement des objets depuis le fichier de stockage.
     *
     * @return la liste de pensees chargé
     */
    private static ArrayList<Pensee> loadAllCreatePensee() {
        // Unchecked cast. Null comes back when neither the XML file nor its backup could be read.
        return (ArrayList<Pensee>) GlobalFunctions.loadObjectFromXml(new File(storageFileXml));
    }

    /**
     * Creation des GUI pour chaque Pensée de la liste
     *
     * @param lspensee liste des pensées de type ArrayList
     * @return une liste de GUI crées
     */
    private synchronized static ArrayList<GUI> createUIFromListePensee(ArrayList<Pensee> lspensee) {
        final ArrayList<GUI> lsGUI = new ArrayList<GUI>();
        if (lspensee != null) {
            Thread th = new Thread() {

                @Override
                public synchronized void run() {
                    // The loop reads a copy of the static note list, not the lspensee parameter,
                    // so notes added or removed meanwhile do not disturb it. The parameter only
                    // decides whether the loop runs. Every GUI is in the returned list before the
                    // method returns it, so no other thread adds to the list at the same time.
                    for (Pensee pense : (ArrayList<Pensee>) GlobalFunctions.lsPensee.clone()) {
                        if (pense != null) {
                            try {
                                GUI gui = new GUI(pense);
                                gui.repaint();
                                lsGUI.add(gui);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            };
            th.run();
        }
        return lsGUI;
    }

    /**
     * creation d'une nouvelle pensée
     *
     * @return GUI de la nouveau pensée
     */
    public static GUI newPense() {
        return new GUI();
    }

    /**
     * Obtenir un nouveau pensée dont la position de la fenêtre est à l'écart du
     * point de référence
     *
     * @param relativeComponent
     * @return GUI
     */
    public static GUI newPense(Component relativeComponent) {
        GUI gui = new GUI();
        if (relativeComponent != null) {
            // Places the new window 10 pixels up and left of the reference. A component at
            // (200,150) gives (190,140).
            gui.setLocation(relativeComponent.getX() - 10, relativeComponent.getY() - 10);
        }
        // configUI is set only by initAPP, so that must have run first.
        gui.getGuiCntr().changeWindowColorAndFont(configUI.getDefaultColor(), (Font) Config.getValue("textfont").getValeur(), configUI.getFontcolor());
        //change the choose panel visibility
        gui.getJdateSchedule().setVisible(false);
        return gui;
    }

    /**
     * permet d'afficher l'interface à partir d'un objet pensee
     *
     * @param pensee
     * @return GUI
     */
    public synchronized static GUI newPense(Pensee pensee) {
        return new GUI(pensee);
    }

    /**
     * convertir un objet format date au format de mysql
     *
     * @param dt un objet de type date
     * @return une chaine formater au format mysql
     */
    public synchronized static String StringMysqlFormat(java.util.Date dt) {
        // A null date becomes an empty string, so the XML tag is written empty.
        if (dt == null) {
            return "";
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The output is
        // 24-hour, zero-padded, with seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(dt);
    }

    /**
     * Convertir une valeur entiere representant une couleur au format RGB en
     * entier hexadecimal
     *
     * @param intColor entier representant du Décimal
     * @return chaine convertit
     */
    public static String convertToHex(int intColor) {
        // Pads to two digits for channel values 0 to 255. For example, 10 gives "a" and becomes
        // "0a", and 255 gives "ff". Larger values give more digits.
        String hex = Integer.toHexString(intColor);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * generer la chaine au format XML depuis l'objet pensee
     *
     * @param p
     * @return une chaine xml correspondant au pensée
     */
    public synchronized static String xmlFromPensee(Pensee p) {
        String xml = "";
        Color color = p.getCouleur();
        // A note with blank text yields an empty string and so is left out of the document. The
        // text must not be null.
        if (p.getTexte().trim().isEmpty()) {
            return xml;
        }
        xml += "<Pensee>";

        // An id of 0 or less is written as an empty tag.
        xml += (p.getIdPensee() > 0) ? "<id>" + p.getIdPensee() + "</id>" : "<id></id>";
        xml += "<user_id></user_id>";
        // CDATA keeps markup inside the note text from being parsed as XML.
        xml += "<texte><![CDATA[" + p.getTexte() + "]]></texte>";
        xml += "<dateheurepublier>" + StringMysqlFormat(p.getDateHeurePubllier()) + "</dateheurepublier>";
        xml += "<dateheurerappel>" + StringMysqlFormat(p.getDateHeureRappel()) + "</dateheurerappel>";
        // Builds #rrggbb. Red 255, green 0 and blue 10 give "#ff000a".
        xml += "<color>#" + convertToHex(color.getRed()) + convertToHex(color.getGreen()) + convertToHex(color.getBlue()) + "</color>";
        // The creation date is written as epoch milliseconds, unlike the formatted dates above.
        xml += "<datecreation>" + p.getDateCreation().getTime() + "</datecreation>";
        xml += "<w>" + p.getW() + "</w>";
        xml += "<h>" + p.getH() + "</h>";
        xml += "<y>" + p.getY() + "</y>";
        xml += "<x>" + p.getX() + "</x>";
        xml += "<font>" + p.getFont().getName() + "</font>";
        // The visible flag is written as 1/0, while repeatyear is written as true/false.
        xml += "<visible>" + (p.getVisible() ? 1 : 0) + "</visible>";
        xml += "<selecteddaysoftheweek>" + p.getSelectedDaysOfWeek() + "</selecteddaysoftheweek>";
        xml += "<selectedmonthesoftheyear>" + p.getSelectedMonthsOfYear() + "</selectedmonthesoftheyear>";
        xml += "<repeatyear>" + p.isRepeatEveryYear() + "</repeatyear>";

        xml += "<notifybymail>" + (p.getVisible() ? 1 : 0) + "</notifybymail>";

        xml += "</Pensee>";

        return xml;
    }//end xmlFromPensee

    public synchronized static String createXMLTextFromList() {

        return createXMLTextFromList(lsPensee);
    }

    /**
     * création d'un bloc xml de la liste des pensées passé en paramettre
     *
     * @param plsPensee
     * @return un texte représentant toutes les pensées passé en paramettre
     */
    public synchronized static String createXMLTextFromList(ArrayList<Pensee> plsPensee) {
        String xmlDocument = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        xmlDocument += "<reponse>";
        for (Pensee p : plsPensee) {
            xmlDocument += xmlFromPensee(p);
        }
        xmlDocument += "</reponse>";
        return xmlDocument;
    }

    /**
     * enregistre la liste des pensées au format xml
     */
    public synchronized static void enregistrerPensee() {

        // Writes the whole list, including hidden notes, to the XML file and its ".back.xml" copy.
        saveObjectAsXml(new File(storageFileXml), lsPensee);
    }

    /**
     * print all notes
     */
    public static void printAll() {
        String texts = getAllPenseeTexts();
        GUI gui = new GUI();
        p("" + texts);
        gui.setVisible(true);

        // The body width of 300 makes the text wrap in the printed page.
        gui.getjText().setText("<html><body width='300'>" + texts + "</body></html>");
        try {
            // The header shows the current local date and time. {0} in the footer is replaced with
            // the page number.
            gui.getjText().print(new MessageFormat("Stikier:" + new Date().toLocaleString()),
                    new MessageFormat("Page {0}"));

        } catch (PrinterException ex) {
            ex.printStackTrace();
            Logger.getLogger(GlobalFunctions.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * List all texts in an HTML table
     *
     * @return String containing an HTML table with the text and published date of each note
     */
    public static String getAllPenseeTexts() {
        String texts = "<table border='1'><tr><td>Title</td><td>Published date</td></tr>";
        for (Pensee pensee : getLsPensee()) {
            if (pensee != null) {
                // The first pattern removes <body> and </body>, the second <html> and </html>, so
                // the note's own tables, lists and styles stay. The published date must not be
                // null here.
                texts += "<tr><td width='200px'>" + pensee.getTexte().replaceAll("[<][/]?body[\\x00-\\x7F&&[^'>']]*[>]", "").replaceAll("[<][/]?html[\\x00-\\x7F&&[^'>']]*[>]", "") + " </td><td> :" + pensee.getDateHeurePubllier().toLocaleString() + " \n\r <br/></td></tr>";
            }
        }
        texts += "</table>";
        return texts;
    }

    /**
     * Exporter la liste des notes sous forme de documents
     */
    public static void exportToHtmlFile() {
        p("Export to html ");
        javax.swing.JFileChooser jf = new JFileChooser();
        jf.setDialogTitle("Select a folder to save the file");
        jf.setMultiSelectionEnabled(false);
        jf.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        if (jf.showOpenDialog(null) == JFileChooser.APPROVE_OPTION && jf.getSelectedFile() != null) {
            try {
                // A fixed file name, so an earlier export in the same folder is overwritten.
                File fl = new File(jf.getSelectedFile() + File.separator + "stickyagendadoc.html");
                FileOutputStream output = new FileOutputStream(fl);

                // getBytes uses the platform default charset.
                output.write(getAllPenseeTexts().getBytes());
                output.close();
                JOptionPane.showMessageDialog(historyGUI, "export succesfull to file +" + fl.toString() + "!");
            } catch (java.io.FileNotFoundException exp) {
                JOptionPane.showMessageDialog(historyGUI, " unable to save file");
                exp.printStackTrace();

            } catch (java.io.IOException ioexp) {
                JOptionPane.showMessageDialog(historyGUI, " unable to save file. Can't wite in file");
                ioexp.printStackTrace();
            }

        }
        p("Export method finished ");
    }

    /**
     * Enregistrement de la chaine dans le fichier dest
     *
     * @param fileDest
     * @param xmlContent
     *
     */
    public static void saveXmlFile(File fileDest, String xmlContent) throws FileNotFoundException {

        PrintWriter sortie = new PrintWriter(fileDest);
        sortie.write(xmlContent);

        // PrintWriter does not throw on write errors. Only failure to open the file reaches the
        // caller as FileNotFoundException.
        sortie.close();

    }

    /**
     * enregistrement de l'objet dans le fichier passsé en paramettre
     */
    public static void saveObjectAsXml(File fileDest, Object obj) {
        try {

            // The main file is written first, then the backup copy. If the main write throws, the
            // backup is not touched, so the last good copy survives for the fallback in
            // loadObjectFromXml.
            XMLEncoder enc = new XMLEncoder(new FileOutputStream(fileDest));
            enc.writeObject(obj);
            enc.close();

            XMLEncoder encback = new XMLEncoder(new FileOutputStream(fileDest + ".back.xml"));
            encback.writeObject(obj);
            encback.close();

        } catch (Exception ex) {

            ex.printStackTrace();
            try {
                JOptionPane.showMessageDialog(null, "Enregistrement échoue");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Enregistrement de l'objet dans le fichier passé en paramettre
     *
     * @param fileDest
     * @param obj
     */
    public static void saveObject(File fileDest, Object obj) {
        ObjectOutputStream out = null;
        ObjectOutputStream outBackup = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileDest));
            out.writeObject(obj);

            // The ".sabackup" copy is written after the main file. loadObject reads only the main
            // file.
            outBackup = new ObjectOutputStream(new FileOutputStream(fileDest + ".sabackup"));
            outBackup.writeObject(obj);
            p("Enregistremennt Reusi" + fileDest.toPath());
        } catch (Exception ex) {

            ex.printStackTrace();
            try {
                JOptionPane.showMessageDialog(null, "Enregistrement échoue");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Each stream is closed in its own try, so a failure on one does not skip the other.
        // Closing runs after both success and failure.
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (outBackup != null) {
                outBackup.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * permet de charger un fichier xml et de le transformer en objet.
     *
     * @param cont
     * @return
     */
    public synchronized static Object loadObjectFromXml(File cont) {
        boolean isLoaded = false;
        Object obj = null;
        XMLDecoder in = null;
        try {
            in = new XMLDecoder(new FileInputStream(cont));
            obj = in.readObject();

            p("Chargement de la configuration réussi");
            isLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
                in = new XMLDecoder(new FileInputStream(cont.getAbsolutePath() + ".back.xml"));
                obj = in.readObject();

                p("Chargement de la configuration réussi");
                isLoaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        try {
            // in is null when neither file could be opened. The resulting exception is swallowed
            // here.
            in.close();
        } catch (Exception ignored) {
        }

        // Returns null when both the main file and its backup failed.
        if (!isLoaded) {
            return null;
        }

        return obj;

    }

    /**
     * Obtenir les objet depuis un fichier
     *
     * @param cont le fichier depuis lequel les objets seront chargés
     * @return Object chargé depuis le fichier
     */
    public static Object loadObject(File cont) {
        boolean isLoaded = false;
        Object obj = null;
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(new FileInputStream(cont));
            obj = in.readObject();

            p("Chargement de la configuration réussi");
            isLoaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Chargement échoue");

        }
        try {
            // in is null when the file could not be opened. The exception is swallowed here.
            in.close();
        } catch (Exception ignored) {
        }

        if (!isLoaded) {
            return null;
        }

        return obj;
    }

    /**
     * Point d'entrée pour les messages de log, ne fait rien actuellement.
     *
     * @param str
     */
    public static void p(String str) {
    }

    /**
     * permet d'avoir la liste des pensées
     *
     * @return
     */
    public static ArrayList<Pensee> getLsPensee() {
        return lsPensee;
    }

    public static HistoryGUI getHistoryGUI() {
        return historyGUI;
    }

    /**
     * Modifier la liste des pensées
     *
     * @param aLsPensee
     */
    public static void setLsPensee(ArrayList<Pensee> aLsPensee) {
        // Only replaces the reference. Nothing is saved.
        lsPensee = aLsPensee;
    }

    /**
     * Obtenir La liste des GUI
     *
     * @return ArrayList<GUI> : la liste de GUI
     */
    public static ArrayList<GUI> getLsgui() {
        return lsgui;
    }

    /**
     * Modifier l'attibut lsgui
     *
     * @param aLsgui : la liste des GUI
     */
    public static void setLsgui(ArrayList<GUI> aLsgui) {
        lsgui = aLsgui;
    }

}//end class GlobalFunctions
