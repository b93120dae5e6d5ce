/*
 * Shows a one-page form where the user picks how the personal pension account statement is
 * delivered, and posts that choice to the server. onCreate reads the app key and encryption key
 * from the local konto_sporitela table, or uses demo values when the user is not authenticated. It
 * also reads a timestamp from preferences, then builds a pager whose adapter hands these values to
 * the fragment as arguments. onResume reloads the keys and starts a consolidation request whose
 * answer may update stored data, replace the encryption key, show a notice or close the related
 * screens. The activity and its static fragment share the static view and task fields: the
 * fragment assigns the views, and the activity reads them in onBackPressed.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.VypisZOsobnehoDochodkovehoUctu;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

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
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

public class ActivityVypisZOsobnehoDochodkovehoUctu extends AppCompatActivity {
    /* Globalne deklaracie. */
    /** Komponenty aktivity */
    private static CustomViewPager mCustomViewPager;
    /**
     * Static so that the static fragment class and its task can reach the pager; it is used as the
     * anchor view and dialog context.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Assigned by the fragment's onCreateView, not by the activity, so it stays null until the
     * fragment has inflated its view; onBackPressed reads it.
     */
    public static EditText etSposobDorucovania;
    public static Button bPokracovat;
    /**
     * Loading overlay: the fragment shows it when the user submits, and the submit task's
     * onPostExecute hides it again.
     */
    public static LinearLayoutCompat llcNahravam;
    /** Asynctaski JSON POST */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    /**
     * The submit task is kept here so that onResume and onBackPressed can check whether it is
     * still RUNNING before they act.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch;
    /** Premenne triedy */
    private String sAplikacnyKluc = "NULL";
    /**
     * Overwritten from the database in onCreate and onResume, and again by a "zmena" answer in the
     * consolidation task, which later fingerprints read.
     */
    private String sSifrovaciKluc = "0000";
    private String sCasovaZnamka = null;

    /* Metaza zivotneho cyklu aktivity. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        // Only an authenticated user has stored keys; the flag lives in the preferences written by
        // the start screen.
        if (sharedPreferences.getBoolean("autentifikovany", false)) {
            SQLiteDatabase databaseGlobalnyZoznam = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE,null);
            Cursor cursorGlobalnyZoznam = databaseGlobalnyZoznam.rawQuery("SELECT * FROM konto_sporitela", null);
            // If the table holds several rows, the last row's values win; if it is empty, the
            // field defaults stay unchanged.
            while(cursorGlobalnyZoznam.moveToNext())
            {
                sAplikacnyKluc = cursorGlobalnyZoznam.getString(cursorGlobalnyZoznam.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursorGlobalnyZoznam.getString(cursorGlobalnyZoznam.getColumnIndex("sifrovaci_kluc"));
            }
            databaseGlobalnyZoznam.close();
        }
        else
        {
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        //Ziskaj casovu znamku z predoslej obrazovky.
        SharedPreferences sharedPreferencesCasovaZnamka = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE);
        // Stays null when the previous screen stored no timestamp; the value is only passed on to
        // the fragment through its arguments.
        sCasovaZnamka = sharedPreferencesCasovaZnamka.getString("casova_znamka",null);



        setContentView(R.layout.ziadost_o_zmenu_zmluvy__vypis_z_osobneho_dochodkoveho_uctu__activity);
        Toolbar toolbar = findViewById(R.id.vypis_z_osobneho_dochodkoveho_uctu__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        // The adapter must be created after the keys and timestamp are set, because getItem copies
        // the current activity fields into the fragment's arguments.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCustomViewPager = findViewById(R.id.vypis_z_osobneho_dochodkoveho_uctu__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        mCustomViewPager.disableScroll(true);
        llcNahravam = findViewById(R.id.vypis_z_osobneho_dochodkoveho_uctu__activity__linearLayoutCompatNahravam);
    }

    @Override
    public void onResume(){
        super.onResume();

        // When the logout timer reports expiry, the two parent screens are closed through their
        // static activity references, and then this one.
        if (LogoutTimer.logout(this)) {
            /* Ukonci prislusne aktivity. */
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            finish();
        }

        //Spusti asynctask JSON len ak predchadzajuci netezi.
        if(JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch == null || JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            /* Kontrola ci je uzivatel autentifikovany, ak ano konsoliduj udaje aplikacie zo servera, inak vystup pre demo verziu. */
            SharedPreferences sharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            // Same key loading as in onCreate, repeated so that each resume works with what is
            // currently stored, including a key written by an earlier "zmena" answer.
            if (sharedPreferences.getBoolean("autentifikovany", false)) {
                SQLiteDatabase databaseGlobalnyZoznam = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE,null);
                Cursor cursorGlobalnyZoznam = databaseGlobalnyZoznam.rawQuery("SELECT * FROM konto_sporitela", null);
                while(cursorGlobalnyZoznam.moveToNext())
                {
                    sAplikacnyKluc = cursorGlobalnyZoznam.getString(cursorGlobalnyZoznam.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursorGlobalnyZoznam.getString(cursorGlobalnyZoznam.getColumnIndex("sifrovaci_kluc"));
                }
                databaseGlobalnyZoznam.close();
                // The consolidation runs only for authenticated users; demo mode never contacts
                // the server from here.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            }
            else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        /* Uloz datum a cas, vtedy bol predok opusteny posledny krat. */
        LogoutTimer.setTimestamp();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /* Implementacia metod rozhrania. */
    /** Implementacia udalosti pre click na navigacnu ikonu v liste akcii. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar arrow goes through onBackPressed, so it gets the same running-task guard and
        // discard prompt as the hardware back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    //Detekcia stlacenia tlacitka spat na mobile.
    @Override
    public void onBackPressed(){
        // Holds the delivery method that was saved before this screen opened; it is the baseline
        // used to detect an unsaved change.
        SharedPreferences sharedPreferencesInitSposobDorucovania = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__vypis_z_osobneho_dochodkoveho_uctu", Context.MODE_PRIVATE);

        //Zakaz prechodu medzi obrazovkami ak prave nieco bezi v pozadi.
        if(JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch != null && JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch.getStatus() == AsyncTask.Status.RUNNING) {
            // Back is ignored while the submit request runs, so the screen cannot close under the
            // task that later updates its views.
            return;
        }

        /** Kontrola pre prvu obrazovku formulara, ci ak by sa zmenila volba sposobu dorucovania tak upozorni pouzivatela a nechaj mu moznost odist.*/
        if(mCustomViewPager.getCurrentItem() == 0)
        {
            // Unchanged choice closes at once: with a stored value "A" and a field showing "A" it
            // finishes, while "B" opens the prompt. With no stored value, equals receives null and
            // returns false, so the prompt is shown.
            if(etSposobDorucovania.getText().toString().equals(sharedPreferencesInitSposobDorucovania.getString("sposob_dorucovania", null))) {
                finish();
            }
            else {
                // Only "Áno" finishes the activity; "Nie" has no listener, so it just dismisses
                // the dialog and the user stays on the form.
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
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
        }
    }

    /** Vystup SnackBar oznamenia.*/
    public void snackBarNotifier(String sNotifikaciaPopis, String sAkciaTyp, String sAkciaPopisok, String sAkciaUri) {
        // Anchored to the pager, so the consolidation task can post server notices over the form.
        Snackbar snackbar = Snackbar.make(mCustomViewPager, sNotifikaciaPopis, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams layoutMarginParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        // setMargins takes pixels, so the snackbar floats 24 px in from each edge of the anchor
        // area.
        layoutMarginParams.setMargins(24,24,24,24);

        View snackbarView = snackbar.getView();
        snackbarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackbarView.setLayoutParams(layoutMarginParams);
        snackbarView.setZ(200);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // Server notices can be long, so up to 20 lines are shown instead of the default
        // truncation.
        textView.setMaxLines(20);

        // An action button is added only for a non-empty type; the "zmena" branch passes empty
        // strings, so its notice has no button.
        if(!sAkciaTyp.isEmpty())
        {
            snackbar.setAction(sAkciaPopisok, new SnackBarNotifierActionListener(sAkciaTyp, sAkciaUri));
        }
        // The explicit 4000 ms duration replaces the LENGTH_LONG given to make.
        snackbar.setDuration(4000).show();
    }

    /** Trieda pre volanie aktivity podla akcie. */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        /**
         * Action type from the server response; it selects which intent onClick builds.
         */
        private String s__action;
        private String s__uri;

        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View view) {
            try{
            // For "market__web", the URI field holds two targets separated by ";". The first is
            // tried, and if no app can open it, the second is used.
            if (s__action.equals("market__web")) {
                String[] sAkcie = s__uri.split(";");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sAkcie[0].toString())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sAkcie[1].toString())));
                }
            } else if (s__action.equals("web")) {
                // "web" opens the URI as is, while "mailto" and "tel" get their scheme prefixed
                // here; any other type does nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            } else if (s__action.equals("mailto")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            } else if (s__action.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /* Tovarenske metody. */
    /** Trieda pre vkladanie fragmentov z modulu do viewpagera aktivity.*/
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the FragmentManager of the activity, so the pager's fragments are owned by it.
         */
        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // The number of pager views to make:
        private int NUM_ITEMS = 1;

        @Override
        public int getCount() {
            // A single page, so getItem is only asked for position 0.
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 leave the fragment null.
            Fragment fragment = null;
            // Bundle to store arguments for the Fragment
            Bundle args = new Bundle();
            // The arguments are a snapshot: later changes to the activity's key fields do not
            // reach the fragment's copies.
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            args.putString("sCasovaZnamka", sCasovaZnamka);

            switch (position) {
                case 0:
                    fragment = new VolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuFragment();
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }
    }

    /** Trieda pre rozhrania fragmentu definovaneho tu v aktivite. */
    public static class VolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuFragment extends Fragment  {
        /* Premenne triedy. */
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        //Obsihuje udaje predane z aktivity.
        private void readBundle(Bundle bundle) {
            // A null bundle leaves all three fields null.
            if (bundle != null) {
                this.sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                this.sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                this.sCasovaZnamka = bundle.getString("sCasovaZnamka");
            }
        }

        /* Metoda zivotneho cyklu fragmentu. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are read in onCreate, which runs before onCreateView, so the fields
            // are set before the submit task can be built.
            readBundle(getArguments());
        }
        @Override
        public void onActivityCreated (Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
        }
        @Override
        public void onResume() {
            super.onResume();
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            /** Do tejto premennej sa natiahnu udaje(od sekcii) aktivity. */
            final SharedPreferences sharedPreferences;
            /** Deklaruj komponenty layoutu. */
            View view;

            /** Nastav hodnoty pre premenne. */
            sharedPreferences = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__vypis_z_osobneho_dochodkoveho_uctu", Context.MODE_PRIVATE);

            /** Vloz layout fragmentu do viewepagera. */
            view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__vypis_z_osobneho_dochodkoveho_uctu__volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__fragment, container, false);

            /** Priraď prvky layoudu k ich akcnym spravam. */
            etSposobDorucovania = view.findViewById(R.id.volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__sposob_dorucovania);
            // Both views are stored in the activity's static fields, so the activity's back
            // handling and the task's onPostExecute work on these same instances.
            bPokracovat = view.findViewById(R.id.volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__pokracovat);

            //Pridaj hodnounu.
            etSposobDorucovania.setText(sharedPreferences.getString("sposob_dorucovania", null));

           /* Spravca akcie vyberu sposobu dorucovania zo zoznamu. */
            etSposobDorucovania.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The options are stored as one semicolon-separated string, so "A;B;C" gives
                    // three choices in the dialog.
                    String[] sZoznamSposobov = sharedPreferences.getString("zoznam_sposobov_dorucovania", null).split(";");
                    alertDialogChooserRadioList("Spôsob doručovania výpisu z osobného dôchodkového účtu", sZoznamSposobov, etSposobDorucovania);
                }
            });

            /* Spravca akcie odoslania toho co je tu vypisane. */
            bPokracovat.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    /** Vykona schovanie klavesnice a odhodenie fokusu z komponentu. */
                    if(getActivity().getCurrentFocus()!=null)
                    {
                        // The keyboard is hidden only when some view holds focus, because the
                        // focused view is then cleared.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // The pager's window token is used; it belongs to the same window as the
                        // focused field.
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }
                    // Inputs are disabled and the overlay shown before the request starts.
                    // onPostExecute re-enables them on connection failure, on a notice or on a
                    // parse error; on "ok" the activity finishes instead.
                    etSposobDorucovania.setEnabled(false);
                    bPokracovat.setEnabled(false);
                    llcNahravam.setVisibility(View.VISIBLE);
                    /* Spusti JSON */
                    JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch = new JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctu().execute();
                }
            });

            /** Vykresli a vrat objekt. */
            return view;
        }

        /* Custom Metody triedy. */
        /** Vypise alert dialog s moznostami na vyber a priradi vybrane do textfieldu.*/
        public void alertDialogChooserRadioList(String sNadpis, String[] sZoznamVyberu, EditText etPole) {

            // -1 tells setSingleChoiceItems to preselect nothing when no option matches the field.
            int iVyber = -1;
            //Osetrenie: vyhodenie udajov do dialogu.
            if(sZoznamVyberu.length == 1&& sZoznamVyberu[0].equals("false"))
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sNadpis)
                        .setMessage("\nŽiadne údaje na výber")
                        .setPositiveButton("Ok", null)
                        .show();
            else
            {
                /** Pre case ze sa nabalil string a system nedetekuje rovnake dva stringy. Opakuj na dlzku zoznamu vyberu a hladaj zhodu z oboch stran. */
                for(int i = 0; i < sZoznamVyberu.length; i++)
                {
                    // Substring test, and the last matching index wins: with the field "ab" and
                    // the options ["ab","b"], both match, so iVyber ends as 1.
                    if(etPole.getText().toString().indexOf(sZoznamVyberu[i]) >= 0)
                        iVyber = i;
                }
                /** Nastav focus na prvok kvoli vykresleniu aktualnej checkoboxovej hodnoty. */
                etPole.requestFocus();
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(sNadpis)
                        .setSingleChoiceItems(sZoznamVyberu, iVyber, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking an option writes it into the field and closes the dialog
                                // at once; "Ok" only dismisses without changing anything.
                                etPole.setText(sZoznamVyberu[which]);
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        /** Vystup SnackBar oznamenia.*/
        public void snackBarNotifier(String s)  {
            Snackbar snackbar = Snackbar.make(mCustomViewPager, s, Snackbar.LENGTH_LONG);
            ViewGroup.MarginLayoutParams layoutMarginParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
            layoutMarginParams.setMargins(24,24,24,24);

            View snackbarView = snackbar.getView();
            snackbarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            snackbarView.setLayoutParams(layoutMarginParams);
            snackbarView.setZ(200);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(20);
            snackbar.setDuration(4000).show();
        }

        /* Asynctaski. */
        /** Odoslanie zvoleneho sposobu dorucovania na server. */
        private class JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctu extends AsyncTask<String, String, JSONObject> {
            /* Premenne triedy. */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            /**
             * Both this value and the object id come from System.nanoTime when the task is
             * constructed, which happens on the click, on the UI thread.
             */
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * The fingerprint is the hash of the floating key concatenated with the encryption
             * key. The server can only match it if both sides hold the same encryption key. After
             * a "zmena" response in the activity's consolidation task, the activity field changes,
             * so the key is read from the activity rather than from this fragment's arguments.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+((ActivityVypisZOsobnehoDochodkovehoUctu) getActivity()).sSifrovaciKluc);
            /**
             * Sent as aplikacia_verzia with every request of this task.
             */
            private String s__aplikacia_verzia = "1.0.62";
            /**
             * Captured when the task is built. Uri.encode escapes the user text for the form body,
             * so "a b&c" becomes "a%20b%26c" and cannot split into an extra parameter.
             */
            private String s__sposob_dorucovania = Uri.encode(etSposobDorucovania.getText().toString());

            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/vypis_z_osobneho_dochodkoveho_uctu/volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__fragment.php";
            /**
             * Form-encoded POST body; every value is fixed at construction, so later edits to the
             * field do not change a request already built.
             */
            private String s__params = "objekt_id=" + s__objekt_id
                    + "&aplikacny_kluc=" + sAplikacnyKluc
                    + "&plavajuci_kluc=" + s__plavajuci_kluc
                    + "&odtlacok_klucov=" + s__odtlacok_klucov
                    + "&aplikacia_verzia=" + s__aplikacia_verzia
                    + "&casova_znamka=" + sCasovaZnamka
                    + "&sposob_dorucovania=" + s__sposob_dorucovania;

            @Override
            protected void onPreExecute() {
                //Zakaz uzivatelovi dotykov na ui kym bezi poziadavka.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                super.onPreExecute();
            }

            /**
             * The args are unused. URL errors are logged and leave json null, which onPostExecute
             * treats like a missing connection.
             */
            protected JSONObject doInBackground(String... args) {
                JSONParser jParser = new JSONParser();
                JSONObject json = null;

                try {
                    json = jParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                return json;
            }

            @Override
            protected void onPostExecute(JSONObject json){
                super.onPostExecute(json);
                // If the fragment is no longer attached, there is no activity to update, so all UI
                // handling is skipped.
                if (getActivity() == null) {
                    return;
                }

                // A null result or a body containing "bez_pripojenia" counts as no connection: the
                // inputs are re-enabled and a plain dialog is shown, because the action type is
                // empty.
                if (json == null || json.toString().contains("bez_pripojenia")) {
                    etSposobDorucovania.setEnabled(true);
                    bPokracovat.setEnabled(true);
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                } else {
                    try {
                        // The answer is keyed by this request's objekt_id; if that key or the
                        // "data" array is missing, a JSONException sends control to the catch
                        // block.
                        JSONObject all = json.getJSONObject(s__objekt_id);
                        JSONArray objects = all.getJSONArray("data");

                        // Each entry is handled in order by its status: "ok" closes this screen,
                        // "oznamenie" re-enables the form and shows the server's dialog, and
                        // "deaktivacia" closes the parent screens too.
                        for (int i = 0; i < objects.length(); i++) {
                            JSONObject c = objects.getJSONObject(i);

                            //Spracuj odpoved servera podla stavu.
                            if (c.getString("status").equals("ok")) {
                                getActivity().finish();
                            }
                            else if (c.getString("status").equals("oznamenie")) {
                                etSposobDorucovania.setEnabled(true);
                                bPokracovat.setEnabled(true);
                                alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                            }
                            else if (c.getString("status").equals("deaktivacia")) {
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed answer re-enables the form and reports that no records were
                        // found.
                        e.printStackTrace();
                        etSposobDorucovania.setEnabled(true);
                        bPokracovat.setEnabled(true);
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                }
                // Reached on every path, so the overlay is hidden and the touches blocked in
                // onPreExecute are allowed again.
                llcNahravam.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            /** Alert dialogove notifikacne oznamenie. */
            public void alertDialogNotifier(String sNadpis, String sPopis, String s__action, String s__akcia_popisok, String s__uri) {
                // A non-empty action type adds a neutral button whose dispatch matches the
                // snackbar action listener; otherwise the dialog only has "Ok".
                if(!s__action.isEmpty())
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sNadpis)
                            .setMessage("\n"+sPopis)
                            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{

                                    // "market__web" expects two ";"-separated URIs: the second is
                                    // opened only if no activity handles the first.
                                    if (s__action.equals("market__web")) {
                                        String[] sAkcie = s__uri.split(";");
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sAkcie[0].toString())));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sAkcie[1].toString())));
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
                                        // A missing handler is only logged; the dialog has already
                                        // been dismissed by the button press.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null)
                            .show();
                else
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sNadpis)
                            .setMessage("\n"+sPopis)
                            .setPositiveButton("Ok", null)
                            .show();
            }
        }
    }

    /* Asynctaski. */
    /** Konsolidacia udajov aplikacie zo servera. */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        /* Premenne triedy. */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        /**
         * A fresh nanoTime value for each task, combined with the current encryption key to form
         * the fingerprint below.
         */
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * Reads sSifrovaciKluc as it stands when onResume builds the task, which is just after the
         * database reload.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+sSifrovaciKluc);

        /**
         * Request path, combined with the POST body by JSONParser.
         */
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
         * Same fetch pattern as the submit task: URL errors are logged and yield null.
         */
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = null;
            try {
                json = jParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json){
            super.onPostExecute(json);

            // Unlike the submit task, a failed or empty consolidation is silent: nothing is shown
            // and nothing is stored.
            if (json != null && !json.toString().contains("bez_pripojenia")) {
                try {
                    JSONObject all = json.getJSONObject(s__objekt_id);
                    JSONArray objects = all.getJSONArray("data");

                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject c = objects.getJSONObject(i);

                        // The UPDATE has no WHERE clause, so "ok" writes the name into every row
                        // of konto_sporitela.
                        if (c.getString("status").equals("ok")) {
                            SQLiteDatabase databaseGlobalnyZoznam = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null); //MODE_PRIVATE - > otvori db pre danu aplikaciu
                            databaseGlobalnyZoznam.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{c.getString("meno_sporitela")});
                            databaseGlobalnyZoznam.close();
                        }
                        else if (c.getString("status").equals("oznamenie")) {
                            // A notice is shown only if its ";"-separated module list includes
                            // this screen's id: "x;vypis_z_osobneho_dochodkoveho_uctu" shows it,
                            // while "x;y" ignores it.
                            if(Arrays.asList(c.getString("notifikacia_pre_modul").split(";")).contains("vypis_z_osobneho_dochodkoveho_uctu")) {
                                snackBarNotifier(c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                            }
                        }
                        else if (c.getString("status").equals("zmena")) {
                            SQLiteDatabase databaseGlobalnyZoznam = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
                            // "zmena" stores the new key in the database and in the field, so the
                            // next onResume and the next submit fingerprint use it; the notice is
                            // shown without an action button.
                            databaseGlobalnyZoznam.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{c.getString("sifrovaci_kluc"), c.getString("meno_sporitela")});
                            databaseGlobalnyZoznam.close();
                            sSifrovaciKluc = c.getString("sifrovaci_kluc");
                            snackBarNotifier(c.getString("notifikacia_popis"), "", "", "");
                        }
                        else if (c.getString("status").equals("deaktivacia")) {
                            // "deaktivacia" closes the two parent screens through their static
                            // references, then this activity.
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
}
