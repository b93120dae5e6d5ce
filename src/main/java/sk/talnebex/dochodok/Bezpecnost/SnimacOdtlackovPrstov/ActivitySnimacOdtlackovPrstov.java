/*
 * Runs a three-page wizard where a signed-in user confirms, with a four-digit PIN, a change to the
 * fingerprint-scanner permission, and reports the result to a server. Page 0 holds the permission
 * switch and a continue button. Page 1 holds the PIN field, which starts a POST request once four
 * characters are typed. Page 2 ends the flow and, on back, restarts ActivityBezpecnost. The keys
 * come from the local konto_sporitela table, or are "demo-verzia" when the "autentifikovany"
 * preference is false. The pager, views and task handles are static fields shared by the activity
 * and its static fragment classes. Each onResume also sends a consolidation request whose answer
 * can update stored data, show a notice or close the screens.
 */
package sk.talnebex.dochodok.Bezpecnost.SnimacOdtlackovPrstov;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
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
import sk.talnebex.dochodok.Bezpecnost.ActivityBezpecnost;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Hosts the pager and the two POST tasks; the static fragments reach the activity through the
 * static fields below or through getActivity().
 */
public class ActivitySnimacOdtlackovPrstov extends AppCompatActivity
{
    // definovanie globalnych premennych
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    private String sPinKod = "0000";
    // definovanie globalnych premennych

    // definovanie globalnych objektov a premennych
    private static CustomViewPager mCustomViewPager;
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Assigned by the fragments' onCreateView, so each holds the view from the most recently
     * inflated page; llcNahravam is the loading overlay shown while authorization runs.
     */
    public static EditText etPinKod;
    public static LinearLayoutCompat llcNahravam;

    /**
     * Both the page 0 and page 2 fragments assign bPokracovat, so it refers to whichever page was
     * inflated last.
     */
    public static Button bPokracovat;
    /**
     * Read by onBackPressed and by the authorization task, so page 0 must have been inflated
     * before either runs.
     */
    public static MaterialSwitch swPovoleniePouzivaniaSnimacuOdtlackovPrstov;

    /**
     * Kept so onResume and onBackPressed can test whether the authorization request is still
     * RUNNING.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseAutorizaciaPoziadavkyAsyncFetch;
    // definovanie globalnych objektov a premennych

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // zisti, ci dana aktivita bola spustena prihlasenym uctom
        if (getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE).getBoolean("autentifikovany", false) != true)
        {
            // demo-verzia aplikacie
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
            // demo-verzia aplikacie
        }
        else
        {
            // nacitanie udajov konta sporitela
            SQLiteDatabase databaza_konto_sporitela = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

            // Reads every row but keeps the values of the last one; on an empty table the field
            // defaults stay.
            Cursor cursor = databaza_konto_sporitela.rawQuery("SELECT * FROM konto_sporitela", null);

            while (cursor.moveToNext())
            {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                sPinKod = cursor.getString(cursor.getColumnIndex("pin_kod"));
            }

            databaza_konto_sporitela.close();
        }

        setContentView(R.layout.bezpecnost__snimac_odtlackov_prstov__activity);

        Toolbar toolbar = findViewById(R.id.snimac_odtlackov_prstov__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // FragmentPagerAdapter calls getItem lazily, so the bundle for page 1 takes the field
        // values at the moment that page is first created, not at this line.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mCustomViewPager = findViewById(R.id.snimac_odtlackov_prstov__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        // With scrolling disabled, pages change only through the setCurrentItem calls: page 1 from
        // the continue button and page 2 from an "ok" authorization.
        mCustomViewPager.disableScroll(true);

        llcNahravam = findViewById(R.id.snimac_odtlackov_prstov__activity__linearLayoutCompatNahravam);
    }

    public void onResume()
    {
        super.onResume();

        // kontrola, ci dana aktivita nebola v ramci LogoutTimerom nastaveneho obdobia neaktivna
        if (LogoutTimer.logout(this) == true)
        {
            // ukonci aktivitu
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityBezpecnost.aActivity.finish();
            finish();
        }
        // kontrola, ci dana aktivita nebola v ramci LogoutTimerom nastaveneho obdobia neaktivna

        // spusti asynchrone funkcie
        if (JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
        {
            // zisti, ci dana aktivita bola spustena prihlasenym uctom
            if (getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE).getBoolean("autentifikovany", false) != true)
            {
                // demo-verzia aplikacie
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
                // demo-verzia aplikacie
            }
            else
            {
                // nacitanie udajov konta sporitela
                SQLiteDatabase databaza_konto_sporitela = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

                Cursor cursor = databaza_konto_sporitela.rawQuery("SELECT * FROM konto_sporitela", null);

                while (cursor.moveToNext())
                {
                    sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                }

                databaza_konto_sporitela.close();

                // konsolidacia udajov aplikacie
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
                // konsolidacia udajov aplikacie
            }
        }
        // spusti asynchrone funkcie
    }

    public void onPause()
    {
        super.onPause();

        // nastavi timestamp na dany moment
        LogoutTimer.setTimestamp();
        // nastavi timestamp na dany moment
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The toolbar arrow goes through onBackPressed so the same confirmation rules apply; true is
     * returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // vnutorne je vykonane ukoncenie aktivity
            case android.R.id.home:
                onBackPressed();
                break;
            // vnutorne je vykonane ukoncenie aktivity

            default:
                break;
        }
        return true;
    }

    /**
     * Back is ignored while authorization runs. On page 0 it finishes at once when the switch is
     * checked, and otherwise asks first. On page 1 it always asks. On page 2 it replaces
     * ActivityBezpecnost with a fresh instance before finishing.
     */
    @Override
    public void onBackPressed()
    {
        // pocas prebiehajucej autorizacie poziadavky sa navrat ignoruje
        if (JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)
        {
            // aktualna pozicia vo fragmente
            if (mCustomViewPager.getCurrentItem() == 0)
            {
                // A checked switch means no change was requested, so there is nothing to discard.
                if (swPovoleniePouzivaniaSnimacuOdtlackovPrstov.isChecked())
                {
                    // ukonci aktivitu
                    finish();
                }
                else
                {
                    // notifikacny popup
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle("Zrušiť zadané údaje a operácie?")
                            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                            .setPositiveButton("Áno", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // ukonci aktivitu
                                    finish();
                                }
                            })
                            .setNegativeButton("Nie", null)
                            .show();
                    // notifikacny popup
                }
            }
            else if (mCustomViewPager.getCurrentItem() == 1)
            {
                // notifikacny popup
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle("Zrušiť zadané údaje a operácie?")
                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                        .setPositiveButton("Áno", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // ukonci aktivitu
                                finish();
                            }
                        })
                        .setNegativeButton("Nie", null)
                        .show();
                // notifikacny popup
            }
            else
            {
                // po ukonceni poziadavky sa znovu spusti aktivita ActivityBezpecnost
                ActivityBezpecnost.aActivity.finish();
                // The old ActivityBezpecnost was finished just above, so a new instance is created
                // after the completed request.
                Intent intent = new Intent(this, ActivityBezpecnost.class);
                startActivity(intent);
                finish();
            }
        }
    }

    // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela
    public void snackBarNotifier(String sNotifikacnyPopis, String sAkcie_Typ, String sAkcia_Popisok, String sAkcie_Uri)
    {
        final Snackbar snackBar = Snackbar.make(mCustomViewPager, sNotifikacnyPopis, Snackbar.LENGTH_LONG);

        // odsadenie komponentu "Snackbar"
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();
        // Margins are raw pixel values, not density-scaled; setting them needs the snackbar view's
        // params to be MarginLayoutParams, as the cast assumes.
        layout.setMargins(24, 24, 24, 24);
        // odsadenie komponentu "Snackbar"

        // styl notifikacneho popupu
        View viewGroup = snackBar.getView();
        viewGroup.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        viewGroup.setLayoutParams(layout);
        viewGroup.setZ(200.f);
        // styl notifikacneho popupu

        // styl obsahu notifikacneho popupu (textbox)
        TextView tvSnackBarTextbox = viewGroup.findViewById(R.id.snackbar_text);
        // Allows long server notices to wrap up to twenty lines instead of being cut.
        tvSnackBarTextbox.setMaxLines(20);
        // styl obsahu notifikacneho popupu (textbox)

        // nastavenie akcie v tele notifikacneho popupu
        if (sAkcie_Typ.isEmpty() != true)
        {
            // An empty sAkcie_Typ, as passed for "zmena" notices, gives a snackbar without an
            // action button.
            snackBar.setAction(sAkcia_Popisok, new SnackBarNotifierActionListener(sAkcie_Typ, sAkcie_Uri));
        }
        // nastavenie akcie v tele notifikacneho popupu

        snackBar.setDuration(4000).show();
    }
    // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela

    // listener akcii v tele notifikacneho popupu
    public class SnackBarNotifierActionListener implements View.OnClickListener
    {
        // definovanie globalnych objektov a premennych
        private String s__action;
        private String s__uri;
        // definovanie globalnych objektov a premennych

        public SnackBarNotifierActionListener(String s__action, String s__uri)
        {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View view)
        {
            try
            {
            if(s__action.equals("market__web") == true)
            {
                // prva cast uri je lokalna, druha webova
                String[] s__uri__casti = s__uri.split(";");

                // pokusi sa otvorit deklarovane uri
                try
                {
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri__casti[0].toString())));
                }
                catch(android.content.ActivityNotFoundException anfe)
                {
                    // A failure of this fallback start is still caught by the outer handler and
                    // only printed.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri__casti[1].toString())));
                }
                // pokusi sa otvorit deklarovane uri
            }
            else if(s__action.equals("web") == true)
            {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            }
            else if(s__action.equals("mailto") == true)
            {
                startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            }
            else if(s__action.equals("tel") == true)
            {
                startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
    // listener akcii v tele notifikacneho popupu

    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        // definovanie globalnych premennych
        private int NUM_ITEMS = 3;
        // definovanie globalnych premennych

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public int getCount()
        {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Only page 1 receives the bundle; pages 0 and 2 need none of these values.
            Bundle bundle = new Bundle();
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sPinKod", sPinKod);

            Fragment fragment = null;
            switch (position)
            {
                case 0:
                    fragment = new DefinovaniePoziadavkyFragment();
                    break;
                case 1:
                    fragment = new AutorizaciaPoziadavkyFragment();
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new UkonceniePoziadavkyFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    // autorizacia poziadavky
    public static class AutorizaciaPoziadavkyFragment extends Fragment
    {
        // definovanie globalnych premennych
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sPinKod;
        // definovanie globalnych premennych

        private void readBundle(Bundle bundle)
        {
            // Without arguments the three fields stay null, so the PIN comparison in the task
            // could never match.
            if (bundle != null)
            {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sPinKod = bundle.getString("sPinKod");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            readBundle(getArguments());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }

        public void onResume()
        {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.bezpecnost__snimac_odtlackov_prstov__autorizacia_poziadavky__fragment, container, false);

            etPinKod = view.findViewById(R.id.autorizacia_poziadavky__pin_kod);
            // Triggers the request as soon as the field holds exactly four characters; fewer do
            // nothing.
            etPinKod.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence sPinKod, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence sPinKod, int start, int before, int count)
                {
                    // The parameter sPinKod shadows the field of the same name; here it is the
                    // typed text, not the stored PIN.
                    if (sPinKod.length() == 4)
                    {
                        if(getActivity().getCurrentFocus() != null)
                        {
                            // skry klavesnicu
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                            // skry klavesnicu

                            // vymaze focus z editovatelneho okna
                            getActivity().getCurrentFocus().clearFocus();
                            // vymaze focus z editovatelneho okna
                        }

                        /* zisti, ci dana aktivita bola spustena prihlasenym uctom
                        DEMO-VERZIA NIE JE POVOLENA */
                        if (getContext().getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE).getBoolean("autentifikovany", false) != true)
                        {
                            // Clearing the text calls onTextChanged again with length 0, which
                            // does nothing, so there is no loop.
                            etPinKod.setText("");

                            // notifikacny popup
                            snackBarNotifier("Táto funkcionalita v DEMO VERZII nie je povolená.");
                            // notifikacny popup
                        }
                        /* zisti, ci dana aktivita bola spustena prihlasenym uctom
                        DEMO-VERZIA NIE JE POVOLENA */
                        else
                        {
                            // vyskladanie a spustenie autentifikacie pinkodu
                            etPinKod.setEnabled(false);
                            llcNahravam.setVisibility(View.VISIBLE);
                            // vykonaj POST-poziadavku
                            JSONParseAutorizaciaPoziadavkyAsyncFetch = new JSONParseAutorizaciaPoziadavky().execute();
                            // vyskladanie a spustenie autentifikacie pinkodu
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
            return view;
        }

        // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela
        public void snackBarNotifier(String sNotifikacnyPopis)
        {
            final Snackbar snackBar = Snackbar.make(mCustomViewPager, sNotifikacnyPopis, Snackbar.LENGTH_LONG);

            // odsadenie komponentu "Snackbar"
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();
            layout.setMargins(24, 24, 24, 24);
            // odsadenie komponentu "Snackbar"

            // styl notifikacneho popupu
            View viewGroup = snackBar.getView();
            viewGroup.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            viewGroup.setLayoutParams(layout);
            viewGroup.setZ(200.f);
            // styl notifikacneho popupu

            // styl obsahu notifikacneho popupu (textbox)
            TextView tvSnackBarTextbox = viewGroup.findViewById(R.id.snackbar_text);
            tvSnackBarTextbox.setMaxLines(20);
            // styl obsahu notifikacneho popupu (textbox)

            snackBar.setDuration(4000).show();
        }
        // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela

        // POST-poziadavka
        private class JSONParseAutorizaciaPoziadavky extends AsyncTask<String, String, JSONObject>
        {
            // definovanie globalnych objektov a premennych
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + ((ActivitySnimacOdtlackovPrstov) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";
            private String s__povolenie_snimacu_odtlackov_prstov;

            private String s__url;
            private String s__params;
            // definovanie globalnych objektov a premennych

            public JSONParseAutorizaciaPoziadavky()
            {
                // Chooses the endpoint on the client. E.g. with sPinKod "1234" and the switch
                // unchecked, typing "1234" posts to the correct-PIN script with
                // povolenie_snimacu_odtlackov_prstov=0. Typing "1111" posts to the incorrect-PIN
                // script without that parameter.
                if (etPinKod.getText().toString().equals(sPinKod))
                {
                    if (swPovoleniePouzivaniaSnimacuOdtlackovPrstov.isChecked())
                    {
                        s__povolenie_snimacu_odtlackov_prstov = "1";
                    }
                    else
                    {
                        s__povolenie_snimacu_odtlackov_prstov = "0";
                    }

                    s__url = "bezpecnost/snimac_odtlackov_prstov/autorizacia_poziadavky__spravny_pin_kod__fragment.php";
                    s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&povolenie_snimacu_odtlackov_prstov=" + s__povolenie_snimacu_odtlackov_prstov;
                }
                else
                {
                    s__url = "bezpecnost/snimac_odtlackov_prstov/autorizacia_poziadavky__nespravny_pin_kod__fragment.php";
                    s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;
                }
            }

            // definovanie pred-cinnosti "onPreExecute"
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            // definovanie pred-cinnosti "onPreExecute"

            // definovanie cinnosti "doInBackground"
            protected JSONObject doInBackground(String... strings)
            {
                JSONParser jsonParserall = new JSONParser();

                // ziska JSON objekt pomocou metody "getJSONFromUrl" zo zadanej URL adresy
                try
                {
                    return jsonParserall.getJSONFromUrl(s__url, "POST", s__params);
                }
                catch (MalformedURLException mURLex)
                {
                    mURLex.printStackTrace();
                }
                catch (URISyntaxException uRIex)
                {
                    uRIex.printStackTrace();
                }
                // ziska JSON objekt pomocou metody "getJSONFromUrl" zo zadanej URL adresy

                return null;
            }
            // definovanie cinnosti "doInBackground"

            // definovanie vysledkov po vykonani cinnosti "doInBackground"
            protected void onPostExecute(JSONObject JSON)
            {
                super.onPostExecute(JSON);

                // ak bola navratova hodnota "JSON" s inym obsahom ako "bez_pripojenia"; t.j. mala platnu a spravnu hodnotu
                if (JSON != null && JSON.toString().contains("bez_pripojenia") != true)
                {
                    try
                    {
                        // A missing s__objekt_id object or "data" array throws JSONException and
                        // leads to the "no records" dialog.
                        JSONArray JDATA = JSON.getJSONObject(s__objekt_id).getJSONArray("data");

                        // spracovanie JSON pomocou for-priechodu
                        for (int i = 0; i < JDATA.length(); i++)
                        {
                            JSONObject c = JDATA.getJSONObject(i);

                            // spracovanie JSON pomocou if-vetvenia
                            if (c.getString("status").equals("ok") == true)
                            {
                                // zmenit view-pager na nasledovnu poziciu
                                mCustomViewPager.setCurrentItem(2, true);
                                // zmenit view-pager na nasledovnu poziciu
                            }
                            else if (c.getString("status").equals("oznamenie") == true)
                            {
                                etPinKod.setText("");
                                etPinKod.setEnabled(true);

                                // notifikacna sprava
                                alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                                // notifikacna sprava
                            }
                            else if (c.getString("status").equals("deaktivacia") == true)
                            {
                                // deaktivovane konto sporitela
                                // ukonci aktivity hlavnej vrstvy
                                ActivityDochodkovyUcet.aActivity.finish();
                                // The pager's context is this activity, so the cast finishes the
                                // host after both parent activities.
                                ActivityBezpecnost.aActivity.finish();
                                ((Activity) mCustomViewPager.getContext()).finish();
                                // ukonci aktivity hlavnej vrstvy
                                // deaktivovane konto sporitela
                            }
                            // spracovanie JSON pomocou if-vetvenia
                        }
                        // spracovanie JSON pomocou for-priechodu
                    }
                    catch (JSONException jsonex)
                    {
                        jsonex.printStackTrace();

                        etPinKod.setText("");
                        etPinKod.setEnabled(true);

                        // alert-dialog
                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                        // alert-dialog
                    }
                }
                else
                {
                    etPinKod.setText("");
                    etPinKod.setEnabled(true);

                    // alert-dialog
                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                    // alert-dialog
                }

                // Runs on every path, so the loading overlay is hidden after each answer,
                // deactivation included.
                llcNahravam.setVisibility(View.GONE);
            }
            // definovanie vysledkov po vykonani cinnosti "doInBackground"

            // alert-dialog
            public void alertDialogNotifier(String sNotifikacnyNadpis, String sNotifikacnyPopis, String sAkcie_Typ, String sAkcia_Popisok, String sAkcie_Uri)
            {
                // listener akcii v tele notifikacneho popupu
                class AlertDialogNotifierActionListenerOnClick implements DialogInterface.OnClickListener
                {
                    // definovanie globalnych objektov a premennych
                    private String s__action;
                    private String s__uri;
                    // definovanie globalnych objektov a premennych

                    public AlertDialogNotifierActionListenerOnClick(String s__action, String s__uri)
                    {
                        this.s__action = s__action;
                        this.s__uri = s__uri;
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {
                        // Same dispatch as SnackBarNotifierActionListener: for "market__web", the
                        // part before ';' is tried first and the part after it is the fallback.
                        if(s__action.equals("market__web") == true)
                        {
                            // prva cast uri je lokalna, druha webova
                            String[] s__uri__casti = s__uri.split(";");

                            // pokusi sa otvorit deklarovane uri
                            try
                            {
                                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri__casti[0].toString())));
                            }
                            catch(android.content.ActivityNotFoundException anfe)
                            {
                                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri__casti[1].toString())));
                            }
                            // pokusi sa otvorit deklarovane uri
                        }
                        else if(s__action.equals("web") == true)
                        {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                        }
                        else if(s__action.equals("mailto") == true)
                        {
                            startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
                        }
                        else if(s__action.equals("tel") == true)
                        {
                            startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
                        }
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // listener akcii v tele notifikacneho popupu

                if (sAkcie_Typ.isEmpty() != true)
                {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sNotifikacnyNadpis)
                            .setMessage("\n" + sNotifikacnyPopis)
                            .setNeutralButton(sAkcia_Popisok, new AlertDialogNotifierActionListenerOnClick(sAkcie_Typ, sAkcie_Uri))
                            .setPositiveButton("Ok", null)
                            .show();
                }
                else
                {
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                            .setTitle(sNotifikacnyNadpis)
                            .setMessage("\n" + sNotifikacnyPopis)
                            .setPositiveButton("Ok", null)
                            .show();
                }
            }
            // alert-dialog

        }
        // POST-poziadavka
    }
    // autorizacia poziadavky

    // definovanie fragmentov navigacneho panela

    // definovanie fragmentu so základnými informáciami o účele komponentu
    public static class DefinovaniePoziadavkyFragment extends Fragment
    {
        /**
         * Page 0: it holds the permission switch and the continue button that leads to the PIN
         * page.
         */
        public DefinovaniePoziadavkyFragment()
        {
        }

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

        public void onResume()
        {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.bezpecnost__snimac_odtlackov_prstov__definovanie_poziadavky__fragment, container, false);

            // Stored in the static field so the activity and the authorization task can read its
            // state later.
            swPovoleniePouzivaniaSnimacuOdtlackovPrstov = view.findViewById(R.id.definovanie_poziadavky__povolenie_pouzivania_snimacu_odtlackov_prstov);

            bPokracovat = (Button) view.findViewById(R.id.definovanie_poziadavky__pokracovat);
            bPokracovat.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hides the keyboard and clears focus only when a view has focus, avoiding a
                    // null from getCurrentFocus.
                    if(getActivity().getCurrentFocus() != null)
                    {
                        // skry klavesnicu
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        // skry klavesnicu

                        // vymaze focus z editovatelneho okna
                        getActivity().getCurrentFocus().clearFocus();
                        // vymaze focus z editovatelneho okna
                    }

                    // The wizard goes on only when the switch is unchecked. A checked switch shows
                    // the "no value was changed" notice and stays on page 0.
                    if(swPovoleniePouzivaniaSnimacuOdtlackovPrstov.isChecked() != true)
                    {
                        // zmenit view-pager na nasledovnu poziciu
                        mCustomViewPager.setCurrentItem(1, true);
                        // zmenit view-pager na nasledovnu poziciu
                    }
                    else
                    {
                        snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");
                    }
                }
            });

            return view;
        }

        // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela
        public void snackBarNotifier(String sNotifikacnyPopis)
        {
            final Snackbar snackBar = Snackbar.make(mCustomViewPager, sNotifikacnyPopis, Snackbar.LENGTH_LONG);

            // odsadenie komponentu "Snackbar"
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) snackBar.getView().getLayoutParams();
            layout.setMargins(24, 24, 24, 24);
            // odsadenie komponentu "Snackbar"

            // styl notifikacneho popupu
            View viewGroup = snackBar.getView();
            viewGroup.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            viewGroup.setLayoutParams(layout);
            viewGroup.setZ(200.f);
            // styl notifikacneho popupu

            // styl obsahu notifikacneho popupu (textbox)
            TextView tvSnackBarTextbox = viewGroup.findViewById(R.id.snackbar_text);
            tvSnackBarTextbox.setMaxLines(20);
            // styl obsahu notifikacneho popupu (textbox)

            snackBar.setDuration(4000).show();
        }
        // notifier-komponent, ktory zobrazi textovy retazec v pomernych rozmeroch a neblokuje vrstvu rozhrania pouzivatela
    }
    // definovanie fragmentu so základnými informáciami o účele komponentu

    // definovanie fragmentu so skončením požiadavky
    public static class UkonceniePoziadavkyFragment extends Fragment
    {
        /**
         * Page 2: its button repeats the back action, which on this page restarts
         * ActivityBezpecnost.
         */
        public UkonceniePoziadavkyFragment()
        {
        }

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

        public void onResume()
        {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.bezpecnost__snimac_odtlackov_prstov__ukoncenie_poziadavky__fragment, container, false);

            bPokracovat = (Button) view.findViewById(R.id.ukoncenie_poziadavky__pokracovat);
            bPokracovat.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Goes through onBackPressed so page 2's restart logic is reused.
                    getActivity().onBackPressed();
                }
            });

            return view;
        }
    }
    // definovanie fragmentu so skončením požiadavky
    // definovanie fragmentov navigacneho panela

    // POST-poziadavka
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
    {
        // definovanie globalnych objektov a premennych
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * The hash joins the floating key and the current encryption key; a "zmena" answer changes
         * the key used by later requests.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);

        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;
        // definovanie globalnych objektov a premennych

        // definovanie pred-cinnosti "onPreExecute"
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        // definovanie pred-cinnosti "onPreExecute"

        // definovanie cinnosti "doInBackground"
        protected JSONObject doInBackground(String... strings)
        {
            JSONParser jsonParserall = new JSONParser();

            // ziska JSON objekt pomocou metody "getJSONFromUrl" zo zadanej URL adresy
            try
            {
                // A null return from the URL exception paths reaches onPostExecute, where nothing
                // happens.
                return jsonParserall.getJSONFromUrl(s__url, "POST", s__params);
            }
            catch (MalformedURLException mURLex)
            {
                mURLex.printStackTrace();
            }
            catch (URISyntaxException uRIex)
            {
                uRIex.printStackTrace();
            }
            // ziska JSON objekt pomocou metody "getJSONFromUrl" zo zadanej URL adresy

            return null;
        }
        // definovanie cinnosti "doInBackground"

        // definovanie vysledkov po vykonani cinnosti "doInBackground"
        protected void onPostExecute(JSONObject JSON)
        {
            super.onPostExecute(JSON);

            // ak bola navratova hodnota "JSON" s inym obsahom ako "bez_pripojenia"; t.j. mala platnu a spravnu hodnotu
            if (JSON != null && JSON.toString().contains("bez_pripojenia") != true)
            {
                try
                {
                    JSONArray JDATA = JSON.getJSONObject(s__objekt_id).getJSONArray("data");

                    // spracovanie JSON pomocou for-priechodu
                    for (int i = 0; i < JDATA.length(); i++)
                    {
                        JSONObject c = JDATA.getJSONObject(i);

                        // spracovanie JSON pomocou if-vetvenia
                        if (c.getString("status").equals("ok") == true)
                        {
                            SQLiteDatabase databazaKontaSporitela = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

                            // The UPDATE has no WHERE clause, so meno_sporitela is set on every
                            // row of konto_sporitela.
                            databazaKontaSporitela.execSQL("UPDATE konto_sporitela SET " +
                                    "meno_sporitela = ?", new Object[]{c.getString("meno_sporitela")});

                            databazaKontaSporitela.close();
                        }
                        else if (c.getString("status").equals("oznamenie") == true)
                        {
                            // definovanie booleanu na kontrolu ci sa dana hodnota nachadza v retazci
                            boolean b__obsahuje;
                            // definovanie booleanu na kontrolu ci sa dana hodnota nachadza v retazci

                            String[] arrayNotifikacnyModul = c.getString("notifikacia_pre_modul").split(";");
                            // kontrola, ci je notifikacia urcena pre tento modul
                            b__obsahuje = Arrays.asList(arrayNotifikacnyModul).contains("snimac_odtlackov_prstov");
                            if(b__obsahuje == true)
                            {
                                // notifikacna sprava
                                snackBarNotifier(c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                                // notifikacna sprava
                            }
                        }
                        else if (c.getString("status").equals("zmena") == true)
                        {
                            SQLiteDatabase databazaKontaSporitela = openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);

                            // Stores the new key and name on every row and then updates the field,
                            // so both the next consolidation and the next authorization hash use
                            // the new key.
                            databazaKontaSporitela.execSQL("UPDATE konto_sporitela SET " +
                                    "sifrovaci_kluc = ?," +
                                    "meno_sporitela = ?", new Object[]{c.getString("sifrovaci_kluc"), c.getString("meno_sporitela")});

                            databazaKontaSporitela.close();

                            sSifrovaciKluc = c.getString("sifrovaci_kluc");

                            // notifikacna sprava
                            snackBarNotifier(c.getString("notifikacia_popis"), "", "", "");
                            // notifikacna sprava
                        }
                        else if (c.getString("status").equals("deaktivacia") == true)
                        {
                            // deaktivovane konto sporitela
                            // ukonci aktivity hlavnej vrstvy
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityBezpecnost.aActivity.finish();
                            // Closes both parent activities and this one when the account is
                            // reported deactivated.
                            finish();
                            // ukonci aktivity hlavnej vrstvy
                            // deaktivovane konto sporitela
                        }
                        // spracovanie JSON pomocou if-vetvenia
                    }
                    // spracovanie JSON pomocou for-priechodu
                }
                catch (JSONException jsonex)
                {
                    // Malformed answers are only printed; the screen stays as it is.
                    jsonex.printStackTrace();
                }
            }
        }
        // definovanie vysledkov po vykonani cinnosti "doInBackground"
    }
    // POST-poziadavka
}
