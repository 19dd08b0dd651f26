/*
 * Turns an unsuccessful CommandResult into an unchecked SeosException that names the operation and
 * the result's status, so callers need no branch of their own.
 */
package app.belnoren;

import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.util.SeosException;

/**
 * Refuses the result of a command that the applet did not answer with success.
 */
public final class ResultChecker {

    private ResultChecker() {
    }

    public static void checkResult(CommandResult<?> result, String operation) {
        if (!result.isSuccess()) {
            throw new SeosException(operation + " failed: " + result.status());
        }
    }
}
