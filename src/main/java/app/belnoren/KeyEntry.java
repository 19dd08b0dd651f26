package app.belnoren;

/**
 * A key waiting in the queue of scheduled key work.
 */
public class KeyEntry {
}
