package com.dm.paybox.utils;

/**
 * Interface definition for a callback to be invoked when the blur operation is
 * completed.
 */
public interface OnBlurCompleteListener {

	/**
	 * Called when the blur operation has been completed.
	 */
	void onBlurComplete();
}
