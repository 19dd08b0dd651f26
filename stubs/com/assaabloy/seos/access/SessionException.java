// Stand-in for the credential-protocol library's failure to establish a session.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A session on the credential applet could not be established (the selection was refused or
 * could not be sent).
 */
public class SessionException extends Exception {

    public SessionException(String message, StatusWord status) {
        super(message + ": " + status);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
