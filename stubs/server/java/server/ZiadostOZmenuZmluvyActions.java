// Stand-in of the app's backend: the actions under ziadost_o_zmenu_zmluvy_o_sds/ (module data and the changes).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The hub asks for one module's data ("<modul>__activity.php"); the reply carries the keys the module reads from its
 * preferences, computed from the saver's contract records. A submit stores the change in those same records
 * (korespondencna_adresa, marketingove_suhlasy, zmluva, alokacia), so the contract detail and the module show it, and
 * keeps the session's change request in ziadosti_o_zmenu_zmluvy, which Dokumentácia offers as a document.
 * The demo saver's contract is only shown, never changed.
 */
final class ZiadostOZmenuZmluvyActions {

    private static final String P = "ziadost_o_zmenu_zmluvy_o_sds/";
    private static final String[] ADRESA = {"ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat"};
    private static final String[] SUHLASY = {"dss_email", "dss_telefon", "vub_email", "vub_telefon", "gen_email", "gen_telefon"};

    /** Fills the "ok" item of a module-data reply for the saver. */
    private interface Modul {
        void fill(JSONObject ok, Saver saver, Store store) throws JSONException;
    }

    private ZiadostOZmenuZmluvyActions() {
    }

    static void register(StandInServer server) {
        modul(server, "adresa_trvaleho_pobytu", (ok, saver, store) -> ok.put("zoznam_statov", zoznam(store, "staty")));
        modul(server, "korespondencna_adresa", ZiadostOZmenuZmluvyActions::korespondencnaAdresa);
        modul(server, "marketingove_suhlasy", ZiadostOZmenuZmluvyActions::marketingoveSuhlasy);
        modul(server, "vypis_z_osobneho_dochodkoveho_uctu", (ok, saver, store) -> ok
                .put("sposob_dorucovania", zmluva(saver).optString("sposob_dorucovania_vypisu"))
                .put("zoznam_sposobov_dorucovania", zoznam(store, "sposoby_dorucovania_vypisu")));
        modul(server, "znizenie_pomeru_majetku_garantovany_fond", ZiadostOZmenuZmluvyActions::znizeniePomeruMajetku);
        modul(server, "osobne_udaje", ZiadostOZmenuZmluvyActions::osobneUdaje);
        modul(server, "opravnene_osoby", ZiadostOZmenuZmluvyActions::opravneneOsoby);
        modul(server, "dochodkove_fondy_povinne_prispevky", (ok, saver, store) -> dochodkoveFondy(ok, saver, store, "povinne"));
        modul(server, "dochodkove_fondy_dobrovolne_prispevky", (ok, saver, store) -> dochodkoveFondy(ok, saver, store, "dobrovolne"));

        server.action(P + "korespondencna_adresa/zadanie_korespondencnej_adresy__fragment.php", ZiadostOZmenuZmluvyActions::zadanieKorespondencnejAdresy);
        server.action(P + "marketingove_suhlasy/volba_marketingovych_suhlasov__fragment.php", ZiadostOZmenuZmluvyActions::volbaMarketingovychSuhlasov);
        server.action(P + "vypis_z_osobneho_dochodkoveho_uctu/volba_sposobu_dorucovania_vypisu_z_osobneho_dochodkoveho_uctu__fragment.php",
                ZiadostOZmenuZmluvyActions::volbaSposobuDorucovania);
        server.action(P + "znizenie_pomeru_majetku_garantovany_fond/volba_znizenia_pomeru_majetku_garantovaneho_fondu__fragment.php",
                ZiadostOZmenuZmluvyActions::volbaZnizeniaPomeruMajetku);
        server.action(P + "dochodkove_fondy_povinne_prispevky/volba_dochodkovych_fondov_povinne_prispevky__fragment.php",
                (request, reply, store) -> volbaDochodkovychFondov(request, reply, store, "povinne"));
        server.action(P + "dochodkove_fondy_dobrovolne_prispevky/volba_dochodkovych_fondov_dobrovolne_prispevky__fragment.php",
                (request, reply, store) -> volbaDochodkovychFondov(request, reply, store, "dobrovolne"));
    }

    private static void modul(StandInServer server, String modul, Modul data) {
        server.action(P + modul + "__activity.php", (request, reply, store) -> {
            if (!request.signed()) {
                reply.refusal(request, true);
            } else {
                data.fill(reply.ok(), request.device().saver(), store);
            }
        });
    }

    // ---- module data ----

    static void korespondencnaAdresa(JSONObject ok, Saver saver, Store store) throws JSONException {
        JSONObject adresa = record(saver, "korespondencna_adresa");
        for (String key : ADRESA) {
            ok.put(key, adresa.optString(key));
        }
        ok.put("zoznam_statov", zoznam(store, "staty"));
    }

    static void marketingoveSuhlasy(JSONObject ok, Saver saver, Store store) throws JSONException {
        JSONObject suhlasy = record(saver, "marketingove_suhlasy");
        for (String key : SUHLASY) {
            ok.put("marketingovy_suhlas_" + key, suhlasy.optString(key, "0"));
        }
    }

    static void znizeniePomeruMajetku(JSONObject ok, Saver saver, Store store) throws JSONException {
        fondy(ok, store, "povinne");
        povolenie(ok, saver);
        ok.put("znizenie_pomeru_majetku_garantovany_fond", zmluva(saver).optString("znizenie_pomeru_majetku_garantovany_fond", "0"));
    }

    /** One list serves both title choosers, so it holds the titles before and after the name. */
    static void osobneUdaje(JSONObject ok, Saver saver, Store store) throws JSONException {
        JSONObject udaje = record(saver, "osobne_udaje");
        List<String> tituly = strings(store.root().optJSONObject("ciselniky").optJSONArray("tituly_pred_menom"));
        tituly.addAll(strings(store.root().optJSONObject("ciselniky").optJSONArray("tituly_za_menom")));
        ok.put("tituly_pred_menom", udaje.optString("titul_pred_menom"))
                .put("tituly_za_menom", udaje.optString("titul_za_menom"))
                .put("zoznam_titulov", tituly.isEmpty() ? "false" : String.join(";", tituly));
    }

    /** Slots 1-4 by poradove_cislo; an empty slot has "" everywhere and podiel 0. */
    static void opravneneOsoby(JSONObject ok, Saver saver, Store store) throws JSONException {
        JSONArray osoby = saver.data().optJSONArray("opravnene_osoby");
        for (int n = 1; n <= 4; n++) {
            JSONObject osoba = new JSONObject();
            for (int i = 0; osoby != null && i < osoby.length(); i++) {
                if (osoby.optJSONObject(i).optString("poradove_cislo").equals(String.valueOf(n))) {
                    osoba = osoby.optJSONObject(i);
                }
            }
            for (String key : new String[]{"meno", "priezvisko", "rodne_cislo", "ulica", "supisne_cislo", "orientacne_cislo", "obec", "psc", "stat"}) {
                ok.put(key + n, osoba.optString(key));
            }
            ok.put("podiel" + n, osoba.optDouble("podiel", 0));
        }
        ok.put("zoznam_statov", zoznam(store, "staty"))
                .put("totoznost_overena_parameter", saver.data().optString("totoznost_overena", "N"));
    }

    static void dochodkoveFondy(JSONObject ok, Saver saver, Store store, String druh) throws JSONException {
        String prispevky = druh.equals("povinne") ? "povinnych" : "dobrovolnych";
        fondy(ok, store, druh);
        povolenie(ok, saver);
        ok.put("zmena_v_dochodkove_fondy_" + druh + "_prispevky_pomer_alokacie_prispevkov", "0")
                .put("zmena_v_dochodkove_fondy_" + druh + "_prispevky_pomer_alokacie_majetku", "0");
        List<JSONObject> fondy = fondy(store, druh);
        for (int n = 1; n <= fondy.size(); n++) {
            JSONObject alokacia = alokacia(saver, druh, fondy.get(n - 1).optString("kod"));
            ok.put("fond" + n + "_pomer_alokacie_" + prispevky + "_prispevkov", percento(alokacia.optDouble("pomer_prispevkov", 0)))
                    .put("fond" + n + "_pomer_alokacie_majetku_z_" + prispevky + "_prispevkov", percento(alokacia.optDouble("pomer_majetku", 0)));
        }
    }

    /** The names, descriptions and key-information links of the funds of one kind, in the order of "fondy". */
    private static void fondy(JSONObject ok, Store store, String druh) throws JSONException {
        List<String> popisy = new ArrayList<>();
        List<String> nazvy = new ArrayList<>();
        List<String> klucoveInformacie = new ArrayList<>();
        for (JSONObject fond : fondy(store, druh)) {
            popisy.add(fond.optString("popis"));
            nazvy.add(fond.optString("nazov"));
            klucoveInformacie.add(fond.optString("klucove_informacie"));
        }
        ok.put("mozne_hodnoty_pre_popisy_fondov", String.join(";", popisy))
                .put("mozne_hodnoty_pre_nazvy_fondov", String.join(";", nazvy))
                .put("mozne_hodnoty_pre_klucove_informacie_o_dochodkovych_fondoch", String.join(";", klucoveInformacie));
    }

    private static void povolenie(JSONObject ok, Saver saver) throws JSONException {
        ok.put("povolene_realizovat_zmenu_parameter", zmluva(saver).optString("povolene_realizovat_zmenu", "A"))
                .put("povolene_realizovat_zmenu_notifikacia_popis", zmluva(saver).optString("povolene_realizovat_zmenu_notifikacia_popis"));
    }

    // ---- submits ----

    static void zadanieKorespondencnejAdresy(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zmenitelny(request, reply);
        if (saver == null) {
            return;
        }
        if (request.value("orientacne_cislo").isEmpty() || request.value("obec").isEmpty() || request.value("psc").isEmpty()) {
            reply.oznamenie("Adresa nie je úplná.", "Zadajte orientačné číslo, obec a PSČ.");
        } else if (!strings(store.root().optJSONObject("ciselniky").optJSONArray("staty")).contains(request.value("stat"))) {
            reply.oznamenie("Neznámy štát.", "Štát vyberte zo zoznamu.");
        } else {
            JSONObject adresa = new JSONObject();
            for (String key : ADRESA) {
                adresa.put(key, request.value(key));
            }
            saver.set("korespondencna_adresa", adresa);
            ziadost(saver);
            reply.ok();
        }
    }

    static void volbaMarketingovychSuhlasov(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zmenitelny(request, reply);
        if (saver == null) {
            return;
        }
        JSONObject suhlasy = new JSONObject();
        for (String key : SUHLASY) {
            String value = request.value("marketingovy_suhlas_" + key);
            if (!value.equals("1") && !value.equals("0")) {
                reply.oznamenie("Neplatná voľba.", "Súhlas sa udeľuje hodnotou 1 alebo 0.");
                return;
            }
            suhlasy.put(key, value);
        }
        saver.set("marketingove_suhlasy", suhlasy);
        ziadost(saver);
        reply.ok();
    }

    static void volbaSposobuDorucovania(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zmenitelny(request, reply);
        if (saver == null) {
            return;
        }
        String sposob = request.value("sposob_dorucovania");
        if (!strings(store.root().optJSONObject("ciselniky").optJSONArray("sposoby_dorucovania_vypisu")).contains(sposob)) {
            reply.oznamenie("Neznámy spôsob doručovania.", "Spôsob doručovania výpisu vyberte zo zoznamu.");
        } else if (sposob.startsWith("Elektronicky") && saver.email().isEmpty()) {
            reply.oznamenie("Chýba e-mailová adresa.", "Výpis nie je možné posielať elektronicky, lebo nemáte zadaný e-mail.");
        } else {
            zmluva(saver).put("sposob_dorucovania_vypisu", sposob);
            ziadost(saver);
            reply.ok();
        }
    }

    static void volbaZnizeniaPomeruMajetku(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = zmenitelny(request, reply);
        if (saver == null || !povolene(saver, reply)) {
            return;
        }
        String znizenie = request.value("znizenie_pomeru_majetku_garantovany_fond");
        if (!znizenie.equals("1") && !znizenie.equals("0")) {
            reply.oznamenie("Neplatná voľba.", "Zníženie pomeru sa volí hodnotou 1 alebo 0.");
        } else {
            zmluva(saver).put("znizenie_pomeru_majetku_garantovany_fond", znizenie);
            ziadost(saver);
            reply.ok();
        }
    }

    /**
     * Stores each split whose "zmena_v_..." flag is "1"; each split must add up to 100. From the mandatory screen, the
     * "dobrovolne" flags copy the new mandatory split to the voluntary funds as well.
     */
    static void volbaDochodkovychFondov(Request request, Reply reply, Store store, String druh) throws JSONException {
        Saver saver = zmenitelny(request, reply);
        if (saver == null || !povolene(saver, reply)) {
            return;
        }
        String prispevky = druh.equals("povinne") ? "povinnych" : "dobrovolnych";
        List<JSONObject> fondy = fondy(store, druh);
        double[] pomerPrispevkov = new double[fondy.size()];
        double[] pomerMajetku = new double[fondy.size()];
        double sucetPrispevkov = 0;
        double sucetMajetku = 0;
        try {
            for (int n = 1; n <= fondy.size(); n++) {
                pomerPrispevkov[n - 1] = percento(request.value("fond" + n + "_pomer_alokacie_" + prispevky + "_prispevkov"));
                pomerMajetku[n - 1] = percento(request.value("fond" + n + "_pomer_alokacie_majetku_z_" + prispevky + "_prispevkov"));
                sucetPrispevkov += pomerPrispevkov[n - 1];
                sucetMajetku += pomerMajetku[n - 1];
            }
        } catch (NumberFormatException e) {
            reply.oznamenie("Neplatný pomer.", "Pomer alokácie zadajte v percentách.");
            return;
        }
        if (Math.abs(sucetPrispevkov - 100) > 0.001 || Math.abs(sucetMajetku - 100) > 0.001) {
            reply.oznamenie("Neplatný pomer.", "Súčet pomeru alokácie príspevkov aj majetku musí byť 100,00 %.");
            return;
        }
        String zmena = "zmena_v_dochodkove_fondy_" + druh + "_prispevky_pomer_alokacie_";
        for (int n = 0; n < fondy.size(); n++) {
            String kod = fondy.get(n).optString("kod");
            if (request.value(zmena + "prispevkov").equals("1")) {
                alokacia(saver, druh, kod).put("pomer_prispevkov", cislo(pomerPrispevkov[n]));
            }
            if (request.value(zmena + "majetku").equals("1")) {
                alokacia(saver, druh, kod).put("pomer_majetku", cislo(pomerMajetku[n]));
            }
        }
        if (druh.equals("povinne")) {
            List<JSONObject> dobrovolne = fondy(store, "dobrovolne");
            for (int n = 0; n < Math.min(fondy.size(), dobrovolne.size()); n++) {
                String kod = dobrovolne.get(n).optString("kod");
                if (request.value("zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_prispevkov").equals("1")) {
                    alokacia(saver, "dobrovolne", kod).put("pomer_prispevkov", cislo(pomerPrispevkov[n]));
                }
                if (request.value("zmena_v_dochodkove_fondy_dobrovolne_prispevky_pomer_alokacie_majetku").equals("1")) {
                    alokacia(saver, "dobrovolne", kod).put("pomer_majetku", cislo(pomerMajetku[n]));
                }
            }
        }
        ziadost(saver);
        reply.ok();
    }

    /** The saver whose contract the request may change, or null after adding the refusal. */
    static Saver zmenitelny(Request request, Reply reply) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return null;
        }
        if (request.device().saver().isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
            return null;
        }
        return request.device().saver();
    }

    private static boolean povolene(Saver saver, Reply reply) throws JSONException {
        if (zmluva(saver).optString("povolene_realizovat_zmenu", "A").equals("N")) {
            reply.oznamenie("Zmenu nie je možné realizovať.", zmluva(saver).optString("povolene_realizovat_zmenu_notifikacia_popis"));
            return false;
        }
        return true;
    }

    // ---- records ----

    /** Keeps the change request of the hub's session (casova_znamka_ziadosti) with a 36-character record. */
    private static void ziadost(Saver saver) throws JSONException {
        String casovaZnamka = saver.data().optString("casova_znamka_ziadosti");
        JSONArray ziadosti = saver.data().optJSONArray("ziadosti_o_zmenu_zmluvy");
        if (ziadosti == null) {
            ziadosti = new JSONArray();
            saver.set("ziadosti_o_zmenu_zmluvy", ziadosti);
        }
        for (int i = 0; i < ziadosti.length(); i++) {
            if (ziadosti.getJSONObject(i).optString("casova_znamka").equals(casovaZnamka)) {
                return;
            }
        }
        ziadosti.put(new JSONObject().put("casova_znamka", casovaZnamka).put("zaznam", UUID.randomUUID().toString()));
    }

    static JSONObject record(Saver saver, String key) throws JSONException {
        JSONObject record = saver.data().optJSONObject(key);
        if (record == null) {
            record = new JSONObject();
            saver.data().put(key, record);
        }
        return record;
    }

    private static JSONObject zmluva(Saver saver) throws JSONException {
        return record(saver, "zmluva");
    }

    /** The saver's allocation row of this fund (added with zeros when missing). */
    private static JSONObject alokacia(Saver saver, String druh, String kod) throws JSONException {
        JSONObject alokacia = record(saver, "alokacia");
        JSONArray rows = alokacia.optJSONArray(druh);
        if (rows == null) {
            rows = new JSONArray();
            alokacia.put(druh, rows);
        }
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("fond").equals(kod)) {
                return rows.optJSONObject(i);
            }
        }
        JSONObject row = new JSONObject().put("fond", kod).put("pomer_prispevkov", 0).put("pomer_majetku", 0);
        rows.put(row);
        return row;
    }

    private static List<JSONObject> fondy(Store store, String druh) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray fondy = store.root().optJSONArray("fondy");
        for (int i = 0; fondy != null && i < fondy.length(); i++) {
            if (fondy.optJSONObject(i).optString("druh").equals(druh)) {
                list.add(fondy.optJSONObject(i));
            }
        }
        return list;
    }

    /** A code list as the app's choosers read it: ';'-joined, "false" when empty. */
    private static String zoznam(Store store, String ciselnik) {
        List<String> list = strings(store.root().optJSONObject("ciselniky").optJSONArray(ciselnik));
        return list.isEmpty() ? "false" : String.join(";", list);
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** 30 -> "30,00" (the app adds " %"). */
    private static String percento(double value) {
        return String.format(Locale.ROOT, "%.2f", value).replace('.', ',');
    }

    /** "30,00 %" -> 30. */
    private static double percento(String text) {
        return Double.parseDouble(text.replace("%", "").replace(',', '.').trim());
    }

    /** A whole percent stays an integer, as in the seed. */
    private static Object cislo(double value) {
        return value == Math.rint(value) ? (Object) (int) value : (Object) value;
    }
}
