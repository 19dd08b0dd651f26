/*
 * Gives endpoint subclasses their base URL and endpoint id and reads the access token on demand,
 * while subclasses implement the GET. Of the constructor's arguments, only the URL, the id and the
 * connection factory are kept.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * An endpoint resource on the server: its base URL, the endpoint id and the access token from the
 * settings.
 */
public abstract class BaseEndpoint {

    private final String baseUrl;
    private final String endpointId;
    private final ConnectionFactory connectionFactory;

    protected BaseEndpoint(String baseUrl, String endpointId, ConnectionFactory connectionFactory, HttpClient httpClient,
            ClientConfig clientConfig, MobileKeysCallback mobileKeysCallback, EventSink eventSink) {
        this.baseUrl = baseUrl;
        this.endpointId = endpointId;
        this.connectionFactory = connectionFactory;
    }

    public abstract HttpResponse executeGet(HttpClient httpClient) throws HttpException;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public String getAccessToken() {
        // Read from the preferences on every call, so a token stored after construction is seen.
        // Returns null when none is stored.
        return connectionFactory.getAccessToken();
    }
}
