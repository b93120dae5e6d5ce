/*
 * Robolectric tests drive the security screens against a server that setup starts and teardown
 * stops, with the app activated for the TABLET device under PIN 1234 and logged in. Some tests
 * activate it again for TELEFON. Each test builds an activity and takes the intent it started from
 * its shadow. It builds the next activity from that intent, and calls Hostitel.pockat and
 * prekreslit after each tap so the work the tap queued has run before asserting. Results are
 * checked in the views and also in the server's device records, the local database or shared
 * preferences.
 */
package sk.talnebex.dochodok.Bezpecnost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Bezpecnost.MojeAplikacie.ActivityMojeAplikacie;
import sk.talnebex.dochodok.Bezpecnost.SnimacOdtlackovPrstov.ActivitySnimacOdtlackovPrstov;
import sk.talnebex.dochodok.Bezpecnost.ZmenaPin.ActivityZmenaPin;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZakladnaObrazovka.ActivityZakladnaObrazovka;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlasenieSnimacomOdtlackovPrstov.ActivityPrihlasenieSnimacomOdtlackovPrstov;

/** Security of JÁN NOVÁK (PIN 1234, on his tablet): the menu, changing the PIN, fingerprint login off, deactivating a device. */
@RunWith(RobolectricTestRunner.class)
public class BezpecnostTest
{
    /**
     * Device identifiers looked up through server.device. TABLET is activated in every setup and
     * TELEFON only by the tests that activate it again, while the deactivation test checks both
     * records.
     */
    private static final String TABLET = "5c3f0e2a9b7d41c68e0a1f2b3c4d5e6f";
    private static final String TELEFON = "a7e41c2d9f3b48e6b05d1c8e2f4a6b9d";

    /**
     * Assigned in each setup and stopped after each test by zastavitServer.
     */
    private StandInServer server;
    /**
     * The Robolectric application, used for activation and login and for opening the local
     * database in pinKod.
     */
    private Context context;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        context = RuntimeEnvironment.getApplication();
        LogoutTimer.resetTimestamp();
        // Activation comes before prihlaseny. Its PIN 1234 is what the PIN tests enter as the
        // current PIN and what pinKod must still return after a refused change.
        Hostitel.aktivovanaAplikacia(context, server.device(TABLET), "1234");
        Hostitel.prihlaseny(context);
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void zoznamModulov() throws Exception
    {
        // the phone has fingerprint login on, so its menu offers to turn it off
        Hostitel.aktivovanaAplikacia(context, server.device(TELEFON), "1234");
        // the account screen's drawer item "Bezpečnosť"
        ActivityDochodkovyUcet ucet = Robolectric.buildActivity(ActivityDochodkovyUcet.class).setup().get();
        Hostitel.pockat();
        NavigationView menu = ucet.findViewById(R.id.hlavne_menu__navigationView);
        // The drawer item is passed straight to onNavigationItemSelected. Under Robolectric the
        // activity only records the intent it starts, which the next line reads back.
        ucet.onNavigationItemSelected(menu.getMenu().findItem(R.id.menu__bezpecnost));
        Intent intent = shadowOf(ucet).getNextStartedActivity();
        assertEquals(ActivityBezpecnost.class.getName(), intent.getComponent().getClassName());
        ActivityBezpecnost bezpecnost = Robolectric.buildActivity(ActivityBezpecnost.class, intent).setup().get();
        Hostitel.pockat();
        // A ListView creates its child rows only when laid out, so nazov's getChildAt needs
        // prekreslit to have run first.
        prekreslit();
        ListView zoznam = bezpecnost.findViewById(android.R.id.list);

        // Four rows with the phone activated. Only rows 1 to 3 are compared by name, and row 0 is
        // not checked.
        assertEquals(4, zoznam.getCount());
        assertEquals("Zmena PIN", nazov(zoznam, 1));
        assertEquals("Prihlasovanie odtlačkom prsta", nazov(zoznam, 2));
        assertEquals("Moje aplikácie", nazov(zoznam, 3));
    }

    @Test
    public void zmenaPinu() throws Exception
    {
        // The pager has three pages: page 0 takes the new PIN twice, page 1 the current PIN, and
        // page 2 ends the change.
        ActivityZmenaPin zmena = otvoritModul("Zmena PIN", ActivityZmenaPin.class);
        ViewPager stranky = zmena.findViewById(R.id.zmena_pin__activity__customViewPager);

        // A mismatched pair keeps page 0, opens a dialog with the mismatch title and empties the
        // first field, so the next pair is entered from scratch.
        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_jedna, "5678");
        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_dva, "5679");
        assertEquals(0, stranky.getCurrentItem());
        assertEquals("Zadané PINy sa nezhodujú.", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("", ((EditText) zmena.findViewById(R.id.definovanie_poziadavky__novy_pin_kod_jedna)).getText().toString());

        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_jedna, "5678");
        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_dva, "5678");
        // Only a matching pair moves to page 1.
        assertEquals(1, stranky.getCurrentItem());
        zadat(zmena, R.id.autorizacia_poziadavky__pin_kod, "1234");

        assertEquals(2, stranky.getCurrentItem());
        // The change is confirmed in the app's database, not only on screen.
        assertEquals("5678", pinKod());
        zmena.findViewById(R.id.ukoncenie_poziadavky__pokracovat).performClick();
        // Continuing opens the security screen and finishes the change screen.
        assertEquals(ActivityBezpecnost.class.getName(), shadowOf(zmena).getNextStartedActivity().getComponent().getClassName());
        assertTrue(zmena.isFinishing());

        // the PIN login takes the new PIN
        ActivityPrihlaseniePinom prihlasenie = otvoritPrihlasenie(R.id.prihlasenie_pinom__prihlasit_pinom__CardView, ActivityPrihlaseniePinom.class);
        EditText pin = prihlasenie.findViewById(R.id.zakladna_obrazovka__prihlasenie_pinom__activity__pin_kod);
        // The digits are appended one at a time, as typing would add them, instead of being set at
        // once as zadat does.
        for (char cislica : "5678".toCharArray())
        {
            pin.append(String.valueOf(cislica));
        }
        Hostitel.pockat();
        // The new PIN 5678 leads straight to the account screen.
        assertEquals(ActivityDochodkovyUcet.class.getName(), shadowOf(prihlasenie).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nespravnySucasnyPinZmenuOdmietne() throws Exception
    {
        ActivityZmenaPin zmena = otvoritModul("Zmena PIN", ActivityZmenaPin.class);
        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_jedna, "5678");
        zadat(zmena, R.id.definovanie_poziadavky__novy_pin_kod_dva, "5678");
        // The wrong current PIN 4321 is refused. The pager stays on page 1, the field stays
        // enabled for another try, and the stored PIN stays 1234.
        EditText pin = zadat(zmena, R.id.autorizacia_poziadavky__pin_kod, "4321");

        assertEquals(1, ((ViewPager) zmena.findViewById(R.id.zmena_pin__activity__customViewPager)).getCurrentItem());
        assertTrue(pin.isEnabled());
        assertEquals("Nesprávny PIN kód.", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("1234", pinKod());
    }

    @Test
    public void prihlasovanieOdtlackomVypnute() throws Exception
    {
        // the phone has fingerprint login on
        ShadowFingerprintManager snimacOdtlackov = Hostitel.snimacOdtlackovPrstov(context);
        // The fingerprint shadow is taken before the phone is activated, and the next line
        // confirms the server record starts with fingerprint login allowed.
        Hostitel.aktivovanaAplikacia(context, server.device(TELEFON), "1234");
        assertTrue(server.device(TELEFON).fingerprintAllowed());
        ActivitySnimacOdtlackovPrstov snimac = otvoritModul("Prihlasovanie odtlačkom prsta", ActivitySnimacOdtlackovPrstov.class);
        // The sequence is the permission control, then continue, then the PIN. After it the pager
        // is on its last page 2 and the server holds the permission off.
        snimac.findViewById(R.id.definovanie_poziadavky__povolenie_pouzivania_snimacu_odtlackov_prstov).performClick();
        snimac.findViewById(R.id.definovanie_poziadavky__pokracovat).performClick();
        zadat(snimac, R.id.autorizacia_poziadavky__pin_kod, "1234");

        assertEquals(2, ((ViewPager) snimac.findViewById(R.id.snimac_odtlackov_prstov__activity__customViewPager)).getCurrentItem());
        assertFalse(server.device(TELEFON).fingerprintAllowed());
        // Both the server's fingerprintAllowed and the raw stored field, the string "0", are
        // checked.
        assertEquals("0", server.device(TELEFON).data().getString("povolenie_snimacu_odtlackov_prstov"));

        // the fingerprint login asks for the permission again
        ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie = otvoritPrihlasenie(
                R.id.prihlasenie_snimacom_odtlackov_prstov__prihlasit_snimacom_odtlackov_prstov__CardView, ActivityPrihlasenieSnimacomOdtlackovPrstov.class);
        // The shadow reports a successful scan, yet the login stops on page 2 and
        // "autentifikovany" stays false. With getBoolean's default of false, a missing key passes
        // too.
        snimacOdtlackov.authenticationSucceeds();
        Hostitel.pockat();
        assertEquals(2, ((ViewPager) prihlasenie.findViewById(R.id.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity__customViewPager)).getCurrentItem());
        assertFalse(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
    }

    @Test
    public void deaktivaciaZariadeniaZoZoznamu() throws Exception
    {
        // Three devices are listed, and child 2 is the phone whose model and platform are checked
        // next.
        ActivityMojeAplikacie aplikacie = otvoritModul("Moje aplikácie", ActivityMojeAplikacie.class);
        ListView zoznam = aplikacie.findViewById(android.R.id.list);
        assertEquals(3, zoznam.getCount());
        View telefon = zoznam.getChildAt(2);
        assertEquals("SM-A546B (a54xnseea)", ((TextView) telefon.findViewById(R.id.moje_aplikacie__model_zariadenia)).getText().toString());
        assertEquals("Android 14 (34)", ((TextView) telefon.findViewById(R.id.moje_aplikacie__platforma_operacneho_systemu)).getText().toString());

        // The deactivate button only opens a confirmation, and its positive button sends the
        // request.
        telefon.findViewById(R.id.moje_aplikacie__deaktivovat_aplikaciu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hostitel.pockat();
        // prekreslit lets the list lay out again so the count drops from 3 to 2.
        prekreslit();

        assertEquals(2, zoznam.getCount());
        assertEquals(View.GONE, aplikacie.findViewById(R.id.bezpecnost__moje_aplikacie__activity__linearLayoutCompatNahravam).getVisibility());
        // Only the phone is deactivated, and the tablet the app runs on stays active.
        assertFalse(server.device(TELEFON).isActive());
        assertTrue(server.device(TABLET).isActive());
    }

    private ActivityBezpecnost otvoritBezpecnost() throws Exception
    {
        // Built without an intent, unlike zoznamModulov, which follows the drawer's intent.
        ActivityBezpecnost bezpecnost = Robolectric.buildActivity(ActivityBezpecnost.class).setup().get();
        Hostitel.pockat();
        prekreslit();
        return bezpecnost;
    }

    /** Taps the security menu's card of this name and starts the screen it opens. */
    private <T extends Activity> T otvoritModul(String nazovModulu, Class<T> trieda) throws Exception
    {
        ActivityBezpecnost bezpecnost = otvoritBezpecnost();
        ListView zoznam = bezpecnost.findViewById(android.R.id.list);
        // The loop starts at row 1, so row 0 is never matched. It goes over laid-out children,
        // which is why otvoritBezpecnost ends with prekreslit.
        for (int i = 1; i < zoznam.getChildCount(); i++)
        {
            if (nazov(zoznam, i).equals(nazovModulu))
            {
                // The card view inside the row takes the click, not the row itself.
                zoznam.getChildAt(i).findViewById(R.id.bezpecnost__karta_modulu).performClick();
            }
        }
        // If no name matched, no intent was started, getNextStartedActivity returns null and
        // getComponent throws.
        Intent intent = shadowOf(bezpecnost).getNextStartedActivity();
        assertEquals(trieda.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent so its extras reach the opened screen.
        T activity = Robolectric.buildActivity(trieda, intent).setup().get();
        Hostitel.pockat();
        prekreslit();
        return activity;
    }

    /** The start screen, its login page with this card, then the login screen the card opens. */
    private <T extends Activity> T otvoritPrihlasenie(int karta, Class<T> trieda) throws Exception
    {
        ActivityZakladnaObrazovka zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup().get();
        Hostitel.pockat();
        // The fingerprint card is reached only after selecting tab 1 and laying out again, while
        // the PIN card is clicked on the tab shown at start.
        if (trieda == ActivityPrihlasenieSnimacomOdtlackovPrstov.class)
        {
            ((TabLayout) zakladna.findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_TabLayout)).getTabAt(1).select();
            prekreslit();
        }
        zakladna.findViewById(karta).performClick();
        T activity = Robolectric.buildActivity(trieda, shadowOf(zakladna).getNextStartedActivity()).setup().get();
        Hostitel.pockat();
        return activity;
    }

    /**
     * setText fires the field's text listeners as typing would. The field is returned so callers
     * can check whether it is still enabled.
     */
    private static EditText zadat(Activity activity, int id, String text) throws Exception
    {
        EditText pole = activity.findViewById(id);
        pole.setText(text);
        Hostitel.pockat();
        prekreslit();
        return pole;
    }

    private String pinKod()
    {
        // The app's own "msporitel" database is opened in the application context to read what the
        // change stored.
        SQLiteDatabase db = context.openOrCreateDatabase("msporitel", Context.MODE_PRIVATE, null);
        try (Cursor cursor = db.rawQuery("SELECT pin_kod FROM konto_sporitela", null))
        {
            // Reads pin_kod from the last row the query returns.
            cursor.moveToLast();
            return cursor.getString(0);
        }
        finally
        {
            // The cursor is closed by the try-with-resources first, then finally closes the
            // database.
            db.close();
        }
    }

    /**
     * riadok is a child index among the laid-out rows, not an adapter position.
     */
    private static String nazov(ListView zoznam, int riadok)
    {
        return ((TextView) zoznam.getChildAt(riadok).findViewById(R.id.bezpecnost__nazov_modulu)).getText().toString();
    }

    /** Lets the clock run past animations and delayed posts so the views are laid out again. */
    private static void prekreslit()
    {
        // Advances the main looper's clock by 500 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
