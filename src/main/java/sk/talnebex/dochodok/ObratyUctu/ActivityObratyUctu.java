/*
 * Shows a screen with two server-fetched lists: summary rows in an upper pager and individual
 * transaction rows in a lower pager inside a bottom sheet. Sliding the sheet up fades the upper
 * pager. onCreate picks the request keys (from SQLite when signed in, demo values otherwise) and
 * reads the saved filter values from SharedPreferences. Each pager adapter packs these into a
 * Bundle for its single ListFragment, which starts its own AsyncTask to POST to the server and
 * fill its list. The static AsyncTask references act as a shared busy flag: onResume, the options
 * menu and back handling do nothing while any of the three fetches is running. onResume also
 * starts a consolidation request that can update the stored key, show a notice or close the
 * screens, and the filter menu item fetches filter options before opening ActivityFilterObratov.
 */
package sk.talnebex.dochodok.ObratyUctu;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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
import sk.talnebex.dochodok.ObratyUctu.FilterObratov.ActivityFilterObratov;
import sk.talnebex.dochodok.ObratyUctu.SuctyObratov.ItemsSuctyObratov;
import sk.talnebex.dochodok.ObratyUctu.SuctyObratov.ListAdapterSuctyObratov;
import sk.talnebex.dochodok.ObratyUctu.ZoznamObratov.ItemsZoznamObratov;
import sk.talnebex.dochodok.ObratyUctu.ZoznamObratov.ListAdapterZoznamObratov;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Screen controller; its nested fragments and tasks read its fields and views, so those must be
 * set in onCreate before any page is created.
 */
public class ActivityObratyUctu extends AppCompatActivity{

    /**
     * Static, so every instance shares one pair of adapters and pagers and each onCreate
     * overwrites them; snackBarNotifier anchors on mViewPagerSuctyObratov.
     */
    private static SectionsPagerAdapterSuctyObratov mSectionsPagerAdapterSuctyObratov;
    private static SectionsPagerAdapterZoznamObratov mSectionsPagerAdapterZoznamObratov;
    private static ViewPager mViewPagerSuctyObratov, mViewPagerZoznamObratov;
    /**
     * llcNahravam is the loading view shown only during the filter fetch, llcZoznamObratov is the
     * bottom-sheet container, and llcGesto is the tap target that toggles the sheet.
     */
    public static LinearLayoutCompat llcNahravam, llcZoznamObratov,llcGesto;
    /**
     * Read by the tap handler, by onBackPressed and by the slide callback; set from
     * llcZoznamObratov in onCreate.
     */
    public static BottomSheetBehavior<LinearLayoutCompat> bsbZoznamObratov;

    /**
     * Request keys and filter values that the pager adapters copy into fragment arguments. The key
     * defaults remain only if the user is signed in but konto_sporitela has no rows. Filter values
     * left null are concatenated into request strings as the text "null".
     */
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000", sDatumPripisaniaOd = null, sDatumPripisaniaDo = null,
            sObdobieOdvoduDoSocialnejPoistovneOd = null, sObdobieOdvoduDoSocialnejPoistovneDo = null,
            sTypTransakcie = null, sDruhTransakcie = null, sDruhFondu = null;

    /**
     * Points at the most recently created instance; set at the start of onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity aActivity = null;

    /**
     * Assigned in onResume; unlike the three fields below, it is not part of the busy checks.
     */
    @SuppressLint("StaticFieldLeak")
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    /**
     * Busy flag shared by the whole screen. The list and sums tasks are assigned in the fragments'
     * onCreate, and the filter task is assigned from the options menu. A null field or any status
     * other than RUNNING counts as idle.
     */
    @SuppressLint("StaticFieldLeak")
    public static AsyncTask<String, String, JSONObject> JSONParseZoznamObratovAsyncFetch,
                                                         JSONParseSuctyObratovAsyncFetch,
                                                         JSONParseFilterObratovAsyncFetch;

    /**
     * Order matters here: keys and filter values must be in the fields before the pager adapters
     * are set, because setting them creates the fragments whose arguments are copied from these
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        aActivity = this;

        super.onCreate(savedInstanceState);

        // The signed-in flag decides the key source: the local database when true, the demo values
        // when false or missing.
        SharedPreferences SharedPrefEvidenciaDoPrihlasenia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        if (SharedPrefEvidenciaDoPrihlasenia.getBoolean("autentifikovany", false)) {
            SQLiteDatabase myDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            // The loop keeps overwriting both keys, so with several rows the last row's values
            // win. With no rows, the field defaults stay.
            Cursor resultSet = myDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            while (resultSet.moveToNext()) {
                sAplikacnyKluc = resultSet.getString(resultSet.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = resultSet.getString(resultSet.getColumnIndex("sifrovaci_kluc"));
            }
            myDatabase.close();
        }else{
            // The same literal fills both keys, so the server receives it as aplikacny_kluc and it
            // also enters the hash in every request.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        // Missing preference keys return null, so an unset filter is sent as the text "null" in
        // the request parameters.
        SharedPreferences SharedPrefEvidenciaObrazovkyFiltraObratov = getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
        sDatumPripisaniaOd = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("datum_pripisania_od", null);
        sDatumPripisaniaDo = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("datum_pripisania_do", null);
        sObdobieOdvoduDoSocialnejPoistovneOd = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("obdobie_odvodu_do_socialnej_poistovne_od", null);
        sObdobieOdvoduDoSocialnejPoistovneDo = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("obdobie_odvodu_do_socialnej_poistovne_do", null);
        sTypTransakcie = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("typ_transakcie", null);
        sDruhTransakcie = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("druh_transakcie", null);
        sDruhFondu = SharedPrefEvidenciaObrazovkyFiltraObratov.getString("druh_fondu", null);



        // The layout must contain the toolbar, both pagers and the three LinearLayoutCompat ids
        // looked up below, or findViewById returns null and the following calls fail.
        setContentView(R.layout.obraty_uctu__activity);

        Toolbar toolbar = findViewById(R.id.obraty_uctu__activity__toolbar);
        // The navigation icon reports android.R.id.home, which onOptionsItemSelected routes to
        // onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // Both adapters use the same FragmentManager. Giving them to the pagers creates each
        // pager's single fragment, and that fragment's onCreate starts the network fetch.
        mSectionsPagerAdapterSuctyObratov = new SectionsPagerAdapterSuctyObratov(getSupportFragmentManager());
        mSectionsPagerAdapterZoznamObratov = new SectionsPagerAdapterZoznamObratov(getSupportFragmentManager());
        mViewPagerSuctyObratov = findViewById(R.id.obraty_uctu__activity__customViewPagerSuctyObratov);
        mViewPagerSuctyObratov.setAdapter(mSectionsPagerAdapterSuctyObratov);
        mViewPagerZoznamObratov = findViewById(R.id.obraty_uctu__activity__customViewPagerZoznamObratov);
        mViewPagerZoznamObratov.setAdapter(mSectionsPagerAdapterZoznamObratov);
        // Lets the list pager take part in nested scrolling, so scrolling inside the list can
        // drive the bottom sheet.
        mViewPagerZoznamObratov.setNestedScrollingEnabled(true);

        llcNahravam = findViewById(R.id.obraty_uctu__activity__linearLayoutCompatNahravam);
        llcZoznamObratov = findViewById(R.id.obraty_uctu__activity__linearLayoutCompatZoznamObratov);
        // BottomSheetBehavior.from throws IllegalArgumentException unless llcZoznamObratov is a
        // child of a CoordinatorLayout with a bottom-sheet behaviour in the layout.
        bsbZoznamObratov = BottomSheetBehavior.from(llcZoznamObratov);
        llcGesto = findViewById(R.id.obraty_uctu__activity__linearLayoutCompatGesto);
        llcGesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the expanded state collapses. Any other state (collapsed, dragging,
                // settling, half-expanded or hidden) expands the sheet.
                if (bsbZoznamObratov.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bsbZoznamObratov.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bsbZoznamObratov.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });

        // Only onSlide does work; state changes are handled by the tap handler and onBackPressed.
        bsbZoznamObratov.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {}

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                if (slideOffset <= 0){
                    mViewPagerSuctyObratov.setAlpha(1-slideOffset);
                }else if(slideOffset <= 0.01){
                    mViewPagerSuctyObratov.setAlpha(0.99F-slideOffset);
                }else if(slideOffset <= 0.02){
                    mViewPagerSuctyObratov.setAlpha(0.98F-slideOffset);
                }else if(slideOffset <= 0.03){
                    mViewPagerSuctyObratov.setAlpha(0.97F-slideOffset);
                }else if(slideOffset <= 0.04){
                    mViewPagerSuctyObratov.setAlpha(0.96F-slideOffset);
                }else if(slideOffset <= 0.05){
                    mViewPagerSuctyObratov.setAlpha(0.95F-slideOffset);
                }else if(slideOffset <= 0.06){
                    mViewPagerSuctyObratov.setAlpha(0.94F-slideOffset);
                }else if(slideOffset <= 0.07){
                    mViewPagerSuctyObratov.setAlpha(0.93F-slideOffset);
                }else if(slideOffset <= 0.08){
                    mViewPagerSuctyObratov.setAlpha(0.92F-slideOffset);
                }else if(slideOffset <= 0.09){
                    mViewPagerSuctyObratov.setAlpha(0.91F-slideOffset);
                }else if(slideOffset <= 0.10){
                    mViewPagerSuctyObratov.setAlpha(0.90F-slideOffset);
                }else if(slideOffset <= 0.11){
                    mViewPagerSuctyObratov.setAlpha(0.89F-slideOffset);
                }else if(slideOffset <= 0.12){
                    mViewPagerSuctyObratov.setAlpha(0.88F-slideOffset);
                }else if(slideOffset <= 0.13){
                    mViewPagerSuctyObratov.setAlpha(0.87F-slideOffset);
                }else if(slideOffset <= 0.14){
                    mViewPagerSuctyObratov.setAlpha(0.86F-slideOffset);
                }else if(slideOffset <= 0.15){
                    mViewPagerSuctyObratov.setAlpha(0.85F-slideOffset);
                }else if(slideOffset <= 0.16){
                    mViewPagerSuctyObratov.setAlpha(0.84F-slideOffset);
                }else if(slideOffset <= 0.17){
                    mViewPagerSuctyObratov.setAlpha(0.83F-slideOffset);
                }else if(slideOffset <= 0.18){
                    mViewPagerSuctyObratov.setAlpha(0.82F-slideOffset);
                }else if(slideOffset <= 0.19){
                    mViewPagerSuctyObratov.setAlpha(0.81F-slideOffset);
                }else{
                    mViewPagerSuctyObratov.setAlpha(0.80F-slideOffset);
                }

                // Raises the sheet with the slide: collapsed 0 gives 0, half-way 0.5 gives 150,
                // and fully expanded 1.0 gives 300.
                llcZoznamObratov.setElevation(slideOffset * 300);
            }
        });

    }

    /**
     * Runs on first show and on every return from another screen, for example after
     * ActivityFilterObratov closes.
     */
    @Override
    public void onResume(){
        super.onResume();

        // When LogoutTimer reports the session timed out, both this screen and the
        // ActivityDochodkovyUcet instance it references are finished.
        if (LogoutTimer.logout(this) == true){
            ActivityDochodkovyUcet.aActivity.finish();
            finish();
        }

        // The nested checks pass only when none of the three fetches is RUNNING. While one is, the
        // whole refresh below is skipped, including the preference clearing and the consolidation
        // request.
        if (ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch == null || ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch == null || ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if (ActivityObratyUctu.JSONParseFilterObratovAsyncFetch == null || ActivityObratyUctu.JSONParseFilterObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

                    // Drops the filter options that JSONParseFilterObratov stored, so the next
                    // filter tap fetches them again. commit() writes synchronously, so the clear
                    // is done before the code below runs.
                    SharedPreferences SPvymazanieFiltraObraty = getSharedPreferences("msporitel__obraty_uctu__filter_obratov", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorSPvymazanieFiltraObraty = SPvymazanieFiltraObraty.edit();
                    editorSPvymazanieFiltraObraty.clear();
                    editorSPvymazanieFiltraObraty.commit();

                    // The detail preferences are emptied on the same condition.
                    SharedPreferences SPvymazanieDetailuObratu= getSharedPreferences("msporitel__obraty_uctu__detail_obratu", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorSPvymazanieDetailuObratu = SPvymazanieDetailuObratu.edit();
                    editorSPvymazanieDetailuObratu.clear();
                    editorSPvymazanieDetailuObratu.commit();



                    // The keys are re-read here because a consolidation "zmena" reply rewrites
                    // sifrovaci_kluc in the database. Fragments that already exist keep the keys
                    // copied into their arguments.
                    SharedPreferences SharedPrefEvidenciaDoPrihlasenia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
                    if (SharedPrefEvidenciaDoPrihlasenia.getBoolean("autentifikovany", false)) {
                        SQLiteDatabase myDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                        Cursor resultSet = myDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
                        while (resultSet.moveToNext()) {
                            sAplikacnyKluc = resultSet.getString(resultSet.getColumnIndex("aplikacny_kluc"));
                            sSifrovaciKluc = resultSet.getString(resultSet.getColumnIndex("sifrovaci_kluc"));
                        }
                        myDatabase.close();

                        // Only signed-in sessions contact the consolidation endpoint; the task is
                        // built with the keys just read.
                        ActivityObratyUctu.JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
                    }else{
                        // In demo mode the keys are reset and no consolidation request is sent.
                        sAplikacnyKluc = "demo-verzia";
                        sSifrovaciKluc = "demo-verzia";

                    }
                }
            }
        }
    }

    /**
     * Records the moment the screen is left; LogoutTimer.logout reads it in the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Returning true makes the inflated filter menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.obraty_uctu__activity__options_menu__filter_obratov_dochodkoveho_uctu, menu);
        return true;
    }

    /**
     * Menu taps are ignored while any fetch is RUNNING. Every item returns true, so no selection
     * reaches the superclass, busy or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch == null || ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch == null || ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if (ActivityObratyUctu.JSONParseFilterObratovAsyncFetch == null || ActivityObratyUctu.JSONParseFilterObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if (item.getItemId() == R.id.options_menu__filter_obratov_dochodkoveho_uctu) {
                        // Shows the loading view before starting the task; JSONParseFilterObratov
                        // hides it again at the end of onPostExecute on every path.
                        llcNahravam.setVisibility(View.VISIBLE);
                        ActivityObratyUctu.JSONParseFilterObratovAsyncFetch = new JSONParseFilterObratov().execute();
                    } else if (item.getItemId() == android.R.id.home) {
                        onBackPressed();
                    }
                }
            }
        }
        return true;
    }

    /**
     * The first press collapses the sheet from any non-collapsed state, for example expanded or
     * dragging. A later press closes the screen only when no fetch is RUNNING; otherwise the press
     * is swallowed.
     */
    @Override
    public void onBackPressed() {

        if (bsbZoznamObratov.getState() != BottomSheetBehavior.STATE_COLLAPSED){
            bsbZoznamObratov.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{

            if (ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch == null || ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if (ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch == null || ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if (ActivityObratyUctu.JSONParseFilterObratovAsyncFetch == null || ActivityObratyUctu.JSONParseFilterObratovAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                        finish();
                    }
                }
            }
        }

    }

    /**
     * Sums page. It takes the request keys and filter values from its arguments, starts its fetch
     * once in onCreate, and shows either the summary rows or a single notice row.
     */
    public static class SuctyObratovFragment extends ListFragment {

        /**
         * Per-fragment copies taken from the arguments. Later changes to the activity's fields,
         * such as a new key after a "zmena" reply, do not reach them.
         */
        private String sAplikacnyKluc, sSifrovaciKluc, sDatumPripisaniaOd, sDatumPripisaniaDo,
                sObdobieOdvoduDoSocialnejPoistovneOd, sObdobieOdvoduDoSocialnejPoistovneDo,
                sTypTransakcie, sDruhTransakcie, sDruhFondu;

        /**
         * A null bundle leaves every field null. A missing key also gives null, which the request
         * sends as the text "null".
         */
        private void readBundle(Bundle savedInstanceState) {
            Bundle bundle = savedInstanceState;
            if (bundle != null) {

                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumPripisaniaOd = bundle.getString("sDatumPripisaniaOd");
                sDatumPripisaniaDo = bundle.getString("sDatumPripisaniaDo");
                sObdobieOdvoduDoSocialnejPoistovneOd = bundle.getString("sObdobieOdvoduDoSocialnejPoistovneOd");
                sObdobieOdvoduDoSocialnejPoistovneDo = bundle.getString("sObdobieOdvoduDoSocialnejPoistovneDo");
                sTypTransakcie = bundle.getString("sTypTransakcie");
                sDruhTransakcie = bundle.getString("sDruhTransakcie");
                sDruhFondu = bundle.getString("sDruhFondu");

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The arguments come from SectionsPagerAdapterSuctyObratov.getItem, so they hold the
            // activity's values as they were when the fragment was created.
            readBundle(getArguments());

            // The fetch runs once per fragment instance. Storing it in the activity's static field
            // makes the activity's busy checks wait for it.
            ActivityObratyUctu.JSONParseSuctyObratovAsyncFetch = new JSONParseSuctyObratov().execute();

        }

        @Override
        public void onResume(){
            super.onResume();
            // Set in onResume because ListFragment.getListView throws IllegalStateException before
            // the content view exists, which rules out onCreate.
            getListView().setDividerHeight(0);
        }

        /**
         * Inner class of the fragment, so its field initializers read the fragment's key and
         * filter fields and call getActivity() when the task is constructed in onCreate.
         */
        private class JSONParseSuctyObratov extends AsyncTask<String, String, JSONObject> {

            /**
             * Both adapters are built up front on the main thread. items and itemsNotifier are
             * filled only in onPostExecute, which then picks the adapter to show.
             */
            ArrayList<ItemsSuctyObratov> items = new ArrayList<ItemsSuctyObratov>();
            ListAdapterSuctyObratov adapter = new ListAdapterSuctyObratov(getActivity(), items);
            /**
             * The application context is used to write the period range to preferences in
             * onPostExecute.
             */
            Context kontextAplikacie = getActivity().getApplicationContext();

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            /**
             * Two separate nanoTime calls give the object id and the floating key. odtlacok_klucov
             * hashes the floating key followed by sSifrovaciKluc, so the encryption key itself
             * never appears in s__params. The server reply is keyed by objekt_id. Values are
             * joined without URL encoding, so a filter value containing & or = changes the
             * parameter split.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime()),
                    s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                    s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                    s__aplikacia_verzia = "1.0.62",
                    s__url = "obraty_uctu/sucty_obratov__list.php",
                    s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                            sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                            "&odtlacok_klucov="+s__odtlacok_klucov+
                            "&aplikacia_verzia="+ s__aplikacia_verzia+
                            "&datum_pripisania_od="+ sDatumPripisaniaOd+
                            "&datum_pripisania_do="+ sDatumPripisaniaDo+
                            "&obdobie_odvodu_do_socialnej_poistovne_od="+ sObdobieOdvoduDoSocialnejPoistovneOd+
                            "&obdobie_odvodu_do_socialnej_poistovne_do="+ sObdobieOdvoduDoSocialnejPoistovneDo+
                            "&typ_transakcie="+ sTypTransakcie+
                            "&druh_transakcie="+ sDruhTransakcie+
                            "&druh_fondu="+ sDruhFondu;

            public JSONParseSuctyObratov() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            @Nullable
            protected JSONObject doInBackground(String... params) {

                JSONParser jsonParser = new JSONParser();

                try {
                    JSONObject fetch = null;

                    fetch = jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                    return fetch;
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

                        // Throws JSONException when the reply lacks the objekt_id object or its
                        // data array, which leads to the "no records" notice below.
                        JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // Each row needs all eight keys read below plus the two period-range keys;
                        // a missing one throws JSONException, and then the rows parsed so far are
                        // never shown.
                        for(int d=0; d < dataJsonArray.length(); d++){
                            JSONObject c = dataJsonArray.getJSONObject(d);

                            ItemsSuctyObratov suctyObratov = new ItemsSuctyObratov();

                            suctyObratov.datum_pripisania_od = c.getString("datum_pripisania_od");
                            suctyObratov.datum_pripisania_do = c.getString("datum_pripisania_do");
                            suctyObratov.obraty_ciastka = c.getString("obraty_ciastka");
                            suctyObratov.mena = c.getString("mena");
                            suctyObratov.graf_druh = c.getString("graf_druh");
                            suctyObratov.graf_popis = c.getString("graf_popis");
                            suctyObratov.graf_udaje_x = c.getString("graf_udaje_x");
                            suctyObratov.graf_udaje_y = c.getString("graf_udaje_y");

                            items.add(suctyObratov);


                            // Ulozenie rozsahu celeho obdobia (datum_pripisania_od/do_cele_obdobie) zo servera do SharedPreferences.
                            SharedPreferences ulozeneDatumyRozsahuObdobia = kontextAplikacie.getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
                            // This runs once per row, so with several rows the range from the last
                            // row is what stays stored; each commit() writes synchronously on the
                            // main thread.
                            SharedPreferences.Editor editor = ulozeneDatumyRozsahuObdobia.edit();
                            editor.putString("datum_pripisania_od_cele_obdobie", c.getString("datum_pripisania_od_cele_obdobie"));
                            editor.putString("datum_pripisania_do_cele_obdobie", c.getString("datum_pripisania_do_cele_obdobie"));
                            editor.commit();
                        }

                        // Set only after every row parsed. An empty data array yields an empty
                        // list rather than a notice.
                        setListAdapter(adapter);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        // Parse errors show one notice row with the "ziadne_zaznamy" icon key
                        // instead of partial data.
                        ItemsNotifier notifier = new ItemsNotifier();
                        notifier.ikona = "ziadne_zaznamy";
                        notifier.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(notifier);
                        setListAdapter(adapterNotifier);

                    }
                }else{

                    // The no-connection branch shows one notice row with the "bez_pripojenia" icon
                    // key.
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
     * Session check run from onResume. For each row in the reply it acts on "status": "ok"
     * renames, "oznamenie" shows a notice, "zmena" replaces the key and "deaktivacia" closes the
     * screens. Any other status is ignored.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        /**
         * Same id, floating key and hash scheme as the list requests, but only the key parameters
         * are sent: no version or filter values.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime()),
                s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php",
                s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                        sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                        "&odtlacok_klucov="+s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @Nullable
        protected JSONObject doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();

            try {
                JSONObject fetch = null;

                fetch = jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                return fetch;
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

            // On no connection nothing is shown, unlike the other tasks. JSON errors are only
            // logged.
            if (json != null && !json.toString().contains("bez_pripojenia")) {

                try {
                    JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for(int d=0; d < dataJsonArray.length(); d++){
                        JSONObject c = dataJsonArray.getJSONObject(d);

                        // The UPDATE has no WHERE clause, so every row of konto_sporitela gets the
                        // new name.
                        if(c.getString("status").equals("ok")) {

                            SQLiteDatabase myDatabase = ActivityObratyUctu.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            myDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?",
                                    new Object[]{c.getString("meno_sporitela")});
                            myDatabase.close();

                        }else if(c.getString("status").equals("oznamenie")){

                            // notifikacia_pre_modul is a ';'-separated list matched by exact
                            // element. "zakladna_obrazovka;obraty_uctu" shows the snackbar, while
                            // "obraty_uctux" does not.
                            List<String> odosielaneModuly = Arrays.asList(c.getString("notifikacia_pre_modul").split(";"));
                            if (odosielaneModuly.contains("obraty_uctu")){
                                snackBarNotifier(c.getString("notifikacia_popis"),
                                        c.getString("akcia_typ"),
                                        c.getString("akcia_popisok"),
                                        c.getString("akcia_uri"));
                            }

                        }else if(c.getString("status").equals("zmena")){

                            // Writes the new key to the database first, so the re-read in the next
                            // onResume also picks it up.
                            SQLiteDatabase myDatabase = ActivityObratyUctu.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            myDatabase.execSQL("UPDATE konto_sporitela SET " +
                                    "sifrovaci_kluc = ?" +
                                    ",meno_sporitela = ?",
                                    new Object[]{c.getString("sifrovaci_kluc"), c.getString("meno_sporitela")});
                            myDatabase.close();

                            // Later requests built by this activity, for example the filter fetch,
                            // hash with the new key. Fragments keep their own copy from their
                            // arguments.
                            sSifrovaciKluc = c.getString("sifrovaci_kluc");

                            // An empty action means the snackbar gets no action button.
                            snackBarNotifier(c.getString("notifikacia_popis"),"","","");

                        }else if(c.getString("status").equals("deaktivacia")){

                            // Closes both this screen and the referenced ActivityDochodkovyUcet
                            // instance.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityObratyUctu.this.finish();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the current filter options, stores them for ActivityFilterObratov and opens it. It
     * blocks touches for the duration, and onPostExecute restores the window on every path.
     */
    private class JSONParseFilterObratov extends AsyncTask<String, String, JSONObject> {

        /**
         * Sends the key parameters and version only; the current filter values are not part of
         * this request.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime()),
                s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                s__aplikacia_verzia = "1.0.62",
                s__url = "obraty_uctu/filter_obratov__activity.php",
                s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                        sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                        "&odtlacok_klucov="+s__odtlacok_klucov+
                        "&aplikacia_verzia="+ s__aplikacia_verzia;

        public JSONParseFilterObratov() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // FLAG_NOT_TOUCHABLE makes the window ignore touches until clearFlags at the end of
            // onPostExecute.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }

        @Override
        @Nullable
        protected JSONObject doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();

            try {
                JSONObject fetch = null;

                fetch = jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                return fetch;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable JSONObject json) {
            // Every path below falls through to the lines that hide the loading view and re-enable
            // touches.
            super.onPostExecute(json);

            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {

                    JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int d = 0; d < dataJsonArray.length(); d++) {
                        JSONObject c = dataJsonArray.getJSONObject(d);

                        // The five options go into the preferences that onResume clears, then
                        // ActivityFilterObratov is opened. If data held several "ok" rows, the
                        // activity would be started once per row.
                        if(c.getString("status").equals("ok")) {

                            SharedPreferences ulozeneNastaveniaFiltraObratov = getSharedPreferences("msporitel__obraty_uctu__filter_obratov", MODE_PRIVATE);
                            SharedPreferences.Editor editor = ulozeneNastaveniaFiltraObratov.edit();
                            editor.putString("obdobie_odvodu_do_socialnej_poistovne_od", c.getString("obdobie_odvodu_do_socialnej_poistovne_od"));
                            editor.putString("obdobie_odvodu_do_socialnej_poistovne_do", c.getString("obdobie_odvodu_do_socialnej_poistovne_do"));
                            editor.putString("typ_transakcie", c.getString("typ_transakcie"));
                            editor.putString("druh_transakcie", c.getString("druh_transakcie"));
                            editor.putString("druh_fondu", c.getString("druh_fondu"));
                            editor.commit();

                            Intent intent = new Intent(ActivityObratyUctu.this, ActivityFilterObratov.class);
                            startActivity(intent);

                        }else if(c.getString("status").equals("oznamenie")){
                            // Shows a dialog; its neutral button carries the action only when
                            // akcia_typ is non-empty.
                            alertDialogNotifier(c.getString("notifikacia_nadpis"),
                                    c.getString("notifikacia_popis"),
                                    c.getString("akcia_typ"),
                                    c.getString("akcia_popisok"),
                                    c.getString("akcia_uri"));
                        }else if(c.getString("status").equals("deaktivacia")){

                            // Deactivation closes both screens; the restore lines still run
                            // afterwards within this call.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityObratyUctu.this.finish();

                        }

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors and a missing objekt_id both lead to this fixed dialog without
                    // an action.
                    alertDialogNotifier("Oznamenie zo servera.",
                            "Nenašli sa žiadne záznamy.",
                            "",
                            "",
                            "");
                }
            }else{

                alertDialogNotifier("Pripojenie na server nie je dostupné.",
                        "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.",
                        "",
                        "",
                        "");

            }

            // Undoes both changes from the menu tap and onPreExecute.
            llcNahravam.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * An empty s__action gives a dialog with only an "Ok" button. Otherwise a neutral button
     * labelled neutralButton runs the action. s__action must not be null, since isEmpty is called
     * on it.
     */
    public void alertDialogNotifier(String title, String message, final String s__action, String neutralButton, final String s__uri){

        if(!s__action.isEmpty()) {

            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this)
                    .setTitle(title)
                    .setMessage("\n" + message)
                    .setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            try{
                            // For market__web, s__uri holds two ';'-separated targets: the first
                            // is tried, and if no app can open it the second is used, e.g.
                            // "first;second". This fallback needs at least two parts.
                            if (s__action.equals("market__web")) {
                                String splitUriGoogleWebUri[] = s__uri.split(";");
                                try {
                                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[0].toString()));
                                    startActivity(actionView);
                                } catch (ActivityNotFoundException a) {
                                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[1].toString()));
                                    startActivity(actionView);
                                }
                            } else if (s__action.equals("web")) {
                                Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                                startActivity(actionView);

                            } else if (s__action.equals("mailto")) {
                                // mailto and tel add their scheme prefix to s__uri; ACTION_DIAL
                                // opens the dialer with the number filled in, without placing a
                                // call.
                                Intent actionSendto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString()));
                                startActivity(actionSendto);
                            } else if (s__action.equals("tel")) {
                                Intent actionType = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString()));
                                startActivity(actionType);
                            }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setPositiveButton("Ok", null);

            alertDialog.show();
        }else{
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this)
                    .setTitle(title)
                    .setMessage("\n" + message)
                    .setPositiveButton("Ok", null);

            alertDialog.show();
        }
    }

    /**
     * Builds a floating snackbar over the sums pager. The margins are 24 pixels on each side, Z is
     * 200, and the text may wrap up to 20 lines.
     */
    public void snackBarNotifier(String message, final String s__action, final String s__actionLabel, final String s__uri){

        final Snackbar snackbar = Snackbar.make(mViewPagerSuctyObratov, message, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams snackbarLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        snackbarLayoutParams.setMargins(24, 24, 24, 24);
        View snackbarLayout = snackbar.getView();
        snackbarLayout.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackbarLayout.setLayoutParams(snackbarLayoutParams);
        snackbarLayout.setZ(200);
        TextView snackbarText = snackbarLayout.findViewById(R.id.snackbar_text);
        snackbarText.setMaxLines(20);

        // The action button appears only for a non-empty s__action; its label is s__actionLabel
        // and SnackBarNotifierActionListener runs it.
        if(!s__action.isEmpty()) {
            snackbar.setAction(s__actionLabel, new SnackBarNotifierActionListener(s__action, s__uri));
        }

        // setDuration(4000) replaces LENGTH_LONG, so the snackbar stays for 4000 ms.
        snackbar.setDuration(4000).show();

    }

    /**
     * Holds one action and URI for a snackbar button and dispatches them the same way
     * alertDialogNotifier's neutral button does.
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

            // Same rules as the dialog: market__web needs two ';'-separated targets, missing
            // handlers only log, and unknown actions do nothing.
            try{
            if(s__action.equals("market__web")){
                String splitUriGoogleWebUri[] = s__uri.split(";");
                try {
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[0].toString()));
                    startActivity(actionView);
                } catch (ActivityNotFoundException a) {
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(splitUriGoogleWebUri[1].toString()));
                    startActivity(actionView);
                }
            }else if(s__action.equals("web")){
                Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                startActivity(actionView);

            }else if(s__action.equals("mailto")){
                Intent actionSendto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+s__uri.toString()));
                startActivity(actionSendto);
            }else if(s__action.equals("tel")){
                Intent actionType = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s__uri.toString()));
                startActivity(actionType);
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Transaction list page. It mirrors SuctyObratovFragment: arguments copied in onCreate, one
     * fetch per instance stored in the activity's busy flag, and a list or a single notice row.
     */
    public static class ZoznamObratovFragment extends ListFragment {

        private String sAplikacnyKluc, sSifrovaciKluc, sDatumPripisaniaOd, sDatumPripisaniaDo,
                sObdobieOdvoduDoSocialnejPoistovneOd, sObdobieOdvoduDoSocialnejPoistovneDo,
                sTypTransakcie, sDruhTransakcie, sDruhFondu;

        /**
         * Null bundles and missing keys leave the fields null, which the request sends as "null".
         */
        private void readBundle(Bundle savedInstanceState) {
            Bundle bundle = savedInstanceState;
            if (bundle != null) {

                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumPripisaniaOd = bundle.getString("sDatumPripisaniaOd");
                sDatumPripisaniaDo = bundle.getString("sDatumPripisaniaDo");
                sObdobieOdvoduDoSocialnejPoistovneOd = bundle.getString("sObdobieOdvoduDoSocialnejPoistovneOd");
                sObdobieOdvoduDoSocialnejPoistovneDo = bundle.getString("sObdobieOdvoduDoSocialnejPoistovneDo");
                sTypTransakcie = bundle.getString("sTypTransakcie");
                sDruhTransakcie = bundle.getString("sDruhTransakcie");
                sDruhFondu = bundle.getString("sDruhFondu");

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(getArguments());

            // Assigned to the static field so back presses, menu taps and onResume in the activity
            // wait for this fetch.
            ActivityObratyUctu.JSONParseZoznamObratovAsyncFetch = new JSONParseZoznamObratov().execute();

        }

        @Override
        public void onResume(){
            super.onResume();
            // Must run after the view exists; getListView throws before that.
            getListView().setDividerHeight(0);
        }

        /**
         * Its field initializers read the fragment's fields and getActivity() when constructed in
         * onCreate, and the request differs from the sums request only in its endpoint.
         */
        private class JSONParseZoznamObratov extends AsyncTask<String, String, JSONObject> {

            ArrayList<ItemsZoznamObratov> items = new ArrayList<ItemsZoznamObratov>();
            ListAdapterZoznamObratov adapter = new ListAdapterZoznamObratov(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            /**
             * Same id, floating key and hash scheme as the sums request, including the unencoded
             * join of the filter values.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime()),
                    s__plavajuci_kluc = String.valueOf(System.nanoTime()),
                    s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc),
                    s__aplikacia_verzia = "1.0.62",
                    s__url = "obraty_uctu/zoznam_obratov__list.php",
                    s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+
                            sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+
                            "&odtlacok_klucov="+s__odtlacok_klucov+
                            "&aplikacia_verzia="+ s__aplikacia_verzia+
                            "&datum_pripisania_od="+ sDatumPripisaniaOd+
                            "&datum_pripisania_do="+ sDatumPripisaniaDo+
                            "&obdobie_odvodu_do_socialnej_poistovne_od="+ sObdobieOdvoduDoSocialnejPoistovneOd+
                            "&obdobie_odvodu_do_socialnej_poistovne_do="+ sObdobieOdvoduDoSocialnejPoistovneDo+
                            "&typ_transakcie="+ sTypTransakcie+
                            "&druh_transakcie="+ sDruhTransakcie+
                            "&druh_fondu="+ sDruhFondu;

            public JSONParseZoznamObratov() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            @Nullable
            protected JSONObject doInBackground(String... params) {

                JSONParser jsonParser = new JSONParser();

                try {
                    JSONObject fetch = null;

                    fetch = jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                    return fetch;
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

                // A null reply, or one containing "bez_pripojenia", shows the no-connection
                // notice; otherwise rows come from reply[objekt_id].data.
                if (json != null && !json.toString().contains("bez_pripojenia")) {
                    try {

                        JSONArray dataJsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // The loop runs exactly once and puts an item with every field empty at
                        // position 0. The list therefore holds the data length plus one: 3 server
                        // rows give 4 items, and an empty data array still gives 1.
                        for(int d=0; d < 1; d++){
                            ItemsZoznamObratov zoznamObratov = new ItemsZoznamObratov();
                            zoznamObratov.actran_id = "";
                            zoznamObratov.datum_pripisania = "";
                            zoznamObratov.ciastka = "";
                            zoznamObratov.mena = "";
                            zoznamObratov.nazov_dochodkoveho_fondu = "";
                            zoznamObratov.popis_dochodkoveho_fondu = "";
                            zoznamObratov.typ_transakcie = "";
                            zoznamObratov.obdobie_odvodu_do_socialnej_poistovne = "";

                            items.add(zoznamObratov);

                        }

                        // Each row needs all eight keys; the server's "obdobie" fills
                        // obdobie_odvodu_do_socialnej_poistovne. A missing key throws
                        // JSONException, and the rows parsed so far are discarded in favour of the
                        // notice.
                        for(int d=0; d < dataJsonArray.length(); d++){
                            JSONObject c = dataJsonArray.getJSONObject(d);

                            ItemsZoznamObratov zoznamObratov = new ItemsZoznamObratov();

                            zoznamObratov.actran_id = c.getString("actran_id");
                            zoznamObratov.datum_pripisania = c.getString("datum_pripisania");
                            zoznamObratov.ciastka = c.getString("ciastka");
                            zoznamObratov.mena = c.getString("mena");
                            zoznamObratov.popis_dochodkoveho_fondu = c.getString("popis_dochodkoveho_fondu");
                            zoznamObratov.nazov_dochodkoveho_fondu = c.getString("nazov_dochodkoveho_fondu");
                            zoznamObratov.typ_transakcie = c.getString("typ_transakcie");
                            zoznamObratov.obdobie_odvodu_do_socialnej_poistovne = c.getString("obdobie");

                            items.add(zoznamObratov);
                        }

                        setListAdapter(adapter);

                    } catch (JSONException e) {

                        e.printStackTrace();

                        // Parse errors replace the list with one "no records" notice row.
                        ItemsNotifier notifier = new ItemsNotifier();
                        notifier.ikona = "ziadne_zaznamy";
                        notifier.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(notifier);
                        setListAdapter(adapterNotifier);

                    }
                }else{

                    // Connection failures replace the list with one notice row asking to check the
                    // connection.
                    ItemsNotifier notifier = new ItemsNotifier();
                    notifier.ikona = "bez_pripojenia";
                    notifier.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(notifier);
                    setListAdapter(adapterNotifier);

                }
            }

            /**
             * Skips the snackbar when the fragment has no view; otherwise it applies the same
             * styling and 4000 ms duration as the activity's snackBarNotifier, without an action
             * button.
             */
            public void snackBarNotifier(String message){

                if (getView() != null) {
                    final Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
                    ViewGroup.MarginLayoutParams snackbarLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                    snackbarLayoutParams.setMargins(24, 24, 24, 24);
                    View snackbarLayout = snackbar.getView();
                    snackbarLayout.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
                    snackbarLayout.setLayoutParams(snackbarLayoutParams);
                    snackbarLayout.setZ(200);
                    TextView snackbarText = snackbarLayout.findViewById(R.id.snackbar_text);
                    snackbarText.setMaxLines(20);

                    snackbar.setDuration(4000).show();
                }
            }

        }

    }

    /**
     * Non-static inner class, so getItem copies the activity's current field values into the
     * arguments. FragmentPagerAdapter calls getItem only when its FragmentManager holds no
     * fragment for that position, so the values are captured once per fragment.
     */
    public class SectionsPagerAdapterSuctyObratov extends FragmentPagerAdapter {

        /**
         * One page; positions other than 0 get null from getItem.
         */
        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterSuctyObratov(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position other than 0; with a count of one, the pager asks only
            // for position 0.
            Fragment fragment = null;

            Bundle args = new Bundle();
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            args.putString("sDatumPripisaniaOd", sDatumPripisaniaOd);
            args.putString("sDatumPripisaniaDo", sDatumPripisaniaDo);
            args.putString("sObdobieOdvoduDoSocialnejPoistovneOd", sObdobieOdvoduDoSocialnejPoistovneOd);
            args.putString("sObdobieOdvoduDoSocialnejPoistovneDo", sObdobieOdvoduDoSocialnejPoistovneDo);
            args.putString("sTypTransakcie", sTypTransakcie);
            args.putString("sDruhTransakcie", sDruhTransakcie);
            args.putString("sDruhFondu", sDruhFondu);

            switch (position) {
                case 0:
                    fragment = new SuctyObratovFragment();
                    fragment.setArguments(args);
                    break;
            }

            return fragment;
        }
    }

    /**
     * Same as the sums adapter but creates ZoznamObratovFragment, with the same argument keys that
     * readBundle reads.
     */
    public class SectionsPagerAdapterZoznamObratov extends FragmentPagerAdapter {

        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterZoznamObratov(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            // Only position 0 yields a fragment, matching NUM_ITEMS.
            Fragment fragment = null;

            Bundle args = new Bundle();
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            args.putString("sDatumPripisaniaOd", sDatumPripisaniaOd);
            args.putString("sDatumPripisaniaDo", sDatumPripisaniaDo);
            args.putString("sObdobieOdvoduDoSocialnejPoistovneOd", sObdobieOdvoduDoSocialnejPoistovneOd);
            args.putString("sObdobieOdvoduDoSocialnejPoistovneDo", sObdobieOdvoduDoSocialnejPoistovneDo);
            args.putString("sTypTransakcie", sTypTransakcie);
            args.putString("sDruhTransakcie", sDruhTransakcie);
            args.putString("sDruhFondu", sDruhFondu);

            switch (position) {
                case 0:
                    fragment = new ZoznamObratovFragment();
                    fragment.setArguments(args);
                    break;
            }

            return fragment;
        }
    }

}
