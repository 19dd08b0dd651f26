/*
 * EventSink that writes startup, timer, event and environment notices to an SLF4J logger at info
 * or debug level, keeping no state.
 */
package app.belnoren;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event sink that only logs the events.
 */
public class EventLogger implements EventSink {

    private static final Logger LOG = LoggerFactory.getLogger(EventLogger.class);

    /**
     * There is nothing to log at start, so this does nothing.
     */
    @Override
    public void onStart() {
        // Nop
    }

    @Override
    public void onStartupEvent(String environment, int numberOfCredentials) {
        LOG.info("Startup event, environment: {}, keyCount {}", environment, numberOfCredentials);
    }

    @Override
    public void onTimerStart(Event.EventType type) {
        LOG.debug("Starting event timer for event type {}", type);
    }

    @Override
    public void onEvent(Event event) {
        // Only the event type's name is logged; a null event or type throws NullPointerException.
        LOG.info("Send event {}", event.getType().getName());
    }

    @Override
    public void onEnvironmentSet(String environment) {
        LOG.debug("Set environment: {}", environment);
    }
}
