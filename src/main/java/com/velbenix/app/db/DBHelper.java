/*
 * Records which forum threads and news items have been opened, in one SQLite table created on
 * first use. hasRead matches all three key columns exactly, so a thread and a news item with the
 * same id stay apart. setRead asks hasRead first and inserts only when no matching row exists.
 */
package com.velbenix.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers what was opened: one row of read keys (fid, tid, newsid) each. Forum threads use
 * (fid, id, "0") and news ("0", "0", id).
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "velbenix.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE readed (fid TEXT, tid TEXT, newsid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean hasRead(String fid, String tid, String newsId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT 1 FROM readed WHERE fid = ? AND tid = ? AND newsid = ?",
				new String[] { fid, tid, newsId });
		try {
			// True only when the query found at least one matching row.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void setRead(String fid, String tid, String newsId) {
		if (!hasRead(fid, tid, newsId)) {
			getWritableDatabase().execSQL("INSERT INTO readed VALUES (?, ?, ?)",
					new Object[] { fid, tid, newsId });
		}
	}
}
