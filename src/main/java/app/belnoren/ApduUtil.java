/*
 * Checks Java Card install parameters and, when they are consistent, creates the credential applet
 * from them.
 */
package app.belnoren;

import com.assaabloy.seos.applet.CredentialApplet;

import javacard.framework.SystemException;

/**
 * Installs the credential applet from Java Card install parameters:
 * [instance AID length][AID][control length][control][applet data length][applet data].
 */
public final class ApduUtil {

    private ApduUtil() {
    }

    public static void writeBytes(byte[] buffer, short offset, byte length) {
        int aidLength = buffer[offset] & 0xFF;
        int controlOffset = offset + 1 + aidLength;
        int dataOffset = controlOffset + 1 + (buffer[controlOffset] & 0xFF);
        // The AID must be 5 to 16 bytes, and the three length-prefixed fields must end exactly at
        // offset + length. For a 9-byte AID, an empty control field and 2 data bytes starting at
        // offset 0, length must be 1 + 9 + 1 + 0 + 1 + 2 = 14. throwIt does not return, so
        // rejected input never reaches the constructor.
        if (aidLength < 5 || aidLength > 16 || dataOffset + 1 + (buffer[dataOffset] & 0xFF) != offset + length) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        // The applet receives the offset of the AID bytes themselves, just past their length byte.
        new CredentialApplet(buffer, (short) (offset + 1), (byte) aidLength);
    }
}
