/*
 * Tests PIN login from the start screen's PIN card against a freshly started server, with the app
 * activated on one registered device. otvoritPrihlaseniePinom builds the start screen, taps the
 * card and builds the login activity from the queued intent; zadatPin types a PIN into the field.
 * A correct PIN must start the account screen, finish the login screen and store the authenticated
 * flag and the saver name in shared preferences. A wrong PIN must leave all of that unchanged and
 * allow a new try. The device key and both helpers are package-visible, and the inactivity and
 * fingerprint tests reuse the key and zadatPin.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZakladnaObrazovka.PrihlaseniePinom.ActivityPrihlaseniePinom;

/** PIN login from the start screen's PIN card, on an app activated on JÁN NOVÁK's tablet with the PIN 2580. */
@RunWith(RobolectricTestRunner.class)
public class PrihlaseniePinomTest
{
    /**
     * Device key shared with OdhlasenieZDovoduNecinnostiTest and
     * PrihlasenieSnimacomOdtlackovPrstovTest, both of which activate the app on it with the same
     * PIN.
     */
    static final String TABLET = "5c3f0e2a9b7d41c68e0a1f2b3c4d5e6f";

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        Hostitel.aktivovanaAplikacia(context, server.device(TABLET), "2580");
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    /** The start screen, then its PIN card. */
    static ActivityPrihlaseniePinom otvoritPrihlaseniePinom() throws Exception
    {
        ActivityZakladnaObrazovka zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup().get();
        Hostitel.pockat();
        zakladna.findViewById(R.id.prihlasenie_pinom__prihlasit_pinom__CardView).performClick();
        Intent intent = shadowOf(zakladna).getNextStartedActivity();
        ActivityPrihlaseniePinom prihlasenie = Robolectric.buildActivity(ActivityPrihlaseniePinom.class, intent).setup().get();
        Hostitel.pockat();
        return prihlasenie;
    }

    /** Types the PIN digit by digit and waits for the reply. */
    static void zadatPin(EditText pole, String pin) throws Exception
    {
        for (char cislica : pin.toCharArray())
        {
            // append rather than setText, so each digit reaches the field as a separate edit, as
            // typing would.
            pole.append(String.valueOf(cislica));
        }
        Hostitel.pockat();
    }

    @Test
    public void spravnyPinOtvoriDochodkovyUcet() throws Exception
    {
        ActivityPrihlaseniePinom prihlasenie = otvoritPrihlaseniePinom();
        zadatPin(prihlasenie.findViewById(R.id.zakladna_obrazovka__prihlasenie_pinom__activity__pin_kod), "2580");

        Intent intent = shadowOf(prihlasenie).getNextStartedActivity();
        assertEquals(ActivityDochodkovyUcet.class.getName(), intent.getComponent().getClassName());
        assertTrue(prihlasenie.isFinishing());
        // The login shows up only in shared preferences, under autentifikovany and meno_sporitela.
        assertTrue(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
        assertEquals("JÁN NOVÁK", context.getSharedPreferences("msporitel__dochodkovy_ucet", 0).getString("meno_sporitela", null));
    }

    @Test
    public void nespravnyPinJeOdmietnuty() throws Exception
    {
        ActivityPrihlaseniePinom prihlasenie = otvoritPrihlaseniePinom();
        EditText pole = prihlasenie.findViewById(R.id.zakladna_obrazovka__prihlasenie_pinom__activity__pin_kod);
        zadatPin(pole, "1111");

        assertNull(shadowOf(prihlasenie).getNextStartedActivity());
        assertFalse(prihlasenie.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nesprávny PIN kód.", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // A wrong PIN clears the field and keeps it enabled, so another PIN can be typed at once.
        assertEquals("", pole.getText().toString());
        assertTrue(pole.isEnabled());
        assertFalse(context.getSharedPreferences("msporitel__zakladna_obrazovka", 0).getBoolean("autentifikovany", false));
    }
}
