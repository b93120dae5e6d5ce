// Stand-in of the app's backend: the actions under dochodkovy_ucet/ (account status, funds, the drawer's launchers).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The account is valued from the saver's holdings ("majetok": the units held now per fund) and the funds' history of
 * unit values ("hodnoty_dochodkovej_jednotky"). The units held on a past date are today's units less those of the
 * turnovers credited after that date. The whole period runs from the first to the last date of the unit-value
 * history; a valuation date between two history dates uses the last unit value known on it.
 */
final class DochodkovyUcetActions {

    static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String[] DRUHY = {"povinne", "dobrovolne"};

    private DochodkovyUcetActions() {
    }

    static void register(StandInServer server) {
        server.action("dochodkovy_ucet/stav_uctu__list.php", DochodkovyUcetActions::stavUctu);
        server.action("dochodkovy_ucet/fondy_uctu_povinne_prispevky__list.php", (request, reply, store) -> fondyUctu(request, reply, store, "povinne"));
        server.action("dochodkovy_ucet/fondy_uctu_dobrovolne_prispevky__list.php", (request, reply, store) -> fondyUctu(request, reply, store, "dobrovolne"));
        server.action("dochodkovy_ucet/dokumentacia__activity.php", DochodkovyUcetActions::dokumentacia);
        server.action("dochodkovy_ucet/ziadost_o_zmenu_zmluvy__activity.php", DochodkovyUcetActions::ziadostOZmenuZmluvy);
        server.action("dochodkovy_ucet/elektronicke_sluzby__activity.php", DochodkovyUcetActions::elektronickeSluzby);
    }

    /** One row: the value, the turnovers and the gain on datum_ocenenia ("null": the latest), with a pie of the funds. */
    static void stavUctu(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        Saver saver = request.device().saver();
        LocalDate od = zaciatokObdobia(store);
        LocalDate ku = datumVObdobi(store, request.value("datum_ocenenia"), koniecObdobia(store));
        StringBuilder x = new StringBuilder();
        StringBuilder y = new StringBuilder();
        for (String druh : DRUHY) {
            for (JSONObject fond : fondy(store, druh)) {
                double hodnota = pocetJednotiek(saver, druh, fond.getString("kod"), ku) * hodnotaJednotky(fond, ku);
                if (hodnota > 0.005) {
                    x.append(fond.getString("nazov")).append(';');
                    y.append(suma(hodnota)).append(';');
                }
            }
        }
        double hodnota = hodnotaUctu(store, saver, ku);
        double obraty = sucetObratov(saver, od, ku);
        reply.ok()
                .put("datum_ocenenia", ku.format(DATUM))
                .put("hodnota_dochodkoveho_uctu_ciastka", suma(hodnota))
                .put("mena", store.root().getString("mena"))
                .put("symbol", store.root().getString("symbol"))
                .put("graf_druh", y.length() == 0 ? "žiaden" : "kolácový")
                .put("graf_popis", "Majetok vo fondoch")
                .put("graf_udaje_x", x.toString())
                .put("graf_udaje_y", y.toString())
                .put("sucet_obratov_ciastka", suma(obraty))
                .put("zhodnotenie_ciastka", suma(hodnota - hodnotaUctu(store, saver, od) - obraty))
                .put("datum_ocenenia_od_cele_obdobie", od.format(DATUM))
                .put("datum_ocenenia_do_cele_obdobie", koniecObdobia(store).format(DATUM));
    }

    /** One row per fund of this kind that the saver holds or is allocated to, valued on datum_ocenenia. */
    static void fondyUctu(Request request, Reply reply, Store store, String druh) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        Saver saver = request.device().saver();
        LocalDate ku = datumVObdobi(store, request.value("datum_ocenenia"), koniecObdobia(store));
        for (JSONObject fond : fondy(store, druh)) {
            String kod = fond.getString("kod");
            double jednotky = pocetJednotiek(saver, druh, kod, ku);
            JSONObject alokacia = alokacia(saver, druh, kod);
            int pomerPrispevkov = alokacia == null ? 0 : alokacia.optInt("pomer_prispevkov");
            int pomerMajetku = alokacia == null ? 0 : alokacia.optInt("pomer_majetku");
            if (jednotky <= 0 && pomerPrispevkov == 0 && pomerMajetku == 0) {
                continue;
            }
            double hodnotaJednotky = hodnotaJednotky(fond, ku);
            reply.ok()
                    .put("mena", fond.getString("mena"))
                    .put("popis_dochodkoveho_fondu", fond.getString("popis"))
                    .put("nazov_dochodkoveho_fondu", fond.getString("nazov"))
                    .put("hodnota_majetku", suma(jednotky * hodnotaJednotky))
                    .put("viac_udajov_menej_udajov_prepinac", "0")
                    .put("pomer_prispevkov", String.valueOf(pomerPrispevkov))
                    .put("pomer_majetku", String.valueOf(pomerMajetku))
                    .put("pocet_dochodkovych_jednotiek", String.format(Locale.ROOT, "%.6f", jednotky))
                    .put("hodnota_dochodkovej_jednotky", String.format(Locale.ROOT, "%.6f", hodnotaJednotky));
        }
    }

    /**
     * The choices of the document request: extraordinary statements for the months of the history, annual ones for
     * the years closed in it, and the saver's change requests (36-character records) when there are any.
     */
    static void dokumentacia(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        StringBuilder obdobieOd = new StringBuilder();
        StringBuilder obdobieDo = new StringBuilder();
        StringBuilder roky = new StringBuilder();
        for (LocalDate datum : datumyHistorie(store)) {
            obdobieOd.append(datum.withDayOfMonth(1).format(DATUM)).append(';');
            obdobieDo.append(datum.format(DATUM)).append(';');
            if (datum.getMonthValue() == 12 && datum.getDayOfMonth() == 31) {
                roky.append(datum.getYear()).append(';');
            }
        }
        StringBuilder zaznamy = new StringBuilder();
        JSONArray ziadosti = saver.data().optJSONArray("ziadosti_o_zmenu_zmluvy");
        for (int i = 0; ziadosti != null && i < ziadosti.length(); i++) {
            String zaznam = ziadosti.getJSONObject(i).optString("zaznam");
            if (zaznam.length() == 36) {
                zaznamy.append(zaznam).append(';');
            }
        }
        StringBuilder druhy = new StringBuilder("Mimoriadny výpis;");
        if (roky.length() > 0) {
            druhy.append("Ročný výpis;");
        }
        if (zaznamy.length() > 0) {
            druhy.append("Žiadosť o zmenu zmluvy;");
        }
        reply.ok()
                .put("email", saver.email())
                .put("druh_dokumentu", druhy.toString())
                .put("obdobie_od", zoznam(obdobieOd))
                .put("obdobie_do", zoznam(obdobieDo))
                .put("rok", zoznam(roky))
                .put("zaznam", zoznam(zaznamy));
    }

    /**
     * Opens a change request: a new time stamp for the session (kept with the saver) and the saver's e-mail. The demo
     * saver is refused, and so is a contract that allows no change now.
     */
    static void ziadostOZmenuZmluvy(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        JSONObject zmluva = saver.data().optJSONObject("zmluva");
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else if (zmluva != null && !zmluva.optString("povolene_realizovat_zmenu", "A").equals("A")) {
            reply.oznamenie("Zmenu zmluvy nie je možné realizovať.", zmluva.optString("povolene_realizovat_zmenu_notifikacia_popis"));
        } else {
            String casovaZnamka = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
            saver.set("casova_znamka_ziadosti", casovaZnamka);
            reply.ok()
                    .put("casova_znamka", casovaZnamka)
                    .put("email", saver.email());
        }
    }

    /** The saver's electronic services ("0"/"1" each). */
    static void elektronickeSluzby(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        JSONObject sluzby = request.device().saver().data().optJSONObject("elektronicke_sluzby");
        reply.ok()
                .put("mesacne_spravy", sluzby == null ? "0" : sluzby.optString("mesacne_spravy", "0"))
                .put("pripisany_povinny_prispevok", sluzby == null ? "0" : sluzby.optString("pripisany_povinny_prispevok", "0"))
                .put("chybajuci_povinny_prispevok", sluzby == null ? "0" : sluzby.optString("chybajuci_povinny_prispevok", "0"));
    }

    // ---- Valuation (also used by VyvojUctuActions) ----

    /** The funds of this kind ("povinne"/"dobrovolne") in the order of the data file. */
    static List<JSONObject> fondy(Store store, String druh) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray fondy = store.root().getJSONArray("fondy");
        for (int i = 0; i < fondy.length(); i++) {
            if (fondy.getJSONObject(i).getString("druh").equals(druh)) {
                list.add(fondy.getJSONObject(i));
            }
        }
        return list;
    }

    /** Every date of the unit-value history of any fund, in order. */
    static TreeSet<LocalDate> datumyHistorie(Store store) throws JSONException {
        TreeSet<LocalDate> datumy = new TreeSet<>();
        JSONArray fondy = store.root().getJSONArray("fondy");
        for (int i = 0; i < fondy.length(); i++) {
            JSONArray historia = fondy.getJSONObject(i).getJSONArray("hodnoty_dochodkovej_jednotky");
            for (int j = 0; j < historia.length(); j++) {
                datumy.add(LocalDate.parse(historia.getJSONArray(j).getString(0), DATUM));
            }
        }
        return datumy;
    }

    static LocalDate zaciatokObdobia(Store store) throws JSONException {
        return datumyHistorie(store).first();
    }

    static LocalDate koniecObdobia(Store store) throws JSONException {
        return datumyHistorie(store).last();
    }

    /** The date the app sent, kept within the whole period; "null", empty or unreadable gives the default. */
    static LocalDate datumVObdobi(Store store, String text, LocalDate predvoleny) throws JSONException {
        LocalDate datum;
        try {
            datum = text.isEmpty() ? predvoleny : LocalDate.parse(text, DATUM);
        } catch (DateTimeParseException e) {
            datum = predvoleny;
        }
        LocalDate zaciatok = zaciatokObdobia(store);
        LocalDate koniec = koniecObdobia(store);
        return datum.isBefore(zaciatok) ? zaciatok : datum.isAfter(koniec) ? koniec : datum;
    }

    /** The last unit value known on this date (the first one before the history starts). */
    static double hodnotaJednotky(JSONObject fond, LocalDate datum) throws JSONException {
        JSONArray historia = fond.getJSONArray("hodnoty_dochodkovej_jednotky");
        double hodnota = historia.getJSONArray(0).getDouble(1);
        for (int i = 0; i < historia.length(); i++) {
            if (!LocalDate.parse(historia.getJSONArray(i).getString(0), DATUM).isAfter(datum)) {
                hodnota = historia.getJSONArray(i).getDouble(1);
            }
        }
        return hodnota;
    }

    /** The units of the fund held on this date: today's units less those of the turnovers credited later. */
    static double pocetJednotiek(Saver saver, String druh, String kod, LocalDate datum) throws JSONException {
        double jednotky = 0;
        JSONObject majetok = saver.data().optJSONObject("majetok");
        JSONArray drzba = majetok == null ? null : majetok.optJSONArray(druh);
        for (int i = 0; drzba != null && i < drzba.length(); i++) {
            if (drzba.getJSONObject(i).getString("fond").equals(kod)) {
                jednotky += drzba.getJSONObject(i).getDouble("pocet_dochodkovych_jednotiek");
            }
        }
        JSONArray obraty = saver.data().optJSONArray("obraty");
        for (int i = 0; obraty != null && i < obraty.length(); i++) {
            JSONObject obrat = obraty.getJSONObject(i);
            if (obrat.getString("fond").equals(kod) && LocalDate.parse(obrat.getString("datum_pripisania"), DATUM).isAfter(datum)) {
                jednotky -= obrat.getDouble("pocet_dj");
            }
        }
        return Math.max(jednotky, 0);
    }

    /** The value of all the saver's units on this date. */
    static double hodnotaUctu(Store store, Saver saver, LocalDate datum) throws JSONException {
        double hodnota = 0;
        for (String druh : DRUHY) {
            for (JSONObject fond : fondy(store, druh)) {
                hodnota += pocetJednotiek(saver, druh, fond.getString("kod"), datum) * hodnotaJednotky(fond, datum);
            }
        }
        return hodnota;
    }

    /** The sum of the turnovers credited after od and up to do (both dates of the valuation). */
    static double sucetObratov(Saver saver, LocalDate od, LocalDate doDatum) throws JSONException {
        double sucet = 0;
        JSONArray obraty = saver.data().optJSONArray("obraty");
        for (int i = 0; obraty != null && i < obraty.length(); i++) {
            LocalDate pripisanie = LocalDate.parse(obraty.getJSONObject(i).getString("datum_pripisania"), DATUM);
            if (pripisanie.isAfter(od) && !pripisanie.isAfter(doDatum)) {
                sucet += obraty.getJSONObject(i).getDouble("ciastka");
            }
        }
        return sucet;
    }

    /** An amount with two decimals and a decimal point, as the charts parse it. */
    static String suma(double hodnota) {
        return String.format(Locale.ROOT, "%.2f", hodnota);
    }

    private static JSONObject alokacia(Saver saver, String druh, String kod) throws JSONException {
        JSONObject alokacia = saver.data().optJSONObject("alokacia");
        JSONArray pomery = alokacia == null ? null : alokacia.optJSONArray(druh);
        for (int i = 0; pomery != null && i < pomery.length(); i++) {
            if (pomery.getJSONObject(i).getString("fond").equals(kod)) {
                return pomery.getJSONObject(i);
            }
        }
        return null;
    }

    /** A ';'-list as the app reads it, or "false" when there is nothing to choose. */
    private static String zoznam(StringBuilder polozky) {
        return polozky.length() == 0 ? "false" : polozky.toString();
    }
}
