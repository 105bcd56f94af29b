/*
 * Supplies the views for Gallery from a list of Foto objects. It reuses convertView when one is
 * given and inflates foto_inlist otherwise.
 */
package com.dorritra.foto.divertenti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class PaginaAdapter extends ArrayAdapter<Foto> {
	
	public PaginaAdapter(Context context, int textViewResourceId,   ArrayList<Foto> objects) {
		super(context, textViewResourceId, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v== null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.foto_inlist, null);
		}

		Foto foto = getItem(position);

	    ImageView iv= (ImageView)v.findViewById(R.id.fotoDivertente);
	    // A new CaricaImmagine task is started on every call, including calls for a recycled view.
	    new CaricaImmagine(iv,foto).execute("");
	    return v;
	}

}
