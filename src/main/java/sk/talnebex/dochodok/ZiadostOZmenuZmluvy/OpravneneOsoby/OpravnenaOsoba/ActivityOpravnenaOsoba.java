/*
 * Edits or removes one of four numbered person records, selected by sPoradoveCislo, and submits it
 * to the server. Each record has ten fields, one of them a share set on a slider. The activity
 * loads the account keys from a local SQLite table, or uses demo keys when not authenticated. It
 * hosts a single ZadanieOpravnenejOsobyFragment through SectionsPagerAdapter, and on each resume
 * starts a consolidation request whose reply can update the account, replace the cipher key, show
 * a notice or close the activity chain. The fragment binds its widgets to static fields of the
 * activity, fills them from preferences keyed by field name plus slot number, validates them and
 * runs JSONParseZadanieOpravnenejOsoby. A successful reply rewrites all four slots and closes the
 * screen, while other outcomes restore the stored values and show a dialog.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.OpravnenaOsoba;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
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
import sk.talnebex.dochodok.ApplicationSpecifics.Utils;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.ActivityOpravneneOsoby;

public class ActivityOpravnenaOsoba extends AppCompatActivity {

    /**
     * Set by onResume to the most recent consolidation request; nothing in this class reads it
     * back.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    /**
     * Set each time a submission starts, from Pokračovať or from the remove dialog. onResume and
     * onBackPressed check its status so they do nothing while a submission is RUNNING.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseZadanieOpravnenejOsobyAsyncFetch;
    /**
     * Static so the fragment's static nested class and its tasks can reach the pager, which they
     * use for dialog contexts, snackbar anchors and the window token.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    private static CustomViewPager mCustomViewPager;
    /**
     * Keys sent with every request. sSifrovaciKluc is replaced when a consolidation reply has
     * status "zmena", and the submission hash reads it from here rather than from the fragment's
     * bundle copy.
     */
    private String sAplikacnyKluc = "NULL", sSifrovaciKluc = "0000", sCasovaZnamka = null, sPoradoveCislo = null;
    /**
     * Static widget references, assigned in the fragment's onCreateView and read by the activity's
     * onBackPressed and by the submission task. They always point at the most recently inflated
     * fragment view.
     */
    public static Slider slPodiel;
    public static Button bOdobrat, bPokracovat;
    public static EditText etUlica, etSupisneCislo, etOrientacneCislo, etObec, etPsc, etStat;
    public static TextView etMeno, etPriezvisko, etRodneCislo;
    /**
     * Overlay shown while a submission runs and hidden again when its reply has been processed.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Loads the keys, the value of casova_znamka and the slot number before creating the adapter,
     * because SectionsPagerAdapter.getItem copies these fields into the fragment's arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences aSharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        Boolean bAutentifikovany= aSharedPreferences.getBoolean("autentifikovany", false);

        // The authentication flag comes from shared preferences. Only an authenticated user has
        // keys stored in the SQLite table.
        if (bAutentifikovany) {
            SQLiteDatabase aSQLiteDatabase = openOrCreateDatabase("msporitel",MODE_PRIVATE,null);
            Cursor rsSQLiteCursor = aSQLiteDatabase.rawQuery("SELECT * FROM konto_sporitela",null);
            // Every row is read and each one overwrites the previous values, so the last row of
            // the table wins. With no rows, the field defaults stay in place.
            while(rsSQLiteCursor.moveToNext()) {
                sAplikacnyKluc = rsSQLiteCursor.getString(rsSQLiteCursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = rsSQLiteCursor.getString(rsSQLiteCursor.getColumnIndex("sifrovaci_kluc"));
            }
            aSQLiteDatabase.close();
        } else {
            // The demo path fills both keys with the same fixed marker string.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        SharedPreferences aSharedPreferences1 = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE);
        sCasovaZnamka = aSharedPreferences1.getString("casova_znamka", null);

        // sPoradoveCislo picks the slot whose fields are edited. For example "2" makes the
        // fragment read keys such as "meno2" and "podiel2".
        SharedPreferences aSharedPreferences2 = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba", MODE_PRIVATE);
        sPoradoveCislo = aSharedPreferences2.getString("poradove_cislo", null);

        setContentView(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba__activity);

        Toolbar toolbar = findViewById(R.id.opravnena_osoba__activity__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCustomViewPager = (CustomViewPager) findViewById(R.id.opravnena_osoba__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        // Called with true on the single-page pager.
        mCustomViewPager.disableScroll(true);

        // The overlay lives in the activity layout, so it covers the fragment while requests run.
        llcNahravam = findViewById(R.id.opravnena_osoba__activity__linearLayoutCompatNahravam);
    }

    /**
     * Runs on every return to the screen. It first checks the logout condition, then, unless a
     * submission is in flight, reloads the keys and starts a consolidation request.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When LogoutTimer.logout reports true, the three screens beneath this one, reached
        // through their static aActivity references, are finished together with this one. finish()
        // does not return from onResume, so the block below still runs in that case.
        if (LogoutTimer.logout(this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
            ActivityOpravneneOsoby.aActivity.finish();
            finish();
        }

        // Skips reloading while a submission is RUNNING, so its reply is processed against the
        // same key state. A finished or never-started task passes this check.
        if (JSONParseZadanieOpravnenejOsobyAsyncFetch == null || JSONParseZadanieOpravnenejOsobyAsyncFetch.getStatus().equals(AsyncTask.Status.RUNNING) == false) {
            SharedPreferences aSharedPreferences = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
            Boolean bAutentifikovany= aSharedPreferences.getBoolean("autentifikovany", false);

            if (bAutentifikovany) {
                SQLiteDatabase aSQLiteDatabase = openOrCreateDatabase("msporitel",MODE_PRIVATE,null);
                Cursor rsSQLiteCursor = aSQLiteDatabase.rawQuery("SELECT * FROM konto_sporitela",null);
                while(rsSQLiteCursor.moveToNext()) {
                    sAplikacnyKluc = rsSQLiteCursor.getString(rsSQLiteCursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = rsSQLiteCursor.getString(rsSQLiteCursor.getColumnIndex("sifrovaci_kluc"));
                }
                aSQLiteDatabase.close();

                // Only authenticated users trigger consolidation. The task's field initializers
                // read sAplikacnyKluc and sSifrovaciKluc at construction, so the keys must be
                // reloaded first, as done just above.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }

    /**
     * Pairs with the LogoutTimer.logout check in onResume: each pause records a new timestamp
     * through LogoutTimer.setTimestamp.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Routes the toolbar's home arrow through onBackPressed so the same unsaved-changes check
     * applies. The method returns true for every item, including ones it ignores.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Decides whether leaving loses edits. It compares the widgets with either a blank-form state
     * or the stored slot values, and asks for confirmation only when neither matches.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences aSharedPreferences = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

        // While a submission is RUNNING, back presses are ignored entirely.
        if (JSONParseZadanieOpravnenejOsobyAsyncFetch == null || JSONParseZadanieOpravnenejOsobyAsyncFetch.getStatus().equals(AsyncTask.Status.RUNNING) == false) {
            // The adapter has a single page, so the current item is always 0 here.
            if (mCustomViewPager.getCurrentItem() == 0) {
                // First case, an empty slot (stored rodne_cislo is empty) whose form still has its
                // defaults. The text fields are blank, the slider sits at 1 and etStat holds the
                // preset country text. For example, opening slot 3 and leaving at once finishes
                // without a prompt, but typing a single letter into etMeno leads to the
                // confirmation dialog.
                if (aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null).isEmpty() == true
                    && TextUtils.isEmpty(etMeno.getText().toString()) == true
                    && TextUtils.isEmpty(etPriezvisko.getText().toString()) == true
                    && TextUtils.isEmpty(etRodneCislo.getText().toString()) == true
                    && slPodiel.getValue() == 1
                    && TextUtils.isEmpty(etOrientacneCislo.getText().toString()) == true
                    && TextUtils.isEmpty(etObec.getText().toString()) == true
                    && TextUtils.isEmpty(etPsc.getText().toString()) == true
                    && etStat.getText().toString().equals("SLOVENSKÁ REPUBLIKA") == true) {
                    finish();
                } else if (etMeno.getText().toString().equals(aSharedPreferences.getString("meno"+sPoradoveCislo, null)) == true
                    && etPriezvisko.getText().toString().equals(aSharedPreferences.getString("priezvisko"+sPoradoveCislo, null)) == true
                    && etRodneCislo.getText().toString().equals(aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null)) == true
                    && slPodiel.getValue() == aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0)
                    && etUlica.getText().toString().equals(aSharedPreferences.getString("ulica"+sPoradoveCislo, null)) == true
                    && etSupisneCislo.getText().toString().equals(aSharedPreferences.getString("supisne_cislo"+sPoradoveCislo, null)) == true
                    && etOrientacneCislo.getText().toString().equals(aSharedPreferences.getString("orientacne_cislo"+sPoradoveCislo, null)) == true
                    && etObec.getText().toString().equals(aSharedPreferences.getString("obec"+sPoradoveCislo, null)) == true
                    && etPsc.getText().toString().equals(aSharedPreferences.getString("psc"+sPoradoveCislo, null)) == true
                    && etStat.getText().toString().equals(aSharedPreferences.getString("stat"+sPoradoveCislo, null)) == true) {
                    // Second case, every widget equals the stored value for this slot, including
                    // the slider compared as a float against "podiel" plus the slot number, so
                    // nothing was changed.
                    finish();
                } else {
                    // Any other state means unsaved edits, so confirming with the positive button
                    // discards them by finishing, and the negative button keeps the screen open.
                    new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle("Zrušiť zadané údaje a operácie?")
                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                        .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton("Nie", null)
                        .show();
                }
            }
        }
    }

    /**
     * Turns a notice's action type and URI into a system intent when the snackbar action is
     * tapped. Types it does not recognise do nothing.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action, s__uri;

        public SnackBarNotifierActionListener(String s__action, String s__uri) {
            this.s__action = s__action;
            this.s__uri = s__uri;
        }

        @Override
        public void onClick(View view){
            try{
            // For "market__web", s__uri holds two URIs separated by ";". The first is tried, and
            // when no app can handle it the second is opened. For example "a;b" tries a and falls
            // back to b.
            if (s__action.equals("market__web") == true) {
                final String[] saUri = s__uri.split(";");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(saUri[0].toString())));
                } catch (ActivityNotFoundException anfe) {
                    // If the fallback also fails, its ActivityNotFoundException is caught by the
                    // outer try below and only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(saUri[1].toString())));
                }
            } else if (s__action.equals("web") == true) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            } else if (s__action.equals("mailto") == true) {
                // For "mailto" and "tel", s__uri carries just the address or number, and the
                // scheme prefix is added here.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+s__uri.toString())));
            } else if (s__action.equals("tel") == true) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a styled long-text snackbar anchored to the pager. An action button is added only when
     * sAkciaTyp is non-empty, and tapping it runs SnackBarNotifierActionListener with sAkciaUri.
     */
    public void snackBarNotifier(String sNotifikaciaPopis, String sAkciaTyp, String sAkciaPopisok, String sAkciaUri) {
        Snackbar aSnackBar = Snackbar.make(mCustomViewPager, sNotifikaciaPopis, Snackbar.LENGTH_LONG);

        // The snackbar view's existing layout params are cast to margin params so a 24 pixel gap
        // can be set on all sides. setMargins takes raw pixels, not dp.
        ViewGroup.MarginLayoutParams frlpParams = (ViewGroup.MarginLayoutParams) aSnackBar.getView().getLayoutParams();
        frlpParams.setMargins(24, 24, 24, 24);

        View aSnackBarView = aSnackBar.getView();
        aSnackBarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        aSnackBarView.setLayoutParams(frlpParams);
        // A high elevation draws the snackbar above other views of the screen.
        aSnackBarView.setZ(200f);

        TextView tvInfoTextView = aSnackBarView.findViewById(R.id.snackbar_text);
        // Raising the line limit lets long server messages show in full.
        tvInfoTextView.setMaxLines(20);

        if (sAkciaTyp.isEmpty() == false) {
            aSnackBar.setAction(sAkciaPopisok, new SnackBarNotifierActionListener(sAkciaTyp, sAkciaUri));
        }

        // The explicit 4000 ms replaces the LENGTH_LONG given to make().
        aSnackBar.setDuration(4000).show();
    }

    /**
     * Consolidation request. It sends the app key, a per-request key and a hash of that key joined
     * with sSifrovaciKluc, then applies each status entry of the reply in order.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        /**
         * Both values come from System.nanoTime() when the task is constructed on the UI thread.
         * The reply is looked up under s__objekt_id, so it must be fixed before the request is
         * sent.
         */
        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * The hash input is the per-request key concatenated with the cipher key, and only the
         * hash and the per-request key are sent, not the cipher key itself.
         */
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+sSifrovaciKluc);
        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * The parameters are built once, at construction, so later changes to the activity's keys
         * do not affect a task already created.
         */
        private String s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+"&odtlacok_klucov="+s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. URL or URI errors are logged and give null, which onPostExecute
         * treats like a missing connection.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser JSONParser = new JSONParser();
            try {
                JSONObject jsonObject = JSONParser.getJSONFromUrl(s__url, "POST", s__params);
                return jsonObject;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread, where it may touch the database, show snackbars and finish
         * activities.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // A null reply, or one whose text contains "bez_pripojenia" anywhere, is ignored
            // without any message.
            if (jsonObject != null && jsonObject.toString().contains("bez_pripojenia") == false) {
                try {
                    // The reply must hold an object under this request's s__objekt_id with a
                    // "data" array. A missing key throws JSONException, which skips all entries.
                    JSONArray jsaData = jsonObject.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int i = 0; i < jsaData.length(); i++){
                        JSONObject jsoData = jsaData.getJSONObject(i);

                        // "ok" only refreshes meno_sporitela in the local table, and the UPDATE
                        // has no WHERE clause, so it applies to every row.
                        if (jsoData.getString("status").equals("ok") == true) {
                            SQLiteDatabase aSQLiteDatabase = openOrCreateDatabase("msporitel",MODE_PRIVATE,null);
                            aSQLiteDatabase.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[] {jsoData.getString("meno_sporitela")});
                            aSQLiteDatabase.close();
                        } else if (jsoData.getString("status").equals("oznamenie") == true) {
                            // A notice is shown only if its semicolon-separated module list
                            // contains "opravnena_osoba". For example "a;opravnena_osoba" shows
                            // it, while "a;b" does not.
                            if (Arrays.asList(jsoData.getString("notifikacia_pre_modul").split(";")).contains("opravnena_osoba") == true) {
                                snackBarNotifier(jsoData.getString("notifikacia_popis"), jsoData.getString("akcia_typ"), jsoData.getString("akcia_popisok"), jsoData.getString("akcia_uri"));
                            }
                        } else if (jsoData.getString("status").equals("zmena") == true) {
                            // "zmena" stores the new cipher key both in the table and in
                            // sSifrovaciKluc, so later requests from this screen hash with it.
                            SQLiteDatabase aSQLiteDatabase = openOrCreateDatabase("msporitel",MODE_PRIVATE,null);
                            aSQLiteDatabase.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[] {jsoData.getString("sifrovaci_kluc"), jsoData.getString("meno_sporitela")});
                            aSQLiteDatabase.close();

                            sSifrovaciKluc = jsoData.getString("sifrovaci_kluc");

                            snackBarNotifier(jsoData.getString("notifikacia_popis"), "", "", "");
                        } else if (jsoData.getString("status").equals("deaktivacia") == true) {
                            // "deaktivacia" finishes this screen and the three screens beneath it
                            // through their static aActivity references.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                            ActivityOpravneneOsoby.aActivity.finish();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static so the pager can recreate it without an activity instance. It reaches activity state
     * only through static fields, its bundle arguments and casts of getActivity().
     */
    public static class ZadanieOpravnenejOsobyFragment extends Fragment {
        private String sAplikacnyKluc, sSifrovaciKluc, sCasovaZnamka, sPoradoveCislo;

        /**
         * A null bundle leaves all four fields null. A null sPoradoveCislo would then make every
         * preference key end in "null".
         */
        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sCasovaZnamka = bundle.getString("sCasovaZnamka");
                sPoradoveCislo = bundle.getString("sPoradoveCislo");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            readBundle(getArguments());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Binds the activity's static widget fields to this view, fills them from the slot's
         * stored values, sets the slider limit and wires the slider, country, remove and continue
         * handlers.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // This preference file stores all four slots, with keys made of a field name plus a
            // digit 1 to 4, and also holds "zoznam_statov".
            SharedPreferences aSharedPreferences = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

            final View view = inflater.inflate(R.layout.ziadost_o_zmenu_zmluvy__opravnene_osoby__opravnena_osoba__zadanie_opravnenej_osoby__fragment, container, false);

            etMeno = view.findViewById(R.id.zadanie_opravnenej_osoby__meno);
            etPriezvisko = view.findViewById(R.id.zadanie_opravnenej_osoby__priezvisko);
            etRodneCislo = view.findViewById(R.id.zadanie_opravnenej_osoby__rodne_cislo);
            slPodiel = view.findViewById(R.id.zadanie_opravnenej_osoby__podiel);
            etUlica = view.findViewById(R.id.zadanie_opravnenej_osoby__ulica);
            etSupisneCislo = view.findViewById(R.id.zadanie_opravnenej_osoby__supisne_cislo);
            etOrientacneCislo = view.findViewById(R.id.zadanie_opravnenej_osoby__orientacne_cislo);
            etObec = view.findViewById(R.id.zadanie_opravnenej_osoby__obec);
            etPsc = view.findViewById(R.id.zadanie_opravnenej_osoby__psc);
            etStat = view.findViewById(R.id.zadanie_opravnenej_osoby__stat);
            bOdobrat = view.findViewById(R.id.zadanie_opravnenej_osoby__odobrat);
            bPokracovat = view.findViewById(R.id.zadanie_opravnenej_osoby__pokracovat);

            // setText with a null from a missing key leaves the field empty.
            etMeno.setText(aSharedPreferences.getString("meno"+sPoradoveCislo, null));
            etPriezvisko.setText(aSharedPreferences.getString("priezvisko"+sPoradoveCislo, null));
            etRodneCislo.setText(aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null));

            // A slot counts as empty when its stored rodne_cislo is empty. A new record starts
            // with a share of 1, so the zero value the slider rejects is avoided, while an
            // existing record shows its stored share.
            if (aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null).isEmpty() == true) {
                slPodiel.setValue(1);
            } else {
                slPodiel.setValue(aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0));
            }

            etUlica.setText(aSharedPreferences.getString("ulica"+sPoradoveCislo, null));
            etSupisneCislo.setText(aSharedPreferences.getString("supisne_cislo"+sPoradoveCislo, null));
            etOrientacneCislo.setText(aSharedPreferences.getString("orientacne_cislo"+sPoradoveCislo, null));
            etObec.setText(aSharedPreferences.getString("obec"+sPoradoveCislo, null));
            etPsc.setText(aSharedPreferences.getString("psc"+sPoradoveCislo, null));

            // A new record is preset with a default country text, which onBackPressed's blank-form
            // check expects.
            if (aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null).isEmpty() == true) {
                etStat.setText("SLOVENSKÁ REPUBLIKA");
            } else {
                etStat.setText(aSharedPreferences.getString("stat"+sPoradoveCislo, null));
            }

            // The maximum share is what remains of 100 after the other persons' shares
            if (sPoradoveCislo.equals("1") == true) {
                // For example, with podiel2 = 30, podiel3 = 20 and podiel4 absent (read as 0),
                // slot 1 gets a maximum of 50. A slot number other than "1" to "4" leaves the
                // layout's limit unchanged.
                slPodiel.setValueTo(100 - (aSharedPreferences.getFloat("podiel2",0)+aSharedPreferences.getFloat("podiel3",0)+aSharedPreferences.getFloat("podiel4",0)));
            } else if (sPoradoveCislo.equals("2") == true) {
                slPodiel.setValueTo(100 - (aSharedPreferences.getFloat("podiel1",0)+aSharedPreferences.getFloat("podiel3",0)+aSharedPreferences.getFloat("podiel4",0)));
            } else if (sPoradoveCislo.equals("3") == true) {
                slPodiel.setValueTo(100 - (aSharedPreferences.getFloat("podiel1",0)+aSharedPreferences.getFloat("podiel2",0)+aSharedPreferences.getFloat("podiel4",0)));
            } else if (sPoradoveCislo.equals("4") == true) {
                slPodiel.setValueTo(100 - (aSharedPreferences.getFloat("podiel1",0)+aSharedPreferences.getFloat("podiel2",0)+aSharedPreferences.getFloat("podiel3",0)));
            }

            // An empty slot has nothing to remove, so the remove button starts disabled. It is
            // never disabled for a stored record.
            if (aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null).isEmpty() == true) {
                bOdobrat.setEnabled(false);
            }

            // Keeps the share above zero when dragged. Zero is reached only through the remove
            // dialog, which sets the slider to 0 itself.
            slPodiel.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    // The step size of 1 is set when a drag starts, so the slider snaps to whole
                    // numbers while moving.
                    slPodiel.setStepSize(1);
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // Checked only when the drag ends, so passing through 0 during the drag is
                    // allowed.
                    if (slPodiel.getValue() == 0) {
                        // A new record falls back to 1, while a stored record goes back to its
                        // saved share with a hint to use the remove button instead.
                        if (aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null).isEmpty() == true) {
                            slPodiel.setValue(1);

                            snackBarNotifier("Oprávnenej osobe nie je možné zadať nulový podiel nároku.");
                        } else {
                            slPodiel.setValue(aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0));

                            snackBarNotifier("Pokiaľ si želáte oprávnenej osobe zadať nulový podiel nároku, odoberte ju tlačidlom odobrať.");
                        }
                    }
                }
            });

            // The country field opens a chooser instead of taking typed text. Any keyboard is
            // hidden and focus cleared first, so the dialog is not covered.
            etStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(),0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // The chooser list is the semicolon-separated "zoznam_statov" preference. A
                    // stored value of "false" makes alertDialogChooserRadioList report that there
                    // is nothing to choose.
                    String[] saList = aSharedPreferences.getString("zoznam_statov", null).split(";");

                    alertDialogChooserRadioList("Štát", saList, etStat);
                }
            });

            // Removal goes through a confirmation dialog, which on confirm clears the form and
            // submits it.
            bOdobrat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(),0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    confirmDialogQuestionRemoveAuthorizedPerson("Odobrať oprávnenú osobu?", "Všetky údaje o oprávnenej osobe budú zmazané.");
                }
            });

            // Checks the fields in a fixed order and stops at the first problem, marking that
            // field and focusing it. Only when all checks pass does it lock the form and submit.
            bPokracovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(),0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // etUlica and etSupisneCislo are not checked, so either may be sent empty.
                    if (TextUtils.isEmpty(etMeno.getText().toString()) == true) {
                        etMeno.setError("Údaj nie je zadaný.");
                        etMeno.requestFocus();
                    } else if (TextUtils.isEmpty(etPriezvisko.getText().toString()) == true) {
                        etPriezvisko.setError("Údaj nie je zadaný.");
                        etPriezvisko.requestFocus();
                    } else if (TextUtils.isEmpty(etRodneCislo.getText().toString()) == true) {
                        etRodneCislo.setError("Údaj nie je zadaný.");
                        etRodneCislo.requestFocus();
                    } else if (Utils.isValidPersonNumber(etRodneCislo.getText().toString()) == false) {
                        // A non-empty etRodneCislo must also pass Utils.isValidPersonNumber.
                        etRodneCislo.setError("Údaj nesplňa požadovaný formát.");
                        etRodneCislo.requestFocus();
                    } else if (TextUtils.isEmpty(etOrientacneCislo.getText().toString()) == true) {
                        etOrientacneCislo.setError("Údaj nie je zadaný.");
                        etOrientacneCislo.requestFocus();
                    } else if (TextUtils.isEmpty(etObec.getText().toString()) == true) {
                        etObec.setError("Údaj nie je zadaný.");
                        etObec.requestFocus();
                    } else if (TextUtils.isEmpty(etPsc.getText().toString()) == true) {
                        etPsc.setError("Údaj nie je zadaný.");
                        etPsc.requestFocus();
                    } else if (TextUtils.isEmpty(etStat.getText().toString()) == true) {
                        // An empty country gets no error mark. The chooser opens directly so a
                        // value can be picked.
                        etStat.requestFocus();

                        String[] saList = aSharedPreferences.getString("zoznam_statov", null).split(";");

                        alertDialogChooserRadioList("Štát", saList, etStat);
                    } else {
                        // Disabling the inputs and the continue button prevents edits and a second
                        // submission while the request runs. The reply handler enables them again
                        // unless the screen closes.
                        etMeno.setEnabled(false);
                        etPriezvisko.setEnabled(false);
                        etRodneCislo.setEnabled(false);
                        slPodiel.setEnabled(false);
                        etUlica.setEnabled(false);
                        etSupisneCislo.setEnabled(false);
                        etOrientacneCislo.setEnabled(false);
                        etObec.setEnabled(false);
                        etPsc.setEnabled(false);
                        etStat.setEnabled(false);
                        bPokracovat.setEnabled(false);
                        llcNahravam.setVisibility(View.VISIBLE);

                        // The reference is stored in the activity's static field so onResume and
                        // onBackPressed can see that a submission is running.
                        JSONParseZadanieOpravnenejOsobyAsyncFetch = new JSONParseZadanieOpravnenejOsoby().execute();
                    }
                }
            });

            return view;
        }

        /**
         * Confirming removal blanks every field and sets the share to 0, then sends the normal
         * submission. Sending empty values with a zero share is how a slot is cleared.
         */
        public void confirmDialogQuestionRemoveAuthorizedPerson(String sTitle, String sMessage) {
            MaterialAlertDialogBuilder aMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
            aMaterialAlertDialogBuilder.setTitle(sTitle)
                    .setMessage("\n"+sMessage)
                    .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            etMeno.setText(null);
                            etPriezvisko.setText(null);
                            etRodneCislo.setText(null);
                            slPodiel.setValue(0);
                            etUlica.setText(null);
                            etSupisneCislo.setText(null);
                            etOrientacneCislo.setText(null);
                            etObec.setText(null);
                            etPsc.setText(null);
                            etStat.setText(null);

                            etMeno.setEnabled(false);
                            etPriezvisko.setEnabled(false);
                            etRodneCislo.setEnabled(false);
                            slPodiel.setEnabled(false);
                            etUlica.setEnabled(false);
                            etSupisneCislo.setEnabled(false);
                            etOrientacneCislo.setEnabled(false);
                            etObec.setEnabled(false);
                            etPsc.setEnabled(false);
                            etStat.setEnabled(false);
                            bPokracovat.setEnabled(false);
                            llcNahravam.setVisibility(View.VISIBLE);

                            // The task reads the widgets in its field initializers, which run at
                            // construction, so it sends the blanked values set just above.
                            JSONParseZadanieOpravnenejOsobyAsyncFetch = new JSONParseZadanieOpravnenejOsoby().execute();
                        }
                    })
                    .setNegativeButton("Nie", null)
                    .show();
        }

        /**
         * Shows saList as a single-choice dialog and writes the picked item into etList. A list
         * that is exactly one "false" entry means no data, and only a message is shown.
         */
        public void alertDialogChooserRadioList(String sTitle, String[] saList, EditText etList) {
            if (saList.length == 1 && saList[0].equals("false") == true) {
                MaterialAlertDialogBuilder aMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                aMaterialAlertDialogBuilder.setTitle(sTitle)
                        .setMessage("\nŽiadne údaje na výber")
                        .setPositiveButton("Ok", null)
                        .show();
            } else {
                // The pre-selected row is the last item whose text occurs inside the field's
                // current text. For example "SLOVENSKÁ REPUBLIKA" in etList selects that item's
                // index, and if nothing matches, -1 leaves every row unchecked.
                int iItemCheckedPosition = -1;
                final String[] f_saList = saList;
                final EditText f_etList = etList;
                for (int i = 0; i < saList.length; i++) {
                    // This is a substring test rather than equality, so an item contained in a
                    // longer field text also counts, and a later match overrides an earlier one.
                    if (etList.getText().toString().indexOf(saList[i]) >= 0) {
                        iItemCheckedPosition = i;
                    }
                }

                // Focus moves to the field before the dialog opens, which also applies when
                // Pokračovať found the country empty.
                etList.requestFocus();

                MaterialAlertDialogBuilder aMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                aMaterialAlertDialogBuilder.setTitle(sTitle)
                        .setSingleChoiceItems(saList, iItemCheckedPosition, new DialogInterface.OnClickListener() {
                            // Picking a row writes it to the field and closes the dialog at once.
                            // The Ok button only dismisses it.
                            public void onClick(DialogInterface dialog, int id) {
                                f_etList.setText(f_saList[id]);
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }

        /**
         * Same styling as the activity's snackBarNotifier but without an action, used for the
         * slider's zero-share hints.
         */
        public void snackBarNotifier(String sNotifikaciaPopis) {
            Snackbar aSnackBar = Snackbar.make(mCustomViewPager, sNotifikaciaPopis, Snackbar.LENGTH_LONG);

            ViewGroup.MarginLayoutParams frlpParams = (ViewGroup.MarginLayoutParams) aSnackBar.getView().getLayoutParams();
            frlpParams.setMargins(24, 24, 24, 24);

            View aSnackBarView = aSnackBar.getView();
            aSnackBarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            aSnackBarView.setLayoutParams(frlpParams);
            aSnackBarView.setZ(200f);

            TextView tvInfoTextView = aSnackBarView.findViewById(R.id.snackbar_text);
            tvInfoTextView.setMaxLines(20);

            aSnackBar.setDuration(4000).show();
        }

        /**
         * Submission request. Its field initializers capture the form and keys on the UI thread at
         * construction, before doInBackground runs, so the background thread never reads the
         * widgets.
         */
        private class JSONParseZadanieOpravnenejOsoby extends AsyncTask<String, String, JSONObject> {
            /**
             * The reply is looked up under s__objekt_id, just as in the consolidation task.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            /**
             * The hash covers the per-request key plus the activity's current sSifrovaciKluc, so a
             * "zmena" reply processed earlier in the activity is taken into account.
             */
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+((ActivityOpravnenaOsoba) getActivity()).sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";
            /**
             * Each form value is Uri.encode'd so characters such as "&", "=" or spaces cannot
             * break the form-encoded parameter string.
             */
            private String s__meno = Uri.encode(etMeno.getText().toString());
            private String s__priezvisko = Uri.encode(etPriezvisko.getText().toString());
            private String s__rodne_cislo = Uri.encode(etRodneCislo.getText().toString());
            /**
             * The slider's float is sent as text, so a share of 25 becomes "25.0".
             */
            private String s__podiel = Uri.encode(String.valueOf(slPodiel.getValue()));
            private String s__ulica = Uri.encode(etUlica.getText().toString());
            private String s__supisne_cislo = Uri.encode(etSupisneCislo.getText().toString());
            private String s__orientacne_cislo = Uri.encode(etOrientacneCislo.getText().toString());
            private String s__obec = Uri.encode(etObec.getText().toString());
            private String s__psc = Uri.encode(etPsc.getText().toString());
            private String s__stat = Uri.encode(etStat.getText().toString());
            private String s__url = "ziadost_o_zmenu_zmluvy_o_sds/opravnene_osoby/opravnena_osoba/zadanie_opravnenej_osoby__fragment.php";
            /**
             * sAplikacnyKluc, sCasovaZnamka and sPoradoveCislo here are the fragment's own fields
             * from its bundle. Only the hash uses the activity's live sSifrovaciKluc.
             */
            private String s__params = "objekt_id="+s__objekt_id+"&aplikacny_kluc="+sAplikacnyKluc+"&plavajuci_kluc="+s__plavajuci_kluc+"&odtlacok_klucov="+s__odtlacok_klucov+"&aplikacia_verzia="+s__aplikacia_verzia+"&casova_znamka="+sCasovaZnamka+"&poradove_cislo="+sPoradoveCislo+"&meno="+s__meno+"&priezvisko="+s__priezvisko+"&rodne_cislo="+s__rodne_cislo+"&podiel="+s__podiel+"&ulica="+s__ulica+"&supisne_cislo="+s__supisne_cislo+"&orientacne_cislo="+s__orientacne_cislo+"&obec="+s__obec+"&psc="+s__psc+"&stat="+s__stat;

            public JSONParseZadanieOpravnenejOsoby() {
                super();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Block touch input while the request is running
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            /**
             * A URL or URI error gives null, which onPostExecute reports as a missing connection.
             */
            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser JSONParser = new JSONParser();
                try {
                    JSONObject jsonObject = JSONParser.getJSONFromUrl(s__url, "POST", s__params);
                    return jsonObject;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Every path that reaches the end hides the overlay and restores touch input. The "ok"
             * and "deaktivacia" statuses also finish the screen before that.
             */
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // If the fragment is no longer attached, the reply is dropped, because every
                // branch below needs the activity or context.
                if (getActivity() == null) return;

                // A null reply, or one containing "bez_pripojenia", leads to the else branch with
                // the connection-error dialog.
                if (jsonObject != null && jsonObject.toString().contains("bez_pripojenia") == false) {
                    try {
                        JSONArray jsaData = jsonObject.getJSONObject(s__objekt_id).getJSONArray("data");

                        for (int i = 0; i < jsaData.length(); i++){
                            JSONObject jsoData = jsaData.getJSONObject(i);

                            // On "ok" the server returns all four slots, not just the edited one.
                            // Each slot is written in full, which also clears a removed slot if
                            // the server sends empty values for it.
                            if (jsoData.getString("status").equals("ok") == true) {
                                // getString and getDouble throw JSONException for any missing key,
                                // which leaves the commit unreached and goes to the catch branch
                                // instead.
                                SharedPreferences.Editor aSharedPreferencesEditor = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE).edit();
                                aSharedPreferencesEditor.putString("meno1", jsoData.getString("meno1"));
                                aSharedPreferencesEditor.putString("priezvisko1", jsoData.getString("priezvisko1"));
                                aSharedPreferencesEditor.putString("rodne_cislo1", jsoData.getString("rodne_cislo1"));
                                aSharedPreferencesEditor.putFloat("podiel1", (float) jsoData.getDouble("podiel1"));
                                aSharedPreferencesEditor.putString("ulica1", jsoData.getString("ulica1"));
                                aSharedPreferencesEditor.putString("supisne_cislo1", jsoData.getString("supisne_cislo1"));
                                aSharedPreferencesEditor.putString("orientacne_cislo1", jsoData.getString("orientacne_cislo1"));
                                aSharedPreferencesEditor.putString("obec1", jsoData.getString("obec1"));
                                aSharedPreferencesEditor.putString("psc1", jsoData.getString("psc1"));
                                aSharedPreferencesEditor.putString("stat1", jsoData.getString("stat1"));
                                aSharedPreferencesEditor.putString("meno2", jsoData.getString("meno2"));
                                aSharedPreferencesEditor.putString("priezvisko2", jsoData.getString("priezvisko2"));
                                aSharedPreferencesEditor.putString("rodne_cislo2", jsoData.getString("rodne_cislo2"));
                                aSharedPreferencesEditor.putFloat("podiel2", (float) jsoData.getDouble("podiel2"));
                                aSharedPreferencesEditor.putString("ulica2", jsoData.getString("ulica2"));
                                aSharedPreferencesEditor.putString("supisne_cislo2", jsoData.getString("supisne_cislo2"));
                                aSharedPreferencesEditor.putString("orientacne_cislo2", jsoData.getString("orientacne_cislo2"));
                                aSharedPreferencesEditor.putString("obec2", jsoData.getString("obec2"));
                                aSharedPreferencesEditor.putString("psc2", jsoData.getString("psc2"));
                                aSharedPreferencesEditor.putString("stat2", jsoData.getString("stat2"));
                                aSharedPreferencesEditor.putString("meno3", jsoData.getString("meno3"));
                                aSharedPreferencesEditor.putString("priezvisko3", jsoData.getString("priezvisko3"));
                                aSharedPreferencesEditor.putString("rodne_cislo3", jsoData.getString("rodne_cislo3"));
                                aSharedPreferencesEditor.putFloat("podiel3", (float) jsoData.getDouble("podiel3"));
                                aSharedPreferencesEditor.putString("ulica3", jsoData.getString("ulica3"));
                                aSharedPreferencesEditor.putString("supisne_cislo3", jsoData.getString("supisne_cislo3"));
                                aSharedPreferencesEditor.putString("orientacne_cislo3", jsoData.getString("orientacne_cislo3"));
                                aSharedPreferencesEditor.putString("obec3", jsoData.getString("obec3"));
                                aSharedPreferencesEditor.putString("psc3", jsoData.getString("psc3"));
                                aSharedPreferencesEditor.putString("stat3", jsoData.getString("stat3"));
                                aSharedPreferencesEditor.putString("meno4", jsoData.getString("meno4"));
                                aSharedPreferencesEditor.putString("priezvisko4", jsoData.getString("priezvisko4"));
                                aSharedPreferencesEditor.putString("rodne_cislo4", jsoData.getString("rodne_cislo4"));
                                aSharedPreferencesEditor.putFloat("podiel4", (float) jsoData.getDouble("podiel4"));
                                aSharedPreferencesEditor.putString("ulica4", jsoData.getString("ulica4"));
                                aSharedPreferencesEditor.putString("supisne_cislo4", jsoData.getString("supisne_cislo4"));
                                aSharedPreferencesEditor.putString("orientacne_cislo4", jsoData.getString("orientacne_cislo4"));
                                aSharedPreferencesEditor.putString("obec4", jsoData.getString("obec4"));
                                aSharedPreferencesEditor.putString("psc4", jsoData.getString("psc4"));
                                aSharedPreferencesEditor.putString("stat4", jsoData.getString("stat4"));
                                // commit writes synchronously, so the new values are already
                                // stored when the activity finishes on the next line.
                                aSharedPreferencesEditor.commit();

                                getActivity().finish();
                            } else if (jsoData.getString("status").equals("oznamenie") == true) {
                                // "oznamenie" re-enables the form and reloads this slot's stored
                                // values, discarding what was submitted, including the blanks from
                                // a removal. The server's notice is then shown as a dialog.
                                etMeno.setEnabled(true);
                                etPriezvisko.setEnabled(true);
                                etRodneCislo.setEnabled(true);
                                slPodiel.setEnabled(true);
                                etUlica.setEnabled(true);
                                etSupisneCislo.setEnabled(true);
                                etOrientacneCislo.setEnabled(true);
                                etObec.setEnabled(true);
                                etPsc.setEnabled(true);
                                etStat.setEnabled(true);
                                bPokracovat.setEnabled(true);

                                SharedPreferences aSharedPreferences = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

                                etMeno.setText(aSharedPreferences.getString("meno"+sPoradoveCislo, null));
                                etPriezvisko.setText(aSharedPreferences.getString("priezvisko"+sPoradoveCislo, null));
                                etRodneCislo.setText(aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null));
                                slPodiel.setValue(aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0));
                                etUlica.setText(aSharedPreferences.getString("ulica"+sPoradoveCislo, null));
                                etSupisneCislo.setText(aSharedPreferences.getString("supisne_cislo"+sPoradoveCislo, null));
                                etOrientacneCislo.setText(aSharedPreferences.getString("orientacne_cislo"+sPoradoveCislo, null));
                                etObec.setText(aSharedPreferences.getString("obec"+sPoradoveCislo, null));
                                etPsc.setText(aSharedPreferences.getString("psc"+sPoradoveCislo, null));
                                etStat.setText(aSharedPreferences.getString("stat"+sPoradoveCislo, null));

                                // The notice fields are read before the dialog opens. A missing
                                // key throws JSONException, which re-enables the form again in the
                                // catch branch.
                                String sNotifikaciaNadpis = jsoData.getString("notifikacia_nadpis");
                                String sNotifikaciaPopis = jsoData.getString("notifikacia_popis");
                                String sAkciaTyp = jsoData.getString("akcia_typ");
                                String sAkciaPopisok = jsoData.getString("akcia_popisok");
                                String sAkciaUri = jsoData.getString("akcia_uri");

                                alertDialogNotifier(sNotifikaciaNadpis, sNotifikaciaPopis, sAkciaTyp, sAkciaPopisok, sAkciaUri);
                            } else if (jsoData.getString("status").equals("deaktivacia") == true) {
                                // "deaktivacia" finishes this screen and the three screens beneath
                                // it.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ActivityZiadostOZmenuZmluvyOSds.aActivity.finish();
                                ActivityOpravneneOsoby.aActivity.finish();
                                getActivity().finish();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is handled like a rejected one: the form is unlocked,
                        // the stored values come back and a fixed message is shown.
                        e.printStackTrace();

                        etMeno.setEnabled(true);
                        etPriezvisko.setEnabled(true);
                        etRodneCislo.setEnabled(true);
                        slPodiel.setEnabled(true);
                        etUlica.setEnabled(true);
                        etSupisneCislo.setEnabled(true);
                        etOrientacneCislo.setEnabled(true);
                        etObec.setEnabled(true);
                        etPsc.setEnabled(true);
                        etStat.setEnabled(true);
                        bPokracovat.setEnabled(true);

                        SharedPreferences aSharedPreferences = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

                        etMeno.setText(aSharedPreferences.getString("meno"+sPoradoveCislo, null));
                        etPriezvisko.setText(aSharedPreferences.getString("priezvisko"+sPoradoveCislo, null));
                        etRodneCislo.setText(aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null));
                        slPodiel.setValue(aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0));
                        etUlica.setText(aSharedPreferences.getString("ulica"+sPoradoveCislo, null));
                        etSupisneCislo.setText(aSharedPreferences.getString("supisne_cislo"+sPoradoveCislo, null));
                        etOrientacneCislo.setText(aSharedPreferences.getString("orientacne_cislo"+sPoradoveCislo, null));
                        etObec.setText(aSharedPreferences.getString("obec"+sPoradoveCislo, null));
                        etPsc.setText(aSharedPreferences.getString("psc"+sPoradoveCislo, null));
                        etStat.setText(aSharedPreferences.getString("stat"+sPoradoveCislo, null));

                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                    }
                } else {
                    // With no usable reply, the form is restored in the same way and the
                    // connection-error dialog is shown.
                    etMeno.setEnabled(true);
                    etPriezvisko.setEnabled(true);
                    etRodneCislo.setEnabled(true);
                    slPodiel.setEnabled(true);
                    etUlica.setEnabled(true);
                    etSupisneCislo.setEnabled(true);
                    etOrientacneCislo.setEnabled(true);
                    etObec.setEnabled(true);
                    etPsc.setEnabled(true);
                    etStat.setEnabled(true);
                    bPokracovat.setEnabled(true);

                    SharedPreferences aSharedPreferences = getContext().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__opravnene_osoby", MODE_PRIVATE);

                    etMeno.setText(aSharedPreferences.getString("meno"+sPoradoveCislo, null));
                    etPriezvisko.setText(aSharedPreferences.getString("priezvisko"+sPoradoveCislo, null));
                    etRodneCislo.setText(aSharedPreferences.getString("rodne_cislo"+sPoradoveCislo, null));
                    slPodiel.setValue(aSharedPreferences.getFloat("podiel"+sPoradoveCislo, 0));
                    etUlica.setText(aSharedPreferences.getString("ulica"+sPoradoveCislo, null));
                    etSupisneCislo.setText(aSharedPreferences.getString("supisne_cislo"+sPoradoveCislo, null));
                    etOrientacneCislo.setText(aSharedPreferences.getString("orientacne_cislo"+sPoradoveCislo, null));
                    etObec.setText(aSharedPreferences.getString("obec"+sPoradoveCislo, null));
                    etPsc.setText(aSharedPreferences.getString("psc"+sPoradoveCislo, null));
                    etStat.setText(aSharedPreferences.getString("stat"+sPoradoveCislo, null));

                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
                }

                // Hidden and unblocked on every path that got past the detached-fragment check,
                // including after finish() on "ok".
                llcNahravam.setVisibility(View.GONE);

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            /**
             * Shows the reply's title and text. With a non-empty action type it adds a neutral
             * button that opens the URI using the same type rules as
             * SnackBarNotifierActionListener, otherwise only Ok.
             */
            public void alertDialogNotifier(String sNotifikaciaNadpis, String sNotifikaciaPopis, String s__action, String sAkciaPopisok, String s__uri) {
                if (s__action.isEmpty() == false) {
                    MaterialAlertDialogBuilder aMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    aMaterialAlertDialogBuilder.setTitle(sNotifikaciaNadpis)
                            .setMessage("\n"+sNotifikaciaPopis)
                            .setNeutralButton(sAkciaPopisok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                    // "market__web" again means two URIs separated by ";": the
                                    // first is tried, with the second as a fallback.
                                    if (s__action.equals("market__web") == true) {
                                        final String[] saUri = s__uri.split(";");

                                        try {
                                            // A failing fallback's exception reaches the outer
                                            // catch and is only logged.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(saUri[0].toString())));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(saUri[1].toString())));
                                        }
                                    } else if (s__action.equals("web") == true) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                                    } else if (s__action.equals("mailto") == true) {
                                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+s__uri.toString())));
                                    } else if (s__action.equals("tel") == true) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s__uri.toString())));
                                    }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton("Ok", null)
                            .show();
                } else {
                    MaterialAlertDialogBuilder aMaterialAlertDialogBuilder = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                    aMaterialAlertDialogBuilder.setTitle(sNotifikaciaNadpis)
                            .setMessage("\n"+sNotifikaciaPopis)
                            .setPositiveButton("Ok", null)
                            .show();
                }
            }
        }
    }

    /**
     * Supplies the pager's single page and passes the activity's current keys, the value of
     * casova_znamka and the slot number to the fragment as arguments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Only position 0 is ever requested, because the count is 1.
         */
        private int NUM_ITEMS = 1;

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs when the pager first needs the page, so the bundle holds the values the
            // fields have at that moment, set in onCreate.
            Fragment f = null;
            Bundle bundle = new Bundle();

            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundle.putString("sCasovaZnamka", sCasovaZnamka);
            bundle.putString("sPoradoveCislo", sPoradoveCislo);

            // A position other than 0 returns null, and the count of 1 keeps the pager from asking
            // for one.
            switch (position) {
                case 0:
                    f = new ZadanieOpravnenejOsobyFragment();
                    f.setArguments(bundle);
                    break;
            }
            return f;
        }
    }
}
