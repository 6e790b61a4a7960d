/*
 * Declares one no-argument callback, onProgressCancel, for implementers to receive.
 */
package com.zenrelix.client.interfaces;

public interface OnProgressCancelListener {
	
	void onProgressCancel();
}
