/*
 * Receives the SDK's analytics calls. EventBus forwards posted events to onEvent, and onTimerStart
 * takes only an event type.
 */
package app.belnoren;

/**
 * Receives the SDK's analytics: the start, the startup report, timed events, events and the
 * environment.
 */
public interface EventSink {

    void onStart();

    void onStartupEvent(String environment, int numberOfCredentials);

    void onTimerStart(Event.EventType type);

    void onEvent(Event event);

    void onEnvironmentSet(String environment);
}
