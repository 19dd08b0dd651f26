/*
 * Stores key material in a byte array allocated on the first load, either in persistent memory or
 * in transient memory cleared on reset or deselect, as chosen at construction. A loaded flag
 * guards every read: getBigInteger, exportBytes and copyTo throw UNINITIALIZED_KEY until a set
 * method has run. clear zeroes the bytes and drops the flag again, but keeps the array for reuse.
 */
package app.belnoren;

import java.math.BigInteger;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;

import org.bouncycastle.util.BigIntegers;

public final class KeyBuffer {

    /**
     * The first setBytesRange call sizes this array and it is never reallocated, so every later
     * read covers that first length.
     */
    private byte[] buffer;
    private byte storageType;
    private boolean loaded;

    public KeyBuffer() {
        this(JCSystem.MEMORY_TYPE_PERSISTENT);
    }

    public KeyBuffer(byte storageType) {
        loaded = false;
        this.storageType = storageType;
    }

    public KeyBuffer(BigInteger value) {
        // toByteArray is two's complement and may add a leading zero sign byte; for example, 255
        // becomes 00 FF. getBigInteger reads that back as unsigned and gives 255 again.
        this(value.toByteArray(), (short) 0, (short) value.toByteArray().length);
    }

    public KeyBuffer(byte[] value, short offset, short length) {
        // storageType stays at its default zero here, which matches neither transient case, so the
        // array is persistent.
        this.setBytesRange(value, offset, length);
    }

    /**
     * Load the value as fixed-length (32 byte) key data
     * @param value the value to load
     */
    public void setBigInteger(BigInteger value) {
        // The value is left-padded with zeros, so 5 becomes 31 zero bytes then 05. BigIntegers
        // throws if the value needs more than 32 bytes.
        setBytes(BigIntegers.asUnsignedByteArray(32, value));
    }

    public void setBytes(byte[] value) {
        setBytesRange(value, (short) 0, (short) value.length);
    }

    public void setBytesRange(byte[] value, short inOffset, short length) {
        if (buffer == null) {
            switch (storageType) {
                case JCSystem.MEMORY_TYPE_TRANSIENT_RESET:
                    buffer = JCSystem.makeTransientByteArray(length, JCSystem.CLEAR_ON_RESET);
                    break;
                case JCSystem.MEMORY_TYPE_TRANSIENT_DESELECT:
                    buffer = JCSystem.makeTransientByteArray(length, JCSystem.CLEAR_ON_DESELECT);
                    break;
                default:
                    buffer = new byte[length];
            }
        }

        // A value longer than the existing array makes Util.arrayCopy throw.
        Util.arrayCopy(value, inOffset, buffer, (short) 0, length);
        loaded = true;
    }

    public BigInteger getBigInteger() {
        if (!loaded) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return BigIntegers.fromUnsignedByteArray(this.buffer);
    }

    public byte[] exportBytes(byte storeOption) {
        if (!loaded) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // Each call makes a fresh transient array, and storeOption decides when the card clears
        // it.
        byte[] result = JCSystem.makeTransientByteArray((short) this.buffer.length, storeOption);
        copyTo(result, (short) 0);
        return result;
    }

    public short copyTo(byte[] outBuffer, short outOffset) {
        if (!loaded) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // Checks for room first: a 32-byte key copied into a 40-byte buffer at offset 10 has only
        // 30 bytes left, so it fails with ILLEGAL_VALUE.
        if (outBuffer.length - outOffset < buffer.length) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        Util.arrayCopy(this.buffer, (short) 0, outBuffer, outOffset, (short) this.buffer.length);
        return (short) buffer.length;
    }

    public void clear() {
        if (buffer != null) {
            // The fill is non-atomic, so a transaction abort does not roll back the zeroing.
            Util.arrayFillNonAtomic(buffer, (short) 0, (short) buffer.length, (byte) 0);
        }
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
