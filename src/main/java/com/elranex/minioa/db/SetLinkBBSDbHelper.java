/*
 * Sets relationstatus on the status rows with category 4 and the given sid, in two places kept in
 * step: inside the stored json text and in the relationstatus column. There is no catch, so a
 * failure reaches the caller while finally still closes the database.
 */
package com.elranex.minioa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.util.DbHelper;

public class SetLinkBBSDbHelper extends DbHelper {
	public static void updateRelationstatus(Context context, int sid, int relationstatus) {
		SQLiteDatabase db = getDB(context);
		try {
			Cursor cursor = db.rawQuery(
					" SELECT json,sid FROM statuses WHERE category = 4 and sid = "+sid,
					new String[] {});
			while (cursor.moveToNext()) {
				String str = cursor.getString(cursor.getColumnIndex("json"));
				// The json is parsed, changed and written back whole, so its other keys are kept.
				JSON json = Serializer.DeserializeObject(str);
				json.setValue("relationstatus", relationstatus);
				String jsonstr = json.getJsonObject().toString();
				ContentValues values = new ContentValues();
				values.put("json", jsonstr);
				values.put("relationstatus", relationstatus);
				db.update("statuses", values, "sid = "+sid, new String[] {});
			}
		} finally {
			closeDB(db);
		}
	}
}
