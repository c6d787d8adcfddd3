/*
 * Converts a User to and from one row of the user table. build reads the row the cursor is on,
 * looking up each column by name and copying it into a new User. deconstruct produces the values
 * for a save and always includes id 1, which ties every saved user to the single row DatabaseImpl
 * updates and reads. The activation column created by DatabaseImpl is neither read nor written
 * here.
 */
package com.brineren.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.brineren.beans.User;

public class UserDatabaseBuilder extends DatabaseBuilder<User> {

	@Override
	public User build(Cursor cursor) {
		int memberId_Index = cursor.getColumnIndex("member_id");
		int phone_Index = cursor.getColumnIndex("phone");
		int name_Index = cursor.getColumnIndex("name");
		int uid_Index = cursor.getColumnIndex("uid");
		int token_Index = cursor.getColumnIndex("token");
		int city_id_Index = cursor.getColumnIndex("city_id");
		int city_name_Index = cursor.getColumnIndex("city_name");
		int sex_Index = cursor.getColumnIndex("sex");
		int address_Index = cursor.getColumnIndex("address");

		int time_Index = cursor.getColumnIndex("time");
		int expires_in_Index = cursor.getColumnIndex("expires_in");
		int pos_id_Index = cursor.getColumnIndex("pos_id");
		int term_id_Index = cursor.getColumnIndex("term_id");
		int term_mac_Index = cursor.getColumnIndex("term_mac");
		int isSave_Index = cursor.getColumnIndex("isSave");

		int status1_Index = cursor.getColumnIndex("status1");
		int status2_Index = cursor.getColumnIndex("status2");
		int status3_Index = cursor.getColumnIndex("status3");
		int status4_Index = cursor.getColumnIndex("status4");

		int str1_Index = cursor.getColumnIndex("str1");
		int str2_Index = cursor.getColumnIndex("str2");
		int str3_Index = cursor.getColumnIndex("str3");
		int str4_Index = cursor.getColumnIndex("str4");

		int state_Index = cursor.getColumnIndex("state");
		int headUrl_Index = cursor.getColumnIndex("headUrl");
		// The bean's state_msg property lives in the status_msg column; both directions use this
		// pairing.
		int state_msg_Index = cursor.getColumnIndex("status_msg");
		int memo_Index = cursor.getColumnIndex("memo");

		// Fields are read in a different order than the indexes were looked up, so a new column
		// needs both a lookup and a setter call.
		User user = new User();
		user.setMemberId(cursor.getLong(memberId_Index));
		user.setPhone(cursor.getLong(phone_Index));
		user.setName(cursor.getString(name_Index));
		user.setUid(cursor.getString(uid_Index));
		user.setToken(cursor.getString(token_Index));
		user.setCityID(cursor.getInt(city_id_Index));
		user.setCityName(cursor.getString(city_name_Index));
		user.setSex(cursor.getInt(sex_Index));
		user.setAddress(cursor.getString(address_Index));
		// time and expires_in are read as long values, matching the LONG columns in the table.
		user.setTime(cursor.getLong(time_Index));
		user.setExpires_in(cursor.getLong(expires_in_Index));
		user.setPos_id(cursor.getString(pos_id_Index));
		user.setTerm_id(cursor.getString(term_id_Index));
		user.setTerm_mac(cursor.getString(term_mac_Index));
		user.setIsSave(cursor.getInt(isSave_Index));

		user.setState(cursor.getInt(state_Index));
		user.setHeadUrl(cursor.getString(headUrl_Index));
		user.setStatus1(cursor.getInt(status1_Index));
		user.setStatus2(cursor.getInt(status2_Index));
		user.setStatus3(cursor.getInt(status3_Index));
		user.setStatus4(cursor.getInt(status4_Index));
		user.setStr1(cursor.getString(str1_Index));
		user.setStr2(cursor.getString(str2_Index));
		user.setStr3(cursor.getString(str3_Index));
		user.setStr4(cursor.getString(str4_Index));
		user.setState_msg(cursor.getString(state_msg_Index));
		user.setMemo(cursor.getString(memo_Index));
		return user;
	}

	@Override
	public ContentValues deconstruct(User whereClause) {
		ContentValues values = new ContentValues();
		// Without this value an insert would receive a new autoincrement id, and getUser, which
		// queries id 1, would not find that row.
		values.put("id", 1);
		values.put("member_id", whereClause.getMemberId());
		values.put("phone", whereClause.getPhone());
		values.put("name", whereClause.getName());
		values.put("uid", whereClause.getUid());
		values.put("token", whereClause.getToken());
		values.put("city_id", whereClause.getCityID());
		values.put("city_name", whereClause.getCityName());
		values.put("sex", whereClause.getSex());
		values.put("address", whereClause.getAddress());
		values.put("time", whereClause.getTime());
		values.put("expires_in", whereClause.getExpires_in());
		values.put("pos_id", whereClause.getPos_id());
		values.put("term_id", whereClause.getTerm_id());
		values.put("term_mac", whereClause.getTerm_mac());

		values.put("state", whereClause.getState());
		values.put("headUrl", whereClause.getHeadUrl());
		// Written under status_msg so build reads it back into the same property.
		values.put("status_msg", whereClause.getState_msg());
		values.put("memo", whereClause.getMemo());
		values.put("isSave", whereClause.getIsSave());
		values.put("status1", whereClause.getStatus1());
		values.put("status2", whereClause.getStatus2());
		values.put("status3", whereClause.getStatus3());
		values.put("status4", whereClause.getStatus4());
		values.put("str1", whereClause.getStr1());
		values.put("str2", whereClause.getStr2());
		values.put("str3", whereClause.getStr3());
		values.put("str4", whereClause.getStr4());

		return values;
	}
}
