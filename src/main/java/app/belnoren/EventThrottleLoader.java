/*
 * Decides which analytics event types are enabled, using a set of event names. The set starts as
 * the one saved in preferences or, if none is saved, every EventType name. A background HTTP fetch
 * may then replace it. Both constructors build a device-specific URL and then call
 * loadEventThrottle, which sets the throttle at once and queues the fetch. isEventEnabled reads
 * the shared field, so it sees the old or the new set depending on timing.
 */
package app.belnoren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventThrottleLoader {

    private static final Logger LOG = LoggerFactory.getLogger(EventThrottleLoader.class);
    private static final String CONFIG_KEY = "eventThrottleConfig";
    private static final String EVENT_NAMES_PATH = "event-names";

    private final HttpClient apiClient;

    private final SharedPreferences preferences;
    private final String baseUrl;
    private final String applicationId;
    /**
     * Volatile, so a replacement made on the background thread becomes visible to threads calling
     * isEventEnabled.
     */
    private volatile EventThrottle eventThrottle;

    public EventThrottleLoader(Context context, String applicationId) {
        this.applicationId = applicationId;
        // buildUrl returns null for a malformed base URL or path, and loadEventThrottle then skips
        // the server fetch.
        this.baseUrl = buildUrl(UrlProvider.getUrl(context));
        this.preferences = PreferencesProvider.getPreferences(context);
        this.apiClient = new ThrottleCache();
        loadEventThrottle();

    }

    public EventThrottleLoader(Context context, String applicationId, HttpClient apiClient, String url) {
        this.applicationId = applicationId;
        this.baseUrl = buildUrl(url);
        this.preferences = PreferencesProvider.getPreferences(context);
        this.apiClient = apiClient;
        loadEventThrottle();
    }

    private void loadEventThrottle() {
        // The all-names default applies only when nothing is stored under CONFIG_KEY, but
        // collectEventNames is still built on every call.
        eventThrottle = new EventThrottle(preferences.getStringSet(CONFIG_KEY, collectEventNames()));

        if (baseUrl != null) {
            executeTask(new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    HttpResponse response;
                    try {
                        response = apiClient.request(baseUrl, null, HttpClient.HttpMethod.GET);
                        if (response.isSuccessful()) {
                            EventThrottle loaded = new Gson().fromJson(response.getBody(), EventThrottle.class);
                            // A body that parses to null, or has no events, keeps the current
                            // throttle. Only an accepted config is saved, so the next start begins
                            // from it.
                            if (loaded != null && loaded.getEvents() != null) {
                                eventThrottle = loaded;
                                preferences.edit().putStringSet(CONFIG_KEY, loaded.getEvents()).apply();
                            }
                        }
                    } catch (HttpException | JsonParseException e) {
                        LOG.warn("Could not get EventThrottle from server, falling back to previous one", e);
                    }
                    return null;
                }
            });
        }
    }

    public void executeTask(AsyncTask<Void, Void, Void> task) {
        // Runs on the thread-pool executor rather than AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Set<String> collectEventNames() {
        Set<String> eventNames = new HashSet<>();
        Event.EventType[] eventTypes = Event.EventType.values();
        for (Event.EventType eventType: eventTypes) {
            eventNames.add(eventType.getName());
        }
        return eventNames;
    }

    public boolean isEventEnabled(Event event) {
        // Compares the event type's name with the current set, so a type left out of a
        // server-supplied list is disabled.
        return eventThrottle.getEvents().contains(event.getType().getName());
    }

    private String buildUrl(String url) {
        String path = buildEventNamesPath();
        try {
            URL base = new URL(url);
            // Only the protocol, host, port and path of the base are kept, with the event-names
            // path appended to the path. A port of -1 means none, and the multi-argument URI
            // constructor quotes illegal characters such as spaces in a model name.
            URI uri = new URI(base.getProtocol(), null, base.getHost(), base.getPort(), base.getPath() + buildEventNamesPath(), null, null);
            return uri.toURL().toExternalForm();
        } catch (MalformedURLException e) {
            LOG.error("Base url is invalid: {}", url, e);
        } catch (URISyntaxException e) {
            LOG.error("Was not able to escape DevicePath: {}", path, e);
        }

        return null;
    }

    private String buildEventNamesPath() {
        // For example, manufacturer "M", model "X 1", release "12" and id "a" give
        // "event-names/M/X 1/12//a/", where the empty segment yields a double slash.
        return EVENT_NAMES_PATH + '/' + Build.MANUFACTURER + '/' + Build.MODEL + '/' + Build.VERSION.RELEASE + '/' + "" + '/' + applicationId + "/";
    }

}
