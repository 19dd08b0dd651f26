/*
 * Holds the given list as passed, without copying, and offers no accessor for it.
 */
package app.belnoren;

import java.util.List;

/**
 * The key entries that processing a callback produced.
 */
public class ProcessResult {

    private final List<KeyEntry> entries;

    public ProcessResult(List<KeyEntry> entries) {
        this.entries = entries;
    }
}
