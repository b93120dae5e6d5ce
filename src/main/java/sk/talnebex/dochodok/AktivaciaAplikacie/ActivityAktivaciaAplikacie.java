/*
 * Runs a paged activation flow in which the user enters a personal number, verifies it with a
 * password or starts password recovery, picks a login method, enters and confirms a four-digit
 * PIN, and reaches a final page. The pager's page set depends on whether the device reports the
 * fingerprint feature; without it the login-method page is left out. Each server step is an
 * AsyncTask that posts form parameters through JSONParser and then moves the pager or shows a
 * dialog from onPostExecute, based on the status entries in the reply. The fragments and tasks
 * share state through the activity's static fields: the pager, the loading overlay, the input
 * views, the entered values and the task handles. A successful account-creation reply stores the
 * returned keys and the PIN in the local SQLite database.
 */
package sk.talnebex.dochodok.AktivaciaAplikacie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaEmailom.ActivityObnovenieHeslaEmailom;
import sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaPostou.ActivityObnovenieHeslaPostou;
import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.Utils;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Hosts the pager and the back-navigation rules. The steps themselves live in the static nested
 * fragments, which reach the activity only through its static fields.
 */
public class ActivityAktivaciaAplikacie extends AppCompatActivity {

    /**
     * Static so it outlives any single fragment. It is assigned once per onCreate.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static because the nested fragments are static classes and cannot reach instance fields;
     * they use it to switch pages, hide the keyboard through its window token and get a Context
     * for dialogs, intents and storage. Any code touching it relies on onCreate having run first.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Each field is rebound whenever its fragment inflates a view. etPinKodJedna is also read by
     * VytvorenieKontaFragment to compare the two PIN entries.
     */
    public static EditText etRodneCislo, etHeslo, etPinKodJedna, etPinKodDva;

    /**
     * Written by the verification page when it inflates, and looked up again through the pager by
     * the first page's task once the number is accepted.
     */
    public static TextView tvSprievodnyTextOverit;

    /**
     * Disabled while a request is running so it cannot be sent twice, and enabled again on the
     * failure and notice paths of each task.
     */
    public static Button bZadanieRodnehoCislaPokracovat, bOverit, bObnovenieHeslaEmailom, bObnovenieHeslaPostou, bUkoncenieAktivacieAplikaciePokracovat;

    /**
     * Loading overlay: made visible just before a request starts and hidden at the end of every
     * onPostExecute, whatever the outcome.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Cards on the login-method page, which exists only on devices with the fingerprint feature.
     */
    public static CardView cvPrihlasovaniePinom, cvPrihlasovanieOdtlackom;

    /**
     * sRodneCislo is set when the first page accepts input, and each task copies it when
     * constructed. sHeslo is set by the verify button. sSposobObnoveniaHesla holds "emailom" or
     * "postou" and decides which recovery button is shown. sPinKodDva is the confirmed PIN that
     * gets written to the database.
     */
    public static String sRodneCislo, sHeslo, sSposobObnoveniaHesla, sPinKodDva;

    /**
     * Handles to the most recently started task of each kind. onBackPressed checks them so that
     * leaving is refused while any request is still running.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseZadanieRodnehoCislaAsyncFetch, JSONParseOverenieRodnehoCislaAsyncFetch, JSONParseObnovenieHeslaEmailomAsyncFetch, JSONParseObnovenieHeslaPostouAsyncFetch, JSONParseVytvorenieKontaAsyncFetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aktivacia_aplikacie__activity);

        // The navigation icon turns the toolbar's home button into a back arrow, and its clicks
        // reach onOptionsItemSelected as android.R.id.home.
        Toolbar mToolbar = findViewById(R.id.aktivacia_aplikacie__activity__toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(mToolbar);

        // The adapter decides the page count and the fragment for each position, both of which
        // depend on the fingerprint check.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mCustomViewPager = findViewById(R.id.aktivacia_aplikacie__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        // Every page change in this file is made with setCurrentItem; the custom pager's
        // disableScroll flag is set before any of those calls.
        mCustomViewPager.disableScroll(true);

        llcNahravam = findViewById(R.id.aktivacia_aplikacie__activity__linearLayoutCompatNahravam);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Empties the email-recovery preferences file every time this activity resumes, including
        // on its first start. The rodne_cislo value that the email-recovery task writes before
        // launching ActivityObnovenieHeslaEmailom therefore only lasts until the user comes back
        // here.
        SharedPreferences mSharedPreference = getSharedPreferences("msporitel__aktivacia_aplikacie__obnovenie_hesla_emailom", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreference.edit();
        mEditor.clear();
        // commit writes synchronously, so the file is already empty before any fragment resumes.
        mEditor.commit();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed so that the running-task guard and the confirmation
        // dialog apply to the toolbar arrow too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so none of them is passed on to further handlers.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each nested condition passes when its task was never started or is not in RUNNING state.
        // If any of the five tasks is running, the back press is silently ignored and the activity
        // stays open until that task finishes.
        if(JSONParseZadanieRodnehoCislaAsyncFetch == null || !(JSONParseZadanieRodnehoCislaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)){
            if(JSONParseOverenieRodnehoCislaAsyncFetch == null || !(JSONParseOverenieRodnehoCislaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)){
                if(JSONParseObnovenieHeslaEmailomAsyncFetch == null || !(JSONParseObnovenieHeslaEmailomAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)) {
                    if(JSONParseObnovenieHeslaPostouAsyncFetch == null || !(JSONParseObnovenieHeslaPostouAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)) {
                        if(JSONParseVytvorenieKontaAsyncFetch == null || !(JSONParseVytvorenieKontaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)) {
                            // Page 0 (nothing entered yet) and page 5 (the final page with the
                            // fingerprint layout) close at once. Every other page asks first,
                            // because leaving discards what has been entered.
                            if(!(mCustomViewPager.getCurrentItem() == 0) && !(mCustomViewPager.getCurrentItem() == 5)) {
                                // Uses the pager's context so the dialog belongs to this
                                // activity's window.
                                MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                                mMaterialAlertDialogBuilder.setTitle("Zrušiť zadané údaje a operácie?")
                                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                                        .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).setNegativeButton("Nie", null).show();
                            } else {
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner class rather than a static one, because it calls the activity's getPackageManager
     * for the fingerprint check in both methods.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Full page count, including the login-method page. getCount subtracts one when that page
         * is dropped.
         */
        private int NUM_ITEMS = 6;

        public SectionsPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
        }

        @Override
        public int getCount() {
            // On a device with the fingerprint feature this returns 6 (positions 0 to 5); without
            // it, it returns 5 (positions 0 to 4).
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return NUM_ITEMS;
            } else {
                return NUM_ITEMS-1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = null;
            // The same feature check as in getCount, so the mapping and the count always agree.
            // With fingerprint the pages are personal number, verification, login method, PIN, PIN
            // confirmation and account creation, then the final page.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                switch (position) {
                    case 0:
                        mFragment = new ZadanieRodnehoCislaFragment();
                        break;
                    case 1:
                        mFragment = new OverenieRodnehoCislaFragment();
                        break;
                    case 2:
                        mFragment = new VolbaSposobuPrihlasovaniaFragment();
                        break;
                    case 3:
                        mFragment = new ZadaniePinFragment();
                        break;
                    case 4:
                        mFragment = new VytvorenieKontaFragment();
                        break;
                    case 5:
                        mFragment = new UkoncenieAktivacieAplikacieFragment();
                        break;
                }
            } else {
                // Without fingerprint the login-method page is left out and the later pages move
                // down by one: PIN at 2, confirmation at 3, final page at 4. The fragments'
                // setCurrentItem calls use the same offsets.
                switch (position) {
                    case 0:
                        mFragment = new ZadanieRodnehoCislaFragment();
                        break;
                    case 1:
                        mFragment = new OverenieRodnehoCislaFragment();
                        break;
                    case 2:
                        mFragment = new ZadaniePinFragment();
                        break;
                    case 3:
                        mFragment = new VytvorenieKontaFragment();
                        break;
                    case 4:
                        mFragment = new UkoncenieAktivacieAplikacieFragment();
                        break;
                }
            }
            // Stays null for a position outside the switch. Positions come from getCount, so the
            // switch covers each position the pager asks for.
            return mFragment;
        }
    }

    /**
     * First page: takes the personal number, checks it locally, then asks the server whether it is
     * known and which recovery method applies.
     */
    public static class ZadanieRodnehoCislaFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__zadanie_rodneho_cisla__fragment, container, false);

            etRodneCislo = mView.findViewById(R.id.zadanie_rodneho_cisla__rodne_cislo);

            bZadanieRodnehoCislaPokracovat = mView.findViewById(R.id.zadanie_rodneho_cisla__pokracovat);
            // Checks in order: an empty field gets the "not entered" error, and a value rejected
            // by Utils.isValidPersonNumber gets the format error. Both keep focus on the field,
            // and no request is sent.
            bZadanieRodnehoCislaPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.isEmpty(etRodneCislo.getText().toString())) {
                        etRodneCislo.setError("Údaj nie je zadaný.");
                        etRodneCislo.requestFocus();
                    } else if(!Utils.isValidPersonNumber(etRodneCislo.getText().toString())){
                        etRodneCislo.setError("Údaj nespĺňa požadovaný formát.");
                        etRodneCislo.requestFocus();
                    } else {
                        // Hides the keyboard through the pager's window token and clears focus
                        // before the field is disabled. Nothing happens if no view has focus.
                        if(getActivity().getCurrentFocus() != null){
                            InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                            getActivity().getCurrentFocus().clearFocus();
                        }
                        // The value is copied into the shared static before the field is cleared,
                        // because the task reads sRodneCislo when it is constructed on the next
                        // lines.
                        sRodneCislo = etRodneCislo.getText().toString();
                        etRodneCislo.setText("");
                        etRodneCislo.setEnabled(false);
                        // Field and button stay disabled until the task's failure or notice path
                        // enables them again. On success they stay disabled because the pager
                        // moves on.
                        bZadanieRodnehoCislaPokracovat.setEnabled(false);
                        llcNahravam.setVisibility(View.VISIBLE);
                        JSONParseZadanieRodnehoCislaAsyncFetch = new JSONParseZadanieRodnehoCisla().execute();
                    }
                }
            });
            return mView;
        }

        /**
         * Posts the personal number and reads a status reply. Like the other tasks here, all its
         * fields are set at construction on the UI thread, so later changes to the statics do not
         * affect a request already built.
         */
        private class JSONParseZadanieRodnehoCisla extends AsyncTask<String, String, JSONObject>{
            /**
             * A per-request identifier made from System.nanoTime. It is sent as objekt_id, and
             * onPostExecute reads the reply under the same key; for example, objekt_id=987654321
             * means the data is read from getJSONObject("987654321").
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__aplikacia_verzia = "1.0.62";
            private String s__rodne_cislo = sRodneCislo;
            private String s__url = "aktivacia_aplikacie/zadanie_rodneho_cisla__fragment.php";
            /**
             * Builds a url-encoded style form body by plain concatenation, with no encoding
             * applied to the values.
             */
            private String s__params = "objekt_id="+s__objekt_id+"&aplikacia_verzia="+s__aplikacia_verzia+"&rodne_cislo="+s__rodne_cislo;

            public JSONParseZadanieRodnehoCisla(){}

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            
            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser mJSONParser = new JSONParser();
                try {
                    // The path is relative; the base address and the network handling are inside
                    // JSONParser. Only the two URL exceptions are caught here, and both lead to a
                    // null result.
                    return mJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject mJSONObject) {
                super.onPostExecute(mJSONObject);
                // A null result or any reply whose text contains "bez_pripojenia" anywhere is
                // treated as a lost connection: the inputs are enabled again and a fixed
                // connection dialog is shown.
                if(mJSONObject == null || mJSONObject.toString().contains("bez_pripojenia")) {
                    etRodneCislo.setEnabled(true);
                    bZadanieRodnehoCislaPokracovat.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try {
                        // Expected shape: {"<objekt_id>": {"data": [{"status": ...}, ...]}}. Every
                        // entry is handled in order, and a status other than the three checked
                        // below is skipped without any feedback.
                        final JSONArray mJSONArray = mJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0; i < mJSONArray.length(); i++){
                            JSONObject mJSONObjectData = mJSONArray.getJSONObject(i);
                            // "ok" selects email recovery. The page is switched first, and then
                            // the verification views are looked up through the pager so that its
                            // prompt and recovery buttons match this number.
                            if(mJSONObjectData.getString("status").equals("ok")) {
                                sSposobObnoveniaHesla = "emailom";
                                mCustomViewPager.setCurrentItem(1, true);
                                tvSprievodnyTextOverit = mCustomViewPager.findViewById(R.id.overenie_rodneho_cisla__sprievodny_text_overit);
                                bObnovenieHeslaEmailom = mCustomViewPager.findViewById(R.id.overenie_rodneho_cisla__obnovenie_hesla_emailom);
                                tvSprievodnyTextOverit.setText("Overte Vaše rodné číslo "+sRodneCislo+" zadaním svojho hesla.");
                                bObnovenieHeslaEmailom.setVisibility(View.VISIBLE);
                                bObnovenieHeslaPostou.setVisibility(View.GONE);
                            } else if(mJSONObjectData.getString("status").equals("ok_2")) {
                                sSposobObnoveniaHesla = "postou";
                                mCustomViewPager.setCurrentItem(1, true);
                                tvSprievodnyTextOverit = mCustomViewPager.findViewById(R.id.overenie_rodneho_cisla__sprievodny_text_overit);
                                bObnovenieHeslaPostou = mCustomViewPager.findViewById(R.id.overenie_rodneho_cisla__obnovenie_hesla_postou);
                                tvSprievodnyTextOverit.setText("Overte Vaše rodné číslo "+sRodneCislo+" zadaním svojho hesla.");
                                bObnovenieHeslaEmailom.setVisibility(View.GONE);
                                bObnovenieHeslaPostou.setVisibility(View.VISIBLE);
                            } else if (mJSONObjectData.getString("status").equals("oznamenie")) {
                                etRodneCislo.setEnabled(true);
                                bZadanieRodnehoCislaPokracovat.setEnabled(true);
                                alertDialogNotifier(mJSONObjectData.getString("notifikacia_nadpis"), mJSONObjectData.getString("notifikacia_popis"), mJSONObjectData.getString("akcia_typ"), mJSONObjectData.getString("akcia_popisok"), mJSONObjectData.getString("akcia_uri"));
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        etRodneCislo.setEnabled(true);
                        bZadanieRodnehoCislaPokracovat.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                // Runs after every branch, so the overlay never stays visible once a reply has
                // been handled.
                llcNahravam.setVisibility(View.GONE);
            }

            /**
             * With a non-empty action type, the dialog gets a neutral button labelled
             * s__akcia_popisok that opens s__akcia_uri according to the type. With an empty type,
             * such as the fixed messages above, it shows only "Ok".
             */
            public void alertDialogNotifier(String s__titulok, String s__sprava, final String s__akcia_typ, String s__akcia_popisok, final String s__akcia_uri){
                if(!s__akcia_typ.isEmpty()){
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                    // "market__web" expects two links joined by ';', for example
                                    // "first;second". It tries to open the first one and falls
                                    // back to the second when no app can handle the first.
                                    if(s__akcia_typ.equals("market__web")){
                                        String mLink[] = s__akcia_uri.split(";");
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[0].toString())));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[1].toString())));
                                        }
                                    } else if(s__akcia_typ.equals("web")){
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("mailto")){
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("tel")){
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                    }
                                    } catch (android.content.ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setPositiveButton("Ok", null).show();
                }
            }
        }
    }

    /**
     * Second page: verifies the entered number with the password, or starts email or postal
     * password recovery for it.
     */
    public static class OverenieRodnehoCislaFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            // If the "heslo_obnovene" flag is true in the "msporitel__aktivacia_aplikacie" file,
            // verification starts again automatically with the current sHeslo. The UI is locked
            // exactly as a manual verify click would lock it.
            SharedPreferences mSharedPreference = getContext().getSharedPreferences("msporitel__aktivacia_aplikacie", MODE_PRIVATE);
            if(mSharedPreference.getBoolean("heslo_obnovene", false)) {
                if(getActivity().getCurrentFocus() != null){
                    InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }
                etHeslo.setText("");
                etHeslo.setEnabled(false);
                bObnovenieHeslaEmailom.setEnabled(false);
                bObnovenieHeslaPostou.setEnabled(false);
                bOverit.setEnabled(false);
                llcNahravam.setVisibility(View.VISIBLE);
                // The file is emptied in both branches, so a stored flag triggers at most one
                // automatic verification.
                SharedPreferences.Editor mEditor = mSharedPreference.edit();
                mEditor.clear();
                mEditor.commit();
                JSONParseOverenieRodnehoCislaAsyncFetch = new JSONParseOverenieRodnehoCisla().execute();
            } else {
                SharedPreferences.Editor mEditor = mSharedPreference.edit();
                mEditor.clear();
                mEditor.commit();
            }
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__overenie_rodneho_cisla__fragment, container, false);

            // These views replace the static references, and the first page's task also reads them
            // through the pager.
            tvSprievodnyTextOverit = mView.findViewById(R.id.overenie_rodneho_cisla__sprievodny_text_overit);
            etHeslo = mView.findViewById(R.id.overenie_rodneho_cisla__heslo);
            bOverit = mView.findViewById(R.id.overenie_rodneho_cisla__overit);
            bObnovenieHeslaEmailom = mView.findViewById(R.id.overenie_rodneho_cisla__obnovenie_hesla_emailom);
            bObnovenieHeslaPostou = mView.findViewById(R.id.overenie_rodneho_cisla__obnovenie_hesla_postou);

            // When the view is built before sRodneCislo is set, string concatenation prints "null"
            // in the prompt. The first page's task rewrites this text after a successful lookup.
            tvSprievodnyTextOverit.setText("Overte Vaše rodné číslo "+sRodneCislo+" zadaním svojho hesla.");

            // Shows the recovery button matching the method chosen by the first page's reply.
            // Before any reply, both buttons are hidden.
            if(!(sSposobObnoveniaHesla == null)) {
                if(sSposobObnoveniaHesla.equals("emailom")){
                    bObnovenieHeslaEmailom.setVisibility(View.VISIBLE);
                    bObnovenieHeslaPostou.setVisibility(View.GONE);
                } else if(sSposobObnoveniaHesla.equals("postou")) {
                    bObnovenieHeslaEmailom.setVisibility(View.GONE);
                    bObnovenieHeslaPostou.setVisibility(View.VISIBLE);
                }
            } else {
                bObnovenieHeslaEmailom.setVisibility(View.GONE);
                bObnovenieHeslaPostou.setVisibility(View.GONE);
            }

            // Rejects an empty password, then any password shorter than 8 characters. Only after
            // both checks pass is the keyboard closed, the password copied into sHeslo and the
            // request started.
            bOverit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(etHeslo.getText().toString())) {
                        etHeslo.setError("Údaj nie je zadaný.");
                        etHeslo.requestFocus();
                    } else if(etHeslo.getText().toString().length() < 8) {
                        etHeslo.setError("Zadaný údaj nemá správnu dĺžku.");
                        etHeslo.requestFocus();
                    } else {
                        if(getActivity().getCurrentFocus() != null){
                            InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                            getActivity().getCurrentFocus().clearFocus();
                        }
                        sHeslo = etHeslo.getText().toString();
                        // The field is cleared after the value has been copied, so the password
                        // does not stay on screen while the request runs.
                        etHeslo.setText("");
                        etHeslo.setEnabled(false);
                        bObnovenieHeslaEmailom.setEnabled(false);
                        bObnovenieHeslaPostou.setEnabled(false);
                        bOverit.setEnabled(false);
                        llcNahravam.setVisibility(View.VISIBLE);
                        JSONParseOverenieRodnehoCislaAsyncFetch = new JSONParseOverenieRodnehoCisla().execute();
                    }
                }
            });

            // Email recovery needs no password. It clears and locks the same inputs as verify,
            // then posts the number to the email-recovery endpoint.
            bObnovenieHeslaEmailom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity().getCurrentFocus() != null){
                        InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    etHeslo.setText("");
                    etHeslo.setEnabled(false);
                    bObnovenieHeslaEmailom.setEnabled(false);
                    bObnovenieHeslaPostou.setEnabled(false);
                    bOverit.setEnabled(false);
                    llcNahravam.setVisibility(View.VISIBLE);
                    JSONParseObnovenieHeslaEmailomAsyncFetch = new JSONParseObnovenieHeslaEmailom().execute();
                }
            });

            // Postal recovery follows the same steps as the email button, but starts the
            // postal-recovery task instead.
            bObnovenieHeslaPostou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity().getCurrentFocus() != null){
                        InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    etHeslo.setText("");
                    etHeslo.setEnabled(false);
                    bObnovenieHeslaEmailom.setEnabled(false);
                    bObnovenieHeslaPostou.setEnabled(false);
                    bOverit.setEnabled(false);
                    llcNahravam.setVisibility(View.VISIBLE);
                    JSONParseObnovenieHeslaPostouAsyncFetch = new JSONParseObnovenieHeslaPostou().execute();
                }
            });
            return mView;
        }

        /**
         * Posts the number together with the password. The reply handling matches the first page's
         * task, except that only "ok" and "oznamenie" are recognised.
         */
        private class JSONParseOverenieRodnehoCisla extends AsyncTask<String, String, JSONObject>{
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__aplikacia_verzia = "1.0.62";
            private String s__rodne_cislo = sRodneCislo;
            /**
             * Uri.encode percent-encodes the password so that characters such as & or = cannot
             * split the form body; for example "a&b=c" is sent as "a%26b%3Dc".
             */
            private String s__heslo = Uri.encode(sHeslo);
            private String s__url = "aktivacia_aplikacie/overenie_rodneho_cisla__fragment.php";
            private String s__params = "objekt_id="+s__objekt_id+"&aplikacia_verzia="+s__aplikacia_verzia+"&rodne_cislo="+s__rodne_cislo+"&heslo="+s__heslo;

            public JSONParseOverenieRodnehoCisla(){}

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser mJSONParser = new JSONParser();
                try {
                    return mJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject mJSONObject) {
                super.onPostExecute(mJSONObject);
                // Same connection test as the other tasks. All four password-page controls are
                // enabled again so the user can retry.
                if(mJSONObject == null || mJSONObject.toString().contains("bez_pripojenia")){
                    etHeslo.setEnabled(true);
                    bObnovenieHeslaEmailom.setEnabled(true);
                    bObnovenieHeslaPostou.setEnabled(true);
                    bOverit.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try{
                        final JSONArray mJSONArray = mJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0; i < mJSONArray.length(); i++){
                            JSONObject mJSONObjectData = mJSONArray.getJSONObject(i);
                            // Moves to page 2: the login-method page on fingerprint devices,
                            // otherwise the PIN page. The controls here stay disabled.
                            if(mJSONObjectData.getString("status").equals("ok")) {
                                mCustomViewPager.setCurrentItem(2, true);
                            } else if (mJSONObjectData.getString("status").equals("oznamenie")) {
                                etHeslo.setEnabled(true);
                                bObnovenieHeslaEmailom.setEnabled(true);
                                bObnovenieHeslaPostou.setEnabled(true);
                                bOverit.setEnabled(true);
                                alertDialogNotifier(mJSONObjectData.getString("notifikacia_nadpis"), mJSONObjectData.getString("notifikacia_popis"), mJSONObjectData.getString("akcia_typ"), mJSONObjectData.getString("akcia_popisok"), mJSONObjectData.getString("akcia_uri"));
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        etHeslo.setEnabled(true);
                        bObnovenieHeslaEmailom.setEnabled(true);
                        bObnovenieHeslaPostou.setEnabled(true);
                        bOverit.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                llcNahravam.setVisibility(View.GONE);
            }

            /**
             * Same dialog builder as the first page's task. Each task class has its own copy
             * because startActivity is called on the enclosing fragment.
             */
            public void alertDialogNotifier(String s__titulok, String s__sprava, final String s__akcia_typ, String s__akcia_popisok, final String s__akcia_uri){
                if(!s__akcia_typ.isEmpty()){
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                    if(s__akcia_typ.equals("market__web")){
                                        String mLink[] = s__akcia_uri.split(";");
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[0].toString())));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[1].toString())));
                                        }
                                    } else if(s__akcia_typ.equals("web")){
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("mailto")){
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("tel")){
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                    }
                                    } catch (android.content.ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setPositiveButton("Ok", null).show();
                }
            }
        }

        /**
         * Asks the server to start email recovery for sRodneCislo. On success it passes control to
         * ActivityObnovenieHeslaEmailom.
         */
        private class JSONParseObnovenieHeslaEmailom extends AsyncTask<String, String, JSONObject>{
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__aplikacia_verzia = "1.0.62";
            private String s__rodne_cislo = sRodneCislo;
            private String s__url = "aktivacia_aplikacie/obnovenie_hesla_emailom__activity.php";
            private String s__params = "objekt_id="+s__objekt_id+"&aplikacia_verzia="+s__aplikacia_verzia+"&rodne_cislo="+s__rodne_cislo;

            public JSONParseObnovenieHeslaEmailom(){}

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser mJSONParser = new JSONParser();
                try {
                    return mJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject mJSONObject) {
                super.onPostExecute(mJSONObject);
                if(mJSONObject == null || mJSONObject.toString().contains("bez_pripojenia")) {
                    etHeslo.setEnabled(true);
                    bObnovenieHeslaEmailom.setEnabled(true);
                    bObnovenieHeslaPostou.setEnabled(true);
                    bOverit.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try{
                        final JSONArray mJSONArray = mJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0; i < mJSONArray.length(); i++){
                            JSONObject mJSONObjectData = mJSONArray.getJSONObject(i);
                            // Controls are enabled again before launching, so this page is usable
                            // when the user returns from the recovery activity.
                            if(mJSONObjectData.getString("status").equals("ok")) {
                                etHeslo.setEnabled(true);
                                bObnovenieHeslaEmailom.setEnabled(true);
                                bObnovenieHeslaPostou.setEnabled(true);
                                bOverit.setEnabled(true);
                                // Hands the number to the recovery activity through a preferences
                                // file rather than an intent extra. The activity's onResume
                                // empties this file when the user comes back.
                                SharedPreferences mSharedPreference = mCustomViewPager.getContext().getSharedPreferences("msporitel__aktivacia_aplikacie__obnovenie_hesla_emailom", MODE_PRIVATE);
                                SharedPreferences.Editor mEditor = mSharedPreference.edit();
                                mEditor.putString("rodne_cislo", sRodneCislo);
                                mEditor.commit();
                                // Launched with the pager's context, which is this activity, so no
                                // new-task flag is needed.
                                Intent mIntent = new Intent(mCustomViewPager.getContext(), ActivityObnovenieHeslaEmailom.class);
                                mCustomViewPager.getContext().startActivity(mIntent);
                            } else if (mJSONObjectData.getString("status").equals("oznamenie")) {
                                etHeslo.setEnabled(true);
                                bObnovenieHeslaEmailom.setEnabled(true);
                                bObnovenieHeslaPostou.setEnabled(true);
                                bOverit.setEnabled(true);
                                alertDialogNotifier(mJSONObjectData.getString("notifikacia_nadpis"), mJSONObjectData.getString("notifikacia_popis"), mJSONObjectData.getString("akcia_typ"), mJSONObjectData.getString("akcia_popisok"), mJSONObjectData.getString("akcia_uri"));
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        etHeslo.setEnabled(true);
                        bObnovenieHeslaEmailom.setEnabled(true);
                        bObnovenieHeslaPostou.setEnabled(true);
                        bOverit.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                // The overlay is hidden even after the recovery activity has been launched.
                llcNahravam.setVisibility(View.GONE);
            }

            public void alertDialogNotifier(String s__titulok, String s__sprava, final String s__akcia_typ, String s__akcia_popisok, final String s__akcia_uri){
                if(!s__akcia_typ.isEmpty()){
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                    if(s__akcia_typ.equals("market__web")){
                                        String mLink[] = s__akcia_uri.split(";");
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[0].toString())));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[1].toString())));
                                        }
                                    } else if(s__akcia_typ.equals("web")){
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("mailto")){
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("tel")){
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                    }
                                    } catch (android.content.ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setPositiveButton("Ok", null).show();
                }
            }
        }

        /**
         * Asks the server to start postal recovery. On success it opens
         * ActivityObnovenieHeslaPostou without storing anything in preferences.
         */
        private class JSONParseObnovenieHeslaPostou extends AsyncTask<String, String, JSONObject>{
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__aplikacia_verzia = "1.0.62";
            private String s__rodne_cislo = sRodneCislo;
            private String s__url = "aktivacia_aplikacie/obnovenie_hesla_postou__activity.php";
            private String s__params = "objekt_id="+s__objekt_id+"&aplikacia_verzia="+s__aplikacia_verzia+"&rodne_cislo="+s__rodne_cislo;

            public JSONParseObnovenieHeslaPostou(){}

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser mJSONParser = new JSONParser();
                try {
                    return mJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject mJSONObject) {
                super.onPostExecute(mJSONObject);
                if(mJSONObject == null || mJSONObject.toString().contains("bez_pripojenia")) {
                    etHeslo.setEnabled(true);
                    bObnovenieHeslaEmailom.setEnabled(true);
                    bObnovenieHeslaPostou.setEnabled(true);
                    bOverit.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try{
                        final JSONArray mJSONArray = mJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0; i < mJSONArray.length(); i++){
                            JSONObject mJSONObjectData = mJSONArray.getJSONObject(i);
                            // As in the email task, the controls are enabled again before the
                            // other activity opens.
                            if(mJSONObjectData.getString("status").equals("ok")) {
                                etHeslo.setEnabled(true);
                                bObnovenieHeslaEmailom.setEnabled(true);
                                bObnovenieHeslaPostou.setEnabled(true);
                                bOverit.setEnabled(true);
                                Intent mIntent = new Intent(mCustomViewPager.getContext(), ActivityObnovenieHeslaPostou.class);
                                mCustomViewPager.getContext().startActivity(mIntent);
                            } else if (mJSONObjectData.getString("status").equals("oznamenie")) {
                                etHeslo.setEnabled(true);
                                bObnovenieHeslaEmailom.setEnabled(true);
                                bObnovenieHeslaPostou.setEnabled(true);
                                bOverit.setEnabled(true);
                                alertDialogNotifier(mJSONObjectData.getString("notifikacia_nadpis"), mJSONObjectData.getString("notifikacia_popis"), mJSONObjectData.getString("akcia_typ"), mJSONObjectData.getString("akcia_popisok"), mJSONObjectData.getString("akcia_uri"));
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        etHeslo.setEnabled(true);
                        bObnovenieHeslaEmailom.setEnabled(true);
                        bObnovenieHeslaPostou.setEnabled(true);
                        bOverit.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                // Shared end step for every path of the postal reply.
                llcNahravam.setVisibility(View.GONE);
            }

            /**
             * Same dialog behaviour as the other copies. The neutral button appears only when the
             * server supplies an action type.
             */
            public void alertDialogNotifier(String s__titulok, String s__sprava, final String s__akcia_typ, String s__akcia_popisok, final String s__akcia_uri){
                if(!s__akcia_typ.isEmpty()){
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                    if(s__akcia_typ.equals("market__web")){
                                        String mLink[] = s__akcia_uri.split(";");
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[0].toString())));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[1].toString())));
                                        }
                                    } else if(s__akcia_typ.equals("web")){
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("mailto")){
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                    } else if(s__akcia_typ.equals("tel")){
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                    }
                                    } catch (android.content.ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    mMaterialAlertDialogBuilder.setTitle(s__titulok)
                            .setMessage("\n"+s__sprava)
                            .setPositiveButton("Ok", null).show();
                }
            }
        }
    }

    /**
     * PIN entry page. It has no button; the watcher moves on as soon as four characters are
     * present.
     */
    public static class ZadaniePinFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__zadanie_pin__fragment, container, false);

            etPinKodJedna = mView.findViewById(R.id.zadanie_pin__pin_kod_jedna);
            etPinKodJedna.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Measures the length of the current text, not of the change, so pasting four
                    // characters at once also triggers the step.
                    int currentDigit = s.length();
                    if(currentDigit==4){
                        if(getActivity().getCurrentFocus() != null){
                            InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                            getActivity().getCurrentFocus().clearFocus();
                        }
                        // Locking the field stops further edits once four characters are entered.
                        // The mismatch path on the confirmation page unlocks it again.
                        etPinKodJedna.setEnabled(false);
                        // The confirmation page is at index 4 with the fingerprint layout and at
                        // index 3 without it.
                        if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                            mCustomViewPager.setCurrentItem(4, true);
                        } else {
                            mCustomViewPager.setCurrentItem(3, true);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return mView;
        }
    }

    /**
     * PIN confirmation page. It compares the second entry with the first, gets a Firebase
     * messaging token, and then runs the account-creation request.
     */
    public static class VytvorenieKontaFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__vytvorenie_konta__fragment, container, false);

            etPinKodDva = mView.findViewById(R.id.vytvorenie_konta__pin_kod_dva);
            etPinKodDva.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires only when the text reaches exactly four characters, the same trigger
                    // as on the PIN page.
                    int currentDigit = s.length();
                    if(currentDigit==4){
                        if(getActivity().getCurrentFocus() != null){
                            InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mInputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                            getActivity().getCurrentFocus().clearFocus();
                        }
                        // Compares with the live text of the first PIN field, which is still
                        // filled in because the PIN page only disabled it.
                        if(etPinKodDva.getText().toString().equals(etPinKodJedna.getText().toString())) {
                            sPinKodDva = etPinKodDva.getText().toString();
                            // Clearing the text calls this watcher again with length 0, which does
                            // nothing because the length check fails.
                            etPinKodDva.setText("");
                            etPinKodDva.setEnabled(false);
                            llcNahravam.setVisibility(View.VISIBLE);
                            // Token retrieval is asynchronous, so the request is built inside the
                            // completion callback. The overlay is already visible while the token
                            // is fetched.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    String sToken;
                                    // A failed token request does not stop activation. The token
                                    // is passed on as null, and the constructor's concatenation
                                    // turns it into the text "null" in the form body.
                                    if(!task.isSuccessful()){
                                        sToken = null;
                                    } else {
                                        sToken = task.getResult();
                                    }
                                    JSONParseVytvorenieKontaAsyncFetch = new JSONParseVytvorenieKonta(sToken).execute();
                                }
                            });
                        } else {
                            // On a mismatch both fields are cleared and unlocked, a dialog is
                            // shown, and the user is sent back to the PIN page to enter both PINs
                            // again.
                            etPinKodJedna.setText("");
                            etPinKodJedna.setEnabled(true);
                            etPinKodDva.setText("");
                            etPinKodDva.setEnabled(true);
                            alertDialogNotifier("Zadané PINy sa nezhodujú.", "Znovu zadajte svoj PIN.", "", "", "");
                            // Index 3 is the PIN page with the fingerprint layout and index 2
                            // without it, matching the adapter's two mappings.
                            if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                                mCustomViewPager.setCurrentItem(3, true);
                            } else {
                                mCustomViewPager.setCurrentItem(2, true);
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return mView;
        }

        /**
         * Defined on the fragment rather than the task, so both the mismatch path and
         * JSONParseVytvorenieKonta can call it.
         */
        public void alertDialogNotifier(String s__titulok, String s__sprava, final String s__akcia_typ, String s__akcia_popisok, final String s__akcia_uri){
            if(!s__akcia_typ.isEmpty()){
                MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                mMaterialAlertDialogBuilder.setTitle(s__titulok)
                        .setMessage("\n"+s__sprava)
                        .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                if(s__akcia_typ.equals("market__web")){
                                    String mLink[] = s__akcia_uri.split(";");
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[0].toString())));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink[1].toString())));
                                    }
                                } else if(s__akcia_typ.equals("web")){
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__akcia_uri.toString())));
                                } else if(s__akcia_typ.equals("mailto")){
                                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__akcia_uri.toString())));
                                } else if(s__akcia_typ.equals("tel")){
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__akcia_uri.toString())));
                                }
                                } catch (android.content.ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setPositiveButton("Ok", null).show();
            } else {
                MaterialAlertDialogBuilder mMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                mMaterialAlertDialogBuilder.setTitle(s__titulok)
                        .setMessage("\n"+s__sprava)
                        .setPositiveButton("Ok", null).show();
            }
        }

        /**
         * Registers the device: it posts platform and device details, the messaging token, the
         * number and the password. On "ok" it stores the returned keys and the PIN locally.
         */
        private class JSONParseVytvorenieKonta extends AsyncTask<String, String, JSONObject>{
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__aplikacia_verzia = "1.0.62";
            private String s__os_platforma = "Android";
            /**
             * Kernel version from the os.version property plus the incremental build. The next two
             * fields combine the Android release with the SDK level, and the model with the
             * product name.
             */
            private String s__os_verzia = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
            private String s__os_api_uroven = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
            private String s__model_zariadenia = Build.MODEL + " (" + Build.PRODUCT + ")";
            private String s__firebase_registracne_id;
            private String s__rodne_cislo = sRodneCislo;
            /**
             * Encoded for the same reason as on the verification page, so that characters such as
             * & do not break the form body.
             */
            private String s__heslo = Uri.encode(sHeslo);
            private String s__url;
            private String s__params;

            /**
             * The body is built here and not in a field initialiser because it needs the token.
             * Java runs the field initialisers first, so objekt_id and the device fields are
             * already set.
             */
            public JSONParseVytvorenieKonta(String sToken){
                this.s__firebase_registracne_id = sToken;
                this.s__url = "aktivacia_aplikacie/vytvorenie_konta__fragment.php";
                this.s__params = "objekt_id="+s__objekt_id+"&aplikacia_verzia="+s__aplikacia_verzia+"&os_platforma="+s__os_platforma+"&os_verzia="+s__os_verzia+"&os_api_uroven="+s__os_api_uroven+"&model_zariadenia="+s__model_zariadenia+"&firebase_registracne_id="+s__firebase_registracne_id+"&rodne_cislo="+s__rodne_cislo+"&heslo="+s__heslo;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser mJSONParser = new JSONParser();
                try {
                    return mJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject mJSONObject) {
                super.onPostExecute(mJSONObject);
                // On connection failure only the confirmation field is unlocked, so the user can
                // type the PIN again and retry.
                if(mJSONObject == null || mJSONObject.toString().contains("bez_pripojenia")){
                    etPinKodDva.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try{
                        final JSONArray mJSONArray = mJSONObject.getJSONObject(s__objekt_id).getJSONArray("data");
                        for(int i = 0; i < mJSONArray.length(); i++){
                            JSONObject mJSONObjectData = mJSONArray.getJSONObject(i);
                            // An "ok" entry must include aplikacny_kluc, sifrovaci_kluc and
                            // meno_sporitela; if any is missing, getString throws and the generic
                            // dialog is shown instead.
                            if(mJSONObjectData.getString("status").equals("ok")) {
                                // Opens or creates the app's "msporitel" database, and the
                                // konto_sporitela table must already exist for the update to
                                // succeed.
                                SQLiteDatabase mSQLiteDatabase = mCustomViewPager.getContext().openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                                // The update has no WHERE clause, so it applies to every row in
                                // konto_sporitela. Values are bound as arguments, not spliced into
                                // the SQL.
                                mSQLiteDatabase.execSQL("UPDATE konto_sporitela SET aplikacny_kluc = ?,sifrovaci_kluc = ?,meno_sporitela = ?,pin_kod = ?",
                                        new Object[]{mJSONObjectData.getString("aplikacny_kluc"),
                                                mJSONObjectData.getString("sifrovaci_kluc"),
                                                mJSONObjectData.getString("meno_sporitela"),
                                                sPinKodDva});
                                mSQLiteDatabase.close();
                                // Index 5 is the final page with the fingerprint layout. The
                                // database is closed before the page changes.
                                mCustomViewPager.setCurrentItem(5, true);
                            } else if(mJSONObjectData.getString("status").equals("oznamenie")){
                                etPinKodDva.setEnabled(true);
                                alertDialogNotifier(mJSONObjectData.getString("notifikacia_nadpis"), mJSONObjectData.getString("notifikacia_popis"), mJSONObjectData.getString("akcia_typ"), mJSONObjectData.getString("akcia_popisok"), mJSONObjectData.getString("akcia_uri"));
                            }
                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                        etPinKodDva.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                // Hidden on every path, including after a successful switch to the final page.
                llcNahravam.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Login-method page, present only on fingerprint devices. The chosen method is stored before
     * the flow continues to PIN entry.
     */
    public static class VolbaSposobuPrihlasovaniaFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__volba_sposobu_prihlasovania__fragment, container, false);

            cvPrihlasovaniePinom = mView.findViewById(R.id.volba_sposobu_prihlasovania__prihlasovanie_pinom__CardView);
            cvPrihlasovanieOdtlackom = mView.findViewById(R.id.volba_sposobu_prihlasovania__prihlasovanie_odtlackom__CardView);

            cvPrihlasovaniePinom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores 0 under "zakladna_obrazovka" in "msporitel__pozicie_fragmentov" for
                    // the PIN card. The fingerprint card stores 1 in the same key.
                    SharedPreferences mSharedPreference = getActivity().getSharedPreferences("msporitel__pozicie_fragmentov", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreference.edit();
                    mEditor.putInt("zakladna_obrazovka", 0);
                    mEditor.commit();
                    // Both cards lead to index 3, the PIN page with this layout, so a PIN is set
                    // up whichever method is chosen.
                    mCustomViewPager.setCurrentItem(3, true);
                }
            });
            cvPrihlasovanieOdtlackom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences mSharedPreference = getActivity().getSharedPreferences("msporitel__pozicie_fragmentov", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreference.edit();
                    mEditor.putInt("zakladna_obrazovka", 1);
                    mEditor.commit();
                    // Same target as the PIN card; only the stored value differs.
                    mCustomViewPager.setCurrentItem(3, true);
                }
            });
            return mView;
        }
    }

    /**
     * Final page. Its only action closes the activity, and onBackPressed closes it without
     * confirmation when this page is index 5.
     */
    public static class UkoncenieAktivacieAplikacieFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View mView = mLayoutInflater.inflate(R.layout.aktivacia_aplikacie__ukoncenie_aktivacie_aplikacie__fragment, container, false);

            bUkoncenieAktivacieAplikaciePokracovat = mView.findViewById(R.id.ukoncenie_aktivacie_aplikacie__pokracovat);
            bUkoncenieAktivacieAplikaciePokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fragment's host activity, which is ActivityAktivaciaAplikacie,
                    // since the adapter is only created in that activity.
                    getActivity().finish();
                }
            });
            return mView;
        }
    }
}
