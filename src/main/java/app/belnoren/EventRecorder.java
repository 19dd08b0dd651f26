/*
 * Remembers the last device and credential count in a single preference and answers whether an
 * identify is needed.
 */
package app.belnoren;

import android.content.SharedPreferences;

/**
 * Decides whether the credential count of a device is worth an identify event: only when the
 * device or its count changed since the last one, remembered in the given preferences.
 */
public class EventRecorder {

    private static final String LAST_IDENTIFY_KEY = "lastIdentify";

    private final String device;
    private final SharedPreferences preferences;

    public EventRecorder(String device, SharedPreferences preferences) {
        this.device = device;
        this.preferences = preferences;
    }

    public boolean shouldRegister(int numberOfCredentials) {
        // The device and the count form one string, such as "phone|3". A second call with 3
        // returns false, while a call with 4 returns true and stores the new string. One key
        // serves all devices, so alternating between devices registers every time.
        String current = device + '|' + numberOfCredentials;
        if (current.equals(preferences.getString(LAST_IDENTIFY_KEY, null))) {
            return false;
        }
        preferences.edit().putString(LAST_IDENTIFY_KEY, current).apply();
        return true;
    }
}
