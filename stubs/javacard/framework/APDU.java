// Stand-in for the Java Card API (javacard.framework.APDU): one command in its buffer and the
// response data the applet sends from it.
package javacard.framework;

import java.util.Arrays;

/**
 * The command APDU handed to {@link Applet#process(APDU)}. The runtime reads the response data
 * that the applet sent with {@link #getOutgoingData()}.
 */
public final class APDU {

    private static final int BUFFER_SIZE = 261;

    private static byte protocol;

    private final byte[] buffer;
    private final int commandLength;
    private byte[] outgoing = new byte[0];

    public APDU(byte[] command) {
        buffer = Arrays.copyOf(command, Math.max(BUFFER_SIZE, command.length));
        commandLength = command.length;
    }

    public static void setProtocol(byte newProtocol) {
        protocol = newProtocol;
    }

    public static byte getProtocol() {
        return protocol;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** Returns Lc; the data is at {@link ISO7816#OFFSET_CDATA}. A command without data gives 0. */
    public short setIncomingAndReceive() {
        return commandLength > ISO7816.OFFSET_CDATA ? (short) (buffer[ISO7816.OFFSET_LC] & 0xFF) : 0;
    }

    /**
     * Checks neither len against Le nor the order of calls, unlike Java Card, which throws
     * APDUException there.
     */
    public void setOutgoingAndSend(short bOff, short len) {
        outgoing = Arrays.copyOfRange(buffer, bOff, bOff + len);
    }

    public byte[] getOutgoingData() {
        return outgoing.clone();
    }
}
