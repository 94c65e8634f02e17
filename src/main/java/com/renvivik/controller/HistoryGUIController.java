/*
 * Supplies the history table with one row per stored note and handles its two buttons. OK writes
 * every note through the global save, and Refresh asks the window to reload its rows.
 */
package com.renvivik.controller;

import com.renvivik.gui.HistoryGUI;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A controller to {@link com.renvivik.gui.HistoryGUI }
 */
public class HistoryGUIController implements ActionListener {

    private HistoryGUI hisgui = null;

    public HistoryGUIController() {

    }

    public HistoryGUIController(HistoryGUI pgui) {
        hisgui = pgui;
    }

    /**
     * Formats data in the format understood by JTable
     * Object[][]={texte,dateHeurePubllier,dateHeureRappel,visible,Pensee}
     * @return
     */
    public Object[][] getDataForJtable() {
        // Rows are sized to the whole note list but filled only for non-null notes. With 4 notes
        // of which one is null, rows 0 to 2 hold data and row 3 holds five nulls. Without a
        // history window every row stays empty.
        int size = GlobalFunctions.getLsPensee().size();
        Object[][] obj = new Object[size][5];
        if (hisgui != null) {
            int i = 0;

            for (Pensee pensee : GlobalFunctions.getLsPensee()) {
                if (pensee != null) {

                    obj[i][0] = pensee.getTexte();
                    obj[i][1] = pensee.getDateHeurePubllier();
                    obj[i][2] = pensee.getDateHeureRappel();
                    obj[i][3] = pensee.getVisible();
                    obj[i][4] = pensee;
                    GlobalFunctions.p("Histuicontroller:getdatet:value of pensee" + pensee);
                    i++;
                }
            }
        }
        return obj;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from any other source are ignored.
        if (e.getSource().equals(hisgui.getBtnOK())) {
            hisgui.getTbPensee().getRowCount();
            GlobalFunctions.enregistrerPensee();

        } else if (e.getSource().equals(hisgui.getBtnRefresh())) {
            hisgui.refreshData();
        }
    }
}
