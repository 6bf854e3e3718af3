/* Stand-in for the UMeng push SDK: no-ops, nothing is registered or received. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void setDebugMode(boolean debug) {
	}
}
