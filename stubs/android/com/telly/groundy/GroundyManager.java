/*
 * Stand-in for Groundy (not served by any registry): runs the queued tasks one at a time on a
 * background thread.
 */
package com.telly.groundy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroundyManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface SingleCancelListener {
        void onCancelResult(long id, int result);
    }

    static void queue(final GroundyTask task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
