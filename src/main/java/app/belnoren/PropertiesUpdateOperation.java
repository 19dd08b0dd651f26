/*
 * Pushes the endpoint's application properties to the server, but only when they differ from the
 * last successful push. The property map is built from endpoint info, settings, API configuration
 * and any supplied properties, then reduced to an Adler-32 checksum that is compared with the one
 * kept in settings. On a mismatch the map is sent as JSON in a PUT, and after success the new
 * checksum and, for personalized endpoints, the update time are stored. Each outcome is returned
 * as a CallbackResult carrying the callback, with an ApiException on failure.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUpdateOperation implements ApiOperation {

    private final HttpClient httpClient;
    private final MobileKeysCallback callback;
    private final EndpointConfig context;
    private final ApplicationProperty[] properties;

    private static final Logger LOG = LoggerFactory.getLogger(ThrottleCache.class);

    public PropertiesUpdateOperation(HttpClient httpClient,
                                     MobileKeysCallback callback,
                                     EndpointConfig context,
                                     ApplicationProperty... properties) {
        this.httpClient = httpClient;
        this.callback = callback;
        this.context = context;
        this.properties = properties;
    }

    @Override
    public ApiResult execute() {
        Map<EndpointApiProperty, String> props = PropertiesBuilder.buildProperties(context.getEndpointInfo(),
                context.getSettings(),
                context.getApiConfiguration(),
                properties);

        long checksum = computeChecksum(props);
        // An equal checksum skips the request and falls through to the success result.
        if (context.getSettings().getChecksum() == checksum) { // checksum is same, nothing to update
        } else {
            try {
                Gson gson = new Gson();
                String requestBody = gson.toJson(new UpdateProperties().withProperties(props));

                HttpResponse resp = httpClient.request(buildPropertiesUrl(), requestBody, HttpClient.HttpMethod.PUT);

                // On a failed status the stored checksum stays as it was, so the next execute()
                // sends the same properties again.
                if (!resp.isSuccessful()) {
                    return new CallbackResult(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR,
                            "Request failed with status code " + resp.getStatusCode() + ", body: " + resp.getBody()));
                }

                context.getSettings().setChecksum(checksum);

                if (context.getEndpointInfo().isPersonalized()) {
                    context.getSettings().setUpdateTime(context.getEndpointInfo().getSeosId(), System.currentTimeMillis());
                }

            } catch (HttpException e) {
                // Transport failures also leave the stored checksum untouched.
                LOG.warn(e.getMessage());
                return new CallbackResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        return new CallbackResult(callback);
    }

    private String buildPropertiesUrl() {
        // The base download URL is joined without a separator, so it must end with a slash; seos
        // ID and access token are inserted as they are, without encoding.
        return context.getEndpointInfo().getDirectDownloadURL() + "v1/endpoint/" + context.getEndpointInfo().getSeosId() + "/properties?accessToken=" + context.getSettings().getAccessToken();
    }

    /**
     * Only values are hashed, concatenated in the map's iteration order, and null or empty ones
     * are skipped; so values "ab" and "c" give the same checksum as "a" and "bc", and a value
     * moving between null and empty changes nothing.
     */
    private long computeChecksum(Map<EndpointApiProperty, String> props) {
        Adler32 checksum = new Adler32();
        for (String value : props.values()) {
            if (value != null && !value.isEmpty()) {
                checksum.update(value.getBytes(Charset.forName("UTF-8")));
            }
        }
        return checksum.getValue();
    }
}
