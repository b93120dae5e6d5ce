/*
 * Runs a three-page screen where the user changes which of three electronic notifications they
 * receive, confirms the change with a 4-digit PIN, and then sees a closing page. onCreate and
 * onResume read the application key, the encryption key and the PIN from the local konto_sporitela
 * table for an authenticated user, or switch to demo keys otherwise, and onResume also starts a
 * background sync of account data. Page 0 compares three switches with the "0"/"1" strings stored
 * in the elektronicke_sluzby preferences and moves on only when at least one differs. Typing four
 * digits on page 1 posts the old and new values to the server, and an "ok" reply moves to page 2.
 * The activity and its fragments share the pager, switches, PIN field, loading overlay and running
 * task through static fields, so each view must be inflated before other code reads it.
 */
package sk.talnebex.dochodok.ElektronickeSluzby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityElektronickeSluzby extends AppCompatActivity {

  public ActivityElektronickeSluzby(){}

  // Definovanie premmenych.
  private String sAplikacnyKluc = "NULL";
  /**
   * Set in onCreate and onResume from the stored row or to the demo value, and replaced by the
   * sync task when the server reports a new key. The PIN fragment reads this field through the
   * activity just before it starts its request.
   */
  private String sSifrovaciKluc = "0000";
  /**
   * Only onCreate loads the PIN; onResume leaves it alone. It reaches page 1 through the bundle
   * built in getItem, and in demo mode it keeps its initial value.
   */
  private String sPinKod = "0000";

  // Inicializovanie premmenych.
  static private CustomViewPager mCustomViewPager;
  /**
   * Static so the static nested fragments and their snackbar helpers can reach the pager; each
   * onCreate replaces both objects.
   */
  static private SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * These view fields are assigned in the fragments' onCreateView and read by onBackPressed and by
   * the authorization task, so they always point at the views inflated most recently.
   */
  public static EditText etPinKod;
  public static MaterialSwitch swMesacneSpravy;
  public static MaterialSwitch swPripisanyPovinnyPrispevok;
  public static MaterialSwitch swChybajuciPovinnyPrispevok;
  public static Button bPokracovat;
  /**
   * Loading overlay: it is made visible when the PIN request starts, and onPostExecute of that
   * request hides it at the end of every branch.
   */
  public static LinearLayoutCompat llcNahravam;

  // Inicializovanie premmenych.
  public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
  /**
   * Kept so onResume and onBackPressed can tell whether a PIN authorization is still running; it
   * stays null until the first request.
   */
  public static AsyncTask<String, String, JSONObject> JSONParseAutorizaciaPoziadavkyAsyncFetch;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Kontrola ci je spotrebitel autentifikovany.
    SharedPreferences SP__zakladna_obrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
    // Only an authenticated user has a stored account row to read; otherwise the screen runs with
    // demo keys, and the PIN page refuses to send a request.
    if (SP__zakladna_obrazovka.getBoolean("autentifikovany", false)) {

      // Nacitanie aplikacneho kluca, sifrovacieho klucu a PIN kodu.
      SQLiteDatabase databaseMsporitel = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
      Cursor kontoSporitela = databaseMsporitel.rawQuery("SELECT * FROM konto_sporitela", null);
      // Each row overwrites the three values, so with several rows the last row wins, and with no
      // rows the field initial values remain.
      while (kontoSporitela.moveToNext()){
        sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
        sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
        sPinKod = kontoSporitela.getString(kontoSporitela.getColumnIndex("pin_kod"));
      }
      databaseMsporitel.close();

    } else {

      // Nastavenie demoverzie.
      sAplikacnyKluc = "demo-verzia";
      sSifrovaciKluc = "demo-verzia";

    }

    // Prida obsah definovanej aktivity.
    setContentView(R.layout.elektronicke_sluzby__activity);

    // Prida toolbar.
    Toolbar toolbar = findViewById(R.id.elektronicke_sluzby__activity__toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
    setSupportActionBar(toolbar);

    // Vytvori adapter, ktory postupne zobrazuje slajdy CustomViewPagera.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    // Prida a nastavi CustomViewPager.
    mCustomViewPager = (CustomViewPager) findViewById(R.id.elektronicke_sluzby__activity__customViewPager);
    // The adapter builds each page in getItem; the bundle for page 1 captures the keys and PIN as
    // they are when that page is first built, which is after the load above.
    mCustomViewPager.setAdapter(mSectionsPagerAdapter);
    mCustomViewPager.disableScroll(true);

    // Prida LinearLayoutCompat zobrazujuci ze applikacia nacitava data.
    llcNahravam = (LinearLayoutCompat) findViewById(R.id.elektronicke_sluzby__activity__linearLayoutCompatNahravam);

  }

  @Override
  public void onResume() {
    super.onResume();

    // When LogoutTimer reports that the session has expired, both the account activity and this
    // screen are finished.
    if (LogoutTimer.logout(this)){
      ActivityDochodkovyUcet.aActivity.finish();
      finish();
    }

    // While the PIN authorization is running, the keys are not reloaded and no sync task is
    // started.
    if (JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

       // Kontrola ci je spotrebitel autentifikovany.
      SharedPreferences SP__zakladna_obrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
      if (SP__zakladna_obrazovka.getBoolean("autentifikovany", false)) {

        // Nacitanie aplikacneho kluca a sifrovacieho klucu.
        SQLiteDatabase databaseMsporitel = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
        Cursor kontoSporitela = databaseMsporitel.rawQuery("SELECT * FROM konto_sporitela", null);
        // The sync task can write a new encryption key into this table, and this reload picks it
        // up on the next resume; the PIN column is not read here.
        while (kontoSporitela.moveToNext()){
          sAplikacnyKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("aplikacny_kluc"));
          sSifrovaciKluc = kontoSporitela.getString(kontoSporitela.getColumnIndex("sifrovaci_kluc"));
        }
        // After the keys are read, a new consolidation task is started on each resume of an
        // authenticated user. Its field initializers capture sAplikacnyKluc and sSifrovaciKluc at
        // construction, so it must be created after this reload.
        databaseMsporitel.close();

        // Inicializovanie asynchronnej uloh.
        JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();

      } else {

        // Nastavenie demoverzie.
        sAplikacnyKluc = "demo-verzia";
        sSifrovaciKluc = "demo-verzia";

      }

    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stores a timestamp in LogoutTimer on every pause; onResume then asks LogoutTimer.logout
    // whether to close the screen.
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
    // Only the toolbar home arrow is handled, and it goes through the same back logic as the
    // hardware key. Every item returns true, so no other handler sees the selection.
    switch (item.getItemId()) {

      case android.R.id.home:
        onBackPressed();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    SharedPreferences SP_elektronicke_sluzby = getSharedPreferences("msporitel__elektronicke_sluzby", MODE_PRIVATE);

    // Back is ignored entirely while the PIN request runs, so the user cannot leave mid-request.
    // Otherwise page 0 closes at once or asks first, page 1 always asks, and page 2 closes
    // directly.
    if (JSONParseAutorizaciaPoziadavkyAsyncFetch == null || JSONParseAutorizaciaPoziadavkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {

      if (mCustomViewPager.getCurrentItem() == 0) {

        // Each of the three clauses is true when a switch agrees with its stored string, for
        // example the switch on with "1" or off with "0". Any mismatch, including a stored value
        // other than "0" or "1", leads to the confirm dialog. All three keys must already exist,
        // because getString returns null for a missing key and equals would then throw.
        if( ((swMesacneSpravy.isChecked() && SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("1")) || (!swMesacneSpravy.isChecked() && SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("0"))) &&
          ((swPripisanyPovinnyPrispevok.isChecked() && SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("1")) || (!swPripisanyPovinnyPrispevok.isChecked() && SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("0"))) &&
          ((swChybajuciPovinnyPrispevok.isChecked() && SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("1")) || (!swChybajuciPovinnyPrispevok.isChecked() && SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("0")))) {

          finish();

        } else {

          // Alert dialog.
          new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
            .setTitle("Zrušiť zadané údaje a operácie?")
            .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
            .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
              // Confirming just closes the screen; none of the switch changes are written to the
              // preferences here, and "Nie" only dismisses the dialog.
              public void onClick(DialogInterface dialog, int id) {
                finish();
              }
            })
            .setNegativeButton("Nie", null)
            .show();

        }

      } else if (mCustomViewPager.getCurrentItem() == 1) {

        // Alert dialog.
        new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
          .setTitle("Zrušiť zadané údaje a operácie?")
          .setMessage("\nVšetky zadané údaje a operácie ktoré ste práve realizovali budú zrušené.")
          .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
            // On the PIN page the confirmation is shown even if no digit has been typed yet.
            public void onClick(DialogInterface dialog, int id) {
              finish();
            }
          })
          .setNegativeButton("Nie", null)
          .show();

      } else {

        // Page 2 is reached only after the server answered "ok", so leaving it needs no
        // confirmation.
        finish();
      }

    }
  }

  /**
   * Page 0 shows three switches loaded from the elektronicke_sluzby preferences and lets the user
   * continue only after changing at least one of them.
   */
  public static class VolbaElektronickychSluziebFragment extends Fragment {

    /**
     * The public no-argument constructor lets the FragmentManager recreate the page.
     */
    public VolbaElektronickychSluziebFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }

    @Override public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Declared final because the click listener below reads the same preferences later.
      final SharedPreferences SP_elektronicke_sluzby = getContext().getSharedPreferences("msporitel__elektronicke_sluzby", MODE_PRIVATE);

      // Prida definovane rozlozenie.
      View volbaElektronickychSluziebFragment = inflater.inflate(R.layout.elektronicke_sluzby__volba_elektronickych_sluzieb__fragment, container, false);

      // Prida reagujuce a nereagujuce objekty.
      swMesacneSpravy = (MaterialSwitch) volbaElektronickychSluziebFragment.findViewById(R.id.volba_elektronickych_sluzieb__mesacne_spravy);
      // The switches and the button are stored in the activity's static fields, so onBackPressed
      // and the authorization task read exactly these views.
      swPripisanyPovinnyPrispevok = (MaterialSwitch) volbaElektronickychSluziebFragment.findViewById(R.id.volba_elektronickych_sluzieb__pripisany_povinny_prispevok);
      swChybajuciPovinnyPrispevok = (MaterialSwitch) volbaElektronickychSluziebFragment.findViewById(R.id.volba_elektronickych_sluzieb__chybajuci_povinny_prispevok);
      bPokracovat = (Button) volbaElektronickychSluziebFragment.findViewById(R.id.volba_elektronickych_sluzieb__pokracovat);

      // Each switch is set from a stored "1" or "0"; any other stored string leaves the switch in
      // its layout default. As in onBackPressed, every key must be present, or equals is called on
      // null.
      if (SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("1")) {
        swMesacneSpravy.setChecked(true);
      } else if (SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("0")) {
        swMesacneSpravy.setChecked(false);
      }

      if (SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("1")) {
        swPripisanyPovinnyPrispevok.setChecked(true);
      } else if (SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("0")) {
        swPripisanyPovinnyPrispevok.setChecked(false);
      }

      if (SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("1")) {
        swChybajuciPovinnyPrispevok.setChecked(true);
      } else if (SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("0")) {
        swChybajuciPovinnyPrispevok.setChecked(false);
      }

      bPokracovat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Stiahne klavesnicu ak je zobrazena z ineho fragmentu.
          if (getActivity().getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
          }

          // Kontrola ci bola hodnota zmenena.
          if((swMesacneSpravy.isChecked() & SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("0")) ||
            (swPripisanyPovinnyPrispevok.isChecked() & SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("0")) ||
            (swChybajuciPovinnyPrispevok.isChecked() & SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("0"))) {

            // First branch: any switch turned on while its stored value is "0". The second branch
            // covers any switch turned off from "1". Example: stored 1,0,0 with switches 1,1,0
            // matches here, while switches equal to 1,0,0 reach the snackbar. The single &
            // evaluates both operands, so each preference read still runs.
            mCustomViewPager.setCurrentItem(1,true);

          } else if ((!swMesacneSpravy.isChecked() & SP_elektronicke_sluzby.getString("mesacne_spravy", null).equals("1")) ||
            (!swPripisanyPovinnyPrispevok.isChecked() & SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null).equals("1")) ||
            (!swChybajuciPovinnyPrispevok.isChecked() & SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null).equals("1"))) {

            mCustomViewPager.setCurrentItem(1,true);

          } else {

            // Reached only when all three switches equal their stored values, so the user stays on
            // page 0.
            snackBarNotifier("Žiadna hodnota nebola zmenená.\nNie je možné pokračovať.");

          }

        }
      });

      return volbaElektronickychSluziebFragment;
    }

    /**
     * Shows a snackbar on the pager with 24-pixel margins, a custom background, a raised Z and up
     * to 20 text lines. setDuration(4000) replaces the LENGTH_LONG passed to make, and the cast
     * requires that the snackbar view uses margin layout parameters.
     */
    public void snackBarNotifier(String s__notifikacia_popis){
        Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notifikacia_popis, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        params.setMargins(24, 24, 24, 24);
        View snackBarView = snackbar.getView();
        snackBarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
        snackBarView.setLayoutParams(params);
        snackBarView.setZ(200);
        TextView textView = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(20);
        snackbar.setDuration(4000).show();
    };

  };

  /**
   * Page 1 takes the application key, the encryption key and the PIN from its arguments, and sends
   * the authorization request as soon as four digits are typed.
   */
  public static class AutorizaciaPoziadavkyFragment extends Fragment {

    /**
     * Filled from the arguments in onCreate. sSifrovaciKluc is later overwritten from the
     * activity, because the sync task may have replaced the key after this page's bundle was
     * built.
     */
    private String sAplikacnyKluc;
    private String sSifrovaciKluc;
    private String sPinKod;

    public AutorizaciaPoziadavkyFragment(){}

    /**
     * If there are no arguments, all three fields stay null; getItem always attaches arguments to
     * this page.
     */
    private void readBundle(Bundle bundle) {
      if (bundle != null) {
        sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
        sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
        sPinKod = bundle.getString("sPinKod");
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle bundle = this.getArguments();
      readBundle(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }

    @Override public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Prida definovane rozlozenie.
      View autorizaciaPoziadavkyFragment = inflater.inflate(R.layout.elektronicke_sluzby__autorizacia_poziadavky__fragment, container, false);

      // Prida reagujuce a nereagujuce objekty.
      etPinKod = (EditText) autorizaciaPoziadavkyFragment.findViewById(R.id.autorizacia_poziadavky__pin_kod);

      // The watcher fires on every change, including setText("") after a failure or in demo mode;
      // only a length of exactly 4 starts anything, so clearing the field does not send a request.
      etPinKod.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

          // Zadal spotrebitel 4-ciferny PIN kod.
          if (s.length() == 4){

            if (getActivity().getCurrentFocus() != null) {
              // Stiahne klavesnicu.
              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
              getActivity().getCurrentFocus().clearFocus();
            }

            // Kontrola ci je spotrebitel autentifikovany.
            SharedPreferences SP__zakladna_obrazovka = getContext().getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
            // In demo mode the field is cleared and a notice is shown, and the clear re-enters
            // onTextChanged with length 0, which does nothing.
            if (SP__zakladna_obrazovka.getBoolean("autentifikovany", false)) {

              // Deaktivuje zadavanie PIN kodu.
              etPinKod.setEnabled(false);

              // Zobrazi objekt informujuci ze applikacia nacitava data.
              llcNahravam.setVisibility(View.VISIBLE);

              // Inicializovanie asynchronnej uloh.
              sSifrovaciKluc = ((ActivityElektronickeSluzby) getActivity()).sSifrovaciKluc;
              // The encryption key is copied first because the task hashes it in its field
              // initializers at construction. The constructor also reads etPinKod and the
              // switches, so their state at this moment is what gets sent, and the field stays
              // disabled until the reply arrives.
              JSONParseAutorizaciaPoziadavkyAsyncFetch = new JSONParseAutorizaciaPoziadavky().execute();

            } else {

              etPinKod.setText("");
              snackBarNotifier("Táto funkcionalita v DEMO VERZII nie je povolená.");

            }

          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
      });

      return autorizaciaPoziadavkyFragment;
    }

    public void snackBarNotifier(String s__notifikacia_popis){
        Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notifikacia_popis, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        params.setMargins(24, 24, 24, 24);
        View snackBarView = snackbar.getView();
        snackBarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
        snackBarView.setLayoutParams(params);
        snackBarView.setZ(200);
        TextView textView = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(20);
        snackbar.setDuration(4000).show();
    };

    // Autorizacia poziadavky JSON.
    private class JSONParseAutorizaciaPoziadavky extends AsyncTask<String, String, JSONObject> {

      /**
       * The reply is looked up under this id in onPostExecute, so each task reads only the data
       * keyed by its own id.
       */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      /**
       * A second nanoTime reading. The fingerprint on the next line is HashSalt.getHash of this
       * value followed by the encryption key; the request carries this value and the fingerprint,
       * never the key itself. Field order matters, because each initializer runs in textual order
       * and uses the ones above it.
       */
      private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
      private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+sSifrovaciKluc);
      private String s__url;
      private String s__params;
      private String s__aplikacia_verzia;

      /**
       * Each pair carries one setting: _n is the new switch state ("1" or "0") and _r is the
       * stored preference. They are filled only when the PIN matches; otherwise they stay null and
       * are not sent.
       */
      private String s__mesacne_spravy_n;
      private String s__mesacne_spravy_r;

      private String s__pripisany_povinny_prispevok_n;
      private String s__pripisany_povinny_prispevok_r;

      private String s__chybajuci_povinny_prispevok_n;
      private String s__chybajuci_povinny_prispevok_r;

      public JSONParseAutorizaciaPoziadavky() {

        final SharedPreferences SP_elektronicke_sluzby = getContext().getSharedPreferences("msporitel__elektronicke_sluzby", MODE_PRIVATE);

        this.s__aplikacia_verzia = "1.0.62";

        // The PIN is checked locally. A match posts the full change to the correct-PIN endpoint,
        // and a mismatch posts only the identity fields to the wrong-PIN endpoint, so a request is
        // made in both cases.
        if (etPinKod.getText().toString().equals(sPinKod)) {

          if (swMesacneSpravy.isChecked()) {
            this.s__mesacne_spravy_n = "1";
          } else {
            this.s__mesacne_spravy_n = "0";
          }
          this.s__mesacne_spravy_r = SP_elektronicke_sluzby.getString("mesacne_spravy", null);

          if (swPripisanyPovinnyPrispevok.isChecked()) {
            this.s__pripisany_povinny_prispevok_n = "1";
          } else {
            this.s__pripisany_povinny_prispevok_n = "0";
          }
          this.s__pripisany_povinny_prispevok_r = SP_elektronicke_sluzby.getString("pripisany_povinny_prispevok", null);

          if (swChybajuciPovinnyPrispevok.isChecked()) {
            this.s__chybajuci_povinny_prispevok_n = "1";
          } else {
            this.s__chybajuci_povinny_prispevok_n = "0";
          }
          this.s__chybajuci_povinny_prispevok_r = SP_elektronicke_sluzby.getString("chybajuci_povinny_prispevok", null);

          this.s__url = "elektronicke_sluzby/autorizacia_poziadavky__spravny_pin_kod__fragment.php";

          // Example: switches on, off, off with stored values 1, 0, 0 add
          // mesacne_spravy_n=1&mesacne_spravy_r=1&pripisany_povinny_prispevok_n=0&pripisany_povinny_prispevok_r=0&chybajuci_povinny_prispevok_n=0&chybajuci_povinny_prispevok_r=0
          // after the identity fields.
          this.s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&mesacne_spravy_n=" + s__mesacne_spravy_n + "&mesacne_spravy_r=" + s__mesacne_spravy_r + "&pripisany_povinny_prispevok_n=" + s__pripisany_povinny_prispevok_n + "&pripisany_povinny_prispevok_r=" + s__pripisany_povinny_prispevok_r + "&chybajuci_povinny_prispevok_n=" + s__chybajuci_povinny_prispevok_n + "&chybajuci_povinny_prispevok_r=" + s__chybajuci_povinny_prispevok_r;

        } else {

          this.s__url = "elektronicke_sluzby/autorizacia_poziadavky__nespravny_pin_kod__fragment.php";

          this.s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov+ "&aplikacia_verzia=" + s__aplikacia_verzia;

        }
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected JSONObject doInBackground(String... args) {

        // Runs off the UI thread. URL errors are printed and leave the result null, which
        // onPostExecute treats the same as no connection.
        JSONParser jParser = new JSONParser();
        JSONObject jsonObject = null;
        try {
          jsonObject = jParser.getJSONFromUrl(s__url, "POST", s__params);
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
        return jsonObject;
      }

      @Override
      protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // A null reply, or one whose text contains bez_pripojenia, counts as offline: the PIN is
        // cleared and the field re-enabled for another try. In every branch the loading overlay is
        // hidden at the end.
        if(jsonObject == null || jsonObject.toString().contains("bez_pripojenia")) {

          // Vymaze a znovu aktivuje zadavanie PIN kodu.
          etPinKod.setText("");
          etPinKod.setEnabled(true);

          alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");

        } else {

          try {

            // Expected reply shape: an object under objekt_id holding a "data" array of entries,
            // each with a "status". The entries are handled in order, so several entries can
            // trigger several actions.
            JSONArray jsonArray = jsonObject.getJSONObject(s__objekt_id).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {

              JSONObject data = jsonArray.getJSONObject(i);
              if (data.getString("status").equals("ok")){

                // On "ok" the PIN field stays disabled and the pager moves to the closing page.
                mCustomViewPager.setCurrentItem(2,true);

              } else if (data.getString("status").equals("oznamenie")) {

                // Vymaze a znovu aktivuje zadavanie PIN kodu.
                etPinKod.setText("");
                etPinKod.setEnabled(true);

                // A notice entry must carry all five strings; org.json getString throws
                // JSONException for a missing key, and the catch below handles that.
                alertDialogNotifier(data.getString("notifikacia_nadpis"), data.getString("notifikacia_popis"), data.getString("akcia_typ"), data.getString("akcia_popisok"), data.getString("akcia_uri"));

              } else if (data.getString("status").equals("deaktivacia")) {

                // Deactivation closes both the account activity and this screen.
                ActivityDochodkovyUcet.aActivity.finish();
                ((Activity) mCustomViewPager.getContext()).finish();

              }
            }
          } catch (JSONException e){
            // Any missing key or mismatched shape ends up here. Entries handled before the error
            // keep their effect, and the PIN is reset for a retry.
            e.printStackTrace();

            // Vymaze a znovu aktivuje zadavanie PIN kodu.
            etPinKod.setText("");
            etPinKod.setEnabled(true);

            alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
          }
        }

        // Skryje objekt informujuci ze applikacia nahrava data.
        llcNahravam.setVisibility(View.GONE);
      }

      /**
       * An empty action type gives a plain dialog with only Ok. Otherwise a neutral button
       * labelled with akcia_popisok runs the action described by the type and uri.
       */
      public void alertDialogNotifier(String s__notifikacia_nadpis, String s__notifikacia_popis, String s__akcia_typ, String s__akcia_popisok, String s__akcia_uri) {
        if(!s__akcia_typ.isEmpty()) {
          // Alert dialog.
          new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
            .setTitle(s__notifikacia_nadpis)
            .setMessage("\n" + s__notifikacia_popis)
            .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {

                // Inicializovanie premennej.
                String s__action = s__akcia_typ;
                String s__uri = s__akcia_uri;

                try{
                // For market__web the uri holds two targets separated by ';'. The first is opened,
                // and if no app can handle it the second is tried; for "a;b" that means a first,
                // then b.
                if (s__action.equals("market__web")) {
                  String[] split = s__uri.split(";");
                  try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(split[0].toString())));
                  } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(split[1].toString())));
                  }
                } else if (s__action.equals("web")) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
                } else if (s__action.equals("mailto")) {
                  // mailto and tel put the scheme in front of the bare address or number;
                  // ACTION_DIAL opens the dialer without placing the call, and an unknown type
                  // does nothing.
                  startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
                } else if (s__action.equals("tel")) {
                  startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
                }
                } catch (ActivityNotFoundException e) {
                  // If no app can handle the intent, including the fallback target, the failure is
                  // only logged.
                  e.printStackTrace();
                }
              }
            })
            .setPositiveButton("Ok", null)
            .show();
        } else {
          // Alert dialog.
          new MaterialAlertDialogBuilder(mCustomViewPager.getContext())
            .setTitle(s__notifikacia_nadpis)
            .setMessage("\n" + s__notifikacia_popis)
            .setPositiveButton("Ok", null)
            .show();
        }
      }
    }
  };

  /**
   * Page 2 shows a closing message. Its button also replaces the static bPokracovat, which
   * previously held page 0's button.
   */
  public static class UkoncenieElektronickychSluziebFragment extends Fragment {

    public UkoncenieElektronickychSluziebFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }

    @Override public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Prida definovane rozlozenie.
      View mUkoncenieElektronickychSluziebFragment = inflater.inflate(R.layout.elektronicke_sluzby__ukoncenie_poziadavky__fragment, container, false);

      // Prida reagujuce a nereagujuce objekty.
      bPokracovat = (Button) mUkoncenieElektronickychSluziebFragment.findViewById(R.id.ukoncenie_poziadavky__pokracovat);

      // Routes through onBackPressed, which finishes at once when the current page is 2.
      bPokracovat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });

      return mUkoncenieElektronickychSluziebFragment;
    }
  }

  /**
   * Non-static inner class so getItem can read the activity's current keys and PIN.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Matches the three cases in getItem; any other position would return null.
     */
    private int NUM_ITEMS = 3;

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;

      // Vytvori bundle objekt ktory sa prida do definovaneho fragmentu.
      Bundle bundle = new Bundle();
      // The bundle captures the values at the moment a page is built, so later key changes in the
      // activity do not reach it; that is why page 1 re-reads the encryption key before sending.
      bundle.putString("sAplikacnyKluc", sAplikacnyKluc);
      bundle.putString("sSifrovaciKluc", sSifrovaciKluc);
      bundle.putString("sPinKod", sPinKod);

      switch (position) {
        case 0:
          fragment = new VolbaElektronickychSluziebFragment();
          break;
        case 1:
          fragment = new AutorizaciaPoziadavkyFragment();
          // Only page 1 receives arguments; the other two pages do not use any keys.
          fragment.setArguments(bundle);
          break;
        case 2:
          fragment = new UkoncenieElektronickychSluziebFragment();
          break;
      }

      return fragment;
    }
  }

  // Aktualizacia udajov aplikacie JSON.
  private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {
    /**
     * All request values are computed in field initializers at construction, so the keys in effect
     * when onResume creates the task are the ones sent. The order of these fields matters for the
     * same reason as in the PIN task.
     */
    private String s__objekt_id = String.valueOf(System.nanoTime());
    private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
    private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc+sSifrovaciKluc);
    private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
    private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;

    public JSONParseKonsolidaciaUdajovAplikacie() { }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... args) {

      JSONParser jParser = new JSONParser();
      JSONObject jsonObject = null;
      try {
        jsonObject = jParser.getJSONFromUrl(s__url, "POST", s__params);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
      return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
      super.onPostExecute(jsonObject);

      // Unlike the PIN task, an offline or null reply is ignored silently, so the sync shows
      // nothing to the user.
      if (jsonObject != null && !jsonObject.toString().contains("bez_pripojenia")) {

        try {

          JSONArray jsonArray = jsonObject.getJSONObject(s__objekt_id).getJSONArray("data");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.getJSONObject(i);

            if (data.getString("status").equals("ok")) {

              // Uprava hodnot zaznamu v databazovej tabulke.
              SQLiteDatabase databaseMsporitel = ActivityElektronickeSluzby.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
              // The UPDATE has no WHERE clause, so it changes every row in the table; the database
              // is opened and closed again for each entry.
              databaseMsporitel.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[]{data.getString("meno_sporitela")});
              databaseMsporitel.close();

            } else if (data.getString("status").equals("oznamenie")) {

              // A notice is shown only when the ';'-separated module list contains
              // elektronicke_sluzby as an exact element; for example, "a;elektronicke_sluzby"
              // shows it, but "elektronicke_sluzby_x" does not.
              if (Arrays.asList(data.getString("notifikacia_pre_modul").split(";")).contains("elektronicke_sluzby")) {
                snackBarNotifier(data.getString("notifikacia_popis"), data.getString("akcia_typ"), data.getString("akcia_popisok"), data.getString("akcia_uri"));
              }
            } else if (data.getString("status").equals("zmena")) {

              // Uprava hodnot zaznamu v databazovej tabulke.
              SQLiteDatabase databaseMsporitel = ActivityElektronickeSluzby.this.openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
              // Stores the new encryption key and name, then updates the in-memory key so later
              // requests and the next PIN task use the new value.
              databaseMsporitel.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[]{data.getString("sifrovaci_kluc"), data.getString("meno_sporitela")});
              databaseMsporitel.close();

              // Aktualizacia sifrovacieho klucu.
              sSifrovaciKluc = data.getString("sifrovaci_kluc");

              // Zobrazenie oznamenia spotrebitelovi na obrazovke.
              snackBarNotifier(data.getString("notifikacia_popis"), "", "", "");

            } else if (data.getString("status").equals("deaktivacia")) {

              // Deactivation closes both the account activity and this screen, the same way the
              // PIN task does.
              ActivityDochodkovyUcet.aActivity.finish();
              ActivityElektronickeSluzby.this.finish();

            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Runs a snackbar action with the same dispatch as the dialog button: market__web with a
   * fallback, web, mailto and tel.
   */
  public class SnackBarNotifierActionListener implements View.OnClickListener {

    private String s__action;
    private String s__uri;

    public SnackBarNotifierActionListener(String s__action, String s__uri){
      this.s__action = s__action;
      this.s__uri = s__uri;
    }

    @Override
    public void onClick(View v) {
      try{
      if (s__action.equals("market__web")){
        String[] split = s__uri.split(";");
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(split[0].toString())));
        } catch (ActivityNotFoundException e){
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(split[1].toString())));
        }
      } else if (s__action.equals("web")){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
      } else if (s__action.equals("mailto")){
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+s__uri.toString())));
      } else if (s__action.equals("tel")){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s__uri.toString())));
      }
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Activity-level snackbar with the same styling as the fragment helpers, plus an optional
   * action.
   */
  public void snackBarNotifier(String s__notifikacia_popis, String s__akcia_typ, String s__akcia_popisok, String s__akcia_uri){
      Snackbar snackbar = Snackbar.make(mCustomViewPager, s__notifikacia_popis, Snackbar.LENGTH_LONG);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
      params.setMargins(24, 24, 24, 24);
      View snackBarView = snackbar.getView();
      snackBarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
      snackBarView.setLayoutParams(params);
      snackBarView.setZ(200);
      TextView textView = (TextView) snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
      textView.setMaxLines(20);
      // An action button is added only when the action type is non-empty; the sync task passes an
      // empty type for key-change messages, so those get no button.
      if(!s__akcia_typ.isEmpty()) {
        snackbar.setAction(s__akcia_popisok, new SnackBarNotifierActionListener(s__akcia_typ, s__akcia_uri));
      }
      snackbar.setDuration(4000).show();
  };

};
