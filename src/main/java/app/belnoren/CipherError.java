/*
 * Builds a CIPHER_ERROR event with one property, "Error type", which holds the failed operation's
 * enum name, such as DECRYPTION_ERROR.
 */
package app.belnoren;

import java.util.AbstractMap;

/**
 * Reports that stored credentials could not be encrypted or decrypted.
 */
public class CipherError extends BaseEvent {

    private static final String ERROR_TYPE = "Error type";

    /** Which operation failed. */
    public enum ErrorType {
        ENCRYPTION_ERROR,
        DECRYPTION_ERROR
    }

    public CipherError(ErrorType errorType) {
        super(Event.EventType.CIPHER_ERROR, new AbstractMap.SimpleEntry<>(ERROR_TYPE, errorType.name()));
    }
}
