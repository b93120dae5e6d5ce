/*
 * Shows the start screen. On launch it makes sure a local SQLite table exists with an account row,
 * reads the stored keys, name and PIN into fields, and picks one of two pagers: activation, or
 * login (a PIN page alone, or a PIN page plus a fingerprint tab when the device reports a
 * fingerprint feature). Each onResume empties three preference files and reloads the row. For an
 * activated app it then gets a Firebase messaging token and posts it with device data in a
 * background request whose answer can rename the saver, replace the encryption key or deactivate
 * the app. The menu and the deactivation dialog start two more requests; while they run the window
 * ignores touches and back does nothing. Their results appear as alert dialogs or snackbars whose
 * buttons can start view, mail or dial intents.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.AktivaciaAplikacie.ActivityAktivaciaAplikacie;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlasenieSnimacomOdtlackovPrstov.ActivityPrihlasenieSnimacomOdtlackovPrstov;

/**
 * Activity that owns the account fields below. onCreate builds the layout once, onResume refreshes
 * it on every return, and the nested tasks and fragments update the same views.
 */
public class ActivityZakladnaObrazovka
        extends AppCompatActivity {

    /**
     * Loading overlay, made visible just before the deactivation and demo login tasks start and
     * hidden again at the end of their onPostExecute on every path.
     */
    public static LinearLayoutCompat
            llcNahravam;

    /**
     * Label for the saver's name, written in onCreate, in onResume and by each task branch that
     * receives a name from the server.
     */
    public static TextView
            tvMenoSporitela;

    /**
     * Static so the tasks' onPostExecute can hide the deactivation card when the app goes back to
     * the not-activated state; the menu card opens the bottom sheet.
     */
    public static MaterialCardView
            mcvDeaktivovatAplikaciu,
            mcvMenu;

    /**
     * Assigned by the static fragment classes in their onCreateView, which cannot reach instance
     * fields of the activity; each new fragment view overwrites the previous reference.
     */
    public static CardView
            cvAktivovatAplikaciu,
            cvPrihlasitPinom,
            cvPrihlasitSnimacomOdtlackovPrstov;

    /**
     * Tab strip for the login pager, linked to the pager and shown only when the fingerprint
     * feature exists; otherwise it stays gone.
     */
    private static TabLayout
            mTabLayoutPrihlasenie;

    /**
     * Both pagers share one place on screen and one of them is visible at a time, chosen by
     * whether the stored application key still equals the placeholder written on first run.
     */
    private static ViewPager
            mViewPagerAktivacia,
            mViewPagerPrihlasenie;

    /**
     * Index of the selected login page, saved to preferences on every page change and read back in
     * onResume so the last chosen login method reappears.
     */
    private static int
            iFragmentPosition;

    /**
     * Handles of started requests, kept static so onResume and onBackPressed can test getStatus()
     * and not reset or close the screen while a deactivation or login request is RUNNING. The
     * consolidation handle is stored but not checked anywhere.
     */
    public static AsyncTask<String, String, JSONObject>
            JSONParseDeaktivovatAplikaciuAsyncFetch,
            JSONParsePrihlasenieAsyncFetch,
            JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    /**
     * In-memory copy of the account row. The initial key value means no row was read, which
     * triggers the insert in onCreate, and the other defaults become the inserted values. Each
     * inner task reads these fields when it is constructed, so the values at that moment are the
     * ones sent.
     */
    private String
            sAplikacnyKluc = "NULL",
            sSifrovaciKluc = "0000",
            sMenoSporitela = "NOVÝ SPORITEĽ",
            sPinKod = "0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity that is not the root of its task, started by the launcher's MAIN/LAUNCHER
        // intent, means the app is already running below it; finishing returns the user to that
        // task instead of stacking a second start screen.
        if (!isTaskRoot()) {
            final Intent mnhIntent = getIntent();
            final String mnhIntentAction = mnhIntent.getAction();

            if (mnhIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(mnhIntentAction)) {
                finish();
                // Returning before setContentView means the discarded instance does no database
                // work and looks up no views.
                return;
            }
        } // KONIEC podmienky pre kontrolu opakovaného spustenia z launchera.

        // Opens or creates the private database; CREATE TABLE IF NOT EXISTS lets the first run and
        // later runs take the same path.
        SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
        msporiteldatabase.execSQL("CREATE TABLE IF NOT EXISTS konto_sporitela(konto_sporitela_id INTEGER PRIMARY KEY,aplikacny_kluc TEXT,sifrovaci_kluc TEXT,meno_sporitela TEXT,pin_kod TEXT)");
        Cursor kontoSporitela = msporiteldatabase.rawQuery("SELECT * FROM konto_sporitela", null);

        // Each row read overwrites all four fields, so with several rows the last one wins, and
        // with none the fields keep their defaults.
        while (kontoSporitela.moveToNext()) {
            sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
            sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
            sMenoSporitela = kontoSporitela.getString(kontoSporitela.getColumnIndex("meno_sporitela"));
            sPinKod = kontoSporitela.getString(kontoSporitela.getColumnIndex("pin_kod"));
        } // KONIEC cyklu pre načítanie dochodkového účtu.

        // The key still holding its initial marker means the table had no row: the key becomes the
        // not-activated placeholder and a row with id 1 is inserted from the current fields, so
        // the UPDATE statements later in this class have a row to change.
        if (sAplikacnyKluc.equals("NULL")) {
            sAplikacnyKluc = "0000";
            msporiteldatabase.execSQL("INSERT INTO konto_sporitela(konto_sporitela_id,aplikacny_kluc,sifrovaci_kluc,meno_sporitela,pin_kod)VALUES('1','"+ sAplikacnyKluc +"','"+ sSifrovaciKluc +"','"+ sMenoSporitela +"','"+ sPinKod +"')");
        } // KONIEC podmienky pre kontrolu existencie uloženého dochodkového účtu.

        // Closed before the layout is built; every later database access in this class opens and
        // closes its own handle.
        msporiteldatabase.close();

        // Views can be looked up only after setContentView; the static fields below are
        // overwritten by each new activity instance.
        setContentView(R.layout.zakladna_obrazovka__activity);

        llcNahravam = findViewById(R.id.zakladna_obrazovka__activity__linearLayoutCompatNahravam);

        tvMenoSporitela = findViewById(R.id.zakladna_obrazovka__activity__meno_sporitela);

        mcvDeaktivovatAplikaciu = findViewById(R.id.zakladna_obrazovka__activity__deaktivovat_aplikaciu);
        mcvMenu = findViewById(R.id.zakladna_obrazovka__activity__menu);

        // Shows the name just read, or the default name when the row was created on this run.
        tvMenoSporitela.setText(sMenoSporitela);

        mcvDeaktivovatAplikaciu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deactivation always goes through a confirmation dialog; only its positive button
                // starts the request.
                confirmDialogQuestionDeactivationApplication("Deaktivovať aplikáciu?", "V prípade, že budete chcieť znovu využívať aplikáciu, bude ju potrebné nanovo aktivovať.");
            }
        });

        mcvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built anew on every tap; see bottomSheetMenuDialog.
                bottomSheetMenuDialog();
            }
        });

        mViewPagerAktivacia = findViewById(R.id.zakladna_obrazovka__activity__aktivacia_customViewPager);
        // The activation pager is given its adapter even when it will be hidden, so later
        // visibility switches by onResume or the tasks need no new adapter.
        mViewPagerAktivacia.setAdapter(new SectionsPagerAdapterAktivacia(getSupportFragmentManager()));

        mViewPagerPrihlasenie = findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_customViewPager);
        mTabLayoutPrihlasenie = findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_TabLayout);

        // The fingerprint feature decides both adapter and tabs: with it, two pages (PIN,
        // fingerprint) and tabs linked to the pager; without it, a single PIN page and no tabs.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {

            mViewPagerPrihlasenie.setAdapter(new SectionsPagerAdapterPrihlaseniePinomSnimacomOdlackovPrstov(getSupportFragmentManager()));
            // The true argument makes the tab strip refresh its tabs when the adapter's content
            // changes.
            mTabLayoutPrihlasenie.setupWithViewPager(mViewPagerPrihlasenie, true);
        } else {
            mViewPagerPrihlasenie.setAdapter(new SectionsPagerAdapterPrihlaseniePinom(getSupportFragmentManager()));
        } // KONIEC podmienky pre kontrolu dostupnosti snímača odtlačkov prstov.

        // The placeholder key means not activated: show activation and hide the login pager, tabs
        // and deactivation card. Otherwise the reverse, with tabs only when a fingerprint sensor
        // is reported. onResume and the deactivation branches of the tasks repeat this same
        // choice.
        if (sAplikacnyKluc.equals("0000")) {
            mViewPagerAktivacia.setVisibility(View.VISIBLE);

            mViewPagerPrihlasenie.setVisibility(View.GONE);
            mTabLayoutPrihlasenie.setVisibility(View.GONE);

            mcvDeaktivovatAplikaciu.setVisibility(View.GONE);
        } else {
            mViewPagerAktivacia.setVisibility(View.GONE);

            mViewPagerPrihlasenie.setVisibility(View.VISIBLE);

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                mTabLayoutPrihlasenie.setVisibility(View.VISIBLE);
            } else {
                mTabLayoutPrihlasenie.setVisibility(View.GONE);
            } // KONIEC podmienky pre kontrolu dostupnosti snímača odtlačkov prstov.

            mcvDeaktivovatAplikaciu.setVisibility(View.VISIBLE);
        } // KONIEC podmienky pre kontrolu aplikačného kľúča.

        // Only onPageSelected does anything; the two scroll callbacks are left empty.
        mViewPagerPrihlasenie.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                iFragmentPosition = position;

                // Kept in its own preference file, which onResume does not clear, so the position
                // survives the clearing of the other three files.
                SharedPreferences mSharedPreferences = getSharedPreferences("msporitel__pozicie_fragmentov", MODE_PRIVATE);
                SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();

                mSharedPreferencesEditor.putInt("zakladna_obrazovka", iFragmentPosition);
                // commit() writes synchronously, so the value is stored before onResume can read
                // it back.
                mSharedPreferencesEditor.commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    } // Metóda definujúca obsluhu GUI pri spustení okna.

    /**
     * Runs on every return to this screen, including after the login, activation or contact
     * activities close.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Called before the running-task check, so the reset happens even when the refresh below
        // is skipped.
        LogoutTimer.resetTimestamp();

        // The whole refresh is skipped while a deactivation or login request is RUNNING, so that
        // task's onPostExecute keeps control of the touch block and of which pager is visible.
        if (JSONParseDeaktivovatAplikaciuAsyncFetch == null || JSONParseDeaktivovatAplikaciuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

                // Lifts the touch block left on by a successful demo login or by a contact button
                // whose intent found an app, since those paths do not clear it themselves.
                ActivityZakladnaObrazovka.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // The three preference files are emptied on every refresh, so values other screens
                // stored there, such as the name and flag written by the demo login, do not
                // outlive a return to the start screen.
                SharedPreferences sharedPreferencesAktivacia = getSharedPreferences("msporitel__aktivacia_aplikacie", MODE_PRIVATE);
                SharedPreferences.Editor editorAktivacia = sharedPreferencesAktivacia.edit();
                editorAktivacia.clear();
                editorAktivacia.commit();

                SharedPreferences sharedPreferencesDochodkovyUcet = getSharedPreferences("msporitel__dochodkovy_ucet", MODE_PRIVATE);
                SharedPreferences.Editor editorDochodkovyUcet = sharedPreferencesDochodkovyUcet.edit();
                editorDochodkovyUcet.clear();
                editorDochodkovyUcet.commit();

                SharedPreferences sharedPreferencesZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
                SharedPreferences.Editor editorZakladnaObrazovka = sharedPreferencesZakladnaObrazovka.edit();
                editorZakladnaObrazovka.clear();
                editorZakladnaObrazovka.commit();

                // Re-reads the row because other screens or the tasks may have changed it, and
                // because the demo login constructor replaced the key fields in memory without
                // touching the row.
                SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor kontoSporitela = msporiteldatabase.rawQuery("SELECT * FROM konto_sporitela", null);

                while (kontoSporitela.moveToNext()) {
                    sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
                    sMenoSporitela = kontoSporitela.getString(kontoSporitela.getColumnIndex("meno_sporitela"));
                    sPinKod = kontoSporitela.getString(kontoSporitela.getColumnIndex("pin_kod"));
                } // KONIEC cyklu pre načítanie dochodkového účtu.

                msporiteldatabase.close();

                tvMenoSporitela.setText(sMenoSporitela);

                // Restores the saved login page without smooth scrolling. If the saved index is 1
                // but the adapter holds only the PIN page, ViewPager clamps it to the last page,
                // index 0.
                SharedPreferences mSharedPreferences = getSharedPreferences("msporitel__pozicie_fragmentov", MODE_PRIVATE);
                iFragmentPosition = mSharedPreferences.getInt("zakladna_obrazovka", 0);
                mViewPagerPrihlasenie.setCurrentItem(iFragmentPosition, false);

                // Same visibility choice as in onCreate; the consolidation request is started only
                // in the activated branch.
                if (sAplikacnyKluc.equals("0000")) {
                    mViewPagerAktivacia.setVisibility(View.VISIBLE);

                    mViewPagerPrihlasenie.setVisibility(View.GONE);
                    mTabLayoutPrihlasenie.setVisibility(View.GONE);

                    mcvDeaktivovatAplikaciu.setVisibility(View.GONE);
                } else {
                    mViewPagerAktivacia.setVisibility(View.GONE);

                    mViewPagerPrihlasenie.setVisibility(View.VISIBLE);

                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                        mTabLayoutPrihlasenie.setVisibility(View.VISIBLE);
                    } else {
                        mTabLayoutPrihlasenie.setVisibility(View.GONE);
                    } // KONIEC podmienky pre kontrolu dostupnosti snímača odtlačkov prstov.

                    mcvDeaktivovatAplikaciu.setVisibility(View.VISIBLE);

                    // The token request is asynchronous; its completion callback starts the
                    // consolidation task whether or not a token was obtained.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // Stays null when the token task failed; string concatenation in the
                            // task's constructor then sends the text null as the registration id.
                            String firebaseRegistracneID = null;

                            if (task.isSuccessful()) {
                                firebaseRegistracneID = task.getResult();
                            } // KONIEC podmienky pre kontrolu získaného tokena zo služby Firebase.

                            // A new task is built on every resume of an activated app, and its
                            // handle replaces the previous one.
                            JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new ActivityZakladnaObrazovka.JSONParseKonsolidaciaUdajovAplikacie(firebaseRegistracneID).execute();
                        } // KONIEC objektu, ktorý zabezpečí spustenie obsluhy udalosti po získaní registračného tokena zo služby Firebase.
                    });
                } // KONIEC podmienky pre kontrolu aplikačného kľúča.

            } // KONIEC podmienky pre kontrolu bežiacej požiadavky na prihlásenie.
        } // KONIEC podmienky pre kontrolu bežiacej požiadavky na deaktiváciu aplikácie.

    } // Metóda definujúca prvky GUI pri znovuspustení okna.

    @Override
    public void onStop() {
        super.onStop();
    } // Metóda definujúca správanie sa aplikácie pri zatvorení okna.

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * While a deactivation or login request is RUNNING, back is ignored, so the activity is not
     * finished before that task's onPostExecute updates its views. A running consolidation request
     * does not hold back.
     */
    @Override
    public void onBackPressed() {
        if (JSONParseDeaktivovatAplikaciuAsyncFetch == null || JSONParseDeaktivovatAplikaciuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                finish();
            }
        }

    } // Zatvorenie okna spätným krokom, len ak neprebieha deaktivácia ani prihlásenie.

    /**
     * Posts the deactivation request. Field initializers run at construction, so the application
     * and encryption keys sent are those in the outer fields when the confirmation's positive
     * button is pressed.
     */
    private class JSONParseDeaktivovatAplikaciu
            extends AsyncTask<String, String, JSONObject> {

        /**
         * Nanosecond timestamp as text; onPostExecute looks up the server's answer under this same
         * key, so the value must stay fixed between sending and parsing.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        /**
         * A second timestamp sent as the per-request value; the parameters carry it and the
         * HashSalt hash of it joined with the encryption key, but not the encryption key itself.
         */
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        private String s__url = "zakladna_obrazovka/deaktivovat_aplikaciu__activity.php";
        /**
         * POST body made of name=value pairs joined with &, assembled from the values captured
         * above.
         */
        private String s__params = "objekt_id="+ s__objekt_id +"&aplikacny_kluc="+ sAplikacnyKluc +"&plavajuci_kluc="+ s__plavajuci_kluc +"&odtlacok_klucov="+ s__odtlacok_klucov +"&aplikacia_verzia="+ s__aplikacia_verzia;

        // KONŠTRUKTOR triedy na spracovanie dát z webservera na základe zadaných parametrov.
        public JSONParseDeaktivovatAplikaciu() {
        } // KONIEC definície konštruktora triedy na spracovanie dát z webservera na základe zadaných parametrov.

        /**
         * Blocks every touch on the window until onPostExecute clears the flag, so no second
         * request can be started from the screen meanwhile.
         */
        @Override
        protected void onPreExecute() {
            ActivityZakladnaObrazovka.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

            super.onPreExecute();
        }

        /**
         * Runs off the main thread. Only URL and URI syntax errors are caught here; they end in
         * null, which onPostExecute treats as no connection.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            try {
                return jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (URISyntaxException ue) {
                ue.printStackTrace();
            } // KONIEC pokusu získania JSON dát z webservera.

            return null;
        }

        /**
         * Runs on the main thread, so it may update views and open the database directly.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A null result and a response whose text contains the marker string both lead to the
            // connection-error dialog.
            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {
                    // Získanie JSON Array-u vnútri objektu z servera.
                    JSONArray jArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Získanie hodnoty JSON Array-u.
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each item's status picks the branch: ok switches to the not-activated
                        // state, oznamenie only shows the server's notice with its action, and any
                        // other status is ignored.
                        JSONObject jsonObj = jArray.getJSONObject(i);

                        if (jsonObj.getString("status").equals("ok")) {
                            SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The server supplies all four column values, so the row becomes
                            // exactly what the server returns; the UPDATE has no WHERE and changes
                            // every row in the table.
                            msporiteldatabase.execSQL("UPDATE konto_sporitela SET aplikacny_kluc = ?,sifrovaci_kluc = ?,meno_sporitela = ?,pin_kod = ?", new Object[]{jsonObj.getString("aplikacny_kluc"), jsonObj.getString("sifrovaci_kluc"), jsonObj.getString("meno_sporitela"), jsonObj.getString("pin_kod")});
                            msporiteldatabase.close();

                            // Only the key and the name are copied into memory here; the
                            // encryption key and PIN fields keep their old values until onResume
                            // re-reads the row.
                            sAplikacnyKluc = jsonObj.getString("aplikacny_kluc");
                            sMenoSporitela = jsonObj.getString("meno_sporitela");

                            // Shows activation and hides login, as in the not-activated case of
                            // onCreate. The hidden login pager is moved to page 0, but the saved
                            // preference index is not changed, so onResume may restore another
                            // page.
                            mViewPagerAktivacia.setVisibility(View.VISIBLE);

                            mViewPagerPrihlasenie.setVisibility(View.GONE);
                            mTabLayoutPrihlasenie.setVisibility(View.GONE);
                            mViewPagerPrihlasenie.setCurrentItem(0);

                            tvMenoSporitela.setText(sMenoSporitela);
                            mcvDeaktivovatAplikaciu.setVisibility(View.GONE);

                            // Empty action strings make alertDialogNotifier show the notice with
                            // only an Ok button.
                            alertDialogNotifier(jsonObj.getString("notifikacia_nadpis"), jsonObj.getString("notifikacia_popis"), "", "", "");
                        } else if (jsonObj.getString("status").equals("oznamenie")) {
                            alertDialogNotifier(jsonObj.getString("notifikacia_nadpis"), jsonObj.getString("notifikacia_popis"), jsonObj.getString("akcia_typ"), jsonObj.getString("akcia_popisok"), jsonObj.getString("akcia_uri"));
                        } // KONIEC definície potrebnej akcie k stavu načítaných údajov zo servera.

                    } // KONIEC cyklu pre prehľadanie celého JSON Array-u v objekte z JSON súboru.

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A missing answer key, data array or field raises JSONException and stops the
                    // loop; items handled before it have already been applied.
                    alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            } // KONIEC podmienky pre kontrolu validity stiahnutého JSON objektu.

            // Reached on every path, so the overlay and the touch block are always removed after a
            // deactivation attempt.
            llcNahravam.setVisibility(View.GONE);

            ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

        } // Metóda definujúca finalizačné prvky GUI po dokončení načítavania dát v thread-e.

    } // KONIEC triedy na spracovanie dát z webservera na základe zadaných parametrov.

    /**
     * Background refresh started from onResume with device details and the messaging token. It
     * never blocks touches or shows the overlay, and its answer can rename the saver, replace the
     * encryption key or deactivate the app.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie
            extends AsyncTask<String, String, JSONObject> {

        /**
         * Key under which onPostExecute finds this request's answer, as in the deactivation task.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * Hash input uses the encryption key held in memory when onResume builds this task.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        /**
         * Value of the os.version system property followed by the build's incremental id in
         * parentheses.
         */
        private String s__os_verzia = System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ")";
        /**
         * Release name followed by the SDK level in parentheses.
         */
        private String s__os_api_uroven = android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")";
        private String s__firebase_registracne_id;

        private String s__url;
        private String s__params;

        // KONŠTRUKTOR triedy na spracovanie dát z webservera na základe zadaných parametrov.
        public JSONParseKonsolidaciaUdajovAplikacie(String firebaseRegistracneID) {
            // Must be set before s__params is built below, since the parameter string copies its
            // current value.
            this.s__firebase_registracne_id = firebaseRegistracneID;

            s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
            // Built in the constructor so the registration id assigned above is included; the
            // other fields are already initialized because field initializers run before the
            // constructor body.
            s__params = "objekt_id="+ s__objekt_id +"&aplikacny_kluc="+ sAplikacnyKluc +"&plavajuci_kluc="+ s__plavajuci_kluc +"&odtlacok_klucov="+ s__odtlacok_klucov +"&aplikacia_verzia="+ s__aplikacia_verzia +"&os_verzia="+ s__os_verzia +"&os_api_uroven="+ s__os_api_uroven +"&firebase_registracne_id="+ this.s__firebase_registracne_id;
        } // KONIEC definície konštruktora triedy na spracovanie dát z webservera na základe zadaných parametrov.

        /**
         * Unlike the other two tasks, no touch block is set, so the screen stays usable while the
         * refresh runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same fetch as the other tasks; syntax errors again end in null.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            try {
                return jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (URISyntaxException ue) {
                ue.printStackTrace();
            } // KONIEC pokusu získania JSON dát z webservera.

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // Failures of this request are silent: a null result, the marker string or a
            // JSONException produce no dialog.
            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {
                    // Získanie JSON Array-u vnútri objektu z servera.
                    JSONArray jArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Získanie hodnoty JSON Array-u.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);

                        // Four statuses are handled: ok, oznamenie, zmena and deaktivacia; any
                        // other is ignored.
                        if (jsonObj.getString("status").equals("ok")) {
                            SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The name is written to the row every time, but the label and
                            // snackbar change only when it differs from the name in memory; an
                            // unchanged name shows nothing.
                            msporiteldatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{jsonObj.getString("meno_sporitela")});
                            msporiteldatabase.close();

                            if (!sMenoSporitela.equals(jsonObj.getString("meno_sporitela"))) {
                                sMenoSporitela = jsonObj.getString("meno_sporitela");

                                tvMenoSporitela.setText(sMenoSporitela);

                                snackBarNotifier(jsonObj.getString("notifikacia_popis"), "", "", "");
                            } // KONIEC podmienky pre kontrolu zmeny mena sporiteľa.
                        } else if (jsonObj.getString("status").equals("oznamenie")) {
                            // notifikacia_pre_modul lists target modules separated by semicolons,
                            // and the notice is shown only when one entry equals
                            // zakladna_obrazovka exactly. For a;zakladna_obrazovka the split gives
                            // [a, zakladna_obrazovka] and the snackbar appears; for
                            // zakladna_obrazovka_x it does not.
                            if (Arrays.asList(jsonObj.getString("notifikacia_pre_modul").split(";")).contains("zakladna_obrazovka")) {
                                snackBarNotifier(jsonObj.getString("notifikacia_popis"), jsonObj.getString("akcia_typ"), jsonObj.getString("akcia_popisok"), jsonObj.getString("akcia_uri"));
                            } // KONIEC podmienky pre filtráciu oznamení pre potrebné moduly aplikácie.
                        } else if (jsonObj.getString("status").equals("zmena")) {
                            // zmena brings a new encryption key and name. The key must also be
                            // copied into memory, because the next task built on this screen
                            // hashes with sSifrovaciKluc.
                            SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            msporiteldatabase.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{jsonObj.getString("sifrovaci_kluc"), jsonObj.getString("meno_sporitela")});
                            msporiteldatabase.close();

                            sSifrovaciKluc = jsonObj.getString("sifrovaci_kluc");
                            sMenoSporitela = jsonObj.getString("meno_sporitela");

                            tvMenoSporitela.setText(sMenoSporitela);

                            // A snackbar without an action tells the user about the change.
                            snackBarNotifier(jsonObj.getString("notifikacia_popis"), "", "", "");
                        } else if (jsonObj.getString("status").equals("deaktivacia")) {
                            // deaktivacia is handled like a successful local deactivation: all
                            // four columns are replaced from the answer and the screen switches to
                            // activation.
                            SQLiteDatabase msporiteldatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            msporiteldatabase.execSQL("UPDATE konto_sporitela SET aplikacny_kluc = ?,sifrovaci_kluc = ?,meno_sporitela = ?,pin_kod = ?", new Object[]{jsonObj.getString("aplikacny_kluc"), jsonObj.getString("sifrovaci_kluc"), jsonObj.getString("meno_sporitela"), jsonObj.getString("pin_kod")});
                            msporiteldatabase.close();

                            sAplikacnyKluc = jsonObj.getString("aplikacny_kluc");
                            sMenoSporitela = jsonObj.getString("meno_sporitela");

                            mViewPagerAktivacia.setVisibility(View.VISIBLE);

                            mViewPagerPrihlasenie.setVisibility(View.GONE);
                            mTabLayoutPrihlasenie.setVisibility(View.GONE);
                            // Moves the hidden login pager to its first page without touching the
                            // saved index.
                            mViewPagerPrihlasenie.setCurrentItem(0);

                            tvMenoSporitela.setText(sMenoSporitela);

                            mcvDeaktivovatAplikaciu.setVisibility(View.GONE);

                            if (jsonObj.getString("status").equals("deaktivacia")) {
                                alertDialogNotifier(jsonObj.getString("notifikacia_nadpis"), jsonObj.getString("notifikacia_popis"), "", "", "");
                            } // KONIEC podmienky pre kontrolu typu akcie na ukončenie aplikácie.
                        } // KONIEC podmienky pre kontrolu stavu aktivity aplikácie.

                    } // KONIEC cyklu pre prehľadanie celého JSON Array-u v objekte z JSON súboru.

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } // KONIEC podmienky pre kontrolu validity stiahnutého JSON objektu.

        } // Metóda definujúca finalizačné prvky GUI po dokončení načítavania dát v thread-e.

    } // KONIEC triedy na spracovanie dát z webservera na základe zadaných parametrov.

    /**
     * Demo login started from the menu: posts to the demo endpoint and, on an ok item, opens
     * ActivityDochodkovyUcet.
     */
    private class JSONParsePrihlasenie
            extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id;
        private String s__plavajuci_kluc;
        private String s__odtlacok_klucov;
        private String s__aplikacia_verzia;
        private String s__url;
        private String s__params;

        // KONŠTRUKTOR triedy na spracovanie dát z webservera na základe zadaných parametrov.
        public JSONParsePrihlasenie() {
            // The constructor writes the demo value into the outer key fields, not into locals.
            // They stay replaced in memory until onResume or onCreate reloads them from the
            // database; the row itself is not changed.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";

            // Built after the keys are replaced, so both the key parameter and the hash use the
            // demo value.
            s__objekt_id = String.valueOf(System.nanoTime());
            s__plavajuci_kluc = String.valueOf(System.nanoTime());
            s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            s__aplikacia_verzia = "1.0.62";
            s__url = "zakladna_obrazovka/demo_verzia__activity.php";
            s__params = "objekt_id="+ s__objekt_id +"&aplikacny_kluc="+ sAplikacnyKluc +"&plavajuci_kluc="+ s__plavajuci_kluc +"&odtlacok_klucov="+ s__odtlacok_klucov +"&aplikacia_verzia="+ s__aplikacia_verzia;
        } // KONIEC definície konštruktora triedy na spracovanie dát z webservera na základe zadaných parametrov.

        /**
         * Blocks touches. Unlike the deactivation task, onPostExecute lifts the block only in its
         * non-success branches.
         */
        @Override
        protected void onPreExecute() {
            ActivityZakladnaObrazovka.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            try {
                return jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException me) {
                me.printStackTrace();
            } catch (URISyntaxException ue) {
                ue.printStackTrace();
            } // KONIEC pokusu získania JSON dát z webservera.

            return null;
        }

        /**
         * The overlay is hidden on every path at the end, but the touch block is cleared
         * separately per branch.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {
                    // Získanie JSON Array-u vnútri objektu z servera.
                    JSONArray jArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Získanie hodnoty JSON Array-u.
                    for (int i=0; i < jArray.length(); i++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);

                        // ok leaves the touch block on while the next activity starts; onResume
                        // lifts it when the user returns.
                        if (jsonObj.getString("status").equals("ok")) {
                            SharedPreferences sharedPreferencesZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
                            SharedPreferences.Editor editorZakladnaObrazovka = sharedPreferencesZakladnaObrazovka.edit();
                            // Writes autentifikovany as false and the server's name into two
                            // preference files for the next screen; onResume empties both files
                            // again on return.
                            editorZakladnaObrazovka.putBoolean("autentifikovany", false);
                            editorZakladnaObrazovka.commit();

                            SharedPreferences sharedPreferencesDochodkovyUcet = getSharedPreferences("msporitel__dochodkovy_ucet", MODE_PRIVATE);
                            SharedPreferences.Editor editorDochodkovyUcet = sharedPreferencesDochodkovyUcet.edit();
                            editorDochodkovyUcet.putString("meno_sporitela", jsonObj.getString("meno_sporitela"));
                            editorDochodkovyUcet.commit();

                            Intent mIntent = new Intent(ActivityZakladnaObrazovka.this, ActivityDochodkovyUcet.class);
                            startActivity(mIntent);
                        } else if (jsonObj.getString("status").equals("oznamenie")) {
                            // Shows the notice with its action and unblocks the screen, since no
                            // activity is started.
                            alertDialogNotifier(jsonObj.getString("notifikacia_nadpis"), jsonObj.getString("notifikacia_popis"), jsonObj.getString("akcia_typ"), jsonObj.getString("akcia_popisok"), jsonObj.getString("akcia_uri"));

                            ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            );
                        } else {
                            // Any other status also unblocks, so an unexpected answer cannot leave
                            // the window frozen.
                            ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            );
                        } // KONIEC podmienky pre kontrolu stavu aktivity aplikácie.

                    } // KONIEC cyklu pre prehľadanie celého JSON Array-u v objekte z JSON súboru.

                    // An empty data array runs no loop body, so the block must be lifted here.
                    if (jArray.length() == 0) {
                        ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // Parsing failed before any branch could clear the block, so it is cleared
                    // below after the notice.
                    alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");

                    ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");

                ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            } // KONIEC podmienky pre kontrolu validity stiahnutého JSON objektu.

            // Reached on every path; the overlay goes away even while ok keeps touches blocked.
            llcNahravam.setVisibility(View.GONE);

        } // Metóda definujúca finalizačné prvky GUI po dokončení načítavania dát v thread-e.

    } // KONIEC triedy na spracovanie dát z webservera na základe zadaných parametrov.

    /**
     * Builds a fresh bottom sheet on each call; the listeners capture this sheet so each of them
     * can dismiss it.
     */
    public void bottomSheetMenuDialog() {
        final View menuDialog = getLayoutInflater().inflate(R.layout.zakladna_obrazovka__menu__dialog, null);

        // All four cards come from the inflated sheet layout, not from the activity layout.
        final CardView
                cvDemoVerzia = menuDialog.findViewById(R.id.menu__demo_verzia__CardView),
                cvTelefon = menuDialog.findViewById(R.id.menu__telefon__CardView),
                cvEmail = menuDialog.findViewById(R.id.menu__email__CardView),
                cvWeb = menuDialog.findViewById(R.id.menu__web__CardView);

        final BottomSheetDialog bsdDialog = new BottomSheetDialog(this);
        bsdDialog.setContentView(menuDialog);
        bsdDialog.show();

        // Demo entry: the sheet closes, the overlay appears and the login task starts; storing its
        // handle lets onResume and back detect it running.
        cvDemoVerzia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsdDialog.dismiss();

                llcNahravam.setVisibility(View.VISIBLE);

                JSONParsePrihlasenieAsyncFetch = new JSONParsePrihlasenie().execute();
            }
        });

        cvTelefon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                // Blocks touches before starting the external app. When an app handles the intent,
                // onResume lifts the block on return; when none does, the catch lifts it at once.
                ActivityZakladnaObrazovka.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

                bsdDialog.dismiss();

                Intent mintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0900 000 000"));
                startActivity(mintent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }
            }
        });

        cvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                // Same blocking pattern as the phone card, for a mail intent.
                ActivityZakladnaObrazovka.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

                bsdDialog.dismiss();

                Intent mintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@sporenie.example"));
                startActivity(mintent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }
            }
        });

        cvWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                // Same blocking pattern as the phone card, for a browser intent.
                ActivityZakladnaObrazovka.this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

                bsdDialog.dismiss();

                Intent mintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sporenie.example"));
                startActivity(mintent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ActivityZakladnaObrazovka.this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );
                }
            }
        });

    } // Metóda definujúca prvky GUI a spôsob ich obsluhy dialógového okna s demo verziou a kontaktnými údajmi.

    /**
     * The message gets a leading newline to set it below the title. A non-empty action adds a
     * neutral button labelled s__buttontext that performs it, and an empty action gives only Ok.
     * An action with no matching branch gives a button that only closes the dialog.
     */
    public void alertDialogNotifier(String s__nadpis, String s__popis, final String s__action, String s__buttontext, final String s__uri) {
        if (!s__action.isEmpty()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(s__nadpis)
                    .setMessage("\n" + s__popis)
                    .setNeutralButton(s__buttontext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                            Intent intent;

                            // market__web: the uri holds two addresses separated by a semicolon.
                            // The first is tried, and if no app can view it, the second is used;
                            // for first;second the array is [first, second].
                            if (s__action.equals("market__web")) {
                                String sMarketWebUri[] = s__uri.split(";");

                                try {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWebUri[0].toString()));
                                    startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWebUri[1].toString()));
                                    startActivity(intent);
                                }
                            } else if (s__action.equals("web")) {
                                // web passes the uri as is; mailto and tel receive only the
                                // address or number, and the scheme prefix is added here.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                                startActivity(intent);
                            } else if (s__action.equals("mailto")) {
                                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString()));
                                startActivity(intent);
                            } else if (s__action.equals("tel")) {
                                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString()));
                                startActivity(intent);
                            } // KONIEC podmienok pre definovanie a spustenie vybranej akcie.

                            } catch (ActivityNotFoundException e) {
                                // Absorbs ActivityNotFoundException from any branch, including the
                                // case where the market fallback also has no handler.
                                e.printStackTrace();
                            }
                        }
                    })
                    .setPositiveButton("Ok", null)
                    .show();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(s__nadpis)
                    .setMessage("\n" + s__popis)
                    .setPositiveButton("Ok", null)
                    .show();
        }
    }

    /**
     * The positive button starts the deactivation; the negative one closes the dialog without a
     * request.
     */
    public void confirmDialogQuestionDeactivationApplication(String s__nadpis, String s__popis) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(s__nadpis)
                .setMessage("\n" + s__popis)
                .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The overlay appears before the task exists, and the task's onPreExecute
                        // then blocks touches.
                        llcNahravam.setVisibility(View.VISIBLE);

                        // The task is built at click time, so its field initializers capture the
                        // keys current at that moment.
                        JSONParseDeaktivovatAplikaciuAsyncFetch = new JSONParseDeaktivovatAplikaciu().execute();
                    }
                })
                .setNegativeButton("Nie", null)
                .show();
    } // Metóda definujúca zobrazenie otázky na potvrdenie deaktivácie aplikácie formou dialógového okna.

    /**
     * Snackbar counterpart of the dialog's neutral button, with the same action dispatch; an inner
     * class, so it calls startActivity on the activity.
     */
    public class SnackBarNotifierActionListener
            implements View.OnClickListener {

        private String s__action = "";
        private String s__uri = "";

        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View v) {
            try {
            Intent intent;

            // Same two-address fallback as in alertDialogNotifier: the first address, then the
            // second if no app can view the first.
            if (s__action.equals("market__web")) {
                String sMarketWebUri[] = s__uri.split(";");

                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWebUri[0].toString()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sMarketWebUri[1].toString()));
                    startActivity(intent);
                }
            } else if (s__action.equals("web")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                startActivity(intent);
            } else if (s__action.equals("mailto")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString()));
                startActivity(intent);
            } else if (s__action.equals("tel")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString()));
                startActivity(intent);
            } // KONIEC podmienok pre definovanie a spustenie vybranej akcie.

            } catch (ActivityNotFoundException e) {
                // Absorbs ActivityNotFoundException from any branch, as in the dialog.
                e.printStackTrace();
            }
        }

    } // KONIEC triedy spracujúcej definovaný action listener klinutia na snackbar.

    public void snackBarNotifier(String s__text, String s__action, String s__actiontext, String s__uri) {
        // The snackbar attaches to the coordinator container of the activity layout, so it only
        // works once setContentView has run.
        Snackbar mSnackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.zakladna_obrazovka__activity__kontajner_zaznamu), s__text, Snackbar.LENGTH_LONG);

        ViewGroup.MarginLayoutParams snackbarMargin = (ViewGroup.MarginLayoutParams) mSnackbar.getView().getLayoutParams();
        // The margin values are in pixels, so the gap depends on screen density.
        snackbarMargin.setMargins(24, 24, 24, 24);

        View snackbarView = mSnackbar.getView();
        snackbarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackbarView.setLayoutParams(snackbarMargin);
        // setZ takes pixels; 200 places the snackbar above views with lower elevation.
        snackbarView.setZ(200);

        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        // Lets long server notices run to 20 lines.
        snackbarTextView.setMaxLines(20);

        // The action button is added only for a non-empty action, which the ok, zmena and
        // ok-rename branches pass as empty.
        if (!s__action.isEmpty()) {
            mSnackbar.setAction(s__actiontext, new SnackBarNotifierActionListener(s__action, s__uri));
        }

        // setDuration(4000) replaces LENGTH_LONG with 4000 ms.
        mSnackbar.setDuration(4000).show();
    }

    /**********************************************************************************************************************************/
    /**************************************************** AKTIVÁCIA DÔCHODKOVÉHO ÚČTU *************************************************/
    /**********************************************************************************************************************************/

    public class SectionsPagerAdapterAktivacia
            extends FragmentPagerAdapter {
        /**
         * Activation pager adapter with one page; getCount returns this count.
         */
        private int
                NUM_ITEMS = 1;

        public SectionsPagerAdapterAktivacia(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // ViewPager asks only for positions below getCount, so the null default is never
            // requested.
            switch (position) {
                case 0:
                    return new ActivityZakladnaObrazovka.AktivaciaAplikacieFragment();

                default:
                    return null;
            } // KONIEC podmienky pre výber stránky.

        }

    } // KONIEC triedy spracujúcej stránky pre aktiváciu dôchodkového účtu.

    /**
     * Static nested fragment with no reference to an activity instance; it reaches its card
     * through the static field of the outer class.
     */
    public static class AktivaciaAplikacieFragment
            extends Fragment {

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
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

            // attachToRoot is false because the pager adds the returned view itself.
            View aktivaciaAplikacieFragmentView = inflater.inflate(R.layout.zakladna_obrazovka__aktivacia_aplikacie__fragment, parent, false);

            cvAktivovatAplikaciu = aktivaciaAplikacieFragmentView.findViewById(R.id.aktivacia_aplikacie__aktivovat_aplikaciu__CardView);
            // Starts ActivityAktivaciaAplikacie from the fragment; on return, onResume re-reads
            // the row and shows login if the key changed.
            cvAktivovatAplikaciu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent mIntent = new Intent(view.getContext(), ActivityAktivaciaAplikacie.class);
                    startActivity(mIntent);
                }
            });

            return aktivaciaAplikacieFragmentView;
        } // Metóda definujúca prvky GUI pri vytvorení fragmentu.

    } // KONIEC definície fragmentu pre aktiváciu aplikácie.

    /**********************************************************************************************************************************/
    /************************************************* PRIHLÁSENIE ÚČTU DOCHODKOVÉHO PRÍSPEVKU ****************************************/
    /***************************************************************** PIN ************************************************************/
    /**********************************************************************************************************************************/

    public class SectionsPagerAdapterPrihlaseniePinom
            extends FragmentPagerAdapter {
        /**
         * PIN-only login adapter with one page, used when no fingerprint feature is reported.
         */
        private int
                NUM_ITEMS = 1;

        public SectionsPagerAdapterPrihlaseniePinom(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the PIN page; the null default is not reached because ViewPager stays
            // below getCount.
            switch (position) {
                case 0:
                    return new PrihlaseniePinomFragment();

                default:
                    return null;
            } // KONIEC podmienky pre výber stránky.

        }

    } // KONIEC triedy spracujúcej stránky pre prihlásenie do účtu dochodkového prispevku pomocou PIN kódu.

    /**
     * PIN login page shared by both login adapters; it keeps no activity reference and uses the
     * static card field.
     */
    public static class PrihlaseniePinomFragment
            extends Fragment {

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
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

            // Inflated without attaching, for the pager to add.
            View prihlasenieAplikacieFragmentView = inflater.inflate(R.layout.zakladna_obrazovka__prihlasenie_pinom__fragment, parent, false);

            // Each inflation replaces the static reference, so with both adapters in use only the
            // latest PIN card is held.
            cvPrihlasitPinom = prihlasenieAplikacieFragmentView.findViewById(R.id.prihlasenie_pinom__prihlasit_pinom__CardView);
            cvPrihlasitPinom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens ActivityPrihlaseniePinom; the refresh in onResume runs when it closes.
                    Intent mIntent = new Intent(view.getContext(), ActivityPrihlaseniePinom.class);
                    startActivity(mIntent);

                }
            });

            return prihlasenieAplikacieFragmentView;
        } // Metóda definujúca prvky GUI pri vytvorení fragmentu.

    } // KONIEC definície fragmentu pre prihlásenie PIN kódom.

    /**********************************************************************************************************************************/
    /******************************************* PRIHLÁSENIE ÚČTU DOCHODKOVÉHO PRÍSPEVKU S POUŽITÍM SNÍMAČA ODTLAČKOV PRSTOV **********/
    /**********************************************************************************************************************************/

    public class SectionsPagerAdapterPrihlaseniePinomSnimacomOdlackovPrstov
            extends FragmentPagerAdapter {
        /**
         * Two-page adapter: page 0 is PIN and page 1 is fingerprint, matching the index saved in
         * preferences.
         */
        private int
                NUM_ITEMS = 2;

        public SectionsPagerAdapterPrihlaseniePinomSnimacomOdlackovPrstov(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Position order must match the tab order and the saved page index; swapping cases
            // would restore the wrong method.
            switch (position) {
                case 0:
                        return new PrihlaseniePinomFragment();
                case 1:
                        return new PrihlasenieSnimacomOdtlackovPrstovFragment();

                default:
                    return null;
            } // KONIEC podmienky pre výber stránky z položiek TabLayout-u.

        }

    } // KONIEC triedy spracujúcej stránky pre prihlásenie do účtu dochodkového prispevku.

    /**
     * Fingerprint login page, shown only when the device reports the fingerprint feature.
     */
    public static class PrihlasenieSnimacomOdtlackovPrstovFragment
            extends Fragment {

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
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

            // Inflated without attaching, for the pager to add.
            View prihlasenieAplikacieFragmentView = inflater.inflate(R.layout.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__fragment, parent, false);

            // Each inflation replaces the static reference; the click opens
            // ActivityPrihlasenieSnimacomOdtlackovPrstov.
            cvPrihlasitSnimacomOdtlackovPrstov = prihlasenieAplikacieFragmentView.findViewById(R.id.prihlasenie_snimacom_odtlackov_prstov__prihlasit_snimacom_odtlackov_prstov__CardView);
            cvPrihlasitSnimacomOdtlackovPrstov.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent mIntent = new Intent(view.getContext(), ActivityPrihlasenieSnimacomOdtlackovPrstov.class);
                    startActivity(mIntent);

                }
            });

            return prihlasenieAplikacieFragmentView;
        } // Metóda definujúca prvky GUI pri vytvorení fragmentu.

    } // KONIEC definície fragmentu pre prihlásenie snímačom odtlačkov prstov.

}
