// Stand-in for the Java Card API (javacard.framework.ISOException): its reason is the status word.
package javacard.framework;

/**
 * Thrown with an ISO 7816 status word as the reason.
 */
public class ISOException extends CardRuntimeException {

    public ISOException(short sw) {
        super(sw);
    }

    public static void throwIt(short sw) {
        throw new ISOException(sw);
    }
}
