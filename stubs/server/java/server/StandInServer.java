// Stand-in of the app's backend: a small HTTPS server that answers the app's form POSTs from data kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server stand-in. It serves {@code https://localhost:<port>/msporitel/android/1.0.62/<action>}, keeps the
 * savers' data (seeded from one JSON file) in memory and computes every reply from that data and the request.
 * Each instance has its own data, so tests may run several on port 0. The public methods below the server
 * lifecycle let a test or host read and change what a real backend would change out-of-band.
 */
public class StandInServer {

    public static final String CONTEXT = "/msporitel/android/1.0.62/";

    /** One server action: adds the reply items for a request; it runs while holding the store's lock. */
    interface Action {
        void handle(Request request, Reply reply, Store store) throws JSONException;
    }

    private final Store store;
    private final Path keystore;
    private final String keystorePassword;
    private final Map<String, Action> actions = new HashMap<>();
    private final boolean log = Boolean.getBoolean("standin.log");
    private HttpsServer httpsServer;
    private ExecutorService executor;

    /** Loads the seed data; the keystore comes from the properties standin.keystore and standin.keystore.password. */
    public StandInServer(Path dataFile) {
        this(dataFile, System.getProperty("standin.keystore") == null ? null : Paths.get(System.getProperty("standin.keystore")),
                System.getProperty("standin.keystore.password", "changeit"));
    }

    public StandInServer(Path dataFile, Path keystore, String keystorePassword) {
        this.store = new Store(dataFile);
        this.keystore = keystore;
        this.keystorePassword = keystorePassword;
        ZakladnaObrazovkaActions.register(this);
        AktivaciaAplikacieActions.register(this);
        OznameniaActions.register(this);
        DetailZmluvyActions.register(this);
        DokumentaciaActions.register(this);
        ElektronickeSluzbyActions.register(this);
        DochodkovyUcetActions.register(this);
        VyvojUctuActions.register(this);
        PrihlasenieActions.register(this);
        ObratyUctuActions.register(this);
        ZiadostOZmenuZmluvyActions.register(this);
        BezpecnostActions.register(this);
        SkenovanieActions.register(this);
        AdresaOsobneUdajeActions.register(this);
    }

    /** Registers the handler of one action path (relative to {@link #CONTEXT}, e.g. "zakladna_obrazovka/demo_verzia__activity.php"). */
    void action(String path, Action action) {
        actions.put(path, action);
    }

    /** Starts serving on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) {
        if (keystore == null) {
            throw new IllegalStateException("No keystore: set standin.keystore (and standin.keystore.password).");
        }
        try {
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            httpsServer.createContext(CONTEXT, this::exchange);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            httpsServer.setExecutor(executor);
            httpsServer.start();
            return httpsServer.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server could not start: " + e, e);
        }
    }

    public synchronized void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            executor.shutdownNow();
            httpsServer = null;
        }
    }

    /** The running server's port. */
    public synchronized int port() {
        return httpsServer.getAddress().getPort();
    }

    /** The address the app's JSONParser puts the action after, e.g. https://localhost:8443/msporitel/android/1.0.62/ */
    public String baseUrl() {
        return "https://localhost:" + port() + CONTEXT;
    }

    private SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, keystorePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, keystorePassword.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String action = ex.getRequestURI().getPath().substring(CONTEXT.length());
            String body = "GET".equals(ex.getRequestMethod())
                    ? (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery())
                    : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(action, body, store);
            String json = answer(request);
            if (log) {
                System.err.println("standin: " + action + " <- " + body + "\nstandin: -> " + json);
            }
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private String answer(Request request) {
        Reply reply = new Reply();
        try {
            synchronized (store) {
                Action action = actions.get(request.action());
                if (action == null) {
                    reply.oznamenie("Neznáma požiadavka.", "Server túto službu neposkytuje.");
                } else {
                    action.handle(request, reply, store);
                }
            }
            if (reply.isEmpty()) {
                reply.oznamenie("Oznamenie zo servera.", "Požiadavka nemá žiadnu odpoveď.");
            }
            return reply.toJson(request.objektId());
        } catch (Exception e) {
            e.printStackTrace();
            Reply error = new Reply();
            try {
                error.oznamenie("Chyba servera.", "Požiadavku sa nepodarilo spracovať. Skúste to neskôr.");
                return error.toJson(request.objektId());
            } catch (JSONException je) {
                throw new IllegalStateException(je);
            }
        }
    }

    // ---- State a real backend changes out-of-band (for tests and hosts) ----

    /** The saver with this birth number (with or without '/'), or null. */
    public Saver saver(String birthNumber) {
        synchronized (store) {
            return store.saverByBirthNumber(birthNumber, true);
        }
    }

    /** The saver behind the demo keys. */
    public Saver demoSaver() {
        synchronized (store) {
            return store.device(Store.DEMO_KEY).saver();
        }
    }

    /** The registered device with this aplikacny_kluc (active or not), or null. */
    public Device device(String aplikacnyKluc) {
        synchronized (store) {
            return store.device(aplikacnyKluc);
        }
    }

    /** The password-recovery code that "was sent" by e-mail or letter and is not spent yet, or null. */
    public String issuedCode(String birthNumber) {
        synchronized (store) {
            Saver saver = store.saverByBirthNumber(birthNumber, true);
            return saver == null ? null : saver.recoveryCode();
        }
    }

    /** Changes the saver's name as the office would; the next consolidation reports it. */
    public void renameSaver(String birthNumber, String name) {
        synchronized (store) {
            requireSaver(birthNumber).setName(name);
        }
    }

    /** Makes the next consolidation of this device answer "zmena" with a new sifrovaci_kluc. */
    public void queueKeyRotation(String aplikacnyKluc) {
        synchronized (store) {
            requireDevice(aplikacnyKluc).setKeyRotationPending(true);
        }
    }

    /** Deactivates the device on the server; its next consolidation answers "deaktivacia". */
    public void deactivateDevice(String aplikacnyKluc) {
        synchronized (store) {
            requireDevice(aplikacnyKluc).setActive(false);
        }
    }

    /**
     * Posts a notice for the modules named in the ';'-list (e.g. "zakladna_obrazovka"); every consolidation of the
     * saver's devices carries it until it is withdrawn. Returns its id.
     */
    public String postNotice(String birthNumber, String modules, String title, String text) {
        synchronized (store) {
            return requireSaver(birthNumber).postNotice(modules, title, text);
        }
    }

    public void withdrawNotice(String birthNumber, String noticeId) {
        synchronized (store) {
            requireSaver(birthNumber).withdrawNotice(noticeId);
        }
    }

    private Saver requireSaver(String birthNumber) {
        Saver saver = store.saverByBirthNumber(birthNumber, true);
        if (saver == null) {
            throw new IllegalArgumentException("No saver with the birth number " + birthNumber);
        }
        return saver;
    }

    private Device requireDevice(String aplikacnyKluc) {
        Device device = store.device(aplikacnyKluc);
        if (device == null) {
            throw new IllegalArgumentException("No device with the key " + aplikacnyKluc);
        }
        return device;
    }

    /** Start command: args = port (0 = free) and data file; the keystore comes from the standin.* properties. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <data file>  (-Dstandin.keystore=... -Dstandin.keystore.password=...)");
            System.exit(2);
        }
        if (System.getProperty("standin.log") == null) {
            System.setProperty("standin.log", "true");
        }
        StandInServer server = new StandInServer(Paths.get(args[1]));
        server.start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
