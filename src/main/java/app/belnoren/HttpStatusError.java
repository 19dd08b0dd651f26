/*
 * Builds an analytics event for a failed setup step. Its two properties are the HTTP status code
 * and an error code name, or 0 when no code is given.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class HttpStatusError extends BaseEvent {
    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";
    private static final int MAX_SETUP_INDEX = 2;

    public HttpStatusError(int statusCode, int index, InternalErrorCode statusMessage) {
        super(toEventName(index), new AbstractMap.SimpleEntry<String, Object>(HTTP_STATUS_KEY, statusCode), new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, statusMessage.name()));
    }

    public HttpStatusError(int statusCode, int index) {
        super(toEventName(index), new AbstractMap.SimpleEntry<String, Object>(HTTP_STATUS_KEY, statusCode), new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, 0));
    }

    /**
     * Indexes up to 2, such as 1, are looked up by the name "SETUP_AKE_1" through fromName. Any
     * larger index, such as 5, becomes SETUP_AKE_OVERFLOW.
     */
    private static Event.EventType toEventName(int index) {
        if (index > MAX_SETUP_INDEX) {
            return Event.EventType.SETUP_AKE_OVERFLOW;
        } else {
            return Event.EventType.fromName("SETUP_AKE_" + index);
        }
    }
}
