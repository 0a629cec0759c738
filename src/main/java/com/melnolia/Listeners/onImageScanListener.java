/*
 * A single callback that takes the unique id string a completed scan yields.
 */
package com.melnolia.Listeners;

public interface onImageScanListener {
	void OnScanCompleted(String uniqueId);
}
