// Stand-in for the credential-protocol library's privacy keysets. No secure messaging is done
// here: a keyset only chooses the mode of the select command (P1) and the key number (P2).
package com.assaabloy.seos.access.auth;

/**
 * The keyset a session is selected with.
 */
public interface PrivacyKeyset {

    /** Select mode of the genesis (initial) keyset. */
    int MODE_GENESIS = 0x00;
    /** Select mode of a numbered keyset with privacy disabled. */
    int MODE_KEY = 0x01;

    int selectMode();

    int keyNumber();
}
