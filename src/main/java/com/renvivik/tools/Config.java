package com.renvivik.tools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Settings held in one static list shared by all instances. The whole list is written as XML to a
 * file in the user's home directory.
 */
public class Config implements Serializable {
    private static ArrayList<Config> ls=new ArrayList<Config>();
    private static final long serialVersionUID = 4486362755287098722L;
    private int id;//identifiant
    private String nom;//nom de la propriéte
    private Object valeur;//valeur de la propriété
    private Date dateAjout;
    public static File storageFil=new File(System.getProperties().getProperty("user.home")+File.separator+"stikyagenda.conf");

    public Config() {
    }

    public Config(String nom, Object valeur) {
        // The id is the list size at creation, so ids count up from 0 in insertion order.
        this.id = ls.size();
        this.nom = nom;
        this.valeur = valeur;
        this.dateAjout=new Date();
    }
    
    /**
     * Returns the entry of that exact name, else the first entry whose name contains the given
     * text, so "a" can match "abc". Returns null if nothing matches.
     */
    public static Config getValue(String name){        
            Config found=null;
            for(Config lsconf:ls){
                if(lsconf!=null && lsconf.getNom()!=null && lsconf.getNom().equals(name)) return lsconf;
                if(found==null && lsconf!=null && lsconf.getNom()!=null && lsconf.getNom().contains(name)) found=lsconf;
            }
            return found;                     
    }
    
    /**
     * Updates the entry of that exact name or appends a new one, then always saves the whole list.
     */
    public static void set(String name,Object value){
        Config conf=Config.getValue(name);
        if(conf!=null && name.equals(conf.getNom())){
            conf.setValeur(value);
        }else{
            conf=new Config(name,value);
            ls.add(conf);
        }
        saveConfig();
    }
    
   
    
    public static void saveConfig(){
        GlobalFunctions.saveObjectAsXml(storageFil, ls);        
    }
    
    public static void loadConfig(){
        ls=(ArrayList<Config>)GlobalFunctions.loadObjectFromXml(storageFil);        
        // A null load result becomes an empty list, which is written back right away.
        if(ls==null) ls=new ArrayList<Config>();
        saveConfig();
        
    }

    public ArrayList<Config> getLs() {
        return ls;
    }

    /**
     * Although called on an instance, this replaces the static list shared by every Config.
     */
    public void setLs(ArrayList<Config> ls) {
        this.ls = ls;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public Object getValeur() {
        return valeur;
    }

    public void setValeur(Object valeur) {
        this.valeur = valeur;
    }

    public Date getDateAjout() {
        return dateAjout;
    }

    public void setDateAjout(Date dateAjout) {
        this.dateAjout = dateAjout;
    }
}
