/*
 * Guides the user through photographing the front and back of an identity card, uploading each
 * photo, and then listing up to four persons with their shares. A five-page pager drives the flow:
 * page 0 scans and uploads the front, page 1 previews it, page 2 scans and uploads the back, page
 * 3 previews it, and page 4 shows the person cards; in this file pages change only through
 * setCurrentItem calls from buttons, upload results and onCreate. Views, bitmaps, byte arrays and
 * running tasks sit in static fields, and the fragments, the activity and the tasks reach each
 * other through them. Person data comes from a SharedPreferences file with numbered keys, and a
 * card click writes the chosen slot into a second file before opening ActivityOpravnenaOsoba. On
 * each resume the activity clears that second file and, when logged in and no upload is running,
 * posts a consolidation request whose reply can rewrite the local database and the key hashed into
 * later requests.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.recognition.Recognition;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardBackSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardFrontSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor.IDCardBackSidePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor.IDCardFrontSidePredictor;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.OpravnenaOsoba.ActivityOpravnenaOsoba;

/**
 * Hlavná aktivita modulu.
 *
 * Aktivita overí totožnosť nasnímaním prednej a zadnej strany občianskeho preukazu
 * a následne umožní správu až štyroch oprávnených osôb.
 *
 */
public class ActivityOpravneneOsoby extends AppCompatActivity {

    // Premenné pre uloženie dôležitých hodnôt.
    private String sAplikacnyKluc = "NULL";
    /**
     * Encryption key mixed into the request hash. It is read from the database in onCreate and
     * onResume, replaced by the consolidation reply with status "zmena", and read directly by the
     * upload tasks of both scan fragments at the moment those tasks are constructed.
     */
    private String sSifrovaciKluc = "0000";
    /**
     * Timestamp of the current request, read once in onCreate, passed to the upload fragments
     * through their argument bundle and sent as the casova_znamka parameter. When the preference
     * is absent it stays null, and string concatenation in the upload parameters then writes the
     * text "null".
     */
    private String sCasovaZnamka = null;

    /**
     * Initials labels of person slots 1 to 4. They are assigned in
     * SpravaOpravnenychOsobFragment.onCreateView and filled in its onResume, so they are null
     * until page 4 has built its view.
     */
    public static TextView tvInicialky1;
    public static TextView tvInicialky2;
    public static TextView tvInicialky3;
    public static TextView tvInicialky4;

    /**
     * Full-name labels of person slots 1 to 4, filled as first name, a space and surname.
     */
    public static TextView tvMenoAPriezvisko1;
    public static TextView tvMenoAPriezvisko2;
    public static TextView tvMenoAPriezvisko3;
    public static TextView tvMenoAPriezvisko4;

    /**
     * Share labels of person slots 1 to 4, filled with the share rounded to a whole number and
     * followed by " %".
     */
    public static TextView tvPodielAMeritko1;
    public static TextView tvPodielAMeritko2;
    public static TextView tvPodielAMeritko3;
    public static TextView tvPodielAMeritko4;

    /**
     * Cards of person slots 1 to 4; each is hidden whenever the birth number of its slot is empty
     * and opens the editor for that slot when clicked.
     */
    public static MaterialCardView mcvKarta1;
    public static MaterialCardView mcvKarta2;
    public static MaterialCardView mcvKarta3;
    public static MaterialCardView mcvKarta4;
    /**
     * Card that adds a new person; onResume hides it when the four shares add up to exactly 100 or
     * all four slots hold a birth number.
     */
    public static MaterialCardView mcvKarta5;

    /**
     * Custom
     * ViewPager.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Overlay shown while a photo upload runs. onScanSuccess makes it visible before the task
     * starts, and the task's onPostExecute hides it for every reply unless the fragment has lost
     * its activity by then.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Sekcie adaptera.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Inicializácia premenej aAcitivity pre jej použitie vo vedľajších aktivitách.
     */
    public static Activity aActivity;

    /**
     * Tlačidlo pre nasnímanie preukazu.
     */
    public static Button bZosnimat;

    /**
     * Tlačidlo "Naspäť".
     */
    public static Button bNaspat;

    /**
     * Tlačidlo "Pokračovať".
     */
    public static Button bPokracovat;

    /**
     * Náhľad snímky prednej strany.
     */
    public static ImageView ivSnimkaPrednejStrany;

    /**
     * Inicializácia premenných pre prácu s obrázkom prednej strany občianskeho preukazu.
     */
    public static Bitmap bPicturePrednaStrana;
    /**
     * JPEG bytes of the front photo at quality 50. The upload task reads this static field while
     * its own fields are being initialised, so the bytes must be stored before the task is
     * created.
     */
    public static byte[] bToByteArrayPrednaStrana;

    /**
     * Inicializácia, nahranie a spustenie JSONParse nahratia snímky prednej strany.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseNahratieSnimkyPrednejStranyAsyncFetch;

    /**
     * Náhľad snímky zadnej strany.
     */
    public static ImageView ivSnimkaZadnejStrany;

    /**
     * Inicializácia premenných pre prácu s obrázkom zadnej strany občianskeho preukazu.
     */
    public static Bitmap bPictureZadnaStrana;
    /**
     * JPEG bytes of the back photo at quality 50, read by the back upload task during its
     * construction in the same way as the front bytes.
     */
    public static byte[] bToByteArrayZadnaStrana;

    /**
     * Inicializácia, nahranie a spustenie JSONParse nahratia snímky zadnej strany.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseNahratieSnimkyZadnejStranyAsyncFetch;

    /**
     * Inicializácia, nahranie a spustenie JSONParse konsolidácie údajov aplikácie.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

    /**
     * Metóda onCreate.
     *
     * Umožňuje pri štarte aktivity nastaviť si defaultné premenné, ako aj načítať tie z preferencí, alebo databázy.
     *
     * @param savedInstanceState Metóda pre uloženie si inštancie okna.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Every new instance overwrites this static reference, so it always points to the instance
        // created last.
        aActivity = this;

        super.onCreate(savedInstanceState);

        /**
         * Získanie Shared preference a následné získanie dôležitých premenných z lokálnej databázy.
         */
        SharedPreferences sPrefUpdate = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);

        // Without authentication the keys are not read from the database. The loop keeps
        // overwriting both keys, so when the table has several rows the last row wins, and when it
        // has none the field defaults remain.
        if (sPrefUpdate.getBoolean("autentifikovany", false)) {

            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM konto_sporitela", null);

            while (cursor.moveToNext()) {

                // getColumnIndex returns -1 when the column is missing, and getString then fails,
                // so the table must have both columns.
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));

                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));

            }

            sqLiteDatabase.close();

        } else { // Demo verzia.

            // Demo mode sets both keys to the same marker text, and it is that text which the
            // upload fragments later send and hash.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";

        }

        /**
         * Získanie časovej značky žiadosti zo Shared preference.
         */
        SharedPreferences sPrefUpdate2 = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE);

        sCasovaZnamka = sPrefUpdate2.getString("casova_znamka", null);



        /**
         * Načítanie rozloženia okna.
         */
        setContentView(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__activity);

        /**
         * Inicializácia toolbaru a nastavenie ikonky navigácie.
         */
        Toolbar VKToolbar = findViewById(R.id.opravnene_osoby__activity__toolbar);

        // The arrow only sets the icon; its click arrives in onOptionsItemSelected as
        // android.R.id.home and is handled like the back key.
        VKToolbar.setNavigationIcon(R.drawable.ic_arrow_left);

        /**
         * Nastavenie toolbaru ako action baru.
         */
        setSupportActionBar(VKToolbar);

        /**
         * Vytvorenie adaptera, ktorý vráti fragment pre každú z prezentačných sekcií.
         */
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        /**
         * Nastavenie adaptéra na CustomViewPager a vypnutie posúvania.
         */
        mCustomViewPager = findViewById(R.id.opravnene_osoby__activity__customViewPager);
        // The adapter serves exactly five pages, indices 0 to 4, whose order the back-key logic
        // and every setCurrentItem call rely on.
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);

        // With the pager set this way, the flow moves only through the setCurrentItem calls made
        // by buttons, upload results and the verified-identity check below.
        mCustomViewPager.disableScroll(true);

        llcNahravam = findViewById(R.id.opravnene_osoby__activity__linearLayoutCompatNahravam);

        /**
         * Ak je totožnosť už overená, zobrazí sa priamo správa oprávnených osôb.
         */
        SharedPreferences sPrefUpdate4 = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

        // Flag file of this module; it must already contain the totoznost_overena_parameter key
        // before this activity opens, because the value is compared right away.
        String sPrefStringOvereneNa = sPrefUpdate4.getString("totoznost_overena_parameter",null);

        // Only the exact value "A" skips the scan pages; any other value starts the flow on page
        // 0.
        if (sPrefStringOvereneNa.equals("A")) { //Ak je totožnosť overená vykresliť fragment pokračovania.

            // The jump is made without animation so the scan pages are never shown on the way to
            // page 4.
            mCustomViewPager.setCurrentItem(4, false);

        }

    } // On create.

    /**
     * Metóda onResume.
     *
     * Táto metóda volá funkciu, ak sa Aktivita opäť dostala do stavu zobrazenia.
     */
    @Override
    public void onResume() {

        super.onResume();

        /**
         * Ak vypršal čas prihlásenia, zatvoria sa súvisiace aktivity.
         */
        if (sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer.logout(this)) {

            // When the logout check reports an expired session, the two parent activities are
            // finished through their static references and then this one. finish() does not return
            // early, so the rest of onResume still runs afterwards.
            sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet.aActivity.finish();

            sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();

            finish();

        }

        // The scanner's preference file is emptied on every return to the foreground, including
        // the return from the person editor and from the scanner itself.
        SharedPreferences.Editor editor0 = getSharedPreferences("msporitel__recognition_tool__scanner", MODE_PRIVATE).edit();
        editor0.clear();
        editor0.commit();

        // The editor's file holds the poradove_cislo slot written by a card click; emptying it
        // here means a slot number lives only from one click until the next resume of this
        // activity.
        SharedPreferences.Editor editor = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        /**
         * Konsolidácia sa spustí len ak práve neprebieha nahrávanie snímky prednej ani zadnej strany.
         */
        if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch == null || JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

            // Together with the check above, consolidation runs only when neither upload is
            // RUNNING; a task that was never created (null) or is already FINISHED counts as idle.
            if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch == null || JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

                /**
                 * Získanie Shared preference a následné získanie dôležitých premenných z lokálnej databázy.
                 */
                SharedPreferences sPrefUpdate = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);

                // Keys are read again because a previous consolidation may have rewritten them in
                // the database since onCreate; in demo mode no consolidation request is made at
                // all.
                if (sPrefUpdate.getBoolean("autentifikovany", false)) {

                    SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                    Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM konto_sporitela", null);

                    while (cursor.moveToNext()) {

                        sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));

                        sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));

                    }

                    sqLiteDatabase.close();

                    // The task's field initialisers read sAplikacnyKluc and sSifrovaciKluc during
                    // construction, which is why the keys are refreshed before this line and not
                    // after it.
                    JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();

                } else { // Demo verzia.

                    sAplikacnyKluc = "demo-verzia";
                    sSifrovaciKluc = "demo-verzia";

                }

            }

        }

    } // On resume.

    /**
     * Metóda onPause.
     *
     * Uloží časovú značku pre automatické odhlásenie.
     *
     */
    @Override
    public void onPause() {

        super.onPause();

        // The timestamp is stored on every pause; LogoutTimer.logout in onResume uses it to decide
        // whether the session expired.
        LogoutTimer.setTimestamp();

    } // On pause.

    /**
     * Metóda onStop.
     */
    @Override
    public void onStop() {

        super.onStop();

    } // On stop.

    /**
     * Metóda onDestroy.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

    } // On destroy.

    /**
     * Spracovanie tlačidla domov v toolbare.
     *
     * @param item Zvolená položka menu.
     * @return Vždy true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar arrow is handled; it goes through onBackPressed so the same upload and
        // confirmation rules apply. True is returned for every item.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }

        return true;

    }

    /**
     * Metóda onBackPressed.
     *
     * Počas nahrávania snímky sa tlačidlo "Späť" ignoruje. Na prvom a poslednom fragmente
     * sa aktivita zavrie, inak sa najprv vyžiada potvrdenie zrušenia.
     */
    @Override
    public void onBackPressed() {

        // While either upload task is RUNNING the back key does nothing at all: no finish and no
        // dialog, so the touch-blocked window and the upload finish undisturbed.
        if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch == null || JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

            if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch == null || JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

                // On the first scan page nothing has been uploaded yet, so the activity closes
                // without asking.
                if (mCustomViewPager.getCurrentItem() == 0) {

                    finish();

                } else if (mCustomViewPager.getCurrentItem() == 1 || mCustomViewPager.getCurrentItem() == 2 || mCustomViewPager.getCurrentItem() == 3) {

                    // Pages 1 to 3 lie between a finished upload and the person list, so leaving
                    // asks first; "Áno" finishes the activity and "Nie", having no listener, only
                    // closes the dialog.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();

                                }
                            })
                            .setNegativeButton("Nie", null)
                            .show();

                } else if (mCustomViewPager.getCurrentItem() == 4) {

                    // On the person list the activity closes without a question, the same as the
                    // Pokračovať button on that page.
                    finish();

                }

            }

        }

    } // On back pressed.

    /**
     * Snack Bar notifikácie.
     *
     * Metóda pre zobrazovanie notifikácií v snack bare k aplikácií.
     *
     * @param msg Správa notifikácie.
     * @param akcia_typ Typ akcie.
     * @param akcia_popisok Popisok akcie.
     * @param akcia_uri Uri akcie.
     */

    public void snackBarNotifier(String msg, String akcia_typ, String akcia_popisok, String akcia_uri) {

        // The snackbar is anchored to the pager, so it is shown whatever page is current.
        final Snackbar snackBar = Snackbar.make(mCustomViewPager, msg, Snackbar.LENGTH_LONG);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();

        // setMargins takes pixels, so the 24 px gap around the bar differs in size on screens of
        // different density.
        params.setMargins(24, 24, 24, 24);

        View snackView = snackBar.getView();

        snackView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackView.setLayoutParams(params);
        // An elevation of 200 keeps the bar drawn above the pager content and the upload overlay.
        snackView.setZ(200);

        TextView tvSnackBarTextView = snackView.findViewById(R.id.snackbar_text);

        // Up to 20 lines are allowed so that long notification texts from the server are shown
        // whole instead of being cut off.
        tvSnackBarTextView.setMaxLines(20);

        /**
         * Pridanie tlačidla akcie, ak je zadaný typ akcie.
         */
        if (!akcia_typ.isEmpty()) {

            // A button is added only for a non-empty action type; the consolidation "zmena" reply
            // passes empty strings and so shows text only.
            snackBar.setAction(akcia_popisok, new SnackBarNotifierActionListener(akcia_typ, akcia_uri));

        }

        // The duration of 4000 ms set here replaces the LENGTH_LONG given to make.
        snackBar.setDuration(4000).show();

    }

    /**
     * Označenie akcie pre jej listener.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        /**
         * Action type: "market__web", "web", "mailto" or "tel"; any other value makes the click do
         * nothing.
         */
        private String s__action;
        /**
         * Target of the action; its meaning depends on the type, for example two addresses joined
         * by ";" for market__web.
         */
        private String s__uri;


        public SnackBarNotifierActionListener(String s__action, String s__uri) {

            this.s__action = s__action;
            this.s__uri = s__uri;

        }

        /**
         * Akcia, ktorá sa vykoná po stlačení notifikačného tlačidla.
         *
         * @param v View.
         */
        @Override
        public void onClick(View v) {
            try{

            // For market__web the target holds two addresses separated by ";", e.g. "x;y": x is
            // opened first and y only when no app can handle x.
            if (s__action.equals("market__web")) { // Pre typ úri s názvom market__web.

                String[] sProductUri = s__uri.split(";");

                try {

                    // toString on a String returns the same String, so Uri.parse receives the
                    // split part unchanged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[0].toString())));

                } catch (android.content.ActivityNotFoundException anfe) {

                    // If this fallback also finds no app, its ActivityNotFoundException propagates
                    // to the outer catch and is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[1].toString())));

                }

            }

            else if (s__action.equals("web")) { // Pre typ úri s názvom web.

                // For web the whole target is parsed as one address, without splitting at ";".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));

            }

            else if (s__action.equals("mailto")) { // Pre typ úri s názvom mailto.

                // The scheme is added here, so the target carries only the address; ACTION_SENDTO
                // with a mailto Uri opens a mail app.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));

            }

            else if (s__action.equals("tel")) { // Pre typ úri s názvom tel.

                // ACTION_DIAL only fills in the number in the dialer; the user still has to start
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));

            }

            } catch (ActivityNotFoundException e) {
                // A missing handler for any action type is only logged, and the snackbar closes as
                // usual.
                e.printStackTrace();
            }
        }

    }

    /**
     * Pager adaptér a trieda.
     *
     * Trieda zodpovedná za fragmenty zobrazené v tejto aktivite.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Five pages: front scan, front preview, back scan, back preview and person list.
         */
        private int NUM_ITEMS = 5;

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public int getCount() {

            return NUM_ITEMS;

        }

        /**
         * Metóda getItem.
         *
         * Metóda namapuje fragment na vybranú položku.
         * To znamená, že pomocou argumentu vyberie požadovaný fragment.
         *
         * @param position Argument pozície.
         * @return Funkcia getItem() vyberie požadovaný fragment.
         */
        @Override
        public Fragment getItem(int position) {

            // Vytvorenie "balíka" s hodnotami pre fragmenty nahrávania snímok.
            Bundle bundle = new Bundle();

            // A new bundle is built on each call from the current activity fields.
            // FragmentPagerAdapter calls getItem only when its fragment for that position is not
            // yet in the FragmentManager, so a fragment keeps the values from the moment it was
            // created.
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sCasovaZnamka", sCasovaZnamka);

            Fragment fragment = null;

            switch (position) {

                case 0:

                    // Vykresliť fragment pre nahratie snímky prednej strany.
                    fragment = new NahratieSnimkyPrednejStranyFragment();
                    // Only the two scan fragments receive arguments; the preview and list
                    // fragments work with static fields instead.
                    fragment.setArguments(bundle);

                    break;

                case 1:

                    // Vykresliť fragment pre zobrazenie naplnenej snímky prednej strany
                    fragment = new ZobrazenieSnimkyPrednejStranyFragment();

                    // Both preview fragments take the bitmap from the static field written by the
                    // matching upload fragment.
                    break;

                case 2:

                    // Vykresliť fragment pre nahratie snímky zadnej strany.
                    fragment = new NahratieSnimkyZadnejStranyFragment();
                    fragment.setArguments(bundle);

                    break;

                case 3:

                    // Vykresliť fragment pre zobrazenie naplnenej snímky zadnej strany
                    fragment = new ZobrazenieSnimkyZadnejStranyFragment();

                    break;

                case 4:

                    // Vykresliť fragment pre správu oprávnených osôb.
                    fragment = new SpravaOpravnenychOsobFragment();

                    // No default branch exists, so a position outside 0 to 4 returns null;
                    // getCount keeps the pager within range.
                    break;

            }

            // Vráti inštanciu nadefinovaného fragmentu.
            return fragment;

        } // GetItem.

    }

    /**
     * Fragment pre nasnímanie a nahratie prednej strany občianskeho preukazu.
     */
    public static class NahratieSnimkyPrednejStranyFragment extends Fragment implements Recognition.RecognitionCallback {

        /**
         * Copies of the activity's values taken from the argument bundle. The upload task uses
         * sAplikacnyKluc and sCasovaZnamka from here, but reads the encryption key straight from
         * the activity, so this copy of sSifrovaciKluc is not used for the hash.
         */
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        private void readBundle(Bundle bundle) {

            // Without arguments the three fields stay null and null ends up in the scan label and
            // in the request parameters.
            if (bundle != null) {

                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sCasovaZnamka = bundle.getString("sCasovaZnamka");

            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) { //Metóda onCreate sa spúšta pri prvom vytvorené fragmentu.

            super.onCreate(savedInstanceState);

            // Arguments are read in onCreate, which runs before onCreateView, so the click
            // listener and the upload task see filled fields.
            readBundle(getArguments());

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {

            super.onResume();

        } // On resume.

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__nahratie_snimky_prednej_strany__fragment, container, false);

            /**
             * Inicializácia tlačidla pomocou jeho ID.
             *
             */
            bZosnimat = rootView.findViewById(R.id.nahratie_snimky_prednej_strany__zosnimat);

            /**
             * Po kliknutí sa spustí snímanie prednej strany preukazu.
             */
            bZosnimat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // The scan gets the front-side predictor, and its callbacks come back to this
                    // fragment's onScanSuccess, onScanFailure and onPermissionNotGranted. The
                    // label passed to scan is a fixed prefix plus the application key.
                    new Recognition()
                            .withActivity(getActivity())
                            .setPredictor(new IDCardFrontSidePredictor())
                            .scan(NahratieSnimkyPrednejStranyFragment.this, "id-card-front-side-"+sAplikacnyKluc);

                }

            });

            return rootView;

        }

        // Snack Bar FUN zobrazenie notifikácií v snack bare.
        public void snackBarNotifier(String msg) {

            // Same appearance as the activity's snackBarNotifier but without an action button; the
            // context comes from the fragment, so it must still be attached when this is called.
            final Snackbar snackBar = Snackbar.make(mCustomViewPager, msg, Snackbar.LENGTH_LONG);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();

            params.setMargins(24, 24, 24, 24);

            View snackView = snackBar.getView();

            snackView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            snackView.setLayoutParams(params);
            snackView.setZ(200);

            TextView tvSnackBarTextView = snackView.findViewById(R.id.snackbar_text);

            tvSnackBarTextView.setMaxLines(20);

            snackBar.setDuration(4000).show();

        }

        /**
         * Metóda ak je snímka naskenovaná a vstupné parametre sú:
         *
         * @param model IDCardFrontSideModel.
         */
        @Override
        public void onScanSuccess(AbstractBaseModel model) {

            // The cast holds because this fragment's scan always sets the front-side predictor.
            IDCardFrontSideModel frontSideModel = (IDCardFrontSideModel) model;
            String filePath = frontSideModel.getFilePath();

            /**
             * Získanie surovej snímky občianskeho preukazu a jej bitmapová úprava.
             * Potom prevod do byte array a vymazanie surovej snímky.
             */
            bPicturePrednaStrana = BitmapFactory.decodeFile(filePath);

            // The decoded bitmap stays in the static field for the preview on page 1, and the
            // quality-50 JPEG copy goes into the byte array that the upload sends.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bPicturePrednaStrana.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            bToByteArrayPrednaStrana = stream.toByteArray();

            // The scanner's file is deleted once the bytes exist, so only the in-memory copies
            // remain; a new scan can safely write a new file.
            File f = new File(filePath).getAbsoluteFile();
            f.delete();

            // The overlay must be visible before the task starts, because onPostExecute is the
            // only place that hides it again.
            llcNahravam.setVisibility(View.VISIBLE);

            /**
             * Spustenie nahratia snímky prednej strany na server, teda JSON parse.
             */
            JSONParseNahratieSnimkyPrednejStranyAsyncFetch = new JSONParseNahratieSnimkyPrednejStrany().execute();

        }

        @Override
        public void onScanFailure(String errorMessage) {

            // The user stays on page 0 and can press the scan button again.
            snackBarNotifier(errorMessage);

        }

        /**
         * A refused permission does nothing visible; the user stays on the scan page.
         */
        @Override
        public void onPermissionNotGranted(String permissionMessage) {


        }

        // Class pre JSON Parse.
        private class JSONParseNahratieSnimkyPrednejStrany extends AsyncTask<String, String, JSONObject> {

            /**
             * Reply key: the server's answer is read under this id in onPostExecute. nanoTime is
             * called separately for each field, so this id and the floating key differ.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());

            /**
             * Floating key, sent in plain form and also hashed together with the encryption key,
             * so each request carries a new pair.
             */
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());

            /**
             * The hash covers the floating key and the activity's current encryption key, so a
             * later key rotation in the activity is taken into account.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityOpravneneOsoby) getActivity()).sSifrovaciKluc);

            /**
             * Fixed application version string sent as the aplikacia_verzia parameter.
             */
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Base64.DEFAULT output contains "+", "/", "=" and line breaks; Uri.encode
             * percent-escapes them so the form-encoded POST body carries the image unchanged.
             */
            private String s__snimka_predna_strana = Uri.encode(Base64.encodeToString(bToByteArrayPrednaStrana, Base64.DEFAULT));

            /**
             * Relative script path, passed as is to JSONParser.getJSONFromUrl together with the
             * method and the body.
             */
            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/opravnene_osoby/nahratie_snimky_prednej_strany__fragment.php";
            /**
             * Java runs field initialisers in textual order, so every value used here must be
             * declared above this line; moving it up would put nulls into the body. The result
             * looks like
             * "objekt_id=…&aplikacny_kluc=…&plavajuci_kluc=…&odtlacok_klucov=…&aplikacia_verzia=…&casova_znamka=…&snimka_predna_strana=…".
             */
            private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&casova_znamka=" + sCasovaZnamka + "&snimka_predna_strana=" + s__snimka_predna_strana;

            @Override
            protected void onPreExecute() {

                // FLAG_NOT_TOUCHABLE makes the window ignore all touches until onPostExecute
                // clears it, so nothing can be tapped during the upload.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                super.onPreExecute();

            } // Onpre.

            @Override
            protected JSONObject doInBackground(String... params) {

                // Runs on a worker thread; both caught exceptions lead to null, which
                // onPostExecute treats like a missing connection.
                JSONParser jsonParser = new JSONParser();

                try {

                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                } catch (MalformedURLException e) {

                    e.printStackTrace();

                } catch (URISyntaxException e) {

                    e.printStackTrace();

                }

                return null;

            } // Doinb.

            @Override
            protected void onPostExecute(JSONObject json) {

                super.onPostExecute(json);

                // With no activity the method returns before any UI call, so neither the overlay
                // nor the touch flag is changed.
                if (getActivity() == null) return;

                // A null reply, or one whose serialised text contains "bez_pripojenia" anywhere,
                // is treated as no connection.
                if (json != null && !json.toString().contains("bez_pripojenia")) {

                    try {

                        // Expected reply shape: {"<objekt_id>": {"data": [{"status": "ok"}, …]}};
                        // a reply under another id throws JSONException and ends in the generic
                        // dialog.
                        JSONArray jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        // Every entry is handled in order, so one reply can, for example, both
                        // open a dialog and move the page.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject explrObject = jsonArray.getJSONObject(i);

                            /**
                             * Po úspešnom nahratí sa zobrazí náhľad snímky prednej strany.
                             */
                            if (explrObject.getString("status").equals("ok")) {

                                // A successful upload moves to the front preview, whose onResume
                                // shows the bitmap stored in onScanSuccess.
                                mCustomViewPager.setCurrentItem(1, true);

                            }

                            else if (explrObject.getString("status").equals("oznamenie")) {

                                // All five keys must be present; a missing key throws
                                // JSONException, and the catch below then shows the "no records"
                                // dialog.
                                alertDialogNotifier(explrObject.getString("notifikacia_nadpis"), explrObject.getString("notifikacia_popis"), explrObject.getString("akcia_typ"), explrObject.getString("akcia_popisok"), explrObject.getString("akcia_uri"));

                            }

                            else if (explrObject.getString("status").equals("deaktivacia")) {

                                // Deactivation closes the two parent activities and this one; the
                                // code after the loop still runs on the finishing activity.
                                sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet.aActivity.finish();

                                sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();

                                getActivity().finish();

                            }

                        }

                    } catch (JSONException e) {

                        // Any parse error, including a missing status key, ends here and the page
                        // does not change.
                        e.printStackTrace();

                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");

                    }

                } else { // Ak sa nepodarilo pripojiť na server...

                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");

                }

                // Overlay and touch block are removed for every outcome, so the user can act again
                // after errors.
                llcNahravam.setVisibility(View.GONE);

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } // Onpost.

            /**
             * Shows a dialog with an optional neutral action button; akcia_typ decides, in the
             * same way as SnackBarNotifierActionListener, what the button opens.
             */
            public void alertDialogNotifier(String nadpis, String popisok, String akcia_typ, String akcia_popisok, String akcia_uri) {

                /**
                 * Info dialog box.
                 */
                if (!akcia_typ.isEmpty()) {

                    // The pager's context is used, so the dialog can still be built from this task
                    // without the fragment's context.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(nadpis)
                            .setMessage("\n"+popisok)
                            .setNeutralButton(akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{

                                    // Same four action types and the same ";" fallback for
                                    // market__web as in SnackBarNotifierActionListener;
                                    // startActivity here belongs to the enclosing fragment.
                                    if (akcia_typ.equals("market__web")) { // Pre typ úri s názvom market__web.

                                        String[] sProductUri = akcia_uri.split(";");

                                        try {

                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[0].toString())));

                                        } catch (android.content.ActivityNotFoundException anfe) {

                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[1].toString())));

                                        }

                                    }

                                    else if (akcia_typ.equals("web")) { // Pre typ úri s názvom web.

                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(akcia_uri.toString())));

                                    }

                                    else if (akcia_typ.equals("mailto")) { // Pre typ úri s názvom mailto.

                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + akcia_uri.toString())));

                                    }

                                    else if (akcia_typ.equals("tel")) { // Pre typ úri s názvom tel.

                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + akcia_uri.toString())));

                                    }

                                    } catch (ActivityNotFoundException e) {
                                        // Any missing handler is only logged, and the dialog
                                        // closes as usual.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null)
                            .show();

                } else {

                    // Without an action type the dialog offers only "Ok", which closes it.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(nadpis)
                            .setMessage("\n"+popisok)
                            .setPositiveButton("Ok", null)
                            .show();

                }

            }

        }

    }

    /**
     * Fragment pre zobrazenie snímky prednej strany.
     */
    public static class ZobrazenieSnimkyPrednejStranyFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) { //Metóda onCreate sa spúšta pri prvom vytvorené fragmentu.

            super.onCreate(savedInstanceState);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {

            super.onResume();

            // onCreateView runs before onResume, so the image view is already assigned; the bitmap
            // is the one decoded in the front upload fragment.
            ivSnimkaPrednejStrany.setImageBitmap(bPicturePrednaStrana);

        } // On resume.

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__zobrazenie_snimky_prednej_strany__fragment, container, false);

            /**
             * Inicializácia náhľadu snímky pomocou jeho ID.
             *
             */
            ivSnimkaPrednejStrany = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__snimka);

            /**
             * Tlačidlá pre návrat na snímanie a pokračovanie na zadnú stranu.
             */

            bNaspat = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__naspat);
            // These static button fields are overwritten by each preview fragment and by the
            // person list, so they refer to the last view built.
            bPokracovat = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__pokracovat);

            bNaspat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // Back returns to page 0, where a new scan replaces the stored bitmap and
                    // bytes.
                    mCustomViewPager.setCurrentItem(0, true);

                }

            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // Continue moves to the back scan page; the front is not uploaded again.
                    mCustomViewPager.setCurrentItem(2, true);

                }

            });

            return rootView;

        }

    }

    /**
     * Fragment pre nasnímanie a nahratie zadnej strany občianskeho preukazu.
     */
    public static class NahratieSnimkyZadnejStranyFragment extends Fragment implements Recognition.RecognitionCallback {

        /**
         * Copies of the bundle values like in the front fragment; the encryption key is again
         * taken from the activity by the upload task.
         */
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        private void readBundle(Bundle bundle) {

            // Without arguments these fields stay null and are sent as null.
            if (bundle != null) {

                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sCasovaZnamka = bundle.getString("sCasovaZnamka");

            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) { //Metóda onCreate sa spúšta pri prvom vytvorené fragmentu.

            super.onCreate(savedInstanceState);

            // Arguments are read before onCreateView, so the scan click sees the application key.
            readBundle(getArguments());

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {

            super.onResume();

        } // On resume.

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__nahratie_snimky_zadnej_strany__fragment, container, false);

            /**
             * Inicializácia tlačidla pomocou jeho ID.
             *
             */
            bZosnimat = rootView.findViewById(R.id.nahratie_snimky_zadnej_strany__zosnimat);

            /**
             * Po kliknutí sa spustí snímanie zadnej strany preukazu.
             */
            bZosnimat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // The back-side predictor and a label built from another fixed prefix and the
                    // application key are used; results come back to this fragment's callbacks.
                    new Recognition()
                            .withActivity(getActivity())
                            .setPredictor(new IDCardBackSidePredictor())
                            .scan(NahratieSnimkyZadnejStranyFragment.this, "id-card-back-side-"+sAplikacnyKluc);

                }

            });

            return rootView;

        }

        // Snack Bar FUN zobrazenie notifikácií v snack bare.
        public void snackBarNotifier(String msg) {

            // Snackbar without an action button, drawn the same way as on the front scan page.
            final Snackbar snackBar = Snackbar.make(mCustomViewPager, msg, Snackbar.LENGTH_LONG);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();

            params.setMargins(24, 24, 24, 24);

            View snackView = snackBar.getView();

            snackView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            snackView.setLayoutParams(params);
            snackView.setZ(200);

            TextView tvSnackBarTextView = snackView.findViewById(R.id.snackbar_text);

            tvSnackBarTextView.setMaxLines(20);

            snackBar.setDuration(4000).show();

        }

        /**
         * Metóda ak je snímka naskenovaná a vstupné parametre sú:
         *
         * @param model IDCardBackSideModel.
         */
        @Override
        public void onScanSuccess(AbstractBaseModel model) {

            // The cast holds because this fragment's scan always sets the back-side predictor.
            IDCardBackSideModel backSideModel = (IDCardBackSideModel) model;
            String filePath = backSideModel.getFilePath();

            /**
             * Získanie surovej snímky občianskeho preukazu a jej bitmapová úprava.
             * Potom prevod do byte array a vymazanie surovej snímky.
             */
            bPictureZadnaStrana = BitmapFactory.decodeFile(filePath);

            // Bitmap kept for page 3, quality-50 JPEG bytes kept for the upload.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bPictureZadnaStrana.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            bToByteArrayZadnaStrana = stream.toByteArray();

            File f = new File(filePath).getAbsoluteFile();
            // The scanner's file is removed once the bytes exist in memory.
            f.delete();

            // Made visible before the task starts; onPostExecute hides it again.
            llcNahravam.setVisibility(View.VISIBLE);

            /**
             * Spustenie nahratia snímky zadnej strany na server, teda JSON parse.
             */
            JSONParseNahratieSnimkyZadnejStranyAsyncFetch = new JSONParseNahratieSnimkyZadnejStrany().execute();

        }

        @Override
        public void onScanFailure(String errorMessage) {

            // The user stays on page 2 and can scan again.
            snackBarNotifier(errorMessage);

        }

        /**
         * A refused permission leaves the user on the back scan page without any message.
         */
        @Override
        public void onPermissionNotGranted(String permissionMessage) {


        }

        // Class pre JSON Parse.
        private class JSONParseNahratieSnimkyZadnejStrany extends AsyncTask<String, String, JSONObject> {

            /**
             * Reply key for this request, from a separate nanoTime call than the floating key.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());

            /**
             * Floating key sent in plain form and hashed with the encryption key.
             */
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());

            /**
             * This works the same way as the front-side upload: the activity's current key is
             * hashed together with a fresh floating key.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityOpravneneOsoby) getActivity()).sSifrovaciKluc);

            /**
             * Fixed application version string sent as aplikacia_verzia.
             */
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Percent-escaping makes the Base64 characters and line breaks survive the
             * form-encoded body.
             */
            private String s__snimka_zadna_strana = Uri.encode(Base64.encodeToString(bToByteArrayZadnaStrana, Base64.DEFAULT));

            /**
             * Relative script path for the back photo, passed to JSONParser.
             */
            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/opravnene_osoby/nahratie_snimky_zadnej_strany__fragment.php";
            /**
             * Initialisers run top-down, so all values above are filled before this body is built;
             * it ends with the snimka_zadna_strana parameter instead of the front one.
             */
            private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&casova_znamka=" + sCasovaZnamka + "&snimka_zadna_strana=" + s__snimka_zadna_strana;

            @Override
            protected void onPreExecute() {

                // Touches are blocked for the whole upload until onPostExecute clears the flag.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                super.onPreExecute();

            } // Onpre.

            @Override
            protected JSONObject doInBackground(String... params) {

                // Worker-thread call; the two caught exceptions yield null and thus the
                // no-connection dialog.
                JSONParser jsonParser = new JSONParser();

                try {

                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);

                } catch (MalformedURLException e) {

                    e.printStackTrace();

                } catch (URISyntaxException e) {

                    e.printStackTrace();

                }

                return null;

            } // Doinb.

            @Override
            protected void onPostExecute(JSONObject json) {

                super.onPostExecute(json);

                // A detached fragment stops here before any UI change.
                if (getActivity() == null) return;

                // Null, or any reply text containing "bez_pripojenia", counts as no connection.
                if (json != null && !json.toString().contains("bez_pripojenia")) {

                    try {

                        // The reply must hold this request's objekt_id with a "data" array,
                        // otherwise the generic dialog appears.
                        JSONArray jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject explrObject = jsonArray.getJSONObject(i);

                            /**
                             * Po úspešnom nahratí sa zobrazí náhľad snímky zadnej strany.
                             */
                            if (explrObject.getString("status").equals("ok")) {

                                // Success moves to the back preview on page 3.
                                mCustomViewPager.setCurrentItem(3, true);

                            }

                            else if (explrObject.getString("status").equals("oznamenie")) {

                                // Missing keys throw and lead to the "no records" dialog.
                                alertDialogNotifier(explrObject.getString("notifikacia_nadpis"), explrObject.getString("notifikacia_popis"), explrObject.getString("akcia_typ"), explrObject.getString("akcia_popisok"), explrObject.getString("akcia_uri"));

                            }

                            else if (explrObject.getString("status").equals("deaktivacia")) {

                                // Deactivation finishes both parent activities and this one.
                                sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet.aActivity.finish();

                                sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();

                                getActivity().finish();

                            }

                        }

                    } catch (JSONException e) {

                        // Parse errors leave the page unchanged and show the generic dialog.
                        e.printStackTrace();

                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");

                    }

                } else { // Ak sa nepodarilo pripojiť na server...

                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");

                }

                // Cleanup runs for every reply so the screen becomes usable again.
                llcNahravam.setVisibility(View.GONE);

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } // Onpost.

            /**
             * Same dialog behaviour as the front upload's alertDialogNotifier.
             */
            public void alertDialogNotifier(String nadpis, String popisok, String akcia_typ, String akcia_popisok, String akcia_uri) {

                /**
                 * Info dialog box.
                 */
                if (!akcia_typ.isEmpty()) {

                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(nadpis)
                            .setMessage("\n"+popisok)
                            .setNeutralButton(akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{

                                    // market__web tries the first ";" part and falls back to the
                                    // second.
                                    if (akcia_typ.equals("market__web")) { // Pre typ úri s názvom market__web.

                                        String[] sProductUri = akcia_uri.split(";");

                                        try {

                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[0].toString())));

                                        } catch (android.content.ActivityNotFoundException anfe) {

                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sProductUri[1].toString())));

                                        }

                                    }

                                    else if (akcia_typ.equals("web")) { // Pre typ úri s názvom web.

                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(akcia_uri.toString())));

                                    }

                                    else if (akcia_typ.equals("mailto")) { // Pre typ úri s názvom mailto.

                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + akcia_uri.toString())));

                                    }

                                    else if (akcia_typ.equals("tel")) { // Pre typ úri s názvom tel.

                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + akcia_uri.toString())));

                                    }

                                    } catch (ActivityNotFoundException e) {
                                        // Missing handlers are only logged.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null)
                            .show();

                } else {

                    // Text-only dialog when no action type is given.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(nadpis)
                            .setMessage("\n"+popisok)
                            .setPositiveButton("Ok", null)
                            .show();

                }

            }

        }

    }

    /**
     * Fragment pre zobrazenie snímky zadnej strany.
     */
    public static class ZobrazenieSnimkyZadnejStranyFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) { //Metóda onCreate sa spúšta pri prvom vytvorené fragmentu.

            super.onCreate(savedInstanceState);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {

            super.onResume();

            // The image view from onCreateView shows the bitmap from the back upload fragment.
            ivSnimkaZadnejStrany.setImageBitmap(bPictureZadnaStrana);

        } // On resume.

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__zobrazenie_snimky_zadnej_strany__fragment, container, false);

            /**
             * Inicializácia náhľadu snímky pomocou jeho ID.
             *
             */
            ivSnimkaZadnejStrany = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__snimka);

            /**
             * Tlačidlá pre návrat na snímanie a pokračovanie na správu oprávnených osôb.
             */

            bNaspat = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__naspat);
            // Static button fields are overwritten again, now pointing at this page's buttons.
            bPokracovat = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__pokracovat);

            bNaspat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // Back returns to page 2 for a new back scan.
                    mCustomViewPager.setCurrentItem(2, true);

                }

            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // Continue opens the person list on page 4, whose onResume fills the cards
                    // from preferences.
                    mCustomViewPager.setCurrentItem(4, true);

                }

            });

            return rootView;

        }

    }

    /**
     * Fragment pre správu oprávnených osôb.
     */
    public static class SpravaOpravnenychOsobFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) { //Metóda onCreate sa spúšta pri prvom vytvorené fragmentu.

            super.onCreate(savedInstanceState);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {

            super.onResume();

            // Four numbered slots live here: rodne_cislo1..4, meno1..4, priezvisko1..4 and
            // podiel1..4; an empty birth number marks a free slot. The string keys must exist,
            // because their values are used without a null check.
            SharedPreferences sPrefUpdate = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

            /**
             * Naplnenie údajov v súlade s údajmi v preferenciách.
             */
            if (sPrefUpdate.getString("rodne_cislo1", null).isEmpty()) {

                // An empty birth number hides the whole card, whatever the name and share keys
                // hold.
                mcvKarta1.setVisibility(View.GONE);

            } else {

                mcvKarta1.setVisibility(View.VISIBLE);

                /**
                 * Zostavenie iniciálok z mena a priezviska.
                 */
                if ((sPrefUpdate.getString("meno1", null).length() < 1) && (sPrefUpdate.getString("priezvisko1", null).length() < 1)) {

                    // Both names empty: two empty strings joined give an empty label.
                    tvInicialky1.setText(sPrefUpdate.getString("meno1", null) + sPrefUpdate.getString("priezvisko1", null));

                } else if ((sPrefUpdate.getString("meno1", null).length() < 1) && (sPrefUpdate.getString("priezvisko1", null).length() > 0)) {

                    // Only the surname is present: the label is its first character, e.g. surname
                    // "Cd" gives "C".
                    tvInicialky1.setText(sPrefUpdate.getString("meno1", null) + sPrefUpdate.getString("priezvisko1", null).substring(0, 1));

                } else if ((sPrefUpdate.getString("meno1", null).length() > 0) && (sPrefUpdate.getString("priezvisko1", null).length() < 1)) {

                    // Only the first name is present: its first character is used, e.g. "Ab" gives
                    // "A".
                    tvInicialky1.setText(sPrefUpdate.getString("meno1", null).substring(0, 1) + sPrefUpdate.getString("priezvisko1", null));

                } else {

                    // Both present: first characters joined, e.g. first name "Ab" and surname "Cd"
                    // give "AC".
                    tvInicialky1.setText(sPrefUpdate.getString("meno1", null).substring(0, 1) + sPrefUpdate.getString("priezvisko1", null).substring(0, 1));

                }

                tvMenoAPriezvisko1.setText(sPrefUpdate.getString("meno1", null) + " " + sPrefUpdate.getString("priezvisko1", null));
                // %.0f rounds half up to a whole number, e.g. 12.5 becomes "13 %" and 33.4 becomes
                // "33 %"; with no decimals the German locale adds no separator. A missing key
                // shows "0 %".
                tvPodielAMeritko1.setText(String.format(Locale.GERMAN,"%.0f", sPrefUpdate.getFloat("podiel1", 0)) + " %");

            }

            /**
             * Naplnenie údajov v súlade s údajmi v preferenciách.
             */
            if (sPrefUpdate.getString("rodne_cislo2", null).isEmpty()) {

                // Slot 2 follows the same rules as slot 1.
                mcvKarta2.setVisibility(View.GONE);

            } else {

                mcvKarta2.setVisibility(View.VISIBLE);

                /**
                 * Zostavenie iniciálok z mena a priezviska.
                 */
                if ((sPrefUpdate.getString("meno2", null).length() < 1) && (sPrefUpdate.getString("priezvisko2", null).length() < 1)) {

                    tvInicialky2.setText(sPrefUpdate.getString("meno2", null) + sPrefUpdate.getString("priezvisko2", null));

                } else if ((sPrefUpdate.getString("meno2", null).length() < 1) && (sPrefUpdate.getString("priezvisko2", null).length() > 0)) {

                    tvInicialky2.setText(sPrefUpdate.getString("meno2", null) + sPrefUpdate.getString("priezvisko2", null).substring(0, 1));

                } else if ((sPrefUpdate.getString("meno2", null).length() > 0) && (sPrefUpdate.getString("priezvisko2", null).length() < 1)) {

                    tvInicialky2.setText(sPrefUpdate.getString("meno2", null).substring(0, 1) + sPrefUpdate.getString("priezvisko2", null));

                } else {

                    tvInicialky2.setText(sPrefUpdate.getString("meno2", null).substring(0, 1) + sPrefUpdate.getString("priezvisko2", null).substring(0, 1));

                }

                tvMenoAPriezvisko2.setText(sPrefUpdate.getString("meno2", null) + " " + sPrefUpdate.getString("priezvisko2", null));
                tvPodielAMeritko2.setText(String.format(Locale.GERMAN,"%.0f", sPrefUpdate.getFloat("podiel2", 0)) + " %");

            }

            /**
             * Naplnenie údajov v súlade s údajmi v preferenciách.
             */
            if (sPrefUpdate.getString("rodne_cislo3", null).isEmpty()) {

                // Slot 3 follows the same rules as slot 1.
                mcvKarta3.setVisibility(View.GONE);

            } else {

                mcvKarta3.setVisibility(View.VISIBLE);

                /**
                 * Zostavenie iniciálok z mena a priezviska.
                 */
                if ((sPrefUpdate.getString("meno3", null).length() < 1) && (sPrefUpdate.getString("priezvisko3", null).length() < 1)) {

                    tvInicialky3.setText(sPrefUpdate.getString("meno3", null) + sPrefUpdate.getString("priezvisko3", null));

                } else if ((sPrefUpdate.getString("meno3", null).length() < 1) && (sPrefUpdate.getString("priezvisko3", null).length() > 0)) {

                    tvInicialky3.setText(sPrefUpdate.getString("meno3", null) + sPrefUpdate.getString("priezvisko3", null).substring(0, 1));

                } else if ((sPrefUpdate.getString("meno3", null).length() > 0) && (sPrefUpdate.getString("priezvisko3", null).length() < 1)) {

                    tvInicialky3.setText(sPrefUpdate.getString("meno3", null).substring(0, 1) + sPrefUpdate.getString("priezvisko3", null));

                } else {

                    tvInicialky3.setText(sPrefUpdate.getString("meno3", null).substring(0, 1) + sPrefUpdate.getString("priezvisko3", null).substring(0, 1));

                }

                tvMenoAPriezvisko3.setText(sPrefUpdate.getString("meno3", null) + " " + sPrefUpdate.getString("priezvisko3", null));
                tvPodielAMeritko3.setText(String.format(Locale.GERMAN,"%.0f", sPrefUpdate.getFloat("podiel3", 0)) + " %");

            }

            /**
             * Naplnenie údajov v súlade s údajmi v preferenciách.
             */
            if (sPrefUpdate.getString("rodne_cislo4", null).isEmpty()) {

                // Slot 4 follows the same rules as slot 1.
                mcvKarta4.setVisibility(View.GONE);

            } else {

                mcvKarta4.setVisibility(View.VISIBLE);

                /**
                 * Zostavenie iniciálok z mena a priezviska.
                 */
                if ((sPrefUpdate.getString("meno4", null).length() < 1) && (sPrefUpdate.getString("priezvisko4", null).length() < 1)) {

                    tvInicialky4.setText(sPrefUpdate.getString("meno4", null) + sPrefUpdate.getString("priezvisko4", null));

                } else if ((sPrefUpdate.getString("meno4", null).length() < 1) && (sPrefUpdate.getString("priezvisko4", null).length() > 0)) {

                    tvInicialky4.setText(sPrefUpdate.getString("meno4", null) + sPrefUpdate.getString("priezvisko4", null).substring(0, 1));

                } else if ((sPrefUpdate.getString("meno4", null).length() > 0) && (sPrefUpdate.getString("priezvisko4", null).length() < 1)) {

                    tvInicialky4.setText(sPrefUpdate.getString("meno4", null).substring(0, 1) + sPrefUpdate.getString("priezvisko4", null));

                } else {

                    tvInicialky4.setText(sPrefUpdate.getString("meno4", null).substring(0, 1) + sPrefUpdate.getString("priezvisko4", null).substring(0, 1));

                }

                tvMenoAPriezvisko4.setText(sPrefUpdate.getString("meno4", null) + " " + sPrefUpdate.getString("priezvisko4", null));
                tvPodielAMeritko4.setText(String.format(Locale.GERMAN,"%.0f", sPrefUpdate.getFloat("podiel4", 0)) + " %");

            }

            /**
             * Karta pre pridanie novej osoby sa skryje, ak súčet podielov je 100 alebo sú obsadené všetky štyri pozície.
             */
            if ((sPrefUpdate.getFloat("podiel1", 0) + sPrefUpdate.getFloat("podiel2", 0) + sPrefUpdate.getFloat("podiel3", 0) + sPrefUpdate.getFloat("podiel4", 0)) == 100) {

                // The float sum is compared with 100 exactly, e.g. 50 + 25 + 25 + 0 hides the add
                // card, while 50 + 25 leaves it visible.
                mcvKarta5.setVisibility(View.GONE);

            } else if ((!sPrefUpdate.getString("rodne_cislo1", null).isEmpty()) && (!sPrefUpdate.getString("rodne_cislo2", null).isEmpty()) && (!sPrefUpdate.getString("rodne_cislo3", null).isEmpty()) && (!sPrefUpdate.getString("rodne_cislo4", null).isEmpty())) {

                // With all four birth numbers filled, no slot is left, so the add card hides even
                // when the shares add up to less than 100.
                mcvKarta5.setVisibility(View.GONE);

            } else {

                // In every other case a free slot exists and shares remain, so adding stays
                // possible.
                mcvKarta5.setVisibility(View.VISIBLE);

            }

        } // On resume.

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__sprava_opravnenych_osob__fragment, container, false);

            /**
             * Inicializácia kariet oprávnených osôb a ich textových polí.
             */
            mcvKarta1 = rootView.findViewById(R.id.sprava_opravnenych_osob__karta1);
            // The views go into static fields that onResume fills; onCreateView always runs before
            // onResume, so they are set by then.
            tvInicialky1 = rootView.findViewById(R.id.sprava_opravnenych_osob__inicialky1);
            tvMenoAPriezvisko1 = rootView.findViewById(R.id.sprava_opravnenych_osob__meno_a_priezvisko1);
            tvPodielAMeritko1 = rootView.findViewById(R.id.sprava_opravnenych_osob__podiel_a_meritko1);

            mcvKarta2 = rootView.findViewById(R.id.sprava_opravnenych_osob__karta2);
            tvInicialky2 = rootView.findViewById(R.id.sprava_opravnenych_osob__inicialky2);
            tvMenoAPriezvisko2 = rootView.findViewById(R.id.sprava_opravnenych_osob__meno_a_priezvisko2);
            tvPodielAMeritko2 = rootView.findViewById(R.id.sprava_opravnenych_osob__podiel_a_meritko2);

            mcvKarta3 = rootView.findViewById(R.id.sprava_opravnenych_osob__karta3);
            tvInicialky3 = rootView.findViewById(R.id.sprava_opravnenych_osob__inicialky3);
            tvMenoAPriezvisko3 = rootView.findViewById(R.id.sprava_opravnenych_osob__meno_a_priezvisko3);
            tvPodielAMeritko3 = rootView.findViewById(R.id.sprava_opravnenych_osob__podiel_a_meritko3);

            mcvKarta4 = rootView.findViewById(R.id.sprava_opravnenych_osob__karta4);
            tvInicialky4 = rootView.findViewById(R.id.sprava_opravnenych_osob__inicialky4);
            tvMenoAPriezvisko4 = rootView.findViewById(R.id.sprava_opravnenych_osob__meno_a_priezvisko4);
            tvPodielAMeritko4 = rootView.findViewById(R.id.sprava_opravnenych_osob__podiel_a_meritko4);

            mcvKarta5 = rootView.findViewById(R.id.sprava_opravnenych_osob__karta5);

            // Only this page's continue button is attached here; the static field then refers to
            // it.
            bPokracovat = rootView.findViewById(R.id.sprava_opravnenych_osob__pokracovat);

            mcvKarta1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // commit writes synchronously, so the slot number is stored before the editor
                    // activity starts; this activity's onResume erases it after the return.
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                    editor.putString("poradove_cislo", "1");
                    editor.commit();

                    // Started from the fragment's context; on return this activity's onResume
                    // clears the helper files and this fragment's onResume redraws the cards.
                    Intent i = new Intent(getContext(), ActivityOpravnenaOsoba.class);
                    getContext().startActivity(i);

                }
            });

            mcvKarta2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same flow for slot 2.
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                    editor.putString("poradove_cislo", "2");
                    editor.commit();

                    Intent i = new Intent(getContext(), ActivityOpravnenaOsoba.class);
                    getContext().startActivity(i);

                }
            });

            mcvKarta3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same flow for slot 3.
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                    editor.putString("poradove_cislo", "3");
                    editor.commit();

                    Intent i = new Intent(getContext(), ActivityOpravnenaOsoba.class);
                    getContext().startActivity(i);

                }
            });

            mcvKarta4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same flow for slot 4.
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                    editor.putString("poradove_cislo", "4");
                    editor.commit();

                    Intent i = new Intent(getContext(), ActivityOpravnenaOsoba.class);
                    getContext().startActivity(i);

                }
            });

            mcvKarta5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read at the moment of the click, so a slot freed in the editor is found on
                    // the next add.
                    SharedPreferences sPrefUpdate = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

                    /**
                     * Nová osoba dostane prvé voľné poradové číslo.
                     */
                    if (sPrefUpdate.getString("rodne_cislo1", null).isEmpty()) {

                        // The first slot with an empty birth number is chosen, e.g. with slots 1
                        // and 3 filled, slot 2 is used.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                        editor.putString("poradove_cislo", "1");
                        editor.commit();

                    } else if (sPrefUpdate.getString("rodne_cislo2", null).isEmpty()) {

                        SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                        editor.putString("poradove_cislo", "2");
                        editor.commit();

                    } else if (sPrefUpdate.getString("rodne_cislo3", null).isEmpty()) {

                        SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                        editor.putString("poradove_cislo", "3");
                        editor.commit();

                    } else if (sPrefUpdate.getString("rodne_cislo4", null).isEmpty()) {

                        // When all four are filled nothing is written; onResume hides this card in
                        // that case.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE).edit();
                        editor.putString("poradove_cislo", "4");
                        editor.commit();

                    }

                    // The editor starts in every case, reading the slot number written just above.
                    Intent i = new Intent(getContext(), ActivityOpravnenaOsoba.class);
                    getContext().startActivity(i);

                }
            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { //Blok reakcie na onClick funkciu.

                    // Leaving from the person list finishes the activity; the data stays in the
                    // preferences.
                    getActivity().finish();

                }

            });

            return rootView;

        }

    }

    /**
     * Class pre konsolidáciu údajov aplikácie.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        /**
         * Reply key, read under this id in onPostExecute.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());

        /**
         * Separate nanoTime call, so the floating key differs from the id.
         */
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());

        /**
         * Reads the activity's current encryption key at construction, which is why onResume
         * refreshes it first.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * Only four parameters are sent, without version, timestamp or photos.
         */
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;

        @Override
        protected void onPreExecute() {

            // No touch blocking here, so the user can keep working while consolidation runs.
            super.onPreExecute();

        } // Onpre.

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();

            try {

                // Worker-thread call; caught exceptions yield null, which onPostExecute ignores
                // silently.
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);

            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (URISyntaxException e) {

                e.printStackTrace();

            }

            return null;

        } // Doinb.

        @Override
        protected void onPostExecute(JSONObject json) {

            super.onPostExecute(json);

            // Unlike the uploads, a missing connection shows nothing here.
            if (json != null && !json.toString().contains("bez_pripojenia")) {

                try {

                    // Same reply shape as the uploads: the objekt_id object holding a "data"
                    // array.
                    JSONArray jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject explrObject = jsonArray.getJSONObject(i);

                        if (explrObject.getString("status").equals("ok")) {

                            // The UPDATE has no WHERE clause, so meno_sporitela is changed in
                            // every row of konto_sporitela.
                            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);

                            sqLiteDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{explrObject.getString("meno_sporitela")});

                            sqLiteDatabase.close();

                        }

                        else if (explrObject.getString("status").equals("oznamenie")) {

                            // notifikacia_pre_modul is a ";"-separated list of module names, e.g.
                            // "x;opravnene_osoby" matches while "x;y" does not.
                            List sNotificationArray = Arrays.asList(explrObject.getString("notifikacia_pre_modul").split(";"));

                            if (sNotificationArray.contains("opravnene_osoby")) {

                                // Passes the reply's action fields, so the snackbar gets a button
                                // when akcia_typ is not empty.
                                snackBarNotifier(explrObject.getString("notifikacia_popis"), explrObject.getString("akcia_typ"), explrObject.getString("akcia_popisok"), explrObject.getString("akcia_uri"));

                            }

                        }

                        else if (explrObject.getString("status").equals("zmena")) {

                            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);

                            // Key and name are changed in every row, so the next read in onCreate
                            // or onResume returns the new key.
                            sqLiteDatabase.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{explrObject.getString("sifrovaci_kluc"), explrObject.getString("meno_sporitela")});

                            sqLiteDatabase.close();

                            // The field is updated after the database write, so later tasks
                            // created in this activity and its fragments hash with the new key.
                            sSifrovaciKluc = explrObject.getString("sifrovaci_kluc");

                            // Empty action type, so the snackbar shows only the text.
                            snackBarNotifier(explrObject.getString("notifikacia_popis"), "", "", "");

                        }

                        else if (explrObject.getString("status").equals("deaktivacia")) {

                            // Deactivation closes both parent activities and this one; the
                            // remaining entries of the loop are still processed.
                            sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet.aActivity.finish();

                            sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();

                            finish();

                        }

                    }

                } catch (JSONException e) {

                    // Parse errors are only logged; the user sees no message.
                    e.printStackTrace();

                }

            }

        } // Onpost.

    }

}
