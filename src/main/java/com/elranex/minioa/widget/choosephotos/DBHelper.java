/*
 * SQLiteOpenHelper for the photo index database. onCreate creates the single image table, and
 * onUpgrade drops the table and recreates it. Table and column names come from Constants.Tab and
 * Constants.Col, and the mark column defaults to ImageVO.MARK_NONE_SYNC for rows inserted without
 * a value.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.elranex.minioa.widget.choosephotos.Constants.Col;
import com.elranex.minioa.widget.choosephotos.Constants.Tab;

/**
 * 照片索引库，建立NSeeContentProvider使用的照片索引表TAB_IMAGE。
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement harmless if it runs again. In SQLite, AUTOINCREMENT
		// stops ids of deleted rows from being reused.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tab.IMAGE + " ("
				+ Col.IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Col.SRC + " TEXT, "
				+ Col.ORI + " INTEGER, "
				+ Col.TIME + " INTEGER, "
				+ Col.MARK + " INTEGER DEFAULT " + ImageVO.MARK_NONE_SYNC + ", "
				+ Col.YEAR + " INTEGER, "
				+ Col.MONTH + " INTEGER, "
				+ Col.DAY + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 索引表的内容都来自扫描本机照片，升级时重建即可，下次扫描会重新写入
		db.execSQL("DROP TABLE IF EXISTS " + Tab.IMAGE);
		// Recreating through onCreate keeps the upgraded schema identical to that of a fresh
		// install.
		onCreate(db);
	}
}
