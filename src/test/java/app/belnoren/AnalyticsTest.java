package app.belnoren;

import static org.junit.Assert.*;

import android.content.Context;
import app.belnoren.server.EndpointServer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ConnectionFactory settings = new ConnectionFactory(context);

    MixpanelTracker tracker() {
        return new MixpanelTracker(context, settings, new ServiceFactory("user-1"), "1.0");
    }

    static MixpanelAPI mixpanel(Context context) {
        return MixpanelAPI.getInstance(context, StringDecryptor.decodeTriple("", '\u0082', 'z', '\u0003'));
    }

    static List<String> names(MixpanelAPI mixpanel) {
        List<String> names = new ArrayList<>();
        mixpanel.getTracked().forEach(e -> names.add(e.getKey()));
        return names;
    }

    @Test
    public void trackerRegistersAndIdentifiesWithOneInstallId() {
        tracker();
        tracker();
        MixpanelAPI mixpanel = mixpanel(context);
        assertTrue(mixpanel.getSuperProperties().values().containsAll(
                List.of("1.0", settings.getDeviceId(), settings.getAppName())));
        List<String> ids = mixpanel.getIdentities();
        assertEquals(2, ids.size());
        assertEquals(ids.get(0), ids.get(1));
        assertEquals(ids, mixpanel.getPeople().getIdentities());
    }

    @Test
    public void trackerTracksEnabledEventsOnly() {
        try (EndpointServer server = EndpointServer.start()) {
            server.setEventNames("1.0", Set.of("KEY_ISSUED", "KEY_REVOKED", "IDENTIFY"));
            PreferencesProvider.getPreferences(context).edit().putString(UrlProvider.SERVER_URL_KEY, server.getUrl()).commit();
            ServerTest.loader(context, "1.0");
            PreferencesProvider.getPreferences(context).edit().remove(UrlProvider.SERVER_URL_KEY).commit();
        }
        EventSink sink = tracker();
        MixpanelAPI mixpanel = mixpanel(context);
        sink.onTimerStart(Event.EventType.KEY_ISSUED);
        sink.onEvent(new KeyCountEvent());
        sink.onEvent(new UnlockEvent(UnlockType.HCE, -50, 2, "", 1, 1, 1));
        sink.onEvent(new KeyCountError());
        sink.onEvent(new KeyCountEvent());
        assertEquals(List.of("KEY_ISSUED", "KEY_REVOKED", "KEY_ISSUED"), names(mixpanel));
        Map<String, Object> issued = mixpanel.getTracked().get(0).getValue();
        assertTrue(issued.containsKey(MixpanelAPI.DURATION));
        assertFalse(mixpanel.getTracked().get(2).getValue().containsKey(MixpanelAPI.DURATION));
        assertTrue(issued.containsValue("user-1"));
        assertEquals(1.0, mixpanel.getPeople().getProperties().get(KeyCountEvent.KEY_COUNT));
        assertFalse(mixpanel.getPeople().getProperties().containsKey(UnlockEvent.KEY_SUCCESSFUL_UNLOCK_COUNT));

        sink.onStartupEvent("test", 2);
        sink.onStartupEvent("test", 2);
        sink.onStartupEvent("test", 3);
        assertEquals(2, names(mixpanel).stream().filter("IDENTIFY"::equals).count());
        assertTrue(mixpanel.getSuperProperties().containsValue("test"));
    }
}
