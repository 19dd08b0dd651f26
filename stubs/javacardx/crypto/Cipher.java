// Stand-in for the Java Card API (javacardx.crypto.Cipher): the two operations the project calls.
package javacardx.crypto;

/**
 * A block cipher set up for one direction. Both calls return the number of bytes written.
 */
public abstract class Cipher {

    /**
     * Unlike Java Card, this stub lacks getInstance and init, so no key or mode can be set.
     */
    protected Cipher() {
    }

    public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);
}
