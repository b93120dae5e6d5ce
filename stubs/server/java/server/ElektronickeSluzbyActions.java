// Stand-in of the app's backend: the actions under elektronicke_sluzby/ (the three e-mail services, PIN-authorised).
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app checks the PIN itself and then calls the right-PIN action with the new ("_n") and previous ("_r") value
 * of each service, or the wrong-PIN action, which is never "ok". The settings are the saver's "elektronicke_sluzby".
 */
final class ElektronickeSluzbyActions {

    static final String[] SLUZBY = {"mesacne_spravy", "pripisany_povinny_prispevok", "chybajuci_povinny_prispevok"};

    private ElektronickeSluzbyActions() {
    }

    static void register(StandInServer server) {
        server.action("elektronicke_sluzby/autorizacia_poziadavky__spravny_pin_kod__fragment.php", ElektronickeSluzbyActions::spravnyPinKod);
        server.action("elektronicke_sluzby/autorizacia_poziadavky__nespravny_pin_kod__fragment.php", ElektronickeSluzbyActions::nespravnyPinKod);
    }

    /** Stores the three "_n" flags; refused when a "_r" no longer matches what is stored (changed meanwhile). */
    static void spravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        JSONObject sluzby = saver.data().optJSONObject("elektronicke_sluzby");
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
            return;
        }
        for (String sluzba : SLUZBY) {
            if (!request.value(sluzba + "_n").matches("[01]")) {
                reply.oznamenie("Nesprávna požiadavka.", "Nastavenie elektronických služieb nie je úplné.");
                return;
            }
            if (!request.value(sluzba + "_r").equals(sluzby.optString(sluzba))) {
                reply.oznamenie("Nastavenie bolo zmenené.", "Elektronické služby boli medzitým zmenené. Otvorte ich znova.");
                return;
            }
        }
        for (String sluzba : SLUZBY) {
            sluzby.put(sluzba, request.value(sluzba + "_n"));
        }
        reply.ok();
    }

    static void nespravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        reply.oznamenie("Nesprávny PIN kód.", "Zadaný PIN kód nie je správny. Požiadavka nebola vykonaná.");
    }
}
