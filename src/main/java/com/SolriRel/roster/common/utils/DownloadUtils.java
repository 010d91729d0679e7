/*
 * Streams an HTTP response body into a file, with connect and read timeouts, creating the parent
 * folders first. Percentages go to an optional listener, and the ready-made listener only logs
 * them.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.util.Log;

import com.SolriRel.roster.common.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, reporting the progress in percent.
 */
public class DownloadUtils {

	public interface DownloadProgressListener {
		/**
		 * Progress runs from 0 to 100; downloadFile always sends a final 100 after a complete
		 * copy, even when the length was unknown.
		 */
		void onProgress(String url, int progress);
	}

	/** A listener that logs the progress of a background task's download. */
	public static DownloadProgressListener getDownloadListenerForTask() {
		return new DownloadProgressListener() {
			@Override
			public void onProgress(String url, int progress) {
				Log.d(DownloadUtils.class.getSimpleName(), url + ": " + progress + "%");
			}
		};
	}

	/** Throws IOException when the server cannot be reached or answers with an error. */
	public static void downloadFile(Context context, String url, File destination,
			DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(Constants.TIME_OUT);
		connection.setReadTimeout(Constants.TIME_OUT);
		try {
			// getResponseCode performs the request; a code of 400 or more ends the download before
			// any file is opened, and the outer finally still disconnects.
			if (connection.getResponseCode() >= 400) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			// Without a Content-Length header this is -1, which turns off the per-chunk
			// percentages.
			long length = connection.getContentLength();
			File folder = destination.getParentFile();
			if (folder != null) {
				folder.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
					done += read;
					if (listener != null && length > 0) {
						// Multiplying before dividing keeps whole percents exact: 4096 of 16384
						// bytes gives 4096*100/16384 = 25.
						listener.onProgress(url, (int) (done * 100 / length));
					}
				}
			} finally {
				// When the copy fails partway, both streams are still closed, and the bytes
				// written so far remain in destination.
				out.close();
				in.close();
			}
			if (listener != null) {
				listener.onProgress(url, 100);
			}
		} finally {
			connection.disconnect();
		}
	}
}
