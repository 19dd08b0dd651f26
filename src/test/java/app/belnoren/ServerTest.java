/*
 * Runs the event-name loader, the command endpoint and the properties update against a local
 * EndpointServer that is started for each test instance and closed after each test. The tests put
 * the server URL and the access token into the shared preferences that the loaders and the
 * ConnectionFactory read, and a missing token makes the server answer 401. The server records
 * every request it gets, and the tests count those requests to show when a call was answered from
 * stored data or skipped.
 */
package app.belnoren;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import app.belnoren.server.EndpointServer;
import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.seos.access.domain.EndpointParameters;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the production code gets from PreferencesProvider, so writing here
     * configures the classes under test.
     */
    final SharedPreferences prefs = PreferencesProvider.getPreferences(context);
    /**
     * Each test instance gets its own server, closed again by stop after every test.
     */
    final EndpointServer server = EndpointServer.start();

    @After
    public void stop() {
        server.close();
    }

    /** A loader on the URL setting that runs its background task at once. */
    static EventThrottleLoader loader(Context context, String applicationId) {
        return new EventThrottleLoader(context, applicationId) {
            @Override
            public void executeTask(AsyncTask<Void, Void, Void> task) {
                // Running the task on the calling thread makes loading finish before
                // isEventEnabled returns, so no test has to wait.
                task.executeOnExecutor(Runnable::run);
            }
        };
    }

    @Test
    public void eventNamesComeFromTheServerAndAreKept() {
        // Only names the server lists for the application are enabled, and CompleteEvent is not
        // among them.
        server.setEventNames("app", Set.of("KEY_ISSUED", "IDENTIFY"));
        prefs.edit().putString(UrlProvider.SERVER_URL_KEY, server.getUrl()).commit();
        assertFalse(loader(context, "app").isEventEnabled(new CompleteEvent()));
        // The loader fetches names with a GET under /event-names/.
        assertTrue(server.getRequests().get(0).startsWith("GET /event-names/"));

        // the server knows no names for this application: the kept ones stay
        EventThrottleLoader kept = loader(context, "other");
        // The earlier answers still decide, since the loader keeps the names it received in
        // preferences.
        assertTrue(kept.isEventEnabled(new KeyCountEvent()));
        assertFalse(kept.isEventEnabled(new CompleteEvent()));
    }

    @Test
    public void allEventsEnabledWhenTheServerFails() {
        prefs.edit().putString(UrlProvider.SERVER_URL_KEY, server.getUrl()).commit();
        // With nothing stored and no names from the server for this application, every event is
        // enabled.
        assertTrue(loader(context, "unknown").isEventEnabled(new CompleteEvent()));
        server.close();
        // A failed request also leaves every event enabled, and the closed server records no
        // request, so only the first one is counted.
        assertTrue(loader(context, "app").isEventEnabled(new CompleteEvent()));
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void emptyOrMalformedEventNamesKeepThePreviousOnes() {
        for (String body : new String[] {"", "{", "{}"}) {
            // A stub HTTP client returns status 200 with each body instead of the server, and an
            // empty, truncated or empty-object body changes nothing.
            EventThrottleLoader loader = new EventThrottleLoader(context, "app",
                    (url, sent, method) -> new HttpResponse(200, body), server.getUrl()) {
                @Override
                public void executeTask(AsyncTask<Void, Void, Void> task) {
                    task.executeOnExecutor(Runnable::run);
                }
            };
            assertTrue(loader.isEventEnabled(new CompleteEvent()));
        }
    }

    @Test
    public void commandEndpointGetsTheNextCommand() throws Exception {
        // The stored token matches the one registered for endpoint "7", so the GET is accepted.
        server.addEndpoint("7", "token");
        server.queueCommand("7", "{\"commandType\":\"PERSONALIZE\"}");
        prefs.edit().putString(ConnectionFactory.ACCESS_TOKEN_KEY, "token").commit();
        CommandEndpoint endpoint = new CommandEndpoint(server.getUrl(), "7", new ConnectionFactory(context),
                new ThrottleCache(), new ClientConfig(), null, null);

        HttpResponse response = endpoint.executeGet(new ThrottleCache());
        assertTrue(SetupCommandParser.parseCommand(response.getBody()) instanceof Personalize);
        // The first GET returns the queued command; with the queue now empty, the second gets 204.
        assertEquals(204, endpoint.executeGet(new ThrottleCache()).getStatusCode());
    }

    @Test
    public void propertiesArePutOnlyWhenChanged() {
        ConnectionFactory settings = new ConnectionFactory(context);
        // The endpoint info takes its server data from the server URL, and its Seos id is the key
        // under which the server stores properties.
        EndpointInfo info = new EndpointInfo(ServerData.parse(server.getUrl().getBytes(StandardCharsets.UTF_8)),
                new EndpointParameters(new byte[] {0x0A, 0x01}), null, settings.createDeviceInfo(), settings);
        server.addEndpoint(info.getSeosId(), "token");
        List<Object> results = new ArrayList<>();
        MobileKeysCallback callback = new MobileKeysCallback() {
            public void onCompleted() {
                results.add("completed");
            }

            public void onFailed(ApiException exception) {
                results.add(exception.getErrorCode() + " " + exception.getMessage());
            }
        };
        EndpointConfig config = new EndpointConfig(info, settings, new ApiConfiguration("app", "An app"), new ClientConfig());
        // Every run builds a new operation and delivers its result to the callback, which appends
        // to results.
        Runnable update = () -> new PropertiesUpdateOperation(new ThrottleCache(), callback, config,
                new ApplicationProperty(EndpointApiProperty.APPLICATION_DESCRIPTION, "Door app")).execute().deliver();

        update.run(); // no access token yet: 401
        // Failures reach onFailed as the error code followed by the message, which carries the
        // HTTP status.
        assertTrue(results.get(0).toString().startsWith("INTERNAL_ERROR Request failed with status code 401"));
        prefs.edit().putString(ConnectionFactory.ACCESS_TOKEN_KEY, "token").commit();
        update.run();
        update.run(); // unchanged: skipped
        // The second run sends the property and completes, and the third finds nothing changed and
        // completes without a request, so the server saw only the 401 request and this one.
        assertEquals(List.of("completed", "completed"), results.subList(1, 3));
        assertEquals(2, server.getRequests().size());
        assertEquals("Door app", server.getProperties(info.getSeosId()).get("APPLICATION_DESCRIPTION").getAsString());
        // The device id is sent along with the changed property.
        assertEquals(settings.getDeviceId(), server.getProperties(info.getSeosId()).get("DEVICE_ID").getAsString());
        // The update time is stored per Seos id.
        assertTrue(prefs.contains(ConnectionFactory.UPDATE_TIME_KEY + info.getSeosId()));

        server.close();
        // With the server closed, the update fails with SERVER_COMMUNICATION_FAILED instead of a
        // status code.
        new PropertiesUpdateOperation(new ThrottleCache(), callback, config).execute().deliver();
        assertTrue(results.get(3).toString().startsWith("SERVER_COMMUNICATION_FAILED"));
    }
}
