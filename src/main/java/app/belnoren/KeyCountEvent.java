/*
 * An analytics event of type KEY_ISSUED whose increment properties are one fixed entry that adds 1
 * under "Key count"; the immutable map is built once in the constructor and returned unchanged on
 * every call.
 */
package app.belnoren;

import java.util.Collections;
import java.util.Map;

public class KeyCountEvent extends BaseEvent {

    public static final String KEY_COUNT = "Key count";

    private final Map<String, ? extends Number> countMap;

    public KeyCountEvent() {
        super(Event.EventType.KEY_ISSUED);
        countMap = createCounts();
    }

    @Override
    public Map<String, ? extends Number> getIncrementProperties() {
        return countMap;
    }

    private Map<String, ? extends Number> createCounts() {
        return Collections.singletonMap(KEY_COUNT, 1);
    }
}
