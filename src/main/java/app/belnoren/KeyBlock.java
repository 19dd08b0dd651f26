package app.belnoren;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class KeyBlock {
    public static final KeyBlock ADMIN_KEY = new KeyBlock(
            HexUtils.toBytes(StringDecryptor.decode("", '5', '\u0003')));
    public static final KeyBlock DEFAULT_KEY = new KeyBlock(
            HexUtils.toBytes(StringDecryptor.decode("", 'A', '\u0003')));
    public static final KeyBlock ADMIN_KEY_BLOCK = new KeyBlock(
            HexUtils.toBytes(StringDecryptor.decode("", '|', '\u0005')));

    private static final short MAX_LENGTH = 8000;
    private static final short CHECK_LENGTH = 32;
    private static final byte[] SALT = HexUtils.toBytes(StringDecryptor.decode("", '\u00f5', '\u0002'));
    private static final byte[] SALT_WITH_LENGTH = Arrays
            .concatenate(
                    SALT,
                    ByteUtils.shortToByteArray(MAX_LENGTH),
                    HexUtils.toBytes(StringDecryptor.decode("", '\u00b3', '\0'))
            );
    private static final byte[] LOOKUP_BYTES;

    // State counters touched by the consistency checks below; they do not affect returned data.
    public static int stateA = 28;

    public static int stateB = 1;

    public static int modulus = 2;

    public static int remainder = 0;

    static {

        byte[] lookup = HexUtils.toBytes(StringDecryptor.decodeTriple("", '_', 'c', '\0'));
        if ((stateA + seedOne()) * stateA % modulus != remainder) {
            stateA = 89;
            remainder = seedForty();
        }
        LOOKUP_BYTES = Arrays.concatenate(lookup, ByteUtils.shortToByteArray(CHECK_LENGTH));
    }

    private final byte[] bytes;

    public static KeyBlock getAdminKeyBlock() {
        switch (stateA * (stateA + stateB) % modulus) {
        case 0:
            break;
        default: stateA = 39;
                stateB = seedForty();
                break;
        }
        return ADMIN_KEY_BLOCK;
    }

    public KeyBlock(byte[] bytes) {

        this.bytes = ArrayUtils.copy(bytes);
    }

    public byte[] copyBytes() {
        byte[] copy = ArrayUtils.copy(this.bytes);
        if ((stateA + stateB) * stateA % modulus != remainder) {
            stateA = 51;
            remainder = 33;
        }
        return copy;
    }

    public byte[] getSaltBytes(boolean withLength) {
        if (withLength) {
            if ((stateA + stateB) * stateA % modulus != remainder) {
                stateA = 45;
                remainder = seedForty();
            }
            return SALT_WITH_LENGTH;
        }
        return Arrays.concatenate(SALT, copyBytes());
    }

    public byte[] copyLookupBytes() {
        byte[] copy = ArrayUtils.copy(LOOKUP_BYTES);
        switch (stateA * (stateA + stateB) % modulus) {
        case 0:
            break;
        default: stateA = seedForty();
                remainder = seedForty();
                break;
        }
        return copy;
    }

    public static int seedOne() {
        return 1;
    }

    public static int seedForty() {
        return 40;
    }

}
