/*
 * Tests fingerprint login from the start screen's second tab against a freshly started server,
 * using the Robolectric fingerprint-manager shadow from Hostitel.snimacOdtlackovPrstov so each
 * test can make a scan succeed or fail. otvoritPrihlasenie activates the app on a given device key
 * with PIN 2580, selects the fingerprint tab, taps its card and builds the login activity from the
 * queued intent. A device already allowed logs in on the first successful scan. A device not yet
 * allowed goes through a permission page and a PIN page, after which the server records the
 * permission. A failed scan leaves the saver logged out and offers PIN login instead.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.CustomViewPager;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlasenieSnimacomOdtlackovPrstov.ActivityPrihlasenieSnimacomOdtlackovPrstov;

/**
 * Fingerprint login from the start screen's fingerprint page, on a device with a reader: JÁN NOVÁK's phone has it
 * allowed on the server, his tablet not yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PrihlasenieSnimacomOdtlackovPrstovTest
{
    /**
     * Device key already allowed for fingerprint login on the server, unlike
     * PrihlaseniePinomTest.TABLET.
     */
    private static final String TELEFON = "a7e41c2d9f3b48e6b05d1c8e2f4a6b9d";

    private StandInServer server;
    /**
     * Shadow of the fingerprint manager; tests call it to make a scan succeed or fail.
     */
    private ShadowFingerprintManager snimac;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        snimac = Hostitel.snimacOdtlackovPrstov(context);
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    /** The start screen of an app activated on this device, its fingerprint tab, then the card on it. */
    private ActivityPrihlasenieSnimacomOdtlackovPrstov otvoritPrihlasenie(String aplikacnyKluc) throws Exception
    {
        // Activation comes first, before the start screen is built.
        Hostitel.aktivovanaAplikacia(context, server.device(aplikacnyKluc), "2580");
        ActivityZakladnaObrazovka zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup().get();
        Hostitel.pockat();
        TabLayout karty = zakladna.findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_TabLayout);
        // Tab index 1 is the fingerprint tab; idling the looper lets the pager settle on its page
        // before the card is clicked.
        karty.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        zakladna.findViewById(R.id.prihlasenie_snimacom_odtlackov_prstov__prihlasit_snimacom_odtlackov_prstov__CardView).performClick();
        Intent intent = shadowOf(zakladna).getNextStartedActivity();
        ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie = Robolectric.buildActivity(ActivityPrihlasenieSnimacomOdtlackovPrstov.class, intent).setup().get();
        Hostitel.pockat();
        return prihlasenie;
    }

    private void overitPrihlasenie(ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie)
    {
        // Consumes the queued intent, so this check can be made only once per login activity.
        Intent intent = shadowOf(prihlasenie).getNextStartedActivity();
        assertEquals(ActivityDochodkovyUcet.class.getName(), intent.getComponent().getClassName());
        assertTrue(prihlasenie.isFinishing());
        assertTrue(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
        assertEquals("JÁN NOVÁK", context.getSharedPreferences("msporitel__dochodkovy_ucet", 0).getString("meno_sporitela", null));
    }

    @Test
    public void povolenyOdtlacokPrihlasi() throws Exception
    {
        ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie = otvoritPrihlasenie(TELEFON);
        TextView sprievodnyText = prihlasenie.findViewById(R.id.overenie_odtlacok_prsta__sprievodny_text);
        assertEquals("Podržte svoj prst na snímači odtlačkov prstov.", sprievodnyText.getText().toString());
        snimac.authenticationSucceeds();
        Hostitel.pockat();

        overitPrihlasenie(prihlasenie);
    }

    @Test
    public void odtlacokSaPovoliPinom() throws Exception
    {
        ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie = otvoritPrihlasenie(PrihlaseniePinomTest.TABLET);
        snimac.authenticationSucceeds();
        Hostitel.pockat();

        CustomViewPager stranky = prihlasenie.findViewById(R.id.zakladna_obrazovka__prihlasenie_snimacom_odtlackov_prstov__activity__customViewPager);
        // The scan succeeded, but the device is not yet allowed, so the flow moves to page 2
        // instead of logging in.
        assertEquals(2, stranky.getCurrentItem());
        prihlasenie.findViewById(R.id.definovanie_poziadavky__povolenie_pouzivania_snimacu_odtlackov_prstov).performClick();
        prihlasenie.findViewById(R.id.definovanie_poziadavky__pokracovat).performClick();
        // idle() runs the posted page change before the pager's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, stranky.getCurrentItem());
        PrihlaseniePinomTest.zadatPin(prihlasenie.findViewById(R.id.autorizacia_poziadavky__pin_kod), "2580");

        overitPrihlasenie(prihlasenie);
        // The server now records the tablet as allowed, the same state TELEFON starts in.
        assertTrue(server.device(PrihlaseniePinomTest.TABLET).fingerprintAllowed());
    }

    @Test
    public void nerozpoznanyOdtlacokPonuknePin() throws Exception
    {
        ActivityPrihlasenieSnimacomOdtlackovPrstov prihlasenie = otvoritPrihlasenie(TELEFON);
        snimac.authenticationFails();

        // A failed scan leaves the authenticated flag unset and keeps the screen open for the PIN
        // alternative.
        assertFalse(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
        prihlasenie.findViewById(R.id.overenie_odtlacok_prsta__prihlasenie_pinom_akcia).performClick();
        // The PIN action finishes this screen and starts the PIN login screen in its place.
        assertTrue(prihlasenie.isFinishing());
        assertEquals(ActivityPrihlaseniePinom.class.getName(), shadowOf(prihlasenie).getNextStartedActivity().getComponent().getClassName());
    }
}
