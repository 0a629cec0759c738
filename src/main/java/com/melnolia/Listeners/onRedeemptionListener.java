/*
 * Receives the "Message" field taken from a redemption reply, on the main thread.
 */
package com.melnolia.Listeners;

public interface onRedeemptionListener {
	void onRedeem(String res);
}
