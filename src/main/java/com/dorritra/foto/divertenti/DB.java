/*
 * Reads the photo catalogue from a database that MainActivity copies from assets. onCreate and
 * onUpgrade do nothing, so the tables must already exist in that file. Each query opens the
 * database, reads every row into a list, and closes both the cursor and the database in finally.
 */
package com.dorritra.foto.divertenti;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DB extends SQLiteOpenHelper{

	public DB(Context context,  String nome, SQLiteDatabase.CursorFactory factory, int versione) {
		super(context, nome, factory, versione);
	}

	public DB(Context context) {
		super(context, IPhotos.DATABASE_NAME, null, IPhotos.SCHEMA_VERSION);
	}

	public ArrayList<String> getCategorie(){
		Log.d("Mario", "start: getCategorie()");
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<String> listCategorie = new ArrayList<String>();
		
		// Each category name appears once in the result.
		String query="SELECT DISTINCT categoria FROM "+ IPhotos.NOME_TABELLA + " ORDER BY id";
		
		Cursor cursor = db.rawQuery(query, null);

		try {
			while (cursor.moveToNext()) {
				listCategorie.add(cursor.getString(0));
			}
		}
		finally {
			cursor.close();
			db.close();
		}
		Log.d("Mario", "stop: getCategorie()");
		return listCategorie;
	}
	
	public ArrayList<Foto> getFotoinCategoria(String categoria){
		Log.d("Mario", "start: getFotoinCategoria(String categoria)");
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Foto> listFoto = new ArrayList<Foto>();
		
		String query="SELECT id, categoria, directory, file" +
				" FROM "+ IPhotos.NOME_TABELLA + 
				" WHERE categoria=?"+
				" ORDER BY RANDOM()"
				;
		
		// The category is bound as a parameter, so names that contain quotes still match.
		Cursor cursor = db.rawQuery(query, new String[] { categoria });

		try {
			while (cursor.moveToNext()) {
				// The SELECT column order (id, categoria, directory, file) matches the order of
				// the Foto constructor arguments.
				listFoto.add(new Foto(cursor.getString(0), cursor.getString(1),cursor.getString(2),cursor.getString(3)));
			}
		}
		finally {
			cursor.close();
			db.close();
		}
		Log.d("Mario", "stop: getFotoinCategoria(String categoria)");
		return listFoto;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	
		
	}

}
