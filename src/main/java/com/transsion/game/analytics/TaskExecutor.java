package com.transsion.game.analytics;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's set-up tasks, in order, off the caller's thread.
 */
final class TaskExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
