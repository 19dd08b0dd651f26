// Stand-in for the Java Card API (javacard.security.CryptoException), with the API's reason codes.
package javacard.security;

import javacard.framework.CardRuntimeException;

/**
 * Thrown by keys, signatures and ciphers with one of the reason codes below.
 */
public class CryptoException extends CardRuntimeException {

    public static final short ILLEGAL_VALUE = 1;
    public static final short UNINITIALIZED_KEY = 2;
    public static final short NO_SUCH_ALGORITHM = 3;
    public static final short INVALID_INIT = 4;
    public static final short ILLEGAL_USE = 5;

    public CryptoException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new CryptoException(reason);
    }
}
