/*
 * Holds a status code and a body exactly as they were received.
 */
package app.belnoren;

/**
 * A server's response: the status code and the body.
 */
public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Only 200 to 299 count, so 204 is successful while 304 and 404 are not.
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
