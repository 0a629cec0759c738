/*
 * Receives Gimbal place visits as they start and end, relayed on the main thread.
 */
package com.melnolia.Listeners;

import com.gimbal.android.Visit;

public interface OnVisitListener {
	void onVisitStart(Visit visit);

	void onVisitEnd(Visit visit);
}
