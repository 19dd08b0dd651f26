/*
 * Builds a SETUP_CDM event with two entries: the HTTP status code and a status taken from the
 * error code's enum name.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupCdmError extends BaseEvent {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public SetupCdmError(int statusCode, InternalErrorCode errorCode) {
        super(Event.EventType.SETUP_CDM, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, Integer.valueOf(statusCode)),
                new AbstractMap.SimpleEntry(STATUS_KEY, errorCode.name()));
    }

    /**
     * With no error code given, the Status entry holds the Integer 0 instead of a name string, so
     * readers of the entry may get either type.
     */
    public SetupCdmError(int statusCode) {
        super(Event.EventType.SETUP_CDM, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, Integer.valueOf(statusCode)),
                new AbstractMap.SimpleEntry(STATUS_KEY, Integer.valueOf(0)));
    }
}
