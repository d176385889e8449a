/*
 * Builds a form-encoded body from name and value pairs, POSTs it over HttpURLConnection and reads
 * the whole answer into memory as UTF-8 text. An HTTPS connection gets MyHostnameVerifier as its
 * hostname verifier before the request is sent. Any I/O failure propagates to the caller as
 * IOException, including an error status that makes getInputStream throw. The connection is
 * disconnected either way.
 */
package ocm.panorama.iptv.netutil;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts form fields to the panel server and returns its answer.
 */
public class WebServiceClient {
    /** The callers hand in their context; a plain HTTP post needs none of it. */
    public WebServiceClient(Context context) {
    }

    /** POSTs the pairs form-encoded to url and returns the answer's body. */
    public String sendDataToServer(String url, ArrayList<NameValuePair> pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : pairs) {
            // Pairs are joined with & and each name and value is percent-encoded as UTF-8. For
            // example, a = "x y" and b = "1" become a=x+y&b=1.
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
        }
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
