/*
 * Fetches commands for one endpoint with an HTTP GET, building the URL from the base URL, endpoint
 * id and access token kept by BaseEndpoint.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class CommandEndpoint extends BaseEndpoint {

    public CommandEndpoint(String baseUrl, String endpointId, ConnectionFactory connectionFactory, HttpClient httpClient,
        ClientConfig clientConfig, MobileKeysCallback mobileKeysCallback, EventSink eventSink) {
        super(baseUrl, endpointId, connectionFactory, httpClient, clientConfig, mobileKeysCallback, eventSink);
    }

    @Override
    public HttpResponse executeGet(HttpClient httpClient)
        throws HttpException {

        // Null body, since a GET carries no payload.
        return httpClient.request(getCommandUrl(), null, HttpClient.HttpMethod.GET);
    }

    public String getCommandUrl() {
        // The path is appended straight after the base URL, so the base URL needs its trailing
        // slash; the token goes into the query string as is.
        return getBaseUrl() + "v1/endpoint/" + getEndpointId() + "/command?accessToken=" + getAccessToken();
    }
}
