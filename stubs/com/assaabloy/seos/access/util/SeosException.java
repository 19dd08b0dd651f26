// Stand-in for the credential-protocol library's failure of a command on the card.
package com.assaabloy.seos.access.util;

/**
 * A command to the credential applet failed or could not be sent.
 */
public class SeosException extends RuntimeException {

    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
