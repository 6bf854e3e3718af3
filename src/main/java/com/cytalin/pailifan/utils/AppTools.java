/*
 * Static helpers for analytics events, digits of a date string, temp file removal, turning a Uri
 * into a file path, the external storage path and a connectivity check. The analytics methods all
 * go through MobclickAgent; the other helpers stand on their own.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppTools {

	/** 点击次数统计 */
	public static void getclick(String clickId, Context context) {
		MobclickAgent.onEvent(context, clickId);
	}

	/** 关键词搜索统计 */
	public static void getSearch(String keyword, Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		// Sends a "search" event with the keyword as its only attribute, counted with value 1 by
		// census.
		census(context, "search", map);
	}

	public static void census(Context context, String eventId, Map<String, String> map) {
		MobclickAgent.onEventValue(context, eventId, map, 1);
	}

	/** "2014年08月14日" 转为 "20140814"（只取数字，没有数字时为 "0"） */
	public static String getTimes(String date) {
		// Null becomes "0"; otherwise every non-digit is dropped, so "08-14" gives "0814" and
		// "abc" gives "0".
		String s = date == null ? "" : date.replaceAll("[^0-9]", "");
		return s.length() == 0 ? "0" : s;
	}

	public static void deleteTempFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static Drawable getDrawble(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static String getAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			// For content Uris the resolver is asked for the media DATA column and the first row
			// is used; the cursor is closed in finally even when the method returns inside try.
			Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		}
		// This is reached for non-content Uris and when the query gives no cursor or no rows.
		return uri.getPath();
	}

	/** 外部存储根目录，不可用时为 "" */
	public static String getSDPath() {
		File dir = Environment.getExternalStorageDirectory();
		// The directory is returned when storage is mounted, or when it is writable even if it is
		// not reported as mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || (dir != null && dir.canWrite())) {
			return dir.getPath();
		}
		return "";
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
