/*
 * Signals that a request got no response, and keeps the underlying cause.
 */
package app.belnoren;

/**
 * A request that got no response from the server.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
