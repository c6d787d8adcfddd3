/*
 * Every public method takes the class-wide LOCK, opens the database through open(), runs its
 * queries and closes the database in a finally block, so no handle outlives a call. The user,
 * reader, location and D0 card tables hold at most one row, id 1, written by putSingle and read
 * back by that id. Banks, messages and home pictures use AUTOINCREMENT ids, whose order is save
 * order. saveUser and deleteUser also set UiCommon's in-memory user, outside the lock, so the
 * stored row and the in-memory copy agree.
 */
package com.brineren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brineren.beans.BankCard;
import com.brineren.beans.BankName;
import com.brineren.beans.CreditCard;
import com.brineren.beans.Home_Image_MessageBean;
import com.brineren.beans.Ipos;
import com.brineren.beans.LocationBean;
import com.brineren.beans.MessageBean;
import com.brineren.beans.User;
import com.brineren.db.UserDatabaseBuilder;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * DataHelper over the app's SQLite database "datahelper.db": the logged-in user (one row, the
 * lyj_user columns of UserDatabaseBuilder plus the settlement card), the bound reader, the last
 * location, the D0 card, the bank list, messages and home pictures. Each call opens the database
 * and closes it before returning.
 *
 * The user saved here is also the one the older screens read through UiCommon.getiUser().
 */
public class DataHelperImpl implements DataHelper {

	/**
	 * openOrCreateDatabase resolves this name inside the app's private database directory and
	 * creates the file on first use.
	 */
	private static final String DB_NAME = "datahelper.db";

	/**
	 * The CREATE statements in open() and every query use these constants, so each table is named
	 * in one place.
	 */
	private static final String TABLE_USER = "user";
	private static final String TABLE_IPOS = "ipos";
	private static final String TABLE_LOCATION = "location";
	private static final String TABLE_D0CARD = "d0card";
	private static final String TABLE_BANK = "bankname";
	private static final String TABLE_MESSAGE = "message";
	private static final String TABLE_HOME_MESSAGE = "home_message";

	/**
	 * Static, so all DataHelperImpl instances share it and only one open-query-close sequence of
	 * this class runs at a time.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Uses the application context when there is one, so the database does not hold an activity,
	 * and falls back to the given context otherwise. The CREATE TABLE IF NOT EXISTS statements run
	 * on every open, so any method can be the first call on a new install. They never alter a
	 * table that already exists.
	 */
	private static SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SQLiteDatabase db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// These column names must match what UserDatabaseBuilder.build reads and deconstruct
		// writes, because getUser and saveUser pass whole rows and ContentValues through it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER
				+ " (id INTEGER PRIMARY KEY, member_id LONG, phone LONG, name VARCHAR, uid VARCHAR,"
				+ " token VARCHAR, city_id INTEGER, city_name VARCHAR, sex INTEGER, address VARCHAR,"
				+ " state INTEGER, headUrl VARCHAR, status_msg VARCHAR, memo VARCHAR,"
				+ " status1 INTEGER, status2 INTEGER, status3 INTEGER, status4 INTEGER,"
				+ " str1 VARCHAR, str2 VARCHAR, str3 VARCHAR, str4 VARCHAR,"
				+ " time LONG, expires_in LONG, pos_id VARCHAR, term_id VARCHAR, term_mac VARCHAR,"
				+ " isSave INTEGER, has_card INTEGER, card_id INTEGER, card_name VARCHAR,"
				+ " card_number VARCHAR, card_holder VARCHAR, card_branch_code VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IPOS
				+ " (id INTEGER PRIMARY KEY, pos_id VARCHAR, trim_id VARCHAR, pos_mac VARCHAR,"
				+ " IIUV VARCHAR, result_code VARCHAR, result_msg VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION
				+ " (id INTEGER PRIMARY KEY, latitude REAL, longitude REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_D0CARD
				+ " (id INTEGER PRIMARY KEY, card_no VARCHAR, card_id VARCHAR, create_time VARCHAR,"
				+ " status INTEGER, status_msg VARCHAR, bank_name VARCHAR,"
				+ " bank_province_name VARCHAR, bank_branch_name VARCHAR)");
		// bankCode is not declared UNIQUE; saveBankINfo keeps it unique by deleting before it
		// inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BANK
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, bankCode INTEGER, bankName VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, message VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HOME_MESSAGE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, data_frome VARCHAR, data_name VARCHAR,"
				+ " image_url VARCHAR, message VARCHAR)");
		return db;
	}

	/** Replaces the single row (id 1) of a one-row table. */
	private static void putSingle(SQLiteDatabase db, String table, ContentValues values) {
		// Writes id into the caller's ContentValues. The update then targets row 1, and when it
		// changes no rows the insert creates row 1 rather than a new id. On the first save the
		// update changes 0 rows and the insert makes id 1; on later saves the update changes 1 row
		// and nothing is inserted.
		values.put("id", 1);
		if (db.update(table, values, "id=?", new String[] { "1" }) == 0) {
			db.insert(table, null, values);
		}
	}

	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private static int integer(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/**
	 * Maps null to the empty string, so home-picture keys can be compared with '=?', which never
	 * matches a SQL NULL.
	 */
	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Returns null when there is no user row, either never saved or deleted. Otherwise
	 * UserDatabaseBuilder rebuilds the user, and a card is attached only when has_card is 1.
	 */
	@Override
	public User getUser(Context context) {
		synchronized (LOCK) {
			User user = null;
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_USER, null, "id=?", new String[] { "1" }, null, null, null);
				if (c.moveToFirst()) {
					user = new UserDatabaseBuilder().build(c);
					// The has_card flag decides, not a null card_number. A card saved with empty
					// fields still comes back as a card, and a user saved without one gets none.
					if (integer(c, "has_card") == 1) {
						BankCard card = new BankCard();
						card.setId(integer(c, "card_id"));
						card.setCardname(str(c, "card_name"));
						card.setCardNumber(str(c, "card_number"));
						card.setCardholder(str(c, "card_holder"));
						card.setBank_branch_code(str(c, "card_branch_code"));
						user.setCard(card);
					}
				}
				c.close();
			} finally {
				db.close();
			}
			return user;
		}
	}

	@Override
	public void saveUser(Context context, User user) {
		// A null user is treated as logout and goes to deleteUser instead of being stored.
		if (user == null) {
			deleteUser(context);
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				ContentValues values = new UserDatabaseBuilder().deconstruct(user);
				BankCard card = user.getCard();
				// Every card column is written even when there is no card. Saving a user without a
				// card therefore overwrites the previous card with has_card 0 and nulls.
				values.put("has_card", card != null ? 1 : 0);
				values.put("card_id", card != null ? card.getId() : 0);
				values.put("card_name", card != null ? card.getCardname() : null);
				values.put("card_number", card != null ? card.getCardNumber() : null);
				values.put("card_holder", card != null ? card.getCardholder() : null);
				values.put("card_branch_code", card != null ? card.getBank_branch_code() : null);
				putSingle(db, TABLE_USER, values);
			} finally {
				db.close();
			}
		}
		// the older screens read the logged-in user from UiCommon
		UiCommon.INSTANCE.setiUser(user);
	}

	/**
	 * Deletes every row of the user table, so the next getUser returns null.
	 */
	@Override
	public void deleteUser(Context context) {
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				db.delete(TABLE_USER, null, null);
			} finally {
				db.close();
			}
		}
		// logged out: an empty user (no token) for the older screens, as at start-up
		UiCommon.INSTANCE.setiUser(new User());
	}

	/**
	 * Returns null when no reader has been saved; otherwise it copies each column of row 1 onto a
	 * new Ipos.
	 */
	@Override
	public Ipos getIpos(Context context) {
		synchronized (LOCK) {
			Ipos ipos = null;
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_IPOS, null, "id=?", new String[] { "1" }, null, null, null);
				if (c.moveToFirst()) {
					ipos = new Ipos();
					ipos.setPos_id(str(c, "pos_id"));
					ipos.setTrim_id(str(c, "trim_id"));
					ipos.setPos_mac(str(c, "pos_mac"));
					ipos.setIIUV(str(c, "IIUV"));
					ipos.setResult_code(str(c, "result_code"));
					ipos.setResult_msg(str(c, "result_msg"));
				}
				c.close();
			} finally {
				db.close();
			}
			return ipos;
		}
	}

	@Override
	public void saveIpos(Context context, Ipos ipos) {
		// A null reader deletes the saved one, so saveIpos(null) behaves like deleteIpos.
		if (ipos == null) {
			deleteIpos(context);
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				ContentValues values = new ContentValues();
				values.put("pos_id", ipos.getPos_id());
				values.put("trim_id", ipos.getTrim_id());
				values.put("pos_mac", ipos.getPos_mac());
				values.put("IIUV", ipos.getIIUV());
				values.put("result_code", ipos.getResult_code());
				values.put("result_msg", ipos.getResult_msg());
				putSingle(db, TABLE_IPOS, values);
			} finally {
				db.close();
			}
		}
	}

	@Override
	public void deleteIpos(Context context) {
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				db.delete(TABLE_IPOS, null, null);
			} finally {
				db.close();
			}
		}
	}

	@Override
	public void saveLocation(Context context, LocationBean location) {
		// Unlike saveUser and saveIpos, a null location is ignored and the last saved location
		// stays.
		if (location == null) {
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				ContentValues values = new ContentValues();
				values.put("latitude", location.getLatitude());
				values.put("longitude", location.getLongitude());
				putSingle(db, TABLE_LOCATION, values);
			} finally {
				db.close();
			}
		}
	}

	@Override
	public LocationBean getLocation(Context context) {
		synchronized (LOCK) {
			LocationBean location = null;
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_LOCATION, null, "id=?", new String[] { "1" }, null, null, null);
				if (c.moveToFirst()) {
					location = new LocationBean();
					location.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
					location.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
				}
				c.close();
			} finally {
				db.close();
			}
			return location;
		}
	}

	/**
	 * Returns null when there is no D0 card row. status is read as an int and the other fields as
	 * strings.
	 */
	@Override
	public CreditCard getD0Card(Context context) {
		synchronized (LOCK) {
			CreditCard card = null;
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_D0CARD, null, "id=?", new String[] { "1" }, null, null, null);
				if (c.moveToFirst()) {
					card = new CreditCard();
					card.setCard_no(str(c, "card_no"));
					card.setCard_id(str(c, "card_id"));
					card.setCreate_time(str(c, "create_time"));
					card.setStatus(integer(c, "status"));
					card.setStatus_msg(str(c, "status_msg"));
					card.setBank_name(str(c, "bank_name"));
					card.setBank_province_name(str(c, "bank_province_name"));
					card.setBank_branch_name(str(c, "bank_branch_name"));
				}
				c.close();
			} finally {
				db.close();
			}
			return card;
		}
	}

	@Override
	public void saveD0Card(Context context, CreditCard creditCard) {
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				// A null card deletes the row. The return still passes through the finally block,
				// so the database is closed on this path too.
				if (creditCard == null) {
					db.delete(TABLE_D0CARD, null, null);
					return;
				}
				ContentValues values = new ContentValues();
				values.put("card_no", creditCard.getCard_no());
				values.put("card_id", creditCard.getCard_id());
				values.put("create_time", creditCard.getCreate_time());
				values.put("status", creditCard.getStatus());
				values.put("status_msg", creditCard.getStatus_msg());
				values.put("bank_name", creditCard.getBank_name());
				values.put("bank_province_name", creditCard.getBank_province_name());
				values.put("bank_branch_name", creditCard.getBank_branch_name());
				putSingle(db, TABLE_D0CARD, values);
			} finally {
				db.close();
			}
		}
	}

	@Override
	public void saveBankINfo(Context context, BankName bankName) {
		// Null is ignored. A bank whose code is already stored is deleted and inserted again, so
		// it gets the newest id. For example, saving codes 1, 2 and then 1 again leaves rows 2 and
		// 1 in id order, and getBankInfo returns code 1.
		if (bankName == null) {
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				ContentValues values = new ContentValues();
				values.put("bankCode", bankName.getBankCode());
				values.put("bankName", bankName.getBankName());
				db.delete(TABLE_BANK, "bankCode=?",
						new String[] { String.valueOf(bankName.getBankCode()) });
				db.insert(TABLE_BANK, null, values);
			} finally {
				db.close();
			}
		}
	}

	/** The bank saved last, or null. */
	@Override
	public BankName getBankInfo(Context context) {
		synchronized (LOCK) {
			BankName bank = null;
			SQLiteDatabase db = open(context);
			try {
				// Sorts by id descending with a limit of 1. AUTOINCREMENT never reuses a deleted
				// id, so the highest id belongs to the last insert.
				Cursor c = db.query(TABLE_BANK, null, null, null, null, null, "id DESC", "1");
				if (c.moveToFirst()) {
					bank = readBank(c);
				}
				c.close();
			} finally {
				db.close();
			}
			return bank;
		}
	}

	private static BankName readBank(Cursor c) {
		BankName bank = new BankName();
		bank.setBankCode(integer(c, "bankCode"));
		bank.setBankName(str(c, "bankName"));
		return bank;
	}

	/** All saved banks in the order they were saved; empty when none. */
	@Override
	public List<BankName> QueryAllBankInfo(Context context) {
		synchronized (LOCK) {
			ArrayList<BankName> list = new ArrayList<BankName>();
			SQLiteDatabase db = open(context);
			try {
				// Ascending id order, so a bank saved again moves to the end because saveBankINfo
				// reinserts it.
				Cursor c = db.query(TABLE_BANK, null, null, null, null, null, "id");
				while (c.moveToNext()) {
					list.add(readBank(c));
				}
				c.close();
			} finally {
				db.close();
			}
			return list;
		}
	}

	@Override
	public void saveMessageBean(Context context, MessageBean messageBean) {
		// Null is ignored. Each call appends a new row, so saving the same text twice stores it
		// twice.
		if (messageBean == null) {
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				ContentValues values = new ContentValues();
				values.put("message", messageBean.getMessage());
				db.insert(TABLE_MESSAGE, null, values);
			} finally {
				db.close();
			}
		}
	}

	/** All saved messages, newest first; empty when none. */
	@Override
	public List<MessageBean> getMessageBean(Context context) {
		synchronized (LOCK) {
			ArrayList<MessageBean> list = new ArrayList<MessageBean>();
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_MESSAGE, null, null, null, null, null, "id DESC");
				while (c.moveToNext()) {
					MessageBean bean = new MessageBean();
					bean.setMessage(str(c, "message"));
					list.add(bean);
				}
				c.close();
			} finally {
				db.close();
			}
			return list;
		}
	}

	/** Stores each entry under its pair (dataFrome, dataName), replacing an earlier one. */
	@Override
	public void saveHome_MessageBean(Context context, List<Home_Image_MessageBean> home_image_messageBean) {
		// A null list is ignored and null entries inside it are skipped; an empty list commits an
		// empty transaction.
		if (home_image_messageBean == null) {
			return;
		}
		synchronized (LOCK) {
			SQLiteDatabase db = open(context);
			try {
				// All entries are written in one transaction. If any update or insert throws,
				// endTransaction runs without setTransactionSuccessful, and every change made by
				// this call is rolled back.
				db.beginTransaction();
				try {
					for (Home_Image_MessageBean bean : home_image_messageBean) {
						if (bean == null) {
							continue;
						}
						ContentValues values = new ContentValues();
						// Null keys are stored as empty strings, the same mapping the WHERE
						// arguments use, so an entry with a null key still finds its earlier row.
						// For example, (null, "banner") is stored and looked up as ("", "banner").
						values.put("data_frome", notNull(bean.getDataFrome()));
						values.put("data_name", notNull(bean.getDataName()));
						values.put("image_url", bean.getImageUrl());
						values.put("message", bean.getMessage());
						if (db.update(TABLE_HOME_MESSAGE, values, "data_frome=? AND data_name=?",
								new String[] { notNull(bean.getDataFrome()), notNull(bean.getDataName()) }) == 0) {
							db.insert(TABLE_HOME_MESSAGE, null, values);
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Returns null when no row has the pair. The arguments go through notNull, like the saved
	 * keys. If several rows share the pair, id DESC with limit 1 returns the one with the highest
	 * id.
	 */
	@Override
	public Home_Image_MessageBean getHome_NessageBean_Data_Form_DataName(Context context, String DATA_FROME, String DATA_NAME) {
		synchronized (LOCK) {
			Home_Image_MessageBean bean = null;
			SQLiteDatabase db = open(context);
			try {
				Cursor c = db.query(TABLE_HOME_MESSAGE, null, "data_frome=? AND data_name=?",
						new String[] { notNull(DATA_FROME), notNull(DATA_NAME) }, null, null, "id DESC", "1");
				if (c.moveToFirst()) {
					bean = new Home_Image_MessageBean();
					bean.setDataFrome(str(c, "data_frome"));
					bean.setDataName(str(c, "data_name"));
					bean.setImageUrl(str(c, "image_url"));
					bean.setMessage(str(c, "message"));
				}
				c.close();
			} finally {
				db.close();
			}
			return bean;
		}
	}
}
