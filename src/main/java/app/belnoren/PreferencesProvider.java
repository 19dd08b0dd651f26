/*
 * Opens one named private SharedPreferences file, so every part of the SDK that uses this helper
 * shares the same store.
 */
package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the SDK's own preferences of an application context.
 */
public final class PreferencesProvider {

    private static final String PREFERENCES_NAME = "app.belnoren.preferences";

    private PreferencesProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this application.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
