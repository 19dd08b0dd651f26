// Stand-in for the credential-protocol library's key numbers of a keyset.
package com.assaabloy.seos.access.domain;

/**
 * The number of a keyset on the applet (sent as the select command's P2).
 */
public enum KeyNumber {
    KEY_0,
    KEY_1
}
