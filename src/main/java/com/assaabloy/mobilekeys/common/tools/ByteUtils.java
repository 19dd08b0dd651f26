/*
 * Splits a short into its high byte then its low byte; for example, 0x1234 gives 0x12, 0x34.
 */
package com.assaabloy.mobilekeys.common.tools;

/**
 * Conversion of numbers to big-endian bytes.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
