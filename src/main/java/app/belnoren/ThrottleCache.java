/*
 * Performs one HTTP request per call: it opens a connection to the URL, sets 30-second timeouts
 * and the method, writes the body if there is one, then reads the response text from either the
 * normal or the error stream. Any IOException becomes an HttpException that names the method and
 * URL, and the connection is disconnected on every path.
 */
package app.belnoren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The {@link HttpClient} over {@link HttpURLConnection}: JSON bodies in UTF-8.
 */
public class ThrottleCache implements HttpClient {

    private static final int TIMEOUT_MILLIS = 30000;

    @Override
    public HttpResponse request(String url, String body, HttpMethod method) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            // A null body sends no payload and no Content-Type header.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, because getInputStream
            // throws for them; a 404, for example, returns the server's error body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when there is no error body, which leaves the body
            // text empty.
            return new HttpResponse(status, in == null ? "" : readAll(in));
        } catch (IOException e) {
            // This also covers a malformed URL, since MalformedURLException is an IOException.
            throw new HttpException(method + " " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // try (in) closes the stream once it has been read, whichever stream was chosen.
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
