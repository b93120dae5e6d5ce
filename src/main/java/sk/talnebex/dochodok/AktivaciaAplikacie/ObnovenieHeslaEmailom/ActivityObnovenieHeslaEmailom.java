/*
 * Walks the user through a three-page password reset inside one activity, where pages change by
 * setCurrentItem when the server accepts a step. The activity reads a stored identifier from
 * preferences and passes it to the first two pages. Page 0 sends a six-character code to the
 * server, page 1 sends a new password together with that code, and page 2 ends the flow. Static
 * fields carry the views, the entered code and password, and the running tasks between the
 * activity and its static nested fragments. Each page advances only when the server answers status
 * ok under the request's own id key.
 */
package sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaEmailom;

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

public class ActivityObnovenieHeslaEmailom extends AppCompatActivity{

  /**
   * Identifier read from preferences in onCreate and copied into the arguments of pages 0 and 1;
   * it is null when nothing was stored under that key.
   */
  private String sRodneCislo;
  /**
   * Static so the static fragment classes and their tasks can reach the pager for page changes,
   * dialog contexts and the window token used to hide the keyboard; each onCreate replaces it.
   */
  private static CustomViewPager mCustomViewPager;
  private static SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * Handles of the most recently started tasks; onBackPressed checks their status to decide
   * whether back may act at all.
   */
  public static AsyncTask<String, String, JSONObject> JSONParseOverenieRodnehoCislaAsyncFetch, JSONParseVytvorenieHeslaAsyncFetch;
  /**
   * Loading overlay found in onCreate; it is shown before each request and hidden at the end of
   * onPostExecute on each of its branches.
   */
  public static LinearLayoutCompat llcNahravam;
  /**
   * The code from page 0 and the password from page 1. Each must be assigned before its task is
   * constructed, because the task copies and encodes them in its field initializers; sOverovaciKod
   * is also reused by the page 1 request.
   */
  public static String sOverovaciKod, sHeslo;
  /**
   * Views of the current page instances, reassigned in each onCreateView and re-enabled by the
   * tasks after a refused or failed request.
   */
  public static EditText etOverovaciKod, etHeslo;
  public static Button bVytvorit, bPokracovat;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate, so the value is in place before the adapter created below can
    // build any page.
    sRodneCislo = getSharedPreferences("msporitel__aktivacia_aplikacie__obnovenie_hesla_emailom", Context.MODE_PRIVATE).getString("rodne_cislo", null);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.aktivacia_aplikacie__obnovenie_hesla_emailom__activity);

    Toolbar toolbarObnovenieHesla__Activity = findViewById(R.id.obnovenie_hesla_emailom__activity__toolbar);
            toolbarObnovenieHesla__Activity.setNavigationIcon(R.drawable.ic_arrow_left);
    setSupportActionBar(toolbarObnovenieHesla__Activity);

    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    mCustomViewPager = (CustomViewPager) findViewById(R.id.obnovenie_hesla_emailom__activity__customViewPager);
    mCustomViewPager.setAdapter(mSectionsPagerAdapter);
    // Called with true; in this file's code the visible page changes through setCurrentItem, to 1
    // and then to 2, after a server ok.
    mCustomViewPager.disableScroll(true);

    llcNahravam = findViewById(R.id.obnovenie_hesla_emailom__activity__linearLayoutCompatNahravam);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    switch (menuItem.getItemId())
    {
      // The toolbar arrow routes to the same back logic, so it is also ignored during requests and
      // asks for confirmation on pages 0 and 1.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return true;
  }

  @Override
  public void onBackPressed()
  {
    boolean taskOverenieRodnehoCisla = false;
    boolean taskVytvorenieHesla = false;

    // Only RUNNING counts; a task that is null, still pending or already finished does not block
    // back.
    if(JSONParseOverenieRodnehoCislaAsyncFetch != null && JSONParseOverenieRodnehoCislaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING){
      taskOverenieRodnehoCisla = true;
    }
    if(JSONParseVytvorenieHeslaAsyncFetch != null && JSONParseVytvorenieHeslaAsyncFetch.getStatus() == AsyncTask.Status.RUNNING){
      taskVytvorenieHesla = true;
    }

    // Back is ignored while a server request is running
    if(!taskOverenieRodnehoCisla && !taskVytvorenieHesla){
      // Page 2 is reached only after the server accepted the new password, so there is nothing to
      // discard and back closes directly.
      if(mCustomViewPager.getCurrentItem() == 2){
        finish();
      } else {
        // Pages 0 and 1 ask first: the positive button finishes the activity, and the negative
        // button has a null listener, so it only dismisses the dialog.
        MaterialAlertDialogBuilder ukoncenieObnoveniaHeslaAlertDialog = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                                    ukoncenieObnoveniaHeslaAlertDialog.setTitle("Zrušiť zadané údaje a operácie?")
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

  /**
   * Non-static inner class, so getItem can read the activity's sRodneCislo when it builds a page.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter
  {
    /**
     * Three pages: code check, new password, completion; getCount keeps the pager within positions
     * 0 to 2.
     */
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

    /**
     * FragmentPagerAdapter calls this only for a position with no fragment yet in the fragment
     * manager, so the bundle holds sRodneCislo as it is at that moment. Example: position 1 yields
     * a VytvorenieHeaslaFragment with the same identifier as page 0, while position 2 gets no
     * arguments because it reads none.
     */
    @Override
    public Fragment getItem(int position)
    {
      Fragment fragment = null;

      Bundle fragmentBundle = new Bundle();
             fragmentBundle.putString("sRodneCislo", sRodneCislo);

      switch (position)
      {
        case 0:
          fragment = new OverenieRodnehoCislaFragment();
          fragment.setArguments(fragmentBundle);
          break;
        case 1:
          fragment = new VytvorenieHeaslaFragment();
          fragment.setArguments(fragmentBundle);
          break;
        case 2:
          fragment = new UkoncenieObnoveniaHeslaFragment();
          break;
      }
      // A position outside 0 to 2 would return null, but getCount never lets the pager ask for
      // one.
      return fragment;
    }
  }

  /**
   * Page 0: the user types a six-character code, which is sent with the identifier; on server ok
   * the pager moves to page 1.
   */
  public static class OverenieRodnehoCislaFragment extends Fragment{

    private String sRodneCislo;

    /**
     * Arguments may be absent; sRodneCislo then stays null and the request string carries the
     * literal text null.
     */
    private void readBundle(Bundle bundle){
      if(bundle != null){
        sRodneCislo = bundle.getString("sRodneCislo");
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      readBundle(getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
      super.onActivityCreated(savedInstance);
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_emailom__overenie_rodneho_cisla__fragment, viewGroup, false);

      // Stored in the static field because the task's onPostExecute re-enables this field after a
      // refusal, a parse error or a lost connection.
      etOverovaciKod = rootView.findViewById(R.id.overenie_rodneho_cisla__overovaci_kod);
      etOverovaciKod.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The code is submitted automatically once all 6 characters are entered
          if(s.length() == 6){
            // The keyboard is hidden through the pager's window token and focus cleared only when
            // some view has focus, so getCurrentFocus is not dereferenced as null.
            if(getActivity().getCurrentFocus() != null){
              InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                 inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                                 getActivity().getCurrentFocus().clearFocus();
            }

            // Copied before the task is created, since the task encodes sOverovaciKod in its field
            // initializer. Clearing the text re-enters this watcher with length 0, which does not
            // match 6, so no second request starts.
            sOverovaciKod = etOverovaciKod.getText().toString();
            etOverovaciKod.setText("");
            // Disabled so no new code can be typed while the request runs; onPostExecute
            // re-enables it on refusal, parse error or no connection, but not after ok.
            etOverovaciKod.setEnabled(false);

            llcNahravam.setVisibility(View.VISIBLE);
            // The handle is kept so onBackPressed can see that this request is still running.
            JSONParseOverenieRodnehoCislaAsyncFetch = new JSONParseOverenieRodnehoCisla().execute();
          }
        }

        @Override
        public void afterTextChanged(Editable s) { }
      });

      return rootView;
    }

    /**
     * Field initializers run on the UI thread when the task is constructed, so the request
     * snapshots the identifier and code as they are at that moment.
     */
    private class JSONParseOverenieRodnehoCisla extends AsyncTask<String, String, JSONObject> {
      /**
       * Request key from the nanosecond clock; onPostExecute reads the answer under this same key,
       * so a response keyed differently ends in the JSONException branch.
       */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      private String s__rodne_cislo = sRodneCislo;
      /**
       * Percent-encoded by Uri.encode because it goes into a form-style parameter string; the
       * identifier is concatenated without encoding.
       */
      private String s__overovaci_kod = Uri.encode(sOverovaciKod);
      private String s__aplikacia_verzia = "1.0.62";

      /**
       * Relative path passed to JSONParser.getJSONFromUrl together with the POST body built below.
       */
      private String s__url = "aktivacia_aplikacie/obnovenie_hesla_emailom/overenie_rodneho_cisla__fragment.php";
      /**
       * Example body with placeholder values:
       * objekt_id=123&aplikacia_verzia=V&rodne_cislo=X&overovaci_kod=Y, where a space in the code
       * would appear as %20.
       */
      private String s__params = "objekt_id=" + s__objekt_id +
              "&aplikacia_verzia=" + s__aplikacia_verzia +
              "&rodne_cislo=" + s__rodne_cislo +
              "&overovaci_kod=" + s__overovaci_kod;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      /**
       * Runs off the UI thread; a malformed URL or URI is only logged and leaves json null, which
       * onPostExecute treats as a lost connection.
       */
      @Override
      protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser();
        JSONObject json = null;
        try{
          json = jParser.getJSONFromUrl(s__url, "POST", s__params);
        } catch (MalformedURLException malformedURLException) {
          malformedURLException.printStackTrace();
        } catch (URISyntaxException uriSyntaxException) {
          uriSyntaxException.printStackTrace();
        }
        return json;
      }

      @Override
      protected void onPostExecute(JSONObject jsonAnswer) {
        super.onPostExecute(jsonAnswer);

        // A null answer, or any answer whose serialized text contains bez_pripojenia anywhere,
        // takes the no-connection branch.
        if(jsonAnswer != null && !jsonAnswer.toString().contains("bez_pripojenia")){
          try{
            // Expected shape: an object keyed by objekt_id holding a data array of entries with a
            // status; a missing key or field throws JSONException and shows the generic server
            // notice.
            JSONObject jsonServerObjekt = jsonAnswer.getJSONObject(s__objekt_id);
            JSONArray jsonServerData = jsonServerObjekt.getJSONArray("data");
            // Each entry in data is handled in order: status ok moves to page 1, and oznamenie
            // re-enables the field and shows the server's dialog with its action fields.
            for(int i=0; i<jsonServerData.length(); i++){
              JSONObject jsonServerData__objekt = jsonServerData.getJSONObject(i);
              if(jsonServerData__objekt.getString("status").equals("ok")){
                mCustomViewPager.setCurrentItem(1, true);
              } else if(jsonServerData__objekt.getString("status").equals("oznamenie")) {
                etOverovaciKod.setEnabled(true);
                alertDialogNotifier(jsonServerData__objekt.getString("notifikacia_nadpis"),
                        jsonServerData__objekt.getString("notifikacia_popis"),
                        jsonServerData__objekt.getString("akcia_typ"),
                        jsonServerData__objekt.getString("akcia_popisok"),
                        jsonServerData__objekt.getString("akcia_uri")
                );
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            etOverovaciKod.setEnabled(true);
            // Parse failures pass an empty action, so the dialog shows only an Ok button.
            alertDialogNotifier("Oznamenie zo servera.",
                                "Nenašli sa žiadne záznamy.",
                                "",
                                "",
                                "");
          }
        } else {
          etOverovaciKod.setEnabled(true);
          alertDialogNotifier("Pripojenie na server nie je dostupné.",
                              "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.",
                              "",
                              "",
                              ""
          );
        }

        // Reached after all three branches, including after a caught JSONException, so the overlay
        // hides once the result is handled.
        llcNahravam.setVisibility(View.GONE);
      }

      /**
       * An empty s__action gives a plain dialog with Ok; otherwise a neutral button labelled
       * sNeutralText runs the action on s__uri. Example: action tel with uri 123 opens the dialer
       * on tel:123, mailto opens a compose intent, web opens the URI, and any other action only
       * closes the dialog.
       */
      public void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralText, final String s__uri){
        if(!s__action.isEmpty()){
          MaterialAlertDialogBuilder materialAlertDialogBuilder_notifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                  materialAlertDialogBuilder_notifikacia.setTitle(sTitle)
                          .setMessage("\n" + sMessage)
                          .setNeutralButton(sNeutralText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              try{
                              if(s__action.equals("market__web")){
                                String[] s__market_web_array;
                                        // market__web expects two URIs joined by a semicolon: the
                                        // first is opened, and if no app can handle it the second
                                        // is tried. Example: a;b opens a and falls back to b.
                                        s__market_web_array = s__uri.split(";");
                                try{
                                  startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[0].toString())));
                                } catch (ActivityNotFoundException e) {
                                  startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[1].toString())));
                                }
                              } else if(s__action.equals("web")){
                                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__uri.toString())));
                              } else if(s__action.equals("mailto")){
                                startActivity(new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:" + s__uri.toString())));
                              } else if(s__action.equals("tel")){
                                startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + s__uri.toString())));
                              }
                              } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                              }
                            }
                          })
                          .setPositiveButton("Ok", null)
                          .show();
        } else {
          MaterialAlertDialogBuilder materialAlertDialogBuilder_notifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                                     materialAlertDialogBuilder_notifikacia.setTitle(sTitle)
                                                                           .setMessage("\n" + sMessage)
                                                                           .setPositiveButton("Ok", null)
                                                                           .show();
        }
      }
    }
  }

  /**
   * Page 1: checks the new password locally, sends it with the identifier and the code kept from
   * page 0, and on server ok records the result and moves to page 2.
   */
  public static class VytvorenieHeaslaFragment extends Fragment
  {
    private String sRodneCislo;

    private void readBundle(Bundle bundle){
      if(bundle != null){
        sRodneCislo = bundle.getString("sRodneCislo");
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      readBundle(getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
      super.onActivityCreated(savedInstance);
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_emailom__vytvorenie_hesla__fragment, viewGroup, false);

      // Static so the task can re-enable the field and the button after a refused or failed
      // request.
      etHeslo = rootView.findViewById(R.id.vytvorenie_hesla__heslo);
      bVytvorit = rootView.findViewById(R.id.vytvorenie_hesla__vytvorit);
      bVytvorit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Checks run in order and stop at the first failure, each setting an error on the field
          // and focusing it: empty, then shorter than 8 characters, then the character classes.
          if(TextUtils.isEmpty(etHeslo.getText().toString())){
            etHeslo.setError("Údaj nie je zadaný.");
            etHeslo.requestFocus();
          } else if(etHeslo.getText().toString().length() < 8){
            etHeslo.setError("Zadaný údaj nemá správnu dĺžku.");
            etHeslo.requestFocus();
          } else {
            // Password rules: a lower case letter, an upper case letter, 2 digits and a special character
            Pattern patLetterLower = Pattern.compile("(.*[a-z]){1,}");
            Pattern patLetterUpper = Pattern.compile("(.*[A-Z]){1,}");
            // With find, {2,} needs two digits anywhere in the text, not next to each other: a1b2
            // and a12 match, a1b does not.
            Pattern patNumeric = Pattern.compile("(.*[0-9]){2,}");
            // [^\\w\\s] matches a character that is neither a word character nor whitespace;
            // underscore counts as a word character, so it needs its own pattern.
            Pattern patSpecial = Pattern.compile("(.*[^\\w\\s]){1,}");
            Pattern patUnderscore = Pattern.compile("(.*[_]){1,}");

            // Each find succeeds as soon as one substring matches, so these patterns test for
            // presence anywhere in the text, not for the whole text.
            Matcher matcherLetterLower = patLetterLower.matcher(etHeslo.getText().toString());
            Matcher matcherLetterUpper = patLetterUpper.matcher(etHeslo.getText().toString());
            Matcher matcherNumeric = patNumeric.matcher(etHeslo.getText().toString());
            Matcher matcherSpecial = patSpecial.matcher(etHeslo.getText().toString());
            Matcher matcherUnderscore = patUnderscore.matcher(etHeslo.getText().toString());

            if(!matcherLetterLower.find()){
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
              if(getActivity().getCurrentFocus() != null){
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                   inputMethodManager.hideSoftInputFromWindow(mCustomViewPager.getWindowToken(), 0);
                                   getActivity().getCurrentFocus().clearFocus();
              }

              // Saved before the task is constructed, because its initializer encodes sHeslo; the
              // field and button are then disabled to block a second submission.
              sHeslo = etHeslo.getText().toString();
              etHeslo.setText("");
              etHeslo.setEnabled(false);

              bVytvorit.setEnabled(false);
              llcNahravam.setVisibility(View.VISIBLE);

              // The handle lets onBackPressed ignore back while this request is running.
              JSONParseVytvorenieHeslaAsyncFetch = new JSONParseVytvorenieHesla().execute();
            }
          }
        }
      });

      return rootView;
    }

    /**
     * Snapshots at construction the identifier, the code kept from page 0 and the password; code
     * and password are percent-encoded, so a space is sent as %20.
     */
    private class JSONParseVytvorenieHesla extends AsyncTask<String, String, JSONObject> {
      private String s__objekt_id = String.valueOf(System.nanoTime());
      private String s__rodne_cislo = sRodneCislo;
      private String s__overovaci_kod = Uri.encode(sOverovaciKod);
      private String s__heslo = Uri.encode(sHeslo);
      private String s__aplikacia_verzia = "1.0.62";

      private String s__url = "aktivacia_aplikacie/obnovenie_hesla_emailom/vytvorenie_hesla__fragment.php";
      private String s__params = "objekt_id=" + s__objekt_id +
              "&aplikacia_verzia=" + s__aplikacia_verzia +
              "&rodne_cislo=" + s__rodne_cislo +
              "&overovaci_kod=" + s__overovaci_kod +
              "&heslo=" + s__heslo;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      /**
       * As on page 0, a URL or URI error leaves json null and leads to the no-connection dialog.
       */
      @Override
      protected JSONObject doInBackground(String... args) {
        JSONParser jParser = new JSONParser();
        JSONObject json = null;
        try{
          json = jParser.getJSONFromUrl(s__url, "POST", s__params);
        } catch (MalformedURLException malformedURLException) {
          malformedURLException.printStackTrace();
        } catch (URISyntaxException uriSyntaxException) {
          uriSyntaxException.printStackTrace();
        }
        return json;
      }

      @Override
      protected void onPostExecute(JSONObject jsonAnswer) {
        super.onPostExecute(jsonAnswer);

        // Same result handling as page 0: null or bez_pripojenia means no connection, and the
        // answer is read under this task's own objekt_id.
        if(jsonAnswer != null && !jsonAnswer.toString().contains("bez_pripojenia")){
          try{
            JSONObject jsonServerObjekt = jsonAnswer.getJSONObject(s__objekt_id);
            JSONArray jsonServerData = jsonServerObjekt.getJSONArray("data");
            for(int i=0; i<jsonServerData.length(); i++){
              JSONObject jsonServerData__objekt = jsonServerData.getJSONObject(i);
              if(jsonServerData__objekt.getString("status").equals("ok")){
                // On ok the new password is handed to ActivityAktivaciaAplikacie through its
                // static field, and the flag heslo_obnovene is written to a separate preferences
                // file.
                ActivityAktivaciaAplikacie.sHeslo = sHeslo;
                SharedPreferences.Editor editor = mCustomViewPager.getContext().getSharedPreferences("msporitel__aktivacia_aplikacie", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("heslo_obnovene", true);
                                        // commit writes synchronously, so the flag is stored
                                        // before the pager moves on and the activity can be
                                        // finished.
                                        editor.commit();

                // Once page 2 shows, onBackPressed finishes without a confirmation dialog.
                mCustomViewPager.setCurrentItem(2, true);
              } else if(jsonServerData__objekt.getString("status").equals("oznamenie")) {
                // A refusal restores both views so the user can type a different password.
                etHeslo.setEnabled(true);
                bVytvorit.setEnabled(true);
                alertDialogNotifier(jsonServerData__objekt.getString("notifikacia_nadpis"),
                                    jsonServerData__objekt.getString("notifikacia_popis"),
                                    jsonServerData__objekt.getString("akcia_typ"),
                                    jsonServerData__objekt.getString("akcia_popisok"),
                                    jsonServerData__objekt.getString("akcia_uri")
                );
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            etHeslo.setEnabled(true);
            bVytvorit.setEnabled(true);
            // Parse failures show the generic notice with an empty action, so only Ok appears.
            alertDialogNotifier("Oznamenie zo servera.",
                                "Nenašli sa žiadne záznamy.",
                                "",
                                "",
                                ""
            );
          }
        } else {
          etHeslo.setEnabled(true);
          bVytvorit.setEnabled(true);
          alertDialogNotifier("Pripojenie na server nie je dostupné.",
                              "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.",
                              "",
                              "",
                              ""
          );
        }

        // Hidden after all three branches, as on page 0.
        llcNahravam.setVisibility(View.GONE);
      }

      /**
       * Same dialog logic as page 0's task: an empty action gives an Ok-only dialog, otherwise the
       * neutral button opens the action with s__uri.
       */
      public void alertDialogNotifier(String sTitle, String sMessage, final String s__action, String sNeutralText, final String s__uri){
        if(!s__action.isEmpty()){
          MaterialAlertDialogBuilder materialAlertDialogBuilder_notifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                                     materialAlertDialogBuilder_notifikacia.setTitle(sTitle)
                                                                           .setMessage("\n" + sMessage)
                                                                           .setNeutralButton(sNeutralText, new DialogInterface.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                               try{
                                                                               if(s__action.equals("market__web")){
                                                                                 String[] s__market_web_array;
                                                                                          s__market_web_array = s__uri.split(";");
                                                                                 try{
                                                                                   startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[0].toString())));
                                                                                 } catch (ActivityNotFoundException e) {
                                                                                   startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__market_web_array[1].toString())));
                                                                                 }
                                                                               } else if(s__action.equals("web")){
                                                                                 startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(s__uri.toString())));
                                                                               } else if(s__action.equals("mailto")){
                                                                                 startActivity(new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:" + s__uri.toString())));
                                                                               } else if(s__action.equals("tel")){
                                                                                 startActivity(new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + s__uri.toString())));
                                                                               }
                                                                               } catch (ActivityNotFoundException e) {
                                                                                 e.printStackTrace();
                                                                               }
                                                                             }
                                                                           })
                                                                           .setPositiveButton("Ok", null)
                                                                           .show();
        } else {
          MaterialAlertDialogBuilder materialAlertDialogBuilder_notifikacia = new MaterialAlertDialogBuilder(mCustomViewPager.getContext());
                                     materialAlertDialogBuilder_notifikacia.setTitle(sTitle)
                                                                           .setMessage("\n" + sMessage)
                                                                           .setPositiveButton("Ok", null)
                                                                           .show();
        }
      }
    }
  }

  /**
   * Page 2: shown after the server accepted the new password; it takes no arguments and its button
   * closes the activity.
   */
  public static class UkoncenieObnoveniaHeslaFragment extends Fragment
  {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
      super.onActivityCreated(savedInstance);
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){

      View rootView = layoutInflater.inflate(R.layout.aktivacia_aplikacie__obnovenie_hesla_emailom__ukoncenie_obnovenia_hesla__fragment, viewGroup, false);

      bPokracovat = rootView.findViewById(R.id.ukoncenie_obnovenia_hesla__pokracovat);
      bPokracovat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Has the same effect as back on this page: the activity finishes without a confirmation
          // dialog.
          getActivity().finish();
        }
      });

      return rootView;
    }
  }
}
