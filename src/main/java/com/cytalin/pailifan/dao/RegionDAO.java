package com.cytalin.pailifan.dao;

import android.database.Cursor;

import com.cytalin.pailifan.RegionInfo;

import java.util.ArrayList;
import java.util.List;

/** Queries on the region database opened by DBManager. */
public class RegionDAO {

	/** Regions of one type (1 = province, 2 = city). */
	public static List<RegionInfo> getProvencesOrCity(int type) {
		return query("type = ?", type);
	}

	/** Cities of one province. */
	public static List<RegionInfo> getCitys(int provinceId) {
		return query("parent_id = ?", provinceId);
	}

	private static ArrayList<RegionInfo> query(String where, int arg) {
		ArrayList<RegionInfo> list = new ArrayList<RegionInfo>();
		if (DBManager.database == null) {
			return list;
		}
		Cursor c = DBManager.database.rawQuery("SELECT id, name FROM region WHERE " + where + " ORDER BY id",
				new String[] { String.valueOf(arg) });
		try {
			while (c.moveToNext()) {
				list.add(new RegionInfo(c.getInt(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
