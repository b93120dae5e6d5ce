/*
 * Checks the inactivity logout by walking the real activity lifecycle: start screen, PIN login,
 * account screen, then a stop and a restart of the account screen with LogoutTimer's stored moment
 * moved past the limit. The controllers are paused, started and stopped in the order Android uses
 * when one activity replaces another, so each screen's callbacks run as they would on a device. It
 * uses the same device key and PIN as PrihlaseniePinomTest and reuses its PIN-entry helper.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;

/** After a PIN login the saver leaves the account screen for more than 120 s; coming back logs him out. */
@RunWith(RobolectricTestRunner.class)
public class OdhlasenieZDovoduNecinnostiTest
{
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        Hostitel.aktivovanaAplikacia(context, server.device(PrihlaseniePinomTest.TABLET), "2580");
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    /** Moves the moment the app was last left (LogoutTimer's clock, in seconds) this far into the past. */
    private static void uplynulo(long sekund) throws Exception
    {
        // lLastTimestamp is a private static long, hence null as the instance; subtracting sekund
        // makes the last leaving look that many seconds older.
        Field casovac = LogoutTimer.class.getDeclaredField("lLastTimestamp");
        casovac.setAccessible(true);
        casovac.setLong(null, casovac.getLong(null) - sekund);
    }

    @Test
    public void poNecinnostiSaUcetZatvori() throws Exception
    {
        ActivityController<ActivityZakladnaObrazovka> zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup();
        Hostitel.pockat();
        zakladna.get().findViewById(R.id.prihlasenie_pinom__prihlasit_pinom__CardView).performClick();
        ActivityController<ActivityPrihlaseniePinom> prihlasenie = Robolectric.buildActivity(ActivityPrihlaseniePinom.class, shadowOf(zakladna.get()).getNextStartedActivity());
        // The order mirrors Android's: the old screen pauses, the new one is created and resumed,
        // and only then does the old one stop.
        zakladna.pause();
        prihlasenie.setup();
        zakladna.stop();
        Hostitel.pockat();
        PrihlaseniePinomTest.zadatPin(prihlasenie.get().findViewById(R.id.zakladna_obrazovka__prihlasenie_pinom__activity__pin_kod), "2580");
        Intent intent = shadowOf(prihlasenie.get()).getNextStartedActivity();
        ActivityController<ActivityDochodkovyUcet> ucet = Robolectric.buildActivity(ActivityDochodkovyUcet.class, intent).setup();
        // The login screen is torn down once the account screen is up, as it would be after
        // finishing.
        prihlasenie.pause().stop().destroy();
        Hostitel.pockat();
        assertFalse(ucet.get().isFinishing());

        ucet.pause().stop();
        // 121 seconds is one past the 120 s limit the test targets, so the restart must trigger
        // the logout.
        uplynulo(121);
        ucet.restart().resume();

        assertTrue(ucet.get().isFinishing());
        assertEquals("Z dôvodu nečinnosti bola aplikácia ukončená.", ShadowToast.getTextOfLatestToast());
        ucet.pause().stop().destroy();
        // Returning to the start screen must find the authenticated flag cleared.
        zakladna.restart().resume();
        assertFalse(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
    }
}
