/*
 * Turns setup progress, command results and API errors into event objects and passes them to an
 * EventSink, doing nothing when the sink is null. It also counts POLL and AKE commands. The poll
 * count goes into later PERSONALIZE events and the AKE count into each AKE event, so one reporter
 * should be kept for a whole setup run.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

/**
 * Forwards setup progress and errors as events to the event sink, if one is set.
 */
public class ProgressReporter {

    private final EventSink listener;

    /**
     * Incremented for each POLL command by either command method; POLL itself sends no event.
     */
    private int pollCount = 0;

    /**
     * Pre-incremented on use, so the first AKE event carries 1, the second 2.
     */
    private int akeCount = 0;

    public ProgressReporter(EventSink listener) {
        this.listener = listener;
    }

    public void reportProgress(int appStatus) {
        if (listener == null) {
            return;
        }
        listener.onEvent(new StatusResponse(appStatus));
    }

    public void reportProgressWithError(int appStatus, InternalErrorCode error) {
        if (listener == null) {
            return;
        }
        // A null error becomes UNKNOWN_ERROR before the event is built.
        listener.onEvent(new StatusResponse(appStatus, orDefaultError(error)));
    }

    public void reportComplete() {
        if (listener == null) {
            return;
        }
        listener.onEvent(new CompleteEvent());
    }

    public void reportApiError(ApiException apiException) {
        if (listener == null) {
            return;
        }
        listener.onEvent(new PersonalizationFailure(apiException));
    }

    public void reportCommandProgress(SetupCommand command, int appStatus) {
        // A null command is ignored and so is not counted.
        if (listener == null || command == null) {
            return;
        }
        // A command type outside these four cases sends nothing.
        switch (command.getCommandType()) {
            case CDM:
                listener.onEvent(new SetupCdmError(appStatus));
                break;
            case POLL:
                pollCount++;
                break;
            case PERSONALIZE:
                // For example, after two POLL commands a PERSONALIZE event carries pollCount 2.
                listener.onEvent(new PollStatus(appStatus, pollCount));
                break;
            case AKE:
                // This counter is shared with reportCommandError, so AKE progress and AKE errors
                // are numbered in one sequence.
                listener.onEvent(new HttpStatusError(appStatus, ++akeCount));
                break;
        }
    }

    public void reportCommandError(SetupCommand command, InternalErrorCode error, int appStatus) {
        if (listener == null || command == null) {
            return;
        }

        // Defaulted once here so every branch below gets a non-null error.
        error = orDefaultError(error);

        switch (command.getCommandType()) {
            case CDM:
                listener.onEvent(new SetupCdmError(appStatus, error));
                break;
            case POLL:
                pollCount++;
                break;
            case PERSONALIZE:
                listener.onEvent(new PollStatus(appStatus, error, pollCount));
                break;
            case AKE:
                listener.onEvent(new HttpStatusError(appStatus, ++akeCount, error));
                break;
        }
    }

    public void reportEnvironment(String environment) {
        if (listener == null) {
            return;
        }
        listener.onEnvironmentSet(environment);
    }

    private InternalErrorCode orDefaultError(InternalErrorCode errorCode) {
        return errorCode != null ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
    }

}
