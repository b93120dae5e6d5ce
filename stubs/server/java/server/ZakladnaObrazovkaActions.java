// Stand-in of the app's backend: the actions under zakladna_obrazovka/ (consolidation, demo, deactivation).
package server;

import org.json.JSONException;
import org.json.JSONObject;

/** Consolidation is called by the main screen (with OS data and the Firebase id) and by ~20 screens (keys only). */
final class ZakladnaObrazovkaActions {

    private ZakladnaObrazovkaActions() {
    }

    static void register(StandInServer server) {
        server.action("zakladna_obrazovka/konsolidacia_udajov_aplikacie__activity.php", ZakladnaObrazovkaActions::konsolidacia);
        server.action("zakladna_obrazovka/demo_verzia__activity.php", ZakladnaObrazovkaActions::demoVerzia);
        server.action("zakladna_obrazovka/deaktivovat_aplikaciu__activity.php", ZakladnaObrazovkaActions::deaktivovatAplikaciu);
    }

    /**
     * "ok" with the name, or "zmena" with a new key when a rotation is pending, then one "oznamenie" per active
     * notice for modules; an unknown or deactivated device gets "deaktivacia".
     */
    static void konsolidacia(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Device device = request.device();
        Saver saver = device.saver();
        device.report("firebase_registracne_id", request.get("firebase_registracne_id"));
        device.report("os_verzia", request.get("os_verzia"));
        device.report("os_api_uroven", request.get("os_api_uroven"));
        device.report("aplikacia_verzia", request.get("aplikacia_verzia"));

        if (device.keyRotationPending() && !saver.isDemo()) {
            reply.add("zmena")
                    .put("sifrovaci_kluc", device.rotateKey())
                    .put("meno_sporitela", saver.name())
                    .put("notifikacia_popis", "Bezpečnostné kľúče aplikácie boli obnovené.");
        } else {
            reply.ok()
                    .put("meno_sporitela", saver.name())
                    .put("notifikacia_popis", "Meno sporiteľa bolo aktualizované.");
        }
        for (JSONObject notice : saver.moduleNotices()) {
            reply.add("oznamenie")
                    .put("notifikacia_pre_modul", notice.optString("notifikacia_pre_modul"))
                    .put("notifikacia_nadpis", notice.optString("notifikacia_nadpis"))
                    .put("notifikacia_popis", notice.optString("notifikacia_popis"))
                    .put("akcia_typ", notice.optString("akcia_typ"))
                    .put("akcia_popisok", notice.optString("akcia_popisok"))
                    .put("akcia_uri", notice.optString("akcia_uri"));
        }
    }

    /** The demo login: only the demo keys are accepted; answers the demo saver's name. */
    static void demoVerzia(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
        } else if (!request.device().saver().isDemo()) {
            reply.oznamenie("Demo verzia nie je dostupná.", "Demo verzia sa spúšťa s kľúčmi demo verzie.");
        } else {
            reply.ok().put("meno_sporitela", request.device().saver().name());
        }
    }

    /** Deactivates the calling device; the app then stores the values of a new install. */
    static void deaktivovatAplikaciu(Request request, Reply reply, Store store) throws JSONException {
        Request.Check check = request.check();
        if (check != Request.Check.OK && check != Request.Check.INACTIVE_DEVICE) {
            reply.refusal(request, false);
        } else if (request.device().saver().isDemo()) {
            reply.oznamenie("Demo verzia.", "Demo verziu nie je možné deaktivovať.");
        } else {
            // a device already deactivated on the server is reset as well (its keys no longer count)
            if (request.device().isActive()) {
                request.device().setActive(false);
            }
            reply.ok()
                    .put("aplikacny_kluc", "0000")
                    .put("sifrovaci_kluc", "0000")
                    .put("meno_sporitela", "NOVÝ SPORITEĽ")
                    .put("pin_kod", "0000")
                    .put("notifikacia_nadpis", "Aplikácia bola deaktivovaná.")
                    .put("notifikacia_popis", "Pre ďalšie používanie aplikáciu znova aktivujte.");
        }
    }
}
