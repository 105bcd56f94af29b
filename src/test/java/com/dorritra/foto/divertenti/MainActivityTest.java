/*
 * Runs MainActivity under Robolectric against FotoServer, which serves the photos over loopback,
 * and checks what each screen shows and what each action does. Every test starts with no
 * Controller and a running server, builds the activity with avvia (offline first if asked), and
 * reaches a gallery through apriCategoria and attendiFoto. scegliAzione then drives the long-click
 * dialog. The helpers share the main looper, which they idle after each UI step so that posted
 * work runs. Two shadows, each switched on per test by @Config, record interstitial loads or break
 * asset reads.
 */
package com.dorritra.foto.divertenti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorritra.polites.android.GestureImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fotoserver.FotoServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The home title. A category screen shows "name - " before it, and zoom puts "ZOOM - " in
	 * front of that.
	 */
	private static final String TITOLO = "Foto Divertenti";

	@Before
	public void nuovoProcesso() throws Exception {
		// The Controller singleton outlives a test as it outlives an activity: a new process has none.
		Field instance = Controller.class.getDeclaredField("instance");
		// setAccessible lets reflection write the field whatever its access, and the null target
		// works because set is called on a static field.
		instance.setAccessible(true);
		instance.set(null, null);
		// avvia returns at once when the server is already up, so calling it before every test
		// starts it only once per run.
		FotoServer.avvia();
	}

	/**
	 * scollega runs before the build so that the activity's own start already sees no network.
	 * setup() takes it through create, start and resume.
	 */
	private MainActivity avvia(boolean connesso) {
		if (!connesso) scollega();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void scollega() {
		ConnectivityManager rete = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile network's info gone, Controller reports no connection, as
		// galleriaScaricaEMetteInCache checks through isConnessioneInternet.
		shadowOf(rete).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/**
	 * The clicked view is picked by child index, but posizione is passed as the adapter position,
	 * so the listener sees the row asked for even in a scrolled list.
	 */
	private Gallery apriCategoria(MainActivity activity, int posizione) throws InterruptedException {
		ListView lista = activity.findViewById(R.id.listView1);
		lista.performItemClick(lista.getChildAt(posizione), posizione, posizione);
		// Runs the switch to the gallery layout before its views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return attendiFoto(activity);
	}

	private Gallery attendiFoto(MainActivity activity) throws InterruptedException {
		Gallery galleria = activity.findViewById(R.id.listaFoto);
		// CaricaImmagine downloads in the background, then shows the photo on the main thread.
		for (int i = 0; i < 100 && !mostrate(galleria); i++) {
			Thread.sleep(100);
			// Idling the looper delivers each finished download's onPostExecute to its ImageView.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return galleria;
	}

	/**
	 * Checks only the children laid out on screen, not every adapter item. A gallery with no
	 * children counts as shown at once.
	 */
	private static boolean mostrate(Gallery galleria) {
		for (int i = 0; i < galleria.getChildCount(); i++) {
			if (((ImageView) galleria.getChildAt(i).findViewById(R.id.fotoDivertente)).getDrawable() == null) return false;
		}
		return true;
	}

	private File inCache(Foto foto) {
		// The cache path the tests expect the app to use under external storage:
		// .foto_divertenti/directory/file.
		return new File(Environment.getExternalStorageDirectory(), ".foto_divertenti/" + foto.getDirectory() + "/" + foto.getFile());
	}

	private static Bitmap originale(Foto foto) {
		// Decodes the server's own copy so that bitmaps can be compared pixel by pixel with
		// sameAs.
		return BitmapFactory.decodeFile(new File(FotoServer.CARTELLA, foto.getDirectory() + "/" + foto.getFile()).getPath());
	}

	private Foto scegliAzione(Gallery galleria, int posizione, int azione) {
		// The long click opens the action dialog. In these tests item 0 zooms, 1 shares and 2 sets
		// the wallpaper.
		galleria.getOnItemLongClickListener().onItemLongClick(galleria, galleria.getChildAt(posizione), posizione, posizione);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(azione);
		shadowOf(Looper.getMainLooper()).idle();
		return (Foto) galleria.getItemAtPosition(posizione);
	}

	/** Offline, with the gallery's photos gone from the cache, no photo can be had. */
	private void senzaFoto(Gallery galleria) {
		// The network goes first, so the photos can't be downloaded again. delete() on a file
		// already gone just returns false.
		scollega();
		for (int i = 0; i < galleria.getCount(); i++) inCache((Foto) galleria.getItemAtPosition(i)).delete();
	}

	private static void indietro(MainActivity activity, int ripetizioni) {
		// changeTimeRepeat sets the repeat count: 0 is a fresh press and 1 a held key, which the
		// back tests expect to be ignored.
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), SystemClock.uptimeMillis(), ripetizioni));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records the unit id of each interstitial that the app asks to load. */
	@Implements(InterstitialAd.class)
	public static class InterstitialRichiesto {
		/**
		 * Static so the test can read it after the app's call. Tests reset it to null first
		 * because it outlives a test.
		 */
		static String unitaRichiesta;
		/**
		 * Keeps each ad's unit id until loadAd copies it into unitaRichiesta.
		 */
		private String unita;

		@Implementation
		protected void setAdUnitId(String unita) {
			this.unita = unita;
		}

		@Implementation
		protected void loadAd(AdRequest richiesta) {
			unitaRichiesta = unita;
		}
	}

	/** While interrompi is set, reading an asset fails after its first 1024 bytes. */
	@Implements(AssetManager.class)
	public static class AssetInterrotto extends ShadowArscAssetManager14 {
		static boolean interrompi;
		@RealObject AssetManager asset;

		@Implementation
		protected InputStream open(String nome) throws IOException {
			// Reads through the real AssetManager, so assets come unchanged while interrompi is
			// false.
			InputStream letto = Shadow.directlyOn(asset, AssetManager.class, "open", ClassParameter.from(String.class, nome));
			if (!interrompi) return letto;
			// The reader gets up to 1024 real bytes, and then any further read throws. An asset
			// shorter than that still fails on the read after its end.
			return new SequenceInputStream(new ByteArrayInputStream(letto.readNBytes(1024)), new InputStream() {
				public int read() throws IOException {
					throw new IOException("lettura interrotta");
				}
			});
		}
	}

	@Test
	@Config(shadows = AssetInterrotto.class)
	public void avvioMostraLeCategorie() {
		// A start whose database copy breaks off leaves no database, so the next start copies it whole.
		AssetInterrotto.interrompi = true;
		// While the copy breaks off, the activity's start is expected to fail.
		assertThrows(RuntimeException.class, () -> avvia(true));
		AssetInterrotto.interrompi = false;
		MainActivity activity = avvia(true);
		ListView lista = activity.findViewById(R.id.listView1);
		List<String> righe = new ArrayList<>();
		for (int i = 0; i < lista.getCount(); i++) righe.add((String) lista.getItemAtPosition(i));
		assertEquals(TITOLO, activity.getTitle().toString());
		// The categories come from the copied database, in this order.
		assertEquals(Arrays.asList("Animali", "Sport", "Vacanze"), righe);
		// Online, the start shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void avvioSenzaConnessioneAvvisa() {
		avvia(false);
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(avviso.isShowing());
		assertEquals("Quest'applicazione richiede una connessione internet.", shadowOf(avviso).getMessage().toString());
	}

	@Test
	public void galleriaScaricaEMetteInCache() throws Exception {
		MainActivity activity = avvia(true);
		Gallery galleria = apriCategoria(activity, 0);
		assertEquals("Animali - " + TITOLO, activity.getTitle().toString());
		assertEquals(3, galleria.getChildCount());
		for (int i = 0; i < 3; i++) {
			Foto foto = (Foto) galleria.getItemAtPosition(i);
			ImageView vista = galleria.getChildAt(i).findViewById(R.id.fotoDivertente);
			// Each shown photo must match the server's file pixel for pixel, and must also have
			// been written to the cache.
			assertTrue(((BitmapDrawable) vista.getDrawable()).getBitmap().sameAs(originale(foto)));
			assertTrue(inCache(foto).isFile());
		}
		Foto prima = (Foto) galleria.getItemAtPosition(0);
		// Offline, a second load can only come from the cache.
		scollega();
		assertFalse(Controller.getInstance().isConnessioneInternet());
		assertEquals(inCache(prima), Controller.getInstance().getFile(prima));
	}

	@Test
	public void zoomMostraLaFotoEIngrandisce() throws Exception {
		MainActivity activity = avvia(true);
		Foto foto = scegliAzione(apriCategoria(activity, 0), 0, 0);
		assertEquals("ZOOM - Animali - " + TITOLO, activity.getTitle().toString());
		// Zoom is expected to switch the window to full screen.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		GestureImageView zoom = activity.findViewById(R.id.fotoZoom);
		Bitmap bitmap = ((BitmapDrawable) zoom.getDrawable()).getBitmap();
		assertTrue(bitmap.sameAs(originale(foto)));
		float[] prima = new float[9], dopo = new float[9];
		zoom.getImageMatrix().getValues(prima);
		pizzica(zoom);
		zoom.getImageMatrix().getValues(dopo);
		// The fingers go from (100,100) and (200,200), about 141 px apart, to (0,0) and (300,300),
		// about 424 px apart, a threefold spread. So the scale must grow by well over 1.5.
		assertTrue(dopo[Matrix.MSCALE_X] > prima[Matrix.MSCALE_X] * 1.5f);
		indietro(activity, 0);
		Gallery galleria = activity.findViewById(R.id.listaFoto);
		senzaFoto(galleria);
		scegliAzione(galleria, 0, 0);
		// With the photo unobtainable, the zoom view is left with no image.
		assertNull(((GestureImageView) activity.findViewById(R.id.fotoZoom)).getDrawable());
	}

	private void pizzica(GestureImageView zoom) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] dita = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		dita[0].id = 0;
		dita[1].id = 1;
		// The first finger goes down alone at (100,100).
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		float[][] passi = { { 100, 200 }, { 80, 220 }, { 40, 260 }, { 0, 300 } };
		for (int i = 0; i < passi.length; i++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			a.x = a.y = passi[i][0];
			b.x = b.y = passi[i][1];
			// The second finger's down event carries pointer index 1 in the bits above
			// ACTION_POINTER_INDEX_SHIFT. The later steps are plain moves of both fingers.
			int azione = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// Two pointers, with no meta or button state, precision 1 on each axis, and device,
			// edge flags, source and flags all 0.
			zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, azione, 2, dita, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void condividiMandaLaFotoInCache() throws Exception {
		MainActivity activity = avvia(true);
		Gallery galleria = apriCategoria(activity, 0);
		Foto foto = scegliAzione(galleria, 0, 1);
		Intent scelta = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invio.getAction());
		assertEquals("image/*", invio.getType());
		// The photo is shared as a file URI to its cached copy.
		assertEquals(Uri.fromFile(inCache(foto)), invio.getParcelableExtra(Intent.EXTRA_STREAM));
		senzaFoto(galleria);
		scegliAzione(galleria, 0, 1);
		// With no photo to be had, no chooser is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sfondoDiventaLaFoto() throws Exception {
		MainActivity activity = avvia(true);
		Gallery galleria = apriCategoria(activity, 0);
		Foto foto = scegliAzione(galleria, 0, 2);
		Bitmap sfondo = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(sfondo.sameAs(originale(foto)));
		senzaFoto(galleria);
		scegliAzione(galleria, 1, 2);
		// A photo that can't be had leaves the wallpaper as it was.
		assertTrue(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(sfondo));
	}

	@Test
	public void fotoCheIlServerNonHaDaNullESenzaFile() {
		avvia(true);
		Foto assente = new Foto("99", "Animali", "animali", "assente.png");
		assertNull(Controller.getInstance().getFile(assente));
		// The server answers 404 for this path, and no empty or partial file may be left in the
		// cache.
		assertFalse(inCache(assente).exists());
	}

	@Test
	@Config(shadows = InterstitialRichiesto.class)
	public void indietroDalloZoomAllaGalleriaACasaEFuori() throws Exception {
		InterstitialRichiesto.unitaRichiesta = null;
		MainActivity activity = avvia(true);
		scegliAzione(apriCategoria(activity, 0), 2, 0);
		indietro(activity, 0);
		assertEquals(R.layout.foto, activity.getContentView());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Back from zoom lands on the gallery, still showing the third photo.
		assertEquals(2, attendiFoto(activity).getSelectedItemPosition());
		// A held back key is ignored on the gallery, and later on the home screen.
		indietro(activity, 1);
		assertEquals(R.layout.foto, activity.getContentView());
		indietro(activity, 0);
		assertEquals(R.layout.home, activity.getContentView());
		// Going home online asks for an interstitial under the app's unit id.
		assertEquals(activity.getString(R.string.banner_Intestitial), InterstitialRichiesto.unitaRichiesta);
		indietro(activity, 1);
		assertFalse(activity.isFinishing());
		indietro(activity, 0);
		// Only a fresh back press on the home screen finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(shadows = InterstitialRichiesto.class)
	public void indietroSenzaConnessioneTornaACasaSenzaInterstitial() throws Exception {
		InterstitialRichiesto.unitaRichiesta = null;
		MainActivity activity = avvia(true);
		apriCategoria(activity, 0);
		scollega();
		indietro(activity, 0);
		assertEquals(R.layout.home, activity.getContentView());
		// Offline, going home asks for no interstitial.
		assertNull(InterstitialRichiesto.unitaRichiesta);
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void casaRitornaAllaCategoriaScorsa() throws Exception {
		MainActivity activity = avvia(true);
		ListView lista = activity.findViewById(R.id.listView1);
		lista.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		apriCategoria(activity, 1);
		indietro(activity, 0);
		lista = activity.findViewById(R.id.listView1);
		// The home screen comes back scrolled to where it was left.
		assertEquals(1, lista.getFirstVisiblePosition());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void bannerAltoCentoDpSoloConLaRete() {
		MainActivity activity = avvia(true);
		AdView banner = activity.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(150, banner.getHeight());
		scollega();
		// Redraws the home screen after the network drops, which should hide the banner and
		// collapse its height to 0.
		Controller.getInstance().faiGraficaHome();
		shadowOf(Looper.getMainLooper()).idle();
		banner = activity.findViewById(R.id.banner);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, banner.getHeight());
	}

	@Test
	public void menuApreLaPaginaDelleDonazioni() {
		MainActivity activity = avvia(true);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Selects the settings item as the options panel would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings));
		Intent pagina = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pagina.getAction());
		assertEquals("www.paypal.com", pagina.getData().getHost());
		// The item is expected to open the donation page, checked by its host and cmd parameter.
		assertEquals("_donations", pagina.getData().getQueryParameter("cmd"));
	}
}
