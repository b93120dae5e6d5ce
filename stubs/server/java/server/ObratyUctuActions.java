// Stand-in of the app's backend: the actions under obraty_uctu/ (turnover sums, list, detail, filter choices) and the
// server availability test that the turnover filter makes before it applies.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The saver's turnovers ("obraty": datum_pripisania, ciastka, fond, typ_transakcie, druh_transakcie, obdobie, pocet_dj,
 * datum_kurzu, hodnota_dj) filtered by what the app sends: datum_pripisania_od/do (dd.MM.yyyy), the social-insurance
 * period obdobie_odvodu_do_socialnej_poistovne_od/do (MM/yyyy) and the multi-choice values typ_transakcie,
 * druh_transakcie and druh_fondu (the fund's name), written by the app as "A, B, ". The text "null" means no filter.
 */
final class ObratyUctuActions {

    private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private ObratyUctuActions() {
    }

    static void register(StandInServer server) {
        server.action("obraty_uctu/sucty_obratov__list.php", ObratyUctuActions::suctyObratov);
        server.action("obraty_uctu/zoznam_obratov__list.php", ObratyUctuActions::zoznamObratov);
        server.action("obraty_uctu/detail_obratu/detail_obratu__list.php", ObratyUctuActions::detailObratu);
        server.action("obraty_uctu/filter_obratov__activity.php", ObratyUctuActions::filterObratov);
        server.action("zakladna_obrazovka/test_dostupnosti_servera__activity.php", ObratyUctuActions::testDostupnostiServera);
    }

    /** One row: the period shown, the sum, a pie of the sum per fund and the whole period's first and last dates. */
    static void suctyObratov(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        List<JSONObject> obraty = obraty(request);
        LocalDate prvy = null, posledny = null;
        for (JSONObject obrat : obraty) {
            LocalDate datum = datum(obrat.optString("datum_pripisania"));
            prvy = prvy == null || datum.isBefore(prvy) ? datum : prvy;
            posledny = posledny == null || datum.isAfter(posledny) ? datum : posledny;
        }
        if (prvy == null) {
            prvy = posledny = LocalDate.now();
        }
        LocalDate od = datumAlebo(request.value("datum_pripisania_od"), prvy);
        LocalDate po = datumAlebo(request.value("datum_pripisania_do"), posledny);

        double suma = 0;
        Map<String, Double> podlaFondu = new LinkedHashMap<>();
        for (JSONObject obrat : vyber(request, store, obraty, od, po)) {
            suma += obrat.optDouble("ciastka");
            podlaFondu.merge(fond(store, obrat).optString("nazov"), obrat.optDouble("ciastka"), Double::sum);
        }
        String mena = store.root().optString("mena");
        StringBuilder x = new StringBuilder(), y = new StringBuilder();
        for (Map.Entry<String, Double> fond : podlaFondu.entrySet()) {
            x.append(x.length() == 0 ? "" : ";").append(fond.getKey()).append(' ').append(suma(fond.getValue())).append(' ').append(mena);
            y.append(y.length() == 0 ? "" : ";").append(String.format(Locale.ROOT, "%.2f", fond.getValue()));
        }
        reply.ok()
                .put("datum_pripisania_od", od.format(DATUM))
                .put("datum_pripisania_do", po.format(DATUM))
                .put("obraty_ciastka", suma(suma))
                .put("mena", mena)
                .put("graf_druh", podlaFondu.isEmpty() ? "žiaden" : "koláčový")
                .put("graf_popis", "Obraty podľa fondov")
                .put("graf_udaje_x", x.toString())
                .put("graf_udaje_y", y.toString())
                .put("datum_pripisania_od_cele_obdobie", prvy.format(DATUM))
                .put("datum_pripisania_do_cele_obdobie", posledny.format(DATUM));
    }

    /** One row per turnover that passes the filter, newest first; a notice when none does. */
    static void zoznamObratov(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        List<JSONObject> vybrane = vyber(request, store, obraty(request),
                datumAlebo(request.value("datum_pripisania_od"), LocalDate.MIN),
                datumAlebo(request.value("datum_pripisania_do"), LocalDate.MAX));
        vybrane.sort((a, b) -> datum(b.optString("datum_pripisania")).compareTo(datum(a.optString("datum_pripisania"))));
        for (JSONObject obrat : vybrane) {
            JSONObject fond = fond(store, obrat);
            reply.ok()
                    .put("actran_id", obrat.optString("id"))
                    .put("datum_pripisania", obrat.optString("datum_pripisania"))
                    .put("ciastka", suma(obrat.optDouble("ciastka")))
                    .put("mena", store.root().optString("mena"))
                    .put("popis_dochodkoveho_fondu", fond.optString("popis"))
                    .put("nazov_dochodkoveho_fondu", fond.optString("nazov"))
                    .put("typ_transakcie", obrat.optString("typ_transakcie"))
                    .put("obdobie", obrat.optString("obdobie"));
        }
        if (vybrane.isEmpty()) {
            reply.oznamenie("Žiadne obraty.", "Zvolenému obdobiu a filtru nezodpovedá žiadny obrat.");
        }
    }

    /** The turnover obrat_uctu_id of the calling saver. */
    static void detailObratu(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        for (JSONObject obrat : obraty(request)) {
            if (obrat.optString("id").equals(request.value("obrat_uctu_id"))) {
                String mena = store.root().optString("mena");
                reply.ok()
                        .put("datum_pripisania", obrat.optString("datum_pripisania"))
                        .put("ciastka", suma(obrat.optDouble("ciastka")))
                        .put("mena", mena)
                        .put("druh_fondu", fond(store, obrat).optString("nazov"))
                        .put("typ_transakcie", obrat.optString("typ_transakcie"))
                        .put("obdobie", obrat.optString("obdobie"))
                        .put("pocet_dj", String.format(Locale.ROOT, "%.6f", obrat.optDouble("pocet_dj")).replace('.', ','))
                        .put("datum_kurzu", obrat.optString("datum_kurzu"))
                        .put("hodnota_dj", String.format(Locale.ROOT, "%.6f", obrat.optDouble("hodnota_dj")).replace('.', ','));
                return;
            }
        }
        reply.oznamenie("Obrat sa nenašiel.", "Zvolený obrat na účte sporiteľa neexistuje.");
    }

    /** The choices of the filter, ';'-separated and drawn from the saver's turnovers; "false" where there are none. */
    static void filterObratov(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Set<String> obdobia = new TreeSet<>((a, b) -> obdobie(a).compareTo(obdobie(b)));
        Set<String> typy = new LinkedHashSet<>(), druhy = new LinkedHashSet<>(), fondy = new LinkedHashSet<>();
        for (JSONObject obrat : obraty(request)) {
            if (!obrat.optString("obdobie").isEmpty()) {
                obdobia.add(obrat.optString("obdobie"));
            }
            typy.add(obrat.optString("typ_transakcie"));
            druhy.add(obrat.optString("druh_transakcie"));
            fondy.add(fond(store, obrat).optString("nazov"));
        }
        reply.ok()
                .put("obdobie_odvodu_do_socialnej_poistovne_od", volby(obdobia))
                .put("obdobie_odvodu_do_socialnej_poistovne_do", volby(obdobia))
                .put("typ_transakcie", volby(typy))
                .put("druh_transakcie", volby(druhy))
                .put("druh_fondu", volby(fondy));
    }

    /** "ok" while the keys hold; the filter applies its values only then. */
    static void testDostupnostiServera(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
        } else {
            reply.ok();
        }
    }

    private static List<JSONObject> obraty(Request request) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = request.device().saver().data().optJSONArray("obraty");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The turnovers credited from od to po (both included) that pass the filter values of the request. */
    private static List<JSONObject> vyber(Request request, Store store, List<JSONObject> obraty, LocalDate od, LocalDate po) {
        String obdobieOd = request.value("obdobie_odvodu_do_socialnej_poistovne_od");
        String obdobieDo = request.value("obdobie_odvodu_do_socialnej_poistovne_do");
        Set<String> typy = hodnoty(request.value("typ_transakcie"));
        Set<String> druhy = hodnoty(request.value("druh_transakcie"));
        Set<String> fondy = hodnoty(request.value("druh_fondu"));
        List<JSONObject> vybrane = new ArrayList<>();
        for (JSONObject obrat : obraty) {
            LocalDate datum = datum(obrat.optString("datum_pripisania"));
            String obdobie = obrat.optString("obdobie");
            if (datum.isBefore(od) || datum.isAfter(po)
                    || (!obdobieOd.isEmpty() && (obdobie.isEmpty() || obdobie(obdobie).compareTo(obdobie(obdobieOd)) < 0))
                    || (!obdobieDo.isEmpty() && (obdobie.isEmpty() || obdobie(obdobie).compareTo(obdobie(obdobieDo)) > 0))
                    || (!typy.isEmpty() && !typy.contains(obrat.optString("typ_transakcie")))
                    || (!druhy.isEmpty() && !druhy.contains(obrat.optString("druh_transakcie")))
                    || (!fondy.isEmpty() && !fondy.contains(fond(store, obrat).optString("nazov")))) {
                continue;
            }
            vybrane.add(obrat);
        }
        return vybrane;
    }

    /** The values of a choice field as the app writes them ("A, B, " or "A"); empty for no filter. */
    private static Set<String> hodnoty(String text) {
        Set<String> set = new LinkedHashSet<>();
        for (String hodnota : text.split(", ")) {
            if (!hodnota.trim().isEmpty()) {
                set.add(hodnota.trim());
            }
        }
        return set;
    }

    private static String volby(Set<String> set) {
        return set.isEmpty() ? "false" : String.join(";", set);
    }

    private static JSONObject fond(Store store, JSONObject obrat) {
        JSONArray fondy = store.root().optJSONArray("fondy");
        for (int i = 0; fondy != null && i < fondy.length(); i++) {
            if (fondy.optJSONObject(i).optString("kod").equals(obrat.optString("fond"))) {
                return fondy.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    private static LocalDate datum(String text) {
        return LocalDate.parse(text, DATUM);
    }

    /** The date the app sent, or the default when it sent "null" or no valid date. */
    private static LocalDate datumAlebo(String text, LocalDate inak) {
        try {
            return text.isEmpty() ? inak : datum(text);
        } catch (DateTimeParseException e) {
            return inak;
        }
    }

    /** "MM/yyyy" as "yyyyMM", which sorts in time order. */
    private static String obdobie(String text) {
        String[] casti = text.split("/");
        return casti.length == 2 ? casti[1] + casti[0] : text;
    }

    /** An amount as shown to a Slovak saver: "1 234,50". */
    private static String suma(double suma) {
        return String.format(Locale.ROOT, "%,.2f", suma).replace(',', ' ').replace('.', ',');
    }
}
