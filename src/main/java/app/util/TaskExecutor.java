package app.util;

import java.util.concurrent.Executor;

import app.pool.WorkerPool;

/**
 * Runs background tasks on the shared worker pool.
 */
public class TaskExecutor {
    private static final Executor EXECUTOR = r -> WorkerPool.execute(WorkerPool.Priority.NORMAL, r);

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
