/*
 * Stores an event type with a fixed property map and reports no increments.
 */
package app.belnoren;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An event with a type and the properties given at creation; it increments nothing unless a
 * subclass says so.
 */
public class BaseEvent implements Event {

    private final EventType type;
    private final Map<String, Object> properties = new HashMap<>();

    @SafeVarargs
    public BaseEvent(EventType type, Map.Entry<String, ?>... properties) {
        this.type = type;
        for (Map.Entry<String, ?> property : properties) {
            // Entries are copied into a HashMap in order, so a repeated key keeps its last value.
            this.properties.put(property.getKey(), property.getValue());
        }
    }

    @Override
    public EventType getType() {
        return type;
    }

    @Override
    public Map<String, Object> getProperties() {
        // Returns a new copy on each call, so callers cannot change the event's own properties.
        return new HashMap<>(properties);
    }

    @Override
    public Map<String, ? extends Number> getIncrementProperties() {
        return Collections.emptyMap();
    }
}
