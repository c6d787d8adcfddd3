/*
 * Stores and loads the app's local records in an SQLite database: one saved user, two lists of
 * people, payee entries, several kinds of card lists and a list of modules. The constructor picks
 * which database file is active, deletes the other one, and creates every table if it is missing.
 * Each public method then opens its own connection by name, does its work and closes it again, so
 * no connection is kept between calls. Most "add" methods first try an UPDATE on a key and INSERT
 * only when no row matched. The user row is read and written through UserDatabaseBuilder, and
 * module rows through CategoryDatabaseBuilder.
 */
package com.brineren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brineren.R;
import com.brineren.beans.AirPerson;
import com.brineren.beans.BankCard;
import com.brineren.beans.HKInfo;
import com.brineren.beans.Module;
import com.brineren.beans.User;
import com.brineren.builder.CategoryDatabaseBuilder;

import java.util.ArrayList;
import java.util.List;

public class DatabaseImpl implements Database {

	/**
	 * Table names shared by create() and every accessor; changing one here makes the code use a
	 * new, empty table and leaves the old table's rows on disk.
	 */
	private static final String TABLE_BDK = "lyj_bdk";
	private static final String TABLE_BDK2 = "lyj_bdk2";
	private static final String TABLE_COLUMN = "lyj_col";
	private static final String TABLE_DENGJIPEOPLE = "ljy_dengjipeople";
	private static final String TABLE_LIANXIPEOPLE = "ljy_lianxipeople";
	private static final String TABLE_USER = "lyj_user";
	private static final String TABLE_XYK = "lyj_xyk";
	private static final String TABLE_ZZHKPERSON = "lyj_zzhkperson";

	/**
	 * Context used for every openOrCreateDatabase and deleteDatabase call; it is kept for the
	 * object's whole life.
	 */
	private Context mActivity;
	/**
	 * Name of the database deleted in create(); the constructor may replace it.
	 */
	private String DB_NAME2 = "dclianyi";
	/**
	 * Name of the database every accessor opens; the constructor sets it before create() runs.
	 */
	private String DB_NAME = "dcpaimi";

	/**
	 * Boolean.valueOf is true only for the text "true" in any letter case. With "true", DB_NAME
	 * stays "dcpaimi" and DB_NAME2 keeps "dclianyi". Any other text gives DB_NAME "dclianyi" and
	 * DB_NAME2 "dcpaimi".
	 */
	public DatabaseImpl(Context activity) {
		mActivity = activity;
		// A resource flag picks the active database; the other one is deleted in create()
		if (Boolean.valueOf(activity.getResources().getString(
				R.string.DatabaseImpl_one))) {
			DB_NAME = "dcpaimi";
		} else {
			DB_NAME = "dclianyi";
			DB_NAME2 = "dcpaimi";
		}
		create(activity);
	}

	/**
	 * Deletes the inactive database, then creates each table with IF NOT EXISTS, so data already
	 * in the active database survives. A column added to one of these statements does not change a
	 * table that already exists.
	 */
	private void create(Context activity) {
		mActivity.deleteDatabase(DB_NAME2);
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		// The user table is meant to hold one row, id 1; addUser, getUser and LogouUser all
		// address that id.
		String userSql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " member_id LONG,"
				+ " phone LONG,"
				+ " name VARCHAR,"
				+ " uid VARCHAR,"
				+ " token VARCHAR,"
				+ " city_id INTEGER,"
				+ " city_name VARCHAR,"
				+ " sex INTEGER,"
				+ " address VARCHAR,"
				+ " state INTEGER,"
				+ " headUrl VARCHAR,"
				+ " status_msg VARCHAR,"
				+ " memo VARCHAR,"
				+ " status1 INTEGER,"
				+ " status2 INTEGER,"
				+ " status3 INTEGER,"
				+ " status4 INTEGER,"
				+ " str1 VARCHAR,"
				+ " str2 VARCHAR,"
				+ " str3 VARCHAR,"
				+ " str4 VARCHAR," +

				" time LONG, expires_in LONG, activation INTEGER," +

				" pos_id VARCHAR," + " term_id VARCHAR,"
				+ " term_mac VARCHAR," + " isSave INTEGER" + ");";
		db.execSQL(userSql);

		String dengjiSql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_DENGJIPEOPLE
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " identity VARCHAR," + "time VARCHAR, logout VARCHAR,"
				+ "tel VARCHAR," + "isSelect INTEGER,"
				+ "IDtype INTEGER," + "passengerType INTEGER,"
				+ "status3 INTEGER,"
				+ " status4 INTEGER," +

				"str1 VARCHAR," + " str2 VARCHAR," +

				"str3 VARCHAR," + " str4 VARCHAR" + ");";
		db.execSQL(dengjiSql);

		String lianxiSql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_LIANXIPEOPLE
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " identity VARCHAR," + "time VARCHAR, logout VARCHAR,"
				+ "email VARCHAR," + " tel VARCHAR," + "status1 INTEGER,"
				+ " status2 INTEGER," + "status3 INTEGER,"
				+ " status4 INTEGER," +

				"str1 VARCHAR," + " str2 VARCHAR," +

				"str3 VARCHAR," + " str4 VARCHAR" + ");";
		db.execSQL(lianxiSql);

		String hk = "CREATE TABLE IF NOT EXISTS " + TABLE_ZZHKPERSON
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " identity VARCHAR," + "cardnumber VARCHAR,"
				+ "tel VARCHAR," + "status1 INTEGER," + "status2 INTEGER,"
				+ "str1 VARCHAR," + " str2 VARCHAR" + ");";
		db.execSQL(hk);
		String xyk = "CREATE TABLE IF NOT EXISTS " + TABLE_XYK
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " cardholder VARCHAR," + "cardnumber VARCHAR,"
				+ "tel VARCHAR," + "status1 INTEGER," + "status2 INTEGER,"
				+ "str1 VARCHAR," + " str2 VARCHAR" + ");";
		db.execSQL(xyk);
		String bdk = "CREATE TABLE IF NOT EXISTS " + TABLE_BDK
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " cardholder VARCHAR," + "member_id VARCHAR,"
				+ "cardnumber VARCHAR," + "status1 INTEGER,"
				+ "status2 INTEGER," + "str1 VARCHAR," + " str2 VARCHAR"
				+ ");";
		db.execSQL(bdk);

		String bdk2 = "CREATE TABLE IF NOT EXISTS " + TABLE_BDK2
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " + " name VARCHAR,"
				+ " cardholder VARCHAR," + "member_id VARCHAR,"
				+ "cardnumber VARCHAR," + "bank_branch_code VARCHAR,"
				+ "status1 INTEGER," + "status2 INTEGER," + "str1 VARCHAR,"
				+ " str2 VARCHAR" + ");";
		db.execSQL(bdk2);

		// Module rows; columnnid holds the module's own id and is the key addModules matches on.
		String destination = "CREATE TABLE IF NOT EXISTS "+TABLE_COLUMN
				+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ " img_id INTEGER,"
				+ "moduleName VARCHAR,"
				+ " columnnid INTEGER" + ");";
		db.execSQL(destination);
		
		// Closed here because every other method opens its own connection.
		db.close();
	}

	@Override
	public void addUser(User user) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			// The builder's values include id 1, so the fallback insert creates exactly the row
			// later updates and reads target.
			ContentValues cv = new UserDatabaseBuilder().deconstruct(user);
			arg.putAll(cv);
			int row_count = db.update(TABLE_USER, arg, "id=?",
					new String[] { "1" });
			// Zero rows updated means no user has been saved yet in this database.
			if (row_count == 0) {
				db.insert(TABLE_USER, null, arg);
			}
			db.close();
		}

	}

	@Override
	public void LogouUser() {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			db.execSQL("update " + TABLE_USER
					+ " set token = ? where id = ?", new Object[] { "", 1 });
			db.close();
		}
	}

	@Override
	public User getUser() {
		User user = new User();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_USER, null, "id = ?",
					new String[] { "1" }, null, null, null);
			if (c != null && c.moveToNext()) {
				user = new UserDatabaseBuilder().build(c);
			}
			c.close();
			db.close();
		}
		return user;
	}

	@Override
	public void addDengjiPerson(AirPerson person) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", person.getName());
			arg.put("IDtype", person.getIDtype());
			arg.put("identity", person.getIdentity());
			int row_count = db.update(TABLE_DENGJIPEOPLE, arg, "id=?",
					new String[] { String.valueOf(person.getId()) });

			if (row_count == 0) {
				db.insert(TABLE_DENGJIPEOPLE, null, arg);
			}
			db.close();
		}
	}

	@Override
	public List<AirPerson> getdengjiPersons() {
		List<AirPerson> list = new ArrayList<AirPerson>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_DENGJIPEOPLE, null, null, null, null,
					null, "id desc");
			if (c != null) {
				while (c.moveToNext()) {
					AirPerson person = new AirPerson();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _identity_Index = c.getColumnIndex("identity");
					int _idtype_Index = c.getColumnIndex("IDtype");
					int _passengertype_Index = c.getColumnIndex("passengerType");
					int _isselect_Index = c.getColumnIndex("isSelect");

					person.setId(c.getInt(_id_Index));
					person.setName(c.getString(_name_Index));
					person.setIDtype(c.getInt(_idtype_Index));
					person.setPassengerType(c.getInt(_passengertype_Index));
					// The column holds 1 for selected; any other value maps to false.
					person.setSelect(c.getInt(_isselect_Index) == 1);
					person.setIdentity(c.getString(_identity_Index));
					list.add(person);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public void deleteDengjiPerson() {

	}

	@Override
	public void addLianxiPerson(AirPerson person) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", person.getName());
			arg.put("tel", person.getTel());
			arg.put("email", person.getEmail());
			int row_count = db.update(TABLE_LIANXIPEOPLE, arg, "id=?",
					new String[] { String.valueOf(person.getId()) });

			if (row_count == 0) {
				db.insert(TABLE_LIANXIPEOPLE, null, arg);
			}
			db.close();
		}
	}

	@Override
	public List<AirPerson> getLianxiPerson() {
		List<AirPerson> list = new ArrayList<AirPerson>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_LIANXIPEOPLE, null, null, null, null,
					null, "id desc");
			if (c != null) {
				while (c.moveToNext()) {
					AirPerson person = new AirPerson();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _tel_Index = c.getColumnIndex("tel");
					int _email_Index = c.getColumnIndex("email");

					person.setId(c.getInt(_id_Index));
					person.setName(c.getString(_name_Index));
					person.setTel(c.getString(_tel_Index));
					person.setEmail(c.getString(_email_Index));
					list.add(person);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public int updateDengjiPerson(AirPerson person) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		int row_count = 0;
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", person.getName());
			arg.put("IDtype", person.getIDtype());
			arg.put("identity", person.getIdentity());
			// The flag is stored as 1 or 0 to match the test in getdengjiPersons.
			if (person.isSelect()) {
				arg.put("isSelect", 1);
			} else {
				arg.put("isSelect", 0);
			}

			row_count = db.update(TABLE_DENGJIPEOPLE, arg, "id=?",
					new String[] { String.valueOf(person.getId()) });
			db.close();
		}
		return row_count;
	}

	@Override
	public int updateLianxiPerson(AirPerson person) {
		int row_count = 0;
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", person.getName());
			arg.put("tel", person.getTel());
			arg.put("email", person.getEmail());
			row_count = db.update(TABLE_LIANXIPEOPLE, arg, "id=?",
					new String[] { String.valueOf(person.getId()) });
			if (row_count == 0) {
				db.insert(TABLE_LIANXIPEOPLE, null, arg);
			}
			db.close();
		}
		return row_count;
	}

	@Override
	public void addZzHkPerson(HKInfo info) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", info.getShoukname());
			arg.put("cardnumber", info.getCardNumber());
			arg.put("tel", info.getTel());
			int row_count = db.update(TABLE_ZZHKPERSON, arg, "cardnumber=?",
					new String[] { String.valueOf(info.getCardNumber()) });
			if (row_count == 0) {
				db.insert(TABLE_ZZHKPERSON, null, arg);
			}
			db.close();
		}
	}

	@Override
	public List<HKInfo> getHKInfoList() {
		List<HKInfo> list = new ArrayList<HKInfo>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_ZZHKPERSON, null, null, null, null, null,
					"id desc");
			if (c != null) {
				while (c.moveToNext()) {
					HKInfo hk = new HKInfo();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _cardnuimber_Index = c.getColumnIndex("cardnumber");
					hk.setId(c.getInt(_id_Index));
					hk.setShoukname(c.getString(_name_Index));
					hk.setCardNumber(c.getString(_cardnuimber_Index));
					list.add(hk);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public void addxyk(BankCard info) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("name", info.getCardname());
			arg.put("cardnumber", info.getCardNumber());
			arg.put("cardholder", info.getCardholder());
			int row_count = db.update(TABLE_XYK, arg, "cardnumber=?",
					new String[] { String.valueOf(info.getCardNumber()) });
			if (row_count == 0) {
				db.insert(TABLE_XYK, null, arg);
			}
			db.close();
		}
	}

	@Override
	public List<BankCard> getxykList() {
		List<BankCard> list = new ArrayList<BankCard>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_XYK, null, null, null, null, null,
					"id desc");
			if (c != null) {
				while (c.moveToNext()) {
					BankCard bk = new BankCard();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _cardnuimber_Index = c.getColumnIndex("cardnumber");
					int _cardholder_Index = c.getColumnIndex("cardholder");
					bk.setId(c.getInt(_id_Index));
					bk.setCardholder(c.getString(_cardholder_Index));
					bk.setCardname(c.getString(_name_Index));
					bk.setCardNumber(c.getString(_cardnuimber_Index));
					list.add(bk);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public void addbdk(BankCard card, String member_id) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("member_id", member_id);
			arg.put("name", card.getCardname());
			arg.put("cardholder", card.getCardholder());
			arg.put("cardnumber", card.getCardNumber());
			int row_count = db
					.update(TABLE_BDK, arg, "cardnumber=? and member_id=?",
							new String[] { String.valueOf(card.getCardNumber()),
									member_id });
			if (row_count == 0) {
				db.insert(TABLE_BDK, null, arg);
			}
			db.close();
		}

	}

	@Override
	public List<BankCard> getbdkList(String member_id) {
		List<BankCard> list = new ArrayList<BankCard>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_BDK, null, "member_id=?",
					new String[] { member_id }, null, null, "id desc");
			if (c != null) {
				while (c.moveToNext()) {
					BankCard bk = new BankCard();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _cardnuimber_Index = c.getColumnIndex("cardnumber");
					int _cardholder_Index = c.getColumnIndex("cardholder");
					bk.setId(c.getInt(_id_Index));
					bk.setCardholder(c.getString(_cardholder_Index));
					bk.setCardname(c.getString(_name_Index));
					bk.setCardNumber(c.getString(_cardnuimber_Index));
					list.add(bk);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	@Override
	public void addbdk2(BankCard card, String member_id) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			ContentValues arg = new ContentValues();
			arg.put("member_id", member_id);
			arg.put("name", card.getCardname());
			arg.put("cardholder", card.getCardholder());
			arg.put("cardnumber", card.getCardNumber());
			arg.put("bank_branch_code", card.getBank_branch_code());
			int row_count = db
					.update(TABLE_BDK2, arg, "cardnumber=? and member_id=?",
							new String[] { String.valueOf(card.getCardNumber()),
									member_id });
			if (row_count == 0) {
				db.insert(TABLE_BDK2, null, arg);
			}
			db.close();
		}
	}

	@Override
	public List<BankCard> getbdkList2(String member_id) {
		List<BankCard> list = new ArrayList<BankCard>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_BDK2, null, "member_id=?",
					new String[] { member_id }, null, null, "id desc");
			if (c != null) {
				while (c.moveToNext()) {
					BankCard bk = new BankCard();
					int _id_Index = c.getColumnIndex("id");
					int _name_Index = c.getColumnIndex("name");
					int _cardnuimber_Index = c.getColumnIndex("cardnumber");
					int _cardholder_Index = c.getColumnIndex("cardholder");
					int _bank_branch_code_Index = c
							.getColumnIndex("bank_branch_code");
					bk.setId(c.getInt(_id_Index));
					bk.setCardholder(c.getString(_cardholder_Index));
					bk.setCardname(c.getString(_name_Index));
					bk.setCardNumber(c.getString(_cardnuimber_Index));
					bk.setBank_branch_code(c
							.getString(_bank_branch_code_Index));
					list.add(bk);
				}
			}
			c.close();
			db.close();
		}
		return list;
	}

	// clear table
	private void clearTable2(SQLiteDatabase db, String tableName) {
		// Removes every row but keeps the table; SQLite does not reset the AUTOINCREMENT counter
		// for a table emptied this way.
		String sqlStr = "DELETE FROM " + tableName + ";";
		db.execSQL(sqlStr);
	}
	
	@Override
	public ArrayList<Module> getmodules() {
		ArrayList<Module> modules = new ArrayList<Module>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			Cursor c = db.query(TABLE_COLUMN, null,null,null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					Module module = new CategoryDatabaseBuilder()
							.build(c);
					modules.add(module);
				}
			}
			c.close();
			db.close();
		}
		return modules;
	}

	@Override
	public void addModules(ArrayList<Module> modules) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		if (db != null) {
			// The delete runs before beginTransaction, so it is committed even if the inserts
			// below do not finish.
			clearTable2(db, TABLE_COLUMN);
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// After the clear, the first module with a given id finds no row and is inserted; a
			// later module with the same id updates that row instead of adding a second one. For
			// example, ids 5, 7, 5 leave two rows.
			for (int i = 0; i < modules.size(); i++) {
				values = new CategoryDatabaseBuilder()
						.deconstruct(modules.get(i));
				int row_count = db.update(TABLE_COLUMN, values, "columnnid=?",
						new String[] { (modules.get(i).getId() + "") });
				
				if (row_count == 0) {
					db.insert(TABLE_COLUMN, null, values);
				}
			}
			// Marks the batch for commit; endTransaction then writes all updates and inserts
			// together.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
}
