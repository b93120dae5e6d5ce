/*
 * Walks a saver through password recovery on a three-page pager: page 0 submits the code from the
 * letter, page 1 checks and submits a new password, and page 2 just closes the screen. The
 * fragments are static nested classes, so views, typed values and running tasks are shared through
 * the activity's static fields, which onCreateView and the handlers fill. Each request is an
 * AsyncTask that posts form parameters through getJSONFromUrl and reads its reply with
 * odpovedServera. A status of "ok" advances the pager, and "oznamenie" opens alertDialogNotifier.
 * On success the password is handed to the wizard's static sHeslo, and the prefs get only a flag.
 */
package sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaPostou;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.AktivaciaAplikacie.ActivityAktivaciaAplikacie;
import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Password recovery by post: the saver types the code from the letter, then a new password. On success the new
 * password is left in the prefs "msporitel__aktivacia_aplikacie", and the activation wizard submits it by itself.
 */
public class ActivityObnovenieHeslaPostou extends AppCompatActivity{

  /**
   * Copied in onCreate before the adapter exists, so that getItem can pass it to the first two
   * pages as the "sRodneCislo" argument.
   */
  private String sRodneCislo;
  /**
   * Static so that the static dialog helper and the nested fragments and tasks can reach the
   * pager. They rely on onCreate having set it, and they take their dialog context from it.
   */
  private static CustomViewPager mCustomViewPager;
  private static SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * The last request started on each page. onBackPressed reads their status and ignores Back while
   * either one is RUNNING. Both stay null until the first submit.
   */
  public static AsyncTask<String, String, JSONObject> JSONParseOverenieRodnehoCislaAsyncFetch, JSONParseVytvorenieHeslaAsyncFetch;
  /**
   * Loading overlay. It is made visible just before a request starts and set to GONE at the end of
   * that request's onPostExecute, whatever the reply was.
   */
  public static LinearLayoutCompat llcNahravam;
  /**
   * Values typed by the saver, captured before the input is cleared. The request tasks read them
   * when they are constructed, and the password task sends sOverovaciKod again together with
   * sHeslo.
   */
  public static String sOverovaciKod, sHeslo;
  /**
   * Assigned in the fragments' onCreateView, so each one points at the view of the most recently
   * created page of its kind.
   */
  public static EditText etOverovaciKod, etHeslo;
  public static Button bVytvorit, bPokracovat;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The post branch of the activation wizard writes no prefs, so the birth number comes from the wizard itself.
    sRodneCislo = ActivityAktivaciaAplikacie.sRodneCislo;

    super.onCreate(savedInstanceState);
    setContentView(R.layout.aktivacia_aplikacie__obnovenie_hesla_postou__activity);

    Toolbar toolbarObnovenieHesla__Activity = findViewById(R.id.obnovenie_hesla_postou__activity__toolbar);
            toolbarObnovenieHesla__Activity.setNavigationIcon(R.drawable.ic_arrow_left);
    setSupportActionBar(toolbarObnovenieHesla__Activity);

    // The adapter uses this activity's fragment manager and builds each page only when the pager
    // first needs it.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    mCustomViewPager = (CustomViewPager) findViewById(R.id.obnovenie_hesla_postou__activity__customViewPager);
    mCustomViewPager.setAdapter(mSectionsPagerAdapter);
    mCustomViewPager.disableScroll(true);

    llcNahravam = findViewById(R.id.obnovenie_hesla_postou__activity__linearLayoutCompatNahravam);
  } // KONIEC metódy onCreate.

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    // Only the toolbar's arrow does anything here. It goes through onBackPressed, so the same
    // running-request check and confirmation apply.
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    // Returns true for every item, so no menu selection is passed on.
    return true;
  }

  @Override
  public void onBackPressed()
  {
    // A task that has finished, or was never started, counts as not running.
    boolean taskOverenieRodnehoCisla = JSONParseOverenieRodnehoCislaAsyncFetch != null && JSONParseOverenieRodnehoCislaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING;
    boolean taskVytvorenieHesla = JSONParseVytvorenieHeslaAsyncFetch != null && JSONParseVytvorenieHeslaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING;

    // Back is ignored while a server request is running
    if(!taskOverenieRodnehoCisla && !taskVytvorenieHesla){
      // On the final page the password has already been changed, so the screen closes without
      // asking.
      if(mCustomViewPager.getCurrentItem() == 2){
        finish();
      } else {
        // On pages 0 and 1 a confirmation appears. Only "Áno" closes the screen; "Nie" leaves it
        // unchanged. Back never reaches super.onBackPressed.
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
    } // KONIEC podmienky pre kontrolu bežiacej požiadavky.
  }

  /**
   * Three fixed pages (NUM_ITEMS). Each call to getItem builds a new fragment for one position.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter
  {
    private int NUM_ITEMS = 3;

    public SectionsPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }

    @Override
    public int getCount()
    {
      return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position)
    {
      Fragment fragment = null;

      Bundle fragmentBundle = new Bundle();
             // The same bundle goes to pages 0 and 1. Those fragments copy sRodneCislo from it in
             // their onCreate.
             fragmentBundle.putString("sRodneCislo", sRodneCislo);

      switch (position)
      {
        case 0:
          fragment = new OverenieRodnehoCislaFragment();
          fragment.setArguments(fragmentBundle);
          break;
        case 1:
          fragment = new VytvorenieHeslaFragment();
          fragment.setArguments(fragmentBundle);
          break;
        // The closing page needs no birth number and gets no arguments. Any position outside 0..2
        // returns null.
        case 2:
          fragment = new UkoncenieObnoveniaHeslaFragment();
          break;
      }
      return fragment;
    }
  } // KONIEC triedy spracujúcej stránky obnovenia hesla poštou.

  /** Dialog with "Ok"; a non-empty action adds a button that opens a web page, an e-mail, a dialer or a store link. */
  public static void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralText, final String s__uri){
    // The dialog's context is the pager's, so the activity must already have run onCreate. The
    // neutral button also starts its intents from this context.
    final Context context = mCustomViewPager.getContext();
    MaterialAlertDialogBuilder materialAlertDialogBuilder_notifikacia = new MaterialAlertDialogBuilder(context);
                               materialAlertDialogBuilder_notifikacia.setTitle(sTitle)
                                                                     .setMessage("\n" + sMessage)
                                                                     .setPositiveButton("Ok", null);
    // An empty action gives a plain dialog with only "Ok". A non-empty action adds a neutral
    // button labelled sNeutralText. If the action is not one of the four handled below, that
    // button only closes the dialog.
    if(!s__action.isEmpty()){
      materialAlertDialogBuilder_notifikacia.setNeutralButton(sNeutralText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try{
          if(s__action.equals("market__web")){
            // s__uri holds two addresses joined by ";". The first is tried, and if no app can open
            // it, the second is opened instead. For example, "a;b" opens a, or opens b when a
            // finds no activity.
            String[] s__market_web_array = s__uri.split(";");
            try{
              context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[0])));
            } catch (ActivityNotFoundException e) {
              context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[1])));
            }
          } else if(s__action.equals("web")){
            context.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__uri)));
          } else if(s__action.equals("mailto")){
            // The scheme is prefixed here for mailto and tel, so their s__uri holds only the
            // address or the number.
            context.startActivity(new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:" + s__uri)));
          } else if(s__action.equals("tel")){
            context.startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + s__uri)));
          }
          } catch (ActivityNotFoundException e) {
            // If no app can handle the intent, including the second address for market__web, the
            // failure is only logged and the dialog closes.
            e.printStackTrace();
          }
        }
      });
    }
    materialAlertDialogBuilder_notifikacia.show();
  } // KONIEC metódy pre zobrazenie oznámenia.

  /** The items of a reply to this screen's request, or null after the no-connection or no-records dialog. */
  private static JSONArray odpovedServera(JSONObject jsonAnswer, String s__objekt_id){
    // A null reply (see getJSONFromUrl), or any reply whose text contains "bez_pripojenia", is
    // treated as no connection.
    if(jsonAnswer != null && !jsonAnswer.toString().contains("bez_pripojenia")){
      try{
        // The reply carries its answer under the request's own objekt_id, as in {"<id>": {"data":
        // [...]}}. A missing id or a missing data array throws and shows the no-records dialog. An
        // empty array is returned as it is, and the callers' loops then do nothing.
        return jsonAnswer.getJSONObject(s__objekt_id).getJSONArray("data");
      } catch (JSONException e) {
        e.printStackTrace();
        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
      }
    } else {
      alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
    }
    // Returns null after either dialog. The callers' loops test for null, so nothing further
    // happens.
    return null;
  }

  /**
   * Sends s__params as a POST to s__url through JSONParser. A malformed address is only logged and
   * yields null, which odpovedServera then reports as no connection.
   */
  private static JSONObject getJSONFromUrl(String s__url, String s__params){
    try{
      return new JSONParser().getJSONFromUrl(s__url, "POST", s__params);
    } catch (MalformedURLException malformedURLException) {
      malformedURLException.printStackTrace();
    } catch (URISyntaxException uriSyntaxException) {
      uriSyntaxException.printStackTrace();
    }
    return null;
  }

  /**
   * Page 0. Its own sRodneCislo, read from the arguments in onCreate, is the value its request
   * task sends.
   */
  public static class OverenieRodnehoCislaFragment extends Fragment{

    private String sRodneCislo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      if(getArguments() != null){
        sRodneCislo = getArguments().getString("sRodneCislo");
      }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_postou__overenie_rodneho_cisla__fragment, viewGroup, false);

      // Sets the shared static field, so the task's onPostExecute re-enables whichever code field
      // was created last.
      etOverovaciKod = rootView.findViewById(R.id.overenie_rodneho_cisla__overovaci_kod);
      etOverovaciKod.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The code from the letter is submitted automatically once all 6 characters are entered
          if(s.length() == 6){
            // Closes the soft keyboard through the pager's window token and clears focus. If no
            // view holds focus, this step is skipped.
            if(getActivity().getCurrentFocus() != null){
              InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                 inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                                 getActivity().getCurrentFocus().clearFocus();
            }

            // The code is stored in the static field before the field is cleared, because the task
            // reads sOverovaciKod when it is constructed at the end of this block.
            sOverovaciKod = etOverovaciKod.getText().toString();
            // Clearing the text calls onTextChanged again with length 0, which does not resubmit.
            // Disabling the field blocks typing a second code until the reply re-enables it.
            etOverovaciKod.setText("");
            etOverovaciKod.setEnabled(false);

            llcNahravam.setVisibility(View.VISIBLE);
            // Kept in the static field so that onBackPressed can see the request running.
            JSONParseOverenieRodnehoCislaAsyncFetch = new JSONParseOverenieRodnehoCisla().execute();
          }
        }

        @Override
        public void afterTextChanged(Editable s) { }
      });

      return rootView;
    }

    /**
     * Field initializers run when the task is constructed on the main thread, so the parameters
     * capture sRodneCislo and sOverovaciKod as they are at that moment. doInBackground only sends
     * them.
     */
    private class JSONParseOverenieRodnehoCisla extends AsyncTask<String, String, JSONObject> {
      /**
       * A per-request id taken from System.nanoTime. odpovedServera looks up the server's answer
       * under this same string.
       */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      private String s__rodne_cislo = sRodneCislo;
      /**
       * The code is URL-encoded for the form body, so a "&" becomes "%26" and cannot split the
       * parameters.
       */
      private String s__overovaci_kod = Uri.encode(sOverovaciKod);
      private String s__aplikacia_verzia = "1.0.62";

      private String s__url = "aktivacia_aplikacie/obnovenie_hesla_postou/overenie_rodneho_cisla__fragment.php";
      private String s__params = "objekt_id=" + s__objekt_id +
              "&aplikacia_verzia=" + s__aplikacia_verzia +
              "&rodne_cislo=" + s__rodne_cislo +
              "&overovaci_kod=" + s__overovaci_kod;

      @Override
      protected JSONObject doInBackground(String... args) {
        return getJSONFromUrl(s__url, s__params);
      }

      @Override
      protected void onPostExecute(JSONObject jsonAnswer) {
        super.onPostExecute(jsonAnswer);

        // Re-enabled before the reply is read, so after a rejected code or a failed connection the
        // saver can type a new code.
        etOverovaciKod.setEnabled(true);
        JSONArray jsonServerData = odpovedServera(jsonAnswer, s__objekt_id);
        try{
          // A null array skips the loop. Items are handled in order, so a single reply can both
          // advance the page and show dialogs.
          for(int i=0; jsonServerData != null && i<jsonServerData.length(); i++){
            JSONObject jsonServerData__objekt = jsonServerData.getJSONObject(i);
            // Only "ok" moves to page 1. Any status other than "ok" or "oznamenie" is ignored, and
            // the page stays where it is.
            if(jsonServerData__objekt.getString("status").equals("ok")){
              mCustomViewPager.setCurrentItem(1, true);
            } else if(jsonServerData__objekt.getString("status").equals("oznamenie")) {
              // The server's dialog may carry an action button. An empty akcia_typ gives a plain
              // dialog.
              alertDialogNotifier(jsonServerData__objekt.getString("notifikacia_nadpis"),
                                  jsonServerData__objekt.getString("notifikacia_popis"),
                                  jsonServerData__objekt.getString("akcia_typ"),
                                  jsonServerData__objekt.getString("akcia_popisok"),
                                  jsonServerData__objekt.getString("akcia_uri"));
            }
          } // KONIEC cyklu pre prehľadanie odpovede servera.
        } catch (JSONException e) {
          e.printStackTrace();
          // A missing key in an item, such as status, lands here and shows the no-records dialog.
          // Items handled before it keep their effect.
          alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
        }

        // Reached after every reply, including null and error replies, so the overlay is hidden
        // once onPostExecute ends.
        llcNahravam.setVisibility(View.GONE);
      }
    }
  } // KONIEC fragmentu pre overenie kódu z listu.

  /**
   * Page 1. It checks the new password locally and only then sends it, together with the code
   * already accepted on page 0.
   */
  public static class VytvorenieHeslaFragment extends Fragment
  {
    private String sRodneCislo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      if(getArguments() != null){
        sRodneCislo = getArguments().getString("sRodneCislo");
      }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_postou__vytvorenie_hesla__fragment, viewGroup, false);

      etHeslo = rootView.findViewById(R.id.vytvorenie_hesla__heslo);
      bVytvorit = rootView.findViewById(R.id.vytvorenie_hesla__vytvorit);
      bVytvorit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String sZadaneHeslo = etHeslo.getText().toString();
          // Password rules: a lower case letter, an upper case letter, 2 digits and a special character
          Matcher matcherLetterLower = Pattern.compile("(.*[a-z]){1,}").matcher(sZadaneHeslo);
          Matcher matcherLetterUpper = Pattern.compile("(.*[A-Z]){1,}").matcher(sZadaneHeslo);
          // With find(), this pattern needs two digits anywhere, not necessarily side by side.
          // "a1b2" and "ab12" pass; "a1bc" fails.
          Matcher matcherNumeric = Pattern.compile("(.*[0-9]){2,}").matcher(sZadaneHeslo);
          // \\w covers letters, digits and "_", so this pattern catches any other non-space
          // character. The underscore is tested separately on the next line, and either one
          // satisfies the special-character rule. For example, "Nove_Heslo77" (12 characters,
          // lower and upper case, two digits, "_") passes every check.
          Matcher matcherSpecial = Pattern.compile("(.*[^\\w\\s]){1,}").matcher(sZadaneHeslo);
          Matcher matcherUnderscore = Pattern.compile("(.*[_]){1,}").matcher(sZadaneHeslo);

          // The checks run in this order, and only the first one that fails is reported on the
          // field. "abc" reports the length, not the missing capital. A 7-character "Ab_12cd"
          // fails the length check, while the 8-character "Ab_12cde" passes all checks.
          if(TextUtils.isEmpty(sZadaneHeslo)){
            etHeslo.setError("Údaj nie je zadaný.");
            etHeslo.requestFocus();
          } else if(sZadaneHeslo.length() < 8){
            etHeslo.setError("Zadaný údaj nemá správnu dĺžku.");
            etHeslo.requestFocus();
          } else if(!matcherLetterLower.find()){
            etHeslo.setError("Zadaný údaj neobsahuje malé písmeno.");
            etHeslo.requestFocus();
          } else if(!matcherLetterUpper.find()){
            etHeslo.setError("Zadaný údaj neobsahuje veľké písmeno.");
            etHeslo.requestFocus();
          } else if(!matcherNumeric.find()){
            etHeslo.setError("Zadaný údaj neobsahuje 2 číslice.");
            etHeslo.requestFocus();
          } else if(!matcherSpecial.find() && !matcherUnderscore.find()){
            etHeslo.setError("Zadaný údaj neobsahuje špeciálny znak.");
            etHeslo.requestFocus();
          } else {
            // Same keyboard and focus handling as on page 0.
            if(getActivity().getCurrentFocus() != null){
              InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                 inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                                 getActivity().getCurrentFocus().clearFocus();
            }

            // Copied to the static field before the text is cleared, because the task below reads
            // it when constructed.
            sHeslo = sZadaneHeslo;
            etHeslo.setText("");
            etHeslo.setEnabled(false);

            // The field and the button stay disabled while the request runs, which blocks a second
            // submit. onPostExecute enables both again.
            bVytvorit.setEnabled(false);
            llcNahravam.setVisibility(View.VISIBLE);

            JSONParseVytvorenieHeslaAsyncFetch = new JSONParseVytvorenieHesla().execute();
          } // KONIEC podmienok pre kontrolu nového hesla.
        }
      });

      return rootView;
    }

    private class JSONParseVytvorenieHesla extends AsyncTask<String, String, JSONObject> {
      /**
       * As on page 0, the request has its own nanoTime id, which is matched against the key of the
       * reply.
       */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      private String s__rodne_cislo = sRodneCislo;
      /**
       * The code kept from page 0 is sent again, because this request carries both values. The
       * password is encoded the same way, so characters such as "&" or "+" stay inside their
       * parameter.
       */
      private String s__overovaci_kod = Uri.encode(sOverovaciKod);
      private String s__heslo = Uri.encode(sHeslo);
      private String s__aplikacia_verzia = "1.0.62";

      private String s__url = "aktivacia_aplikacie/obnovenie_hesla_postou/vytvorenie_hesla__fragment.php";
      private String s__params = "objekt_id=" + s__objekt_id +
              "&aplikacia_verzia=" + s__aplikacia_verzia +
              "&rodne_cislo=" + s__rodne_cislo +
              "&overovaci_kod=" + s__overovaci_kod +
              "&heslo=" + s__heslo;

      @Override
      protected JSONObject doInBackground(String... args) {
        return getJSONFromUrl(s__url, s__params);
      }

      @Override
      protected void onPostExecute(JSONObject jsonAnswer) {
        super.onPostExecute(jsonAnswer);

        // Re-enabled on every reply, including "ok", before the pager moves on.
        etHeslo.setEnabled(true);
        bVytvorit.setEnabled(true);
        JSONArray jsonServerData = odpovedServera(jsonAnswer, s__objekt_id);
        try{
          for(int i=0; jsonServerData != null && i<jsonServerData.length(); i++){
            JSONObject jsonServerData__objekt = jsonServerData.getJSONObject(i);
            if(jsonServerData__objekt.getString("status").equals("ok")){
              // The activation wizard submits this password by itself when it resumes
              ActivityAktivaciaAplikacie.sHeslo = sHeslo;
              // Only the boolean "heslo_obnovene" is written to these prefs. The password itself
              // goes to the wizard through its static field on the line above, not through any
              // preference file.
              SharedPreferences.Editor editor = mCustomViewPager.getContext().getSharedPreferences("msporitel__aktivacia_aplikacie", Context.MODE_PRIVATE).edit();
                                      editor.putBoolean("heslo_obnovene", true);
                                      // commit writes synchronously, so the flag is stored before
                                      // the final page is shown.
                                      editor.commit();

              // From page 2 on, onBackPressed closes the screen without asking for confirmation.
              mCustomViewPager.setCurrentItem(2, true);
            } else if(jsonServerData__objekt.getString("status").equals("oznamenie")) {
              alertDialogNotifier(jsonServerData__objekt.getString("notifikacia_nadpis"),
                                  jsonServerData__objekt.getString("notifikacia_popis"),
                                  jsonServerData__objekt.getString("akcia_typ"),
                                  jsonServerData__objekt.getString("akcia_popisok"),
                                  jsonServerData__objekt.getString("akcia_uri"));
            }
          } // KONIEC cyklu pre prehľadanie odpovede servera.
        } catch (JSONException e) {
          e.printStackTrace();
          alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
        }

        llcNahravam.setVisibility(View.GONE);
      }
    }
  } // KONIEC fragmentu pre vytvorenie nového hesla.

  /**
   * Page 2. Its only button finishes the activity, which returns to the screen that started it.
   */
  public static class UkoncenieObnoveniaHeslaFragment extends Fragment
  {
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_postou__ukoncenie_obnovenia_hesla__fragment, viewGroup, false);

      bPokracovat = rootView.findViewById(R.id.ukoncenie_obnovenia_hesla__pokracovat);
      bPokracovat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getActivity().finish();
        }
      });

      return rootView;
    }
  } // KONIEC fragmentu pre ukončenie obnovenia hesla.
}
