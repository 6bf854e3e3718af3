/*
 * isEmpty treats only null or zero length as empty, so " " is not empty; haveInternet defers to
 * AppTools.isConnect.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;

public class Utils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean haveInternet(Context context) {
		return AppTools.isConnect(context);
	}
}
