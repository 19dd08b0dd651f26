// Stand-in for the credential-protocol library's chaining byte-array writer.
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/**
 * A byte-array output stream whose writes return the stream, so they chain.
 */
public class FluentOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public FluentOutputStream write(byte value) {
        out.write(value);
        return this;
    }

    /** Writes value big-endian in the given number of bytes. */
    public FluentOutputStream writeLength(int value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write(value >>> shift);
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
