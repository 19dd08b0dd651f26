/*
 * Collects the property map sent to the endpoint server. Four defaults come from the endpoint
 * info, the connection settings and the API configuration; the application's own values then
 * overwrite any default for the same property.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the endpoint's application properties, in the order of {@link EndpointApiProperty}: the
 * device info of the endpoint, the device id, the application's id and description, then the values that the
 * application gives, which replace these.
 */
public final class PropertiesBuilder {

    private PropertiesBuilder() {
    }

    public static Map<EndpointApiProperty, String> buildProperties(EndpointInfo endpointInfo, ConnectionFactory settings,
            ApiConfiguration apiConfiguration, ApplicationProperty... applicationProperties) {
        // EnumMap iterates in the enum's declaration order, whatever order the puts happen in.
        Map<EndpointApiProperty, String> properties = new EnumMap<>(EndpointApiProperty.class);
        properties.put(EndpointApiProperty.DEVICE_INFO, endpointInfo.getDeviceInfo());
        properties.put(EndpointApiProperty.DEVICE_ID, settings.getDeviceId());
        properties.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.getApplicationId());
        properties.put(EndpointApiProperty.APPLICATION_DESCRIPTION, apiConfiguration.getApplicationDescription());
        // Later puts replace earlier ones, so an application value for DEVICE_ID wins over
        // settings.getDeviceId(). If two arguments name the same property, the last one counts,
        // and a null value is stored as null.
        for (ApplicationProperty property : applicationProperties) {
            properties.put(property.getProperty(), property.getValue());
        }
        return properties;
    }
}
