/*
 * Stored in AppletRegistry by AID through registerInstaller and read back with getInstaller.
 */
package app.belnoren;

/**
 * Creates and registers an applet from Java Card install parameters.
 */
public interface AppletInstaller {
    void install(byte[] buffer, short offset, byte length);
}
