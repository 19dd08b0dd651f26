/*
 * Checks three setup pieces without Robolectric: the parser that turns a JSON commandType into a
 * typed setup command, ProgressReporter turning a sequence of setup steps into logged events, and
 * CredentialChecker running a list of verifiers and reporting success or failure.
 */
package app.belnoren;

import static org.junit.Assert.*;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SetupTest {

    /**
     * The JSON carries only commandType, which is enough to choose the command class.
     */
    static SetupCommand cmd(String type) {
        return SetupCommandParser.parseCommand("{\"commandType\":\"" + type + "\"}");
    }

    @Test
    public void parsesEachCommandTypeAndRefusesUnknown() {
        assertTrue(cmd("PERSONALIZE") instanceof Personalize);
        assertTrue(cmd("CDM") instanceof RunCdmSession);
        assertTrue(cmd("POLL") instanceof PollForMoreData);
        assertEquals(SetupCommandType.AKE, cmd("AKE").getCommandType());
        assertTrue(cmd("AKE") instanceof AkeCommand);
        // An unknown type is rejected, not turned into a default command.
        assertThrows(IllegalArgumentException.class, () -> cmd("REBOOT"));
    }

    @Test
    public void reportsEachSetupStepToTheSink() {
        List<Event> events = new ArrayList<>();
        List<String> environments = new ArrayList<>();
        ProgressReporter reporter = new ProgressReporter(new EventLogger() {
            public void onEvent(Event event) {
                events.add(event);
            }

            public void onEnvironmentSet(String environment) {
                environments.add(environment);
            }
        });
        // Ten calls give eight events. Poll progress and poll errors log nothing and are only
        // counted, and the third AKE step becomes SETUP_AKE_OVERFLOW.
        reporter.reportProgress(200);
        reporter.reportCommandProgress(cmd("CDM"), 201);
        reporter.reportCommandProgress(cmd("POLL"), 200);
        reporter.reportCommandError(cmd("POLL"), null, 500);
        reporter.reportCommandError(cmd("PERSONALIZE"), null, 502);
        for (int i = 0; i < 3; i++) {
            reporter.reportCommandProgress(cmd("AKE"), 200);
        }
        reporter.reportComplete();
        reporter.reportApiError(new ApiException(InternalErrorCode.SDK_BUSY));
        reporter.reportEnvironment("test");

        List<Event.EventType> types = new ArrayList<>();
        events.forEach(e -> types.add(e.getType()));
        assertEquals(Arrays.asList(Event.EventType.SETUP_INIT, Event.EventType.SETUP_CDM,
                Event.EventType.SETUP_PERSONALIZE, Event.EventType.SETUP_AKE_1, Event.EventType.SETUP_AKE_2,
                Event.EventType.SETUP_AKE_OVERFLOW, Event.EventType.SETUP_COMPLETE,
                Event.EventType.PERSONALIZATION_FAILED), types);
        // The CDM event keeps the HTTP status it was reported with.
        assertEquals(201, events.get(1).getProperties().get("HTTP status"));
        // The personalize error reports the two poll calls before it, and its null exception
        // becomes UNKNOWN_ERROR.
        assertEquals(2, events.get(2).getProperties().get("Poll count"));
        assertEquals("UNKNOWN_ERROR", events.get(2).getProperties().get("Status"));
        Event failure = events.get(7);
        assertEquals("SDK_BUSY", failure.getProperties().get("Status"));
        // Details hold the exception's stack trace, which names this class because the exception
        // was created here.
        assertTrue(failure.getProperties().get("Details").toString().contains("SetupTest"));
        // A failure also adds 1 to the personalization failure count.
        assertEquals(1, failure.getIncrementProperties().get("Personalization failed count"));
        assertEquals(Arrays.asList("test"), environments);

        // A reporter without a logger must accept calls without throwing.
        ProgressReporter silent = new ProgressReporter(null);
        silent.reportComplete();
        silent.reportCommandProgress(cmd("AKE"), 200);
    }

    @Test
    public void credentialCheckerRunsAllVerifiers() {
        List<String> calls = new ArrayList<>();
        MobileKeysCallback callback = new MobileKeysCallback() {
            public void onCompleted() {
                calls.add("completed");
            }

            public void onFailed(ApiException exception) {
                calls.add("failed");
            }
        };
        // The verifier returns true because List.add always does, and it records each run.
        CredentialVerifier pass = () -> calls.add("pass");
        // Verifiers run in list order before onCompleted.
        new CredentialChecker(Arrays.asList(pass, pass), callback).execute().deliver();
        assertEquals(Arrays.asList("pass", "pass", "completed"), calls);
        // Without a callback, execute returns a SuccessResult.
        assertTrue(new CredentialChecker(Arrays.asList(pass)).execute() instanceof SuccessResult);

        calls.clear();
        CredentialVerifier fail = () -> false;
        CredentialVerifier error = () -> {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
        };
        // A false result or a thrown ApiException makes execute throw. The empty call list shows
        // the later verifier never ran and the callback was never called.
        assertThrows(RuntimeException.class, () -> new CredentialChecker(Arrays.asList(fail, pass)).execute());
        assertThrows(RuntimeException.class, () -> new CredentialChecker(Arrays.asList(error, pass), callback).execute());
        assertTrue(calls.isEmpty());
    }
}
