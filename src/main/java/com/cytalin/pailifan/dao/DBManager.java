/*
 * Gives the app a read-only SQLite region database. The file is copied out of a raw resource only
 * when it does not exist yet, so later launches reuse the earlier copy. The opened database goes
 * into a package-visible static field that RegionDAO reads. If anything fails, the field keeps its
 * previous value, which is null before the first successful open.
 */
package com.cytalin.pailifan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cytalin.pailifan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 把地区库从 res/raw/regions 复制到 databases 目录并打开 */
public class DBManager {
	private static final String DB_NAME = "regions.db";
	static SQLiteDatabase database;
	private final Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getResources().openRawResource(R.raw.regions);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of stream, which ends the copy loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			// Opened read-only, without localized collators.
			database = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
