/*
 * Runs a three-page flow for changing which notification channels the app keeps. Page 0 shows
 * three switches loaded from the msporitel__oznamenia__nastavenie_oznameni preferences, page 1
 * takes a four-digit PIN and posts the old and new switch values to the server, and page 2 closes
 * the flow. The activity reads the account row from the local msporitel database and passes the
 * keys to the PIN page through a Bundle. The pages share views and tasks only through static
 * fields on the activity class, so the PIN task reads the switches that page 0's view assigned.
 * Each onResume also starts a separate server task that syncs the stored account name and
 * encryption key.
 */
package sk.talnebex.dochodok.Oznamenia.NastavenieOznameni;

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
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;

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
import sk.talnebex.dochodok.Oznamenia.ActivityOznamenia;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Hosts the pager and the nested fragments and tasks. Back handling depends on the current page
 * and on whether the PIN task is running.
 */
public class ActivityNastavenieOznameni extends AppCompatActivity {

    /**
     * Static so the static nested fragments can move the pager and anchor snackbars and dialogs on
     * it without holding an activity reference.
     */
    private static CustomViewPager mCustomViewPager;
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Assigned in the fragments' onCreateView, so each holds whichever view was inflated last.
     * Both the choice page and the final page write bPokracovat.
     */
    public static EditText etPinKod;
    public static Button bPokracovat;
    public static LinearLayoutCompat llcNahravam;
    /**
     * Read by onBackPressed and by the PIN task's constructor to compare against, and send, the
     * new choices.
     */
    public static MaterialSwitch swPripisanieObratuNaDochodkovomUcte, swStavAZvoleneFondyDochodkovehoUctu, swVseobecneOznamenie;
    /**
     * onResume and onBackPressed check the authorization handle, so a running PIN request blocks
     * both the resume-time sync and back navigation.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseAutorizaciaPoziadavkyAsyncFetch, JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    /**
     * Defaults that stay in place when the account table has no rows. In the unauthenticated case
     * the PIN keeps "0000".
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    private String sPinKod = "0000";

    /**
     * The keys are read before the pager adapter is created, so the Bundle built in
     * SectionsPagerAdapter.getItem already carries the database values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Načítanie hodnôt do premenných
        if(getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false) == true) {
            // Walks every row of konto_sporitela. Each pass overwrites the three fields, so with
            // several rows only the last row's values remain.
            SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT * FROM konto_sporitela", null);

            while(c.moveToNext()){
                sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
                sPinKod = c.getString(c.getColumnIndex("pin_kod"));
            }

            myDB.close();
        } else {
            // With no authenticated account, both keys get the literal "demo-verzia". The PIN page
            // later refuses to contact the server in this state.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        setContentView(R.layout.oznamenia__nastavenie_oznameni__activity);

        Toolbar aToolbar = findViewById(R.id.nastavenie_oznameni__activity__toolbar);
        aToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(aToolbar);

        //Pridanie fragmentu do activity pre použitie.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Pages change only through setCurrentItem calls in this file: 0 to 1 once the switches
        // differ from storage, and 1 to 2 after the server answers "ok".
        mCustomViewPager = findViewById(R.id.nastavenie_oznameni__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        mCustomViewPager.disableScroll(true);

        //Načítavací výrez
        llcNahravam = findViewById(R.id.nastavenie_oznameni__activity__linearLayoutCompatNahravam);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Automatické odhlásenie prihláseného používateľa
        if(LogoutTimer.logout(this)) {
            // When LogoutTimer.logout reports true, the two parent activities referenced by their
            // static aActivity fields are closed together with this one.
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityOznamenia.aActivity.finish();

            finish();
        }

        //Asynchrónne spojenie so serverom na konsolidáciu údajov medzi serverom a aplikáciou
        if(JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            // The sync starts only when no PIN request is running. It rereads both keys but not
            // the PIN, so a key changed on disk is picked up before the request is built.
            if(getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false) == true) {
                SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor c = myDB.rawQuery("SELECT * FROM konto_sporitela", null);

                while(c.moveToNext()){
                    sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
                }

                myDB.close();

                // A new consolidation task starts on every qualifying resume. Its constructor runs
                // here on the main thread and captures the keys just read.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new ActivityNastavenieOznameni.JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                // The demo branch skips the server sync entirely.
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Nastavíme čas pred opustením tejto aktivity, aby sme mohli v systéme počítať ukončenie relácie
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
        //Určenie akcie podľa akcie v ActionBar
        switch (item.getItemId()) {
            // The toolbar's navigation icon goes through the same page-aware back logic. true is
            // returned for every item, handled or not.
            case android.R.id.home :
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Holds the stored "1"/"0" values that the current switches are compared against.
        SharedPreferences aSPNastavenieOznameni = getSharedPreferences("msporitel__oznamenia__nastavenie_oznameni", 0);

        //Ochrana pred zatvorením aktivity počas jej prebiehajúcich procesov
        if(JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            // While the PIN request is running, back does nothing at all. This prevents the
            // activity closing under the task that later touches its views.
            if(mCustomViewPager.getCurrentItem() == 0) {
                // Closes without asking only when each switch matches its stored value. Example:
                // stored "1","0","1" with the switches on, off, on gives true on all three pairs,
                // so the activity finishes. Flipping any one switch opens the confirmation dialog
                // instead. Because the single & evaluates both operands, every getString call
                // runs.
                if(((swPripisanieObratuNaDochodkovomUcte.isChecked() & aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("1")) || (swPripisanieObratuNaDochodkovomUcte.isChecked() == false & aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("0"))) && ((swStavAZvoleneFondyDochodkovehoUctu.isChecked() & aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("1")) || (swStavAZvoleneFondyDochodkovehoUctu.isChecked() == false & aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("0"))) && ((swVseobecneOznamenie.isChecked() & aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("1")) || (swVseobecneOznamenie.isChecked() == false & aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("0")))) {
                    finish();
                } else {
                    // "Áno" finishes the activity. The null listener on "Nie" only dismisses the
                    // dialog and keeps the page.
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    alertDialogBuilder
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("Nie", null)
                            .show();
                }
            } else if (mCustomViewPager.getCurrentItem() == 1) {
                // On the PIN page a confirmation is always asked, whatever the switch states.
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                alertDialogBuilder
                        .setTitle("Zrušiť zadané údaje a operácie?")
                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                        .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("Nie", null)
                        .show();
            } else {
                // Reached on the final page after the server accepted the change. The parent list
                // activity is finished and started again so it opens fresh.
                ActivityOznamenia.aActivity.finish();

                Intent getIntent = new Intent(this, ActivityOznamenia.class);
                startActivity(getIntent);
                finish();
            }
        }
    }

    /**
     * Shows a server message anchored on the pager. An action button is attached only when
     * s__action is non-empty, and s__uri_label becomes its label.
     */
    public void snackBarNotifier(@NonNull String message, @NonNull String s__action, @NonNull String s__uri_label, @NonNull String s__uri) {
        Snackbar aSnackbar = Snackbar.make(mCustomViewPager, message, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams mParamsSnackbarView = (ViewGroup.MarginLayoutParams) aSnackbar.getView().getLayoutParams();

        // setMargins takes pixels, so the 24 here is not scaled by screen density.
        mParamsSnackbarView.setMargins(24,24,24,24);

        View aSnackbarView = aSnackbar.getView();
        aSnackbarView.setBackground(getDrawable((R.drawable.snackbar_shape_background)));
        aSnackbarView.setLayoutParams(mParamsSnackbarView);
        aSnackbarView.setZ(200);

        //Povolenie multilinkového textu v Snackbar
        TextView tvSnackbarText = aSnackbarView.findViewById(R.id.snackbar_text);
        // Lets long server texts wrap up to 20 lines instead of the snackbar's default truncation.
        tvSnackbarText.setMaxLines(20);

        if(!s__action.isEmpty()) {
            aSnackbar.setAction(s__uri_label, new ActivityNastavenieOznameni.SnackBarNotifierActionListener(s__action, s__uri));
        }

        // The explicit 4000 ms duration replaces the LENGTH_LONG passed to make.
        aSnackbar.setDuration(1000*4)
                .show();
    }

    //Fragmenty definované v rámci ActivityNastavenieOznameni.java

    public static class AutorizaciaPoziadavkyFragment extends Fragment {

        /**
         * Copies of the activity's keys and PIN, taken from the arguments that
         * SectionsPagerAdapter.getItem sets for position 1. They stay null when no arguments are
         * present.
         */
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sPinKod;

        //Deserializácia správ prijatých pri vytváraní fragmentu
        private void readBundle(@Nullable Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sPinKod = bundle.getString("sPinKod");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Arguments are read in onCreate, so the fields are set before onCreateView installs
            // the PIN watcher that uses them.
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
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View aView = inflater.inflate(R.layout.oznamenia__nastavenie_oznameni__autorizacia_poziadavky__fragment, container, false);

            etPinKod = aView.findViewById(R.id.autorizacia_poziadavky__pin_kod);
            // The watcher runs on every edit. Only the moment the text reaches exactly four
            // characters triggers anything. Clearing the field re-enters it with length 0, which
            // does nothing.
            etPinKod.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int a, int b, int c) {
                    if(s.length() == 4) {
                        //Automatické skrytie klávesnice po naplnení poľa
                        if(getActivity().getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Uses the pager's window token, which belongs to the same window as
                            // the PIN field.
                            imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);

                            getActivity().getCurrentFocus().clearFocus();
                        }

                        if(getContext().getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false) == true) {
                            //Asynchrónne spojenie so serverom na overenie správneho PIN-u
                            etPinKod.setEnabled(false);
                            // The field is disabled and the loading overlay shown before the
                            // request. onPostExecute re-enables the field on every path except
                            // "ok" and "deaktivacia", and hides the overlay on all paths.
                            llcNahravam.setVisibility(View.VISIBLE);
                            // The task constructor runs here on the main thread. It compares the
                            // PIN and reads the switches at this moment, not in the background.
                            JSONParseAutorizaciaPoziadavkyAsyncFetch = new ActivityNastavenieOznameni.AutorizaciaPoziadavkyFragment.JSONParseAutorizaciaPoziadavky().execute();
                        } else {
                            // In the demo state the entered digits are wiped and only a message is
                            // shown. No request is sent.
                            etPinKod.setText("");
                            snackBarNotifier("Táto funkcionalita v DEMO VERZII nie je povolená.");
                        }
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            return aView;
        }

        /**
         * Same styling as the activity's snackbar but never with an action. It is used for local
         * messages only.
         */
        public void snackBarNotifier(@NonNull String message) {
            Snackbar aSnackbar = Snackbar.make(mCustomViewPager, message, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams mParamsSnackbarView = (ViewGroup.MarginLayoutParams) aSnackbar.getView().getLayoutParams();

            mParamsSnackbarView.setMargins(24,24,24,24);

            View aSnackbarView = aSnackbar.getView();
            aSnackbarView.setBackground(getContext().getDrawable((R.drawable.snackbar_shape_background)));
            aSnackbarView.setLayoutParams(mParamsSnackbarView);
            aSnackbarView.setZ(200);

            //Povolenie multilinkového textu v Snackbar
            TextView tvSnackbarText = aSnackbarView.findViewById(R.id.snackbar_text);
            tvSnackbarText.setMaxLines(20);

            aSnackbar.setDuration(1000*4)
                    .show();
        }

        /**
         * Inner class, so it reads the enclosing fragment's sPinKod and sAplikacnyKluc and calls
         * alertDialogNotifier on itself.
         */
        private class JSONParseAutorizaciaPoziadavky extends AsyncTask<String, String, JSONObject> {

            private String s__url;
            private String s__params;
            private String s__objekt_id;
            private String s__plavajuci_kluc;
            private String s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            /**
             * Each _n field holds the new switch state as "1" or "0", and each _r field holds the
             * stored value before the change. Both are sent so the server sees the transition.
             */
            private String s__pripisanie_obratu_na_dochodkovom_ucte_n;
            private String s__pripisanie_obratu_na_dochodkovom_ucte_r;
            private String s__stav_a_zvolene_fondy_dochodkoveho_uctu_n;
            private String s__stav_a_zvolene_fondy_dochodkoveho_uctu_r;
            private String s__vseobecne_oznamenie_n;
            private String s__vseobecne_oznamenie_r;

            public JSONParseAutorizaciaPoziadavky () {
                SharedPreferences aSPNastavenieOznameni = getContext().getSharedPreferences("msporitel__oznamenia__nastavenie_oznameni", 0);

                // Both values come from System.nanoTime and are taken one after the other.
                // objekt_id also names the response object that onPostExecute looks up.
                s__objekt_id = String.valueOf(System.nanoTime());
                s__plavajuci_kluc = String.valueOf(System.nanoTime());
                // The key comes from the activity's field, not the fragment's Bundle copy. A key
                // replaced by the sync task's "zmena" branch is therefore used here.
                s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityNastavenieOznameni) getActivity()).sSifrovaciKluc);
                s__aplikacia_verzia = "1.0.62";

                // The PIN is checked locally against the Bundle copy. A match posts to the
                // correct-PIN endpoint with all six old and new values. A mismatch posts to the
                // other endpoint with only the identity fields, and the server response decides
                // the outcome in both cases.
                if(etPinKod.getText().toString().equals(sPinKod) == true) {
                    if(swPripisanieObratuNaDochodkovomUcte.isChecked()) {
                        s__pripisanie_obratu_na_dochodkovom_ucte_n = "1";
                    } else {
                        s__pripisanie_obratu_na_dochodkovom_ucte_n = "0";
                    }
                    s__pripisanie_obratu_na_dochodkovom_ucte_r = aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null);
                    if(swStavAZvoleneFondyDochodkovehoUctu.isChecked()) {
                        s__stav_a_zvolene_fondy_dochodkoveho_uctu_n = "1";
                    } else {
                        s__stav_a_zvolene_fondy_dochodkoveho_uctu_n = "0";
                    }
                    s__stav_a_zvolene_fondy_dochodkoveho_uctu_r = aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null);
                    if(swVseobecneOznamenie.isChecked()) {
                        s__vseobecne_oznamenie_n = "1";
                    } else {
                        s__vseobecne_oznamenie_n = "0";
                    }
                    s__vseobecne_oznamenie_r = aSPNastavenieOznameni.getString("vseobecne_oznamenie", null);

                    s__url = "oznamenia/nastavenie_oznameni/autorizacia_poziadavky__spravny_pin_kod__fragment.php";
                    // Example: switches on, off, on with all stored values "1" gives
                    // pripisanie_..._n=1&..._r=1, stav_..._n=0&..._r=1 and
                    // vseobecne_..._n=1&..._r=1 after the identity fields.
                    s__params = "objekt_id=" + s__objekt_id +
                            "&aplikacny_kluc=" + sAplikacnyKluc +
                            "&plavajuci_kluc=" + s__plavajuci_kluc +
                            "&odtlacok_klucov=" + s__odtlacok_klucov +
                            "&aplikacia_verzia=" + s__aplikacia_verzia +
                            "&pripisanie_obratu_na_dochodkovom_ucte_n=" + s__pripisanie_obratu_na_dochodkovom_ucte_n +
                            "&pripisanie_obratu_na_dochodkovom_ucte_r=" + s__pripisanie_obratu_na_dochodkovom_ucte_r +
                            "&stav_a_zvolene_fondy_dochodkoveho_uctu_n=" + s__stav_a_zvolene_fondy_dochodkoveho_uctu_n +
                            "&stav_a_zvolene_fondy_dochodkoveho_uctu_r=" + s__stav_a_zvolene_fondy_dochodkoveho_uctu_r +
                            "&vseobecne_oznamenie_n=" + s__vseobecne_oznamenie_n +
                            "&vseobecne_oznamenie_r=" + s__vseobecne_oznamenie_r;
                } else {
                    s__url = "oznamenia/nastavenie_oznameni/autorizacia_poziadavky__nespravny_pin_kod__fragment.php";
                    s__params = "objekt_id=" + s__objekt_id +
                            "&aplikacny_kluc=" + sAplikacnyKluc +
                            "&plavajuci_kluc=" + s__plavajuci_kluc +
                            "&odtlacok_klucov=" + s__odtlacok_klucov +
                            "&aplikacia_verzia=" + s__aplikacia_verzia;
                }
            }

            @Override
            protected void onPreExecute()  {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser myJSONParser = new JSONParser();

                try {
                    // Sends the relative path and form-encoded body as POST. Either URL exception
                    // is logged and turned into a null result.
                    return myJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jo_return) {
                super.onPostExecute(jo_return);

                // A null result, or any response whose text contains "bez_pripojenia", is treated
                // as a failed connection and handled in the else branch.
                if(jo_return != null && jo_return.toString().contains("bez_pripojenia") == false) {
                    try{
                        // Expects {objekt_id: {data: [...]}} and handles each array element in
                        // order. With several elements, more than one branch can run.
                        JSONArray jsonArray = jo_return.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0 ; i < jsonArray.length() ; i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);

                            if(json_data.getString("status").equals("ok")) {
                                //Vymazanie notifikačných kanálov podľa nastavenia
                                NotificationManagerCompat nmcManager = NotificationManagerCompat.from(mCustomViewPager.getContext());

                                if(s__pripisanie_obratu_na_dochodkovom_ucte_n.equals("0")) {
                                    nmcManager.deleteNotificationChannel("pripisanie_obratu_na_dochodkovom_ucte");
                                }

                                if(s__stav_a_zvolene_fondy_dochodkoveho_uctu_n.equals("0")) {
                                    nmcManager.deleteNotificationChannel("stav_a_zvolene_fondy_dochodkoveho_uctu");
                                }

                                if(s__vseobecne_oznamenie_n.equals("0")) {
                                    nmcManager.deleteNotificationChannel("vseobecne_oznamenie");
                                }
                                // Moves to the final page. The PIN field stays disabled, so the
                                // same page cannot resend.
                                mCustomViewPager.setCurrentItem(2, true);
                            } else if(json_data.getString("status").equals("oznamenie")) {
                                // A server notice resets the PIN field for another try and shows
                                // the notice's title, text and optional action.
                                etPinKod.setText("");
                                etPinKod.setEnabled(true);
                                alertDialogNotifier(json_data.getString("notifikacia_nadpis"), json_data.getString("notifikacia_popis"), json_data.getString("akcia_typ"), json_data.getString("akcia_popisok"), json_data.getString("akcia_uri"));
                            } else if(json_data.getString("status").equals("deaktivacia")) {
                                // The server ended this account, so the two parent activities and
                                // the one holding the pager are closed.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityOznamenia.aActivity.finish();
                                ((Activity) mCustomViewPager.getContext()).finish();
                            }
                        }
                    }catch (JSONException e) {
                        // A missing key or wrong type anywhere in the response lands here. The
                        // field is reset and a generic dialog shown.
                        e.printStackTrace();
                        etPinKod.setText("");
                        etPinKod.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                } else {
                    etPinKod.setText("");
                    etPinKod.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                }

                // Runs after every branch, including the ones that finished the activity.
                llcNahravam.setVisibility(View.GONE);
            }

            /**
             * With a non-empty action, a neutral button labelled popisok opens s__uri according to
             * the action. An action other than the four handled ones makes that button only close
             * the dialog. Without an action, only "Ok" is shown.
             */
            public void alertDialogNotifier(@NonNull String s__nadpis, @NonNull String s__popis, @NonNull String s__action, @NonNull String popisok, @NonNull String s__uri) {
                if(!s__action.isEmpty()) {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    alertDialogBuilder
                            .setTitle(s__nadpis)
                            .setMessage("\n"+s__popis)
                            .setNeutralButton(popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    if(s__action.equals("market__web")) {
                                        // Example: s__uri "first;second" tries first, and only if
                                        // no app can open it, second.
                                        String[] s__uri__split = s__uri.split(";");

                                        try {
                                            //Pokus o otvorenie prvej adresy
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri__split[0].toString())));
                                        }
                                        catch (ActivityNotFoundException e){
                                            //Náhradná adresa, ak prvú nie je čím otvoriť
                                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri__split[1].toString())));
                                        }
                                    } else if(s__action.equals("web")) {
                                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri.toString())));
                                    } else if(s__action.equals("mailto")) {
                                        // The server value is the bare address; the scheme is
                                        // prefixed here.
                                        startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"+s__uri.toString())));
                                    } else if(s__action.equals("tel")) {
                                        // ACTION_DIAL only fills the dialer and does not place the
                                        // call.
                                        startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:"+s__uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        // Also catches the case where neither market__web address
                                        // can be opened.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null)
                            .show();
                } else {
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    alertDialogBuilder
                            .setTitle(s__nadpis)
                            .setMessage("\n"+s__popis)
                            .setPositiveButton("Ok", null)
                            .show();
                }
            }
        }
    }

    /**
     * Final page shown after the server accepted the change. Its button goes through the
     * activity's onBackPressed, whose page-2 branch reopens the parent list.
     */
    public static class UkoncenieOznameniFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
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
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View aView = inflater.inflate(R.layout.oznamenia__nastavenie_oznameni__ukoncenie_oznameni__fragment, container, false);

            //Button.
            bPokracovat = aView.findViewById(R.id.ukoncenie_oznameni__pokracovat);

            //Pridanie Listenerov a akcií na zmenu formulára.
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                // Uses the same back path as the toolbar and the hardware key, so page-2 handling
                // lives in one place.
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            return aView;
        }
    }

    /**
     * First page: shows the three switches and moves on to PIN entry only if something changed.
     */
    public static class VolbaOznameniFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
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
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Final so the click listener below can read the stored values when the button is
            // pressed.
            final SharedPreferences aSPNastavenieOznameni = getContext().getSharedPreferences("msporitel__oznamenia__nastavenie_oznameni", 0);
            View aView = inflater.inflate(R.layout.oznamenia__nastavenie_oznameni__volba_oznameni__fragment, container, false);

            //Prepínače a tlačidlo.
            swPripisanieObratuNaDochodkovomUcte = aView.findViewById(R.id.volba_oznameni__pripisanie_obratu_na_dochodkovom_ucte);
            swStavAZvoleneFondyDochodkovehoUctu = aView.findViewById(R.id.volba_oznameni__stav_a_zvolene_fondy_dochodkoveho_uctu);
            swVseobecneOznamenie = aView.findViewById(R.id.volba_oznameni__vseobecne_oznamenie);
            // Shares the static bPokracovat field with the final page's button.
            bPokracovat = aView.findViewById(R.id.volba_oznameni__pokracovat);

            //Nastavenie prepínačov podľa aktuálneho stavu v nastaveniach aplikácie.
            if(aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("1")) {
                swPripisanieObratuNaDochodkovomUcte.setChecked(true);
            } else if(aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("0")) {
                swPripisanieObratuNaDochodkovomUcte.setChecked(false);
            }

            // Each switch is set only when its stored value is exactly "1" or "0". Any other
            // string leaves the state the layout gives it.
            if(aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("1")) {
                swStavAZvoleneFondyDochodkovehoUctu.setChecked(true);
            } else if(aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("0")) {
                swStavAZvoleneFondyDochodkovehoUctu.setChecked(false);
            }

            if(aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("1")) {
                swVseobecneOznamenie.setChecked(true);
            } else if(aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("0")) {
                swVseobecneOznamenie.setChecked(false);
            }

            //Pridanie Listenerov a akcií na zmenu formulára.
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                // The stored values are reread on each press, so the comparison always uses the
                // latest preferences.
                public void onClick(View v) {
                    //Automatické skrytie klávesnice ak bola vyvolaná
                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);

                        getActivity().getCurrentFocus().clearFocus();
                    }

                    //Posunutie do formulára "PIN kód" s rôznymi scénarmi pri posúvaní
                    if(                         (swPripisanieObratuNaDochodkovomUcte.isChecked() & aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("0")) ||
                            (swPripisanieObratuNaDochodkovomUcte.isChecked() == false & aSPNastavenieOznameni.getString("pripisanie_obratu_na_dochodkovom_ucte", null).equals("1")) ||
                            (swStavAZvoleneFondyDochodkovehoUctu.isChecked() & aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("0")) ||
                            (swStavAZvoleneFondyDochodkovehoUctu.isChecked() == false & aSPNastavenieOznameni.getString("stav_a_zvolene_fondy_dochodkoveho_uctu", null).equals("1")) ||
                            (swVseobecneOznamenie.isChecked() & aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("0")) ||
                            (swVseobecneOznamenie.isChecked() == false & aSPNastavenieOznameni.getString("vseobecne_oznamenie", null).equals("1"))) {
                        // Reached only when at least one switch differs from its stored value.
                        // Example: stored "1","0","0" with the switches on, on, off makes the
                        // second switch's "on while stored 0" clause true.
                        if(getContext().getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false) == true) {
                            // With every switch off nothing needs to be delivered, so the system
                            // notification check is skipped and the PIN page opens directly.
                            if((swPripisanieObratuNaDochodkovomUcte.isChecked() == false & swStavAZvoleneFondyDochodkovehoUctu.isChecked() == false & swVseobecneOznamenie.isChecked() == false)) {
                                mCustomViewPager.setCurrentItem(1, true);
                            } else if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled() == false) {
                                Intent aIntent = new Intent();

                                // Both branches use the same action. From Android O the package
                                // goes in EXTRA_APP_PACKAGE; older releases get the "app_package"
                                // and "app_uid" extras instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    aIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    aIntent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                                } else {
                                    aIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    aIntent.putExtra("app_package", getContext().getPackageName());
                                    aIntent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                                }

                                getContext().startActivity(aIntent);
                            } else {
                                mCustomViewPager.setCurrentItem(1, true);
                            }
                        } else {
                            // Unauthenticated users still reach the PIN page, where the watcher
                            // shows the not-allowed message instead of sending.
                            mCustomViewPager.setCurrentItem(1, true);
                        }
                    } else {
                        // Nothing differs from storage, so nothing is sent and the page stays.
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    }
                }
            });

            return aView;
        }

        /**
         * Local message only, with no action button. Styling matches the other snackbar helpers.
         */
        public void snackBarNotifier(@NonNull String message) {
            Snackbar aSnackbar = Snackbar.make(mCustomViewPager, message, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams mParamsSnackbarView = (ViewGroup.MarginLayoutParams) aSnackbar.getView().getLayoutParams();

            mParamsSnackbarView.setMargins(24,24,24,24);

            View aSnackbarView = aSnackbar.getView();
            aSnackbarView.setBackground(getContext().getDrawable((R.drawable.snackbar_shape_background)));
            aSnackbarView.setLayoutParams(mParamsSnackbarView);
            aSnackbarView.setZ(200);

            //Povolenie multilinkového textu v Snackbar
            TextView tvSnackbarText = aSnackbarView.findViewById(R.id.snackbar_text);
            tvSnackbarText.setMaxLines(20);

            aSnackbar.setDuration(1000*4)
                    .show();
        }
    }

    //Stránkovač fragmentov tejto aktivity.
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        //Počet stránok
        private int NUM_ITEMS = 3;

        /**
         * A FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
         * The Bundle therefore captures the activity's keys at first creation.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 1 receives the Bundle. A position outside 0 to 2 returns null.
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sPinKod", sPinKod);

            switch (position) {
                case 0:
                    fragment = new ActivityNastavenieOznameni.VolbaOznameniFragment();
                    break;
                case 1:
                    fragment = new ActivityNastavenieOznameni.AutorizaciaPoziadavkyFragment();
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new ActivityNastavenieOznameni.UkoncenieOznameniFragment();
                    break;
            }

            return fragment;
        }
    }

    //Definovanie ActionListenera pre akciu v Snackbar
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        /**
         * Set once in the constructor. They hold the same action types and address format the
         * server uses for dialogs.
         */
        private String s__action;
        private String s__uri;

        public SnackBarNotifierActionListener(@NonNull String s__action, @NonNull String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        /**
         * Uses the same mapping as alertDialogNotifier: market__web tries the first ';'-separated
         * address and falls back to the second, while web, mailto and tel open one address.
         * Failures are only logged.
         */
        @Override
        public void onClick(View v) {
            try{
            if(s__action.equals("market__web")) {
                String[] s__uri__split = s__uri.split(";");

                try {
                    //Pokus o otvorenie prvej adresy
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri__split[0].toString())));
                }
                catch (ActivityNotFoundException e){
                    //Náhradná adresa, ak prvú nie je čím otvoriť
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri__split[1].toString())));
                }
            } else if(s__action.equals("web")) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri.toString())));
            } else if(s__action.equals("mailto")) {
                startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"+s__uri.toString())));
            } else if(s__action.equals("tel")) {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:"+s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /*AsyncTask na konsolidovanie údajov aplikácie s údajmi na serveri.*/
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        /**
         * Built once per task. The keys are read from the activity in the constructor.
         */
        private String s__url;
        private String s__params;
        private String s__objekt_id;
        private String s__plavajuci_kluc;
        private String s__odtlacok_klucov;

        /**
         * Runs on the main thread in onResume right after the keys are reread. It hashes the
         * floating key with the current encryption key in the same way as the PIN task.
         */
        public JSONParseKonsolidaciaUdajovAplikacie () {
            s__objekt_id = String.valueOf(System.nanoTime());
            s__plavajuci_kluc = String.valueOf(System.nanoTime());
            s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

            s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
            s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov;
        }

        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any URL exception gives a null result, which onPostExecute ignores silently.
            JSONParser myJSONParser = new JSONParser();

            try {
                return myJSONParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jo_return) {
            super.onPostExecute(jo_return);

            // Unlike the PIN task, a failed or offline result produces no message at all.
            if(jo_return != null && jo_return.toString().contains("bez_pripojenia") == false) {
                try {
                    JSONArray jsonArray = jo_return.getJSONObject(s__objekt_id).getJSONArray("data");
                    for(int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);

                        // The UPDATE has no WHERE clause, so the name is written to every account
                        // row.
                        if(json_data.getString("status").equals("ok")) {
                            SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            myDB.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{json_data.getString("meno_sporitela")});
                            myDB.close();
                        } else if(json_data.getString("status").equals("oznamenie")) {
                            // notifikacia_pre_modul is a ';'-separated list of modules. Example:
                            // "x;nastavenie_oznameni" contains this screen's token, so the
                            // snackbar is shown; "x" alone shows nothing.
                            List<String> aNotifikaciaAktivitaParse = Arrays.asList(json_data.getString("notifikacia_pre_modul").split(";"));

                            if(aNotifikaciaAktivitaParse.contains("nastavenie_oznameni")) {
                                snackBarNotifier(json_data.getString("notifikacia_popis"), json_data.getString("akcia_typ"), json_data.getString("akcia_popisok"), json_data.getString("akcia_uri"));
                            }
                        } else if(json_data.getString("status").equals("zmena")) {
                            // The key is stored both on disk and in the activity field, so later
                            // requests, including the PIN task, hash with the new key.
                            SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            myDB.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{json_data.getString("sifrovaci_kluc"), json_data.getString("meno_sporitela")});
                            myDB.close();

                            sSifrovaciKluc = json_data.getString("sifrovaci_kluc");

                            // Empty action arguments make snackBarNotifier skip the action button.
                            snackBarNotifier(json_data.getString("notifikacia_popis"), "", "", "");
                        } else if(json_data.getString("status").equals("deaktivacia")) {
                            // Same shutdown as the PIN task's "deaktivacia" branch, but finish is
                            // called on this activity directly.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityOznamenia.aActivity.finish();
                            finish();
                        }
                    }
                }catch (JSONException e) {
                    // Malformed responses are only logged; the screen stays as it is.
                    e.printStackTrace();
                }
            }
        }
    }
}
