/*
 * Reports an operation's outcome to the application's callback.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * A result for the application's callback: completed, or failed with an exception.
 */
public class CallbackResult implements ApiResult {

    private final MobileKeysCallback callback;
    private final ApiException exception;

    public CallbackResult(MobileKeysCallback callback) {
        this(callback, null);
    }

    public CallbackResult(MobileKeysCallback callback, ApiException exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void deliver() {
        // A null exception, which the one-argument constructor passes, means success and calls
        // onCompleted; otherwise onFailed receives the exception.
        if (exception == null) {
            callback.onCompleted();
        } else {
            callback.onFailed(exception);
        }
    }
}
