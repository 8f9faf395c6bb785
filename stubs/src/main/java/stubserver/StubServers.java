/*
 * Stands in for the servers the app and the library call (the app's REST server, the library's
 * bridge / report card / post office APIs, the speech recognizer, the upload server and the media
 * host), all on 127.0.0.1 (ports: tools/PORTS.md). Tests and the start launcher call start(); it
 * also makes this JVM trust the servers' self-signed certificate (stubs/stubserver.p12).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StubServers {

    public static final String HOST = "127.0.0.1";
    public static final int APP_PORT = 9080;
    public static final int LIBRARY_PORT = 9443;
    public static final int FILES_PORT = 9082;

    public static final String APP_BASE = "http://127.0.0.1:9080/OWEnglish/rest";
    public static final String LIBRARY_BASE = "https://127.0.0.1:9443/";
    public static final String FILES_BASE = "http://127.0.0.1:9082/";

    private static final String STOP_KEY = "stubserver.stop";
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private static AppRestServer app;
    private static LibraryServer library;
    private static FileServer files;
    private static final List<Runnable> stoppers = new ArrayList<Runnable>();
    private static final List<MiniHttpServer> servers = new ArrayList<MiniHttpServer>();

    private StubServers() {
    }

    /**
     * Starts every server once (later calls do nothing) with state fresh from the seed files. When
     * another class loader of the same JVM (another test sandbox) started them, those are stopped
     * first, so the caller's StubServers always owns the running servers and their state.
     */
    public static synchronized void start() {
        if (app != null) {
            return;
        }
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            File dir = dir();
            SSLContext ssl = sslContext(new File(dir, "stubserver.p12"));
            trust(ssl);

            JsonObject appSeed = read(new File(dir, "data/app.json"));
            JsonObject librarySeed = read(new File(dir, "data/library.json"));
            File media = new File(dir, "media");
            files = new FileServer(media);
            library = new LibraryServer(librarySeed, files);
            app = new AppRestServer(appSeed, library, files);

            final ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            servers.clear();
            servers.add(new MiniHttpServer(MiniHttpServer.bind(ServerSocketFactory.getDefault(), APP_PORT), pool, app));
            servers.add(new MiniHttpServer(MiniHttpServer.bind(ssl.getServerSocketFactory(), LIBRARY_PORT), pool, library));
            servers.add(new MiniHttpServer(MiniHttpServer.bind(ServerSocketFactory.getDefault(), FILES_PORT), pool, files));
            for (MiniHttpServer server : servers) {
                server.start();
            }
            final List<MiniHttpServer> mine = new ArrayList<MiniHttpServer>(servers);
            Runnable stop = new Runnable() {
                @Override
                public void run() {
                    for (MiniHttpServer server : mine) {
                        server.stop();
                    }
                    pool.shutdownNow();
                    synchronized (StubServers.class) {
                        app = null;
                        library = null;
                        files = null;
                    }
                }
            };
            stoppers.add(stop);
            System.getProperties().put(STOP_KEY, stop);
        } catch (Exception e) {
            for (MiniHttpServer server : servers) {
                server.stop(); // those bound before the failure
            }
            servers.clear();
            app = null;
            throw new IllegalStateException("Could not start the stub servers", e);
        }
    }

    /** Runs the servers on their own until the process is stopped (the tests start them in-process). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub servers on " + APP_BASE + ", " + LIBRARY_BASE + ", " + FILES_BASE);
        Thread.currentThread().join();
    }

    /** Stops the servers; the next start() begins again from the seed files. */
    public static synchronized void stop() {
        for (Runnable r : stoppers) {
            if (System.getProperties().get(STOP_KEY) == r) {
                System.getProperties().remove(STOP_KEY);
            }
            r.run();
        }
        stoppers.clear();
    }

    /** Stops and starts again, so a test begins from the seed state. */
    public static synchronized void reset() {
        stop();
        start();
    }

    // ---- what tests read or set ----------------------------------------------------------------

    /** The last code the app server "sent by SMS" to this phone (digits only), or null. */
    public static String lastSmsCode(String phone) {
        start();
        return app.lastSmsCode(phone);
    }

    /** Lets the code sent to this phone run out, as if its time had passed. */
    public static void expireSmsCode(String phone) {
        start();
        app.expireSmsCode(phone);
    }

    /** The password hash the app server keeps for a user name, or null. */
    public static String passwordHash(String userName) {
        start();
        return app.passwordHash(userName);
    }

    /** Text of every feedback the app server received, oldest first. */
    public static List<String> feedback() {
        start();
        return app.feedback();
    }

    /** Push registration id last uploaded for this app user, or null. */
    public static String pushRegistrationId(long userId) {
        start();
        return app.registrationId(userId);
    }

    /** Play count the app server keeps for a resource id (user/action adds one). */
    public static int playCount(long resourceId) {
        start();
        return app.playCount(resourceId);
    }

    /**
     * Records a paid purchase on the stand-in store, so a receipt naming this purchase token (or
     * order id) validates. Nothing else ever pays.
     */
    public static void setPurchase(String purchaseTokenOrOrderId, String sku) {
        start();
        library.setPurchase(purchaseTokenOrOrderId, sku);
    }

    /** Removes every purchase set by a test. */
    public static void clearPurchases() {
        start();
        library.clearPurchases();
    }

    /** The library account id an email belongs to, or -1. */
    public static long libraryAccountId(String email) {
        start();
        return library.accountIdOf(email);
    }

    /** The password the library server keeps for an email (after register / reset), or null. */
    public static String libraryPassword(String email) {
        start();
        return library.passwordOf(email);
    }

    /** Number of report card events the library server received for an account. */
    public static int eventCount(long accountId) {
        start();
        return library.eventCount(accountId);
    }

    /** Speak-result XML documents the recognizer produced, newest last. */
    public static List<String> speakResults() {
        start();
        return library.speakResults();
    }

    /** Uploads PostSpeakResultServer made: each the form fields as "name=value&..." text. */
    public static List<String> uploads() {
        start();
        return files.uploads();
    }

    /** The folder holding the seed data, the media and the keystore (stubs/). */
    public static File dir() {
        String prop = System.getProperty("stubserver.dir");
        if (prop != null && new File(prop, "data/app.json").isFile()) {
            return new File(prop);
        }
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (d != null) {
            File s = new File(d, "stubs");
            if (new File(s, "data/app.json").isFile()) {
                return s;
            }
            d = d.getParentFile();
        }
        throw new IllegalStateException("stubs/data not found from " + System.getProperty("user.dir")
                + " (set -Dstubserver.dir)");
    }

    static JsonObject read(File f) throws IOException {
        InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---- TLS -----------------------------------------------------------------------------------

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        Certificate cert = ks.getCertificate("stubserver");

        // The trust side: the JVM's own trusted roots plus the stub servers' certificate.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stubserver", cert);
        final X509TrustManager ours = x509(trust);
        final X509TrustManager system = x509(null);
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    ours.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    system.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] a = system.getAcceptedIssuers();
                X509Certificate[] all = new X509Certificate[a.length + 1];
                System.arraycopy(a, 0, all, 0, a.length);
                all[a.length] = (X509Certificate) cert;
                return all;
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[] {both}, null);

        // Clients that build their own default context (httpclient 4.x SSLContexts.createDefault)
        // read javax.net.ssl.trustStore: point it at a copy of the JVM roots plus our certificate.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            KeyStore merged = KeyStore.getInstance("PKCS12");
            merged.load(null, null);
            int i = 0;
            for (X509Certificate c : system.getAcceptedIssuers()) {
                merged.setCertificateEntry("root" + (i++), c);
            }
            merged.setCertificateEntry("stubserver", cert);
            File f = File.createTempFile("stubserver-trust", ".p12");
            f.deleteOnExit();
            OutputStream out = new FileOutputStream(f);
            try {
                merged.store(out, STORE_PASSWORD);
            } finally {
                out.close();
            }
            System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return ctx;
    }

    private static X509TrustManager x509(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    /** Makes HttpsURLConnection (scribe, OkHttp) and SSLContext.getDefault() users trust the servers. */
    private static void trust(SSLContext ctx) {
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }
}
