package com.dorritra.foto.divertenti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Gets a photo (from the cache or the server) in the background and shows it in its ImageView.
 * When the photo can't be had, the view is left as it is.
 */
public class CaricaImmagine extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private Foto foto;

	public CaricaImmagine(ImageView imageView, Foto foto) {
		this.imageView = imageView;
		this.foto = foto;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		File file = Controller.getInstance().getFile(foto);
		if (file == null) return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) imageView.setImageBitmap(bitmap);
	}
}
