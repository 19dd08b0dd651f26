/*
 * Built with the INVALID_KEY type that BaseEvent receives, and holds no other data.
 */
package app.belnoren;

/**
 * Reports that the key of the stored credentials is no longer valid.
 */
public class InvalidKeyEvent extends BaseEvent {

    public InvalidKeyEvent() {
        super(Event.EventType.INVALID_KEY);
    }
}
