/*
 * Exposes the single SQLite table TAB_IMAGE through a ContentProvider at the image path of its
 * authority. onCreate opens a writable database through DBHelper. When the URI matches, delete,
 * insert, query and update pass the caller's selection, values and sort order straight to
 * SQLiteDatabase. Any other URI makes them return 0 or null.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NSeeContentProvider extends ContentProvider {
   
	public static final String AUTHORITY = "com.rokh.choosephotos.provider";
	public static final int IMAGE = 102;
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only the exact image path maps to IMAGE; a URI with an id appended does not match.
		uriMatcher.addURI(AUTHORITY, "image", IMAGE);
	}

	private SQLiteDatabase db;

	public static final String IMAGE_PATH = "image";
	/**
	 * 图片宿主信息表的共享地址uri
	 */
	public static final Uri IMAGE_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + IMAGE_PATH);
	/**
	 * 数据集合的MIME类型字符串则应该以vnd.android.cursor.dir/开头
	 */
	public static final String MIME_ALL = "vnd.android.cursor.dir/com.rokh.choosephotos.provider.all";
	/**
	 * 单一数据的MIME类型字符串应该以vnd.android.cursor.item/开头
	 */
	public static final String MIME_ITEM = "vnd.android.cursor.item/com.rokh.choosephotos.provider.item";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret = 0;
		switch (uriMatcher.match(uri)) {
		case IMAGE:
			ret = db.delete("TAB_IMAGE", selection, selectionArgs);
			break;
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowid = -1;
		switch (uriMatcher.match(uri)) {
		case IMAGE:
			rowid = db.insert("TAB_IMAGE", null, values);
			break;
		}
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a URI, e.g.
		// row 7 gives the image URI with /7 appended.
		if (rowid > 0) {
			return ContentUris.withAppendedId(uri, rowid);
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Opens database file DB_NSEE.DB3 with version argument 102.
		DBHelper dbhelper = new DBHelper(getContext(), "DB_NSEE.DB3", null, 102);
		db = dbhelper.getWritableDatabase();
		return (db != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case IMAGE:
			// The returned cursor belongs to the caller, who must close it.
			c = db.query("TAB_IMAGE", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updated = 0;
		switch (uriMatcher.match(uri)) {
		case IMAGE:
			updated = db.update("TAB_IMAGE", values, selection,
					selectionArgs);
			break;
		}
		return updated;
	}

}
