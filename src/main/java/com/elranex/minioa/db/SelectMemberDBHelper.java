/*
 * Keeps a history, per mid, of which uid values were selected, stored in the selectmember table.
 * Each row holds a use count and the mdate of its last use. insertOrUpdate bumps or creates rows
 * inside one transaction, and getAtMember reads back up to 30 uids ordered by those two values.
 */
package com.elranex.minioa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;

public class SelectMemberDBHelper extends DbHelper {
	/**
	 * Reduces the Member list to its uid values and delegates. An empty list returns before any
	 * database access.
	 */
	public static void insertOrUpdate(Context context, int mid,
			ArrayList<Member> members) {
		if (members.size() == 0)
			return;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Member member : members)
			list.add(member.uid);
		insertOrUpdate(context, mid, list, true);
	}
	public static void insertOrUpdate(Context context, int mid,
			ArrayList<Integer> uidlist, boolean isweb) {
		if (uidlist.size() == 0)
			return;
		SQLiteDatabase db = getDB(context);
		try {
			db.beginTransaction();
			Long utime = new Date().getTime();
			for (Integer uid : uidlist) {
				// count and id keep these defaults when no row matches, and id -1 then selects
				// insert.
				int count = 1;
				int id = -1;
				Cursor cursor = db.rawQuery(
						"SELECT id, count FROM selectmember where mid = " + mid
								+ " and uid = " + uid, new String[] {});
				if (cursor.moveToNext()) {
					id = cursor.getInt(0);
					count = cursor.getInt(1);
				}
				cursor.close();
				if (id == -1)
					insert(db, mid, uid, utime);
				else
					update(db, id, count + 1, utime);
				// Each uid gets a time one millisecond later than the one before, so a batch of
				// three at time T is stamped T, T+1 and T+2. The batch thus keeps its list order
				// under getAtMember's mdate sort.
				utime = utime + 1;
			}
		    db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e("selectAt", e.toString());
		} finally {
			// An exception that reaches the catch above skips setTransactionSuccessful, so
			// endTransaction rolls back every row written in this call.
			db.endTransaction();
			closeDB(db);
		}
	}

	/**
	 * Adds a first-use row with count 1. The caller supplies the database and the transaction.
	 */
	public static void insert(SQLiteDatabase db, int mid, int uid, Long utime) {
		try {
			ContentValues values = new ContentValues();
			values.put("mid", mid);
			values.put("uid", uid);
			values.put("mdate", utime);
			values.put("count", 1);
			db.insert("selectmember", null, values);
		} catch (Exception e) {
			LogUtils.e("selectAt", e.toString());
		}
	}
	/**
	 * Adds a count-1 row for every uid, all with the same time, without checking for an existing
	 * row with that mid and uid.
	 */
	public static void insert(Context context, int mid, ArrayList<Integer> list) {
		if (list.size() == 0)
			return;
		SQLiteDatabase db = getDB(context);
		try {
			db.beginTransaction();
			Long utime = new Date().getTime();
			for (Integer uid : list) 
				insert(db, mid, uid, utime);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.e("selectAt", e.toString());
		} finally {
			db.endTransaction();
			closeDB(db);
		}
	}
	public static void update(SQLiteDatabase db, int id, int count, Long utime) {
		try {
			ContentValues values = new ContentValues();
			values.put("count", count);
			values.put("mdate", utime);
			db.update("selectmember", values, "id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			LogUtils.e("selectAt", e.toString());
		}
	}
	/**
	 * Returns at most 30 uids for mid, earliest mdate first and, at equal mdate, higher count
	 * first. Returns an empty list when there are no rows or the query fails.
	 */
	public static ArrayList<Integer> getAtMember(Context context, int mid) {
		ArrayList<Integer> uidlist = new ArrayList<Integer>();
		SQLiteDatabase db = getDB(context);
		try {
			Cursor cursor = db.rawQuery(
					"SELECT uid from selectmember where mid = " + mid
							+ " order by mdate asc,count desc limit 0, 30",
					new String[] {});
			while (cursor.moveToNext())
				uidlist.add(cursor.getInt(0));
			cursor.close();
		} catch (Exception e) {
			LogUtils.e("selectAt", e.toString());
		} finally {
			closeDB(db);
		}
		return uidlist;
	}
}
