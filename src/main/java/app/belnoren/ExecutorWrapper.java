/*
 * Passes each job to the wrapped ExecutorService; which thread runs it, and in what order, depend
 * on that executor.
 */
package app.belnoren;

import java.util.concurrent.ExecutorService;

/**
 * Runs the SDK's background jobs on the executor it was given.
 */
public class ExecutorWrapper {

    private final ExecutorService executor;

    public ExecutorWrapper(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable job) {
        executor.execute(job);
    }
}
