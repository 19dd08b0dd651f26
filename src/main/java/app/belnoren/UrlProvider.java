/*
 * Reads the serverUrl entry of the shared SDK preferences on every call, with no caching; a null
 * result means no URL is set.
 */
package app.belnoren;

import android.content.Context;

/**
 * The endpoint server URL setting, kept in the SDK's preferences; null while none is set.
 */
public final class UrlProvider {

    public static final String SERVER_URL_KEY = "serverUrl";

    private UrlProvider() {
    }

    public static String getUrl(Context context) {
        return PreferencesProvider.getPreferences(context).getString(SERVER_URL_KEY, null);
    }
}
