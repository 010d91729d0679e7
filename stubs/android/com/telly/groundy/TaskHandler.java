/*
 * Stand-in for Groundy (not served by any registry): the handle of a queued task, to cancel it.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TaskHandler {
    /** result given to a cancel listener: the task was asked to stop */
    public static final int CANCELLED = 1;

    private final GroundyTask mTask;

    TaskHandler(GroundyTask task) {
        mTask = task;
    }

    /** the callbacks given to the task hear nothing more from it */
    public void clearCallbacks() {
        mTask.clearCallbacks();
    }

    public void cancel(Context context, final int reason, final GroundyManager.SingleCancelListener listener) {
        mTask.quit(reason);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancelResult(mTask.getId(), CANCELLED);
                }
            }
        });
    }
}
