/*
 * Runs a four-page wizard in which the user picks a document type, then a period, year or record
 * depending on that type, then an email address, and asks a server to send the document there. The
 * activity takes the application key and signing key from the local SQLite table konto_sporitela
 * when the "autentifikovany" flag is set, and demo values otherwise. On each resume it posts a
 * consolidation request whose reply may rename the account, replace the signing key, show a notice
 * or close the screens. The pages share static view references and the static pager, so each
 * page's listeners reach widgets inflated by other pages and advance the pager themselves. A
 * running send blocks both back navigation and the resume refresh.
 */
package sk.talnebex.dochodok.Dokumentacia;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import java.util.List;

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

/**
 * Hosts the wizard pager and holds the state its pages share. Most fields are static so the static
 * nested fragments can reach them without a reference to the activity instance. Each field is
 * filled when the fragment that owns its view inflates it.
 */
public class ActivityDokumentacia extends AppCompatActivity {

    /**
     * Preferences file "msporitel__dokumentacia". Its "druh_dokumentu", "obdobie_od",
     * "obdobie_do", "rok" and "zaznam" entries hold the semicolon-separated pick lists, and
     * "email" holds the prefilled address. It is assigned in onCreate before the adapter is
     * attached, so the page listeners can read from it.
     */
    public static SharedPreferences settingsDefaults;

    /**
     * Created in onCreate after the keys are loaded, because getItem copies the keys into the
     * arguments of the sending page.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Static so the pages can switch between themselves with setCurrentItem. It also serves as the
     * context for every dialog and as the anchor for every snackbar in this class.
     */
    private static CustomViewPager mCustomViewPager;

    /**
     * Progress overlay. It is made visible when a send starts and hidden at the end of the send
     * task's onPostExecute, whatever the reply was.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * Page 0 field. Its text, once chosen, decides whether page 1 is shown and which group on it
     * becomes visible.
     */
    public static EditText etDruhDokumentu;

    /**
     * Page 1 widgets. Each of the three icon-and-container groups is revealed by page 0's text
     * watcher according to the chosen document type. The send task reads all of the fields,
     * whichever group was used.
     */
    public static ImageView ivZaznamObdobieRokIkonaObdobieOdObdobieDo;
    public static ImageView ivZaznamObdobieRokIkonaRok;
    public static ImageView ivZaznamObdobieRokIkonaZaznam;
    public static TextView tvZaznamObdobieRokPopisok;
    public static LinearLayoutCompat llObdobie;
    public static EditText etObdobieOd;
    public static EditText etObdobieDo;
    public static LinearLayoutCompat llRok;
    public static EditText etRok;
    public static LinearLayoutCompat llZaznam;
    public static EditText etZaznam;

    /**
     * Page 2 widgets. They are disabled while a send runs and re-enabled on every reply path
     * except "ok", which moves on to page 3 instead.
     */
    public static EditText etEmail;
    public static Button bZaslat;

    public static Button bPokracovat;

    /**
     * Key pair used to sign server requests. It is reloaded from the database in onCreate and
     * onResume. A "zmena" reply replaces sSifrovaciKluc, and the send task reads that field from
     * the activity.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";

    /**
     * Static handles to the two background requests. Only the send handle's status is checked, in
     * onResume and onBackPressed, to see whether a send is still running.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseZaslatAsyncFetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);

        // Only authenticated sessions read real keys from the database. Otherwise both keys get
        // the "demo-verzia" value, and the send page refuses to send.
        if (preferences.getBoolean("autentifikovany", false)) {

            SQLiteDatabase myDB = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor cursor = myDB.rawQuery("SELECT * FROM konto_sporitela", null);

            // Every row is read, so the last row of konto_sporitela wins. An empty table leaves
            // the field defaults in place.
            while (cursor.moveToNext()) {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
            }
            myDB.close();

        } else {

            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";

        }

        // Must be assigned before the pages are created, because their click handlers and the
        // email prefill read the pick lists from it.
        settingsDefaults = getSharedPreferences("msporitel__dokumentacia", Context.MODE_PRIVATE);

        setContentView(R.layout.dokumentacia__activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.dokumentacia__activity__toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(mToolbar);

        // The keys are already final for this creation at this point. The adapter copies them when
        // it builds each page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mCustomViewPager = (CustomViewPager) findViewById(R.id.dokumentacia__activity__customViewPager);
        mCustomViewPager.setAdapter(mSectionsPagerAdapter);
        // The pages in this class change only through setCurrentItem calls made by the page
        // listeners.
        mCustomViewPager.disableScroll(true);

        llcNahravam = (LinearLayoutCompat) findViewById(R.id.dokumentacia__activity__linearLayoutCompatNahravam);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the logout check reports true, both this screen and the account screen are
        // finished. The method does not return here, so the code below still runs in that case.
        if (LogoutTimer.logout(ActivityDokumentacia.this)) {
            ActivityDochodkovyUcet.aActivity.finish();
            finish();
        }

        // While a send is in flight, nothing below runs: the keys are not reloaded and no
        // consolidation request is started.
        if (JSONParseZaslatAsyncFetch == null || JSONParseZaslatAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

            final SharedPreferences preferences = getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);

            if (preferences.getBoolean("autentifikovany", false)) {

                SQLiteDatabase myDB = this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor cursor = myDB.rawQuery("SELECT * FROM konto_sporitela", null);

                while (cursor.moveToNext()) {
                    sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                }
                myDB.close();

                // The task's field initializers run at construction, here on the UI thread, so it
                // signs with the keys that were just read from the database.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();

            } else {

                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the LogoutTimer.logout check that onResume makes.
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
    public boolean onOptionsItemSelected(MenuItem aItem) {
        int aItemId = aItem.getItemId();

        // The toolbar's back arrow goes through onBackPressed, so it gets the same confirmation
        // rules. Every menu item is reported as handled.
        if (aItemId == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // While a send is running, back does nothing, so the screen cannot close under the task.
        if (JSONParseZaslatAsyncFetch == null || JSONParseZaslatAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            // Page 0 holds no choices yet and page 3 comes after a finished send, so both close at
            // once. Pages 1 and 2 ask first, and only "Áno" finishes the activity.
            if (mCustomViewPager.getCurrentItem() == 0 || mCustomViewPager.getCurrentItem() == 3) {
                finish();
            } else {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle("Zrušiť zadané údaje a operácie?")
                        .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
                        .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).setNegativeButton("Nie", null).show();
            }
        }
    }

    /**
     * Shows a styled snackbar anchored to the pager. When vAkcia is non-empty it adds an action
     * button labelled vPopisok that opens vUri according to the action type. The consolidation
     * task calls it with empty action arguments for key changes.
     */
    public void snackBarNotifier(String vText, String vAkcia, String vPopisok, String vUri) {
        Snackbar aSnackBar = Snackbar.make(mCustomViewPager, vText, Snackbar.LENGTH_LONG);
        // Margins.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) aSnackBar.getView().getLayoutParams();
        // Margins are in raw pixels, passed as given to the layout params.
        marginParams.setMargins(24, 24, 24, 24);
        // Layouts.
        View view = aSnackBar.getView();
        view.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        view.setLayoutParams(marginParams);
        // Raises the snackbar above the pager content.
        view.setZ(200);
        // Text settings.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        // Lets long server notices wrap across many lines.
        tv.setMaxLines(20);

        if (!vAkcia.isEmpty()) {
            aSnackBar.setAction(vPopisok, new SnackBarNotifierActionListener(vAkcia, vUri));
        }
        // The fixed 4000 ms duration replaces the LENGTH_LONG given at creation.
        aSnackBar.setDuration(4000).show();
    }

    /**
     * Turns a server-supplied action type and URI into an intent. It handles "market__web", "web",
     * "mailto" and "tel". Any other type does nothing.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {

        private String action;
        private String uri;

        public SnackBarNotifierActionListener(String vAkcia, String vUri) {
            this.action = vAkcia;
            this.uri = vUri;
        }

        @Override
        public void onClick(View v) {

            try {
            // When no activity can handle the intent, the outer catch logs the exception and the
            // click does nothing else.
            if (action.equals("market__web")) {

                // "market__web" expects two URIs joined by ';'. For example, "a;b" first opens "a"
                // and opens "b" only if no activity handles "a". If "b" also fails, the outer
                // catch takes it.
                String[] list = uri.split(";");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list[0].toString())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list[1].toString())));
                }

            } else if (action.equals("web")) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));

            } else if (action.equals("mailto")) {

                // The URI is appended to the "mailto:" scheme as given. ACTION_SENDTO limits the
                // choice to apps that handle that scheme.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + uri.toString())));

            } else if (action.equals("tel")) {

                // ACTION_DIAL only fills in the dialer and does not place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri.toString())));

            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts the keys to the consolidation endpoint and applies each entry of the reply. Its fields
     * are computed when the task is constructed, so every execution needs a new instance.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        /**
         * Both values come from System.nanoTime on consecutive reads. objectId names the reply
         * object to read, and floatingKey is hashed together with the signing key to form the
         * request fingerprint.
         */
        private String objectId = String.valueOf(System.nanoTime());
        private String floatingKey = String.valueOf(System.nanoTime());
        private String keysHash = HashSalt.getHash(floatingKey + sSifrovaciKluc);
        private String url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * Form body built by plain concatenation. None of the values are URL-encoded here.
         */
        private String params = "objekt_id=" + objectId + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + floatingKey + "&odtlacok_klucov=" + keysHash;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            JSONObject json = null;

            try {

                // Runs on the background thread. A MalformedURLException or URISyntaxException
                // leaves json null, and onPostExecute then ignores the result.
                json = jParser.getJSONFromUrl(url, "POST", params);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A null reply, or one whose text contains "bez_pripojenia" anywhere, is dropped
            // without any message.
            if (json != null && json.toString().contains("bez_pripojenia") == false) {
                try {

                    // Expected shape: an object keyed by this request's objectId holding a "data"
                    // array, with a "status" in each entry. A missing key throws JSONException,
                    // which stops the loop, but entries already handled keep their effects.
                    JSONArray data = json.getJSONObject(objectId).getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject obj = data.getJSONObject(i);

                        if (obj.getString("status").equals("ok")) {

                            SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The statement has no WHERE clause, so it renames every row of
                            // konto_sporitela.
                            myDB.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{obj.getString("meno_sporitela")});
                            myDB.close();

                        } else if (obj.getString("status").equals("oznamenie")) {

                            // "notifikacia_pre_modul" lists target modules separated by ';'. For
                            // example, "dochodok;dokumentacia" matches here, while
                            // "dokumentacia_x" does not, because whole items are compared.
                            List<String> list = Arrays.asList(obj.getString("notifikacia_pre_modul").split(";"));

                            if (list.contains("dokumentacia")) {

                                snackBarNotifier(obj.getString("notifikacia_popis"), obj.getString("akcia_typ"), obj.getString("akcia_popisok"), obj.getString("akcia_uri"));

                            }

                        } else if (obj.getString("status").equals("zmena")) {

                            SQLiteDatabase myDB = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // Stores the new signing key and name in every row. The in-memory key
                            // is updated next, so later requests from this activity sign with it
                            // without a reload.
                            myDB.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{obj.getString("sifrovaci_kluc"), obj.getString("meno_sporitela")});
                            myDB.close();

                            sSifrovaciKluc = obj.getString("sifrovaci_kluc");

                            // Empty action arguments make snackBarNotifier skip the action button.
                            snackBarNotifier(obj.getString("notifikacia_popis"), "", "", "");

                        } else if (obj.getString("status").equals("deaktivacia")) {

                            // Closes the account screen and this one. Entries after this one in
                            // the array are still processed.
                            ActivityDochodkovyUcet.aActivity.finish();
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
     * Page 0. Choosing a document type locks the choice and moves the pager to page 1 or page 2.
     */
    public static class DruhDokumentuFragment extends Fragment {

        public DruhDokumentuFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dokumentacia__druh_dokumentu__fragment, container, false);

            etDruhDokumentu = (EditText) rootView.findViewById(R.id.druh_dokumentu__druh);
            etDruhDokumentu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored list is split on ';'. For example, "A;B" offers two items.
                    String[] tList = settingsDefaults.getString("druh_dokumentu", null).split(";");

                    alertDialogChooserRadioList("Druh dokumentu", tList, etDruhDokumentu);
                }
            });
            etDruhDokumentu.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on every text change, so the first chosen type disables the field and
                    // it cannot be picked again in this run of the wizard.
                    etDruhDokumentu.setEnabled(false);

                    // The three type labels are matched exactly. Each one reveals its own group on
                    // page 1 and goes there. Any other label skips page 1 and goes straight to the
                    // email page.
                    if (etDruhDokumentu.getText().toString().equals("Mimoriadny výpis")) {
                        // Obdobie.
                        ivZaznamObdobieRokIkonaObdobieOdObdobieDo.setVisibility(View.VISIBLE);
                        tvZaznamObdobieRokPopisok.setText("Zvoľte si obdobie od a obdobie do.");
                        llObdobie.setVisibility(View.VISIBLE);
                        // Nastavenie fragmentu.
                        mCustomViewPager.setCurrentItem(1, true);
                    } else if (etDruhDokumentu.getText().toString().equals("Ročný výpis")) {
                        // Rok.
                        ivZaznamObdobieRokIkonaRok.setVisibility(View.VISIBLE);
                        tvZaznamObdobieRokPopisok.setText("Zvoľte si rok.");
                        llRok.setVisibility(View.VISIBLE);
                        // Nastavenie fragmentu.
                        mCustomViewPager.setCurrentItem(1, true);
                    } else if (etDruhDokumentu.getText().toString().equals("Žiadosť o zmenu zmluvy")) {
                        // Záznam.
                        ivZaznamObdobieRokIkonaZaznam.setVisibility(View.VISIBLE);
                        tvZaznamObdobieRokPopisok.setText("Zvoľte si záznam.");
                        llZaznam.setVisibility(View.VISIBLE);
                        // Nastavenie fragmentu.
                        mCustomViewPager.setCurrentItem(1, true);
                    } else {
                        // Nastavenie fragmentu.
                        mCustomViewPager.setCurrentItem(2, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return rootView;
        }

        /**
         * Shows the single-choice list for a field, or a "no data" message when the list is
         * exactly the single string "false".
         */
        public void alertDialogChooserRadioList(String vTitle, String[] arrayList, final EditText vDestination) {
            // Alert Dialog Module.
            final String[] array = arrayList;
            final EditText destination = vDestination;

            if (array.length == 1 && array[0].equals("false")) {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setMessage("\nŽiadne údaje na výber")
                        .setPositiveButton("Ok", null).show();

            } else {

                // Preselection takes the last item found as a substring of the current text. For
                // example, with items ["2022","2023"] and the text "2023", tIndex ends at 1. No
                // match leaves -1, so nothing is checked.
                int tIndex = -1;
                for (int i = 0; i < array.length; i++) {
                    if (destination.getText().toString().indexOf(array[i]) >= 0) {
                        tIndex = i;
                    }
                }
                // Moves focus to the target field before the dialog opens.
                destination.requestFocus();

                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setSingleChoiceItems(array, tIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Setting the text fires the field's TextWatcher, which is what
                                // advances the wizard. The dialog is then cancelled, so the Ok
                                // button is only needed to close without choosing.
                                destination.setText(array[which]);

                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Ok", null).show();
            }
        }

    }

    /**
     * Page 1. It collects a period, a year or a record, depending on which group page 0 revealed,
     * and advances to page 2 once a valid value is set.
     */
    public static class ZaznamObdobieRokDokumentuFragment extends Fragment {

        public ZaznamObdobieRokDokumentuFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dokumentacia__zaznam_obdobie_rok_dokumentu__fragment, container, false);

            ivZaznamObdobieRokIkonaObdobieOdObdobieDo = (ImageView) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam_obdobie_rok__ikona_obdobie_od_obdobie_do);
            ivZaznamObdobieRokIkonaRok = (ImageView) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam_obdobie_rok__ikona_rok);
            ivZaznamObdobieRokIkonaZaznam = (ImageView) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam_obdobie_rok__ikona_zaznam);
            tvZaznamObdobieRokPopisok = (TextView) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam_obdobie_rok__popisok);

            llObdobie = (LinearLayoutCompat) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__obdobie__kontajner);
            etObdobieOd = (EditText) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__obdobie_od__text);
            etObdobieDo = (EditText) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__obdobie_do__text);

            llRok = (LinearLayoutCompat) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__rok__kontajner);
            etRok = (EditText) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__rok__text);

            llZaznam = (LinearLayoutCompat) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam__kontajner);
            etZaznam = (EditText) rootView.findViewById(R.id.zaznam_obdobie_rok_dokumentu__zaznam__text);

            etObdobieOd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The start and end periods have separate lists, "obdobie_od" and
                    // "obdobie_do".
                    String[] tList = settingsDefaults.getString("obdobie_od", null).split(";");

                    alertDialogChooserRadioList("Obdobie od", tList, etObdobieOd);
                }
            });
            etObdobieDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] tList = settingsDefaults.getString("obdobie_do", null).split(";");

                    alertDialogChooserRadioList("Obdobie do", tList, etObdobieDo);
                }
            });

            etObdobieOd.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The check runs only once both dates are 10 characters long. The year is
                    // taken from positions 6 to 9 and the month from 3 to 4, so those characters
                    // must be digits, or parseInt throws. For example, "15.03.2023" gives 202303
                    // and "01.01.2024" gives 202401.
                    if ((s.length() == 10) && (etObdobieDo.getText().toString().length() == 10)) {

                        // Dates are compared as yyyyMM numbers.
                        int newDate = Integer.parseInt(etObdobieOd.getText().toString().substring(6, 10) + etObdobieOd.getText().toString().substring(3, 5));
                        int oldDate = Integer.parseInt(etObdobieDo.getText().toString().substring(6, 10) + etObdobieDo.getText().toString().substring(3, 5));

                        // The day part is ignored, so two dates in the same month count as in
                        // order. An end before the start clears both fields. The cleared fields
                        // are under 10 characters, so this check does not run again.
                        if (oldDate >= newDate) {
                            etObdobieOd.setEnabled(false);
                            etObdobieDo.setEnabled(false);
                            mCustomViewPager.setCurrentItem(2, true);
                        } else {
                            etObdobieOd.setText("");
                            etObdobieDo.setText("");
                            // Calls this page's own snackBarNotifier, which takes a single
                            // argument and has no action button.
                            snackBarNotifier("Zvolené obdobia nespĺňajú chronologickú postupnosť.\nNie je možné pokračovať.");
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            etObdobieDo.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Mirrors the start-date watcher, so whichever field is completed second
                    // triggers the comparison.
                    if ((s.length() == 10) && (etObdobieOd.getText().toString().length() == 10)) {

                        // Dates are compared as yyyyMM numbers.
                        int newDate = Integer.parseInt(etObdobieOd.getText().toString().substring(6, 10) + etObdobieOd.getText().toString().substring(3, 5));
                        int oldDate = Integer.parseInt(etObdobieDo.getText().toString().substring(6, 10) + etObdobieDo.getText().toString().substring(3, 5));

                        if (newDate <= oldDate) {
                            etObdobieOd.setEnabled(false);
                            etObdobieDo.setEnabled(false);
                            mCustomViewPager.setCurrentItem(2, true);
                        } else {
                            etObdobieOd.setText("");
                            etObdobieDo.setText("");
                            snackBarNotifier("Zvolené obdobia nespĺňajú chronologickú postupnosť.\nNie je možné pokračovať.");
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etRok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] tList = settingsDefaults.getString("rok", null).split(";");

                    alertDialogChooserRadioList("Rok", tList, etRok);
                }
            });
            etRok.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // A year is accepted when it is exactly 4 characters long. The field is then
                    // locked and the wizard moves to page 2.
                    if (s.length() == 4) {
                        etRok.setEnabled(false);
                        mCustomViewPager.setCurrentItem(2, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etZaznam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] tList = settingsDefaults.getString("zaznam", null).split(";");

                    alertDialogChooserRadioList("Záznam", tList, etZaznam);
                }
            });
            etZaznam.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Only a value exactly 36 characters long locks the field and advances.
                    // Shorter or longer text stays editable.
                    if (s.length() == 36) {
                        etZaznam.setEnabled(false);
                        mCustomViewPager.setCurrentItem(2, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return rootView;
        }

        /**
         * Behaves exactly like page 0's chooser: "false" shows the no-data dialog, substring
         * preselection applies, and picking an item sets the text.
         */
        public void alertDialogChooserRadioList(String vTitle, String[] arrayList, final EditText vDestination) {
            // Alert Dialog Module.
            final String[] array = arrayList;
            final EditText destination = vDestination;

            if (array.length == 1 && array[0].equals("false")) {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setMessage("\nŽiadne údaje na výber")
                        .setPositiveButton("Ok", null).show();

            } else {

                int tIndex = -1;
                for (int i = 0; i < array.length; i++) {
                    if (destination.getText().toString().indexOf(array[i]) >= 0) {
                        tIndex = i;
                    }
                }
                destination.requestFocus();

                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setSingleChoiceItems(array, tIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                destination.setText(array[which]);

                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Ok", null).show();
            }
        }

        /**
         * Same styling as the activity's snackBarNotifier, without an action button. It gets the
         * drawable through the fragment's context, so the fragment must be attached when it is
         * called.
         */
        public void snackBarNotifier(String vText) {
            Snackbar aSnackBar = Snackbar.make(mCustomViewPager, vText, Snackbar.LENGTH_LONG);
            // Margins.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) aSnackBar.getView().getLayoutParams();
            marginParams.setMargins(24, 24, 24, 24);
            // Layouts.
            View view = aSnackBar.getView();
            view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view.setLayoutParams(marginParams);
            view.setZ(200);
            // Text settings.
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setMaxLines(20);

            aSnackBar.setDuration(4000).show();
        }
    }

    /**
     * Page 2. It validates the email address, then sends every wizard field to the server and
     * handles the reply.
     */
    public static class ZaslanieDokumentuFragment extends Fragment {

        /**
         * These shadow the activity's fields. They are filled from the arguments that getItem
         * attaches, and sAplikacnyKluc is the one the send request uses.
         */
        private String sAplikacnyKluc;
        private String sSifrovaciKluc;

        public ZaslanieDokumentuFragment() {
        }

        /**
         * Null arguments leave both keys null.
         */
        private void readBundle(Bundle args) {
            if (args != null) {
                sAplikacnyKluc = args.getString("sAplikacnyKluc");
                sSifrovaciKluc = args.getString("sSifrovaciKluc");
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            readBundle(getArguments());
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dokumentacia__zaslanie_dokumentu__fragment, container, false);

            etEmail = (EditText) rootView.findViewById(R.id.zaslanie_dokumentu__email);
            bZaslat = (Button) rootView.findViewById(R.id.zaslanie_dokumentu__zaslat);

            // Prefills the address stored under "email" in the wizard preferences.
            etEmail.setText(settingsDefaults.getString("email", null));

            bZaslat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Hides the keyboard and clears focus before validating, so an error is shown
                    // on a field without a leftover cursor elsewhere.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                        getActivity().getCurrentFocus().clearFocus();
                    }

                    // Checked in order: empty text first, then Utils.isValidEmailAddress. Each
                    // failure marks the field and focuses it without sending.
                    if (TextUtils.isEmpty(etEmail.getText().toString())) {
                        etEmail.setError("Údaj nie je zadaný.");
                        etEmail.requestFocus();
                    } else if (!Utils.isValidEmailAddress(etEmail.getText().toString())) {
                        etEmail.setError("Údaj nespĺňa požadovaný formát.");
                        etEmail.requestFocus();
                    } else {
                        SharedPreferences preferences = getContext().getSharedPreferences("msporitel__zakladna_obrazovka", Context.MODE_PRIVATE);

                        // Demo sessions get a notice instead of a request.
                        if (preferences.getBoolean("autentifikovany", false)) {

                            // Inputs stay disabled until the reply. Every path except "ok" enables
                            // them again.
                            etEmail.setEnabled(false);
                            bZaslat.setEnabled(false);
                            llcNahravam.setVisibility(View.VISIBLE);

                            // Constructing the task captures all field texts and the activity's
                            // current key at this moment, so later edits do not reach this
                            // request.
                            JSONParseZaslatAsyncFetch = new JSONParseZaslat().execute();

                        } else {
                            snackBarNotifier("Táto funkcionalita v DEMO VERZII nie je povolená.");
                        }
                    }
                }
            });

            return rootView;
        }

        /**
         * Shows a server message in a dialog. A non-empty vAction adds a neutral button labelled
         * vActionName that opens vUri the way SnackBarNotifierActionListener does, including the
         * two-URI fallback for "market__web".
         */
        public void alertDialogNotifier(String vTitle, String vMessage, String vAction, String vActionName, String vUri) {
            // Alert Dialog Module.
            final String message = vMessage;
            final String action = vAction;
            final String actionName = vActionName;
            final String uri = vUri;

            if (!action.isEmpty()) {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setMessage("\n" + message)
                        .setNeutralButton(actionName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                if (action.equals("market__web")) {

                                    String[] list = uri.split(";");

                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list[0].toString())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list[1].toString())));
                                    }

                                } else if (action.equals("web")) {

                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));

                                } else if (action.equals("mailto")) {

                                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + uri.toString())));

                                } else if (action.equals("tel")) {

                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri.toString())));

                                }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setPositiveButton("Ok", null).show();
            } else {
                new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
                        .setTitle(vTitle)
                        .setMessage("\n" + message)
                        .setPositiveButton("Ok", null).show();
            }
        }

        public void snackBarNotifier(String vText) {
            Snackbar aSnackBar = Snackbar.make(mCustomViewPager, vText, Snackbar.LENGTH_LONG);
            // Margins.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) aSnackBar.getView().getLayoutParams();
            marginParams.setMargins(24, 24, 24, 24);
            // Layouts.
            View view = aSnackBar.getView();
            view.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
            view.setLayoutParams(marginParams);
            view.setZ(200);
            // Text settings.
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setMaxLines(20);

            aSnackBar.setDuration(4000).show();
        }

        /**
         * Posts the wizard's choices to the send endpoint and moves to the closing page on
         * success. Like the consolidation task, it computes its fields at construction.
         */
        private class JSONParseZaslat extends AsyncTask<String, String, JSONObject> {

            private String objectId = String.valueOf(System.nanoTime());
            private String floatingKey = String.valueOf(System.nanoTime());
            /**
             * Signs with the signing key the activity holds at construction time, but sends the
             * application key copied into this page's arguments.
             */
            private String keysHash = HashSalt.getHash(floatingKey + ((ActivityDokumentacia) getActivity()).sSifrovaciKluc);
            private String appVersion = "1.0.62";
            /**
             * All five page 0 and page 1 fields are sent whether or not they were used. Only the
             * email is passed through Uri.encode. The other values go into the body as they stand.
             */
            private String documentType = etDruhDokumentu.getText().toString();
            private String year = etRok.getText().toString();
            private String periodFrom = etObdobieOd.getText().toString();
            private String periodTo = etObdobieDo.getText().toString();
            private String record = etZaznam.getText().toString();
            private String email = Uri.encode(etEmail.getText().toString());
            private String url = "dokumentacia/zaslat__fragment.php";
            private String params = "objekt_id=" + objectId + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + floatingKey + "&odtlacok_klucov=" + keysHash + "&aplikacia_verzia=" +
                    appVersion + "&druh_dokumentu=" + documentType + "&rok=" + year + "&obdobie_od=" + periodFrom + "&obdobie_do=" + periodTo + "&zaznam=" + record + "&email=" + email;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONParser jParser = new JSONParser();

                JSONObject json = null;

                try {

                    json = jParser.getJSONFromUrl(url, "POST", params);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                // A null reply or one containing "bez_pripojenia" falls to the final else, which
                // re-enables the inputs and reports that the server is unreachable.
                if (json != null && json.toString().contains("bez_pripojenia") == false) {
                    try {

                        JSONArray data = json.getJSONObject(objectId).getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject obj = data.getJSONObject(i);

                            if (obj.getString("status").equals("ok")) {

                                // Success moves to page 3, where back closes without asking.
                                mCustomViewPager.setCurrentItem(3, true);

                            } else if (obj.getString("status").equals("oznamenie")) {

                                // A notice re-enables the inputs so the user can change the
                                // address and send again.
                                etEmail.setEnabled(true);
                                bZaslat.setEnabled(true);

                                alertDialogNotifier(obj.getString("notifikacia_nadpis"), obj.getString("notifikacia_popis"), obj.getString("akcia_typ"), obj.getString("akcia_popisok"), obj.getString("akcia_uri"));

                            } else if (obj.getString("status").equals("deaktivacia")) {

                                // Closes the account screen and this activity. The pager's context
                                // is used because that is the hosting activity.
                                ActivityDochodkovyUcet.aActivity.finish();
                                ((Activity) mCustomViewPager.getContext()).finish();

                            }
                        }

                    } catch (JSONException e) {
                        // A reply without the expected objectId or data keys lands here. It is
                        // reported to the user as "no records found" and the inputs are
                        // re-enabled.
                        e.printStackTrace();

                        etEmail.setEnabled(true);
                        bZaslat.setEnabled(true);

                        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");

                    }
                } else {

                    etEmail.setEnabled(true);
                    bZaslat.setEnabled(true);

                    alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");

                }

                // Runs after every branch, so the overlay never stays up once a reply has arrived.
                llcNahravam.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Page 3, shown after a successful send. Its only action closes the activity.
     */
    public static class UkoncenieDokumentuFragment extends Fragment {

        public UkoncenieDokumentuFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dokumentacia__ukoncenie_dokumentu__fragment, container, false);

            bPokracovat = (Button) rootView.findViewById(R.id.ukoncenie_dokumentu__pokracovat);

            bPokracovat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    getActivity().finish();

                }
            });

            return rootView;
        }

    }

    /**
     * Supplies the four wizard pages in order: type, detail, email and finish.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private int NUM_ITEMS = 4;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        /**
         * The key pair is read when the page is created. The send task signs with the activity's
         * current key, so key rotation in the activity still reaches it.
         */
        @Override
        public Fragment getItem(int position) {
            // A bundle is built for every position, but it is attached only to the email page,
            // position 2, the only page that reads the keys.
            Bundle bundle = new Bundle();
            bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundle.putString("sSifrovaciKluc", sSifrovaciKluc);

            Fragment aFragment = null;
            switch (position) {
                case 0:

                    aFragment = new DruhDokumentuFragment();

                    break;
                case 1:

                    aFragment = new ZaznamObdobieRokDokumentuFragment();

                    break;
                case 2:

                    aFragment = new ZaslanieDokumentuFragment();
                    aFragment.setArguments(bundle);

                    break;
                case 3:

                    aFragment = new UkoncenieDokumentuFragment();

                    break;
            }
            return aFragment;

        }

    }

}
