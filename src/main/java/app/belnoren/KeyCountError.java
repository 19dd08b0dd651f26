/*
 * Records a KEY_REVOKED event whose only increment property adds -1 under "Key count".
 */
package app.belnoren;

import java.util.Collections;
import java.util.Map;

public class KeyCountError extends BaseEvent {
    public static final String KEY_COUNT_LABEL = "Key count";
    private final Map<String, ? extends Number> counts;

    public KeyCountError() {
        super(Event.EventType.KEY_REVOKED);
        this.counts = createCounts();
    }

    @Override
    public Map<String, ? extends Number> getIncrementProperties() {
        return this.counts;
    }

    private Map<String, ? extends Number> createCounts() {
        // The map is immutable and is built once per event.
        return Collections.singletonMap(KEY_COUNT_LABEL, -1);
    }
}
