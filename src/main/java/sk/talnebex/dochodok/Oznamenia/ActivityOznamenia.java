/*
 * Shows a list of notifications fetched from the server on a single-page pager, and has a menu
 * entry that loads notification settings and then opens a settings screen. onCreate reads the
 * application and encryption keys from the local account table, or uses demo values when the user
 * is not authenticated, and the pager's fragment receives them through its arguments. The fragment
 * starts the list fetch as soon as it is created. Static task fields let onResume, the options
 * menu and back navigation check whether a fetch is running and ignore input until it ends, while
 * the llcNahravam overlay marks the settings fetch. On each resume with nothing running, the
 * stored settings are cleared and, for an authenticated user, a consolidation request may update
 * the account name or key and show a snackbar.
 */
package sk.talnebex.dochodok.Oznamenia;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Oznamenia.NastavenieOznameni.ActivityNastavenieOznameni;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;

public class ActivityOznamenia extends AppCompatActivity
{

/**
 * Set as the first step of onCreate, so it refers to the most recently created instance.
 */
public static Activity aActivity;

public static LinearLayoutCompat llcNahravam;
/**
 * These are static so the fragment's nested task and the activity's methods share one reference;
 * each is null until first started, and the guards treat null like "not running".
 */
public static AsyncTask<String, String, JSONObject> JSONParseOznameniaAsyncFetch;
public static AsyncTask<String, String, JSONObject> JSONParseNastavenieOznameniAsyncFetch;
public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch;

private static SectionsPagerAdapter mSectionsPagerAdapter;
private static ViewPager mViewPager;

/**
 * These initial values stay only when the account query returns no rows; with several rows, the
 * last row read wins.
 */
private String sAplikacnyKluc = "NULL";
private String sSifrovaciKluc = "0000";

@Override
protected void onCreate(Bundle savedInstanceState)
   {
   aActivity = this;
   super.onCreate(savedInstanceState);
   SharedPreferences spZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", 0);
   // The authentication flag in preferences chooses between the stored account keys and the demo
   // keys.
   if (spZakladnaObrazovka.getBoolean("autentifikovany", false) == true)
      {
      SQLiteDatabase dKonto = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
      Cursor cKonto = dKonto.rawQuery("SELECT * FROM konto_sporitela", null);
      // cKonto nastavený pre konto sporiteľa
      while (cKonto.moveToNext())
        {
        // Each row overwrites both keys, so the values from the last row are kept.
        sAplikacnyKluc = cKonto.getString(cKonto.getColumnIndex("aplikacny_kluc"));
        sSifrovaciKluc = cKonto.getString(cKonto.getColumnIndex("sifrovaci_kluc"));
        }
      dKonto.close();
      }
   else
      {
      // An unauthenticated user sends the literal demo value as both the application key and the
      // encryption key.
      sAplikacnyKluc = "demo-verzia";
      sSifrovaciKluc = "demo-verzia";
      }
   setContentView(R.layout.oznamenia__activity);
   Toolbar mToolbar = (Toolbar) findViewById(R.id.oznamenia__activity__toolbar);
   mToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
   setSupportActionBar(mToolbar);
   // The adapter is created after the keys are read, because getItem copies the current key fields
   // into the fragment's arguments.
   mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
   mViewPager = (ViewPager) findViewById(R.id.oznamenia__activity__customViewPager);
   mViewPager.setAdapter(mSectionsPagerAdapter);
   llcNahravam = (LinearLayoutCompat) findViewById(R.id.oznamenia__activity__linearLayoutCompatNahravam);
   }

/**
 * This is a non-static inner class so getItem can read the activity's key fields.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter
{

public SectionsPagerAdapter(FragmentManager fragmentManager)
   {
   super(fragmentManager);
   }

@Override
public Fragment getItem(int position)
   {
   // Any position other than 0 returns null; getCount keeps the pager at one page, so only
   // position 0 is requested.
   Fragment fFragment = null;
   Bundle bBundle = new Bundle();
   bBundle.putString("sAplikacnyKluc", sAplikacnyKluc);
   bBundle.putString("sSifrovaciKluc", sSifrovaciKluc);
   switch(position)
      {
      case 0 : fFragment = new OznameniaFragment();
               fFragment.setArguments(bBundle);
               break;
      }
   return fFragment;
   }

private int NUM_ITEMS = 1;

@Override
public int getCount()
   {
   return NUM_ITEMS;
   }
}

/**
 * This is a static nested class, so the keys reach it through its arguments bundle rather than
 * through the outer instance.
 */
public static class OznameniaFragment extends ListFragment
{

private String sAplikacnyKluc;
private String sSifrovaciKluc;

/**
 * A null bundle leaves both keys unset.
 */
private void readBundle(Bundle bBundle)
   {
   if (bBundle != null)
      {
      sAplikacnyKluc = bBundle.getString("sAplikacnyKluc");
      sSifrovaciKluc = bBundle.getString("sSifrovaciKluc");
      }
   }

@Override
public void onCreate(Bundle savedInstanceState)
   {
   super.onCreate(savedInstanceState);
   readBundle(getArguments());
   // A new fetch starts each time the fragment is created; storing it in the activity's static
   // field lets the activity block back and menu input while it runs.
   JSONParseOznameniaAsyncFetch = new JSONParseOznamenia().execute();
   }

/**
 * The field initializers run when the task is constructed in onCreate, after readBundle, so they
 * use the keys from the arguments.
 */
private class JSONParseOznamenia extends AsyncTask<String, String, JSONObject>
{

ArrayList<ItemsOznamenia> items = new ArrayList<>();
ListAdapterOznamenia adapter = new ListAdapterOznamenia(getActivity(), items);

ArrayList<ItemsNotifier> items_notifier = new ArrayList<>();
ListAdapterNotifier adapter_notifier = new ListAdapterNotifier(getActivity(), items_notifier);

/**
 * Both values come from separate nanoTime calls made at construction; the server's reply is looked
 * up under objekt_id in onPostExecute.
 */
private String s__objekt_id = String.valueOf(System.nanoTime());
private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
/**
 * Only the random value and this hash of it joined with the encryption key go into the request;
 * the encryption key itself is not sent.
 */
private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
private String s__aplikacia_verzia = "1.0.62";
private String s__url = "oznamenia/oznamenia__list.php";
/**
 * Builds a form body such as
 * "objekt_id=123&aplikacny_kluc=demo-verzia&plavajuci_kluc=124&odtlacok_klucov=<hash>&aplikacia_verzia=…".
 */
private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;

@Override
protected void onPreExecute()
   {
   super.onPreExecute();
   }

@Override
protected JSONObject doInBackground(String... args)
   {
   JSONObject jData = null;
   JSONParser jParser = new JSONParser();
   try
     {
     // Only the two URL exceptions are caught; when one occurs, jData stays null and onPostExecute
     // shows the no-connection row.
     jData = jParser.getJSONFromUrl(s__url, "POST", s__params);
     }
   catch(MalformedURLException e)
     {
     e.printStackTrace();
     }
   catch(URISyntaxException e)
     {
     e.printStackTrace();
     }
   return jData;
   }

@Override
protected void onPostExecute(JSONObject jData)
   {
   super.onPostExecute(jData);
   // A null result, or a response whose text contains "bez_pripojenia" anywhere, shows the
   // no-connection notifier instead of the list.
   if ((jData != null) && (! jData.toString().contains("bez_pripojenia")))
      {
      try
        {
        // The payload sits under the request's own objekt_id key; if that key or "data" is
        // missing, a JSONException leads to the no-records notifier.
        JSONObject jResult = jData.getJSONObject(s__objekt_id);
        JSONArray jArrayResult = jResult.getJSONArray("data");
        int p;
        // Prázdna prvá položka zoznamu.
        for (p = 0; p == 0; p++)
          {
          ItemsOznamenia itemsOznamenia = new ItemsOznamenia();
          itemsOznamenia.ida_spo_notification_dispatch_mobile = "";
          itemsOznamenia.channel_description = "";
          itemsOznamenia.title = "";
          itemsOznamenia.message = "";
          itemsOznamenia.image_url = "";
          items.add(itemsOznamenia);
          }
        // Every entry must carry all five string fields. One missing field throws, and the
        // notifier adapter is shown instead of the items gathered so far.
        for (p = 0; p < jArrayResult.length(); p++)
          {
          JSONObject oOznamenie = jArrayResult.getJSONObject(p);
          ItemsOznamenia itemsOznamenia = new ItemsOznamenia();
          itemsOznamenia.ida_spo_notification_dispatch_mobile = oOznamenie.getString("ida_spo_notification_dispatch_mobile");
          itemsOznamenia.channel_description = oOznamenie.getString("channel_description");
          itemsOznamenia.title = oOznamenie.getString("title");
          itemsOznamenia.message = oOznamenie.getString("message");
          itemsOznamenia.image_url = oOznamenie.getString("image_url");
          items.add(itemsOznamenia);
          }
        // The adapter is attached only after all items have been added.
        setListAdapter(adapter);
        }
      catch(JSONException e)
        {
        e.printStackTrace();
        // The notifier list is kept separate from the notification items, so the notifier adapter
        // shows just this one message row.
        ItemsNotifier itemsNotifier = new ItemsNotifier();
        itemsNotifier.ikona = "ziadne_zaznamy";
        itemsNotifier.notifikacia = "Nenašli sa žiadne záznamy.";
        items_notifier.add(itemsNotifier);
        setListAdapter(adapter_notifier);
        }
      }
   else
      {
      ItemsNotifier itemsNotifier = new ItemsNotifier();
      itemsNotifier.ikona = "bez_pripojenia";
      itemsNotifier.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
      items_notifier.add(itemsNotifier);
      setListAdapter(adapter_notifier);
      }
   }
}

@Override
public void onResume()
   {
   super.onResume();
   // Dividers are hidden again on each resume.
   getListView().setDividerHeight(0);
   }
}

@Override
public void onResume()
   {
   super.onResume();
   // When LogoutTimer reports the session has timed out, both this activity and the account
   // activity are finished.
   if (LogoutTimer.logout(this) == true)
      {
      ActivityDochodkovyUcet.aActivity.finish();
      finish();
      }
   // The reset below happens only when neither fetch is running and the loading overlay is hidden.
   if ((JSONParseOznameniaAsyncFetch == null) || (JSONParseOznameniaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
      {
      if ((JSONParseNastavenieOznameniAsyncFetch == null) || (JSONParseNastavenieOznameniAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
         {
         if (llcNahravam.getVisibility() == View.GONE)
            {
            // Clears the settings saved by the settings fetch, so they are stored again only when
            // the menu fetch succeeds.
            SharedPreferences.Editor eOznameniaNastavenieOznameni = getSharedPreferences("msporitel__oznamenia__nastavenie_oznameni", 0).edit();
            eOznameniaNastavenieOznameni.clear();
            eOznameniaNastavenieOznameni.commit();
            SharedPreferences spZakladnaObrazovka = getSharedPreferences("msporitel__zakladna_obrazovka", 0);
            if (spZakladnaObrazovka.getBoolean("autentifikovany", false) == true)
               {
               SQLiteDatabase dKonto = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
               Cursor cKonto = dKonto.rawQuery("SELECT * FROM konto_sporitela", null);
               // cKonto nastavený pre konto sporiteľa
               while (cKonto.moveToNext())
                 {
                 // The keys are read again because a consolidation "zmena" reply may have stored a
                 // new encryption key in the table.
                 sAplikacnyKluc = cKonto.getString(cKonto.getColumnIndex("aplikacny_kluc"));
                 sSifrovaciKluc = cKonto.getString(cKonto.getColumnIndex("sifrovaci_kluc"));
                 }
               dKonto.close();
               // The consolidation task runs only for authenticated users, and none of the guards
               // check it.
               JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
               }
            else
               {
               sAplikacnyKluc = "demo-verzia";
               sSifrovaciKluc = "demo-verzia";
               }
            }
         }
      }
   }

@Override
    public void onPause()
    {
    super.onPause();
    // Records a timestamp through LogoutTimer on each pause; the next onResume asks
    // LogoutTimer.logout whether to end the session.
    LogoutTimer.setTimestamp();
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
public boolean onCreateOptionsMenu(Menu mMenu)
   {
   getMenuInflater().inflate(R.menu.oznamenia__activity__options_menu__nastavenie_oznameni, mMenu);
   return true;
   }

@Override
public boolean onOptionsItemSelected(MenuItem mItem)
   {
   // While either fetch is running, every item, including Up, is ignored; the method still returns
   // true, so the selection counts as handled.
   if ((JSONParseOznameniaAsyncFetch == null) || (JSONParseOznameniaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
      {
      if ((JSONParseNastavenieOznameniAsyncFetch == null) || (JSONParseNastavenieOznameniAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
         {
         if (mItem.getItemId() == R.id.options_menu__nastavenie_oznameni)
            {
            // The overlay is shown before the task starts; its onPostExecute hides it in every
            // path.
            llcNahravam.setVisibility(View.VISIBLE);
            JSONParseNastavenieOznameniAsyncFetch = new JSONParseNastavenieOznameni().execute();
            }
         else if (mItem.getItemId() == android.R.id.home)
            {
            // Up goes through onBackPressed, so the same guards apply to it.
            onBackPressed();
            }
         }
      }
   return true;
   }

@Override
public void onBackPressed()
   {
   // Back is ignored while a fetch runs or the overlay is visible. Otherwise it calls finish
   // directly, without the default handling.
   if ((JSONParseOznameniaAsyncFetch == null) || (JSONParseOznameniaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
      {
      if ((JSONParseNastavenieOznameniAsyncFetch == null) || (JSONParseNastavenieOznameniAsyncFetch.getStatus() != AsyncTask.Status.RUNNING))
         {
         if (llcNahravam.getVisibility() == View.GONE)
            {
            finish();
            }
         }
      }
   }

// Metóda na zabezpečenie zobrazenia dialogu s upozornením či dôležitou informáciou pre užívateľa.
public void alertDialogNotifier(String s__notifikacia_nadpis, String s__notifikacia_popis, final String s__action, String s__akcia_popisok,
                                final String s__uri)
   {
   // An empty action gives an Ok-only dialog; any other action adds a neutral button that opens
   // the given URI.
   if (!s__action.isEmpty())
      {
      // The message starts with a newline, which puts a blank line under the title.
      new MaterialAlertDialogBuilder(this).setTitle(s__notifikacia_nadpis).setMessage("\n" + s__notifikacia_popis)
         .setNeutralButton(s__akcia_popisok, new DialogInterface.OnClickListener()
         {

          @Override
          public void onClick(DialogInterface dialog, int which)
             {
             try
                {
             // For "market__web" the URI holds two targets separated by ";", for example "a;b":
             // "a" is tried first, and "b" is used if no app can handle "a".
             if (s__action.equals("market__web") == true)
                {
                String[] sURIelements = s__uri.split(";");
                try
                   {
                   startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sURIelements[ 0 ].toString())));
                   }
                catch(ActivityNotFoundException anfe)
                   {
                   startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sURIelements[ 1 ].toString())));
                   }
                }
             else if (s__action.equals("web") == true)
                {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri.toString())));
                }
             else if (s__action.equals("mailto") == true)
                {
                // For "mailto" and "tel" the scheme is added here, so the URI holds only the
                // address or number; an unknown action does nothing.
                startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + s__uri.toString())));
                }
             else if (s__action.equals("tel") == true)
                {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + s__uri.toString())));
                }
                }
             catch(ActivityNotFoundException e)
                {
                e.printStackTrace();
                }
             }
         }).setPositiveButton("Ok", null).show();
      }
   else
      {
      new MaterialAlertDialogBuilder(this).setTitle(s__notifikacia_nadpis).setMessage("\n" + s__notifikacia_popis)
         .setPositiveButton("Ok", null).show();
      }
   }

// Metóda na zabezpečenie zobrazenia snackbar-u s upozornením či dôležitou informáciou pre užívateľa.
public void snackBarNotifier(String s__notifikacia_popis, String s__action, String s__akcia_popisok, final String s__uri)
   {
   // The snackbar is anchored to the static mViewPager, so onCreate must have run first.
   Snackbar sSnackbar = Snackbar.make(mViewPager, s__notifikacia_popis, Snackbar.LENGTH_LONG);
   View snackbarView = sSnackbar.getView();
   ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
   // setMargins takes pixel values, so this is a 24-pixel inset on every side.
   int marginHorizontal = 24;
   int marginVertical = 24;
   params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
   snackbarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
   snackbarView.setLayoutParams(params);
   // The raised elevation draws the snackbar above the pager content.
   snackbarView.setZ(200);
   TextView messageTextView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
   // Allows up to 20 lines so long server messages are not cut after the default line limit.
   messageTextView.setMaxLines(20);
   if (!s__action.isEmpty())
      {
      sSnackbar.setAction(s__akcia_popisok, new SnackBarNotifierActionListener(s__action, s__uri));
      }
   // 4000 ms replaces the LENGTH_LONG duration set in make.
   sSnackbar.setDuration(4000);
   sSnackbar.show();
   }

/**
 * Uses the same action dispatch as the dialog's neutral button, so both accept the same action
 * types and URI formats.
 */
public class SnackBarNotifierActionListener implements View.OnClickListener
{

private String s__action;
private String s__uri;

public SnackBarNotifierActionListener(String s__action, String s__uri)
   {
   this.s__action = s__action;
   this.s__uri = s__uri;
   }

@Override
public void onClick(View vView)
   {
   try
     {
   if (s__action.equals("market__web") == true)
      {
      String[] sURIelements = s__uri.split(";");
      try
        {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sURIelements[ 0 ].toString())));
        }
      catch(ActivityNotFoundException anfe)
        {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sURIelements[ 1 ].toString())));
        }
      }
   else if (s__action.equals("web") == true)
      {
      startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s__uri.toString())));
      }
   else if (s__action.equals("mailto") == true)
      {
      startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + s__uri.toString())));
      }
   else if (s__action.equals("tel") == true)
      {
      startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + s__uri.toString())));
      }
     }
   catch(ActivityNotFoundException e)
     {
     e.printStackTrace();
     }
   }
}

/**
 * Fetches the notification settings, shown while the overlay is visible and touches are blocked.
 */
private class JSONParseNastavenieOznameni extends AsyncTask<String, String, JSONObject>
{

private String s__objekt_id = String.valueOf(System.nanoTime());
private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
private String s__aplikacia_verzia = "1.0.62";
private String s__url = "oznamenia/nastavenie_oznameni__activity.php";
private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;

@Override
protected void onPreExecute()
   {
   super.onPreExecute();
   // FLAG_NOT_TOUCHABLE blocks all touches on the window until onPostExecute clears it.
   getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
   }

@Override
protected JSONObject doInBackground(String... args)
   {
   JSONObject jData = null;
   JSONParser jParser = new JSONParser();
   try
     {
     jData = jParser.getJSONFromUrl(s__url, "POST", s__params);
     }
   catch(MalformedURLException e)
     {
     e.printStackTrace();
     }
   catch(URISyntaxException e)
     {
     e.printStackTrace();
     }
   return jData;
   }

@Override
protected void onPostExecute(JSONObject jData)
   {
   super.onPostExecute(jData);
   if ((jData != null) && (! jData.toString().contains("bez_pripojenia")))
      {
      try
        {
        JSONObject jResult = jData.getJSONObject(s__objekt_id);
        JSONArray jArrayResult = jResult.getJSONArray("data");
        // Each data entry is handled by its status. Each "ok" entry stores three settings and
        // starts the settings screen, "oznamenie" shows a dialog, and "deaktivacia" closes both
        // activities.
        for (int p = 0; p < jArrayResult.length(); p++)
          {
          JSONObject jd = jArrayResult.getJSONObject(p);
          if (jd.getString("status").equals("ok"))
             {
             // commit writes the settings synchronously, so they are stored before the settings
             // activity is started.
             SharedPreferences.Editor eNastavenieOznameni = getSharedPreferences("msporitel__oznamenia__nastavenie_oznameni", 0).edit();
             eNastavenieOznameni.putString("pripisanie_obratu_na_dochodkovom_ucte", jd.getString("pripisanie_obratu_na_dochodkovom_ucte"));
             eNastavenieOznameni.putString("stav_a_zvolene_fondy_dochodkoveho_uctu", jd.getString("stav_a_zvolene_fondy_dochodkoveho_uctu"));
             eNastavenieOznameni.putString("vseobecne_oznamenie", jd.getString("vseobecne_oznamenie"));
             eNastavenieOznameni.commit();
             Intent iActivity = new Intent(ActivityOznamenia.this, ActivityNastavenieOznameni.class);
             startActivity(iActivity);
             }
          else if (jd.getString("status").equals("oznamenie"))
             {
             alertDialogNotifier(jd.getString("notifikacia_nadpis"), jd.getString("notifikacia_popis"), jd.getString("akcia_typ"), jd.getString("akcia_popisok"), jd.getString("akcia_uri"));
             }
          else if (jd.getString("status").equals("deaktivacia"))
             {
             ActivityDochodkovyUcet.aActivity.finish();
             finish();
             }
          }
        }
      catch(JSONException e)
        {
        e.printStackTrace();
        // An empty action gives a dialog with only an Ok button.
        alertDialogNotifier("Oznamenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
        }
      }
   else
      {
      alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
      }
   // The overlay is hidden and touches are restored on every path, including after "deaktivacia".
   llcNahravam.setVisibility(View.GONE);
   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
   }
}

/**
 * The consolidation request sends the same key parameters as the other requests, but no app
 * version; its failures and missing connection stay silent.
 */
private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject>
{

private String s__objekt_id = String.valueOf(System.nanoTime());
private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov;

@Override
protected void onPreExecute()
   {
   super.onPreExecute();
   }

@Override
protected JSONObject doInBackground(String... args)
   {
   JSONObject jData = null;
   JSONParser jParser = new JSONParser();
   try
     {
     jData = jParser.getJSONFromUrl(s__url, "POST", s__params);
     }
   catch(MalformedURLException e)
     {
     e.printStackTrace();
     }
   catch(URISyntaxException e)
     {
     e.printStackTrace();
     }
   return jData;
   }

@Override
protected void onPostExecute(JSONObject jData)
   {
   super.onPostExecute(jData);
   if ((jData != null) && (!jData.toString().contains("bez_pripojenia")))
      {
      try
         {
         JSONObject jResult = jData.getJSONObject(s__objekt_id);
         JSONArray jArrayResult = jResult.getJSONArray("data");
         for (int p = 0; p < jArrayResult.length(); p++)
            {
            JSONObject jd = jArrayResult.getJSONObject(p);
            if (jd.getString("status").equals("ok"))
               {
               SQLiteDatabase dKonto = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
               // This UPDATE has no WHERE clause, so it sets the name on every row of the account
               // table.
               dKonto.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[] { jd.getString("meno_sporitela") });
               dKonto.close();
               }
            else if (jd.getString("status").equals("oznamenie"))
               {
               // notifikacia_pre_modul is a ";"-separated module list. The snackbar appears only
               // if one element equals "oznamenia" exactly, so "domov;oznamenia" shows it and
               // "oznamenia2" does not.
               String sListNotifikacie = jd.getString("notifikacia_pre_modul");
               String[] saListNotifikacie = sListNotifikacie.split(";");
               List<String> oListNotifikacie = Arrays.asList(saListNotifikacie);
               if (oListNotifikacie.contains("oznamenia") == true)
                  {
                  snackBarNotifier(jd.getString("notifikacia_popis"), jd.getString("akcia_typ"), jd.getString("akcia_popisok"), jd.getString("akcia_uri"));
                  }
               }
            else if (jd.getString("status").equals("zmena"))
               {
               SQLiteDatabase dKonto = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
               // "zmena" stores the new encryption key and name. The field is updated too, so
               // requests built later in this activity hash with the new key.
               dKonto.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[] { jd.getString("sifrovaci_kluc"), jd.getString("meno_sporitela") });
               dKonto.close();
               sSifrovaciKluc = jd.getString("sifrovaci_kluc");
               // Empty action values give a snackbar with no action button.
               snackBarNotifier(jd.getString("notifikacia_popis"), "", "", "");
               }
            else if (jd.getString("status").equals("deaktivacia"))
               {
               ActivityDochodkovyUcet.aActivity.finish();
               finish();
               }
            }
         }
      catch(JSONException e)
         {
         // Parse errors are only logged; nothing is shown to the user.
         e.printStackTrace();
         }
      }
   }
}

}
