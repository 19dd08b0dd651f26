// Stand-in for the credential-protocol library's response APDU (data followed by SW1 SW2).
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/**
 * A response APDU: response data and the two status bytes.
 */
public class ApduResult {

    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("Response shorter than its status word");
        }
        this.bytes = bytes.clone();
    }

    public StatusWord status() {
        return StatusWord.fromCode(statusCode());
    }

    /** The raw two status bytes as a number. */
    private int statusCode() {
        return ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
    }

    public boolean isSuccess() {
        return statusCode() == StatusWord.NO_ERROR.code();
    }

    public byte[] getData() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }
}
