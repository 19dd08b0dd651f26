/*
 * An unchecked exception that carries only a message, with no cause and no status word.
 */
package app.belnoren;

/**
 * A reader session failed where no checked exception can be thrown.
 */
public class SeosRuntimeException extends RuntimeException {

    public SeosRuntimeException(String message) {
        super(message);
    }
}
