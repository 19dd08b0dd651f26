// Stand-in for the Java Card API (javacard.framework.AID): an application identifier.
package javacard.framework;

import java.util.Arrays;

/**
 * The bytes of an application identifier; equal bytes make equal AIDs.
 */
public final class AID {

    private final byte[] aid;

    /**
     * Lengths outside 5 to 16 pass here, where Java Card throws SystemException.ILLEGAL_VALUE.
     */
    public AID(byte[] bArray, short offset, byte length) {
        aid = Arrays.copyOfRange(bArray, offset, offset + length);
    }

    /** Copies the AID bytes to dest and returns their count. */
    public byte getBytes(byte[] dest, short offset) {
        System.arraycopy(aid, 0, dest, offset, aid.length);
        return (byte) aid.length;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AID && Arrays.equals(aid, ((AID) other).aid);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(aid);
    }
}
