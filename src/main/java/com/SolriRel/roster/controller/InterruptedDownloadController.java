/*
 * Relays download control to one OnInterruptedDownloadImpl callback. interruptedDownload and
 * stopDownload fire its hooks, and getStatus reads its status. interruptedDownload, getStatus and
 * stopDownload all dereference the callback, so setObCallBack must run before them.
 */
package com.SolriRel.roster.controller;

import android.os.AsyncTask;

import com.SolriRel.roster.interfaces.OnInterruptedDownloadImpl;

public class InterruptedDownloadController {
    private OnInterruptedDownloadImpl mObCallback;

    public void setObCallBack(OnInterruptedDownloadImpl obCallback) {
        mObCallback = obCallback;
    }

    public OnInterruptedDownloadImpl getObCallBack() {
        return this.mObCallback;
    }

    public void interruptedDownload() {
        // The interrupt notice goes out before the stop request, so the callback sees
        // onInterruptedDownload first.
        mObCallback.onInterruptedDownload();
        mObCallback.onStopDownload();
    }

    public AsyncTask.Status getStatus() {
        return mObCallback.getStatusDownload();
    }

    public void setStatus(AsyncTask.Status status) {
    }

    public void stopDownload() {
        mObCallback.onStopDownload();
    }
}
