/*
 * Builds the external storage root path with a trailing slash, ready to have file names appended.
 */
package com.cytalin.pailifan.utils;

import android.os.Environment;

public class SDCardFileUtils {
	/** 外部存储根目录，以 "/" 结尾 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
