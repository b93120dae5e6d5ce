/*
 * Shows the pension-account screen: a navigation drawer, a one-page pager with the account state,
 * and a bottom sheet whose two tabs list mandatory and voluntary fund holdings. Request keys come
 * from the local database, or are set to a demo marker when the login flag is unset, and are
 * passed to the fragments in their argument bundles. Each fragment fetches its list from the
 * server in its own AsyncTask. Three drawer items start further fetches whose replies are saved to
 * SharedPreferences before the matching screen opens. The static task handles act as a busy gate
 * that blocks the menus, the drawer and the back button while any fetch is running.
 */
package sk.talnebex.dochodok.DochodkovyUcet;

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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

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
import sk.talnebex.dochodok.Bezpecnost.ActivityBezpecnost;
import sk.talnebex.dochodok.DetailZmluvy.ActivityDetailZmluvy;
import sk.talnebex.dochodok.DochodkovyUcet.FondyUctu.ItemsFondyUctuDobrovolnePrispevky;
import sk.talnebex.dochodok.DochodkovyUcet.FondyUctu.ItemsFondyUctuPovinnePrispevky;
import sk.talnebex.dochodok.DochodkovyUcet.FondyUctu.ListAdapterFondyUctuDobrovolnePrispevky;
import sk.talnebex.dochodok.DochodkovyUcet.FondyUctu.ListAdapterFondyUctuPovinnePrispevky;
import sk.talnebex.dochodok.DochodkovyUcet.StavUctu.ItemsStavUctu;
import sk.talnebex.dochodok.DochodkovyUcet.StavUctu.ListAdapterStavUctu;
import sk.talnebex.dochodok.Dokumentacia.ActivityDokumentacia;
import sk.talnebex.dochodok.ElektronickeSluzby.ActivityElektronickeSluzby;
import sk.talnebex.dochodok.ObratyUctu.ActivityObratyUctu;
import sk.talnebex.dochodok.Oznamenia.ActivityOznamenia;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ServerCommunication.JSONParser;
import sk.talnebex.dochodok.VyvojUctu.ActivityVyvojUctu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

/**
 * Activity that owns the drawer, the account-state pager and the funds bottom sheet. It is its own
 * drawer listener, so taps on drawer items arrive in onNavigationItemSelected.
 */
public class ActivityDochodkovyUcet extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static reference to the most recently created instance, assigned first in onCreate.
     * JSONParseZiadostOZmenuZmluvy finishes through it when the server reports deactivation.
     */
    public static Activity aActivity;

    public static DrawerLayout dlDrawer;
    public static ActionBarDrawerToggle abdtToggle;
    /**
     * Header view showing the saver's name. It is assigned only in onCreateOptionsMenu, and the
     * consolidation task later writes a new name into it.
     */
    public static TextView tvMenoSporitela;

    /**
     * Keys sent with every request. They are reloaded in onCreate and in onResume, either from the
     * database or with the demo marker, and a consolidation reply with status "zmena" replaces
     * sSifrovaciKluc at run time.
     */
    private String sAplikacnyKluc = "NULL";
    private String sSifrovaciKluc = "0000";
    /**
     * Both are read from the screen's preferences in onCreate and stay null when nothing is stored
     * there yet. The valuation date goes into every fragment bundle and every list request.
     */
    private String sDatumOcenenia = null;
    private String sMenoSporitela = null;

    /**
     * Besides showing the account state, this pager anchors the activity's snackbars, and its
     * alpha follows the bottom-sheet slide.
     */
    private static ViewPager mViewPagerStavUctu;
    private static SectionsPagerAdapterStavUctu mSectionsPagerAdapterStavUctu;

    private static ViewPager mViewPagerFondyUctu;
    private static TabLayout mTabLayoutFondyUctu;
    private static SectionsPagerAdapterFondyUctu mSectionsPagerAdapterFondyUctu;

    /**
     * Loading overlay. It is shown before the three drawer-started fetches and hidden at the end
     * of their onPostExecute.
     */
    public static LinearLayoutCompat llcNahravam;

    /**
     * llcFondyUctu is the bottom-sheet container, llcGesto is its tappable handle, and
     * bsbFondyUctu is the behaviour that both the handle and onBackPressed drive.
     */
    public static LinearLayoutCompat llcFondyUctu;
    public static LinearLayoutCompat llcGesto;
    public static BottomSheetBehavior<LinearLayoutCompat> bsbFondyUctu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, so the static reference exists as soon as the instance does.
        aActivity = this;
        super.onCreate(savedInstanceState);

        // The "autentifikovany" flag in the login screen's preferences chooses between the stored
        // keys and demo mode. The same check repeats in onResume and before the contract-change
        // request.
        SharedPreferences sharedPreferencesLogInFragment = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
        if(sharedPreferencesLogInFragment.getBoolean("autentifikovany",false)) {
            // Database ... apikacny kluc, sifrovaci kluc
            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
            // Every row of konto_sporitela is read and each one overwrites both fields, so with
            // several rows the last one returned wins. With no rows, the fields keep their
            // previous values.
            Cursor cursor = database.rawQuery("SELECT * FROM konto_sporitela", null);
            while (cursor.moveToNext()) {
                sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
            }
            database.close();
        } else {
            // Verzia bez externe komunikacie, system pracuje s lokalnymi datami
            sAplikacnyKluc = "demo-verzia";
            sSifrovaciKluc = "demo-verzia";
        }

        // Read after the keys. The stored datum_ocenenia is written by the account-state task, so
        // a later launch sends the last valuation date that was received.
        SharedPreferences sharedPreferencesDochodkovyUcet = getSharedPreferences("msporitel__dochodkovy_ucet",MODE_PRIVATE);
        sDatumOcenenia = sharedPreferencesDochodkovyUcet.getString("datum_ocenenia", null);
        sMenoSporitela = sharedPreferencesDochodkovyUcet.getString("meno_sporitela", null);

        setContentView(R.layout.hlavne_menu__main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.dochodkovy_ucet__activity__toolbar);
        setSupportActionBar(toolbar);

        dlDrawer = (DrawerLayout) findViewById(R.id.hlavne_menu__drawerLayout);
        // The toggle is given the toolbar, so it handles the navigation button itself. syncState
        // aligns the indicator with the drawer's current open or closed state.
        abdtToggle = new ActionBarDrawerToggle(this, dlDrawer, toolbar, R.string.hlavne_menu_otvorit, R.string.hlavne_menu_zatvorit);
        dlDrawer.addDrawerListener(abdtToggle);
        abdtToggle.syncState();

        // The home indicator is replaced with the hamburger drawable after the toggle has synced.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hamburger_menu);

        NavigationView nvNavigationView = (NavigationView) findViewById(R.id.hlavne_menu__navigationView);
        nvNavigationView.setNavigationItemSelectedListener(this);

        // Each adapter's getItem bundles the activity's key fields when it first creates a
        // fragment, so those fields must already be loaded, as they are above this point.
        mSectionsPagerAdapterStavUctu = new SectionsPagerAdapterStavUctu(getSupportFragmentManager());
        mSectionsPagerAdapterFondyUctu = new SectionsPagerAdapterFondyUctu(getSupportFragmentManager());

        mViewPagerStavUctu = (ViewPager) findViewById(R.id.dochodkovy_ucet__activity__customViewPagerStavUctu);
        mViewPagerStavUctu.setAdapter(mSectionsPagerAdapterStavUctu);
        mViewPagerFondyUctu = (ViewPager) findViewById(R.id.dochodkovy_ucet__activity__customViewPagerFondyUctu);
        mViewPagerFondyUctu.setAdapter(mSectionsPagerAdapterFondyUctu);
        // Nested scrolling is enabled for the fund pager, which sits inside the bottom sheet.
        mViewPagerFondyUctu.setNestedScrollingEnabled(true);

        mTabLayoutFondyUctu = (TabLayout) findViewById(R.id.dochodkovy_ucet__activity__TabLayoutFondyUctu);
        // The adapter does not override getPageTitle, so the tabs receive no titles from it.
        // Passing true makes the tabs follow later adapter changes.
        mTabLayoutFondyUctu.setupWithViewPager(mViewPagerFondyUctu,true);

        llcNahravam = (LinearLayoutCompat) findViewById(R.id.dochodkovy_ucet__activity__linearLayoutCompatNahravam);

        llcFondyUctu = (LinearLayoutCompat)findViewById(R.id.dochodkovy_ucet__activity__linearLayoutCompatFondyUctu);
        bsbFondyUctu = BottomSheetBehavior.from(llcFondyUctu);
        llcGesto = (LinearLayoutCompat) findViewById(R.id.dochodkovy_ucet__activity__linearLayoutCompatGesto);
        // A tap toggles between expanded and collapsed. Any other state, such as dragging or
        // settling, counts as not expanded, so the tap expands the sheet.
        llcGesto.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(bsbFondyUctu.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bsbFondyUctu.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            bsbFondyUctu.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                });

        // Only onSlide does any work here; state changes are ignored.
        bsbFondyUctu.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when fully expanded, and drops below
                // 0 toward hidden. Each 0.01-wide band subtracts both its own step and the offset,
                // so 0.035 falls into the 0.04 band and gives 0.96 - 0.035 = 0.925. Past 0.19 the
                // alpha is 0.80 - offset, so 0.5 gives 0.30, and offsets at or below 0 give 1 -
                // offset.
                if(slideOffset <= 0.00) {
                    mViewPagerStavUctu.setAlpha(1.0f - slideOffset);
                } else if(slideOffset <= 0.01) {
                    mViewPagerStavUctu.setAlpha(0.99f - slideOffset);
                } else if(slideOffset <= 0.02) {
                    mViewPagerStavUctu.setAlpha(0.98f - slideOffset);
                } else if(slideOffset <= 0.03) {
                    mViewPagerStavUctu.setAlpha(0.97f - slideOffset);
                } else if(slideOffset <= 0.04) {
                    mViewPagerStavUctu.setAlpha(0.96f - slideOffset);
                } else if(slideOffset <= 0.05) {
                    mViewPagerStavUctu.setAlpha(0.95f - slideOffset);
                } else if(slideOffset <= 0.06) {
                    mViewPagerStavUctu.setAlpha(0.94f - slideOffset);
                } else if(slideOffset <= 0.07) {
                    mViewPagerStavUctu.setAlpha(0.93f - slideOffset);
                } else if(slideOffset <= 0.08) {
                    mViewPagerStavUctu.setAlpha(0.92f - slideOffset);
                } else if(slideOffset <= 0.09) {
                    mViewPagerStavUctu.setAlpha(0.91f - slideOffset);
                } else if(slideOffset <= 0.10) {
                    mViewPagerStavUctu.setAlpha(0.90f - slideOffset);
                } else if(slideOffset <= 0.11) {
                    mViewPagerStavUctu.setAlpha(0.89f - slideOffset);
                } else if(slideOffset <= 0.12) {
                    mViewPagerStavUctu.setAlpha(0.88f - slideOffset);
                } else if(slideOffset <= 0.13) {
                    mViewPagerStavUctu.setAlpha(0.87f - slideOffset);
                } else if(slideOffset <= 0.14) {
                    mViewPagerStavUctu.setAlpha(0.86f - slideOffset);
                } else if(slideOffset <= 0.15) {
                    mViewPagerStavUctu.setAlpha(0.85f - slideOffset);
                } else if(slideOffset <= 0.16) {
                    mViewPagerStavUctu.setAlpha(0.84f - slideOffset);
                } else if(slideOffset <= 0.17) {
                    mViewPagerStavUctu.setAlpha(0.83f - slideOffset);
                } else if(slideOffset <= 0.18) {
                    mViewPagerStavUctu.setAlpha(0.82f - slideOffset);
                } else if(slideOffset <= 0.19) {
                    mViewPagerStavUctu.setAlpha(0.81f - slideOffset);
                } else {
                    mViewPagerStavUctu.setAlpha(0.80f - slideOffset);
                }
                // Elevation grows linearly with the slide: 0 when collapsed, 150 px at offset 0.5
                // and 300 px when fully expanded.
                llcFondyUctu.setElevation(slideOffset * 300.0f);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The logout check runs each time the activity returns to the foreground; when it reports
        // true, the activity is finished.
        if(LogoutTimer.logout(this)) {
            finish();
        }

        // These six nested checks pass only when none of the six stored fetch tasks is RUNNING,
        // and a null handle counts as idle. The consolidation task is not part of this check. The
        // same gate guards the options menu, the drawer and the back button.
        if(JSONParseStavUctuAsyncFetch == null || JSONParseStavUctuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if(JSONParseFondyUctuPovinnePrispevkyAsyncFetch == null || JSONParseFondyUctuPovinnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if(JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch == null || JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if(JSONParseDokumentaciaAsyncFetch == null || JSONParseDokumentaciaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                        if(JSONParseZiadostOZmenuZmluvyAsyncFetch == null || JSONParseZiadostOZmenuZmluvyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                            if(JSONParseElektronickeSluzbyAsyncFetch == null || JSONParseElektronickeSluzbyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                                // The cached data of five child screens is wiped with synchronous
                                // commits, so data left from a previous visit is gone before those
                                // screens are opened again.
                                SharedPreferences.Editor editorVyvojUctu = getSharedPreferences("msporitel__vyvoj_uctu", MODE_PRIVATE).edit();
                                editorVyvojUctu.clear();
                                editorVyvojUctu.commit();
                                SharedPreferences.Editor editorObratyUctu = getSharedPreferences("msporitel__obraty_uctu", MODE_PRIVATE).edit();
                                editorObratyUctu.clear();
                                editorObratyUctu.commit();
                                SharedPreferences.Editor editorDokumentacia = getSharedPreferences("msporitel__dokumentacia", MODE_PRIVATE).edit();
                                editorDokumentacia.clear();
                                editorDokumentacia.commit();
                                SharedPreferences.Editor editorZiadostOZmenuZmluvy = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE).edit();
                                editorZiadostOZmenuZmluvy.clear();
                                editorZiadostOZmenuZmluvy.commit();
                                SharedPreferences.Editor editorElektronickeSluzby = getSharedPreferences("msporitel__elektronicke_sluzby", MODE_PRIVATE).edit();
                                editorElektronickeSluzby.clear();
                                editorElektronickeSluzby.commit();
                                // The keys are reloaded on every resume, so the fields match what
                                // is stored, including a sifrovaci_kluc the consolidation task
                                // wrote after a "zmena" reply.
                                SharedPreferences sharedPreferencesLogInFragment = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
                                if(sharedPreferencesLogInFragment.getBoolean("autentifikovany",false)) {
                                    // Database ... apikacny kluc, sifrovaci kluc
                                    SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                                    Cursor cursor = database.rawQuery("SELECT * FROM konto_sporitela", null);
                                    while (cursor.moveToNext()) {
                                        sAplikacnyKluc = cursor.getString(cursor.getColumnIndex("aplikacny_kluc"));
                                        sSifrovaciKluc = cursor.getString(cursor.getColumnIndex("sifrovaci_kluc"));
                                    }
                                    database.close();
                                    // The consolidation request runs only for authenticated users.
                                    // Its handle is kept in a static field.
                                    JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = new JSONParseKonsolidaciaUdajovAplikacie().execute();
                                } else {
                                    // Verzia bez externe komunikacie, system pracuje s lokalnymi datami
                                    sAplikacnyKluc = "demo-verzia";
                                    sSifrovaciKluc = "demo-verzia";
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // LogoutTimer is stamped on every pause; onResume then asks LogoutTimer.logout whether to
        // finish.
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
        getMenuInflater().inflate(R.menu.dochodkovy_ucet__activity__options_menu__oznamenia, menu);

        // The name view is part of the navigation header and is found through the activity. When
        // sMenoSporitela is still null, TextView shows empty text.
        tvMenoSporitela = (TextView) findViewById(R.id.hlavne_menu__meno_sporitela);
        tvMenoSporitela.setText(sMenoSporitela);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // While any gated fetch runs, every options item is ignored. The method returns true for
        // every item, so no item is passed on to the superclass.
        if(JSONParseStavUctuAsyncFetch == null || JSONParseStavUctuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if(JSONParseFondyUctuPovinnePrispevkyAsyncFetch == null || JSONParseFondyUctuPovinnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if(JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch == null || JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if(JSONParseDokumentaciaAsyncFetch == null || JSONParseDokumentaciaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                        if(JSONParseZiadostOZmenuZmluvyAsyncFetch == null || JSONParseZiadostOZmenuZmluvyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                            if(JSONParseElektronickeSluzbyAsyncFetch == null || JSONParseElektronickeSluzbyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                                // Only the notifications item has an action; it opens the
                                // notifications screen.
                                if(menuItem.getItemId() == R.id.options_menu__oznamenia)
                                {
                                    startActivity(new Intent(this, ActivityOznamenia.class));
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // While a fetch runs, drawer taps do nothing and the drawer stays open.
        if(JSONParseStavUctuAsyncFetch == null || JSONParseStavUctuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
            if(JSONParseFondyUctuPovinnePrispevkyAsyncFetch == null || JSONParseFondyUctuPovinnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if(JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch == null || JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if(JSONParseDokumentaciaAsyncFetch == null || JSONParseDokumentaciaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                        if(JSONParseZiadostOZmenuZmluvyAsyncFetch == null || JSONParseZiadostOZmenuZmluvyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                            if(JSONParseElektronickeSluzbyAsyncFetch == null || JSONParseElektronickeSluzbyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                                int nItemID = menuItem.getItemId();
                                if (nItemID == R.id.menu__ukoncit_aplikaciu) {
                                    finish();
                                } else if (nItemID == R.id.menu__vyvoj_dochodkoveho_uctu) {
                                    startActivity(new Intent(this, ActivityVyvojUctu.class));
                                } else if (nItemID == R.id.menu__obraty_dochodkoveho_uctu) {
                                    startActivity(new Intent(this, ActivityObratyUctu.class));
                                } else if (nItemID == R.id.menu__dokumentacia) {
                                    // Three items start a fetch instead of opening a screen
                                    // directly. Each shows the loading overlay first and stores
                                    // its task in a static field, which closes the gate until the
                                    // task ends.
                                    llcNahravam.setVisibility(View.VISIBLE);
                                    JSONParseDokumentaciaAsyncFetch = new JSONParseDokumentacia().execute();
                                } else if (nItemID == R.id.menu__detail_zmluvy) {
                                    startActivity(new Intent(this, ActivityDetailZmluvy.class));
                                } else if (nItemID == R.id.menu__ziadost_o_zmenu_zmluvy) {
                                    // The contract-change request is refused in demo mode with a
                                    // snackbar that has no action, because the action string is
                                    // empty.
                                    SharedPreferences sharedPreferencesLogInFragment = getSharedPreferences("msporitel__zakladna_obrazovka", MODE_PRIVATE);
                                    if(sharedPreferencesLogInFragment.getBoolean("autentifikovany",false)) {
                                        llcNahravam.setVisibility(View.VISIBLE);
                                        JSONParseZiadostOZmenuZmluvyAsyncFetch = new JSONParseZiadostOZmenuZmluvy().execute();
                                    } else {
                                        snackBarNotifier("Táto funkcionalita v DEMO VERZII nie je povolená.", "", "", "");
                                    }
                                } else if (nItemID == R.id.menu__elektronicke_sluzby) {
                                    llcNahravam.setVisibility(View.VISIBLE);
                                    JSONParseElektronickeSluzbyAsyncFetch = new JSONParseElektronickeSluzby().execute();
                                } else if (nItemID == R.id.menu__bezpecnost) {
                                    startActivity(new Intent(this, ActivityBezpecnost.class));
                                }
                                // The drawer closes after any item handled while the gate is open,
                                // including ids that match no branch.
                                dlDrawer.closeDrawer(Gravity.START);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back has three priorities: close an open drawer, then collapse a sheet that is not
        // collapsed, then show the exit confirmation. While a fetch runs, the last step does
        // nothing.
        if(dlDrawer.isDrawerVisible(Gravity.START)) {
            dlDrawer.closeDrawer(Gravity.START);
        } else if(bsbFondyUctu.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bsbFondyUctu.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if(JSONParseStavUctuAsyncFetch == null || JSONParseStavUctuAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                if(JSONParseFondyUctuPovinnePrispevkyAsyncFetch == null || JSONParseFondyUctuPovinnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                    if(JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch == null || JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                        if(JSONParseDokumentaciaAsyncFetch == null || JSONParseDokumentaciaAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                            if(JSONParseZiadostOZmenuZmluvyAsyncFetch == null || JSONParseZiadostOZmenuZmluvyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                                if(JSONParseElektronickeSluzbyAsyncFetch == null || JSONParseElektronickeSluzbyAsyncFetch.getStatus() != AsyncTask.Status.RUNNING) {
                                    confirmDialogNotifierUserActionLogout();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * "Áno" finishes this activity. "Nie" has a null listener, so it only dismisses the dialog.
     */
    public void confirmDialogNotifierUserActionLogout() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Ukončiť aplikáciu?")
                .setMessage("\nAplikácia bude ukončená.")
                .setPositiveButton("Áno", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        finish();
                    }})
                .setNegativeButton("Nie", null).show();
    }

    /**
     * Dialog for server messages, with the description prefixed by a newline. A non-empty
     * s__Action adds a neutral button that dispatches on the action type; an empty one leaves only
     * OK.
     */
    public void alertDialogNotifier(String s__Title, String s__Description, String s__Action, String s__ActionLabel, final String s__ActionUri) {
        if (!s__Action.isEmpty()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(s__Title)
                    .setMessage("\n" + s__Description)
                    .setNeutralButton(s__ActionLabel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            try{
                            // "market__web" expects two URIs joined by ';', such as
                            // "first;second". The first is opened, and the second is tried only
                            // when no activity handles the first. An action matching none of the
                            // four types makes the button do nothing but close the dialog.
                            if (s__Action.equals("market__web")) {
                                final String[] s__strArrayActionUri = s__ActionUri.split(";");
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__strArrayActionUri[0].toString())));
                                } catch (ActivityNotFoundException e1) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__strArrayActionUri[1].toString())));
                                }
                            } else if (s__Action.equals("web")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__ActionUri.toString())));
                            } else if (s__Action.equals("mailto")) {
                                // The mailto and tel branches add the scheme themselves, so
                                // s__ActionUri carries only the bare address or number.
                                // ACTION_DIAL opens the dialer without placing the call.
                                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__ActionUri.toString())));
                            } else if (s__Action.equals("tel")) {
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__ActionUri.toString())));
                            }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setPositiveButton("Ok", null).show();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(s__Title)
                    .setMessage("\n" + s__Description)
                    .setPositiveButton("Ok", null).show();
        }
    }

    public void snackBarNotifier(String s__Description, String s__Action, String s__ActionLabel, final String s__ActionUri) {
        // Snackbar.make looks for a suitable parent starting from the account-state pager. The
        // layout params get 24 px margins on each side, a custom background, Z 200 and room for up
        // to 20 lines of text.
        Snackbar snackbar = Snackbar.make(mViewPagerStavUctu, s__Description, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)snackbar.getView().getLayoutParams();
        marginLayoutParams.setMargins(24,24,24,24);
        View snackBarView = snackbar.getView();
        snackBarView.setBackground(getDrawable(R.drawable.snackbar_shape_background));
        snackBarView.setLayoutParams(marginLayoutParams);
        snackBarView.setZ(200.000f);
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(20);
        // The action button is added only when s__Action is non-empty. Its label and URI go to
        // SnackBarNotifierActionListener.
        if(!s__Action.isEmpty()) {
            snackbar.setAction(s__ActionLabel, new SnackBarNotifierActionListener(s__Action, s__ActionUri));
        }
        // setDuration(4000) replaces LENGTH_LONG, so the snackbar stays for 4000 ms.
        snackbar.setDuration(4000).show();
    }

    /**
     * Snackbar action handler that holds the action type and URI and follows the same dispatch
     * rules as the dialog button in alertDialogNotifier. It is an inner class so it can call the
     * activity's startActivity.
     */
    public class SnackBarNotifierActionListener implements View.OnClickListener {
        private String s__action;
        private String s__uri;

        public SnackBarNotifierActionListener(String s__Action, String s__Uri) {
            this.s__action = s__Action;
            this.s__uri = s__Uri;
        }

        @Override
        public void onClick(View view) {
            try{
            if (s__action.equals("market__web")) {
                final String[] s__strArrayActionUri = s__uri.split(";");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__strArrayActionUri[0].toString())));
                } catch (ActivityNotFoundException e1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__strArrayActionUri[1].toString())));
                }
            } else if (s__action.equals("web")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s__uri.toString())));
            } else if (s__action.equals("mailto")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + s__uri.toString())));
            } else if (s__action.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s__uri.toString())));
            }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the framework can recreate it on its own. It gets its keys and date only from the
     * arguments bundle, never from the activity's fields.
     */
    public static class StavUctuFragment extends ListFragment {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sDatumOcenenia;

        /**
         * A null bundle leaves all three fields null.
         */
        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumOcenenia = bundle.getString("sDatumOcenenia");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(getArguments());

            // The fetch starts in onCreate, and its handle goes into the activity's static field,
            // so the menus and back stay gated until it completes.
            JSONParseStavUctuAsyncFetch = new JSONParseStavUctu().execute();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Row dividers are hidden here rather than in onCreate, because getListView needs the
            // fragment's view, which exists by onResume.
            getListView().setDividerHeight(0);
        }

        /**
         * Fetch for the account state. Field initializers run when the task is constructed on the
         * calling thread and read the outer fragment's keys. The adapters wrap lists that
         * onPostExecute fills.
         */
        private class JSONParseStavUctu extends AsyncTask<String, String, JSONObject> {

            ArrayList<ItemsStavUctu> items = new ArrayList<>();
            ListAdapterStavUctu adapter = new ListAdapterStavUctu(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            /**
             * objekt_id names the reply object, so the response must look like {objekt_id:
             * {"data": [...]}}. plavajuci_kluc is a second nanoTime reading. odtlacok_klucov is
             * HashSalt.getHash of plavajuci_kluc followed by sSifrovaciKluc, so the request
             * carries this hash and the varying part, not sSifrovaciKluc itself.
             */
            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";
            private String s__url = "dochodkovy_ucet/stav_uctu__list.php";
            /**
             * The form body joins the parameters in a fixed order, with values concatenated as
             * they are.
             */
            private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc  + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&datum_ocenenia=" + sDatumOcenenia;

            public JSONParseStavUctu() {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... sUrl) {
                JSONParser jsonParser = new JSONParser();
                try {
                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                // Once the fragment is detached, there is no context for preferences or adapters,
                // so the result is dropped.
                if(getActivity() == null) return;

                if(json != null && !json.toString().contains("bez_pripojenia")) {
                    JSONArray jsonArray;
                    try {
                        // A missing object or array, or a missing field in any row, throws
                        // JSONException and shows a single "no records" notifier row; rows already
                        // parsed are not shown. An empty data array sets the adapter over an empty
                        // list.
                        jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ItemsStavUctu itemsStavUctu = new ItemsStavUctu();
                            itemsStavUctu.datum_ocenenia = c.getString("datum_ocenenia");
                            itemsStavUctu.hodnota_dochodkoveho_uctu_ciastka = c.getString("hodnota_dochodkoveho_uctu_ciastka");
                            itemsStavUctu.mena = c.getString("mena");
                            itemsStavUctu.symbol = c.getString("symbol");
                            itemsStavUctu.graf_druh = c.getString("graf_druh");
                            itemsStavUctu.graf_popis = c.getString("graf_popis");
                            itemsStavUctu.graf_udaje_x = c.getString("graf_udaje_x");
                            itemsStavUctu.graf_udaje_y = c.getString("graf_udaje_y");
                            itemsStavUctu.sucet_obratov_ciastka = c.getString("sucet_obratov_ciastka");
                            itemsStavUctu.zhodnotenie_ciastka = c.getString("zhodnotenie_ciastka");

                            items.add(itemsStavUctu);

                            // These preferences are written for every row, so with several rows
                            // the last row's dates remain. The stored datum_ocenenia is what
                            // onCreate sends on the next launch.
                            SharedPreferences.Editor editorDochodkovyUcet = getActivity().getSharedPreferences("msporitel__dochodkovy_ucet", MODE_PRIVATE).edit();
                            editorDochodkovyUcet.putString("datum_ocenenia", c.getString("datum_ocenenia"));
                            editorDochodkovyUcet.putString("datum_ocenenia_od_cele_obdobie", c.getString("datum_ocenenia_od_cele_obdobie"));
                            editorDochodkovyUcet.putString("datum_ocenenia_do_cele_obdobie", c.getString("datum_ocenenia_do_cele_obdobie"));
                            editorDochodkovyUcet.commit();
                        }

                        StavUctuFragment.this.setListAdapter(adapter);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Notifikácia o "absencii" dát.
                        ItemsNotifier itemsNotifierDataEmpty = new ItemsNotifier();
                        itemsNotifierDataEmpty.ikona = "ziadne_zaznamy";
                        itemsNotifierDataEmpty.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(itemsNotifierDataEmpty);
                        StavUctuFragment.this.setListAdapter(adapterNotifier);
                    }
                } else {
                    // A null reply, or one whose text contains "bez_pripojenia", shows one
                    // connection notifier row instead of data.
                    ItemsNotifier itemsNotifierAgain = new ItemsNotifier();
                    itemsNotifierAgain.ikona = "bez_pripojenia";
                    itemsNotifierAgain.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(itemsNotifierAgain);
                    StavUctuFragment.this.setListAdapter(adapterNotifier);
                }
            }

            /**
             * Snackbar styled like the activity's and tied to the fragment's view. It does nothing
             * when the view is gone.
             */
            public void snackBarNotifier(String s__Description) {
                if(getView() != null) {
                    Snackbar snackbar = Snackbar.make(getView(), s__Description, Snackbar.LENGTH_LONG);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
                    marginLayoutParams.setMargins(24, 24, 24, 24);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
                    snackBarView.setLayoutParams(marginLayoutParams);
                    snackBarView.setZ(200.000f);
                    TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                    textView.setMaxLines(20);
                    snackbar.setDuration(4000).show();
                }
            }
        }
    }

    /**
     * One-page adapter. It is an inner class so getItem can read the activity's current key
     * fields.
     */
    public class SectionsPagerAdapterStavUctu extends FragmentPagerAdapter {

        private int NUM_ITEMS = 1;

        public SectionsPagerAdapterStavUctu(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundleKluce = new Bundle();
            bundleKluce.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundleKluce.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundleKluce.putString("sDatumOcenenia", sDatumOcenenia);

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ActivityDochodkovyUcet.StavUctuFragment();
                    fragment.setArguments(bundleKluce);
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    /**
     * Two pages: position 0 creates the mandatory-contribution fragment and position 1 the
     * voluntary one, both with the same bundle.
     */
    public class SectionsPagerAdapterFondyUctu extends FragmentPagerAdapter {

        private int NUM_ITEMS = 2;

        public SectionsPagerAdapterFondyUctu(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundleKluce = new Bundle();
            bundleKluce.putString("sAplikacnyKluc", sAplikacnyKluc);
            bundleKluce.putString("sSifrovaciKluc", sSifrovaciKluc);
            bundleKluce.putString("sDatumOcenenia", sDatumOcenenia);

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ActivityDochodkovyUcet.FondyUctuPovinnePrispevkyFragment();
                    fragment.setArguments(bundleKluce);
                    break;
                case 1:
                    fragment = new ActivityDochodkovyUcet.FondyUctuDobrovolnePrispevkyFragment();
                    fragment.setArguments(bundleKluce);
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    /**
     * Mandatory-contribution fund list. It has the same argument handling and lifecycle as
     * StavUctuFragment, but uses its own endpoint, item type and handle field.
     */
    public static class FondyUctuPovinnePrispevkyFragment extends ListFragment {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sDatumOcenenia;

        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumOcenenia = bundle.getString("sDatumOcenenia");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(getArguments());

            // The handle goes into the shared static field, so the activity's gate waits for this
            // fetch as well.
            JSONParseFondyUctuPovinnePrispevkyAsyncFetch = new JSONParseFondyUctuPovinnePrispevky().execute();
        }

        @Override
        public void onResume() {
            super.onResume();

            getListView().setDividerHeight(0);
        }

        /**
         * Same key, hash and parameter scheme as the account-state task; only the endpoint and the
         * parsed fields differ.
         */
        private class JSONParseFondyUctuPovinnePrispevky extends AsyncTask<String, String, JSONObject> {

            ArrayList<ItemsFondyUctuPovinnePrispevky> items = new ArrayList<>();
            ListAdapterFondyUctuPovinnePrispevky adapter = new ListAdapterFondyUctuPovinnePrispevky(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";
            private String s__url = "dochodkovy_ucet/fondy_uctu_povinne_prispevky__list.php";
            private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&datum_ocenenia=" + sDatumOcenenia ;

            public JSONParseFondyUctuPovinnePrispevky() {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... sUrl) {
                JSONParser jsonParser = new JSONParser();
                try {
                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if(json != null && !json.toString().contains("bez_pripojenia")) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        int i = 0;
                        // Prva polozka zoznamu je vzdy prazdna
                        boolean flEmptyITems = false;
                        // The loop body runs exactly once, because the flag is set at its end, so
                        // the list always starts with one entry whose fields are all empty
                        // strings. With 3 funds in the data array, the list holds 4 rows.
                        while(!flEmptyITems) {

                            ItemsFondyUctuPovinnePrispevky itemsFondyUctuPovinnePrispevky = new ItemsFondyUctuPovinnePrispevky();
                            itemsFondyUctuPovinnePrispevky.mena = "";
                            itemsFondyUctuPovinnePrispevky.popis_dochodkoveho_fondu = "";
                            itemsFondyUctuPovinnePrispevky.nazov_dochodkoveho_fondu = "";
                            itemsFondyUctuPovinnePrispevky.hodnota_majetku = "";
                            itemsFondyUctuPovinnePrispevky.viac_udajov_menej_udajov_prepinac = "";
                            itemsFondyUctuPovinnePrispevky.pomer_prispevkov = "";
                            itemsFondyUctuPovinnePrispevky.pomer_majetku = "";
                            itemsFondyUctuPovinnePrispevky.pocet_dochodkovych_jednotiek = "";
                            itemsFondyUctuPovinnePrispevky.hodnota_dochodkovej_jednotky = "";

                            items.add(itemsFondyUctuPovinnePrispevky);

                            flEmptyITems = true;
                        }

                        // i is reused from the placeholder step and reset to 0 here.
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ItemsFondyUctuPovinnePrispevky itemsFondyUctuPovinnePrispevky = new ItemsFondyUctuPovinnePrispevky();
                            itemsFondyUctuPovinnePrispevky.mena = c.getString("mena");
                            itemsFondyUctuPovinnePrispevky.popis_dochodkoveho_fondu = c.getString("popis_dochodkoveho_fondu");
                            itemsFondyUctuPovinnePrispevky.nazov_dochodkoveho_fondu = c.getString("nazov_dochodkoveho_fondu");
                            itemsFondyUctuPovinnePrispevky.hodnota_majetku = c.getString("hodnota_majetku");
                            itemsFondyUctuPovinnePrispevky.viac_udajov_menej_udajov_prepinac = c.getString("viac_udajov_menej_udajov_prepinac");
                            itemsFondyUctuPovinnePrispevky.pomer_prispevkov = c.getString("pomer_prispevkov");
                            itemsFondyUctuPovinnePrispevky.pomer_majetku = c.getString("pomer_majetku");
                            itemsFondyUctuPovinnePrispevky.pocet_dochodkovych_jednotiek = c.getString("pocet_dochodkovych_jednotiek");
                            itemsFondyUctuPovinnePrispevky.hodnota_dochodkovej_jednotky = c.getString("hodnota_dochodkovej_jednotky");

                            items.add(itemsFondyUctuPovinnePrispevky);
                        }

                        FondyUctuPovinnePrispevkyFragment.this.setListAdapter(adapter);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Notifikácia o "absencii" dát.
                        ItemsNotifier itemsNotifierDataEmpty = new ItemsNotifier();
                        itemsNotifierDataEmpty.ikona = "ziadne_zaznamy";
                        itemsNotifierDataEmpty.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(itemsNotifierDataEmpty);
                        FondyUctuPovinnePrispevkyFragment.this.setListAdapter(adapterNotifier);
                    }
                } else {
                    ItemsNotifier itemsNotifierAgain = new ItemsNotifier();
                    itemsNotifierAgain.ikona = "bez_pripojenia";
                    itemsNotifierAgain.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(itemsNotifierAgain);
                    FondyUctuPovinnePrispevkyFragment.this.setListAdapter(adapterNotifier);
                }
            }
        }
    }

    /**
     * Voluntary-contribution fund list. It mirrors the mandatory one, including the leading empty
     * row, but uses its own endpoint, item type and adapter.
     */
    public static class FondyUctuDobrovolnePrispevkyFragment extends ListFragment {

        private String sAplikacnyKluc;
        private String sSifrovaciKluc;
        private String sDatumOcenenia;

        private void readBundle(Bundle bundle) {
            if (bundle != null) {
                sAplikacnyKluc = bundle.getString("sAplikacnyKluc");
                sSifrovaciKluc = bundle.getString("sSifrovaciKluc");
                sDatumOcenenia = bundle.getString("sDatumOcenenia");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            readBundle(getArguments());

            // Stored in its own static handle, which is also part of the activity's busy gate.
            JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch = new JSONParseFondyUctuDobrovolnePrispevky().execute();
        }

        @Override
        public void onResume() {
            super.onResume();

            getListView().setDividerHeight(0);
        }

        private class JSONParseFondyUctuDobrovolnePrispevky extends AsyncTask<String, String, JSONObject> {

            ArrayList<ItemsFondyUctuDobrovolnePrispevky> items = new ArrayList<>();
            ListAdapterFondyUctuDobrovolnePrispevky adapter = new ListAdapterFondyUctuDobrovolnePrispevky(getActivity(), items);

            ArrayList<ItemsNotifier> itemsNotifier = new ArrayList<>();
            ListAdapterNotifier adapterNotifier = new ListAdapterNotifier(getActivity(), itemsNotifier);

            private String s__objekt_id = String.valueOf(System.nanoTime());
            private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
            private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
            private String s__aplikacia_verzia = "1.0.62";
            private String s__url = "dochodkovy_ucet/fondy_uctu_dobrovolne_prispevky__list.php";
            private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia + "&datum_ocenenia=" + sDatumOcenenia ;

            public JSONParseFondyUctuDobrovolnePrispevky() {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... sUrl) {
                JSONParser jsonParser = new JSONParser();
                try {
                    return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if(json != null && !json.toString().contains("bez_pripojenia")) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                        int i = 0;
                        // Prva polozka zoznamu je vzdy prazdna
                        boolean flEmptyITems = false;
                        // Runs exactly once and adds the leading empty row, so the rows shown
                        // equal the data array length plus one.
                        while(!flEmptyITems) {

                            ItemsFondyUctuDobrovolnePrispevky itemsFondyUctuDobrovolnePrispevky = new ItemsFondyUctuDobrovolnePrispevky();
                            itemsFondyUctuDobrovolnePrispevky.mena = "";
                            itemsFondyUctuDobrovolnePrispevky.popis_dochodkoveho_fondu = "";
                            itemsFondyUctuDobrovolnePrispevky.nazov_dochodkoveho_fondu = "";
                            itemsFondyUctuDobrovolnePrispevky.hodnota_majetku = "";
                            itemsFondyUctuDobrovolnePrispevky.viac_udajov_menej_udajov_prepinac = "";
                            itemsFondyUctuDobrovolnePrispevky.pomer_prispevkov = "";
                            itemsFondyUctuDobrovolnePrispevky.pomer_majetku = "";
                            itemsFondyUctuDobrovolnePrispevky.pocet_dochodkovych_jednotiek = "";
                            itemsFondyUctuDobrovolnePrispevky.hodnota_dochodkovej_jednotky = "";

                            items.add(itemsFondyUctuDobrovolnePrispevky);

                            flEmptyITems = true;
                        }

                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ItemsFondyUctuDobrovolnePrispevky itemsFondyUctuDobrovolnePrispevky = new ItemsFondyUctuDobrovolnePrispevky();
                            itemsFondyUctuDobrovolnePrispevky.mena = c.getString("mena");
                            itemsFondyUctuDobrovolnePrispevky.popis_dochodkoveho_fondu = c.getString("popis_dochodkoveho_fondu");
                            itemsFondyUctuDobrovolnePrispevky.nazov_dochodkoveho_fondu = c.getString("nazov_dochodkoveho_fondu");
                            itemsFondyUctuDobrovolnePrispevky.hodnota_majetku = c.getString("hodnota_majetku");
                            itemsFondyUctuDobrovolnePrispevky.viac_udajov_menej_udajov_prepinac = c.getString("viac_udajov_menej_udajov_prepinac");
                            itemsFondyUctuDobrovolnePrispevky.pomer_prispevkov = c.getString("pomer_prispevkov");
                            itemsFondyUctuDobrovolnePrispevky.pomer_majetku = c.getString("pomer_majetku");
                            itemsFondyUctuDobrovolnePrispevky.pocet_dochodkovych_jednotiek = c.getString("pocet_dochodkovych_jednotiek");
                            itemsFondyUctuDobrovolnePrispevky.hodnota_dochodkovej_jednotky = c.getString("hodnota_dochodkovej_jednotky");

                            items.add(itemsFondyUctuDobrovolnePrispevky);
                        }

                        FondyUctuDobrovolnePrispevkyFragment.this.setListAdapter(adapter);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Notifikácia o "absencii" dát.
                        ItemsNotifier itemsNotifierDataEmpty = new ItemsNotifier();
                        itemsNotifierDataEmpty.ikona = "ziadne_zaznamy";
                        itemsNotifierDataEmpty.notifikacia = "Nenašli sa žiadne záznamy.";
                        itemsNotifier.add(itemsNotifierDataEmpty);
                        FondyUctuDobrovolnePrispevkyFragment.this.setListAdapter(adapterNotifier);
                    }
                } else {
                    ItemsNotifier itemsNotifierAgain = new ItemsNotifier();
                    itemsNotifierAgain.ikona = "bez_pripojenia";
                    itemsNotifierAgain.notifikacia = "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.";
                    itemsNotifier.add(itemsNotifierAgain);
                    FondyUctuDobrovolnePrispevkyFragment.this.setListAdapter(adapterNotifier);
                }
            }
        }
    }

    /**
     * Static handles to the last started task of each kind, shared by every instance. The first
     * six form the busy gate checked in onResume, onOptionsItemSelected, onNavigationItemSelected
     * and onBackPressed.
     */
    public static AsyncTask<String, String, JSONObject> JSONParseStavUctuAsyncFetch = null;

    public static AsyncTask<String, String, JSONObject> JSONParseFondyUctuPovinnePrispevkyAsyncFetch = null;
    public static AsyncTask<String, String, JSONObject> JSONParseFondyUctuDobrovolnePrispevkyAsyncFetch = null;

    public static AsyncTask<String, String, JSONObject> JSONParseDokumentaciaAsyncFetch = null;
    public static AsyncTask<String, String, JSONObject> JSONParseZiadostOZmenuZmluvyAsyncFetch = null;
    public static AsyncTask<String, String, JSONObject> JSONParseElektronickeSluzbyAsyncFetch = null;
    public static AsyncTask<String, String, JSONObject> JSONParseKonsolidaciaUdajovAplikacieAsyncFetch = null;

    /**
     * Documentation fetch, started from the drawer after the overlay is shown. onPreExecute makes
     * the window ignore touches, and onPostExecute hides the overlay and restores touch at its
     * end.
     */
    private class JSONParseDokumentacia extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        private String s__url = "dochodkovy_ucet/dokumentacia__activity.php";
        /**
         * Unlike the list tasks, no valuation date is sent; the key and hash scheme is the same.
         */
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc  + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;

        public JSONParseDokumentacia() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected JSONObject doInBackground(String... sUrl) {
            JSONParser jsonParser = new JSONParser();
            try {
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if(json != null && !json.toString().contains("bez_pripojenia")) {
                JSONArray jsonArray;
                try {
                    jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    // Each element is dispatched on "status": "ok" stores the fields and opens the
                    // documentation screen, "oznamenie" shows the server's dialog with its action,
                    // and "deaktivacia" finishes this activity. Any other value is ignored, and
                    // several elements are handled in order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        if(c.getString("status").equals("ok")) {
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__dokumentacia", MODE_PRIVATE).edit();
                            editor.putString("email", c.getString("email"));
                            editor.putString("druh_dokumentu", c.getString("druh_dokumentu"));
                            editor.putString("obdobie_od", c.getString("obdobie_od"));
                            editor.putString("obdobie_do", c.getString("obdobie_do"));
                            editor.putString("rok", c.getString("rok"));
                            editor.putString("zaznam", c.getString("zaznam"));
                            // commit writes synchronously, so the documentation screen can read
                            // these values as soon as it starts. onResume clears this file again.
                            editor.commit();
                            Intent intent = new Intent(ActivityDochodkovyUcet.this, ActivityDokumentacia.class);
                            startActivity(intent);
                        } else if(c.getString("status").equals("oznamenie")) {
                            alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                        } else if(c.getString("status").equals("deaktivacia")) {
                            finish();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A missing field in the reply gives a generic "no records" dialog instead of
                    // navigation.
                    alertDialogNotifier("Oznámenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            }
            // Runs after every branch above, so the overlay disappears and touch input returns
            // whether the reply was data, a message or an error.
            llcNahravam.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Contract-change fetch, reachable only in authenticated mode. It has the same touch blocking,
     * overlay handling and status dispatch as the documentation fetch.
     */
    private class JSONParseZiadostOZmenuZmluvy extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        private String s__url = "dochodkovy_ucet/ziadost_o_zmenu_zmluvy__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc  + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;

        public JSONParseZiadostOZmenuZmluvy() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected JSONObject doInBackground(String... sUrl) {
            JSONParser jsonParser = new JSONParser();
            try {
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if(json != null && !json.toString().contains("bez_pripojenia")) {
                JSONArray jsonArray;
                try {
                    jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        if(c.getString("status").equals("ok")) {
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", MODE_PRIVATE).edit();
                            // The timestamp and email are stored for the contract-change screen to
                            // read, with a synchronous commit before it starts.
                            editor.putString("casova_znamka", c.getString("casova_znamka"));
                            editor.putString("email", c.getString("email"));
                            editor.commit();
                            Intent intent = new Intent(ActivityDochodkovyUcet.this, ActivityZiadostOZmenuZmluvyOSds.class);
                            startActivity(intent);
                        } else if(c.getString("status").equals("oznamenie")) {
                            alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                        } else if(c.getString("status").equals("deaktivacia")) {
                            // aActivity is the static instance set in onCreate. Finishing it and
                            // this instance closes the account screen even if the two differ.
                            aActivity.finish();
                            finish();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    alertDialogNotifier("Oznámenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            }
            llcNahravam.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Electronic-services fetch, with the same flow as the documentation fetch. Its "ok" reply
     * stores three values for ActivityElektronickeSluzby.
     */
    private class JSONParseElektronickeSluzby extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__aplikacia_verzia = "1.0.62";
        private String s__url = "dochodkovy_ucet/elektronicke_sluzby__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc  + "&odtlacok_klucov=" + s__odtlacok_klucov + "&aplikacia_verzia=" + s__aplikacia_verzia;

        public JSONParseElektronickeSluzby() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected JSONObject doInBackground(String... sUrl) {
            JSONParser jsonParser = new JSONParser();
            try {
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if(json != null && !json.toString().contains("bez_pripojenia")) {
                JSONArray jsonArray;
                try {
                    jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        if(c.getString("status").equals("ok")) {
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__elektronicke_sluzby", MODE_PRIVATE).edit();
                            editor.putString("mesacne_spravy", c.getString("mesacne_spravy"));
                            editor.putString("pripisany_povinny_prispevok", c.getString("pripisany_povinny_prispevok"));
                            editor.putString("chybajuci_povinny_prispevok", c.getString("chybajuci_povinny_prispevok"));
                            editor.commit();
                            Intent intent = new Intent(ActivityDochodkovyUcet.this, ActivityElektronickeSluzby.class);
                            startActivity(intent);
                        } else if(c.getString("status").equals("oznamenie")) {
                            alertDialogNotifier(c.getString("notifikacia_nadpis"), c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                        } else if(c.getString("status").equals("deaktivacia")) {
                            // Deactivation closes this screen, and no further elements are acted
                            // on after that in practice.
                            finish();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    alertDialogNotifier("Oznámenie zo servera.", "Nenašli sa žiadne záznamy.", "", "", "");
                }
            } else {
                alertDialogNotifier("Pripojenie na server nie je dostupné.", "Skontrolujte pripojenie k internetu a skúste aktivitu opakovať.", "", "", "");
            }
            llcNahravam.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Consolidation fetch started from onResume for authenticated users only. It shows no overlay,
     * blocks no touches, is not part of the gate and sends no app-version parameter.
     */
    private class JSONParseKonsolidaciaUdajovAplikacie extends AsyncTask<String, String, JSONObject> {

        private String s__objekt_id = String.valueOf(System.nanoTime());
        private String s__plavajuci_kluc = String.valueOf(System.nanoTime());
        private String s__odtlacok_klucov = HashSalt.getHash(s__plavajuci_kluc + sSifrovaciKluc);
        private String s__url = "zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php";
        private String s__params = "objekt_id=" + s__objekt_id + "&aplikacny_kluc=" + sAplikacnyKluc + "&plavajuci_kluc=" + s__plavajuci_kluc  + "&odtlacok_klucov=" + s__odtlacok_klucov;

        public JSONParseKonsolidaciaUdajovAplikacie() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... sUrl) {
            JSONParser jsonParser = new JSONParser();
            try {
                return jsonParser.getJSONFromUrl(s__url, "POST", s__params);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A null reply or a no-connection reply is ignored without any message.
            if(json != null && !json.toString().contains("bez_pripojenia")) {
                JSONArray jsonArray;
                try {
                    jsonArray = json.getJSONObject(s__objekt_id).getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        if(c.getString("status").equals("ok")) {
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__dochodkovy_ucet", MODE_PRIVATE).edit();
                            editor.putString("meno_sporitela", c.getString("meno_sporitela"));
                            editor.commit();
                            // Database ... apikacny kluc, sifrovaci kluc
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            // The UPDATE has no WHERE clause, so the name is written to every row
                            // of konto_sporitela, matching how onCreate reads the keys from all
                            // rows.
                            database.execSQL("UPDATE konto_sporitela SET meno_sporitela = ?", new Object[] { c.getString("meno_sporitela") });
                            database.close();
                            // A snackbar appears only when the received name differs from the one
                            // in memory. A null in-memory name always counts as different, because
                            // equals(null) is false.
                            if(!c.getString("meno_sporitela").equals(sMenoSporitela)) {
                                sMenoSporitela = c.getString("meno_sporitela");
                                tvMenoSporitela.setText(sMenoSporitela);
                                snackBarNotifier(c.getString("notifikacia_popis"), "", "", "");
                            }
                        } else if(c.getString("status").equals("oznamenie")) {
                            // notifikacia_pre_modul is a ';'-separated list of modules matched by
                            // exact element. "obraty_uctu;dochodkovy_ucet" is shown on this
                            // screen; "obraty_uctu" alone is not.
                            List<String> listNotifikaciaPreModulv = Arrays.asList(c.getString("notifikacia_pre_modul").split(";"));
                            if(listNotifikaciaPreModulv.contains("dochodkovy_ucet")) {
                                snackBarNotifier(c.getString("notifikacia_popis"), c.getString("akcia_typ"), c.getString("akcia_popisok"), c.getString("akcia_uri"));
                            }
                        } else if(c.getString("status").equals("zmena")) {
                            // "zmena" writes the new key and name to the preferences and the
                            // database, then updates the in-memory key. Tasks built afterwards by
                            // this activity hash with the new key, while existing fragments keep
                            // the key from their bundle.
                            SharedPreferences.Editor editor = getSharedPreferences("msporitel__dochodkovy_ucet", MODE_PRIVATE).edit();
                            editor.putString("meno_sporitela", c.getString("meno_sporitela"));
                            editor.commit();
                            // Database ... apikacny kluc, sifrovaci kluc
                            SQLiteDatabase database = openOrCreateDatabase("msporitel", MODE_PRIVATE, null);
                            database.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?,meno_sporitela = ?", new Object[] { c.getString("sifrovaci_kluc"), c.getString("meno_sporitela") });
                            database.close();
                            sSifrovaciKluc = c.getString("sifrovaci_kluc");
                            sMenoSporitela = c.getString("meno_sporitela");
                            tvMenoSporitela.setText(sMenoSporitela);
                            snackBarNotifier(c.getString("notifikacia_popis"), "", "", "");
                        } else if(c.getString("status").equals("deaktivacia")) {
                            // Deactivation finishes this activity. Later elements in the array are
                            // still looped over.
                            finish();
                        }
                    }
                } catch (JSONException e1)
                {
                    // JSON errors are only logged. Unlike the drawer-started fetches, this task
                    // shows the user nothing.
                    e1.printStackTrace();
                }
            }
        }
    }
}
