/*
 * Tests the start screen activity under Robolectric, for an app that Hostitel has activated
 * against a StandInServer for one saver. Each test gets a new server and activation in setup, and
 * the server is stopped afterwards. The helpers build the activity and drive its deactivate,
 * contact-menu and consolidation flows by clicking views. Results are read back from three places:
 * the screen, the server's Device, and the last row of konto_sporitela in the msporitel database.
 */
package sk.talnebex.dochodok.ZakladnaObrazovka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Device;
import server.StandInServer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;

/** The start screen of an activated app: deactivation, consolidation and the contact menu. */
@RunWith(RobolectricTestRunner.class)
public class ZakladnaObrazovkaTest
{
    /**
     * Key under which StandInServer holds the saver; setup takes the first device registered for
     * it.
     */
    private static final String NOVAK = "850315/1239";

    private StandInServer server;
    private Device tablet;
    /**
     * Null until spustit builds the activity, so every test reaches it through spustit or
     * deaktivovat.
     */
    private ActivityController<ActivityZakladnaObrazovka> zakladna;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        tablet = server.saver(NOVAK).devices().get(0);
        // The app is activated before any activity is built, so the start screen opens as an
        // activated app and not on activation.
        Hostitel.aktivovanaAplikacia(RuntimeEnvironment.getApplication(), tablet, "1234");
    }

    @After
    public void zastavitServer()
    {
        // Setup starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    @Test
    public void deaktivaciaVratiAktivaciu() throws Exception
    {
        deaktivovat();

        // After confirmed deactivation, the stored application key should read "0000", the server
        // device should be inactive, and the screen should be back on the activation pager showing
        // NOVÝ SPORITEĽ.
        assertEquals("0000", stlpec("aplikacny_kluc"));
        assertFalse(tablet.isActive());
        assertEquals(View.VISIBLE, zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__aktivacia_customViewPager).getVisibility());
        assertEquals("NOVÝ SPORITEĽ", menoNaObrazovke());
    }

    @Test
    public void konsolidaciaPremenujeSporitela() throws Exception
    {
        spustit();
        assertEquals("JÁN NOVÁK", menoNaObrazovke());

        // Renaming on the server alone does not change the screen; a pause and resume of the
        // activity triggers the consolidation, and pockat runs before the name is read from both
        // the view and the database column.
        server.renameSaver(NOVAK, "JÁN NOVÁK ST.");
        zakladna.pause().resume();
        Hostitel.pockat();

        assertEquals("JÁN NOVÁK ST.", menoNaObrazovke());
        assertEquals("JÁN NOVÁK ST.", stlpec("meno_sporitela"));
    }

    @Test
    public void kontaktneMenuOtvoriTelefonEmailAWeb() throws Exception
    {
        spustit();
        Intent telefon = kontakt(R.id.menu__telefon__CardView);
        // The activity is paused and resumed between picks, as after coming back from the started
        // app, before the menu is opened again.
        zakladna.pause().resume();
        Intent email = kontakt(R.id.menu__email__CardView);
        zakladna.pause().resume();
        Intent web = kontakt(R.id.menu__web__CardView);

        assertEquals(Intent.ACTION_DIAL, telefon.getAction());
        assertEquals("tel:0900 000 000", telefon.getDataString());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:info@sporenie.example", email.getDataString());
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.sporenie.example", web.getDataString());
    }

    @Test
    public void nespravnyOdtlacokKlucovJeOdmietnuty() throws Exception
    {
        // Every konto_sporitela row gets an encryption key the server does not hold. Deactivation
        // must then show the key-mismatch message and leave both the device and the stored
        // application key as they were.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("msporitel", 0, null);
        db.execSQL("UPDATE konto_sporitela SET sifrovaci_kluc = ?", new Object[]{"0123456789abcdef0123456789abcdef01234567"});
        db.close();

        deaktivovat();

        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Kľúče aplikácie nesúhlasia"));
        assertTrue(tablet.isActive());
        assertEquals(tablet.applicationKey(), stlpec("aplikacny_kluc"));
    }

    private void spustit() throws Exception
    {
        // Robolectric's setup() takes the activity through create, start and resume and makes it
        // visible; pockat follows before any test reads the screen.
        zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup();
        Hostitel.pockat();
    }

    /** The deactivate card, then "Áno" in the confirm dialog. */
    private void deaktivovat() throws Exception
    {
        spustit();
        zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__deaktivovat_aplikaciu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends the deactivation, so pockat comes before any assertion on its
        // result.
        Hostitel.pockat();
    }

    private Intent kontakt(int karta)
    {
        zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__menu).performClick();
        // The menu is the latest dialog shown. A card click must close it, and
        // getNextStartedActivity removes the started intent from the shadow's queue, so each pick
        // yields its own intent.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(karta).performClick();
        assertFalse(menu.isShowing());
        return shadowOf(zakladna.get()).getNextStartedActivity();
    }

    private String menoNaObrazovke()
    {
        return ((TextView) zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__meno_sporitela)).getText().toString();
    }

    private String stlpec(String nazov)
    {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("msporitel", 0, null);
        // The column name is joined into the SQL text, so only fixed column names from these tests
        // are passed in.
        try (Cursor konto = db.rawQuery("SELECT " + nazov + " FROM konto_sporitela", null))
        {
            // Reads the last row; the assertion fails on an empty table instead of letting
            // getString throw. Only the cursor is closed by the try block.
            assertTrue(konto.moveToLast());
            return konto.getString(0);
        }
    }
}
