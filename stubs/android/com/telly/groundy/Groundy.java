/*
 * Stand-in for Groundy (not served by any registry): a background task runner. A task runs off
 * the main thread, queued one after another; its result and progress reach the callback objects'
 * @OnSuccess, @OnFailure, @OnCancel and @OnProgress methods on the main thread, their @Param
 * parameters filled from the result's values.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

public class Groundy {
    public static final String PROGRESS = "com.telly.groundy.key.PROGRESS";

    private final Class<? extends GroundyTask> mTaskClass;
    private final Bundle mArgs = new Bundle();
    private Object[] mCallbacks = new Object[0];

    private Groundy(Class<? extends GroundyTask> taskClass) {
        mTaskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy callback(Object... callbacks) {
        mCallbacks = callbacks;
        return this;
    }

    public Groundy arg(String key, String value) {
        mArgs.putString(key, value);
        return this;
    }

    public TaskHandler queueUsing(Context context) {
        GroundyTask task;
        try {
            task = mTaskClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + mTaskClass, e);
        }
        task.setup(context.getApplicationContext(), mArgs, mCallbacks);
        GroundyManager.queue(task);
        return new TaskHandler(task);
    }
}
