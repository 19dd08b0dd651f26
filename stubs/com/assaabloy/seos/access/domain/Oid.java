// Stand-in for the credential-protocol library's object identifier of an ADF.
package com.assaabloy.seos.access.domain;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/**
 * The object identifier of an ADF (its encoded bytes).
 */
public final class Oid {

    private final byte[] bytes;

    public Oid(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Oid && Arrays.equals(bytes, ((Oid) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return HexUtils.toHex(bytes);
    }
}
