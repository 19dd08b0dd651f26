// Stand-in for the credential-protocol library's command APDU (ISO 7816-4 short cases 1 to 4).
package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/**
 * A command APDU: CLA INS P1 P2 [Lc data] [Le].
 */
public class ApduCommand {

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        this.cla = (byte) cla;
        this.ins = (byte) ins;
        this.p1 = (byte) p1;
        this.p2 = (byte) p2;
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    /** Parses a short APDU; a malformed one throws IllegalArgumentException. */
    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("APDU shorter than its header");
        }
        int rest = apdu.length - 4;
        if (rest == 0) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, null);
        }
        int lc = apdu[4] & 0xFF;
        if (rest == 1) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, lc);
        }
        if (lc == 0 || rest < 1 + lc || rest > 2 + lc) {
            throw new IllegalArgumentException("APDU length does not match Lc");
        }
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + lc);
        Integer le = rest == 2 + lc ? Integer.valueOf(apdu[5 + lc] & 0xFF) : null;
        return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], body, le);
    }

    public byte[] toBytes() {
        int length = 4 + (data.length > 0 ? 1 + data.length : 0) + (le != null ? 1 : 0);
        byte[] out = new byte[length];
        out[0] = cla;
        out[1] = ins;
        out[2] = p1;
        out[3] = p2;
        if (data.length > 0) {
            out[4] = (byte) data.length;
            System.arraycopy(data, 0, out, 5, data.length);
        }
        if (le != null) {
            out[length - 1] = (byte) le.intValue();
        }
        return out;
    }

    /** A SELECT by DF name (AID). */
    public boolean isSelectAid() {
        return (ins & 0xFF) == SeosApduFactory.INS_SELECT && p1 == 0x04;
    }

    public byte[] getData() {
        return data.clone();
    }
}
