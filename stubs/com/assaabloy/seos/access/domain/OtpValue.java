// Stand-in for the credential-protocol library's one-time password value.
package com.assaabloy.seos.access.domain;

/**
 * A one-time password: the 31-bit truncated value the applet computed.
 */
public final class OtpValue {

    private static final int DIGITS_MODULUS = 100_000_000;

    private final int value;

    public OtpValue(int value) {
        this.value = value;
    }

    /** The password as eight decimal digits. */
    public String formatted() {
        return String.format("%08d", value % DIGITS_MODULUS);
    }
}
