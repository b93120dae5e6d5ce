/*
 * Checks that the start screen's menu opens a bottom sheet whose demo card starts the account
 * screen for the demo saver. The server is started for each test, and no app activation comes
 * before the start screen. After the tap, the test reads the queued intent and the saver name
 * stored in msporitel__dochodkovy_ucet, which must equal the demo saver's name on the server.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;

@RunWith(RobolectricTestRunner.class)
public class DemoVerziaTest
{
    private StandInServer server;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void demoVerziaOtvoriDochodkovyUcet() throws Exception
    {
        ActivityZakladnaObrazovka activity = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup().get();
        activity.findViewById(R.id.zakladna_obrazovka__activity__menu).performClick();
        // The menu is a BottomSheetDialog; the cast fails the test if some other dialog was shown
        // last.
        BottomSheetDialog menu = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menu__demo_verzia__CardView).performClick();
        Hostitel.pockat();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDochodkovyUcet.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.demoSaver().name(), activity.getSharedPreferences("msporitel__dochodkovy_ucet", 0).getString("meno_sporitela", null));
    }
}
