/*
 * Receives the raw reply text of an add-like request, unparsed, on the main thread.
 */
package com.melnolia.Listeners;

public interface onLikeListener {
	void onLike(String res);
}
