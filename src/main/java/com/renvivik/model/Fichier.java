/*
 * Holds three Character fields and a package-visible link to its Pensee.
 */
package com.renvivik.model;

public class Fichier {

    private Character id, lien, dateAjoute;

    Pensee pensee;
}
