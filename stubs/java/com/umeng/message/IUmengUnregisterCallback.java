/* Stand-in for the UMeng push SDK's unregister callback (never called). */
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
