/*
 * Provides a filter screen whose five fields narrow the list shown by ActivityObratyUctu. Each
 * field starts with the value last applied, read from "msporitel__obraty_uctu". Tapping a field
 * opens a chooser whose options are a semicolon-separated string read from
 * "msporitel__obraty_uctu__filter_obratov". The apply button first runs
 * JSONParseTestDostupnostiServera. Only when the server answers "ok" are the field texts written
 * back, and the list activity is then restarted. In onResume, JSONParseKonsolidaciaUdajovAplikacie
 * can update the stored name or key, show a notice, or close the screens. The static views and
 * task handles are shared between lifecycle methods, dialogs and the task callbacks.
 */
package sk.talnebex.dochodok.ObratyUctu.FilterObratov;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.ObratyUctu.ActivityObratyUctu;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;


/**
 * Both task classes read the two key fields and the static views of this instance, so the keys
 * must be loaded before a task is constructed.
 */
public class ActivityFilterObratov extends AppCompatActivity {
    /**
     * Sent as aplikacny_kluc by both tasks. It is replaced in onCreate and onResume, from the
     * database or with the demo value.
     */
    private String sAplikacnyKluc = "NULL";
    /**
     * Hashed together with each request's plavajuci_kluc to form odtlacok_klucov. A "zmena" reply
     * replaces it, so later requests use the new value.
     */
    private String sSifrovaciKluc = "0000";

    /**
     * Static handles to the two tasks. onResume and onBackPressed check whether the server test is
     * still RUNNING. Because the fields are static, that state belongs to the class rather than to
     * one activity instance.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
    public static AsyncTask<String, String, JSONObject> JSONParseTestDostupnostiServeraAsyncFetch;

    /**
     * Static view references are reassigned in every onCreate, so they point at the current
     * layout. The task callbacks and dialogs reach the fields through them.
     */
    public static EditText etObdobieOdvoduDoSocialnejPoistovneOd;
    public static EditText etObdobieOdvoduDoSocialnejPoistovneDo;
    public static EditText etTypTransakcie;
    public static EditText etDruhTransakcie;
    public static EditText etDruhFondu;
    public static LinearLayoutCompat llcNahravam;
    public static Button bAplikovat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load
        // prihlaseny pouzivatel ma kluce v databaze, inak sa pouzije demo verzia
        if (getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false)) {
            // The loop overwrites both keys on each row, so the last row of konto_sporitela wins.
            // With no rows, the initial field values stay.
            SQLiteDatabase sdb = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            Cursor cursor = sdb.rawQuery("SELECT * FROM konto_sporitela", null);
            while (cursor.moveToNext()) {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
            }
            sdb.close();
        } else {
            // A session that is not authenticated uses the demo value for both keys. onResume then
            // skips the consolidation request.
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }


        // load
        final SharedPreferences msporitel__obraty_uctu__filter_obratov = getSharedPreferences("msporitel__obraty_uctu__filter_obratov", 0);
        // The first preferences file holds the option lists for the choosers. The second holds the
        // filter currently applied, which this screen both reads and, after a successful apply,
        // writes.
        final SharedPreferences msporitel__obraty_uctu = getSharedPreferences("msporitel__obraty_uctu", 0);


        // The layout must be inflated before any findViewById below, or those calls would return
        // null.
        setContentView(R.layout.obraty_uctu__filter_obratov__activity);


        Toolbar toolbar = findViewById(R.id.filter_obratov__toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        // The navigation arrow arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);


        // llcNahravam is the loading panel made visible during the server test. It also serves as
        // the anchor view for every snackbar.
        llcNahravam = (LinearLayoutCompat)findViewById(R.id.filter_obratov__linearLayoutCompatNahravam);
        etObdobieOdvoduDoSocialnejPoistovneOd = (EditText)findViewById(R.id.filter_obratov__obdobie_odvodu_do_socialnej_poistovne_od);
        etObdobieOdvoduDoSocialnejPoistovneDo = (EditText)findViewById(R.id.filter_obratov__obdobie_odvodu_do_socialnej_poistovne_do);
        etTypTransakcie = (EditText)findViewById(R.id.filter_obratov__typ_transakcie);
        etDruhTransakcie = (EditText)findViewById(R.id.filter_obratov__druh_transakcie);
        etDruhFondu = (EditText)findViewById(R.id.filter_obratov__druh_fondu);
        bAplikovat = (Button)findViewById(R.id.filter_obratov__aplikovat);


        // A missing key yields null, and setText(null) shows an empty field. After an apply, empty
        // fields are stored as null, so they reopen empty.
        etObdobieOdvoduDoSocialnejPoistovneOd.setText(msporitel__obraty_uctu.getString("obdobie_odvodu_do_socialnej_poistovne_od", null));
        etObdobieOdvoduDoSocialnejPoistovneDo.setText(msporitel__obraty_uctu.getString("obdobie_odvodu_do_socialnej_poistovne_do", null));
        etTypTransakcie.setText(msporitel__obraty_uctu.getString("typ_transakcie", null));
        etDruhTransakcie.setText(msporitel__obraty_uctu.getString("druh_transakcie", null));
        etDruhFondu.setText(msporitel__obraty_uctu.getString("druh_fondu", null));


        // The stored string is split on ";", so "A;B;C" gives three options. A stored "false"
        // becomes the one-element array that the chooser treats as no data.
        etObdobieOdvoduDoSocialnejPoistovneOd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sArray = msporitel__obraty_uctu__filter_obratov.getString("obdobie_odvodu_do_socialnej_poistovne_od", null).split(";");
                alertDialogChooserRadioList(
                        "Obdobie odvodu do sociálnej poisťovne od",
                        sArray,
                        etObdobieOdvoduDoSocialnejPoistovneOd);
            }
        });


        // The "do" period uses the same single-choice chooser as the "od" period, with its own
        // option list and its own target field.
        etObdobieOdvoduDoSocialnejPoistovneDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sArray = msporitel__obraty_uctu__filter_obratov.getString("obdobie_odvodu_do_socialnej_poistovne_do", null).split(";");
                alertDialogChooserRadioList(
                        "Obdobie odvodu do sociálnej poisťovne do",
                        sArray,
                        etObdobieOdvoduDoSocialnejPoistovneDo);
            }
        });


        // Transaction type uses the multi-choice chooser, so the field can collect several options
        // as "A, B, ".
        etTypTransakcie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sArray = msporitel__obraty_uctu__filter_obratov.getString("typ_transakcie", null).split(";");
                alertDialogChooserCheckList(
                        "Typ obratu",
                        sArray,
                        etTypTransakcie);
            }
        });


        // Single choice: picking an option replaces the field text with that one option.
        etDruhTransakcie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sArray = msporitel__obraty_uctu__filter_obratov.getString("druh_transakcie", null).split(";");
                alertDialogChooserRadioList(
                        "Druh obratu",
                        sArray,
                        etDruhTransakcie);
            }
        });


        // Fund names use the multi-choice chooser, like transaction type, so several funds can be
        // selected.
        etDruhFondu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] sArray = msporitel__obraty_uctu__filter_obratov.getString("druh_fondu", null).split(";");
                alertDialogChooserCheckList(
                        "Názov dôchodkového fondu",
                        sArray,
                        etDruhFondu);
            }
        });


        // Disabling the inputs freezes the values while the request runs. onPostExecute enables
        // them again on every outcome except "ok" and "deaktivacia", where the activity finishes.
        bAplikovat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etObdobieOdvoduDoSocialnejPoistovneOd.setEnabled(false);
                etObdobieOdvoduDoSocialnejPoistovneDo.setEnabled(false);
                etTypTransakcie.setEnabled(false);
                etDruhTransakcie.setEnabled(false);
                etDruhFondu.setEnabled(false);
                bAplikovat.setEnabled(false);

                llcNahravam.setVisibility(View.VISIBLE);
                // Storing the handle lets onBackPressed and onResume see that the test is RUNNING.
                // The task's onPreExecute also blocks touches on the window.
                JSONParseTestDostupnostiServeraAsyncFetch = new JSONParseTestDostupnostiServera().execute();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();


        // logout
        if (LogoutTimer.logout(ActivityFilterObratov.this)) {
            // The two other screens are finished through their static aActivity references before
            // this one finishes, which closes the whole stack.
            ActivityDochodkovyUcet.aActivity.finish();
            ActivityObratyUctu.aActivity.finish();
            finish();
        }


        // konsolidacia udajov aplikacie
        if ((JSONParseTestDostupnostiServeraAsyncFetch == null) || (JSONParseTestDostupnostiServeraAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)) {
            // load
            // prihlaseny pouzivatel ma kluce v databaze, inak sa pouzije demo verzia
            if (getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false)) {
                // This runs only while no server test is in progress. The keys are reloaded before
                // the task is constructed because its field initializers read sAplikacnyKluc and
                // sSifrovaciKluc at that moment.
                SQLiteDatabase sdb = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                Cursor cursor = sdb.rawQuery("SELECT * FROM konto_sporitela", null);
                while (cursor.moveToNext()) {
                    sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                    sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                }
                sdb.close();

                // Consolidation is started only for an authenticated session. The demo branch
                // below starts no request.
                JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
            } else {
                sAplikacnyKluc = "demo-verzia";
                sSifrovaciKluc = "demo-verzia";
            }
        }
    }


    @Override
    public void onPause() {
        // Records a timestamp through LogoutTimer. The next onResume asks LogoutTimer.logout
        // whether to close the screens.
        super.onPause();
        // set timestamp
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the clear item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.obraty_uctu__filter_obratov__activity__options_menu__vycistit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing empties only the visible fields. The stored filter stays unchanged until an
        // apply succeeds, and then empty fields are saved as null.
        if (id == R.id.options_menu__vycistit) {
            etObdobieOdvoduDoSocialnejPoistovneOd.setText("");
            etObdobieOdvoduDoSocialnejPoistovneDo.setText("");
            etTypTransakcie.setText("");
            etDruhTransakcie.setText("");
            etDruhFondu.setText("");
        } else if (id == android.R.id.home) {
            // The toolbar arrow goes through onBackPressed, so it gets the same guard against
            // leaving during a request.
            onBackPressed();
            return true;
        }

        // Every other item is also reported as handled.
        return true;
    }


    @Override
    public void onBackPressed() {
        // While the server test is RUNNING, back does nothing, because its callback still has to
        // update the views and possibly finish.
        if ((JSONParseTestDostupnostiServeraAsyncFetch == null) || (JSONParseTestDostupnostiServeraAsyncFetch.getStatus() != AsyncTask.Status.RUNNING)) {
            finish();
        }
    }


    /**
     * When akcia_typ is non-empty, a neutral button labelled akcia_popisok is added that performs
     * the action; otherwise only "Ok" is shown. akcia_typ must not be null, because isEmpty is
     * called on it.
     */
    public void alertDialogNotifier(String notifikacia_nadpis, String notifikacia_popis, final String akcia_typ, String akcia_popisok, final String akcia_uri){
        if (!akcia_typ.isEmpty()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMessage("\n" + notifikacia_popis)
                    .setNeutralButton(akcia_popisok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                            if (akcia_typ.equals("market__web")) {
                                // For "market__web", akcia_uri holds two URIs as "first;second".
                                // The second is opened only when no activity can handle the first.
                                String[] sArray = akcia_uri.split(";");

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sArray[0].toString())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sArray[1].toString())));
                                }
                            } else if (akcia_typ.equals("web")){
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(akcia_uri.toString())));
                            } else if (akcia_typ.equals("mailto")) {
                                // The "mailto:" and "tel:" prefixes are added here, so for these
                                // types akcia_uri holds only the address or the number.
                                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+akcia_uri.toString())));
                            } else if (akcia_typ.equals("tel")) {
                                startActivity(new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + akcia_uri.toString())));
                            }
                            } catch (ActivityNotFoundException e) {
                                // Catches ActivityNotFoundException, including one thrown by the
                                // market fallback, and only logs it. An unknown akcia_typ does
                                // nothing.
                                e.printStackTrace();
                            }
                        }
                    })
                    .setPositiveButton("Ok", null)
                    .show();
        } else {
            // With no action, the dialog shows only the title, the message and "Ok".
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMessage("\n" + notifikacia_popis)
                    .setPositiveButton("Ok", null)
                    .show();
        }
    }


    /**
     * Every field is computed when the object is constructed on the main thread, so the request
     * body reflects the keys held at that moment.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
        /**
         * The response is expected to carry its data under this value as a key. plavajuci_kluc
         * comes from a separate System.nanoTime() call.
         */
        private String objekt_id = String.valueOf(System.nanoTime());
        private String plavajuci_kluc = String.valueOf(System.nanoTime());
        /**
         * The key itself is not sent. Only plavajuci_kluc and the hash of plavajuci_kluc
         * concatenated with sSifrovaciKluc go to the server.
         */
        private String odtlacok_klucov = HashSalt.getHash(plavajuci_kluc + sSifrovaciKluc);
        private String url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        /**
         * The body is a form-style string of key=value pairs joined by "&".
         */
        private String postDataParams =
                "objekt_id=" + objekt_id + "&" +
                        "aplikacny_kluc=" + sAplikacnyKluc + "&" +
                        "plavajuci_kluc=" + plavajuci_kluc + "&" +
                        "odtlacok_klucov=" + odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            try {
                // Runs off the main thread. It returns the parsed reply, or null when either URL
                // exception is caught.
                return jParser.getJSONFromUrl(url, "POST", postDataParams);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            super.onPostExecute(jObject);

            // A null reply, or one whose text contains "bez_pripojenia", is ignored without any
            // message on this path.
            if ((jObject != null) && (!jObject.toString().contains("bez_pripojenia"))) {
                try {
                    // The expected shape is {objekt_id: {"data": [rows]}}, and each row is handled
                    // according to its "status".
                    JSONArray jArray = jObject.getJSONObject(objekt_id).getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject row = jArray.getJSONObject(i);

                        if (row.getString("status").equals("ok")) {
                            // "ok" refreshes meno_sporitela. The UPDATE has no WHERE, so it
                            // applies to every row of konto_sporitela.
                            SQLiteDatabase sdb = openOrCreateDatabase("msporitel", 0, null);
                            sdb.execSQL(
                                    "UPDATE " + "konto_sporitela" + " " +
                                            "SET " + "meno_sporitela" + " = ?",
                                    new Object[]{row.getString("meno_sporitela")});
                            sdb.close();
                        } else if (row.getString("status").equals("oznamenie")) {
                            // notifikacia_pre_modul is a ";"-list of module names. For example,
                            // "x;filter_obratov" shows the snackbar here, but "filter_obratov2"
                            // alone does not, because the list must contain the exact element.
                            if (Arrays.asList((row.getString("notifikacia_pre_modul").split(";"))).contains("filter_obratov")) {
                                snackBarNotifier(row.getString("notifikacia_popis"), row.getString("akcia_typ"), row.getString("akcia_popisok"), row.getString("akcia_uri"));
                            }
                        } else if (row.getString("status").equals("zmena")) {
                            SQLiteDatabase sdb = openOrCreateDatabase("msporitel", 0, null);
                            // "zmena" stores the new key and name in the database, and the next
                            // line updates the in-memory key as well.
                            sdb.execSQL(
                                    "UPDATE " + "konto_sporitela" + " " +
                                            "SET " + "sifrovaci_kluc" + " = ?," + "meno_sporitela" + " = ?",
                                    new Object[]{row.getString("sifrovaci_kluc"), row.getString("meno_sporitela")});
                            sdb.close();

                            // novy sifrovaci kluc pre dalsie poziadavky na server
                            sSifrovaciKluc = row.getString("sifrovaci_kluc");
                            // Empty action arguments make snackBarNotifier add no action button.
                            snackBarNotifier(row.getString("notifikacia_popis"), "", "", "");
                        } else if (row.getString("status").equals("deaktivacia")) {
                            // "deaktivacia" closes this screen and both screens beneath it, in the
                            // same order as the logout path.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityObratyUctu.aActivity.finish();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // The first JSONException abandons any remaining rows; rows already handled
                    // keep their effects.
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Gives a snackbar's action button the same akcia_typ dispatch as the neutral button in
     * alertDialogNotifier, holding the type and URI until it is clicked.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String akcia_typ;
        private String akcia_uri;

        public  SnackBarNotifierActionListener(String akcia_typ, String akcia_uri) {
            this.akcia_typ = akcia_typ;
            this.akcia_uri = akcia_uri;
        }

        @Override
        public void onClick(View v) {
            try{
            // For "market__web", the first URI is tried and the second is used if no activity
            // handles the first.
            if (akcia_typ.equals("market__web")) {
                String[] sArray = akcia_uri.split(";");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sArray[0].toString())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sArray[1].toString())));
                }
            } else if (akcia_typ.equals("web")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(akcia_uri.toString())));
            } else if (akcia_typ.equals("mailto")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+akcia_uri.toString())));
            } else if (akcia_typ.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + akcia_uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                // A missing handler is only logged, so tapping the action never crashes the
                // screen.
                e.printStackTrace();
            }
        }
    }


    public void snackBarNotifier(String text, String akcia_typ, String akcia_popisok, String akcia_uri) {
        // llcNahravam serves as the anchor from which Snackbar.make finds a parent to attach to.
        Snackbar snackbar = Snackbar.make(llcNahravam, text, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        ViewGroup.MarginLayoutParams snackBarLayout = (ViewGroup.MarginLayoutParams) snackBarView.getLayoutParams();
        // The margins are raw pixel values passed to setMargins, not density-independent units.
        snackBarLayout.setMargins(24, 24, 24, 24);
        snackBarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackBarView.setLayoutParams(snackBarLayout);
        // The raised Z value keeps the snackbar drawn above the other views.
        snackBarView.setZ(200);
        TextView tvSnackBarTextView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        // Allows up to 20 lines, so long server notices are not cut short.
        tvSnackBarTextView.setMaxLines(20);

        // An action button is added only when a type is given. Callers pass "" to get a plain
        // message.
        if (!akcia_typ.isEmpty()) {
            snackbar.setAction(akcia_popisok, new SnackBarNotifierActionListener(akcia_typ, akcia_uri));
        }

        // setDuration(4000) overrides LENGTH_LONG, so the snackbar shows for 4000 ms.
        snackbar.setDuration(4000).show();
    }


    /**
     * A plain item list: tapping an item copies that item's text into the field, and "Vyčistiť"
     * empties the field.
     */
    public void alertDialogChooserList(String notifikacia_nadpis, final String[] sArray, final EditText etDestination){
        // A list stored as exactly "false" splits into ["false"] and produces the no-data message
        // instead of a chooser.
        if ((sArray.length == 1) && sArray[0].equals("false")) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMessage("\n" + "Žiadne údaje na výber")
                    .setPositiveButton("Ok", null)
                    .show();
        } else {
            etDestination.requestFocus();

            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setItems(sArray, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int itemPosition) {
                            etDestination.setText(sArray[itemPosition]);
                        }
                    })
                    .setPositiveButton("Ok", null)
                    .setNegativeButton("Vyčistiť", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            etDestination.setText("");
                        }
                    })
                    .show();
        }
    }


    public void alertDialogChooserRadioList(String notifikacia_nadpis, final String[] sArray, final EditText etDestination){
        if ((sArray.length == 1) && sArray[0].equals("false")) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMessage("\n" + "Žiadne údaje na výber")
                    .setPositiveButton("Ok", null)
                    .show();
        } else {
            // Preselects the last option that occurs as a substring of the current text, or -1 for
            // none. For example, options "A;B" with text "B" give index 1.
            int iSelectedItem = -1;
            for (int i = 0; i < sArray.length; i++) {
                if (etDestination.getText().toString().indexOf(sArray[i]) >= 0) {
                    iSelectedItem = i;
                }
            }
            etDestination.requestFocus();

            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setSingleChoiceItems(sArray, iSelectedItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int itemPosition) {
                            etDestination.setText(sArray[itemPosition]);
                            // cancel closes the dialog, so a single tap both selects an option and
                            // dismisses the chooser.
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Ok", null)
                    .setNegativeButton("Vyčistiť", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // "Vyčistiť" empties only this field; the stored filter changes only
                            // after an apply.
                            etDestination.setText("");
                        }
                    })
                    .show();
        }
    }


    public void alertDialogChooserCheckList(String notifikacia_nadpis, final String[] sArray, final EditText etDestination){
        if ((sArray.length == 1) && sArray[0].equals("false")) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMessage("\n" + "Žiadne údaje na výber")
                    .setPositiveButton("Ok", null)
                    .show();
        } else {
            // An option starts checked when the text contains the option followed by ", ". For
            // example, text "A, C, " with options A, B, C gives true, false, true.
            boolean[] checkedItems = new boolean[sArray.length];
            for (int i = 0; i < sArray.length; i++) {
                if (etDestination.getText().toString().indexOf(sArray[i] + ", ") >= 0) {
                    checkedItems[i] = true;
                } else {
                    checkedItems[i] = false;
                }
            }

            etDestination.requestFocus();

            new MaterialAlertDialogBuilder(this)
                    .setTitle(notifikacia_nadpis)
                    .setMultiChoiceItems(sArray, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int itemPosition, boolean isChecked) {
                            // Checking an option appends "X, ", and unchecking removes every
                            // occurrence of "X, ". The trailing separator is kept and is saved as
                            // part of the text.
                            String sTextoveRetazce = etDestination.getText().toString();
                            if (isChecked) {
                                sTextoveRetazce += sArray[itemPosition] + ", ";
                            } else {
                                sTextoveRetazce = etDestination.getText().toString().replace(sArray[itemPosition] + ", ", "");
                            }

                            etDestination.setText(sTextoveRetazce);
                        }
                    })
                    .setPositiveButton("Ok", null)
                    .setNegativeButton("Vyčistiť", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            etDestination.setText("");
                        }
                    })
                    .show();
        }
    }


    /**
     * Guards the apply action: the server must answer "ok" before the chosen filter is saved and
     * the list is reloaded. Its fields, like those of the consolidation task, are fixed at
     * construction.
     */
    private class JSONParseTestDostupnostiServera extends AsyncTask<String, String, JSONObject> {
        private String objekt_id = String.valueOf(System.nanoTime());
        private String plavajuci_kluc = String.valueOf(System.nanoTime());
        private String odtlacok_klucov = HashSalt.getHash(plavajuci_kluc + sSifrovaciKluc);
        /**
         * Sent as aplikacia_verzia, which adds one parameter beyond those of the consolidation
         * request.
         */
        private String aplikacia_verzia = "1.0.62";
        private String url = "zakladna_obrazovka/test_dostupnosti_servera__activity.php";
        private String postDataParams =
                "objekt_id=" + objekt_id + "&" +
                        "aplikacny_kluc=" + sAplikacnyKluc + "&" +
                        "plavajuci_kluc=" + plavajuci_kluc + "&" +
                        "odtlacok_klucov=" + odtlacok_klucov + "&" +
                        "aplikacia_verzia=" + aplikacia_verzia;

        public JSONParseTestDostupnostiServera() {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // zablokovanie dotyku obrazovky pocas komunikacie so serverom
            ActivityFilterObratov.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            try {
                // Runs off the main thread. It returns null on either URL exception, and
                // onPostExecute treats that as no connection.
                return jParser.getJSONFromUrl(url, "POST", postDataParams);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(JSONObject jObject) {
            super.onPostExecute(jObject);

            // A null reply, or one containing "bez_pripojenia", takes the else branch below and
            // shows the connection dialog.
            if ((jObject != null) && !(jObject.toString().contains("bez_pripojenia"))) {
                try {
                    JSONArray jArray = jObject.getJSONObject(objekt_id).getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject row = jArray.getJSONObject(i);

                        if (row.getString("status").equals("ok")) {
                            // Empty fields are stored as null, so onCreate later shows them empty.
                            // commit writes synchronously, before the new ActivityObratyUctu
                            // starts and reads these values.
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__obraty_uctu", 0).edit();
                            if (etObdobieOdvoduDoSocialnejPoistovneOd.getText().toString().isEmpty()) {
                                editor.putString("obdobie_odvodu_do_socialnej_poistovne_od", null);
                            } else {
                                editor.putString("obdobie_odvodu_do_socialnej_poistovne_od", etObdobieOdvoduDoSocialnejPoistovneOd.getText().toString());
                            }
                            if (etObdobieOdvoduDoSocialnejPoistovneDo.getText().toString().isEmpty()) {
                                editor.putString("obdobie_odvodu_do_socialnej_poistovne_do", null);
                            } else {
                                editor.putString("obdobie_odvodu_do_socialnej_poistovne_do", etObdobieOdvoduDoSocialnejPoistovneDo.getText().toString());
                            }
                            if (etTypTransakcie.getText().toString().isEmpty()) {
                                editor.putString("typ_transakcie", null);
                            } else {
                                editor.putString("typ_transakcie", etTypTransakcie.getText().toString());
                            }
                            if (etDruhTransakcie.getText().toString().isEmpty()) {
                                editor.putString("druh_transakcie", null);
                            } else {
                                editor.putString("druh_transakcie", etDruhTransakcie.getText().toString());
                            }
                            if (etDruhFondu.getText().toString().isEmpty()) {
                                editor.putString("druh_fondu", null);
                            } else {
                                editor.putString("druh_fondu", etDruhFondu.getText().toString());
                            }
                            editor.commit();

                            // The old list screen is finished and a fresh one is started, so it is
                            // built again with the new filter. Then this screen closes.
                            ActivityObratyUctu.aActivity.finish();
                            Intent intent = new Intent(ActivityFilterObratov.this, ActivityObratyUctu.class);
                            startActivity(intent);
                            finish();
                        } else if (row.getString("status").equals("oznamenie")) {
                            // "oznamenie" means the filter was not applied. The inputs are enabled
                            // again and the server's message is shown, with its optional action.
                            etObdobieOdvoduDoSocialnejPoistovneOd.setEnabled(true);
                            etObdobieOdvoduDoSocialnejPoistovneDo.setEnabled(true);
                            etTypTransakcie.setEnabled(true);
                            etDruhTransakcie.setEnabled(true);
                            etDruhFondu.setEnabled(true);
                            bAplikovat.setEnabled(true);

                            alertDialogNotifier(row.getString("notifikacia_nadpis"), row.getString("notifikacia_popis"), row.getString("akcia_typ"), row.getString("akcia_popisok"), row.getString("akcia_uri"));
                        } else if (row.getString("status").equals("deaktivacia")) {
                            // Closes this screen and both screens beneath it, as logout does.
                            ActivityDochodkovyUcet.aActivity.finish();
                            ActivityObratyUctu.aActivity.finish();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be read as expected is reported as no records found, and
                    // the inputs are enabled again.
                    etObdobieOdvoduDoSocialnejPoistovneOd.setEnabled(true);
                    etObdobieOdvoduDoSocialnejPoistovneDo.setEnabled(true);
                    etTypTransakcie.setEnabled(true);
                    etDruhTransakcie.setEnabled(true);
                    etDruhFondu.setEnabled(true);
                    bAplikovat.setEnabled(true);

                    alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            } else {
                // With no usable reply, the inputs are enabled again so the user can retry after
                // checking the connection.
                etObdobieOdvoduDoSocialnejPoistovneOd.setEnabled(true);
                etObdobieOdvoduDoSocialnejPoistovneDo.setEnabled(true);
                etTypTransakcie.setEnabled(true);
                etDruhTransakcie.setEnabled(true);
                etDruhFondu.setEnabled(true);
                bAplikovat.setEnabled(true);

                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            }

            // Runs on every path, including after finish(), so the loading panel is hidden and
            // touches are unblocked in all cases.
            llcNahravam.setVisibility(View.GONE);

            // odblokovanie dotyku obrazovky
            ActivityFilterObratov.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


}
