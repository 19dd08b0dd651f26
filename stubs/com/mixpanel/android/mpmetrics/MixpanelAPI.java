// Stand-in for the analytics service's Android client (MixpanelAPI): the service is outside. It
// keeps what it is given in memory and lets a caller read it back; it sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One client per application context and project token. Tracked events carry the super
 * properties, and a timed event its duration in seconds.
 */
public class MixpanelAPI {

    public static final String DURATION = "$duration";

    private static final Map<Context, Map<String, MixpanelAPI>> INSTANCES = new WeakHashMap<>();

    private final People people = new People();
    private final Map<String, Object> superProperties = new HashMap<>();
    private final Map<String, Long> timers = new HashMap<>();
    private final List<String> identities = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, Object>>> tracked = new ArrayList<>();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        return INSTANCES.computeIfAbsent(context.getApplicationContext(), c -> new HashMap<>())
                .computeIfAbsent(token, t -> new MixpanelAPI());
    }

    public People getPeople() {
        return people;
    }

    public void identify(String distinctId) {
        identities.add(distinctId);
    }

    public void registerSuperPropertiesMap(Map<String, Object> properties) {
        superProperties.putAll(properties);
    }

    public void timeEvent(String eventName) {
        timers.put(eventName, System.currentTimeMillis());
    }

    /**
     * Only keeps the event, with the super properties and its own properties merged, in memory,
     * unlike the Mixpanel client, which queues it to be sent to the service.
     */
    public void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> event = new HashMap<>(superProperties);
        event.putAll(properties);
        Long start = timers.remove(eventName);
        if (start != null) {
            event.put(DURATION, (System.currentTimeMillis() - start) / 1000.0);
        }
        tracked.add(Map.entry(eventName, event));
    }

    /** The distinct ids identified so far, in order. */
    public List<String> getIdentities() {
        return identities;
    }

    public Map<String, Object> getSuperProperties() {
        return superProperties;
    }

    /** The tracked events, in order: name and properties. */
    public List<Map.Entry<String, Map<String, Object>>> getTracked() {
        return tracked;
    }

    /**
     * The people profile: its identities and its properties; increments add up as doubles.
     */
    public static class People {

        private final List<String> identities = new ArrayList<>();
        private final Map<String, Object> properties = new HashMap<>();

        public void identify(String distinctId) {
            identities.add(distinctId);
        }

        public void set(String property, Object value) {
            properties.put(property, value);
        }

        /**
         * Adds the increments locally as doubles and sends nothing, unlike the Mixpanel client,
         * which sends the increment to the service.
         */
        public void increment(Map<String, ? extends Number> increments) {
            for (Map.Entry<String, ? extends Number> increment : increments.entrySet()) {
                properties.merge(increment.getKey(), increment.getValue().doubleValue(),
                        (old, add) -> ((Number) old).doubleValue() + (Double) add);
            }
        }

        public List<String> getIdentities() {
            return identities;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }
}
