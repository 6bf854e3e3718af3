/*
 * Runs parameterised region queries against the database opened by DBManager, returning rows
 * ordered by id as RegionInfo objects.
 */
package com.cytalin.pailifan.dao;

import android.database.Cursor;

import com.cytalin.pailifan.RegionInfo;

import java.util.ArrayList;
import java.util.List;

/** 查询 DBManager 打开的地区库 */
public class RegionDAO {

	/** 某一类地区（1 = 省，2 = 市） */
	public static List<RegionInfo> getProvencesOrCity(int type) {
		return query("type = ?", type);
	}

	/** 某省的城市 */
	public static List<RegionInfo> getCitys(int provinceId) {
		return query("parent_id = ?", provinceId);
	}

	private static ArrayList<RegionInfo> query(String where, int arg) {
		ArrayList<RegionInfo> list = new ArrayList<RegionInfo>();
		// Returns an empty list when the database was never opened, so callers just show nothing.
		if (DBManager.database == null) {
			return list;
		}
		// The WHERE text always comes from the two fixed strings above. The number is passed as a
		// bound argument.
		Cursor c = DBManager.database.rawQuery("SELECT id, name FROM region WHERE " + where + " ORDER BY id",
				new String[] { String.valueOf(arg) });
		try {
			while (c.moveToNext()) {
				list.add(new RegionInfo(c.getInt(0), c.getString(1)));
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			c.close();
		}
		return list;
	}
}
