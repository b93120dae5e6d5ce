/*
 * A single test opens the contract detail for a saver whose first device setup activates and logs
 * in. For each bottom-navigation tab, strana taps it, checks the pager moved to the matching page
 * and finds that page's ListFragment by the tag FragmentPagerAdapter gives its fragments. It
 * builds every row from the list adapter, and texty walks each row depth-first, collecting the
 * texts of visible TextViews in order. The list of texts is compared with what the server holds
 * for the contract. Finally the pager is moved back by hand to check that the bottom navigation
 * follows it.
 */
package sk.talnebex.dochodok.DetailZmluvy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.R;

/** The contract detail of a logged-in saver: its five pages, reached through the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class DetailZmluvyTest
{
    private StandInServer server;

    @Before
    public void spustitServer() throws Exception
    {
        server = Hostitel.spustitServer();
        LogoutTimer.resetTimestamp();
        // The saver's first device is activated with PIN 1234 before the login.
        Hostitel.aktivovanaAplikacia(RuntimeEnvironment.getApplication(), server.saver("850315/1239").devices().get(0), "1234");
        Hostitel.prihlaseny(RuntimeEnvironment.getApplication());
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void kazdaZalozkaUkazujeUlozeneUdajeZmluvy() throws Exception
    {
        ActivityDetailZmluvy activity = Robolectric.buildActivity(ActivityDetailZmluvy.class).setup().get();
        Hostitel.pockat();
        assertEquals(Arrays.asList("Zmluva o starobnom dôchodkovom sporení", "SDS-2006-0412345", "12.05.2006", "01.07.2006", "Platná", "Nie", "Elektronicky na e-mail"),
                strana(activity, R.id.bottom_navigation_view__zakladne_udaje_zmluvy_a_ine, 0));
        assertEquals(Arrays.asList("Oprávnené osoby", "EN", "Eva Nováková", "60 %", "PN", "Peter Novák", "40 %"),
                strana(activity, R.id.bottom_navigation_view__opravnene_osoby, 1));
        // The age is computed at run time so the expected text "N rokov" holds on any day.
        // Period.getYears counts only full years, so a birthday one day ahead still gives the
        // lower number.
        int vek = Period.between(LocalDate.of(1985, 3, 15), LocalDate.now()).getYears();
        assertEquals(Arrays.asList("Ing. Ján Novák", "850315/1239", "15.03.1985", vek + " rokov", "8503151239"),
                strana(activity, R.id.bottom_navigation_view__osobne_udaje, 2));
        assertEquals(Arrays.asList("jan.novak@posta.test", "+421 905 123 456", "Hlavná 1254/17", "Žilina", "010 01", "SLOVENSKÁ REPUBLIKA",
                        "Poštová 310/5", "Žilina", "010 08", "SLOVENSKÁ REPUBLIKA"),
                strana(activity, R.id.bottom_navigation_view__kontakty_a_adresy, 3));
        assertEquals(Arrays.asList("Áno", "Áno", "Nie", "Nie", "Áno", "Nie"),
                strana(activity, R.id.bottom_navigation_view__marketingove_suhlasy, 4));

        // paging back selects the page's tab
        ViewPager pager = activity.findViewById(R.id.detail_zmluvy__activity__customViewPagerDetailZmluvy);
        // Moving the pager from page 4 back to page 1 must select the second tab.
        pager.setCurrentItem(1);
        assertEquals(R.id.bottom_navigation_view__opravnene_osoby, ((BottomNavigationView) activity.findViewById(R.id.detail_zmluvy__activity__bottomNavigationView)).getSelectedItemId());
    }

    /** Taps the tab, waits for its page's request and returns the texts its list shows. */
    private static List<String> strana(ActivityDetailZmluvy activity, int zalozka, int pozicia) throws Exception
    {
        activity.findViewById(zalozka).performClick();
        Hostitel.pockat();
        ViewPager pager = activity.findViewById(R.id.detail_zmluvy__activity__customViewPagerDetailZmluvy);
        assertEquals(pozicia, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // e.g. position 2 gives "...:2".
        ListFragment strana = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pozicia);
        ListAdapter adapter = strana.getListAdapter();
        List<String> texty = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // getView with a null convertView builds each row fresh, so rows off screen are read
            // as well.
            texty(adapter.getView(i, null, strana.getListView()), texty);
        }
        return texty;
    }

    private static void texty(View view, List<String> texty)
    {
        // A hidden view skips its whole subtree, so fields the row hides never reach the expected
        // list.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Any TextView subclass, Button included, adds its text. Only ViewGroups are walked
        // further.
        if (view instanceof TextView)
        {
            texty.add(((TextView) view).getText().toString());
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texty(((ViewGroup) view).getChildAt(i), texty);
            }
        }
    }
}
