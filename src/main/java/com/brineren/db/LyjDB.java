package com.brineren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * The card BIN table of lyjinfo.db, which the app ships in its assets and UiCommon.createOrOpen
 * copies to the path: which bank issued a card number. One table,
 * bankinfo (binId TEXT PRIMARY KEY, bankname TEXT, cardtype TEXT).
 */
public class LyjDB {

	private static final String DB_NAME = "lyjinfo.db";

	private final File dbFile;

	public LyjDB(Context context, String path) {
		File file = (path == null || path.length() == 0) ? null : new File(path);
		if (file == null && context != null) {
			file = context.getDatabasePath(DB_NAME);
		}
		dbFile = file;
	}

	/**
	 * Bank name of the card number (its longest matching BIN), or "" when the card or the
	 * database is unknown.
	 */
	public String getBankname(String cardNo) {
		String no = cardNo == null ? "" : cardNo.replace(" ", "").trim();
		if (no.length() == 0 || dbFile == null || !dbFile.isFile()) {
			return "";
		}
		String name = "";
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try {
				Cursor c = db.rawQuery("SELECT bankname FROM bankinfo WHERE substr(?, 1, length(binId)) = binId"
						+ " ORDER BY length(binId) DESC LIMIT 1", new String[] { no });
				if (c.moveToFirst()) {
					name = c.getString(0);
				}
				c.close();
			} finally {
				db.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return name == null ? "" : name;
	}
}
