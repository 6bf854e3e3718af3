/* Stand-in for the MeChat SDK's init callback. */
package com.mechat.mechatlibrary.callback;

public interface OnInitCallback {
	void onSuccess(String clientId);

	void onFailed(String error);
}
