package com.dorritra.foto.divertenti;

import android.widget.Gallery;
import android.widget.ListView;

import fotoserver.FotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, with the photo server stand-in, and prints what it shows:
 * the home screen, then the first category's gallery. Not a test: run it with mvn -B -q test -Dtest=Avvio.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		FotoServer.avvia();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = activity.findViewById(R.id.listView1);
		System.out.println(activity.getTitle());
		for (int i = 0; i < lista.getCount(); i++) System.out.println("  " + lista.getItemAtPosition(i));

		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Gallery galleria = activity.findViewById(R.id.listaFoto);
		System.out.println(activity.getTitle());
		for (int i = 0; i < galleria.getCount(); i++) {
			Foto foto = (Foto) galleria.getItemAtPosition(i);
			System.out.println("  " + foto.getDirectory() + "/" + foto.getFile() + " -> " + Controller.getInstance().getFile(foto));
		}
	}
}
