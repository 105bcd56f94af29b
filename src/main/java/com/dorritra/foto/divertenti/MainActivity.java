/*
 * The single activity that hosts every screen. On create it copies the bundled database if it is
 * absent, binds the Controller, shows home, and warns when offline. It records the current layout
 * by overriding setContentView, so the back key can step from zoom to the gallery and from the
 * gallery to home.
 */
package com.dorritra.foto.divertenti;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity{

	private InterstitialAd mInterstitialAd;
	
	/**
	 * The last layout id passed to setContentView, or 0 before the first call.
	 */
	private int layoutAttuale;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    MobileAds.initialize(this, new OnInitializationCompleteListener() {
	      @Override
	      public void onInitializationComplete(InitializationStatus initializationStatus) {
	      }
	    });
		// Runs before DB is built, so the helper opens the copied file.
		copiaDatabase();
		DB db=new DB(this);
		Controller app = Controller.setInstance(this,db);
		app.faiGraficaHome();   
		if(!app.isConnessioneInternet()) app.inviaMessaggio("Attenzione !!!", "Quest'applicazione richiede una connessione internet."); 
	}
	
	@Override
 	public void onResume() {
		super.onResume();
 	}

 	
 	@Override
 	public void onPause() {
	 super.onPause();
 	}
 	
 	
 	/**
 	 * Ignoring auto-repeat with getRepeatCount() == 0 means one press moves back one screen.
 	 * Layouts not listed here fall through to the default handling.
 	 */
 	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("Mario", String.valueOf(getContentView()));
    	Controller app = Controller.getInstance();
    	
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
    	    	
       		if(getContentView()==R.layout.home){
    				finish();
    				return true;
    			}
    			
    		if(getContentView()==R.layout.foto){
    			if(app.isConnessioneInternet())
    				app.faiGraficaBanner();
    			else
    				app.faiGraficaHome();
    			return true;
    		}
    			
    		if(getContentView()==R.layout.banner_big){
    			// While Attesa.isAttesa() is true, the key is swallowed and the screen stays.
    			if( Attesa.isAttesa()) return true;
    				
    			app.faiGraficaHome();
    			return true;
    		}
    			
    		if(getContentView()==R.layout.zoom){
    			app.faiGraficaPagina();
    			return true;
    		}
    			
    	}
    	return super.onKeyDown(keyCode, event);
    }
 	
   public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Controller.getInstance().donazione();
		}
		// Always returns false, even after starting the donation page.
		return false;
    }
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void setContentView(int layout) {
		super.setContentView(layout);
		layoutAttuale=layout;
	}
 
	public int getContentView(){
		return layoutAttuale;
	}
 	
 	/**
 	 * Does nothing if the database file exists. Otherwise it deletes every file in the databases
 	 * directory, such as a database under an older name, and copies the asset in 1024-byte chunks.
 	 */
 	private void copiaDatabase(){
 	    Log.d("Mario", "start: copiaDatabase()");
 	    InputStream is = null;
 	    OutputStream os = null;
 		try {
 			File dbFile = getDatabasePath(IPhotos.DATABASE_NAME);
 			if(dbFile.exists()) return;
 			File dir=getDatabasePath(".");
 			dir.mkdirs();
 			
 	    File fileToDelete;
 			    File[] files = dir.listFiles();
 			    for (int i = 0; i < files.length; i++){
 			    	fileToDelete=files[i];
 			        System.out.println(fileToDelete.getAbsolutePath());
 			        fileToDelete.delete();
 			    }
 			
 			    dbFile.createNewFile();
 			
 	    is = this.getAssets().open(IPhotos.DATABASE_NAME);
 	    os = new FileOutputStream(dbFile);
 					  
 	    byte[] buffer = new byte[1024];
 	    int length;
 	    while ((length = is.read(buffer))> 0){
 			os.write(buffer, 0, length);
 	    }

 	    os.close();
 	    is.close();
 			
 		} 
 		catch (IOException e) {
 			Log.e("Mario", e.getMessage());
 			try {
 				if (os != null) os.close();
 				if (is != null) is.close();
 			} catch (IOException e2) {}
 			// A partial copy would be taken as the database on every later start, and DB would
 			// create an empty one in its place if this start went on.
 			getDatabasePath(IPhotos.DATABASE_NAME).delete();
 			// Rethrown unchecked, so onCreate stops before DB or the Controller is set up.
 			throw new RuntimeException(e);
 		}
 		Log.d("Mario", "stop: copiaDatabase()");
 		return;
 	}
}
