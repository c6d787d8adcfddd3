/*
 * Maps Module beans to and from database rows. build reads the cursor's current row into a new
 * Module, and deconstruct turns a Module into ContentValues for an insert or update.
 */
package com.brineren.builder;

import android.content.ContentValues;
import android.database.Cursor;

import com.brineren.beans.Module;
import com.brineren.db.DatabaseBuilder;

public class CategoryDatabaseBuilder extends DatabaseBuilder<Module> {

	@Override
	public Module build(Cursor cursor) {
		int id = cursor.getColumnIndex("id");
		int moduleName = cursor.getColumnIndex("moduleName");
		int img_id = cursor.getColumnIndex("img_id");
		int columnid = cursor.getColumnIndex("columnnid");

		Module category = new Module();

		// The Module id is read from the "columnnid" column, which is the same key deconstruct
		// writes it to, so a row written by deconstruct reads back with its id.
		category.setId(cursor.getInt(columnid));
		category.setImg_id(cursor.getInt(img_id));
		category.setModuleName(cursor.getString(moduleName));

		return category;
	}

	@Override
	public ContentValues deconstruct(Module object) {
		ContentValues values = new ContentValues();
		values.put("moduleName", object.getModuleName());
		values.put("columnnid", object.getId());
		values.put("img_id", object.getImg_id());
		return values;
	}

}
