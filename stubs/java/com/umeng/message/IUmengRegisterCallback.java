/* Stand-in for the UMeng push SDK's register callback (never called). */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
