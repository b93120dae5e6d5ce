/*
 * Runs a five-page flow on a pager whose pages change only through setCurrentItem calls in this
 * class. Page 0 scans one card side through Recognition and uploads it, page 1 shows it, page 2
 * scans and uploads the other side and parses street and city from it, page 3 shows that side, and
 * page 4 posts six edited text fields. Keys come from the local konto_sporitela table, or fixed
 * literals when the user is not authenticated. Every request hashes a fresh nanoTime value with
 * the activity's current sSifrovaciKluc. Views, bitmaps, text and task handles live in static
 * fields shared by the activity and its static nested fragments.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.AdresaTrvalehoPobytu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.recognition.Recognition;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardBackSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardFrontSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor.IDCardBackSidePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor.IDCardFrontSidePredictor;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

public class ActivityAdresaTrvalehoPobytu extends AppCompatActivity {
	/**
	 * Replaced in onCreate, either from the database or with a fixed literal, before any request
	 * is built, so this initial literal never reaches a request.
	 */
	private String sAplikacnyKluc = "NULL";
	/**
	 * Read again from the database on each onResume, and replaced by a consolidation reply with
	 * status "zmena". Every upload and submit task reads this activity field when it is
	 * constructed, so it always hashes with the newest key.
	 */
	private String sSifrovaciKluc = "0000";
	/**
	 * Stays null when the preferences hold no "casova_znamka" entry. Java string concatenation
	 * then writes the text "null" into the casova_znamka parameter of each request.
	 */
	private String sCasovaZnamka = null;
	
	/**
	 * Static so the activity and the static nested fragments can both reach the handles. A handle
	 * is null until its task first starts. onResume and onBackPressed test the three upload and
	 * submit handles for RUNNING.
	 */
	public static AsyncTask < String, String, JSONObject > JSONParseKonsolidaciaUdajovAplikacieAsyncFetch,
	                                                       JSONParseNahratieSnimkyPrednejStranyAsyncFetch,
	                                                       JSONParseNahratieSnimkyZadnejStranyAsyncFetch,
	                                                       JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch;

	/**
	 * Bound in page 4's onCreateView. Page 4's listeners and its submit task read and write them
	 * there, and its onResume and onPause copy their text to and from the static strings.
	 */
	public static EditText    etUlica, etSupisneCislo, etOrientacneCislo, etObec, etPsc, etStat;
	/**
	 * bPokracovat and bNaspat are assigned in pages 1, 3 and 4, so each field holds whichever of
	 * those views was created last. Each fragment attaches its listener right after its own
	 * assignment, while the reference still points at its own button.
	 */
	public static Button      bPokracovat, bZosnimat, bNaspat;
	/**
	 * Made visible when an upload or the submit starts. The onPostExecute of each of those tasks
	 * hides it again on every path after the detached-fragment check.
	 */
	public static LinearLayoutCompat llcNahravam;
	/**
	 * Local SQLite database holding the konto_sporitela table, which is read for the two keys and
	 * updated by consolidation replies.
	 */
	private static final String DATABASE_NAME = "msporitel";
	/**
	 * Decoded from the scanned file in the front-side onScanSuccess and kept in memory after the
	 * file is deleted, so page 1 can display it on resume.
	 */
	public static Bitmap bPicturePrednaStrana;
	/**
	 * Set the same way by the back-side onScanSuccess and displayed by page 3's onResume.
	 */
	public static Bitmap bPictureZadnaStrana;
	public static ImageView ivSnimkaPrednejStrany, ivSnimkaZadnejStrany;
	/**
	 * The JPEG encoding of the front bitmap at quality 50. The front upload task Base64-encodes it
	 * into its request body.
	 */
	public static byte[] bToByteArrayPrednaStrana;
	/**
	 * The back side's JPEG bytes, consumed the same way by the back-side upload task.
	 */
	public static byte[] bToByteArrayZadnaStrana;
	/**
	 * Static so the static fragments can switch pages and use it as the anchor for snackbars,
	 * dialogs and the keyboard window token.
	 */
	private static CustomViewPager mCustomViewPager;
	private static SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Address text that outlives page 4's view: onCreate resets it, the back-side scan fills
	 * street, numbers and city, page 4's onPause saves the fields into it, and its onResume writes
	 * it back.
	 */
	public static String
		sUlica,
		sSupisneCislo,
		sOrientacneCislo,
		sObec,
		sPsc,
		sStat;
	
	/**
	 * Order matters here: the keys and the timestamp are read before the adapter is attached, so
	 * the arguments that getItem copies into the fragments already carry them.
	 */
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		/** NACITANIE ANDROID BEZPECNOSTNEHO KLUCA */
		SharedPreferences sharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", 0);
		// The "autentifikovany" flag chooses the key source: the local table when it is true,
		// fixed literals otherwise.
		boolean prihlasenySporitel = sharedPreferences.getBoolean("autentifikovany", false);
		if(prihlasenySporitel == true){
			SQLiteDatabase database;
			database = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// The loop keeps the values of the last row. If the table is empty, the field defaults
			// stay in place.
			Cursor cursor = database.rawQuery("SELECT * FROM konto_sporitela", null);
			
			while (cursor.moveToNext()) {
				sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
				sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
			}
			
			database.close();
		}
		else{
			// Unauthenticated sessions use the same literal for both keys. onResume then starts no
			// consolidation request for them.
			sAplikacnyKluc = "demo-verzia";
			sSifrovaciKluc = "demo-verzia";
		}
		
		/** NACITANIE CASOVEJ ZNAMKY O ZAHAJENI OPERACIE */
		sharedPreferences = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", 0);
		// The timestamp is read once per activity instance and copied into each fragment's
		// arguments. A later change in preferences does not reach fragments that already exist.
		sCasovaZnamka = sharedPreferences.getString("casova_znamka", null);
		
		setContentView(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__activity);
		
		// TOOLBAR
		Toolbar mToolBar = (Toolbar) findViewById(R.id.adresa_trvaleho_pobytu__activity__toolbar);
		mToolBar.setNavigationIcon(R.drawable.ic_arrow_left);
		setSupportActionBar(mToolBar);
		
		// The adapter builds five pages. The scanning and submitting pages receive the keys and
		// timestamp as arguments.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mCustomViewPager = (CustomViewPager) findViewById(R.id.adresa_trvaleho_pobytu__activity__customViewPager);
		mCustomViewPager.setAdapter(mSectionsPagerAdapter);
		// Paging by swipe is switched off here. Every page change in this class comes from button
		// handlers or from an upload reply with status "ok".
		mCustomViewPager.disableScroll(true);
		
		llcNahravam = (LinearLayoutCompat) findViewById(R.id.adresa_trvaleho_pobytu__activity__linearLayoutCompatNahravam);
		
		// The fields are static, so they keep the previous run's values for the life of the
		// process. Clearing them here means a new flow never shows old address text.
		sUlica = "";
		sSupisneCislo = "";
		sOrientacneCislo = "";
		sObec = "";
		sPsc = "";
		// Page 4 shows this country text by default unless the user or the chooser replaces it.
		sStat = "SLOVENSKÁ REPUBLIKA";
	}
	@Override public void onResume(){
		super.onResume();
		
		// When the timer reports a logout, this activity and the two activities held in static
		// aActivity fields are finished together. onPause stores the timestamp that this check is
		// based on.
		if(LogoutTimer.logout(this) == true) {
			ActivityDochodkovyUcet.aActivity.finish();
			ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
			finish();
		}
		
		// Reset ID skenera
		SharedPreferences sp = getSharedPreferences("msporitel__recognition_tool__scanner", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		
		// Konsolidacia len ak prave nebezi ziadne nahravanie
		if((JSONParseNahratieSnimkyPrednejStranyAsyncFetch == null || JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
				&& (JSONParseNahratieSnimkyZadnejStranyAsyncFetch == null || JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
				&& (JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch == null || JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)) {
			SharedPreferences sharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", 0);
			boolean prihlasenySporitel = sharedPreferences.getBoolean("autentifikovany", false);
			// The keys are read again on each resume so that a key stored by an earlier
			// consolidation reply, or by another screen, is picked up before the next request.
			if(prihlasenySporitel == true) {
				SQLiteDatabase database;
				database = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
				Cursor cursor = database.rawQuery("SELECT * FROM konto_sporitela", null);
				
				while (cursor.moveToNext()) {
					sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
					sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
				}
				
				database.close();
				// Consolidation is started only for authenticated sessions. Its reply is handled
				// in JSONParseKonsolidaciaUdajovAplikacie.onPostExecute on the main thread.
				JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new ActivityAdresaTrvalehoPobytu.JSONParseKonsolidaciaUdajovAplikacie()
						.execute();
			}
			else {
				sAplikacnyKluc = "demo-verzia";
				sSifrovaciKluc = "demo-verzia";
			}
		}
	}
	@Override public void onPause(){
		super.onPause();
		// Records the moment the activity leaves the foreground. onResume passes through
		// LogoutTimer.logout, which decides whether the session ended.
		LogoutTimer.setTimestamp();
	}
	@Override public void onStop(){
		super.onStop();
	}
	@Override public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Maps pager positions 0 to 4 to the flow's pages: front scan, front preview, back scan, back
	 * preview, and address entry.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Must match the cases in getItem. A position outside 0 to 4 would make getItem return
		 * null.
		 */
		private int NUM_ITEMS = 5;
		
		public SectionsPagerAdapter(FragmentManager fm) { super(fm); }
		
		@Override public int getCount() { return NUM_ITEMS; }
		
		/**
		 * A new fragment is built per position. Only positions 0, 2 and 4 get the argument bundle;
		 * the two preview pages read static fields instead.
		 */
		@Override public Fragment getItem(int position){
			Fragment fragment = null;
			
			Bundle b = new Bundle();
			// The keys are copied at the time the page is created, so a key changed later by
			// consolidation does not reach these copies; the requests read the activity's key.
			b.putString("sAplikacnyKluc", sAplikacnyKluc);
			b.putString("sSifrovaciKluc", sSifrovaciKluc);
			b.putString("sCasovaZnamka", sCasovaZnamka);

			switch(position){
				case 0: fragment = new NahratieSnimkyPrednejStranyFragment(); fragment.setArguments(b); break;
				case 1: fragment = new ZobrazenieSnimkyPrednejStranyFragment(); break;
				case 2: fragment = new NahratieSnimkyZadnejStranyFragment(); fragment.setArguments(b); break;
				case 3: fragment = new ZobrazenieSnimkyZadnejStranyFragment(); break;
				case 4: fragment = new ZadanieAdresyTrvalehoPobytuFragment(); fragment.setArguments(b); break;
				default: break;
			}
			return fragment;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow goes through onBackPressed, so it gets the same upload guard
		// and the same confirmation dialog as the back key. Every other item is also reported as
		// handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			
			return true;
		}
		return true;
	}
	
	/**
	 * While any upload or the submit is running, back does nothing at all: neither super nor
	 * finish is called, so the request cannot be abandoned halfway.
	 */
	@Override public void onBackPressed(){
		// Navrat je mozny len ak prave nebezi ziadne nahravanie
		if((JSONParseNahratieSnimkyPrednejStranyAsyncFetch == null || JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
				&& (JSONParseNahratieSnimkyZadnejStranyAsyncFetch == null || JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
				&& (JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch == null || JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)) {
			// Page 0 holds no uploaded data yet, so it closes without asking. Pages 1 to 4 are
			// reached only after a successful upload or through the page 1 and page 3 buttons, so
			// they ask before discarding.
			if(mCustomViewPager.getCurrentItem() == 0) finish();
			else if(mCustomViewPager.getCurrentItem() == 1 ||
					mCustomViewPager.getCurrentItem() == 2 ||
					mCustomViewPager.getCurrentItem() == 3 ||
					mCustomViewPager.getCurrentItem() == 4) {
				// The dialog is built from the pager's context. Its negative button has a null
				// listener, so pressing it only dismisses the dialog and keeps the current page.
				new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
						.setTitle("Zrušiť zadané údaje a operácie?").setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
						.setPositiveButton("Áno", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ActivityAdresaTrvalehoPobytu.this.finish();
							}
						})
						.setNegativeButton("Nie", null)
						.show();
			}
		}
	}
	
	/** SNACKBAR FOR NOTIFICATIONS **/
	public void snackBarNotifier(String s__notification, String s__action, String s__button, String s__uri){
		// Anchored to the pager, so it appears over whichever page is showing. LENGTH_LONG is
		// overridden by the 4000 ms duration set below.
		Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notification, Snackbar.LENGTH_LONG);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
		// setMargins takes pixels, so the 24 px inset looks smaller on denser screens.
		layoutParams.setMargins(24, 24, 24, 24);
		View snackBarViewObject = snackbar.getView();
		snackBarViewObject.setBackground(getDrawable(R.drawable.snackbar_shape_background));
		snackBarViewObject.setLayoutParams(layoutParams);
		// The raised elevation keeps the snackbar drawn above the pager's pages.
		snackBarViewObject.setZ(200.f);
		TextView textView = (TextView) snackBarViewObject.findViewById(R.id.snackbar_text);
		textView.setMaxLines(20); // Longer texts are shown on up to 20 lines
		
		// An action button is added only when the action type is non-empty. Its label is
		// s__button, and the listener maps the type and URI to an intent.
		if(!s__action.isEmpty()) snackbar.setAction(s__button, new SnackBarNotifierActionListener(s__action, s__uri));
		
		snackbar.setDuration(4000)
				.show();
	}
	
	/** KONSOLIDACIA UDAJOV APLIKACIE **/
	private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>{
		private String s__url, s__params, s__objekt_id;
		private String s__plavajuci_kluc, s__odtlacok_klucov;
		
		public JSONParseKonsolidaciaUdajovAplikacie(){
			// objekt_id and plavajuci_kluc come from two consecutive nanoTime calls. The reply is
			// looked up under objekt_id, which ties each reply to this request instance.
			s__objekt_id = String.valueOf(System.nanoTime());
			s__plavajuci_kluc = String.valueOf(System.nanoTime());
			// The signature is the hash of the floating value concatenated with the current key.
			// For example, a floating value "123" and a key "k" hash the text "123k".
			s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
			s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
			// The values are not URL-encoded here. They are either nanoTime digits, a hash result,
			// or the stored application key.
			s__params = "objekt_id=" + s__objekt_id
			          + "&aplikacny_kluc=" + sAplikacnyKluc
			          + "&plavajuci_kluc=" + s__plavajuci_kluc
			          + "&odtlacok_klucov=" + s__odtlacok_klucov;
		}
		
		@Override protected void onPreExecute(){ super.onPreExecute(); }
		@Override protected JSONObject doInBackground(String... args){
			JSONParser jsonParser = new JSONParser();
			JSONObject json = null;
			// On either caught exception the stack trace is printed and null is returned, and
			// onPostExecute then ignores the result.
			try { json = jsonParser.getJSONFromUrl(s__url, "POST", s__params); } catch (MalformedURLException e){ e.printStackTrace(); } catch (URISyntaxException e){ e.printStackTrace(); }
			
			return json;
		}
		@Override protected void onPostExecute(JSONObject result){
			super.onPostExecute(result);
			// A null result, or one whose text contains "bez_pripojenia" anywhere, is dropped
			// silently. Consolidation shows no error dialog.
			if(result != null && !result.toString().contains("bez_pripojenia")) {
				try{
					// The expected shape is {objekt_id: {"data": [ {"status": ...}, ... ]}}. A
					// missing key or a wrong type throws JSONException, which the catch below only
					// prints, skipping the remaining items.
					JSONObject item = result.getJSONObject(s__objekt_id);
					JSONArray jsonArray = item.getJSONArray("data");
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						// Each array item is handled on its own, so one reply can combine several
						// statuses, such as a notice followed by a key change.
						if (jsonObject.getString("status").equals("ok")) {
							/** AKTUALIZACIA MENA SPORITELA **/
							SQLiteDatabase database;
							database = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
							// The UPDATE has no WHERE clause, so meno_sporitela is written on
							// every row of konto_sporitela.
							database.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{ jsonObject.getString("meno_sporitela") });
							database.close();
						}
						else if (jsonObject.getString("status").equals("oznamenie")) {
							// The notice is shown only if "adresa_trvaleho_pobytu" is one of the
							// semicolon-separated module names. For example,
							// "a;adresa_trvaleho_pobytu" matches, but "adresa_trvaleho_pobytu_x"
							// does not.
							List<String> list_notifikacia_pre_modul = Arrays.asList(jsonObject.getString("notifikacia_pre_modul").split(";"));
							if(list_notifikacia_pre_modul.contains("adresa_trvaleho_pobytu")) {
								snackBarNotifier(jsonObject.getString("notifikacia_popis"),
										jsonObject.getString("akcia_typ"),
										jsonObject.getString("akcia_popisok"),
										jsonObject.getString("akcia_uri"));
							}
						}
						else if (jsonObject.getString("status").equals("zmena")) {
							/** AKTUALIZACIA ŠIFROVACIEHO KLUCA A MENA SPORITELA **/
							SQLiteDatabase database;
							database = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
							// The new key is stored before it replaces the in-memory key, so the
							// next onResume reads it back from the database as well.
							database.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{ jsonObject.getString("sifrovaci_kluc"), jsonObject.getString("meno_sporitela") });
							database.close();
							// The new key is kept in memory too, so later requests from this
							// activity, including the fragments' requests, are hashed with it.
							sSifrovaciKluc = jsonObject.getString("sifrovaci_kluc");
							// Key-change notices never carry an action, so empty strings are
							// passed to suppress the button.
							snackBarNotifier(jsonObject.getString("notifikacia_popis"), "", "", "");
						}
						else if (jsonObject.getString("status").equals("deaktivacia")) {
							// Deactivation finishes both parent activities held in static fields,
							// and then this one.
							ActivityDochodkovyUcet.aActivity.finish();
							ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
							finish();
						}
					}
				}
				catch (JSONException err){ err.printStackTrace(); }
			}
		}
	}
	
	// Implementácia akcie SNAKBAR-Notifiera
	public class SnackBarNotifierActionListener implements View.OnClickListener {
		private String s__action;
		private String s__uri;
		public SnackBarNotifierActionListener(String s__action, String s__uri) {
			this.s__action = s__action;
			this.s__uri = s__uri;
		}
		
		@Override
		public void onClick(View v) {
			try{
			// The URI field holds two entries separated by ";". For "a;b", the app tries "a" first
			// and falls back to "b" only when no application handles the first.
			if(s__action.equals("market__web")){
				String[] sFields = s__uri.split(";");
				try{
					// CASE 1: open the first URI (e.g. the store application)
					ActivityAdresaTrvalehoPobytu.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[0].toString())));
				}
				catch (ActivityNotFoundException err) {
					// CASE 2: no application handles it, open the second URI (web page)
					ActivityAdresaTrvalehoPobytu.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[1].toString())));
				}
			}
			else if(s__action.equals("web")){
				// The whole URI string is opened as given, with no prefix added.
				ActivityAdresaTrvalehoPobytu.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
			}
			else if(s__action.equals("mailto")){
				// ACTION_SENDTO with a mailto: URI offers only mail applications.
				ActivityAdresaTrvalehoPobytu.this.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
			}
			else if(s__action.equals("tel")){
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				ActivityAdresaTrvalehoPobytu.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
			}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Page 4: edits the six address fields, validates them, and posts them. A reply with status
	 * "ok" closes the activity.
	 */
	public static class ZadanieAdresyTrvalehoPobytuFragment extends Fragment {
		@Override public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			// Read the fragment arguments
			readBundle(getArguments());
		}
		@Override public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			
		}
		@Override public void onResume(){
			super.onResume();
			
			// Refills the fields from the static strings on each resume, which shows the values
			// parsed from the back-side scan and the text saved by the last onPause.
			etUlica.setText(sUlica);
			etSupisneCislo.setText(sSupisneCislo);
			etOrientacneCislo.setText(sOrientacneCislo);
			etObec.setText(sObec);
			etPsc.setText(sPsc);
			etStat.setText(sStat);
		}
		@Override public void onPause(){
			super.onPause();
			
			// Saves the text when the page pauses, so it survives the view being rebuilt when the
			// pager recreates this page.
			sUlica = etUlica.getText().toString();
			sSupisneCislo = etSupisneCislo.getText().toString();
			sOrientacneCislo = etOrientacneCislo.getText().toString();
			sObec = etObec.getText().toString();
			sPsc = etPsc.getText().toString();
			sStat = etStat.getText().toString();
		}
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// The preferences file provides "zoznam_statov", a semicolon-separated list for the
			// chooser. This fragment only reads it.
			final SharedPreferences sharedPreferencesMsporitelZiadostOZmenuZmluvyAdresaTrvalehoPobytu = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu", Context.MODE_PRIVATE);
			/** Inflate the layout for this fragment */
			final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__zadanie_adresy_trvaleho_pobytu__fragment, container, false);
			
			etUlica = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__ulica);
			etSupisneCislo = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__supisne_cislo);
			etOrientacneCislo = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__orientacne_cislo);
			etObec = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__obec);
			etPsc = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__psc);
			etStat = (EditText) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__stat);
			// Tapping the country field opens a single-choice list instead of relying on typed
			// input.
			etStat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard and clears the focus first, so the keyboard does not stay
					// over the dialog.
					if(getActivity().getCurrentFocus() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
						getActivity().getCurrentFocus().clearFocus();
					}
					
					// Splits the stored list on ";". For example, "A;B" gives the two choices A
					// and B.
					String[] statyItems = sharedPreferencesMsporitelZiadostOZmenuZmluvyAdresaTrvalehoPobytu.getString("zoznam_statov", null).split(";");
					alertDialogChooserRadioList("Štát", statyItems, etStat);
				}
			});
			bPokracovat = (Button) view.findViewById(R.id.zadanie_adresy_trvaleho_pobytu__pokracovat);
			bPokracovat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity().getCurrentFocus() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
						getActivity().getCurrentFocus().clearFocus();
					}
					
					// Fields are checked in this order, and only the first empty one gets an error
					// and focus. etUlica and etSupisneCislo are never checked, so they may be sent
					// empty.
					if (TextUtils.isEmpty(etOrientacneCislo.getText().toString())) {
						etOrientacneCislo.setError("Údaj nie je zadaný."); etOrientacneCislo.requestFocus();
					}
					else if(TextUtils.isEmpty(etObec.getText().toString())) {
						etObec.setError("Údaj nie je zadaný."); etObec.requestFocus();
					}
					else if(TextUtils.isEmpty(etPsc.getText().toString())) {
						etPsc.setError("Údaj nie je zadaný."); etPsc.requestFocus();
					}
					else if(TextUtils.isEmpty(etStat.getText().toString())) {
						// An empty country field gets no error text. The chooser opens directly
						// instead.
						etStat.requestFocus();
						String[] statyItems = sharedPreferencesMsporitelZiadostOZmenuZmluvyAdresaTrvalehoPobytu.getString("zoznam_statov", null).split(";");
						alertDialogChooserRadioList("Štát", statyItems, etStat);
					}
					else {
						// All inputs and the button stay disabled until the reply arrives. The
						// reply handler enables them again on every path except "ok" and
						// "deaktivacia".
						etUlica.setEnabled(false);
						etSupisneCislo.setEnabled(false);
						etOrientacneCislo.setEnabled(false);
						etObec.setEnabled(false);
						etPsc.setEnabled(false);
						etStat.setEnabled(false);
						bPokracovat.setEnabled(false);
						llcNahravam.setVisibility(View.VISIBLE);
						// The handle is stored in the static field so the activity's back and
						// resume guards can see that the submit is running.
						JSONParseZadanieAdresyTrvalehoPobytuAsyncFetch = new JSONParseZadanieAdresyTrvalehoPobytu()
								.execute();
					}
				}
			});
			
			return view;
		}
		
		/** FRAGMENT ARGUMENTS **/
		private String sAplikacnyKluc, sSifrovaciKluc, sCasovaZnamka;
		
		/**
		 * A null bundle leaves all three fields null, and the requests would then carry the text
		 * "null".
		 */
		private void readBundle(Bundle bundle){
			if(bundle != null){
				this.sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
				this.sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
				this.sCasovaZnamka = bundle.getString("sCasovaZnamka");
			}
		}
		
		/** CONNECTION FOR alertDialogChooserRadioList **/
		public void alertDialogChooserRadioList(String nadpis, String[] _items, final EditText __destination_atribute) {
			// A single item "false" marks that no choices are available, and the user gets a
			// message dialog instead of a list.
			if(_items.length == 1 && _items[0].equals("false")){
				new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
						.setTitle(nadpis).setMessage("\nŽiadne údaje na výber")
						.setPositiveButton("Ok", null)
						.show();
			}
			else {
				int check = -1;
				// The last item whose text occurs inside the current field text is preselected.
				// For example, with items ["A","AB"] and the field holding "AB", both match and
				// check becomes 1. If nothing matches, check stays -1 and nothing is selected.
				for(int i=0; i < _items.length; i++) if(__destination_atribute.getText().toString().indexOf(_items[i]) >= 0) check = i;
				final String[] items = _items; /* Konštantná kópia poľa pre použitie v listeneri */
				// Moves the focus to the target field, so the field the dialog fills is the one
				// that has focus.
				__destination_atribute.requestFocus();
				new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
						.setTitle(nadpis)
						.setSingleChoiceItems(items, check, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Choosing an item writes it into the field and closes the dialog
								// at once. The OK button only dismisses the dialog.
								__destination_atribute.setText(items[which]);
								dialog.cancel();
							}
						})
						.setPositiveButton("Ok", null)
						.show();
			}
		}
		
		/** SNACKBAR FOR NOTIFICATIONS **/
		public void snackBarNotifier(String s__notification){
			// The same styling as the activity's snackbar, but without an action button.
			Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notification, Snackbar.LENGTH_LONG);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
			layoutParams.setMargins(24, 24, 24, 24);
			View snackBarViewObject = snackbar.getView();
			snackBarViewObject.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
			snackBarViewObject.setLayoutParams(layoutParams);
			snackBarViewObject.setZ(200.f);
			TextView textView = (TextView) snackBarViewObject.findViewById(R.id.snackbar_text);
			textView.setMaxLines(20); // Longer texts are shown on up to 20 lines
			
			snackbar.setDuration(4000)
					.show();
		}
		
		/** ZADANIE ADRESY TRVALEHO POBYTU **/
		private class JSONParseZadanieAdresyTrvalehoPobytu extends AsyncTask<String, String, JSONObject>{
			private String s__url, s__params, s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
			private String s__aplikacia_verzia,
			               s__ulica,
			               s__supisne_cislo,
							s__orientacne_cislo,
							s__obec,
							s__psc,
							s__stat;
			
			public JSONParseZadanieAdresyTrvalehoPobytu(){
				s__objekt_id = String.valueOf(System.nanoTime());
				s__plavajuci_kluc = String.valueOf(System.nanoTime());
				// The constructor runs on the main thread inside the click handler, so
				// getActivity() is still attached. The key comes from the activity, not from this
				// fragment's bundle copy, so a key replaced by consolidation is used.
				s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityAdresaTrvalehoPobytu) getActivity()).sSifrovaciKluc);
				s__aplikacia_verzia = "1.0.62";
				// Uri.encode escapes characters such as & and =, so for example "A&B" becomes
				// "A%26B" and cannot split the parameter list.
				s__ulica = Uri.encode(etUlica.getText().toString());
				s__supisne_cislo = Uri.encode(etSupisneCislo.getText().toString());
				s__orientacne_cislo = Uri.encode(etOrientacneCislo.getText().toString());
				s__obec = Uri.encode(etObec.getText().toString());
				s__psc = Uri.encode(etPsc.getText().toString());
				s__stat = Uri.encode(etStat.getText().toString());
				s__url = "ziadost_o_zmenu_zmluvy_o_sds/adresa_trvaleho_pobytu/zadanie_adresy_trvaleho_pobytu__fragment.php";
				// sAplikacnyKluc and sCasovaZnamka here are this fragment's bundle copies and are
				// added to the body without encoding.
				s__params = "objekt_id=" + s__objekt_id
				          + "&aplikacny_kluc=" + sAplikacnyKluc
				          + "&plavajuci_kluc=" + s__plavajuci_kluc
				          + "&odtlacok_klucov=" + s__odtlacok_klucov
				          + "&aplikacia_verzia=" + s__aplikacia_verzia
				          + "&casova_znamka=" + sCasovaZnamka
				          + "&ulica=" + s__ulica
				          + "&supisne_cislo=" + s__supisne_cislo
						+ "&orientacne_cislo=" + s__orientacne_cislo
						+ "&obec=" + s__obec
						+ "&psc=" + s__psc
						+ "&stat=" + s__stat;
			}
			
			@Override protected void onPreExecute(){
				// Zamedzenie dotykovych inputov pred a počas spracovania
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				super.onPreExecute();
			}
			@Override protected JSONObject doInBackground(String... args){
				JSONParser jsonParser = new JSONParser();
				JSONObject json = null;
				
				try{ json = jsonParser.getJSONFromUrl(s__url, "POST", s__params); }
				catch (MalformedURLException e){ e.printStackTrace(); }
				catch (URISyntaxException e){ e.printStackTrace(); }
				
				return json;
			}
			@Override protected void onPostExecute(JSONObject result){
				
				super.onPostExecute(result);
				// If the fragment is no longer attached, the handler returns before touching views
				// or the window.
				if(getActivity() == null) return;
				// The same null and "bez_pripojenia" test as in consolidation, but a failure here
				// shows a dialog and enables the form again.
				if(result != null && !result.toString().contains("bez_pripojenia")) {
					try{
						JSONObject item = result.getJSONObject(s__objekt_id);
						JSONArray jsonArray = item.getJSONArray("data");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							if (jsonObject.getString("status").equals("ok")) {
								// On success the whole activity finishes. The loader and
								// touch-flag cleanup below still run in the same call.
								getActivity().finish();
							}
							else if (jsonObject.getString("status").equals("oznamenie")) {
								// A notice keeps the user on the form, so the fields and button
								// are enabled again before the dialog is shown.
								etUlica.setEnabled(true);
								etSupisneCislo.setEnabled(true);
								etOrientacneCislo.setEnabled(true);
								etObec.setEnabled(true);
								etPsc.setEnabled(true);
								etStat.setEnabled(true);
								bPokracovat.setEnabled(true);
								
								alertDialogNotifier(jsonObject.getString("notifikacia_nadpis"),
										jsonObject.getString("notifikacia_popis"),
										jsonObject.getString("akcia_typ"),
										jsonObject.getString("akcia_popisok"),
										jsonObject.getString("akcia_uri"));
							}
							else if (jsonObject.getString("status").equals("deaktivacia")) {
								// Deactivation finishes both parent activities held in static
								// fields, and then the host activity.
								ActivityDochodkovyUcet.aActivity.finish();
								ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
								getActivity().finish();
							}
						}
					}
					catch (JSONException err){
						// A reply that does not match the expected shape is reported as a server
						// notice, and the form is enabled again so the user can retry.
						err.printStackTrace();
						etUlica.setEnabled(true);
						etSupisneCislo.setEnabled(true);
						etOrientacneCislo.setEnabled(true);
						etObec.setEnabled(true);
						etPsc.setEnabled(true);
						etStat.setEnabled(true);
						bPokracovat.setEnabled(true);
						alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
					}
				}
				else {
					etUlica.setEnabled(true);
					etSupisneCislo.setEnabled(true);
					etOrientacneCislo.setEnabled(true);
					etObec.setEnabled(true);
					etPsc.setEnabled(true);
					etStat.setEnabled(true);
					bPokracovat.setEnabled(true);
					alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
				}
				// Runs on every path after the attach check, so the loader is hidden and touches
				// are restored whatever the reply was.
				llcNahravam.setVisibility(View.GONE);
				// Vrátenie dotykovych inputov
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
			
			/** CONNECTION FOR alertDialogNotifier **/
			public void alertDialogNotifier(String nadpis, String správa, final String s__action, String popisok, final String s__uri){
				if(!s__action.isEmpty()) {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setNeutralButton(popisok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									try{
									if(s__action.equals("market__web")){
										String[] sFields = s__uri.split(";");
										try{
											// CASE 1: open the first URI (e.g. the store application)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[0].toString())));
										}
										catch (ActivityNotFoundException err) {
											// CASE 2: no application handles it, open the second URI (web page)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[1].toString())));
										}
									}
									else if(s__action.equals("web")){
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
									}
									else if(s__action.equals("mailto")){
										startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
									}
									else if(s__action.equals("tel")){
										startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
									}
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							})
							.setPositiveButton("Ok", null)
							.show();
				}
				else {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setPositiveButton("Ok", null)
							.show();
				}
			}
		}
	}
	
	/**
	 * Page 1: shows the front image and lets the user rescan it on page 0 or continue to page 2.
	 */
	public static class ZobrazenieSnimkyPrednejStranyFragment extends Fragment {
		@Override public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
		}
		@Override public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			
		}
		@Override public void onResume(){
			super.onResume();
			
			// bPicturePrednaStrana is set by the front scan before this page is shown, because the
			// only route here is an "ok" reply to that upload.
			ivSnimkaPrednejStrany.setImageBitmap(bPicturePrednaStrana);
		}
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Inflate the layout for this fragment
			final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__zobrazenie_snimky_prednej_strany__fragment, container, false);
			
			ivSnimkaPrednejStrany = (ImageView) view.findViewById(R.id.zobrazenie_snimky_prednej_strany__snimka);
			bNaspat = (Button) view.findViewById(R.id.zobrazenie_snimky_prednej_strany__naspat);
			bPokracovat = (Button) view.findViewById(R.id.zobrazenie_snimky_prednej_strany__pokracovat);
			// Back returns to the scan page, where a new scan replaces the bitmap and uploads
			// again.
			bNaspat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { mCustomViewPager.setCurrentItem(0, true); }
			});
			bPokracovat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { mCustomViewPager.setCurrentItem(2, true); }
			});
			
			return view;
		}
	}
	
	/**
	 * Page 0: starts the front-side recognition. A successful scan is decoded, compressed, deleted
	 * from disk and uploaded, and an "ok" reply moves the pager to page 1.
	 */
	public static class NahratieSnimkyPrednejStranyFragment extends Fragment implements Recognition.RecognitionCallback {

		@Override public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			// Read the fragment arguments
			readBundle(getArguments());
		}
		@Override public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			
		}
		@Override public void onResume(){
			super.onResume();
		}
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Inflate the layout for this fragment
			final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__nahratie_snimky_prednej_strany__fragment, container, false);
			
			bZosnimat = (Button) view.findViewById(R.id.nahratie_snimky_prednej_strany__zosnimat);
			bZosnimat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new Recognition is configured on each tap with the host activity and the
					// front-side predictor. Its result comes back through the callback methods of
					// this fragment.
					Recognition recognition = new Recognition()
							.withActivity(getActivity())
							.setPredictor(new IDCardFrontSidePredictor());

					// The prefix ends with the application key from the arguments. For example, a
					// key "abc" gives "id-card-front-side-abc".
					String prefix = "id-card-front-side-" + sAplikacnyKluc;

					recognition.scan(NahratieSnimkyPrednejStranyFragment.this, prefix);
				}
			});
			
			return view;
		}
		
		/** FRAGMENT ARGUMENTS **/
		private String sAplikacnyKluc, sSifrovaciKluc, sCasovaZnamka;
		
		private void readBundle(Bundle bundle){
			if(bundle != null){
				this.sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
				this.sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
				this.sCasovaZnamka = bundle.getString("sCasovaZnamka");
			}
		}
		
		/** SNACKBAR FOR NOTIFICATIONS **/
		public void snackBarNotifier(String s__notification){
			Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notification, Snackbar.LENGTH_LONG);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
			layoutParams.setMargins(24, 24, 24, 24);
			View snackBarViewObject = snackbar.getView();
			snackBarViewObject.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
			snackBarViewObject.setLayoutParams(layoutParams);
			snackBarViewObject.setZ(200.f);
			TextView textView = (TextView) snackBarViewObject.findViewById(R.id.snackbar_text);
			textView.setMaxLines(20); // Longer texts are shown on up to 20 lines

			snackbar.setDuration(4000)
					.show();
		}

		@Override
		public void onScanSuccess(AbstractBaseModel result) {
			// The cast relies on the front-side predictor set in the tap handler, which yields
			// this model type.
			IDCardFrontSideModel model = (IDCardFrontSideModel) result;

			String imgPath = model.getFilePath();

			// decodeFile returns null for an unreadable file. That case goes to onScanFailure
			// before compress is called, and nothing is uploaded.
			bPicturePrednaStrana = BitmapFactory.decodeFile(imgPath);
			if(bPicturePrednaStrana == null) {
				onScanFailure("Občiansky preukaz sa nepodarilo zosnímať.");
				return;
			}

			ByteArrayOutputStream toByteArraybOut = new ByteArrayOutputStream();
			// JPEG at quality 50 reduces the size of the Base64 upload. The bitmap itself stays
			// full-size for the preview on page 1.
			bPicturePrednaStrana.compress(Bitmap.CompressFormat.JPEG, 50, toByteArraybOut);
			bToByteArrayPrednaStrana = toByteArraybOut.toByteArray();

			// Delete the picture after conversion//
			File fdelete = new File(imgPath);
			// The file on disk is removed once its bytes are taken, so only the in-memory bitmap
			// and the byte array remain.
			if(fdelete.exists()) fdelete.getAbsoluteFile().delete();
			// The loader is shown before the task starts. The touch-blocking flag is set in the
			// task's onPreExecute.
			llcNahravam.setVisibility(View.VISIBLE);
			JSONParseNahratieSnimkyPrednejStranyAsyncFetch = new JSONParseNahratieSnimkyPrednejStrany()
					.execute();
		}

		@Override
		public void onScanFailure(String errorCode) {
			// The errorCode text is shown to the user unchanged.
			snackBarNotifier(errorCode);
		}

		@Override
		public void onPermissionNotGranted(String permissionCode) {

		}

		/**  MAIN CONSTRUCTION - NAHRATIE SNIMKY PREDNEJ STRANY OP **/
		private class JSONParseNahratieSnimkyPrednejStrany extends AsyncTask<String, String, JSONObject> {
			private String s__url, s__params, s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
			private String s__aplikacia_verzia,
			               s__snimka_predna_strana;
			
			/**
			 * Built on the main thread in onScanSuccess. It reads bToByteArrayPrednaStrana at that
			 * moment and the activity's current key.
			 */
			public JSONParseNahratieSnimkyPrednejStrany(){
				s__objekt_id = String.valueOf(System.nanoTime());
				s__plavajuci_kluc = String.valueOf(System.nanoTime());
				s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityAdresaTrvalehoPobytu) getActivity()).sSifrovaciKluc);
				s__aplikacia_verzia = "1.0.62";
				// Base64.DEFAULT inserts line breaks and may produce +, / and =. Uri.encode then
				// percent-escapes all of them, so the data survives as a single form value.
				s__snimka_predna_strana = Uri.encode(Base64.encodeToString(bToByteArrayPrednaStrana, Base64.DEFAULT));
				s__url = "ziadost_o_zmenu_zmluvy_o_sds/adresa_trvaleho_pobytu/nahratie_snimky_prednej_strany__fragment.php";
				s__params = "objekt_id=" + s__objekt_id
				          + "&aplikacny_kluc=" + sAplikacnyKluc
				          + "&plavajuci_kluc=" + s__plavajuci_kluc
				          + "&odtlacok_klucov=" + s__odtlacok_klucov
				          + "&aplikacia_verzia=" + s__aplikacia_verzia
				          + "&casova_znamka=" + sCasovaZnamka
				          + "&snimka_predna_strana=" + s__snimka_predna_strana;
			}
			
			@Override protected void onPreExecute(){
				// Zamedzenie dotykovych inputov pred a počas spracovania
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				super.onPreExecute();
			}
			@Override protected JSONObject doInBackground(String... args){
				JSONParser jsonParser = new JSONParser();
				JSONObject json = null;
				
				try{ json = jsonParser.getJSONFromUrl(s__url, "POST", s__params); }
				catch (MalformedURLException e){ e.printStackTrace(); }
				catch (URISyntaxException e){ e.printStackTrace(); }
				
				return json;
			}
			@Override protected void onPostExecute(JSONObject result){
				
				super.onPostExecute(result);
				if(getActivity() == null) return;
				if(result != null && !result.toString().contains("bez_pripojenia")) {
					try{
						// The reply must contain the objekt_id generated in this task's
						// constructor, or getJSONObject throws and the generic server-notice
						// dialog is shown.
						JSONObject item = result.getJSONObject(s__objekt_id);
						JSONArray jsonArray = item.getJSONArray("data");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							if (jsonObject.getString("status").equals("ok")) {
								// On "ok" the pager moves to the front preview. Any other status
								// leaves it on page 0 so the user can rescan.
								mCustomViewPager.setCurrentItem(1, true);
							}
							else if (jsonObject.getString("status").equals("oznamenie")) {
								alertDialogNotifier(jsonObject.getString("notifikacia_nadpis"),
										jsonObject.getString("notifikacia_popis"),
										jsonObject.getString("akcia_typ"),
										jsonObject.getString("akcia_popisok"),
										jsonObject.getString("akcia_uri"));
							}
							else if (jsonObject.getString("status").equals("deaktivacia")) {
								ActivityDochodkovyUcet.aActivity.finish();
								ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
								getActivity().finish();
							}
						}
					}
					catch (JSONException err){
						err.printStackTrace();
						// A reply of the wrong shape shows a fixed notice, and the user stays on
						// page 0.
						alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
					}
				}
				else {
					alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
				}
				// Hides the loader and lifts the touch block on every path once the fragment is
				// still attached.
				llcNahravam.setVisibility(View.GONE);
				// Vrátenie dotykovych inputov
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
			
			/** CONNECTION FOR alertDialogNotifier **/
			public void alertDialogNotifier(String nadpis, String správa, final String s__action, String popisok, final String s__uri){
				if(!s__action.isEmpty()) {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setNeutralButton(popisok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									try{
									if(s__action.equals("market__web")){
										String[] sFields = s__uri.split(";");
										try{
											// CASE 1: open the first URI (e.g. the store application)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[0].toString())));
										}
										catch (ActivityNotFoundException err) {
											// CASE 2: no application handles it, open the second URI (web page)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[1].toString())));
										}
									}
									else if(s__action.equals("web")){
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
									}
									else if(s__action.equals("mailto")){
										startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
									}
									else if(s__action.equals("tel")){
										startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
									}
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							})
							.setPositiveButton("Ok", null)
							.show();
				}
				else {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setPositiveButton("Ok", null)
							.show();
				}
			}
		}
	}
	
	/**
	 * Page 3: shows the back image and lets the user go back to page 2 or continue to the form on
	 * page 4.
	 */
	public static class ZobrazenieSnimkyZadnejStranyFragment extends Fragment {
		@Override public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
		}
		@Override public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
		}
		@Override public void onResume(){
			super.onResume();
			
			// bPictureZadnaStrana is set before this page can appear, because only an "ok"
			// back-side upload moves the pager here.
			ivSnimkaZadnejStrany.setImageBitmap(bPictureZadnaStrana);
		}
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Inflate the layout for this fragment
			final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__zobrazenie_snimky_zadnej_strany__fragment, container, false);
			
			ivSnimkaZadnejStrany = (ImageView) view.findViewById(R.id.zobrazenie_snimky_zadnej_strany__snimka);
			bNaspat = (Button) view.findViewById(R.id.zobrazenie_snimky_zadnej_strany__naspat);
			bPokracovat = (Button) view.findViewById(R.id.zobrazenie_snimky_zadnej_strany__pokracovat);
			bNaspat.setOnClickListener(new View.OnClickListener() {
				// Back returns to the back-side scan page. Continue opens the form, whose onResume
				// shows the parsed text.
				@Override
				public void onClick(View v) { mCustomViewPager.setCurrentItem(2, true); }
			});
			bPokracovat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { mCustomViewPager.setCurrentItem(4, true); }
			});
			
			return view;
		}
	}
	
	/**
	 * Page 2: scans the back side, splits the recognised street and city into the static address
	 * strings, and uploads the image. An "ok" reply moves the pager to page 3.
	 */
	public static class NahratieSnimkyZadnejStranyFragment extends Fragment implements Recognition.RecognitionCallback {
		
		@Override public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			// Read the fragment arguments
			readBundle(getArguments());
		}
		@Override public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			
		}
		@Override public void onResume(){
			super.onResume();
		}
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Inflate the layout for this fragment
			final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__adresa_trvaleho_pobytu__nahratie_snimky_zadnej_strany__fragment, container, false);
			
			bZosnimat = (Button) view.findViewById(R.id.nahratie_snimky_zadnej_strany__zosnimat);
			bZosnimat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same flow as the front page, but with the back-side predictor. Results
					// come back to this fragment's callbacks.
					Recognition recognition = new Recognition()
							.withActivity(getActivity())
							.setPredictor(new IDCardBackSidePredictor());

					// For example, an application key "abc" gives the prefix
					// "id-card-back-side-abc".
					String prefix = "id-card-back-side-" + sAplikacnyKluc;

					recognition.scan(NahratieSnimkyZadnejStranyFragment.this, prefix);
				}
			});
			
			return view;
		}
		
		/** FRAGMENT ARGUMENTS **/
		private String sAplikacnyKluc, sSifrovaciKluc, sCasovaZnamka;
		
		private void readBundle(Bundle bundle){
			if(bundle != null){
				this.sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
				this.sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
				this.sCasovaZnamka = bundle.getString("sCasovaZnamka");
			}
		}

		/** SNACKBAR FOR NOTIFICATIONS **/
		public void snackBarNotifier(String s__notification){
			Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notification, Snackbar.LENGTH_LONG);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
			layoutParams.setMargins(24, 24, 24, 24);
			View snackBarViewObject = snackbar.getView();
			snackBarViewObject.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
			snackBarViewObject.setLayoutParams(layoutParams);
			snackBarViewObject.setZ(200.f);
			TextView textView = (TextView) snackBarViewObject.findViewById(R.id.snackbar_text);
			textView.setMaxLines(20); // Longer texts are shown on up to 20 lines

			snackbar.setDuration(4000)
					.show();
		}

		@Override
		public void onScanSuccess(AbstractBaseModel result) {
			// The cast relies on the back-side predictor chosen in the tap handler.
			IDCardBackSideModel model = (IDCardBackSideModel) result;

			String imgPath = model.getFilePath();

			// decodeFile can return null on an unreadable file, which is reported as a failed
			// scan before compress below uses the bitmap.
			bPictureZadnaStrana = BitmapFactory.decodeFile(imgPath);
			if(bPictureZadnaStrana == null) {
				onScanFailure("Občiansky preukaz sa nepodarilo zosnímať.");
				return;
			}

			ByteArrayOutputStream toByteArraybOut = new ByteArrayOutputStream();
			// Compressed at quality 50 like the front side. The bitmap is kept for the preview on
			// page 3.
			bPictureZadnaStrana.compress(Bitmap.CompressFormat.JPEG, 50, toByteArraybOut);
			bToByteArrayZadnaStrana = toByteArraybOut.toByteArray();

			// Delete the picture after conversion//
			File fdelete = new File(imgPath);
			if(fdelete.exists()) fdelete.getAbsoluteFile().delete();

			// Street and city overwrite the static strings that page 4 shows, so a rescan replaces
			// any earlier text in them.
			sUlica = model.getAddressStreet();
			sObec = model.getAddressCity();

			// Conversion of STREET
			if(sUlica.isEmpty()) {
				// Orientacne cislo is taken from the end of the city name
				sSupisneCislo = "";
				sOrientacneCislo = "";
				String[] pom__sObec = sObec.split(" ");

				if (pom__sObec.getClass().isArray()) {
					// A single word gives nothing to split: the city is kept whole and both number
					// strings stay empty.
					if (pom__sObec.length > 1) {
						// The last space-separated word becomes sOrientacneCislo, and the earlier
						// words are joined back with spaces.
						sOrientacneCislo = pom__sObec[pom__sObec.length - 1];
						String pom = "";
						for (int pom__indexer = 0; pom__indexer < pom__sObec.length - 1; pom__indexer ++)
							pom += pom__sObec[pom__indexer] + " ";
						// Removes the trailing space left by the loop. For example, "Obec 12"
						// gives "Obec " here, then sObec "Obec" and sOrientacneCislo "12".
						sObec = pom.substring(0, pom.length() - 1);
					}
				}
			}
			else {
				// Conversion of supisneCislo_orientacneCislo from STREET
				sSupisneCislo = "";
				sOrientacneCislo = "";
				String[] pom__sUlica = sUlica.split(" ");
				if (pom__sUlica.getClass().isArray()) {
					// The last space-separated word of the street is taken as the number part, for
					// example "5" from "Street 5" or "1234/5A" from "Street 1234/5A".
					sOrientacneCislo = pom__sUlica[pom__sUlica.length - 1];
					String[] pocet_usekov = sOrientacneCislo.split("/");
					if (pocet_usekov.getClass().isArray()) {
						// With a slash, the part before the first slash becomes sSupisneCislo, and
						// the rest is rejoined with slashes. For example, "1/2/3" gives "1" and
						// "2/3".
						if(pocet_usekov.length > 1) {
							sSupisneCislo = pocet_usekov[0];
							String pom = "";
							for (int i = 1; i <= pocet_usekov.length - 1; i ++) {
								pom += pocet_usekov[i] + "/";
							}
							// Removes the trailing slash added by the loop, so "5A/" becomes "5A".
							sOrientacneCislo = pom.substring(0, pom.length() - 1);
						}
						else {
							sSupisneCislo = "";
						}
					}
					// Removes the number part from the street text. For "Street 1234/5A" the first
					// replace removes " 1234/5A" and leaves "Street". For "Street 7", the first
					// pattern " /7" does not occur, and the second removes " 7".
					sUlica = sUlica.replace(" " + sSupisneCislo + "/" + sOrientacneCislo, "").replace(" " + sOrientacneCislo, "");
				}
			}

			// The loader appears before the upload starts. The touch block follows in the task's
			// onPreExecute.
			llcNahravam.setVisibility(View.VISIBLE);
			// The handle goes into the static field so the back and resume guards can see the
			// upload.
			JSONParseNahratieSnimkyZadnejStranyAsyncFetch = new ActivityAdresaTrvalehoPobytu.NahratieSnimkyZadnejStranyFragment.JSONParseNahratieSnimkyZadnejStrany()
					.execute();
		}

		@Override
		public void onScanFailure(String errorCode) {
			// The errorCode text is shown unchanged, including the decode failure message passed
			// in by onScanSuccess.
			snackBarNotifier(errorCode);
		}

		@Override
		public void onPermissionNotGranted(String permissionCode) {

		}

		/** MAIN CONSTRUCTION - NAHRATIE SNIMKY ZADNEJ STRANY OP **/
		private class JSONParseNahratieSnimkyZadnejStrany extends AsyncTask<String, String, JSONObject>{
			private String s__url, s__params, s__objekt_id;
			private String s__plavajuci_kluc, s__odtlacok_klucov;
			private String s__aplikacia_verzia,
			               s__snimka_zadna_strana;
			
			public JSONParseNahratieSnimkyZadnejStrany() {
				s__objekt_id = String.valueOf(System.nanoTime());
				s__plavajuci_kluc = String.valueOf(System.nanoTime());
				// Built on the main thread in onScanSuccess, while the fragment is attached. It
				// reads the activity's current key and the back-side bytes stored just before.
				s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityAdresaTrvalehoPobytu) getActivity()).sSifrovaciKluc);
				s__aplikacia_verzia = "1.0.62";
				// The Base64 text is percent-encoded so its line breaks and the characters + / =
				// stay inside one form value.
				s__snimka_zadna_strana = Uri.encode(Base64.encodeToString(bToByteArrayZadnaStrana, Base64.DEFAULT));
				s__url = "ziadost_o_zmenu_zmluvy_o_sds/adresa_trvaleho_pobytu/nahratie_snimky_zadnej_strany__fragment.php";
				s__params = "objekt_id=" + s__objekt_id
				                           + "&aplikacny_kluc=" + sAplikacnyKluc
				                           + "&plavajuci_kluc=" + s__plavajuci_kluc
				                           + "&odtlacok_klucov=" + s__odtlacok_klucov
				                           + "&aplikacia_verzia=" + s__aplikacia_verzia
				                           + "&casova_znamka=" + sCasovaZnamka
				                           + "&snimka_zadna_strana=" + s__snimka_zadna_strana;
			}
			
			@Override protected void onPreExecute(){
				// Zamedzenie dotykovych inputov pred a počas spracovania
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				super.onPreExecute();
			}
			@Override protected JSONObject doInBackground(String... args){
				JSONParser jsonParser = new JSONParser();
				JSONObject json = null;
				
				try{ json = jsonParser.getJSONFromUrl(s__url, "POST", s__params); }
				catch (MalformedURLException e){ e.printStackTrace(); }
				catch (URISyntaxException e){ e.printStackTrace(); }
				
				return json;
			}
			@Override protected void onPostExecute(JSONObject result){
				
				super.onPostExecute(result);
				if(getActivity() == null) return;
				if(result != null && !result.toString().contains("bez_pripojenia")) {
					try{
						// The reply must be keyed by this task's objekt_id. Otherwise the generic
						// server-notice dialog is shown.
						JSONObject item = result.getJSONObject(s__objekt_id);
						JSONArray jsonArray = item.getJSONArray("data");
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							if (jsonObject.getString("status").equals("ok")) {
								// On "ok" the pager moves to page 3. A notice or a failed request
								// keeps the user on page 2 to scan again.
								mCustomViewPager.setCurrentItem(3, true);
							}
							else if (jsonObject.getString("status").equals("oznamenie")) {
								alertDialogNotifier(jsonObject.getString("notifikacia_nadpis"),
										jsonObject.getString("notifikacia_popis"),
										jsonObject.getString("akcia_typ"),
										jsonObject.getString("akcia_popisok"),
										jsonObject.getString("akcia_uri"));
							}
							else if (jsonObject.getString("status").equals("deaktivacia")) {
								ActivityDochodkovyUcet.aActivity.finish();
								ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
								getActivity().finish();
							}
						}
					}
					catch (JSONException err){
						err.printStackTrace();
						// A reply of the wrong shape shows a fixed notice. The parsed address
						// strings stay as set by the scan.
						alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
					}
				}
				else {
					alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
				}
				// Runs on every path once the fragment is still attached, restoring touches and
				// hiding the loader.
				llcNahravam.setVisibility(View.GONE);
				// Vrátenie dotykovych inputov
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
			
			/** CONNECTION FOR alertDialogNotifier **/
			public void alertDialogNotifier(String nadpis, String správa, final String s__action, String popisok, final String s__uri){
				if(!s__action.isEmpty()) {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setNeutralButton(popisok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which){
									try{
									if(s__action.equals("market__web")){
										String[] sFields = s__uri.split(";");
										try{
											// CASE 1: open the first URI (e.g. the store application)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[0].toString())));
										}
										catch (ActivityNotFoundException err) {
											// CASE 2: no application handles it, open the second URI (web page)
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sFields[1].toString())));
										}
									}
									else if(s__action.equals("web")){
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
									}
									else if(s__action.equals("mailto")){
										startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
									}
									else if(s__action.equals("tel")){
										startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
									}
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							})
							.setPositiveButton("Ok", null)
							.show();
				}
				else {
					new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
							.setTitle(nadpis).setMessage("\n" + správa)
							.setPositiveButton("Ok", null)
							.show();
				}
			}
		}
	}
}
