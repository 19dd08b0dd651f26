// Stand-in for the Java Card API (javacard.framework.TransactionException), with the API's reason
// codes.
package javacard.framework;

/**
 * Thrown when a transaction is begun twice or ended without one.
 */
public class TransactionException extends CardRuntimeException {

    public static final short IN_PROGRESS = 1;
    /**
     * Lacks Java Card's BUFFER_FULL and INTERNAL_FAILURE codes.
     */
    public static final short NOT_IN_PROGRESS = 2;

    public TransactionException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new TransactionException(reason);
    }
}
