// Stand-in of the app's backend: the changes that need an ID-card scan (permanent address, personal data, beneficiaries).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The permanent address and the personal data are accepted only after both sides of the ID card were uploaded in the
 * same module and change request (casova_znamka); the beneficiaries only once the identity is verified
 * ("totoznost_overena"). Each change is stored in the record the contract detail reads (adresa_trvaleho_pobytu,
 * osobne_udaje, opravnene_osoby).
 */
final class AdresaOsobneUdajeActions {

    private static final String P = "ziadost_o_zmenu_zmluvy_o_sds/";
    private static final String[] ADRESA = {"ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat"};
    private static final String[] OSOBA = {"meno", "priezvisko", "rodne_cislo", "ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat"};

    private AdresaOsobneUdajeActions() {
    }

    static void register(StandInServer server) {
        server.action(P + "adresa_trvaleho_pobytu/zadanie_adresy_trvaleho_pobytu__fragment.php", AdresaOsobneUdajeActions::zadanieAdresyTrvalehoPobytu);
        server.action(P + "osobne_udaje/zadanie_osobnych_udajov__fragment.php", AdresaOsobneUdajeActions::zadanieOsobnychUdajov);
        server.action(P + "opravnene_osoby/opravnena_osoba/zadanie_opravnenej_osoby__fragment.php", AdresaOsobneUdajeActions::zadanieOpravnenejOsoby);
    }

    static void zadanieAdresyTrvalehoPobytu(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zosnimany(request, reply, "adresa_trvaleho_pobytu");
        if (saver == null || !adresa(request, reply, store)) {
            return;
        }
        JSONObject adresa = new JSONObject();
        for (String key : ADRESA) {
            adresa.put(key, request.value(key));
        }
        saver.set("adresa_trvaleho_pobytu", adresa);
        reply.ok();
    }

    static void zadanieOsobnychUdajov(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zosnimany(request, reply, "osobne_udaje");
        if (saver == null) {
            return;
        }
        String predMenom = request.value("tituly_pred_menom");
        String zaMenom = request.value("tituly_za_menom");
        JSONObject ciselniky = store.root().optJSONObject("ciselniky");
        if (request.value("priezvisko").trim().isEmpty()) {
            reply.oznamenie("Chýba priezvisko.", "Zadajte priezvisko.");
        } else if (!predMenom.isEmpty() && !ZiadostOZmenuZmluvyActions.strings(ciselniky.optJSONArray("tituly_pred_menom")).contains(predMenom)
                || !zaMenom.isEmpty() && !ZiadostOZmenuZmluvyActions.strings(ciselniky.optJSONArray("tituly_za_menom")).contains(zaMenom)) {
            reply.oznamenie("Neplatný titul.", "Titul pred menom a titul za menom vyberte z ich zoznamov.");
        } else {
            ZiadostOZmenuZmluvyActions.record(saver, "osobne_udaje")
                    .put("titul_pred_menom", predMenom)
                    .put("priezvisko", request.value("priezvisko").trim())
                    .put("titul_za_menom", zaMenom);
            reply.ok();
        }
    }

    /**
     * Adds, changes or (all fields empty and podiel 0) removes the beneficiary in slot poradove_cislo 1-4; the shares of
     * all slots must not pass 100 %. The "ok" item carries all four slots, which the app stores.
     */
    static void zadanieOpravnenejOsoby(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = ZiadostOZmenuZmluvyActions.zmenitelny(request, reply);
        if (saver == null) {
            return;
        }
        if (!saver.data().optString("totoznost_overena", "N").equals("A")) {
            reply.oznamenie("Totožnosť nie je overená.", "Pred zmenou oprávnených osôb zosnímajte svoj občiansky preukaz.");
            return;
        }
        String poradoveCislo = request.value("poradove_cislo");
        if (!poradoveCislo.matches("[1-4]")) {
            reply.oznamenie("Neplatné poradové číslo.", "Oprávnená osoba má poradové číslo 1 až 4.");
            return;
        }
        double podiel;
        try {
            podiel = Double.parseDouble(request.value("podiel"));
        } catch (NumberFormatException e) {
            reply.oznamenie("Neplatný podiel.", "Podiel nároku zadajte v percentách.");
            return;
        }
        JSONArray osoby = saver.data().optJSONArray("opravnene_osoby");
        List<JSONObject> ostatne = new ArrayList<>();
        double sucet = podiel;
        for (int i = 0; osoby != null && i < osoby.length(); i++) {
            JSONObject osoba = osoby.getJSONObject(i);
            if (!osoba.optString("poradove_cislo").equals(poradoveCislo)) {
                ostatne.add(osoba);
                sucet += osoba.optDouble("podiel", 0);
            }
        }
        boolean odobrat = podiel == 0 && request.value("rodne_cislo").isEmpty();
        if (!odobrat) {
            if (request.value("meno").isEmpty() || request.value("priezvisko").isEmpty() || !request.value("rodne_cislo").matches("\\d{6}/?\\d{3,4}")) {
                reply.oznamenie("Údaje osoby nie sú úplné.", "Zadajte meno, priezvisko a platné rodné číslo oprávnenej osoby.");
                return;
            }
            if (podiel <= 0) {
                reply.oznamenie("Neplatný podiel.", "Oprávnenej osobe nie je možné zadať nulový podiel nároku.");
                return;
            }
            if (sucet > 100.001) {
                reply.oznamenie("Súčet podielov presahuje 100 %.", "Podiely nárokov všetkých oprávnených osôb môžu spolu tvoriť najviac 100 %.");
                return;
            }
            if (!adresa(request, reply, store)) {
                return;
            }
            JSONObject osoba = new JSONObject().put("poradove_cislo", poradoveCislo);
            for (String key : OSOBA) {
                osoba.put(key, request.value(key));
            }
            osoba.put("podiel", podiel == Math.rint(podiel) ? (Object) (int) podiel : (Object) podiel);
            ostatne.add(osoba);
        }
        ostatne.sort((a, b) -> a.optString("poradove_cislo").compareTo(b.optString("poradove_cislo")));
        saver.set("opravnene_osoby", new JSONArray(ostatne));
        ZiadostOZmenuZmluvyActions.opravneneOsoby(reply.ok(), saver, store);
    }

    /** The saver who uploaded both sides of the ID card in this module during this change request, else null after the notice. */
    private static Saver zosnimany(Request request, Reply reply, String modul) throws JSONException {
        Saver saver = ZiadostOZmenuZmluvyActions.zmenitelny(request, reply);
        if (saver != null && !SkenovanieActions.zosnimany(saver, modul, request.value("casova_znamka"))) {
            reply.oznamenie("Chýba snímka občianskeho preukazu.", "Zosnímajte prednú aj zadnú stranu svojho občianskeho preukazu.");
            return null;
        }
        return saver;
    }

    /** Checks the address fields as the correspondence address is checked; false after the notice. */
    private static boolean adresa(Request request, Reply reply, Store store) throws JSONException {
        if (request.value("orientacne_cislo").isEmpty() || request.value("obec").isEmpty() || request.value("psc").isEmpty()) {
            reply.oznamenie("Adresa nie je úplná.", "Zadajte orientačné číslo, obec a PSČ.");
            return false;
        }
        if (!ZiadostOZmenuZmluvyActions.strings(store.root().optJSONObject("ciselniky").optJSONArray("staty")).contains(request.value("stat"))) {
            reply.oznamenie("Neznámy štát.", "Štát vyberte zo zoznamu.");
            return false;
        }
        return true;
    }
}
