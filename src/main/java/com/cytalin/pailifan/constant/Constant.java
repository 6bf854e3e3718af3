/*
 * Process-wide constants and mutable settings: the server base path, screen size, storage paths
 * and a cached device identifier. Storage paths stay empty strings until init(Context) runs. init
 * also computes the device id, so later getLocaldeviceId calls return the cached value.
 */
package com.cytalin.pailifan.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.UUID;

public class Constant {

	public static class ConValue {
		/** 后台地址，以 "/" 结尾；由测试和启动程序设置 */
		public static String PATH = System.getProperty("pailifan.server", "http://127.0.0.1:8080/");
		public static final int TIME_OUT = 15000;
		public static final int ORDER = 0;
		public static final float ORDER_TIME = 1f;
		public static final String LONDING = "正在加载...";
		public static int screenWidth;
		public static int screenHeight;
		public static boolean IS_SAME_CITY = false;
		public static final String LOCAL_POINT = "121.4737,31.2304";
		/** 存储路径，由 init(Context) 设置 */
		public static String SD_PATH = "";
		public static String DELETE_PHOTO_PATHS = "";
		public static String PHOTO_PATHS = "";
		public static String DELETE_PHOTO_PATH1 = "";
		public static String Delete_PHOTO_CACH = "";
	}

	private static String deviceId;

	public static void init(Context context) {
		// SD_PATH is set first because every photo path below is built from it. With a storage
		// root of /sdcard, PHOTO_PATHS becomes /sdcard/supermarket_photo/photo.
		ConValue.SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
		ConValue.DELETE_PHOTO_PATHS = ConValue.SD_PATH + "supermarket_photo";
		ConValue.PHOTO_PATHS = ConValue.SD_PATH + "supermarket_photo/photo";
		ConValue.DELETE_PHOTO_PATH1 = ConValue.SD_PATH + "supermarket_photo/temp";
		// The cache folder comes from the image loader's storage helper rather than from SD_PATH,
		// so it can differ from the other paths.
		ConValue.Delete_PHOTO_CACH = StorageUtils.getOwnCacheDirectory(context, "supermarket_photo/Cache").getPath();
		getLocaldeviceId(context);
	}

	/** ANDROID_ID；设备没有时用保存在配置中的 UUID */
	public static synchronized String getLocaldeviceId(Context context) {
		// The id is cached for the life of the process. Synchronization means concurrent first
		// calls compute it only once.
		if (deviceId != null) {
			return deviceId;
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty or missing ANDROID_ID falls back to an id stored in preferences.
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
			id = sp.getString("device_uuid", null);
			if (id == null) {
				// A random UUID with the dashes removed, 32 hex characters. commit writes it
				// synchronously, so later launches read the same id.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("device_uuid", id).commit();
			}
		}
		deviceId = id;
		return id;
	}
}
