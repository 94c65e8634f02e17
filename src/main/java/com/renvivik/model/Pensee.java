/*
 * Models a thought as a JavaBean with bound and vetoable properties: text, colour, font, position
 * and size, visibility, publish, reminder and creation dates, repeat settings, opacity and linked
 * Fichier objects. Each setter except setOpacity first asks vetoable listeners, which may throw
 * PropertyVetoException and leave the field unchanged. It then stores the value and notifies
 * property-change listeners under one of the PROP_ constants. loadPensee copies another instance
 * through those same setters. Identity for equals and hashCode rests only on the creation date and
 * the publish date in whole seconds.
 */
package com.renvivik.model;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Pensee implements Serializable {

    private Integer idPensee;
    private String texte;
    private Color couleur;
    /**
     * These are mutable Date objects kept by reference, so changing one after setting it alters
     * this object without any event.
     */
    private Date dateHeurePubllier, dateHeureRappel, dateCreation;
    private String selectedDaysOfWeek;
    private String selectedMonthsOfYear;
    private boolean repeatEveryYear;
    private Integer h, w, x, y;
    private Font font;
    private Boolean visible;
    /**
     * Stays 0f unless set.
     */
    private float opacity;
    private ArrayList<Fichier> fichierLier;

    /**
     * Builds a blank yellow, visible thought with a 16-point italic serif font, size and position
     * 0 and an empty file list. The reminder date is the very same Date instance as the publish
     * date. dateCreation and both selection strings stay null, and opacity stays 0f.
     */
    public Pensee() {
        idPensee = 0;
        texte = "";
        dateHeurePubllier = new Date();
        dateHeureRappel = dateHeurePubllier;
        couleur = Color.YELLOW;
        h = 0;
        w = 0;
        x = 0;
        y = 0;
        fichierLier = new ArrayList<>();
        font = new Font(Font.SERIF, Font.ITALIC, 16);
        visible = true;
    }

    /**
     * Copies p through the setters so listeners see each change, and events fire in the order
     * below. A veto from any setter stops the copy midway, leaving the earlier fields already
     * replaced. The file list, dates and font end up shared with p rather than copied.
     */
    public void loadPensee(Pensee p) throws PropertyVetoException {
        setIdPensee(p.idPensee);
        setTexte(p.texte);
        setDateHeurePubllier(p.dateHeurePubllier);
        setDateHeureRappel(p.dateHeureRappel);
        setH(p.h);
        setW(p.w);
        setX(p.x);
        setY(p.y);
        setCouleur(p.couleur);
        setFichierLier(p.fichierLier);
        setFont(p.font);
        setVisible(p.visible);
        setSelectedDaysOfWeek(p.selectedDaysOfWeek);
        setSelectedMonthsOfYear(p.selectedMonthsOfYear);
        setRepeatEveryYear(p.repeatEveryYear);
        // setDateCreation returns early when p holds the same Date instance, so no veto or event
        // comes from that field then.
        setDateCreation(p.dateCreation);
        setOpacity(p.opacity);
    }

    /**
     * Stamps dateCreation with the current time, truncated by integer division; for example,
     * 12345678 ms gives 12345 s, then 12345000 ms. The selection strings, repeat flag and opacity
     * keep their defaults.
     */
    public Pensee(Integer id, String texte, Date dateHeurePubllier, Date dateHeureRappel, Color couleur, Integer h, Integer w, Integer x, Integer y, ArrayList<Fichier> fichierLier, Font font, boolean visible) {
        this.idPensee = id;
        this.texte = texte;
        this.dateHeurePubllier = dateHeurePubllier;
        this.dateHeureRappel = dateHeureRappel;
        this.couleur = couleur;
        this.h = h;
        this.w = w;
        this.x = x;
        this.y = y;
        this.fichierLier = fichierLier;
        this.font = font;
        this.visible = visible;
        // creation date truncated to the second
        this.dateCreation = new Date(new Date().getTime() / 1000 * 1000);
    }

    /**
     * Takes the creation date exactly as given, without truncation, so two instances built from
     * the same values compare equal.
     */
    public Pensee(Integer id, String texte, Date dateHeurePubllier, Date dateHeureRappel, Date dateCreation, Color couleur, Integer h, Integer w, Integer x, Integer y, ArrayList<Fichier> fichierLier, Font font, boolean visible) {
        this.idPensee = id;
        this.texte = texte;
        this.dateHeurePubllier = dateHeurePubllier;
        this.dateHeureRappel = dateHeureRappel;
        this.couleur = couleur;
        this.h = h;
        this.w = w;
        this.x = x;
        this.y = y;
        this.fichierLier = fichierLier;
        this.font = font;
        this.visible = visible;
        this.dateCreation = dateCreation;
    }

    /**
     * Property names carried by every veto and change event. Listeners match on these strings, and
     * PROP_ID's string is PROP_IDPENSEE.
     */
    public static final String PROP_ID = "PROP_IDPENSEE";
    public static final String PROP_TEXTE = "PROP_TEXTE";
    public static final String PROP_DATEHEUREPUBLLIER = "PROP_DATEHEUREPUBLLIER";
    public static final String PROP_DATEHEURERAPPEL = "PROP_DATEHEURERAPPEL";
    public static final String PROP_COULEUR = "PROP_COULEUR";
    public static final String PROP_H = "PROP_H";
    public static final String PROP_W = "PROP_W";
    public static final String PROP_X = "PROP_X";
    public static final String PROP_Y = "PROP_Y";
    public static final String PROP_FONT = "PROP_FONT";
    public static final String PROP_VISIBLE = "PROP_VISIBLE";
    public static final String PROP_FICHIERLIER = "PROP_FICHIERLIER";
    public static final String PROP_SELECTEDDAYSOFWEEK = "PROP_SELECTEDDAYSOFWEEK";
    public static final String PROP_SELECTEDMONTHSOFYEAR = "PROP_SELECTEDMONTHSOFYEAR";
    public static final String PROP_REPEATEVERYYEAR = "PROP_REPEATEVERYYEAR";
    public static final String PROP_DATECREATION = "PROP_DATECREATION";
    private static final long serialVersionUID = 4486362755287098722L;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    public String getTexte() {
        return texte;
    }

    /**
     * The setters share this order: keep the old value, let vetoable listeners throw before
     * anything changes, assign, then notify. Assigning before the veto check would let a vetoed
     * value stick.
     */
    public void setTexte(String texte) throws PropertyVetoException {
        String oldTexte = this.texte;
        vetoableChangeSupport.fireVetoableChange(PROP_TEXTE, oldTexte, texte);
        this.texte = texte;
        getChangeSupport().firePropertyChange(PROP_TEXTE, oldTexte, texte);
    }

    public Date getDateHeurePubllier() {
        return dateHeurePubllier;
    }

    public void setDateHeurePubllier(Date dateHeurePubllier) throws PropertyVetoException {
        Date oldDateHeurePubllier = this.dateHeurePubllier;
        vetoableChangeSupport.fireVetoableChange(PROP_DATEHEUREPUBLLIER, oldDateHeurePubllier, dateHeurePubllier);
        this.dateHeurePubllier = dateHeurePubllier;
        getChangeSupport().firePropertyChange(PROP_DATEHEUREPUBLLIER, oldDateHeurePubllier, dateHeurePubllier);
    }

    public Date getDateHeureRappel() {
        return dateHeureRappel;
    }

    public void setDateHeureRappel(Date dateHeureRappel) throws PropertyVetoException {
        // The early return catches only the same instance. An equal but distinct Date falls
        // through, but both support objects skip firing when old and new are equal and non-null.
        if (this.dateHeureRappel == dateHeureRappel) {
            return;
        }
        Date oldDateHeureRappel = this.dateHeureRappel;
        vetoableChangeSupport.fireVetoableChange(PROP_DATEHEURERAPPEL, oldDateHeureRappel, dateHeureRappel);
        this.dateHeureRappel = dateHeureRappel;
        getChangeSupport().firePropertyChange(PROP_DATEHEURERAPPEL, oldDateHeureRappel, dateHeureRappel);
    }

    public Color getCouleur() {
        return couleur;
    }

    public void setCouleur(Color couleur) throws PropertyVetoException {
        Color oldCouleur = this.couleur;
        vetoableChangeSupport.fireVetoableChange(PROP_COULEUR, oldCouleur, couleur);
        this.couleur = couleur;
        getChangeSupport().firePropertyChange(PROP_COULEUR, oldCouleur, couleur);
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) throws PropertyVetoException {
        Integer oldH = this.h;
        vetoableChangeSupport.fireVetoableChange(PROP_H, oldH, h);
        this.h = h;
        getChangeSupport().firePropertyChange(PROP_H, oldH, h);
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) throws PropertyVetoException {
        Integer oldW = this.w;
        vetoableChangeSupport.fireVetoableChange(PROP_W, oldW, w);
        this.w = w;
        getChangeSupport().firePropertyChange(PROP_W, oldW, w);
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) throws PropertyVetoException {
        Integer oldX = this.x;
        vetoableChangeSupport.fireVetoableChange(PROP_X, oldX, x);
        this.x = x;
        getChangeSupport().firePropertyChange(PROP_X, oldX, x);
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) throws PropertyVetoException {
        Integer oldY = this.y;
        vetoableChangeSupport.fireVetoableChange(PROP_Y, oldY, y);
        this.y = y;
        getChangeSupport().firePropertyChange(PROP_Y, oldY, y);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) throws PropertyVetoException {
        Font oldFont = this.font;
        vetoableChangeSupport.fireVetoableChange(PROP_FONT, oldFont, font);
        this.font = font;
        getChangeSupport().firePropertyChange(PROP_FONT, oldFont, font);
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) throws PropertyVetoException {
        Boolean oldVisible = this.visible;
        vetoableChangeSupport.fireVetoableChange(PROP_VISIBLE, oldVisible, visible);
        this.visible = visible;
        getChangeSupport().firePropertyChange(PROP_VISIBLE, oldVisible, visible);
    }

    /**
     * Returns the live list, so adding or removing files through it changes this object without an
     * event.
     */
    public ArrayList<Fichier> getFichierLier() {
        return fichierLier;
    }

    /**
     * Stores the caller's list itself. The change event is skipped when ArrayList.equals finds the
     * same elements in the same order.
     */
    public void setFichierLier(ArrayList<Fichier> fichierLier) throws PropertyVetoException {
        ArrayList<Fichier> oldFichierLier = this.fichierLier;
        vetoableChangeSupport.fireVetoableChange(PROP_FICHIERLIER, oldFichierLier, fichierLier);
        this.fichierLier = fichierLier;
        getChangeSupport().firePropertyChange(PROP_FICHIERLIER, oldFichierLier, fichierLier);
    }

    /**
     * Public, so outside code can also fire events to this bean's listeners.
     */
    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * The flags are boxed for the events, so setting the same value again fires nothing.
     */
    public void setRepeatEveryYear(boolean repeatEveryYear) throws PropertyVetoException {
        boolean old = this.repeatEveryYear;
        vetoableChangeSupport.fireVetoableChange(PROP_REPEATEVERYYEAR, old, repeatEveryYear);
        this.repeatEveryYear = repeatEveryYear;
        getChangeSupport().firePropertyChange(PROP_REPEATEVERYYEAR, old, repeatEveryYear);
    }

    public boolean isRepeatEveryYear() {
        return repeatEveryYear;
    }

    @Override
    public int hashCode() {
        // Only what equals compares: the creation date and the publish date in whole seconds.
        int hash = 7;
        // Dividing by 1000 makes publish times within one second hash alike, just as equals treats
        // them.
        hash = 97 * hash + (this.dateHeurePubllier != null ? Long.hashCode(this.dateHeurePubllier.getTime() / 1000) : 0);
        // Date.hashCode comes from the millisecond value, matching the exact comparison in equals.
        hash = 97 * hash + (this.dateCreation != null ? this.dateCreation.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance never equals a Pensee.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pensee other = (Pensee) obj;
        // Text, id, position and all other fields play no part here. Publish times of 1500 and
        // 1999 ms both give second 1, so with equal creation times the two objects are equal.
        return ((this.dateCreation.getTime() == other.dateCreation.getTime()) && (this.dateHeurePubllier.getTime() / 1000 == other.dateHeurePubllier.getTime() / 1000));
    }

    public void setSelectedMonthsOfYear(String selectedMonthsOfYear) throws PropertyVetoException {
        String oldSelectedMonthsOfYear = this.selectedMonthsOfYear;
        vetoableChangeSupport.fireVetoableChange(PROP_SELECTEDMONTHSOFYEAR, oldSelectedMonthsOfYear, selectedMonthsOfYear);
        this.selectedMonthsOfYear = selectedMonthsOfYear;
        getChangeSupport().firePropertyChange(PROP_SELECTEDMONTHSOFYEAR, oldSelectedMonthsOfYear, selectedMonthsOfYear);
    }

    public String getSelectedDaysOfWeek() {
        return selectedDaysOfWeek;
    }

    public String getSelectedMonthsOfYear() {
        return selectedMonthsOfYear;
    }

    public void setSelectedDaysOfWeek(String selectedDaysOfWeek) throws PropertyVetoException {
        String oldSelectedDaysOfWeek = this.selectedDaysOfWeek;
        vetoableChangeSupport.fireVetoableChange(PROP_SELECTEDDAYSOFWEEK, oldSelectedDaysOfWeek, selectedDaysOfWeek);
        this.selectedDaysOfWeek = selectedDaysOfWeek;
        getChangeSupport().firePropertyChange(PROP_SELECTEDDAYSOFWEEK, oldSelectedDaysOfWeek, selectedDaysOfWeek);
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * A plain assignment, with no veto check and no change event, so listeners never learn of
     * opacity changes.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) throws PropertyVetoException {
        if (this.dateCreation == dateCreation) {
            return;
        }
        Date oldDate = this.dateCreation;
        vetoableChangeSupport.fireVetoableChange(PROP_DATECREATION, oldDate, dateCreation);
        this.dateCreation = dateCreation;
        getChangeSupport().firePropertyChange(PROP_DATECREATION, oldDate, dateCreation);

    }

    public Integer getIdPensee() {
        return idPensee;
    }

    /**
     * An id equal to the current one fires neither a veto nor a change event, because both
     * supports skip equal non-null values. Going from null to null still fires.
     */
    public void setIdPensee(Integer idPensee) throws PropertyVetoException {
        Integer oldId = this.idPensee;
        vetoableChangeSupport.fireVetoableChange(PROP_ID, oldId, idPensee);
        this.idPensee = idPensee;
        getChangeSupport().firePropertyChange(PROP_ID, oldId, idPensee);
    }

    @Override
    public String toString() {
        // Shows only the id, so a thought prints as 0 after the no-arg constructor, or "null" when
        // its id is null.
        return idPensee + "";
    }
}
