/*
 * Describes an analytics event as a type, its properties and the numeric counters to increment.
 */
package app.belnoren;

import java.util.Map;

/**
 * An analytics event: its type, its properties and the counters it increments.
 */
public interface Event {

    enum EventType {
        KEY_ISSUED,
        KEY_REVOKED,
        UNLOCK,
        IDENTIFY,
        SETUP_INIT,
        SETUP_CDM,
        SETUP_PERSONALIZE,
        SETUP_AKE_1,
        SETUP_AKE_2,
        SETUP_AKE_OVERFLOW,
        SETUP_COMPLETE,
        PERSONALIZATION_FAILED,
        CIPHER_ERROR,
        INVALID_KEY;

        /**
         * getName and fromName use the constant's declared name. fromName("UNLOCK") gives UNLOCK,
         * and an unknown name throws IllegalArgumentException.
         */
        public String getName() {
            return name();
        }

        public static EventType fromName(String name) {
            return valueOf(name);
        }
    }

    EventType getType();

    Map<String, Object> getProperties();

    Map<String, ? extends Number> getIncrementProperties();
}
