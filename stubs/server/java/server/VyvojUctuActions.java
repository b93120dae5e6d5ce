// Stand-in of the app's backend: the actions under vyvoj_uctu/ (the account's development over a period).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The account's value over datum_ocenenia_od..datum_ocenenia_do ("null": the whole period), valued as in
 * {@link DochodkovyUcetActions}. The detailed chart has a point on each date the value can change (a unit-value date
 * or a credited turnover) and at both ends; the adaptive one at most {@link #BODY_ADAPTIVNE} of these points, spread
 * evenly. Each point's x label is its date. A period that ends before it starts is refused.
 */
final class VyvojUctuActions {

    static final int BODY_ADAPTIVNE = 12;

    private VyvojUctuActions() {
    }

    static void register(StandInServer server) {
        server.action("vyvoj_uctu/adaptivny_vyvoj__list.php", VyvojUctuActions::adaptivnyVyvoj);
        server.action("vyvoj_uctu/detailny_vyvoj__list.php", VyvojUctuActions::detailnyVyvoj);
    }

    /** One row: the period, its gain and the chart of the value, with the bounds of the whole period. */
    static void adaptivnyVyvoj(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        Saver saver = request.device().saver();
        LocalDate od = DochodkovyUcetActions.datumVObdobi(store, request.value("datum_ocenenia_od"), DochodkovyUcetActions.zaciatokObdobia(store));
        LocalDate doDatum = DochodkovyUcetActions.datumVObdobi(store, request.value("datum_ocenenia_do"), DochodkovyUcetActions.koniecObdobia(store));
        if (doDatum.isBefore(od)) {
            reply.oznamenie("Nesprávne obdobie.", "Zvolené dátumy nespĺňajú chronologickú postupnosť.");
            return;
        }
        List<LocalDate> body = body(store, saver, od, doDatum);
        List<LocalDate> vyber = new ArrayList<>();
        int pocet = Math.min(body.size(), BODY_ADAPTIVNE);
        for (int i = 0; i < pocet; i++) {
            vyber.add(body.get(pocet == 1 ? 0 : Math.round(i * (body.size() - 1) / (float) (pocet - 1))));
        }
        double zhodnotenie = DochodkovyUcetActions.hodnotaUctu(store, saver, doDatum) - DochodkovyUcetActions.hodnotaUctu(store, saver, od)
                - DochodkovyUcetActions.sucetObratov(saver, od, doDatum);
        graf(reply, store, saver, vyber)
                .put("datum_ocenenia_od", od.format(DochodkovyUcetActions.DATUM))
                .put("datum_ocenenia_do", doDatum.format(DochodkovyUcetActions.DATUM))
                .put("zhodnotenie", DochodkovyUcetActions.suma(zhodnotenie))
                .put("datum_ocenenia_od_cele_obdobie", DochodkovyUcetActions.zaciatokObdobia(store).format(DochodkovyUcetActions.DATUM))
                .put("datum_ocenenia_do_cele_obdobie", DochodkovyUcetActions.koniecObdobia(store).format(DochodkovyUcetActions.DATUM));
    }

    /** One row: the chart of the value at every point of the period. */
    static void detailnyVyvoj(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        Saver saver = request.device().saver();
        LocalDate od = DochodkovyUcetActions.datumVObdobi(store, request.value("datum_ocenenia_od"), DochodkovyUcetActions.zaciatokObdobia(store));
        LocalDate doDatum = DochodkovyUcetActions.datumVObdobi(store, request.value("datum_ocenenia_do"), DochodkovyUcetActions.koniecObdobia(store));
        if (doDatum.isBefore(od)) {
            reply.oznamenie("Nesprávne obdobie.", "Zvolené dátumy nespĺňajú chronologickú postupnosť.");
            return;
        }
        graf(reply, store, saver, body(store, saver, od, doDatum));
    }

    /** The dates from od to do (both included) on which the value can change. */
    private static List<LocalDate> body(Store store, Saver saver, LocalDate od, LocalDate doDatum) throws JSONException {
        TreeSet<LocalDate> datumy = new TreeSet<>(DochodkovyUcetActions.datumyHistorie(store));
        JSONArray obraty = saver.data().optJSONArray("obraty");
        for (int i = 0; obraty != null && i < obraty.length(); i++) {
            datumy.add(LocalDate.parse(obraty.getJSONObject(i).getString("datum_pripisania"), DochodkovyUcetActions.DATUM));
        }
        datumy.add(od);
        datumy.add(doDatum);
        return new ArrayList<>(datumy.subSet(od, true, doDatum, true));
    }

    /** Adds the "ok" row with the line chart of the value on these dates. */
    private static JSONObject graf(Reply reply, Store store, Saver saver, List<LocalDate> datumy) throws JSONException {
        StringBuilder x = new StringBuilder();
        StringBuilder y = new StringBuilder();
        for (int i = 0; i < datumy.size(); i++) {
            x.append(datumy.get(i).format(DochodkovyUcetActions.DATUM)).append(';');
            y.append(DochodkovyUcetActions.suma(DochodkovyUcetActions.hodnotaUctu(store, saver, datumy.get(i)))).append(';');
        }
        return reply.ok()
                .put("graf_druh", "čiarový")
                .put("graf_popis", "Hodnota dôchodkového účtu")
                .put("graf_udaje_x", x.toString())
                .put("graf_udaje_y", y.toString())
                .put("mena", store.root().getString("mena"));
    }
}
