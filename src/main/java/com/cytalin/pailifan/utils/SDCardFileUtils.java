package com.cytalin.pailifan.utils;

import android.os.Environment;

public class SDCardFileUtils {
	/** External-storage root ending with "/". */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
