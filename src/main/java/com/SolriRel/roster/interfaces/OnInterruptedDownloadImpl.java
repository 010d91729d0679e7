package com.SolriRel.roster.interfaces;

import android.os.AsyncTask;

/**
 * A roster download that the user can stop.
 */
public interface OnInterruptedDownloadImpl {
	/** The user asked to stop. */
	void onInterruptedDownload();

	/** Stops the download. */
	void onStopDownload();

	AsyncTask.Status getStatusDownload();
}
