/*
 * Tests the contract change hub activity and each of its modules under Robolectric, against a
 * StandInServer. Setup activates the app for the saver's first device, logs in, writes the
 * timestamp and e-mail the hub reads into its preferences file, and builds the hub once per test.
 * To open a module, a helper clicks its card on that hub, waits for the hub's static AsyncTask,
 * and builds the module from the intent the hub started. To submit, a helper clicks the module's
 * button and waits on that module's own static task. Results are checked in the module's views,
 * its own preferences file and the saver's data held by the server.
 */
package sk.talnebex.dochodok.ZiadostOZmenuZmluvy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.AdresaTrvalehoPobytu.ActivityAdresaTrvalehoPobytu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyDobrovolnePrispevky.ActivityDochodkoveFondyDobrovolnePrispevky;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.DochodkoveFondyPovinnePrispevky.ActivityDochodkoveFondyPovinnePrispevky;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.KorespondencnaAdresa.ActivityKorespondencnaAdresa;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.MarketingoveSuhlasy.ActivityMarketingoveSuhlasy;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OpravneneOsoby.ActivityOpravneneOsoby;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.OsobneUdaje.ActivityOsobneUdaje;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.VypisZOsobnehoDochodkovehoUctu.ActivityVypisZOsobnehoDochodkovehoUctu;
import sk.talnebex.dochodok.ZiadostOZmenuZmluvy.ZnizeniePomeruMajetkuGarantovanyFond.ActivityZnizeniePomeruMajetkuGarantovanyFond;

/** The change-request hub (started as the account drawer starts it, logged in as Ján Novák) and its modules. */
@RunWith(RobolectricTestRunner.class)
public class ZiadostOZmenuZmluvyTest
{
    /**
     * Key under which the server holds the saver every test works with.
     */
    private static final String RODNE_CISLO = "850315/1239";

    private StandInServer server;
    /**
     * Server-side record of the saver; zaznam reads submitted values from it, and setup takes the
     * activated device from it.
     */
    private Saver saver;
    /**
     * Built once in setup and reused by every otvorit call in a test, so each card click starts
     * its intent from this same activity.
     */
    private ActivityZiadostOZmenuZmluvyOSds hub;

    @Before
    public void spustitHub() throws Exception
    {
        server = Hostitel.spustitServer();
        saver = server.saver(RODNE_CISLO);
        // The static timer is reset before login so each test starts from the same logout state.
        LogoutTimer.resetTimestamp();
        Context context = RuntimeEnvironment.getApplication();
        Hostitel.aktivovanaAplikacia(context, saver.devices().get(0), "1234");
        Hostitel.prihlaseny(context);
        // what the drawer stores from dochodkovy_ucet/ziadost_o_zmenu_zmluvy__activity.php before it starts the hub
        context.getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy", Context.MODE_PRIVATE).edit()
                .putString("casova_znamka", String.valueOf(System.currentTimeMillis() / 1000)).putString("email", saver.email()).commit();
        // Built only after commit() has written the preferences synchronously, so the hub finds
        // the timestamp and e-mail when it is created.
        hub = Robolectric.buildActivity(ActivityZiadostOZmenuZmluvyOSds.class).setup().get();
        Hostitel.pockat();
    }

    @After
    public void zastavitServer()
    {
        server.stop();
    }

    /** Taps the module's card on the hub and starts the activity the hub asked for. */
    private Activity otvorit(int karta, Class<? extends Activity> modul) throws Exception
    {
        hub.findViewById(karta).performClick();
        // The hub keeps the request for the clicked module's data in a static task field. It is
        // read here, after the click, so the wait is on the request that click started.
        dokoncit(ActivityZiadostOZmenuZmluvyOSds.JSONParseUdajeModuluAsyncFetch);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // Checks that the hub asked for the expected module before building that module with the
        // same intent, so the module gets whatever extras the hub put into it.
        assertEquals(modul.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(modul, intent).setup().get();
        Hostitel.pockat();
        return activity;
    }

    /** Waits for the request (Hostitel.pockat alone may return before a busy machine starts its thread), then for its result. */
    private static void dokoncit(AsyncTask<?, ?, ?> task) throws Exception
    {
        // get throws TimeoutException after 30 seconds, so a stuck request fails the test instead
        // of hanging it; a task that threw surfaces as ExecutionException.
        task.get(30, TimeUnit.SECONDS);
        Hostitel.pockat();
    }

    private static SharedPreferences pref(String modul)
    {
        // Each module has its own file, named by adding the module name to the hub's prefix; for
        // example "osobne_udaje" gives msporitel__ziadost_o_zmenu_zmluvy__osobne_udaje.
        return RuntimeEnvironment.getApplication().getSharedPreferences("msporitel__ziadost_o_zmenu_zmluvy__" + modul, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void vybrat(Activity activity, int pole, int polozka)
    {
        // Clicking the field opens a list dialog, and the item is picked with position and id both
        // set to polozka.
        activity.findViewById(pole).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, polozka, polozka);
    }

    private JSONObject zaznam(String kluc) throws Exception
    {
        // Reads the server's copy, so assertions see what the module sent and not what the app
        // keeps locally.
        return saver.data().getJSONObject(kluc);
    }

    private void odoslat(Activity activity, int tlacidlo, Callable<AsyncTask<?, ?, ?>> poziadavka) throws Exception
    {
        // The Callable is only called after this click, so it reads the module's static task field
        // once the click has set it; passing the field's value directly would take whatever it
        // held before.
        activity.findViewById(tlacidlo).performClick();
        dokoncit(poziadavka.call());
        // A successful submit finishes the module, which returns control to the hub.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hubOtvoriKazdyModulSJehoUdajmi() throws Exception
    {
        // Opens every module in turn from the same hub and checks one value each module loaded
        // from the server; the hub must still be open at the end.
        Activity ka = otvorit(R.id.zoznam_modulov__korespondencna_adresa, ActivityKorespondencnaAdresa.class);
        assertEquals("Poštová", text(ka, R.id.zadanie_korespondencnej_adresy__ulica));
        // The country list is stored as one string; the next module's check shows the entries are
        // separated by ';'.
        assertTrue(pref("korespondencna_adresa").getString("zoznam_statov", "").contains("ČESKÁ REPUBLIKA"));
        otvorit(R.id.zoznam_modulov__adresa_trvaleho_pobytu, ActivityAdresaTrvalehoPobytu.class);
        assertTrue(pref("adresa_trvaleho_pobytu").getString("zoznam_statov", "").startsWith("SLOVENSKÁ REPUBLIKA;"));
        otvorit(R.id.zoznam_modulov__osobne_udaje, ActivityOsobneUdaje.class);
        assertEquals("Ing.", pref("osobne_udaje").getString("tituly_pred_menom", null));
        Activity ms = otvorit(R.id.zoznam_modulov__marketingove_suhlasy, ActivityMarketingoveSuhlasy.class);
        assertTrue(((MaterialSwitch) ms.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_gen_email)).isChecked());
        Activity vyp = otvorit(R.id.zoznam_modulov__vypis_z_osobneho_dochodkoveho_uctu, ActivityVypisZOsobnehoDochodkovehoUctu.class);
        assertEquals("Elektronicky na e-mail", text(vyp, R.id.volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__sposob_dorucovania));
        otvorit(R.id.zoznam_modulov__opravnene_osoby, ActivityOpravneneOsoby.class);
        // Beneficiaries are stored as numbered keys, one set per person.
        assertEquals("Eva", pref("opravnene_osoby").getString("meno1", null));
        // podiel2 is stored as a float, and a delta of 0 demands exactly 40.
        assertEquals(40f, pref("opravnene_osoby").getFloat("podiel2", 0), 0);
        // The third beneficiary has no birth number, so the key holds "" and not the null default
        // the lookup would return if it were absent.
        assertEquals("", pref("opravnene_osoby").getString("rodne_cislo3", null));
        Activity zpm = otvorit(R.id.zoznam_modulov__znizenie_pomeru_majetku_garantovany_fond, ActivityZnizeniePomeruMajetkuGarantovanyFond.class);
        assertEquals("Solid", text(zpm, R.id.klucove_informacie_o_dochodkovych_fondoch__fond1_nazov_dochodkoveho_fondu));
        Activity dfp = otvorit(R.id.zoznam_modulov__dochodkove_fondy_povinne_prispevky, ActivityDochodkoveFondyPovinnePrispevky.class);
        assertEquals("10,00 %", text(dfp, R.id.volba_dochodkovych_fondov__fond3_pomer_alokacie_majetku_a_meritko));
        Activity dfd = otvorit(R.id.zoznam_modulov__dochodkove_fondy_dobrovolne_prispevky, ActivityDochodkoveFondyDobrovolnePrispevky.class);
        assertEquals("Vyvážený", text(dfd, R.id.klucove_informacie_o_dochodkovych_fondoch__fond2_nazov_dochodkoveho_fondu));
        assertEquals("100,00 %", text(dfd, R.id.volba_dochodkovych_fondov__fond2_pomer_alokacie_prispevkov_a_meritko));
        assertFalse(hub.isFinishing());
    }

    @Test
    public void korespondencnaAdresaSaUlozi() throws Exception
    {
        Activity ka = otvorit(R.id.zoznam_modulov__korespondencna_adresa, ActivityKorespondencnaAdresa.class);
        ((EditText) ka.findViewById(R.id.zadanie_korespondencnej_adresy__ulica)).setText("Národná");
        // The street change must reach the server. Reopening the module from the hub must then
        // load the new value, not the one typed into the closed instance.
        odoslat(ka, R.id.zadanie_korespondencnej_adresy__pokracovat, () -> ActivityKorespondencnaAdresa.JSONParseZadanieKorespondencnejAdresyAsyncFetch);
        assertEquals("Národná", zaznam("korespondencna_adresa").getString("ulica"));
        ka = otvorit(R.id.zoznam_modulov__korespondencna_adresa, ActivityKorespondencnaAdresa.class);
        assertEquals("Národná", text(ka, R.id.zadanie_korespondencnej_adresy__ulica));
    }

    @Test
    public void korespondencnaAdresaSaUloziAjPoZmeneKluca() throws Exception
    {
        // the module's consolidation on resume hands out a new encryption key before the address is sent
        server.queueKeyRotation(saver.devices().get(0).applicationKey());
        // Opening the module must use up the queued rotation, so the address that follows is sent
        // under the new key.
        Activity ka = otvorit(R.id.zoznam_modulov__korespondencna_adresa, ActivityKorespondencnaAdresa.class);
        assertFalse(saver.devices().get(0).keyRotationPending());
        ((EditText) ka.findViewById(R.id.zadanie_korespondencnej_adresy__ulica)).setText("Národná");
        odoslat(ka, R.id.zadanie_korespondencnej_adresy__pokracovat, () -> ActivityKorespondencnaAdresa.JSONParseZadanieKorespondencnejAdresyAsyncFetch);
        assertEquals("Národná", zaznam("korespondencna_adresa").getString("ulica"));
    }

    @Test
    public void korespondencnaAdresaBezObceSaNeodosle() throws Exception
    {
        Activity ka = otvorit(R.id.zoznam_modulov__korespondencna_adresa, ActivityKorespondencnaAdresa.class);
        EditText obec = ka.findViewById(R.id.zadanie_korespondencnej_adresy__obec);
        // With the municipality emptied, the submit must set a field error, keep the module open
        // and send nothing, so the server still holds Žilina. No task is awaited because no
        // request is expected.
        obec.setText("");
        ka.findViewById(R.id.zadanie_korespondencnej_adresy__pokracovat).performClick();
        Hostitel.pockat();
        assertEquals("Údaj nie je zadaný.", String.valueOf(obec.getError()));
        assertFalse(ka.isFinishing());
        assertEquals("Žilina", zaznam("korespondencna_adresa").getString("obec"));
    }

    @Test
    public void marketingovySuhlasSaUlozi() throws Exception
    {
        Activity ms = otvorit(R.id.zoznam_modulov__marketingove_suhlasy, ActivityMarketingoveSuhlasy.class);
        // The click toggles the switch, which the server then stores as "1".
        ms.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_vub_telefon).performClick();
        odoslat(ms, R.id.volba_marketingovych_suhlasov__pokracovat, () -> ActivityMarketingoveSuhlasy.JSONParseVolbaMarketingovychSuhlasovAsyncFetch);
        assertEquals("1", zaznam("marketingove_suhlasy").getString("vub_telefon"));
        ms = otvorit(R.id.zoznam_modulov__marketingove_suhlasy, ActivityMarketingoveSuhlasy.class);
        assertTrue(((MaterialSwitch) ms.findViewById(R.id.volba_marketingovych_suhlasov__marketingovy_suhlas_vub_telefon)).isChecked());
    }

    @Test
    public void sposobDorucovaniaVypisuSaUlozi() throws Exception
    {
        int pole = R.id.volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__sposob_dorucovania;
        Activity vyp = otvorit(R.id.zoznam_modulov__vypis_z_osobneho_dochodkoveho_uctu, ActivityVypisZOsobnehoDochodkovehoUctu.class);
        // Index 1 picks the second delivery option, which the server stores as the postal choice.
        vybrat(vyp, pole, 1);
        odoslat(vyp, R.id.volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__pokracovat,
                () -> ActivityVypisZOsobnehoDochodkovehoUctu.JSONParseVolbaSposobuDorucovaniaVypisuZOsobnehoDochodkovehoUctuAsyncFetch);
        assertEquals("Poštou na korešpondenčnú adresu", zaznam("zmluva").getString("sposob_dorucovania_vypisu"));
        vyp = otvorit(R.id.zoznam_modulov__vypis_z_osobneho_dochodkoveho_uctu, ActivityVypisZOsobnehoDochodkovehoUctu.class);
        assertEquals("Poštou na korešpondenčnú adresu", text(vyp, pole));
    }

    @Test
    public void znizeniePomeruMajetkuSaUlozi() throws Exception
    {
        int znizenie = R.id.volba_znizenia_pomeru_majetku_garantovany_fond__znizenie_pomeru_majetku_garantovany_fond;
        Activity zpm = otvorit(R.id.zoznam_modulov__znizenie_pomeru_majetku_garantovany_fond, ActivityZnizeniePomeruMajetkuGarantovanyFond.class);
        // Confirming the key information and pressing continue leads to the choice page; only then
        // is the reduction switch clicked.
        zpm.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa).performClick();
        zpm.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat).performClick();
        zpm.findViewById(znizenie).performClick();
        odoslat(zpm, R.id.volba_znizenia_pomeru_majetku_garantovany_fond__pokracovat,
                () -> ActivityZnizeniePomeruMajetkuGarantovanyFond.JSONParseVolbaZnizeniaPomeruMajetkuGarantovanehoFonduAsyncFetch);
        assertEquals("1", zaznam("zmluva").getString("znizenie_pomeru_majetku_garantovany_fond"));
        zpm = otvorit(R.id.zoznam_modulov__znizenie_pomeru_majetku_garantovany_fond, ActivityZnizeniePomeruMajetkuGarantovanyFond.class);
        MaterialSwitch sw = zpm.findViewById(znizenie);
        assertTrue(sw.isChecked());
        // Once saved, the reduction shows as on and can no longer be switched off.
        assertFalse(sw.isEnabled());
    }

    @Test
    public void alokaciaPovinnychPrispevkovSaUlozi() throws Exception
    {
        int fond4 = R.id.volba_dochodkovych_fondov__fond4_pomer_alokacie_prispevkov_a_meritko;
        Activity dfp = otvorit(R.id.zoznam_modulov__dochodkove_fondy_povinne_prispevky, ActivityDochodkoveFondyPovinnePrispevky.class);
        dfp.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa).performClick();
        dfp.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat).performClick();
        // Giving fund 4 all contributions leaves fund 1 with 0 on the server (array index 3 is
        // fund 4), while fund 1's asset ratio stays at its loaded 40.
        vybrat(dfp, fond4, 100);
        // the same split for voluntary contributions too
        dfp.findViewById(R.id.volba_dochodkovych_fondov____zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov).performClick();
        odoslat(dfp, R.id.volba_dochodkovych_fondov__pokracovat, () -> ActivityDochodkoveFondyPovinnePrispevky.JSONParseVolbaDochodkovychFondovPovinnePrispevkyAsyncFetch);
        assertEquals(0, zaznam("alokacia").getJSONArray("povinne").getJSONObject(0).getInt("pomer_prispevkov"));
        assertEquals(100, zaznam("alokacia").getJSONArray("povinne").getJSONObject(3).getInt("pomer_prispevkov"));
        assertEquals(40, zaznam("alokacia").getJSONArray("povinne").getJSONObject(0).getInt("pomer_majetku"));
        assertEquals(100, zaznam("alokacia").getJSONArray("dobrovolne").getJSONObject(3).getInt("pomer_prispevkov"));
        dfp = otvorit(R.id.zoznam_modulov__dochodkove_fondy_povinne_prispevky, ActivityDochodkoveFondyPovinnePrispevky.class);
        assertEquals("100,00 %", text(dfp, fond4));
    }

    @Test
    public void alokaciaDobrovolnychPrispevkovSaUlozi() throws Exception
    {
        int fond1 = R.id.volba_dochodkovych_fondov__fond1_pomer_alokacie_majetku_a_meritko;
        Activity dfd = otvorit(R.id.zoznam_modulov__dochodkove_fondy_dobrovolne_prispevky, ActivityDochodkoveFondyDobrovolnePrispevky.class);
        dfd.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__potvrdenie_o_oboznameni_sa).performClick();
        dfd.findViewById(R.id.klucove_informacie_o_dochodkovych_fondoch__pokracovat).performClick();
        // Setting fund 1's asset ratio to 100 leaves fund 2 with 0 assets, while its contribution
        // ratio keeps the 100 it was loaded with in the hub test.
        vybrat(dfd, fond1, 100);
        odoslat(dfd, R.id.volba_dochodkovych_fondov__pokracovat, () -> ActivityDochodkoveFondyDobrovolnePrispevky.JSONParseVolbaDochodkovychFondovDobrovolnePrispevkyAsyncFetch);
        assertEquals(100, zaznam("alokacia").getJSONArray("dobrovolne").getJSONObject(0).getInt("pomer_majetku"));
        assertEquals(0, zaznam("alokacia").getJSONArray("dobrovolne").getJSONObject(1).getInt("pomer_majetku"));
        assertEquals(100, zaznam("alokacia").getJSONArray("dobrovolne").getJSONObject(1).getInt("pomer_prispevkov"));
        dfd = otvorit(R.id.zoznam_modulov__dochodkove_fondy_dobrovolne_prispevky, ActivityDochodkoveFondyDobrovolnePrispevky.class);
        assertEquals("100,00 %", text(dfd, fond1));
    }
}
