/*
 * Checks the start screen on a fresh install, where no app has been activated: it greets a new
 * saver, offers the activation card, hides the login pager and leaves an account row in the local
 * database. The server is started inside the test rather than in a @Before method, and it is
 * stopped afterwards. NATIVE graphics mode makes Robolectric render real pixels, which the
 * screenshot at the end needs.
 */
package sk.talnebex.dochodok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;
import sk.talnebex.dochodok.ZakladnaObrazovka.ActivityZakladnaObrazovka;

/** The app's start: the start screen on a fresh install (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpustenieAplikacieTest
{
    private StandInServer server;

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void cistaInstalaciaUkazeAktivaciu() throws Exception
    {
        server = Hostitel.spustitServer();
        ActivityController<ActivityZakladnaObrazovka> controller = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup();
        ActivityZakladnaObrazovka activity = controller.get();

        TextView meno = activity.findViewById(R.id.zakladna_obrazovka__activity__meno_sporitela);
        assertEquals("NOVÝ SPORITEĽ", meno.getText().toString());
        assertTrue(activity.findViewById(R.id.aktivacia_aplikacie__aktivovat_aplikaciu__CardView).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_customViewPager).getVisibility());

        // Reads the local database directly; moveToLast picks the last row of konto_sporitela,
        // whose aplikacny_kluc must hold the asserted value before any activation.
        SQLiteDatabase db = activity.openOrCreateDatabase("msporitel", 0, null);
        try (Cursor cursor = db.rawQuery("SELECT aplikacny_kluc FROM konto_sporitela", null))
        {
            assertTrue(cursor.moveToLast());
            assertEquals("0000", cursor.getString(0));
        }

        // Only checks that the returned screenshot has non-zero length.
        assertTrue(Hostitel.snimkaObrazovky(activity, "zakladna_obrazovka").length() > 0);
    }
}
