/*
 * A checked exception that carries a StatusWord alongside the message and optional cause; the
 * status word is whatever the thrower passes, including null.
 */
package app.belnoren;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A reader session could not be used, with the status word that answers the reader.
 */
public class SeosSessionException extends Exception {

    private final StatusWord statusWord;

    public SeosSessionException(String message, StatusWord statusWord) {
        super(message);
        this.statusWord = statusWord;
    }

    public SeosSessionException(String message, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord() {
        return statusWord;
    }
}
