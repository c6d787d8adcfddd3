/*
 * Database builder for AirPerson. build looks up the cursor's name, uid, token and city_id column
 * indexes, and build and deconstruct both return null.
 */
package com.brineren.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.brineren.beans.AirPerson;

public class AirPersonBuilder extends DatabaseBuilder<AirPerson> {
	@Override
	public AirPerson build(Cursor cursor) {

		AirPerson airPerson = new AirPerson();
		int name = cursor.getColumnIndex("name");
		int uid = cursor.getColumnIndex("uid");
		int token = cursor.getColumnIndex("token");
		int city_id = cursor.getColumnIndex("city_id");

		return null;
	}

	@Override
	public ContentValues deconstruct(AirPerson object) {
		return null;
	}
}
