/*
 * Renders command and response APDUs as hex strings for logging, splitting the command header from
 * its body.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.Arrays;

/**
 * Formats command and response APDUs for the debug log.
 */
public final class ApduFormatter {

    private ApduFormatter() {
    }

    public static String formatCommand(ApduCommand command) {
        byte[] bytes = command.toBytes();
        // The first four bytes are the header CLA INS P1 P2, and Arrays.copyOf pads a shorter
        // command with zeros. For 00 A4 04 00 02 3F 00 the output is the header's hex, a space,
        // then the hex of 02 3F 00.
        StringBuilder sb = new StringBuilder(HexUtils.toHex(Arrays.copyOf(bytes, 4)));
        if (bytes.length > 4) {
            sb.append(' ').append(HexUtils.toHex(Arrays.copyOfRange(bytes, 4, bytes.length)));
        }
        return sb.toString();
    }

    public static String formatResult(ApduResult result) {
        return HexUtils.toHex(result.getData()) + " [" + result.status() + ']';
    }
}
