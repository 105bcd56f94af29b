/*
 * Drives the app's three screens (category list, photo gallery and full-screen zoom) on one
 * activity held by a singleton. Each screen swaps the layout with setContentView and then refills
 * the ad banner. A shared Save object carries the chosen category, the selected photo, the gallery
 * position and the list scroll state from one screen to the next. Photos come from getFile, which
 * looks in a local cache and otherwise downloads the file from urlRootFoto, stores the whole file
 * and returns it, or returns null. Zoom, share and wallpaper all go through getFile, and
 * setInstance must run before getInstance returns anything but null.
 */
package com.dorritra.foto.divertenti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ListView;

import com.dorritra.polites.android.GestureImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

public class Controller {

	/**
	 * The single shared instance, created by setInstance and null until then.
	 */
	private static Controller instance;
	
	private MainActivity mainActivity;
	private DB db=null;
	
	/**
	 * getFile appends a photo's directory and file name to this base to build the download URL.
	 */
	final private String urlRootFoto="http://www.fotosite.example/mobile/fotodivertenti/foto/";
	
	/**
	 * Navigation state for all screens; it lives as long as the singleton, so it outlasts any one
	 * activity that setInstance binds.
	 */
	private Save save;

	/**
	 * Private, so instances come only from setInstance.
	 */
	private Controller(){
		save=new Save(); 
	}
	
	/**
	 * Builds the category list from DB. A tap stores the category and the list's scroll state,
	 * then opens the gallery.
	 */
	public void faiGraficaHome(){
		    Log.d("Mario", "start: faiGraficaHome()");
		    mainActivity.setContentView(R.layout.home);
		    mainActivity.setTitle( mainActivity.getString(R.string.titolo_applicazione) );
			
		    // Reset so that a gallery opened from home starts at its first photo.
		    save.setPosizioneZoom(0);
		    
		    final ListView listview= (ListView) mainActivity.findViewById(R.id.listView1);
		    
		    listview.setAdapter(new ArrayAdapter<String>(mainActivity,    android.R.layout.simple_list_item_1, db.getCategorie()) );
		    
		    listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {		          
		          public void onItemClick(AdapterView<?> parent, final View view,
		              int position, long id) {
		        	  save.setCategoria( parent.getAdapter().getItem(position).toString()  );
		        	  // Saved before leaving, so that rebuilding home restores the same scroll
		        	  // position below.
		        	  save.setCategoryPosition(listview.onSaveInstanceState());
		        	  faiGraficaPagina();
		          }
		    });
		    
		    // Null on the first visit, when there is nothing to restore.
		    if(save.getCategoryPosition()!=null){
		    	listview.onRestoreInstanceState(save.getCategoryPosition());
		    }
		    
		    riempiBanner();
		    Log.d("Mario", "stop: faiGraficaHome()");
	}
	
	
	
	/**
	 * Shows the chosen category's photos in a Gallery and opens the action dialog on a long press.
	 */
	public void faiGraficaPagina(){
		    Log.d("Mario", "start: faiGraficaPagina()");
		    mainActivity.setContentView(R.layout.foto);
		    // Clears the fullscreen flag that the zoom screen sets, since back from zoom returns
		    // here.
		    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		    mainActivity.setTitle( save.getCategoria() +" - "+ mainActivity.getString(R.string.titolo_applicazione) );
		    // DB returns the photos in a fresh random order on every call, so a stored position
		    // indexes this call's list.
		    ArrayList<Foto> listaFoto=db.getFotoinCategoria( save.getCategoria() );
		    
		    Gallery pagina = (Gallery) mainActivity.findViewById(R.id.listaFoto);
		    PaginaAdapter paginaAdapter =  new PaginaAdapter(mainActivity, R.layout.foto_inlist, listaFoto);
		  
		    
		    // The long press stores the photo and its index for the zoom and share actions.
		    // Returning false reports the event as not consumed.
		    pagina.setOnItemLongClickListener(    new  AdapterView.OnItemLongClickListener(){
		    	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		    		
		    		save.setFotoSelezionata( (Foto)parent.getItemAtPosition(position));
			   		save.setPosizioneZoom( position );

			   		apriDialogAzione();
		    	return false;
		    	} 
		    }
		    );
		    
		    pagina.setAdapter(paginaAdapter);
		    
		    // Restores the index saved by a long press, or 0 when the gallery was opened from
		    // home.
		    pagina.setSelection(save.getPosizioneZoom());
		    
		    riempiBanner();
		    Log.d("Mario", "stop: faiGraficaPagina()");
	}
	
	/**
	 * Goes fullscreen and shows the selected photo. getFile may download it on the calling thread
	 * before anything is drawn.
	 */
	public void faiGraficaZoom(){
		 Log.d("Mario", "start: faiGraficaZoom()");
		 mainActivity.setContentView(R.layout.zoom);
		 mainActivity.setTitle( "ZOOM - "+save.getCategoria()+" - "+ mainActivity.getString(R.string.titolo_applicazione) );
		
		 mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    
		 Foto fotoSelezionata= save.getFotoSelezionata();
		 
		 GestureImageView fotoZoom = (GestureImageView)mainActivity.findViewById(R.id.fotoZoom);
		 // A photo that can't be had leaves the zoom empty.
		 File file = getFile(fotoSelezionata);
		 if(file != null) fotoZoom.setImageBitmap(BitmapFactory.decodeFile( file.getAbsolutePath() ) );

		 
		 riempiBanner();
		 Log.d("Mario", "stop: faiGraficaZoom()");
	}

	/**
	 * Shows home and, once the clock is past the fixed timestamp below, requests an interstitial
	 * ad that is shown as soon as it loads.
	 */
	public void faiGraficaBanner(){
		Log.d("Mario", "start: faiGraficaBanner()");
	    faiGraficaHome();
	    
	    // Before this fixed millisecond time, only the home screen is shown.
	    if(new Date().getTime() < 1610266058000L)  return;
	    
	    final InterstitialAd mInterstitialAd = new InterstitialAd(mainActivity);
	    mInterstitialAd.setAdUnitId(  mainActivity.getString(R.string.banner_Intestitial));
	    final AdRequest adRequest=new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	    
	    mInterstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdLoaded() {
	        Log.d("Mario", "isLoaded -----------------------");
	        mInterstitialAd.show();
	      }
	      @Override
	      public void onAdClicked() {
	      }

	      @Override
	      public void onAdClosed() {
	      }

	      @Override
	      public void onAdLeftApplication() {
	      }

	      @Override
	      public void onAdOpened() {
	      }
	    });
	    
	    Log.d("Mario", "stop: faiGraficaBanner()");	
	}
	
	/**
	 * The first call creates the instance and binds db. Later calls keep the existing db and Save
	 * and only swap in the new activity.
	 */
	public static Controller setInstance(MainActivity activity,DB db){
		Log.d("Mario", "start: setInstance(MainActivity activity)");
	    if(instance == null){
	      instance = new Controller(); 
	      instance.mainActivity = activity;
	      instance.db=db;
	    }
	    instance.mainActivity = activity;
	    Log.d("Mario", "stop: setInstance(MainActivity activity)");
	    return instance;
	  }
	  
	  public static Controller getInstance(){
	    return instance;
	  }

	  public MainActivity getMainActivity(){
	    return mainActivity;
	  }
	
	  
	  
	  /**
	   * Must run after setContentView with a layout that has R.id.banner. Offline, the banner is
	   * hidden with height 0 so it takes no space.
	   */
	  public void riempiBanner(){
		 Log.d("Mario", "start: riempiBanner()");
		 AdView banner = (AdView)mainActivity.findViewById(R.id.banner);
		 
		 banner.setFocusableInTouchMode(true);
		 banner.requestFocus();
		 
		 if(!isConnessioneInternet()){
			 banner.setVisibility(View.INVISIBLE);
			 banner.getLayoutParams().height=0;
			 return;
		 }
		 
		 final float scale = mainActivity.getResources().getDisplayMetrics().density;
		 // Converts 100 dp to pixels, with +0.5 for rounding: at density 2.0 this gives 200.5,
		 // which becomes 200, and at density 1.5 it gives 150.5, which becomes 150.
		 banner.getLayoutParams().height =(int) (100 * scale + 0.5);
		 banner.setVisibility(View.VISIBLE);
		 
		 
		 AdRequest request = new AdRequest.Builder().build();
		 	
		 banner.loadAd(request);
		 
		 Log.d("Mario", "stop: riempiBanner()");
	  }
	  
	  /**
	   * Returns true only when the mobile or the wifi network is CONNECTED. Any other network type
	   * counts as offline.
	   */
	  public boolean isConnessioneInternet() {
		  Log.d("Mario", "start: isConnessioneInternet()");
		  ConnectivityManager cm =(ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 

		  // devices without a mobile radio (or without wifi) return null here
		  NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
		                  Log.d("Mario", "isConnessioneInternet - connesso con 3G");
		                  return true;
		  } 
		  else if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
		        	 Log.d("Mario", "stop: isConnessioneInternet - connesso con WIFI");
		        	 return true;
		  }
		  else{
		        	Log.d("Mario", "stop: isConnessioneInternet - Nessuna connessione ad Internet");
		        	return false;
		  }
	  }
	    
	  /**
	   * Prefers the hidden .foto_divertenti folder on external storage and falls back to the app's
	   * cache directory if that folder can't be created.
	   */
	  private String getPathCache(){
		  Log.d("Mario", "start: getPathCache()");
		  String path= mainActivity.getBaseContext().getCacheDir().getAbsolutePath();
		  File dir=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.foto_divertenti");
		  if(!dir.exists()){
			  if(dir.mkdirs())
				  path=dir.getAbsolutePath();
		  }
		  else
			  path=dir.getAbsolutePath();
		  
		  Log.d("Mario", "stop: getPathCache()");
		  return path;
	  }
	  
	  /**
	   * Returns the cached file if present, otherwise downloads it under a lock. Returns null when
	   * offline, on a connection or read error, or when the byte count doesn't match.
	   */
	  protected File getFile(Foto foto){
		  Log.d("Mario", "start: getFile("+foto.getFile()+")");
		  
		  String pathCache= getPathCache();
		  
		  
			  // The cache mirrors the server layout: cache/directory/file.
			  File localFile=new File(pathCache+"/"+foto.getDirectory()+"/"+foto.getFile());
			  
			  if(localFile.exists()){
				  return localFile; 
			  }
		  
			  // Locking on the singleton allows one download at a time for all photos. The check
			  // above lets cached files skip the lock.
			  synchronized (this) {
				  // Another caller may have downloaded it while this one waited.
				  if(localFile.exists()) return localFile;
				  File dir=new File(pathCache+"/"+foto.getDirectory());
				  if(!dir.exists())  dir.mkdirs();
				  
				  if(!isConnessioneInternet()) return null;
	
	
				  int fileLenght;
				  InputStream is = null;
				  
				  try{
					  URLConnection conn = new URL( 
							  urlRootFoto+
							  foto.getDirectory()+"/"+foto.getFile()
					  ).openConnection();
					  
					  // This is -1 when the server sends no length. No byte count matches -1, so
					  // such a download is discarded below.
					  fileLenght = conn.getContentLength();
					  
					  is = conn.getInputStream();		  
				  }
				  catch(Exception ee){
					  Log.e("Mario", "getFile(...) - errore apertura stream sul server");
					  return null;
				  }
				  
				  ByteArrayOutputStream baos=new  ByteArrayOutputStream(); 
				  // The whole body is buffered in memory before anything is written to disk.
				  byte[] buf=new byte[128000];
				  int n;
				  
				  try {
					while ((n = is.read(buf, 0, buf.length)) != -1) {
						baos.write(buf, 0, n);
					}
					is.close();
					// n is reused to hold the total byte count for the length check.
					n= baos.size();
				} catch (IOException e2) {
					Log.e("Mario", "getFile(...) - errore lettura dal server");
					try {
						is.close();
					} catch (IOException e) {}
					return null;
				}
	
				// incomplete download
				if(n!=fileLenght){
					return null;
				}
				
				FileOutputStream stream = null;
				try {
					stream = new FileOutputStream(pathCache+"/"+foto.getDirectory()+"/"+foto.getFile());
					stream.write(baos.toByteArray(), 0, baos.toByteArray().length);
					stream.close();
				} catch (IOException e1) {
					Log.e("Mario", "getFile(...) - errore sulla scrittura del file sul dispositivo");
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {	}
					}
					// A partly written file would be taken as cached from then on.
					localFile.delete();
				}
				
				// A failed write leaves no file, so only a whole download is returned.
				File file=new File(pathCache+"/"+foto.getDirectory()+"/"+foto.getFile());
				if(file.exists())
					return file;
				else{
					Log.d("Mario", "start: getFile(String nomeFile)");
					return null;
				}
			  }
		  }
  
	  
	  

	   /**
	    * Shows a simple dialog whose OK button only dismisses it.
	    */
	   public void inviaMessaggio(String titolo, String messaggio)
	   {
	      AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).create();
	      alertDialog.setTitle(titolo);
	      alertDialog.setMessage(messaggio);
	      alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) { 
	        } 
	      });
	      alertDialog.show();
	   }
	   
	   public void apriDialogAzione(){

			Log.d("Mario", "start: apriDialogTelefoni()");
			// The order of these entries must match the cases in the switch: 0 is zoom, 1 is
			// share, 2 is wallpaper.
			final String[] action = { "Ingrandisci (Zoom)", "Condividi", "Imposta come Sfondo" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setTitle("Azione:");
			builder.setItems(action, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int item) {
					switch(item){
					case 0: 
						faiGraficaZoom(); 
						break;
					case 1:
						inviaFoto();
						break;
					case 2:
						setSfondo();
						break;	
					}
				 }
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			Log.d("Mario", "stop: apriDialogTelefoni()");
	   }
	   
	   /**
	    * Shares the selected photo's local file by URI through the system chooser.
	    */
	   public void inviaFoto(){
		   Log.d("Mario", "start: inviaFoto()");
		   Foto foto = save.getFotoSelezionata();
		   File file = getFile(foto);
		   // A photo that can't be had is not shared.
		   if(file == null) return;
		   Intent share = new Intent(Intent.ACTION_SEND);
		   share.setType("image/*");
		   share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( file ));
		   mainActivity.startActivity(Intent.createChooser(share, "Condividi Foto"));
		   
		   Log.d("Mario", "stop: inviaFoto()");
	   }
	   
	   /**
	    * A missing file is turned into an IOException so that one catch block logs both kinds of
	    * failure. The bitmap is decoded at full size.
	    */
	   public void setSfondo(){
		   Log.d("Mario", "start: setSfondo()");
		   
		   Foto foto;
			try {
				foto = save.getFotoSelezionata();
				File file = Controller.getInstance().getFile(foto);
				if(file == null) throw new IOException("foto non disponibile");
				Bitmap bitmap=BitmapFactory.decodeFile(   file.getAbsolutePath()   );
				mainActivity.getApplicationContext().setWallpaper(bitmap);
			} catch (IOException e) {
				Log.e("Mario", "ERRORE: impossibile settare lo sfondo");
			}
		   
		   Log.d("Mario", "stop: setSfondo()");
	   }
	
	   /**
	    * Opens a fixed donation web page through ACTION_VIEW.
	    */
	   public void donazione(){
		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=PAYPAL_BUSINESS_ID&lc=IT&item_name=Foto%20Divertenti&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted") );
		   mainActivity.startActivity(browserIntent);
	   }
}
