// Stand-in of the app's backend: one registered app installation of a saver ("zariadenia" item).
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view of one device record: its keys (the PIN never reaches the server), model, OS, Firebase id, fingerprint
 * permission, active flag and a pending key rotation. Getters lock the store, as in {@link Saver}.
 */
public final class Device {

    private final Store store;
    private final Saver saver;
    private final JSONObject json;

    Device(Store store, Saver saver, JSONObject json) {
        this.store = store;
        this.saver = saver;
        this.json = json;
    }

    public Saver saver() {
        return saver;
    }

    /** The live record, for actions that hold the store's lock. */
    public JSONObject data() {
        return json;
    }

    /** The row id shown in "Moje aplikácie" (ida_spo_user_logins_mobile). */
    public String id() {
        return text("ida_spo_user_logins_mobile");
    }

    public String applicationKey() {
        return text("aplikacny_kluc");
    }

    public String encryptionKey() {
        return text("sifrovaci_kluc");
    }

    public String model() {
        return text("model_zariadenia");
    }

    public String osVersion() {
        return text("os_verzia");
    }

    public String osApiLevel() {
        return text("os_api_uroven");
    }

    public String firebaseId() {
        return text("firebase_registracne_id");
    }

    public boolean isActive() {
        synchronized (store) {
            return json.optBoolean("aktivne", false);
        }
    }

    /** True when the saver allowed fingerprint login on this device ("1"). */
    public boolean fingerprintAllowed() {
        return text("povolenie_snimacu_odtlackov_prstov").equals("1");
    }

    public boolean keyRotationPending() {
        synchronized (store) {
            return json.optBoolean("cakajuca_zmena_kluca", false);
        }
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

    /** Stores a value the app reported, unless it is empty or the text "null". */
    void report(String key, String value) {
        if (value != null && !value.isEmpty() && !value.equals("null")) {
            set(key, value);
        }
    }

    void setActive(boolean active) {
        set("aktivne", active);
        if (!active) {
            set("datum_deaktivacie", Store.today());
        }
    }

    void setKeyRotationPending(boolean pending) {
        set("cakajuca_zmena_kluca", pending);
    }

    /** Replaces the encryption key with a fresh one and returns it. */
    String rotateKey() {
        String key = store.newKey(40);
        set("sifrovaci_kluc", key);
        set("cakajuca_zmena_kluca", false);
        return key;
    }
}
