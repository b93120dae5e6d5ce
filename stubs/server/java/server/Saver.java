// Stand-in of the app's backend: one saver's record in the data file ("sporitelia" item).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of one saver's JSON record. The getters lock the store, so a test may call them while the server runs;
 * {@link #data()} is the live record for actions, which already hold the lock.
 */
public final class Saver {

    private final Store store;
    private final JSONObject json;

    Saver(Store store, JSONObject json) {
        this.store = store;
        this.json = json;
    }

    /** The live record: rodne_cislo, heslo, email, meno_sporitela, osobne_udaje, zmluva, obraty, zariadenia... */
    public JSONObject data() {
        return json;
    }

    public String birthNumber() {
        return text("rodne_cislo");
    }

    /** The name the app shows (meno_sporitela). */
    public String name() {
        return text("meno_sporitela");
    }

    public String password() {
        return text("heslo");
    }

    /** The e-mail, or "" when the saver has none (then recovery goes by post). */
    public String email() {
        return text("email");
    }

    public boolean isDemo() {
        synchronized (store) {
            return json.optBoolean("demo", false);
        }
    }

    /** All devices ever registered for this saver, deactivated ones included. */
    public List<Device> devices() {
        synchronized (store) {
            List<Device> list = new ArrayList<>();
            JSONArray array = json.optJSONArray("zariadenia");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new Device(store, this, array.optJSONObject(i)));
            }
            return list;
        }
    }

    /** The device with this aplikacny_kluc, or null. */
    public Device device(String aplikacnyKluc) {
        for (Device device : devices()) {
            if (device.applicationKey().equals(aplikacnyKluc)) {
                return device;
            }
        }
        return null;
    }

    private String text(String key) {
        synchronized (store) {
            return json.optString(key, "");
        }
    }

    void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void setName(String name) {
        set("meno_sporitela", name);
    }

    void setPassword(String password) {
        set("heslo", password);
    }

    /** Registers a new active device and returns it. */
    Device addDevice(JSONObject device) {
        JSONArray array = json.optJSONArray("zariadenia");
        if (array == null) {
            array = new JSONArray();
            set("zariadenia", array);
        }
        array.put(device);
        return new Device(store, this, device);
    }

    /** Issues a new recovery code for the channel ("email" or "posta"), replacing an older one. */
    String issueRecoveryCode(String channel) {
        String code = store.newCode();
        try {
            set("obnovenie_hesla", new JSONObject().put("kod", code).put("sposob", channel));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return code;
    }

    /** The unspent recovery code, or null. */
    String recoveryCode() {
        JSONObject recovery = json.optJSONObject("obnovenie_hesla");
        return recovery == null ? null : recovery.optString("kod", null);
    }

    /** True when code is the unspent code issued through this channel. */
    boolean recoveryCodeMatches(String channel, String code) {
        JSONObject recovery = json.optJSONObject("obnovenie_hesla");
        return recovery != null && channel.equals(recovery.optString("sposob")) && recovery.optString("kod").equals(code);
    }

    void spendRecoveryCode() {
        json.remove("obnovenie_hesla");
    }

    /** The active notices for modules (status "oznamenie" in consolidation replies). */
    List<JSONObject> moduleNotices() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("oznamenia_modulov");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject notice = array.optJSONObject(i);
            if (notice.optBoolean("aktivne", true)) {
                list.add(notice);
            }
        }
        return list;
    }

    String postNotice(String modules, String title, String text) {
        String id = store.nextId("oznamenia_modulov", "id");
        JSONArray array = json.optJSONArray("oznamenia_modulov");
        if (array == null) {
            array = new JSONArray();
            set("oznamenia_modulov", array);
        }
        try {
            array.put(new JSONObject()
                    .put("id", id)
                    .put("notifikacia_pre_modul", modules)
                    .put("notifikacia_nadpis", title)
                    .put("notifikacia_popis", text)
                    .put("akcia_typ", "")
                    .put("akcia_popisok", "")
                    .put("akcia_uri", "")
                    .put("aktivne", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return id;
    }

    void withdrawNotice(String id) {
        JSONArray array = json.optJSONArray("oznamenia_modulov");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i).optString("id").equals(id)) {
                array.remove(i);
                return;
            }
        }
    }
}
