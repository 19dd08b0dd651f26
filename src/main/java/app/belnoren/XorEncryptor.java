/*
 * Both entry points run the same debugger test: b00c900550000 only delegates to b00980004, which
 * calls ProtectionHook.run only while a debugger is attached.
 */
package app.belnoren;

import android.os.Debug;

/**
 * Integrity check that {@link SessionStateStore} calls by reflection under its two generated names
 * (on load and on store): with a debugger attached it runs the {@link ProtectionHook}.
 */
public final class XorEncryptor {

    private XorEncryptor() {
    }

    public static void b00c900550000() {
        b00980004();
    }

    public static void b00980004() {
        if (Debug.isDebuggerConnected()) {
            ProtectionHook.run();
        }
    }
}
