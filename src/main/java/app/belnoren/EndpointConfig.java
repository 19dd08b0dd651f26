/*
 * Holds the endpoint info, connection factory, API configuration and client config as one value
 * that can be passed around. The constructor stores the references as given and each getter
 * returns its reference.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class EndpointConfig {
    private final EndpointInfo endpointInfo;
    /**
     * Named settings but typed ConnectionFactory; getSettings returns this same object.
     */
    private final ConnectionFactory settings;
    private final ApiConfiguration apiConfig;
    private final ClientConfig clientConfig;

    /**
     * No null checks, so a null argument comes back as null from its getter.
     */
    public EndpointConfig(EndpointInfo endpointInfo, ConnectionFactory settings, ApiConfiguration apiConfig,
            ClientConfig clientConfig) {
        this.endpointInfo = endpointInfo;
        this.settings = settings;
        this.apiConfig = apiConfig;
        this.clientConfig = clientConfig;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public ConnectionFactory getSettings() {
        return settings;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfig;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }
}
