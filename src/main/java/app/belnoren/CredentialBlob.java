/*
 * Carries the encrypted bytes, the IV and an alias, and converts the first two to and from
 * strings. The string constructor decodes each field by its own encoding, and the getters encode
 * on demand, so either field can be stored in either form. The arrays are kept as given, without
 * copying, and are returned the same way.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.encoders.Base64;

/**
 * An encrypted value as it is stored: the cipher text, the IV it was encrypted with and the alias
 * of the key, with the string encodings the preferences keep them in.
 */
public class CredentialBlob {

    /** The string encoding of a stored cipher text or IV: Base64 (the chunk data) or hex. */
    public enum Encoding {
        FIRST,
        SECOND
    }

    private final byte[] ciphertext;
    private final byte[] iv;
    private final String alias;

    public CredentialBlob(byte[] ciphertext, byte[] iv, String alias) {
        this.ciphertext = ciphertext;
        this.iv = iv;
        this.alias = alias;
    }

    /**
     * For example, a hex cipher text with a Base64 IV is built by passing SECOND for the cipher
     * text and FIRST for the IV.
     */
    public CredentialBlob(String cipherText, Encoding cipherTextEncoding, String iv, Encoding ivEncoding,
            String alias) {
        this(decode(cipherTextEncoding, cipherText), decode(ivEncoding, iv), alias);
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getFirst(Encoding encoding) {
        return encode(encoding, ciphertext);
    }

    public String getFirst() {
        // Without an argument, hex is used; getSecond() does the same.
        return getFirst(Encoding.SECOND);
    }

    public String getSecond(Encoding encoding) {
        return encode(encoding, iv);
    }

    public String getSecond() {
        return getSecond(Encoding.SECOND);
    }

    public String getChecksum() {
        // Returns the alias held since construction.
        return alias;
    }

    private static String encode(Encoding encoding, byte[] data) {
        // FIRST selects Base64, and any other value selects hex; decode below follows the same
        // rule.
        return encoding == Encoding.FIRST ? Base64.toBase64String(data) : HexUtils.toHex(data);
    }

    private static byte[] decode(Encoding encoding, String text) {
        return encoding == Encoding.FIRST ? Base64.decode(text) : HexUtils.toBytes(text);
    }
}
