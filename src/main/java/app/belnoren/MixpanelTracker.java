package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelTracker implements EventSink {

    private static String firstText = "";
    private static String secondText = "";
    private static String thirdText = "";
    private static String fourthText = "";
    private static String fifthText = "";
    private static String sixthText = "";
    private static String seventhText = "";
    private static String eighthText = "";
    private static String ninthText = "";
    public static String tenthText = "";

    // Decoded once at class load
    static {
        firstText = StringDecryptor.decodeTriple(firstText, ']', '\u0083', '\u0003');
        secondText = StringDecryptor.decode(secondText, '\u00aa', '\u0001');
        thirdText = StringDecryptor.decodeTriple(thirdText, '\u0097', '/', '\0');
        fourthText = StringDecryptor.decode(fourthText, '\u0088', '\u0003');
        fifthText = StringDecryptor.decode(fifthText, '\u007f', '\u0005');
        sixthText = StringDecryptor.decode(sixthText, '\u00a2', '\u0001');
        seventhText = StringDecryptor.decodeTriple(seventhText, '\u00a1', '\u0005', '\u0001');
        eighthText = StringDecryptor.decode(eighthText, '$', '\u0004');
        ninthText = StringDecryptor.decode(ninthText, '\n', '\u0005');
        tenthText = StringDecryptor.decode(tenthText, '\u00df', '\u0003');
    }

    private static final Logger LOG = LoggerFactory.getLogger(MixpanelTracker.class);

    private final EventThrottleLoader eventThrottleLoader;
    private final MixpanelAPI mixpanel;
    private final ConnectionFactory deviceProfile;
    private final String appVersion;
    private final ServiceFactory userProvider;
    private final EventRecorder eventTracker;

    public MixpanelTracker(Context context, ConnectionFactory deviceProfile, ServiceFactory userProvider, String version) {
        this.deviceProfile = deviceProfile;
        this.appVersion = version;
        this.userProvider = userProvider;
        this.eventThrottleLoader = new EventThrottleLoader(context, version);
        this.mixpanel = initMixpanel(context);

        onStart();

        this.eventTracker = new EventRecorder(describeDevice(deviceProfile), PreferencesProvider.getPreferences(context));
    }

    private MixpanelAPI initMixpanel(Context context) {
        MixpanelAPI api = MixpanelAPI.getInstance(context, StringDecryptor.decodeTriple("", '\u0082', 'z', '\u0003'));
        String installId = getOrCreateInstallId(context);
        api.getPeople().identify(installId);
        api.identify(installId);
        return api;
    }

    @Override
    public void onStart() {
        Map<String, Object> properties = new HashMap<>();
        properties.put(StringDecryptor.decode("", 'd', '\u0001'), appVersion);

        String deviceId = deviceProfile.getDeviceId();
        properties.put(StringDecryptor.decodeTriple("", '=', 'H', '\u0001'), deviceId);
        properties.put(StringDecryptor.decode("", '\u00c4', '\u0002'), describeDevice(deviceProfile));
        properties.put(StringDecryptor.decode("", '\u00fb', '\u0003'), deviceProfile.getAppName());

        mixpanel.registerSuperPropertiesMap(properties);
    }

    private String getOrCreateInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(StringDecryptor.decode("", '\u0095', '\u0001'), Context.MODE_PRIVATE);
        String existingId = preferences.getString(StringDecryptor.decode("", '_', '\u0004'), null);

        if (existingId == null) {
            existingId = UUID.randomUUID().toString();
            preferences.edit().putString(StringDecryptor.decode("", '_', '\u0004'), existingId).commit();
        }

        return existingId;
    }

    @Override
    public void onStartupEvent(String environment, int numberOfCredentials) {
        HashMap<String, Object> environmentProperties = new HashMap<>();
        applyEnvironment(environment, environmentProperties);

        mixpanel.getPeople().set(StringDecryptor.decode("", 'W', '\0'), numberOfCredentials);

        mixpanel.registerSuperPropertiesMap(environmentProperties);

        if (eventTracker.shouldRegister(numberOfCredentials)) {
            onEvent(new IdentifyEvent(numberOfCredentials));
        }
    }

    private String describeDevice(ConnectionFactory deviceProfile) {
        return deviceProfile.getManufacturer() + '|' + deviceProfile.getModel() + '|' + deviceProfile.getOsVersion() + '|'
                + deviceProfile.getDeviceId();
    }

    @Override
    public void onTimerStart(Event.EventType event) {
        mixpanel.timeEvent(event.getName());
    }

    @Override
    public void onEvent(Event event) {
        if (!eventThrottleLoader.isEventEnabled(event)) {
            return;
        }

        Map<String, ? extends Number> incrementProperties = event.getIncrementProperties();
        if (!incrementProperties.isEmpty()) {
            mixpanel.getPeople().increment(incrementProperties);
        }

        Map<String, Object> eventProperties = event.getProperties();
        eventProperties.put(StringDecryptor.decode("", '\u00d0', '\u0002'),
                TimeUnit.MILLISECONDS.toHours(deviceProfile.getSessionStart()));
        eventProperties.put(StringDecryptor.decodeTriple("", '\\', '\u00e4', '\0'), userProvider.getCurrentUserId());

        LOG.debug(StringDecryptor.decodeTriple("", 'G', '\u00b4', '\0'), event.getType());

        mixpanel.trackMap(event.getType().getName(), eventProperties);
    }

    @Override
    public void onEnvironmentSet(String environment) {
        HashMap<String, Object> environmentProperties = new HashMap<>();
        applyEnvironment(environment, environmentProperties);

        mixpanel.registerSuperPropertiesMap(environmentProperties);
    }

    private void applyEnvironment(String environment, Map<String, Object> properties) {
        if (environment != null) {
            mixpanel.getPeople().set(StringDecryptor.decodeTriple("", 'v', '\u001f', '\u0002'), environment);
            properties.put(StringDecryptor.decode("", '\u008e', '\u0001'), environment);
        }

        mixpanel.getPeople().set(StringDecryptor.decode("", 'Y', '\u0003'), "");
        properties.put(StringDecryptor.decode("", '\u00f6', '\0'), "");
    }
}
