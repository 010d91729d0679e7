package com.SolriRel.roster.interfaces;

/**
 * Tells that loading the company list ended, with its result code.
 */
public interface OnLoadRosterCodeFinish {
	void onLoadFinish(int result);
}
