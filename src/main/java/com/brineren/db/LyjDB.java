package com.brineren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Card BIN table of lyjinfo.db: which bank issued a card number. UiCommon.createOrOpen copies a
 * bundled lyjinfo.db asset to the path first when the app ships one; when the file holds no BIN
 * table yet, this class creates it with the BINs of the main issuing banks.
 */
public class LyjDB {

	private static final String DB_NAME = "lyjinfo.db";
	private static final String TABLE_BANKINFO = "bankinfo";

	/** binId, bankname, cardLength: debit card BINs of the main issuing banks */
	private static final String[][] BINS = {
			{ "622202", "中国工商银行", "19" },
			{ "955880", "中国工商银行", "19" },
			{ "622848", "中国农业银行", "19" },
			{ "621700", "中国建设银行", "19" },
			{ "436742", "中国建设银行", "19" },
			{ "622700", "中国建设银行", "19" },
			{ "621661", "中国银行", "19" },
			{ "622262", "交通银行", "19" },
			{ "622588", "招商银行", "16" },
			{ "621799", "中国邮政储蓄银行", "19" },
			{ "622150", "中国邮政储蓄银行", "19" } };

	private final File dbFile;

	public LyjDB(Context context, String path) {
		File file = (path == null || path.length() == 0) ? null : new File(path);
		if (context != null && (file == null || (file.getParentFile() != null
				&& !file.getParentFile().exists() && !file.getParentFile().mkdirs()))) {
			// no usable path given: the app's own database folder
			file = context.getDatabasePath(DB_NAME);
			file.getParentFile().mkdirs();
		}
		dbFile = file;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BANKINFO
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, binId VARCHAR,"
					+ " bankname VARCHAR, cardLength VARCHAR, OFFLEN INTEGER)");
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_BANKINFO, null);
			long count = c.moveToFirst() ? c.getLong(0) : 0;
			c.close();
			if (count == 0) {
				db.beginTransaction();
				try {
					for (String[] bin : BINS) {
						db.execSQL("INSERT INTO " + TABLE_BANKINFO
								+ " (binId, bankname, cardLength, OFFLEN) VALUES (?, ?, ?, ?)",
								new Object[] { bin[0], bin[1], bin[2], bin[0].length() });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Bank name of the card number (longest matching BIN of the card's length), or "" when unknown.
	 */
	public String getBankname(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		String no = cardNo.replace(" ", "").trim();
		if (no.length() == 0) {
			return "";
		}
		String name = "";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("SELECT bankname FROM " + TABLE_BANKINFO
					+ " WHERE substr(?, 1, length(binId)) = binId"
					+ " AND (cardLength IS NULL OR cardLength = '' OR cardLength = ?)"
					+ " ORDER BY OFFLEN DESC LIMIT 1",
					new String[] { no, String.valueOf(no.length()) });
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		} finally {
			db.close();
		}
		return name == null ? "" : name;
	}
}
