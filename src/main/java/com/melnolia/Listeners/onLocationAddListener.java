/*
 * Receives the raw reply text of an add-location request, unparsed, on the main thread.
 */
package com.melnolia.Listeners;

public interface onLocationAddListener {
	void onLocationAdd(String res);
}
