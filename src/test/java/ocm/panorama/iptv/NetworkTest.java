/*
 * Checks two network paths of the app against local servers on the loopback address. One test puts
 * a recorder on the panel's port and reads the body the activation screen posts. The other runs an
 * HTTPS server whose self-signed certificate names a different host, and shows that
 * WebServiceClient's request succeeds only through a host name check made from MyHostnameVerifier.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import ocm.panorama.iptv.model.Global;
import ocm.panorama.iptv.netutil.MyHostnameVerifier;
import ocm.panorama.iptv.netutil.WebServiceClient;
import panel.PanelServer;

public class NetworkTest extends AppFixture {
    @Test
    public void theActivationPostsTheCodeWithTheMacFormEncoded() throws Exception {
        // The panel holds PanelServer.PORT, so it is stopped to free the port for the recorder;
        // the finally block starts it again.
        panel.stop();
        AtomicReference<String> posted = new AtomicReference<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PanelServer.PORT), 0);
        recorder.createContext("/init.php", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        recorder.start();
        try {
            ActiveActivity active = follow(splash, ActiveActivity.class);
            ((EditText) active.findViewById(R.id.edt_input_code)).setText("12 34&5");
            active.findViewById(R.id.activate_enter).performClick();
            waitUntil(() -> posted.get() != null);
            // "12 34&5" must arrive form-encoded: the space becomes +, the ampersand %26, giving
            // code=12+34%265, followed by the URL-encoded MAC.
            assertEquals("code=12+34%265&mac=" + URLEncoder.encode(Global.mac, "UTF-8"), posted.get());
        } finally {
            recorder.stop(0);
            panel = new PanelServer(panelRoot);
        }
    }

    @Test
    public void httpsConnectionsAreCheckedByMyHostnameVerifier() throws Exception {
        // A certificate for another host name, so that the host name check has to decide.
        File keys = temp.newFile("panel.p12");
        // newFile leaves an empty file, which keytool would read as an existing store; deleting it
        // lets keytool create the store.
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "panel", "-dname", "CN=panel.test", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit code fails here, before the store is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // One store supplies both the server key and the trusted certificate, so the chain is
        // accepted and only the name, panel.test against localhost, is left to decide.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 takes any free port, read back from getAddress when the URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            byte[] body = "{\"admov\":\"secure\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SSLSocketFactory platformSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        AtomicBoolean checkedByTheApp = new AtomicBoolean();
        // These defaults are process-wide, so they are saved first and restored in finally;
        // otherwise later tests would keep this trust setup and verifier.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The platform's verifier, which MyHostnameVerifier consults: it lets the host through
        // only when asked from there.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            // Once MyHostnameVerifier is seen on the stack, the flag stays set, and the assertion
            // below reads it to confirm that the app's verifier ran.
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getClassName().equals(MyHostnameVerifier.class.getName())) {
                    checkedByTheApp.set(true);
                }
            }
            return checkedByTheApp.get();
        });
        try {
            String answer = new WebServiceClient(splash).sendDataToServer(
                    "https://localhost:" + server.getAddress().getPort() + "/check_admov.php", new ArrayList<>());
            assertEquals("{\"admov\":\"secure\"}", answer);
            assertTrue(checkedByTheApp.get());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platformSockets);
            HttpsURLConnection.setDefaultHostnameVerifier(platformVerifier);
            server.stop(0);
        }
    }
}
