/*
 * Checks the Java Card style codec helpers: BER-TLV tag and length writing and parsing, the
 * rejection of malformed headers, padded in-place AES that must match AesCbcCipher, and the
 * character iterator and code point mapper. A small javacardx Cipher backed by Bouncy Castle CBC
 * drives the padded encryption.
 */
package app.belnoren;

import static app.belnoren.KeysTest.expect;
import static com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javacard.framework.ISO7816;
import javacardx.crypto.Cipher;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

public class CodecTest {

    /** AES-CBC with a zero key and IV; doFinal starts the chain again. */
    static Cipher aes(boolean encrypt) {
        CBCBlockCipher cbc = new CBCBlockCipher(new AESEngine());
        cbc.init(encrypt, new KeyParameter(new byte[16]));
        return new Cipher() {
            @Override
            public short update(byte[] in, short inOff, short len, byte[] out, short outOff) {
                // Handles whole 16-byte blocks only, so len must be a multiple of 16; the CBC
                // chain carries over between update calls.
                for (int i = 0; i < len; i += 16) {
                    cbc.processBlock(in, inOff + i, out, outOff + i);
                }
                return len;
            }

            @Override
            public short doFinal(byte[] in, short inOff, short len, byte[] out, short outOff) {
                update(in, inOff, len, out, outOff);
                cbc.reset();
                return len;
            }
        };
    }

    @Test
    public void berTlvHeadersLengthsAndTags() {
        byte[] data = new byte[8];
        // Tag 0x5F20 takes two bytes, and 300 needs 0x82 plus the length bytes 01 2C, so the
        // header is 5 bytes and the full TLV is 5 + 300 = 305.
        assertEquals(5, TlvUtils.writeBerLength(data, (short) 0, (short) 0x5F20, (short) 300));
        assertArrayEquals(toBytes("5F2082012C"), Arrays.copyOf(data, 5));
        assertEquals(5, TlvUtils.getTlvHeaderLength(data, (short) 0));
        assertEquals(300, TlvUtils.readBerLength(data, (short) 0));
        assertEquals(305, TlvUtils.getTlvFullLength(data, (short) 0));
        assertEquals(0x5F20, TlvUtils.readTagNumber(data, (short) 0));
        assertTrue(TlvUtils.isAllowedAttribute((short) 0x7F20));

        // 200 is at least 128, so it needs the long form 81 C8; with the one-byte tag 0x9A the
        // header is 3 bytes, giving 203 in all.
        assertEquals(3, TlvUtils.writeBerLength(data, (short) 0, (short) 0x9A, (short) 200));
        assertArrayEquals(toBytes("9A81C8"), Arrays.copyOf(data, 3));
        assertEquals(200, TlvUtils.readBerLength(data, (short) 0));
        assertEquals(203, TlvUtils.getTlvFullLength(data, (short) 0));
        assertEquals(0x9A, TlvUtils.readTagNumber(data, (short) 0));
        assertFalse(TlvUtils.isAllowedAttribute((short) 0x9A));

        // 5 fits the short form, so tag and length take 2 bytes and the whole TLV is 7.
        assertEquals(2, TlvUtils.writeBerLength(data, (short) 0, (short) 0x04, (short) 5));
        assertEquals(7, TlvUtils.getTlvFullLength(data, (short) 0));
        // 0x84 announces four length bytes 00 00 01 00, read as 256; a bare 0x80 has no length
        // bytes and yields INVALID_LENGTH instead of throwing.
        assertEquals(256, TlvUtils.readBerLength(toBytes("0484000001000000"), (short) 0));
        assertEquals(TlvUtils.INVALID_LENGTH, TlvUtils.readBerLength(toBytes("0480"), (short) 0));
    }

    @Test
    public void berTlvErrors() {
        // Rejected headers: a tag that continues to a third byte, a length announcing five bytes,
        // and a four-byte length of 0x01000000 that a short cannot hold.
        for (String bad : new String[] {"1F810100", "0485000000000000", "0484010000000000"}) {
            expect(ISO7816.SW_WRONG_DATA, () -> TlvUtils.readBerLength(toBytes(bad), (short) 0));
        }
        expect(ISO7816.SW_WRONG_DATA, () -> TlvUtils.getTlvHeaderLength(toBytes("1F810100"), (short) 0));
        // getTlvFullLength throws SW_WRONG_DATA for the 0x80 length that readBerLength only
        // reports as INVALID_LENGTH.
        expect(ISO7816.SW_WRONG_DATA, () -> TlvUtils.getTlvFullLength(toBytes("0480"), (short) 0));
    }

    @Test
    public void paddedEncryptionKeepsTheLength() {
        // 32 is two whole blocks; 40 leaves 8 bytes over, the case that ciphertext stealing
        // handles.
        for (int length : new int[] {32, 40}) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) 7);
            byte[] data = plain.clone();
            // Encryption works in place on data, and the returned length equals the input length,
            // with no padding bytes added.
            assertEquals(length, TlvUtils.encryptPadded(aes(true), (short) 16, data, (short) 0, (short) length, new byte[64], (short) 0));
            // the same ciphertext stealing as AesCbcCipher
            assertArrayEquals(new EmptyKeyBlock().encrypt(plain), data);
            byte[] out = new byte[64];
            // decryptPadded writes the plaintext into out and again returns the original length.
            assertEquals(length, TlvUtils.decryptPadded(aes(false), (short) 16, data, (short) 0, out, (short) 0, (short) length));
            assertArrayEquals(plain, Arrays.copyOf(out, length));
        }
    }

    @Test
    public void charIteratorAndCodePointRules() {
        // The iterator yields each char as its numeric value, here 'a' and then 0xE9, and then
        // reports no more.
        CharIterator chars = new CharIterator("a\u00e9");
        assertTrue(chars.hasNext());
        assertEquals('a', chars.nextChar());
        assertEquals(0xE9, chars.nextChar());
        assertFalse(chars.hasNext());

        // Valid code points are 1 to 127, with index 0 for code point 1; expandCodePoint steps 4
        // to 5, wraps 127 round to 1 and turns -1 into 127.
        CodePointMapper mapper = new CodePointMapper();
        assertEquals(127, mapper.getMaxCodePoint());
        assertEquals(0, mapper.toIndex(1));
        assertFalse(mapper.isValidCodePoint(0));
        assertTrue(mapper.isValidCodePoint(1) && mapper.isValidCodePoint(127));
        assertFalse(mapper.isValidCodePoint(128));
        assertEquals(1, mapper.expandCodePoint(127));
        assertEquals(127, mapper.expandCodePoint(-1));
        assertEquals(5, mapper.expandCodePoint(4));
    }
}
