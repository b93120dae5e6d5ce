/*
 * Shows a single page where the user sets six marketing-consent switches, preloaded from shared
 * preferences, and posts them to a server endpoint. On each resume, unless a submission is
 * running, the activity reloads its keys from the local database and starts a background
 * consolidation request. That reply can update the holder's name, replace the hashing key, show a
 * snackbar notice or close this screen together with two earlier activities. The switches, button,
 * loading overlay, pager and task handles are static fields shared by the activity, its nested
 * fragment and both tasks. The fragment's view must therefore exist before back navigation or
 * submission reads them.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.MarketingoveSuhlasy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

public class ActivityMarketingoveSuhlasy extends AppCompatActivity {
	/**
	 * Created in onCreate and attached to the pager; it supplies exactly one page.
	 */
	private static SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * Static so the static nested fragment and its task can use it as the snackbar anchor, the
	 * dialog context and the window token for hiding the keyboard.
	 */
	private static CustomViewPager mCustomViewPager;

	/**
	 * The six consent switches are assigned in the fragment's onCreateView and stay null until
	 * that view is inflated; onBackPressed and the submission task both read them.
	 */
	public static MaterialSwitch swMarketingovySuhlasDssEmail;
	public static MaterialSwitch swMarketingovySuhlasDssTelefon;
	public static MaterialSwitch swMarketingovySuhlasVubEmail;
	public static MaterialSwitch swMarketingovySuhlasVubTelefon;
	public static MaterialSwitch swMarketingovySuhlasGenEmail;
	public static MaterialSwitch swMarketingovySuhlasGenTelefon;

	/**
	 * Disabled when a submission starts and enabled again on every attached outcome that does not
	 * finish the activity.
	 */
	public static Button bPokracovat;

	/**
	 * Loading overlay, made visible on submit and hidden at the end of the submission task's
	 * onPostExecute.
	 */
	public static LinearLayoutCompat llcNahravam;
	
	/**
	 * Assigned only in onResume; nothing else reads it.
	 */
	public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
	
	/**
	 * Checked by onResume and onBackPressed, so neither a key refresh nor back navigation happens
	 * while the submission task is RUNNING.
	 */
	public static AsyncTask<String, String, JSONObject> JSONParseVolbaMarketingovychSuhlasovAsyncFetch;

	/**
	 * Sent as aplikacny_kluc in both requests; onCreate and onResume overwrite it from the
	 * database or with the demo marker.
	 */
	private String sAplikacnyKluc = "NULL";

	/**
	 * Never sent itself: each request hashes it together with a fresh nanoTime value. A
	 * consolidation reply with status "zmena" replaces it.
	 */
	private String sSifrovaciKluc = "0000";

	/**
	 * Sent with the submission as casova_znamka after passing through the fragment's arguments.
	 */
	private String sCasovaZnamka = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences spZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
		
		// When authenticated, the keys come from the account table. The loop keeps the values of
		// the last row read, and an empty table leaves the field initializers in place.
		if (spZakladnaObrazovka.getBoolean("autentifikovany", false)) {
			SQLiteDatabase sqlmsporitel = openOrCreateDatabase("msporitel", SQLiteDatabase.OPEN_READWRITE, null);
			Cursor query = sqlmsporitel.rawQuery("SELECT * FROM konto_sporitela", null);
			while (query.moveToNext()) {
				sAplikacnyKluc  = query.getString(query.getColumnIndex("aplikacny_kluc"));
				sSifrovaciKluc  = query.getString(query.getColumnIndex("sifrovaci_kluc"));
			}
			sqlmsporitel.close();
		} else {
			// Without authentication both keys take the demo marker, and onResume then starts no
			// consolidation request.
			sAplikacnyKluc = "demo-verzia";
			sSifrovaciKluc = "demo-verzia";
		}

		SharedPreferences sp = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE);
		// Read before the adapter is attached further down, because the adapter copies this field
		// and both keys into the fragment's arguments.
		sCasovaZnamka = sp.getString("casova_znamka", null);


		setContentView(R.layout.ziadost_o_zmenu_zmluvy__marketingove_suhlasy__activity);

		Toolbar toolbar = (Toolbar)findViewById(R.id.marketingove_suhlasy__activity__toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
		setSupportActionBar(toolbar);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mCustomViewPager = (CustomViewPager)findViewById(R.id.marketingove_suhlasy__activity__customViewPager);
		mCustomViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping is turned off; the adapter only has page 0 in any case.
		mCustomViewPager.disableScroll(true);

		llcNahravam = (LinearLayoutCompat)findViewById(R.id.marketingove_suhlasy__activity__linearLayoutCompatNahravam);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// When the logout timer reports expiry, the two earlier activities are closed through
		// their static references, and then this one.
		if (LogoutTimer.logout(this)) {
			ActivityDochodkovyUcet.aActivity.finish();
			ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
			finish();
		}

		// The refresh is skipped while a submission is RUNNING. A finished or never-started task
		// allows it.
		if (JSONParseVolbaMarketingovychSuhlasovAsyncFetch == null || JSONParseVolbaMarketingovychSuhlasovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
			SharedPreferences spZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
			if (spZakladnaObrazovka.getBoolean("autentifikovany", false)) {
				// The keys are re-read on every resume so that a key written to the database by an
				// earlier consolidation reply is picked up.
				SQLiteDatabase sqlmsporitel = openOrCreateDatabase("msporitel", SQLiteDatabase.OPEN_READWRITE, null);
				Cursor query = sqlmsporitel.rawQuery("SELECT * FROM konto_sporitela", null);
				while (query.moveToNext()) {
					sAplikacnyKluc  = query.getString(query.getColumnIndex("aplikacny_kluc"));
					sSifrovaciKluc  = query.getString(query.getColumnIndex("sifrovaci_kluc"));
				}
				sqlmsporitel.close();

				// Starts on every resume in authenticated mode, so returning to the screen sends a
				// new consolidation request each time.
				JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
			} else {
				sAplikacnyKluc = "demo-verzia";
				sSifrovaciKluc = "demo-verzia";
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Records the moment the screen is left; the LogoutTimer.logout check in onResume is
		// paired with it.
		LogoutTimer.setTimestamp();
	}
	
	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar arrow runs the same unsaved-changes check as the system back button. The
		// method returns true for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		SharedPreferences sp = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__marketingove_suhlasy", Context.MODE_PRIVATE);
		// While a submission is RUNNING, back presses are ignored completely.
		if (JSONParseVolbaMarketingovychSuhlasovAsyncFetch == null || JSONParseVolbaMarketingovychSuhlasovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
			if (mCustomViewPager.getCurrentItem() == 0) {
				// Each switch must match its stored string: checked with "1" or unchecked with
				// "0". For example, stored dss_email "1" with the switch on matches. If all six
				// match, the screen closes without a prompt. A stored value other than "1" or "0"
				// never matches, so it always leads to the dialog.
				if (((swMarketingovySuhlasDssEmail.isChecked() && sp.getString("marketingovy_suhlas_dss_email", null).equals("1")) || (!swMarketingovySuhlasDssEmail.isChecked() && sp.getString("marketingovy_suhlas_dss_email", null).equals("0"))) && ((swMarketingovySuhlasDssTelefon.isChecked() && sp.getString("marketingovy_suhlas_dss_telefon", null).equals("1")) || (!swMarketingovySuhlasDssTelefon.isChecked() && sp.getString("marketingovy_suhlas_dss_telefon", null).equals("0"))) && ((swMarketingovySuhlasVubEmail.isChecked() && sp.getString("marketingovy_suhlas_vub_email", null).equals("1")) || (!swMarketingovySuhlasVubEmail.isChecked() && sp.getString("marketingovy_suhlas_vub_email", null).equals("0"))) && ((swMarketingovySuhlasVubTelefon.isChecked() && sp.getString("marketingovy_suhlas_vub_telefon", null).equals("1")) || (!swMarketingovySuhlasVubTelefon.isChecked() && sp.getString("marketingovy_suhlas_vub_telefon", null).equals("0"))) && ((swMarketingovySuhlasGenEmail.isChecked() && sp.getString("marketingovy_suhlas_gen_email", null).equals("1")) || (!swMarketingovySuhlasGenEmail.isChecked() && sp.getString("marketingovy_suhlas_gen_email", null).equals("0"))) && ((swMarketingovySuhlasGenTelefon.isChecked() && sp.getString("marketingovy_suhlas_gen_telefon", null).equals("1")) || (!swMarketingovySuhlasGenTelefon.isChecked() && sp.getString("marketingovy_suhlas_gen_telefon", null).equals("0")))) {
					finish();
				} else {
					// "Áno" finishes the activity and discards the changes. "Nie" has a null
					// listener, so it only dismisses the dialog.
					MaterialAlertDialogBuilder madbSpat = new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle("Zrušiť zadané údaje a operácie?").setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.").setPositiveButton("Áno", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setNegativeButton("Nie", null);
					madbSpat.show();
				}
			}
		}
	}
	
	/**
	 * Builds a snackbar anchored to the pager, with 24-pixel margins, a custom background,
	 * elevation 200 and up to 20 text lines. LENGTH_LONG is overridden to 4000 ms before show.
	 */
	public void snackBarNotifier(String sNotifikaciaPopis, String sAkciaTyp, String sAkciaPopisok, String sAkciaUri) {
		Snackbar sb = Snackbar.make(mCustomViewPager, sNotifikaciaPopis, Snackbar.LENGTH_LONG);
		ViewGroup.LayoutParams params = sb.getView().getLayoutParams();
		((ViewGroup.MarginLayoutParams)params).setMargins(24, 24, 24, 24);
		
		View sbView = sb.getView();
		sbView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
		sbView.setLayoutParams(params);
		sbView.setZ(200);
		TextView tvSnackBar = sbView.findViewById(R.id.snackbar_text);
		tvSnackBar.setMaxLines(20);
		
		// The action button is added only when an action type is given. The listener then opens
		// the URI according to that type.
		if (!sAkciaTyp.isEmpty()) {
			sb.setAction(sAkciaPopisok, new SnackBarNotifierActionListener(sAkciaTyp, sAkciaUri));
		}
		
		sb.setDuration(4000).show();
	}
	
	
	/**
	 * Pager adapter with a fixed count of one. Any position other than 0 would return a null
	 * fragment.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private int NUM_ITEMS = 1;
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return NUM_ITEMS;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args;
			switch (position) {
				case 0:

					// These argument values are a snapshot taken when the pager asks for the page,
					// so later changes to the activity's fields do not reach the bundle.
					args = new Bundle();
					args.putString("sAplikacnyKluc", sAplikacnyKluc);
					args.putString("sSifrovaciKluc", sSifrovaciKluc);
					args.putString("sCasovaZnamka", sCasovaZnamka);

					fragment = new VolbaMarketingovychSuhlasovFragment();
					fragment.setArguments(args);

					break;
			}
			return fragment;
		}
	}
	
	/**
	 * Field initializers run on the UI thread when onResume constructs the task, so the keys are
	 * fixed at that moment.
	 */
	private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
		/**
		 * Unique per request; the reply is looked up under this name.
		 */
		private String s__objekt_id = String.valueOf(System.nanoTime());
		private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
		/**
		 * The hashing key goes into the request only inside this hash of the floating value plus
		 * the key.
		 */
		private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
		private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
		private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;
		
		public JSONParseKonsolidaciaUdajovAplikacie() { }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			// A malformed URL or URI is logged and leaves the result null, which onPostExecute
			// treats like a missing connection.
			JSONParser jsonParser = new JSONParser();
			
			JSONObject aJSONObject = null;
			
			try {
				aJSONObject = jsonParser.getJSONFromUrl(s__url, "POST", s__params);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			return aJSONObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject aJSONObject) {
			super.onPostExecute(aJSONObject);
			
			// A null reply, or one whose text contains "bez_pripojenia", is ignored without any
			// message to the user.
			if (aJSONObject != null && !aJSONObject.toString().contains("bez_pripojenia")) {
				try {
					// The expected shape is {objekt_id: {"data": [entries]}}. Each entry is
					// handled on its own according to its "status".
					JSONArray aJSONArray = aJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
					for (int i = 0; i < aJSONArray.length(); i++) {
						JSONObject aJSONObjectInternal = aJSONArray.getJSONObject(i);
						
						if (aJSONObjectInternal.getString("status").equals("ok")) {
							SQLiteDatabase sqlmsporitel = openOrCreateDatabase("msporitel", SQLiteDatabase.OPEN_READWRITE, null);
							// The UPDATE has no WHERE clause, so it sets the name on every row of
							// the account table.
							sqlmsporitel.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[] { aJSONObjectInternal.getString("meno_sporitela") });
							sqlmsporitel.close();
						} else if (aJSONObjectInternal.getString("status").equals("oznamenie")) {
							// A notice is shown only when the semicolon-separated module list
							// names this screen. For example, "a;marketingove_suhlasy" splits into
							// two items and matches.
							if (Arrays.asList(aJSONObjectInternal.getString("notifikacia_pre_modul").split(";")).contains("marketingove_suhlasy")) {
								snackBarNotifier(aJSONObjectInternal.getString("notifikacia_popis"), aJSONObjectInternal.getString("akcia_typ"), aJSONObjectInternal.getString("akcia_popisok"), aJSONObjectInternal.getString("akcia_uri"));
							}
						} else if (aJSONObjectInternal.getString("status").equals("zmena")) {
							SQLiteDatabase sqlmsporitel = openOrCreateDatabase("msporitel", SQLiteDatabase.OPEN_READWRITE, null);
							// Stores the new hashing key and name in every row, so the next
							// onResume reads the new key.
							sqlmsporitel.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[] { aJSONObjectInternal.getString("sifrovaci_kluc"), aJSONObjectInternal.getString("meno_sporitela") });
							sqlmsporitel.close();
							
							// The field is updated as well as the database so later requests built
							// by this activity hash with the new key; the fragment's request reads
							// this field too.
							sSifrovaciKluc = aJSONObjectInternal.getString("sifrovaci_kluc");

							// Empty action arguments give a snackbar with no button.
							snackBarNotifier(aJSONObjectInternal.getString("notifikacia_popis"), "", "", "");
						} else if (aJSONObjectInternal.getString("status").equals("deaktivacia")) {
							// Deactivation closes the two earlier activities and this one.
							ActivityDochodkovyUcet.aActivity.finish();
							ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Static nested fragment. It reaches the activity's views and tasks only through the static
	 * fields, and the activity's key through getActivity.
	 */
	public static class VolbaMarketingovychSuhlasovFragment extends Fragment {
		private String sAplikacnyKluc;

		private String sSifrovaciKluc;

		private String sCasovaZnamka;

		/**
		 * A null bundle leaves all three fields null.
		 */
		private void readBundle(Bundle bundle) {
			if (bundle != null) {
				sAplikacnyKluc = bundle.getString("sAplikacnyKluc");

				sSifrovaciKluc = bundle.getString("sSifrovaciKluc");

				sCasovaZnamka = bundle.getString("sCasovaZnamka");

			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Runs before onCreateView, so the submission task built later on click sees the
			// argument values.
			readBundle(getArguments());
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		
		@Override
		public void onResume() {
			super.onResume();

		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			SharedPreferences sp = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__marketingove_suhlasy", Context.MODE_PRIVATE);

			View mFragmentView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__marketingove_suhlasy__volba_marketingovych_suhlasov__fragment, container, false);
			// These assignments overwrite the activity's static fields, so the latest inflated
			// view is the one back navigation and the task read.
			swMarketingovySuhlasDssEmail = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_dss_email);

			swMarketingovySuhlasDssTelefon = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_dss_telefon);

			swMarketingovySuhlasVubEmail = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_vub_email);

			swMarketingovySuhlasVubTelefon = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_vub_telefon);

			swMarketingovySuhlasGenEmail = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_gen_email);

			swMarketingovySuhlasGenTelefon = (MaterialSwitch) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_gen_telefon);

			bPokracovat = (Button) mFragmentView.findViewById(R.id.volba_marketingovych_suhlasov__pokracovat);


			// Only "1" or "0" changes a switch. Any other stored string leaves the layout's
			// default state.
			if (sp.getString("marketingovy_suhlas_dss_email", null).equals("1")) {
				swMarketingovySuhlasDssEmail.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_dss_email", null).equals("0")) {
				swMarketingovySuhlasDssEmail.setChecked(false);
			}

			if (sp.getString("marketingovy_suhlas_dss_telefon", null).equals("1")) {
				swMarketingovySuhlasDssTelefon.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_dss_telefon", null).equals("0")) {
				swMarketingovySuhlasDssTelefon.setChecked(false);
			}

			if (sp.getString("marketingovy_suhlas_vub_email", null).equals("1")) {
				swMarketingovySuhlasVubEmail.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_vub_email", null).equals("0")) {
				swMarketingovySuhlasVubEmail.setChecked(false);
			}

			if (sp.getString("marketingovy_suhlas_vub_telefon", null).equals("1")) {
				swMarketingovySuhlasVubTelefon.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_vub_telefon", null).equals("0")) {
				swMarketingovySuhlasVubTelefon.setChecked(false);
			}

			if (sp.getString("marketingovy_suhlas_gen_email", null).equals("1")) {
				swMarketingovySuhlasGenEmail.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_gen_email", null).equals("0")) {
				swMarketingovySuhlasGenEmail.setChecked(false);
			}

			if (sp.getString("marketingovy_suhlas_gen_telefon", null).equals("1")) {
				swMarketingovySuhlasGenTelefon.setChecked(true);
			} else if (sp.getString("marketingovy_suhlas_gen_telefon", null).equals("0")) {
				swMarketingovySuhlasGenTelefon.setChecked(false);
			}


			// On click the keyboard is hidden, every control is disabled, the overlay is shown and
			// the submission starts.
			bPokracovat.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					if (getActivity().getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The pager's token is used because the pager and this fragment share the
						// activity window.
						imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
						getActivity().getCurrentFocus().clearFocus();
					}

					// The task constructor reads the switch states synchronously in execute below.
					// Disabling them keeps what the screen shows equal to what is sent.
					swMarketingovySuhlasDssEmail.setEnabled(false);
					swMarketingovySuhlasDssTelefon.setEnabled(false);
					swMarketingovySuhlasVubEmail.setEnabled(false);
					swMarketingovySuhlasVubTelefon.setEnabled(false);
					swMarketingovySuhlasGenEmail.setEnabled(false);
					swMarketingovySuhlasGenTelefon.setEnabled(false);

					bPokracovat.setEnabled(false);

					llcNahravam.setVisibility(LinearLayoutCompat.VISIBLE);

					JSONParseVolbaMarketingovychSuhlasovAsyncFetch = new JSONParseVolbaMarketingovychSuhlasov().execute();
				}
			});


			return mFragmentView;
		}
		
		/**
		 * Same styling and 4000 ms duration as the activity's notifier, but it never adds an
		 * action button.
		 */
		public void snackBarNotifier(String sNotifikaciaPopis) {
			Snackbar sb = Snackbar.make(mCustomViewPager, sNotifikaciaPopis, Snackbar.LENGTH_LONG);
			ViewGroup.LayoutParams params = sb.getView().getLayoutParams();
			((ViewGroup.MarginLayoutParams)params).setMargins(24, 24, 24, 24);
			
			View sbView = sb.getView();
			sbView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
			sbView.setLayoutParams(params);
			sbView.setZ(200);
			TextView tvSnackBar = sbView.findViewById(R.id.snackbar_text);
			tvSnackBar.setMaxLines(20);
			
			sb.setDuration(4000).show();
		}
		
		
		/**
		 * Inner class of the fragment, so sAplikacnyKluc and sCasovaZnamka here are the fragment's
		 * argument copies, not the activity's fields.
		 */
		private class JSONParseVolbaMarketingovychSuhlasov extends AsyncTask<String, String, JSONObject> {
			private String s__objekt_id = String.valueOf(System.nanoTime());
			private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
			/**
			 * The key is read from the activity field, not the fragment's copy from the arguments
			 * bundle, so a key changed by the consolidation task after the fragment was created
			 * is used here too.
			 */
			private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityMarketingoveSuhlasy) getActivity()).sSifrovaciKluc);
			private String s__aplikacia_verzia = "1.0.62";

			/**
			 * Each consent is encoded as "1" or "0", the same strings the preferences use.
			 */
			private String s__marketingovy_suhlas_dss_email;
			private String s__marketingovy_suhlas_dss_telefon;
			private String s__marketingovy_suhlas_vub_email;
			private String s__marketingovy_suhlas_vub_telefon;
			private String s__marketingovy_suhlas_gen_email;
			private String s__marketingovy_suhlas_gen_telefon;

			private String s__url;
			private String s__params;
			
			/**
			 * Example: with only the dss email switch on, the request carries
			 * marketingovy_suhlas_dss_email=1 and the other five set to 0.
			 */
			public JSONParseVolbaMarketingovychSuhlasov() {

				if (swMarketingovySuhlasDssEmail.isChecked()) {
					s__marketingovy_suhlas_dss_email = "1";
				} else {
					s__marketingovy_suhlas_dss_email = "0";
				}

				if (swMarketingovySuhlasDssTelefon.isChecked()) {
					s__marketingovy_suhlas_dss_telefon = "1";
				} else {
					s__marketingovy_suhlas_dss_telefon = "0";
				}

				if (swMarketingovySuhlasVubEmail.isChecked()) {
					s__marketingovy_suhlas_vub_email = "1";
				} else {
					s__marketingovy_suhlas_vub_email = "0";
				}

				if (swMarketingovySuhlasVubTelefon.isChecked()) {
					s__marketingovy_suhlas_vub_telefon = "1";
				} else {
					s__marketingovy_suhlas_vub_telefon = "0";
				}

				if (swMarketingovySuhlasGenEmail.isChecked()) {
					s__marketingovy_suhlas_gen_email = "1";
				} else {
					s__marketingovy_suhlas_gen_email = "0";
				}

				if (swMarketingovySuhlasGenTelefon.isChecked()) {
					s__marketingovy_suhlas_gen_telefon = "1";
				} else {
					s__marketingovy_suhlas_gen_telefon = "0";
				}


				s__url = "ziadost_o_zmenu_zmluvy_o_sds/marketingove_suhlasy/volba_marketingovych_suhlasov__fragment.php";
				s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&casova_znamka=" + sCasovaZnamka + "&marketingovy_suhlas_dss_email=" + s__marketingovy_suhlas_dss_email + "&marketingovy_suhlas_dss_telefon=" + s__marketingovy_suhlas_dss_telefon + "&marketingovy_suhlas_vub_email=" + s__marketingovy_suhlas_vub_email + "&marketingovy_suhlas_vub_telefon=" + s__marketingovy_suhlas_vub_telefon + "&marketingovy_suhlas_gen_email=" + s__marketingovy_suhlas_gen_email + "&marketingovy_suhlas_gen_telefon=" + s__marketingovy_suhlas_gen_telefon;
			}
			
			@Override
			protected void onPreExecute() {
				// Blocks every touch on the whole window until onPostExecute clears the flag.
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				super.onPreExecute();
			}
			
			
			@Override
			protected JSONObject doInBackground(String... args) {
				JSONParser jsonParser = new JSONParser();
				
				JSONObject aJSONObject = null;
				
				try {
					aJSONObject = jsonParser.getJSONFromUrl(s__url, "POST", s__params);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				return aJSONObject;
			}
			
			
			@Override
			protected void onPostExecute(JSONObject aJSONObject) {
				super.onPostExecute(aJSONObject);
				// Once the fragment is detached, getActivity is null, so all handling, including
				// hiding the overlay, is skipped.
				if(getActivity() == null) return;
				
				// Same no-connection test as the consolidation task.
				if (aJSONObject != null && !aJSONObject.toString().contains("bez_pripojenia")) {
					try {
						JSONArray aJSONArray = aJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
						for (int i = 0; i < aJSONArray.length(); i++) {
							JSONObject aJSONObjectInternal = aJSONArray.getJSONObject(i);
							
							// On success the activity closes. The stored preference values are not
							// changed here.
							if (aJSONObjectInternal.getString("status").equals("ok")) {
								getActivity().finish();
							} else if (aJSONObjectInternal.getString("status").equals("oznamenie")) {
								// A server notice re-enables the controls so the user can change
								// the choices and submit again.
								swMarketingovySuhlasDssEmail.setEnabled(true);
								swMarketingovySuhlasDssTelefon.setEnabled(true);
								swMarketingovySuhlasVubEmail.setEnabled(true);
								swMarketingovySuhlasVubTelefon.setEnabled(true);
								swMarketingovySuhlasGenEmail.setEnabled(true);
								swMarketingovySuhlasGenTelefon.setEnabled(true);

								bPokracovat.setEnabled(true);

								alertDialogNotifier(aJSONObjectInternal.getString("notifikacia_nadpis"), aJSONObjectInternal.getString("notifikacia_popis"), aJSONObjectInternal.getString("akcia_typ"), aJSONObjectInternal.getString("akcia_popisok"), aJSONObjectInternal.getString("akcia_uri"));
							} else if (aJSONObjectInternal.getString("status").equals("deaktivacia")) {
								ActivityDochodkovyUcet.aActivity.finish();
								ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
								getActivity().finish();
							}
						}
					} catch (JSONException e) {
						// A malformed reply re-enables the controls and shows a generic "no
						// records" dialog.
						e.printStackTrace();

						swMarketingovySuhlasDssEmail.setEnabled(true);
						swMarketingovySuhlasDssTelefon.setEnabled(true);
						swMarketingovySuhlasVubEmail.setEnabled(true);
						swMarketingovySuhlasVubTelefon.setEnabled(true);
						swMarketingovySuhlasGenEmail.setEnabled(true);
						swMarketingovySuhlasGenTelefon.setEnabled(true);

						bPokracovat.setEnabled(true);

						alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
					}
				} else {
					// No reply or no connection re-enables the controls and asks the user to check
					// the connection.
					swMarketingovySuhlasDssEmail.setEnabled(true);
					swMarketingovySuhlasDssTelefon.setEnabled(true);
					swMarketingovySuhlasVubEmail.setEnabled(true);
					swMarketingovySuhlasVubTelefon.setEnabled(true);
					swMarketingovySuhlasGenEmail.setEnabled(true);
					swMarketingovySuhlasGenTelefon.setEnabled(true);

					bPokracovat.setEnabled(true);

					alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
				}

				// Runs after every branch above, including success, so the overlay and the touch
				// block are removed.
				llcNahravam.setVisibility(LinearLayoutCompat.GONE);
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}

			/**
			 * With an action type, the dialog gets a neutral button that opens the URI, plus "Ok".
			 * Without one, only "Ok" is shown.
			 */
			public void alertDialogNotifier(String s__nadpis, String s__popis, String s__action, String s__popisok, String s__uri) {
				if (!s__action.isEmpty()) {
					MaterialAlertDialogBuilder madbNotifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(s__nadpis).setMessage("\n" + s__popis).setNeutralButton(s__popisok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try{
							// For "market__web" the URI holds two parts separated by a semicolon.
							// The second part is tried only if no app handles the first; for
							// example, "a;b" opens "a" and falls back to "b".
							if (s__action.equals("market__web")) {
								String[] sMarketWeb = s__uri.split(";");
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWeb[0].toString())));
								} catch (ActivityNotFoundException e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWeb[1].toString())));
								}
							} else if (s__action.equals("web")) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
							} else if (s__action.equals("mailto")) {
								// ACTION_SENDTO and ACTION_DIAL only open the mail or dialer app
								// with the value filled in. The "mailto:" or "tel:" prefix is
								// added here.
								startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
							} else if (s__action.equals("tel")) {
								startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
							}
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}).setPositiveButton("Ok", null);
					madbNotifikacia.show();
				} else {
					MaterialAlertDialogBuilder madbNotifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext()).setTitle(s__nadpis).setMessage("\n" + s__popis).setPositiveButton("Ok", null);
					madbNotifikacia.show();
				}
			}
		}
	}

	/**
	 * Snackbar action with the same type dispatch as the fragment's dialog button. It holds the
	 * action type and URI given by the activity's snackBarNotifier.
	 */
	public class SnackBarNotifierActionListener implements View.OnClickListener {
		private String s__action;
		private String s__uri;
		
		public SnackBarNotifierActionListener(String action, String uri) {
			this.s__action = action;
			this.s__uri = uri;
		}
		
		@Override
		public void onClick(View view) {
			try{
			if (s__action.equals("market__web")) {
				// "a;b" opens "a" and falls back to "b" only when no app can handle "a".
				String[] sMarketWeb = s__uri.split(";");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWeb[0].toString())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWeb[1].toString())));
				}
			} else if (s__action.equals("web")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
			} else if (s__action.equals("mailto")) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
			} else if (s__action.equals("tel")) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
			}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
