/*
 * Shares one writable SQLiteDatabase across callers through static state guarded by synchronized
 * methods. openDatabase counts users, and closeDatabase closes the connection when the count
 * returns to zero.
 */
package com.elranex.minioa.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开和关闭应用的数据库：全应用共用一个连接，最后一个使用者关闭时才真正关闭。
 * 表结构由 DbHelper.upgrade 按版本建立。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "minioa.db";

	private static DatabaseHelper instance;
	private static SQLiteDatabase database;
	private static int openCount;

	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DB_NAME, null, 1);
		this.appContext = appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized SQLiteDatabase openDatabase(Context context) {
		Context app = context.getApplicationContext();
		// On first use, or when the application context differs, a new helper is created and the
		// count starts again from 0.
		if (instance == null || instance.appContext != app) {
			instance = new DatabaseHelper(app);
			database = null;
			openCount = 0;
		}
		// Reopens when the shared handle has been closed elsewhere.
		if (database == null || !database.isOpen()) {
			database = instance.getWritableDatabase();
		}
		openCount++;
		return database;
	}

	public static synchronized void closeDatabase() {
		// Extra closes at count 0 are ignored; two opens followed by two closes close the
		// connection only on the second close.
		if (openCount > 0 && --openCount == 0 && database != null) {
			database.close();
			database = null;
		}
	}
}
