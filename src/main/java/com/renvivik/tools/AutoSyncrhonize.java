/*
 * Runs as a background thread that first waits 10 seconds and requests one finalization and
 * garbage-collection pass, then loops forever. Each round opens a connection to the URL from
 * configUI's network settings. It runs WebManager.synchronizePensee when synchronization is
 * enabled, and opens SupportUsGUI with that URL when the pay amount is zero or below but not -1.
 * It then waits minutesRefresh minutes.
 */
package com.renvivik.tools;

import com.renvivik.controller.WebManager;
import com.renvivik.gui.ConfigUI;
import com.renvivik.gui.SupportUsGUI;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

class AutoSyncrhonize extends Thread {

    private final ConfigUI configUI;
    private int minutesRefresh=30;

    public AutoSyncrhonize(ConfigUI configUI,int minutesRefresh) {
        this.configUI = configUI;
        this.minutesRefresh=minutesRefresh;
    }

    @Override
    public void run() {
        super.run();
        WebManager wm=new WebManager();
        try {       //au demarrage on attend 10s
            this.currentThread().sleep(10000);
        } catch (InterruptedException ex) {
            Logger.getLogger(AutoSyncrhonize.class.getName()).log(Level.SEVERE, null, ex);
        }
        Runtime.getRuntime().runFinalization(); //invoke the finalization methods for all objects that are ready to be garbage collected
        Runtime.getRuntime().gc();

        while (true) {
            synchronized (this) {
                try {
                    URL siteUrl = new URL(configUI.getNetConfig().getUrl());
                    HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
                    // Reading the response code forces the request, so an unreachable site throws
                    // here and skips the sync and the support window for this round.
                    conn.getResponseCode();
                    conn.disconnect();
                    if(configUI.getNetConfig().isSynchronize()) wm.synchronizePensee();

                    if (wm.getPayAmount() <= 0 &&wm.getPayAmount()!=-1)
                    {
                        SupportUsGUI.main(new String[]{configUI.getNetConfig().getUrl()});
                    }
                } catch (Exception e) {
                    Logger.getLogger(AutoSyncrhonize.class.getName()).log(Level.SEVERE, null, e);
                    System.err.println(" connexion avec le siteweb échoue");
                }

                try {
                    // With minutesRefresh at 30 the wait is 1,800,000 ms. When started with
                    // start(), the running thread is this object, so the wait releases the lock
                    // held by the synchronized block.
                    this.currentThread().wait(1000 * 60 * minutesRefresh);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ConfigUI.class.getName()).log(Level.SEVERE, null, ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
