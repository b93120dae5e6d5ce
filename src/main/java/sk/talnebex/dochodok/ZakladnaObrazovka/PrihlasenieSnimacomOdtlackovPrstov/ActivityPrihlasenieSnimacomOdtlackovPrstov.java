/*
 * Drives a fingerprint login screen backed by a local SQLite table and a server reached through
 * JSONParser. The activity reads the app key, encryption key and PIN from table konto_sporitela,
 * hosts a four-page pager and, on each resume, posts a consolidation request whose reply may
 * rename the account, replace the encryption key, show a notice or close the screen. Page 0 checks
 * the device, builds an AndroidKeyStore AES key and cipher and starts FingerprintHandler; when the
 * status text reads as recognized it fetches a Firebase token and posts the login, whose reply
 * either opens ActivityDochodkovyUcet or moves to page 2. Page 2 requires a switch to be on before
 * page 3, where a four-digit PIN triggers a permission request. Static fields share the pager,
 * views and running tasks between the activity and its static fragments, and resume and back
 * handling check those tasks before acting.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka.PrihlasenieSnimacomOdtlackovPrstov;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.ApplicationSpecifics.FingerprintHandler;
import sk.talnebex.dochodok.ApplicationSpecifics.HashSalt;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;

/**
 * Keeps the key values as instance fields but the pager, the shared views and the three request
 * tasks as static fields, because the nested fragments are static classes and reach those only
 * through the outer class; a second instance of this activity overwrites them.
 */
public class ActivityPrihlasenieSnimacomOdtlackovPrstov extends AppCompatActivity
{
    /* ------------------------ */
  /* Vlastnosti aktivity */
  private static SectionsPagerAdapter mSectionsPagerAdapter;
  /**
   * Referenced by every page: snackbars anchor on it, dialogs take its context, keyboards are
   * hidden with its window token, and page changes go through its setCurrentItem.
   */
  private static CustomViewPager mCustomViewPager;
  /**
   * Loaded from the last row of konto_sporitela in onCreate and sent as aplikacny_kluc in every
   * request; the initial value remains only when the table has no rows.
   */
  private String sAplikacnyKluc = "NULL";
  /**
   * Hashed together with a fresh nanoTime value into odtlacok_klucov. A consolidation reply with
   * status zmena replaces it both here and in the database, and the login and permission tasks
   * read this field through the activity rather than their own fragment copies.
   */
  private String sSifrovaciKluc = "0000";
  /**
   * Loaded only in onCreate, not on resume, and handed to page 3, where the typed PIN is compared
   * with it.
   */
  private String sPinKod = "0000";
    /* ------------------------ */
  public static MaterialSwitch swPovoleniePouzivaniaSnimacuOdtlackovPrstov;
  public static Button bPokracovat;
  /**
   * Assigned by page 3's view; its TextWatcher submits the PIN, and the permission task clears and
   * re-enables it on every failure path.
   */
  public static EditText etPinKod;
  /**
   * Loading overlay from the activity layout; shown when a login or PIN request starts and hidden
   * at the end of that request's onPostExecute.
   */
  public static LinearLayoutCompat llcNahravam;
    /* ---------------------------------------- */
  public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;
  /**
   * While this task or the login task is RUNNING, onResume skips the consolidation request and
   * onBackPressed ignores the key.
   */
  public static AsyncTask<String, String, JSONObject> JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch;
  public static AsyncTask<String, String, JSONObject> JSONParsePrihlasenieAsyncFetch;
    /* ---------------------------------------- */

  /* ----------------------------------------------------------- */
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    // Order matters: the keys are read before the pager adapter is attached, since each page
    // receives them through arguments built in getItem.
    super.onCreate( savedInstanceState );
    /* *********************************************** */
    SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
    // Selects every column of every row; the loop keeps overwriting the fields, so with several
    // rows the last one wins and with none the field defaults stay.
    Cursor msporitelCursor = msporitelSQLiteDatabase.rawQuery( "SELECT * FROM konto_sporitela", null );
    while( msporitelCursor.moveToNext() )
    {
      sAplikacnyKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "aplikacny_kluc" ) );
      sSifrovaciKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "sifrovaci_kluc" ) );
      sPinKod = msporitelCursor.getString( msporitelCursor.getColumnIndex( "pin_kod" ) );
    }
    msporitelSQLiteDatabase.close();
    /* *********************************************** */
    setContentView( R.layout.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity );
		/* *********************************************** */
    Toolbar mainToolbar = (Toolbar) findViewById( R.id.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity__toolbar );
    // The arrow appears in the navigation slot and reports android.R.id.home, which
    // onOptionsItemSelected routes to onBackPressed.
    mainToolbar.setNavigationIcon( R.drawable.ic_arrow_left );
    setSupportActionBar( mainToolbar );
    /* *********************************************** */
	  mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );
    mCustomViewPager = (CustomViewPager) findViewById( R.id.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity__customViewPager );
		mCustomViewPager.setAdapter( mSectionsPagerAdapter );
    // disableScroll(true) is set on the pager; page changes in this file come from setCurrentItem
    // calls, to page 2 after a login reply and to page 3 after the switch check.
    mCustomViewPager.disableScroll( true );
    /* *********************************************** */
    llcNahravam = (LinearLayoutCompat) findViewById( R.id.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity__linearLayoutCompatNahravam );
    /* *********************************************** */
	}
	/* ----------------------------------------------------------- */
  @Override
	public void onResume()
	{
    // Also runs right after onCreate, so a consolidation request is posted on every visit unless a
    // PIN or login request is still RUNNING; the checks keep a further request from being posted
    // while those replies are pending.
    super.onResume();
    /* *********************************************** */
    if( JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch == null || JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
    {
      if( JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
      {
        /* *********************************************** */
        /* Nie je prihlásenı¹í pou¾ívate¾.
         * Aplikácia po opätovnom spustení kontroluje konto
         * spotrebite¾a so záznamami serveru.
         *
         */
        SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
        // Re-reads the app and encryption keys, but not the PIN, so a key stored by an earlier
        // zmena reply is picked up before the next request.
        Cursor msporitelCursor = msporitelSQLiteDatabase.rawQuery( "SELECT * FROM konto_sporitela", null );
        while( msporitelCursor.moveToNext() )
        {
          sAplikacnyKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "aplikacny_kluc" ) );
          sSifrovaciKluc = msporitelCursor.getString( msporitelCursor.getColumnIndex( "sifrovaci_kluc" ) );
        }
        // The new task's field initializers hash sSifrovaciKluc when it is constructed, so this
        // reload has to finish before the task is created and executed.
        msporitelSQLiteDatabase.close();
        /* *********************************************** */
        JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
        /* *********************************************** */
      }
    }
    /* *********************************************** */
	}
	/* ----------------------------------------------------------- */
  @Override
  public void onStop()
  {
    super.onStop();
    /* *********************************************** */
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    /* *********************************************** */
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Consumes every item by returning true: home goes to onBackPressed so the toolbar arrow gets
    // the same task checks and confirmation as the back key.
    int id = item.getItemId();
    /* *********************************************** */
    if( id == android.R.id.home )
    {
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
    if( JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch == null || JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
    {
      // Back does nothing while the permission or login task is RUNNING, so the screen cannot
      // close under a pending reply.
      if( JSONParsePrihlasenieAsyncFetch == null || JSONParsePrihlasenieAsyncFetch.getStatus() != AsyncTask.Status.RUNNING )
      {
        // Page 0 closes directly; pages 2 and 3 ask first because the switch choice and typed PIN
        // would be discarded.
        if( mCustomViewPager.getCurrentItem() == 0 )
        {
          finish();
        }
        else
        {
          // Only the positive answer finishes the activity; the negative button has no listener,
          // so it just closes the dialog.
          new MaterialAlertDialogBuilder( mCustomViewPager.getContext() )
              .setTitle( "Zru\u0161i\u0165 zadan\u00e9 \u00fadaje a oper\u00e1cie?" )
              .setMessage( "\nV\u0161etky zadan\u00e9 \u00fadaje a oper\u00e1cie ktor\u00e9 ste pr\u00e1ve realizovali bud\u00fa zru\u0161en\u00e9." )
              .setPositiveButton( "\u00c1no", new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick( DialogInterface dialog, int whichButton )
                {
                  finish();
                }
              } )
              .setNegativeButton( "Nie", null )
              .show();
        }
      }
    }
    /* *********************************************** */
  }
  /* ----------------------------------------------------------- */
  public void snackBarNotifier( String notifikacia_popis, String akcia_typ, String akcia_popisok, String akcia_uri )
  {
    /* *********************************************** */
    Snackbar snackbarSprava = Snackbar.make( mCustomViewPager, notifikacia_popis, Snackbar.LENGTH_LONG );
    // The snackbar anchors on the pager, then its own view gets new margins, a background,
    // elevation and a 20-line text limit so long server notices can wrap.
    ViewGroup.MarginLayoutParams snackbarSpravaLayoutParams = (ViewGroup.MarginLayoutParams) snackbarSprava.getView().getLayoutParams();
    // setMargins takes pixels, so 24 is not scaled for screen density.
    snackbarSpravaLayoutParams.setMargins( 24, 24, 24, 24 );
    View snackbarSpravaView = snackbarSprava.getView();
    snackbarSpravaView.setBackground( getDrawable( R.drawable.snackbar_shape_background ) );
    snackbarSpravaView.setLayoutParams( snackbarSpravaLayoutParams );
    // Raises the snackbar view above sibling content on the z axis.
    snackbarSpravaView.setZ( 200 );
    TextView snackbarTextView = snackbarSpravaView.findViewById( sk.talnebex.dochodok.R.id.snackbar_text );
    // An empty akcia_typ gets no action button; otherwise the label is akcia_popisok and clicks go
    // to SnackBarNotifierActionListener. setDuration(4000) then replaces LENGTH_LONG with 4000 ms.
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
     * The action type: market__web, web, mailto or tel; any other value makes a click do nothing.
     */
    private String s__action = "";
    /**
     * A single URI, or for market__web two URIs joined by a semicolon.
     */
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
      // The outer catch covers the single-intent branches and the market__web fallback, so a
      // missing handler only prints a trace.
      try
      {
      /* *********************************************** */
      if( s__action.equals( "market__web" ) )
      {
        // With "p;w", the first intent opens p and, only if no activity handles it, the second
        // opens w. The fallback reads uriList[1], so the string needs at least two parts.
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
        // mailto and tel prepend their scheme, so akcia_uri holds the bare address or number;
        // ACTION_DIAL opens the dialer without placing the call.
        startActivity( new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + s__uri.toString() ) ) );
      }
      else if( s__action.equals( "tel" ) )
      {
        startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + s__uri.toString() ) ) );
      }
      /* *********************************************** */
      }
      catch( ActivityNotFoundException e )
      {
        e.printStackTrace();
      }
    }
  }
  /* ----------------------------------------------------------- */
  public class SectionsPagerAdapter extends FragmentPagerAdapter
  {
    /**
     * Fixed page count; positions 0 to 3 each map to a case in getItem.
     */
    private int NUM_ITEMS = 4;
    /* ----------------------------------------------------------- */
    public SectionsPagerAdapter( FragmentManager fm )
    {
      super( fm );
    }
    /* ----------------------------------------------------------- */
    @Override
    public int getCount()
    {
      return NUM_ITEMS;
    }
    /* ----------------------------------------------------------- */
    @Override
    public Fragment getItem( int position )
    {
      // FragmentPagerAdapter calls this only when it holds no fragment for the position, so the
      // arguments reflect the key fields at that moment, not later updates.
      Fragment mCurrentFragment = null;
      /* *********************************************** */
      Bundle fragmentArguments = new Bundle();
      // Page 0 gets both keys; page 3 gets them plus the PIN. Both bundles are built on every
      // call, whichever page is requested.
      fragmentArguments.putString( "sAplikacnyKluc", sAplikacnyKluc );
      fragmentArguments.putString( "sSifrovaciKluc", sSifrovaciKluc );
      /* *********************************************** */
      Bundle fragmentArguments1 = new Bundle();
      fragmentArguments1.putString( "sAplikacnyKluc", sAplikacnyKluc );
      fragmentArguments1.putString( "sSifrovaciKluc", sSifrovaciKluc );
      fragmentArguments1.putString( "sPinKod", sPinKod );
      /* *********************************************** */
      switch( position )
      {
        case 0:
          mCurrentFragment = new OverenieOdtlacokPrstaFragment();
          mCurrentFragment.setArguments( fragmentArguments );
          break;
        case 1:
          // Page 1 defines no view; no setCurrentItem call in this file moves the pager to it.
          mCurrentFragment = new DummyFragment();
          break;
        case 2:
          // Switch page; it receives no arguments.
          mCurrentFragment = new DefinovaniePoziadavkyFragment();
          break;
        case 3:
          // PIN page; it needs sPinKod to check the entry on the device before choosing an
          // endpoint.
          mCurrentFragment = new AutorizaciaPoziadavkyFragment();
          mCurrentFragment.setArguments( fragmentArguments1 );
          break;
      }
      /* *********************************************** */
      return mCurrentFragment;
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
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
     * A fresh value per request; the body carries it and its hash with sSifrovaciKluc, while the
     * encryption key itself is not among the parameters.
     */
    private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
    /**
     * Computed when the task is constructed, on the UI thread, from the activity's sSifrovaciKluc
     * at that moment.
     */
    private String s__odtlacok_klucov = HashSalt.getHash( s__plavajuci_kluc + sSifrovaciKluc );
    private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
    /**
     * Form body for the POST; values are appended as they are.
     */
    private String s__params = "objekt_id=" + s__objekt_id
        + "&aplikacny_kluc=" + sAplikacnyKluc
        + "&plavajuci_kluc=" + s__plavajuci_kluc
        + "&odtlacok_klucov=" + s__odtlacok_klucov;
	  /* ---------------------------------------- */
    public JSONParseKonsolidaciaUdajovAplikacie()
    {
    }
	  /* ----------------------------------------------------------- */
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }
    /* ---------------------------------------- */
    @Override
    protected JSONObject doInBackground( String... strings )
    {
      // Stays null if the URL or URI is rejected; onPostExecute then does nothing on this path.
      JSONObject json = null;
      /* ---------------------------------------------------------- */
      /* Making HTTP request.
       *
       */
      JSONParser jParser = new JSONParser();
      try
      {
        // The only work done off the UI thread; the reply is handled in onPostExecute back on it.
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
      // Expects an object keyed by s__objekt_id holding a data array; a null reply, or one whose
      // text contains bez_pripojenia anywhere, is ignored silently.
      super.onPostExecute(json);
      /* ---------------------------------------------- */
      if( json != null && !json.toString().contains( "bez_pripojenia" ) )
      {
        /* *********************************************** */
        try
        {
          JSONArray jsonArray= json.getJSONObject( s__objekt_id ).getJSONArray( "data" );
          /* *********************************************** */
          for( int i = 0; i < jsonArray.length(); i++ )
          {
            // Entries are handled in order by status: ok stores the name, oznamenie may show a
            // notice, zmena stores a new key and name, deaktivacia finishes the activity; other
            // statuses are skipped. A missing field throws JSONException and stops the remaining
            // entries.
            JSONObject responseJsonObject = jsonArray.getJSONObject( i );
            /* ---------------------------------------- */
            if( responseJsonObject.getString( "status" ).equals( "ok" ) )
            {
              /* *********************************************** */
              SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
              // No WHERE clause, so every row of konto_sporitela gets the name.
              msporitelSQLiteDatabase.execSQL( "UPDATE konto_sporitela SET meno_sporitela = ?",
                  new Object[]{ responseJsonObject.getString( "meno_sporitela" ) } );
              msporitelSQLiteDatabase.close();
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "oznamenie" ) )
            {
              /* *********************************************** */
              // Notifikácia sa zobrazí len vtedy, ak je určená pre tento modul.
              if( Arrays.asList( responseJsonObject.getString( "notifikacia_pre_modul" ).split( ";" ) ).contains( "prihlasenie_snimacom_odtlackov_prstov" ) )
              {
                // notifikacia_pre_modul is a semicolon list: with
                // "x;prihlasenie_snimacom_odtlackov_prstov" the notice shows here, with only "x"
                // it is dropped. Each item must match exactly; a substring is not enough.
                snackBarNotifier( responseJsonObject.getString( "notifikacia_popis" ), responseJsonObject.getString( "akcia_typ" ), responseJsonObject.getString( "akcia_popisok" ), responseJsonObject.getString( "akcia_uri" ) );
              }
              /* *********************************************** */
            }
            else if( responseJsonObject.getString( "status" ).equals( "zmena" ) )
            {
              /* *********************************************** */
              SQLiteDatabase msporitelSQLiteDatabase = openOrCreateDatabase( "msporitel", MODE_PRIVATE, null );
              // Key and name are replaced in all rows, so the next onCreate or onResume reads the
              // new key from the table.
              msporitelSQLiteDatabase.execSQL( "UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?",
                  new Object[]{ responseJsonObject.getString( "sifrovaci_kluc" ), responseJsonObject.getString( "meno_sporitela" ) } );
              msporitelSQLiteDatabase.close();
              /* --------------------- */
              sSifrovaciKluc = responseJsonObject.getString( "sifrovaci_kluc" );
              // The in-memory key was updated just before, so any task constructed afterwards
              // hashes with it; the notice is shown without an action button.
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
          }
          /* *********************************************** */
        }
        catch( JSONException e )
        {
          // A malformed reply only prints a trace; entries handled before the failure stay
          // applied.
          e.printStackTrace();
        }
      }
      /* ---------------------------------------------- */
    }
  }
	/* ----------------------------------------------------------- */
  /**
   * A dummy fragment.
   */
  public static class DummyFragment extends Fragment
  {
    /* ----------------------------------------------------------- */
    public DummyFragment()
    {
      /* *********************************************** */
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
      // Page 1 keeps only lifecycle calls and defines no view, so the page renders empty if shown.
      super.onCreate( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
      super.onActivityCreated( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onResume()
    {
      super.onResume();
      /* *********************************************** */
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
  }
	/* ----------------------------------------------------------- */
	/**
   * Pokyn 1 - fragment s funkciou overenia odtlakov prstov.
   */
  public static class OverenieOdtlacokPrstaFragment extends Fragment
  {
    /* ---------------------------------------- */
    private String sAplikacnyKluc;
    private String sSifrovaciKluc;
    /* ---------------------------------------- */
    private static final String KEY_NAME = "kluc_pre_odtlacky_prstov";
    /* ---------------------------------------- */
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * Wraps the cipher initialized in ENCRYPT_MODE and is reused to restart authentication after a
     * failed login reply.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Created on each resume that reaches the cipher step; stopped in onStop and restarted by the
     * login task.
     */
    private FingerprintHandler helper;
	  /**
	   * Assigned in generateKey; initCipher reloads it, so initCipher expects generateKey to have
	   * run first.
	   */
	  private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    /* ---------------------------------------- */
    public static TextView tvSprievodnyText;
    /**
     * Status line handed to FingerprintHandler; its text is what triggers the login.
     */
    public static TextView tvPopisStavu;
    /**
     * Hidden on every resume; FingerprintHandler receives it, and its click switches to PIN login.
     */
    public static Button bPrihlaseniePinomAkcia;
    /* ---------------------------------------- */
    public OverenieOdtlacokPrstaFragment()
    {
      /* *********************************************** */
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    private void readBundle( Bundle fargumenty )
    {
      /* *********************************************** */
      if( fargumenty != null )
      {
        /**/
        sAplikacnyKluc = fargumenty.getString( "sAplikacnyKluc" );
        sSifrovaciKluc = fargumenty.getString( "sSifrovaciKluc" );
        /**/
      }
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
      super.onCreate( savedInstanceState );
    	/* *********************************************** */
      readBundle( getArguments() );
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
      super.onActivityCreated( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onResume()
    {
      // Each failed condition ends with a guidance message in tvSprievodnyText instead of a scan.
      // Order: API 23 or higher, fingerprint hardware, USE_FINGERPRINT permission, a secure lock
      // screen, at least one enrolled fingerprint, then key and cipher. onStop repeats most of
      // these checks to decide whether to stop the handler.
      super.onResume();
      /* *********************************************** */
	    if( Build.VERSION.SDK_INT >= 23 )
      {
        /* *********************************************** */
        /* Overenie, èi zariadenie disponuje snímaèom odtlakov prstov; musí byt API leveo 23 alebo vy¹¹ie.
         *
         */
        if( !getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_FINGERPRINT ) )
        {
          tvSprievodnyText.setText( "Zariadenie nedisponuje sn\u00edma\u010dom odtla\u010dkov prstov." );
        }
        else
        {
          // Both managers are fetched only on this branch, so on older or sensor-less devices they
          // stay null.
          keyguardManager = (KeyguardManager) getActivity().getSystemService( KEYGUARD_SERVICE );
          fingerprintManager = (FingerprintManager) getActivity().getSystemService( FINGERPRINT_SERVICE );
          /*
           * Permission check to see whether the app is allowed to use
           * the fingerprint sensor.
           *
           */
          if( ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.USE_FINGERPRINT ) != PackageManager.PERMISSION_GRANTED )
          {
            // The message points the user to device settings; no runtime permission request is
            // made here.
            tvSprievodnyText.setText( "Ak chcete na prihl\u00e1senie do aplik\u00e1cie pou\u017e\u00edva\u0165 sn\u00edma\u010d odtla\u010dkov prstov, mus\u00edte aplik\u00e1cii prideli\u0165 opr\u00e1vnenie na jeho pou\u017e\u00edvanie v nastaveniach zariadenia." );
          }
          else
          {
            /* Ak nie je zabezpeèený typ zámku obrazovky (vzor, kód PIN alebo heslo), musia ho najskôr nastavi» v nastaveniach zariadenia.
             *
             */
            if( !keyguardManager.isKeyguardSecure() )
            {
              // Show a message that the user hasn't set up a lock screen.
              tvSprievodnyText.setText( "Ak chcete na prihl\u00e1senie do aplik\u00e1cie pou\u017e\u00edva\u0165 sn\u00edma\u010d odtla\u010dkov prstov, najprv nastavte zabezpe\u010den\u00fd typ z\u00e1mku obrazovky (vzor, k\u00f3d PIN alebo heslo) v nastaveniach zariadenia." );
            }
            else if( !fingerprintManager.hasEnrolledFingerprints() )
            {
              // Show a message that the user hasn't set up a fingerprint.
              tvSprievodnyText.setText( "Ak chcete na prihl\u00e1senie do aplik\u00e1cie pou\u017e\u00edva\u0165 sn\u00edma\u010d odtla\u010dkov prstov, nasn\u00edmajte aspo\u0148 jeden odtla\u010dok prsta v nastaveniach zariadenia." );
            }
            else
            {
              // Vytvorenie kryptografického kľúča v úložisku AndroidKeyStore.
              try
              {
                // Runs on every resume and generates a key under KEY_NAME; most failures inside
                // are only printed, and the flow continues to initCipher, which reads the key by
                // that alias.
                generateKey();
              }
              catch( FingerprintException e )
              {
                e.printStackTrace();
              }

              // False means the key was permanently invalidated, for example after the lock screen
              // was reset or a fingerprint was enrolled, and leads to the failure message below.
              if( initCipher() )
              {
                tvSprievodnyText.setText( "Podr\u017ete svoj prst na sn\u00edma\u010di odtla\u010dkov prstov." );
                // Set up the crypto object for later.
                // The Cipher is already in the ENCRYPT_MODE from initCipher().
                cryptoObject = new FingerprintManager.CryptoObject( cipher );
                /* *********************************************** */
                helper = new FingerprintHandler( getActivity(), tvPopisStavu, bPrihlaseniePinomAkcia );
                // Scanning starts with the cryptoObject built from the freshly initialized cipher.
                helper.startFingerAuth( fingerprintManager, cryptoObject );
                /* *********************************************** */
              }
              else
              {
                tvSprievodnyText.setText( "\u017dia\u013e kryptografick\u00fd objekt sa nepodarilo inicializova\u0165." );
              }
            }
          }
        }
      }
      else
      {
        tvSprievodnyText.setText( "Verzia opera\u010dn\u00e9ho syst\u00e9mu zariadenia nepodporuje t\u00fato funkcionalitu." );
      }
      /* *********************************************** */
      tvPopisStavu.setText( "" );
      // Runs after every branch, including right after startFingerAuth, resetting the status line
      // and hiding the PIN button until something sets them again.
      bPrihlaseniePinomAkcia.setVisibility( View.GONE );
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onStop()
    {
      // Stops scanning only when the same chain of conditions onResume used still holds.
      super.onStop();
      /* *********************************************** */
	    if( Build.VERSION.SDK_INT >= 23 )
      {
        if( getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_FINGERPRINT ) )
        {
          if( fingerprintManager.hasEnrolledFingerprints() )
          {
            if( keyguardManager.isKeyguardSecure() )
            {
              // initCipher is called again as the last condition, re-initializing cipher before
              // stopFingerAuth runs.
              if( initCipher() )
              {
                helper.stopFingerAuth();
              }
            }
          }
        }
      }
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
      // Runs before onResume, so the static views are assigned before onResume writes its
      // messages.
      View rootView = inflater.inflate( R.layout.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__overenie_odtlacok_prsta__fragment, container, false );
      /* *********************************************** */
      tvSprievodnyText = (TextView) rootView.findViewById( R.id.overenie_odtlacok_prsta__sprievodny_text );
      tvPopisStavu = (TextView) rootView.findViewById( R.id.overenie_odtlacok_prsta__popis_stavu );
      bPrihlaseniePinomAkcia = (Button) rootView.findViewById( R.id.overenie_odtlacok_prsta__prihlasenie_pinom_akcia );
      /* *********************************************** */
      tvPopisStavu.addTextChangedListener( new TextWatcher()
      {
        /* ----------------------------------------------------------- */
        public void afterTextChanged( Editable s )
        {
          // Login starts only when the status text equals this exact literal; any other text is
          // ignored, so changing the wording where the status is set would stop logins.
          if( tvPopisStavu.getText().toString().equals( "Odtla\u010dok prsta bol rozpoznan\u00fd." ) )
          {
            /* *********************************************** */
            llcNahravam.setVisibility( View.VISIBLE );
            /* *********************************************** */
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener( new OnCompleteListener<String>()
                {
                  // The token lookup is asynchronous; the login request is started from its
                  // completion callback whether or not the lookup succeeded.
                  @Override
                  public void onComplete( Task<String> task )
                  {
                    /* *********************************************** */
                    String firebase_registracne_id = null;
                    // On failure the id stays null, and string concatenation then sends the text
                    // null as firebase_registracne_id.
                    if( task.isSuccessful() )
                    {
                      // Get new FCM registration token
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
          }
        }
        /* ----------------------------------------------------------- */
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
          // priazdne.
        }
        /* ----------------------------------------------------------- */
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {
          // priazdne.
        }
        /* ----------------------------------------------------------- */
      } );
      /* *********************************************** */
      bPrihlaseniePinomAkcia.setOnClickListener( new View.OnClickListener()
      {
        /* ---------------------------------------- */
        @Override
        public void onClick( View view )
        {
          /* *********************************************** */
          getActivity().finish();
          /* *********************************************** */
          Intent openPinomAccessActivity = new Intent( getActivity(), ActivityPrihlaseniePinom.class );
          // This activity is finished first and PIN login opened in its place, so back from PIN
          // login does not return here.
          startActivity( openPinomAccessActivity );
          /* *********************************************** */
        }
        /* ---------------------------------------- */
      } );
      /* *********************************************** */
      return rootView;
    }
    /* ----------------------------------------------------------- */
    public void snackBarNotifier( String notifikacia_popis )
    {
      /* *********************************************** */
      Snackbar snackbarSprava = Snackbar.make( mCustomViewPager, notifikacia_popis, Snackbar.LENGTH_LONG );
      // Same styling as the activity's snackBarNotifier, without an action: 24 px margins, 20
      // lines, 4000 ms.
      ViewGroup.MarginLayoutParams snackbarSpravaLayoutParams = (ViewGroup.MarginLayoutParams) snackbarSprava.getView().getLayoutParams();
      snackbarSpravaLayoutParams.setMargins( 24, 24, 24, 24 );
      View snackbarSpravaView = snackbarSprava.getView();
      snackbarSpravaView.setBackground( getContext().getDrawable( R.drawable.snackbar_shape_background ) );
      snackbarSpravaView.setLayoutParams( snackbarSpravaLayoutParams );
      snackbarSpravaView.setZ( 200 );
      TextView snackbarTextView = snackbarSpravaView.findViewById( sk.talnebex.dochodok.R.id.snackbar_text );
      snackbarTextView.setMaxLines( 20 );
      /**/
      snackbarSprava.setDuration( 4000 ).show();
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    private class FingerprintException extends Exception
    {
      /* ---------------------------------------- */
      public FingerprintException( Exception e )
      {
        // Wraps the cause so generateKey throws one checked type.
        super( e );
      }
      /* ---------------------------------------- */
    }
    /* ----------------------------------------------------------- */
    /**
     * Generate a symmetric key in the Android Key Store.
     */
    private void generateKey() throws FingerprintException
    {
      // Steps in order: get the AndroidKeyStore, get an AES generator from that provider, load the
      // store, initialize the generator with a spec, generate the key.
      try
      {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeystore")
        try
        {
          // The store is loaded below before use; AndroidKeyStore takes load(null), with no stream
          // or password.
          keyStore = KeyStore.getInstance( "AndroidKeyStore" );
        }
        catch( KeyStoreException e )
        {
          e.printStackTrace();
        }
        // Generate the key.
        try
        {
          keyGenerator = KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore" );
        }
        catch( NoSuchAlgorithmException e )
        {
          e.printStackTrace();
        }
        catch( NoSuchProviderException e )
        {
          e.printStackTrace();
        }

        try
        {
          // Load the keystore which will be used to hold the generated key.
          keyStore.load( null );
        }
        catch( CertificateException e )
        {
          e.printStackTrace();
        }
        catch( IOException e )
        {
          e.printStackTrace();
        }
        // The spec binds the key to alias KEY_NAME for encrypt and decrypt, AES in CBC mode with
        // PKCS7 padding, and requires user authentication for its use.
        try
        {
          // Initialize an instance of KeyGenParameterSpec.Builder and use it to create an instance of KeyGenParameterSpec,
          // which is then used to initialize the KeyGenerator instance.
          keyGenerator.init( new KeyGenParameterSpec.Builder( KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT )
              .setBlockModes( KeyProperties.BLOCK_MODE_CBC )
              .setUserAuthenticationRequired( true )
              .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_PKCS7 )
              .build() );
        }
        catch( InvalidAlgorithmParameterException e )
        {
          e.printStackTrace();
        }
        // Generate the key and store it in the AndroidKeyStore under kluc_pre_odtlacky_prstov.
        keyGenerator.generateKey();
      }
      catch( NoSuchAlgorithmException e )
      {
        e.printStackTrace();
        // Only NoSuchAlgorithmException reaches the caller, wrapped; onResume prints it and goes
        // on.
        throw new FingerprintException( e );
      }
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    /**
     * Initialize the Cipher instance with the created key in the generateKey() method.
     *
     * @return {@code true} if initialization was successful, {@code false} if the lock screen has been disabled or reset after the key was generated, or if a fingerprint was enrolled after the key was generated.
     */
    public boolean initCipher()
    {
      // Returns true with the cipher ready, false only for KeyPermanentlyInvalidatedException;
      // other failures throw RuntimeException.
      try
      {
        // Obtain a cipher instance and configure it with the properties required for fingerprint authentication.
        try
        {
          // Transformation AES/CBC/PKCS7Padding matches the block mode and padding the key was
          // generated with.
          cipher = Cipher.getInstance( KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7 );
        }
        catch( NoSuchPaddingException e )
        {
          e.printStackTrace();
        }
      }
      catch( NoSuchAlgorithmException e )
      {
        throw new RuntimeException( "Failed to get Cipher", e );
      }

      try
      {
        // Reloads the store so getKey can see the key written by generateKey.
        keyStore.load( null );
        SecretKey key = null;
        try
        {
          // Null password, as AndroidKeyStore keys are fetched without one.
          key = (SecretKey) keyStore.getKey( KEY_NAME, null );
        }
        catch( UnrecoverableKeyException e )
        {
          e.printStackTrace();
        }
        // Encryption mode without an IV, so the provider supplies one; a key invalidated since
        // generation throws KeyPermanentlyInvalidatedException here.
        cipher.init( Cipher.ENCRYPT_MODE, key );
        return true;
      }
      catch( KeyPermanentlyInvalidatedException e )
      {
        // Reported by onResume as the crypto-object failure message.
        return false;
      }
      catch( KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | InvalidKeyException e )
      {
        throw new RuntimeException( "Failed to init Cipher", e );
      }
    }
    /* ----------------------------------------------------------- */
    /**
     * Požiadavka na prihlásenie po rozpoznaní odtlačku prsta.
     */
    private class JSONParsePrihlasenie extends AsyncTask<String, String, JSONObject>
    {
		  /* ---------------------------------------- */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
      /**
       * Reads the activity's sSifrovaciKluc through getActivity(), so a key changed by a zmena
       * reply is used even if the fragment's copy is older; construction therefore needs the
       * fragment attached.
       */
      private String s__odtlacok_klucov = HashSalt.getHash( s__plavajuci_kluc + ((ActivityPrihlasenieSnimacomOdtlackovPrstov) getActivity()).sSifrovaciKluc );
      /**
       * Sent as aplikacia_verzia; the same literal is used by the PIN task.
       */
      private String s__aplikacia_verzia = "1.0.62";
      /**
       * Kernel version from the os.version property plus the build's incremental id, e.g. the form
       * "k (i)".
       */
      private String s__os_verzia = System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
      /**
       * Release name with the API level in brackets.
       */
      private String s__os_api_uroven = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
      private String s__url;
      private String s__params;
      private String s__firebase_registracne_id;
	    /* ---------------------------------------- */
	    public JSONParsePrihlasenie( String firebase_registracne_id )
	    {
		    /* ---------------------------------------- */
        s__firebase_registracne_id = firebase_registracne_id;
		    /* ---------------------------------------- */
        s__url = "zakladna_obrazovka/prihlasenie_snimacom_odtlackov_prstov/overenie_odtlacok_prsta__fragment.php";
        // firebase_registracne_id comes last and may be null; sAplikacnyKluc here is the
        // fragment's copy from its arguments.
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
	    /* ----------------------------------------------------------- */
      @Override
      protected void onPreExecute()
      {
        super.onPreExecute();
      }
      /* ---------------------------------------- */
      protected JSONObject doInBackground( String... strings )
      {
        JSONObject json = null;
        /* ---------------------------------------------------------- */
        /* Making HTTP request.
         *
         */
        JSONParser jParser = new JSONParser();
        try
        {
          // Background call; a rejected URL leaves json null, which onPostExecute reports as no
          // connection and restarts scanning.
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
        // Skips all handling when the fragment was detached while the request ran, since every
        // branch needs the activity.
        if( getActivity() == null ) return;
        /*
         * T¾ kôd sa vykoná, keï sa zhromaïuje json.
         * Získané údaje sa dajú tu nahraï do zobrazenia.
         *
         */
        /* ---------------------------------------------- */
        if( json != null && !json.toString().contains( "bez_pripojenia" ) )
        {
          /* *********************************************** */
          try
          {
            // Same reply shape as consolidation: an array under data inside the object keyed by
            // s__objekt_id.
            JSONArray jsonArray= json.getJSONObject( s__objekt_id ).getJSONArray( "data" );
            /* *********************************************** */
            for( int i = 0; i < jsonArray.length(); i++ )
            {
              // Statuses: ok logs in, povolenie_pouzivania_snimacu_odtlackov_prstov moves to page
              // 2 so fingerprint login can be enabled, oznamenie shows the text and restarts
              // scanning, deaktivacia closes the screen.
              JSONObject responseJsonObject = jsonArray.getJSONObject( i );
              /* ---------------------------------------- */
              if( responseJsonObject.getString( "status" ).equals( "ok" ) )
              {
                /* *********************************************** */
                /* Autentifikácia spotrebite¾a je úspe¹ná.
                 *
                 */
                /* --------------------- */
                SharedPreferences appStatePreferences = getActivity().getSharedPreferences( "msporitel__zakladna_obrazovka", getActivity().MODE_PRIVATE );
                // commit() writes synchronously, so the flag is stored before
                // ActivityDochodkovyUcet starts.
                SharedPreferences.Editor appStatePreferencesEditor = appStatePreferences.edit();
                appStatePreferencesEditor.putBoolean( "autentifikovany", true );
                appStatePreferencesEditor.commit();
                /* --------------------- */
                SharedPreferences appDochodkovyUcetStatePreferences = getActivity().getSharedPreferences( "msporitel__dochodkovy_ucet", getActivity().MODE_PRIVATE );
                SharedPreferences.Editor appDochodkovyUcetStatePreferencesEditor = appDochodkovyUcetStatePreferences.edit();
                // The name from the reply goes to a separate preferences file,
                // msporitel__dochodkovy_ucet.
                appDochodkovyUcetStatePreferencesEditor.putString( "meno_sporitela", responseJsonObject.getString( "meno_sporitela" ) );
                appDochodkovyUcetStatePreferencesEditor.commit();
                /* --------------------- */
                /* Otvorenie aktivity: ActivityDochodkovyUcet.
                 *
                 */
                Intent openDochodkovyUcet = new Intent( getActivity(), ActivityDochodkovyUcet.class );
                // Started before finish() so the account screen replaces this one.
                startActivity( openDochodkovyUcet );
                /* --------------------- */
                getActivity().finish();
                /* *********************************************** */
              }
              else if( responseJsonObject.getString( "status" ).equals( "povolenie_pouzivania_snimacu_odtlackov_prstov" ) )
              {
                /* *********************************************** */
                mCustomViewPager.setCurrentItem( 2, true );
                /* *********************************************** */
              }
              else if( responseJsonObject.getString( "status" ).equals( "oznamenie" ) )
              {
                /* *********************************************** */
                tvPopisStavu.setText( responseJsonObject.getString( "notifikacia_popis" ) );
                // Scanning restarts with the same cryptoObject so the user can try again.
                helper.startFingerAuth( fingerprintManager, cryptoObject );
                /* *********************************************** */
              }
              else if( responseJsonObject.getString( "status" ).equals( "deaktivacia" ) )
              {
                /* *********************************************** */
                getActivity().finish();
                /* *********************************************** */
              }
              /* ---------------------------------------- */
            }
            /* *********************************************** */
          }
          catch( JSONException e )
          {
            // A reply without the expected keys is reported as no records found, and scanning
            // restarts.
            e.printStackTrace();
            /* *********************************************** */
            tvPopisStavu.setText( "Nena\u0161li sa \u017eiadne z\u00e1znamy." );
            helper.startFingerAuth( fingerprintManager, cryptoObject );
            /* *********************************************** */
          }
        }
        else
        {
          /* *********************************************** */
          tvPopisStavu.setText( "Skontrolujte pripojenie k internetu a sk\u00faste aktivitu opakova\u0165." );
          // Null or bez_pripojenia replies land here; after any branch the loading overlay is
          // hidden.
          helper.startFingerAuth( fingerprintManager, cryptoObject );
          /* *********************************************** */
        }
        /* ---------------------------------------------- */
        llcNahravam.setVisibility( View.GONE );
        /* ---------------------------------------------- */
	    }
    }
    /* ----------------------------------------------------------- */
  }
	/* ----------------------------------------------------------- */
  /**
   * Pokyn 3 - fragment s funkciou definovania potreby pou¾ívania snímaèa odtlakov prstov.
   */
  public static class DefinovaniePoziadavkyFragment extends Fragment
  {
    /* ---------------------------------------- */
    public DefinovaniePoziadavkyFragment()
    {
      /* *********************************************** */
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
      super.onCreate( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
      super.onActivityCreated( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onResume()
    {
      super.onResume();
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
      // Page 2 keeps no state of its own beyond the static switch and button it assigns.
      View rootView = inflater.inflate( R.layout.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__definovanie_poziadavky__fragment, container, false );
      /* *********************************************** */
      swPovoleniePouzivaniaSnimacuOdtlackovPrstov = (MaterialSwitch) rootView.findViewById( R.id.definovanie_poziadavky__povolenie_pouzivania_snimacu_odtlackov_prstov );
      bPokracovat = (Button) rootView.findViewById( R.id.definovanie_poziadavky__pokracovat );
      /* *********************************************** */
      bPokracovat.setOnClickListener( new View.OnClickListener()
      {
        /* ---------------------------------------- */
        @Override
        public void onClick( View view )
        {
          /* ------------------------------- */
          if( getActivity().getCurrentFocus() != null )
          {
            // Hides the keyboard and clears focus before the switch is checked, whenever some view
            // still has focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( mCustomViewPager.getWindowToken(),  0 );
            getActivity().getCurrentFocus().clearFocus();
          }
          /* ------------------------------- */
          if( !swPovoleniePouzivaniaSnimacuOdtlackovPrstov.isChecked() )
          {
            // With the switch off the page refuses to advance.
            snackBarNotifier( "\u017diadna hodnota nebola zmenen\u00e1.\nNie je mo\u017en\u00e9 pokra\u010dova\u0165." );
          }
          else
          {
            // The only route to page 3, so the switch is on whenever the PIN task is reached this
            // way.
            mCustomViewPager.setCurrentItem( 3, true );
          }
          /* *********************************************** */
        }
        /* ---------------------------------------- */
      } );
      /* *********************************************** */
      return rootView;
    }
    /* ----------------------------------------------------------- */
    public void snackBarNotifier( String notifikacia_popis )
    {
      /* *********************************************** */
      Snackbar snackbarSprava = Snackbar.make( mCustomViewPager, notifikacia_popis, Snackbar.LENGTH_LONG );
      // Same styling as the other page notifiers.
      ViewGroup.MarginLayoutParams snackbarSpravaLayoutParams = (ViewGroup.MarginLayoutParams) snackbarSprava.getView().getLayoutParams();
      snackbarSpravaLayoutParams.setMargins( 24, 24, 24, 24 );
      View snackbarSpravaView = snackbarSprava.getView();
      snackbarSpravaView.setBackground( getContext().getDrawable( R.drawable.snackbar_shape_background ) );
      snackbarSpravaView.setLayoutParams( snackbarSpravaLayoutParams );
      snackbarSpravaView.setZ( 200 );
      TextView snackbarTextView = snackbarSpravaView.findViewById( sk.talnebex.dochodok.R.id.snackbar_text );
      snackbarTextView.setMaxLines( 20 );
      /**/
      snackbarSprava.setDuration( 4000 ).show();
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
  }
	/* ----------------------------------------------------------- */
  /**
   * Pokyn 4 - fragment s funkciou autorizácie udelenia povolenia
   * potreby pou¾ívania snímaèa odtlakov prstov.
   */
  public static class AutorizaciaPoziadavkyFragment extends Fragment
  {
    /* ---------------------------------------- */
    private String sAplikacnyKluc;
    /**
     * Keys and PIN from the page arguments; sPinKod is compared with the typed PIN in the task
     * constructor.
     */
    private String sSifrovaciKluc;
    private String sPinKod;
    /* ---------------------------------------- */
    public AutorizaciaPoziadavkyFragment()
    {
      /* *********************************************** */
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    private void readBundle( Bundle fargumenty )
    {
      /* *********************************************** */
      if( fargumenty != null )
      {
        /**/
        sAplikacnyKluc = fargumenty.getString( "sAplikacnyKluc" );
        sSifrovaciKluc = fargumenty.getString( "sSifrovaciKluc" );
        sPinKod = fargumenty.getString( "sPinKod" );
        /**/
      }
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
      super.onCreate( savedInstanceState );
    	/* *********************************************** */
      readBundle( getArguments() );
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
      super.onActivityCreated( savedInstanceState );
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public void onResume()
    {
      super.onResume();
    	/* *********************************************** */
    	/* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
      View rootView = inflater.inflate( R.layout.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__autorizacia_poziadavky__fragment, container, false );
      /* *********************************************** */
      etPinKod = (EditText) rootView.findViewById( R.id.autorizacia_poziadavky__pin_kod );
      /* *********************************************** */
      etPinKod.addTextChangedListener( new TextWatcher()
      {
        /* ----------------------------------------------------------- */
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {
          // Fires when the text reaches exactly 4 characters: typing the fourth digit submits, and
          // deleting one then retyping submits again. Text of any other length, such as a pasted 5
          // digits, does not.
          if( s.length() == 4 )
          {
            /* *********************************************** */
            if( getActivity().getCurrentFocus() != null )
            {
              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( INPUT_METHOD_SERVICE );
              imm.hideSoftInputFromWindow( mCustomViewPager.getWindowToken(),  0 );
              getActivity().getCurrentFocus().clearFocus();
            }
            /* *********************************************** */
            etPinKod.setEnabled( false );
            // The field is disabled right before this, so further typing cannot start a second
            // request until a failure path re-enables it.
            llcNahravam.setVisibility( View.VISIBLE );
            /* *********************************************** */
            /* JSONParsePovoleniePrihlasovaniaOdtlackom
             * Spustenie požiadavky na PHP skript servera.
             *
             */
            JSONParsePovoleniePrihlasovaniaOdtlackomAsyncFetch = new JSONParsePovoleniePrihlasovaniaOdtlackom().execute();
            /* *********************************************** */
          }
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
      return rootView;
    }
    /* ----------------------------------------------------------- */
    public void snackBarNotifier( String notifikacia_popis )
    {
      /* *********************************************** */
      Snackbar snackbarSprava = Snackbar.make( mCustomViewPager, notifikacia_popis, Snackbar.LENGTH_LONG );
      ViewGroup.MarginLayoutParams snackbarSpravaLayoutParams = (ViewGroup.MarginLayoutParams) snackbarSprava.getView().getLayoutParams();
      snackbarSpravaLayoutParams.setMargins( 24, 24, 24, 24 );
      View snackbarSpravaView = snackbarSprava.getView();
      snackbarSpravaView.setBackground( getContext().getDrawable( R.drawable.snackbar_shape_background ) );
      snackbarSpravaView.setLayoutParams( snackbarSpravaLayoutParams );
      snackbarSpravaView.setZ( 200 );
      TextView snackbarTextView = snackbarSpravaView.findViewById( sk.talnebex.dochodok.R.id.snackbar_text );
      snackbarTextView.setMaxLines( 20 );
      /**/
      snackbarSprava.setDuration( 4000 ).show();
      /* *********************************************** */
    }
    /* ----------------------------------------------------------- */
    /**
     * Požiadavka na povolenie prihlasovania odtlačkom prsta po zadaní kódu PIN.
     */
    private class JSONParsePovoleniePrihlasovaniaOdtlackom extends AsyncTask<String, String, JSONObject>
    {
		  /* ---------------------------------------- */
      private String s__objekt_id = String.valueOf(System.nanoTime());
      /**
       * Built on the UI thread when the fourth digit arrives: the hash uses the activity's current
       * sSifrovaciKluc, and the constructor reads the PIN field and the switch.
       */
      private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
      private String s__odtlacok_klucov = HashSalt.getHash( s__plavajuci_kluc + ((ActivityPrihlasenieSnimacomOdtlackovPrstov) getActivity()).sSifrovaciKluc );
      /**
       * Version string sent to both endpoints.
       */
      private String s__aplikacia_verzia = "1.0.62";
      private String s__url;
      private String s__params;
      private String s__povolenie_snimacu_odtlackov_prstov;
	    /* ---------------------------------------- */
	    public JSONParsePovoleniePrihlasovaniaOdtlackom()
	    {
		    /* ---------------------------------------- */
        if( etPinKod.getText().toString().equals( sPinKod ) )
        {
          // The PIN is checked on the device against sPinKod, and the result picks the endpoint: a
          // match posts to the correct-PIN script with the switch state as "1" or "0"; a mismatch
          // posts to the wrong-PIN script without that flag. With stored 1234, typing 1243 takes
          // the second branch.
          if( swPovoleniePouzivaniaSnimacuOdtlackovPrstov.isChecked() ) { s__povolenie_snimacu_odtlackov_prstov = "1"; } else { s__povolenie_snimacu_odtlackov_prstov = "0"; }
		      /* ---------------------------------------- */
          s__url = "zakladna_obrazovka/prihlasenie_snimacom_odtlackov_prstov/autorizacia_poziadavky__spravny_pin_kod__fragment.php";
          // This body differs from the wrong-PIN one only by the trailing flag.
          s__params = "objekt_id=" + s__objekt_id
              + "&aplikacny_kluc=" + sAplikacnyKluc
              + "&plavajuci_kluc=" + s__plavajuci_kluc
              + "&odtlacok_klucov=" + s__odtlacok_klucov
              + "&aplikacia_verzia=" + s__aplikacia_verzia
              + "&povolenie_snimacu_odtlackov_prstov=" + s__povolenie_snimacu_odtlackov_prstov;
        }
        else
        {
		      /* ---------------------------------------- */
          s__url = "zakladna_obrazovka/prihlasenie_snimacom_odtlackov_prstov/autorizacia_poziadavky__nespravny_pin_kod__fragment.php";
          s__params = "objekt_id=" + s__objekt_id
              + "&aplikacny_kluc=" + sAplikacnyKluc
              + "&plavajuci_kluc=" + s__plavajuci_kluc
              + "&odtlacok_klucov=" + s__odtlacok_klucov
              + "&aplikacia_verzia=" + s__aplikacia_verzia;
        }
		    /* ---------------------------------------- */
	    }
	    /* ----------------------------------------------------------- */
      @Override
      protected void onPreExecute()
      {
        super.onPreExecute();
      }
      /* ---------------------------------------- */
      protected JSONObject doInBackground( String... strings )
      {
        JSONObject json = null;
        /* ---------------------------------------------------------- */
        /* Making HTTP request.
         *
         */
        JSONParser jParser = new JSONParser();
        try
        {
          // Background call; a rejected URL leaves json null and the no-connection dialog follows.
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
        // Stops if the fragment was detached during the request.
        if( getActivity() == null ) return;
        /*
         * T¾ kôd sa vykoná, keï sa zhromaïuje json.
         * Získané údaje sa dajú tu nahraï do zobrazenia.
         *
         */
        /* ---------------------------------------------- */
        if( json != null && !json.toString().contains( "bez_pripojenia" ) )
        {
          /* *********************************************** */
          try
          {
            JSONArray jsonArray= json.getJSONObject( s__objekt_id ).getJSONArray( "data" );
            /* *********************************************** */
            for( int i = 0; i < jsonArray.length(); i++ )
            {
              // ok stores the login state and opens the account screen as the fingerprint login
              // does; oznamenie resets the PIN field and shows a dialog with an optional action;
              // deaktivacia closes the screen.
              JSONObject responseJsonObject = jsonArray.getJSONObject( i );
              /* ---------------------------------------- */
              if( responseJsonObject.getString( "status" ).equals( "ok" ) )
              {
                /* *********************************************** */
                /* Autentifikácia spotrebite¾a je úspe¹ná.
                 *
                 */
                /* --------------------- */
                SharedPreferences appStatePreferences = getActivity().getSharedPreferences( "msporitel__zakladna_obrazovka", getActivity().MODE_PRIVATE );
                SharedPreferences.Editor appStatePreferencesEditor = appStatePreferences.edit();
                appStatePreferencesEditor.putBoolean( "autentifikovany", true );
                // Same synchronous writes as the fingerprint login, so both routes leave identical
                // preferences.
                appStatePreferencesEditor.commit();
                /* --------------------- */
                SharedPreferences appDochodkovyUcetStatePreferences = getActivity().getSharedPreferences( "msporitel__dochodkovy_ucet", getActivity().MODE_PRIVATE );
                SharedPreferences.Editor appDochodkovyUcetStatePreferencesEditor = appDochodkovyUcetStatePreferences.edit();
                appDochodkovyUcetStatePreferencesEditor.putString( "meno_sporitela", responseJsonObject.getString( "meno_sporitela" ) );
                appDochodkovyUcetStatePreferencesEditor.commit();
                /* --------------------- */
                /* Otvorenie aktivity: ActivityDochodkovyUcet.
                 *
                 */
                Intent openDochodkovyUcet = new Intent( getActivity(), ActivityDochodkovyUcet.class );
                startActivity( openDochodkovyUcet );
                /* --------------------- */
                getActivity().finish();
                /* *********************************************** */
              }
              else if( responseJsonObject.getString( "status" ).equals( "oznamenie" ) )
              {
                /* *********************************************** */
                etPinKod.setText( "" );
                // Clearing drops the length to 0, so the watcher does not fire, and re-enabling
                // lets the user type a new PIN.
                etPinKod.setEnabled( true );
                alertDialogNotifier( responseJsonObject.getString( "notifikacia_nadpis" ), responseJsonObject.getString( "notifikacia_popis" ), responseJsonObject.getString( "akcia_typ" ), responseJsonObject.getString( "akcia_popisok" ), responseJsonObject.getString( "akcia_uri" ) );
                /* *********************************************** */
              }
              else if( responseJsonObject.getString( "status" ).equals( "deaktivacia" ) )
              {
                /* *********************************************** */
                getActivity().finish();
                /* *********************************************** */
              }
              /* ---------------------------------------- */
            }
            /* *********************************************** */
          }
          catch( JSONException e )
          {
            e.printStackTrace();
            /* *********************************************** */
            etPinKod.setText( "" );
            etPinKod.setEnabled( true );
            // Fixed title and text with an empty action type, so only the Ok button is shown.
            alertDialogNotifier( "Oznamenie zo servera.", "Nena\u0161li sa \u017eiadne z\u00e1znamy.", "", "", "" );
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
          // Null or bez_pripojenia reply; same reset as the other failures, and the overlay is
          // hidden after this if-else.
          alertDialogNotifier( "Pripojenie na server nie je dostupn\u00e9.", "Skontrolujte pripojenie k internetu a sk\u00faste aktivitu opakova\u0165.", "", "", "" );
          /* *********************************************** */
        }
        /* ---------------------------------------------- */
        llcNahravam.setVisibility( View.GONE );
        /* ---------------------------------------------- */
	    }
      /* ---------------------------------------- */
      public void alertDialogNotifier( String notifikacia_nadpis, String notifikacia_popis, String akcia_typ, String akcia_popisok, String akcia_uri )
      {
        /* *********************************************** */
        if( !akcia_typ.isEmpty() )
        {
          // With an action type a neutral button labelled akcia_popisok dispatches the action the
          // same way SnackBarNotifierActionListener does; Ok only dismisses.
          new MaterialAlertDialogBuilder( mCustomViewPager.getContext() )
              .setTitle( notifikacia_nadpis )
              .setMessage( "\n" + notifikacia_popis )
              .setNeutralButton( akcia_popisok, new DialogInterface.OnClickListener()
              {
                // The listener captures akcia_typ and akcia_uri, so those parameters must stay
                // effectively final.
                public void onClick( DialogInterface dialog, int whichButton )
                {
                  try
                  {
                  /* *********************************************** */
                  if( akcia_typ.equals( "market__web" ) )
                  {
                    // Semicolon split with a fallback to the second URI, as in the snackbar
                    // listener; "p;w" opens p, or w if no activity handles p.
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
                    // A missing handler only prints a trace; the dialog has already been dismissed
                    // by the button press.
                    e.printStackTrace();
                  }
                }
              } )
              .setPositiveButton( "Ok", null )
              .show();
        }
        else
        {
          // Without an action only the Ok button is offered.
          new MaterialAlertDialogBuilder( mCustomViewPager.getContext() )
              .setTitle( notifikacia_nadpis )
              .setMessage( "\n" + notifikacia_popis )
              .setPositiveButton( "Ok", null )
              .show();
        }
        /* *********************************************** */
      }
      /* ---------------------------------------- */
    }
    /* ----------------------------------------------------------- */
  }
	/* ----------------------------------------------------------- */
}
