/*
 * Drives the activation wizard and both password-recovery screens under Robolectric against a test
 * server that each test starts and stops. Helpers type into fields and tap buttons, each followed
 * by Hostitel.pockat(), and read the current page from the wizard's or the post-recovery screen's
 * pager. A started screen is built from the Intent the app actually fired, so its extras reach it.
 * The wizard's controller is kept in sprievodca so that recovery tests can pause and resume it
 * afterwards and check where it carries on.
 */
package sk.talnebex.dochodok.AktivaciaAplikacie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaEmailom.ActivityObnovenieHeslaEmailom;
import sk.talnebex.dochodok.AktivaciaAplikacie.ObnovenieHeslaPostou.ActivityObnovenieHeslaPostou;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.ZakladnaObrazovka.ActivityZakladnaObrazovka;

/** Activation from the start screen and password recovery (Robolectric has no fingerprint sensor: 5 wizard pages). */
@RunWith(RobolectricTestRunner.class)
public class AktivaciaAplikacieTest
{
    /**
     * Birth numbers of the two savers used here. KOVACOVA's wizard page hides the e-mail recovery
     * link, as asserted below, and her password is "Kvetina_1962" until she recovers it.
     */
    private static final String NOVAK = "850315/1239";
    private static final String KOVACOVA = "625722/4127";

    private StandInServer server;
    /**
     * Built lazily by zadatRodneCislo, or by the first test from the start screen's intent.
     * obnovitHeslo pauses and resumes it at the end.
     */
    private ActivityController<ActivityAktivaciaAplikacie> sprievodca;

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
    public void aktivaciaUloziKontoAUkazePrihlasenie() throws Exception
    {
        // Starts from the start screen so that the wizard is the one its activation card launches.
        // It is stored in sprievodca before zadatRodneCislo would build its own.
        ActivityController<ActivityZakladnaObrazovka> zakladna = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup();
        zakladna.get().findViewById(R.id.aktivacia_aplikacie__aktivovat_aplikaciu__CardView).performClick();
        sprievodca = otvorit(zakladna.get(), ActivityAktivaciaAplikacie.class);

        ActivityAktivaciaAplikacie aa = zadatRodneCislo(NOVAK);
        napisat(aa, R.id.overenie_rodneho_cisla__heslo, "Sporenie_2024");
        klik(aa, R.id.overenie_rodneho_cisla__overit);
        napisat(aa, R.id.zadanie_pin__pin_kod_jedna, "4321");
        napisat(aa, R.id.vytvorenie_konta__pin_kod_dva, "4321");
        // After the birth number (page 0), the password (1) and two PIN entries, the wizard stands
        // on its final page, 4.
        assertEquals(4, strana(aa));
        klik(aa, R.id.ukoncenie_aktivacie_aplikacie__pokracovat);
        assertTrue(aa.isFinishing());

        // Pausing and resuming makes the start screen read its data again, now with the stored
        // account.
        zakladna.pause().resume();
        Hostitel.pockat();
        // Reads the account the app saved. The last row of konto_sporitela must hold the
        // encryption key the server issued for that application key, must belong to NOVAK, and
        // must keep the PIN that was typed.
        SQLiteDatabase db = aa.openOrCreateDatabase("msporitel", 0, null);
        try (Cursor konto = db.rawQuery("SELECT aplikacny_kluc, sifrovaci_kluc, pin_kod FROM konto_sporitela", null))
        {
            assertTrue(konto.moveToLast());
            assertEquals(server.device(konto.getString(0)).encryptionKey(), konto.getString(1));
            assertEquals(NOVAK, server.device(konto.getString(0)).saver().birthNumber());
            assertEquals("4321", konto.getString(2));
        }
        db.close();
        // With an account stored, the start screen shows the login pager and the saver's name.
        assertEquals(View.VISIBLE, zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__prihlasenie_customViewPager).getVisibility());
        assertEquals("JÁN NOVÁK", ((TextView) zakladna.get().findViewById(R.id.zakladna_obrazovka__activity__meno_sporitela)).getText().toString());
    }

    @Test
    public void nespravneHesloJeOdmietnute() throws Exception
    {
        ActivityAktivaciaAplikacie aa = zadatRodneCislo(NOVAK);
        napisat(aa, R.id.overenie_rodneho_cisla__heslo, "Sporenie_2025");
        klik(aa, R.id.overenie_rodneho_cisla__overit);

        // A wrong password keeps the wizard on page 1 and shows the server's rejection.
        assertEquals(1, strana(aa));
        assertTrue(textDialogu().contains("heslo nie je správne"));
    }

    @Test
    public void obnovenieHeslaEmailom() throws Exception
    {
        ActivityAktivaciaAplikacie aa = zadatRodneCislo(NOVAK);
        klik(aa, R.id.overenie_rodneho_cisla__obnovenie_hesla_emailom);
        obnovitHeslo(otvorit(aa, ActivityObnovenieHeslaEmailom.class).get(), NOVAK);
    }

    @Test
    public void obnovenieHeslaPostou() throws Exception
    {
        ActivityAktivaciaAplikacie aa = zadatRodneCislo(KOVACOVA);
        // KOVACOVA can only recover her password by post.
        assertEquals(View.GONE, aa.findViewById(R.id.overenie_rodneho_cisla__obnovenie_hesla_emailom).getVisibility());
        klik(aa, R.id.overenie_rodneho_cisla__obnovenie_hesla_postou);
        obnovitHeslo(otvorit(aa, ActivityObnovenieHeslaPostou.class).get(), KOVACOVA);
    }

    @Test
    public void nespravnyKodZListuJeOdmietnuty() throws Exception
    {
        ActivityAktivaciaAplikacie aa = zadatRodneCislo(KOVACOVA);
        klik(aa, R.id.overenie_rodneho_cisla__obnovenie_hesla_postou);
        ActivityObnovenieHeslaPostou obnovenie = otvorit(aa, ActivityObnovenieHeslaPostou.class).get();
        String kod = server.issuedCode(KOVACOVA);
        // Picks any code other than the issued one: "654321" if the server issued "123456",
        // otherwise "123456". Typing six characters submits the code at once.
        napisat(obnovenie, R.id.overenie_rodneho_cisla__overovaci_kod, kod.equals("123456") ? "654321" : "123456");

        assertEquals(0, strana(obnovenie));
        assertTrue(textDialogu().contains("overovací kód nie je platný"));
        // The rejected attempt leaves the issued code and the old password unchanged.
        assertEquals(kod, server.issuedCode(KOVACOVA));
        assertEquals("Kvetina_1962", server.saver(KOVACOVA).password());
    }

    /** The code "sent" by the server, a new password, done; the wizard then submits that password by itself. */
    private void obnovitHeslo(Activity obnovenie, String rodneCislo) throws Exception
    {
        // The code the server issued for this saver, typed in full so that the page submits it.
        napisat(obnovenie, R.id.overenie_rodneho_cisla__overovaci_kod, server.issuedCode(rodneCislo));
        // "Nove_Heslo77" meets every local rule: 12 characters, lower and upper case, two digits
        // and "_".
        napisat(obnovenie, R.id.vytvorenie_hesla__heslo, "Nove_Heslo77");
        klik(obnovenie, R.id.vytvorenie_hesla__vytvorit);
        // the new password reaches the wizard without being written to the preference files
        assertFalse(obnovenie.getSharedPreferences("msporitel__aktivacia_aplikacie", 0).getAll().containsValue("Nove_Heslo77"));
        // The final page's button closes the recovery screen.
        klik(obnovenie, R.id.ukoncenie_obnovenia_hesla__pokracovat);
        assertTrue(obnovenie.isFinishing());
        assertEquals("Nove_Heslo77", server.saver(rodneCislo).password());

        // After resuming, the wizard stands on page 2, past its password page (1), although no
        // password was typed into it.
        sprievodca.pause().resume();
        Hostitel.pockat();
        assertEquals(2, strana(sprievodca.get()));
    }

    /** Opens the wizard and passes its first page with this birth number. */
    private ActivityAktivaciaAplikacie zadatRodneCislo(String rodneCislo) throws Exception
    {
        // Reused when a test has already built the wizard, so the first test keeps the one started
        // from the start screen.
        if (sprievodca == null)
        {
            sprievodca = Robolectric.buildActivity(ActivityAktivaciaAplikacie.class).setup();
        }
        napisat(sprievodca.get(), R.id.zadanie_rodneho_cisla__rodne_cislo, rodneCislo);
        klik(sprievodca.get(), R.id.zadanie_rodneho_cisla__pokracovat);
        assertEquals(1, strana(sprievodca.get()));
        return sprievodca.get();
    }

    /** The screen that the app started from this one, brought up as Android would. */
    private static <T extends Activity> ActivityController<T> otvorit(Activity odkial, Class<T> trieda)
    {
        // Takes the Intent that the given activity started last. The class check fails the test if
        // the app opened a different screen.
        Intent intent = shadowOf(odkial).getNextStartedActivity();
        assertEquals(trieda.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(trieda, intent).setup();
    }

    private static void napisat(Activity activity, int id, String text) throws Exception
    {
        ((EditText) activity.findViewById(id)).setText(text);
        Hostitel.pockat();
    }

    private static void klik(Activity activity, int id) throws Exception
    {
        // performClick returns false when the view has no click listener, so a button that does
        // nothing fails the test.
        assertTrue(activity.findViewById(id).performClick());
        Hostitel.pockat();
    }

    private static int strana(Activity activity)
    {
        // Picks the pager by screen type: the wizard's pager for ActivityAktivaciaAplikacie, and
        // the post-recovery screen's pager for any other activity.
        return ((ViewPager) activity.findViewById(activity instanceof ActivityAktivaciaAplikacie
                ? R.id.aktivacia_aplikacie__activity__customViewPager : R.id.obnovenie_hesla_postou__activity__customViewPager)).getCurrentItem();
    }

    private static String textDialogu()
    {
        // Message text of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
