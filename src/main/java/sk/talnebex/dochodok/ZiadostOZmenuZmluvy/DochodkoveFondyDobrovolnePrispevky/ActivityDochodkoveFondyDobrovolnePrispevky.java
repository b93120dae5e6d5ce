/*
 * Hosts a two-page pager in which the user first reviews four funds and then picks new allocation
 * ratios for contributions and for assets, which are posted to a server. onCreate loads the
 * application and encryption keys from a local SQLite table, or demo placeholders when the user is
 * not authenticated, along with fund names, descriptions, links and stored ratios from shared
 * preferences. The activity and its static nested fragments share state through static fields: the
 * loaded fund lists, the change flags and every view a fragment inflates. The activity's onCreate
 * must therefore run before either fragment builds its view. The first page moves to the second
 * once its switch is checked, and the second validates that each ratio group sums to 100 before an
 * AsyncTask submits it. On resume an authenticated user's data is also consolidated with the
 * server, which can update the stored name, replace the encryption key, post a notice or close
 * this screen and two others.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyDobrovolnePrispevky;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

/**
 * Both nested fragment classes are static, so they reach the activity through the static fields
 * below and, for the encryption key, by casting getActivity(). The pager adapter and the
 * consolidation task are inner classes and read the instance fields directly.
 */
public class ActivityDochodkoveFondyDobrovolnePrispevky extends AppCompatActivity
{
    /**
     * Application key sent with each request, and encryption key mixed into each request's hash.
     * onCreate replaces both from the konto_sporitela table or with "demo-verzia"; the initial
     * values remain only when an authenticated user's table has no rows.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    /**
     * Timestamp read from the change-request preferences in onCreate. It stays null when the key
     * is absent, then travels through the pager bundle and into the submit parameters as the text
     * null.
     */
    private String sCasovaZnamka = null;

    /**
     * Fund descriptions, names and key-information links, each filled by splitting a ";"-separated
     * preference string in onCreate. The fragments read indexes 0 to 3 of each.
     */
    public static String[]
            sPopisyFondov = {null},
            sNazvyFondov = {null},
            sKlucoveInformacieODochodkovychFondoch = {null};

    /**
     * Stored change markers for the contribution ratio and the asset ratio, compared with "0" and
     * "1". A pick in the chooser dialog sets the matching one to "1", and the submit task sends
     * both.
     */
    public static String
            zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov,
            zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku;

    /**
     * Set to false in onCreate and to true once the user picks a value for the matching group.
     * Together with the string markers they decide whether the other ratios are zeroed, whether
     * choices are capped and whether leaving asks for confirmation.
     */
    public static boolean
            zmenaPomeruAlokaciePrispevkov,
            zmenaPomeruAlokacieMajetku;

    /**
     * Adapter that builds the two pages; reassigned on each onCreate.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Pager holding both pages. The static fragments use it as the Snackbar anchor, the dialog
     * context and the window token for hiding the keyboard, and the key-information page moves to
     * page 1 through it.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Loading overlay made visible when the form is submitted and hidden again in the submit
     * task's onPostExecute.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Clickable cards of the key-information page, each opening one link from
     * sKlucoveInformacieODochodkovychFondoch.
     */
    public static CardView
            cvKIDFFond1Karta,
            cvKIDFFond2Karta,
            cvKIDFFond3Karta,
            cvKIDFFond4Karta;

    /**
     * Confirmation switch on page 0. It gates the move to page 1 and decides whether back on page
     * 0 asks before leaving.
     */
    public static MaterialSwitch
            swKIDFPotvrdenieOOboznameniSa;

    /**
     * Both fragments assign their own continue button here, so the field holds the button from
     * whichever page inflated its view last.
     */
    public static Button
            bPokracovat;

    /**
     * Name and description labels on the key-information cards.
     */
    public static TextView
            tvKIDFFond1PopisDochodkovehoFondu,
            tvKIDFFond1NazovDochodkovehoFondu,
            tvKIDFFond2PopisDochodkovehoFondu,
            tvKIDFFond2NazovDochodkovehoFondu,
            tvKIDFFond3PopisDochodkovehoFondu,
            tvKIDFFond3NazovDochodkovehoFondu,
            tvKIDFFond4PopisDochodkovehoFondu,
            tvKIDFFond4NazovDochodkovehoFondu;

    /**
     * Ratio fields for the four funds, first for contributions, then for assets. After a pick they
     * hold texts such as "40,00 %", which are parsed back by stripping " %" and turning "," into
     * ".".
     */
    public static EditText
            etFond1PomerAlokaciePrispevkov,
            etFond2PomerAlokaciePrispevkov,
            etFond3PomerAlokaciePrispevkov,
            etFond4PomerAlokaciePrispevkov,
            etFond1PomerAlokacieMajetku,
            etFond2PomerAlokacieMajetku,
            etFond3PomerAlokacieMajetku,
            etFond4PomerAlokacieMajetku;

    /**
     * Name and description labels beside the contribution and asset ratio fields of the form page,
     * filled from the same lists as the cards.
     */
    public static TextView
            tvFond1PopisDochodkovehoFonduPrispevky,
            tvFond1NazovDochodkovehoFonduPrispevky,
            tvFond2PopisDochodkovehoFonduPrispevky,
            tvFond2NazovDochodkovehoFonduPrispevky,
            tvFond3PopisDochodkovehoFonduPrispevky,
            tvFond3NazovDochodkovehoFonduPrispevky,
            tvFond4PopisDochodkovehoFonduPrispevky,
            tvFond4NazovDochodkovehoFonduPrispevky,
            tvFond1PopisDochodkovehoFonduMajetok,
            tvFond1NazovDochodkovehoFonduMajetok,
            tvFond2PopisDochodkovehoFonduMajetok,
            tvFond2NazovDochodkovehoFonduMajetok,
            tvFond3PopisDochodkovehoFonduMajetok,
            tvFond3NazovDochodkovehoFonduMajetok,
            tvFond4PopisDochodkovehoFonduMajetok,
            tvFond4NazovDochodkovehoFonduMajetok;

    /**
     * Handles of the consolidation task and the submit task. onResume and onBackPressed check
     * whether the submit task is RUNNING before reloading keys or leaving.
     */
    public static AsyncTask<String, String, JSONObject>
            JSONParseKonsolidaciaUdajovAplikacieAsyncFetch,
            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch;

    /**
     * Loads keys, markers and fund lists before setContentView, then wires the toolbar, pager and
     * loading overlay. The fragments read the static lists this method fills, so it has to
     * complete before the pager builds its pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Spracovanie dát získaných z predchádzajúcej/ich obrazovky/obrazoviek
        SharedPreferences sharedPreferencesMSporitelAutentifikacia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        // An authenticated user's keys come from the local database. Anyone else gets the demo
        // placeholders and never triggers server consolidation in onResume.
        if (sharedPreferencesMSporitelAutentifikacia.getBoolean("autentifikovany", false)) {
            SQLiteDatabase db = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT * FROM konto_sporitela", null);
            // Each row overwrites the previous values, so with several rows the last one wins;
            // with no rows the field initializers remain.
            while (cursor.moveToNext()) {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
            }
            db.close();
        }
        else {
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }
        SharedPreferences sharedPreferencesMSporitelZiadostOZmenuZmluvy = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE);
        sCasovaZnamka = sharedPreferencesMSporitelZiadostOZmenuZmluvy.getString("casova_znamka", null);

        SharedPreferences sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky", Context.MODE_PRIVATE);

        // These markers have to be stored, because the dialogs and the continue button call equals
        // on them. A stored "1" makes the form treat that group as already changed.
        zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov", null);
        zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku", null);

        // Each list key has to be stored, since split is called on the result directly. Each list
        // also needs at least four entries, because both fragments index 0 to 3; for example
        // "A;B;C;D" yields four names.
        sPopisyFondov = sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("mozne_hodnoty_pre_popisy_fondov", null).split(";");
        sNazvyFondov = sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("mozne_hodnoty_pre_nazvy_fondov", null).split(";");

        // Links opened by the four key-information cards, in the same fund order as the names.
        sKlucoveInformacieODochodkovychFondoch = sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", null).split(";");

        setContentView(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky__activity);

        Toolbar toolbar = findViewById(R.id.dochodkove_fondy_dobrovolne_prispevky__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        // Installing the toolbar as the action bar routes its navigation icon to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        // Obrazovky
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCustomViewPager = findViewById(R.id.dochodkove_fondy_dobrovolne_prispevky__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        // Pages change here through setCurrentItem from the continue button; the pager is given
        // disableScroll(true) before any page is shown.
        mCustomViewPager.disableScroll(true);

        // Indikátor načítavania
        llcNahravam = findViewById(R.id.dochodkove_fondy_dobrovolne_prispevky__activity__linearLayoutCompatNahravam);

        // Inicializujem všetky premenné
        zmenaPomeruAlokaciePrispevkov = false;
        // These flags are static and outlive a finished activity, so they are reset on each
        // creation. Without this, a new visit would start with the previous visit's picks still
        // marked as changes.
        zmenaPomeruAlokacieMajetku = false;
    }

    /**
     * Runs on each return to the screen: first the inactivity logout check, then, unless a
     * submission is running, a reload of the keys and a consolidation request for authenticated
     * users.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // When LogoutTimer.logout reports true, the account screen, the change-request screen and
        // this one are finished through their static aActivity references.
        if (LogoutTimer.logout(ActivityDochodkoveFondyDobrovolnePrispevky.this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            finish();
        }

        // Ak práve neprebieha odosielanie na server
        if (
            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch == null ||
            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING
        ) // JSON Parser
        {
            // Spracovanie dát získaných z predchádzajúcej/ich obrazovky/obrazoviek
            SharedPreferences sharedPreferencesMSporitelAutentifikacia = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            // Skipped while the submit task runs, so a resume during sending neither rereads the
            // keys nor starts another request. Rereading picks up an encryption key that an
            // earlier consolidation wrote to the database.
            if (sharedPreferencesMSporitelAutentifikacia.getBoolean("autentifikovany", false)) {
                SQLiteDatabase db = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor cursor = db.rawQuery("SELECT * FROM konto_sporitela", null);
                while (cursor.moveToNext()) {
                    sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                }
                // The consolidation task is created after the keys are read, because its field
                // initializers capture sAplikacnyKluc and sSifrovaciKluc at construction.
                db.close();

                // Konsolidácia údajov so serverom
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    /**
     * Stores a timestamp through LogoutTimer when the screen goes to the background; onResume asks
     * LogoutTimer.logout about it on return.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        LogoutTimer.setTimestamp();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only the toolbar's home icon has an action, mapped to the same back handling. True is
     * returned for every item, so no other handler sees the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Back is ignored while the submit task runs. Otherwise page 0 leaves at once when the switch
     * is off, and page 1 leaves at once when neither group was picked in this visit. In the
     * remaining cases a confirmation dialog finishes the activity on "Áno" only.
     */
    @Override
    public void onBackPressed()
    {
        SharedPreferences sharedPreferencesMSporitelUcet = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky", Context.MODE_PRIVATE);

        // Ak práve neprebieha odosielanie na server
        if (
            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch == null ||
            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING
        ) {
            // Zobrazim dialóg a vypýtam si potvrdenie
            if (mCustomViewPager.getCurrentItem() == 0) {

                // A checked switch counts as input worth confirming before it is discarded.
                if(swKIDFPotvrdenieOOboznameniSa.isChecked()==false) {
                    finish();
                }
                else {
                    // Alert ak vybral zámer uskutočniť zmenu.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle("Zrušiť zadané údaje a operácie?")
                    .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();
                }

            } else if (mCustomViewPager.getCurrentItem() == 1) {

                // Only the session flags count here, not the stored "1" markers, so a page with
                // stored changes but no new pick leaves without a dialog.
                if(zmenaPomeruAlokaciePrispevkov==false && zmenaPomeruAlokacieMajetku==false) {
                    finish();
                } else{
                    // Alert ak vybral zámer uskutočniť zmenu.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("Nie", null).show();
                }
            }
        }
    }

    // SnackBar notifikácia
    public void snackBarNotifier(String sMessage, String sAction, String sActionPopis, String sActionUri)
    {
        // Shows a long Snackbar over the pager with an optional action that opens a web page, a
        // store link, a mail composer or the dialer. An empty sAction means no button, which is
        // how the consolidation task shows plain notices.
        Snackbar snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);

        // Zistím layout params
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        // Upravím justifikáciu
        params.setMargins(24,24,24,24);

        // The rounded background and margins of 24 on every side make the bar float off the screen
        // edges; setMargins takes raw pixels, not density-independent units.
        View view = snackbar.getView();
        view.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        view.setLayoutParams(params);
        // A Z of 200 raises the bar's elevation so it draws above sibling views with a lower Z.
        view.setZ(200);

        TextView textView = view.findViewById(R.id.snackbar_text);
        // Up to 20 lines let notices with line breaks show in full instead of being cut at the
        // Snackbar's default line limit.
        textView.setMaxLines(20);

        if (!sAction.isEmpty()) {
            snackbar.setAction(sActionPopis, new SnackBarNotifierActionListener(sAction, sActionUri));
        }

        // setDuration(4000) replaces the LENGTH_LONG given to make, so the bar stays for 4000
        // milliseconds.
        snackbar.setDuration(4000).show();
    }

    /**
     * Click handler for the Snackbar action, holding the action type and its target. Types other
     * than market__web, web, mailto and tel do nothing.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        private String s__action, s__uri;

        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View v) {
            // The outer catch logs an ActivityNotFoundException from any branch, including the
            // fallback of market__web, so a device with no matching app just ignores the tap.
            try{

            if (s__action.equals("market__web")) {
                // market__web carries two ";"-separated targets. The first is tried, and if no app
                // can handle it, the second is opened, so the target needs both parts for the
                // fallback to run.
                String[] separated = s__uri.split(";");

                try {
                    // Skúsim otvoriť prvú adresu
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(separated[0].toString()));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    // Náhradná adresa
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(separated[1].toString()));
                    startActivity(i);
                }
            } else if (s__action.equals("web")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                startActivity(i);
            } else if (s__action.equals("mailto")) {
                // mailto and tel prefix the bare address or number with their scheme. SENDTO opens
                // a mail composer, and DIAL fills the dialer without placing a call.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString()));
                startActivity(i);
            } else if (s__action.equals("tel")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString()));
                startActivity(i);
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Form page with eight ratio fields, four funds for contributions and four for assets. They
     * are filled from preferences, changed through chooser dialogs and submitted once both groups
     * sum to 100.
     */
    public static class VolbaDochodkovychFondovDobrovolnePrispevkyFragment extends Fragment
    {
        /**
         * Copies of the activity's keys and timestamp taken from the pager bundle. The submit task
         * sends sAplikacnyKluc and sCasovaZnamka from here.
         */
        private String
            sAplikacnyKluc,
            sSifrovaciKluc,
            sCasovaZnamka;

        /**
         * A null bundle leaves all three fields null, which the submit parameters then carry as
         * the text null.
         */
        private void readBundle(Bundle bundle)
        {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sCasovaZnamka = bundle.getString("sCasovaZnamka");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Arguments are read in onCreate, before onCreateView, so the fields are ready when
            // the submit task is built.
            readBundle(getArguments());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        /**
         * Binds each form view into the activity's static fields, fills labels and stored ratios,
         * and installs one chooser listener per ratio field plus the submit handler.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inicializácia
            SharedPreferences sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky", Context.MODE_PRIVATE);

            // Deklarácia objektov
            View v = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky__volba_dochodkovych_fondov__fragment, container, false);
            // Views go into static fields so the chooser dialog and the submit task can reach them
            // by name; a later inflation replaces the references.
            tvFond1PopisDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_popis_dochodkoveho_fondu_prispevky);
            tvFond1NazovDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_nazov_dochodkoveho_fondu_prispevky);
            tvFond2PopisDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_popis_dochodkoveho_fondu_prispevky);
            tvFond2NazovDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_nazov_dochodkoveho_fondu_prispevky);
            tvFond3PopisDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_popis_dochodkoveho_fondu_prispevky);
            tvFond3NazovDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_nazov_dochodkoveho_fondu_prispevky);
            tvFond4PopisDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_popis_dochodkoveho_fondu_prispevky);
            tvFond4NazovDochodkovehoFonduPrispevky = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_nazov_dochodkoveho_fondu_prispevky);
            etFond1PomerAlokaciePrispevkov = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko);
            etFond2PomerAlokaciePrispevkov = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko);
            etFond3PomerAlokaciePrispevkov = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko);
            etFond4PomerAlokaciePrispevkov = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko);
            tvFond1PopisDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_popis_dochodkoveho_fondu_majetok);
            tvFond1NazovDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_nazov_dochodkoveho_fondu_majetok);
            tvFond2PopisDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_popis_dochodkoveho_fondu_majetok);
            tvFond2NazovDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_nazov_dochodkoveho_fondu_majetok);
            tvFond3PopisDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_popis_dochodkoveho_fondu_majetok);
            tvFond3NazovDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_nazov_dochodkoveho_fondu_majetok);
            tvFond4PopisDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_popis_dochodkoveho_fondu_majetok);
            tvFond4NazovDochodkovehoFonduMajetok = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_nazov_dochodkoveho_fondu_majetok);
            etFond1PomerAlokacieMajetku = v.findViewById(R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko);
            etFond2PomerAlokacieMajetku = v.findViewById(R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko);
            etFond3PomerAlokacieMajetku = v.findViewById(R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko);
            etFond4PomerAlokacieMajetku = v.findViewById(R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko);
            bPokracovat = v.findViewById(R.id.volba_dochodkovych_fondov__pokracovat);

            // Priraď hodnoty
            tvFond1PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[0]);
            // The contribution and asset sections show the same four funds in the same order:
            // indexes 0 to 3 of the lists split in the activity's onCreate.
            tvFond1NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[0]);
            tvFond2PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[1]);
            tvFond2NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[1]);
            tvFond3PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[2]);
            tvFond3NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[2]);
            tvFond4PopisDochodkovehoFonduPrispevky.setText(sPopisyFondov[3]);
            tvFond4NazovDochodkovehoFonduPrispevky.setText(sNazvyFondov[3]);
            tvFond1PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[0]);
            tvFond1NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[0]);
            tvFond2PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[1]);
            tvFond2NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[1]);
            tvFond3PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[2]);
            tvFond3NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[2]);
            tvFond4PopisDochodkovehoFonduMajetok.setText(sPopisyFondov[3]);
            tvFond4NazovDochodkovehoFonduMajetok.setText(sNazvyFondov[3]);

            // Stored ratios get " %" appended so they look like chooser picks, and the listeners
            // and the submit check strip it again. A missing key shows as "null %".
            etFond1PomerAlokaciePrispevkov.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond1_pomer_alokacie_dobrovolnych_prispevkov", null) + " %");
            etFond2PomerAlokaciePrispevkov.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond2_pomer_alokacie_dobrovolnych_prispevkov", null) + " %");
            etFond3PomerAlokaciePrispevkov.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond3_pomer_alokacie_dobrovolnych_prispevkov", null) + " %");
            etFond4PomerAlokaciePrispevkov.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond4_pomer_alokacie_dobrovolnych_prispevkov", null) + " %");
            etFond1PomerAlokacieMajetku.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond1_pomer_alokacie_majetku_z_dobrovolnych_prispevkov", null) + " %");
            etFond2PomerAlokacieMajetku.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond2_pomer_alokacie_majetku_z_dobrovolnych_prispevkov", null) + " %");
            etFond3PomerAlokacieMajetku.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond3_pomer_alokacie_majetku_z_dobrovolnych_prispevkov", null) + " %");
            etFond4PomerAlokacieMajetku.setText(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("fond4_pomer_alokacie_majetku_z_dobrovolnych_prispevkov", null) + " %");

            // Nastav správanie
            etFond1PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Hides the soft keyboard and drops focus before the dialog opens, so no field
                    // keeps an input cursor behind it.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Once this group has changed, choices are capped at 100 minus the other three
                    // funds. With 30, 20 and 10 in funds 2 to 4 the sum is 60, so the dialog
                    // offers "0 %" to "40 %". The float sum is truncated by the int cast. Before
                    // any change the cap stays 0 and all 101 values appear, because the first pick
                    // zeroes the other three.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokaciePrispevkov || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    // The array has exactly 101 minus the cap slots, and the loop runs from 0 to
                    // that bound inclusive, so index i holds the text for i percent.
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    // The target field is passed so the dialog can tell from its id which group it
                    // serves and which sibling fields to zero.
                    alertDialogChooserRadioList("Pomer alokácie príspevkov", mSsPomery, etFond1PomerAlokaciePrispevkov);
                }
            });

            // Nastav správanie
            etFond2PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same cap as for fund 1, here summing funds 1, 3 and 4.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokaciePrispevkov || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", mSsPomery, etFond2PomerAlokaciePrispevkov);
                }
            });

            // Nastav správanie
            etFond3PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same cap, summing funds 1, 2 and 4.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokaciePrispevkov || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", mSsPomery, etFond3PomerAlokaciePrispevkov);
                }
            });

            // Nastav správanie
            etFond4PomerAlokaciePrispevkov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same cap, summing funds 1, 2 and 3.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokaciePrispevkov || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie príspevkov", mSsPomery, etFond4PomerAlokaciePrispevkov);
                }
            });

            // Nastav správanie
            etFond1PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Asset ratios use their own pair of markers, so changing contributions does
                    // not cap the asset choices. Here the cap sums asset funds 2 to 4.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokacieMajetku || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", mSsPomery, etFond1PomerAlokacieMajetku);
                }
            });

            // Nastav správanie
            etFond2PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same asset cap, summing funds 1, 3 and 4.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokacieMajetku || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", mSsPomery, etFond2PomerAlokacieMajetku);
                }
            });

            // Nastav správanie
            etFond3PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same asset cap, summing funds 1, 2 and 4.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokacieMajetku || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", mSsPomery, etFond3PomerAlokacieMajetku);
                }
            });

            // Nastav správanie
            etFond4PomerAlokacieMajetku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Same asset cap, summing funds 1, 2 and 3.
                    int iZvysiPoctoKolkySaVyrvalo = 0;
                    if (zmenaPomeruAlokacieMajetku || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("1")) {
                        iZvysiPoctoKolkySaVyrvalo = (int)(
                                Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %","")) +
                                Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(",", ".").replace(" %",""))
                        );
                    }

                    // String pole
                    String[] mSsPomery = new String[101-iZvysiPoctoKolkySaVyrvalo];
                    for (int i = 0; i <= 100-iZvysiPoctoKolkySaVyrvalo; i++) {
                        mSsPomery[i] = i+" %";
                    }

                    alertDialogChooserRadioList("Pomer alokácie majetku", mSsPomery, etFond4PomerAlokacieMajetku);
                }
            });

            // Nastav správanie
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                // Submit handler. It refuses when nothing changed, parses all eight fields and
                // demands exactly 100 per group, then locks the form and starts the submit task.
                @Override
                public void onClick(View v)
                {
                    // Aktivita
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    if (
                        zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("0") &&
                        zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("0") &&
                        zmenaPomeruAlokaciePrispevkov==false &&
                        zmenaPomeruAlokacieMajetku==false
                    ) {
                        // Reached when both stored markers are "0" and neither group was picked in
                        // this visit.
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    }
                    else {
                        // Each field is parsed after stripping " %" and replacing the decimal
                        // comma, so "40,00 %" becomes 40.0. All eight are read even if only one
                        // group changed.
                        float iFond1PomerAlokaciePrispevkov = Float.parseFloat(etFond1PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond2PomerAlokaciePrispevkov = Float.parseFloat(etFond2PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond3PomerAlokaciePrispevkov = Float.parseFloat(etFond3PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond4PomerAlokaciePrispevkov = Float.parseFloat(etFond4PomerAlokaciePrispevkov.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond1PomerAlokacieMajetku = Float.parseFloat(etFond1PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond2PomerAlokacieMajetku = Float.parseFloat(etFond2PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond3PomerAlokacieMajetku = Float.parseFloat(etFond3PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        float iFond4PomerAlokacieMajetku = Float.parseFloat(etFond4PomerAlokacieMajetku.getText().toString().replace(" %", "").replace(",", "."));
                        // Each group has to add up to exactly 100: 40 + 30 + 20 + 10 passes, while
                        // 40 + 30 + 20 + 0 stops here with a Snackbar and nothing is sent. The
                        // contribution group is checked first, so only its message shows when both
                        // are off.
                        if ((iFond1PomerAlokaciePrispevkov + iFond2PomerAlokaciePrispevkov + iFond3PomerAlokaciePrispevkov + iFond4PomerAlokaciePrispevkov) != 100) {
                            snackBarNotifier("Súčet pomeru alokácie príspevkov musí byť 100,00 %.\nNie je možné pokračovať.");
                        } else if (((iFond1PomerAlokacieMajetku + iFond2PomerAlokacieMajetku + iFond3PomerAlokacieMajetku + iFond4PomerAlokacieMajetku) != 100)) {
                            snackBarNotifier("Súčet pomeru alokácie majetku musí byť 100,00 %.\nNie je možné pokračovať.");
                        } else {
                            // Údaje na odoslanie vzniknuté vypĺňaním formuláru sa stanú needitovateľné a deaktivuje sa tlačidlo na odoslanie definovaných údajov servru
                            etFond1PomerAlokaciePrispevkov.setEnabled(false);
                            // The fields and the button are locked before sending, so the values
                            // cannot change and another tap cannot start a second request. The
                            // no-connection, notice and parse-error paths in the task's
                            // onPostExecute unlock them.
                            etFond1PomerAlokacieMajetku.setEnabled(false);
                            etFond2PomerAlokaciePrispevkov.setEnabled(false);
                            etFond2PomerAlokacieMajetku.setEnabled(false);
                            etFond3PomerAlokaciePrispevkov.setEnabled(false);
                            etFond3PomerAlokacieMajetku.setEnabled(false);
                            etFond4PomerAlokaciePrispevkov.setEnabled(false);
                            etFond4PomerAlokacieMajetku.setEnabled(false);
                            // After the overlay appears, the submit task is created. Its field
                            // initializers read the field texts at that moment on the main thread,
                            // and its handle lets onResume and back handling see that a send is
                            // running.
                            bPokracovat.setEnabled(false);

                            // Zobrazí sa logo v strede s nápisom Nahrávam...
                            llcNahravam.setVisibility(View.VISIBLE);

                            // Odoslanie na server
                            JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch = new JSONParseVolbaDochodkovychFondovDobrovolnePrispevky().execute();
                        }
                    }
                }
            });

            // Vráť view
            return v;
        }

        /**
         * Opens a single-choice dialog for one ratio field, choosing the contribution or asset
         * branch by the field's id. In either branch a stored or session change preselects the
         * current value. A pick writes the value and marks the group changed, and on the group's
         * first change it sets the other three funds to "0,00 %".
         */
        public void alertDialogChooserRadioList(String sTitle, String[] sItems, EditText etDestination)
        {
            // -1 shows the dialog with nothing selected, which is what an unchanged group gets.
            int checkItem = -1;
            if (
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko
            ) {
                if (zmenaPomeruAlokaciePrispevkov || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("1")) {
                    for (int i = 0; i < sItems.length; i++) {
                        // The field text is normalised from "10,00 %" to "10 %" and matched by
                        // substring, so "0 %" at index 0 also matches. The loop keeps the last
                        // match, and since items grow in value, index 10 wins.
                        if (etDestination.getText().toString().replace(",00 %", " %").indexOf(sItems[i]) >= 0) {
                            checkItem = i;
                        }
                    }
                }

                // The dialog closes itself after a pick. The Ok button has no listener, so it just
                // dismisses the dialog and leaves the field unchanged.
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle(sTitle)
                    .setSingleChoiceItems(sItems, checkItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int witch) {
                            // R.id values serve as case labels, which requires them to be
                            // compile-time constants.
                            switch (etDestination.getId()) {
                                case R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_prispevkov_a_meritko:
                                    // On the group's first change the other three funds drop to
                                    // "0,00 %", so the picked value starts a fresh split instead
                                    // of adding to the stored one. The full 0 to 100 list offered
                                    // earlier relies on this.
                                    if (
                                        !zmenaPomeruAlokaciePrispevkov && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("0")
                                    ) {
                                        etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                    }
                                    // Both markers are set, so later clicks cap the choices and
                                    // back handling asks for confirmation.
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = "1";
                                    zmenaPomeruAlokaciePrispevkov = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko:
                                    if (
                                        !zmenaPomeruAlokaciePrispevkov && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("0")
                                    ) {
                                        etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = "1";
                                    zmenaPomeruAlokaciePrispevkov = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_prispevkov_a_meritko:
                                    if (
                                        !zmenaPomeruAlokaciePrispevkov && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("0")
                                    ) {
                                        etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond4PomerAlokaciePrispevkov.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = "1";
                                    zmenaPomeruAlokaciePrispevkov = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko:
                                    if (
                                        !zmenaPomeruAlokaciePrispevkov && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov.equals("0")
                                    ) {
                                        etFond1PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond2PomerAlokaciePrispevkov.setText("0,00 %");
                                        etFond3PomerAlokaciePrispevkov.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov = "1";
                                    zmenaPomeruAlokaciePrispevkov = true;
                                    break;
                            }
                            // The chosen text, such as "40 %", is stored as "40,00 %", the format
                            // the cap and the submit parsing expect.
                            etDestination.setText(sItems[witch].replace(" %",",00 %"));
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Ok", null).show();
            }

            // Asset fields follow the same rules with their own markers. The two ifs test disjoint
            // ids, so at most one dialog opens per call.
            if (
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko ||
                etDestination.getId() == R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko
            ) {
                // Preselects the current asset value with the same last-match rule as for
                // contributions.
                if (zmenaPomeruAlokacieMajetku || zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("1")) {
                    for (int i = 0; i < sItems.length; i++) {
                        if (etDestination.getText().toString().replace(",00 %", " %").indexOf(sItems[i]) >= 0) {
                            checkItem = i;
                        }
                    }
                }

                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle(sTitle)
                    .setSingleChoiceItems(sItems, checkItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int witch) {
                            switch (etDestination.getId()) {
                                case R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko:
                                    // The first asset change zeroes the other three asset funds
                                    // and leaves the contribution group untouched.
                                    if (
                                        !zmenaPomeruAlokacieMajetku && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("0")
                                    ) {
                                        etFond2PomerAlokacieMajetku.setText("0,00 %");
                                        etFond3PomerAlokacieMajetku.setText("0,00 %");
                                        etFond4PomerAlokacieMajetku.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = "1";
                                    zmenaPomeruAlokacieMajetku = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_majetku_a_meritko:
                                    if (
                                        !zmenaPomeruAlokacieMajetku && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("0")
                                    ) {
                                        etFond1PomerAlokacieMajetku.setText("0,00 %");
                                        etFond3PomerAlokacieMajetku.setText("0,00 %");
                                        etFond4PomerAlokacieMajetku.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = "1";
                                    zmenaPomeruAlokacieMajetku = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko:
                                    if (
                                        !zmenaPomeruAlokacieMajetku && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("0")
                                    ) {
                                        etFond1PomerAlokacieMajetku.setText("0,00 %");
                                        etFond2PomerAlokacieMajetku.setText("0,00 %");
                                        etFond4PomerAlokacieMajetku.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = "1";
                                    zmenaPomeruAlokacieMajetku = true;
                                    break;
                                case R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_majetku_a_meritko:
                                    if (
                                        !zmenaPomeruAlokacieMajetku && zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku.equals("0")
                                    ) {
                                        etFond1PomerAlokacieMajetku.setText("0,00 %");
                                        etFond2PomerAlokacieMajetku.setText("0,00 %");
                                        etFond3PomerAlokacieMajetku.setText("0,00 %");
                                    }
                                    zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku = "1";
                                    zmenaPomeruAlokacieMajetku = true;
                                    break;
                            }
                            // Written as for contributions, so "25 %" becomes "25,00 %".
                            etDestination.setText(sItems[witch].replace(" %",",00 %"));
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Ok", null).show();
            }
        }

        // Odoslanie zvolených pomerov alokácie na server
        private class JSONParseVolbaDochodkovychFondovDobrovolnePrispevky extends AsyncTask<String, String, JSONObject>
        {
            // id objektu, reprezentujúci daný objekt
            private String s__objekt_id    = String.valueOf(System.nanoTime());

            /**
             * The object id and the floating key are two separate System.nanoTime readings taken
             * when the task is built. The reply is read under a key equal to this object id.
             */
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * The proof sent with the request is the hash of this fresh value plus the key, so
             * every request carries a different pair. The key is read from the activity, so a
             * key rotated by the refresh task after the fragment was created is used too.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityDochodkoveFondyDobrovolnePrispevky) getActivity()).sSifrovaciKluc);

            /**
             * The version, all eight ratio texts and both change markers are URI-encoded at
             * construction, so "40,00 %" travels with its comma, space and percent sign escaped.
             */
            private String
                s__aplikacia_verzia = "1.0.62",
                s__fond1_pomer_alokacie_majetku_z_dobrovolnych_prispevkov = Uri.encode(etFond1PomerAlokacieMajetku.getText().toString()),
                s__fond2_pomer_alokacie_majetku_z_dobrovolnych_prispevkov = Uri.encode(etFond2PomerAlokacieMajetku.getText().toString()),
                s__fond3_pomer_alokacie_majetku_z_dobrovolnych_prispevkov = Uri.encode(etFond3PomerAlokacieMajetku.getText().toString()),
                s__fond4_pomer_alokacie_majetku_z_dobrovolnych_prispevkov = Uri.encode(etFond4PomerAlokacieMajetku.getText().toString()),
                s__fond1_pomer_alokacie_dobrovolnych_prispevkov = Uri.encode(etFond1PomerAlokaciePrispevkov.getText().toString()),
                s__fond2_pomer_alokacie_dobrovolnych_prispevkov = Uri.encode(etFond2PomerAlokaciePrispevkov.getText().toString()),
                s__fond3_pomer_alokacie_dobrovolnych_prispevkov = Uri.encode(etFond3PomerAlokaciePrispevkov.getText().toString()),
                s__fond4_pomer_alokacie_dobrovolnych_prispevkov = Uri.encode(etFond4PomerAlokaciePrispevkov.getText().toString()),
                s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov = Uri.encode(String.valueOf(zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokaciePrispevkov)),
                s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku = Uri.encode(String.valueOf(zmenaVDochodkoveFondyDobrovolnePrispevkyPomerAlokacieMajetku));

            /**
             * Fields initialise in textual order, so s__params has to stay below the values it
             * concatenates; moved above them, it would contain null for each.
             */
            private String
                s__url = "ziadost_o_zmenu_zmluvy_o_sds/dochodkove_fondy_dobrovolne_prispevky/volba_dochodkovych_fondov_dobrovolne_prispevky__fragment.php",
                s__params = "objekt_id="+ s__objekt_id
                    +"&aplikacny_kluc="+ sAplikacnyKluc
                    +"&plavajuci_kluc="+ s__plavajuci_kluc
                    +"&odtlacok_klucov="+ s__odtlacok_klucov
                    +"&aplikacia_verzia="+ s__aplikacia_verzia
                    + "&casova_znamka=" + sCasovaZnamka
                    +"&fond1_pomer_alokacie_majetku_z_dobrovolnych_prispevkov="+ s__fond1_pomer_alokacie_majetku_z_dobrovolnych_prispevkov
                    +"&fond2_pomer_alokacie_majetku_z_dobrovolnych_prispevkov="+ s__fond2_pomer_alokacie_majetku_z_dobrovolnych_prispevkov
                    +"&fond3_pomer_alokacie_majetku_z_dobrovolnych_prispevkov="+ s__fond3_pomer_alokacie_majetku_z_dobrovolnych_prispevkov
                    +"&fond4_pomer_alokacie_majetku_z_dobrovolnych_prispevkov="+ s__fond4_pomer_alokacie_majetku_z_dobrovolnych_prispevkov
                    +"&fond1_pomer_alokacie_dobrovolnych_prispevkov="+ s__fond1_pomer_alokacie_dobrovolnych_prispevkov
                    +"&fond2_pomer_alokacie_dobrovolnych_prispevkov="+ s__fond2_pomer_alokacie_dobrovolnych_prispevkov
                    +"&fond3_pomer_alokacie_dobrovolnych_prispevkov="+ s__fond3_pomer_alokacie_dobrovolnych_prispevkov
                    +"&fond4_pomer_alokacie_dobrovolnych_prispevkov="+ s__fond4_pomer_alokacie_dobrovolnych_prispevkov
                    +"&zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov="+ s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov
                    +"&zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku="+ s__zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku;

            @Override
            protected void onPreExecute()
            {
                // Blocks every touch on the window while the request runs; onPostExecute clears
                // the flag after handling the reply.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }

            /**
             * Runs off the main thread. A malformed URL or URI is logged and becomes a null
             * result, which onPostExecute treats like a lost connection.
             */
            @Override
            protected JSONObject doInBackground(String... f_url)
            {
                // Zavolaj JSON parser
                JSONParser jParser = new JSONParser();

                try {
                    // Načítaj JSON reťazec objektu
                    return jParser.getJSONFromUrl(s__url,"POST", s__params);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                // When the fragment is no longer attached, there is no activity to update, so the
                // reply is dropped before any view is touched.
                if(getActivity() == null) return;

                int i;

                if (json==null || json.toString().contains("bez_pripojenia"))
                {
                    // A null reply, or one whose text contains "bez_pripojenia", counts as no
                    // connection. The form is unlocked for another try, and a dialog asks the user
                    // to check the network.
                    etFond1PomerAlokaciePrispevkov.setEnabled(true);
                    etFond1PomerAlokacieMajetku.setEnabled(true);
                    etFond2PomerAlokaciePrispevkov.setEnabled(true);
                    etFond2PomerAlokacieMajetku.setEnabled(true);
                    etFond3PomerAlokaciePrispevkov.setEnabled(true);
                    etFond3PomerAlokacieMajetku.setEnabled(true);
                    etFond4PomerAlokaciePrispevkov.setEnabled(true);
                    etFond4PomerAlokacieMajetku.setEnabled(true);
                    bPokracovat.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                }
                else if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    // The reply holds an object keyed by this task's s__objekt_id with a data
                    // array, and each row is acted on by its status.
                    try {
                        // Vráť dáta
                        JSONArray data = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // Pre každý riadok získaných dát vytvor
                        for (i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);

                            // ok ends the request screen; the fields stay locked because the
                            // activity is finishing.
                            if (c.getString("status").equals("ok")) {
                                getActivity().finish();
                            }
                            else if (c.getString("status").equals("oznamenie")) {
                                // oznamenie unlocks the form and shows the server's title and
                                // text, with an action button when akcia_typ is not empty.
                                etFond1PomerAlokaciePrispevkov.setEnabled(true);
                                etFond1PomerAlokacieMajetku.setEnabled(true);
                                etFond2PomerAlokaciePrispevkov.setEnabled(true);
                                etFond2PomerAlokacieMajetku.setEnabled(true);
                                etFond3PomerAlokaciePrispevkov.setEnabled(true);
                                etFond3PomerAlokacieMajetku.setEnabled(true);
                                etFond4PomerAlokaciePrispevkov.setEnabled(true);
                                etFond4PomerAlokacieMajetku.setEnabled(true);
                                bPokracovat.setEnabled(true);
                                alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                            }
                            else if (c.getString("status").equals("deaktivacia")) {
                                // deaktivacia closes the account screen, the change-request screen
                                // and this one through their static references.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A reply without the expected keys lands here: the form is unlocked and a
                        // no-records dialog is shown.
                        etFond1PomerAlokaciePrispevkov.setEnabled(true);
                        etFond1PomerAlokacieMajetku.setEnabled(true);
                        etFond2PomerAlokaciePrispevkov.setEnabled(true);
                        etFond2PomerAlokacieMajetku.setEnabled(true);
                        etFond3PomerAlokaciePrispevkov.setEnabled(true);
                        etFond3PomerAlokacieMajetku.setEnabled(true);
                        etFond4PomerAlokaciePrispevkov.setEnabled(true);
                        etFond4PomerAlokacieMajetku.setEnabled(true);
                        bPokracovat.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }

                // Runs after each branch of a reply that gets this far, so the overlay hides and
                // touches return even when the status matched none of the cases.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // AlertDialog oznámenie
            public void alertDialogNotifier(String sTitle, String sMessage, String s__action, String s__actionPopis, String s__uri)
            {
                // Dialog counterpart of the activity's Snackbar action. A non-empty s__action adds
                // a neutral button that opens the target with the same four action types; an empty
                // one gives a plain dialog with Ok.
                if (!s__action.isEmpty()) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sTitle)
                        .setMessage("\n"+sMessage)
                        .setNeutralButton(s__actionPopis, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                // As in the Snackbar listener, market__web tries the first
                                // ";"-separated target and falls back to the second, and the outer
                                // catch logs a failure of either.
                                if (s__action.equals("market__web")) {
                                    String[] separated = s__uri.split(";");
                                    try {
                                        // Skúsim otvoriť prvú adresu
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(separated[0].toString()));
                                        startActivity(i);
                                    } catch (ActivityNotFoundException anfe) {
                                        // Náhradná adresa
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(separated[1].toString()));
                                        startActivity(i);
                                    }
                                }
                                else if (s__action.equals("web")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString()));
                                    startActivity(i);
                                }
                                else if (s__action.equals("mailto")) {
                                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ s__uri.toString()));
                                    startActivity(i);
                                }
                                else if (s__action.equals("tel")) {
                                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ s__uri.toString()));
                                    startActivity(i);
                                }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                    .setPositiveButton("Ok", null).show();
                }
                else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sTitle)
                        .setMessage("\n"+sMessage)
                        .setPositiveButton("Ok", null)
                    .show();
                }
            }
        }

        // SnackBar notifikácia
        public void snackBarNotifier(String sMessage)
        {
            // Plain Snackbar without an action for this page's validation messages, styled like
            // the activity's version.
            Snackbar snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);

            // Zistím layout params
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            // Upravím justifikáciu
            params.setMargins(24,24,24,24);

            View view = snackbar.getView();
            view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view.setLayoutParams(params);
            view.setZ(200);

            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setMaxLines(20);

            snackbar.setDuration(4000).show();
        }
    }

    /**
     * Page 0 shows the four funds as cards linking to their key information and lets the user
     * continue after confirming with the switch. It gets no arguments from the adapter.
     */
    public static class KlucoveInformacieODochodkovychFondochFragment extends Fragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        /**
         * Binds the cards, switch and button into static fields, fills names and descriptions,
         * applies the stored permission check and installs the click handlers.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inicializácia
            SharedPreferences sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky", Context.MODE_PRIVATE);

            // Deklarácia objektov
            View v = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__dochodkove_fondy_dobrovolne_prispevky__klucove_informacie_o_dochodkovych_fondoch__fragment, container, false);
            cvKIDFFond1Karta = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_karta);
            tvKIDFFond1PopisDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_popis_dochodkoveho_fondu);
            tvKIDFFond1NazovDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_nazov_dochodkoveho_fondu);
            cvKIDFFond2Karta = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_karta);
            tvKIDFFond2PopisDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_popis_dochodkoveho_fondu);
            tvKIDFFond2NazovDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_nazov_dochodkoveho_fondu);
            cvKIDFFond3Karta = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_karta);
            tvKIDFFond3PopisDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_popis_dochodkoveho_fondu);
            tvKIDFFond3NazovDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_nazov_dochodkoveho_fondu);
            cvKIDFFond4Karta = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_karta);
            tvKIDFFond4PopisDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_popis_dochodkoveho_fondu);
            tvKIDFFond4NazovDochodkovehoFondu = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_nazov_dochodkoveho_fondu);
            swKIDFPotvrdenieOOboznameniSa = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa);
            bPokracovat = v.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat);

            // Priraď hodnoty
            tvKIDFFond1PopisDochodkovehoFondu.setText(sPopisyFondov[0]);
            // Same fund order as on the form page.
            tvKIDFFond1NazovDochodkovehoFondu.setText(sNazvyFondov[0]);
            tvKIDFFond2PopisDochodkovehoFondu.setText(sPopisyFondov[1]);
            tvKIDFFond2NazovDochodkovehoFondu.setText(sNazvyFondov[1]);
            tvKIDFFond3PopisDochodkovehoFondu.setText(sPopisyFondov[2]);
            tvKIDFFond3NazovDochodkovehoFondu.setText(sNazvyFondov[2]);
            tvKIDFFond4PopisDochodkovehoFondu.setText(sPopisyFondov[3]);
            tvKIDFFond4NazovDochodkovehoFondu.setText(sNazvyFondov[3]);

            // === Upozornenie ===
            if (sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("povolene_realizovat_zmenu_parameter", null).equals("N")) {
                // Deaktivuj
                cvKIDFFond1Karta.setEnabled(false);
                // When povolene_realizovat_zmenu_parameter is "N", all four cards, the switch and
                // the continue button are disabled and the stored notice text is shown. This key
                // has to be present, since equals is called on the stored value.
                cvKIDFFond2Karta.setEnabled(false);
                cvKIDFFond3Karta.setEnabled(false);
                cvKIDFFond4Karta.setEnabled(false);
                swKIDFPotvrdenieOOboznameniSa.setEnabled(false);
                bPokracovat.setEnabled(false);

                // Zobraz oznam
                snackBarNotifier(sharedPreferencesMSporitelZiadostOZmenuZmluvyPredmety.getString("povolene_realizovat_zmenu_notifikacia_popis", null));
            }

            // Nastav správanie
            cvKIDFFond1Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    // Each card opens the matching item from the ";"-separated list of
                    // key-information links with a view intent. A device with no app for the
                    // link throws ActivityNotFoundException, which is caught below.
                    browse.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[0]));
                    startActivity(browse);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Nastav správanie
            cvKIDFFond2Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    // Cards 2 to 4 open links 1 to 3 the same way as the first card.
                    browse.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[1]));
                    startActivity(browse);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Nastav správanie
            cvKIDFFond3Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    browse.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[2]));
                    startActivity(browse);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Nastav správanie
            cvKIDFFond4Karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    browse.setData(Uri.parse(sKlucoveInformacieODochodkovychFondoch[3]));
                    startActivity(browse);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Nastav správanie
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // The switch is the one requirement for moving on. When it is unchecked, the
                    // page stays and the notice reuses the nothing-changed text.
                    if (swKIDFPotvrdenieOOboznameniSa.isChecked()==false) {
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    }
                    else {
                        // Moves to the form page with a smooth scroll.
                        mCustomViewPager.setCurrentItem(1,true);
                    }
                }
            });

            // Vráť view
            return v;
        }

        // SnackBar notifikácia
        public void snackBarNotifier(String sMessage)
        {
            // Same styling as the form page's notifier, anchored to the shared pager.
            Snackbar snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);

            // Zistím layout params
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            // Upravím justifikáciu
            params.setMargins(24,24,24,24);

            View view = snackbar.getView();
            view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view.setLayoutParams(params);
            view.setZ(200);

            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setMaxLines(20);

            snackbar.setDuration(4000).show();
        }
    }

    // Konsolidácia údajov aplikácie so serverom (aktualizácia lokálnej databázy)
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
    {
        // id objektu, reprezentujúci daný objekt
        private String s__objekt_id      = String.valueOf(System.nanoTime());

        /**
         * Both values come from System.nanoTime when the task is built, and the hash covers the
         * floating key plus the activity's encryption key at that moment.
         */
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        /**
         * Only the object id, application key, floating key and hash are sent. As in the submit
         * task, s__params has to follow the fields it uses.
         */
        private String
            s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php",
            s__params = "objekt_id="+ s__objekt_id
                +"&aplikacny_kluc="+ sAplikacnyKluc
                +"&plavajuci_kluc="+ s__plavajuci_kluc
                +"&odtlacok_klucov="+ s__odtlacok_klucov;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Exceptions from URL building are logged and give null, which onPostExecute ignores
         * without any message.
         */
        @Override
        protected JSONObject doInBackground(String... f_url) {
            // Zavolaj JSON parser
            JSONParser jParser = new JSONParser();
            try {
                // Načítaj JSON reťazec objektu
                return jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            super.onPostExecute(json);
            int i;
            // A missing connection is silent here: nothing is shown and no state changes.
            if (json!=null && !json.toString().contains("bez_pripojenia"))
            {
                try {
                    // Vráť dáta
                    JSONArray data = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Pre každý riadok získaných dát vytvor
                    for (i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        // ok refreshes the stored name in every konto_sporitela row, passing the
                        // value as a bound argument.
                        if (c.getString("status").equals("ok")) {
                            SQLiteDatabase db = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            db.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{c.getString("meno_sporitela")});
                            db.close();
                        }
                        else if (c.getString("status").equals("oznamenie")) {
                            // A notice is shown only when this module's name appears among the
                            // ";"-separated targets: "a;dochodkove_fondy_dobrovolne_prispevky"
                            // shows it, while "a;b" does not.
                            List<String> items = Arrays.asList(c.getString("notifikacia_pre_modul").split(";"));
                            if (items.contains("dochodkove_fondy_dobrovolne_prispevky")) {
                                snackBarNotifier(c.getString("notifikacia_popis"),c.getString("akcia_typ"),c.getString("akcia_popisok"),c.getString("akcia_uri"));
                            }
                        }
                        else if (c.getString("status").equals("zmena")) {
                            SQLiteDatabase db = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // "zmena" rotates the encryption key, both in the database and in this
                            // activity's field. Later requests built from the activity use the new
                            // key, and so does the form fragment's request, which reads this field.
                            db.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{c.getString("sifrovaci_kluc"), c.getString("meno_sporitela")});
                            db.close();

                            // The notice for this status carries no action button.
                            sSifrovaciKluc = c.getString("sifrovaci_kluc");

                            // Zobrazím oznámenie
                            snackBarNotifier(c.getString("notifikacia_popis"),"","","");
                        }
                        else if (c.getString("status").equals("deaktivacia")) {
                            // deaktivacia closes the same three screens as the logout path in
                            // onResume.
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

    // Adaptér obrazoviek (fragmentov) pre CustomViewPager
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        // Počet fragmentov
        private int NUM_ITEMS = 2;

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Two pages: key information at 0 and the form at 1; the back handling tests those
            // positions.
            return NUM_ITEMS;
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for a position yet, so the
         * bundle reflects the keys at that moment.
         */
        @Override
        public Fragment getItem(int i)
        {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sCasovaZnamka", sCasovaZnamka);
            switch (i)
            {
                case 0: // Kľúčové informácie o dôchodkových fondoch
                    fragment = new KlucoveInformacieODochodkovychFondochFragment();
                    break;
                case 1: // Voľba dôchodkových fondov
                    // Only the form page receives the bundle, which its readBundle copies in
                    // onCreate.
                    fragment = new VolbaDochodkovychFondovDobrovolnePrispevkyFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }
    }
}
