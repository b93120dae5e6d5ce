// Stand-in of the app's backend: the actions under oznamenia/ (inbox, delete, notification settings, delivery).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saver's inbox ("oznamenia": id, channel_id, channel_description, title, message, image_url, datum) and the
 * three push categories ("nastavenie_oznameni", "1"/"0" by channel id). The demo saver can read both but change
 * neither.
 */
final class OznameniaActions {

    /** The three channel ids; the app deletes the channels of these names when a category is turned off. */
    private static final String[] KATEGORIE = {
            "pripisanie_obratu_na_dochodkovom_ucte", "stav_a_zvolene_fondy_dochodkoveho_uctu", "vseobecne_oznamenie"};

    private OznameniaActions() {
    }

    static void register(StandInServer server) {
        server.action("oznamenia/oznamenia__list.php", OznameniaActions::oznamenia);
        server.action("oznamenia/odstranit_oznamenie__fragment.php", OznameniaActions::odstranitOznamenie);
        server.action("oznamenia/nastavenie_oznameni__activity.php", OznameniaActions::nastavenieOznameni);
        server.action("oznamenia/nastavenie_oznameni/autorizacia_poziadavky__spravny_pin_kod__fragment.php",
                OznameniaActions::spravnyPinKod);
        server.action("oznamenia/nastavenie_oznameni/autorizacia_poziadavky__nespravny_pin_kod__fragment.php",
                OznameniaActions::nespravnyPinKod);
        server.action("oznamenia/dorucenie_oznamenia/potvrdenie_dorucenia__service.php", OznameniaActions::potvrdenieDorucenia);
    }

    /**
     * One row per notice, newest first as stored. An empty inbox leaves the reply empty, so the server answers its
     * general notice and the list shows "no records"; so does an unsigned request.
     */
    static void oznamenia(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONArray inbox = inbox(request.device().saver());
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject notice = inbox.getJSONObject(i);
            reply.ok()
                    .put("ida_spo_notification_dispatch_mobile", notice.optString("id"))
                    .put("channel_description", notice.optString("channel_description"))
                    .put("title", notice.optString("title"))
                    .put("message", notice.optString("message"))
                    .put("image_url", notice.optString("image_url"));
        }
    }

    /** Removes the saver's notice ida_spo_notification_dispatch_mobile for good. */
    static void odstranitOznamenie(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        JSONArray inbox = inbox(saver);
        int index = index(inbox, request.value("ida_spo_notification_dispatch_mobile"));
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
        } else if (index < 0) {
            reply.oznamenie("Oznámenie sa nenašlo.", "Oznámenie už bolo odstránené.");
        } else {
            inbox.remove(index);
            reply.ok();
        }
    }

    /** "ok" with the saver's three categories as "1"/"0". */
    static void nastavenieOznameni(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        JSONObject nastavenie = nastavenie(request.device().saver());
        JSONObject ok = reply.ok();
        for (String kategoria : KATEGORIE) {
            ok.put(kategoria, nastavenie.optString(kategoria, "1"));
        }
    }

    /** The PIN matched in the app: stores the new states (the _n values); the _r values are the app's old copy. */
    static void spravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        Saver saver = request.device().saver();
        if (saver.isDemo()) {
            reply.oznamenie("Demo verzia.", "Táto funkcionalita v DEMO VERZII nie je povolená.");
            return;
        }
        for (String kategoria : KATEGORIE) {
            String hodnota = request.value(kategoria + "_n");
            if (!hodnota.equals("1") && !hodnota.equals("0")) {
                reply.oznamenie("Nastavenie nebolo zmenené.", "Požiadavka neobsahuje platné nastavenie oznámení.");
                return;
            }
        }
        JSONObject nastavenie = nastavenie(saver);
        for (String kategoria : KATEGORIE) {
            nastavenie.put(kategoria, request.value(kategoria + "_n"));
        }
        reply.ok();
    }

    /** The PIN did not match in the app: never "ok" (the app would read the new states it did not set). */
    static void nespravnyPinKod(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, true);
            return;
        }
        reply.oznamenie("Nesprávny PIN kód.", "Zadaný PIN kód nie je správny. Nastavenie oznámení nebolo zmenené.");
    }

    /** Marks the saver's notice notification_id delivered to this device; the app ignores the reply. */
    static void potvrdenieDorucenia(Request request, Reply reply, Store store) throws JSONException {
        if (!request.signed()) {
            reply.refusal(request, false);
            return;
        }
        JSONArray inbox = inbox(request.device().saver());
        int index = index(inbox, request.value("notification_id"));
        if (index < 0) {
            reply.oznamenie("Oznámenie sa nenašlo.", "Doručenie nie je čo potvrdiť.");
            return;
        }
        inbox.getJSONObject(index)
                .put("dorucene", "1")
                .put("datum_dorucenia", Store.today())
                .put("dorucene_zariadeniu", request.device().id());
        reply.ok();
    }

    private static JSONArray inbox(Saver saver) throws JSONException {
        JSONArray inbox = saver.data().optJSONArray("oznamenia");
        if (inbox == null) {
            inbox = new JSONArray();
            saver.data().put("oznamenia", inbox);
        }
        return inbox;
    }

    private static JSONObject nastavenie(Saver saver) throws JSONException {
        JSONObject nastavenie = saver.data().optJSONObject("nastavenie_oznameni");
        if (nastavenie == null) {
            nastavenie = new JSONObject();
            saver.data().put("nastavenie_oznameni", nastavenie);
        }
        return nastavenie;
    }

    private static int index(JSONArray inbox, String id) {
        for (int i = 0; !id.isEmpty() && i < inbox.length(); i++) {
            if (inbox.optJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
