/*
 * Builds an IDENTIFY event whose single property, "Key count", holds the credential count as an
 * Integer; for example, 3 credentials give Key count = 3.
 */
package app.belnoren;

import java.util.AbstractMap;

/**
 * Identifies the device to analytics with its number of credentials.
 */
public class IdentifyEvent extends BaseEvent {

    private static final String KEY_COUNT = "Key count";

    public IdentifyEvent(int numberOfCredentials) {
        super(Event.EventType.IDENTIFY, new AbstractMap.SimpleEntry<>(KEY_COUNT, numberOfCredentials));
    }
}
