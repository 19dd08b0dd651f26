/*
 * Builds a SETUP_INIT event that carries an HTTP status code and a status label under fixed keys.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class StatusResponse extends BaseEvent {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public StatusResponse(int httpStatus, InternalErrorCode status) {
        super(Event.EventType.SETUP_INIT, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus), new AbstractMap.SimpleEntry(STATUS_KEY, status.name()));
    }

    /**
     * Without an error code, the Status entry holds the integer 0 instead of an enum name, so
     * readers of that entry may see either type.
     */
    public StatusResponse(int httpStatus) {
        super(Event.EventType.SETUP_INIT, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry(STATUS_KEY, 0));
    }

}
