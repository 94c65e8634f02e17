/*
 * Shows every note in a table whose model is rebuilt from the controller's rows on each refresh,
 * and the same controller receives both button clicks. Each row carries its note object in a fifth
 * model column that the view does not show. An edit of the checkbox in the fourth column is
 * written straight back to that note through its setVisible, which may be vetoed. Closing the
 * window only hides it and then lets GlobalFunctions decide whether the application ends.
 */
package com.renvivik.gui;

import com.renvivik.controller.HistoryGUIController;
import com.renvivik.model.Pensee;
import com.renvivik.tools.GlobalFunctions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Lists every note with its text, dates and visible flag. Ticking "visible" shows a hidden note's
 * window again.
 */
public class HistoryGUI extends JFrame {

    private final ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
    /**
     * Field initialisers run before the constructor body, so the controller gets this frame while
     * the table and buttons are still null.
     */
    private final HistoryGUIController controller = new HistoryGUIController(this);
    private JTable tbPensee;
    private JButton btnOK;
    private JButton btnRefresh;

    public HistoryGUI() {
        setTitle(bundle.getString("HistoryGUI.title"));
        tbPensee = new JTable();
        btnOK = new JButton(bundle.getString("HistoryGUI.btnOK.text"));
        btnRefresh = new JButton(bundle.getString("HistoryGUI.btnRefresh.text"));
        btnOK.addActionListener(controller);
        btnRefresh.addActionListener(controller);
        JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panButtons.add(btnRefresh);
        panButtons.add(btnOK);
        getContentPane().add(new JScrollPane(tbPensee), BorderLayout.CENTER);
        getContentPane().add(panButtons, BorderLayout.SOUTH);
        // Must follow the creation of tbPensee, since refreshData installs its model on that
        // table.
        refreshData();
        // Hiding rather than disposing keeps the frame and its table for the next time it is
        // shown, while the listener below still runs on every close.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                GlobalFunctions.verifyCloseApp();
            }
        });
        setSize(600, 300);
        setLocationRelativeTo(null);
    }

    /**
     * Reloads the table from the note list. The fifth column holds the note itself and is not
     * shown.
     */
    public void refreshData() {
        String[] columns = {bundle.getString("HistoryGUI.colText"), bundle.getString("HistoryGUI.colPublished"),
            bundle.getString("HistoryGUI.colReminder"), bundle.getString("HistoryGUI.colVisible"), ""};
        final DefaultTableModel model = new DefaultTableModel(controller.getDataForJtable(), columns) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Reporting Boolean for column 3 makes JTable draw and edit that column as a
                // checkbox. Every other column is shown as plain text.
                return columnIndex == 3 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the visible column is editable, and only on rows whose hidden column holds
                // a note. This keeps the listener's note from being null.
                return column == 3 && getValueAt(row, 4) != null;
            }
        };
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Filters the events: a whole-model change reports every column rather than column
                // 3, so it is ignored here. Only the first row of the event is read, which is
                // enough for a single-cell edit.
                if (e.getColumn() == 3) {
                    Pensee pensee = (Pensee) model.getValueAt(e.getFirstRow(), 4);
                    try {
                        pensee.setVisible((Boolean) model.getValueAt(e.getFirstRow(), 3));
                    } catch (PropertyVetoException ex) {
                        // A vetoed change is only logged here.
                        Logger.getLogger(HistoryGUI.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        tbPensee.setModel(model);
        // The column leaves the view's column model only, so model index 4 still holds the note
        // for getValueAt(row, 4).
        tbPensee.removeColumn(tbPensee.getColumnModel().getColumn(4));
    }

    public JTable getTbPensee() {
        return tbPensee;
    }

    public JButton getBtnOK() {
        return btnOK;
    }

    public JButton getBtnRefresh() {
        return btnRefresh;
    }
}
