/*
 * Makes deep copies: the two-dimensional copy clones each row, so no row is shared with the
 * source, and null stays null at both levels.
 */
package com.assaabloy.mobilekeys.common.tools;

/**
 * Null-safe copies of byte arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] source) {
        return source == null ? null : source.clone();
    }

    public static byte[][] copy(byte[][] source) {
        if (source == null) {
            return null;
        }
        byte[][] copy = new byte[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = copy(source[i]);
        }
        return copy;
    }
}
