// Stand-in for the Java Card API (javacard.framework.Util): array copy, fill and compare, and
// big-endian shorts.
package javacard.framework;

/**
 * Byte-array helpers. Copies return the offset just past the last byte written.
 */
public final class Util {

    private Util() {
    }

    /**
     * Copies the same way as the non-atomic copy, where Java Card copies atomically into
     * persistent arrays.
     */
    public static short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        return arrayCopyNonAtomic(src, srcOff, dest, destOff, length);
    }

    public static short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    public static short arrayFillNonAtomic(byte[] bArray, short bOff, short bLen, byte bValue) {
        java.util.Arrays.fill(bArray, bOff, bOff + bLen, bValue);
        return (short) (bOff + bLen);
    }

    /** Returns 0 when equal, else -1 or 1 by the first differing byte compared unsigned. */
    public static byte arrayCompare(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        for (int i = 0; i < length; i++) {
            int diff = (src[srcOff + i] & 0xFF) - (dest[destOff + i] & 0xFF);
            if (diff != 0) {
                return (byte) (diff < 0 ? -1 : 1);
            }
        }
        return 0;
    }

    public static short getShort(byte[] bArray, short bOff) {
        return (short) (((bArray[bOff] & 0xFF) << 8) | (bArray[bOff + 1] & 0xFF));
    }

    public static short setShort(byte[] bArray, short bOff, short sValue) {
        bArray[bOff] = (byte) (sValue >> 8);
        bArray[bOff + 1] = (byte) sValue;
        return (short) (bOff + 2);
    }
}
