// Stand-in for the Java Card API (javacard.framework.JCSystem): memory types, transient arrays and
// the API version.
package javacard.framework;

/**
 * The runtime's system calls used by the project.
 */
public final class JCSystem {

    public static final byte MEMORY_TYPE_PERSISTENT = 0;
    public static final byte MEMORY_TYPE_TRANSIENT_RESET = 1;
    public static final byte MEMORY_TYPE_TRANSIENT_DESELECT = 2;

    public static final byte CLEAR_ON_RESET = 1;
    public static final byte CLEAR_ON_DESELECT = 2;

    private JCSystem() {
    }

    /** Java Card API version 2.2 (major byte, minor byte). */
    public static short getVersion() {
        return 0x0202;
    }

    /**
     * Returns a plain array that is never cleared, where Java Card clears it on reset or deselect.
     */
    public static byte[] makeTransientByteArray(short length, byte event) {
        if (event != CLEAR_ON_RESET && event != CLEAR_ON_DESELECT) {
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        }
        return new byte[length];
    }
}
