/*
 * Receives a target's details, parsed from a target-info reply on the main thread.
 */
package com.melnolia.Listeners;

import com.obreVex.us.TargetData;

public interface TargetDataListener {
	void onGetTarget(TargetData targetData);
}
