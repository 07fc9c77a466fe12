/*
 * Converts between a Cursor row and ContentValues for one model type.
 */
package com.elranex.minioa.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseBuilder<T> {
	public T build(Cursor cursor);
	
	public ContentValues deconstruct(T t);

}
