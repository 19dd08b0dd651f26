/*
 * Wraps command bytes, cloning them on construction and on every read so that no caller can alter
 * the held copy.
 */
package app.belnoren;

/**
 * The bytes of a command APDU sent to the Java Card runtime.
 */
public class AppletIdentifier {

    private final byte[] bytes;

    public AppletIdentifier(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
