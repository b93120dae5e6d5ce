/*
 * Shows a security screen with one list page, filled from a server list of module names, while a
 * second background request on each resume syncs account data. onCreate reads the application and
 * encryption keys from the local konto_sporitela table, or uses demo values when the user is not
 * authenticated. The pager adapter passes these keys in a bundle to BezpecnostFragment, which
 * starts JSONParseBezpecnost from its onCreate. onResume checks the logout timer, clears the
 * PIN-change preferences and, when authenticated, reloads the keys and launches
 * JSONParseKonsolidaciaUdajovAplikacie. That task's results may rename the saver, replace the
 * encryption key, show a snackbar or close this and the account screen.
 */
package sk.talnebex.dochodok.Bezpecnost;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.ItemsNotifier;
import sk.talnebex.dochodok.ApplicationSpecifics.ListAdapterNotifier;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityBezpecnost extends AppCompatActivity {
    /**
     * Assigned to this instance as the first step of onCreate, before super.onCreate, so it points
     * at the most recently created instance.
     */
    public static Activity aActivity;
    /**
     * Holds the list request started by BezpecnostFragment; onResume and onBackPressed treat a
     * RUNNING status as busy, skipping the refresh and ignoring back respectively.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseBezpecnostAsyncFetch;
    /**
     * Holds the latest consolidation task started from onResume; a new task object replaces it on
     * each authenticated resume.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    /**
     * Placeholders replaced in onCreate, either with values from konto_sporitela or with demo
     * values; they feed the fragment bundle and the request parameters.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";

    private static SectionsPagerAdapter      mSectionsPagerAdapter;
    private static ViewPager                 mViewPager;

    /**
     * The authenticated flag in the msporitel__zakladna_obrazovka preferences decides whether the
     * keys come from the database or are demo values.
     */
    @Override protected void onCreate(Bundle savedInstanceState) { aActivity = this; super.onCreate(savedInstanceState);
        if (getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false)) {
            SQLiteDatabase user_db = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
            Cursor user_db_cursor = user_db.rawQuery("SELECT * FROM konto_sporitela", null);
            // Each row overwrites both keys, so the last row returned wins; an empty table leaves
            // the placeholders in place.
            while (user_db_cursor.moveToNext()) {
                sAplikacnyKluc = user_db_cursor.getString(user_db_cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = user_db_cursor.getString(user_db_cursor.getColumnIndex("sifrovaci_kluc"));
            }
            user_db.close();
        } else  {
            // Without authentication both keys are set to demo values, and onResume then starts no
            // consolidation request.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }
        // The view is built only after the keys are known, because getItem copies the current key
        // values into the fragment arguments when the page is first created.
        setContentView(R.layout.bezpecnost__activity);
        Toolbar  toolbar = (Toolbar) findViewById(R.id.bezpecnost__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        // nastavenie adaptera s fragmentami
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // nastavenie fregmentov
        mViewPager = (ViewPager) findViewById(R.id.bezpecnost__activity__customViewPager); mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override public void onResume() { super.onResume();
        // When LogoutTimer reports a timeout, both the account screen and this one are finished.
        if (LogoutTimer.logout(this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            this.finish();
        }
        // While the list request is still running, the whole refresh is skipped: preferences, keys
        // and the consolidation request stay as they are.
        if (JSONParseBezpecnostAsyncFetch != null && JSONParseBezpecnostAsyncFetch.getStatus() == AsyncTask.Status.RUNNING) { /*stop*/ } else {
            // commit() writes synchronously, so every value stored under
            // msporitel__bezpecnost__zmena_pin is gone before anything else reads it after a
            // resume.
            SharedPreferences zmena_pin = getSharedPreferences("msporitel__bezpecnost__zmena_pin", 0); zmena_pin.edit().clear().commit();
            if (getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false)) {
                SQLiteDatabase user_db = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                Cursor user_db_cursor = user_db.rawQuery("SELECT * FROM konto_sporitela", null);
                while (user_db_cursor.moveToNext()) {
                    sAplikacnyKluc = user_db_cursor.getString(user_db_cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = user_db_cursor.getString(user_db_cursor.getColumnIndex("sifrovaci_kluc"));
                }
                user_db.close();
                // Started only after the keys are reloaded, because the task's field initializers
                // hash sSifrovaciKluc when the task object is constructed.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else  {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    @Override public void onPause() { super.onPause();
        // Stores a timestamp through LogoutTimer when leaving; onResume then asks
        // LogoutTimer.logout whether to close.
        LogoutTimer.setTimestamp(); }

    @Override public void onStop() { super.onStop(); }

    @Override public void onDestroy() { super.onDestroy(); }

    /**
     * The toolbar arrow goes through onBackPressed, so it follows the same running-request guard;
     * true is returned for every item, handled or not.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) { int id = item.getItemId(); if (id == android.R.id.home) { this.onBackPressed(); } return true; }

    /**
     * Back does nothing while the list request is RUNNING; in any other state, including before
     * the fragment has started it, the screen finishes.
     */
    @Override public void onBackPressed() { if (JSONParseBezpecnostAsyncFetch != null && JSONParseBezpecnostAsyncFetch.getStatus() == AsyncTask.Status.RUNNING) {} else { this.finish(); } }

    /**
     * Builds a snackbar anchored to the pager, with a custom background, margins, elevation and
     * room for up to 20 text lines. An empty akcia_typ means no action button. Otherwise, the
     * label opens the type and URI through SnackBarNotifierActionListener. The LENGTH_LONG given
     * to make is replaced by a 4000 ms duration just before showing.
     */
    public void snackBarNotifier(String         notifikacia_popis,
                                 String         akcia_typ,
                                 String         akcia_popisok,
                                 String         akcia_uri) {
        // vytvor novu Snackbar
        final Snackbar s = Snackbar.make(mViewPager, notifikacia_popis, Snackbar.LENGTH_LONG);
        // nastav vzhlad Snackbaru
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) s.getView().getLayoutParams();
        // setMargins takes pixels, so the 24 is not scaled by screen density.
        params.setMargins(24,24,24,24);
        // tvar Snackbaru
        final View v = s.getView(); v.setBackground(getDrawable(R.drawable.snackbar_shape_background)); v.setLayoutParams(params); v.setZ(200);
        // text v Snackbare
        final TextView tv = (TextView) v.findViewById(R.id.snackbar_text); tv.setMaxLines(20);
        // akcia
        if (akcia_typ.isEmpty()) {} else { s.setAction(akcia_popisok, new SnackBarNotifierActionListener(akcia_typ, akcia_uri)); }
        // zobraz Snackbar
        s.setDuration(4000).show(); }

    /**
     * Maps an action type from a server notice to an intent, keeping the type and URI given at
     * construction.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action;
        private String s__uri;

        public SnackBarNotifierActionListener(String action, String uri) { super();
            // typ akcie
            this.s__action = action;
            // adresa uri
            this.s__uri = uri; }

        /**
         * For market__web the URI holds two addresses separated by ';': the first is tried, and if
         * no activity handles it the second is opened; for example "a;b" tries a, then b. For
         * mailto and tel the prefix is added here, so the URI carries only the address or number.
         * Unknown types do nothing, and an ActivityNotFoundException from the other branches or
         * from the fallback is caught and printed.
         */
        @Override public void onClick(View v) { try { if      (s__action.equals("market__web")) { String[] uri = s__uri.split(";"); try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri[0].toString()))); } catch (ActivityNotFoundException anfe) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri[1].toString()))); } }
                                   else if (s__action.equals("web"))        { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));       }
                                   else if (s__action.equals("mailto"))     { startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));  }
                                   else if (s__action.equals("tel"))        { startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));    } } catch (ActivityNotFoundException e) { e.printStackTrace(); } }
    }

    /**
     * Pager adapter limited to a single page holding the module list.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter  {
                   private int                  NUM_ITEMS = 1;

        public SectionsPagerAdapter(FragmentManager fm) { super(fm); }

        @Override public int getCount() {
            // pocet fragmentov
            return NUM_ITEMS; }

        /**
         * Each call builds a fresh bundle from the activity's current key fields; only position 0
         * has a fragment, and getCount keeps the pager to that position.
         */
        @Override public Fragment getItem(int position) { Bundle bundle = new Bundle();
            // nastaveniae premennych
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            Fragment fragment = null;
            switch (position) {
                case  0: fragment = new BezpecnostFragment(); fragment.setArguments(bundle);
                    break;
            } return fragment;
        }
    }

    /**
     * Posts the saver's keys for a sync and applies each returned entry by its status. All fields
     * are initialized when the task is constructed, so they use the key values held at that
     * moment.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        /**
         * A nanoTime value used as the request id; the response is expected to wrap its data under
         * the same id, which onPostExecute looks up.
         */
        private String          s__objekt_id                = String.valueOf(System.nanoTime());

        private String          s__plavajuci_kluc           = String.valueOf(System.nanoTime());
        /**
         * Only a hash of a fresh nanoTime value joined with the encryption key is sent, never the
         * encryption key itself; each task gets new values.
         */
        private String          s__odtlacok_klucov          = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        private String          s__url    = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * The form-encoded POST body, built once at construction from the id, application key,
         * floating key and fingerprint.
         */
        private String          s__params = "objekt_id="                  + this.s__objekt_id             +
                                            "&aplikacny_kluc="            + sAplikacnyKluc                +
                                            "&plavajuci_kluc="            + this.s__plavajuci_kluc        +
                                            "&odtlacok_klucov="           + this.s__odtlacok_klucov       ;

        public JSONParseKonsolidaciaUdajovAplikacie() { }

        @Override protected void onPreExecute() { super.onPreExecute(); }

        /**
         * Returns null when the URL or URI is malformed, which onPostExecute treats the same as
         * having no connection.
         */
        @Override protected JSONObject doInBackground(String... args) { JSONParser jParser = new JSONParser();

            // Nacitanie JSON objektu z URL
            try {
                return jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } return null;
        }

        @Override protected void onPostExecute(JSONObject json) { super.onPostExecute(json);
            // A null result or one whose text contains bez_pripojenia anywhere is ignored, with no
            // message to the user.
            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {
                    // Ziskaj data
                    JSONArray dataObjekty = json.getJSONObject(this.s__objekt_id).getJSONArray("data");
                    for (int i = 0; i < dataObjekty.length(); i++) {
                        JSONObject dataObjekt = dataObjekty.getJSONObject(i);
                        // The UPDATE has no WHERE clause, so the saver name is written to every
                        // row of konto_sporitela.
                        if (dataObjekt.getString("status").equals("ok")) {
                            // databaza
                            SQLiteDatabase app_db = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                            // zmen udaje
                            app_db.execSQL("UPDATE konto_sporitela SET "          +
                                                "meno_sporitela = ?", new Object[] { dataObjekt.getString("meno_sporitela") });
                            // uzatvor aplikacnu databazu
                            app_db.close();
                        } else if (dataObjekt.getString("status").equals("oznamenie")) {
                            // The notice is shown only when the module list, split on ';', holds
                            // exactly bezpecnost; for example "domov;bezpecnost" shows it, while
                            // "bezpecnost2" does not.
                            if (Arrays.asList(dataObjekt.getString("notifikacia_pre_modul").split(";")).contains("bezpecnost")) { snackBarNotifier(dataObjekt.getString("notifikacia_popis"), dataObjekt.getString("akcia_typ"), dataObjekt.getString("akcia_popisok"), dataObjekt.getString("akcia_uri")); } }
                        else if (dataObjekt.getString("status").equals("zmena")) {
                            // databaza
                            SQLiteDatabase app_db = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null); String sifrovaci_kluc = dataObjekt.getString("sifrovaci_kluc");
                            // zmen udaje
                            app_db.execSQL("UPDATE konto_sporitela SET "                      +
                                                "sifrovaci_kluc = ?"                          +
                                                ",meno_sporitela = ?", new Object[] { sifrovaci_kluc, dataObjekt.getString("meno_sporitela") });
                            // uzatvor aplikacnu databazu
                            app_db.close(); sSifrovaciKluc = dataObjekt.getString("sifrovaci_kluc");
                            // The key field is also replaced in memory, so tasks created later
                            // hash with the new key; the notice is shown without an action button.
                            snackBarNotifier(dataObjekt.getString("notifikacia_popis"), "", "", "");
                        } else if (dataObjekt.getString("status").equals("deaktivacia")) {
                            // Deactivation closes both the account screen and this one.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityBezpecnost.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets the keys from its arguments and starts the list request as soon as it is created,
     * before its view exists; the request sets the list adapter when it completes.
     */
    public static class BezpecnostFragment extends ListFragment {
        private String                    sAplikacnyKluc;
        private String                    sSifrovaciKluc;

        /**
         * With no bundle both keys stay null and are concatenated as such into the request.
         */
        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
            }
        }

        @Override public void onCreate(Bundle b) { super.onCreate(b);
            // preberanie premennych
            readBundle(getArguments());
            // Published to the activity's static field, so onResume and onBackPressed can see that
            // it is running.
            ActivityBezpecnost.JSONParseBezpecnostAsyncFetch = new JSONParseBezpecnost().execute();
        }

        @Override public void onResume() {
            super.onResume();
            // odstran oddelovac
            getListView().setDividerHeight(0);
        }

        /**
         * Requests the module list and fills one of two adapters, both bound to getActivity() when
         * the task is constructed: the module adapter on success, or the notifier adapter for a
         * message.
         */
        private class JSONParseBezpecnost extends AsyncTask<String, String, JSONObject> {
            ArrayList<ItemsBezpecnost>           items         = new ArrayList<ItemsBezpecnost>();
            ListAdapterBezpecnost                adapter       = new ListAdapterBezpecnost(getActivity(), items);

            ArrayList<ItemsNotifier>             items_notifier   = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier                  adapter_notifier = new ListAdapterNotifier(getActivity(), items_notifier);

                   private String                s__objekt_id            = String.valueOf(System.nanoTime());

                   private String                s__plavajuci_kluc       = String.valueOf(System.nanoTime());
                   /**
                    * Hashes with the key taken from the fragment's bundle, not the activity field.
                    */
                   private String                s__odtlacok_klucov      = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                   private String                s__aplikacia_verzia     = "1.0.62";

                   private String                s__url    = "bezpecnost/bezpecnost__list.php";
                   /**
                    * Same form as the sync request, plus the application version.
                    */
                   private String                s__params = "objekt_id="                  + this.s__objekt_id             +
                                                             "&aplikacny_kluc="            + sAplikacnyKluc                +
                                                             "&plavajuci_kluc="            + this.s__plavajuci_kluc        +
                                                             "&odtlacok_klucov="           + this.s__odtlacok_klucov       +
                                                             "&aplikacia_verzia="          + this.s__aplikacia_verzia      ;

            public JSONParseBezpecnost() { }

            @Override protected void onPreExecute() { super.onPreExecute(); }

            @Override protected JSONObject doInBackground(String... args) { JSONParser jParser = new JSONParser();

                // Nacitanie JSON objektu z URL
                try {
                    return jParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } return null;
            }

            /**
             * There are three outcomes: a parsed list becomes the module adapter, a JSONException
             * shows a no-records message, and a null or offline result shows a connection message.
             */
            @Override protected void onPostExecute(JSONObject json) { super.onPostExecute(json);
                if (json != null && !json.toString().contains("bez_pripojenia")) {
                    try {
                        // Ziskaj data
                        JSONArray dataObjekty = json.getJSONObject(this.s__objekt_id).getJSONArray("data"); int i; int k;
                        // prazdna polozka pre hlavicku zoznamu
                        for (k = 0; k == 0; k++) {
                            final ItemsBezpecnost items_Bezpecnost = new ItemsBezpecnost();
                            items_Bezpecnost.nazov_modulu = "";
                            this.items.add(items_Bezpecnost);
                        }
                        for (i = 0; i < dataObjekty.length(); i++) {
                            JSONObject dataObjekt = dataObjekty.getJSONObject(i);
                            final ItemsBezpecnost items_Bezpecnost = new ItemsBezpecnost();
                            items_Bezpecnost.nazov_modulu = dataObjekt.getString("nazov_modulu");
                            this.items.add(items_Bezpecnost);
                        }
                            // nastav Adapter Listview-u
                            setListAdapter(adapter);
                    } catch (JSONException e) {
                        // Items added before the exception stay in the module list, but the
                        // notifier adapter replaces it on screen.
                        e.printStackTrace();
                        final ItemsNotifier items_notifier = new ItemsNotifier();
                        items_notifier.ikona = "ziadne_zaznamy";
                        items_notifier.notifikacia = "Nenašli sa žiadne záznamy.";
                        this.items_notifier.add(items_notifier);
                        setListAdapter(adapter_notifier);
                    }
                } else {
                    // Reached for a null result or a bez_pripojenia response; this asks the user
                    // to check the connection and try again.
                    final ItemsNotifier items_notifier = new ItemsNotifier();
                    items_notifier.ikona = "bez_pripojenia";
                    items_notifier.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    this.items_notifier.add(items_notifier);
                    setListAdapter(adapter_notifier);
                }
            }
        }
    }
}
