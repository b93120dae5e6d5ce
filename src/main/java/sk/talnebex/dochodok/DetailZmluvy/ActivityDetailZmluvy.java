package sk.talnebex.dochodok.DetailZmluvy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import sk.talnebex.dochodok.DetailZmluvy.KontaktyAAdresy.ItemsKontaktyAAdresy;
import sk.talnebex.dochodok.DetailZmluvy.KontaktyAAdresy.ListAdapterKontaktyAAdresy;
import sk.talnebex.dochodok.DetailZmluvy.MarketingoveSuhlasy.ItemsMarketingoveSuhlasy;
import sk.talnebex.dochodok.DetailZmluvy.MarketingoveSuhlasy.ListAdapterMarketingoveSuhlasy;
import sk.talnebex.dochodok.DetailZmluvy.OpravneneOsoby.ItemsOpravneneOsoby;
import sk.talnebex.dochodok.DetailZmluvy.OpravneneOsoby.ListAdapterOpravneneOsoby;
import sk.talnebex.dochodok.DetailZmluvy.OsobneUdaje.ItemsOsobneUdaje;
import sk.talnebex.dochodok.DetailZmluvy.OsobneUdaje.ListAdapterOsobneUdaje;
import sk.talnebex.dochodok.DetailZmluvy.ZakladneUdajeZmluvyAIne.ItemsZakladneUdajeZmluvyAIne;
import sk.talnebex.dochodok.DetailZmluvy.ZakladneUdajeZmluvyAIne.ListAdapterZakladneUdajeZmluvyAIne;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityDetailZmluvy extends AppCompatActivity {

    ///////////// Premenna kluc pre sifrovanie API komunikacie /////////////
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000";

    ///////////// Premenne pre BottomNavigationView /////////////
    private static BottomNavigationView mBottomNavigationView;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each menu id maps to a pager position. This mapping must stay in step with getItem
            // and the reverse mapping in onPageSelected.
            switch (item.getItemId()) {
                case R.id.bottom_navigation_view__zakladne_udaje_zmluvy_a_ine:
                    mViewPagerDetailZmluvy.setCurrentItem(0, true);
                    return true;
                case R.id.bottom_navigation_view__opravnene_osoby:
                    mViewPagerDetailZmluvy.setCurrentItem(1, true);
                    return true;
                case R.id.bottom_navigation_view__osobne_udaje:
                    mViewPagerDetailZmluvy.setCurrentItem(2, true);
                    return true;
                case R.id.bottom_navigation_view__kontakty_a_adresy:
                    mViewPagerDetailZmluvy.setCurrentItem(3, true);
                    return true;
                case R.id.bottom_navigation_view__marketingove_suhlasy:
                    mViewPagerDetailZmluvy.setCurrentItem(4, true);
                    return true;
            }
            // Returning false for an unknown id leaves the bottom selection unchanged.
            return false;
        }
    };

    ///////////// Premenne pre ViewPager /////////////
    private static ViewPager mViewPagerDetailZmluvy;
    private static SectionsPagerAdapterDetailZmluvy mSectionsPagerAdapterDetailZmluvy;


    ///////////// Premenne pre HTTP spojenia pre OnResume a OnBackPressed /////////////
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch=null;
    public static AsyncTask<String, String, JSONObject> JSONParseZakladneUdajeZmluvyAIneAsyncFetch=null;
    public static AsyncTask<String, String, JSONObject> JSONParseOpravneneOsobyAsyncFetch=null;
    public static AsyncTask<String, String, JSONObject> JSONParseOsobneUdajeAsyncFetch=null;
    public static AsyncTask<String, String, JSONObject> JSONParseKontaktyAAdresyAsyncFetch=null;
    public static AsyncTask<String, String, JSONObject> JSONParseMarketingoveSuhlasyAsyncFetch=null;


    ///////////// Funkcia korporativnej SnackBar rutiny - 1/2 /////////////
    public class SnackBarNotifierActionListener implements View.OnClickListener
    {
        ///////////// Definovat premenne /////////////
        private String s__action, s__uri;

        ///////////// Konstruktor s parametrami /////////////
        public SnackBarNotifierActionListener(String __action, String __uri)
        {
            this.s__action=__action; this.s__uri=__uri;
        }

        ///////////// Funkcia a jej kod po stlaceni SnackBar tlacidla /////////////
        @Override
        public void onClick(View v)
        {
            try
            {
            ///////////// Ak ide o otvorenie obchodu /////////////
            if (s__action.equals("market__web"))
            {
                // For "market__web", the URI holds two parts separated by ';'. The first part is
                // tried, and the second is opened only if no app handles the first.
                String[] s__array_uri=s__uri.split(";");
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__array_uri[0].toString())));
                }
                catch(ActivityNotFoundException ex)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__array_uri[1].toString())));
                }
            }
            ///////////// Inak ak ide o otvorenie webovej stranky /////////////
            else if (s__action.equals("web"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            }
            ///////////// Inak ak ide o otvorenie e-mailovej aplikacie /////////////
            else if (s__action.equals("mailto"))
            {
                // The address is prefixed with "mailto:" here, so the server sends only the bare
                // address.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            }
            ///////////// Inak ak ide o otvorenie aplikacie na telefonovanie /////////////
            else if (s__action.equals("tel"))
            {
                // The number is prefixed with "tel:". ACTION_DIAL only fills in the dialer and
                // does not place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ///////////// Z uloziska SharedPreferences nacitat udaje o autentifikacii zakaznika /////////////
        SharedPreferences mSharedPreferences__zakladna_obrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        // A missing flag counts as not authenticated, so the demo keys are used.
        boolean bAutentifikovany=mSharedPreferences__zakladna_obrazovka.getBoolean("autentifikovany", false);
        ///////////// Ak je zakaznik autentifikovany /////////////
        if (bAutentifikovany==true)
        {
            ///////////// Z databazy SQLite nacitat udaje o autentifikacii zakaznika /////////////
            SQLiteDatabase mDatabase=openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor mCursorResult = mDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
            //////// Prechod cez vsetky riadky databazy /////////////
            while (mCursorResult.moveToNext())
            {
                // If the table has several rows, the last row's values win. If it has none, the
                // initial "NULL" and "0000" remain.
                sAplikacnyKluc=mCursorResult.getString(mCursorResult.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc=mCursorResult.getString(mCursorResult.getColumnIndex("sifrovaci_kluc"));
            }
            ///////////// Zatvorit databazu /////////////
            mDatabase.close();
        }
        ///////////// Nastavenia pre demo verziu aplikacie /////////////
        else
        {
            sAplikacnyKluc="demo-verzia";
            sSifrovaciKluc="demo-verzia";
        }
        ///////////// Vstup do layoutu aktivity /////////////
        setContentView(R.layout.detail_zmluvy__activity);
        ///////////// Zobrazenie ToolBar /////////////
        Toolbar aSupportToolBar=(Toolbar)findViewById(R.id.detail_zmluvy__activity__toolbar);
        aSupportToolBar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(aSupportToolBar);
        ///////////// Vstup a nastavenia pre PagerAdapter a ViewPager /////////////
        mSectionsPagerAdapterDetailZmluvy=new SectionsPagerAdapterDetailZmluvy(getSupportFragmentManager());
        mViewPagerDetailZmluvy=(ViewPager)findViewById(R.id.detail_zmluvy__activity__customViewPagerDetailZmluvy);
        mViewPagerDetailZmluvy.setAdapter(mSectionsPagerAdapterDetailZmluvy);
        ///////////// Vstup a nastavenia pre BottomNavigationView /////////////
        mBottomNavigationView=(BottomNavigationView)findViewById(R.id.detail_zmluvy__activity__bottomNavigationView);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        ///////////// Nastavenia pre ovladanie posuvania stranok - kontrola aktivity /////////////
        mViewPagerDetailZmluvy.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            ///////////// Vlastny programovy blok po prepnuti stranky /////////////
            @Override
            public void onPageSelected(int position) {
                ///////////// Nastavenie BottomNavigationView pre zakladne udaje zmluvy a ine /////////////
                if (position == 0)
                {
                    mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view__zakladne_udaje_zmluvy_a_ine);
                }
                ///////////// Inak nastavenie BottomNavigationView pre opravnene osoby /////////////
                else if (position == 1)
                {
                    mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view__opravnene_osoby);
                }
                ///////////// Inak nastavenie BottomNavigationView pre osobne udaje /////////////
                else if (position == 2)
                {
                    mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view__osobne_udaje);
                }
                ///////////// Inak nastavenie BottomNavigationView pre kontakty a adresy /////////////
                else if (position == 3)
                {
                    mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view__kontakty_a_adresy);
                }
                ///////////// Inak nastavenie BottomNavigationView pre marketingove suhlasy /////////////
                else if (position == 4)
                {
                    mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view__marketingove_suhlasy);
                }
            }
            public void onPageScrollStateChanged(int state) {}
        });
    }

    ///////////// Funkcia ViewPager adaptera pre detail zmluvy /////////////
    public class SectionsPagerAdapterDetailZmluvy extends FragmentPagerAdapter
    {
        /**
         * This count must match the five positions handled in getItem, the bottom menu switch, and
         * onPageSelected.
         */
        private int NUM_ITEMS = 5;
        ///////////// Konstruktor s definovanim funkcie pre FragmentManager /////////////
        public SectionsPagerAdapterDetailZmluvy(FragmentManager cFragmentManager)
        {
            super(cFragmentManager);
        }
        ///////////// Funkcia a jej kod vrati pocet poloziek ViewPager /////////////
        @Override
        public int getCount()
        {
            return NUM_ITEMS;
        }
        ///////////// Funkcia a jej kod vrati polozku ViewPager /////////////
        @Override
        public Fragment getItem(int position)
        {
            ///////////// Vstup pre ViewPager fragment /////////////
            Fragment aFragment = null;
            ///////////// Premenne na prenos listu naplnenych udajov do metody ListView z objektu ViewPager /////////////
            Bundle args = new Bundle();
            // The keys are copied into the arguments only when the adapter creates a fragment. A
            // fragment the manager already holds keeps the keys it was given then.
            args.putString("sAplikacnyKluc", sAplikacnyKluc);
            args.putString("sSifrovaciKluc", sSifrovaciKluc);
            ///////////// Pre polozku numer 0 /////////////
            if (position==0)
            {
                aFragment = new ZakladneUdajeZmluvyAIneFragment();
                aFragment.setArguments(args);
            }
            ///////////// Inak pre polozku numer 1 /////////////
            else if (position==1)
            {
                aFragment = new OpravneneOsobyFragment();
                aFragment.setArguments(args);
            }
            ///////////// Inak pre polozku numer 2 /////////////
            else if (position==2)
            {
                aFragment = new OsobneUdajeFragment();
                aFragment.setArguments(args);
            }
            ///////////// Inak pre polozku numer 3 /////////////
            else if (position==3)
            {
                aFragment = new KontaktyAAdresyFragment();
                aFragment.setArguments(args);
            }
            ///////////// Inak pre polozku numer 4 /////////////
            else if (position==4)
            {
                aFragment = new MarketingoveSuhlasyFragment();
                aFragment.setArguments(args);
            }
            // Positions outside 0 to 4 return null.
            return aFragment;
        }
    }

    ///////////// Funkcia a jej kod pre stranuc Zakladne udaje zmluvy a ine /////////////
    public static class ZakladneUdajeZmluvyAIneFragment extends ListFragment
    {
        ///////////// Premenna kluc pre sifrovanie API komunikacie a premenna token pre komuniakciu s API /////////////
        private String sAplikacnyKluc, sSifrovaciKluc;

        ///////////// Nacitanie parametrov spusteneho objektu /////////////
        private void readBundle(Bundle bundle)
        {
            if (bundle!=null)
            {
                sAplikacnyKluc=bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc=bundle.getString("sSifrovaciKluc");
            }
        }

        ///////////// Povinna metoda onCreate() /////////////
        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys must be read before the task is built, because the task constructor hashes
            // sSifrovaciKluc and copies sAplikacnyKluc into the parameters. Without arguments both
            // stay null and are concatenated as the text "null".
            readBundle(getArguments());

            ///////////// Spustenie uloh aplikacie pre moduly Zakladne udaje zmluvy a ine /////////////
            JSONParseZakladneUdajeZmluvyAIneAsyncFetch=new JSONParseZakladneUdajeZmluvyAIne().execute();
        }

        ///////////// Trieda JSONParseZakladneUdajeZmluvyAIne pre spracovanie udajov vo formate JSON pre moduly Zakladne udaje zmluvy a ine /////////////
        private class JSONParseZakladneUdajeZmluvyAIne extends AsyncTask<String, String, JSONObject>
        {
            /**
             * These adapters take getActivity() when the task is built, which happens in the
             * fragment's onCreate while it is attached.
             */
            ArrayList<ItemsZakladneUdajeZmluvyAIne> items = new ArrayList<ItemsZakladneUdajeZmluvyAIne>();
            ListAdapterZakladneUdajeZmluvyAIne adapter = new ListAdapterZakladneUdajeZmluvyAIne(getActivity(), items);
            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            ///////////// Definicia premennych /////////////
            private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            private String s__url, s__params;

            ///////////// Konstruktor triedy JSONParseZakladneUdajeZmluvyAIne() /////////////
            public JSONParseZakladneUdajeZmluvyAIne()
            {
                ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
                s__objekt_id=String.valueOf(System.nanoTime());
                ///////////// Definovanie plavajuceho kluca /////////////
                s__plavajuci_kluc=String.valueOf(System.nanoTime());
                ///////////// Definicia odtlacku klucov /////////////
                s__odtlacok_klucov=HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                ///////////// Definicia verzie mobilnej aplikacie /////////////
                s__aplikacia_verzia="1.0.62";
                ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
                s__url="detail_zmluvy/zakladne_udaje_zmluvy_a_ine__list.php";
                ///////////// Definicia parametrov /////////////
                s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
            }

            ///////////// Vlastny programovy blok metody onPreExecute() /////////////
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
            @Override
            protected JSONObject doInBackground(String... args)
            {
                JSONParser jParser=new JSONParser();
                JSONObject json=null;
                try
                {
                    // If either caught exception occurs, json stays null and onPostExecute shows
                    // the connection notifier.
                    json=jParser.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                ///////////// Navratovy RETURN /////////////
                return json;
            }

            ///////////// Vlastny programovy blok metody onPostExecute() /////////////
            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
                if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    ///////////// Pre riadne nacitanie do pola JSONArray a naplnenie ArrayListu items /////////////
                    try
                    {
                        ///////////// Definicia premennych /////////////
                        JSONObject jMainNode;
                        JSONArray jMainNodeValue;
                        JSONObject jNode;
                        ItemsZakladneUdajeZmluvyAIne i = null;
                        int nCount = 0;
                        ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                        jMainNode = json.getJSONObject(s__objekt_id);
                        ///////////// Parsovanie objektu data /////////////
                        jMainNodeValue = jMainNode.getJSONArray("data");
                        ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                        for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                        {
                            ///////////// Parsovanie Json objektu /////////////
                            jNode = jMainNodeValue.getJSONObject(nCount);
                            i = new ItemsZakladneUdajeZmluvyAIne();
                            ///////////// Parsovanie uzlov a naplnenie zoznamu /////////////
                            i.typ_zmluvy=jNode.getString("typ_zmluvy");
                            i.cislo_zmluvy=jNode.getString("cislo_zmluvy");
                            i.datum_dojednania_zmluvy=jNode.getString("datum_dojednania_zmluvy");
                            i.datum_ucinnosti_zmluvy=jNode.getString("datum_ucinnosti_zmluvy");
                            i.stav_zmluvy=jNode.getString("stav_zmluvy");
                            i.znizenie_pomeru_majetku_garantovany_fond=jNode.getString("znizenie_pomeru_majetku_garantovany_fond");
                            i.sposob_dorucovania_vypisu=jNode.getString("sposob_dorucovania_vypisu");
                            ///////////// Pridanie vysledkov do zoznamu items /////////////
                            items.add(i);
                        }
                        ///////////// Nastavenie listu items do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ///////////// Ak sa nenasla ziadna odpoved a nie je ziadne nastavenie bloku bunky /////////////
                        ItemsNotifier n = new ItemsNotifier();
                        n.ikona="ziadne_zaznamy";
                        n.notifikacia="Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(n);
                        ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapterNotifier);
                    }
                }
                ///////////// Inak block bunky pri chybnom spojeni so serverom /////////////
                else
                {
                    ///////////// Nastavenie bloku bunky sa nastavi pri chybe spojenia k internetu /////////////
                    ItemsNotifier n = new ItemsNotifier();
                    n.ikona="bez_pripojenia";
                    n.notifikacia="Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(n);
                    ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                    setListAdapter(adapterNotifier);
                }
            }
        }

        ///////////// Povinna metoda onResume() /////////////
        @Override
        public void onResume()
        {
            super.onResume();
            ///////////// Skrytie oddelovacov zoznamu /////////////
            getListView().setDividerHeight(0);
        }
    }

    ///////////// Funkcia a jej kod pre stranuc Kontakty a adresy /////////////
    public static class KontaktyAAdresyFragment extends ListFragment
    {
        ///////////// Premenna kluc pre sifrovanie API komunikacie a premenna token pre komuniakciu s API /////////////
        private String sAplikacnyKluc, sSifrovaciKluc;

        ///////////// Nacitanie parametrov spusteneho objektu /////////////
        private void readBundle(Bundle bundle)
        {
            if (bundle!=null)
            {
                sAplikacnyKluc=bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc=bundle.getString("sSifrovaciKluc");
            }
        }

        ///////////// Povinna metoda onCreate() /////////////
        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys must be read before the task is built, because its constructor uses them
            // immediately.
            readBundle(getArguments());

            ///////////// Spustenie uloh aplikacie pre moduly Kontakty a adresy /////////////
            JSONParseKontaktyAAdresyAsyncFetch=new JSONParseKontaktyAAdresy().execute();
        }

        ///////////// Trieda JSONParseKontaktyAAdresy pre spracovanie udajov vo formate JSON pre moduly Kontakty a adresy /////////////
        private class JSONParseKontaktyAAdresy extends AsyncTask<String, String, JSONObject>
        {
            ArrayList<ItemsKontaktyAAdresy> items = new ArrayList<ItemsKontaktyAAdresy>();
            ListAdapterKontaktyAAdresy adapter = new ListAdapterKontaktyAAdresy(getActivity(), items);
            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            ///////////// Definicia premennych /////////////
            private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            private String s__url, s__params;

            ///////////// Konstruktor triedy JSONParseKontaktyAAdresy() /////////////
            public JSONParseKontaktyAAdresy()
            {
                ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
                s__objekt_id=String.valueOf(System.nanoTime());
                ///////////// Definovanie plavajuceho kluca /////////////
                s__plavajuci_kluc=String.valueOf(System.nanoTime());
                ///////////// Definicia odtlacku klucov /////////////
                s__odtlacok_klucov=HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                ///////////// Definicia verzie mobilnej aplikacie /////////////
                s__aplikacia_verzia="1.0.62";
                ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
                s__url="detail_zmluvy/kontakty_a_adresy__list.php";
                ///////////// Definicia parametrov /////////////
                s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
            }

            ///////////// Vlastny programovy blok metody onPreExecute() /////////////
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
            @Override
            protected JSONObject doInBackground(String... args)
            {
                JSONParser jParser=new JSONParser();
                JSONObject json=null;
                try
                {
                    json=jParser.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                ///////////// Navratovy RETURN /////////////
                return json;
            }

            ///////////// Vlastny programovy blok metody onPostExecute() /////////////
            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
                if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    ///////////// Pre riadne nacitanie do pola JSONArray a naplnenie ArrayListu items /////////////
                    try
                    {
                        ///////////// Definicia premennych /////////////
                        JSONObject jMainNode;
                        JSONArray jMainNodeValue;
                        JSONObject jNode;
                        ItemsKontaktyAAdresy i = null;
                        int nCount = 0;
                        ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                        jMainNode = json.getJSONObject(s__objekt_id);
                        ///////////// Parsovanie objektu data /////////////
                        jMainNodeValue = jMainNode.getJSONArray("data");
                        ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                        for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                        {
                            ///////////// Parsovanie Json objektu /////////////
                            jNode = jMainNodeValue.getJSONObject(nCount);
                            i = new ItemsKontaktyAAdresy();
                            ///////////// Parsovanie uzlov a naplnenie zoznamu /////////////
                            i.email=jNode.getString("email");
                            i.telefon=jNode.getString("telefon");
                            i.ulica_a_cislo_trvaleho_pobytu=jNode.getString("ulica_a_cislo_trvaleho_pobytu");
                            i.obec_trvaleho_pobytu=jNode.getString("obec_trvaleho_pobytu");
                            i.psc_trvaleho_pobytu=jNode.getString("psc_trvaleho_pobytu");
                            i.stat_trvaleho_pobytu=jNode.getString("stat_trvaleho_pobytu");
                            i.ulica_a_cislo_korespondencnej_adresy=jNode.getString("ulica_a_cislo_korespondencnej_adresy");
                            i.obec_korespondencnej_adresy=jNode.getString("obec_korespondencnej_adresy");
                            i.psc_korespondencnej_adresy=jNode.getString("psc_korespondencnej_adresy");
                            i.stat_korespondencnej_adresy=jNode.getString("stat_korespondencnej_adresy");
                            ///////////// Pridanie vysledkov do zoznamu items /////////////
                            items.add(i);
                        }
                        ///////////// Nastavenie listu items do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ///////////// Ak sa nenasla ziadna odpoved a nie je ziadne nastavenie bloku bunky /////////////
                        ItemsNotifier n = new ItemsNotifier();
                        n.ikona="ziadne_zaznamy";
                        n.notifikacia="Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(n);
                        ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapterNotifier);
                    }
                }
                ///////////// Inak block bunky pri chybnom spojeni so serverom /////////////
                else
                {
                    ///////////// Nastavenie bloku bunky sa nastavi pri chybe spojenia k internetu /////////////
                    ItemsNotifier n = new ItemsNotifier();
                    n.ikona="bez_pripojenia";
                    n.notifikacia="Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(n);
                    ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                    setListAdapter(adapterNotifier);
                }
            }
        }

        ///////////// Povinna metoda onResume() /////////////
        @Override
        public void onResume()
        {
            super.onResume();
            ///////////// Skrytie oddelovacov zoznamu /////////////
            getListView().setDividerHeight(0);
        }
    }

    ///////////// Funkcia a jej kod pre stranuc Marketingove suhlasy /////////////
    public static class MarketingoveSuhlasyFragment extends ListFragment
    {
        ///////////// Premenna kluc pre sifrovanie API komunikacie a premenna token pre komuniakciu s API /////////////
        private String sAplikacnyKluc, sSifrovaciKluc;

        ///////////// Nacitanie parametrov spusteneho objektu /////////////
        private void readBundle(Bundle bundle)
        {
            if (bundle!=null)
            {
                sAplikacnyKluc=bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc=bundle.getString("sSifrovaciKluc");
            }
        }

        ///////////// Povinna metoda onCreate() /////////////
        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys must be read before the task is built, because its constructor uses them
            // immediately.
            readBundle(getArguments());

            ///////////// Spustenie uloh aplikacie pre moduly Marketingove suhlasy /////////////
            JSONParseMarketingoveSuhlasyAsyncFetch=new JSONParseMarketingoveSuhlasy().execute();
        }

        ///////////// Trieda JSONParseMarketingoveSuhlasy pre spracovanie udajov vo formate JSON pre moduly Marketingove suhlasy /////////////
        private class JSONParseMarketingoveSuhlasy extends AsyncTask<String, String, JSONObject>
        {
            ArrayList<ItemsMarketingoveSuhlasy> items = new ArrayList<ItemsMarketingoveSuhlasy>();
            ListAdapterMarketingoveSuhlasy adapter = new ListAdapterMarketingoveSuhlasy(getActivity(), items);
            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            ///////////// Definicia premennych /////////////
            private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            private String s__url, s__params;

            ///////////// Konstruktor triedy JSONParseMarketingoveSuhlasy() /////////////
            public JSONParseMarketingoveSuhlasy()
            {
                ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
                s__objekt_id=String.valueOf(System.nanoTime());
                ///////////// Definovanie plavajuceho kluca /////////////
                s__plavajuci_kluc=String.valueOf(System.nanoTime());
                ///////////// Definicia odtlacku klucov /////////////
                s__odtlacok_klucov=HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                ///////////// Definicia verzie mobilnej aplikacie /////////////
                s__aplikacia_verzia="1.0.62";
                ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
                s__url="detail_zmluvy/marketingove_suhlasy__list.php";
                ///////////// Definicia parametrov /////////////
                s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
            }

            ///////////// Vlastny programovy blok metody onPreExecute() /////////////
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
            @Override
            protected JSONObject doInBackground(String... args)
            {
                JSONParser jParser=new JSONParser();
                JSONObject json=null;
                try
                {
                    json=jParser.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                ///////////// Navratovy RETURN /////////////
                return json;
            }

            ///////////// Vlastny programovy blok metody onPostExecute() /////////////
            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
                if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    ///////////// Pre riadne nacitanie do pola JSONArray a naplnenie ArrayListu items /////////////
                    try
                    {
                        ///////////// Definicia premennych /////////////
                        JSONObject jMainNode;
                        JSONArray jMainNodeValue;
                        JSONObject jNode;
                        ItemsMarketingoveSuhlasy i = null;
                        int nCount = 0;
                        ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                        jMainNode = json.getJSONObject(s__objekt_id);
                        ///////////// Parsovanie objektu data /////////////
                        jMainNodeValue = jMainNode.getJSONArray("data");
                        ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                        for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                        {
                            ///////////// Parsovanie Json objektu /////////////
                            jNode = jMainNodeValue.getJSONObject(nCount);
                            i = new ItemsMarketingoveSuhlasy();
                            ///////////// Parsovanie uzlov a naplnenie zoznamu /////////////
                            i.mark_dss=jNode.getString("mark_dss");
                            i.mark_dss_tel=jNode.getString("mark_dss_tel");
                            i.mark_vub=jNode.getString("mark_vub");
                            i.mark_vub_tel=jNode.getString("mark_vub_tel");
                            i.mark_gen=jNode.getString("mark_gen");
                            i.mark_gen_tel=jNode.getString("mark_gen_tel");
                            ///////////// Pridanie vysledkov do zoznamu items /////////////
                            items.add(i);
                        }
                        ///////////// Nastavenie listu items do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ///////////// Ak sa nenasla ziadna odpoved a nie je ziadne nastavenie bloku bunky /////////////
                        ItemsNotifier n = new ItemsNotifier();
                        n.ikona="ziadne_zaznamy";
                        n.notifikacia="Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(n);
                        ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapterNotifier);
                    }
                }
                ///////////// Inak block bunky pri chybnom spojeni so serverom /////////////
                else
                {
                    ///////////// Nastavenie bloku bunky sa nastavi pri chybe spojenia k internetu /////////////
                    ItemsNotifier n = new ItemsNotifier();
                    n.ikona="bez_pripojenia";
                    n.notifikacia="Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(n);
                    ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                    setListAdapter(adapterNotifier);
                }
            }
        }

        ///////////// Povinna metoda onResume() /////////////
        @Override
        public void onResume()
        {
            super.onResume();
            ///////////// Skrytie oddelovacov zoznamu /////////////
            getListView().setDividerHeight(0);
        }
    }

    ///////////// Funkcia a jej kod pre stranuc Opravnene osoby /////////////
    public static class OpravneneOsobyFragment extends ListFragment
    {
        ///////////// Premenna kluc pre sifrovanie API komunikacie a premenna token pre komuniakciu s API /////////////
        private String sAplikacnyKluc, sSifrovaciKluc;

        ///////////// Nacitanie parametrov spusteneho objektu /////////////
        private void readBundle(Bundle bundle)
        {
            if (bundle!=null)
            {
                sAplikacnyKluc=bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc=bundle.getString("sSifrovaciKluc");
            }
        }

        ///////////// Povinna metoda onCreate() /////////////
        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys must be read before the task is built, because its constructor uses them
            // immediately.
            readBundle(getArguments());

            ///////////// Spustenie uloh aplikacie pre moduly Opravnene osoby /////////////
            JSONParseOpravneneOsobyAsyncFetch=new JSONParseOpravneneOsoby().execute();
        }

        ///////////// Trieda JSONParseOpravneneOsoby pre spracovanie udajov vo formate JSON pre moduly Opravnene osoby /////////////
        private class JSONParseOpravneneOsoby extends AsyncTask<String, String, JSONObject>
        {
            ArrayList<ItemsOpravneneOsoby> items = new ArrayList<ItemsOpravneneOsoby>();
            ListAdapterOpravneneOsoby adapter = new ListAdapterOpravneneOsoby(getActivity(), items);
            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            ///////////// Definicia premennych /////////////
            private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            private String s__url, s__params;

            ///////////// Konstruktor triedy JSONParseOpravneneOsoby() /////////////
            public JSONParseOpravneneOsoby()
            {
                ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
                s__objekt_id=String.valueOf(System.nanoTime());
                ///////////// Definovanie plavajuceho kluca /////////////
                s__plavajuci_kluc=String.valueOf(System.nanoTime());
                ///////////// Definicia odtlacku klucov /////////////
                s__odtlacok_klucov=HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                ///////////// Definicia verzie mobilnej aplikacie /////////////
                s__aplikacia_verzia="1.0.62";
                ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
                s__url="detail_zmluvy/opravnene_osoby__list.php";
                ///////////// Definicia parametrov /////////////
                s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
            }

            ///////////// Vlastny programovy blok metody onPreExecute() /////////////
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
            @Override
            protected JSONObject doInBackground(String... args)
            {
                JSONParser jParser=new JSONParser();
                JSONObject json=null;
                try
                {
                    json=jParser.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                ///////////// Navratovy RETURN /////////////
                return json;
            }

            ///////////// Vlastny programovy blok metody onPostExecute() /////////////
            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
                if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    ///////////// Pre riadne nacitanie do pola JSONArray a naplnenie ArrayListu items /////////////
                    try
                    {
                        ///////////// Definicia premennych /////////////
                        JSONObject jMainNode;
                        JSONArray jMainNodeValue;
                        JSONObject jNode;
                        ItemsOpravneneOsoby i = null;
                        int nCount = 0;
                        ///////////// Do prveho znackoveho riadku prida prazdny zaznam - nahradenie nadpisu /////////////
                        for (int n=0; n==0; n++)
                        {
                            i = new ItemsOpravneneOsoby();
                            i.poradove_cislo="";
                            i.inicialky="";
                            i.meno="";
                            i.priezvisko="";
                            i.podiel="";
                            items.add(i);
                        }
                        ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                        jMainNode = json.getJSONObject(s__objekt_id);
                        ///////////// Parsovanie objektu data /////////////
                        jMainNodeValue = jMainNode.getJSONArray("data");
                        ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                        for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                        {
                            ///////////// Parsovanie Json objektu /////////////
                            jNode = jMainNodeValue.getJSONObject(nCount);
                            i = new ItemsOpravneneOsoby();
                            ///////////// Parsovanie uzlov a naplnenie zoznamu /////////////
                            i.poradove_cislo=jNode.getString("poradove_cislo");
                            i.inicialky=jNode.getString("inicialky");
                            i.meno=jNode.getString("meno");
                            i.priezvisko=jNode.getString("priezvisko");
                            i.podiel=jNode.getString("podiel");
                            ///////////// Pridanie vysledkov do zoznamu items /////////////
                            items.add(i);
                        }
                        ///////////// Nastavenie listu items do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ///////////// Ak sa nenasla ziadna odpoved a nie je ziadne nastavenie bloku bunky /////////////
                        ItemsNotifier n = new ItemsNotifier();
                        n.ikona="ziadne_zaznamy";
                        n.notifikacia="Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(n);
                        ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapterNotifier);
                    }
                }
                ///////////// Inak block bunky pri chybnom spojeni so serverom /////////////
                else
                {
                    ///////////// Nastavenie bloku bunky sa nastavi pri chybe spojenia k internetu /////////////
                    ItemsNotifier n = new ItemsNotifier();
                    n.ikona="bez_pripojenia";
                    n.notifikacia="Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(n);
                    ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                    setListAdapter(adapterNotifier);
                }
            }
        }

        ///////////// Povinna metoda onResume() /////////////
        @Override
        public void onResume()
        {
            super.onResume();
            ///////////// Skrytie oddelovacov zoznamu /////////////
            getListView().setDividerHeight(0);
        }
    }

    ///////////// Funkcia a jej kod pre stranuc Osobne udaje /////////////
    public static class OsobneUdajeFragment extends ListFragment
    {
        ///////////// Premenna kluc pre sifrovanie API komunikacie a premenna token pre komuniakciu s API /////////////
        private String sAplikacnyKluc, sSifrovaciKluc;

        ///////////// Nacitanie parametrov spusteneho objektu /////////////
        private void readBundle(Bundle bundle)
        {
            if (bundle!=null)
            {
                sAplikacnyKluc=bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc=bundle.getString("sSifrovaciKluc");
            }
        }

        ///////////// Povinna metoda onCreate() /////////////
        @Override
        public void onCreate (Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The keys must be read before the task is built, because its constructor uses them
            // immediately.
            readBundle(getArguments());

            ///////////// Spustenie uloh aplikacie pre moduly Osobne udaje /////////////
            JSONParseOsobneUdajeAsyncFetch=new JSONParseOsobneUdaje().execute();
        }

        ///////////// Trieda JSONParseOsobneUdaje pre spracovanie udajov vo formate JSON pre moduly Osobne udaje /////////////
        private class JSONParseOsobneUdaje extends AsyncTask<String, String, JSONObject>
        {
            ArrayList<ItemsOsobneUdaje> items = new ArrayList<ItemsOsobneUdaje>();
            ListAdapterOsobneUdaje adapter = new ListAdapterOsobneUdaje(getActivity(), items);
            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<ItemsNotifier>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            ///////////// Definicia premennych /////////////
            private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
            private String s__aplikacia_verzia;
            private String s__url, s__params;

            ///////////// Konstruktor triedy JSONParseOsobneUdaje() /////////////
            public JSONParseOsobneUdaje()
            {
                ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
                s__objekt_id=String.valueOf(System.nanoTime());
                ///////////// Definovanie plavajuceho kluca /////////////
                s__plavajuci_kluc=String.valueOf(System.nanoTime());
                ///////////// Definicia odtlacku klucov /////////////
                s__odtlacok_klucov=HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
                ///////////// Definicia verzie mobilnej aplikacie /////////////
                s__aplikacia_verzia="1.0.62";
                ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
                s__url="detail_zmluvy/osobne_udaje__list.php";
                ///////////// Definicia parametrov /////////////
                s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
            }

            ///////////// Vlastny programovy blok metody onPreExecute() /////////////
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
            @Override
            protected JSONObject doInBackground(String... args)
            {
                JSONParser jParser=new JSONParser();
                JSONObject json=null;
                try
                {
                    json=jParser.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (URISyntaxException e1)
                {
                    e1.printStackTrace();
                }
                ///////////// Navratovy RETURN /////////////
                return json;
            }

            ///////////// Vlastny programovy blok metody onPostExecute() /////////////
            @Override
            protected void onPostExecute(JSONObject json)
            {
                super.onPostExecute(json);
                ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
                if (json!=null && !json.toString().contains("bez_pripojenia"))
                {
                    ///////////// Pre riadne nacitanie do pola JSONArray a naplnenie ArrayListu items /////////////
                    try
                    {
                        ///////////// Definicia premennych /////////////
                        JSONObject jMainNode;
                        JSONArray jMainNodeValue;
                        JSONObject jNode;
                        ItemsOsobneUdaje i = null;
                        int nCount = 0;
                        ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                        jMainNode = json.getJSONObject(s__objekt_id);
                        ///////////// Parsovanie objektu data /////////////
                        jMainNodeValue = jMainNode.getJSONArray("data");
                        ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                        for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                        {
                            ///////////// Parsovanie Json objektu /////////////
                            jNode = jMainNodeValue.getJSONObject(nCount);
                            i = new ItemsOsobneUdaje();
                            ///////////// Parsovanie uzlov a naplnenie zoznamu /////////////
                            i.titul_pred_menom=jNode.getString("titul_pred_menom");
                            i.meno=jNode.getString("meno");
                            i.priezvisko=jNode.getString("priezvisko");
                            i.titul_za_menom=jNode.getString("titul_za_menom");
                            i.rodne_cislo=jNode.getString("rodne_cislo");
                            i.datum_narodenia=jNode.getString("datum_narodenia");
                            i.aktualny_vek=jNode.getString("aktualny_vek");
                            i.cislo_socialneho_zabezpecenia=jNode.getString("cislo_socialneho_zabezpecenia");
                            ///////////// Pridanie vysledkov do zoznamu items /////////////
                            items.add(i);
                        }
                        ///////////// Nastavenie listu items do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ///////////// Ak sa nenasla ziadna odpoved a nie je ziadne nastavenie bloku bunky /////////////
                        ItemsNotifier n = new ItemsNotifier();
                        n.ikona="ziadne_zaznamy";
                        n.notifikacia="Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(n);
                        ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                        setListAdapter(adapterNotifier);
                    }
                }
                ///////////// Inak block bunky pri chybnom spojeni so serverom /////////////
                else
                {
                    ///////////// Nastavenie bloku bunky sa nastavi pri chybe spojenia k internetu /////////////
                    ItemsNotifier n = new ItemsNotifier();
                    n.ikona="bez_pripojenia";
                    n.notifikacia="Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(n);
                    ///////////// Nastavenie ArrayListu itemsNotifier do adaptera pre naplnenie spravnych block bunky listu /////////////
                    setListAdapter(adapterNotifier);
                }
            }
        }

        ///////////// Povinna metoda onResume() /////////////
        @Override
        public void onResume()
        {
            super.onResume();
            ///////////// Skrytie oddelovacov zoznamu /////////////
            getListView().setDividerHeight(0);
        }
    }

    ///////////// Funkcia a jej kod vrati polozku Toolbar /////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ///////////// Ak nebezi ziadne nacitanie udajov /////////////
        if (JSONParseZakladneUdajeZmluvyAIneAsyncFetch==null || JSONParseZakladneUdajeZmluvyAIneAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
        {
            // Home is ignored while any of the five page fetches is running. Because the task
            // fields are static, a task started by another instance of this activity also blocks
            // it.
            if (JSONParseOpravneneOsobyAsyncFetch==null || JSONParseOpravneneOsobyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
            {
                if (JSONParseOsobneUdajeAsyncFetch==null || JSONParseOsobneUdajeAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                {
                    if (JSONParseKontaktyAAdresyAsyncFetch==null || JSONParseKontaktyAAdresyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                    {
                        if (JSONParseMarketingoveSuhlasyAsyncFetch==null || JSONParseMarketingoveSuhlasyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                        {
                            ///////////// Spravna vetva pre BarButton /////////////
                            if (item.getItemId()==android.R.id.home)
                            {
                                onBackPressed();
                            }
                        }
                    }
                }
            }
        }
        // This always returns true, so no other menu item reaches the superclass.
        return true;
    }

    ///////////// Funkcia v pripade navigacie do predosleho zoznamu pri stlaceni tlacidla Zaret naspat Back /////////////
    @Override
    public void onBackPressed()
    {
        ///////////// Ak nebezi ziadne nacitanie udajov /////////////
        if (JSONParseZakladneUdajeZmluvyAIneAsyncFetch==null || JSONParseZakladneUdajeZmluvyAIneAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
        {
            // Back is swallowed while any page fetch is running. It only finishes the activity
            // once all five are idle or were never started.
            if (JSONParseOpravneneOsobyAsyncFetch==null || JSONParseOpravneneOsobyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
            {
                if (JSONParseOsobneUdajeAsyncFetch==null || JSONParseOsobneUdajeAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                {
                    if (JSONParseKontaktyAAdresyAsyncFetch==null || JSONParseKontaktyAAdresyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                    {
                        if (JSONParseMarketingoveSuhlasyAsyncFetch==null || JSONParseMarketingoveSuhlasyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                        {
                            ///////////// Ukoncenie aktivity /////////////
                            finish();
                        }
                    }
                }
            }
        }
    }

    ///////////// Funkcia v pripade aplikovateleho dohladu LogoutTimer na autentifikaciu uzivatela /////////////
    @Override
    public void onResume()
    {
        super.onResume();
        ///////////// Kontrola autentifikacie po uplynuti casovaca odhlasenia /////////////
        boolean bLogout=LogoutTimer.logout(this);
        ///////////// Ak uplynul casovac odhlasenia /////////////
        if (bLogout==true)
        {
            ///////////// Ukoncenie aktivit uctu /////////////
            ActivityDochodkovyUcet.aActivity.finish();
            finish();
        }
        ///////////// Ak nebezi ziadne nacitanie udajov /////////////
        if (JSONParseZakladneUdajeZmluvyAIneAsyncFetch==null || JSONParseZakladneUdajeZmluvyAIneAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
        {
            // The keys are reloaded, and the consolidation started, only when no page fetch is
            // running.
            if (JSONParseOpravneneOsobyAsyncFetch==null || JSONParseOpravneneOsobyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
            {
                if (JSONParseOsobneUdajeAsyncFetch==null || JSONParseOsobneUdajeAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                {
                    if (JSONParseKontaktyAAdresyAsyncFetch==null || JSONParseKontaktyAAdresyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                    {
                        if (JSONParseMarketingoveSuhlasyAsyncFetch==null || JSONParseMarketingoveSuhlasyAsyncFetch.getStatus()!=AsyncTask.Status.RUNNING)
                        {
                            ///////////// Z uloziska SharedPreferences nacitat udaje o autentifikacii zakaznika /////////////
                            SharedPreferences mSharedPreferences__zakladna_obrazovka=getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
                            boolean bAutentifikovany=mSharedPreferences__zakladna_obrazovka.getBoolean("autentifikovany", false);
                            ///////////// Ak je zakaznik autentifikovany /////////////
                            if (bAutentifikovany==true)
                            {
                                ///////////// Z databazy SQLite nacitat udaje o autentifikacii zakaznika /////////////
                                SQLiteDatabase mDatabase=openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                                Cursor mCursorResult = mDatabase.rawQuery("SELECT * FROM konto_sporitela", null);
                                //////// Prechod cez vsetky riadky databazy /////////////
                                while (mCursorResult.moveToNext())
                                {
                                    // If the table has several rows, the last row's values win. If
                                    // it has none, the previous values are kept.
                                    sAplikacnyKluc=mCursorResult.getString(mCursorResult.getColumnIndex("aplikacny_kluc"));
                                    sSifrovaciKluc=mCursorResult.getString(mCursorResult.getColumnIndex("sifrovaci_kluc"));
                                }
                                ///////////// Zatvorit databazu /////////////
                                mDatabase.close();
                                ///////////// Spustenie uloh aplikacie pre zakladnu obrazovku aktivity /////////////
                                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch=new JSONParseKonsolidaciaUdajovAplikacie().execute();
                            }
                            ///////////// Nastavenia pre demo verziu aplikacie /////////////
                            else
                            {
                                sAplikacnyKluc="demo-verzia";
                                sSifrovaciKluc="demo-verzia";
                            }
                        }
                    }
                }
            }
        }
    }

    ///////////// Funkcia v pripade aplikovateleho dohladu LogoutTimer na autentifikaciu uzivatela /////////////
    @Override
    public void onPause()
    {
        super.onPause();
        ///////////// Zapamatanie casu pre casovac odhlasenia /////////////
        LogoutTimer.setTimestamp();
    }

    ///////////// Povinna metoda onStop() /////////////
    @Override
    public void onStop()
    {
        super.onStop();
    }

    ///////////// Povinna metoda onDestroy() /////////////
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    ///////////// Korporativna SnackBar rutina 2/2 /////////////
    public void snackBarNotifier(String sNotifikacia, String sNotifikaciaAkcia, String sNotifikaciaAkciaPopisok, String sNotifikaciaAkciaUri)
    {
        // The snackbar is anchored to the pager, which is set in onCreate, so this must not run
        // before onCreate.
        Snackbar aSnackBarNotifier = Snackbar.make(mViewPagerDetailZmluvy, sNotifikacia, Snackbar.LENGTH_LONG);

        ///////////// Nastavenie rozmerov parametrov pre SnakBar /////////////
        ViewGroup.MarginLayoutParams paramsA = (ViewGroup.MarginLayoutParams) aSnackBarNotifier.getView().getLayoutParams();
        // The margins are raw pixels, not dp.
        paramsA.setMargins(24, 24, 24, 24);

        ///////////// Nastavenie vzhladu a prezentovanych prvkov pre SnackBar /////////////
        View sbv = aSnackBarNotifier.getView();
        sbv.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        sbv.setLayoutParams(paramsA);
        sbv.setZ(200);
        TextView tvs = (TextView) sbv.findViewById(R.id.snackbar_text);
        // This allows long server messages to wrap to up to 20 lines instead of being cut.
        tvs.setMaxLines(20);
        ///////////// Pokial je definovana akcia pre uzivatela /////////////
        if ((!sNotifikaciaAkcia.isEmpty()))
        {
            aSnackBarNotifier.setAction(sNotifikaciaAkciaPopisok, new ActivityDetailZmluvy.SnackBarNotifierActionListener(sNotifikaciaAkcia, sNotifikaciaAkciaUri));
        }
        // The explicit 4000 ms duration replaces the LENGTH_LONG given to make().
        aSnackBarNotifier.setDuration(4000).show();
    }

    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
    {
        ///////////// Definicia premennych /////////////
        private String s__objekt_id, s__plavajuci_kluc, s__odtlacok_klucov;
        private String s__url, s__params;

        ///////////// Konstruktor triedy JSONParseKonsolidaciaUdajovAplikacie() /////////////
        public JSONParseKonsolidaciaUdajovAplikacie()
        {
            ///////////// Definicia unikatneho ID pre jednotlive objekty aplikacie /////////////
            s__objekt_id=String.valueOf(System.nanoTime());
            ///////////// Definovanie plavajuceho kluca /////////////
            s__plavajuci_kluc=String.valueOf(System.nanoTime());
            ///////////// Definicia odtlacku klucov /////////////
            s__odtlacok_klucov= HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            ///////////// Definicia URL smerujucej do skriptu php pre APP /////////////
            s__url="zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
            ///////////// Definicia parametrov /////////////
            s__params="objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;
        }

        ///////////// Vlastny programovy blok metody onPreExecute() /////////////
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        ///////////// Funkcia v pozadi a jej kod pre spracovanie udajov vo formate JSON /////////////
        @Override
        protected JSONObject doInBackground(String... args)
        {
            JSONParser jParser=new JSONParser();
            JSONObject json=null;
            try
            {
                // If either caught exception occurs, json stays null and onPostExecute does
                // nothing.
                json=jParser.getJSONFromUrl(s__url, "POST", s__params);
            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            catch (URISyntaxException e1)
            {
                e1.printStackTrace();
            }
            ///////////// Navratovy RETURN /////////////
            return json;
        }

        ///////////// Vlastny programovy blok metody onPostExecute() /////////////
        @Override
        protected void onPostExecute(JSONObject json)
        {
            super.onPostExecute(json);
            ///////////// Ak na zaznamy z databazy vysla odpoved /////////////
            if (json!=null && !json.toString().contains("bez_pripojenia"))
            {
                ///////////// Pre riadne nacitanie do pola JSONArray /////////////
                try
                {
                    ///////////// Definicia premennych /////////////
                    JSONObject jMainNode;
                    JSONArray jMainNodeValue;
                    JSONObject jNode;
                    int nCount = 0;
                    ///////////// Parsovanie celeho objektu po unikatnom ID /////////////
                    jMainNode = json.getJSONObject(s__objekt_id);
                    ///////////// Parsovanie objektu data /////////////
                    jMainNodeValue = jMainNode.getJSONArray("data");
                    ///////////// Cyklus parsovania jMainNodeValue pre jeho dlzku /////////////
                    for (nCount = 0; nCount < jMainNodeValue.length(); nCount++)
                    {
                        ///////////// Parsovanie Json objektu /////////////
                        jNode = jMainNodeValue.getJSONObject(nCount);
                        ///////////// Definicia premennych /////////////
                        String sStatus = jNode.getString("status");
                        ///////////// Pokial je definovan status potom aj jeho hodnota /////////////
                        if (sStatus.equals("ok"))
                        {
                            String sMenoSporitela = jNode.getString("meno_sporitela");
                            ///////////// Zapisanie nastaveni pre konfiguraciu aplikacie do databazy /////////////
                            SQLiteDatabase mDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The update has no WHERE clause, so every row in konto_sporitela gets
                            // the name.
                            mDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{sMenoSporitela});
                            ///////////// Zatvorit databazu /////////////
                            mDatabase.close();
                        }
                        else if (sStatus.equals("oznamenie"))
                        {
                            String sNotifikaciaPreModul = jNode.getString("notifikacia_pre_modul");
                            // The module list is separated by ';' and must contain exactly
                            // "detail_zmluvy". For example, "detail_zmluvy;ucet" matches, but
                            // "detail_zmluvy_x" does not.
                            List<String> lNotifikaciaPreModulList = Arrays.asList(sNotifikaciaPreModul.split(";"));
                            Boolean bContains = lNotifikaciaPreModulList.contains("detail_zmluvy");
                            ///////////// Ak je string kluc s definovanym obsahom detail_zmluvy rutina zobrazi SnackBar /////////////
                            if (bContains)
                            {
                                ///////////// Definicia umiestnenych premennych /////////////
                                String sNotifikaciaPopis = jNode.getString("notifikacia_popis");
                                String sNotifikaciaAkcia = jNode.getString("akcia_typ");
                                String sNotifikaciaAkciaPopisok = jNode.getString("akcia_popisok");
                                String sNotifikaciaAkciaUri = jNode.getString("akcia_uri");
                                snackBarNotifier(sNotifikaciaPopis, sNotifikaciaAkcia, sNotifikaciaAkciaPopisok, sNotifikaciaAkciaUri);
                            }
                        }
                        else if (sStatus.equals("zmena"))
                        {
                            ///////////// Definicia premennych /////////////
                            String sSifrovaciKluc = jNode.getString("sifrovaci_kluc");
                            String sNotifikaciaPopis = jNode.getString("notifikacia_popis");
                            String sMenoSporitela = jNode.getString("meno_sporitela");
                            ///////////// Zapisanie nastaveni pre konfiguraciu aplikacie do databazy /////////////
                            SQLiteDatabase mDatabase = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The update has no WHERE clause and replaces the key on every row.
                            // The field assignment below makes later requests from this activity
                            // use the new key as well.
                            mDatabase.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{sSifrovaciKluc, sMenoSporitela});
                            ///////////// Zatvorit databazu /////////////
                            mDatabase.close();
                            ///////////// Definicia sifrovacieho kluca /////////////
                            ActivityDetailZmluvy.this.sSifrovaciKluc=sSifrovaciKluc;
                            ///////////// Spustenie SnackBar rutiny /////////////
                            snackBarNotifier(sNotifikaciaPopis, "", "", "");
                        }
                        else if (sStatus.equals("deaktivacia"))
                        {
                            ///////////// Ukoncenie aktivit uctu /////////////
                            ActivityDochodkovyUcet.aActivity.finish();
                            finish();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
