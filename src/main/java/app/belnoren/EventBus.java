/*
 * Forwards each posted event straight to the sink's onEvent on the caller's thread, without
 * queuing.
 */
package app.belnoren;

/**
 * Hands the events posted inside the SDK to its event sink.
 */
public class EventBus {

    private final EventSink eventSink;

    public EventBus(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void post(Event event) {
        eventSink.onEvent(event);
    }
}
