/*
 * Robolectric tests of the notification inbox, its delete action, the notification-settings flow
 * and push delivery, each run against a server started fresh for that test. Setup starts the
 * server, resets LogoutTimer's timestamp, then activates and logs in the app on one registered
 * device with PIN 1234 before any screen is built. Teardown stops the server. Each test drives
 * real activities and views, then reads this saver's record on the server through oznamenia() or
 * saver(...).data() to check that the UI change reached the server. The private helpers open
 * screens, enter a PIN and advance the paused main looper so that views are laid out before the
 * assertions run.
 */
package sk.talnebex.dochodok.Oznamenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import server.StandInServer;
import sk.talnebex.dochodok.ApplicationSpecifics.LogoutTimer;
import sk.talnebex.dochodok.Hostitel;
import sk.talnebex.dochodok.Oznamenia.DorucenieOznamenia.ServiceDorucenieOznamenia;
import sk.talnebex.dochodok.Oznamenia.NastavenieOznameni.ActivityNastavenieOznameni;
import sk.talnebex.dochodok.R;

/** Notifications of JÁN NOVÁK (logged in on his tablet, PIN 1234): inbox, delete, settings, push delivery. */
@RunWith(RobolectricTestRunner.class)
public class OznameniaTest
{
    /**
     * Key under which the server keeps this saver's record; every server read in these tests, from
     * notifications to saved settings, goes through it.
     */
    private static final String RODNE_CISLO = "850315/1239";

    /**
     * Replaced in each test by spustitServer and stopped in zastavitServer, so stored changes made
     * by one test do not reach the next.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void spustitServer() throws Exception
    {
        // Order matters: the server must be running before the app is activated against one of its
        // devices, and the login comes last.
        server = Hostitel.spustitServer();
        context = RuntimeEnvironment.getApplication();
        // LogoutTimer keeps its timestamp in a static field (see the reflection in
        // OdhlasenieZDovoduNecinnostiTest), so it is reset here; a value left over from an earlier
        // test could otherwise count as inactivity.
        LogoutTimer.resetTimestamp();
        Hostitel.aktivovanaAplikacia(context, server.device("5c3f0e2a9b7d41c68e0a1f2b3c4d5e6f"), "1234");
        Hostitel.prihlaseny(context);
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    @Test
    public void schrankaZobraziUlozeneOznamenia() throws Exception
    {
        ListView zoznam = zoznam(otvoritOznamenia());

        // The list shows four rows, and row indexes count from 0, so row 1 is the second row and
        // row 3 is the last.
        assertEquals(4, zoznam.getCount());
        assertEquals("Pripísanie obratu na dôchodkovom účte", text(zoznam, 1, R.id.oznamenia__channel_description));
        assertEquals("Pripísaný príspevok", text(zoznam, 1, R.id.oznamenia__title));
        assertEquals("Od 1.1.2027 platia nové obchodné podmienky. Nájdete ich na webe.", text(zoznam, 3, R.id.oznamenia__message));
    }

    @Test
    public void odstranenieOznamenia() throws Exception
    {
        ListView zoznam = zoznam(otvoritOznamenia());
        // getChildAt(2) is the third laid-out row; it exists only because otvoritOznamenia has
        // already advanced the looper, so the list has children.
        zoznam.getChildAt(2).findViewById(R.id.oznamenia__odstranit_oznamenie).performClick();
        // The delete button asks for confirmation first; nothing is removed until the positive
        // button is pressed.
        AlertDialog otazka = (AlertDialog) ShadowDialog.getLatestDialog();
        otazka.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hostitel.pockat();
        prekreslit();

        // After the deletion the list has 3 rows while the server keeps 2 notifications, so the
        // list holds one row more than the stored array. The removed entry is notification 5002,
        // and the row after it has moved up to index 2.
        assertEquals(3, zoznam.getCount());
        assertEquals("Nové podmienky", text(zoznam, 2, R.id.oznamenia__title));
        assertEquals(-1, index(oznamenia(), "5002"));
        assertEquals(2, oznamenia().length());
    }

    @Test
    public void nastavenieZmeneneSpravnymPinom() throws Exception
    {
        ActivityNastavenieOznameni nastavenie = otvoritNastavenie();
        // Tapping the general-notification option flips it; the stored value is checked below
        // going from "1" to "0", and only once the PIN is accepted.
        nastavenie.findViewById(R.id.volba_oznameni__vseobecne_oznamenie).performClick();
        nastavenie.findViewById(R.id.volba_oznameni__pokracovat).performClick();
        zadatPin(nastavenie, "1234");

        ViewPager stranky = nastavenie.findViewById(R.id.nastavenie_oznameni__activity__customViewPager);
        // Page 2 of the settings pager follows the PIN page, page 1; the wrong-PIN test checks
        // that the pager stays on page 1.
        assertEquals(2, stranky.getCurrentItem());
        JSONObject ulozene = server.saver(RODNE_CISLO).data().getJSONObject("nastavenie_oznameni");
        assertEquals("0", ulozene.getString("vseobecne_oznamenie"));
        // The other channel's flag stays "1", so only the tapped option changed.
        assertEquals("1", ulozene.getString("pripisanie_obratu_na_dochodkovom_ucte"));

        nastavenie.findViewById(R.id.ukoncenie_oznameni__pokracovat).performClick();
        // The last page's continue button reopens the inbox and finishes the settings activity.
        assertEquals(ActivityOznamenia.class.getName(), shadowOf(nastavenie).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nastavenie.isFinishing());
    }

    @Test
    public void nespravnyPinOdmietnuty() throws Exception
    {
        ActivityNastavenieOznameni nastavenie = otvoritNastavenie();
        nastavenie.findViewById(R.id.volba_oznameni__vseobecne_oznamenie).performClick();
        nastavenie.findViewById(R.id.volba_oznameni__pokracovat).performClick();
        EditText pin = zadatPin(nastavenie, "9999");

        ViewPager stranky = nastavenie.findViewById(R.id.nastavenie_oznameni__activity__customViewPager);
        // On a wrong PIN the flow stays on the PIN page, clears and re-enables the field for
        // another try, shows the error in a dialog and leaves the stored setting at "1".
        assertEquals(1, stranky.getCurrentItem());
        assertTrue(pin.isEnabled());
        assertEquals("", pin.getText().toString());
        TextView sprava = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(sprava.getText().toString().contains("Zadaný PIN kód nie je správny."));
        assertEquals("1", server.saver(RODNE_CISLO).data().getJSONObject("nastavenie_oznameni").getString("vseobecne_oznamenie"));
    }

    @Test
    public void pushZobrazenyAPotvrdeny() throws Exception
    {
        // The push payload is built from stored notification 5002, so the posted notification can
        // be matched back to it by id.
        JSONObject oznamenie = oznamenia().getJSONObject(index(oznamenia(), "5002"));
        // importance_level "4" equals NotificationManager.IMPORTANCE_HIGH, which is 4, as the
        // assertion on the created channel below expects.
        JSONObject data = new JSONObject()
                .put("priority_level", "1")
                .put("importance_level", "4")
                .put("channel_id", oznamenie.getString("channel_id"))
                .put("channel_name", oznamenie.getString("channel_description"))
                .put("channel_description", oznamenie.getString("channel_description"))
                .put("notification_id", oznamenie.getString("id"))
                .put("title", oznamenie.getString("title"))
                .put("message", oznamenie.getString("message"))
                .put("image_url", oznamenie.getString("image_url"));

        // FCM hands a push to the service the manifest declares for MESSAGING_EVENT
        Intent udalost = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Confirms that the manifest routes the messaging event to ServiceDorucenieOznamenia, so
        // calling that service directly matches what the platform would deliver.
        assertEquals(ServiceDorucenieOznamenia.class.getName(),
                context.getPackageManager().queryIntentServices(udalost, 0).get(0).serviceInfo.name);
        ServiceDorucenieOznamenia sluzba = Robolectric.buildService(ServiceDorucenieOznamenia.class, udalost).create().get();
        // The message's data map holds the whole payload as one JSON string under the key "data".
        sluzba.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data.toString())));
        Hostitel.pockat();

        NotificationManager manazer = context.getSystemService(NotificationManager.class);
        // notification_id "5002" becomes the integer id under which the notification is posted.
        Notification notifikacia = shadowOf(manazer).getNotification(5002);
        assertNotNull(notifikacia);
        assertEquals("stav_a_zvolene_fondy_dochodkoveho_uctu", notifikacia.getChannelId());
        assertEquals("Stav dôchodkového účtu", notifikacia.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manazer.getNotificationChannel("stav_a_zvolene_fondy_dochodkoveho_uctu").getImportance());
        // Delivery marks only the pushed notification as delivered on the server: 5002 gains
        // dorucene "1", while 5001 has no such field.
        assertEquals("1", oznamenia().getJSONObject(index(oznamenia(), "5002")).optString("dorucene"));
        assertFalse(oznamenia().getJSONObject(index(oznamenia(), "5001")).has("dorucene"));
    }

    private ActivityOznamenia otvoritOznamenia() throws Exception
    {
        // setup() takes the activity through create, start and resume; the list is read only after
        // Hostitel.pockat() and a looper advance have run.
        ActivityOznamenia activity = Robolectric.buildActivity(ActivityOznamenia.class).setup().get();
        Hostitel.pockat();
        prekreslit();
        return activity;
    }

    /** The inbox's menu item "Nastavenie oznámení", then the settings screen it starts. */
    private ActivityNastavenieOznameni otvoritNastavenie() throws Exception
    {
        ActivityOznamenia oznamenia = otvoritOznamenia();
        // The menu item only queues an intent; Robolectric does not launch started activities, so
        // the settings activity is built from that intent by hand.
        shadowOf(oznamenia).clickMenuItem(R.id.options_menu__nastavenie_oznameni);
        Hostitel.pockat();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent intent = shadowOf(oznamenia).getNextStartedActivity();
        assertEquals(ActivityNastavenieOznameni.class.getName(), intent.getComponent().getClassName());
        ActivityNastavenieOznameni nastavenie = Robolectric.buildActivity(ActivityNastavenieOznameni.class, intent).setup().get();
        prekreslit();
        return nastavenie;
    }

    private EditText zadatPin(Activity activity, String pinKod) throws Exception
    {
        // The looper is advanced first so the pager has reached the PIN page before the field is
        // looked up.
        prekreslit();
        EditText pin = activity.findViewById(R.id.autorizacia_poziadavky__pin_kod);
        // The whole PIN is set in one call; Hostitel.pockat() and a further looper advance then
        // run before the caller asserts on the result.
        pin.setText(pinKod);
        Hostitel.pockat();
        prekreslit();
        return pin;
    }

    /** Lets the clock run past animations and delayed posts so the views are laid out again. */
    private static void prekreslit()
    {
        // 500 ms is the clock step; idleFor runs every task on the paused main looper that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static ListView zoznam(Activity activity)
    {
        return activity.findViewById(android.R.id.list);
    }

    private static String text(ListView zoznam, int riadok, int id)
    {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // outside the visible area can be read too; riadok is the 0-based position.
        return ((TextView) zoznam.getAdapter().getView(riadok, null, zoznam).findViewById(id)).getText().toString();
    }

    private JSONArray oznamenia() throws Exception
    {
        return server.saver(RODNE_CISLO).data().getJSONArray("oznamenia");
    }

    private static int index(JSONArray oznamenia, String id) throws Exception
    {
        // Linear scan by string id; it returns -1 when the id is absent, which
        // odstranenieOznamenia uses to prove the deletion.
        for (int i = 0; i < oznamenia.length(); i++)
        {
            if (oznamenia.getJSONObject(i).getString("id").equals(id))
            {
                return i;
            }
        }
        return -1;
    }
}
