/*
 * Clears the shared AppletRegistry singleton, so every holder resets the same runtime state.
 */
package app.belnoren;

/**
 * The platform's hold on the Java Card runtime: a reset drops the installed applets, their
 * installers and the selection.
 */
public class AppletHolder {

    public void reset() {
        AppletRegistry.getInstance().resetState();
    }
}
