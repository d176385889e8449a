/*
 * Checks a server's hostname against its TLS session by handing both to the platform's default
 * HttpsURLConnection verifier and returning its answer.
 */
package ocm.panorama.iptv.netutil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {

    public boolean verify(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
