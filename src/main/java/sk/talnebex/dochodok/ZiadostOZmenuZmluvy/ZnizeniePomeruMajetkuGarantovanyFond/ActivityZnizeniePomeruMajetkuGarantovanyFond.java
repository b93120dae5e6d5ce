package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ZnizeniePomeruMajetkuGarantovanyFond;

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

//----------------------------------------------------------------------------------------------------------------------

//Trieda Aktivity pre [ ZnizeniePomeruMajetkuGarantovanyFond ]
public class ActivityZnizeniePomeruMajetkuGarantovanyFond extends AppCompatActivity {

    //Inicializacia premennych pre aktivitu [ ZnizeniePomeruMajetkuGarantovanyFond ]

    //Premenne pre komunikaciu so SERVEROM
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    private String sCasovaZnamka = null;

    //LinearLayout a CardView pre prvky vo VIEW
    public static LinearLayoutCompat llcNahravam;
    public static CardView cvKIDFFond1Karta;
    public static CardView cvKIDFFond2Karta;
    public static CardView cvKIDFFond3Karta;
    public static CardView cvKIDFFond4Karta;

    //TextView pre prvky vo VIEW
    public static TextView tvKIDFFond1PopisDochodkovehoFondu;
    public static TextView tvKIDFFond1NazovDochodkovehoFondu;
    public static TextView tvKIDFFond2PopisDochodkovehoFondu;
    public static TextView tvKIDFFond2NazovDochodkovehoFondu;
    public static TextView tvKIDFFond3PopisDochodkovehoFondu;
    public static TextView tvKIDFFond3NazovDochodkovehoFondu;
    public static TextView tvKIDFFond4PopisDochodkovehoFondu;
    public static TextView tvKIDFFond4NazovDochodkovehoFondu;

    //Pole pre [ sPopisyFondov ] a [ sNazvyFondov ] ziskane zo SharedPreferences
    public static String[] sPopisyFondov = { null };
    public static String[] sNazvyFondov = { null };
    public static String[] sKlucoveInformacieODochodkovychFondoch = { null };

    //Premenna pre [ JSONParseKonsolidaciaUdajovAplikacie ] je AsyncTask, ktory provadza v pozadi (pokial to je potrebne) prenos vybranych udajov medzi SERVEROM a Android APLIKACIOU
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch;

    //Premenna pre hlavny CustomViewPager
    private static CustomViewPager mCustomViewPager;

    //Premenna pre mSectionsPagerAdapter, ktora sa stara o spravu obrazoviek (fragmentov) vo VIEWPAGER
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    //Premenne pre prvky vo VIEW
    public static MaterialSwitch swKIDFPotvrdenieOOboznameniSa;

    public static MaterialSwitch swZnizeniePomeruMajetkuGarantovanyFond;

    public static Button bPokracovat;

    //----------------------------------------------------------------------------------------------------------------------

    //Vnorena trieda fragmentu [ KlucoveInformacieODochodkovychFondochFragment ]
    public static class KlucoveInformacieODochodkovychFondochFragment extends Fragment {

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onCreate(...) pre fragment [ KlucoveInformacieODochodkovychFondochFragment ]
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onActivityCreated(...) pre fragment [ KlucoveInformacieODochodkovychFondochFragment ]
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onResume() pre fragment [ KlucoveInformacieODochodkovychFondochFragment ]
        public void onResume() { super.onResume(); }

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public View onCreateView(...) pre Fragment [ KlucoveInformacieODochodkovychFondochFragment ]
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

            //Inicializacia premennych pre [ KlucoveInformacieODochodkovychFondochFragment ]

            //Premenna pre ziskanie SharedPreferences [ getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE) ] z Application Context APLIKACIE (Vytvorenie referencie na aktualny stav SharedPreferences referencovanej triedy)
            SharedPreferences sharedPreferences = getContext().getSharedPreferences( "msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE );

            //----------------------------------------------------------------------------------------------------------------------

            //Premenne pre ziskany objektovy model dokumentu [ DOM ] pre XML [ R. layout. ] typ suboru a jeho pridruzeny kontext [ getContext() ] Fragmentu
            View view = inflater.inflate( R.layout.ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond__klucove_informacie_o_dochodkovych_fondoch__fragment, container, false );

            //----------------------------------------------------------------------------------------------------------------------

            //Inicializacia callback verzii premennych pre View Objekty triedy [ KlucoveInformacieODochodkovychFondochFragment ] (vyhladanie konkretnych View Objekov podla ID z [ view ])
            cvKIDFFond1Karta = (CardView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_karta);
            tvKIDFFond1PopisDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_popis_dochodkoveho_fondu);
            tvKIDFFond1NazovDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_nazov_dochodkoveho_fondu);

            cvKIDFFond2Karta = (CardView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_karta);
            tvKIDFFond2PopisDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_popis_dochodkoveho_fondu);
            tvKIDFFond2NazovDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_nazov_dochodkoveho_fondu);

            cvKIDFFond3Karta = (CardView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_karta);
            tvKIDFFond3PopisDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_popis_dochodkoveho_fondu);
            tvKIDFFond3NazovDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond3_nazov_dochodkoveho_fondu);

            cvKIDFFond4Karta = (CardView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_karta);
            tvKIDFFond4PopisDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_popis_dochodkoveho_fondu);
            tvKIDFFond4NazovDochodkovehoFondu = (TextView) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__fond4_nazov_dochodkoveho_fondu);

            swKIDFPotvrdenieOOboznameniSa = (MaterialSwitch) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa);

            bPokracovat = (Button) view.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat);

            //----------------------------------------------------------------------------------------------------------------------

            //Nastavenie popisov a nazvov DoChodkovych fondov pre MOZNOSTI
            tvKIDFFond1PopisDochodkovehoFondu.setText( sPopisyFondov[0] );
            // Each index pairs a description, a name and a key-information link for the same fund;
            // the order of the three ";" lists must match, or a card shows one fund and opens
            // another fund's link.
            tvKIDFFond1NazovDochodkovehoFondu.setText( sNazvyFondov[0] );
            tvKIDFFond2PopisDochodkovehoFondu.setText( sPopisyFondov[1] );
            tvKIDFFond2NazovDochodkovehoFondu.setText( sNazvyFondov[1] );
            tvKIDFFond3PopisDochodkovehoFondu.setText( sPopisyFondov[2] );
            tvKIDFFond3NazovDochodkovehoFondu.setText( sNazvyFondov[2] );
            tvKIDFFond4PopisDochodkovehoFondu.setText( sPopisyFondov[3] );
            tvKIDFFond4NazovDochodkovehoFondu.setText( sNazvyFondov[3] );

            //Kontrola, ci je povolene realizovat zmenu
            if ( sharedPreferences.getString( "povolene_realizovat_zmenu_parameter", null ).equals( "N" ) ) {

                //Update vlastnosti prvkov View
                cvKIDFFond1Karta.setEnabled( false );
                cvKIDFFond2Karta.setEnabled( false );
                cvKIDFFond3Karta.setEnabled( false );
                cvKIDFFond4Karta.setEnabled( false );
                swKIDFPotvrdenieOOboznameniSa.setEnabled( false );
                bPokracovat.setEnabled( false );

                //Zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ] - metoda z triedy [ KlucoveInformacieODochodkovychFondochFragment ]
                snackBarNotifier( sharedPreferences.getString( "povolene_realizovat_zmenu_notifikacia_popis", null ) );
            } //If

            //----------------------------------------------------------------------------------------------------------------------

            //Listener pre kliknutie na prvok [ CardView (Karta) ] pre Dochodkovy Fond c. 1 na View
            cvKIDFFond1Karta.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //Otvorenie klucovych informacii o fonde cez Browser
                    Intent browserIntentFond1 = new Intent( Intent.ACTION_VIEW );
                    // The URI comes from the third ";" list by the same index as the card; a
                    // device without a matching app throws ActivityNotFoundException, which is
                    // caught.
                    browserIntentFond1.setData( Uri.parse( sKlucoveInformacieODochodkovychFondoch[0] ) );
                    try {
                        startActivity( browserIntentFond1 );
                    } catch ( ActivityNotFoundException e ) {
                        e.printStackTrace();
                    }
                }
            });

            //Listener pre kliknutie na prvok [ CardView (Karta) ] pre Dochodkovy Fond c. 2 na View
            cvKIDFFond2Karta.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //Otvorenie klucovych informacii o fonde cez Browser
                    Intent browserIntentFond2 = new Intent( Intent.ACTION_VIEW );
                    browserIntentFond2.setData( Uri.parse( sKlucoveInformacieODochodkovychFondoch[1] ) );
                    try {
                        startActivity( browserIntentFond2 );
                    } catch ( ActivityNotFoundException e ) {
                        e.printStackTrace();
                    }
                }
            });

            //Listener pre kliknutie na prvok [ CardView (Karta) ] pre Dochodkovy Fond c. 3 na View
            cvKIDFFond3Karta.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //Otvorenie klucovych informacii o fonde cez Browser
                    Intent browserIntentFond3 = new Intent( Intent.ACTION_VIEW );
                    browserIntentFond3.setData( Uri.parse( sKlucoveInformacieODochodkovychFondoch[2] ) );
                    try {
                        startActivity( browserIntentFond3 );
                    } catch ( ActivityNotFoundException e ) {
                        e.printStackTrace();
                    }
                }
            });

            //Listener pre kliknutie na prvok [ CardView (Karta) ] pre Dochodkovy Fond c. 4 na View
            cvKIDFFond4Karta.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //Otvorenie klucovych informacii o fonde cez Browser
                    Intent browserIntentFond4 = new Intent( Intent.ACTION_VIEW );
                    browserIntentFond4.setData( Uri.parse( sKlucoveInformacieODochodkovychFondoch[3] ) );
                    try {
                        startActivity( browserIntentFond4 );
                    } catch ( ActivityNotFoundException e ) {
                        e.printStackTrace();
                    }
                }
            });

            //----------------------------------------------------------------------------------------------------------------------

            //Listener pre kliknutie na prvok [ BUTTON ( Pokracovat ) ] na View objektu [ R. layout. ]
            bPokracovat.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //With EDIT TEXT
                    if ( getActivity().getCurrentFocus() != null ) {

                        //Hide the keyboard
                        ( (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) ).hideSoftInputFromWindow( mCustomViewPager.getWindowToken(), 0 );

                        //Loses focus to an EDIT TEXT
                        getActivity().getCurrentFocus().clearFocus();
                    } //If

                    //----------------------------------------------------------------------------------------------------------------------

                    //Kontrola [ swKIDFPotvrdenieOOboznameniSa ], ak je [ true ]
                    if ( swKIDFPotvrdenieOOboznameniSa.isChecked() ) {

                        //Presun na Tab 1 ( setCurrentItem(1, true) )
                        mCustomViewPager.setCurrentItem( 1, true );

                    //[ swKIDFPotvrdenieOOboznameniSa ] je [ false ]
                    } else {

                        //Zobrazenie SnackBar s Informaciou
                        snackBarNotifier( "Žiadna hodnota nebola zmenená.\nNie je možné pokračovať." );
                    } //Else
                } //onClick(...)
            });
            return view;
        } //public View onCreateView(...)

        //----------------------------------------------------------------------------------------------------------------------

        //Metoda pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
        public void snackBarNotifier( String text ) {

            //Inicializacia premennych pre [ KlucoveInformacieODochodkovychFondochFragment ]

            //Premenne pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
            Snackbar snackBar = Snackbar.make( mCustomViewPager, text, Snackbar.LENGTH_LONG );
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();

            //----------------------------------------------------------------------------------------------------------------------

            //Nastavenie vlastnosti ViewGroup.MarginLayoutParams pre Margin SnackBar ([ left, top, right, bottom ])
            marginParams.setMargins( 24, 24, 24, 24 );

            //Vlastnosti View pre SnackBar
            View snackBarView = snackBar.getView();
            snackBarView.setBackground( getContext().getDrawable( R.drawable.snackbar_shape_background ) );
            snackBarView.setLayoutParams( marginParams );
            snackBarView.setZ( 200 );

            //Vlastnosti samotneho textu zo SnackBar
            TextView tv = (TextView) snackBarView.findViewById( R.id.snackbar_text );
            tv.setMaxLines( 20 );

            //----------------------------------------------------------------------------------------------------------------------

            //Zobrazenie SnackBar
            snackBar.setDuration( 4000 ).show();
        } //public void snackBarNotifier( String text )

        //----------------------------------------------------------------------------------------------------------------------
    } //public static class KlucoveInformacieODochodkovychFondochFragment extends Fragment

    //Vnorena trieda fragmentu [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
    public static class VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment extends Fragment {

        //Inicializacia privatnych atributov/premennych pre [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sCasovaZnamka;

        //Metoda [ readBundle() ] z parent Activity, ktora ziska Key-Value par a nastavi parameter [ Bundle ] Fragmentu
        private void readBundle( Bundle bundle ) {
            if ( bundle != null ) {

                //Ziskanie Key-Value paru z parent Activity
                sAplikacnyKluc = bundle.getString( "sAplikacnyKluc" );
                sSifrovaciKluc = bundle.getString( "sSifrovaciKluc" );
                sCasovaZnamka = bundle.getString( "sCasovaZnamka" );
            } //If
        } //private void readBundle( Bundle bundle )

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onCreate(...) pre fragment [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );

            //Nastavenie [ getArguments() ], teda parametrov [ Bundle ] pre Fragment [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
            readBundle( getArguments() );
        } //public void onCreate( Bundle savedInstanceState )

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onActivityCreated(...) pre fragment [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
        public void onActivityCreated( Bundle savedInstanceState ) {
            super.onActivityCreated( savedInstanceState );
        } //public void onActivityCreated(Bundle savedInstanceState)

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public void onResume() pre fragment [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
        public void onResume() {
            super.onResume();
        } //public void onResume()

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public View onCreateView(...) pre Fragment [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            //Inicializacia premennych pre [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]

            //Premenna pre ziskanie SharedPreferences [ getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE) ] z Application Context APLIKACIE (Vytvorenie referencie na aktualny stav SharedPreferences referencovanej triedy)
            SharedPreferences sharedPreferences = getContext().getSharedPreferences( "msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE );

            //----------------------------------------------------------------------------------------------------------------------

            //Premenne pre ziskany objektovy model dokumentu [ DOM ] pre XML [ R. layout. ] typ suboru a jeho pridruzeny kontext [ getContext() ] Fragmentu
            View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond__volba_znizenia_pomeru_majetku_garantovany_fond__fragment, container, false);

            //----------------------------------------------------------------------------------------------------------------------

            //Inicializacia callback verzii premennych pre View Objekty triedy [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ] (vyhladanie konkretnych View Objekov podla ID z [ view ])
            //MaterialSwitch
            swZnizeniePomeruMajetkuGarantovanyFond = (MaterialSwitch) view.findViewById(R.id.volba_znizenia_pomeru_majetku_garantovany_fond__znizenie_pomeru_majetku_garantovany_fond);

            //Button
            bPokracovat = (Button) view.findViewById(R.id.volba_znizenia_pomeru_majetku_garantovany_fond__pokracovat);

            //----------------------------------------------------------------------------------------------------------------------

            //Kontrola aktualnej hodnoty [ znizenie_pomeru_majetku_garantovany_fond ]
            if ( sharedPreferences.getString( "znizenie_pomeru_majetku_garantovany_fond", null ).equals( "1" ) ) {

                //Nastavenie [ swZnizeniePomeruMajetkuGarantovanyFond ]
                swZnizeniePomeruMajetkuGarantovanyFond.setChecked( true );

                //Deaktivacia [ swZnizeniePomeruMajetkuGarantovanyFond ]
                swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( false );

            //[ znizenie_pomeru_majetku_garantovany_fond ] nie je rovnake ako [ 1 ]
            } else {

                //Nastavenie [ swZnizeniePomeruMajetkuGarantovanyFond ]
                swZnizeniePomeruMajetkuGarantovanyFond.setChecked( false );
            } //Else

            //----------------------------------------------------------------------------------------------------------------------

            //Kontrola, ci je povolene realizovat zmenu
            if ( sharedPreferences.getString( "povolene_realizovat_zmenu_parameter", null ).equals( "N" ) ) {

                //Deaktivaciu [ swZnizeniePomeruMajetkuGarantovanyFond ]
                swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( false );
            } //If

            //----------------------------------------------------------------------------------------------------------------------

            //Listener pre kliknutie na prvok [ BUTTON ( Pokracovat ) ] na View objektu [ R. layout. ]
            bPokracovat.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    //With EDIT TEXT
                    if ( getActivity().getCurrentFocus() != null ) {

                        //Hide the keyboard
                        ( (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) ).hideSoftInputFromWindow( mCustomViewPager.getWindowToken(), 0 );

                        //Loses focus to an EDIT TEXT
                        getActivity().getCurrentFocus().clearFocus();
                    } //If

                    //----------------------------------------------------------------------------------------------------------------------

                    //Deaktivacia Submit prvkov
                    swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( false );
                    bPokracovat.setEnabled( false );

                    //Zobrazenie LinearLayout pre notifikacie o nahrati
                    llcNahravam.setVisibility( View.VISIBLE );

                    //----------------------------------------------------------------------------------------------------------------------

                    //Odoslanie a spracovanie requestu v samostatnom threade
                    JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch = new JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu().execute();
                } //onClick(...)
            });
            return view;
        } //public View onCreateView(...)

        //----------------------------------------------------------------------------------------------------------------------

        //Internal Class [ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu ] je AsyncTask, ktory provadza v pozadi prenos vybranych udajov medzi SERVEROM a Android APLIKACIOU
        private class JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu extends AsyncTask<String, String, JSONObject> {

            //Inicializacia premennych pre [ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu ]

            //Objekt ID, Plavajuci kluc, Odtlacok klucov a verzia Aplikacie
            private String objektId = String.valueOf( System.nanoTime() );
            private String plavajuciKluc = String.valueOf( System.nanoTime() );
            /**
             * The fingerprint is a hash of plavajuciKluc joined with the activity's current
             * sSifrovaciKluc, so it follows a key later changed in the activity field.
             */
            private String odtlacokKlucov = HashSalt.getHash( plavajuciKluc + ( (ActivityZnizeniePomeruMajetkuGarantovanyFond) getActivity() ).sSifrovaciKluc );
            private String aplikaciaVerzia = "1.0.62";

            //Hodnoty pre URL, PARAMS a pomocne premenne pre hodnoty
            private String znizeniePomeruMajetkuGarantovanyFond;
            private String url;
            private String params;

            //----------------------------------------------------------------------------------------------------------------------

            //Ziska referencovane hodnoty pre PUBLIC verziu [ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu() ] triedy
            public JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu() {

                //Kontrola aktualnej hodnoty [ swZnizeniePomeruMajetkuGarantovanyFond ]
                if ( swZnizeniePomeruMajetkuGarantovanyFond.isChecked() ) {

                    //[ swZnizeniePomeruMajetkuGarantovanyFond ] je [ true ]
                    znizeniePomeruMajetkuGarantovanyFond = "1";
                } //If

                //[ swZnizeniePomeruMajetkuGarantovanyFond ] je [ false ]
                else {
                    znizeniePomeruMajetkuGarantovanyFond = "0";
                } //Else

                //Hodnoty URL a PARAMS - internam modul [ APLIKACIE ] pre [ Volba Znizenia Pomeru Majetku Garantovany Fond ]
                url = "ziadost_o_zmenu_zmluvy_o_sds/znizenie_pomeru_majetku_garantovany_fond/volba_znizenia_pomeru_majetku_garantovaneho_fondu__fragment.php";
                // The values are joined into the form body without URL encoding, so a value with
                // "&" or "=" would split into extra fields. sCasovaZnamka is read from preferences
                // with default null, which is written as the text "null".
                params = "objekt_id=" + objektId + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + plavajuciKluc + "&odtlacok_klucov=" + odtlacokKlucov + "&aplikacia_verzia=" + aplikaciaVerzia + "&casova_znamka=" + sCasovaZnamka + "&znizenie_pomeru_majetku_garantovany_fond=" + znizeniePomeruMajetkuGarantovanyFond;
            } //public JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu()

            //----------------------------------------------------------------------------------------------------------------------

            @Override
            protected void onPreExecute() {

                //Disable and block Activity user interface [ ( nastavenie Fragment aktivity uzivatelskeho rozhrania na neaktivne ) ]
                getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );

                //Predvykonavany kod pre [ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu ] triedu Taskov
                super.onPreExecute();
            } //protected void onPreExecute()

            //----------------------------------------------------------------------------------------------------------------------

            @Override
            protected JSONObject doInBackground( String... strings ) {

                //Spustenie zoznamu operacii pre spracovanie JSON payload (request/response)
                JSONParser jsonParser = new JSONParser();

                //Inicializacia premennej pre ziskane data z JSON Response (spracovana odpoved volana metody spracovania)
                JSONObject json = null;

                try {

                    //Pokus o ziskanie spracovanej JSON Response, ak je response vysledok volania metody jsonParser.getJSONFromUrl(. . .) a hodnoty Request Method, URL, a PARAMS
                    json = jsonParser.getJSONFromUrl( url, "POST", params );
                } catch ( MalformedURLException e ) {

                    //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                    e.printStackTrace();
                } catch ( URISyntaxException e ) {

                    //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                    e.printStackTrace();
                } //catch

                //Navrat JSON Objektu po ukonceni spracovania JSON na pozadi
                return json;
            } //protected JSONObject doInBackground(String... strings)

            //----------------------------------------------------------------------------------------------------------------------

            protected void onPostExecute( JSONObject json ) {
                super.onPostExecute( json );
                if ( getActivity() == null ) return;

                try {

                    //Kontrola dokoncenia vykonavania a vymeny requestu a response s TIMEOUTOM
                    if ( (json == null) || ( json.toString().contains("bez_pripojenia") ) ) {

                        //Nastavenia prvkov na View
                        swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( true );
                        bPokracovat.setEnabled( true );

                        //Zobrazenie oznamenia o chybe nepripojenia
                        alertDialogNotifier( "Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "" );
                    }

                    //Vykonavanie a vymena requestu a response s TIMEOUTOM prebehlo OK
                    else {

                        //Sformovanie nacitaneho jsonOBJ do JSONARRAY s pridruzeny OBJEKT ID
                        JSONArray jsonArrayVstup = json.getJSONObject( objektId ).getJSONArray("data");

                        //Filtrovanie vsetkych prvkov JSONARRAY
                        for ( int i = 0; i < jsonArrayVstup.length(); i = i + 1 ) {

                            //Premenna pre konkretny index v JSONARRAY [ JSONOBJECT ]
                            JSONObject jsonObject = jsonArrayVstup.getJSONObject( i );

                            //Hodnota Statusu - vysledok volaneho web modulu pre [ Volba Znizenia Pomeru Majetku Garantovany Fond ]
                            if ( jsonObject.getString( "status" ).equals( "ok" ) ) {

                                //Uzavretie Aktivity
                                getActivity().finish();
                            }

                            //Hodnota Statusu - vysledok volaneho web modulu pre [ Volba Znizenia Pomeru Majetku Garantovany Fond ]
                            else if ( jsonObject.getString( "status" ).equals( "oznamenie" ) ) {

                                //Nastavenia prvkov na View
                                swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( true );
                                bPokracovat.setEnabled( true );

                                //Zobrazenie DialogBox s Informaciou
                                alertDialogNotifier(jsonObject.getString( "notifikacia_nadpis" ), jsonObject.getString( "notifikacia_popis" ), jsonObject.getString( "akcia_typ" ), jsonObject.getString( "akcia_popisok" ), jsonObject.getString( "akcia_uri" ));
                            }

                            //Hodnota Statusu - vysledok volaneho web modulu pre [ Volba Znizenia Pomeru Majetku Garantovany Fond ]
                            else if ( jsonObject.getString( "status" ).equals( "deaktivacia" ) ) {

                                //Uzavretie vsetkych Aktivit
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                getActivity().finish();
                            } //Else If
                        } //For
                    } //Vykonavanie a vymena requestu a response s TIMEOUTOM prebehlo OK
                } //try

                //----------------------------------------------------------------------------------------------------------------------

                //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                catch ( JSONException e ) {

                    //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                    e.printStackTrace();

                    //Nastavenia prvkov na View
                    swZnizeniePomeruMajetkuGarantovanyFond.setEnabled( true );
                    bPokracovat.setEnabled( true );

                    //Zobrazenie DialogBox s Informaciou
                    alertDialogNotifier( "Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "" );
                } // Catch (JSONException e)

                //Skrytie LinearLayout pre notifikacie o nahrati
                llcNahravam.setVisibility( View.GONE );

                //Enable and unblock Activity user interface [ ( nastavenie Fragment aktivity uzivatelskeho rozhrania na aktivne ) ]
                getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
            } //protected void onPostExecute(JSONObject json)

            //----------------------------------------------------------------------------------------------------------------------

            //Metoda pre zobrazenie DialogBox s Informaciou
            public void alertDialogNotifier( String title, String message, String action, String nachText, String uri ) {

                //Zobrazenie DialogBox s Informaciou
                if ( !action.isEmpty() ) {
                    new MaterialAlertDialogBuilder( mCustomViewPager.getContext() )
                            .setTitle( title )
                            .setMessage( "\n" + message )
                            .setNeutralButton( nachText, new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    try {

                                    //Rozpracovanie jednotlivych moznosti akcie
                                    if ( action.equals( "market__web" ) ) {

                                        //Rozpracovanie viacerych URI
                                        String uriXY[] = uri.split( ";" );

                                        //Metoda riesenia - Market
                                        try {
                                            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriXY[0].toString() ) ) );
                                        }

                                        //Metoda riesenia - WEB
                                        catch ( ActivityNotFoundException e ) {
                                            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriXY[1].toString() ) ) );
                                        } //Catch (ActivityNotFoundException e)
                                    } //If

                                    //Otvorenie URI v BROWSER
                                    else if ( action.equals( "web" ) ) {
                                        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uri.toString() ) ) );
                                    } //Else if

                                    //Otvorenie URI v MAIL
                                    else if ( action.equals( "mailto" ) ) {
                                        // For "mailto" and "tel" the server sends only the address
                                        // or number, and the scheme prefix is added here.
                                        startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + uri.toString() ) ) );
                                    } //Else if

                                    //Otvorenie URI v PHONE APP
                                    else if ( action.equals( "tel" ) ) {
                                        startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + uri.toString() ) ) );
                                    } //Else If
                                    } catch ( ActivityNotFoundException e ) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton( "Ok", null )
                            .show();
                } //If

                //Zobrazenie DialogBox s Informaciou bez BUTTON Akcie
                else {
                    new MaterialAlertDialogBuilder( mCustomViewPager.getContext() )
                            .setTitle( title )
                            .setMessage( "\n" + message )
                            .setPositiveButton( "Ok", null )
                            .show();
                } //Else
            } //public void alertDialogNotifier( String title, String message, String action, String nachText, String uri )

            //----------------------------------------------------------------------------------------------------------------------
        } //private class JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFondu extends AsyncTask<String, String, JSONObject>

        //----------------------------------------------------------------------------------------------------------------------

        //Metoda pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
        public void snackBarNotifier( String text ) {

            //Inicializacia premennych pre [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment ]

            //Premenne pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
            Snackbar snackBar = Snackbar.make( mCustomViewPager, text, Snackbar.LENGTH_LONG );
            ViewGroup.MarginLayoutParams marginParams = ( ViewGroup.MarginLayoutParams ) snackBar.getView().getLayoutParams();

            //----------------------------------------------------------------------------------------------------------------------

            //Nastavenie vlastnosti ViewGroup.MarginLayoutParams pre Margin SnackBar ([ left, top, right, bottom ])
            marginParams.setMargins( 24, 24, 24, 24 );

            //Vlastnosti View pre SnackBar
            View snackBarView = snackBar.getView();
            snackBarView.setBackground( getContext().getDrawable( R.drawable.snackbar_shape_background ) );
            snackBarView.setLayoutParams( marginParams );
            snackBarView.setZ(200);

            //Vlastnosti samotneho textu zo SnackBar
            TextView tv = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
            tv.setMaxLines(20);

            //----------------------------------------------------------------------------------------------------------------------

            //Zobrazenie SnackBar
            snackBar.setDuration(4000).show();
        } //public void snackBarNotifier( String text )

        //----------------------------------------------------------------------------------------------------------------------
    } //public static class VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment extends Fragment

    //----------------------------------------------------------------------------------------------------------------------

    //Vnorena trieda [ SectionsPagerAdapter ] - trieda pre fragmenty jednotlivych obrazoviek v ramci [ CustomViewPager ]
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        //Premenna pre definovanie poctu obrazoviek, ktore budu riadene CustomViewPager
        private int NUM_ITEMS = 2;

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public SectionsPagerAdapter(...) pre SectionsPagerAdapter(...) metodu
        public SectionsPagerAdapter(FragmentManager parentFragmentManager) {
            super(parentFragmentManager);
        } //public SectionsPagerAdapter( FragmentManager parentFragmentManager )

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public int getCount() pre SectionsPagerAdapter(...) metodu
        @Override
        public int getCount() {

            //Vratenie poctu potrebnych tabov
            return NUM_ITEMS;
        } //public int getCount()

        //----------------------------------------------------------------------------------------------------------------------

        //Prepe public Fragment getItem( int position ) pre SectionsPagerAdapter(...) metodu
        @Override
        public Fragment getItem(int position) {

            //Zakladne nastavenie pridruzeneho fragmentu k custom viewpageru pre prislusny tab
            Fragment f = null;

            //Vytvorenie a napnutie [ Bundle ] objektu pre fragmenty v ramci jednotlivych tabov [.getArguments()]
            Bundle bundle = new Bundle();

            //Param. pre dalsie fragmenty v aplikacii u noveho [ Bundle ]
            bundle.putString( "sAplikacnyKluc", sAplikacnyKluc );
            bundle.putString( "sSifrovaciKluc", sSifrovaciKluc );
            bundle.putString( "sCasovaZnamka", sCasovaZnamka );

            //Menu pre pozicie jednotlivych tabov a priradenie prislusnych fragmentov
            //Pozitia Tabu : 0 ( Nahlad fondov )
            switch ( position ) {
                case 0:

                    //Zakladne nastavenie parametrov pre [ KlucoveInformacieODochodkovychFondochFragment() ]
                    f = new KlucoveInformacieODochodkovychFondochFragment();
                    break;

                //Pozitia Tabu : 1 ( Znizenie pomeru majetku garantovany fond )
                case 1:

                    //Zakladne nastavenie parametrov pre [ VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment() ]
                    f = new VolbaZnizeniaPomeruMajetkuGarantovanehoFonduFragment();

                    //Nastavenie pomoctou parametra [ Bundle ] pre Fragment
                    f.setArguments( bundle );
                    break;
            } //Switch

            //----------------------------------------------------------------------------------------------------------------------

            //Vratenie objektu pre viewpager
            return f;
        } //public Fragment getItem( int position )

        //----------------------------------------------------------------------------------------------------------------------
    } //public class SectionsPagerAdapter extends FragmentPagerAdapter

    //----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicializacia premennych pre [ Activity ZnizeniePomeruMajetkuGarantovanyFond ]

        //SharedPreferences pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ]
        //Pre [ isAuthenticated ]
        SharedPreferences sharedPreferencesZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
        Boolean bAutentifikovany = sharedPreferencesZakladnaObrazovka.getBoolean( "autentifikovany", false );

        //Ak sa uzivatel prihlasil prostrednictvom pristupov APLIKACIE
        if ( bAutentifikovany ) {

            //SQLite DATABASE pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ] a jeho pridruzene tabulky
            SQLiteDatabase db = openOrCreateDatabase( "msporitel", this.MODE_PRIVATE, null );

            //Kurzor pre tabulky [ konto_sporitela ]
            Cursor c = db.rawQuery( "SELECT * FROM konto_sporitela", null );

            //Ziskanie informacii z Kurzora [ konto_sporitela ]
            while ( c.moveToNext() ) {
                // getColumnIndex returns -1 for a missing column and getString then throws, so the
                // table must have both columns.
                sAplikacnyKluc = c.getString( c.getColumnIndex( "aplikacny_kluc" ) );
                sSifrovaciKluc = c.getString( c.getColumnIndex( "sifrovaci_kluc" ) );
            } //While

            //Uzavretie SQLite DB
            db.close();
        } //Ak sa uzivatel prihlasil prostrednictvom pristupov [ APLIKACII ]

        //Uzivatel sa neprihlasil prostrednictvom pristupov [ APLIKACII ]
        else {
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        } //Else

        //----------------------------------------------------------------------------------------------------------------------

        //SharedPreferences pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ]
        //Pre parametre - [ ZiadostOZmenuZmluvy ]
        SharedPreferences sharedPreferencesZmenaParametrov = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE);
        // A missing "casova_znamka" leaves sCasovaZnamka null, which the request later sends as
        // the text "null".
        sCasovaZnamka = sharedPreferencesZmenaParametrov.getString( "casova_znamka", null );

        //Pre parametre - [ ZnizeniePomeruMajetkuGarantovanyFond ]
        SharedPreferences sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE);
        // The three values are split on ";" and read by index 0 to 3 in the first fragment, so
        // each preference must hold at least four entries or onCreateView throws
        // ArrayIndexOutOfBoundsException. A missing key returns null and split then throws
        // NullPointerException, so these keys must be written before this activity starts.
        sPopisyFondov = sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond.getString( "mozne_hodnoty_pre_popisy_fondov", null ).split(";");
        sNazvyFondov = sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond.getString( "mozne_hodnoty_pre_nazvy_fondov", null ).split(";");
        sKlucoveInformacieODochodkovychFondoch = sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond.getString( "mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", null ).split( ";" );

        //----------------------------------------------------------------------------------------------------------------------

        //Nastavenie View pre aktualnu [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
        setContentView(R.layout.ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond__activity);

        //Nastavenie Navigation Icon pre Toolbar Aktivity
        Toolbar toolbar = findViewById(R.id.zmena_znizenia_pomeru_majetku__activity__toolbar);
        toolbar.setNavigationIcon( R.drawable.ic_arrow_left );
        setSupportActionBar( toolbar );

        //Inicializacia Activty - Custom Viewpager
        //Create the adapter that will return a fragment for each section of the app
        mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );

        //----------------------------------------------------------------------------------------------------------------------

        //Up of the ViewPager with the sections adapter
        mCustomViewPager = findViewById(R.id.zmena_znizenia_pomeru_majetku__activity__customViewPager);
        mCustomViewPager.setAdapter( mSectionsPagerAdapter );

        //----------------------------------------------------------------------------------------------------------------------

        //Deaktivacia SCROLL na aktualnom CustomViewPager
        mCustomViewPager.disableScroll( true );

        //----------------------------------------------------------------------------------------------------------------------

        //Prvok pre notifikaciu o nahravani v Activity
        llcNahravam = (LinearLayoutCompat) findViewById(R.id.zmena_znizenia_pomeru_majetku__activity__linearLayoutCompatNahravam);
    } //protected void onCreate(Bundle savedInstanceState)

    //----------------------------------------------------------------------------------------------------------------------

    //Prepe public void onResume() pre [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
    public void onResume() {
        super.onResume();

        //Kontrola uplynutia casu pre automaticky Logout
        if ( LogoutTimer.logout( this ) ) {

            //Uzavretie potrebnych Actvity pri vykonavani LOGOUT [ ] zo System
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();

            //Uzavretie tejto Aktivity
            finish();
        } //Logout

        //----------------------------------------------------------------------------------------------------------------------

        //Kontrola [ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch ] a jeho aktualny stav vykonavania
        if ( ( JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch != null ) && ( JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch.getStatus() == AsyncTask.Status.RUNNING ) ) {
        } //If

        //[ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch ] uz spravil svoje, takze sa moze pristupit k dalsiemu postupu
        else {

            //Ziskanie parametrov z SharedPreferences
            //SharedPreferences pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ]
            SharedPreferences sharedPreferencesCpmZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);
            Boolean bAutentifikovanyCpmActivity = sharedPreferencesCpmZakladnaObrazovka.getBoolean( "autentifikovany", false );

            //----------------------------------------------------------------------------------------------------------------------

            //Ak sa uzivatel prihlasil prostrednictvom pristupov [ APLIKACII ]
            if ( bAutentifikovanyCpmActivity ) {

                //SQLite DATABASE pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ] a jeho pridruzene tabulky
                SQLiteDatabase dbDocasnyObsah = openOrCreateDatabase( "msporitel", this.MODE_PRIVATE, null );

                //Kurzor pre tabulky [ konto_sporitela ]
                Cursor c = dbDocasnyObsah.rawQuery( "SELECT * FROM konto_sporitela", null );

                //Ziskanie informacii z Kurzora [ konto_sporitela ]
                while ( c.moveToNext() ) {
                    sAplikacnyKluc = c.getString( c.getColumnIndex( "aplikacny_kluc" ) );
                    sSifrovaciKluc = c.getString( c.getColumnIndex( "sifrovaci_kluc" ) );
                } //While

                //----------------------------------------------------------------------------------------------------------------------

                //Uzavretie SQLite DB
                dbDocasnyObsah.close();

                //----------------------------------------------------------------------------------------------------------------------

                //Spustenie modulu pre [ Konsolidaciu Udajov APLIKACIE ] - trieda [ JSONParseKonsolidaciaUdajovAplikacie ]
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } //Ak sa uzivatel prihlasil prostrednictvom pristupov [ APLIKACII ]

            //Uzivatel sa neprihlasil prostrednictvom pristupov [ APLIKACII ]
            else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            } //Else
        } //[ JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch ] uz spravil svoje, takze sa moze pristupit k dalsiemu postupu
    } //public void onResume()

    //----------------------------------------------------------------------------------------------------------------------

    //Prepe public void onPause() pre [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
    public void onPause() {
        super.onPause();

        //Vykonanie metody pre nastavenia casovacu
        LogoutTimer.setTimestamp();
    } //public void onPause()

    //----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onStop() {
        super.onStop();
    } //public void onStop()

    //----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
    } //public void onDestroy()

    //----------------------------------------------------------------------------------------------------------------------

    //Prepe public boolean onOptionsItemSelected( MenuItem item ) pre [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        if ( id == android.R.id.home) {
            onBackPressed();
        } //If
        // Every menu item is reported as handled, so no item is passed on to the default handling.
        return true;
    } //public boolean onOptionsItemSelected( MenuItem item )

    //----------------------------------------------------------------------------------------------------------------------

    //Prepe public void onBackPressed() pre [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
    public void onBackPressed() {

        //Inicializacia premennych pre [ Activity ZnizeniePomeruMajetkuGarantovanyFond ]

        //SharedPreferences pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ]
        //Pre parametre - [ ZnizeniePomeruMajetkuGarantovanyFond ]
        SharedPreferences sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__znizenie_pomeru_majetku_garantovany_fond", Context.MODE_PRIVATE);

        //Pri prebiehajucej komunikacii so SERVEROM
        if ( ( JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch != null ) && ( JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch.getStatus() == AsyncTask.Status.RUNNING ) ) {
        } //If

        //Pri ukonceni operacii so SERVEROM
        else {

            //Ak je aktualny Tab [ SLIDER 0 ( KlucoveInformacieODochodkovychFondochFragment ) ]
            if ( mCustomViewPager.getCurrentItem() == 0 ) {

                //Potvrdenie o oboznameni sa nie je zapnute
                if ( !swKIDFPotvrdenieOOboznameniSa.isChecked() ) {
                    finish();
                } //If

                //Potvrdenie o oboznameni sa je zapnute
                else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    finish();
                                }
                            })
                            .setNegativeButton( "Nie", null )
                            .show();
                } //Else
            } //If

            //Ak je aktualny Tab [ SLIDER 1 ( ZnizeniePomeruMajetkuGarantovanyFond ) ]
            else if ( mCustomViewPager.getCurrentItem() == 1 ) {

                //Hodnota swZnizeniePomeruMajetkuGarantovanyFond sa nezmenila oproti ulozenej hodnote
                if ( ( ( swZnizeniePomeruMajetkuGarantovanyFond.isChecked() ) && ( sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond.getString( "znizenie_pomeru_majetku_garantovany_fond", null ).equals( "1" ) ) ) || ( ( !swZnizeniePomeruMajetkuGarantovanyFond.isChecked() ) && ( sharedPreferencesZnizeniePomeruMajetkuGarantovanyFond.getString( "znizenie_pomeru_majetku_garantovany_fond", null ).equals( "0" ) ) ) )
                {
                    finish();
                } //If

                //Hodnota swZnizeniePomeruMajetkuGarantovanyFond sa zmenila
                else {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    finish();
                                }
                            })
                            .setNegativeButton( "Nie", null )
                            .show();
                } //Else
            } //Else If
        } //Else
    } //public void onBackPressed()

    //----------------------------------------------------------------------------------------------------------------------

    //Metoda pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
    public void snackBarNotifier( String text, String akcia, String akciaText, String uri ) {

        //Premenne pre zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
        Snackbar snackBar = Snackbar.make( mCustomViewPager, text, Snackbar.LENGTH_LONG );
        ViewGroup.MarginLayoutParams marginParams = ( ViewGroup.MarginLayoutParams ) snackBar.getView().getLayoutParams();

        //----------------------------------------------------------------------------------------------------------------------

        //Nastavenie vlastnosti ViewGroup.MarginLayoutParams pre Margin SnackBar ([ left, top, right, bottom ])
        marginParams.setMargins( 24, 24, 24, 24 );

        //Vlastnosti View pre SnackBar
        View snackBarView = snackBar.getView();
        snackBarView.setBackground( getDrawable( R.drawable.snackbar_shape_background ) );
        snackBarView.setLayoutParams( marginParams );
        snackBarView.setZ( 200 );

        //Vlastnosti samotneho textu zo SnackBar
        TextView tv = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setMaxLines(20);

        //Zobrazenie AKCIE
        if ( !akcia.isEmpty() ) {
            snackBar.setAction( akciaText, new SnackBarNotifierActionListener( akcia, uri ) )
                    .setDuration( 4000 )
                    .show();
        } //If

        //Zobrazenie SnackBar
        else {
            snackBar.setDuration( 4000 ).show();
        } //Else
    } //public void snackBarNotifier( String text, String akcia, String akciaText, String uri )

    //----------------------------------------------------------------------------------------------------------------------

    //Trieda pre [ SnackBarNotifierActionListener ]
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        private String akcia;
        private String uri;

        //Konstruktor triedy [ SnackBarNotifierActionListener ]
        public SnackBarNotifierActionListener(String akcia, String uri) {
            this.akcia = akcia;
            this.uri = uri;
        } //public SnackBarNotifierActionListener(String akcia, String uri)

        public void onClick( View v ) {
            try {

            //Rozpracovanie jednotlivych moznosti akcie
            if ( akcia.equals( "market__web" ) ) {

                //Rozpracovanie viacerych URI
                String uriXY[] = uri.split( ";" );

                //Metoda riesenia - Market
                try {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriXY[0].toString() ) ) );
                } //Try

                //Metoda riesenia - WEB
                catch ( ActivityNotFoundException e ) {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriXY[1].toString() ) ) );
                } //Catch (ActivityNotFoundException e)
            } //If

            //Otvorenie URI v BROWSER
            else if ( akcia.equals( "web" ) ) {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uri.toString() ) ) );
            } //Else if

            //Otvorenie URI v MAIL
            else if ( akcia.equals( "mailto" ) ) {
                startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + uri.toString() ) ) );
            } //Else if

            //Otvorenie URI v PHONE APP
            else if ( akcia.equals( "tel" ) ) {
                startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + uri.toString() ) ) );
            } //Else If
            } catch ( ActivityNotFoundException e ) {
                e.printStackTrace();
            }
        } //public void onClick(View v)

        //----------------------------------------------------------------------------------------------------------------------
    } //public class SnackBarNotifierActionListener

    //----------------------------------------------------------------------------------------------------------------------

    //Class [ JSONParseKonsolidaciaUdajovAplikacie ] je AsyncTask, ktory provadza v pozadi prenos vybranych udajov medzi SERVEROM a Android APLIKACIOU
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        //Inicializacia premennych pre [ JSONParseKonsolidaciaUdajovAplikacie ]

        //Objekt ID, Plavajuci kluc a Odtlacok klucov
        private String objektId = String.valueOf( System.nanoTime() );
        /**
         * The fingerprint uses sSifrovaciKluc as it is when the task is built, which onResume has
         * just reloaded from the database.
         */
        private String plavajuciKluc = String.valueOf( System.nanoTime() );
        private String odtlacokKlucov = HashSalt.getHash( plavajuciKluc + sSifrovaciKluc );

        //Hodnoty pre URL, PARAMS a pomocne premenne pre hodnoty
        private String url;
        private String params;

        //----------------------------------------------------------------------------------------------------------------------

        //Ziska referencovane hodnoty pre PUBLIC verziu [ JSONParseKonsolidaciaUdajovAplikacie() ] triedy
        public JSONParseKonsolidaciaUdajovAplikacie() {

            //Hodnoty URL a PARAMS - internam modul [ APLIKACIE ]
            url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
            params = "objekt_id=" + objektId + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + plavajuciKluc + "&odtlacok_klucov=" + odtlacokKlucov;
        } //public JSONParseKonsolidaciaUdajovAplikacie()

        //----------------------------------------------------------------------------------------------------------------------

        @Override
        protected void onPreExecute() {

            //Predvykonavany kod pre [ JSONParseKonsolidaciaUdajovAplikacie ] triedu Taskov
            super.onPreExecute();
        } //protected void onPreExecute()

        //----------------------------------------------------------------------------------------------------------------------

        @Override
        protected JSONObject doInBackground( String... strings ) {

            //Spustenie zoznamu operacii pre spracovanie JSON payload (request/response)
            JSONParser jsonParser = new JSONParser();

            //Inicializacia premennej pre ziskane data z JSON Response (spracovana odpoved volana metody spracovania)
            JSONObject json = null;

            try {

                //Pokus o ziskanie spracovanej JSON Response, ak je response vysledok volania metody jsonParser.getJSONFromUrl(. . .) a hodnoty Request Method, URL, a PARAMS
                json = jsonParser.getJSONFromUrl( url, "POST", params );
            } catch ( MalformedURLException e ) {

                //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                e.printStackTrace();
            } catch ( URISyntaxException e ) {

                //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                e.printStackTrace();
            } //catch

            //Navrat JSON Objektu po ukonceni spracovania JSON na pozadi
            return json;
        } //protected JSONObject doInBackground(String... strings)

        //----------------------------------------------------------------------------------------------------------------------

        protected void onPostExecute( JSONObject json ) {
            super.onPostExecute( json );

            //Vykonavanie a vymena requestu a response s TIMEOUTOM
            if ( !( ( json == null ) || ( json.toString().contains("bez_pripojenia") ) ) ) {
                try {

                    //Sformovanie nacitaneho jsonOBJ do JSONARRAY s pridruzeny OBJEKT ID
                    JSONArray jsonArrayVstup = json.getJSONObject( objektId ).getJSONArray("data");

                    //Filtrovanie vsetkych prvkov JSONARRAY
                    for ( int i = 0; i < jsonArrayVstup.length(); i = i + 1 ) {

                        //Premenna pre konkretny index v JSONARRAY [ JSONOBJECT ]
                        JSONObject jsonObject = jsonArrayVstup.getJSONObject( i );

                        //Hodnota Statusu - vysledok volaneho web modulu pre [ Sprava Aplikacie ]
                        if ( jsonObject.getString( "status" ).equals( "ok" ) ) {

                            //SQLite DATABASE pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ] a jeho pridruzene tabulky
                            SQLiteDatabase db = openOrCreateDatabase( "msporitel", Context.MODE_PRIVATE, null );

                            //Zapis informacii do [ konto_sporitela ]
                            db.execSQL( "UPDATE konto_sporitela SET meno_sporitela = ?", new Object[] { jsonObject.getString( "meno_sporitela" ) } );

                            //Uzavretie SQLite DB
                            db.close();
                        } //If

                        //Hodnota Statusu - vysledok volaneho web modulu pre [ Sprava Aplikacie ]
                        else if ( jsonObject.getString( "status" ).equals( "oznamenie" ) ) {

                            //Oznamenie pre konkretny modul
                            String oznamenieModulPole[] = jsonObject.getString( "notifikacia_pre_modul" ).split( ";" );
                            // The notice is shown only when this module's name is one of the
                            // ";"-separated entries of "notifikacia_pre_modul"; other modules'
                            // notices are ignored.
                            if ( Arrays.asList( oznamenieModulPole ).contains( "znizenie_pomeru_majetku_garantovany_fond") ) {

                                //Zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ] s parametrami
                                snackBarNotifier( jsonObject.getString( "notifikacia_popis" ), jsonObject.getString( "akcia_typ" ), jsonObject.getString( "akcia_popisok" ), jsonObject.getString( "akcia_uri" ) );
                            } //If
                        } //Else If

                        //Hodnota Statusu - vysledok volaneho web modulu pre [ Sprava Aplikacie ]
                        else if ( jsonObject.getString( "status" ).equals( "zmena" ) ) {

                            //Aktualizuj parametre v SQLite
                            //SQLite DATABASE pre [ this ( ActivityZnizeniePomeruMajetkuGarantovanyFond ) ] a jeho pridruzene tabulky
                            SQLiteDatabase db = openOrCreateDatabase( "msporitel", Context.MODE_PRIVATE, null );

                            //Zapis informacii do [ konto_sporitela ]
                            db.execSQL( "UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[] { jsonObject.getString( "sifrovaci_kluc" ), jsonObject.getString( "meno_sporitela" ) } );

                            //Uzavretie SQLite DB
                            db.close();

                            //Zapis do parametra Aktivity
                            sSifrovaciKluc = jsonObject.getString( "sifrovaci_kluc" );

                            //Zobrazenie SnackBar pre zasielanie [ sprav ] v [ APLIKACII ]
                            snackBarNotifier( jsonObject.getString( "notifikacia_popis" ), "", "", "" );
                        } //Else If

                        //Hodnota Statusu - vysledok volaneho web modulu pre [ Sprava Aplikacie ]
                        else if ( jsonObject.getString( "status" ).equals( "deaktivacia" ) ){

                            //Uzavretie [ ActivityDochodkovyUcet, ActivityZiadostOZmenuZmluvyOSds ] a [ ActivityZnizeniePomeruMajetkuGarantovanyFond ]
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                            ActivityZnizeniePomeruMajetkuGarantovanyFond.this.finish();
                        } //Else If
                    } //Filtrovanie vsetkych prvkov JSONARRAY
                } //try

                //----------------------------------------------------------------------------------------------------------------------

                //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                catch ( JSONException e ) {

                    //Zachytenie vynimky a zapis exception detailu [ e ] do System Log
                    e.printStackTrace();
                } // Catch (JSONException e)
            } //Vykonavanie a vymena requestu a response s TIMEOUTOM
        } //protected void onPostExecute(JSONObject json)

        //----------------------------------------------------------------------------------------------------------------------
    } //private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
}//public class ActivityZnizeniePomeruMajetkuGarantovanyFond extends AppCompatActivity
