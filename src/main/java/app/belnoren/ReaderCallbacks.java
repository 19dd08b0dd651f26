/*
 * Has one method, which returns the CardReaderApi that answers reader commands.
 */
package app.belnoren;

/**
 * Gives the card that answers a reader.
 */
public interface ReaderCallbacks {

    CardReaderApi getReader();
}
