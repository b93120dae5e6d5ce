// Stand-in of the app's backend: the reply {"<objekt_id>":{"data":[{"status":...},...]}}, written as one line.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The items of one reply. The app reads every value with getString and joins reply lines with the letter "n",
 * so all values are strings and no line break is sent, not even inside a string.
 */
final class Reply {

    private final JSONArray data = new JSONArray();

    /** Appends an item with this status and returns it for its other keys. */
    JSONObject add(String status) throws JSONException {
        JSONObject item = new JSONObject().put("status", status);
        data.put(item);
        return item;
    }

    JSONObject ok() throws JSONException {
        return add("ok");
    }

    /** A notice; it carries all keys every screen reads (no action button). */
    JSONObject oznamenie(String nadpis, String popis) throws JSONException {
        return add("oznamenie")
                .put("notifikacia_nadpis", nadpis)
                .put("notifikacia_popis", popis)
                .put("akcia_typ", "")
                .put("akcia_popisok", "")
                .put("akcia_uri", "")
                .put("notifikacia_pre_modul", "");
    }

    /** Deactivation: the values the main screen writes into konto_sporitela, as for a new install. */
    JSONObject deaktivacia(String nadpis, String popis) throws JSONException {
        return add("deaktivacia")
                .put("aplikacny_kluc", "0000")
                .put("sifrovaci_kluc", "0000")
                .put("meno_sporitela", "NOVÝ SPORITEĽ")
                .put("pin_kod", "0000")
                .put("notifikacia_nadpis", nadpis)
                .put("notifikacia_popis", popis);
    }

    /**
     * The answer to a request whose keys failed {@link Request#check()}: "deaktivacia" for an unknown or deactivated
     * device where the calling screen handles it, otherwise a notice.
     */
    void refusal(Request request, boolean deaktivaciaHandled) throws JSONException {
        switch (request.check()) {
            case UNKNOWN_DEVICE:
                if (deaktivaciaHandled) {
                    deaktivacia("Aplikácia nie je aktivovaná.", "Server toto zariadenie nepozná. Pre ďalšie používanie aplikáciu znova aktivujte.");
                } else {
                    oznamenie("Aplikácia nie je aktivovaná.", "Server toto zariadenie nepozná. Aktivujte aplikáciu znova.");
                }
                break;
            case INACTIVE_DEVICE:
                if (deaktivaciaHandled) {
                    deaktivacia("Aplikácia bola deaktivovaná.", "Aplikácia v tomto zariadení bola deaktivovaná. Pre ďalšie používanie ju znova aktivujte.");
                } else {
                    oznamenie("Aplikácia bola deaktivovaná.", "Aplikácia v tomto zariadení bola deaktivovaná. Aktivujte ju znova.");
                }
                break;
            default:
                oznamenie("Overenie požiadavky zlyhalo.", "Kľúče aplikácie nesúhlasia so serverom. Skúste aplikáciu znova otvoriť.");
        }
    }

    boolean isEmpty() {
        return data.length() == 0;
    }

    String toJson(String objektId) throws JSONException {
        JSONObject root = new JSONObject().put(objektId, new JSONObject().put("data", data));
        return oneLine(root).toString();
    }

    /** Turns every value into a string without line breaks (nested objects and arrays are kept). */
    private static Object oneLine(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                o.put(key, oneLine(o.get(key)));
            }
            return o;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, oneLine(a.get(i)));
            }
            return a;
        }
        return String.valueOf(value).replaceAll("\\s*[\\r\\n\\u2028\\u2029]+\\s*", " ");
    }
}
