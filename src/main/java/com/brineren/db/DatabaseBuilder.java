package com.brineren.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps an object to and from a database row (the SQLite twin of builder.JSONBuilder).
 */
public abstract class DatabaseBuilder<T> {

	/**
	 * Reads the object at the cursor's current row.
	 */
	public abstract T build(Cursor cursor);

	/**
	 * Column values of the object, for insert or update.
	 */
	public abstract ContentValues deconstruct(T object);
}
