/*
 * Holds an applet's answer. The array is kept as passed in, but each read returns a fresh copy.
 */
package app.belnoren;

/**
 * An applet's answer to a command: response data followed by the status word.
 */
public class AppletInfo {

    private final byte[] responseBytes;

    public AppletInfo(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }

    public byte[] getResponseBytes() {
        return responseBytes.clone();
    }
}
