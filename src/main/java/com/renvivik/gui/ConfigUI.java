/*
 * Shows and saves the settings form. The constructor reads the four stored values, using yellow
 * and black when the colours are missing, then fills the form from them and lays it out. Nothing
 * is stored again until Save, which copies the form back into Config and hides the window. The two
 * colour buttons keep the chosen colours in their own backgrounds, and Save reads the colours from
 * there.
 */
package com.renvivik.gui;

import com.renvivik.model.NetworkConfig;
import com.renvivik.tools.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The settings: default note colour, font colour and text font of new notes, and the web
 * synchronization. They are kept in {@link Config} as "notecolor", "fontcolor", "textfont" and
 * "netConfig"; the last two are written there at once when missing, since new notes and the
 * synchronization read them.
 */
public class ConfigUI extends JFrame implements ActionListener {

    /**
     * Comes from Config, or is the yellow default. Only Save replaces it, and getDefaultColor
     * returns it.
     */
    private Color defaultColor;
    private Color fontcolor;
    /**
     * Read from Config during construction. Save sets its fields and stores it again under
     * netConfig.
     */
    private NetworkConfig netConfig;
    private JButton btnColor;
    private JButton btnFontColor;
    private JComboBox<String> cbFont;
    private JSpinner spFontSize;
    private JTextField txtUrl;
    private JTextField txtUser;
    private JPasswordField txtPassword;
    private JCheckBox cbSynchronize;
    private JButton btnSave;

    public ConfigUI() {
        Config conf = Config.getValue("notecolor");
        // Only the fields get the yellow and black defaults here. notecolor and fontcolor reach
        // Config only when Save is pressed.
        defaultColor = (conf != null) ? (Color) conf.getValeur() : Color.YELLOW;
        conf = Config.getValue("fontcolor");
        fontcolor = (conf != null) ? (Color) conf.getValeur() : Color.BLACK;
        if (Config.getValue("textfont") == null) {
            Config.set("textfont", new Font(Font.SERIF, Font.ITALIC, 16));
        }
        if (Config.getValue("netConfig") == null) {
            Config.set("netConfig", new NetworkConfig());
        }
        // Both lookups find a value, because the two keys were written just above when they were
        // missing.
        netConfig = (NetworkConfig) Config.getValue("netConfig").getValeur();
        Font font = (Font) Config.getValue("textfont").getValeur();

        ResourceBundle bundle = ResourceBundle.getBundle("com/renvivik/langue/Bundle");
        setTitle(bundle.getString("ConfigUI.title"));
        btnColor = new JButton(" ");
        btnColor.setBackground(defaultColor);
        btnFontColor = new JButton(" ");
        btnFontColor.setBackground(fontcolor);
        cbFont = new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // If the stored family is not installed, the non-editable combo box keeps its first entry,
        // and Save would then store that entry.
        cbFont.setSelectedItem(font.getFamily());
        // The box is sized from this string instead of from the longest installed family name.
        cbFont.setPrototypeDisplayValue("Sans Serif Mono");
        // The stored size must lie between 6 and 72, because SpinnerNumberModel throws
        // IllegalArgumentException for a starting value outside its bounds. The size changes in
        // steps of 1.
        spFontSize = new JSpinner(new SpinnerNumberModel(font.getSize(), 6, 72, 1));
        txtUrl = new JTextField(netConfig.getUrl(), 20);
        txtUser = new JTextField(netConfig.getUserName(), 20);
        txtPassword = new JPasswordField(netConfig.getPassword(), 20);
        cbSynchronize = new JCheckBox(bundle.getString("ConfigUI.cbSynchronize.text"), netConfig.isSynchronize());
        btnSave = new JButton(bundle.getString("ConfigUI.btnSave.text"));
        btnColor.addActionListener(this);
        btnFontColor.addActionListener(this);
        btnSave.addActionListener(this);

        JPanel panFont = new JPanel(new GridLayout(1, 2, 4, 4));
        panFont.add(cbFont);
        panFont.add(spFontSize);
        // Zero rows and two columns put each label beside its field, adding rows as needed. The
        // checkbox and Save share the last row.
        JPanel pan = new JPanel(new GridLayout(0, 2, 4, 4));
        pan.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pan.add(new JLabel(bundle.getString("ConfigUI.lblColor.text")));
        pan.add(btnColor);
        pan.add(new JLabel(bundle.getString("ConfigUI.lblFontColor.text")));
        pan.add(btnFontColor);
        pan.add(new JLabel(bundle.getString("ConfigUI.lblFont.text")));
        pan.add(panFont);
        pan.add(new JLabel(bundle.getString("ConfigUI.lblUrl.text")));
        pan.add(txtUrl);
        pan.add(new JLabel(bundle.getString("ConfigUI.lblUser.text")));
        pan.add(txtUser);
        pan.add(new JLabel(bundle.getString("ConfigUI.lblPassword.text")));
        pan.add(txtPassword);
        pan.add(cbSynchronize);
        pan.add(btnSave);
        setContentPane(pan);
        // Closing only hides the frame, so the form keeps its contents, unsaved edits included,
        // for the next time it is shown.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnColor || e.getSource() == btnFontColor) {
            JButton btn = (JButton) e.getSource();
            // The chooser returns null when cancelled, which leaves the button's colour unchanged.
            // The dialog reuses this frame's title.
            Color color = JColorChooser.showDialog(this, getTitle(), btn.getBackground());
            if (color != null) {
                btn.setBackground(color);
            }
        } else if (e.getSource() == btnSave) {
            defaultColor = btnColor.getBackground();
            fontcolor = btnFontColor.getBackground();
            // This key always holds a Font, because the constructor wrote one when it was missing.
            Font font = (Font) Config.getValue("textfont").getValeur();
            // The stored style is kept; family and size come from the form.
            Config.set("textfont", new Font((String) cbFont.getSelectedItem(), font.getStyle(), (Integer) spFontSize.getValue()));
            Config.set("notecolor", defaultColor);
            Config.set("fontcolor", fontcolor);
            // The same object is changed, so the synchronization sees the new values.
            netConfig.setUrl(txtUrl.getText());
            netConfig.setUserName(txtUser.getText());
            // The password field returns a char array, which is turned into a String for storage.
            netConfig.setPassword(new String(txtPassword.getPassword()));
            netConfig.setSynchronize(cbSynchronize.isSelected());
            Config.set("netConfig", netConfig);
            // Saving also closes the form.
            setVisible(false);
        }
    }

    /**
     * Returns the colour from the last save, or the loaded one if nothing has been saved yet.
     */
    public Color getDefaultColor() {
        return defaultColor;
    }

    public Color getFontcolor() {
        return fontcolor;
    }

    public NetworkConfig getNetConfig() {
        return netConfig;
    }
}
