package com.SolriRel.roster.interfaces;

/**
 * Tells that a roster download ended.
 */
public interface OnPostExecuteDownload {
	void onPostExecuteDownload();
}
