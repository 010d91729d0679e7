/*
 * Stand-in for Groundy (not served by any registry): what a task returns, with the values its
 * callbacks receive.
 */
package com.telly.groundy;

import android.os.Bundle;

public class TaskResult {
    enum Type { SUCCESS, FAILURE, CANCEL }

    final Type mType;
    final Bundle mValues = new Bundle();

    TaskResult(Type type) {
        mType = type;
    }

    public TaskResult add(String key, String value) {
        mValues.putString(key, value);
        return this;
    }

    public TaskResult add(String key, int value) {
        mValues.putInt(key, value);
        return this;
    }
}
