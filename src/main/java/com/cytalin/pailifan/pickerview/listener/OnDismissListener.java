package com.cytalin.pailifan.pickerview.listener;

/**
 * Listener for popup dismissed.
 */
public interface OnDismissListener {

	/**
	 * Receives the object that was dismissed.
	 */
	void onDismiss(Object o);

}
