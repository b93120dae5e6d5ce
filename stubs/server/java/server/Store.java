// Stand-in of the app's backend: the savers' data, loaded from the seed file and kept in memory.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole data file as one JSON tree ("sporitelia", "fondy", "ciselniky"); requests change it in memory only.
 * Every read and change happens while holding this object's lock.
 */
final class Store {

    static final String DEMO_KEY = "demo-verzia";

    private final JSONObject root;
    private final SecureRandom random = new SecureRandom();

    Store(Path dataFile) {
        try {
            root = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Cannot read the stand-in data file " + dataFile + ": " + e, e);
        }
    }

    /** The data tree, for actions that read the funds ("fondy") or code lists ("ciselniky"). */
    JSONObject root() {
        return root;
    }

    List<Saver> savers() {
        List<Saver> list = new ArrayList<>();
        JSONArray array = root.optJSONArray("sporitelia");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Saver(this, array.optJSONObject(i)));
        }
        return list;
    }

    /** The saver with this birth number ('/' and spaces ignored); the demo saver only when includeDemo. */
    Saver saverByBirthNumber(String birthNumber, boolean includeDemo) {
        String wanted = normalizeBirthNumber(birthNumber);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Saver saver : savers()) {
            if (normalizeBirthNumber(saver.birthNumber()).equals(wanted) && (includeDemo || !saver.isDemo())) {
                return saver;
            }
        }
        return null;
    }

    /** The device registered under this aplikacny_kluc (active or not), or null. */
    Device device(String aplikacnyKluc) {
        for (Saver saver : savers()) {
            Device device = saver.device(aplikacnyKluc);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    /** Random lowercase hex of this length: form-safe, as the app sends keys without encoding. */
    String newKey(int hexChars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < hexChars) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** A random code of six digits, as "sent" by e-mail or letter. */
    String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** One more than the highest numeric idKey in any saver's array of this name. */
    String nextId(String arrayName, String idKey) {
        long max = 0;
        for (Saver saver : savers()) {
            JSONArray array = saver.data().optJSONArray(arrayName);
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    max = Math.max(max, Long.parseLong(array.optJSONObject(i).optString(idKey, "0")));
                } catch (NumberFormatException ignored) {
                    // a non-numeric id does not take part
                }
            }
        }
        return String.valueOf(max + 1);
    }

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    static String normalizeBirthNumber(String birthNumber) {
        return birthNumber == null ? "" : birthNumber.replace("/", "").replace(" ", "").trim();
    }
}
