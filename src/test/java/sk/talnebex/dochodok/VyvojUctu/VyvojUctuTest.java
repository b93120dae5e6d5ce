/*
 * Robolectric tests of the account-development screen's period selection on the demo data. The
 * first test reaches the screen through the account screen's navigation menu and changes the
 * period in the calendar dialog. It then follows the screen's restart with the new period and
 * checks the chart and the gain against the server's stored turnovers. The second test checks that
 * a reversed or zero-length period is refused. The chosen period travels between the old and the
 * rebuilt activity only through the msporitel__vyvoj_uctu shared preferences.
 */
package sk.talnebex.dochodok.VyvojUctu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;

/** The account's development over a chosen period (the demo version). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VyvojUctuTest
{
    private StandInServer server;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        // LogoutTimer's static timestamp is reset so that a value left by another test cannot
        // count as inactivity.
        LogoutTimer.resetTimestamp();
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void vyvojUctuZaZvoleneObdobie() throws Exception
    {
        ActivityDochodkovyUcet ucet = Robolectric.buildActivity(ActivityDochodkovyUcet.class).setup().get();
        Hostitel.pockat();
        ((NavigationView) ucet.findViewById(R.id.hlavne_menu__navigationView)).getMenu().performIdentifierAction(R.id.menu__vyvoj_dochodkoveho_uctu, 0);
        // Robolectric does not start activities itself, so the development screen is built from
        // the intent that the menu item queued.
        ActivityVyvojUctu activity = Robolectric.buildActivity(ActivityVyvojUctu.class, shadowOf(ucet).getNextStartedActivity()).setup().get();
        Hostitel.pockat();

        View vyvoj = riadok(activity, ActivityVyvojUctu.AdaptivnyVyvojFragment.class);
        // Before any choice, the chip shows the whole period, and its start is also stored under
        // datum_ocenenia_od_cele_obdobie.
        assertEquals("Za obdobie: 31.12.2024 - 30.11.2026", text(vyvoj, R.id.adaptivny_vyvoj__datum_ocenenia_od_a_datum_ocenenia_do));
        SharedPreferences obdobie = activity.getSharedPreferences("msporitel__vyvoj_uctu", 0);
        assertEquals("31.12.2024", obdobie.getString("datum_ocenenia_od_cele_obdobie", null));

        // DatePicker months count from 0: month 2 is stored as 03 and month 8 as 09, as the
        // asserted strings show.
        Dialog kalendar = kalendar(vyvoj, 2025, 2, 31, 2026, 8, 30);
        kalendar.findViewById(R.id.kalendar__aplikovat).performClick();
        // Applying a valid period finishes this activity and starts a new one of the same class;
        // the new period reaches it only through the stored datum_ocenenia_od and
        // datum_ocenenia_do.
        assertTrue(activity.isFinishing());
        Intent znova = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVyvojUctu.class.getName(), znova.getComponent().getClassName());
        assertEquals("31.03.2025", obdobie.getString("datum_ocenenia_od", null));
        assertEquals("30.09.2026", obdobie.getString("datum_ocenenia_do", null));

        // The rebuilt screen is made from the queued intent, so it reads the stored period afresh.
        activity = Robolectric.buildActivity(ActivityVyvojUctu.class, znova).setup().get();
        Hostitel.pockat();
        vyvoj = riadok(activity, ActivityVyvojUctu.AdaptivnyVyvojFragment.class);
        assertEquals("Za obdobie: 31.03.2025 - 30.09.2026", text(vyvoj, R.id.adaptivny_vyvoj__datum_ocenenia_od_a_datum_ocenenia_do));
        LineChart graf = vyvoj.findViewById(R.id.adaptivny_vyvoj__ciarovy_graf);
        // At most 12 points are drawn for the chosen period.
        assertTrue(graf.getData().getEntryCount() <= 12);
        // the x axis writes each point's date
        assertEquals("31.03.2025", graf.getXAxis().getValueFormatter().getFormattedValue(0f, graf.getXAxis()));

        // the gain is the growth of the value less the turnovers credited within the period
        ILineDataSet hodnoty = ((LineChart) riadok(activity, ActivityVyvojUctu.DetailnyVyvojFragment.class)
                .findViewById(R.id.detailny_vyvoj__ciarovy_graf)).getData().getDataSetByIndex(0);
        // Sums the stored turnovers credited after the period's start and on or before its end;
        // because after() is strict, a turnover dated on the start day itself is left out.
        SimpleDateFormat datum = new SimpleDateFormat("dd.MM.yyyy");
        double obraty = 0;
        JSONArray stored = server.demoSaver().data().getJSONArray("obraty");
        for (int i = 0; i < stored.length(); i++)
        {
            JSONObject obrat = stored.getJSONObject(i);
            Date pripisanie = datum.parse(obrat.getString("datum_pripisania"));
            obraty += pripisanie.after(datum.parse("31.03.2025")) && !pripisanie.after(datum.parse("30.09.2026")) ? obrat.getDouble("ciastka") : 0;
        }
        // Gain is the last minus the first value of the detail chart, minus that sum; for example,
        // values 1000 and 1300 with 200 credited give 100.
        double zhodnotenie = hodnoty.getEntryForIndex(hodnoty.getEntryCount() - 1).getY() - hodnoty.getEntryForIndex(0).getY() - obraty;
        // The shown text is the amount, a space, then the currency, so the first token is parsed;
        // the 0.02 tolerance allows for rounding to cents.
        assertEquals(zhodnotenie, Double.parseDouble(text(vyvoj, R.id.adaptivny_vyvoj__zhodnotenie_ciastka_a_mena).split(" ")[0]), 0.02);
        Hostitel.snimkaObrazovky(activity, "vyvoj_uctu");
    }

    @Test
    public void koniecPredZaciatkomOdmietnuty() throws Exception
    {
        ActivityVyvojUctu activity = Robolectric.buildActivity(ActivityVyvojUctu.class).setup().get();
        Hostitel.pockat();
        View vyvoj = riadok(activity, ActivityVyvojUctu.AdaptivnyVyvojFragment.class);

        // Start later than end: the dialog must refuse with the chronology message in a snackbar.
        Dialog kalendar = kalendar(vyvoj, 2026, 8, 30, 2025, 2, 31);
        kalendar.findViewById(R.id.kalendar__aplikovat).performClick();
        Hostitel.pockat();
        assertEquals("Zvolené dátumy nespĺňajú chronologickú postupnosť.\nNie je možné aplikovať.", text(kalendar.getWindow().getDecorView(), R.id.snackbar_text));

        ((DatePicker) kalendar.findViewById(R.id.kalendar__datum_ocenenia_do)).updateDate(2026, 8, 30);
        // The end has just been moved onto the start's own date, so both dates are equal and the
        // second message is expected.
        kalendar.findViewById(R.id.kalendar__aplikovat).performClick();
        Hostitel.pockat();
        assertTrue(text(kalendar.getWindow().getDecorView(), R.id.snackbar_text).startsWith("Zvolené dátumy nemôžu byť rovnaké."));

        // Neither refusal applies the period: the activity keeps running, nothing is started and
        // no period is stored.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSharedPreferences("msporitel__vyvoj_uctu", 0).getString("datum_ocenenia_od", null));
    }

    /** Opens the period calendar from the chip and sets its two dates (months from 0). */
    private static Dialog kalendar(View vyvoj, int rokOd, int mesiacOd, int denOd, int rokDo, int mesiacDo, int denDo)
    {
        // Clicking the chip opens the calendar dialog, which getLatestDialog then returns.
        vyvoj.findViewById(R.id.adaptivny_vyvoj__datum_ocenenia_od_a_datum_ocenenia_do).performClick();
        Dialog kalendar = ShadowDialog.getLatestDialog();
        ((DatePicker) kalendar.findViewById(R.id.kalendar__datum_ocenenia_od)).updateDate(rokOd, mesiacOd, denOd);
        ((DatePicker) kalendar.findViewById(R.id.kalendar__datum_ocenenia_do)).updateDate(rokDo, mesiacDo, denDo);
        return kalendar;
    }

    /** The first row of the fragment's list, as its adapter shows it. */
    private static View riadok(ActivityVyvojUctu activity, Class<? extends ListFragment> trieda)
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            if (trieda.isInstance(fragment))
            {
                ListFragment list = (ListFragment) fragment;
                // getView(0, null, ...) inflates a new first row bound by the adapter, so its
                // click listeners work even though this view is not the one on screen.
                return list.getListAdapter().getView(0, null, list.getListView());
            }
        }
        // Reached when the activity holds no fragment of the class; the test fails and names the
        // missing class.
        throw new AssertionError("No fragment " + trieda.getSimpleName());
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
