/*
 * Wraps the list of APDU results as passed, without copying it.
 */
package app.belnoren;

import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.List;

/**
 * The applet's answers to a server script, up to the first command that failed.
 */
public class ScriptResult {

    private final List<ApduResult> results;

    public ScriptResult(List<ApduResult> results) {
        this.results = results;
    }

    public List<ApduResult> getResults() {
        return results;
    }

    public boolean isSuccess() {
        // Only the last answer is checked, because the list stops at the first failure; an empty
        // list, as from a script with no commands, counts as success.
        return results.isEmpty() || results.get(results.size() - 1).isSuccess();
    }
}
