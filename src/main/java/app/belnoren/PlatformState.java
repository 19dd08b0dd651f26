/*
 * Implementations define the byte values of the transaction status and the stored flag, and what
 * resetApplet does.
 */
package app.belnoren;

/**
 * The platform's shared holders, its transaction state and a stored flag.
 */
public interface PlatformState {
    AppletHolder getApplet();

    StateHolder getState();

    void beginTransaction();

    void commitTransaction();

    void abortTransaction();

    byte getTransactionStatus();

    void resetApplet();

    void setStoredFlag(byte flag);

    byte getStoredFlag();
}
