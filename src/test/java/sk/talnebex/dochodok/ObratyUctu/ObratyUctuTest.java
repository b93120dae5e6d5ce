/*
 * Robolectric tests of the turnover screens: the totals with their pie chart, the list, the
 * credit-date period, the detail of a turnover and the filter. Tests that call prihlasit see the
 * account of the device found by its key. The demo test skips it and sees the demo saver's data.
 * Screens change through intents: a test takes the next started intent from the shadow and builds
 * the target with spustit, which waits until the loaded data is shown. A new period or filter
 * reopens ActivityObratyUctu with a fresh intent, which is then checked like a first start.
 */
package sk.talnebex.dochodok.ObratyUctu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.ObratyUctu.DetailObratu.ActivityDetailObratu;
import sk.talnebex.dochodok.ObratyUctu.FilterObratov.ActivityFilterObratov;
import sk.talnebex.dochodok.R;

/** Turnovers of JÁN NOVÁK (logged in; 12 months of two mandatory and one voluntary turnover) and of the demo saver. */
@RunWith(RobolectricTestRunner.class)
public class ObratyUctuTest
{
    private StandInServer server;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        // The logout timer is static, so it is reset so that no timestamp from an earlier test
        // carries over.
        LogoutTimer.resetTimestamp();
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    private void prihlasit()
    {
        Context context = RuntimeEnvironment.getApplication();
        Hostitel.aktivovanaAplikacia(context, server.device("5c3f0e2a9b7d41c68e0a1f2b3c4d5e6f"), "1234");
        Hostitel.prihlaseny(context);
    }

    /**
     * A null intent launches the activity as a plain start.
     */
    private static <T extends Activity> T spustit(Class<T> trieda, Intent intent) throws Exception
    {
        T activity = Robolectric.buildActivity(trieda, intent).setup().get();
        Hostitel.pockat();
        return activity;
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id)
    {
        // Searching the decor view finds ids anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The turnover list in the bottom sheet (its row 0 is the header). */
    private static ListView zoznam(Activity activity)
    {
        // Searching inside the turnover ViewPager keeps the lookup to that list's own
        // android.R.id.list.
        return activity.findViewById(R.id.obraty_uctu__activity__customViewPagerZoznamObratov).findViewById(android.R.id.list);
    }

    /** Taps the item with this text in the open choice dialog, then closes it. */
    private static void vybrat(String polozka)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView volby = dialog.getListView();
        for (int i = 0; i < volby.getAdapter().getCount(); i++)
        {
            if (volby.getAdapter().getItem(i).toString().equals(polozka))
            {
                // getChildAt works on visible rows, so the position is shifted by the first
                // visible one; the item must be on screen.
                volby.performItemClick(volby.getChildAt(i - volby.getFirstVisiblePosition()), i, i);
            }
        }
        // Dismissing after the click leaves no dialog open, whether or not the item click closed
        // it.
        dialog.dismiss();
    }

    @Test
    public void suctyAZoznamObratov() throws Exception
    {
        prihlasit();
        ActivityObratyUctu activity = spustit(ActivityObratyUctu.class, null);

        assertEquals("Za obdobie: 10.01.2026 - 10.12.2026", text(activity, R.id.sucty_obratov__datum_pripisania_od_a_datum_pripisania_do));
        assertEquals("1 504,80 EUR", text(activity, R.id.sucty_obratov__obraty_ciastka_a_mena));
        PieChart graf = activity.findViewById(R.id.sucty_obratov__kolacovy_graf);
        assertEquals(3, graf.getData().getEntryCount());

        ListView obraty = zoznam(activity);
        // Twelve months of three turnovers give 36 rows, plus the header row 0.
        assertEquals(1 + 36, obraty.getAdapter().getCount());
        // Child 1 is the first turnover row, dated on the last day of the period.
        View prvy = obraty.getChildAt(1);
        assertEquals("10.12.2026", text(prvy, R.id.zoznam_obratov__datum_pripisania));
        assertEquals("47,70 EUR", text(prvy, R.id.zoznam_obratov__ciastka_a_mena));
        assertEquals("Solid", text(prvy, R.id.zoznam_obratov__nazov_dochodkoveho_fondu));
        assertEquals("Príspevok zo Sociálnej poisťovne 10/2026", text(prvy, R.id.zoznam_obratov__typ_transakcie_a_obdobie_odvodu_do_socialnej_poistovne));
    }

    @Test
    public void zvoleneObdobieZuziObraty() throws Exception
    {
        prihlasit();
        ActivityObratyUctu activity = spustit(ActivityObratyUctu.class, null);
        activity.findViewById(R.id.sucty_obratov__datum_pripisania_od_a_datum_pripisania_do).performClick();
        BottomSheetDialog kalendar = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        DatePicker od = kalendar.findViewById(R.id.kalendar__datum_pripisania_od);
        DatePicker po = kalendar.findViewById(R.id.kalendar__datum_pripisania_do);

        // DatePicker months count from 0, so this start is 10.11.2026 and the end below is
        // 10.10.2026, before the start.
        od.updateDate(2026, 10, 10);
        po.updateDate(2026, 9, 10);
        kalendar.findViewById(R.id.kalendar__aplikovat).performClick();
        Hostitel.pockat();
        assertEquals("Zvolené dátumy nespĺňajú chronologickú postupnosť.\nNie je možné aplikovať.",
                text(kalendar.getWindow().getDecorView(), R.id.snackbar_text));
        // The rejected dates start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Month 11 is December, so the range 10.11.2026 to 10.12.2026 is valid and applying starts
        // a new intent.
        po.updateDate(2026, 11, 10);
        kalendar.findViewById(R.id.kalendar__aplikovat).performClick();
        Intent znova = shadowOf(activity).getNextStartedActivity();
        activity = spustit(ActivityObratyUctu.class, znova);
        assertEquals("Za obdobie: 10.11.2026 - 10.12.2026", text(activity, R.id.sucty_obratov__datum_pripisania_od_a_datum_pripisania_do));
        // Two months of three turnovers leave 6 rows and a total of 250,80 EUR.
        assertEquals("250,80 EUR", text(activity, R.id.sucty_obratov__obraty_ciastka_a_mena));
        assertEquals(1 + 6, zoznam(activity).getAdapter().getCount());
    }

    @Test
    public void detailObratuVDemoVerzii() throws Exception
    {
        // Without prihlasit the screen shows the demo saver's data.
        ActivityObratyUctu activity = spustit(ActivityObratyUctu.class, null);
        View karta = zoznam(activity).getChildAt(1);
        // Tapping the card starts the detail activity, whose intent is picked up next.
        karta.findViewById(R.id.zoznam_obratov__karta).performClick();

        ActivityDetailObratu detail = spustit(ActivityDetailObratu.class, shadowOf(activity).getNextStartedActivity());
        View riadok = detail.getWindow().getDecorView();
        assertEquals("10.12.2026", text(riadok, R.id.detail_obratu__datum_pripisania));
        assertEquals("24,00 EUR", text(riadok, R.id.detail_obratu__ciastka_a_mena));
        assertEquals("Solid", text(riadok, R.id.detail_obratu__druh_fondu));
        assertEquals("Príspevok zo Sociálnej poisťovne", text(riadok, R.id.detail_obratu__typ_transakcie));
        assertEquals("10/2026", text(riadok, R.id.detail_obratu__obdobie_odvodu_do_socialnej_poistovne));
        // The units times the unit value give the amount: 552,359033 × 0,043450 ≈ 24,00 EUR.
        assertEquals("552,359033", text(riadok, R.id.detail_obratu__pocet_dj));
        assertEquals("30.11.2026", text(riadok, R.id.detail_obratu__datum_kurzu));
        assertEquals("0,043450 EUR", text(riadok, R.id.detail_obratu__hodnota_dj_a_mena));
    }

    @Test
    public void filterAplikovanyAVycisteny() throws Exception
    {
        prihlasit();
        ActivityObratyUctu activity = spustit(ActivityObratyUctu.class, null);
        // The filter menu item starts ActivityFilterObratov by intent.
        shadowOf(activity).clickMenuItem(R.id.options_menu__filter_obratov_dochodkoveho_uctu);
        Hostitel.pockat();
        ActivityFilterObratov filter = spustit(ActivityFilterObratov.class, shadowOf(activity).getNextStartedActivity());

        filter.findViewById(R.id.filter_obratov__obdobie_odvodu_do_socialnej_poistovne_od).performClick();
        vybrat("09/2026");
        filter.findViewById(R.id.filter_obratov__druh_fondu).performClick();
        vybrat("Index");
        assertEquals("09/2026", text(filter, R.id.filter_obratov__obdobie_odvodu_do_socialnej_poistovne_od));
        // The fund field lists the chosen funds, each followed by ", ".
        assertEquals("Index, ", text(filter, R.id.filter_obratov__druh_fondu));
        filter.findViewById(R.id.filter_obratov__aplikovat).performClick();
        Hostitel.pockat();

        activity = spustit(ActivityObratyUctu.class, shadowOf(filter).getNextStartedActivity());
        assertEquals("95,40 EUR", text(activity, R.id.sucty_obratov__obraty_ciastka_a_mena));
        // Only two turnovers match both the period and the fund.
        assertEquals(1 + 2, zoznam(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.options_menu__filter_obratov_dochodkoveho_uctu);
        Hostitel.pockat();
        filter = spustit(ActivityFilterObratov.class, shadowOf(activity).getNextStartedActivity());
        // The reopened filter shows the fund chosen before.
        assertEquals("Index, ", text(filter, R.id.filter_obratov__druh_fondu));
        // Clearing the choices and applying brings back the unfiltered total below.
        shadowOf(filter).clickMenuItem(R.id.options_menu__vycistit);
        filter.findViewById(R.id.filter_obratov__aplikovat).performClick();
        Hostitel.pockat();

        activity = spustit(ActivityObratyUctu.class, shadowOf(filter).getNextStartedActivity());
        assertEquals("1 504,80 EUR", text(activity, R.id.sucty_obratov__obraty_ciastka_a_mena));
    }
}
