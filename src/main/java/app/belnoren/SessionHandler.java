/*
 * Declares vault loading, chunk verification and reset for implementers.
 */
package app.belnoren;

public interface SessionHandler {

    KeyMaterial loadVault();
    boolean verifyChunks(byte[][] data);
    void reset();
}
