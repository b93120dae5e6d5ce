/*
 * Lets a saver unlock their account by typing a four-digit PIN, after loading the application key,
 * encryption key and PIN from the local SQLite table konto_sporitela. On each resume with no login
 * running, a consolidation request may update the stored name and encryption key, show a notice,
 * or close the screen. When the fourth digit arrives, the Firebase token is fetched first, and
 * then the login task posts to one of two endpoints, chosen by whether the typed code equals the
 * stored PIN. Both tasks sign their request with a fresh nanoTime key hashed together with the
 * encryption key. The static views and task references are shared by the activity, its text
 * watcher and both inner tasks.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

/**
 * Prihlásenie do účtu kódom PIN: štvrtá číslica porovná zadaný kód s kódom PIN konta sporiteľa
 * a odošle požiadavku so správnym alebo nesprávnym kódom PIN.
 */
public class ActivityPrihlaseniePinom extends AppCompatActivity
{
    /* ------------------------ */
  /* Vlastnosti aktivity */
  private String sAplikacnyKluc = "NULL";
  /**
   * Encryption key mixed into every request hash; onCreate and onResume reload it from the
   * database, and a zmena reply replaces it both in the table and here.
   */
  private String sSifrovaciKluc = "0000";
  /**
   * Read only in onCreate; JSONParsePrihlasenie compares the typed text with it to pick the
   * endpoint.
   */
  private String sPinKod = "0000";
    /* ------------------------ */
  public static EditText etPinKod;
  /**
   * Static so the text watcher and the inner task classes reach the same views; each onCreate
   * reassigns them.
   */
  public static LinearLayoutCompat llcNahravam;
    /* ---------------------------------------- */
  public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
  /**
   * Kept so onResume and onBackPressed can tell whether a login request is RUNNING; it is null
   * until four digits are first entered.
   */
  public static AsyncTask<String, String, JSONObject> JSONParsePrihlasenieAsyncFetch;
    /* ---------------------------------------- */

  /* ----------------------------------------------------------- */
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    /* *********************************************** */
    SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
    // Every row is read in turn, so with several rows the last row's values win, and with no rows
    // the field defaults stay.
    Cursor msporitelCursor = msporitelSQLiteDatabase.rawQuery( "SELECT * FROM konto_sporitela", null );
    while( msporitelCursor.moveToNext() )
    {
      sAplikacnyKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "aplikacny_kluc" ) );
      sSifrovaciKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "sifrovaci_kluc" ) );
      sPinKod = msporitelCursor.getString( msporitelCursor.getColumnIndex( "pin_kod" ) );
    } // KONIEC cyklu pre načítanie dochodkového účtu.
    msporitelSQLiteDatabase.close();
    /* *********************************************** */
    setContentView( R.layout.zakladna_obrazovka__prihlasenie_pinom__activity );
    /* *********************************************** */
    Toolbar mainToolbar = (Toolbar) findViewById( R.id.zakladna_obrazovka__prihlasenie_pinom__activity__toolbar );
    mainToolbar.setNavigationIcon( R.drawable.ic_arrow_left );
    // The navigation icon becomes the home item that onOptionsItemSelected handles.
    setSupportActionBar( mainToolbar );
    /* *********************************************** */
    llcNahravam = (LinearLayoutCompat) findViewById( R.id.zakladna_obrazovka__prihlasenie_pinom__activity__linearLayoutCompatNahravam );
    etPinKod = (EditText) findViewById( R.id.zakladna_obrazovka__prihlasenie_pinom__activity__pin_kod );
    /* *********************************************** */
    etPinKod.addTextChangedListener( new TextWatcher()
    {
      /* ----------------------------------------------------------- */
      public void onTextChanged( CharSequence s, int start, int before, int count )
      {
        // Only a change that leaves exactly four characters starts a login, so shorter input waits
        // and nothing runs until the length reaches four.
        if( s.length() == 4 )
        {
          /* *********************************************** */
          if( getCurrentFocus() != null )
          {
            // Hiding the keyboard needs a window token, taken from etPinKod; this block runs only
            // when some view has focus, since getCurrentFocus may return null.
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( etPinKod.getWindowToken(),  0 );
            getCurrentFocus().clearFocus();
          }
          /* *********************************************** */
          etPinKod.setEnabled( false );
          llcNahravam.setVisibility( View.VISIBLE );
          /* *********************************************** */
          FirebaseMessaging.getInstance().getToken()
              .addOnCompleteListener( new OnCompleteListener<String>()
              {
                @Override
                public void onComplete( Task<String> task )
                {
                  /* *********************************************** */
                  String firebase_registracne_id = null;
                  // If fetching the token fails, the login still goes ahead with a null id, which
                  // string concatenation writes into the parameters as the text null.
                  if( task.isSuccessful() )
                  {
                    firebase_registracne_id = task.getResult();
                  }
                  /* ----------------------------------------------------------- */
                  /* JSONParsePrihlasenie
                   * Spustenie požiadavky na PHP skript servera.
                   *
                   */
                  JSONParsePrihlasenieAsyncFetch = new JSONParsePrihlasenie( firebase_registracne_id ).execute();
                  /* *********************************************** */
                }
              } );
          /* *********************************************** */
        } // KONIEC podmienky pre zadanie štvrtej číslice kódu PIN.
      }
      /* ----------------------------------------------------------- */
      public void afterTextChanged( Editable s )
      {
        // priazdne.
      }
      /* ----------------------------------------------------------- */
      public void beforeTextChanged( CharSequence s, int start, int count, int after )
      {
        // priazdne.
      }
      /* ----------------------------------------------------------- */
    } );
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  @Override
  public void onResume()
  {
    // Consolidation runs only when no login request is RUNNING, so coming back to the screen
    // mid-login does not start a second server call.
    super.onResume();
    /* *********************************************** */
    if( JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
    {
      /* *********************************************** */
      /* Nie je prihlásený používateľ.
       * Aplikácia po opätovnom spustení kontroluje konto
       * sporiteľa so záznamami servera.
       *
       */
      SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
      // Only the two keys are reloaded here, not the PIN, so the request signs with whatever key
      // is stored now, such as one saved by an earlier zmena reply.
      Cursor msporitelCursor = msporitelSQLiteDatabase.rawQuery( "SELECT * FROM konto_sporitela", null );
      while( msporitelCursor.moveToNext() )
      {
        sAplikacnyKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "aplikacny_kluc" ) );
        sSifrovaciKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "sifrovaci_kluc" ) );
      } // KONIEC cyklu pre načítanie dochodkového účtu.
      msporitelSQLiteDatabase.close();
      /* *********************************************** */
      JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
      /* *********************************************** */
    } // KONIEC podmienky pre kontrolu bežiacej požiadavky na prihlásenie.
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Only the toolbar's home arrow is acted on; every item returns true and so counts as
    // consumed.
    int id = item.getItemId();
    /* *********************************************** */
    if( id == android.R.id.home )
    {
      // Routing the home arrow through onBackPressed applies the same rule of not closing during a
      // login.
      onBackPressed();
    }
    /* *********************************************** */
    return true;
  }
  /* ----------------------------------------------------------- */
  @Override
  public void onBackPressed()
  {
    /* *********************************************** */
    if( JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
    {
      // super.onBackPressed is never called, so while a login is RUNNING the back key does nothing
      // at all.
      finish();
    } // Zatvorenie okna spätným krokom, len ak neprebieha prihlásenie.
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  public void snackBarNotifier( String notifikacia_popis, String akcia_typ, String akcia_popisok, String akcia_uri )
  {
    /* *********************************************** */
    Snackbar snackbarSprava = Snackbar.make( etPinKod, notifikacia_popis, Snackbar.LENGTH_LONG );
    ViewGroup.MarginLayoutParams snackbarSpravaLayoutParams = (ViewGroup.MarginLayoutParams) snackbarSprava.getView().getLayoutParams();
    // The margins of 24 are raw pixel values, giving the bar a gap on every side; the drawable
    // background and a Z of 200 then lift it above the other views.
    snackbarSpravaLayoutParams.setMargins( 24, 24, 24, 24 );
    View snackbarSpravaView = snackbarSprava.getView();
    snackbarSpravaView.setBackground( getDrawable( R.drawable.snackbar_shape_background ) );
    snackbarSpravaView.setLayoutParams( snackbarSpravaLayoutParams );
    snackbarSpravaView.setZ( 200 );
    TextView snackbarTextView = snackbarSpravaView.findViewById( sk.talnebex.dochodok.R.id.snackbar_text );
    // Up to 20 lines keeps long server notices readable; an action is added only when a type is
    // given, and setDuration(4000) replaces LENGTH_LONG with four seconds.
    snackbarTextView.setMaxLines( 20 );
    /**/
    if( !akcia_typ.isEmpty() ) { snackbarSprava.setAction( akcia_popisok, new SnackBarNotifierActionListener( akcia_typ, akcia_uri ) ); }
    /**/
    snackbarSprava.setDuration( 4000 ).show();
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  public class SnackBarNotifierActionListener implements View.OnClickListener
  {
    /**
     * Action type chosen by the server, one of market__web, web, mailto or tel; any other value
     * makes onClick do nothing.
     */
    private String s__action = "";
    private String s__uri = "";
    /* ----------------------------------------------------------- */
    public SnackBarNotifierActionListener( String action, String uri )
    {
      s__action = action;
      s__uri = uri;
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onClick( View view )
    {
      // An ActivityNotFoundException from any branch is caught and printed, so when no app can
      // handle the action the screen stays as it is.
      try
      {
      /* *********************************************** */
      if( s__action.equals( "market__web" ) )
      {
        // The uri holds two addresses split by a semicolon; the first is tried, and only if no app
        // can view it is the second opened, e.g. a;b opens a, else b.
        String[] uriList = s__uri.split( ";" );
        /**/
        try
        {
          startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriList[0].toString() ) ) );
        }
        catch( ActivityNotFoundException e )
        {
          startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriList[1].toString() ) ) );
        }
        /**/
      }
      else if( s__action.equals( "web" ) )
      {
        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( s__uri.toString() ) ) );
      }
      else if( s__action.equals( "mailto" ) )
      {
        startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + s__uri.toString() ) ) );
      }
      else if( s__action.equals( "tel" ) )
      {
        // The scheme prefix is added here, so the server sends only the address or number;
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + s__uri.toString() ) ) );
      }
      /* *********************************************** */
      }
      catch( ActivityNotFoundException e )
      {
        e.printStackTrace();
      }
    }
  } // KONIEC triedy spracujúcej definovaný action listener klinutia na snackbar.
  /* ----------------------------------------------------------- */
  public void alertDialogNotifier( String notifikacia_nadpis, String notifikacia_popis, String akcia_typ, String akcia_popisok, String akcia_uri )
  {
    /* *********************************************** */
    if( !akcia_typ.isEmpty() )
    {
      // With an action type, the dialog gets a neutral button doing the same action as
      // SnackBarNotifierActionListener, beside an Ok button that just closes it.
      new MaterialAlertDialogBuilder( ActivityPrihlaseniePinom.this )
          .setTitle( notifikacia_nadpis )
          .setMessage( "\n" + notifikacia_popis )
          .setNeutralButton( akcia_popisok, new DialogInterface.OnClickListener()
          {
            public void onClick( DialogInterface dialog, int whichButton )
            {
              try
              {
              /* *********************************************** */
              if( akcia_typ.equals( "market__web" ) )
              {
                // As in the snackbar listener, the second address is the fallback when nothing can
                // handle the first.
                String[] uriList = akcia_uri.split( ";" );
                /**/
                try
                {
                  startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriList[0].toString() ) ) );
                }
                catch( ActivityNotFoundException e )
                {
                  startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uriList[1].toString() ) ) );
                }
                /**/
              }
              else if( akcia_typ.equals( "web" ) )
              {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( akcia_uri.toString() ) ) );
              }
              else if( akcia_typ.equals( "mailto" ) )
              {
                startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + akcia_uri.toString() ) ) );
              }
              else if( akcia_typ.equals( "tel" ) )
              {
                startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + akcia_uri.toString() ) ) );
              }
              /* *********************************************** */
              }
              catch( ActivityNotFoundException e )
              {
                e.printStackTrace();
              }
            }
          } )
          .setPositiveButton( "Ok", null )
          .show();
    }
    else
    {
      // Without an action type, only Ok is offered; in both branches a leading newline spaces the
      // message from the title.
      new MaterialAlertDialogBuilder( ActivityPrihlaseniePinom.this )
          .setTitle( notifikacia_nadpis )
          .setMessage( "\n" + notifikacia_popis )
          .setPositiveButton( "Ok", null )
          .show();
    }
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  /**
   * Požiadavka na zosúladenie údajov aplikácie so záznamami servera.
   */
  private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
  {
    /* ---------------------------------------- */
    private String s__objekt_id = String.valueOf(System.nanoTime());
    /**
     * Each task instance takes fresh nanoTime values when it is built; the object id also keys the
     * server reply, and the floating key is sent along with its hash.
     */
    private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
    /**
     * The hash covers the floating key followed by the encryption key as it is when the task is
     * created, so a later change to sSifrovaciKluc does not affect a task already built.
     */
    private String s__odtlacok_klucov = HashSalt.getHash( s__plavajuci_kluc + sSifrovaciKluc );
    /**
     * The relative path is handed to JSONParser together with the method and the parameter string.
     */
    private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
    /**
     * Only the object id, application key, floating key and hash are sent here; the PIN and the
     * device details go only with the login request.
     */
    private String s__params = "objekt_id=" + s__objekt_id
        + "&aplikacny_kluc=" + sAplikacnyKluc
        + "&plavajuci_kluc=" + s__plavajuci_kluc
        + "&odtlacok_klucov=" + s__odtlacok_klucov;
    /* ---------------------------------------- */
    public JSONParseKonsolidaciaUdajovAplikacie()
    {
    }
    /* ---------------------------------------- */
    @Override
    protected JSONObject doInBackground( String... strings )
    {
      JSONObject json = null;
      /* ---------------------------------------------------------- */
      JSONParser jParser = new JSONParser();
      // Malformed URL and URI syntax errors are printed and leave json null, which onPostExecute
      // treats as no data.
      try
      {
        json = jParser.getJSONFromUrl( s__url, "POST", s__params );
      }
      catch( MalformedURLException e )
      {
        e.printStackTrace();
      }
      catch( URISyntaxException e )
      {
        e.printStackTrace();
      }
      /* ---------------------------------------------------------- */
      return json;
    }
    /* ---------------------------------------- */
    @Override
    protected void onPostExecute( JSONObject json )
    {
      super.onPostExecute(json);
      /* ---------------------------------------------- */
      if( json != null && !json.toString().contains( "bez_pripojenia" ) )
      {
        /* *********************************************** */
        try
        {
          // The reply must hold an object under the key equal to s__objekt_id, with a data array
          // in it; a missing key or array throws JSONException, caught below, so nothing is
          // updated.
          JSONArray jsonArray= json.getJSONObject( s__objekt_id ).getJSONArray( "data" );
          /* *********************************************** */
          for( int i = 0; i < jsonArray.length(); i++ )
          {
            // Each entry is handled by its status and several can act in one reply; an entry with
            // an unknown status is skipped.
            JSONObject responseJsonObject = jsonArray.getJSONObject( i );
            /* ---------------------------------------- */
            if( responseJsonObject.getString( "status" ).equals( "ok" ) )
            {
              /* *********************************************** */
              SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
              // The UPDATE has no WHERE clause, so the name is written to every row of
              // konto_sporitela.
              msporitelSQLiteDatabase.execSQL( "UPDATE konto_sporitela SET meno_sporitela = ?",
                  new Object[]{ responseJsonObject.getString( "meno_sporitela" ) } );
              msporitelSQLiteDatabase.close();
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "oznamenie" ) )
            {
              /* *********************************************** */
              // Notifikácia sa zobrazí len vtedy, ak je určená pre tento modul.
              if( Arrays.asList( responseJsonObject.getString( "notifikacia_pre_modul" ).split( ";" ) ).contains( "prihlasenie_pinom" ) )
              {
                // e.g. notifikacia_pre_modul uvod;prihlasenie_pinom splits into two names and
                // matches, while uvod alone shows nothing.
                snackBarNotifier( responseJsonObject.getString( "notifikacia_popis" ), responseJsonObject.getString( "akcia_typ" ), responseJsonObject.getString( "akcia_popisok" ), responseJsonObject.getString( "akcia_uri" ) );
              }
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "zmena" ) )
            {
              /* *********************************************** */
              SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
              // The new encryption key is stored with the name, then copied into sSifrovaciKluc,
              // so a login task built afterwards hashes with it.
              msporitelSQLiteDatabase.execSQL( "UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?",
                  new Object[]{ responseJsonObject.getString( "sifrovaci_kluc" ), responseJsonObject.getString( "meno_sporitela" ) } );
              msporitelSQLiteDatabase.close();
              /* --------------------- */
              sSifrovaciKluc = responseJsonObject.getString( "sifrovaci_kluc" );
              // This notice carries no action, since all three action arguments are empty.
              snackBarNotifier( responseJsonObject.getString( "notifikacia_popis" ), "", "", "" );
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "deaktivacia" ) )
            {
              /* *********************************************** */
              finish();
              /* *********************************************** */
            }
            /* ---------------------------------------- */
          } // KONIEC cyklu pre prehľadanie celého JSON Array-u v objekte z JSON súboru.
          /* *********************************************** */
        }
        catch( JSONException e )
        {
          // A JSONException stops the remaining entries; unlike in the login task, nothing is
          // shown to the user.
          e.printStackTrace();
        }
      } // KONIEC podmienky pre kontrolu validity stiahnutého JSON objektu.
      /* ---------------------------------------------- */
    }
  } // KONIEC triedy na zosúladenie údajov aplikácie so záznamami servera.
  /* ----------------------------------------------------------- */
  /**
   * Požiadavka na prihlásenie po zadaní kódu PIN.
   */
  private class JSONParsePrihlasenie extends AsyncTask<String, String, JSONObject>
  {
    /* ---------------------------------------- */
    private String s__objekt_id = String.valueOf(System.nanoTime());
    private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
    /**
     * Built inside the token callback, so the hash uses whichever encryption key is in memory at
     * that moment, including one set by a zmena reply handled earlier.
     */
    private String s__odtlacok_klucov = HashSalt.getHash( s__plavajuci_kluc + sSifrovaciKluc );
    private String s__aplikacia_verzia = "1.0.62";
    /**
     * Device details sent with the login: the os.version property plus the build's incremental
     * value, and the release name plus the SDK level in parentheses.
     */
    private String s__os_verzia = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
    private String s__os_api_uroven = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    private String s__url;
    private String s__params;
    /**
     * May be null when the token fetch failed.
     */
    private String s__firebase_registracne_id;
    /* ---------------------------------------- */
    public JSONParsePrihlasenie( String firebase_registracne_id )
    {
      /* ---------------------------------------- */
      s__firebase_registracne_id = firebase_registracne_id;
      /* ---------------------------------------- */
      if( etPinKod.getText().toString().equals( sPinKod ) )
      {
        // The typed code is compared with the stored PIN here in the constructor; only the
        // endpoint differs, and both paths send the same parameters.
        s__url = "zakladna_obrazovka/prihlasenie_pinom/autorizacia_poziadavky__spravny_pin_kod__fragment.php";
      }
      else
      {
        // A wrong code still reaches the server, whose reply decides what happens next, e.g. an
        // oznamenie that clears the field.
        s__url = "zakladna_obrazovka/prihlasenie_pinom/autorizacia_poziadavky__nespravny_pin_kod__fragment.php";
      } // KONIEC podmienky pre porovnanie zadaného kódu PIN s kódom PIN konta sporiteľa.
      /* ---------------------------------------- */
      s__params = "objekt_id=" + s__objekt_id
          + "&aplikacny_kluc=" + sAplikacnyKluc
          + "&plavajuci_kluc=" + s__plavajuci_kluc
          + "&odtlacok_klucov=" + s__odtlacok_klucov
          + "&aplikacia_verzia=" + s__aplikacia_verzia
          + "&os_verzia=" + s__os_verzia
          + "&os_api_uroven=" + s__os_api_uroven
          + "&firebase_registracne_id=" + s__firebase_registracne_id;
      /* ---------------------------------------- */
    }
    /* ---------------------------------------- */
    protected JSONObject doInBackground( String... strings )
    {
      JSONObject json = null;
      /* ---------------------------------------------------------- */
      JSONParser jParser = new JSONParser();
      try
      {
        // The call runs in doInBackground because Android does not allow network access on the
        // main thread; onPostExecute then handles the result on the main thread.
        json = jParser.getJSONFromUrl( s__url, "POST", s__params );
      }
      catch( MalformedURLException e )
      {
        e.printStackTrace();
      }
      catch( URISyntaxException e )
      {
        e.printStackTrace();
      }
      /* ---------------------------------------------------------- */
      return json;
    }
    /* ---------------------------------------- */
    @Override
    protected void onPostExecute( JSONObject json )
    {
      super.onPostExecute(json);
      /* ---------------------------------------------- */
      if( json != null && !json.toString().contains( "bez_pripojenia" ) )
      {
        /* *********************************************** */
        try
        {
          // Same reply layout as the consolidation task: the data array sits under this request's
          // object id.
          JSONArray jsonArray= json.getJSONObject( s__objekt_id ).getJSONArray( "data" );
          /* *********************************************** */
          for( int i = 0; i < jsonArray.length(); i++ )
          {
            JSONObject responseJsonObject = jsonArray.getJSONObject( i );
            /* ---------------------------------------- */
            if( responseJsonObject.getString( "status" ).equals( "ok" ) )
            {
              /* *********************************************** */
              /* Autentifikácia sporiteľa je úspešná.
               *
               */
              SharedPreferences appStatePreferences = getSharedPreferences( "msporitel__zakladna_obrazovka", MODE_PRIVATE );
              // commit writes synchronously, so both values are saved before
              // ActivityDochodkovyUcet starts and can read them.
              SharedPreferences.Editor appStatePreferencesEditor = appStatePreferences.edit();
              appStatePreferencesEditor.putBoolean( "autentifikovany", true );
              appStatePreferencesEditor.commit();
              /* --------------------- */
              SharedPreferences appDochodkovyUcetStatePreferences = getSharedPreferences( "msporitel__dochodkovy_ucet", MODE_PRIVATE );
              SharedPreferences.Editor appDochodkovyUcetStatePreferencesEditor = appDochodkovyUcetStatePreferences.edit();
              // The saver's name from the reply is kept for the account screen in a separate
              // preferences file.
              appDochodkovyUcetStatePreferencesEditor.putString( "meno_sporitela", responseJsonObject.getString( "meno_sporitela" ) );
              appDochodkovyUcetStatePreferencesEditor.commit();
              /* --------------------- */
              /* Otvorenie aktivity: ActivityDochodkovyUcet.
               *
               */
              Intent openDochodkovyUcet = new Intent( ActivityPrihlaseniePinom.this, ActivityDochodkovyUcet.class );
              // Calling finish after startActivity removes this screen from the back stack, so
              // going back from the account screen does not return to PIN entry.
              startActivity( openDochodkovyUcet );
              /* --------------------- */
              finish();
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "oznamenie" ) )
            {
              /* *********************************************** */
              etPinKod.setText( "" );
              // Clearing and re-enabling lets a new code be typed; the empty text has length zero
              // and so starts no request.
              etPinKod.setEnabled( true );
              // The dialog may carry a server-defined action button handled by
              // alertDialogNotifier.
              alertDialogNotifier( responseJsonObject.getString( "notifikacia_nadpis" ), responseJsonObject.getString( "notifikacia_popis" ), responseJsonObject.getString( "akcia_typ" ), responseJsonObject.getString( "akcia_popisok" ), responseJsonObject.getString( "akcia_uri" ) );
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "deaktivacia" ) )
            {
              /* *********************************************** */
              finish();
              /* *********************************************** */
            }
            /* ---------------------------------------- */
          } // KONIEC cyklu pre prehľadanie celého JSON Array-u v objekte z JSON súboru.
          /* *********************************************** */
        }
        catch( JSONException e )
        {
          // On a parse failure the field is reset and a fixed notice is shown; entries handled
          // before the error keep their effect.
          e.printStackTrace();
          /* *********************************************** */
          etPinKod.setText( "" );
          etPinKod.setEnabled( true );
          alertDialogNotifier( "Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "" );
          /* *********************************************** */
        }
      }
      else
      {
        /* *********************************************** */
        // If server is not responding, or a smartphone is not connected to the internet.
        /* *********************************************** */
        etPinKod.setText( "" );
        etPinKod.setEnabled( true );
        // Reached for a null result or one containing bez_pripojenia; after any branch, finish
        // included, the loading view is hidden again.
        alertDialogNotifier( "Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "" );
        /* *********************************************** */
      } // KONIEC podmienky pre kontrolu validity stiahnutého JSON objektu.
      /* ---------------------------------------------- */
      llcNahravam.setVisibility( View.GONE );
      /* ---------------------------------------------- */
    }
  } // KONIEC triedy na prihlásenie kódom PIN.
  /* ----------------------------------------------------------- */
}
