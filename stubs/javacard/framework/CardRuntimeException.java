// Stand-in for the Java Card API (javacard.framework.CardRuntimeException): the base of the
// runtime exceptions that carry a reason code.
package javacard.framework;

/**
 * A runtime exception with a short reason code.
 */
public class CardRuntimeException extends RuntimeException {

    private final short reason;

    public CardRuntimeException(short reason) {
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
