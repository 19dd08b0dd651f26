/*
 * Checks Debug.isDebuggerConnected() on each call and calls ProtectionHook.run only when it is
 * true; otherwise it has no effect.
 */
package app.belnoren;

import android.os.Debug;

/**
 * Integrity check that {@link DeviceKeyProvider} calls by reflection under its generated name
 * before it derives the device key: with a debugger attached it runs the {@link ProtectionHook}.
 */
public final class Utils {

    private Utils() {
    }

    public static void b00e600f90002() {
        if (Debug.isDebuggerConnected()) {
            ProtectionHook.run();
        }
    }
}
