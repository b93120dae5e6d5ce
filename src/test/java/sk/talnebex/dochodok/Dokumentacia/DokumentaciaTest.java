package sk.talnebex.dochodok.Dokumentacia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

/** A logged-in saver asks for a document by e-mail (the choices as the account screen's drawer stores them). */
@RunWith(RobolectricTestRunner.class)
public class DokumentaciaTest
{
    private StandInServer server;
    private Saver novak;
    private ActivityDokumentacia activity;

    @Before
    public void otvoritDokumentaciu() throws Exception
    {
        server = Hostitel.spustitServer();
        // The logout timer is static state, so it is reset to keep a timestamp from an earlier
        // test out of this one.
        LogoutTimer.resetTimestamp();
        novak = server.saver("850315/1239");
        Context context = RuntimeEnvironment.getApplication();
        Hostitel.aktivovanaAplikacia(context, novak.devices().get(0), "1234");
        Hostitel.prihlaseny(context);
        // commit() writes synchronously, so the choices are stored before the activity below reads
        // them.
        context.getSharedPreferences("msporitel__dokumentacia", Context.MODE_PRIVATE).edit()
                .putString("email", novak.email())
                .putString("druh_dokumentu", "Mimoriadny výpis;Ročný výpis;Žiadosť o zmenu zmluvy")
                .putString("obdobie_od", "01.01.2024;01.07.2024")
                .putString("obdobie_do", "30.06.2024;31.12.2024")
                .putString("rok", "2023;2024")
                .putString("zaznam", "false")
                .commit();
        // setup() takes the activity to resumed, and pockat lets its background requests finish
        // before any view is touched.
        activity = Robolectric.buildActivity(ActivityDokumentacia.class).setup().get();
        Hostitel.pockat();
        // Item 0 of the type list is "Mimoriadny výpis", and choosing it must move the wizard to
        // the period page.
        vybrat(R.id.druh_dokumentu__druh, 0);
        assertEquals(1, strana());
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void mimoriadnyVypisZaslanyNaEmail() throws Exception
    {
        // Start item 0 is "01.01.2024" and end item 1 is "31.12.2024", the same values the request
        // must carry below.
        vybrat(R.id.zaznam_obdobie_rok_dokumentu__obdobie_od__text, 0);
        vybrat(R.id.zaznam_obdobie_rok_dokumentu__obdobie_do__text, 1);
        assertEquals(2, strana());
        TextView email = activity.findViewById(R.id.zaslanie_dokumentu__email);
        // The e-mail field is filled from the "email" preference written in the setup.
        assertEquals(novak.email(), email.getText().toString());

        activity.findViewById(R.id.zaslanie_dokumentu__zaslat).performClick();
        // Sending is a background request, so the page and the server data are checked only after
        // it settles.
        Hostitel.pockat();

        assertEquals(3, strana());
        // The first element of the request array is the request sent by this test.
        JSONObject poziadavka = novak.data().getJSONArray("dokumentacia_poziadavky").getJSONObject(0);
        assertEquals("Mimoriadny výpis", poziadavka.getString("druh_dokumentu"));
        assertEquals("01.01.2024", poziadavka.getString("obdobie_od"));
        assertEquals("31.12.2024", poziadavka.getString("obdobie_do"));
        assertEquals("jan.novak@posta.test", poziadavka.getString("email"));
        activity.findViewById(R.id.ukoncenie_dokumentu__pokracovat).performClick();
        // Continuing from the closing page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void obdobieKonciacePredZaciatkomOdmietnute() throws Exception
    {
        // Start item 1 is "01.07.2024" and end item 0 is "30.06.2024", an end before the start.
        vybrat(R.id.zaznam_obdobie_rok_dokumentu__obdobie_od__text, 1);
        vybrat(R.id.zaznam_obdobie_rok_dokumentu__obdobie_do__text, 0);
        Hostitel.pockat();

        // The rejected pair keeps the wizard on the period page and empties both period fields.
        assertEquals(1, strana());
        assertEquals("", ((TextView) activity.findViewById(R.id.zaznam_obdobie_rok_dokumentu__obdobie_od__text)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.zaznam_obdobie_rok_dokumentu__obdobie_do__text)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString().startsWith("Zvolené obdobia nespĺňajú chronologickú postupnosť."));
        // No request array at all means nothing reached the server.
        assertFalse(novak.data().has("dokumentacia_poziadavky"));
    }

    /** Taps a choice field and picks an item of its list dialog. */
    private void vybrat(int pole, int polozka)
    {
        activity.findViewById(pole).performClick();
        ListView zoznam = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter, not taken from the list's children, so the click
        // does not depend on the list having been laid out.
        zoznam.performItemClick(zoznam.getAdapter().getView(polozka, null, zoznam), polozka, polozka);
    }

    private int strana()
    {
        // Index of the wizard page now shown, counting from 0.
        return ((ViewPager) activity.findViewById(R.id.dokumentacia__activity__customViewPager)).getCurrentItem();
    }
}
