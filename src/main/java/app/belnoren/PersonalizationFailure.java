/*
 * Builds a personalization-failed event from an ApiException. The event carries two properties:
 * the exception's full stack trace text and its error code name. It also reports a counter
 * increment of one per failure.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class PersonalizationFailure extends BaseEvent {
    private static final String STATUS_KEY = "Status";
    private static final String DETAILS_KEY = "Details";
    private static final String FAILED_COUNT_KEY = "Personalization failed count";

    /**
     * A null exception is accepted; Details and Status both become empty strings instead of
     * throwing.
     */
    public PersonalizationFailure(ApiException e) {
      super(Event.EventType.PERSONALIZATION_FAILED,
        new AbstractMap.SimpleEntry(DETAILS_KEY, stackTraceToString(e)),
        new AbstractMap.SimpleEntry(STATUS_KEY, e != null ? e.getErrorCode().name() : ""));
    }

    /**
     * Captures the printed stack trace, including any cause chain, into a string via a
     * StringWriter.
     */
    private static String stackTraceToString(Exception failure) {
        if (failure == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        failure.printStackTrace(new PrintWriter(stringWriter));

        return stringWriter.toString();
    }

    /**
     * Each failure event adds exactly 1 to the failed count.
     */
    @Override
    public Map<String, ? extends Number> getIncrementProperties() {
        return Collections.singletonMap(FAILED_COUNT_KEY, 1);
    }
}
