/*
 * Stand-in for Groundy (not served by any registry): the base of a background task. It runs
 * doInBackground off the main thread, then hands its result to the callbacks on the main thread.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telly.groundy.annotations.OnCancel;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

public abstract class GroundyTask {
    private static final AtomicLong IDS = new AtomicLong();

    private final long mId = IDS.incrementAndGet();
    private Context mContext;
    private Bundle mArgs;
    private Object[] mCallbacks;
    private volatile int mQuitReason;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    protected abstract TaskResult doInBackground();

    void setup(Context context, Bundle args, Object[] callbacks) {
        mContext = context;
        mArgs = args;
        mCallbacks = callbacks;
    }

    void execute() {
        TaskResult result;
        try {
            result = doInBackground();
        } catch (RuntimeException e) {
            Log.e("Groundy", "task failed", e);
            result = failed();
        }
        if (isQuitting() && result.mType == TaskResult.Type.SUCCESS) {
            result = cancelled();
        }
        Class<? extends Annotation> kind = result.mType == TaskResult.Type.SUCCESS ? OnSuccess.class
                : result.mType == TaskResult.Type.FAILURE ? OnFailure.class : OnCancel.class;
        post(kind, result.mValues);
    }

    void clearCallbacks() {
        mCallbacks = new Object[0];
    }

    void quit(int reason) {
        mQuitReason = reason == 0 ? -1 : reason;
    }

    long getId() {
        return mId;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getStringArg(String key) {
        return mArgs.getString(key);
    }

    protected boolean isQuitting() {
        return mQuitReason != 0;
    }

    protected TaskResult succeeded() {
        return new TaskResult(TaskResult.Type.SUCCESS);
    }

    protected TaskResult failed() {
        return new TaskResult(TaskResult.Type.FAILURE);
    }

    protected TaskResult cancelled() {
        return new TaskResult(TaskResult.Type.CANCEL);
    }

    protected void updateProgress(int progress) {
        Bundle values = new Bundle();
        values.putInt(Groundy.PROGRESS, progress);
        post(OnProgress.class, values);
    }

    private void post(final Class<? extends Annotation> kind, final Bundle values) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (Object callback : mCallbacks) {
                    call(callback, kind, values);
                }
            }
        });
    }

    private void call(Object callback, Class<? extends Annotation> kind, Bundle values) {
        for (Method method : callback.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(kind);
            if (annotation == null || !forThisTask(annotation)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] params = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                for (Annotation a : params[i]) {
                    if (a instanceof Param) {
                        args[i] = values.get(((Param) a).value());
                    }
                }
                if (args[i] == null && types[i] == int.class) {
                    args[i] = 0;
                }
            }
            try {
                method.setAccessible(true);
                method.invoke(callback, args);
            } catch (Exception e) {
                throw new RuntimeException("callback " + method + " failed", e);
            }
        }
    }

    private boolean forThisTask(Annotation annotation) {
        Class<?>[] tasks = annotation instanceof OnSuccess ? ((OnSuccess) annotation).value()
                : annotation instanceof OnFailure ? ((OnFailure) annotation).value()
                : annotation instanceof OnCancel ? ((OnCancel) annotation).value()
                : ((OnProgress) annotation).value();
        for (Class<?> task : tasks) {
            if (task == getClass()) {
                return true;
            }
        }
        return false;
    }
}
