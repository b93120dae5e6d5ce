// Stand-in of the app's backend: the actions under aktivacia_aplikacie/ (activation and password recovery).
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These requests are not signed: they carry rodne_cislo (as typed, '/' allowed), heslo and overovaci_kod
 * (Uri.encoded). The demo saver cannot be activated or recovered.
 */
final class AktivaciaAplikacieActions {

    private static final String EMAIL = "email";
    private static final String POSTA = "posta";

    private AktivaciaAplikacieActions() {
    }

    static void register(StandInServer server) {
        server.action("aktivacia_aplikacie/zadanie_rodneho_cisla__fragment.php", AktivaciaAplikacieActions::zadanieRodnehoCisla);
        server.action("aktivacia_aplikacie/overenie_rodneho_cisla__fragment.php", AktivaciaAplikacieActions::overenieRodnehoCisla);
        server.action("aktivacia_aplikacie/vytvorenie_konta__fragment.php", AktivaciaAplikacieActions::vytvorenieKonta);
        server.action("aktivacia_aplikacie/obnovenie_hesla_emailom__activity.php",
                (request, reply, store) -> obnovenieHesla(request, reply, store, EMAIL));
        server.action("aktivacia_aplikacie/obnovenie_hesla_postou__activity.php",
                (request, reply, store) -> obnovenieHesla(request, reply, store, POSTA));
        server.action("aktivacia_aplikacie/obnovenie_hesla_emailom/overenie_rodneho_cisla__fragment.php",
                (request, reply, store) -> overenieKodu(request, reply, store, EMAIL));
        server.action("aktivacia_aplikacie/obnovenie_hesla_postou/overenie_rodneho_cisla__fragment.php",
                (request, reply, store) -> overenieKodu(request, reply, store, POSTA));
        server.action("aktivacia_aplikacie/obnovenie_hesla_emailom/vytvorenie_hesla__fragment.php",
                (request, reply, store) -> vytvorenieHesla(request, reply, store, EMAIL));
        server.action("aktivacia_aplikacie/obnovenie_hesla_postou/vytvorenie_hesla__fragment.php",
                (request, reply, store) -> vytvorenieHesla(request, reply, store, POSTA));
    }

    /** The saver of the request's rodne_cislo, or null after adding the notice for an unknown number. */
    private static Saver saver(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = store.saverByBirthNumber(request.value("rodne_cislo"), false);
        if (saver == null) {
            reply.oznamenie("Sporiteľ sa nenašiel.", "Zadané rodné číslo nepatrí žiadnemu sporiteľovi. Skontrolujte ho a skúste to znova.");
        }
        return saver;
    }

    /** The saver when rodne_cislo and heslo match, else null after adding a notice. */
    private static Saver saverWithPassword(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = saver(request, reply, store);
        if (saver != null && (saver.password().isEmpty() || !saver.password().equals(request.get("heslo")))) {
            reply.oznamenie("Nesprávne heslo.", "Zadané heslo nie je správne. Skúste to znova alebo si heslo obnovte.");
            return null;
        }
        return saver;
    }

    /** "ok" offers recovery by e-mail, "ok_2" by post (the saver has no e-mail). */
    static void zadanieRodnehoCisla(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = saver(request, reply, store);
        if (saver != null) {
            reply.add(saver.email().isEmpty() ? "ok_2" : "ok");
        }
    }

    static void overenieRodnehoCisla(Request request, Reply reply, Store store) throws JSONException {
        if (saverWithPassword(request, reply, store) != null) {
            reply.ok();
        }
    }

    /** Registers a new device with fresh keys; the PIN stays in the app. */
    static void vytvorenieKonta(Request request, Reply reply, Store store) throws JSONException {
        Saver saver = saverWithPassword(request, reply, store);
        if (saver == null) {
            return;
        }
        Device device = saver.addDevice(new JSONObject()
                .put("ida_spo_user_logins_mobile", store.nextId("zariadenia", "ida_spo_user_logins_mobile"))
                .put("aplikacny_kluc", store.newKey(32))
                .put("sifrovaci_kluc", store.newKey(40))
                .put("os_platforma", request.value("os_platforma"))
                .put("model_zariadenia", request.value("model_zariadenia"))
                .put("os_verzia", request.value("os_verzia"))
                .put("os_api_uroven", request.value("os_api_uroven"))
                .put("aplikacia_verzia", request.value("aplikacia_verzia"))
                .put("firebase_registracne_id", request.value("firebase_registracne_id"))
                .put("datum_aktivacie", Store.today())
                .put("aktivne", true)
                .put("povolenie_snimacu_odtlackov_prstov", "0")
                .put("cakajuca_zmena_kluca", false));
        reply.ok()
                .put("aplikacny_kluc", device.applicationKey())
                .put("sifrovaci_kluc", device.encryptionKey())
                .put("meno_sporitela", saver.name());
    }

    /** Issues a code and "sends" it (read it with StandInServer.issuedCode); by e-mail only to a saver with one. */
    static void obnovenieHesla(Request request, Reply reply, Store store, String channel) throws JSONException {
        Saver saver = saver(request, reply, store);
        if (saver == null) {
            return;
        }
        if (channel.equals(EMAIL) && saver.email().isEmpty()) {
            reply.oznamenie("E-mail nie je k dispozícii.", "K zmluve nie je zadaný e-mail. Heslo si obnovte poštou.");
            return;
        }
        saver.issueRecoveryCode(channel);
        reply.ok();
    }

    /** The saver when the request's overovaci_kod is the unspent code of this channel, else null after a notice. */
    private static Saver saverWithCode(Request request, Reply reply, Store store, String channel) throws JSONException {
        Saver saver = saver(request, reply, store);
        if (saver != null && !saver.recoveryCodeMatches(channel, request.value("overovaci_kod"))) {
            reply.oznamenie("Nesprávny overovací kód.", "Zadaný overovací kód nie je platný. Skontrolujte ho alebo si vyžiadajte nový.");
            return null;
        }
        return saver;
    }

    static void overenieKodu(Request request, Reply reply, Store store, String channel) throws JSONException {
        if (saverWithCode(request, reply, store, channel) != null) {
            reply.ok();
        }
    }

    /** Stores the new password; the code is spent. */
    static void vytvorenieHesla(Request request, Reply reply, Store store, String channel) throws JSONException {
        Saver saver = saverWithCode(request, reply, store, channel);
        if (saver == null) {
            return;
        }
        String password = request.value("heslo");
        if (password.length() < 8) {
            reply.oznamenie("Heslo nespĺňa požiadavky.", "Heslo musí mať aspoň 8 znakov.");
            return;
        }
        saver.setPassword(password);
        saver.spendRecoveryCode();
        reply.ok();
    }
}
