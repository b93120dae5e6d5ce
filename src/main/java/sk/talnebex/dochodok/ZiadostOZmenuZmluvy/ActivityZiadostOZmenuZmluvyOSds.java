/*
 * Drives the contract-change request screen: a single pager page of module cards, with swiping
 * turned off. Tapping a card runs JSONParseUdajeModulu, which POSTs that module's request, copies
 * the returned fields into the module's preferences and then starts the module's activity. On each
 * resume, unless a module fetch is running, the account keys are reread from konto_sporitela and
 * JSONParseKonsolidaciaUdajovAplikacie refreshes the saver's name, the encryption key and the
 * notices. While the stored module task is RUNNING, back presses, new card taps and consolidation
 * are skipped, and the window ignores touches. Sessions that are not authenticated use the
 * demo-verzia keys instead of the database.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.ArrayList;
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
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.AdresaTrvalehoPobytu.ActivityAdresaTrvalehoPobytu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyDobrovolnePrispevky.ActivityDochodkoveFondyDobrovolnePrispevky;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyPovinnePrispevky.ActivityDochodkoveFondyPovinnePrispevky;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.KorespondencnaAdresa.ActivityKorespondencnaAdresa;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.MarketingoveSuhlasy.ActivityMarketingoveSuhlasy;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.ActivityOpravneneOsoby;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OsobneUdaje.ActivityOsobneUdaje;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.VypisZOsobnehoDochodkovehoUctu.ActivityVypisZOsobnehoDochodkovehoUctu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ZnizeniePomeruMajetkuGarantovanyFond.ActivityZnizeniePomeruMajetkuGarantovanyFond;

/**
 * Žiadosť o zmenu zmluvy o SDS: one pager page listing the nine modules. Before a module opens, its data is asked
 * for at ziadost_o_zmenu_zmluvy_o_sds/<modul>__activity.php and stored in the preferences
 * msporitel__ziadost_o_zmenu_zmluvy__<modul> under the keys the module reads. The screen stays open under the
 * modules, which finish it through aActivity on logout or deactivation.
 */
public class ActivityZiadostOZmenuZmluvyOSds extends AppCompatActivity {

    /**
     * Overwritten by every onCreate, so it refers to the most recently created instance of this
     * screen.
     */
    public static Activity aActivity;

    /**
     * Holds the latest consolidation task that onResume started.
     */
    public static AsyncTask<String,String,JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    /**
     * Latest module fetch. While its status is RUNNING, onResume skips consolidation,
     * onBackPressed ignores back and otvoritModul drops new taps, so only one module request runs
     * at a time.
     */
    public static AsyncTask<String,String,JSONObject> JSONParseUdajeModuluAsyncFetch;

    // Init app protected variables.
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000", sCasovaZnamka = null;

    // Init custom ViewPager.
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the snackbar and the dialog action can use it as their anchor view.
     */
    private static CustomViewPager mCustomViewPager;

    // Init trigger views.
    public static LinearLayoutCompat llcNahravam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The modules finish this screen through the static reference, so it is set first.
        aActivity = this;
        super.onCreate(savedInstanceState);

        // Authenticated sessions read their keys from the local database; all others use the demo
        // keys.
        if(getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE).getBoolean("autentifikovany",false)){
            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            // The loop keeps the values of the last row it reads. With no rows, the field defaults
            // stay.
            Cursor c = database.rawQuery("SELECT * FROM konto_sporitela",null);
            while(c.moveToNext()){
                this.sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                this.sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
            }
            database.close();
        }else{
            this.sAplikacnyKluc = "demo-verzia";
            this.sSifrovaciKluc = "demo-verzia";
        }
        // Stored by ActivityDochodkovyUcet just before it started this screen.
        this.sCasovaZnamka = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy",Context.MODE_PRIVATE).getString("casova_znamka",null);

        setContentView(R.layout.ziadost_o_zmenu_zmluvy__activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ziadost_o_zmenu_zmluvy__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // The adapter supplies one page, the module list.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCustomViewPager = (CustomViewPager) findViewById(R.id.ziadost_o_zmenu_zmluvy__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        mCustomViewPager.disableScroll(true);

        // Loading overlay. otvoritModul shows it and onPostExecute of the module fetch hides it.
        llcNahravam = (LinearLayoutCompat) findViewById(R.id.ziadost_o_zmenu_zmluvy__activity__linearLayoutCompatNahravam);
    }

    @Override
    public void onResume(){
        super.onResume();
        // When the logout timer reports an expired session, this screen and the pension account
        // screen beneath it are both finished.
        if(LogoutTimer.logout(this)){
            ActivityDochodkovyUcet.aActivity.finish();
            finish();
        }

        // No consolidation while a module's data is being fetched.
        if(JSONParseUdajeModuluAsyncFetch == null || JSONParseUdajeModuluAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if (getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE).getBoolean("autentifikovany", false)) {
                // A module's consolidation may have changed sifrovaci_kluc, so the keys are read again.
                SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor c = database.rawQuery("SELECT * FROM konto_sporitela", null);
                while (c.moveToNext()) {
                    this.sAplikacnyKluc = c.getString(c.getColumnIndex("aplikacny_kluc"));
                    this.sSifrovaciKluc = c.getString(c.getColumnIndex("sifrovaci_kluc"));
                }
                database.close();
                // The task's field initialisers run here, at construction. They capture
                // sAplikacnyKluc and a hash of sSifrovaciKluc as just reread.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                this.sAplikacnyKluc = "demo-verzia";
                this.sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stamps the pause time in LogoutTimer; the next onResume asks LogoutTimer.logout whether
        // to close.
        LogoutTimer.setTimestamp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow goes through onBackPressed, so it is also ignored during a fetch.
        // Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        // Back is ignored while a module's data is being fetched.
        if(JSONParseUdajeModuluAsyncFetch == null || JSONParseUdajeModuluAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            finish();
        }
    }

    /**
     * Asks for the module's data; on "ok" the data is stored and the module's activity started.
     */
    public void otvoritModul(String sModul, Class<?> cAktivita){
        // A second tap during a running fetch is dropped, not queued.
        if(JSONParseUdajeModuluAsyncFetch == null || JSONParseUdajeModuluAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            llcNahravam.setVisibility(View.VISIBLE);
            // execute() marks the task RUNNING before it returns, so the stored task blocks
            // further taps and back presses until onPostExecute has finished.
            JSONParseUdajeModuluAsyncFetch = new JSONParseUdajeModulu(sModul, cAktivita).execute();
        }
    }

    /**
     * The preference keys each module reads. The beneficiaries' podiel1-4 are floats, the rest strings.
     */
    private static String[] kluceModulu(String sModul){
        // Every listed key must be present in the server's ok record. Otherwise getString or
        // getDouble throws, and onPostExecute reports that no records were found.
        switch (sModul){
            case "adresa_trvaleho_pobytu":
                return new String[]{"zoznam_statov"};
            case "korespondencna_adresa":
                return new String[]{"ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat", "zoznam_statov"};
            case "marketingove_suhlasy":
                return new String[]{"marketingovy_suhlas_dss_email", "marketingovy_suhlas_dss_telefon", "marketingovy_suhlas_vub_email", "marketingovy_suhlas_vub_telefon", "marketingovy_suhlas_gen_email", "marketingovy_suhlas_gen_telefon"};
            case "vypis_z_osobneho_dochodkoveho_uctu":
                return new String[]{"sposob_dorucovania", "zoznam_sposobov_dorucovania"};
            case "znizenie_pomeru_majetku_garantovany_fond":
                return new String[]{"mozne_hodnoty_pre_popisy_fondov", "mozne_hodnoty_pre_nazvy_fondov", "mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", "povolene_realizovat_zmenu_parameter", "povolene_realizovat_zmenu_notifikacia_popis", "znizenie_pomeru_majetku_garantovany_fond"};
            case "osobne_udaje":
                return new String[]{"tituly_pred_menom", "tituly_za_menom", "zoznam_titulov"};
            case "opravnene_osoby":
                // Beneficiaries use two shared keys plus ten keys for each of four persons, 42 in
                // all, from meno1 through stat4.
                List<String> lKluce = new ArrayList<>(Arrays.asList("totoznost_overena_parameter", "zoznam_statov"));
                for (int n = 1; n <= 4; n++) {
                    for (String sKluc : new String[]{"meno", "priezvisko", "rodne_cislo", "podiel", "ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat"}) {
                        lKluce.add(sKluc + n);
                    }
                }
                return lKluce.toArray(new String[0]);
            default:
                // dochodkove_fondy_povinne_prispevky, dochodkove_fondy_dobrovolne_prispevky
                String sDruh = sModul.replace("dochodkove_fondy_", "").replace("_prispevky", "");
                String sPrispevky = sDruh.equals("povinne") ? "povinnych" : "dobrovolnych";
                // The zmena_v_ keys embed the full module name, e.g.
                // zmena_v_dochodkove_fondy_povinne_prispevky_pomer_alokacie_prispevkov.
                List<String> lKluceFondov = new ArrayList<>(Arrays.asList("mozne_hodnoty_pre_popisy_fondov", "mozne_hodnoty_pre_nazvy_fondov", "mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", "povolene_realizovat_zmenu_parameter", "povolene_realizovat_zmenu_notifikacia_popis", "zmena_v_" + sModul + "_pomer_alokacie_prispevkov", "zmena_v_" + sModul + "_pomer_alokacie_majetku"));
                // Seven shared keys plus two per fund for four funds make 15 keys. Fund 1 of the
                // mandatory module, for example, adds fond1_pomer_alokacie_povinnych_prispevkov
                // and fond1_pomer_alokacie_majetku_z_povinnych_prispevkov.
                for (int n = 1; n <= 4; n++) {
                    lKluceFondov.add("fond" + n + "_pomer_alokacie_" + sPrispevky + "_prispevkov");
                    lKluceFondov.add("fond" + n + "_pomer_alokacie_majetku_z_" + sPrispevky + "_prispevkov");
                }
                return lKluceFondov.toArray(new String[0]);
        }
    }

    /**
     * Shows a server notice as a dialog. A non-empty action adds a neutral button that reuses the
     * snackbar's action handler with the given URI.
     */
    public void alertDialogNotifier(String s__Title, String s__Description, String s__Action, String s__ActionLabel, final String s__ActionUri) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(s__Title)
                .setMessage("\n" + s__Description)
                .setPositiveButton("Ok", null);
        // An empty action gives a dialog with only an Ok button.
        if (!s__Action.isEmpty()) {
            builder.setNeutralButton(s__ActionLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    // The listener never reads its view argument; the pager is passed only because
                    // onClick needs a view.
                    new SnackBarNotifierActionListener(s__Action, s__ActionUri).onClick(mCustomViewPager);
                }
            });
        }
        builder.show();
    }

    /**
     * Shows a notice as a rounded, raised snackbar anchored to the pager. p__action_elementy
     * carries the URI that the action opens.
     */
    public void snackBarNotifier(String p__text, String p__action, String p__action_popisok, String p__action_elementy){
        Snackbar sb = Snackbar.make(mCustomViewPager, p__text, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sb.getView().getLayoutParams();
        // These margins are raw pixels, not density-independent units.
        lp.setMargins(24, 24, 24, 24);
        View sbView = sb.getView();
        sbView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        sbView.setLayoutParams(lp);
        sbView.setZ(200);
        TextView text = sbView.findViewById(R.id.snackbar_text);
        // Allows up to 20 lines so that long server texts stay readable.
        text.setMaxLines(20);
        if (!p__action.isEmpty()) {
            sb.setAction(p__action_popisok, new SnackBarNotifierActionListener(p__action, p__action_elementy));
        }
        // The explicit 4000 ms duration replaces the LENGTH_LONG given to make.
        sb.setDuration(4000).show();
    }

    /**
     * Turns an action type into an implicit intent for market__web, web, mailto or tel. Any other
     * type does nothing when clicked.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener{
        private String s__action, s__uri;
        public SnackBarNotifierActionListener(String __action,String __uri){
            this.s__action = __action;
            this.s__uri = __uri;
        }
        public void onClick(View view){
            try{
            if(this.s__action.equals("market__web")){
                // market__web expects two URIs separated by a semicolon, as in A;B. A is tried
                // first, and B is opened when no app handles A.
                String[] sTokens = this.s__uri.split(";");
                // Resolve market uri.
                try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[0])));}catch (ActivityNotFoundException exception){
                    // Resolve web uri.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTokens[1])));
                }
            }else if(this.s__action.equals("web")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.s__uri)));
            }else if(this.s__action.equals("mailto")){
                // The stored address and number carry no scheme, so mailto: and tel: are prefixed
                // here.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+this.s__uri)));
            }else if(this.s__action.equals("tel")){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+this.s__uri)));
            }
            } catch (ActivityNotFoundException e) {
                // A missing handler, including one for the fallback web URI, is only logged.
                e.printStackTrace();
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        public SectionsPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }
        @Override
        public int getCount(){
            // One page only; with scrolling disabled, the pager shows the list and nothing else.
            return 1;
        }
        @Override
        public Fragment getItem(int position){
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
            // a new list is built just then.
            return new ZoznamModulovFragment();
        }
    }

    /**
     * The nine module cards. A tap hands the module over to the activity, which fetches its data.
     */
    public static class ZoznamModulovFragment extends Fragment{
        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public ZoznamModulovFragment(){}

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View rootView = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__zoznam_modulov__fragment, container, false);
            // Each card ties its layout id to a module name and to the activity to start. The
            // module name also serves as the URL segment and the preferences suffix.
            karta(rootView, R.id.zoznam_modulov__korespondencna_adresa, "korespondencna_adresa", ActivityKorespondencnaAdresa.class);
            karta(rootView, R.id.zoznam_modulov__adresa_trvaleho_pobytu, "adresa_trvaleho_pobytu", ActivityAdresaTrvalehoPobytu.class);
            karta(rootView, R.id.zoznam_modulov__osobne_udaje, "osobne_udaje", ActivityOsobneUdaje.class);
            karta(rootView, R.id.zoznam_modulov__marketingove_suhlasy, "marketingove_suhlasy", ActivityMarketingoveSuhlasy.class);
            karta(rootView, R.id.zoznam_modulov__vypis_z_osobneho_dochodkoveho_uctu, "vypis_z_osobneho_dochodkoveho_uctu", ActivityVypisZOsobnehoDochodkovehoUctu.class);
            karta(rootView, R.id.zoznam_modulov__opravnene_osoby, "opravnene_osoby", ActivityOpravneneOsoby.class);
            karta(rootView, R.id.zoznam_modulov__znizenie_pomeru_majetku_garantovany_fond, "znizenie_pomeru_majetku_garantovany_fond", ActivityZnizeniePomeruMajetkuGarantovanyFond.class);
            karta(rootView, R.id.zoznam_modulov__dochodkove_fondy_povinne_prispevky, "dochodkove_fondy_povinne_prispevky", ActivityDochodkoveFondyPovinnePrispevky.class);
            karta(rootView, R.id.zoznam_modulov__dochodkove_fondy_dobrovolne_prispevky, "dochodkove_fondy_dobrovolne_prispevky", ActivityDochodkoveFondyDobrovolnePrispevky.class);
            return rootView;
        }

        /**
         * Clicks reach the activity through getActivity() and a cast, so this fragment must be
         * hosted by ActivityZiadostOZmenuZmluvyOSds.
         */
        private void karta(View rootView, int iKarta, final String sModul, final Class<?> cAktivita){
            rootView.findViewById(iKarta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityZiadostOZmenuZmluvyOSds) getActivity()).otvoritModul(sModul, cAktivita);
                }
            });
        }
    }

    /**
     * Fetches one module's data, by the drawer's pattern in ActivityDochodkovyUcet.
     */
    private class JSONParseUdajeModulu extends AsyncTask<String, String, JSONObject> {
        private String s__modul;
        private Class<?> cAktivita;

        /**
         * Both values come from System.nanoTime when the task is created. The server returns its
         * records under objekt_id.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * The hash uses sSifrovaciKluc as it stands when the task is created. A key that
         * consolidation changes later applies only to the next fetch.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        private String s__url;
        private String s__params;

        public JSONParseUdajeModulu(String sModul, Class<?> cAktivita){
            this.s__modul = sModul;
            this.cAktivita = cAktivita;
            // For osobne_udaje, for example, the path becomes
            // ziadost_o_zmenu_zmluvy_o_sds/osobne_udaje__activity.php.
            this.s__url = "ziadost_o_zmenu_zmluvy_o_sds/" + sModul + "__activity.php";
            // When no timestamp was stored, string concatenation makes casova_znamka the text
            // null.
            this.s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov+"&aplikacia_verzia="+this.s__aplikacia_verzia+"&casova_znamka="+sCasovaZnamka;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Blocks all touches on the window while the fetch runs; onPostExecute clears the
            // flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            try{
                // URL errors are logged and yield null, which onPostExecute reports as a missing
                // connection.
                return jParser.getJSONFromUrl(this.s__url,"POST",this.s__params);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (URISyntaxException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json){
            super.onPostExecute(json);
            // A null result, or any response whose text contains bez_pripojenia, gets the
            // connection dialog.
            if(json != null && !json.toString().contains("bez_pripojenia")){
                try{
                    // The records sit in a data array under this request's objekt_id, and each
                    // record is handled by its status.
                    JSONArray jsonArray = json.getJSONObject(this.s__objekt_id).getJSONArray("data");
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject c = jsonArray.getJSONObject(i);
                        if(c.getString("status").equals("ok")){
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__" + this.s__modul, MODE_PRIVATE).edit();
                            for (String sKluc : kluceModulu(this.s__modul)) {
                                // Only the beneficiaries' podiel1 to podiel4 keys start with
                                // podiel, so only those are stored as floats. A value of 33.5, for
                                // example, is read as a double and narrowed.
                                if (sKluc.startsWith("podiel")) {
                                    editor.putFloat(sKluc, (float) c.getDouble(sKluc));
                                } else {
                                    editor.putString(sKluc, c.getString(sKluc));
                                }
                            }
                            // commit writes synchronously, so the module activity started next
                            // reads the new values.
                            editor.commit();
                            startActivity(new Intent(ActivityZiadostOZmenuZmluvyOSds.this, this.cAktivita));
                        }else if(c.getString("status").equals("oznamenie")){
                            alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                        }else if(c.getString("status").equals("deaktivacia")){
                            // Deactivation closes this screen and the pension account screen.
                            ActivityDochodkovyUcet.aActivity.finish();
                            finish();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A missing key or object stops the loop at that record; records handled
                    // before it keep their effect.
                    alertDialogNotifier("Oznámenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            }else{
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            }
            // Runs after the connection failure, the parse failure and the normal outcome alike,
            // so the overlay and the touch block are lifted in all three.
            llcNahravam.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Refreshes the saver's data in the background; notices are shown for "ziadost_o_zmenu_zmluvy_o_sds".
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * Built when onResume creates the task, from the keys it has just reread.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(this.s__plavajuci_kluc+sSifrovaciKluc);

        /**
         * Uses the home screen's consolidation endpoint and sends neither a version nor a
         * timestamp.
         */
        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        private String s__params = "objekt_id="+this.s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+this.s__plavajuci_kluc+"&odtlacok_klucov="+this.s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie(){}
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            try{
                return jParser.getJSONFromUrl(this.s__url,"POST",this.s__params);
            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (URISyntaxException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject json){
            super.onPostExecute(json);
            try{
                // Here a missing connection is passed over without any dialog, unlike in the
                // module fetch.
                if(json != null && !json.toString().contains("bez_pripojenia")){
                    JSONArray jsonArray = json.getJSONObject(this.s__objekt_id).getJSONArray("data");
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject buffer = jsonArray.getJSONObject(i);
                        if(buffer.getString("status").equals("ok")){
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // An ok record refreshes only the saver's name, in every
                            // konto_sporitela row.
                            database.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{buffer.getString("meno_sporitela")});
                            database.close();
                        }else if(buffer.getString("status").equals("oznamenie")){
                            // notifikacia_pre_modul lists target screens separated by semicolons.
                            // A value like x;ziadost_o_zmenu_zmluvy_o_sds shows here, while x
                            // alone does not.
                            List<String> items = Arrays.asList(buffer.getString("notifikacia_pre_modul").split(";"));
                            if(items.contains("ziadost_o_zmenu_zmluvy_o_sds")) {
                                snackBarNotifier(buffer.getString("notifikacia_popis"), buffer.getString("akcia_typ"), buffer.getString("akcia_popisok"), buffer.getString("akcia_uri"));
                            }
                        }else if(buffer.getString("status").equals("zmena")){
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // A zmena record replaces the encryption key in the database and in
                            // the field, so the next module fetch hashes with the new key.
                            database.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{buffer.getString("sifrovaci_kluc"), buffer.getString("meno_sporitela")});
                            database.close();
                            sSifrovaciKluc = buffer.getString("sifrovaci_kluc");
                            // The change notice carries no action, so the snackbar gets no button.
                            snackBarNotifier(buffer.getString("notifikacia_popis"),"","","");
                        }else if(buffer.getString("status").equals("deaktivacia")){
                            // Deactivation closes this screen and the pension account screen, as
                            // in the module fetch.
                            ActivityDochodkovyUcet.aActivity.finish();
                            finish();
                        }
                    }
                }
            }catch (JSONException e){
                // Parse errors are only logged. Records before the failing one have already been
                // applied.
                e.printStackTrace();
            }
        }
    }
} // KONIEC ActivityZiadostOZmenuZmluvyOSds
