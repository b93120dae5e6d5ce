/*
 * Shows, on a single ViewPager page, a list of entries that the server returns for the current
 * account, each with a platform, a device model and an activation date. It also runs a background
 * data consolidation whenever the screen resumes. Both background tasks post the application key,
 * a nanoTime-based floating key and a hash of that floating key joined with the encryption key,
 * then read the reply array stored under the generated object id. The keys come from the local
 * konto_sporitela table when the authenticated flag is set; otherwise both keys are demo-verzia.
 * The activity passes the keys to its fragment through arguments, and the consolidation task may
 * rewrite them both in the database and in memory.
 */
package sk.talnebex.dochodok.Bezpecnost.MojeAplikacie;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.ItemsNotifier;
import sk.talnebex.dochodok.ApplicationSpecifics.ListAdapterNotifier;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Bezpecnost.ActivityBezpecnost;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityMojeAplikacie extends AppCompatActivity {

  /**
   * Static, so snackBarNotifier anchors to the pager set by the latest onCreate.
   */
  private static SectionsPagerAdapter mSectionsPagerAdapter;
  private static ViewPager mViewPager;
  /**
   * Held statically so that onResume and onBackPressed can see whether the list fetch started by
   * the fragment is still running.
   */
  public static AsyncTask<String, String, JSONObject> JSONParseMojeAplikacieAsyncFetch;

  /**
   * Loading panel: while it is not GONE, onResume skips the consolidation and back presses are
   * ignored.
   */
  public static LinearLayoutCompat llcNahravam;

  /**
   * Both keys are overwritten in onCreate before the pager adapter is built, so getItem copies the
   * values read there into the fragment.
   */
  private String sAplikacnyKluc = "NULL";
  private String sSifrovaciKluc = "0000";

  public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SharedPreferences spPrefs_IsAuthenticated = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);

    // Ak je sporitel autentifikovany
    if (spPrefs_IsAuthenticated.getBoolean("autentifikovany", false) == true) {
      // When the table has several rows the loop keeps the last one; with no rows the initial
      // field values remain.
      SQLiteDatabase db_SQLIdb = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

      Cursor kontoSporitela = db_SQLIdb.rawQuery("SELECT * FROM konto_sporitela", null);
      while (kontoSporitela.moveToNext()) {
        sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
        sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
      }

      db_SQLIdb.close();
    } else {
      sAplikacnyKluc = "demo-verzia";
      sSifrovaciKluc = "demo-verzia";
    }

    setContentView(R.layout.bezpecnost__moje_aplikacie__activity);

    Toolbar toolbar = findViewById(R.id.bezpecnost__moje_aplikacie__activity__toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_left);

    setSupportActionBar(toolbar);

    // The keys must already be set here, because the adapter's getItem reads these fields when it
    // builds the fragment.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    mViewPager = findViewById(R.id.bezpecnost__moje_aplikacie__activity__customViewPager);
    mViewPager.setAdapter(mSectionsPagerAdapter);

    llcNahravam = findViewById(R.id.bezpecnost__moje_aplikacie__activity__linearLayoutCompatNahravam);
  }

  /**
   * The list page; it receives the keys only through its arguments bundle.
   */
  public static class MojeAplikacieFragment extends ListFragment {

    private String sAplikacnyKluc;
    private String sSifrovaciKluc;

    /**
     * A null bundle leaves both keys null, and string concatenation then puts the text null into
     * the request parameters.
     */
    private void readBundle(Bundle bundle) {
      if (bundle != null) {
        sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
        sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
      }
    } // end readBundle

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle argumentsBundle = getArguments();
      readBundle(argumentsBundle);

      // readBundle must run first, because the task's field initializers build the request
      // parameters from the keys when the task is constructed, not when it executes.
      JSONParseMojeAplikacieAsyncFetch = new JSONParseMojeAplikacie().execute();
    } // end onCreate

    @Override
    public void onResume() {
      super.onResume();

      // Removes row separators; this happens here because the list view exists only once the
      // fragment's view has been created.
      getListView().setDividerHeight(0);
    } // end onResume

    private class JSONParseMojeAplikacie extends AsyncTask<String, String, JSONObject> {

      /**
       * The adapters are created together with the task, so getActivity is read at the moment
       * onCreate starts the fetch.
       */
      ArrayList<ItemsMojeAplikacie> items = new ArrayList<ItemsMojeAplikacie>();
      ListAdapterMojeAplikacie adapter = new ListAdapterMojeAplikacie(getActivity(), items);

      ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
      ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

      /**
       * objekt_id and the floating key are two separate nanoTime readings; the reply is looked up
       * under objekt_id, and odtlacok_klucov hashes the floating key followed by the encryption
       * key, e.g. floating key 123 and key k hash the text 123k.
       */
      private String
          s__objekt_id = String.valueOf(System.nanoTime()),
          s__plavajuci_kluc = String.valueOf(System.nanoTime()),
          s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
          s__aplikacia_verzia = "1.0.62",
          s__url = "bezpecnost/moje_aplikacie/moje_aplikacie__list.php",
          s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov +
              "&aplikacia_verzia=" + s__aplikacia_verzia;


      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      } // end onPreExecute

      @Override
      protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser();

        try {
          // The two caught exceptions yield null, which onPostExecute shows as a missing
          // connection.
          return jParser.getJSONFromUrl(s__url, "POST", s__params);
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }

        return null;
      } // end doInBackground

      @Override
      protected void onPostExecute(JSONObject jObject) {
        super.onPostExecute(jObject);

        // A null reply, or any reply whose text contains bez_pripojenia, is treated as no
        // connection.
        if (jObject != null && !jObject.toString().contains("bez_pripojenia")) {

          try {
            // The reply is expected as {objekt_id: {data: [...]}}; a missing key or a row lacking
            // one of the four fields throws JSONException and switches to the no-records notice,
            // discarding rows already parsed.
            JSONArray jArray = jObject.getJSONObject(s__objekt_id).getJSONArray("data");

            /*
                Vytvaram prazdne polozky pre vyplnenie medzery medzi akciami v hornej casti obrazovky
            */
            for (int j = 0; j == 0; j++) {
              // The condition j == 0 makes the loop run exactly once, so one blank item precedes
              // the server rows, e.g. two rows give a list of three.
              ItemsMojeAplikacie HeadSpace = new ItemsMojeAplikacie();

              HeadSpace.ida_spo_user_logins_mobile = "";
              HeadSpace.platforma_operacneho_systemu = "";
              HeadSpace.model_zariadenia = "";
              HeadSpace.datum_aktivacie = "";

              items.add(HeadSpace);
            }

            for (int i = 0; i < jArray.length(); i++) {
              JSONObject jObj = jArray.getJSONObject(i);

              ItemsMojeAplikacie itemsMojeAplikacie = new ItemsMojeAplikacie();

              itemsMojeAplikacie.ida_spo_user_logins_mobile = jObj.getString("ida_spo_user_logins_mobile");
              itemsMojeAplikacie.platforma_operacneho_systemu = jObj.getString("platforma_operacneho_systemu");
              itemsMojeAplikacie.model_zariadenia = jObj.getString("model_zariadenia");
              itemsMojeAplikacie.datum_aktivacie = jObj.getString("datum_aktivacie");

              items.add(itemsMojeAplikacie);
            }

            // The adapter is attached only after all rows are added, so an empty data array shows
            // just the blank top item.
            setListAdapter(adapter);

          } catch (JSONException e) {
            e.printStackTrace();

            ItemsNotifier notifificationItem = new ItemsNotifier();
            notifificationItem.ikona = "ziadne_zaznamy";
            notifificationItem.notifikacia = "Nenašli sa žiadne záznamy.";
            itemsNotifier.add(notifificationItem);

            setListAdapter(adapterNotifier);
          }

        } else {
          ItemsNotifier notifificationItem = new ItemsNotifier();
          notifificationItem.ikona = "bez_pripojenia";
          notifificationItem.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
          itemsNotifier.add(notifificationItem);

          setListAdapter(adapterNotifier);
        }

      } // end onPostExecute

    } // end JSONParseMojeAplikacie

  } // end MojeAplikacieFragment

  /**
   * Non-static inner class so that getItem can read the activity's current keys.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * One page only; getItem returns null for any other position.
     */
    private int NUM_ITEMS = 1;

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    } // end SectionsPagerAdapter

    @Override
    public int getCount() {
      return NUM_ITEMS;
    } // end getCount

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;

      Bundle sekciaFragmentSettings_Bundle = new Bundle();
      sekciaFragmentSettings_Bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
      sekciaFragmentSettings_Bundle.putString("sSifrovaciKluc", sSifrovaciKluc);

      switch (position) {
        case 0:
          fragment = new MojeAplikacieFragment();
          fragment.setArguments(sekciaFragmentSettings_Bundle);
          break;
      } // end switch

      return fragment;
    } // end getItem

  } // end SectionsPagerAdapter

  /**
   * Runs on every return to the screen, including right after onCreate, so the consolidation
   * request is also sent on first display.
   */
  @Override
  public void onResume() {
    super.onResume();

    /*
        Overenie casovej platnosti vypnutia aplikacie v pozadi
    */
    if (LogoutTimer.logout(this) == true) {
      // The two other activities, held through static references, are finished along with this one
      // when the background time limit has passed.
      ActivityDochodkovyUcet.aActivity.finish();

      ActivityBezpecnost.aActivity.finish();

      finish();
    }
    /*
        Koniec - Overenie casovej platnosti vypnutia aplikacie v pozadi
    */

    // Overenie, ci sa natahuju data z webu
    if (JSONParseMojeAplikacieAsyncFetch == null || JSONParseMojeAplikacieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

      // Overenie, ci sa natahuju data z webu
      if (llcNahravam.getVisibility() == View.GONE) {

        // Keys are reread here because an earlier consolidation reply may have changed the stored
        // encryption key; the task is created after the read, so its request uses the fresh
        // values.
        SharedPreferences spPrefs_IsAuthenticated = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);

        // Ak je sporitel autentifikovany
        if (spPrefs_IsAuthenticated.getBoolean("autentifikovany", false) == true) {
          SQLiteDatabase db_SQLIdb = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

          Cursor kontoSporitela = db_SQLIdb.rawQuery("SELECT * FROM konto_sporitela", null);
          while (kontoSporitela.moveToNext()) {
            sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
            sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
          }

          db_SQLIdb.close();

          // Only an authenticated account triggers consolidation; in demo mode nothing is sent.
          JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
        } else {
          sAplikacnyKluc = "demo-verzia";
          sSifrovaciKluc = "demo-verzia";
        }

      }

    }

  } // end onResume

  @Override
  public void onPause() {
    // Records when the screen was left, so that the next onResume can decide whether to log out.
    super.onPause();

    /*
        Zapise aktualny casovy udaj
    */
    LogoutTimer.setTimestamp();
  } // end onPause

  @Override
  public void onStop() {
    super.onStop();

  } // end onStop

  @Override
  public void onDestroy() {
    super.onDestroy();

  } // end onDestroy

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true for every item, so any selection counts as handled; only the home arrow does
    // anything.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return true;
  } // end onOptionsItemSelected

  @Override
  public void onBackPressed() {
    // Overenie, ci sa natahuju data z webu
    if (JSONParseMojeAplikacieAsyncFetch == null || JSONParseMojeAplikacieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

      // Overenie, ci sa natahuju data z webu
      if (llcNahravam.getVisibility() == View.GONE) {
        // Back is ignored while the list fetch is running or the loading panel is visible.
        finish();
      }

    }

  } // end onBackPressed

  /**
   * Each reply row carries a status that selects one action, ok, oznamenie, zmena or deaktivacia;
   * rows with any other status are skipped.
   */
  private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

    /**
     * Built from the activity's keys at construction, in the same way as the list request but
     * without the application version.
     */
    private String
        s__objekt_id = String.valueOf(System.nanoTime()),
        s__plavajuci_kluc = String.valueOf(System.nanoTime()),
        s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
        s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php",
        s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    } // end onPreExecute

    @Override
    protected JSONObject doInBackground(String... args) {
      JSONParser jParser = new JSONParser();

      try {
        return jParser.getJSONFromUrl(s__url, "POST", s__params);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }

      return null;
    } // end doInBackground

    @Override
    protected void onPostExecute(JSONObject jObject) {
      super.onPostExecute(jObject);

      // Pokracujem s nastavovanim len ak je internetove pripojenie ok
      if (jObject != null && !jObject.toString().contains("bez_pripojenia")) {

        try {
          SQLiteDatabase db_SQLIdb;
          JSONObject jObj;

          JSONArray jArray = jObject.getJSONObject(s__objekt_id).getJSONArray("data");

          for (int i = 0; i < jArray.length(); i++) {
            jObj = jArray.getJSONObject(i);

            if (jObj.getString("status").equals("ok") == true) {
              db_SQLIdb = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

              // The UPDATE has no WHERE clause, so it sets the name on every row of
              // konto_sporitela.
              db_SQLIdb.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{jObj.getString("meno_sporitela")});

              db_SQLIdb.close();
            } // end IF

            else if (jObj.getString("status").equals("oznamenie") == true) {
              // notifikacia_pre_modul is a semicolon-separated list of module names, and the
              // snackbar appears only when one entry equals moje_aplikacie exactly, e.g.
              // a;moje_aplikacie matches but moje_aplikacie_x does not.
              List<String> items = Arrays.asList(jObj.getString("notifikacia_pre_modul").split(";"));
              if (items.contains("moje_aplikacie") == true) {
                snackBarNotifier(jObj.getString("notifikacia_popis"), jObj.getString("akcia_typ"), jObj.getString("akcia_popisok"), jObj.getString("akcia_uri"));
              }
            } // end ELSE IF

            else if (jObj.getString("status").equals("zmena") == true) {
              db_SQLIdb = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

              // Stores the new encryption key and name, then updates the field so that later
              // requests built in this activity hash with the new key.
              db_SQLIdb.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{jObj.getString("sifrovaci_kluc"), jObj.getString("meno_sporitela")});

              db_SQLIdb.close();

              sSifrovaciKluc = jObj.getString("sifrovaci_kluc");

              // An empty action type means the snackbar gets no action button.
              snackBarNotifier(jObj.getString("notifikacia_popis"), "", "", "");

            } // end ELSE IF

            else if (jObj.getString("status").equals("deaktivacia") == true) {
              // Closes this screen together with the two screens held statically.
              ActivityDochodkovyUcet.aActivity.finish();

              ActivityBezpecnost.aActivity.finish();

              finish();
            } // end ELSE IF

          } // end FOR

        } catch (JSONException e) {
          e.printStackTrace();

        } // end catch

      } // end IF

    } // end onPostExecute

  } // end JSONParseKonsolidaciaUdajovAplikacie

  public void snackBarNotifier(String notifikacia_popis, String akcia_typ, String akcia_popisok, String akcia_uri) {

    // Anchored to the pager, so onCreate must already have set it.
    Snackbar snackbar = Snackbar.make(mViewPager, notifikacia_popis, Snackbar.LENGTH_LONG);

    /*
        Vonkajsia vrstva
    */
    // Snackbar layout params
    ViewGroup.MarginLayoutParams snackbarLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
    // setMargins takes pixels, so the gap is 24 px on each side whatever the screen density.
    snackbarLayoutParams.setMargins(24, 24, 24, 24);

    View snackbarView = snackbar.getView();

    // Snackbar background
    snackbarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));

    // Nastavenie vlastnosti vrstvy
    snackbarView.setLayoutParams(snackbarLayoutParams);

    // Nastavenie pozicie Z vrstvy
    snackbarView.setZ(200);
    /*
        Koniec - Vonkajsia vrstva
    */

    /*
        Vnutorna vrstva
    */
    // Snackbar text
    TextView snackbarTexView = snackbarView.findViewById(R.id.snackbar_text);
    // Lets long server messages wrap over up to 20 lines.
    snackbarTexView.setMaxLines(20);
    /*
        Koniec - Vnutorna vrstva
    */

    if (akcia_typ.isEmpty() == false) {
      snackbar.setAction(akcia_popisok, new SnackBarNotifierActionListener(akcia_typ, akcia_uri));
    }

    // setDuration(4000) replaces the LENGTH_LONG passed to make, so the snackbar shows for 4000
    // ms.
    snackbar
        .setDuration(4000)
        .show();

  } // end snackBarNotifier

  /**
   * Opens the URI carried by a server notice; the action type chooses the intent and the scheme
   * prefix.
   */
  public class SnackBarNotifierActionListener implements View.OnClickListener {

    private String
        s__action,
        s__uri;

    public SnackBarNotifierActionListener(String s__action, String s__uri) {
      this.s__action = s__action;
      this.s__uri = s__uri;
    } // end SnackBarNotifierActionListener

    @Override
    public void onClick(View v) {

      try {
      if (s__action.equals("market__web") == true) {
        // For market__web the URI holds two alternatives separated by a semicolon: the first is
        // tried, and if no app can open it, the second.
        String[] a = s__uri.split(";");

        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a[0].toString())));
        } catch (ActivityNotFoundException anfe) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a[1].toString())));
        }
      } // end IF

      else if (s__action.equals("web") == true) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
      } // end ELSE IF

      else if (s__action.equals("mailto") == true) {
        // mailto and tel prepend their scheme, so the server sends only the address or the number.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
      } // end ELSE IF

      else if (s__action.equals("tel") == true) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
      } // end ELSE IF
      } catch (ActivityNotFoundException e) {
        // When no handler is found, including for the market__web fallback, the error is logged
        // and nothing opens; an unknown action type does nothing.
        e.printStackTrace();
      }

    } // end onClick

  } // end SnackBarNotifierActionListener

} // end ActivityMojeAplikacie
