/*
 * Does nothing unless Android reports a debugger connected at the moment of the call; then it
 * calls ProtectionHook.run.
 */
package app.belnoren;

import android.os.Debug;

/**
 * Integrity check that the file-system applet calls by reflection under its generated name: with
 * a debugger attached it runs the {@link ProtectionHook}.
 */
public final class RuntimeCheck {

    private RuntimeCheck() {
    }

    public static void b00020000() {
        if (Debug.isDebuggerConnected()) {
            ProtectionHook.run();
        }
    }
}
