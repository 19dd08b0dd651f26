/*
 * Reads device facts from Android and keeps endpoint state in the SDK's shared preferences. The
 * checksum, the per-id update times and the device id are written with apply, which changes the
 * in-memory values at once and saves them to disk in the background. The session start is the
 * wall-clock time at which this object was created.
 */
package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The device and endpoint settings: the device description, the properties checksum and update
 * times, the access token and the device id, kept in the SDK's preferences.
 */
public class ConnectionFactory {

    private static final String CHECKSUM_KEY = "propertiesChecksum";
    static final String UPDATE_TIME_KEY = "propertiesUpdateTime.";
    static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String DEVICE_ID_KEY = "deviceId";

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Milliseconds since the epoch, fixed at construction.
     */
    private final long sessionStart = System.currentTimeMillis();

    public ConnectionFactory(Context context) {
        this.context = context;
        this.preferences = PreferencesProvider.getPreferences(context);
    }

    public String createDeviceInfo() {
        // The fields are joined by '|'. For example, manufacturer "Acme", model "X1", release "14"
        // and label "Keys" give "Acme|X1|14|Keys".
        return getManufacturer() + '|' + getModel() + '|' + getOsVersion() + '|' + getAppName();
    }

    /**
     * @return the checksum of the properties last sent, or -1 (never an Adler-32 value) if none was.
     */
    public long getChecksum() {
        return preferences.getLong(CHECKSUM_KEY, -1L);
    }

    public void setChecksum(long checksum) {
        preferences.edit().putLong(CHECKSUM_KEY, checksum).apply();
    }

    public void setUpdateTime(String seosId, long time) {
        // One key is used per id: id "abc" gives the key "propertiesUpdateTime.abc".
        preferences.edit().putLong(UPDATE_TIME_KEY + seosId, time).apply();
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN_KEY, null);
    }

    /**
     * @return a random id made on first use and kept from then on.
     */
    public String getDeviceId() {
        String deviceId = preferences.getString(DEVICE_ID_KEY, null);
        // An id is made only when none is stored; after that, the stored value is always returned,
        // so the id lasts as long as the preferences.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    public String getAppName() {
        // The application's label as the package manager resolves it.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public long getSessionStart() {
        return sessionStart;
    }
}
