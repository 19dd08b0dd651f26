/*
 * Builds a SETUP_COMPLETE event that has no properties.
 */
package app.belnoren;

/**
 * The setup completed.
 */
public class CompleteEvent extends BaseEvent {

    public CompleteEvent() {
        super(Event.EventType.SETUP_COMPLETE);
    }
}
