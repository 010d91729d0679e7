package com.SolriRel.roster.interfaces;

/**
 * Tells that a cloud task ended, with its result code.
 */
public interface OnFinishListener {
	void onFinish(int result);
}
