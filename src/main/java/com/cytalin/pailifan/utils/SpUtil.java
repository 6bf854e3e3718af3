/*
 * Reads string and boolean values from one private preferences file and stages writes in a static
 * editor that every instance shares. putVal only stages a value; nothing is stored until commit()
 * runs.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 与 SharedPreferencesUtils 同一文件；putVal 暂存在所有 SpUtil 共用的一个 editor 中，commit() 写入 */
public class SpUtil {
	private static SharedPreferences shared;
	private static SharedPreferences.Editor editor;
	private final SharedPreferences sp;

	public SpUtil(Context context) {
		sp = context.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
		synchronized (SpUtil.class) {
			// The platform returns the same SharedPreferences object for the same file name, so a
			// new instance keeps the existing editor and its staged values.
			if (sp != shared) {
				shared = sp;
				editor = sp.edit();
			}
		}
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}

	public boolean getBool(String key) {
		return sp.getBoolean(key, false);
	}

	public void putVal(String key, String val) {
		editor.putString(key, val);
	}

	public void putVal(String key, boolean val) {
		editor.putBoolean(key, val);
	}

	public void commit() {
		editor.commit();
	}
}
