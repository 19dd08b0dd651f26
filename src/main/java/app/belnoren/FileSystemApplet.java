/*
 * Keeps pages of bytes in memory for the file-system applet and encrypts or decrypts regions of
 * them in place. Writes to the index one past the last page go to a pending buffer, which joins
 * the list only when swapOrAddPage appends it. Encryption uses an anonymous AesCbcCipher whose
 * getKey hands out copies of the stored key and whose reset zeroes that key. As an applet it
 * accepts only the SELECT that the runtime routes to it.
 */
package app.belnoren;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

/**
 * The file-system applet: pages of data, the first one present from the start. Bytes stored to the
 * page after the last are held until {@link #swapOrAddPage} adds that page. Page regions are
 * encrypted with the key given to {@link #setSecretKey}, keeping their length (AES-CBC with
 * ciphertext stealing).
 */
public class FileSystemApplet extends Applet implements DataFile {

    protected final short oid;
    /**
     * Starts with one empty page, so page 0 always exists and getPageCount is at least 1.
     */
    private final List<byte[]> pages = new ArrayList<>(Collections.singletonList(new byte[0]));
    /**
     * Pending bytes for index pages.size(); only storeBytes and swapOrAddPage touch it.
     */
    private byte[] nextPage = new byte[0];
    private byte[] secretKey;

    private final AesCbcCipher keyCipher = new AesCbcCipher() {
        @Override
        public byte[] getKey() {
            // Returns a fresh copy each time, so the cipher never holds the stored array itself.
            // setSecretKey must run first, because secretKey starts out null.
            return secretKey.clone();
        }

        @Override
        public void reset() {
            // Overwrites the stored key bytes with zeros, and they stay that way until
            // setSecretKey installs a new array.
            Arrays.fill(secretKey, (byte) 0);
        }
    };

    public FileSystemApplet(short oid) {
        this.oid = oid;
    }

    /** The file-system applet answers SELECT only. */
    @Override
    public void process(APDU apdu) {
        // Every command that is not the SELECT being processed gets 6D00, while the SELECT itself
        // returns with no data.
        if (!selectingApplet()) {
            ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
        }
    }

    @Override
    public short getPageCount() {
        return (short) pages.size();
    }

    @Override
    public short readPage(short page, short offset, byte[] out) {
        byte[] data = pages.get(page);
        // Copies from offset to the end of the page, capped by the size of out. For example, a
        // 10-byte page read from offset 4 into an 8-byte out copies 6 bytes. arrayCopyNonAtomic
        // returns the destination offset plus the count, which, starting from 0, is the count.
        short count = (short) Math.min(out.length, data.length - offset);
        return Util.arrayCopyNonAtomic(data, offset, out, (short) 0, count);
    }

    /** Copies length bytes into the page at pageOffset, growing the page as needed. */
    public void storeBytes(byte[] src, short srcOffset, short page, short pageOffset, short length) {
        // Index pages.size() targets the pending buffer; any other index must name an existing
        // page.
        byte[] data = page == pages.size() ? nextPage : pages.get(page);
        if (data.length < pageOffset + length) {
            // Growth zero-fills the gap: storing 3 bytes at pageOffset 4 of an empty page gives 7
            // bytes, the first 4 of them zero.
            data = Arrays.copyOf(data, pageOffset + length);
        }
        Util.arrayCopy(src, srcOffset, data, pageOffset, length);
        // Growth makes a new array, so it has to be written back here, or the stored bytes would
        // be lost.
        if (page == pages.size()) {
            nextPage = data;
        } else {
            pages.set(page, data);
        }
    }

    public void writeBytes(byte[] src, short srcOffset, short page, short pageOffset, short length) {
        storeBytes(src, srcOffset, page, pageOffset, length);
    }

    public void readBytes(short page, short pageOffset, byte[] dest, short destOffset, short length) {
        // Reads only existing pages; the pending buffer cannot be read until swapOrAddPage has
        // appended it.
        Util.arrayCopyNonAtomic(pages.get(page), pageOffset, dest, destOffset, length);
    }

    /** Swaps two pages; with the page after the last as the second, adds the bytes stored there. */
    public void swapOrAddPage(short page, short otherPage) {
        if (otherPage == pages.size()) {
            // The pending buffer becomes the last page, and a fresh empty buffer takes its place
            // for the next write at the new size.
            pages.add(nextPage);
            nextPage = new byte[0];
        } else {
            Collections.swap(pages, page, otherPage);
        }
    }

    public void setSecretKey(byte[] key, short offset) {
        // Takes every byte from offset to the end of the array as the key, copied so that later
        // changes to the caller's array do not affect it.
        secretKey = Arrays.copyOfRange(key, offset, key.length);
    }

    /** Decrypts length bytes of the page region into out and returns the offset past them. */
    public short decryptInto(short page, short pageOffset, byte[] out, short outOffset, short length) {
        readBytes(page, pageOffset, out, outOffset, length);
        // The region is first copied into out, then decrypted from a copy and written over it,
        // which relies on the cipher keeping the length. The return is outOffset + length, and the
        // page itself is not changed.
        byte[] plain = keyCipher.decrypt(Arrays.copyOfRange(out, outOffset, outOffset + length));
        return Util.arrayCopyNonAtomic(plain, (short) 0, out, outOffset, length);
    }

    public void encryptInPlace(short page, short pageOffset, short length) {
        // Uses a zero-filled scratch array the size of the region as working space.
        encryptInto(page, pageOffset, length, new byte[length], (short) 0);
    }

    /** Encrypts the page region in place, with buffer from bufferOffset as working space. */
    public void encryptInto(short page, short pageOffset, short length, byte[] buffer, short bufferOffset) {
        readBytes(page, pageOffset, buffer, bufferOffset, length);
        byte[] encrypted = keyCipher.encrypt(Arrays.copyOfRange(buffer, bufferOffset, bufferOffset + length));
        // The plaintext left in the working space is wiped before the ciphertext is stored back
        // over the page region.
        Util.arrayFillNonAtomic(buffer, bufferOffset, length, (byte) 0);
        writeBytes(encrypted, (short) 0, page, pageOffset, length);
    }
}
