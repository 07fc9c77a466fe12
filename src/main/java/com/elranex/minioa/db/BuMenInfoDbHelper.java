/*
 * Keeps BuMenInfoDbModel rows in the SQLite table tab_bu_men. The onUpgrade and upgradeDb methods
 * first create the table and then add columns one step at a time. insertBuMenInfo parses a JSON
 * body and hands the rows to insertBuMenInfos, which replaces the stored rows, and the getters
 * read them back through BuMenInfoDbBuilder. Each data method opens the database with getDB and
 * calls closeDB when done. The list queries filter by the current user's uid, mid and tid, and
 * sort by ord, then did.
 */
package com.elranex.minioa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BuMenInfoDbHelper extends DbHelper {
	
	private static String TAG = "DbHelper";
	
	private static final String TABLE_BU_MEN = "tab_bu_men";
	
	/**
	 * Column names shared with BuMenInfoDbBuilder; pid, subdep, level, subsidiary and ord have no
	 * constant and appear as literals in both classes.
	 */
	public static final String MEMBER_ID = "mid";
	
	public static final String TEAM_ID = "tid";
	
	public static final String USER_ID = "uid";
	
	public static final String D_ID = "did";
	
	public static final String D_NAME = "name";
	
	public static final String DEP_CONFIG = "depconfig";
	
	public static final String SPECIALCFG_1 = "specialcfg_1";
	
	public static final String SPECIALCFG_2 = "specialcfg_2";
	
	public static final String SHORT_DESCRIPTION = "shortDescription";
	
	public static final String REMARK_PIC_URL = "remarkPicUrl";
	
	public static final String REMARK_PIC = "remarkPic";
	
	public static final String COMMENT = "comment";
	
	/**
	 * Creates the table with its first eight columns; this must run before every later step, since
	 * those only add columns and indexes to it.
	 */
	public static void onUpgrade(SQLiteDatabase db)
	{
		String sql_alterTable = String.format("CREATE TABLE IF NOT EXISTS %s (%s TEXT　PRIMARY　KEY　,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s INTEGER,%s INTEGER,%s INTEGER)", 
				TABLE_BU_MEN,MEMBER_ID,TEAM_ID,USER_ID,D_ID,D_NAME,DEP_CONFIG,SPECIALCFG_1,SPECIALCFG_2);
		LogUtils.d(TAG, "BuMenInfoDbHelper sql："+sql_alterTable);
		db.execSQL(sql_alterTable);
	}
	
	/**
	 * Running this or any later step twice on one database throws, because SQLite rejects adding a
	 * column that already exists.
	 */
	public static void onUpgrade1(SQLiteDatabase db) 
	{
		String sql2_alterTable = String.format("ALTER TABLE " +TABLE_BU_MEN+ " ADD COLUMN " + SHORT_DESCRIPTION + " TEXT default ''");
		db.execSQL(sql2_alterTable);
		
		String sql3_alterTable = String.format("ALTER TABLE " +TABLE_BU_MEN+ " ADD COLUMN " + REMARK_PIC_URL + " TEXT default ''");
		db.execSQL(sql3_alterTable);
		
		String sql4_alterTable = String.format("ALTER TABLE " +TABLE_BU_MEN+ " ADD COLUMN " + REMARK_PIC + " TEXT default ''");
		db.execSQL(sql4_alterTable);
	}
	
	/**升级数据库2*/
	public static void onUpgrade2(SQLiteDatabase db) 
	{
		String sql_alterTable = String.format("ALTER TABLE " +TABLE_BU_MEN+ " ADD COLUMN " + COMMENT + " TEXT default ''");
		db.execSQL(sql_alterTable);
	}

	/**升级数据库3*/
	public static void onUpgrade3(SQLiteDatabase db)
	{
		// Existing rows get subdep 0, so the default subdep 0 queries return them; the index
		// serves the subdep filter in getSQLWhere.
		String sql1 = String.format("ALTER TABLE " + TABLE_BU_MEN + " ADD COLUMN " + "pid" + " INTEGER  default 0");
		db.execSQL(sql1);
		String sql2 = String.format("ALTER TABLE " + TABLE_BU_MEN + " ADD COLUMN " + "subdep" + " INTEGER  default 0");
		db.execSQL(sql2);
		String sql3 = String.format(" CREATE INDEX IF NOT EXISTS " + TABLE_BU_MEN + "Ndx_" + "subdep" + " on " + TABLE_BU_MEN + "(" + "subdep" + ")");
		db.execSQL(sql3);
	}

	/**升级数据库4*/
	public static void onUpgrade4(SQLiteDatabase db)
	{
		String sql1 = String.format("ALTER TABLE " + TABLE_BU_MEN + " ADD COLUMN " + "level" + " INTEGER  default 0");
		db.execSQL(sql1);
		String sql2 = String.format(" CREATE INDEX IF NOT EXISTS " + TABLE_BU_MEN + "Ndx_" + "level" + " on " + TABLE_BU_MEN + "(" + "level" + ")");
		db.execSQL(sql2);
	}

	/**数据库升级5，增加了subsidiary字段*/
	public static void upgradeDb5(SQLiteDatabase db) {
		String sql1 = String.format("ALTER TABLE " + TABLE_BU_MEN + " ADD COLUMN " + "subsidiary" + " INTEGER default 0");
		db.execSQL(sql1);
		String sql2 = String.format("CREATE INDEX IF NOT EXISTS " + TABLE_BU_MEN + "Ndx_" + "subsidiary" + " on " + TABLE_BU_MEN + "(" + "subsidiary" + ")");
		db.execSQL(sql2);
	}

	/**数据库升级6，增加部门排序字段  ord*/
	public static void upgradeDb6(SQLiteDatabase db) {
		// Existing rows start at ord 0, which sorts before any order that updateBumenOrd sets,
		// since that starts at 1.
		String sql1 = String.format("ALTER TABLE " + TABLE_BU_MEN + " ADD COLUMN " + "ord" + " INTEGER default 0");
		db.execSQL(sql1);
	}

	/**
	 * Deletes all rows of the current uid and teamId, across every mid, then inserts the list in
	 * one transaction. Any exception rolls back the delete too, leaving the old rows. Rows whose
	 * did is "-1" are skipped.
	 */
	public static void insertBuMenInfos(Context context,List<BuMenInfoDbModel> buMenInfoTtj,String teamId)
	{
		SQLiteDatabase db = getDB(context);
		db.beginTransaction();
		try {
			db.delete(TABLE_BU_MEN, USER_ID + "=? and " + TEAM_ID +"=?", new String[]{String.valueOf(getUsersInfoUtil().getUserInfo().uid),teamId});
			for (int i = 0; i < ListUtils.getSize(buMenInfoTtj); i++) 
			{
				BuMenInfoDbModel buMenInfoDbModel = buMenInfoTtj.get(i);
				if(!buMenInfoDbModel.did.equals("-1"))
				{
				    db.insert(TABLE_BU_MEN, null, new BuMenInfoDbBuilder().deconstruct(buMenInfoDbModel));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
			closeDB(db);
		}
	}
	
	/**
	 * Looks the row up by uid, tid and did; inserts the model if none exists, else overwrites
	 * every column of the match.
	 */
	public static void insertOrUpdateBuMenInfo(Context context,BuMenInfoDbModel buMenInfo)
	{
		SQLiteDatabase db = getDB(context);
		db.beginTransaction();
		try {
			String sql = "select * from "+ TABLE_BU_MEN + " where "+ USER_ID + " = ? and "+ TEAM_ID +" = ? and "+ D_ID+ " = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(buMenInfo.uid),String.valueOf(buMenInfo.tid),String.valueOf(buMenInfo.did)});
			BuMenInfoDbModel tempModel = null;
			if(cursor != null && cursor.moveToNext())
			{
				tempModel = new BuMenInfoDbBuilder().build(cursor);
				cursor.close();
			}
			
			ContentValues buMenInfoValue = new  BuMenInfoDbBuilder().deconstruct(buMenInfo);
			if (tempModel == null) {
			    db.insert(TABLE_BU_MEN, null, buMenInfoValue);
			}else {
				db.update(TABLE_BU_MEN, buMenInfoValue, USER_ID + "=? and " + TEAM_ID +"=? and "+D_ID+"=?", new String[]{String.valueOf(buMenInfo.uid),String.valueOf(buMenInfo.tid),buMenInfo.did});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
			closeDB(db);
		}
	}

	/**
	 * 批量更新ORD字段，
	 * @param dids 排序字段规则：从1开始，1，2，3，4.。。。。
     */
	public static void updateBumenOrd(Context context,String dids)
	{
		SQLiteDatabase db = getDB(context);
		// dids is comma-separated; each trimmed did gets its 1-based position as ord, so "12, 7"
		// gives did 12 ord 1 and did 7 ord 2.
		ArrayList<String> idList = StringUtils.parseStringBySignToList(dids, ",");
		for(int i=0; i<idList.size(); i++){
			String did = idList.get(i);
			// Each update runs alone, outside a transaction, and matches on did only; an exception
			// is swallowed, so the remaining dids are still written.
			try {
				db.execSQL("update " + TABLE_BU_MEN + " set " + "ord" + "=? where " + D_ID + "=?", new Object[]{i + 1, did == null ? null : did.trim()});
			}catch (Exception e){}
		}
		closeDB(db);
	}
	
	public static void deleteBuMenInfo(Context context,BuMenInfoDbModel buMenInfo)
	{
		SQLiteDatabase db = getDB(context);
		db.beginTransaction();
		try {
			db.delete(TABLE_BU_MEN, USER_ID + "=? and " + TEAM_ID +"=? and "+D_ID+"=?", new String[]{String.valueOf(buMenInfo.uid),String.valueOf(buMenInfo.tid),buMenInfo.did});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
			closeDB(db);
		}
	}

	/**
	 * Defaults subdep to 0, so only rows from deplist are returned.
	 */
	public static ArrayList<BuMenInfoDbModel> getBuMenInfoList(Context context,int mid,int tid)
	{
		return getBuMenInfoList(context,mid,tid,0);
	}

	public static ArrayList<BuMenInfoDbModel> getBuMenInfoList(Context context,int mid,int tid,String level)
	{
		return getBuMenInfoList(context,mid,tid,0,level);
	}

	public static ArrayList<BuMenInfoDbModel> getBuMenInfoList(Context context,int mid,int tid,int subdep)
	{
		return getBuMenInfoList(context,mid,tid,subdep,"");
	}

	/**
	 * Only subsidiary 0 or 1 adds a filter; the -1 passed by the five-argument getBuMenInfoList
	 * leaves it out.
	 */
	private  static String getSQLWhere(int mid, int tid, int subdep, String level, int subsidiary) {
		String sql = getSQLWhere(mid, tid, subdep, level);
		if (subsidiary != 0 && subsidiary != 1) {
			return sql;
		} else {
			return sql + " and " + "subsidiary" + " = " + subsidiary + " ";
		}
	}

	/**
	 * Always filters on the current uid, mid and tid; adds subdep only when it is 0 or 1 and level
	 * only when non-empty. For example, subdep 1 with level "2,3" appends and subdep = 1 and level
	 * in( '2','3').
	 */
	private  static String getSQLWhere(int mid, int tid, int subdep, String level)
	{
		String sql = "";

		if(subdep == 0 || subdep == 1) {
			sql += " and " + "subdep" + " = " + subdep + " ";
		}

		if(!StringUtils.IsNullOrEmpty(level)) {
			sql += " and " + "level" + " in( " + toSqlInList(level) + ") ";
		}

		return " where " + "   " + USER_ID +" = '"+ getUsersInfoUtil().getUserInfo().uid+ "' and "+ MEMBER_ID + " = '"+ mid + "' and "+TEAM_ID+" = '"+tid+"'" + sql;
	}

	/**
	 * Each piece is trimmed and quoted by DatabaseUtils.sqlEscapeString, which doubles embedded
	 * quotes; "1,,2" becomes '1','','2'.
	 */
	private static String toSqlInList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(DatabaseUtils.sqlEscapeString(value.trim()));
		}
		return sb.toString();
	}

	/**
	 * 根据搜索条件 ， 查询搜索出来的部门ID集合，通过“，”隔开。
     */
	public static String getBuMenInfoIDs(Context context,int mid,int tid,int subdep,String level){
		// The aggregate returns exactly one row. With no match GROUP_CONCAT yields NULL, so the
		// result is null, not "".
		String sql = "select GROUP_CONCAT("+D_ID+") as dids from "+ TABLE_BU_MEN + getSQLWhere(mid, tid,subdep,level);
		SQLiteDatabase db = getDB(context);
		String dids = "";
		try {

			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) {
					dids = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeDB(db);
		}
		return dids;
	}

	public static ArrayList<BuMenInfoDbModel> getBuMenInfoList(Context context,int mid,int tid,int subdep,String level)
	{
		return getBuMenInfoList(context,mid,tid,subdep,level, -1);
	}

	public static ArrayList<BuMenInfoDbModel> getBuMenInfoList(Context context,int mid,int tid,int subdep,String level,int subsidiary){
		ArrayList<BuMenInfoDbModel> buMenInfoTtj = new ArrayList<BuMenInfoDbModel>();
		SQLiteDatabase db = getDB(context);
		try {
			// did is a TEXT column, so among equal ord "10" sorts before "9". An exception returns
			// the rows read so far.
			String sql = "select * from "+ TABLE_BU_MEN + getSQLWhere(mid, tid,subdep,level, subsidiary) + " ORDER BY "+ "ORD" + "," + D_ID; //按照order排序;
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) {
	                BuMenInfoDbModel temp = new BuMenInfoDbBuilder().build(cursor);
	                buMenInfoTtj.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeDB(db);
		}
		return buMenInfoTtj;
	}
	
	public static BuMenInfoDbModel getBuMenInfoById(Context context, int id)
	{
		SQLiteDatabase db = getDB(context);
		BuMenInfoDbModel buMenInfo = null;
		try 
		{
			// Matches on did alone, across users and teams; returns the first row, or null when
			// none matches or any Throwable occurs.
			String sql = "select * from "+ TABLE_BU_MEN + " where "+ D_ID + " = "+ id ;
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.moveToNext())
			{
				buMenInfo = new BuMenInfoDbBuilder().build(cursor);
			}
		} 
		catch (Throwable e) 
		{
		}
		finally 
		{
			closeDB(db);
		}
		return buMenInfo;
	}
	/**
	 * Entries of team.deplist become subdep 0 and those of team.subdeplist subdep 1. Each gets
	 * memberid, teamid and the current uid, then the set replaces the rows stored for teamid. A
	 * missing body or team returns without writing. If both lists are missing, that team's rows
	 * are deleted and none are inserted.
	 */
	public static void insertBuMenInfo(String teamid,String memberid,String jsonStr){
		LogUtils.i(TAG, "memberJsonStr = " + jsonStr);
		JSONObject GgetjsonTtj = JSONObject.parseObject(jsonStr);

		if(GgetjsonTtj==null)
			return;

		JSONObject teamTtj = GgetjsonTtj.getJSONObject("team");
		if(teamTtj==null){
			return;
		}

		JSONArray deplist = teamTtj.getJSONArray("deplist");
		JSONArray subdeplist = teamTtj.getJSONArray("subdeplist");

		List<BuMenInfoDbModel> buMenInfoTtj = new ArrayList<BuMenInfoDbModel>();
		BuMenInfoDbModel temp;

		if(deplist!=null) {
			for (int i = 0; i < deplist.size(); i++) {
				temp = JSONObject.parseObject(deplist.getJSONObject(i).toString(), BuMenInfoDbModel.class);
				buMenInfoTtj.add(updateBuMenInfo(temp, teamid, memberid));
				// Setting subdep after add still counts: the list holds this same object, and
				// nothing is written until insertBuMenInfos runs.
				temp.subdep = 0;
			}
		}

		if(subdeplist!=null) {
			for (int i = 0; i < subdeplist.size(); i++) {
				temp = JSONObject.parseObject(subdeplist.getJSONObject(i).toString(), BuMenInfoDbModel.class);
				buMenInfoTtj.add(updateBuMenInfo(temp, teamid, memberid));
				temp.subdep = 1;
			}
		}

		insertBuMenInfos(MiniOAApplication.getAppContext(),buMenInfoTtj,teamid);
	}


	/**
	 * A non-numeric teamid or memberid makes parseInt throw before anything is written.
	 */
	private static BuMenInfoDbModel updateBuMenInfo(BuMenInfoDbModel buMenInfoDbModel,String teamid,String memberid) {

		buMenInfoDbModel.mid = Integer.parseInt(memberid);
		buMenInfoDbModel.uid = getUsersInfoUtil().getUserInfo().uid;
		buMenInfoDbModel.tid = Integer.parseInt(teamid);
		
		return buMenInfoDbModel;
	}
	
	public static int getBuMenCount(Context context,int tid)
	{
		int count = 0;
		SQLiteDatabase db = getDB(context);
		try {
			// Counts the rows of tid for every user and mid; stays 0 on no match or failure.
			String sql = "select count(*) from "+ TABLE_BU_MEN +" where  " +" " +TEAM_ID+" = "+tid;
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeDB(db);
		}
		return count;
	}
	
}
