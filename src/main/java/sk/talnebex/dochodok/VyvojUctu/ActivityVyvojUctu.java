/*
 * Shows an account-development screen with two one-page ViewPagers, each hosting a ListFragment
 * that POSTs to a server script through JSONParser and fills its list from the returned "data"
 * array. The lower pager sits inside a bottom sheet that slides over the upper one. onCreate takes
 * sAplikacnyKluc and sSifrovaciKluc from the konto_sporitela table, or "demo-verzia", and takes
 * the period from msporitel__vyvoj_uctu; the pager adapters copy these into each fragment's
 * arguments. onResume, while neither list fetch is running, starts
 * JSONParseKonsolidaciaUdajovAplikacie, whose response may rewrite the local table, show a
 * snackbar or close the screens. The running fetches are held in static fields, so Up and Back do
 * nothing until they end.
 */
package sk.talnebex.dochodok.VyvojUctu;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.VyvojUctu.AdaptivnyVyvoj.ItemsAdaptivnyVyvoj;
import sk.talnebex.dochodok.VyvojUctu.AdaptivnyVyvoj.ListAdapterAdaptivnyVyvoj;
import sk.talnebex.dochodok.VyvojUctu.DetailnyVyvoj.ItemsDetailnyVyvoj;
import sk.talnebex.dochodok.VyvojUctu.DetailnyVyvoj.ListAdapterDetailnyVyvoj;

/**
 * The account's development: the period, its gain and a line chart on top, the detailed chart in the bottom sheet.
 * It is started without extras; the chosen period comes from msporitel__vyvoj_uctu, where the calendar of the
 * adaptive row stores it before it starts this screen again.
 */
public class ActivityVyvojUctu extends AppCompatActivity {

    /**
     * Set in onCreate for the newest instance; onSlide fades mViewPagerAdaptivnyVyvoj and
     * snackBarNotifier anchors its snackbar to it.
     */
    private static SectionsPagerAdapterAdaptivnyVyvoj mSectionsPagerAdapterAdaptivnyVyvoj;
    private static SectionsPagerAdapterDetailnyVyvoj mSectionsPagerAdapterDetailnyVyvoj;
    private static ViewPager mViewPagerAdaptivnyVyvoj, mViewPagerDetailnyVyvoj;
    /**
     * llcDetailnyVyvoj is the bottom sheet holding the detailed pager; a tap on llcGesto toggles
     * that sheet.
     */
    public static LinearLayoutCompat llcDetailnyVyvoj, llcGesto;
    public static BottomSheetBehavior<LinearLayoutCompat> bsbDetailnyVyvoj;

    /**
     * "NULL" and "0000" remain only for an authenticated user whose konto_sporitela table has no
     * rows.
     */
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000", sDatumOceneniaOd = null, sDatumOceneniaDo = null;

    /**
     * Holds the instance created last; onCreate sets it before anything else.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity aActivity = null;

    /**
     * Kept static so onResume, onOptionsItemSelected and onBackPressed can ask whether a fetch is
     * still RUNNING.
     */
    @SuppressLint("StaticFieldLeak")
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    @SuppressLint("StaticFieldLeak")
    public static AsyncTask<String, String, JSONObject> JSONParseAdaptivnyVyvojAsyncFetch,
                                                         JSONParseDetailnyVyvojAsyncFetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the field is set even when fragments are restored
        // during that call.
        aActivity = this;

        super.onCreate(savedInstanceState);

        // Unauthenticated users get "demo-verzia" as both keys.
        SharedPreferences SharedPrefEvidenciaDoPrihlasenia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        // Each row overwrites both keys, so with several rows the values of the last row are used.
        if (SharedPrefEvidenciaDoPrihlasenia.getBoolean("autentifikovany", false)) {
            SQLiteDatabase myDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor resultSet = myDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            while (resultSet.moveToNext()) {
                sAplikacnyKluc = resultSet.getString(resultSet.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = resultSet.getString(resultSet.getColumnIndex("sifrovaci_kluc"));
            }
            myDatabase.close();
        }else{
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        // The period chosen in the calendar; null (sent as "null") means the whole period.
        SharedPreferences SharedPrefEvidenciaVyvojaUctu = getSharedPreferences("msporitel__vyvoj_uctu", Context.MODE_PRIVATE);
        // The stored strings go unchanged into both fragments' request parameters through the
        // pager adapters.
        sDatumOceneniaOd = SharedPrefEvidenciaVyvojaUctu.getString("datum_ocenenia_od", null);
        sDatumOceneniaDo = SharedPrefEvidenciaVyvojaUctu.getString("datum_ocenenia_do", null);

        // The content view must be set before any findViewById below, or those lookups return
        // null.
        setContentView(R.layout.vyvoj_uctu__activity);

        Toolbar toolbar = findViewById(R.id.vyvoj_uctu__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // Both adapters share the support FragmentManager; creating each adapter's only page runs
        // that fragment's onCreate, which starts its fetch.
        mSectionsPagerAdapterAdaptivnyVyvoj = new SectionsPagerAdapterAdaptivnyVyvoj(getSupportFragmentManager());
        mSectionsPagerAdapterDetailnyVyvoj = new SectionsPagerAdapterDetailnyVyvoj(getSupportFragmentManager());
        mViewPagerAdaptivnyVyvoj = findViewById(R.id.vyvoj_uctu__activity__customViewPagerAdaptivnyVyvoj);
        mViewPagerAdaptivnyVyvoj.setAdapter(mSectionsPagerAdapterAdaptivnyVyvoj);
        mViewPagerDetailnyVyvoj = findViewById(R.id.vyvoj_uctu__activity__customViewPagerDetailnyVyvoj);
        mViewPagerDetailnyVyvoj.setAdapter(mSectionsPagerAdapterDetailnyVyvoj);
        // Lets the detailed pager take part in nested scrolling, which BottomSheetBehavior uses to
        // move the sheet together with its content.
        mViewPagerDetailnyVyvoj.setNestedScrollingEnabled(true);

        llcDetailnyVyvoj = findViewById(R.id.vyvoj_uctu__activity__linearLayoutCompatDetailnyVyvoj);
        // BottomSheetBehavior.from throws when the view's layout params carry no
        // BottomSheetBehavior, so the layout must declare this view as a bottom sheet.
        bsbDetailnyVyvoj = BottomSheetBehavior.from(llcDetailnyVyvoj);
        llcGesto = findViewById(R.id.vyvoj_uctu__activity__linearLayoutCompatGesto);
        llcGesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than expanded (collapsed, dragging, settling, hidden) makes the
                // tap expand the sheet.
                if (bsbDetailnyVyvoj.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bsbDetailnyVyvoj.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bsbDetailnyVyvoj.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });

        bsbDetailnyVyvoj.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {}

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // The same fading as on the sibling screens: a step of 0.01 per started 0.01 of the
                // slide up to 0.20, and the slide itself on top of it.
                if (slideOffset <= 0){
                    mViewPagerAdaptivnyVyvoj.setAlpha(1-slideOffset);
                }else{
                    // Worked example: slideOffset 0.053 gives ceil(5.3)/100 = 0.06, which is under
                    // the 0.20 cap, so alpha = 1 - 0.06 - 0.053 = 0.887; at 0.5 the cap applies
                    // and alpha = 1 - 0.20 - 0.5 = 0.30.
                    mViewPagerAdaptivnyVyvoj.setAlpha(1.0F - Math.min((float) Math.ceil(slideOffset * 100) / 100, 0.20F) - slideOffset);
                }

                // Elevation grows linearly with the slide, from 0 when collapsed to 300 at full
                // expansion (slideOffset 1).
                llcDetailnyVyvoj.setElevation(slideOffset * 300);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();

        // finish() does not return from onResume, so the checks below still run after both screens
        // have been asked to close.
        if (LogoutTimer.logout(this) == true){
            ActivityDochodkovyUcet.aActivity.finish();
            finish();
        }

        // PENDING and FINISHED both count as not running, so only a fetch that is actually in
        // progress blocks this block.
        if (ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

                SharedPreferences SharedPrefEvidenciaDoPrihlasenia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
                if (SharedPrefEvidenciaDoPrihlasenia.getBoolean("autentifikovany", false)) {
                    // The keys are read again on every resume, so a sifrovaci_kluc that an earlier
                    // "zmena" response stored in the table is used from then on.
                    SQLiteDatabase myDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                    Cursor resultSet = myDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
                    while (resultSet.moveToNext()) {
                        sAplikacnyKluc = resultSet.getString(resultSet.getColumnIndex("aplikacny_kluc"));
                        sSifrovaciKluc = resultSet.getString(resultSet.getColumnIndex("sifrovaci_kluc"));
                    }
                    myDatabase.close();

                    // Only authenticated users get this consolidation request; in the demo mode no
                    // notices, key changes or deactivation can arrive.
                    ActivityVyvojUctu.JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
                }else{
                    sAplikacnyKluc = "demo-verzia";
                    sSifrovaciKluc = "demo-verzia";
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the moment the screen was left, the counterpart of the LogoutTimer.logout check
        // in onResume.
        LogoutTimer.setTimestamp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is ignored while either list fetch runs; true is returned in every case, so the item
        // always counts as handled.
        if (ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if (item.getItemId() == android.R.id.home) {
                    onBackPressed();
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first collapses the detailed chart's sheet, then leaves once no fetch is running.
        if (bsbDetailnyVyvoj.getState() != BottomSheetBehavior.STATE_COLLAPSED){
            // A half-expanded, dragging or settling sheet is collapsed as well, since only the
            // exact collapsed state lets Back go on.
            bsbDetailnyVyvoj.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            // While a fetch runs, Back with a collapsed sheet does nothing.
            if (ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if (ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch == null || ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    finish();
                }
            }
        }

    }

    /**
     * Static nested class so the system can recreate the fragment with its arguments; it reads
     * keys and period only from those arguments and starts its fetch in onCreate.
     */
    public static class AdaptivnyVyvojFragment extends ListFragment {

        /**
         * These shadow the activity's fields and are filled only by readBundle; without arguments
         * they stay null.
         */
        private String sAplikacnyKluc, sSifrovaciKluc, sDatumOceneniaOd, sDatumOceneniaDo;

        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumOceneniaOd = bundle.getString("sDatumOceneniaOd");
                sDatumOceneniaDo = bundle.getString("sDatumOceneniaDo");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must come before the task is created: the task's field initialisers build s__params
            // from these fields when it is constructed.
            readBundle(getArguments());

            // Stored in the activity's static field, which the activity checks before allowing Up
            // or Back.
            ActivityVyvojUctu.JSONParseAdaptivnyVyvojAsyncFetch = new JSONParseAdaptivnyVyvoj().execute();
        }

        @Override
        public void onResume(){
            super.onResume();
            // The ListView exists only once the fragment's view is created, so the divider is
            // removed here rather than in onCreate.
            getListView().setDividerHeight(0);
        }

        private class JSONParseAdaptivnyVyvoj extends AsyncTask<String, String, JSONObject> {

            /**
             * The adapter keeps this list, so the rows added in onPostExecute appear once
             * setListAdapter runs.
             */
            ArrayList<ItemsAdaptivnyVyvoj> items = new ArrayList<ItemsAdaptivnyVyvoj>();
            // The adapter's calendar finishes and restarts the activity it is given.
            ListAdapterAdaptivnyVyvoj adapter = new ListAdapterAdaptivnyVyvoj(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            /**
             * Initialisers run in textual order, so s__params sees the values above; both ids come
             * from separate System.nanoTime() calls, and the response is looked up by
             * s__objekt_id, while s__odtlacok_klucov is HashSalt.getHash of s__plavajuci_kluc
             * joined with sSifrovaciKluc.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime()),
                    s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                    s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                    s__aplikacia_verzia = "1.0.62",
                    s__url = "vyvoj_uctu/adaptivny_vyvoj__list.php",
                    s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                            sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                            "&odtlacok_klucov="+s__odtlacok_klucov+
                            "&aplikacia_verzia="+ s__aplikacia_verzia+
                            "&datum_ocenenia_od="+ sDatumOceneniaOd+
                            "&datum_ocenenia_do="+ sDatumOceneniaDo;

            @Override
            @Nullable
            protected JSONObject doInBackground(String... params) {

                JSONParser jsonParser = new JSONParser();

                try {
                    // Runs off the main thread; when either URL exception is caught, null is
                    // returned and onPostExecute shows the no-connection row.
                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable JSONObject json) {
                super.onPostExecute(json);
                // A fragment already detached from its activity has no context for the preferences
                // or adapters, so the result is dropped.
                if(getActivity() == null) return;

                // A response whose text contains "bez_pripojenia" anywhere is treated like no
                // response at all.
                if (json != null && !json.toString().contains("bez_pripojenia")) {
                    try {

                        // A missing s__objekt_id key, "data" array or row field throws
                        // JSONException; the notifier adapter then replaces the list, so rows
                        // parsed before the failure are not shown.
                        JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // An empty "data" array still sets the row adapter, giving an empty list
                        // rather than the no-records row.
                        for(int d=0; d < dataJsonArray.length(); d++){
                            JSONObject c = dataJsonArray.getJSONObject(d);

                            ItemsAdaptivnyVyvoj adaptivnyVyvoj = new ItemsAdaptivnyVyvoj();

                            adaptivnyVyvoj.datum_ocenenia_od = c.getString("datum_ocenenia_od");
                            adaptivnyVyvoj.datum_ocenenia_do = c.getString("datum_ocenenia_do");
                            adaptivnyVyvoj.zhodnotenie = c.getString("zhodnotenie");
                            adaptivnyVyvoj.mena = c.getString("mena");
                            adaptivnyVyvoj.graf_druh = c.getString("graf_druh");
                            adaptivnyVyvoj.graf_popis = c.getString("graf_popis");
                            adaptivnyVyvoj.graf_udaje_x = c.getString("graf_udaje_x");
                            adaptivnyVyvoj.graf_udaje_y = c.getString("graf_udaje_y");

                            items.add(adaptivnyVyvoj);

                            // Ulozenie rozsahu celeho obdobia (datum_ocenenia_od/do_cele_obdobie) zo servera do SharedPreferences.
                            SharedPreferences ulozeneDatumyRozsahuObdobia = getContext().getSharedPreferences("msporitel__vyvoj_uctu", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = ulozeneDatumyRozsahuObdobia.edit();
                            editor.putString("datum_ocenenia_od_cele_obdobie", c.getString("datum_ocenenia_od_cele_obdobie"));
                            editor.putString("datum_ocenenia_do_cele_obdobie", c.getString("datum_ocenenia_do_cele_obdobie"));
                            // commit writes synchronously on the main thread and runs once per
                            // row, so with several rows the last row's whole-period range is what
                            // stays stored.
                            editor.commit();
                        }

                        // The adapter is set once, after every row has been added.
                        setListAdapter(adapter);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        ItemsNotifier notifier = new ItemsNotifier();
                        notifier.ikona = "ziadne_zaznamy";
                        notifier.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(notifier);
                        setListAdapter(adapterNotifier);

                    }
                }else{

                    // Each task owns a fresh notifier list, so exactly one message row is shown.
                    ItemsNotifier notifier = new ItemsNotifier();
                    notifier.ikona = "bez_pripojenia";
                    notifier.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(notifier);
                    setListAdapter(adapterNotifier);

                }
            }
        }
    }

    /**
     * Same pattern as AdaptivnyVyvojFragment: arguments are read first, then the fetch to
     * detailny_vyvoj__list.php is started and stored in the activity's static field.
     */
    public static class DetailnyVyvojFragment extends ListFragment {

        private String sAplikacnyKluc, sSifrovaciKluc, sDatumOceneniaOd, sDatumOceneniaDo;

        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumOceneniaOd = bundle.getString("sDatumOceneniaOd");
                sDatumOceneniaDo = bundle.getString("sDatumOceneniaDo");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before the task is constructed, since its s__params initialiser reads these
            // fields.
            readBundle(getArguments());

            ActivityVyvojUctu.JSONParseDetailnyVyvojAsyncFetch = new JSONParseDetailnyVyvoj().execute();
        }

        @Override
        public void onResume(){
            super.onResume();
            // Done in onResume because the ListView is not available before the fragment's view
            // exists.
            getListView().setDividerHeight(0);
        }

        private class JSONParseDetailnyVyvoj extends AsyncTask<String, String, JSONObject> {

            ArrayList<ItemsDetailnyVyvoj> items = new ArrayList<ItemsDetailnyVyvoj>();
            /**
             * getActivity() is read when the task is constructed in onCreate, while the fragment
             * is attached.
             */
            ListAdapterDetailnyVyvoj adapter = new ListAdapterDetailnyVyvoj(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            /**
             * Built exactly as in the adaptive task, differing only in s__url; the response is
             * again keyed by s__objekt_id.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime()),
                    s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                    s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                    s__aplikacia_verzia = "1.0.62",
                    s__url = "vyvoj_uctu/detailny_vyvoj__list.php",
                    s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                            sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                            "&odtlacok_klucov="+s__odtlacok_klucov+
                            "&aplikacia_verzia="+ s__aplikacia_verzia+
                            "&datum_ocenenia_od="+ sDatumOceneniaOd+
                            "&datum_ocenenia_do="+ sDatumOceneniaDo;

            @Override
            @Nullable
            protected JSONObject doInBackground(String... params) {

                JSONParser jsonParser = new JSONParser();

                try {
                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable JSONObject json) {
                super.onPostExecute(json);

                // Null and "bez_pripojenia" responses both show the no-connection row.
                if (json != null && !json.toString().contains("bez_pripojenia")) {
                    try {

                        // No blank first row here: the detailed list has no header.
                        JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // Each row needs all five fields; one missing field sends control to the
                        // no-records row.
                        for(int d=0; d < dataJsonArray.length(); d++){
                            JSONObject c = dataJsonArray.getJSONObject(d);

                            ItemsDetailnyVyvoj detailnyVyvoj = new ItemsDetailnyVyvoj();

                            detailnyVyvoj.graf_druh = c.getString("graf_druh");
                            detailnyVyvoj.graf_popis = c.getString("graf_popis");
                            detailnyVyvoj.graf_udaje_x = c.getString("graf_udaje_x");
                            detailnyVyvoj.graf_udaje_y = c.getString("graf_udaje_y");
                            detailnyVyvoj.mena = c.getString("mena");

                            items.add(detailnyVyvoj);
                        }

                        setListAdapter(adapter);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        ItemsNotifier notifier = new ItemsNotifier();
                        notifier.ikona = "ziadne_zaznamy";
                        notifier.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(notifier);
                        setListAdapter(adapterNotifier);

                    }
                }else{

                    ItemsNotifier notifier = new ItemsNotifier();
                    notifier.ikona = "bez_pripojenia";
                    notifier.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(notifier);
                    setListAdapter(adapterNotifier);

                }
            }
        }
    }

    /**
     * Inner class of the activity, so its initialisers read the activity's sAplikacnyKluc and
     * sSifrovaciKluc as they are when onResume creates it; no version or dates are sent.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id = String.valueOf(System.nanoTime()),
                s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php",
                s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                        sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                        "&odtlacok_klucov="+s__odtlacok_klucov;

        @Override
        @Nullable
        protected JSONObject doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();

            try {
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable JSONObject json) {
            super.onPostExecute(json);

            if (json != null && !json.toString().contains("bez_pripojenia")) {

                try {
                    // Rows are handled in order, and a "status" other than the four below is
                    // ignored.
                    JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for(int d=0; d < dataJsonArray.length(); d++){
                        JSONObject c = dataJsonArray.getJSONObject(d);

                        if(c.getString("status").equals("ok")) {

                            SQLiteDatabase myDatabase = ActivityVyvojUctu.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The UPDATE has no WHERE clause, so meno_sporitela is set on every
                            // row of konto_sporitela.
                            myDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?",
                                    new Object[]{c.getString("meno_sporitela")});
                            myDatabase.close();

                        }else if(c.getString("status").equals("oznamenie")){

                            // The module list is split on ";" and matched whole, so
                            // "zakladna_obrazovka;vyvoj_uctu" shows the notice while
                            // "vyvoj_uctu_x" does not.
                            List<String> odosielaneModuly = Arrays.asList(c.getString("notifikacia_pre_modul").split(";"));
                            if (odosielaneModuly.contains("vyvoj_uctu")){
                                snackBarNotifier(c.getString("notifikacia_popis"),
                                        c.getString("akcia_typ"),
                                        c.getString("akcia_popisok"),
                                        c.getString("akcia_uri"));
                            }

                        }else if(c.getString("status").equals("zmena")){

                            SQLiteDatabase myDatabase = ActivityVyvojUctu.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            myDatabase.execSQL("UPDATE konto_sporitela SET " +
                                    "sifrovaci_kluc = ?" +
                                    ",meno_sporitela = ?",
                                    new Object[]{c.getString("sifrovaci_kluc"), c.getString("meno_sporitela")});
                            myDatabase.close();

                            // Fragments already created keep the old key copied into their
                            // arguments; only tasks of this activity built later use the new one.
                            sSifrovaciKluc = c.getString("sifrovaci_kluc");

                            // An empty action means snackBarNotifier adds no action button.
                            snackBarNotifier(c.getString("notifikacia_popis"),"","","");

                        }else if(c.getString("status").equals("deaktivacia")){

                            // Deactivation closes this screen and ActivityDochodkovyUcet without
                            // any message.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityVyvojUctu.this.finish();

                        }

                    }
                } catch (JSONException e) {
                    // A malformed row stops the loop, so the rows after it are not handled.
                    e.printStackTrace();
                }
            }
        }
    }

    public void snackBarNotifier(String message, final String s__action, final String s__actionLabel, final String s__uri){

        // Anchored to the adaptive pager, so the screen's layout decides where the snackbar
        // appears.
        final Snackbar snackbar = Snackbar.make(mViewPagerAdaptivnyVyvoj, message, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams snackbarLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        snackbarLayoutParams.setMargins(24, 24, 24, 24);
        View snackbarLayout = snackbar.getView();
        // getDrawable(int) on a Context needs API level 21 or later.
        snackbarLayout.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackbarLayout.setLayoutParams(snackbarLayoutParams);
        snackbarLayout.setZ(200);
        TextView snackbarText = snackbarLayout.findViewById(R.id.snackbar_text);
        // Up to 20 lines so long server notices are shown whole.
        snackbarText.setMaxLines(20);

        // s__action must not be null; an empty string means a plain message without a button.
        if(!s__action.isEmpty()) {
            snackbar.setAction(s__actionLabel, new SnackBarNotifierActionListener(s__action, s__uri));
        }

        // 4000 ms replaces the LENGTH_LONG given to make.
        snackbar.setDuration(4000).show();

    }

    /**
     * Maps the server's action type to an Intent: "market__web" expects two URIs joined by ";" and
     * falls back to the second when nothing handles the first, "web" opens s__uri, "mailto" and
     * "tel" prefix it with their scheme, and any other type does nothing.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        private String s__action = "";
        private String s__uri = "";

        public SnackBarNotifierActionListener(String s__action, String s__uri){
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View view) {

            // The outer catch covers a failing fallback as well as the web, mail and dial intents.
            try{
            if(s__action.equals("market__web")){
                String splitUriGoogleWebUri[] = s__uri.split(";");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[0])));
                } catch (ActivityNotFoundException a) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[1])));
                }
            }else if(s__action.equals("web")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri)));
            }else if(s__action.equals("mailto")){
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+s__uri)));
            }else if(s__action.equals("tel")){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s__uri)));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when its fragment is not already in the
     * FragmentManager, so the arguments hold the activity's values at that moment.
     */
    public class SectionsPagerAdapterAdaptivnyVyvoj extends FragmentPagerAdapter {

        /**
         * One page only, so getItem is asked only for position 0.
         */
        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterAdaptivnyVyvoj(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Bundle args = new Bundle();
            // The fragment takes these four values as its own copies; changing the activity fields
            // later does not reach a fragment already created.
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            args.putString("sDatumOceneniaOd", sDatumOceneniaOd);
            args.putString("sDatumOceneniaDo", sDatumOceneniaDo);

            switch (position) {
                case 0:
                    fragment = new AdaptivnyVyvojFragment();
                    fragment.setArguments(args);
                    break;
            }

            return fragment;
        }
    }

    /**
     * Same single-page adapter as SectionsPagerAdapterAdaptivnyVyvoj, creating
     * DetailnyVyvojFragment with the same four arguments.
     */
    public class SectionsPagerAdapterDetailnyVyvoj extends FragmentPagerAdapter {

        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterDetailnyVyvoj(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Bundle args = new Bundle();
            // The keys and period come from the activity's fields as onCreate left them.
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            args.putString("sDatumOceneniaOd", sDatumOceneniaOd);
            args.putString("sDatumOceneniaDo", sDatumOceneniaDo);

            switch (position) {
                case 0:
                    fragment = new DetailnyVyvojFragment();
                    fragment.setArguments(args);
                    break;
            }

            return fragment;
        }
    }

}
