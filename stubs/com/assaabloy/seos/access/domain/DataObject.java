// Stand-in for the credential-protocol library's server data object.
package com.assaabloy.seos.access.domain;

/**
 * A data object the server stored on the applet under a numeric id.
 */
public final class DataObject {

    private final byte[] data;

    public DataObject(byte[] data) {
        this.data = data.clone();
    }

    public byte[] seosData() {
        return data.clone();
    }
}
