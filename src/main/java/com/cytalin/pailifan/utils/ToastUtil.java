/*
 * Shows messages through one reused Toast, so a new message replaces the current one instead of
 * queuing another; cancel() drops it so that the next show creates a new one.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;
import android.widget.Toast;

/** 复用的同一个 Toast */
public class ToastUtil {
	private static Toast toast;

	public static void show(Context context, String msg) {
		if (toast == null) {
			// The application context keeps the static Toast from holding on to an activity.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
