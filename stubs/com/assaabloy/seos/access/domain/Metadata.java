// Stand-in for the credential-protocol library's metadata of an ADF.
package com.assaabloy.seos.access.domain;

import java.nio.charset.StandardCharsets;

/**
 * The metadata that the server stored with an ADF (opaque bytes).
 */
public final class Metadata {

    private final byte[] bytes;

    public Metadata(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
