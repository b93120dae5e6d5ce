// Stand-in of the app's backend: the ID-card images that the change-request modules upload after a scan.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * "nahratie_snimky_{prednej|zadnej}_strany__fragment.php" of the permanent-address, personal-data and beneficiaries
 * modules. The image (Base64 of a JPEG) must decode as a JPEG; the saver's record keeps, per module and side, its size,
 * SHA-1, width, height and the request's casova_znamka (not the image itself) under "snimky_obcianskeho_preukazu".
 * Both sides of one change request verify the saver's identity: "totoznost_overena" becomes "A".
 */
final class SkenovanieActions {

    private static final String P = "ziadost_o_zmenu_zmluvy_o_sds/";
    private static final String[] MODULY = {"adresa_trvaleho_pobytu", "osobne_udaje", "opravnene_osoby"};

    private SkenovanieActions() {
    }

    static void register(StandInServer server) {
        for (String modul : MODULY) {
            server.action(P + modul + "/nahratie_snimky_prednej_strany__fragment.php",
                    (request, reply, store) -> nahratieSnimky(request, reply, modul, "predna_strana"));
            server.action(P + modul + "/nahratie_snimky_zadnej_strany__fragment.php",
                    (request, reply, store) -> nahratieSnimky(request, reply, modul, "zadna_strana"));
        }
    }

    static void nahratieSnimky(Request request, Reply reply, String modul, String strana) throws JSONException {
        Saver saver = ZiadostOZmenuZmluvyActions.zmenitelny(request, reply);
        if (saver == null) {
            return;
        }
        byte[] jpeg;
        BufferedImage obrazok;
        try {
            jpeg = Base64.getMimeDecoder().decode(request.value("snimka_" + strana));
            obrazok = jpeg(jpeg);
        } catch (IllegalArgumentException | IOException e) {
            obrazok = null;
            jpeg = null;
        }
        if (obrazok == null) {
            reply.oznamenie("Snímka nie je čitateľná.", "Občiansky preukaz zosnímajte znova.");
            return;
        }
        JSONObject snimky = ZiadostOZmenuZmluvyActions.record(saver, "snimky_obcianskeho_preukazu");
        JSONObject snimkyModulu = snimky.optJSONObject(modul);
        if (snimkyModulu == null) {
            snimkyModulu = new JSONObject();
            snimky.put(modul, snimkyModulu);
        }
        snimkyModulu.put(strana, new JSONObject()
                .put("casova_znamka", request.value("casova_znamka"))
                .put("velkost", jpeg.length)
                .put("sha1", sha1(jpeg))
                .put("sirka", obrazok.getWidth())
                .put("vyska", obrazok.getHeight()));
        if (zosnimany(saver, modul, request.value("casova_znamka"))) {
            saver.set("totoznost_overena", "A");
        }
        reply.ok();
    }

    /** True when both sides were uploaded in this module during the change request with this casova_znamka. */
    static boolean zosnimany(Saver saver, String modul, String casovaZnamka) {
        JSONObject snimky = saver.data().optJSONObject("snimky_obcianskeho_preukazu");
        JSONObject snimkyModulu = snimky == null ? null : snimky.optJSONObject(modul);
        if (snimkyModulu == null) {
            return false;
        }
        for (String strana : new String[]{"predna_strana", "zadna_strana"}) {
            JSONObject snimka = snimkyModulu.optJSONObject(strana);
            if (snimka == null || !snimka.optString("casova_znamka").equals(casovaZnamka)) {
                return false;
            }
        }
        return true;
    }

    /** The decoded image, or null when the bytes are not a JPEG. */
    private static BufferedImage jpeg(byte[] bytes) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                if (!reader.getFormatName().equalsIgnoreCase("jpeg")) {
                    return null;
                }
                reader.setInput(in);
                return reader.read(0);
            } finally {
                reader.dispose();
            }
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
