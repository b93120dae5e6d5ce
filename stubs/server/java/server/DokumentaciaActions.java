// Stand-in of the app's backend: the actions under dokumentacia/ (a document sent by e-mail on request).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** The request is stored in the saver's "dokumentacia_poziadavky" with the e-mail the document goes to. */
final class DokumentaciaActions {

    private DokumentaciaActions() {
    }

    static void register(StandInServer server) {
        server.action("dokumentacia/zaslat__fragment.php", DokumentaciaActions::zaslat);
    }

    /** Params druh_dokumentu, rok, obdobie_od, obdobie_do, zaznam ("" when unused) and email. */
    static void zaslat(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        String email = request.value("email");
        String od = request.value("obdobie_od");
        String po = request.value("obdobie_do");
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else if (request.value("druh_dokumentu").isEmpty()) {
            reply.oznamenie("Dokument nie je zvolený.", "Zvoľte druh dokumentu.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reply.oznamenie("Nesprávny e-mail.", "E-mailová adresa nespĺňa požadovaný formát.");
        } else if (!od.isEmpty() && !po.isEmpty() && (datum(od) == null || datum(po) == null || datum(od).isAfter(datum(po)))) {
            reply.oznamenie("Nesprávne obdobie.", "Zvolené obdobia nespĺňajú chronologickú postupnosť.");
        } else {
            JSONArray poziadavky = saver.data().optJSONArray("dokumentacia_poziadavky");
            if (poziadavky == null) {
                poziadavky = new JSONArray();
                saver.set("dokumentacia_poziadavky", poziadavky);
            }
            poziadavky.put(new JSONObject()
                    .put("druh_dokumentu", request.value("druh_dokumentu"))
                    .put("rok", request.value("rok"))
                    .put("obdobie_od", od)
                    .put("obdobie_do", po)
                    .put("zaznam", request.value("zaznam"))
                    .put("email", email)
                    .put("datum_poziadavky", Store.today()));
            reply.ok();
        }
    }

    private static LocalDate datum(String text) {
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
