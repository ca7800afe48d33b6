/*
 * Checks that PlatformTrustManager.installAsDefault does not make HttpsURLConnection accept a
 * self-signed certificate. A local HTTPS server is started with that certificate and fetched once
 * before and once after installing, and each fetch must fail with an SSLException. The finally
 * block puts back the JVM-wide default socket factory and the manager's initialized flag for later
 * tests.
 */
package app.ui;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

public class PlatformTrustManagerTest {
    /** Serves "ok" over HTTPS on 127.0.0.1 with the self-signed certificate of loopback.p12 (password "loopback"). */
    private static HttpsServer startServer() throws Exception {
        char[] password = "loopback".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PlatformTrustManagerTest.class.getResourceAsStream("/loopback.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are set; the null trust managers and random source make JSSE use its
        // defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which the test reads back through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The root context matches every path, and the fixed length sent with the headers matches
        // the two-byte body.
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String get(URL url) throws IOException {
        // openConnection on an https URL gives an HttpsURLConnection, which uses the process-wide
        // default socket factory that installAsDefault may replace.
        try (InputStream in = url.openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void installAsDefaultStillRefusesASelfSignedServer() throws Exception {
        // The default factory is global state, so it is saved here and restored in finally even
        // when an assertion fails.
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer server = startServer();
        try {
            URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/");
            try {
                get(url);
                fail("a self-signed certificate was trusted before installAsDefault");
            } catch (SSLException expected) {
            }
            PlatformTrustManager.installAsDefault();
            try {
                get(url);
                fail("a self-signed certificate was trusted after installAsDefault");
            } catch (SSLException expected) {
            }
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            PlatformTrustManager.initialized = false;
        }
    }
}
