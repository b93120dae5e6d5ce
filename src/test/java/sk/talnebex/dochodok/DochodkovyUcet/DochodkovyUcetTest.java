/*
 * Tests cover the account screen for a logged-in saver and for the demo version. prihlasenyUcet
 * leaves the state a login would and builds the activity, and riadok renders one row of a chosen
 * ListFragment through its adapter. sucetKariet walks a funds tab, checking each card's value
 * against units times unit value, and sums the cards. The status row's total is then compared with
 * both tabs together. Amounts are parsed back from shown text by suma, so comparisons use small
 * tolerances. Other tests change the valuation date, which restarts the activity and stores the
 * date, and check where each drawer and options item leads.
 */
package sk.talnebex.dochodok.DochodkovyUcet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Device;
import server.Saver;
import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Bezpecnost.ActivityBezpecnost;
import sk.talnebex.dochodok.DetailZmluvy.ActivityDetailZmluvy;
import sk.talnebex.dochodok.Dokumentacia.ActivityDokumentacia;
import sk.talnebex.dochodok.ElektronickeSluzby.ActivityElektronickeSluzby;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.ObratyUctu.ActivityObratyUctu;
import sk.talnebex.dochodok.Oznamenia.ActivityOznamenia;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.VyvojUctu.ActivityVyvojUctu;
import sk.talnebex.dochodok.ZakladnaObrazovka.ActivityZakladnaObrazovka;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ActivityZiadostOZmenuZmluvyOSds;

/** The account overview: status, funds, valuation date, drawer and notifications menu. */
@RunWith(RobolectricTestRunner.class)
public class DochodkovyUcetTest
{
    private StandInServer server;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        // No device is activated here, so each test either calls prihlasenyUcet or goes through
        // the demo version.
        LogoutTimer.resetTimestamp();
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void prehladPrihlasenehoSporitela() throws Exception
    {
        Saver novak = server.saver("850315/1239");
        ActivityDochodkovyUcet activity = prihlasenyUcet(novak);

        // Row 0 of the status fragment holds the valuation date and the totals.
        View stav = riadok(activity, ActivityDochodkovyUcet.StavUctuFragment.class, 0);
        assertEquals("Ku dňu: 30.11.2026", text(stav, R.id.stav_uctu__datum_ocenenia));
        // the value is the sum of the fund cards of both tabs, each card its units times the unit value
        double fondy = sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuPovinnePrispevkyFragment.class, "povinne")
                + sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuDobrovolnePrispevkyFragment.class, "dobrovolne");
        // The cards and the total are each shown rounded, so the sum of several rounded card
        // values may differ from the shown total. This is why the tolerance is looser than the
        // per-card 0.005.
        assertEquals(fondy, suma(text(stav, R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena)), 0.02);
        // the turnovers credited in the period up to the valuation date (those of 10.12.2026 come later)
        double obraty = 0;
        JSONArray stored = novak.data().getJSONArray("obraty");
        for (int i = 0; i < stored.length(); i++)
        {
            // Entries credited on the later date named above add 0, and every other entry adds its
            // "ciastka".
            obraty += stored.getJSONObject(i).getString("datum_pripisania").equals("10.12.2026") ? 0 : stored.getJSONObject(i).getDouble("ciastka");
        }
        assertEquals(obraty, suma(text(stav, R.id.stav_uctu__sucet_obratov_ciastka_a_mena)), 0.005);
        assertEquals(novak.name(), ((TextView) activity.findViewById(R.id.hlavne_menu__meno_sporitela)).getText().toString());

        // a tapped card shows its details
        View karta = riadok(activity, ActivityDochodkovyUcet.FondyUctuPovinnePrispevkyFragment.class, 1);
        karta.findViewById(R.id.fondy_uctu_povinne_prispevky__karta).performClick();
        // Clicking a card makes its detail section visible.
        assertEquals(View.VISIBLE, karta.findViewById(R.id.fondy_uctu_povinne_prispevky__viac_udajov).getVisibility());
    }

    @Test
    public void prehladDemoVerzie() throws Exception
    {
        // The demo version starts from the start screen's menu dialog, with no activation or
        // login, and the account screen is built from the intent that card started.
        ActivityZakladnaObrazovka start = Robolectric.buildActivity(ActivityZakladnaObrazovka.class).setup().get();
        start.findViewById(R.id.zakladna_obrazovka__activity__menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu__demo_verzia__CardView).performClick();
        Hostitel.pockat();
        ActivityDochodkovyUcet activity = Robolectric.buildActivity(ActivityDochodkovyUcet.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Hostitel.pockat();

        View stav = riadok(activity, ActivityDochodkovyUcet.StavUctuFragment.class, 0);
        double fondy = sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuPovinnePrispevkyFragment.class, "povinne")
                + sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuDobrovolnePrispevkyFragment.class, "dobrovolne");
        assertEquals(fondy, suma(text(stav, R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena)), 0.02);
        assertEquals(server.demoSaver().name(), ((TextView) activity.findViewById(R.id.hlavne_menu__meno_sporitela)).getText().toString());

        // a change request is refused in the demo version without asking the server
        ((NavigationView) activity.findViewById(R.id.hlavne_menu__navigationView)).getMenu().performIdentifierAction(R.id.menu__ziadost_o_zmenu_zmluvy, 0);
        Hostitel.pockat();
        // No screen was started, and the refusal appears only as a snackbar.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Táto funkcionalita v DEMO VERZII nie je povolená.", snackbar(activity));
    }

    @Test
    public void volbaDatumuOcenenia() throws Exception
    {
        ActivityDochodkovyUcet activity = prihlasenyUcet(server.saver("850315/1239"));
        View stav = riadok(activity, ActivityDochodkovyUcet.StavUctuFragment.class, 0);
        String hodnotaNaKonci = text(stav, R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena);

        stav.findViewById(R.id.stav_uctu__datum_ocenenia).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.kalendar__datum_ocenenia)).updateDate(2025, 5, 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.kalendar__aplikovat).performClick();
        // Applying the date stores it and restarts the screen: it finishes itself and starts a new
        // account activity, which is built from that intent below.
        assertTrue(activity.isFinishing());
        Intent znova = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDochodkovyUcet.class.getName(), znova.getComponent().getClassName());
        assertEquals("30.06.2025", activity.getSharedPreferences("msporitel__dochodkovy_ucet", 0).getString("datum_ocenenia", null));

        activity = Robolectric.buildActivity(ActivityDochodkovyUcet.class, znova).setup().get();
        Hostitel.pockat();
        stav = riadok(activity, ActivityDochodkovyUcet.StavUctuFragment.class, 0);
        assertEquals("Ku dňu: 30.06.2025", text(stav, R.id.stav_uctu__datum_ocenenia));
        // The earlier valuation date gives a smaller account value than the default date did, and
        // the cards still add up to it.
        assertTrue(suma(text(stav, R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena)) < suma(hodnotaNaKonci));
        double fondy = sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuPovinnePrispevkyFragment.class, "povinne")
                + sucetKariet(activity, ActivityDochodkovyUcet.FondyUctuDobrovolnePrispevkyFragment.class, "dobrovolne");
        assertEquals(fondy, suma(text(stav, R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena)), 0.02);

        // "Resetovať" returns to the end of the whole period
        stav.findViewById(R.id.stav_uctu__datum_ocenenia).performClick();
        // Reset stores the end date of the whole period and restarts the screen again.
        ShadowDialog.getLatestDialog().findViewById(R.id.kalendar__resetovat).performClick();
        assertEquals("30.11.2026", activity.getSharedPreferences("msporitel__dochodkovy_ucet", 0).getString("datum_ocenenia", null));
        assertEquals(ActivityDochodkovyUcet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void polozkyMenuOtvoriaSvojeObrazovky() throws Exception
    {
        ActivityDochodkovyUcet activity = prihlasenyUcet(server.saver("850315/1239"));
        NavigationView menu = activity.findViewById(R.id.hlavne_menu__navigationView);
        // The two arrays are parallel: item i must open screen i, so both must keep the same order
        // and length.
        int[] polozky = {R.id.menu__vyvoj_dochodkoveho_uctu, R.id.menu__obraty_dochodkoveho_uctu, R.id.menu__dokumentacia,
                R.id.menu__detail_zmluvy, R.id.menu__ziadost_o_zmenu_zmluvy, R.id.menu__elektronicke_sluzby, R.id.menu__bezpecnost};
        Class<?>[] obrazovky = {ActivityVyvojUctu.class, ActivityObratyUctu.class, ActivityDokumentacia.class,
                ActivityDetailZmluvy.class, ActivityZiadostOZmenuZmluvyOSds.class, ActivityElektronickeSluzby.class, ActivityBezpecnost.class};
        for (int i = 0; i < polozky.length; i++)
        {
            menu.getMenu().performIdentifierAction(polozky[i], 0);
            Hostitel.pockat();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the screen its own item started.
            assertEquals(obrazovky[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // what the launchers stored for their screens
        assertEquals("jan.novak@posta.test", activity.getSharedPreferences("msporitel__dokumentacia", 0).getString("email", null));
        assertEquals("1", activity.getSharedPreferences("msporitel__elektronicke_sluzby", 0).getString("chybajuci_povinny_prispevok", null));
        assertEquals(server.saver("850315/1239").data().getString("casova_znamka_ziadosti"),
                activity.getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", 0).getString("casova_znamka", null));

        shadowOf(activity).clickMenuItem(R.id.options_menu__oznamenia);
        assertEquals(ActivityOznamenia.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu.getMenu().performIdentifierAction(R.id.menu__ukoncit_aplikaciu, 0);
        // The exit item finishes the account activity.
        assertTrue(activity.isFinishing());
    }

    /** The state a login leaves (keys, the flag and the saver's name), then the account screen with its data. */
    private ActivityDochodkovyUcet prihlasenyUcet(Saver saver) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Device device = saver.devices().get(0);
        Hostitel.aktivovanaAplikacia(context, device, "1234");
        Hostitel.prihlaseny(context);
        // commit writes at once, so the name is stored before the activity is built and reads it.
        context.getSharedPreferences("msporitel__dochodkovy_ucet", 0).edit().putString("meno_sporitela", saver.name()).commit();
        ActivityDochodkovyUcet activity = Robolectric.buildActivity(ActivityDochodkovyUcet.class).setup().get();
        Hostitel.pockat();
        return activity;
    }

    /** Sums the cards of a funds tab, checking each card's value against its units and unit value. */
    private double sucetKariet(ActivityDochodkovyUcet activity, Class<? extends ListFragment> tab, String druh)
    {
        // Any value other than "povinne" selects the voluntary tab's view ids.
        boolean povinne = druh.equals("povinne");
        int hodnota = povinne ? R.id.fondy_uctu_povinne_prispevky__hodnota_majetku_a_mena : R.id.fondy_uctu_dobrovolne_prispevky__hodnota_majetku_a_mena;
        int jednotky = povinne ? R.id.fondy_uctu_povinne_prispevky__pocet_dochodkovych_jednotiek : R.id.fondy_uctu_dobrovolne_prispevky__pocet_dochodkovych_jednotiek;
        int kurz = povinne ? R.id.fondy_uctu_povinne_prispevky__hodnota_dochodkovej_jednotky_a_mena : R.id.fondy_uctu_dobrovolne_prispevky__hodnota_dochodkovej_jednotky_a_mena;
        double sucet = 0;
        ListFragment fragment = fragment(activity, tab);
        // Position 0 is not a card and is skipped, so the sum covers positions 1 to count - 1.
        for (int i = 1; i < fragment.getListAdapter().getCount(); i++)
        {
            View karta = riadok(activity, tab, i);
            // Each card must satisfy units times unit value equals value within 0.005. For
            // example, 100 units at 1.5 must show 150.00.
            assertEquals(suma(text(karta, jednotky)) * suma(text(karta, kurz)), suma(text(karta, hodnota)), 0.005);
            sucet += suma(text(karta, hodnota));
        }
        return sucet;
    }

    private static ListFragment fragment(Activity activity, Class<? extends ListFragment> trieda)
    {
        // Returns the first fragment of that class among the activity's current fragments, and
        // fails the test if there is none.
        for (Fragment fragment : ((ActivityDochodkovyUcet) activity).getSupportFragmentManager().getFragments())
        {
            if (trieda.isInstance(fragment))
            {
                return (ListFragment) fragment;
            }
        }
        throw new AssertionError("No fragment " + trieda.getSimpleName());
    }

    private static View riadok(Activity activity, Class<? extends ListFragment> trieda, int pozicia)
    {
        ListFragment fragment = fragment(activity, trieda);
        // The row is built fresh from the adapter, so any position can be read without scrolling
        // the list.
        return fragment.getListAdapter().getView(pozicia, null, fragment.getListView());
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The number at the start of a shown amount ("15141.57 EUR"). */
    private static double suma(String text)
    {
        // Keeps the text before the first space, so "15141.57 EUR" gives 15141.57. A text with no
        // space is parsed whole, and a non-numeric start throws NumberFormatException.
        return Double.parseDouble(text.split(" ")[0]);
    }

    private static String snackbar(Activity activity)
    {
        // Looks for the snackbar's text view anywhere in the window, and returns null when no
        // snackbar is shown.
        View view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
