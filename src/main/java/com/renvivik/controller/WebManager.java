package com.renvivik.controller;

import com.renvivik.gui.GUI;
import com.renvivik.gui.WebManagerGUI;
import com.renvivik.model.NetworkConfig;
import com.renvivik.model.Pensee;
import com.renvivik.tools.AppXMLReader;
import com.renvivik.tools.Config;
import com.renvivik.tools.GlobalFunctions;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class WebManager {

    private List<String> cookies;
    private final String USER_AGENT = "Mozilla/5.0";
    private NetworkConfig networkConfig = null;
    private WebManagerGUI wmgui;
    private Map<String, String> listParam = new HashMap<String, String>();

    public static void main(String[] args) throws FileNotFoundException {
        Config.loadConfig();
        WebManager wm = new WebManager();
        wm.getXmlContent();
    }

    public WebManager() {
        networkConfig = (NetworkConfig) Config.getValue("netConfig").getValeur();
        wmgui = new WebManagerGUI();
        wmgui.setLocationRelativeTo(null);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Places the window at the bottom-right corner, 40 px above the screen bottom. For
        // example, a 300x200 window on 1920x1080 goes to (1620, 840).
        wmgui.setLocation(screenSize.width - wmgui.getWidth(), screenSize.height - wmgui.getHeight() - 40);
    }

    public void encodeInJSon() {
    }

    /**
     * Return the xml content
     *
     * @return the xml content downloaded from the web
     */
    public String getXmlContent() {
        listParam.clear();
        listParam.put("data[User][logon]", networkConfig.getUserName());
        listParam.put("_method", "POST");
        listParam.put("data[User][valid]", networkConfig.getPassword());
        // Installs a fresh JVM-wide cookie store before each request, so no cookie from an earlier
        // call is carried over.
        CookieHandler.setDefault(new CookieManager());
        String content;
        try {
            content = getXmlContent(networkConfig.getUrl() + "Pensees/xmlView", listParam);
            com.renvivik.tools.GlobalFunctions.p("content=" + content);
            return content;
        } catch (Exception ex) {
            Logger.getLogger(WebManager.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }

        // On any failure this returns an empty string, not null, and AppXMLReader is then built
        // from that.
        return "";

    }

    /**
     * Create an xml from the current pensees and upload it to the server.
     *
     * @return the server response, or null on failure
     */
    public String postXmlContent() {
        return postXmlContent(GlobalFunctions.createXMLTextFromList());
    }

    /**
     * Upload data for the connected.
     *
     * @param xmlContent String xml formated content to be sent to the server
     * @return the server response, or null on failure
     */
    public String postXmlContent(String xmlContent) {
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Starting to send data..");
        String content;
        listParam.clear();
        listParam.put("data[User][logon]", networkConfig.getUserName());
        listParam.put("_method", "POST");
        listParam.put("data[User][valid]", networkConfig.getPassword());
        listParam.put("data[User][swaxs]", xmlContent);
        com.renvivik.tools.GlobalFunctions.p("Content to post" + xmlContent);
        CookieHandler.setDefault(new CookieManager());
        try {
            content = getXmlContent(networkConfig.getUrl() + "Pensees/loadXmlPensee", listParam);
            wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Data sent!");
            return content;
        } catch (ConnectException ei) {
            ei.printStackTrace();
            JOptionPane.showMessageDialog(null, "Network connection failed. Please check your network connection", "Network connection failed",
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            Logger.getLogger(WebManager.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
        }
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Data not sent!");
        return null;
    }

    /**
     * Load all pensée from the web app and merge them into the local list.
     *
     * @return the list of pensée to be uploaded to the web.
     */
    public synchronized ArrayList<Pensee> loadPensees() {
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Connecting to the web app..");
        wmgui.setVisible(true);
        AppXMLReader appXml = new AppXMLReader(getXmlContent());
        try {
            wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Reading data");
            appXml.readAll();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(WebManager.class.getName()).log(Level.SEVERE, null, ex);

        }
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + " Comparing data ");
        com.renvivik.tools.GlobalFunctions.p("starting comparing for synchronisation for gathered xml:" + appXml.getXmlText());
        // compareLsPensee also appends web-only pensées to the global local list. It returns only
        // the ones to upload.
        ArrayList<Pensee> upLoadedPensee = compareLsPensee(com.renvivik.tools.GlobalFunctions.getLsPensee(), appXml.getLsPensee());// XXX will add the web pensee to list of pensee
        //check if the backed up pensee should be displayed
        for (final Pensee p : GlobalFunctions.getLsPensee()) {// to make sure that when a pensée is edited before been upload it will be reflected to the notes display
            boolean found = false;
            // An id above zero marks a pensée already stored on the server. A window is opened
            // only when no existing GUI holds it by equality, id or creation time.
            if (p != null && p.getIdPensee() > 0) {// means this pensée has already been uploaded
                for (final GUI gui : GlobalFunctions.getLsgui()) {
                    if (gui != null && (gui.getGuiCntr().getPensee().equals(p) || gui.getGuiCntr().getPensee().getIdPensee().equals(p.getIdPensee())
                            || gui.getGuiCntr().getPensee().getDateCreation().getTime() == (p.getDateCreation().getTime()))) {// updated
                        found = true;
                    }
                }
                if (!found) {
                    // Each missing window is created and registered before the next note is
                    // looked for, so the window list is not changed while it is walked.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            final GUI gui = new GUI(p);
                            gui.setVisible(true);
                            GlobalFunctions.getLsgui().add(gui);
                        }
                    };
                    th.run();
                }
            }
        }
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Saving");
        // Persists the merged list, including the pensées pulled from the web.
        GlobalFunctions.enregistrerPensee();
        return upLoadedPensee;
    }

    /**
     * Save all pensée of the list to the web
     */
    public synchronized void saveAllPenseeToTheWeb() {
        savePenseeToTheWeb(GlobalFunctions.getLsPensee());
    }

    /**
     * get the payment amount from the web Server
     *
     * @return -1 if get an error else the payment amount
     */
    public synchronized double getPayAmount() {
        listParam.clear();
        listParam.put("data[User][logon]", networkConfig.getUserName());
        listParam.put("_method", "POST");
        listParam.put("data[User][valid]", networkConfig.getPassword());
        CookieHandler.setDefault(new CookieManager());
        String content;
        try {
            content = getXmlContent(networkConfig.getUrl() + "Pensees/userpayed", listParam);
            com.renvivik.tools.GlobalFunctions.p(
                    "content=" + content);
            AppXMLReader xmlRead = new AppXMLReader();
            return xmlRead.readPayment(content);
        } catch (Exception ex) {
            Logger.getLogger(WebManager.class.getName()).log(Level.SEVERE, null, ex);
            ex.printStackTrace();
            // Any failure, including a parse error in readPayment, is reported as -1.
            return -1;
        }
    }

    /**
     * Save a pensée on the web, sync is not done with the server it overwrite change
     *
     * @param p the list of pensée
     */
    public synchronized void savePenseeToTheWeb(ArrayList<Pensee> p) {
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Connecting to the web app..");
        wmgui.setVisible(true);
        String xmlToBeuploaded = GlobalFunctions.createXMLTextFromList(p);
        com.renvivik.tools.GlobalFunctions.p(
                " uploading  xml content:" + xmlToBeuploaded);
        String answer = postXmlContent(xmlToBeuploaded);
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + (answer != null ? "save done app.." : "save failed"));
    }

    /**
     * Synchronisation method that load, save and compare the data.
     */
    public synchronized void synchronizePensee() {
        wmgui.setVisible(true);
        wmgui.getPaneText().setText("");
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Synchronization started..");
        // Downloads and merges first, so the upload sends only what the merge found newer locally
        // or never uploaded.
        ArrayList<Pensee> penseeToUpload = loadPensees();
        savePenseeToTheWeb(penseeToUpload);

        com.renvivik.tools.GlobalFunctions.p(
                " creating xml for " + penseeToUpload.toString());
        wmgui.getPaneText().setText(wmgui.getPaneText().getText() + "\n " + "Synchronization ended..");
        wmgui.setVisible(false);
    }

    public synchronized String getXmlContent(String url, Map<String, String> data) throws Exception {
        String xmlContent = null;
        URL siteUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();

        Set keys = data.keySet();
        Iterator keyIter = keys.iterator();
        String content = "";
        int i = 0;
        // Builds the form body as "key=value" pairs joined by "&". Only values are URL-encoded;
        // keys such as "data[User][logon]" are sent as they are. The pair order follows HashMap
        // iteration, so it is not fixed. For example, a logon of "a b" gives
        // "data[User][logon]=a+b".
        while (keyIter.hasNext()) {
            Object key = keyIter.next();
            if (i != 0) {
                content += "&";
            }
            content += key.toString() + "=" + URLEncoder.encode(data.get(key));

            i++;
        }
        com.renvivik.tools.GlobalFunctions.p(content);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");

        // act like a browser
        conn.setRequestProperty("Host", networkConfig.getUrl());
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        if (cookies != null) {
            for (String cookie : this.getCookies()) {
                // Sends only the "name=value" part before the first ';', dropping attributes such
                // as Path or Expires.
                conn.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
            }
        }
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty("Referer", networkConfig.getUrl() + "Pensee/xmlView");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setRequestProperty replaces the earlier value, so this is the User-Agent actually sent.
        conn.setRequestProperty("User-Agent",
                "Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)");
        // Must be set before getOutputStream, or no request body can be written.
        conn.setDoOutput(true);
        conn.setDoInput(true);

        // Send post request
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // writeBytes keeps only the low byte of each char. This holds the body intact only because
        // the URL-encoded text is ASCII.
        out.writeBytes(content);
        out.flush();
        out.close();

        com.renvivik.tools.GlobalFunctions.p("Resp Code:" + conn.getResponseCode());
        com.renvivik.tools.GlobalFunctions.p("Resp Message:" + conn.getResponseMessage());
        // After the dialog the method carries on. For a 4xx or 5xx status, getInputStream throws
        // IOException, which reaches the caller's catch.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {//403 means the server refused the request
            JOptionPane.showMessageDialog(null, "Login failed, invalid login or password", "Login failed", JOptionPane.ERROR_MESSAGE);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        xmlContent = "";
        String line = "";
        // readLine strips line terminators, so the lines are joined with no separator.
        while ((line = in.readLine()) != null) {
            com.renvivik.tools.GlobalFunctions.p(line);
            xmlContent += line;
        }
        in.close();
        return xmlContent;
    }

    /**
     * Compare two list of pensée from the web and from the local client. If a pensée is more recent with the web side then
     * it must be updated. If it is more recent on the client side or has never been uploaded it must be uploaded to the web. If
     * the two dates (web and client) are the same nothing is done. The remaining web pensées are added to the client list.
     *
     * @param internal ArrayList<Pensee> list from the client side
     * @param web ArrayList<Pensee> list from the web side
     *
     * @return ArrayList<Pensee> the list of pensée to be upload to the web. Pensée not synchronized on the server side.
     */
    public synchronized ArrayList<Pensee> compareLsPensee(ArrayList<Pensee> internal, ArrayList<Pensee> web) {

        ArrayList<Pensee> internalCopy = new ArrayList<Pensee>();
        ArrayList<Pensee> tempListToBeRemoved = new ArrayList<Pensee>();
        ArrayList<Pensee> listToBeUploaded = new ArrayList<Pensee>();
        for (Pensee pIn : internal) {
            com.renvivik.tools.GlobalFunctions.p("before entry :" + pIn.getIdPensee() + " " + pIn.getDateHeurePubllier());
            internalCopy.add(pIn);
        }

        //XXX Start verify each element is contain in this list and on web
        if (internal == null && web == null) {
            // Each of the three null cases returns null, not an empty list.
            return null;
        } else if (internal == null && web != null) {//if internal does not exist do not do nothing web is done after loaded
            return null;
        } else if (internal != null && web == null) {
            return null;
        } else if (internal != null && web != null) {
            for (Pensee pIn : internalCopy) {
                if (pIn != null) {
                    // The local object itself is queued. This works because web.remove uses
                    // equals, so it drops the equal web entry. An equal web entry under another id goes
                    // to the loop below, so a note uploaded without an id takes the one the web gave.
                    if (web.contains(pIn) && Objects.equals(web.get(web.indexOf(pIn)).getIdPensee(), pIn.getIdPensee())) {
                        tempListToBeRemoved.add(pIn);
                    } else {
                        for (Pensee pWeb : web) {
                            if (pWeb != null) {
                                // When the ids differ but the creation times match to the
                                // millisecond, the local pensée takes the web id, so the test
                                // below treats the two as the same note. The web entry is queued
                                // for removal so it is not added to the local list again.
                                if (!Objects.equals(pWeb.getIdPensee(), pIn.getIdPensee()) && pWeb.getDateCreation().getTime() == pIn.getDateCreation().getTime()) {
                                    try {
                                        pIn.setIdPensee(pWeb.getIdPensee());
                                        tempListToBeRemoved.add(pWeb);
                                    } catch (PropertyVetoException ex) {
                                        ex.printStackTrace();
                                        Logger.getLogger(GlobalFunctions.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                                // Matches on the same id or the same creation time, then lets
                                // publication dates decide: web newer means the web copy is loaded
                                // into the local pensée, same second means nothing is done, and
                                // local newer means the local one is uploaded. The first test uses
                                // milliseconds and the second uses whole seconds. For example,
                                // local 12000 ms and web 12999 ms count as equal, while local
                                // 12000 ms and web 12500 ms still load the web copy.
                                if (Objects.equals(pWeb.getIdPensee(), pIn.getIdPensee()) || pWeb.getDateCreation().getTime() == pIn.getDateCreation().getTime()) {// two pensee with the same IdPensee or the same date creation
                                    //XXX If the web is edited, should be loaded the internal pensee to be updated
                                    if (pWeb.getDateHeurePubllier().getTime() > pIn.getDateHeurePubllier().getTime()) {
                                        try {
                                            com.renvivik.tools.GlobalFunctions.p("updated id:" + pIn.getIdPensee() + " to " + pWeb.getIdPensee() + " from web " + pWeb.getDateHeurePubllier() + " - " + pIn.getDateHeurePubllier());
                                            pIn.loadPensee(pWeb);
                                        } catch (PropertyVetoException ex) {
                                            ex.printStackTrace();
                                            Logger.getLogger(GlobalFunctions.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    } // XXX If internal is edited, should be uploaded to the web
                                    else if (pWeb.getDateHeurePubllier().getTime() / 1000 == pIn.getDateHeurePubllier().getTime() / 1000) {
                                        //means both date are the same
                                        com.renvivik.tools.GlobalFunctions.p("equal id:" + pIn.getIdPensee() + " from web " + pWeb.getDateHeurePubllier() + " - " + pIn.getDateHeurePubllier());
                                    } else {
                                        // One local pensée can match several web entries, and this
                                        // check keeps it from being queued twice.
                                        if (!listToBeUploaded.contains(pIn)) {
                                            listToBeUploaded.add(pIn);
                                            com.renvivik.tools.GlobalFunctions.p(pIn.getIdPensee() + " added to upload list ");
                                        }

                                    }// end root if
                                    //XXX the web entry is matched, so it is removed from the web list
                                    tempListToBeRemoved.add(pWeb);
                                }
                            }
                        }// end for web
                    }// end else
                } // end if
            }// end for internal
        }
        for (Pensee p : internal) {
            // Pensées never uploaded are queued whatever the matching above decided.
            if (p != null && p.getIdPensee() == 0) {// idPensee is 0 only if never upload
                listToBeUploaded.add(p);
            }
        }



        // drop the web pensees already matched with a local one
        for (Pensee p : tempListToBeRemoved) {if(p!= null){ web.remove(p);
            com.renvivik.tools.GlobalFunctions.p("removing " + p.getIdPensee() + web.remove(p));}

        }
        // remove only drops the first equal entry, and removeAll drops any left. Both lists passed
        // in are changed: web loses its matched entries, and internal then gains whatever remains.
        web.removeAll(tempListToBeRemoved);
        tempListToBeRemoved.clear();
        //XXX merge both list
        internal.addAll(web);

        //this is the list of newer pensee to the web side
        return listToBeUploaded;
    }

    /**
     * @return the cookies
     */
    public List<String> getCookies() {
        return cookies;
    }

    /**
     * @param cookies the cookies to set
     */
    public void setCookies(List<String> cookies) {
        this.cookies = cookies;
    }

}
