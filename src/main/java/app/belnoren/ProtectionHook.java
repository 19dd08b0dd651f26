/*
 * Its only action is to call AppKiller.killSelf; the debugger checks call it when they find a
 * debugger.
 */
package app.belnoren;

/**
 * What the integrity checks do when they find the application under a debugger: end the process.
 */
public final class ProtectionHook {

    private ProtectionHook() {
    }

    public static void run() {
        AppKiller.killSelf();
    }
}
