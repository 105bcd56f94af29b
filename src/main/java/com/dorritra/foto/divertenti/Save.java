/*
 * Holds the navigation state that the Controller screens share: category, selected photo, gallery
 * index and saved list scroll state.
 */
package com.dorritra.foto.divertenti;

import android.os.Parcelable;

public class Save {

	private String categoria;
	private Foto fotoSelezionata;
	
	private int posizioneZoom; //serve solo per lo zoom, per tutto il resto si utilizza il posizione del Gallery
	/**
	 * Taken from ListView.onSaveInstanceState and restored when home is rebuilt.
	 */
	private Parcelable categoryPosition;
	
	public Save(){
		// Starts as an empty string, so a title built before a category is chosen has no "null" in
		// it.
		categoria="";
	}
	
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public Foto getFotoSelezionata() {
		return fotoSelezionata;
	}
	public void setFotoSelezionata(Foto fotoSelezionata) {
		this.fotoSelezionata = fotoSelezionata;
	}
	public int getPosizioneZoom() {
		return posizioneZoom;
	}
	public void setPosizioneZoom(int posizioneZoom) {
		this.posizioneZoom = posizioneZoom;
	}

	public Parcelable getCategoryPosition() {
		return categoryPosition;
	}

	public void setCategoryPosition(Parcelable categoryPosition) {
		this.categoryPosition = categoryPosition;
	}
	
}
