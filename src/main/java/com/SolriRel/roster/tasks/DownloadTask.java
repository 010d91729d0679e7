package com.SolriRel.roster.tasks;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.SolriRel.roster.common.utils.DownloadUtils;
import com.telly.groundy.Groundy;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the file at the "ParamUrl" argument into the app's internal files folder, under the
 * URL's file name, reporting the progress in percent (Groundy.PROGRESS). The file is first written
 * beside the old copy and only then renamed over it, so a failed or cancelled download keeps the
 * previous copy.
 */
public class DownloadTask extends GroundyTask {
	private static final String PARAM_URL = "ParamUrl";
	private static final String TAG = "DownloadTask";

	/** Thrown from the progress listener to stop the download when the task is cancelled. */
	private static class CancelledException extends RuntimeException {
	}

	@Override
	protected TaskResult doInBackground() {
		String url = getStringArg(PARAM_URL);
		if (TextUtils.isEmpty(url)) {
			return failed();
		}
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			return failed();
		}
		File folder = getContext().getFilesDir();
		File destination = new File(folder, name);
		File temp = null;
		try {
			temp = File.createTempFile(name + ".dl", ".part", folder);
			DownloadUtils.downloadFile(getContext(), url, temp, new DownloadUtils.DownloadProgressListener() {
				private int mLastProgress = -1;

				@Override
				public void onProgress(String fileUrl, int progress) {
					if (isQuitting()) {
						throw new CancelledException();
					}
					// called for every buffer read: only a new percentage is passed on
					if (progress != mLastProgress) {
						mLastProgress = progress;
						updateProgress(progress);
					}
				}
			});
			if (isQuitting()) {
				temp.delete();
				return cancelled();
			}
			if (!temp.renameTo(destination)) {
				temp.delete();
				return failed();
			}
			return succeeded();
		} catch (CancelledException e) {
			temp.delete();
			return cancelled();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot download " + url, e);
			if (temp != null) {
				temp.delete();
			}
			return failed();
		}
	}
}
