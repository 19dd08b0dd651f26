/*
 * Builds an unlock event: the constructor hands BaseEvent the UNLOCK type and seven name/value
 * pairs, and each event also asks for the successful-unlock counter to rise by one.
 */
package app.belnoren;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockEvent extends BaseEvent {
    public static final String KEY_OPENING_TYPE = "Opening type";
    public static final String KEY_RSSI = "RSSI";
    public static final String KEY_RSSI_RATE_STD_DEV = "RSSI rate standard deviation";
    public static final String KEY_RSSI_RATE_AVG = "RSSI rate average";
    public static final String KEY_RSSI_RATE_MAX_DELAY = "RSSI rate max delay";
    public static final String KEY_SECONDS_SCANNING = "Seconds scanning";
    public static final String KEY_SUCCESSFUL_UNLOCK_COUNT = "Successful unlock count";
    public static final String KEY_DETAILS = "Details";

    /**
     * unlockType.name() is called directly, so unlockType must not be null; rssi is boxed as
     * Integer, the numeric longs as Long.
     */
    public UnlockEvent(UnlockType unlockType, int rssi, long secondsScanning, String details, long rssiRateAvg, long rssiRateStdDev, long rssiRateMaxDelay) {
        super(Event.EventType.UNLOCK,
                new AbstractMap.SimpleEntry(KEY_OPENING_TYPE, unlockType.name()),
                new AbstractMap.SimpleEntry(KEY_RSSI, rssi),
                new AbstractMap.SimpleEntry(KEY_SECONDS_SCANNING, secondsScanning),
                new AbstractMap.SimpleEntry(KEY_DETAILS, details),
                new AbstractMap.SimpleEntry(KEY_RSSI_RATE_AVG, rssiRateAvg),
                new AbstractMap.SimpleEntry(KEY_RSSI_RATE_STD_DEV, rssiRateStdDev),
                new AbstractMap.SimpleEntry(KEY_RSSI_RATE_MAX_DELAY, rssiRateMaxDelay));
    }

    /**
     * KEY_SUCCESSFUL_UNLOCK_COUNT appears only here, never among the constructor's entries; the
     * returned map holds the Integer 1 and cannot be modified.
     */
    @Override
    public Map<String, ? extends Number> getIncrementProperties() {
        return Collections.singletonMap(KEY_SUCCESSFUL_UNLOCK_COUNT, 1);
    }

}
