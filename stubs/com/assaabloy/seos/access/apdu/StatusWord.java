// Stand-in for the credential-protocol library's status words (ISO 7816-4 values).
package com.assaabloy.seos.access.apdu;

/**
 * The ISO 7816 status words the library and the applet use.
 */
public enum StatusWord {
    NO_ERROR(0x9000),
    WRONG_LENGTH(0x6700),
    SECURITY_STATUS_NOT_SATISFIED(0x6982),
    CONDITIONS_NOT_SATISFIED(0x6985),
    WRONG_DATA(0x6A80),
    FILE_NOT_FOUND(0x6A82),
    INCORRECT_P1P2(0x6A86),
    INS_NOT_SUPPORTED(0x6D00),
    CLA_NOT_SUPPORTED(0x6E00),
    UNKNOWN(0x6F00);

    private final int code;

    StatusWord(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (code >> 8), (byte) code};
    }

    /** The status word of a two-byte code; codes not listed here are UNKNOWN. */
    public static StatusWord fromCode(int code) {
        for (StatusWord sw : values()) {
            if (sw.code == code) {
                return sw;
            }
        }
        return UNKNOWN;
    }
}
