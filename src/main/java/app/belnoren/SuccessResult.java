/*
 * An ApiResult whose deliver has no effect, whatever the stored success flag says.
 */
package app.belnoren;

/**
 * A result with no callback to tell: only whether the operation succeeded.
 */
public class SuccessResult implements ApiResult {

    private final boolean success;

    public SuccessResult(boolean success) {
        this.success = success;
    }

    @Override
    public void deliver() {
        // No one to tell.
    }
}
