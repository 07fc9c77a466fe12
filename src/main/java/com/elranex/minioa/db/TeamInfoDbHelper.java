/*
 * Patches one configuration value in the team object nested in the memberJson text of the users
 * row whose id equals id. Both methods read that row, parse the JSON and set the value on the team
 * object. They then put the team object back into the outer JSON and write the whole text back
 * with an update on the same id.
 */
package com.elranex.minioa.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.util.DbHelper;

public class TeamInfoDbHelper  extends DbHelper{

	/**
	 * Stores bb_classify as cfg_customtopic. It returns true on every path, including when no row
	 * matches or an exception is logged, so the result cannot show whether the write happened.
	 */
	public static boolean updateCfgClassifyBBs(Activity context, int bb_classify) {

		SQLiteDatabase db = getDB(context);
		try {
			Cursor cursor = db.rawQuery(
					"SELECT memberJson FROM users WHERE id = ? ",
					new String[] { id });
			if (cursor.moveToNext()) {
				JSON json = Serializer.DeserializeObject(cursor
						.getString(cursor.getColumnIndex("memberJson")));
				JSON teamjson = json.getJSON("team");
				teamjson.setValue("cfg_customtopic", bb_classify);
				// Putting the team object back into the outer JSON makes the change part of the
				// text that is saved.
				json.setValue("team", teamjson.getJsonObject());
				String jsonstr = json.getJsonObject().toString();

				ContentValues values = new ContentValues();
				values.put("memberJson", jsonstr);
				db.update("users", values, "id = ?", new String[] { id });
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e("", Log.getStackTraceString(ex));
		} finally {
			closeDB(db);
		}

		return true;
	}

	/**
	 * Same read, patch and write sequence, storing memberClass as cfg_memberclass. It also returns
	 * true on every path.
	 */
	public static boolean updateCfgClassifyMember(Activity context, int memberClass) {

		SQLiteDatabase db = getDB(context);
		try {
			Cursor cursor = db.rawQuery(
					"SELECT memberJson FROM users WHERE id = ? ",
					new String[] { id });
			if (cursor.moveToNext()) {
				JSON json = Serializer.DeserializeObject(cursor
						.getString(cursor.getColumnIndex("memberJson")));
				JSON teamjson = json.getJSON("team");
				teamjson.setValue("cfg_memberclass", memberClass);
				json.setValue("team", teamjson.getJsonObject());
				String jsonstr = json.getJsonObject().toString();

				ContentValues values = new ContentValues();
				values.put("memberJson", jsonstr);
				db.update("users", values, "id = ?", new String[] { id });
			}

			cursor.close();
		} catch (Exception ex) {
			Log.e("", Log.getStackTraceString(ex));
		} finally {
			closeDB(db);
		}

		return true;
	}
}
