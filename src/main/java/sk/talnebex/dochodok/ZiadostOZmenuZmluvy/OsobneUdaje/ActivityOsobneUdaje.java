/*
 * Runs a five-page, button-driven pager in which the user scans two identity-card sides with the
 * Recognition tool, uploads each scan as a JPEG, and then posts a surname and titles to the
 * server. The activity reads an application key and a second key from the account table (or demo
 * values when the authentication flag is false) and a timestamp from preferences, and
 * SectionsPagerAdapter passes these to the pages in argument bundles. Pages share state through
 * static fields: the captured bitmaps and JPEG bytes, the surname read from the front scan, view
 * references, the loading overlay and the pager itself. Each upload or submission runs in an
 * AsyncTask kept in a static field, and onBackPressed and the refresh in onResume bail out while
 * any of these is RUNNING. A status "ok" reply advances the pager or finishes the activity.
 * onResume also starts a consolidation request whose reply can update the stored name or key, show
 * a snackbar, or close this activity and two others.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OsobneUdaje;

import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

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

/**
 * The fragments are static nested classes, so they reach activity state only through the static
 * fields below or by casting getActivity(). The adapter and the consolidation task are inner
 * classes and read the instance fields sAplikacnyKluc, sSifrovaciKluc and sCasovaZnamka directly.
 */
public class ActivityOsobneUdaje extends AppCompatActivity {
    /**
     * Each handle holds the last task of its kind that was started. The fields are static so that
     * fragments can store them and the activity can test for AsyncTask.Status.RUNNING in onResume
     * and onBackPressed. A null handle means no task of that kind has been started in this
     * process, and each check treats that case as not running.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseNahratieSnimkyPrednejStranyAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseNahratieSnimkyZadnejStranyAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseZadanieOsobnychUdajovAsyncFetch;

    /**
     * Initial values only. onCreate overwrites both, either from the account table when the
     * authentication flag is true or with the demo values otherwise. If the table has no rows,
     * these initial strings stay and go into every request.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";

    /**
     * Filled from preferences in onCreate and null if the key is absent. Because the request
     * strings are built by concatenation, a null timestamp is sent as the text "null".
     */
    private String sCasovaZnamka = null;
    /**
     * Static so that the static page fragments can change the current page and use the pager as
     * the anchor and context for their snackbars and dialogs.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    private static CustomViewPager mCustomViewPager;

    /**
     * Surname shared between page 0, where the front scan fills it, and page 4, where it is shown
     * in etPriezvisko on resume and saved back on pause. onCreate resets it to an empty string for
     * each new activity instance.
     */
    public static String sPriezvisko;
    /**
     * The bitmaps are decoded from the scanner's files and shown on the preview pages. The byte
     * arrays hold the JPEG at quality 50 that the upload tasks Base64-encode when they are
     * constructed.
     */
    public static ImageView ivSnimkaPrednejStrany;
    public static Bitmap bPicturePrednaStrana;
    public static byte[] bToByteArrayPrednaStrana;
    public static ImageView ivSnimkaZadnejStrany;
    public static Bitmap bPictureZadnaStrana;
    public static byte[] bToByteArrayZadnaStrana;
    /**
     * View references are rebound each time a fragment inflates its layout. bNaspat, bPokracovat
     * and bZosnimat are shared by several pages, so each one points to whichever page created its
     * view last.
     */
    public static EditText etTitulyPredMenom;
    public static EditText etPriezvisko;
    public static EditText etTitulyZaMenom;
    public static Button bZosnimat;
    public static Button bPokracovat;
    public static Button bNaspat;
    /**
     * Overlay shown while an upload or submission runs. Every fragment task hides it again in
     * onPostExecute.
     */
    public static LinearLayoutCompat llcNahravam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The authentication flag decides where the keys come from: the account table when it is
        // true, or the fixed demo values when it is false or missing (the default is false).
        SharedPreferences sharedPreferencesForAutentication_zakladnaObrazovka = this.getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        Boolean bAutentification = sharedPreferencesForAutentication_zakladnaObrazovka.getBoolean("autentifikovany", false);
        if (bAutentification) {
            SQLiteDatabase oDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor oCursor = oDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            // The loop keeps overwriting both keys, so when the table has several rows the values
            // of the last row returned are used.
            while (oCursor.moveToNext()) {
                sAplikacnyKluc = oCursor.getString(oCursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = oCursor.getString(oCursor.getColumnIndex("sifrovaci_kluc"));
            } oDatabase.close();
        } else {
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        SharedPreferences sharedPreferencesForMetaData_ziadostOZmenuZmluvy = this.getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE);
        // The timestamp is read once here. Later page fragments receive it through their argument
        // bundles, so changing the preference after this point does not affect this activity
        // instance.
        sCasovaZnamka = sharedPreferencesForMetaData_ziadostOZmenuZmluvy.getString("casova_znamka", null);

        setContentView(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__activity);

        Toolbar toolbar = findViewById(R.id.osobne_udaje__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // The adapter is created after the keys and timestamp are loaded because getItem copies
        // them into each page's bundle when it builds that page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter; paging is driven by the buttons only.
        mCustomViewPager = (CustomViewPager) findViewById(R.id.osobne_udaje__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        mCustomViewPager.disableScroll(true);

        // The overlay view belongs to the activity layout, not to a page, so all fragments can
        // toggle it through this static field.
        llcNahravam = findViewById(R.id.osobne_udaje__activity__linearLayoutCompatNahravam);

        sPriezvisko = "";

    }

    @Override
    public void onResume() {
        super.onResume();

        // When LogoutTimer reports that the session should end, the two other activities are
        // closed through their static aActivity references, and then this activity is closed.
        if (LogoutTimer.logout(this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            finish();
        }

        // All entries in the scanner's preferences file are wiped on every resume. commit() writes
        // them synchronously before the checks below run.
        SharedPreferences pref_osobneUdaje = getSharedPreferences("msporitel__recognition_tool__scanner", MODE_PRIVATE);
        SharedPreferences.Editor edit_osobneUdaje = pref_osobneUdaje.edit();
        edit_osobneUdaje.clear();
        edit_osobneUdaje.commit();

        // While any upload or the submission is RUNNING, the method returns early so that keys are
        // not reloaded and no consolidation request is started while the overlay and touch block
        // are up. The consolidation task itself is not checked here.
        if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch != null)
            if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch != null)
            if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        if (JSONParseZadanieOsobnychUdajovAsyncFetch != null)
            if (JSONParseZadanieOsobnychUdajovAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        SharedPreferences sharedPreferencesForAutentication_zakladnaObrazovka = this.getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        Boolean bAutentification = sharedPreferencesForAutentication_zakladnaObrazovka.getBoolean("autentifikovany", false);
        // Same key loading as in onCreate, repeated so that a key changed in the table (for
        // example by a "zmena" reply) is picked up on each resume.
        if (bAutentification) {
            SQLiteDatabase oDatabase = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor oCursor = oDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            while (oCursor.moveToNext()) {
                sAplikacnyKluc = oCursor.getString(oCursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = oCursor.getString(oCursor.getColumnIndex("sifrovaci_kluc"));
            } oDatabase.close();

            // Each qualifying resume starts a new consolidation task and overwrites the previous
            // handle. execute() queues it on AsyncTask's default serial executor behind any
            // fragment task that is already queued.
            JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();

        } else {
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records a timestamp in LogoutTimer each time the activity leaves the foreground.
        // onResume then asks LogoutTimer.logout whether the flow should close.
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
        // The toolbar arrow is routed through onBackPressed so that it gets the same running-task
        // guard and confirmation dialog. The method returns true for every item, so no item
        // reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } return true;
    }

    @Override
    public void onBackPressed() {

        // Back is swallowed entirely while an upload or the submission is RUNNING, because leaving
        // the activity then would drop a request whose result the page is waiting for.
        if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch != null)
            if (JSONParseNahratieSnimkyPrednejStranyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch != null)
            if (JSONParseNahratieSnimkyZadnejStranyAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        if (JSONParseZadanieOsobnychUdajovAsyncFetch != null)
            if (JSONParseZadanieOsobnychUdajovAsyncFetch.getStatus() == AsyncTask.Status.RUNNING)
                return;

        // On page 0 nothing has been captured yet, so the activity closes without asking. Pages 1
        // to 4 each show the same confirmation dialog, and any other index does nothing.
        if (mCustomViewPager.getCurrentItem() == 0) {
            finish();

        } else if (mCustomViewPager.getCurrentItem() == 1) {

            // Only the positive button finishes the activity. The negative button has a null
            // listener, so it just dismisses the dialog and the user stays on the current page.
            new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle("Zrušiť zadané údaje a operácie?")
                    .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();

        } else if (mCustomViewPager.getCurrentItem() == 2) {

            new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle("Zrušiť zadané údaje a operácie?")
                    .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();

        } else if (mCustomViewPager.getCurrentItem() == 3) {

            new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle("Zrušiť zadané údaje a operácie?")
                    .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();

        } else if (mCustomViewPager.getCurrentItem() == 4) {

            new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                    .setTitle("Zrušiť zadané údaje a operácie?")
                    .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Nie", null).show();

        }

    }

    /**
     * Shows a long-lived styled snackbar on the pager. setMargins takes pixels, so 24 means 24 px
     * on every side, and setDuration(4000) replaces LENGTH_LONG with 4000 ms. An action button is
     * added only when s__action is non-empty; for example, the "zmena" branch passes empty strings
     * and gets a plain message.
     */
    public void snackBarNotifier(String sMessage, String s__action, String sActionLabel, String s__uri) {
        Snackbar bar_snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);
        // The cast assumes the snackbar view's layout parameters are margin parameters. Changing
        // the margins in place and then setting the same object again makes the view apply them.
        ViewGroup.MarginLayoutParams oViewGroup = (ViewGroup.MarginLayoutParams) bar_snackbar.getView().getLayoutParams();
        oViewGroup.setMargins(24, 24, 24, 24);
        View view_snackbar = bar_snackbar.getView();
        view_snackbar.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        view_snackbar.setLayoutParams(oViewGroup);
        view_snackbar.setZ(200);
        TextView text_snackbar = view_snackbar.findViewById(R.id.snackbar_text);
        // Allows server texts up to 20 lines instead of the snackbar's default truncation.
        text_snackbar.setMaxLines(20);
        if (!s__action.isEmpty()) {
            bar_snackbar.setAction(sActionLabel, new SnackBarNotifierActionListener(s__action, s__uri));
        }
        bar_snackbar.setDuration(4000).show();
    }

    /**
     * Carries the action type and URI from the server notice into the snackbar button's click
     * handler.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action;
        private String s__uri;

        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View v) {
            try{
            // Only the four action types "market__web", "web", "mailto" and "tel" start anything.
            // Any other value makes the click do nothing.
            if (s__action.equals("market__web")) {
                // For "market__web" the URI holds two targets separated by ';'. For example, "x;y"
                // gives parts {"x","y"}: "x" is tried first, and "y" is opened only if no app
                // handles "x".
                String[] parts = s__uri.split(";");
                try { // Market
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [0].toString())));
                } catch (ActivityNotFoundException e) { // Web
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [1].toString())));
                }
            }
            else if (s__action.equals("web")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            }
            else if (s__action.equals("mailto")) {
                // ACTION_SENDTO with a "mailto:" prefix expects s__uri to be a bare address.
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            }
            else if (s__action.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are 0 front scan, 1 front preview, 2 back scan, 3 back preview and 4 personal
         * data. The index numbers used in setCurrentItem calls and in onBackPressed depend on this
         * order.
         */
        private int NUM_ITEMS = 5;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            // The bundle snapshots the activity's current keys and timestamp. FragmentPagerAdapter
            // calls getItem only when a page fragment is not already in the FragmentManager, so a
            // page that already exists keeps its older copy.
            Bundle bParameters = new Bundle();
            bParameters.putString("sAplikacnyKluc", sAplikacnyKluc);
            bParameters.putString("sSifrovaciKluc", sSifrovaciKluc);
            bParameters.putString("sCasovaZnamka", sCasovaZnamka);

            Fragment fragment = null;

            switch (position) {

                // Pages 0, 2 and 4 send requests and need the bundle. The preview pages 1 and 3
                // read only static fields, so they get no arguments.
                case 0:
                    fragment = new NahratieSnimkyPrednejStranyFragment();
                    fragment.setArguments(bParameters);
                    break;

                case 1:
                    fragment = new ZobrazenieSnimkyPrednejStranyFragment();
                    break;

                case 2:
                    fragment = new NahratieSnimkyZadnejStranyFragment();
                    fragment.setArguments(bParameters);
                    break;

                case 3:
                    fragment = new ZobrazenieSnimkyZadnejStranyFragment();
                    break;

                case 4:
                    fragment = new ZadanieOsobnychUdajovFragment();
                    fragment.setArguments(bParameters);
                    break;

            } return fragment;
        }
    }

    /**
     * Page 0: starts the front-side scan and, on success, uploads the image. A status "ok" reply
     * moves the pager to page 1.
     */
    public static class NahratieSnimkyPrednejStranyFragment extends Fragment implements Recognition.RecognitionCallback {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        /**
         * Tolerates missing arguments. In that case the three fields stay null and are sent as the
         * text "null" in the request.
         */
        private void readBundle(Bundle bParameters) {
            if (bParameters != null) {
                sAplikacnyKluc = bParameters.getString("sAplikacnyKluc");
                sSifrovaciKluc = bParameters.getString("sSifrovaciKluc");
                sCasovaZnamka = bParameters.getString("sCasovaZnamka");

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(this.getArguments());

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
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__nahratie_snimky_prednej_strany__fragment, container, false);

            // The scan button is rebound each time this view is created. Recognition calls back
            // into this fragment through the RecognitionCallback methods below.
            bZosnimat = rootView.findViewById(R.id.nahratie_snimky_prednej_strany__zosnimat);
            bZosnimat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan runs with IDCardFrontSidePredictor on the hosting activity. The
                    // last argument is "id-card-front-side-" followed by the application key from
                    // this fragment's bundle.
                    new Recognition()
                            .withActivity(getActivity())
                            .setPredictor(new IDCardFrontSidePredictor())
                            .scan(NahratieSnimkyPrednejStranyFragment.this, "id-card-front-side-" + sAplikacnyKluc);
                }
            });

            return rootView;
        }

        /**
         * Snackbar styled like the activity's own but with no action. Here it shows scan failure
         * messages from Recognition.
         */
        public void snackBarNotifier(String sMessage) {
            Snackbar bar_snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams oViewGroup = (ViewGroup.MarginLayoutParams) bar_snackbar.getView().getLayoutParams();
            oViewGroup.setMargins(24, 24, 24, 24);
            View view_snackbar = bar_snackbar.getView();
            view_snackbar.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view_snackbar.setLayoutParams(oViewGroup);
            view_snackbar.setZ(200);
            TextView text_snackbar = view_snackbar.findViewById(R.id.snackbar_text);
            text_snackbar.setMaxLines(20);
            bar_snackbar.setDuration(4000).show();
        }

        @Override
        public void onScanSuccess(@NonNull AbstractBaseModel abstractBaseModel) {

            // The cast relies on the front-side predictor set in the click handler, which returns
            // an IDCardFrontSideModel.
            IDCardFrontSideModel idCardModelFrontSide = (IDCardFrontSideModel) abstractBaseModel;
            String filePath = idCardModelFrontSide.getFilePath();
            // The decoded bitmap is kept statically for the preview on page 1, and a JPEG copy at
            // quality 50 is kept for the upload.
            bPicturePrednaStrana = BitmapFactory.decodeFile(filePath);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bPicturePrednaStrana.compress(Bitmap.CompressFormat.JPEG, 50, stream); // Compress image
            bToByteArrayPrednaStrana = stream.toByteArray();
            File imageFile = new File(filePath);
            // The scanner's file is deleted once the bitmap and bytes are in memory, so the image
            // stays only in the static fields.
            imageFile.getAbsoluteFile().delete();

            // The last name recognized on the front side becomes the initial value of the surname
            // field on page 4.
            sPriezvisko = idCardModelFrontSide.getLastName();

            llcNahravam.setVisibility(View.VISIBLE);
            // The byte array must be set before this constructor runs, because the task's field
            // initializers Base64-encode bToByteArrayPrednaStrana at construction.
            JSONParseNahratieSnimkyPrednejStranyAsyncFetch = new JSONParseNahratieSnimkyPrednejStrany().execute();

        }

        @Override
        public void onScanFailure(@NonNull String message) {
            snackBarNotifier(message);
        }

        @Override
        public void onPermissionNotGranted(@NonNull String message) {
        }

        /**
         * Posts the front-side JPEG. All request values are fixed in field initializers, on the UI
         * thread, when the task is constructed in onScanSuccess.
         */
        private class JSONParseNahratieSnimkyPrednejStrany extends AsyncTask<String, String, JSONObject> {
            /**
             * Both values come from separate System.nanoTime() calls. The reply is looked up under
             * s__objekt_id, so a reply keyed by any other id ends in the JSONException branch.
             */
            private String s__objekt_id  = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * The key is read from the activity instead of this fragment's bundle, so a key
             * replaced by a consolidation "zmena" reply is used here. The hash input is the
             * nanoTime string followed by the key; for example, "12345" and "k" give "12345k".
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityOsobneUdaje) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Base64.DEFAULT inserts line breaks, and the output can contain '+', '/' and '='.
             * Uri.encode percent-encodes all of these (for example, "a+b/=" becomes
             * "a%2Bb%2F%3D"), so the value survives form-style decoding on the server.
             */
            private String s__snimka_predna_strana = Uri.encode(Base64.encodeToString(bToByteArrayPrednaStrana, Base64.DEFAULT));

            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/osobne_udaje/nahratie_snimky_prednej_strany__fragment.php";
            /**
             * Parameters are joined with '&' in a fixed order. In this string only the image value
             * is percent-encoded; the keys and timestamp are inserted as they are.
             */
            private String s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov +
                    "&aplikacia_verzia=" + s__aplikacia_verzia +
                    "&casova_znamka=" + sCasovaZnamka +
                    "&snimka_predna_strana=" + s__snimka_predna_strana;

            public JSONParseNahratieSnimkyPrednejStrany() {
            }

            @Override
            protected void onPreExecute() {
                // FLAG_NOT_TOUCHABLE blocks all touches to the window until onPostExecute clears
                // it, so the user cannot start another scan or change page while the upload runs.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                // getting JSON string from URL
                JSONParser oJSONParser = new JSONParser();
                JSONObject oJSONObject = null;
                try {
                    // Only the two URL exceptions are caught here. In both cases the method
                    // returns null, which onPostExecute treats like a missing connection.
                    oJSONObject = oJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException oMalformedURLException) {
                    oMalformedURLException.printStackTrace();
                } catch (URISyntaxException oURISyntaxException) {
                    oURISyntaxException.printStackTrace();
                } return oJSONObject;
            }

            @Override
            protected void onPostExecute(final JSONObject arg0) {
                super.onPostExecute(arg0);
                // If the fragment has been detached, the method returns before any UI work, and
                // the flags and overlay are not touched here.
                if (getActivity() == null) return;

                // A null reply, or any reply whose text contains "bez_pripojenia" anywhere, is
                // treated as no connection and produces the connection dialog below.
                if ((arg0 != null) && (!arg0.toString().contains("bez_pripojenia"))) {

                    try {
                        // Expected reply shape: an object keyed by this request's objekt_id whose
                        // "data" array holds status entries. Entries are handled in order, and the
                        // effects of entries before a failing one remain.
                        final JSONArray oJSONArray0 = arg0.getJSONObject(s__objekt_id).getJSONArray("data");
                        for (int i = 0; i < oJSONArray0.length(); i++) {
                            JSONObject oJSONObject = oJSONArray0.getJSONObject(i);

                            if (oJSONObject.getString("status").equals("ok")) {

                                // A status "ok" moves to the front preview. The reply carries no
                                // image back; page 1 shows the static bitmap stored in
                                // onScanSuccess.
                                mCustomViewPager.setCurrentItem(1, true);

                            } else if (oJSONObject.getString("status").equals("oznamenie")) {

                                // A missing notice field throws JSONException, which replaces this
                                // dialog with the generic one in the catch block.
                                alertDialogNotifier(
                                        oJSONObject.getString("notifikacia_nadpis"),
                                        oJSONObject.getString("notifikacia_popis"),
                                        oJSONObject.getString("akcia_typ"),
                                        oJSONObject.getString("akcia_popisok"),
                                        oJSONObject.getString("akcia_uri"));

                            } else if (oJSONObject.getString("status").equals("deaktivacia")) {

                                // A status "deaktivacia" closes the two other activities through
                                // their static references and then this activity. Statuses other
                                // than these three are ignored.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();

                            }

                        } // FOR
                    } catch (JSONException e) {
                        // An exception is thrown when we try to call for example
                        // jsonObject.getJSONObject("non-existing-key") and the key doesn't exist in the json
                        e.printStackTrace();
                        alertDialogNotifier("Oznamenie zo servera.","Nenašli sa žiadne záznamy.","","","");
                    }

                } else {

                    alertDialogNotifier("Pripojenie na server nie je dostupné.","Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.","","","");

                }

                // Runs after every branch above, including after finish() has been called, so the
                // overlay is hidden and touches are restored for all replies that get past the
                // detach check.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }

            /**
             * Shows the server notice. With a non-empty action, a neutral button labelled
             * sNeutralButton opens the target using the same dispatch rules as
             * SnackBarNotifierActionListener. Otherwise only an "Ok" button is shown. The leading
             * "\n" puts a blank line between the title and the text.
             */
            public void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralButton, final String s__uri) {
                if (!s__action.isEmpty()) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setNeutralButton(sNeutralButton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    if (s__action.equals("market__web")) {
                                        String[] parts = s__uri.split(";");
                                        try { // Market
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [0].toString())));
                                        } catch (ActivityNotFoundException e) { // Web
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [1].toString())));
                                        }
                                    }
                                    else if (s__action.equals("web")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                                    }
                                    else if (s__action.equals("mailto")) {
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
                                    }
                                    else if (s__action.equals("tel")) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setPositiveButton("Ok", null).show();
                }
            }

        }

    }

    /**
     * Page 2: the same scan, upload and reply handling as page 0, with IDCardBackSidePredictor. A
     * status "ok" reply moves to page 3, and the surname is left unchanged.
     */
    public static class NahratieSnimkyZadnejStranyFragment extends Fragment implements Recognition.RecognitionCallback {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        private void readBundle(Bundle bParameters) {
            if (bParameters != null) {
                sAplikacnyKluc = bParameters.getString("sAplikacnyKluc");
                sSifrovaciKluc = bParameters.getString("sSifrovaciKluc");
                sCasovaZnamka = bParameters.getString("sCasovaZnamka");

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(this.getArguments());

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
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__nahratie_snimky_zadnej_strany__fragment, container, false);

            // Assigns the shared static bZosnimat field, so after this the field refers to the
            // back-side page's button.
            bZosnimat = rootView.findViewById(R.id.nahratie_snimky_zadnej_strany__zosnimat);
            bZosnimat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last scan argument is "id-card-back-side-" followed by the application
                    // key from this fragment's bundle.
                    new Recognition()
                            .withActivity(getActivity())
                            .setPredictor(new IDCardBackSidePredictor())
                            .scan(NahratieSnimkyZadnejStranyFragment.this, "id-card-back-side-" + sAplikacnyKluc);
                }
            });

            return rootView;
        }

        public void snackBarNotifier(String sMessage) {
            Snackbar bar_snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams oViewGroup = (ViewGroup.MarginLayoutParams) bar_snackbar.getView().getLayoutParams();
            oViewGroup.setMargins(24, 24, 24, 24);
            View view_snackbar = bar_snackbar.getView();
            view_snackbar.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view_snackbar.setLayoutParams(oViewGroup);
            view_snackbar.setZ(200);
            TextView text_snackbar = view_snackbar.findViewById(R.id.snackbar_text);
            text_snackbar.setMaxLines(20);
            bar_snackbar.setDuration(4000).show();
        }

        @Override
        public void onScanSuccess(@NonNull AbstractBaseModel abstractBaseModel) {

            // The cast relies on the back-side predictor, which returns an IDCardBackSideModel.
            IDCardBackSideModel idCardModelBackSide = (IDCardBackSideModel) abstractBaseModel;
            String filePath = idCardModelBackSide.getFilePath();
            bPictureZadnaStrana = BitmapFactory.decodeFile(filePath);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bPictureZadnaStrana.compress(Bitmap.CompressFormat.JPEG, 50, stream); // Compress image
            bToByteArrayZadnaStrana = stream.toByteArray();
            File imageFile = new File(filePath);
            // The file is deleted after decoding and compression, so the back image stays only in
            // the static bitmap and byte array.
            imageFile.getAbsoluteFile().delete();

            llcNahravam.setVisibility(View.VISIBLE);
            // bToByteArrayZadnaStrana must be set first, because the task's field initializers
            // encode it when the task is constructed.
            JSONParseNahratieSnimkyZadnejStranyAsyncFetch = new JSONParseNahratieSnimkyZadnejStrany().execute();

        }

        @Override
        public void onScanFailure(@NonNull String message) {
            snackBarNotifier(message);
        }

        @Override
        public void onPermissionNotGranted(@NonNull String message) {
        }

        /**
         * Posts the back-side JPEG. The request values are fixed at construction, and the hash
         * input is the nanoTime string followed by the activity's current key.
         */
        private class JSONParseNahratieSnimkyZadnejStrany extends AsyncTask<String, String, JSONObject> {
            private String s__objekt_id  = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityOsobneUdaje) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Base64 with line breaks, then Uri.encode, so that '+', '/', '=' and newlines reach
             * the server percent-encoded.
             */
            private String s__snimka_zadna_strana = Uri.encode(Base64.encodeToString(bToByteArrayZadnaStrana, Base64.DEFAULT));

            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/osobne_udaje/nahratie_snimky_zadnej_strany__fragment.php";
            private String s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov +
                    "&aplikacia_verzia=" + s__aplikacia_verzia +
                    "&casova_znamka=" + sCasovaZnamka +
                    "&snimka_zadna_strana=" + s__snimka_zadna_strana;

            public JSONParseNahratieSnimkyZadnejStrany() {
            }

            @Override
            protected void onPreExecute() {
                // Blocks touches on the whole window until the end of onPostExecute.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                // getting JSON string from URL
                JSONParser oJSONParser = new JSONParser();
                JSONObject oJSONObject = null;
                try {
                    oJSONObject = oJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException oMalformedURLException) {
                    oMalformedURLException.printStackTrace();
                } catch (URISyntaxException oURISyntaxException) {
                    oURISyntaxException.printStackTrace();
                } return oJSONObject;
            }

            @Override
            protected void onPostExecute(final JSONObject arg0) {
                super.onPostExecute(arg0);
                if (getActivity() == null) return;

                // A null reply or any text containing "bez_pripojenia" leads to the connection
                // dialog, not to reply parsing.
                if ((arg0 != null) && (!arg0.toString().contains("bez_pripojenia"))) {

                    try {
                        JSONArray oJSONArray0 = arg0.getJSONObject(s__objekt_id).getJSONArray("data");
                        for (int i = 0; i < oJSONArray0.length(); i++) {
                            JSONObject oJSONObject = oJSONArray0.getJSONObject(i);

                            if (oJSONObject.getString("status").equals("ok")) {

                                // A status "ok" moves to the back preview page.
                                mCustomViewPager.setCurrentItem(3, true);

                            } else if (oJSONObject.getString("status").equals("oznamenie")) {

                                alertDialogNotifier(
                                        oJSONObject.getString("notifikacia_nadpis"),
                                        oJSONObject.getString("notifikacia_popis"),
                                        oJSONObject.getString("akcia_typ"),
                                        oJSONObject.getString("akcia_popisok"),
                                        oJSONObject.getString("akcia_uri"));

                            } else if (oJSONObject.getString("status").equals("deaktivacia")) {

                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();

                            }

                        } // FOR
                    } catch (JSONException e) {
                        // An exception is thrown when we try to call for example
                        // jsonObject.getJSONObject("non-existing-key") and the key doesn't exist in the json
                        e.printStackTrace();
                        alertDialogNotifier("Oznamenie zo servera.","Nenašli sa žiadne záznamy.","","","");
                    }

                } else {

                    alertDialogNotifier("Pripojenie na server nie je dostupné.","Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.","","","");

                }

                // Hides the overlay and restores touches after every branch that got past the
                // detach check.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }

            /**
             * Same notice dialog as the front-side task: a neutral action button only when
             * s__action is non-empty, and always an "Ok" button.
             */
            public void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralButton, final String s__uri) {
                if (!s__action.isEmpty()) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setNeutralButton(sNeutralButton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    if (s__action.equals("market__web")) {
                                        String[] parts = s__uri.split(";");
                                        try { // Market
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [0].toString())));
                                        } catch (ActivityNotFoundException e) { // Web
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [1].toString())));
                                        }
                                    }
                                    else if (s__action.equals("web")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                                    }
                                    else if (s__action.equals("mailto")) {
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
                                    }
                                    else if (s__action.equals("tel")) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setPositiveButton("Ok", null).show();
                }
            }

        }

    }

    /**
     * Page 1: preview of the front scan with buttons to rescan (page 0) or continue (page 2).
     */
    public static class ZobrazenieSnimkyPrednejStranyFragment extends Fragment {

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

            // Copies the static bitmap into the static image view each time this fragment resumes.
            // If no scan has completed yet, the bitmap is null and the view shows no image.
            ivSnimkaPrednejStrany.setImageBitmap(bPicturePrednaStrana);

        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__zobrazenie_snimky_prednej_strany__fragment, container, false);

            ivSnimkaPrednejStrany = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__snimka);
            bNaspat = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__naspat);
            bPokracovat = rootView.findViewById(R.id.zobrazenie_snimky_prednej_strany__pokracovat);

            bNaspat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to page 0 lets the user scan the front again, which replaces both
                    // the bitmap and the byte array.
                    mCustomViewPager.setCurrentItem(0, true);
                }
            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomViewPager.setCurrentItem(2, true);
                }
            });

            return rootView;
        }

    }

    /**
     * Page 3: preview of the back scan with buttons to rescan (page 2) or continue to personal
     * data (page 4).
     */
    public static class ZobrazenieSnimkyZadnejStranyFragment extends Fragment {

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

            // Shows whichever back-side bitmap the latest successful scan stored.
            ivSnimkaZadnejStrany.setImageBitmap(bPictureZadnaStrana);

        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__zobrazenie_snimky_zadnej_strany__fragment, container, false);

            ivSnimkaZadnejStrany = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__snimka);
            bNaspat = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__naspat);
            bPokracovat = rootView.findViewById(R.id.zobrazenie_snimky_zadnej_strany__pokracovat);

            bNaspat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomViewPager.setCurrentItem(2, true);
                }
            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomViewPager.setCurrentItem(4, true);
                }
            });

            return rootView;
        }

    }

    /**
     * Page 4: surname and title entry. Pressing continue validates the surname and starts the
     * submission, and a status "ok" reply closes the activity.
     */
    public static class ZadanieOsobnychUdajovFragment extends Fragment {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        private void readBundle(Bundle bParameters) {
            if (bParameters != null) {
                sAplikacnyKluc = bParameters.getString("sAplikacnyKluc");
                sSifrovaciKluc = bParameters.getString("sSifrovaciKluc");
                sCasovaZnamka = bParameters.getString("sCasovaZnamka");

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(this.getArguments());

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {
            super.onResume();

            // onResume runs after onCreateView, so the field exists by then. It shows the surname
            // from the front scan or from the user's last edit.
            etPriezvisko.setText(sPriezvisko);

        }

        @Override
        public void onPause() {
            super.onPause();

            // Saves the user's edits back to the shared surname so that a new view for this page
            // shows them again.
            sPriezvisko = etPriezvisko.getText().toString();

        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // Prefilled titles and the list of choices come from a separate preferences file,
            // which this fragment only reads.
            final SharedPreferences sharedPreferencesForDocumentData_ziadostOZmenuZmluvy = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__osobne_udaje", MODE_PRIVATE);

            final View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__osobne_udaje__zadanie_osobnych_udajov__fragment, container, false);
            etTitulyPredMenom = rootView.findViewById(R.id.zadanie_osobnych_udajov__tituly_pred_menom);
            etPriezvisko = rootView.findViewById(R.id.zadanie_osobnych_udajov__priezvisko);
            etTitulyZaMenom = rootView.findViewById(R.id.zadanie_osobnych_udajov__tituly_za_menom);
            bPokracovat = rootView.findViewById(R.id.zadanie_osobnych_udajov__pokracovat);

            // A missing key gives null, and setText(null) on an EditText shows an empty field.
            etTitulyPredMenom.setText(sharedPreferencesForDocumentData_ziadostOZmenuZmluvy.getString("tituly_pred_menom",null));
            etTitulyZaMenom.setText(sharedPreferencesForDocumentData_ziadostOZmenuZmluvy.getString("tituly_za_menom",null));

            etTitulyPredMenom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the keyboard and clears focus before the chooser opens, so the
                    // keyboard does not stay over the dialog. The check avoids calling clearFocus
                    // on a null view.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // The list is stored as one ';'-separated string; for example, "A;B" gives
                    // {"A","B"}. Both title fields use the same list.
                    String[] sTituly_PredMenom = sharedPreferencesForDocumentData_ziadostOZmenuZmluvy.getString("zoznam_titulov",null).split(";");
                    alertDialogChooserRadioList("Tituly pred menom", sTituly_PredMenom, etTitulyPredMenom);

                }
            });

            etTitulyZaMenom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    String[] sTituly_ZaMenom = sharedPreferencesForDocumentData_ziadostOZmenuZmluvy.getString("zoznam_titulov",null).split(";");
                    alertDialogChooserRadioList("Tituly za menom", sTituly_ZaMenom, etTitulyZaMenom);

                }
            });

            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is hidden first so that the error or the overlay that follows
                    // is not covered.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Only an empty surname is rejected. The error is shown on the field, which
                    // takes focus, and no request is sent. A value made only of spaces passes this
                    // check.
                    if (TextUtils.isEmpty(etPriezvisko.getText().toString())) {
                        etPriezvisko.setError("Údaj nie je zadaný.");
                        etPriezvisko.requestFocus();
                        return;
                    }

                    // Inputs are disabled before the task starts and re-enabled only on the
                    // notice, JSON-error and no-connection paths, because on "ok" or "deaktivacia"
                    // the activity closes anyway.
                    etTitulyPredMenom.setEnabled(false);
                    etPriezvisko.setEnabled(false);
                    etTitulyZaMenom.setEnabled(false);
                    bPokracovat.setEnabled(false);

                    llcNahravam.setVisibility(View.VISIBLE);
                    // The task reads the three field texts in its initializers, so the values sent
                    // are the ones present at this click.
                    JSONParseZadanieOsobnychUdajovAsyncFetch = new JSONParseZadanieOsobnychUdajov().execute();

                }
            });

            return rootView;
        }

        /**
         * Shows a single-choice list that writes the chosen title into etDestination. A list made
         * of exactly one item equal to "false" shows an information dialog instead of the list.
         */
        public void alertDialogChooserRadioList(String sTitle, final String[] sItems, final EditText etDestination) {
            if ((sItems.length == 1) && (sItems[0].equals("false"))) {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sTitle)
                        .setMessage("\nŽiadne údaje na výber")
                        .setPositiveButton("Ok", null).show();
            } else {
                // Preselects the last item that occurs anywhere in the current text. For example,
                // with items {"A","AB"} and text "AB" both match and index 1 is checked; with
                // empty text nothing is checked (-1).
                int iChecked = -1;
                for (int i = 0; i < sItems.length; i++) {
                    if (etDestination.getText().toString().indexOf(sItems[i]) >= 0)
                        iChecked = i;
                }
                etDestination.requestFocus();
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sTitle)
                        .setSingleChoiceItems(sItems, iChecked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                // Choosing an item replaces the whole field text and closes the
                                // dialog right away. The "Ok" button only closes, and the negative
                                // button empties the field.
                                etDestination.setText(sItems[witch]);
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Ok", null)
                        .setNegativeButton("Vyčistiť", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                etDestination.setText("");
                            }
                        }).show();
            }
        }

        /**
         * Same snackbar styling as the scan pages, without an action button.
         */
        public void snackBarNotifier(String sMessage) {
            Snackbar bar_snackbar = Snackbar.make(mCustomViewPager, sMessage, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams oViewGroup = (ViewGroup.MarginLayoutParams) bar_snackbar.getView().getLayoutParams();
            oViewGroup.setMargins(24, 24, 24, 24);
            View view_snackbar = bar_snackbar.getView();
            view_snackbar.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view_snackbar.setLayoutParams(oViewGroup);
            view_snackbar.setZ(200);
            TextView text_snackbar = view_snackbar.findViewById(R.id.snackbar_text);
            text_snackbar.setMaxLines(20);
            bar_snackbar.setDuration(4000).show();
        }

        /**
         * Posts the surname and titles. All values, including the activity's current key used in
         * the hash, are fixed when the task is constructed in the continue button's handler.
         */
        private class JSONParseZadanieOsobnychUdajov extends AsyncTask<String, String, JSONObject> {
            private String s__objekt_id  = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivityOsobneUdaje) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";

            /**
             * Uri.encode uses UTF-8 and percent-encodes spaces and non-ASCII letters; for example,
             * "A B" becomes "A%20B". This keeps '&' or '=' typed by the user from splitting the
             * parameter string.
             */
            private String s__tituly_pred_menom = Uri.encode(etTitulyPredMenom.getText().toString());
            private String s__priezvisko = Uri.encode(etPriezvisko.getText().toString());
            private String s__tituly_za_menom = Uri.encode(etTitulyZaMenom.getText().toString());

            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/osobne_udaje/zadanie_osobnych_udajov__fragment.php";
            private String s__params = "objekt_id=" + s__objekt_id +
                    "&aplikacny_kluc=" + sAplikacnyKluc +
                    "&plavajuci_kluc=" + s__plavajuci_kluc +
                    "&odtlacok_klucov=" + s__odtlacok_klucov +
                    "&aplikacia_verzia=" + s__aplikacia_verzia +
                    "&casova_znamka=" + sCasovaZnamka +
                    "&tituly_pred_menom=" + s__tituly_pred_menom +
                    "&priezvisko=" + s__priezvisko +
                    "&tituly_za_menom=" + s__tituly_za_menom;

            public JSONParseZadanieOsobnychUdajov() {
            }

            @Override
            protected void onPreExecute() {
                // Touches are blocked for the whole request, in addition to the disabled inputs.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                // getting JSON string from URL
                JSONParser oJSONParser = new JSONParser();
                JSONObject oJSONObject = null;
                try {
                    oJSONObject = oJSONParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException oMalformedURLException) {
                    oMalformedURLException.printStackTrace();
                } catch (URISyntaxException oURISyntaxException) {
                    oURISyntaxException.printStackTrace();
                } return oJSONObject;
            }

            @Override
            protected void onPostExecute(final JSONObject arg0) {
                super.onPostExecute(arg0);
                if (getActivity() == null) return;

                // A null reply or "bez_pripojenia" in the reply text leads to the else branch,
                // which re-enables the inputs and shows the connection dialog.
                if ((arg0 != null) && (!arg0.toString().contains("bez_pripojenia"))) {

                    try {
                        JSONArray oJSONArray0 = arg0.getJSONObject(s__objekt_id).getJSONArray("data");
                        for (int i = 0; i < oJSONArray0.length(); i++) {
                            JSONObject oJSONObject = oJSONArray0.getJSONObject(i);

                            if (oJSONObject.getString("status").equals("ok")) {

                                // A status "ok" ends the flow by closing only this activity; the
                                // two other activities stay open.
                                getActivity().finish();

                            } else if (oJSONObject.getString("status").equals("oznamenie")) {

                                // The inputs are re-enabled before the notice, so the user can
                                // correct the data and press continue again.
                                etTitulyPredMenom.setEnabled(true);
                                etPriezvisko.setEnabled(true);
                                etTitulyZaMenom.setEnabled(true);
                                bPokracovat.setEnabled(true);

                                alertDialogNotifier(
                                        oJSONObject.getString("notifikacia_nadpis"),
                                        oJSONObject.getString("notifikacia_popis"),
                                        oJSONObject.getString("akcia_typ"),
                                        oJSONObject.getString("akcia_popisok"),
                                        oJSONObject.getString("akcia_uri"));

                            } else if (oJSONObject.getString("status").equals("deaktivacia")) {

                                // A status "deaktivacia" closes both other activities through
                                // their static references and then this one.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();

                            }

                        } // FOR
                    } catch (JSONException e) {
                        // An exception is thrown when we try to call for example
                        // jsonObject.getJSONObject("non-existing-key") and the key doesn't exist in the json
                        e.printStackTrace();

                        // Also covers a reply without this request's objekt_id or a status entry
                        // that is missing a field. The generic dialog follows.
                        etTitulyPredMenom.setEnabled(true);
                        etPriezvisko.setEnabled(true);
                        etTitulyZaMenom.setEnabled(true);
                        bPokracovat.setEnabled(true);

                        alertDialogNotifier("Oznamenie zo servera.","Nenašli sa žiadne záznamy.","","","");
                    }

                } else {

                    etTitulyPredMenom.setEnabled(true);
                    etPriezvisko.setEnabled(true);
                    etTitulyZaMenom.setEnabled(true);
                    bPokracovat.setEnabled(true);

                    alertDialogNotifier("Pripojenie na server nie je dostupné.","Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.","","","");

                }

                // Runs after every branch past the detach check, including after finish() has been
                // called.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }

            /**
             * Same notice dialog as in the upload tasks: an action button only for a non-empty
             * s__action.
             */
            public void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralButton, final String s__uri) {
                if (!s__action.isEmpty()) {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setNeutralButton(sNeutralButton, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    if (s__action.equals("market__web")) {
                                        String[] parts = s__uri.split(";");
                                        try { // Market
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [0].toString())));
                                        } catch (ActivityNotFoundException e) { // Web
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts [1].toString())));
                                        }
                                    }
                                    else if (s__action.equals("web")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                                    }
                                    else if (s__action.equals("mailto")) {
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
                                    }
                                    else if (s__action.equals("tel")) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("Ok", null).show();
                } else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sTitle)
                            .setMessage("\n" + sMessage)
                            .setPositiveButton("Ok", null).show();
                }
            }

        }

    }

    /**
     * Background request made on each qualifying resume. It sends only the application key, the
     * nanoTime values and the hash, with no overlay or touch block, so the user keeps working
     * while it runs.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        private String s__objekt_id  = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * This inner class reads the activity's sSifrovaciKluc field when it is constructed, so
         * the hash uses the key loaded just before in onResume.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id +
                "&aplikacny_kluc=" + sAplikacnyKluc +
                "&plavajuci_kluc=" + s__plavajuci_kluc +
                "&odtlacok_klucov=" + s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // getting JSON string from URL
            JSONParser oJSONParser = new JSONParser();
            JSONObject oJSONObject = null;
            try {
                oJSONObject = oJSONParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException oMalformedURLException) {
                oMalformedURLException.printStackTrace();
            } catch (URISyntaxException oURISyntaxException) {
                oURISyntaxException.printStackTrace();
            } return oJSONObject;
        }

        @Override
        protected void onPostExecute(JSONObject arg0) {
            super.onPostExecute(arg0);

            // A null reply or one containing "bez_pripojenia" is ignored silently; this task shows
            // no connection dialog.
            if ((arg0 != null) && (!arg0.toString().contains("bez_pripojenia"))) {

                try {
                    // Same reply shape as the fragment tasks, keyed by this request's objekt_id.
                    JSONArray oJSONArray0 = arg0.getJSONObject(s__objekt_id).getJSONArray("data");
                    for (int i = 0; i < oJSONArray0.length(); i++) {
                        JSONObject oJSONObject = oJSONArray0.getJSONObject(i);

                        if (oJSONObject.getString("status").equals("ok")) {

                            // The UPDATE has no WHERE clause, so the name is written to every row
                            // of the account table. The value is passed as a bound argument, not
                            // spliced into the SQL.
                            SQLiteDatabase oDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            oDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?",
                                    new Object[]{oJSONObject.getString("meno_sporitela")});
                            oDatabase.close();

                        } else if (oJSONObject.getString("status").equals("oznamenie")) {

                            // The notice is shown only when "osobne_udaje" is a whole element of
                            // the ';'-separated module list. For example, "a;osobne_udaje"
                            // matches, but "osobne_udaje_x" does not.
                            if (Arrays.asList(oJSONObject.getString("notifikacia_pre_modul").split(";")).contains("osobne_udaje")) {
                                snackBarNotifier(
                                        oJSONObject.getString("notifikacia_popis"),
                                        oJSONObject.getString("akcia_typ"),
                                        oJSONObject.getString("akcia_popisok"),
                                        oJSONObject.getString("akcia_uri"));
                            }

                        } else if (oJSONObject.getString("status").equals("zmena")) {

                            SQLiteDatabase oDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // Writes the new key and name to every row, so the next key load in
                            // onCreate or onResume returns them.
                            oDatabase.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?," +
                                    "meno_sporitela = ?",
                                    new Object[]{oJSONObject.getString("sifrovaci_kluc"), oJSONObject.getString("meno_sporitela")});
                            oDatabase.close();

                            // Later requests built by this activity and its fragments use the
                            // new key.
                            sSifrovaciKluc = oJSONObject.getString("sifrovaci_kluc");
                            // Empty action arguments make snackBarNotifier skip the action button.
                            snackBarNotifier(oJSONObject.getString("notifikacia_popis"),"","","");

                        } else if (oJSONObject.getString("status").equals("deaktivacia")) {

                            // A status "deaktivacia" closes the two other activities through their
                            // static references and then this activity.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                            finish();

                        }

                    } // FOR
                } catch (JSONException e) {
                    // An exception is thrown when we try to call for example
                    // jsonObject.getJSONObject("non-existing-key") and the key doesn't exist in the json
                    e.printStackTrace();
                }

            }

        }

    }

}
