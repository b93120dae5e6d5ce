// Stand-in of the app's backend: the login actions under zakladna_obrazovka/ (PIN login and fingerprint login).
package server;

import org.json.JSONException;

/**
 * The app compares the PIN with its local copy (the server never has it) and posts either the correct-PIN or the
 * wrong-PIN request; a wrong PIN is only refused. Fingerprint login is let in where the device has it allowed
 * (povolenie_snimacu_odtlackov_prstov "1"); the app allows it with a correct PIN. All requests are signed; a device
 * the server does not know, or has deactivated, gets "deaktivacia", which these screens answer by closing.
 */
final class PrihlasenieActions {

    private static final String PIN = "zakladna_obrazovka/prihlasenie_pinom/";
    private static final String ODTLACOK = "zakladna_obrazovka/prihlasenie_snimacom_odtlackov_prstov/";

    private PrihlasenieActions() {
    }

    static void register(StandInServer server) {
        server.action(PIN + "autorizacia_poziadavky__spravny_pin_kod__fragment.php", PrihlasenieActions::prihlasenie);
        server.action(PIN + "autorizacia_poziadavky__nespravny_pin_kod__fragment.php", PrihlasenieActions::nespravnyPinKod);
        server.action(ODTLACOK + "overenie_odtlacok_prsta__fragment.php", PrihlasenieActions::overenieOdtlacokPrsta);
        server.action(ODTLACOK + "autorizacia_poziadavky__spravny_pin_kod__fragment.php", PrihlasenieActions::povolenieOdtlacku);
        server.action(ODTLACOK + "autorizacia_poziadavky__nespravny_pin_kod__fragment.php", PrihlasenieActions::nespravnyPinKod);
    }

    /** PIN login: stores what the device reports and answers the saver's name. */
    static void prihlasenie(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        report(request);
        reply.ok().put("meno_sporitela", request.device().saver().name());
    }

    /** A PIN that did not match the app's copy: never "ok". */
    static void nespravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        reply.oznamenie("Nesprávny PIN kód.", "Zadaný PIN kód nie je správny. Skúste to znova.");
    }

    /** A recognised fingerprint: "ok" where the device has fingerprint login allowed, else the request to allow it. */
    static void overenieOdtlacokPrsta(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        report(request);
        if (request.device().fingerprintAllowed()) {
            reply.ok().put("meno_sporitela", request.device().saver().name());
        } else {
            reply.add("povolenie_pouzivania_snimacu_odtlackov_prstov");
        }
    }

    /** The correct PIN with the switch: stores the permission ("1" or "0") for the device and logs in. */
    static void povolenieOdtlacku(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        String povolenie = request.value("povolenie_snimacu_odtlackov_prstov");
        if (povolenie.equals("1") || povolenie.equals("0")) {
            request.device().set("povolenie_snimacu_odtlackov_prstov", povolenie);
        }
        request.device().report("aplikacia_verzia", request.get("aplikacia_verzia"));
        reply.ok().put("meno_sporitela", request.device().saver().name());
    }

    /** The device data the login requests carry, as the consolidation stores them. */
    private static void report(Request request) {
        Device device = request.device();
        device.report("firebase_registracne_id", request.get("firebase_registracne_id"));
        device.report("os_verzia", request.get("os_verzia"));
        device.report("os_api_uroven", request.get("os_api_uroven"));
        device.report("aplikacia_verzia", request.get("aplikacia_verzia"));
    }
}
