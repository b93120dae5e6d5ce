// Stand-in of the app's backend: the actions under detail_zmluvy/ (the five pages of the contract detail).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * Each page is read from the saver's stored record at every request (osobne_udaje, zmluva, the two addresses,
 * marketingove_suhlasy, opravnene_osoby), so what the change-request screens store shows here at once. The pages
 * read their keys without a status, so a refused request gets a notice, which the page shows as "no records".
 */
final class DetailZmluvyActions {

    private DetailZmluvyActions() {
    }

    static void register(StandInServer server) {
        server.action("detail_zmluvy/zakladne_udaje_zmluvy_a_ine__list.php", DetailZmluvyActions::zakladneUdajeZmluvyAIne);
        server.action("detail_zmluvy/opravnene_osoby__list.php", DetailZmluvyActions::opravneneOsoby);
        server.action("detail_zmluvy/osobne_udaje__list.php", DetailZmluvyActions::osobneUdaje);
        server.action("detail_zmluvy/kontakty_a_adresy__list.php", DetailZmluvyActions::kontaktyAAdresy);
        server.action("detail_zmluvy/marketingove_suhlasy__list.php", DetailZmluvyActions::marketingoveSuhlasy);
    }

    static void zakladneUdajeZmluvyAIne(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONObject zmluva = request.device().saver().data().optJSONObject("zmluva");
        reply.ok()
                .put("typ_zmluvy", zmluva.optString("typ_zmluvy"))
                .put("cislo_zmluvy", zmluva.optString("cislo_zmluvy"))
                .put("datum_dojednania_zmluvy", zmluva.optString("datum_dojednania_zmluvy"))
                .put("datum_ucinnosti_zmluvy", zmluva.optString("datum_ucinnosti_zmluvy"))
                .put("stav_zmluvy", zmluva.optString("stav_zmluvy"))
                .put("znizenie_pomeru_majetku_garantovany_fond", anoNie(zmluva.optString("znizenie_pomeru_majetku_garantovany_fond")))
                .put("sposob_dorucovania_vypisu", zmluva.optString("sposob_dorucovania_vypisu"));
    }

    /** One row per beneficiary in the stored order; the share without "%" (the app adds it). */
    static void opravneneOsoby(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONArray osoby = request.device().saver().data().optJSONArray("opravnene_osoby");
        for (int i = 0; osoby != null && i < osoby.length(); i++) {
            JSONObject osoba = osoby.getJSONObject(i);
            String meno = osoba.optString("meno");
            String priezvisko = osoba.optString("priezvisko");
            reply.ok()
                    .put("poradove_cislo", osoba.optString("poradove_cislo", String.valueOf(i + 1)))
                    .put("inicialky", (prvePismeno(meno) + prvePismeno(priezvisko)).toUpperCase())
                    .put("meno", meno)
                    .put("priezvisko", priezvisko)
                    .put("podiel", osoba.optString("podiel"));
        }
    }

    static void osobneUdaje(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONObject saver = request.device().saver().data();
        JSONObject udaje = saver.optJSONObject("osobne_udaje");
        reply.ok()
                .put("titul_pred_menom", udaje.optString("titul_pred_menom"))
                .put("meno", udaje.optString("meno"))
                .put("priezvisko", udaje.optString("priezvisko"))
                .put("titul_za_menom", udaje.optString("titul_za_menom"))
                .put("rodne_cislo", saver.optString("rodne_cislo"))
                .put("datum_narodenia", udaje.optString("datum_narodenia"))
                .put("aktualny_vek", vek(udaje.optString("datum_narodenia")))
                .put("cislo_socialneho_zabezpecenia", udaje.optString("cislo_socialneho_zabezpecenia"));
    }

    static void kontaktyAAdresy(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONObject saver = request.device().saver().data();
        JSONObject trvaly = saver.optJSONObject("adresa_trvaleho_pobytu");
        JSONObject korespondencna = saver.optJSONObject("korespondencna_adresa");
        reply.ok()
                .put("email", saver.optString("email"))
                .put("telefon", saver.optString("telefon"))
                .put("ulica_a_cislo_trvaleho_pobytu", ulicaACislo(trvaly))
                .put("obec_trvaleho_pobytu", trvaly.optString("obec"))
                .put("psc_trvaleho_pobytu", trvaly.optString("psc"))
                .put("stat_trvaleho_pobytu", trvaly.optString("stat"))
                .put("ulica_a_cislo_korespondencnej_adresy", ulicaACislo(korespondencna))
                .put("obec_korespondencnej_adresy", korespondencna.optString("obec"))
                .put("psc_korespondencnej_adresy", korespondencna.optString("psc"))
                .put("stat_korespondencnej_adresy", korespondencna.optString("stat"));
    }

    /** The stored flags "1"/"0" (e-mail and phone for DSS, VÚB and Generali) shown as Áno/Nie. */
    static void marketingoveSuhlasy(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONObject suhlasy = request.device().saver().data().optJSONObject("marketingove_suhlasy");
        reply.ok()
                .put("mark_dss", anoNie(suhlasy.optString("dss_email")))
                .put("mark_dss_tel", anoNie(suhlasy.optString("dss_telefon")))
                .put("mark_vub", anoNie(suhlasy.optString("vub_email")))
                .put("mark_vub_tel", anoNie(suhlasy.optString("vub_telefon")))
                .put("mark_gen", anoNie(suhlasy.optString("gen_email")))
                .put("mark_gen_tel", anoNie(suhlasy.optString("gen_telefon")));
    }

    private static String anoNie(String flag) {
        return flag.equals("1") ? "Áno" : "Nie";
    }

    private static String prvePismeno(String text) {
        return text.isEmpty() ? "" : text.substring(0, 1);
    }

    /** "Hlavná 1254/17", "Záhradná 88", or the village and number where there is no street. */
    private static String ulicaACislo(JSONObject adresa) {
        String supisne = adresa.optString("supisne_cislo");
        String orientacne = adresa.optString("orientacne_cislo");
        String cislo = supisne.isEmpty() || orientacne.isEmpty() ? supisne + orientacne : supisne + "/" + orientacne;
        String ulica = adresa.optString("ulica").isEmpty() ? adresa.optString("obec") : adresa.optString("ulica");
        return (ulica + " " + cislo).trim();
    }

    /** The age in whole years today, as "39 rokov" ("1 rok", "2 roky"). */
    private static String vek(String datumNarodenia) {
        int roky = Period.between(LocalDate.parse(datumNarodenia, DateTimeFormatter.ofPattern("dd.MM.yyyy")), LocalDate.now()).getYears();
        return roky + (roky == 1 ? " rok" : roky >= 2 && roky <= 4 ? " roky" : " rokov");
    }
}
