/*
 * Issues one GET or PUT to a URL with an optional JSON body. Failing to reach the server surfaces
 * as HttpException, while any status code comes back in the response.
 */
package app.belnoren;

/**
 * Sends one HTTP request and gives back the server's response.
 */
public interface HttpClient {

    enum HttpMethod {
        GET,
        PUT
    }

    /**
     * @param body the JSON body to send, or null for none.
     * @throws HttpException if the server cannot be reached.
     */
    HttpResponse request(String url, String body, HttpMethod method) throws HttpException;
}
