// Stand-in for the Java Card API (javacard.framework.SystemException), with the API's reason codes.
package javacard.framework;

/**
 * Thrown by the runtime with one of the reason codes below.
 */
public class SystemException extends CardRuntimeException {

    public static final short ILLEGAL_VALUE = 1;
    public static final short NO_TRANSIENT_SPACE = 2;
    public static final short ILLEGAL_TRANSIENT = 3;
    public static final short ILLEGAL_AID = 4;
    public static final short NO_RESOURCE = 5;
    public static final short ILLEGAL_USE = 6;

    public SystemException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new SystemException(reason);
    }
}
