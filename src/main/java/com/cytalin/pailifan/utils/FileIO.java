/*
 * Holds one process-wide Context; getContext returns null until setContext is called.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;

public class FileIO {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}
