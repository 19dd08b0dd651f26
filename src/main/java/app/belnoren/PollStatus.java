/*
 * Builds a setup-personalize event with three named entries (HTTP status, result status and how
 * many polls were made) and hands them to the base event.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class PollStatus extends BaseEvent {
    private static final String statusKey = "Status";
    private static final String pollCountKey = "Poll count";

    private static final String httpStatusKey = "HTTP status";

    public PollStatus(int status, InternalErrorCode code, int nbOfPolls) {
        super(Event.EventType.SETUP_PERSONALIZE,
                new AbstractMap.SimpleEntry<>(httpStatusKey, status),
                new AbstractMap.SimpleEntry<>(statusKey, code.name()),
                new AbstractMap.SimpleEntry<>(pollCountKey, nbOfPolls));
    }

    /**
     * Without an error code, the Status entry holds the integer 0 instead of an enum name.
     */
    public PollStatus(int status, int nbOfPolls) {
        super(Event.EventType.SETUP_PERSONALIZE,
                new AbstractMap.SimpleEntry<>(httpStatusKey, status),
                new AbstractMap.SimpleEntry<>(statusKey, 0),
                new AbstractMap.SimpleEntry<>(pollCountKey, nbOfPolls));
    }
}
