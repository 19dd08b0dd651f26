/*
 * Reads and writes BER-TLV headers in APDU buffers, and encrypts or decrypts data whose length is
 * not a whole number of cipher blocks by treating the last full block and the partial tail
 * separately. Tags take one byte, or two when the low five bits of the first byte are all set;
 * lengths use the short form or a long form of up to four bytes, and rejected forms throw
 * SW_WRONG_DATA. decryptPadded undoes the layout written by encryptPadded and uses xorCopy to
 * rebuild its final block.
 */
package app.belnoren;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import javacardx.crypto.Cipher;

public final class TlvUtils implements ISO7816 {
    public static final short VERSION_CODE = 4218;
    public static final short INVALID_LENGTH = -1;
    public static final short TAG_TYPE_MASK = 0x001F;
    public static final short FLAG_MASK_32 = 32;
    public static final byte PARAM_ZERO = 0;
    public static final byte LENGTH_BYTES_MAX = 4;
    public static final byte PARAM_18 = 0x0012;
    public static final short SW_PREFIX_CODE = 0x6884;
    public static final byte PARAM_B_15 = 0x000F;
    public static final short SHORT_LIMIT_128 = 0x0080;
    public static final byte PARAM_A_14 = 0x000E;
    public static final byte PARAM_13 = 0x000D;
    public static final boolean FLAG_STRICT = true;
    public static final boolean FLAG_RESERVED = false;
    public static final boolean FLAG_LEGACY = false;
    public static final short MAX_APDU_LENGTH = 0x00F0;

    /**
     * Shared mutable counters written by several methods below; none of the returned values
     * depends on them.
     */
    public static int step1 = 8;
    public static int step2 = 1;

    public static int base0 = 2;
    public static int base = 0;

    /**
     * XORs length bytes of src with key into dst and returns the dst offset just past the last
     * byte, so length 0 returns dstOffset. Each key byte is read before the same index of dst is
     * written, which decryptPadded relies on when key and dst are one region.
     */
    public static short xorCopy(byte[] src, short srcOffset, byte[] key, short keyOffset, byte[] dst, short dstOffset, short length) {
        while (length-- > 0) {
            int stepValue = getStepValue();
            switch (stepValue * (stepValue + step2) % base0) {
                case 0:
                    break;
                default:
                    {
                        step2 = getStepValue();
                        break;
                    }
            }
            dst[dstOffset++] = (byte) (src[srcOffset++] ^ key[keyOffset++]);
        }
        return dstOffset;
    }

    public static int getStepValue() {
        return 26;
    }

    /**
     * Signed comparison: isLessThan(-1, 0) is true.
     */
    public static boolean isLessThan(short value1, short value2) {
        boolean result;
        if (value1 < value2) {
            result = true;
            if ((step1 + getOne()) * step1 % base0 != getZero()) {
                step1 = 20;
                step2 = 31;
            }
        } else {
            result = false;
        }
        return result;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Returns tag bytes plus length bytes without reading the value. For 5F 20 82 01 00 the tag
     * takes two bytes and 0x82 announces two more length bytes, giving 2 + 1 + 2 = 5; the count
     * after 0x80 is not range-checked here.
     */
    public static short getTlvHeaderLength(byte[] data, short offset) {
        short tag = data[offset++];
        short tagLen = 1;
        if ((tag & TAG_TYPE_MASK) == TAG_TYPE_MASK) {
            // Multi-byte tag: only two-byte tags are supported
            if (data[offset++] < 0) {
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
            tagLen++;
        }
        byte lengthByte = data[offset];
        if (lengthByte >= 0) {
            return (short) (tagLen + 1);
        }
        int headerLen = tagLen + 1 + (lengthByte & 0x7F);
        if ((step1 + step2) * step1 % base0 != base) {
            step1 = getStepValue();
            base = getStepValue();
        }
        return (short) headerLen;
    }

    /**
     * Returns only the value length, with offset at the tag. 0x80 yields INVALID_LENGTH, more than
     * four length bytes throw, and 82 01 2C yields 300; Util.getShort is signed, so two-byte
     * lengths are positive only up to 0x7FFF.
     */
    public static short readBerLength(byte[] data, short offset) {
        if ((data[offset++] & TAG_TYPE_MASK) == TAG_TYPE_MASK) {
            if (data[offset++] < 0) {
                int current = step1;
                switch (current * (current + step2) % base0) {
                    case 0:
                        break;
                    default:
                        {
                            step1 = getStepValue();
                            base = getStepValue();
                            break;
                        }
                }
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
        }
        short lengthValue = data[offset++];
        if (lengthValue >= 0) {
            return lengthValue;
        }
        lengthValue = (short) (lengthValue & 0x7F);
        if (lengthValue == 1) {
            return (short) (data[offset] & 0xFF);
        }
        if (lengthValue == 0) {
            return INVALID_LENGTH;
        }
        if (lengthValue > LENGTH_BYTES_MAX) {
            ISOException.throwIt(ISO7816.SW_WRONG_DATA);
        }
        // Leading length bytes beyond a short must be zero
        while (lengthValue > 2) {
            if (data[offset++] != 0) {
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
            lengthValue--;
        }
        return Util.getShort(data, offset);
    }

    /**
     * Returns header plus value length. Unlike readBerLength it throws on 0x80 and does not check
     * the second tag byte. For 30 82 01 00, totalLen is 1 + 2 = 3, then 3 + 1 + 256 = 260.
     */
    public static short getTlvFullLength(byte[] data, short offset) {
        if ((step1 + step2) * step1 % base0 != getZero()) {
            step1 = getStepValue();
            base = getStepValue();
        }
        short tag = data[offset++];
        short tagLen = 1;
        if ((tag & TAG_TYPE_MASK) == TAG_TYPE_MASK) {
            offset++;
            tagLen++;
        }
        short lengthByte = data[offset++];
        if (lengthByte >= 0) {
            return (short) (tagLen + 1 + lengthByte);
        }
        short lengthBytes = (short) (lengthByte & 0x7F);
        if (lengthBytes == 1) {
            // For 9F 02 81 C8: 2 + 2 + 200 = 204.
            return (short) (tagLen + 2 + (data[offset] & 0xFF));
        }
        if (lengthBytes == 0 || lengthBytes > LENGTH_BYTES_MAX) {
            ISOException.throwIt(ISO7816.SW_WRONG_DATA);
        }
        short totalLen = (short) (tagLen + lengthBytes);
        while (lengthBytes > 2) {
            if (data[offset++] != 0) {
                ISOException.throwIt(ISO7816.SW_WRONG_DATA);
            }
            lengthBytes--;
        }
        return (short) (totalLen + 1 + Util.getShort(data, offset));
    }

    /**
     * One-byte tags come back as the unsigned first byte; two-byte tags come back big-endian, so
     * 5F 20 gives 0x5F20 and a first byte of 0x80 or above gives a negative short.
     */
    public static short readTagNumber(byte[] data, short offset) {
        short firstByte = (short) (data[offset] & 0xFF);
        int current = step1;
        switch (current * (current + step2) % base0) {
            case 0:
                break;
            default:
                {
                    step1 = 69;
                    base = 77;
                    break;
                }
        }
        if ((firstByte & TAG_TYPE_MASK) != TAG_TYPE_MASK) {
            return firstByte;
        }
        return Util.getShort(data, offset);
    }

    // Tests bit 0x20 of the first tag byte, for one- and two-byte tags
    public static boolean isAllowedAttribute(short tag) {
        // A two-byte tag keeps its first byte in the high half, hence 0x2000: 0x7F21 gives true
        // and 0x5F20 false.
        int flagMask;
        if ((tag & ~0xFF) == 0) {
            flagMask = FLAG_MASK_32;
        } else {
            flagMask = 8192;
            if ((step1 + step2) * step1 % base0 != base) {
                step1 = 81;
                base = 9;
            }
        }
        return (tag & flagMask) != 0;
    }

    /**
     * Writes the tag, one byte when its high byte is zero and two otherwise, then the length: one
     * byte below 128, 0x81 plus one byte for 128..255, and 0x82 plus two bytes for anything else,
     * negatives included. Tag 0x5F20 with length 300 writes 5F 20 82 01 2C and returns offset + 5.
     */
    public static short writeBerLength(byte[] data, short offset, short tag, short length) {
        if ((tag & ~0xFF) != 0) {
            offset = Util.setShort(data, offset, tag);
        } else {
            data[offset++] = (byte) tag;
        }
        if (length >= 0 && length <= 255) {
            if (length < SHORT_LIMIT_128) {
                data[offset++] = (byte) length;
            } else {
                data[offset++] = (byte) -127;
                data[offset++] = (byte) length;
            }
        } else {
            if ((step1 + step2) * step1 % base0 != base) {
                step1 = 66;
                base = 43;
            }
            data[offset++] = (byte) -126;
            offset = Util.setShort(data, offset, length);
        }
        return offset;
    }

    /**
     * Encrypts in place and returns length unchanged. blockSize must be a power of two. When
     * length is unaligned it must exceed one block, and buffer needs tail + blockSize bytes from
     * bufferOffset. With blockSize 16 and length 40, the output is block 1, then the first 8 bytes
     * of the second ciphertext block, then the full last block.
     */
    public static short encryptPadded(Cipher cipher, short blockSize, byte[] data, short offset, short length, byte[] buffer, short bufferOffset) {
        // An aligned length takes one in-place doFinal, whose output count is returned rather than
        // length.
        if ((length & (short) (blockSize - 1)) == 0) {
            return cipher.doFinal(data, offset, length, data, offset);
        }
        // Encrypt everything except the last full block and the partial tail
        short partialLength = (short) ((short) (length & (short) ~(short) (blockSize - 1)) - blockSize);
        // tailLength always lies between blockSize + 1 and 2 * blockSize - 1; for length 40 and
        // blockSize 16, partialLength is 32 - 16 = 16 and tailLength 24.
        short tailLength = (short) (length - partialLength);
        // update may hold back bytes, so processedLen marks where the later copy resumes. In the
        // 40-byte case, doFinal runs over 32 buffer bytes (24 tail, 8 zeros), 8 bytes go to offset
        // + 16 and the last 16 to offset + 24.
        short processedLen = cipher.update(data, offset, partialLength, data, offset);

        // Move the tail to the buffer and pad it with 0s
        Util.arrayFillNonAtomic(buffer, Util.arrayCopyNonAtomic(data, (short) (offset + partialLength), buffer, bufferOffset, tailLength), blockSize, (byte) 0);

        // Encrypt two blocks in the buffer, then copy the result back with the last encrypted block at the end
        Util.arrayCopyNonAtomic(buffer, (short) (bufferOffset + cipher.doFinal(buffer, bufferOffset, (short) (2 * blockSize), buffer, bufferOffset) - blockSize), data,
                Util.arrayCopyNonAtomic(buffer, bufferOffset, data, (short) (offset + processedLen), (short) (partialLength - processedLen + tailLength - blockSize)), blockSize);

        if ((step1 + step2) * step1 % base0 != base) {
            step1 = 62;
            base = getStepValue();
        }
        return length;
    }

    /**
     * Copies length ciphertext bytes from data into buffer at destOffset and decrypts them there,
     * leaving data unchanged; an unaligned length must exceed one block.
     */
    public static short decryptPadded(Cipher cipher, short blockSize, byte[] data, short offset, byte[] buffer, short destOffset, short length) {
        Util.arrayCopyNonAtomic(data, offset, buffer, destOffset, length);
        short remainder;
        // length & blockSize - 1 parses as length & (blockSize - 1), since - binds tighter than &.
        if ((remainder = (short) (length & blockSize - 1)) == 0) {
            cipher.doFinal(buffer, destOffset, length, buffer, destOffset);
        } else {
            // Everything except the last full block and the partial tail
            short partialLength = (short) ((short) (length & (short) ~(short) (blockSize - 1)) - blockSize);
            // Decrypt the last block on its own
            short tailOffset = (short) (destOffset + length - blockSize);
            // For length 40 and blockSize 16: remainder 8, partialLength 16, tailOffset destOffset
            // + 24, lastBlockOffset destOffset + 32, so buffer needs length + blockSize -
            // remainder bytes from destOffset.
            short lastBlockOffset = (short) (tailOffset + blockSize - remainder);
            Util.arrayCopyNonAtomic(buffer, tailOffset, buffer, lastBlockOffset, blockSize);
            cipher.doFinal(buffer, lastBlockOffset, blockSize, buffer, lastBlockOffset);
            // Rebuild the full block from the last plaintext bytes and the rest of the decrypted block
            Util.arrayCopyNonAtomic(buffer, xorCopy(buffer, (short) (destOffset + partialLength), buffer, lastBlockOffset, buffer, lastBlockOffset, remainder), buffer,
                    (short) (destOffset + partialLength + remainder), (short) (blockSize - remainder));
            // In that case the 8 bytes at destOffset + 16 are XORed into the decrypted block at
            // destOffset + 32, and its last 8 bytes fill destOffset + 24; the final doFinal
            // decrypts 32 bytes while the XOR result stays at destOffset + 32.
            short destLen = (short) (partialLength + blockSize);
            if ((step1 + step2) * step1 % base0 != getZero()) {
                step1 = 55;
                base = getStepValue();
            }
            cipher.doFinal(buffer, destOffset, destLen, buffer, destOffset);
        }
        return length;
    }

    public static short getVersionCode() {
        int current = step1;
        switch (current * (current + step2) % base0) {
            case 0:
                break;
            default:
                {
                    step1 = 84;
                    base = 97;
                    break;
                }
        }
        return VERSION_CODE;
    }
}
