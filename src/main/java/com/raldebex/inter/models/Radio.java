/*
 * Describes one radio station: its name, stream link and logo, plus two flags that a player sets
 * to show the station is playing or still loading.
 */
package com.raldebex.inter.models;

import android.graphics.drawable.Drawable;

public class Radio {

	private String nom;
	private String lien;
	private Drawable image;
	//Flag used to know if the radio is playing
	private boolean enEcoute;
	//Flag used to know if the radio is loading
	private boolean loading;

	/**
	 * Leaves every field at its default: null name, link and image, and both flags false.
	 */
	public Radio() {
	}

	public Radio(String nom, String lien, Drawable image) {
		this.nom = nom;
		this.lien = lien;
		this.image = image;
		this.enEcoute = false;
		this.loading = false;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getLien() {
		return lien;
	}

	public void setLien(String lien) {
		this.lien = lien;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public boolean isEnEcoute() {
		return enEcoute;
	}

	public void setEnEcoute(boolean enEcoute) {
		this.enEcoute = enEcoute;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
