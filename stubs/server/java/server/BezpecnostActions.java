// Stand-in of the app's backend: the actions under bezpecnost/ (security menu, fingerprint login, PIN change, devices).
package server;

import org.json.JSONException;

/**
 * The security menu lists its modules by the names the app's adapter matches (the fingerprint one only on a device
 * with fingerprint login on). The PIN never reaches the server:
 * the app checks it itself and calls the "spravny" or "nespravny" action, so only the correct-PIN actions change
 * anything (the device's fingerprint permission; nothing for a PIN change). "Moje aplikácie" lists the saver's
 * active devices and deactivates one of them. The demo saver may read but not change.
 */
final class BezpecnostActions {

    /** The modules of the menu, by the exact names ListAdapterBezpecnost matches. */
    private static final String[] MODULY = {"Zmena PIN", "Prihlasovanie odtlačkom prsta", "Moje aplikácie"};

    private BezpecnostActions() {
    }

    static void register(StandInServer server) {
        server.action("bezpecnost/bezpecnost__list.php", BezpecnostActions::bezpecnost);
        server.action("bezpecnost/snimac_odtlackov_prstov/autorizacia_poziadavky__spravny_pin_kod__fragment.php",
                BezpecnostActions::snimacSpravnyPinKod);
        server.action("bezpecnost/snimac_odtlackov_prstov/autorizacia_poziadavky__nespravny_pin_kod__fragment.php",
                BezpecnostActions::nespravnyPinKod);
        server.action("bezpecnost/zmena_pin/autorizacia_poziadavky__spravny_pin_kod__fragment.php",
                BezpecnostActions::zmenaPinSpravnyPinKod);
        server.action("bezpecnost/zmena_pin/autorizacia_poziadavky__nespravny_pin_kod__fragment.php",
                BezpecnostActions::nespravnyPinKod);
        server.action("bezpecnost/moje_aplikacie/moje_aplikacie__list.php", BezpecnostActions::mojeAplikacie);
        server.action("bezpecnost/moje_aplikacie/deaktivovat_aplikaciu__fragment.php", BezpecnostActions::deaktivovatAplikaciu);
    }

    /** One row per module (only nazov_modulu is read); an unsigned request gets a notice, shown as "no records". */
    static void bezpecnost(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        for (String modul : MODULY) {
            if (!modul.equals(MODULY[1]) || request.device().fingerprintAllowed()) {
                reply.ok().put("nazov_modulu", modul);
            }
        }
    }

    /** The PIN matched in the app: stores the device's fingerprint permission ("1" on, "0" off). */
    static void snimacSpravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        String povolenie = request.value("povolenie_snimacu_odtlackov_prstov");
        if (request.device().saver().isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else if (!povolenie.equals("1") && !povolenie.equals("0")) {
            reply.oznamenie("Nastavenie nebolo zmenené.", "Požiadavka neobsahuje platné povolenie snímača odtlačkov prstov.");
        } else {
            request.device().set("povolenie_snimacu_odtlackov_prstov", povolenie);
            reply.ok();
        }
    }

    /** The PIN matched in the app: the new PIN stays on the device, so the server only agrees. */
    static void zmenaPinSpravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
        } else if (request.device().saver().isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else {
            reply.ok();
        }
    }

    /** The PIN did not match in the app: never "ok", nothing changes. */
    static void nespravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        reply.oznamenie("Nesprávny PIN kód.", "Zadaný PIN kód nie je správny. Požiadavka nebola vykonaná.");
    }

    /** The saver's active devices, as registered. */
    static void mojeAplikacie(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        for (Device device : request.device().saver().devices()) {
            if (device.isActive()) {
                reply.ok()
                        .put("ida_spo_user_logins_mobile", device.id())
                        .put("platforma_operacneho_systemu", (device.data().optString("os_platforma") + " " + device.osApiLevel()).trim())
                        .put("model_zariadenia", device.model())
                        .put("datum_aktivacie", device.data().optString("datum_aktivacie"));
            }
        }
    }

    /** Deactivates the saver's device ida_spo_user_logins_mobile; its next request answers "deaktivacia". */
    static void deaktivovatAplikaciu(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        Device device = null;
        for (Device d : saver.devices()) {
            if (d.isActive() && d.id().equals(request.value("ida_spo_user_logins_mobile"))) {
                device = d;
            }
        }
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else if (device == null) {
            reply.oznamenie("Aplikácia sa nenašla.", "Aplikácia v tomto zariadení už bola deaktivovaná.");
        } else {
            device.setActive(false);
            reply.ok().put("model_zariadenia", device.model());
        }
    }
}
