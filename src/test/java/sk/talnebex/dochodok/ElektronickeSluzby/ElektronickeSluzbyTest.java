package sk.talnebex.dochodok.ElektronickeSluzby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Saver;
import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;

/** A logged-in saver turns the monthly reports off; the PIN (1234) authorises it. */
@RunWith(RobolectricTestRunner.class)
public class ElektronickeSluzbyTest
{
    private StandInServer server;
    private JSONObject sluzby;
    private ActivityElektronickeSluzby activity;

    @Before
    public void vypnutMesacneSpravy() throws Exception
    {
        server = Hostitel.spustitServer();
        LogoutTimer.resetTimestamp();
        Saver novak = server.saver("850315/1239");
        // Kept in a field so the tests can read the server-side flags after the request; each flag
        // is a string, and monthly reports start at "1".
        sluzby = novak.data().getJSONObject("elektronicke_sluzby");
        Context context = RuntimeEnvironment.getApplication();
        Hostitel.aktivovanaAplikacia(context, novak.devices().get(0), "1234");
        Hostitel.prihlaseny(context);
        // as the account screen's drawer stores them from dochodkovy_ucet/elektronicke_sluzby__activity.php
        context.getSharedPreferences("msporitel__elektronicke_sluzby", Context.MODE_PRIVATE).edit()
                .putString("mesacne_spravy", sluzby.getString("mesacne_spravy"))
                .putString("pripisany_povinny_prispevok", sluzby.getString("pripisany_povinny_prispevok"))
                .putString("chybajuci_povinny_prispevok", sluzby.getString("chybajuci_povinny_prispevok"))
                .commit();
        activity = Robolectric.buildActivity(ActivityElektronickeSluzby.class).setup().get();
        Hostitel.pockat();
        // The tap flips the monthly-reports choice, and continuing must lead to the PIN page.
        activity.findViewById(R.id.volba_elektronickych_sluzieb__mesacne_spravy).performClick();
        activity.findViewById(R.id.volba_elektronickych_sluzieb__pokracovat).performClick();
        assertEquals(1, strana());
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void spravnyPinZmeniElektronickeSluzby() throws Exception
    {
        // Typing the PIN is enough to send the request; no button is pressed.
        zadatPin("1234");

        assertEquals(2, strana());
        // Monthly reports go from "1" to "0".
        assertEquals("0", sluzby.getString("mesacne_spravy"));
        // The two untouched flags keep "1", so only the tapped service changes.
        assertEquals("1", sluzby.getString("pripisany_povinny_prispevok"));
        assertEquals("1", sluzby.getString("chybajuci_povinny_prispevok"));
        activity.findViewById(R.id.ukoncenie_poziadavky__pokracovat).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nespravnyPinOdmietnuty() throws Exception
    {
        zadatPin("9999");

        // A wrong PIN keeps the PIN page, empties the field and shows a dialog titled with the
        // error.
        assertEquals(1, strana());
        assertEquals("", ((TextView) activity.findViewById(R.id.autorizacia_poziadavky__pin_kod)).getText().toString());
        assertEquals("Nesprávny PIN kód.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // The server-side flag keeps its starting value, so nothing was changed.
        assertEquals("1", sluzby.getString("mesacne_spravy"));
    }

    private void zadatPin(String pin) throws Exception
    {
        ((TextView) activity.findViewById(R.id.autorizacia_poziadavky__pin_kod)).setText(pin);
        // The PIN check runs in the background, so the test waits before looking at the result.
        Hostitel.pockat();
    }

    private int strana()
    {
        // Index of the page now shown, counting from 0.
        return ((ViewPager) activity.findViewById(R.id.elektronicke_sluzby__activity__customViewPager)).getCurrentItem();
    }
}
