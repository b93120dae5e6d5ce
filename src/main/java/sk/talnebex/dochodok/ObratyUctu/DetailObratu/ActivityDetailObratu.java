/*
 * Shows the detail of one account transaction on a single-page ViewPager. onCreate loads the
 * application key and encryption key from the local SQLite table when the authenticated flag is
 * set, or demo values otherwise, reads the transaction id from preferences and builds the pager.
 * The pager's only fragment receives copies of these three values, posts them to the server in a
 * background task and lists the returned rows, or shows one notice row. onResume checks the logout
 * timer and, while no detail fetch is running, reloads the keys and starts a consolidation
 * request. Its reply can rename the saver, change the encryption key, show a snackbar or close
 * this screen and two parent screens.
 */
package sk.talnebex.dochodok.ObratyUctu.DetailObratu;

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
import sk.talnebex.dochodok.ObratyUctu.ActivityObratyUctu;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityDetailObratu extends AppCompatActivity {

    /**
     * These initial values stay in place when the konto_sporitela table returns no rows, because
     * the read loop then never runs.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    private String sObratUctuId = null;

    /**
     * Static, so the most recently started consolidation task stays reachable after this activity
     * instance is gone.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences shared_pref;

        shared_pref = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        Boolean autentifikovany = shared_pref.getBoolean("autentifikovany", false);

        if (autentifikovany) {
            String database_meno = "msporitel";
            SQLiteDatabase mDatabase;
            Cursor mCursor;
            mDatabase = openOrCreateDatabase(database_meno, Context.MODE_PRIVATE, null);
            // Every row overwrites both keys, so with several rows the last row wins.
            mCursor = mDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            while (mCursor.moveToNext()) {
                sAplikacnyKluc = mCursor.getString(mCursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = mCursor.getString(mCursor.getColumnIndex("sifrovaci_kluc"));
            }
            mDatabase.close();
        } else {
            // In demo mode no database is read, and onResume starts no consolidation request.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        shared_pref = getSharedPreferences("msporitel__obraty_uctu__detail_obratu", Context.MODE_PRIVATE);
        // Null when the preference is missing; string concatenation then sends the literal text
        // obrat_uctu_id=null.
        sObratUctuId = shared_pref.getString("obrat_uctu_id", null);

        setContentView(R.layout.obraty_uctu__detail_obratu__activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.obraty_uctu__detail_obratu__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // Created only after the keys and id are loaded, because getItem copies the field values
        // at that moment into the fragment's arguments.
        mSectionsPagerAdapterDetailObratu = new SectionsPagerAdapterDetailObratu(getSupportFragmentManager());

        mViewPagerDetailObratu = (ViewPager) findViewById(R.id.obraty_uctu__detail_obratu__activity__customViewPagerDetailObratu);
        mViewPagerDetailObratu.setAdapter(mSectionsPagerAdapterDetailObratu);

    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() only schedules closing, so the rest of onResume still runs in this call. The
        // two parent activities are closed through their static references.
        if (LogoutTimer.logout(this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityObratyUctu.aActivity.finish();
            this.finish();
        }

        // This checks the fragment's detail task, not the consolidation task. A consolidation
        // request starts when the detail task is absent, PENDING or FINISHED.
        if (JSONParseDetailObratuAsyncFetch == null ||
                JSONParseDetailObratuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

            SharedPreferences shared_pref;

            shared_pref = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            Boolean autentifikovany = shared_pref.getBoolean("autentifikovany", false);

            if (autentifikovany) {
                String database_meno = "msporitel";
                SQLiteDatabase mDatabase;
                Cursor mCursor;
                // The keys are reloaded before the task is built, because its field initializers
                // read sSifrovaciKluc at construction, for example a key that was changed by an
                // earlier "zmena" reply.
                mDatabase = openOrCreateDatabase(database_meno, Context.MODE_PRIVATE, null);
                mCursor = mDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
                while (mCursor.moveToNext()) {
                    sAplikacnyKluc = mCursor.getString(mCursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = mCursor.getString(mCursor.getColumnIndex("sifrovaci_kluc"));
                }
                mDatabase.close();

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
        // A timestamp is taken on each pause, before the next onResume asks LogoutTimer.logout
        // whether to close the screens.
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
        // The Up arrow goes through onBackPressed, so it is blocked by the same running-fetch
        // guard. The method returns true for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the detail fetch is RUNNING, back presses are ignored and the screen stays open.
        if (JSONParseDetailObratuAsyncFetch == null ||
                JSONParseDetailObratuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            finish();
        }
    }

    /**
     * The snackbar is anchored to the pager. The margins of 24 are in pixels, and text may wrap to
     * 20 lines. An action is added only when action__type is non-empty. setDuration(4000) replaces
     * LENGTH_LONG with 4000 ms.
     */
    public void snackBarNotifier(String notification, String action__type, String action__label, String action__uri) {
        Snackbar mSnackBar = Snackbar.make(mViewPagerDetailObratu, notification, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams params1 =
                (ViewGroup.MarginLayoutParams) mSnackBar.getView().getLayoutParams();
        params1.setMargins(24, 24, 24, 24);
        View sbView = mSnackBar.getView();
        sbView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        sbView.setLayoutParams(params1);
        sbView.setZ(200);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(20);
        if (!action__type.isEmpty()) {
            mSnackBar.setAction(action__label, new SnackBarNotifierActionListener(action__type, action__uri));
        }
        mSnackBar.setDuration(4000)
                .show();
    }

    /**
     * Maps an action type to an Intent. "market__web" takes a uri of the form "first;second" and
     * falls back to second when no app handles first. "web" opens the uri as given, "mailto" and
     * "tel" add their scheme prefix, and unknown types do nothing.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action = "";
        private String s__uri = "";

        public SnackBarNotifierActionListener(String action, String uri) {
            this.s__action = action;
            this.s__uri = uri;
        }

        @Override
        public void onClick(View v) {
            try{
            if (this.s__action.equals("market__web")) {
                String[] s__uri_list = this.s__uri.split(";");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri_list[0].toString())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri_list[1].toString())));
                }
            } else if (this.s__action.equals("web")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.s__uri.toString())));
            } else if (this.s__action.equals("mailto")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + this.s__uri.toString())));
            } else if (this.s__action.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        /**
         * Two separate nanoTime reads. objekt_id keys the reply object, and plavajuci_kluc is
         * hashed together with the encryption key, so the key itself is never put into the
         * parameters. All of these fields are fixed when the task is constructed.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id
                + "&aplikacny_kluc=" + sAplikacnyKluc
                + "&plavajuci_kluc=" + s__plavajuci_kluc
                + "&odtlacok_klucov=" + s__odtlacok_klucov;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null on URL or URI errors; any other outcome depends on JSONParser.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            try {
                JSONObject json = jParser.getJSONFromUrl(this.s__url, "POST", this.s__params);
                return json;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {

                // Any occurrence of "bez_pripojenia" anywhere in the serialized reply skips all
                // processing.
                if (!json.toString().contains("bez_pripojenia")) {

                    try {
                        // The reply object is keyed by the objekt_id that was sent. A missing key
                        // throws JSONException, which ends processing, and items already handled
                        // stay applied.
                        JSONObject jsonObjekt = json.getJSONObject(this.s__objekt_id);
                        JSONArray jArray = jsonObjekt.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = jArray.getJSONObject(i);

                            // The UPDATE has no WHERE clause, so every row of konto_sporitela gets
                            // the new name.
                            if (jObject.getString("status").equals("ok")) {

                                SQLiteDatabase database = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                                database.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?",
                                        new Object[]{jObject.getString("meno_sporitela")});
                                database.close();

                            } else if (jObject.getString("status").equals("oznamenie")) {

                                // The notice shows only when the semicolon-separated module list
                                // contains this module, for example "prehlad;detail_obratu".
                                if (Arrays.asList(jObject.getString("notifikacia_pre_modul").split(";")).contains("detail_obratu")) {
                                    snackBarNotifier(jObject.getString("notifikacia_popis"), jObject.getString("akcia_typ"), jObject.getString("akcia_popisok"), jObject.getString("akcia_uri"));
                                }

                            } else if (jObject.getString("status").equals("zmena")) {

                                SQLiteDatabase database = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

                                // Stores the new key both in the database and in the field, so
                                // later requests hash with it. The fragment's arguments keep the
                                // key copied when it was created.
                                database.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?" +
                                        ",meno_sporitela = ?",
                                        new Object[]{jObject.getString("sifrovaci_kluc"), jObject.getString("meno_sporitela")});

                                database.close();

                                ActivityDetailObratu.this.sSifrovaciKluc = jObject.getString("sifrovaci_kluc");

                                snackBarNotifier(jObject.getString("notifikacia_popis"), "", "", "");

                            } else if (jObject.getString("status").equals("deaktivacia")) {

                                // Closes both parent screens and this one.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityObratyUctu.aActivity.finish();

                                ActivityDetailObratu.this.finish();

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    private SectionsPagerAdapterDetailObratu mSectionsPagerAdapterDetailObratu;
    private ViewPager mViewPagerDetailObratu;

    /**
     * Set by the fragment's onCreate and read by onResume and onBackPressed to detect a running
     * detail fetch.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseDetailObratuAsyncFetch;

    public class SectionsPagerAdapterDetailObratu extends FragmentPagerAdapter {

        /**
         * Exactly one page, so getItem is only called with position 0 and the null default is
         * never returned to the pager.
         */
        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterDetailObratu(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new DetailObratuFragment();
                    Bundle args = new Bundle();

                    args.putString("sAplikacnyKluc", ActivityDetailObratu.this.sAplikacnyKluc);
                    args.putString("sSifrovaciKluc", ActivityDetailObratu.this.sSifrovaciKluc);
                    args.putString("sObratUctuId", ActivityDetailObratu.this.sObratUctuId);

                    fragment.setArguments(args);

                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

    }

    /**
     * Static, so it holds no reference to the activity and gets its values only through its
     * arguments bundle.
     */
    public static class DetailObratuFragment extends ListFragment {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sObratUctuId;

        /**
         * A null bundle leaves all three fields null, and they are then sent as "null" in the
         * request.
         */
        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                this.sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                this.sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                this.sObratUctuId = bundle.getString("sObratUctuId");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            readBundle(getArguments());

            // The fetch starts on every creation of the fragment, including recreation, and the
            // task is stored in the activity's static field.
            JSONParseDetailObratuAsyncFetch = new JSONParseDetailObratu().execute();
        }

        @Override
        public void onResume() {
            super.onResume();

            // getListView is available here because the view exists by onResume; the divider
            // height of 0 hides row separators.
            getListView().setDividerHeight(0);

        }

        private class JSONParseDetailObratu extends AsyncTask<String, String, JSONObject> {

            /**
             * Both adapters are bound to getActivity() when the task is constructed. Only one of
             * them is later set on the list.
             */
            ArrayList<ItemsDetailObratu> items = new ArrayList<ItemsDetailObratu>();
            ListAdapterDetailObratu adapter = new ListAdapterDetailObratu(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";

            private String s__url = "obraty_uctu/detail_obratu/detail_obratu__list.php";
            /**
             * Same signing scheme as the consolidation request, plus the app version and the
             * transaction id.
             */
            private String s__params = "objekt_id=" + s__objekt_id
                    + "&aplikacny_kluc=" + sAplikacnyKluc
                    + "&plavajuci_kluc=" + s__plavajuci_kluc
                    + "&odtlacok_klucov=" + s__odtlacok_klucov
                    + "&aplikacia_verzia=" + s__aplikacia_verzia
                    + "&obrat_uctu_id=" + sObratUctuId;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected JSONObject doInBackground(String... args) {
                JSONParser jParser = new JSONParser();
                try {
                    JSONObject json = jParser.getJSONFromUrl(this.s__url, "POST", this.s__params);
                    return json;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && !json.toString().contains("bez_pripojenia")) {

                    try {
                        // Each row maps its JSON keys onto one item; the key "obdobie" fills
                        // obdobie_odvodu_do_socialnej_poistovne. An empty data array still sets
                        // the empty adapter, so no notice row appears.
                        JSONObject jsonObjekt = json.getJSONObject(this.s__objekt_id);
                        JSONArray jArray = jsonObjekt.getJSONArray("data");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = jArray.getJSONObject(i);

                            ItemsDetailObratu itemsDetailObratu = new ItemsDetailObratu();

                            itemsDetailObratu.datum_pripisania = jObject.getString("datum_pripisania");
                            itemsDetailObratu.ciastka = jObject.getString("ciastka");
                            itemsDetailObratu.mena = jObject.getString("mena");
                            itemsDetailObratu.druh_fondu = jObject.getString("druh_fondu");
                            itemsDetailObratu.typ_transakcie = jObject.getString("typ_transakcie");
                            itemsDetailObratu.obdobie_odvodu_do_socialnej_poistovne = jObject.getString("obdobie");
                            itemsDetailObratu.pocet_dj = jObject.getString("pocet_dj");
                            itemsDetailObratu.datum_kurzu = jObject.getString("datum_kurzu");
                            itemsDetailObratu.hodnota_dj = jObject.getString("hodnota_dj");

                            items.add(itemsDetailObratu);

                        }
                        // Reached only if every row parsed. A missing key in any row jumps to the
                        // catch, and the rows parsed before it are not shown.
                        setListAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        ItemsNotifier itemsNotifierDataEmpty = new ItemsNotifier();

                        // Shows one "no records found" row instead of the list.
                        itemsNotifierDataEmpty.ikona = "ziadne_zaznamy";
                        itemsNotifierDataEmpty.notifikacia = "Nenašli sa žiadne záznamy.";

                        itemsNotifier.add(itemsNotifierDataEmpty);
                        setListAdapter(adapterNotifier);
                    }

                } else {

                    ItemsNotifier itemsNotifierAgain = new ItemsNotifier();

                    // Used for a null reply or the offline marker, and asks the user to check the
                    // connection and retry.
                    itemsNotifierAgain.ikona = "bez_pripojenia";
                    itemsNotifierAgain.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";

                    itemsNotifier.add(itemsNotifierAgain);
                    setListAdapter(adapterNotifier);
                }
            }
        }
    }

}
