/*
 * Keeps the app's local SQLite cache and settings in one database that every static method here
 * reaches through getDB and releases through closeDB, usually in a finally block. upgrade builds
 * and migrates the schema step by step and records the reached step under DB_VERSION_KEY in
 * sysdata, so it has to run before other methods rely on the tables and columns it creates. The
 * rest reads and writes separate areas: the single signed-in user row, sysdata key/value pairs,
 * feed posts (statuses) with their comments and links, reports, schedules, sign-ins, team members,
 * departments, drafts, cached images, chat messages and view records. Many methods also take the
 * class-wide write lock. Methods that receive an SQLiteDatabase argument leave opening, closing
 * and transactions to their caller, so several of them can share one handle.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Department;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.SidDate;
import com.elranex.minioa.entity.SidJson;
import com.elranex.minioa.entity.Staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

/**
 * SQLite帮助类
 */
public class DbHelper {

    /**
     * Key of the only row the users table is meant to hold. Every users query and update filters
     * on it, and insertOrUpdateUser empties the table before inserting a row with this id, so
     * there is at most one cached login.
     */
    protected static String id = "1";
    /**
     * Image cache bound used by deleteImg, which keeps the newest newDataCount - 1 rows. With 200
     * that is 199 rows.
     */
    protected static int newDataCount = 200;
    /**
     * Shared lock for the methods that take it. Only its write lock is ever used, so it acts as a
     * plain mutual-exclusion lock. It is reentrant, so a holder such as selectReport can call
     * getAttention or getTeamMember, which lock it again, without blocking itself. Methods that
     * never take it are not serialized by it.
     */
    protected static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * sysdata key that stores the schema step reached by upgrade. clearCache keeps this row so a
     * cleared cache does not rerun every migration.
     */
    private static String DB_VERSION_KEY = "dbversion";
    /**
     * sysdata key that clearCache keeps alongside the version row, so this setting survives a
     * cache wipe.
     */
    public static String User_Privacy_KEY="UserPrivacy";
    /**
     * Opens the database through DatabaseHelper.openDatabase and turns on write-ahead logging
     * before handing it out. Every caller must pair this with closeDB (or closeDB()) so the helper
     * can release its handle.
     */
    public static SQLiteDatabase getDB(Context context) {
        SQLiteDatabase db = DatabaseHelper.openDatabase(context);
        db.enableWriteAheadLogging();
        // Polls in 100 ms steps for as long as the current thread is reported to hold the database
        // lock. An interrupt is only printed and the wait continues.
        while (db.isDbLockedByCurrentThread()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Runs every migration step whose number is above the stored version, in ascending order, then
     * stores the last step number. Example: stored 20 means steps 21 to 36 run and 36 is written
     * back. A fresh install reads "0" and runs all steps.
     */
    public static void upgrade(Context context) {
        SQLiteDatabase db = getDB(context);
        String version = DB_VERSION_KEY;
        // The stored version is a string in sysdata. A value that is not a number makes parseInt
        // throw, and upgrade then stops before any step runs.
        int oldVersion = Integer.parseInt(DbHelper.getValue(context, version, "0"));
        int newVersion = oldVersion;
        if (oldVersion < 1) {
            upgrade1(context, db);
            newVersion = 1;
        }
        if (oldVersion < 2) {
            upgrade2(context, db);
            newVersion = 2;
        }
        // There is no step 3. Versions below 4 jump straight to 4, so an old value of 3 runs only
        // step 4 onward.
        if (oldVersion < 4) {
            upgrade4(context, db);
            newVersion = 4;
        }
        // From here on, each step increments newVersion instead of assigning it. This works
        // because after step 4 newVersion equals max(oldVersion, 4) and steps 5 to 36 are
        // contiguous. Example: old 10 runs steps 11 to 36, and each increment lands on the step's
        // own number.
        if (oldVersion < 5) {
            newVersion++;
            upgrade5(context, db);
        }
        if (oldVersion < 6) {
            newVersion++;
            upgrade6(context, db);
        }
        if (oldVersion < 7) {
            newVersion++;
            upgrade7(context, db);
        }
        if (oldVersion < 8) {
            newVersion++;
            upgrade8(context, db);
        }
        if (oldVersion < 9) {
            newVersion++;
            upgrade9(context, db);
        }
        if (oldVersion < 10) {
            newVersion++;
            upgrade10(context, db);
        }
        if (oldVersion < 11) {
            newVersion++;
            upgrade11(context, db);
        }

        if (oldVersion < 12) {
            newVersion++;
            upgrade12(context, db);
        }
        if (oldVersion < 13) {
            newVersion++;
            upgrade13(context, db);
        }
        if (oldVersion < 14) {
            newVersion++;
            upgrade14(context, db);
        }
        if (oldVersion < 15) {
            newVersion++;
            upgrade15(context, db);
        }
        if (oldVersion < 16) {
            newVersion++;
            upgrade16(context, db);
        }
        if (oldVersion < 17) {
            newVersion++;
            upgrade17(context, db);
        }
        if (oldVersion < 18) {
            newVersion++;
            upgrade18(context, db);
        }
        if (oldVersion < 19) {
            newVersion++;
            upgrade19(context, db);
        }
        if (oldVersion < 20) {
            newVersion++;
            upgrade20(context, db);
        }
        if (oldVersion < 21) {
            newVersion++;
            upgrade21(context, db);
        }
        if (oldVersion < 22) {
            newVersion++;
            upgrade22(context, db);
        }
        if (oldVersion < 23) {
            newVersion++;
            upgrade23(context, db);
        }
        if (oldVersion < 24) {
            newVersion++;
            upgrade24(context, db);
        }
        if (oldVersion < 25) {
            newVersion++;
            upgrade25(context, db);
        }
        if (oldVersion < 26) {
            newVersion++;
            upgrade26(context, db);
        }
        if (oldVersion < 27) {
            newVersion++;
            upgrade27(context, db);
        }
        if (oldVersion < 28) {
            newVersion++;
            upgrade28(context, db);
        }
        // Step 29 has no upgradeN wrapper. It deletes posts of one fixed topic directly, using the
        // upgrade's own handle.
        if (oldVersion < 29) {
            newVersion++;
            deleteAllLearnTaskBBS(db);
        }
        // Step 30 calls clearCache, which opens and closes a handle of its own through getDB and
        // closeDB rather than using db.
        if(oldVersion < 30){
            newVersion++;
            upgrade30(context);
        }
        if(oldVersion < 31){
            newVersion++;
            upgrade31(context,db);
        }
        if(oldVersion < 32){
            newVersion++;
            upgrade32(context,db);
        }
        if(oldVersion < 33){
            newVersion++;
            upgrade33(context,db);
        }
        if(oldVersion < 34){
            newVersion++;
            upgrade34(context,db);
        }
        if(oldVersion < 35){
            newVersion++;
            upgrade35(context,db);
        }
        if(oldVersion < 36){
            newVersion++;
            upgrade36(context,db);
        }

        // The new version is written only after every step has run. Most steps catch their own
        // exceptions, so a step that fails inside its try block is still recorded as done and is
        // not retried on the next launch.
        DbHelper.setValue(context, version, Integer.toString(newVersion));
        closeDB(db);
    }

    /**
     * Releases a handle from getDB. If a transaction is still open it is ended first. That commits
     * it when setTransactionSuccessful was called and rolls it back otherwise, so an exception
     * thrown between beginTransaction and setTransactionSuccessful undoes the batch. An already
     * closed handle is ignored.
     */
    public static void closeDB(SQLiteDatabase db) {
        if (!db.isOpen()) {
            return;
        }
        if (db.inTransaction()){
            db.endTransaction();
        }

        DatabaseHelper.closeDatabase();
    }

    /**
     * Variant for callers that do not keep the handle. It does not check for an open transaction.
     */
    public static void closeDB() {
        DatabaseHelper.closeDatabase();
    }


    /**
     * Empties the cached reports, sign-ins and schedules and marks the reportstyle setting as
     * NewStyle. The rows are rebuilt by the insert methods on later loads.
     */
    private static void upgrade2(Context context, SQLiteDatabase db) {
        db.execSQL("delete from report");
        db.execSQL("delete from signin");
        db.execSQL("delete from schedule");
        DbHelper.setValue(context, "reportstyle", "NewStyle");
    }

    /**
     * Adds tables for per-team styles, expression usage counts and the department chosen per team,
     * plus the member–department relation table.
     */
    private static void upgrade4(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS teamRibaoStyle (tid varchar(60) not null, style varchar(200))");
        db.execSQL("CREATE TABLE IF NOT EXISTS expressions (id varchar(60) not null, text varchar(60) not null, count INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS teamDepart (tid varchar(60) not null, departId varchar(60) not null)");
        // 成员所在部门（insertTeamDepartRelation 写入，部门成员列表读取）
        db.execSQL("CREATE TABLE IF NOT EXISTS teamDepartRelation (uid varchar(60) not null, tid varchar(60) not null, mid varchar(60) not null, did varchar(60))");
    }

    private static void upgrade5(Context context, SQLiteDatabase db) {
        db.execSQL("delete from microoa_teammember");
        // Step 5 first empties microoa_teammember and then adds the staff id list and the
        // jsonOrder scratch table used by orderJson.
        db.execSQL("CREATE TABLE IF NOT EXISTS staff (userid varchar(60) not null)");
        db.execSQL("CREATE TABLE IF NOT EXISTS jsonOrder (json TEXT, date INTEGER)");

    }
    /**
     * ALTER TABLE ADD COLUMN fails in SQLite when the column already exists, so the ALTER is
     * wrapped in a try and the failure is ignored. A rerun therefore does not abort the upgrade.
     */
    private static void upgrade6(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic (json TEXT, tid varchar(60))");
        try {
            db.execSQL(" ALTER TABLE statuses ADD COLUMN topicid varchar(10) default '0'");
        } catch (Exception e) {

        }
    }
    private static void upgrade7(Context context, SQLiteDatabase db) {
        // The delete and the ALTER share one try block. If the delete throws, the column is not
        // added either.
        try {
            db.execSQL(" delete from statuses");
            db.execSQL(" ALTER TABLE statuses ADD COLUMN isbest varchar(10) default '0'");
        } catch (Exception e) {

        }
    }

    private static void upgrade8(Context context, SQLiteDatabase db) {
        // msgid is unique, so inserting a message that is already stored fails.
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing, which lets the
        // chat insert methods keep going past duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS message (msgid integer not null unique, teamid integer not null , " +
                "fromuid integer not null, touid integer not null, mid integer not null, " +
                "togroupid integer not null, json TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS messageNdx_key on message(msgid,teamid,fromuid,touid,mid,togroupid)");
    }

    private static void upgrade9(Context context, SQLiteDatabase db) {
        try {
            db.execSQL(" ALTER TABLE users ADD COLUMN vipteam integer  not null default 0");
        } catch (Exception e) {

        }
    }

    private static void upgrade10(Context context, SQLiteDatabase db) {
        db.execSQL("delete from microoa_teammember");
        // An empty where clause makes SQLiteDatabase.delete remove every row. This file clears
        // whole tables that way throughout.
        db.delete("lastdatetime", "", new String[]{});
    }

    private static void upgrade11(Context context, SQLiteDatabase db) {
        // id is unique and is built as "mid_sid" by setScanBBSRecord. A second view of the same
        // post cannot be inserted, so updateScanBBSRecordDate refreshes the date instead.
        db.execSQL("CREATE TABLE IF NOT EXISTS scanbbsrecord ( id varchar(60) not null unique, sid integer not null ,  date integer not null,mid integer not null )");
        db.execSQL("CREATE INDEX IF NOT EXISTS scanbbsrecordNdx_sid on scanbbsrecord(sid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS scanbbsrecordNdx_mid on scanbbsrecord(mid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS scanbbsrecordNdx_id on scanbbsrecord(id)");
    }

    private static void upgrade12(Context context, SQLiteDatabase db) {
        try {
            // The draft index shares the try block with the statuses ALTER. If the column already
            // exists, the index creation is skipped too.
            db.execSQL(" ALTER TABLE statuses ADD COLUMN eventdate INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS draftNdx_category on draft(category)");
        } catch (Exception e) {

        }

    }

    private static void upgrade13(Context context, SQLiteDatabase db) {
        // Each link row pairs a host post with a related post. id is unique, and insertLink
        // deletes by id before inserting so a resent link replaces the old row.
        db.execSQL("CREATE TABLE IF NOT EXISTS link (id integer unique, hostsid integer, relationsid integer)");
        db.execSQL("CREATE INDEX IF NOT EXISTS linkNdx_id on link(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS linkNdx_hostsid on link(hostsid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS linkNdx_relationsid on link(relationsid)");
    }

    /**
     * All four statements share one try block. A failure on an earlier one leaves the later
     * columns and indexes uncreated.
     */
    private static void upgrade14(Context context, SQLiteDatabase db) {
        try {
            db.execSQL(" ALTER TABLE link ADD COLUMN relationtype INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS linkNdx_relationtype on link(relationtype)");

            db.execSQL(" ALTER TABLE statuses ADD COLUMN relationtype INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_relationtype on statuses(relationtype)");
        } catch (Exception e) {

        }
    }

    private static void upgrade15(Context context, SQLiteDatabase db) {
        try {
            // Cached posts are dropped before new ordering and level columns are added. Later rows
            // get these columns from insertOrUpdateStatuses2.
            db.execSQL(" delete from statuses");

            db.execSQL(" ALTER TABLE statuses ADD COLUMN orderdate  INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_orderdate on statuses(orderdate)");

            db.execSQL(" ALTER TABLE statuses ADD COLUMN level INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_level on statuses(level)");
        } catch (Exception e) {

        }
    }

    private static void upgrade16(Context context, SQLiteDatabase db) {
        try {
            // classid is added with a NOT NULL default, which SQLite requires for NOT NULL columns
            // added by ALTER TABLE.
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN classid  INTEGER not null default 0");
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN classname  varchar(30)  ");
            db.execSQL(" CREATE INDEX IF NOT EXISTS microoateammemberNdx_classid on microoa_teammember(classid)");

            db.execSQL(" ALTER TABLE statuses ADD COLUMN relationstatus  INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_relationstatus on statuses(relationstatus)");
        } catch (Exception e) {

        }
    }

    private static void upgrade17(Context context, SQLiteDatabase db) {
        try {
            db.delete("statuses", "", new String[]{});
            db.execSQL(" ALTER TABLE statuses ADD COLUMN membermodifydate INTEGER  not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_membermodifydate on statuses(membermodifydate)");

            db.delete("report", "", new String[]{});
            db.execSQL(" ALTER TABLE report ADD COLUMN membermodifydate INTEGER  not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS reportNdx_membermodifydate on report(membermodifydate)");
        } catch (Exception e) {

        }
    }

    private static void upgrade18(Context context, SQLiteDatabase db) {
        try {
            db.delete("statuses", "", new String[]{});
        } catch (Exception e) {

        }
    }

    private static void upgrade19(Context context, SQLiteDatabase db) {
        try {
            // The department table migration is delegated to BuMenInfoDbHelper.onUpgrade. Cached
            // posts are cleared in the same try block.
            BuMenInfoDbHelper.onUpgrade(db);
            db.delete("statuses", "", new String[]{});
        } catch (Exception e) {

        }
    }

    private static void upgrade20(Context context, SQLiteDatabase db) {
        try {
            db.delete("microoa_teammember", "", new String[]{});
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN tel varchar(20)  default ''");
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN mail varchar(80)  default ''");
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN departmentrole INTEGER  default 0");
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN status INTEGER  default 0");
            db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN shenmu varchar(60)  default ''");
            db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_departmentrole on microoa_teammember(departmentrole)");
            db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_status on microoa_teammember(status)");

            // Runs the next department-table migration after the member columns. Unlike earlier
            // steps, this one logs the exception it catches.
            BuMenInfoDbHelper.onUpgrade1(db);
        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        }
    }

    private static void upgrade21(Context context, SQLiteDatabase db){
        try {
            MemberDbHelper.upgradeDb1(db);
            BuMenInfoDbHelper.onUpgrade2(db);
        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        }
    }

    private static void upgrade22(Context context, SQLiteDatabase db){
        try {
            MemberDbHelper.upgradeDb2(db);
            db.delete("statuses", "", new String[]{});
        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        }
    }

    private static void upgrade23(Context context, SQLiteDatabase db){
        try {
            MemberDbHelper.upgradeDb3(db);
            BuMenInfoDbHelper.onUpgrade3(db);
        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        }
    }

    private static void upgrade24(Context context, SQLiteDatabase db) {
        // Holds ids recorded by smscopied and read back by SmsCopiedList.
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (id int)");
        db.execSQL("CREATE INDEX IF NOT EXISTS sms_idNdx on sms(id)");
    }

    private static void upgrade25(Context context, SQLiteDatabase db){
        try {
            db.delete("statuses", "", new String[]{});
            db.execSQL(" ALTER TABLE statuses ADD COLUMN style  INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_style on statuses(style)");
        } catch (Exception e) {

        }
    }
    private static void upgrade26(Context context, SQLiteDatabase db){
        try {
            MemberDbHelper.upgradeDb4(db);
        } catch (Exception e) {

        }
    }
    private static void upgrade27(Context context, SQLiteDatabase db) {
        try {
            db.delete("draft", "", new String[]{});
            // savekey is NOT NULL with an empty default, so drafts saved by category through the
            // category overload of insertOrUpdateDraft carry ''. The savekey-based methods never
            // see those rows.
            db.execSQL(" ALTER TABLE draft ADD COLUMN savekey varchar(100) not null default ''");
            db.execSQL(" CREATE INDEX IF NOT EXISTS draftNdx_savekey on draft(savekey)");
        } catch (Exception e) {

        }

    }
    private static void upgrade28(Context context, SQLiteDatabase db) {
        try {
            BuMenInfoDbHelper.onUpgrade4(db);
        } catch (Exception e) {

        }
    }

    /**
     * Step 30 wipes the cached data through clearCache, which keeps the version and privacy rows.
     */
    private static void upgrade30(Context context) {
        try {
            clearCache(context);
        } catch (Exception e) {

        }
    }

    private static void upgrade31(Context context, SQLiteDatabase db) {
        try {
            MemberDbHelper.upgradeDb5(db);
            BuMenInfoDbHelper.upgradeDb5(db);
        }
        catch (Exception ex){

        }
    }

    private static void upgrade32(Context context, SQLiteDatabase db) {
        try {
            db.execSQL(" ALTER TABLE statuses ADD COLUMN fn_type INTEGER default 0");
        }
        catch (Exception ex){
            LogUtils.i("exce", ex.toString());
        }
    }

    private static void upgrade33(Context context, SQLiteDatabase db) {
        try {
            MemberDbHelper.upgradeDb6(db);
        }
        catch (Exception ex){
            LogUtils.i("exce", ex.toString());
        }
    }

    private static void upgrade34(Context context, SQLiteDatabase db) {
        try {
            db.execSQL(" ALTER TABLE statuses ADD COLUMN front  INTEGER not null default 0");
            db.execSQL(" CREATE INDEX IF NOT EXISTS statusesNdx_front on statuses(front)");
        }
        catch (Exception ex){

        }
    }

    private static void upgrade35(Context context, SQLiteDatabase db) {
        try {
            MemberDbHelper.upgradeDb7(db);
            BuMenInfoDbHelper.upgradeDb6(db);
        }
        catch (Exception ex){

        }
    }
    private static void upgrade36(Context context, SQLiteDatabase db) {
        try {
            // Clears the cache again only when FuncUtil.isZSKHAPP() is true. Otherwise the step
            // does nothing but still counts as done.
            if(FuncUtil.isZSKHAPP()){
                clearCache(context);
            }
        }
        catch (Exception ex){

        }
    }
    /**
     * Base schema. Every CREATE uses IF NOT EXISTS, so running it on a database that already has
     * these tables changes nothing.
     */
    private static void upgrade1(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS users (id varchar(60) not null , username varchar(60) not null , password varchar(60) not null, tid varchar(60), mid varchar(60) not null, memberJson varchar(500) ,userJson varchar(500) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS uidTidMid (uid varchar(60) not null, tid varchar(60), mid varchar(60) not null, memberJson varchar(500))");
        db.execSQL("CREATE TABLE IF NOT EXISTS img (id varchar(60) not null , url varchar(200) not null , path varchar(60) not null, adddate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS imgNdx_id on img(id)");
        // Key/value store behind setValue and getValue. It has no unique constraint on key;
        // setValue keeps one row per key by deleting before inserting.
        db.execSQL("CREATE TABLE IF NOT EXISTS sysdata (key varchar(60) not null , value varchar(200) not null)");
        db.execSQL("CREATE INDEX IF NOT EXISTS sysdataNdx_key on sysdata(key)");
        db.execSQL("CREATE TABLE IF NOT EXISTS statuses (sid varchar(60) not null, json TEXT, modifydate INTEGER,adddate INTEGER, category varchar(10), tid varchar(60), istop varchar(10))");
        db.execSQL("CREATE INDEX IF NOT EXISTS statusesNdx_key on statuses(sid,modifydate)");
        try {
            // pid separates top-level posts from replies. getStatusesSQL selects only pid = 0, and
            // getCommentDataListStr treats rows whose pid equals a post's sid as that post's
            // comments.
            db.execSQL(" ALTER TABLE statuses ADD COLUMN pid varchar(10) default '0'");
        } catch (Exception e) {

        }

        // Cached team member columns, later extended by steps 16 and 20 and by MemberDbHelper's
        // upgrades.
        db.execSQL("CREATE TABLE IF NOT EXISTS microoa_teammember (mid varchar(60) not null,tid varchar(60)"
                + ", did varchar(60), uid varchar(60), role varchar(10), gender varchar(60), salary varchar(60)"
                + ", ishide varchar(10), isdismiss varchar(10), username varchar(60), truename varchar(60), remark varchar(60)"
                + ", mobile varchar(60), avatar varchar(60), joindate varchar(60), birthday varchar(60), recruitdate varchar(60)"
                + ", truenamePingying varchar(60))");
        db.execSQL("CREATE INDEX IF NOT EXISTS memberNdx_key on microoa_teammember(mid)");
        db.execSQL("CREATE INDEX IF NOT EXISTS memberNdx_namekey on microoa_teammember(truename)");
        
        db.execSQL("CREATE INDEX IF NOT EXISTS memberNdx_pykey on microoa_teammember(truenamePingying)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS lastdatetime (tid varchar(60) not null, lastdatetime varchar(60))");
        db.execSQL("CREATE INDEX IF NOT EXISTS lastdatetimeNdx_key on lastdatetime(tid)");
        
        // teammember is keyed in practice by (uid, tid, mid). insertTeamMember2 deletes on those
        // three before inserting. modifydate holds the raw value from the member JSON and is
        // compared as is by isHaveMember and selectHasMembers.
        db.execSQL("CREATE TABLE IF NOT EXISTS teammember (uid varchar(60) not null, tid varchar(60) not null, mid varchar(60) not null, role INTEGER not null,did INTEGER not null,truename varchar(60) not null, json TEXT, modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS teammemberNdx_key on teammember(mid,modifydate)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS report (id varchar(60) not null, uid varchar(60) not null, tid varchar(60) not null, json TEXT, eventdate INTEGER, modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS reportNdx_key on report(id)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS schedule (id varchar(60) not null, uid varchar(60) not null, tid varchar(60) not null, type INTEGER, json TEXT, sdate INTEGER, duration INTEGER, modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS scheduleNdx_key on schedule(id)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS signin (id varchar(60) not null, uid varchar(60) not null, tid varchar(60) not null, check_time varchar(10), json TEXT, eventdate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS signinNdx_key on signin(id)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS attention (uid varchar(60), tid varchar(60), ationuid varchar(60), modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS attentionNdx_key on attention(tid)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS department (uid varchar(60), tid varchar(60), json TEXT, modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS departmentNdx_key on department(tid)");

        db.execSQL("CREATE TABLE IF NOT EXISTS atMember (name varchar(60), tid varchar(60), modifydate INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS atMemberNdx_key on atMember(tid)");
        
        // draft starts without savekey. Step 27 adds it, and then drafts can be stored either by
        // category or by savekey.
        db.execSQL("CREATE TABLE IF NOT EXISTS draft (category varchar(10) not null, text TEXT, pic varchar(500), time varchar(60))");

        db.execSQL("CREATE TABLE IF NOT EXISTS zoneImg (mid varchar(60) not null, headImage varchar(500), backImage varchar(500))");
    }

    /**
     * Drops cached posts, both member tables and reports in one transaction. If any delete throws,
     * setTransactionSuccessful is never reached and endTransaction rolls back all four.
     */
    public static void clearBBsCache(Activity a) {
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            db.delete("statuses", "", new String[]{});
            db.delete("microoa_teammember", "", new String[]{});
            db.delete("teammember", "", new String[]{});
            db.delete("report", "", new String[]{});
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * Wipes nearly every cached table in one transaction, keeping only the version and privacy
     * rows of sysdata. topic, link, sms and teamDepartRelation are not in the list and keep their
     * rows.
     */
    public static void clearCache(Context activity) {
        SQLiteDatabase db = getDB(activity);
        try {
            db.beginTransaction();
            db.delete("users", "", new String[]{});
            // keep the database version and the privacy setting
            db.delete("sysdata", "key != ? and key != ?", new String[]{DB_VERSION_KEY,User_Privacy_KEY});


            db.delete("uidTidMid", "", new String[]{});
            db.delete("img", "", new String[]{});
            db.delete("statuses", "", new String[]{});
            db.delete("microoa_teammember", "", new String[]{});
            db.delete("lastdatetime", "", new String[]{});
            db.delete("teammember", "", new String[]{});
            db.delete("report", "", new String[]{});
            db.delete("schedule", "", new String[]{});
            db.delete("signin", "", new String[]{});
            db.delete("attention", "", new String[]{});
            db.delete("department", "", new String[]{});
            db.delete("atMember", "", new String[]{});
            db.delete("draft", "", new String[]{});
            db.delete("zoneImg", "", new String[]{});
            db.delete("teamRibaoStyle", "", new String[]{});
            db.delete("expressions", "", new String[]{});
            db.delete("teamDepart", "", new String[]{});
            db.delete("staff", "", new String[]{});
            db.delete("jsonOrder", "", new String[]{});
            db.delete("message", "", new String[]{});
            db.delete("scanbbsrecord", "", new String[]{});
            // tab_bu_men is cleared here along with the tables created by upgrade.
            db.delete("tab_bu_men", "", new String[]{});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
        }
    }
    
 

    /**
     * Replaces all topics cached for a team: deletes the team's rows and inserts the list in one
     * transaction. An empty list just clears that team.
     */
    public static void insertOrUpdateTopic(Activity activity, List<JSON> list, int tid) {
        SQLiteDatabase db = getDB(activity);
        try {
            db.beginTransaction();
            db.delete("topic", "tid=?", new String[]{String.valueOf(tid)});
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("json", list.get(i).getJsonObject().toString());
                values.put("tid", tid);

                db.insert("topic", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * Returns the team's cached topics in table order, deserialized. An unknown team gives an
     * empty list.
     */
    public static List<JSON> selectTopic(Activity activity, int tid) {
        List<JSON> list = new ArrayList<JSON>();
        SQLiteDatabase db = getDB(activity);
        try {
            // tid is quoted. The column has text affinity, so the integer stored by
            // insertOrUpdateTopic was kept as text and the match still works.
            String sql = "SELECT json FROM topic WHERE tid='" + tid + "'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                JSON jsonObject = Serializer.DeserializeObject(json);
                list.add(jsonObject);
               
            }
           
            cursor.close();
        } finally {
            closeDB(db);

        }
        return list;
    }

    /**
     * Sorts a list of post JSONs newest first by using the jsonOrder table as scratch space. It
     * inserts each item with its adddate in milliseconds, reads everything back by date desc, then
     * empties the table. Example: adddates 1, 3 and 2 come back as 3, 2, 1. Rows left by
     * insertOrUpdateJsonOrder are included in the result and removed too.
     */
    public static List<JSON> orderJson(Activity activity, List<JSON> list, String str) {
        List<JSON> list1 = new ArrayList<JSON>();
        SQLiteDatabase db = getDB(activity);
        try {
            // If an insert throws, the transaction is still open when closeDB runs, so it is
            // rolled back and nothing is returned.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("json", list.get(i).getJsonObject().toString());
                values.put("date", DateUtil.formatUtcDate(list.get(i).getString("adddate")).getTime());
                db.insert("jsonOrder", null, values);
            }
            db.setTransactionSuccessful();
            // The transaction is ended before the query so the read sees the committed rows. The
            // later delete then runs outside any transaction.
            db.endTransaction();
            String sql = "SELECT json FROM jsonOrder order by date desc";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                JSON jsonObject = Serializer.DeserializeObject(json);
                list1.add(jsonObject);

            }
            cursor.close();
            // Emptying the scratch table after reading keeps the next call from mixing in this
            // call's rows.
            db.delete("jsonOrder", "", new String[]{});
        } finally {
            closeDB(db);
        }
        return list1;
    }

    /**
     * Appends post JSONs with their adddate to jsonOrder without clearing it. The rows stay until
     * the next orderJson call returns and deletes them.
     */
    public static void insertOrUpdateJsonOrder(Activity activity, List<JSON> list, String str) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(activity);
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("json", list.get(i).getJsonObject().toString());
                values.put("date", DateUtil.formatUtcDate(list.get(i).getString("adddate")).getTime());
                db.insert("jsonOrder", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes, in place, every staff entry whose userid already appears in the staff table, and
     * returns the same list object.
     */
    public static List<Staff> checkStaff(Activity activity, List<Staff> list1) {
        List<String> list2 = new ArrayList<String>();
        SQLiteDatabase db = getDB(activity);
        lock.writeLock().lock();
        try {
                String sql = "SELECT userid FROM staff";
                Cursor cursor = db.rawQuery(sql, new String[]{});
                while (cursor.moveToNext()) {

                    String jsonobject = cursor.getString(cursor.getColumnIndex("userid"));
                    list2.add(jsonobject);
                }
                cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        // After a removal, i is stepped back so the element that shifted into index i is checked
        // next. Example: list [a, b, c] with a and b stored ends as [c].
        for(int i = 0;i < list1.size() ; i++){
            for(int m = 0; m < list2.size(); m++){
                if(list1.get(i).userid.equals(list2.get(m))){
                    list1.remove(i);
                    i--;
                    break;
                }
            }
        }
        return list1;
    }

    /**
     * Records staff ids in one transaction. Each id is deleted before it is inserted, so repeated
     * calls keep one row per id.
     */
    public static void insertOrUpdateStaff(Activity activity, List<Staff> list) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(activity);
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                db.delete("staff", "userid=?", new String[]{String.valueOf(list.get(i).userid)});
                ContentValues values = new ContentValues();
                values.put("userid", String.valueOf(list.get(i).userid));
                db.insert("staff", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Returns the department id saved for the team, or "" when none is saved.
     */
    public static String selectDepartByTid(Activity a, int tid){
        String depart = "";
        
        SQLiteDatabase db = getDB(a);
        lock.writeLock().lock();
        try {
            String sql = "SELECT departId FROM teamDepart WHERE tid='" + tid+"'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor.moveToNext()) {
                depart = cursor.getString(cursor.getColumnIndex("departId"));
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return depart;
    }
    
    /**
     * Keeps one department per team by deleting the team's row before inserting the new id. It
     * runs without a transaction, so a failed insert leaves the team with no row.
     */
    public static void insertOrUpdateDepart(Context a, int departId, int tid){
        SQLiteDatabase db = getDB(a);
        lock.writeLock().lock();
        try {
            db.delete("teamDepart", "tid=?", new String[]{String.valueOf(tid)});
            ContentValues values = new ContentValues();
            values.put("departId", departId);
            values.put("tid", tid);
            db.insert("teamDepart", null, values);
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    
    
    /**
     * Returns the most used expressions, highest count first, capped at 21 entries.
     */
    public static List<Expression.Express> selectExpressions(Activity a) {
        List<Expression.Express> list = new ArrayList<Expression.Express>();
        SQLiteDatabase db = getDB(a);
        lock.writeLock().lock();
        try {
            String sql = "SELECT id,text FROM expressions order by count desc";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            // count starts at 21 and the loop breaks when it reaches 0. Example: 30 stored
            // expressions return the top 21.
            int count = 21;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String text = cursor.getString(cursor.getColumnIndex("text"));
                
                list.add(new Expression.Express(id, text));
                count--;
                if(count == 0){
                    break;
                }
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }

  
    /**
     * Usage counter: an unseen expression is inserted with count 1, and a seen one has its count
     * increased by one, for example 4 becomes 5.
     */
    public static void insertOrUpdateExpressions(Activity a, int expressId, String text) {
        SQLiteDatabase db = getDB(a);
        lock.writeLock().lock();
        try {
            String sql = "SELECT id,count FROM expressions where id = '"+expressId+"'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            
            // -1 means no stored row was found. It selects the insert branch below.
            int e_id = -1;
            int count = 0;
            if (cursor.moveToNext()) {
                e_id = cursor.getInt(cursor.getColumnIndex("id"));
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
            if(e_id == -1){
                ContentValues values = new ContentValues();
                values.put("id", expressId);
                values.put("text", text);
                values.put("count", 1);
                db.insert("expressions", null, values);
            }else{
                ContentValues values = new ContentValues();
                values.put("count", count+1);
                db.update("expressions", values, "id = ?", new String[] { String.valueOf(expressId) });
            }
           
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the style stored for the team, or "" when none is stored.
     */
    public static String selectTeamRibaoStyle(Activity a, int tid) {
        String style = "";
        SQLiteDatabase db = getDB(a);
        lock.writeLock().lock();
        try {
            String sql = "SELECT style FROM teamRibaoStyle WHERE tid='" + tid+"'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor.moveToNext()) {
                style = cursor.getString(cursor.getColumnIndex("style"));
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return style;
    }

    /**
     * Replaces the team's style row. Unlike the reader, it does not take the lock.
     */
    public static void insertOrUpdateTeamRibaoStyle(Context a, String style, int tid) {
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("teamRibaoStyle", "tid=?", new String[]{String.valueOf(tid)});
            ContentValues values = new ContentValues();
            values.put("style", style);
            values.put("tid", tid);
            db.insert("teamRibaoStyle", null, values);
        } finally {
            closeDB(db);
            
        }
    }
    
    /**
     * Returns the sync timestamp string stored for the team, or "" when the team has none.
     */
    public static String selectLastdatetime(Activity a, int tid) {
        String lastdatetime = "";
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT lastdatetime FROM lastdatetime WHERE tid='" + tid+"'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor.moveToNext()) {
                lastdatetime = cursor.getString(cursor.getColumnIndex("lastdatetime"));
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return lastdatetime;
    }

    /**
     * Stores the team's sync timestamp through doUpdateLastdatetime with its own handle and the
     * lock. insertOrUpdateMember calls the same helper inside its transaction instead.
     */
    public static void insertOrUpdateLastdatetime(Activity a, String lastdatetime, int tid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            doUpdateLastdatetime(lastdatetime, tid, db);
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Keeps one timestamp row per team by deleting before inserting. The caller owns db and any
     * transaction around it.
     */
    private static void doUpdateLastdatetime(String lastdatetime, int tid, SQLiteDatabase db) {

        db.delete("lastdatetime", "tid=?", new String[] { String.valueOf(tid) });
        ContentValues values = new ContentValues();
        values.put("lastdatetime", lastdatetime);
        values.put("tid", tid);
        db.insert("lastdatetime", null, values);
    }

    /**
     * Keeps one pair of zone images per member by deleting the member's row before inserting.
     */
    public static void insertOrUpdateZoneImg(Activity a, String headImage, String backImage, int mid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("zoneImg", "mid=?", new String[] { String.valueOf(mid) });
            ContentValues values = new ContentValues();
            values.put("headImage", headImage);
            values.put("backImage", backImage);
            values.put("mid", mid);
            db.insert("zoneImg", null, values);
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns [headImage, backImage] for the member, or an empty list when nothing is stored.
     */
    public static List<String> selectZoneImg(Activity a, int mid) {
        List<String> list = new ArrayList<String>();
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT headImage,backImage FROM zoneImg WHERE mid='" + mid+"'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if(cursor.moveToNext()){
                list.add(cursor.getString(cursor.getColumnIndex("headImage")));
                list.add(cursor.getString(cursor.getColumnIndex("backImage")));
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Returns up to five names most recently passed to insertOrUpdateAtMember for the team, newest
     * first.
     */
    public static List<String> selectAtMember(Activity a, int tid) {
        List<String> list = new ArrayList<String>();
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT name FROM atMember WHERE tid='" + tid+"' order by modifydate desc";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            int count = 0;
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("name")));
                count++;
                if(count==5){
                    break;
                }
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Re-stamps each name with the current time so selectAtMember lists it first. A null or empty
     * list returns before the lock is taken.
     */
    public static void insertOrUpdateAtMember(Activity a, List<String> list, int tid) {
        if (list == null || list.size() == 0) {
            return;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                
                // Deleting the name first keeps one row per name and team, so a reused name moves
                // up instead of being listed twice.
                db.delete("atMember", "name = ? and tid = ?", new String[] { list.get(i), String.valueOf(tid) });
                ContentValues values = new ContentValues();
                values.put("name", list.get(i));
                values.put("tid", tid);
                values.put("modifydate", System.currentTimeMillis());
                db.insert("atMember", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Keeps only the newest newDataCount - 1 image rows by adddate and returns the paths of the
     * rows removed. Example: 250 rows return 51 paths and leave 199.
     */
    public static List<String> deleteImg(Context a) {
        List<String> list = new ArrayList<String>();
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            // The select and the delete below use the same subquery. insertImg takes the same
            // lock, so no row can be added in between and the returned paths match the deleted
            // rows.
            String sql = " SELECT path FROM img WHERE id not in" +
                    " (select id from img order by adddate desc limit " + (newDataCount - 1) + " offset 0)";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("path")));
            }
            cursor.close();

            db.delete("img", "id not in (select id from img order by adddate desc" +
                    " limit " + (newDataCount - 1) + " offset 0) ", new String[] {});

        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Stores a page of members through MemberDbHelper.insertOrUpdateMember2 and then the team's
     * sync timestamp, all in one transaction.
     */
    public static void insertOrUpdateMember(Activity a, List<JSON> list, String lastdatetime, int tid) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                Member m = new Member(list.get(i), true);
                MemberDbHelper.insertOrUpdateMember2(db, m);
            }
            // Writing the timestamp inside the same transaction means it advances only if every
            // member row was stored.
            doUpdateLastdatetime(lastdatetime, tid, db);
            db.setTransactionSuccessful();
        } catch(Exception ex){
            LogUtils.i("exce",ex.toString());
        }

        finally {
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * Returns the cached posts whose sid, modifydate and membermodifydate all match the given
     * versions, so the caller can tell which posts are already current. An empty input returns at
     * once, which also avoids an empty WHERE clause.
     */
    public static List<SidJson> selectHasStatus(Activity a, List<SidDate> list) {
        List<SidJson> list1 = new ArrayList<SidJson>();
        if (list.size() == 0) {
            return list1;
        }
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT json,sid FROM statuses WHERE ";
            for (int i = 0; i < list.size(); i++) {
                // Appending "000" multiplies the modifydate by 1000 to match the milliseconds
                // stored by insertOrUpdateStatuses2. Example: 1234 becomes 1234000.
                // membermodifydate is compared unscaled, as it is stored raw.
                sql += " (sid = " + list.get(i).sid + " and modifydate = " + list.get(i).modifydate + "000 and membermodifydate="+list.get(i).membermodifydate+") ";
                if (i != list.size() - 1) {
                    sql += " or ";
                }
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                SidJson sj = new SidJson();
                sj.sid = cursor.getInt(cursor.getColumnIndex("sid"));
                sj.json = cursor.getString(cursor.getColumnIndex("json"));
                list1.add(sj);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list1;
    }

    /**
     * Same check for reports, matching id and modifydate only.
     */
    public static List<SidJson> selectHasReport(Activity a, List<SidDate> list) {
        List<SidJson> list1 = new ArrayList<SidJson>();
        if (list.size() == 0) {
            return list1;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT json,id FROM report WHERE ";
            for (int i = 0; i < list.size(); i++) {
                // The values are quoted. modifydate has integer affinity, so SQLite converts the
                // quoted literal to a number before comparing and the match still works.
                sql += " (id = '" + list.get(i).sid + "' and modifydate = '" + list.get(i).modifydate + "000') ";
                if (i != list.size() - 1) {
                    sql += " or ";
                }
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                SidJson sj = new SidJson();
                sj.sid = cursor.getInt(cursor.getColumnIndex("id"));
                sj.json = cursor.getString(cursor.getColumnIndex("json"));
                list1.add(sj);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list1;
    }

    /**
     * Sign-ins are matched on id alone, so any cached sign-in with that id counts as present
     * whatever its version.
     */
    public static List<SidJson> selectHasCheck(Activity a, List<SidDate> list) {
        List<SidJson> list1 = new ArrayList<SidJson>();
        if (list.size() == 0) {
            return list1;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT json,id FROM signin WHERE ";
            for (int i = 0; i < list.size(); i++) {
                sql += " (id = '" + list.get(i).sid + "') ";
                if (i != list.size() - 1) {
                    sql += " or ";
                }
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                SidJson sj = new SidJson();
                sj.sid = cursor.getInt(cursor.getColumnIndex("id"));
                sj.json = cursor.getString(cursor.getColumnIndex("json"));
                list1.add(sj);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list1;
    }

    /**
     * Same version check for schedules.
     */
    public static List<SidJson> selectHasSchedule(Activity a, List<SidDate> list) {
        List<SidJson> list1 = new ArrayList<SidJson>();
        if (list.size() == 0) {
            return list1;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            // The OR terms are not grouped, but AND binds tighter, so "1=1 AND a OR b OR c" reads
            // as (1=1 AND a) OR b OR c, which is the same as a OR b OR c.
            String sql = "SELECT json,id,modifydate FROM schedule WHERE 1=1 AND ";
            for (int i = 0; i < list.size(); i++) {
                sql += " (id = '" + list.get(i).sid + "' and modifydate = '" + list.get(i).modifydate + "000') ";
                if (i != list.size() - 1) {
                    sql += " or ";
                }
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                SidJson sj = new SidJson();
                sj.sid = cursor.getInt(cursor.getColumnIndex("id"));
                sj.json = cursor.getString(cursor.getColumnIndex("json"));
                list1.add(sj);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list1;
    }

    /**
     * Same check for team members. modifydate is compared without the "000" suffix because
     * insertTeamMember2 stores it raw.
     */
    public static List<SidJson> selectHasMembers(Activity a, List<SidDate> list) {
        List<SidJson> list1 = new ArrayList<SidJson>();
        if (list.size() == 0) {
            return list1;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT json,mid,modifydate FROM teammember WHERE 1=1 AND ";
            for (int i = 0; i < list.size(); i++) {
                // The caller's sid field carries the member's mid here.
                sql += " (mid = '" + list.get(i).sid + "' and modifydate = '" + list.get(i).modifydate + "') ";
                if (i != list.size() - 1) {
                    sql += " or ";
                }
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                SidJson sj = new SidJson();
                sj.sid = cursor.getInt(cursor.getColumnIndex("mid"));
                sj.json = cursor.getString(cursor.getColumnIndex("json"));
                list1.add(sj);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list1;
    }

    /**
     * Caches a page of post JSONs in one transaction, replacing each post by sid. A missing key or
     * an unparsable date throws, is logged, and rolls back the whole page.
     */
    public static void insertOrUpdateStatuses(Activity a, List<JSON> list, int category, int loadOrderType,List<Integer> topSids) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                JSON jo = list.get(i);
                int tid = jo.getJSON("member").getInt("tid");
                int sid = jo.getInt("sid");
                // front is 1 for posts listed in topSids and 0 otherwise, including when topSids
                // is null. getStatusesSQL sorts by front for non-administrators.
                boolean istop = topSids != null && topSids.contains(sid);
                // tid comes from the nested member object. Dates are parsed from their UTC
                // strings, while orderdate and membermodifydate are taken as longs, and fn_type
                // defaults to 0 when absent.
                insertOrUpdateStatuses2(db, sid, jo.getJsonObject().toString(), DateUtil.formatUtcDate(jo.getString("modifydate")),
                        DateUtil.formatUtcDate(jo.getString("adddate")), category, tid, jo.getInt("istop"), jo.getInt("pid"),jo.getInt("topicid"),
                        jo.getInt("isbest"), DateUtil.formatUtcDate(jo.getString("eventdate")), jo.getInt("relationtype"),jo.getInt("level"),
                        jo.getLong("orderdate"),jo.getInt("relationstatus"),jo.getLong("membermodifydate"),jo.getInt("style"), jo.getInt("fn_type",0), istop ?1:0);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("insertbbserr", ex.toString());
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            closeDB(db);
        }
    }
    /**
     * Overload that passes no topSids, so every stored post gets front 0.
     */
    public static void insertOrUpdateStatuses(Activity a, List<JSON> list, int category, int loadOrderType) {
        insertOrUpdateStatuses(a,list,category, loadOrderType,null);
    }

    /**
     * Sets istop both inside the stored JSON and in the istop column for the post with this sid in
     * category 4, so the list order and the post's own data agree.
     */
    public static void settop(Activity a, int sid, int istop){
        SQLiteDatabase db = getDB(a);
        try {

            String sql = " SELECT json,sid FROM statuses WHERE category = 4 and sid = "+sid;
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                JSON j = Serializer.DeserializeObject(cursor.getString(cursor.getColumnIndex("json")));
                 j.setValue("istop",istop);
                 String json = j.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("json", json);
                values.put("istop", istop);
                 // The update filters on sid alone. That still touches one row because
                 // insertOrUpdateStatuses2 keeps at most one row per sid.
                 db.update("statuses", values, "sid = "+sid, new String[]{});

            }
        } finally {
            closeDB(db);
        }
    }
    /**
     * Replaces the post row with this sid. The delete before the insert keeps one row per sid
     * across all categories, so a later write also takes over the category.
     */
    private static void insertOrUpdateStatuses2(SQLiteDatabase db, int sid, String json, Date modifydate, Date adddate, int category, int tid, int istop, int pid,int topicid
            ,int isbest, Date eventdate, int relationtype, int level, long orderdate, int relationstatus, long membermodifydate,int style, int fntype,int front) {
        db.delete("statuses", "sid=?", new String[] { String.valueOf(sid) });
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("json", json);
        values.put("modifydate", modifydate.getTime());
        values.put("adddate", adddate.getTime());
        values.put("category", category);
        values.put("tid", tid);
        values.put("istop", istop);
        values.put("pid", pid);
        values.put("topicid", topicid);
        values.put("isbest", isbest);
        values.put("isbest", isbest);
        // A null eventdate is stored as 0. The other dates are stored as epoch milliseconds.
        values.put("eventdate", eventdate == null ? 0 : eventdate.getTime());

        values.put("relationtype", relationtype);
        values.put("level", level);
        values.put("orderdate", orderdate);
        values.put("relationstatus", relationstatus);

        values.put("membermodifydate", membermodifydate);
        values.put("style", style);
        values.put("fn_type", fntype);
        values.put("front",front);
        db.insert("statuses", null, values);
    }
    /**
     * Replaces every occurrence of from with to in the JSON of all category-4 posts, for example
     * an old avatar address. The replacement is plain text and touches any field where the string
     * appears. A null argument returns before the lock is taken.
     */
    public static void updateStatusesAvastar(Activity a, String from, String to) {
        if(from==null || to == null){
            return;
        }
        List<String> flist = new ArrayList<String>();
        List<String> slist = new ArrayList<String>();
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = " SELECT json,sid FROM statuses WHERE category = '4'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                String sid = cursor.getString(cursor.getColumnIndex("sid"));
                flist.add(json);
                slist.add(sid);
            }
            cursor.close();
            for(int i = 0; i< flist.size(); i++){
                // String.replace replaces all occurrences, not only the first.
                String temp = flist.get(i).replace(from, to);
                flist.set(i, temp);
            }
            // Returning inside try still runs the finally block, so the handle is closed and the
            // lock released.
            if(flist.size()==0){
                return;
            }
            db.beginTransaction();
            // One ContentValues is reused. json is overwritten on each pass before the update.
            ContentValues values = new ContentValues();
            for(int i = 0; i < flist.size(); i++){
                values.put("json", flist.get(i));
                db.update("statuses", values, "sid = ?", new String[] { slist.get(i) });
            }
            db.setTransactionSuccessful();
            // If an update throws, this line is skipped and closeDB ends the open transaction
            // without success, which rolls back all rewrites.
            db.endTransaction();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Reads the team list stored under "teamfusion_<tid>". When it is empty and getValueWhenNull
     * is set, the team's own id is returned, for example "12" for tid 12. The result is placed
     * directly in an IN list.
     */
    public static String getTeamFusion(int tid, boolean  getValueWhenNull){
        String key = "teamfusion_"+tid;
        String value = DbHelper.getValue(MiniOAApplication.getAppContext(), key, "");
        if(StringUtils.IsNullOrEmpty(value) && getValueWhenNull){
            return Integer.toString(tid);
        } else {
            return value;
        }
    }

    /**
     * Builds the SQL for a page of top-level posts. selectSql 1 selects json, sid, topicid,
     * relationtype, nIstop and relationstatus, which selectStatuses reads by position. Any other
     * value selects only sid and nIstop.
     */
    public static String getStatusesSQL(int selectSql, int category, String keyword, int pageIndex, int pageCount, int tid, int topicid, int isbest, int loadOrderType, String topSids, String beginDate, String endDate,
                                         Category.TopStatus isTop, Category.LevelStatus level,int style,List<Integer> rtypes,int filter_fn_type){
        // getIsMix returns false, so tids is the requested team id alone and getTeamFusion is not
        // consulted on this path.
        String tids = getIsMix(keyword,topicid,isbest, loadOrderType,topSids,beginDate,endDate,isTop,level) ? getTeamFusion(tid,true):Integer.toString(tid);
        // nIstop counts the pin flag only for rows of the requested team, so posts of other teams
        // in the IN list sort as unpinned.
        String stattop = " case tid when "+tid+" then CAST(istop AS integer)  else 0 end as nIstop ";
        String stattop2 = " sid, "+stattop;
        String sql = " SELECT " + (selectSql==1 ? " json, sid, topicid, relationtype, "+stattop+ ", relationstatus " : stattop2)+" FROM statuses WHERE pid = 0 and tid in("+tids+")";
        if(style > 0) {
            sql += " and style = " + style;
        }
        // rtypes lists topic ids to exclude. The cast requires the caller to pass an ArrayList.
        if(rtypes!=null && rtypes.size()>0) {
            sql += " and topicid not in( " + StringUtils.joinInteger(",", (ArrayList<Integer>)rtypes) + ") ";
        }
        // Quotes in the keyword are doubled so it stays inside the LIKE literal, for example
        // O'Brien becomes '%O''Brien%'. The match runs against the whole stored JSON text, and %
        // or _ in the keyword act as wildcards.
        keyword = StringUtils.IsNullOrEmpty(keyword) ? "" : " and json like '%" + keyword.replace("'", "''") + "%' ";
        // Teams of type TEAM_TYPE_4_SERVICE are ordered by orderdate and then adddate. Other teams
        // are ordered by adddate only.
        String orderDate = UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE ? " orderdate   desc,  adddate   desc ": " adddate   desc";
        // Administrators get no front ordering. Everyone else sees posts flagged front first,
        // right after pinned ones.
        String front = FuncUtil.isAdministratorOfCurrentUser() ? "":" front desc, ";
        // loadOrderType 0 builds the filtered timeline. Any other value builds the highlighted
        // list in the else branch.
        if (loadOrderType == 0) {
            String timeSql = "";
            // topicid 0 means all topics except 6 and 7. Otherwise only posts of that topic are
            // returned.
            if(topicid==0){
                timeSql = sql+ " and topicid not in (6,7) ";
            }else{
                timeSql = sql+" and topicid = '"+topicid+"' ";
            }
            // Each filter is added only when it is set: level other than all, non-zero isbest,
            // isTop other than all, and positive fn_type.
            if(level!=Category.LevelStatus.all){
                timeSql += " and level = "+level.GetValue()+" ";
            }
            if(isbest!=0) {
                timeSql += " and isbest = '" + isbest + "' ";
            }
            if(isTop!=Category.TopStatus.all){
                timeSql+=" and istop = "+isTop.GetValue()+" ";
            }
            if(filter_fn_type>0){
                timeSql+=" and fn_type = "+filter_fn_type+" ";
            }
            // beginDate must not be null. When it is non-empty, endDate is parsed as well and both
            // bounds are inclusive on adddate.
            if(!beginDate.isEmpty()) {
                timeSql += " and adddate >= " + DateUtil.formatUtcDate(beginDate).getTime() + " and adddate<=" + DateUtil.formatUtcDate(endDate).getTime();
            }
            // category 11 is ordered by event date and not paged
            String l = category==Category.Time? "  eventdate desc, ":"";
            // Pages are 1-based. Example: pageIndex 3 with pageCount 20 gives limit 20 offset 40.
            // Category.Time pages get no limit at all.
            timeSql = timeSql + " and category = " + category + keyword
                    + " order by nIstop desc," + front + l + orderDate + (category==Category.Time?"":(" limit " + pageCount + " offset " + (pageIndex - 1)
                    * pageCount));
            return timeSql;
        } else {
            // The highlighted list keeps rows that are best, have a topic, are pinned, or whose
            // sid is in topSids. topSids is a comma list inserted as is. Category, level and date
            // filters do not apply here.
            return sql + " AND (isbest =1 OR topicid > 0 OR istop = 1 OR sid in ("+topSids + "))" +
                    keyword + " order by nIstop desc, "+front+   orderDate  + " limit " + pageCount + " offset " + (pageIndex - 1)* pageCount;
        }
    }
    /**
     * Returns one page of post JSON strings enriched for display. Each post gets an optional
     * "workorder" label, up to five latest comments under commentStr, and, unless relationstatus
     * is 1, its linked posts joined by ━ under linklist. On an exception the stack trace is
     * printed and the rows built so far are returned.
     */
    public static List<String> selectStatuses(Activity a, int category, String keyword, int pageIndex, int pageCount,int tid, int topicid ,int isbest,int loadOrderType, String topSids, String beginDate, String endDate,
                                              Category.TopStatus isTop, Category.LevelStatus level, int style,List<Integer> rid,int filter_fn_type) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = getStatusesSQL(1,category, keyword, pageIndex, pageCount,tid,topicid,isbest,loadOrderType, topSids, beginDate, endDate,isTop,level,style, rid,filter_fn_type);
            Cursor cursor = db.rawQuery(sql, new String[] {});
            // sysdata "workids_<tid>" holds a comma list of post ids. A post's position in it
            // becomes the label number. Example: "7,3,9" labels post 3 as 作业2.
            List<Integer> workIds = StringUtils.parseStringBySignToIntList(getValue(a,"workids_"+tid),",");

            while (cursor.moveToNext()) {
                // Columns are read by position, matching the selectSql 1 order in getStatusesSQL:
                // 0 json, 1 sid, 5 relationstatus.
                String json = cursor.getString(0);
                int stid = cursor.getInt(1);
                int relationstatus = cursor.getInt(5);
                JSON temp = Serializer.DeserializeObject(json);
                int workIndex = workIds.indexOf(stid);
                if(workIndex>-1){
                    temp.setValue("workorder","作业"+(workIndex+1));
                }
                // Comments come from the same open handle, so the query runs before closeDB in the
                // finally block.
                List<JSON> listJ = getCommentDataListStr(db, stid,temp);
                temp.addList("commentStr", listJ);

                // relationstatus 1 skips the link lookup for this post.
                boolean b = relationstatus == 1;
                if (!b) {
                    String linkList = getLinkDataListStr(db, stid);
                    if (linkList != "") {
                        temp.addString("linklist", linkList);
                    }
                }
                list.add(temp.getJsonObject().toString());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return list;
    }


    /**
     * Collects the JSON of posts linked to sid with relationtype 0 in either direction, newest
     * first, and joins them with ━.
     */
    private static String getLinkDataListStr(SQLiteDatabase db, int sid) {
        String sql = " select group_concat(sid) sid from( " +
                " select relationsid  as sid from link where relationtype=0 and  hostsid=" + sid +
                " union select hostsid as sid from link  where  relationtype=0 and relationsid=" + sid + ") ";
        // The aggregate query always returns exactly one row, so sql becomes the comma list of
        // linked sids. With no links group_concat yields NULL, the IN list becomes "null", and the
        // second query matches nothing.
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            sql = cursor.getString(0);
        }
        cursor.close();
        // sql now holds the sids from the first query rather than SQL text. The name is reused.
        String sql1 = " SELECT json  FROM statuses where sid in(" + sql + ") order by  adddate desc  ";

        Cursor cursor1 = db.rawQuery(sql1, new String[]{});
        List<String> list = new ArrayList<String>();
        while (cursor1.moveToNext()) {
            list.add(cursor1.getString(0));
        }
        cursor1.close();
        return StringUtils.join("━", list);
    }

    /**
     * Returns up to five newest replies to sid as small JSONs of sid, content and member. content
     * is built as an optional "[sext1]" marker when the reply has images, then the author's
     * truename, a full-width colon and a newline, then the reply text.
     */
    private static List<JSON> getCommentDataListStr(SQLiteDatabase db, int sid, JSON attach) {
        String sql = " SELECT json,sid FROM statuses WHERE pid='" + sid+"'";
        // "limit 0,5" is SQLite's offset,count form: skip none and take five.
        Cursor cursor = db.rawQuery(sql + " order by adddate desc limit 0,5", new String[] {});
        List<JSON> list = new ArrayList<JSON>();
        while (cursor.moveToNext()) {
            JSON temp = Serializer.DeserializeObject(cursor.getString(cursor.getColumnIndex("json")));
            int stid= temp.getInt("sid");
            String prefix = "";
            String imgsrc="";
            // The marker is added only when the images field exists and is a non-empty string.
            if(temp.ContainsKey("images") && ((imgsrc=temp.getString("images"))!=null && !imgsrc.isEmpty())){
                   prefix = "[sext1]";
            }
            String content = temp.getString("content");
            // For posts whose topicid is not TOPIC_LEARNTASK, all whitespace is removed from the
            // reply text, for example "a b\nc" becomes "abc". Learn-task replies keep their line
            // breaks.
            if(attach.getInt("topicid")!=Constants.TOPIC_LEARNTASK) {
                content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
            }

            JSON member = temp.getJSON("member");
            String name = member.getString("truename");
            content = prefix + name + "："+"\n" + content;
            JSON jo = new JSON();
            jo.addInt("sid",stid);
            jo.addString("content",content);
            jo.setValue("member", member.getJsonObject());
            list.add(jo);
        }
        cursor.close();
        return list;
    }

    /**
     * Public wrapper that opens its own handle. It releases it with closeDB(), which does not
     * check for an open transaction.
     */
    public static List<JSON> getCommentDataListStr(Context con,int sid,JSON attach){
        SQLiteDatabase db = getDB(con);
        List<JSON> list = getCommentDataListStr(db,sid,attach);
        closeDB();
        return list;
    }

    /**
     * Deletes cached replies of the given parent posts that the caller's current id list no longer
     * contains. Example: parent 10 with cached replies 11, 12 and 13 and statusesIDs [11, 13]
     * deletes 12. If either list is empty, nothing happens.
     */
    public static void deleteComments(Context a, List<Integer> sids, List<Integer> statusesIDs) {
        if (sids.size() == 0||statusesIDs.size()==0) {
            return;
        }

        String str = "";
        for (int i = 0; i < sids.size(); i++) {
            str += (String.valueOf(sids.get(i)));
            if (i != sids.size() - 1) {
                str += ",";
            }
        }
        SQLiteDatabase db = getDB(a);
        // sids are integers joined with commas, for example [10, 20] becomes "10,20".
        String sql = "select sid from statuses where pid in("+str+")";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<Integer> list = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int stid = cursor.getInt(cursor.getColumnIndex("sid"));
            list.add(stid);
        }
        cursor.close();

        List<Integer> toDelete = new ArrayList<>();
        for(Integer id : list){
            int indexFound = statusesIDs.indexOf(id);  // 未找到则返回-1
            if(-1==indexFound){
                toDelete.add(id);
            }
        }

        // condition is empty when every cached reply is still current. The delete is then skipped
        // and a failed delete is ignored.
        String condition = "";
        for(int i =0;i<toDelete.size();i++){
            condition += (String.valueOf(toDelete.get(i)));
            if (i != toDelete.size() - 1) {
                condition += ",";
            }
        }
        if(!condition.isEmpty()) {
            String sqlDelete = "delete  from  statuses where sid  in (" + condition + ")";
            try {
                db.execSQL(sqlDelete);
            } catch (SQLException ex) {
            }
        }

        closeDB(db);
    }
    /**
     * True when at least one cached post has this sid. The loop only flags that a row exists.
     */
    public static boolean existLocalStatusByID(Context con, int id){
        boolean exist = false;
        SQLiteDatabase db = getDB(con);
        String sql = "select sid from statuses where sid = " + id;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
          exist = true;
        }
        cursor.close();
        closeDB(db);
        return exist;
    }

    /**
     * Returns one page of reports for the team with eventdate no later than now, newest first.
     * departId -2 limits it to people the current member follows, -1 applies no person filter, and
     * any other value limits it to members of that department. An empty filter list returns an
     * empty page.
     */
    public static List<String> selectReport(Activity a, int uid, String keyword, int pageIndex,int pageCount, int tid, int departId) {
        List<String> list = new ArrayList<String>();
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            // The current time is the upper bound, so reports dated in the future are left out.
            String sql_base = " SELECT json,id FROM report WHERE tid='" + tid + "' AND eventdate <= '"
                        + System.currentTimeMillis() + "' ";
            String conditionSql = "";
            // Both filters read the current member's tid and uid from UsersInfoUtil, so a member
            // must already be loaded.
            if(departId==-2){
                
                List<Integer> att_list = getAttention(db, getUsersInfoUtil().getMember().tid,
                        getUsersInfoUtil().getMember().uid);
                if(att_list.size()==0){
                    return list;
                }
                // 筛选关注人员
                conditionSql += " and uid in (";
                for(int i = 0; i < att_list.size(); i++){
                    if(i!=att_list.size()-1){
                        conditionSql += "'"+att_list.get(i)+"',";
                    }else{
                        conditionSql += "'"+att_list.get(i)+"') ";
                    }
                }
                
            }else if(departId!=-1){
                // 筛选部门
                List<JSON> list_depart = DbHelper.getTeamMember(db, getUsersInfoUtil().getMember().tid,
                        getUsersInfoUtil().getMember().uid, departId);
                // Returning inside try still reaches finally, which closes the handle and releases
                // the lock.
                if (list_depart.size() == 0) {
                    return list;
                }
                
                conditionSql += " and uid in (";
                for(int i = 0; i < list_depart.size(); i++){
                    if(i!=list_depart.size()-1){
                        conditionSql += "'"+list_depart.get(i).getString("uid")+"',";
                    }else{
                        conditionSql += "'"+list_depart.get(i).getString("uid")+"') ";
                    }
                }
            }
            
            // 按关键字查询
            String keywordsql = StringUtils.IsNullOrEmpty(keyword) ? "" : " and json like '%" + keyword.replace("'", "''") + "%' ";
            
            
            // Same 1-based paging as posts. Example: pageIndex 2 and pageCount 10 give offset 10.
            // id desc breaks ties between reports with the same eventdate.
            Cursor cursor = db.rawQuery(sql_base + conditionSql + keywordsql + " order by eventdate desc,id desc limit " + pageCount
                    + " offset " + (pageIndex - 1) * pageCount, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(json);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        
        return list;
    }

    /**
     * Returns only the sids of one page, in display order, using the same query as selectStatuses
     * with the short column list.
     */
    public static List<Integer> selectStatusesSid(Activity a, int category, String keyword, int pageIndex, int pageCount,int tid, int topicid, int isbest,int loadOrderType, String topSids, String beginDate, String endDate,
                                                  Category.TopStatus isTop, Category.LevelStatus level,int style, List<Integer> rid,int fn_type) {
        List<Integer> list = new ArrayList<Integer>();
        SQLiteDatabase db = getDB(a);
        try {
           String sql = getStatusesSQL(0, category, keyword, pageIndex, pageCount, tid, topicid, isbest, loadOrderType, topSids, beginDate, endDate, isTop, level,style, rid,fn_type);
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(cursor.getColumnIndex("sid")));
            }
            cursor.close();
        } finally {
            closeDB(db);
        }
        return list;
    }
    
    
    /**
     * With topicid 0 the post is deleted only if its topicid is below 6. Otherwise it is deleted
     * only if the topic matches, so a row whose topic disagrees is kept.
     */
    public static void deleteStatuses(Activity a, int sid,int topicid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            if(topicid==0){
                db.delete("statuses", "sid=? and topicid < 6", new String[] { String.valueOf(sid) });
            }else{
                db.delete("statuses", "sid=? and topicid = ?", new String[] { String.valueOf(sid),String.valueOf(topicid) });
            }
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        
    }
    /**
     * Deletes this id from posts, reports and schedules in three separate statements.
     */
    public static void deleteStatuses(Activity a, int sid) {
        System.out.println("deleteStatuses id=" + sid);
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("statuses", "sid=?", new String[] { String.valueOf(sid) });

            db.delete("report", "id=?", new String[] { String.valueOf(sid) });
            db.delete("schedule", "id=?", new String[] { String.valueOf(sid) });

        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }

    }
    /**
     * Loads the draft stored under savekey. When there is none, an empty Draft is returned.
     */
    public static Draft selectDraft(Context con,String savekey) {
        Draft draft = new Draft();
        SQLiteDatabase db = getDB(con);
        try {
            String sql = " SELECT text,pic,time FROM draft WHERE savekey = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { savekey });
            if (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String picinfo = cursor.getString(cursor.getColumnIndex("pic"));
                draft.text = text;
                // split(",") on an empty string yields one empty element, so a draft saved without
                // pictures gives picList a single "".
                String[] pics = picinfo.split(",");
                for (int i = 0; i < pics.length; i++) {
                    draft.picList.add(pics[i]);
                }
            }
            cursor.close();
        } finally {
            closeDB(db);
        }
        return draft;
    }

    /**
     * Keeps one draft per savekey by deleting before inserting, with category fixed at 0 and no
     * time. It returns true even when the write failed and only a stack trace was printed.
     */
    public static boolean insertOrUpdateDraft(Context con,String savekey,String text,List<String> piclist){
        String picinfo = StringUtils.join(",", piclist);

        SQLiteDatabase db = getDB(con);
        try {
            // Stored pictures are a comma-joined string. selectDraft splits them again, so a path
            // containing a comma would come back as two entries.
            db.delete("draft", "savekey=?", new String[]{savekey});
            ContentValues values = new ContentValues();
            values.put("category", 0);
            values.put("text", text);
            values.put("savekey", savekey);
            values.put("pic", picinfo);
            db.insert("draft", null, values);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
        closeDB(db);}

        return true;
    }
    /**
     * Category-keyed draft: pictures are joined with commas, for example [a, b] becomes "a,b", and
     * one draft is kept per category. savekey takes its column default of ''.
     */
    public static boolean insertOrUpdateDraft(Activity a, String text, int category, List<String> list,String time) {
        String pics = "";
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                pics += (list.get(i) + ",");
            } else {
                pics += list.get(i);
            }
            
        }
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            // Deleting by category also removes any savekey-based draft that shares the category,
            // such as category 0.
            db.delete("draft", "category=?", new String[] { String.valueOf(category) });
            
            ContentValues values = new ContentValues();
            values.put("category", category);
            values.put("text", text);
            values.put("pic", pics);
            values.put("time", time);
            db.insert("draft", null, values);
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    
    /**
     * A null or empty savekey returns at once, so category drafts, whose savekey is '', are never
     * removed here.
     */
    public static void deleteDraft(Activity a, String savekey) {
        if(StringUtils.IsNullOrEmpty(savekey)){
            return;
        }
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("draft", "savekey=?", new String[] { savekey });
        } finally {
            closeDB(db);
        }
    }
    /**
     * Removes the drafts saved under this category, including savekey-based ones stored with
     * category 0 when 0 is passed.
     */
    public static void deleteDraft(Activity a, int category) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("draft", "category=?", new String[] { String.valueOf(category) });
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Same as the savekey loader, plus the saved time. An absent draft returns an empty Draft.
     */
    public static Draft selectDraft(Activity a, int category) {
        Draft draft = new Draft();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = " SELECT text,pic,time FROM draft WHERE category = '" + category+"'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            if (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String picinfo = cursor.getString(cursor.getColumnIndex("pic"));
                draft.text = text;
                String[] pics = picinfo.split(",");
                for (int i = 0; i < pics.length; i++) {
                    draft.picList.add(pics[i]);
                }
                draft.time = cursor.getString(cursor.getColumnIndex("time"));
            }
            cursor.close();
        } finally {
            closeDB(db);
        }
        
        return draft;
    }

    
    /**
     * Replaces the cached login: the table is emptied, then one row is inserted under the fixed id
     * with the values as given. The call always returns true.
     */
    public static boolean insertOrUpdateUser(Activity a, String username, String password, String tid, String mid,
            String memberJson, String userJson) {
        SQLiteDatabase db = getDB(a);
        try {
            // Emptying the table first keeps the single-row rule that every id-filtered query here
            // relies on.
            db.delete("users", "", new String[] {});
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("username", username);
            values.put("password", password);
            values.put("tid", tid);
            values.put("mid", mid);
            values.put("memberJson", memberJson);
            values.put("userJson", userJson);
          
            db.insert("users", null, values);
        } finally {
            closeDB(db);
        }
        return true;
    }

    /**
     * Detaches the user from the current team and member (tid and mid -1, empty memberJson) while
     * keeping the login fields.
     */
    public static boolean clearMemberInfo(Context con){
        SQLiteDatabase db = getDB(con);
        try {
            ContentValues values = new ContentValues();
            values.put("tid", -1);
            values.put("mid", -1);
            values.put("memberJson", "");
            db.update("users", values, "id = ?", new String[] { id });
        } finally {
            closeDB(db);
        }
        return true;
    }

    /**
     * Overwrites the stored password of the single user row. If there is no row, nothing changes
     * and true is still returned.
     */
    public static boolean updatePassword(Activity a, String password) {
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("password", password);
            db.update("users", values, "id = ?", new String[] { id });
        } finally {
            closeDB(db);
        }
        return true;
    }
    /**
     * Stores a sysdata setting, keeping one row per key by deleting before inserting. value is NOT
     * NULL, so a null value makes the insert fail, and insert reports that by returning -1 rather
     * than throwing.
     */
    public static void setValue(Context a, String key, String value) {
        SQLiteDatabase db = getDB(a);
        try {

            // The delete and insert are not in a transaction. If the insert fails, the old value
            // is already gone.
            db.delete("sysdata", "key=?", new String[] { key });
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            db.insert("sysdata", null, values);
        }catch (Exception e) {
            LogUtils.e("setValue", e.toString());
        }
        finally {
            closeDB(db);
        }
    }
    public static String getValue(Context a, String key) {
        return getValue(a,key,"");
    }
    /**
     * Returns the stored setting, or defaultValue when the key is absent or the query throws.
     */
    public static String getValue(Context a, String key, String defaultValue) {
        SQLiteDatabase db = getDB(a);
        String value = defaultValue;
        try {
            String sql = "SELECT value FROM sysdata WHERE key = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { key });
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
             cursor.close();
        } catch (Exception e) {
            LogUtils.e("getValue", e.toString());
        } finally {
            closeDB(db);
        }

        return value;
    }

    /**
     * Switches the user's current team: updates the user row, replaces the uidTidMid row for the
     * current uid and this tid, and passes the same values to BuMenInfoDbHelper.insertBuMenInfo.
     */
    public static boolean updateTidMid(Activity a, String tid, String mid, String memberJson) {
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("tid", tid);
            values.put("mid", mid);
            values.put("memberJson", memberJson);
            db.update("users", values, "id = ?", new String[] { id });
            
            // The uid comes from UsersInfoUtil, so a user must already be loaded when this is
            // called.
            db.delete("uidTidMid", "uid=? and tid=?", new String[]{String.valueOf(getUsersInfoUtil().getUserInfo().uid),tid});
            ContentValues values1 = new ContentValues();
            values1.put("uid", String.valueOf(getUsersInfoUtil().getUserInfo().uid));
            values1.put("tid", tid);
            values1.put("mid", mid);
            values1.put("memberJson", memberJson);
            db.insert("uidTidMid", null, values1);

            // Called while this method's own handle is still open.
            BuMenInfoDbHelper.insertBuMenInfo(tid, mid, memberJson);
        } finally {
            closeDB(db);
        }
        return true;
    }
    
    /**
     * Returns team.deplist from the memberJson of the uidTidMid row whose tid matches and whose
     * mid equals the uid argument. An empty array is returned when there is no row or parsing
     * fails.
     */
    public static JSONArray getDepListJosn(Context con,int uid,int tid) {
        SQLiteDatabase db = getDB(con);
        JSONArray list = new JSONArray();
        try {
            String sql = "SELECT memberJson FROM uidTidMid WHERE tid = '" + tid + "' AND mid = '" + uid + "'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            if (cursor.moveToNext()) {
                String memberJosn = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSONObject team = JSONObject.parseObject(memberJosn).getJSONObject("team");
                // fastjson's getJSONArray returns null for a missing key, so a team object without
                // deplist makes this method return null.
                list = team.getJSONArray("deplist");
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        }
        finally {
            closeDB(db);
        }
        return list;
    }

    /**
     * Returns [mid, memberJson] saved for this user and team, or an empty list when there is none.
     */
    public static List<String> selectUidTidMid(Context a, String uid, String tid) {
        List<String> list = new ArrayList<String>();
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT mid,memberJson FROM uidTidMid WHERE uid = ? and tid= ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { uid,tid });
            if (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("mid")));
                list.add(cursor.getString(cursor.getColumnIndex("memberJson")));
            }
            
            cursor.close();
        }  finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }
    /**
     * Overwrites the user JSON of the single user row.
     */
    public static boolean updateUserJson(Activity a, String userJson) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("userJson", userJson);
            db.update("users", values, "id = ?", new String[] { id });
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Marks the user as outside any team by setting tid to "-1". mid and memberJson are left as
     * they are.
     */
    public static boolean updateUserQuitTeam(Activity a) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("tid", "-1");
            db.update("users", values, "id = ?", new String[]{id});
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Overwrites memberJson of the single user row as given.
     */
    public static boolean updateMemberJson(Activity a, String memberJson) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("memberJson", memberJson);
            db.update("users", values, "id = ?", new String[] { id });
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Read-modify-write of memberJson: sets team.cfg_vipteam and writes the JSON back. With no
     * user row nothing changes, and failures are logged while true is still returned.
     */
    public static boolean updateVipTeam(Activity a, int vipteam) {
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("team");
                team.setValue("cfg_vipteam", vipteam);
                member.setValue("team", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }
            
            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;
    }

    /**
     * Same read-modify-write for any key inside memberJson.team.
     */
    public static boolean updateTeamInMember(Context a, String key, Object value){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("team");
                team.setValue(key, value);
                member.setValue("team", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;

    }
    /**
     * Sets team.cfg_joincheck inside memberJson in the same way.
     */
    public static boolean updateJoinCheck(Context a, int stat){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("team");
                team.setValue("cfg_joincheck", stat);
                member.setValue("team", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;
    }
    /**
     * Sets team.cfg_overtteamnumber inside memberJson in the same way.
     */
    public static boolean updateTeamOvertNumber(Activity a, int stat){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("team");
                team.setValue("cfg_overtteamnumber", stat);
                member.setValue("team", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;
    }

    /**
     * Sets a teamsetting key in the user row's memberJson and in the uidTidMid memberJson for tid,
     * so both copies agree.
     */
    public static boolean updateTeamTeamSetting (Context a, int tid, String key, Object value){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("teamsetting");
                team.setValue(key, value);
                member.setValue("teamsetting", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();

            // Only the first uidTidMid row with this tid is read and modified.
            String sql1 = "SELECT memberJson FROM uidTidMid WHERE tid = ? ";
            Cursor cursor1 = db.rawQuery(sql1, new String[] { String.valueOf(tid) });
            if (cursor1.moveToNext()) {
                String memberJson = cursor1.getString(cursor1.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("teamsetting");
                team.setValue(key, value);
                member.setValue("teamsetting", team.getJsonObject());
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                // The update matches every uidTidMid row with this tid, and each receives the JSON
                // built from that first row.
                db.update("uidTidMid", values, "tid = ?", new String[] { String.valueOf(tid) });
            }

            cursor1.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;

    }

    /**
     * Writes displaybanner and banners into team.banner of the stored memberJson, then writes the
     * JSON back.
     */
    public static boolean updateBannerData(Context con, String banner, int display){
        SQLiteDatabase db = getDB(con);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                JSON team = member.getJSON("team");
                JSON banners = team.getJSON("banner");
                banners.setValue("displaybanner", display);
                banners.setValue("banners", banner);

                team.setValue("banner", banners.getJsonObject());
                member.setValue("team", team.getJsonObject());

                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();

        } catch (Exception e){
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;
    }
    /**
     * Sets role at the top level of memberJson.
     */
    public static boolean updateRole(Context a, int role){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                member.setValue("role", role);
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        } finally {
            closeDB(db);
        }
        return true;
    }
    /**
     * Sets did in memberJson of the user row and of the first uidTidMid row for tid. This is the
     * only update here that returns false when an exception is caught.
     */
    public static boolean updateDid(Context a, String departmentId, int tid){
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                member.setValue("did", departmentId);
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("users", values, "id = ?", new String[] { id });
            }

            cursor.close();

            String sql1 = "SELECT memberJson FROM uidTidMid WHERE tid = ? ";
            Cursor cursor1 = db.rawQuery(sql1, new String[] { String.valueOf(tid) });
            if (cursor1.moveToNext()) {
                String memberJson = cursor1.getString(cursor1.getColumnIndex("memberJson"));
                JSON member = Serializer.DeserializeObject(memberJson);
                member.setValue("did", departmentId);
                memberJson = member.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("memberJson", memberJson);
                db.update("uidTidMid", values, "tid = ?", new String[] { String.valueOf(tid) });
            }

            cursor1.close();
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
            // Returning here still runs finally, so the handle is closed.
            return false;
        } finally {
            closeDB(db);
        }
        return true;
    }

    /**
     * Returns the single user row as a fixed-order list: username, password, tid, mid, memberJson,
     * userJson, vipteam as text. Callers index by position. An empty list means no user is stored.
     */
    public static List<String> selectUser(Context a) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT username,password,tid,mid,memberJson,userJson ,vipteam FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String tid = cursor.getString(cursor.getColumnIndex("tid"));
                String mid = cursor.getString(cursor.getColumnIndex("mid"));
                String memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                String userJson = cursor.getString(cursor.getColumnIndex("userJson"));
                int vipteam = cursor.getInt(cursor.getColumnIndex("vipteam"));
                list.add(username);
                list.add(password);
                list.add(tid);
                list.add(mid);
                list.add(memberJson);
                list.add(userJson);
                list.add(""+vipteam);
            }
            
            cursor.close();
        } finally {
            closeDB(db);
        }
        return list;
    }

    /**
     * Sets one key in the stored userJson and writes it back. Any exception is ignored silently.
     */
    public static void updateUser(Context c, String key, Object value) {
        SQLiteDatabase db = getDB(c);
        try {

            String sql = "SELECT userJson  FROM users WHERE id = ? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            if (cursor.moveToNext()) {
                String json = cursor.getString(0);
                JSON j = Serializer.DeserializeObject(json);
                j.setValue(key, value);
                String userjson = j.getJsonObject().toString();
                ContentValues values = new ContentValues();
                values.put("userJson", userjson);
                db.update("users", values, "id = ?", new String[] { id });

            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            closeDB(db);
        }
    }





    /**
     * Removes the single user row under the fixed id.
     */
    public static void deleteUser(Activity a) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("users", "id=?", new String[] { id });
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        
    }
    
    
    /**
     * Text-replaces from with to in both memberJson and userJson of the user row.
     */
    public static void updateUserAvastar(Activity a, String from, String to) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT memberJson,userJson FROM users WHERE id =? ";
            Cursor cursor = db.rawQuery(sql, new String[] { id });
            String userJson = "";
            String memberJson = "";
            while (cursor.moveToNext()) {
                memberJson = cursor.getString(cursor.getColumnIndex("memberJson"));
                userJson = cursor.getString(cursor.getColumnIndex("userJson"));
            }
            // An empty userJson, which is also the value when no row exists, skips the update.
            if (!userJson.equals("")) {
                memberJson = memberJson.replace(from, to);
                userJson = userJson.replace(from, to);
                ContentValues values = new ContentValues();

                values.put("memberJson", memberJson);
                values.put("userJson", userJson);

                db.update("users", values, "id = ?", new String[] { id });
            }
            cursor.close();

        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    
    /**
     * Adds a url-to-path cache entry under a random UUID, stamped with the current time that
     * deleteImg uses to keep the newest rows. Nothing stops two rows for the same url.
     */
    public static boolean insertImg(Activity a, String key, String value) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            // A random id lets deleteImg address individual rows even when urls repeat.
            values.put("id", UUID.randomUUID().toString());
            values.put("url", key);
            values.put("path", value);
            values.put("adddate", System.currentTimeMillis());
            db.insert("img", null, values);

        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    
    /**
     * Returns the cached path for url, or null when it is absent. If several rows share the url,
     * the first one returned by the query wins.
     */
    public static String selectImgByUrl(Activity a, String url) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        String path = null;
        try {
            Cursor cursor = db.rawQuery("SELECT path FROM img WHERE url =?", new String[] { url });
            if (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            cursor.close();
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return path;
    }

    
    /**
     * Points every row with this url at a new path. url is written back unchanged.
     */
    public static boolean updateImg(Activity a, String key, String value) {
        SQLiteDatabase db = getDB(a);
        try {
            ContentValues values = new ContentValues();
            values.put("url", key);
            values.put("path", value);
            db.update("img", values, "url = ?", new String[] { key });

        } finally {
            closeDB(db);
        }
        return true;
    }
    
    /**
     * Caches a list of member JSONs under the given viewer uid and team, replacing each member by
     * mid. The caller owns db and any transaction.
     */
    public static boolean insertTeamMember(SQLiteDatabase db,int tid, int uid, List<JSON> list) {        
        int count = list.size();
        if(count==0){
            return true;
        }
        for(int i=0; i<count; i++) {
            insertTeamMember2(db,tid,uid,list.get(i));
        }
        
        return true;
    }
    /**
     * role, departmentid as did, truename and the raw modifydate are copied out of the JSON into
     * columns for filtering and sorting. The full JSON is kept as well.
     */
    private static void insertTeamMember2(SQLiteDatabase db, int tid, int uid, JSON m){
        int mid = m.getInt("mid");
        // The delete on (uid, tid, mid) before the insert keeps one row per member for each viewer
        // and team.
        db.delete("teammember", "uid = '" + uid + "' AND tid = '" + tid + "' AND mid = '" + mid + "'", new String[] {});
        ContentValues values = new ContentValues();
        
        values.put("mid", mid);
        values.put("uid", uid);
        values.put("tid", tid);
        values.put("role", m.getInt("role"));
        values.put("did", m.getInt("departmentid"));
        values.put("truename", m.getString("truename"));
        values.put("json", m.getJsonObject().toString());
        values.put("modifydate", m.getLong("modifydate"));
        db.insert("teammember", null, values);
    }
    /**
     * Deletes this viewer's cached members of the team whose mid is not in the list. Example: mids
     * 3 and 5 give "mid not in(3,5)".
     */
    public static void deleteTeamMemberNotIn(SQLiteDatabase db,List<JSON> list, int tid, int uid) {
        lock.writeLock().lock();
        try {
            String s_in = "";
            int i = 0;
            int count = list.size();
            for (i = 0; i < count; i++) {
                JSON j = list.get(i);
                int mid = j.getInt("mid");
                s_in += (i == 0 ? String.valueOf(mid) : ("," + String.valueOf(mid)));
               
            }
            // SQLite accepts an empty list after IN, and "NOT IN ()" is true, so an empty list
            // deletes every cached member of that viewer and team.
            db.delete("teammember", "uid = '" + uid + "' AND tid = '" + tid + "' AND mid not in(" + s_in+")", new String[] {});
        } finally {
            lock.writeLock().unlock();
        }

    }
    
    /**
     * Removes the member with this mid from every viewer and team it is cached under.
     */
    public static void deleteTeamMember(Activity a, int mid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("teammember", "mid = '" + mid + "'", new String[] {});
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Returns the comma-joined mids from the list that have no cached row with the same uid, mid
     * and exact modifydate, meaning members that are missing or changed. Example: members 3
     * (current) and 5 (changed) give "5".
     */
    public static String isHaveMember(SQLiteDatabase db,List<JSON> list,int uid){
        lock.writeLock().lock();
        String ret = "";
        int mid = 0;
        try {
           int count = list.size();
            for (int i = 0; i < count; i++) {
                JSON j = list.get(i);
                mid = j.getInt("mid");
                // Matches on uid and mid but not tid, so a current copy cached under another team
                // also counts as present.
                Cursor cursor = db.rawQuery("SELECT mid FROM teammember WHERE uid = '" + uid+"' AND mid = "+mid +" AND modifydate = "+j.getLong("modifydate"), new String[] {});
                if (!cursor.moveToNext()) {
                    ret += (ret.equals("") ? String.valueOf(mid) : ("," + String.valueOf(mid)));
                }
                cursor.close();
            }
        } finally {
            lock.writeLock().unlock();
        }
        return ret;
    }
    /**
     * Returns the uids in the team that have anything on the date: a schedule covering it, a
     * sign-in on it, or a report on it. UNION removes duplicates.
     */
    public static List<Integer> getHaveDataTeamMember(SQLiteDatabase db, int tid, int uid, Date date) {
        List<Integer> list_uid = new ArrayList<Integer>();
        long l_date = date.getTime();
        // A schedule covers the date if sdate equals it, or if the whole days since sdate fall in
        // 0 to duration-1. Example: duration 3 starting day D covers D+2, since 2 × 86400000 ms
        // divided by 3600, 24 and 1000 gives 2.
        String sql = " SELECT distinct uid FROM schedule WHERE tid = '" + tid + "' AND (sdate = "+l_date+" OR (duration>0 AND (("+l_date+" - sdate)/3600/24/1000) BETWEEN 0 AND (duration-1))) " +
                " UNION " +
                " SELECT distinct uid FROM signin WHERE tid = '" + tid + "' AND eventdate = " + date.getTime() +
                " UNION " +
                " SELECT distinct uid FROM report WHERE tid = '" + tid + "' AND eventdate = " + date.getTime();
        lock.writeLock().lock();
        try {
            
            Cursor cursor0 = db.rawQuery(sql, new String[] {});
            while (cursor0.moveToNext()) {
                list_uid.add(Integer.parseInt(cursor0.getString(cursor0.getColumnIndex("uid"))));
            }
            cursor0.close();
            
        } finally {
            lock.writeLock().unlock();
        }
        return list_uid;
        
    }
    /**
     * Returns this viewer's cached members of the team, ordered by role descending and then
     * truename with Android's locale-aware LOCALIZED collation. A negative did returns all
     * departments.
     */
    public static List<JSON> getTeamMember(SQLiteDatabase db,int tid,int uid,int did){
        List<JSON> list = new ArrayList<JSON>();
        String sql = "SELECT json FROM teammember WHERE tid = '" + tid+"' AND uid = '"+uid+"'";
        if(did>=0){
            sql += " AND did = "+did;
        }
        // Sorting happens in SQL, so callers receive display order directly.
        sql += " order by role desc,truename COLLATE LOCALIZED";
        lock.writeLock().lock();
        try {
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
            }
            cursor.close();
        } finally {
            lock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Returns members of department did according to teamDepartRelation instead of teammember.did,
     * joined on mid, in the same order as getTeamMember.
     */
    public static List<JSON> getTeamMemberByRelation(SQLiteDatabase db, int tid, int uid, int did)
    {
        List<JSON> list = new ArrayList<JSON>();
        String sql = "SELECT json FROM teammember tm,teamDepartRelation tr WHERE tr.did = '" + did+"' and tr.tid = '" + tid+"' AND tr.uid = '"+uid+"' and tm.mid=tr.mid";
        sql += " order by role desc,truename COLLATE LOCALIZED";
        lock.writeLock().lock();
        try {
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
            }
            cursor.close();
        } finally {
            lock.writeLock().unlock();
        }
        return list;
    }
    /**
     * Caches report JSONs for the team, replacing each by its sid. The caller owns db.
     */
    public static boolean insertReport(SQLiteDatabase db,int tid,List<JSON> list) {
        if(list.size()==0){
            return true;
        }
        for(JSON j : list) {
            insertReport2(db,tid,j);
        }
        return true;
    }
    /**
     * Stores modifydate and eventdate as epoch milliseconds and membermodifydate raw. These are
     * the forms selectHasReport and isHaveReport compare against.
     */
    private static void insertReport2(SQLiteDatabase db, int tid, JSON j){
        int sid = j.getInt("sid");
        db.delete("report", "id = '" + sid + "'", new String[] {});
        Date modifydate =DateUtil.formatUtcDate(j.getString("modifydate"));
        Date eventdate = DateUtil.formatUtcDate(j.getString("eventdate"));
        j.getLong("membermodifydate");
        ContentValues values = new ContentValues();
        values.put("id", sid);
        values.put("uid", j.getInt("uid"));
        values.put("tid", tid);
        values.put("eventdate", eventdate.getTime());
        values.put("modifydate", modifydate.getTime());

        values.put("json", j.getJsonObject().toString());
        values.put("membermodifydate", j.getLong("membermodifydate"));
        db.insert("report", null, values);
    }
    /**
     * Deletes the team's reports for that eventdate that are not in the list. As with members, an
     * empty list gives "not in()" and removes every report of that day.
     */
    public static void deleteReportNotIn(SQLiteDatabase db,List<JSON> list, int tid,Date date) {
        String s_in = "";
        int i = 0;
        int count = list.size();
        for(i=0;i<count;i++) {
            JSON j = list.get(i);
            int id = j.getInt("sid");
            s_in += (i==0 ? String.valueOf(id) : ("," + String.valueOf(id)));
            
        }
        
        lock.writeLock().lock();
        try {
            db.delete("report", "tid = '" + tid+"' AND eventdate="+date.getTime()+" AND id not in(" + s_in+")", new String[] {});
        }finally {
            lock.writeLock().unlock();
        }

    }
    
    /**
     * Returns the comma-joined ids of reports with no cached row at the same modifydate (seconds ×
     * 1000) and membermodifydate, meaning reports that are missing or stale.
     */
    public static String isHaveReport(SQLiteDatabase db, List<JSON> list){             
        int count = list.size();
        lock.writeLock().lock();
        String ret = "";
        int id = 0;
        try{        
            for (int i = 0; i < count; i++) {
                JSON j = list.get(i);
                id = j.getInt("sid");
                // The multiplication by 1000 matches the milliseconds stored by insertReport2, for
                // example 1234 gives 1234000.
                Cursor cursor = db.rawQuery("SELECT id FROM report WHERE id = '" + id+"' AND modifydate = "+(j.getLong("modifydate")*1000)+"  and membermodifydate="+j.getLong("membermodifydate"), new String[] {});
                if (!cursor.moveToNext()) {
                    ret += (ret.equals("") ? String.valueOf(id) : ("," + String.valueOf(id)));
                }
                cursor.close();
            }
        }finally {
            lock.writeLock().unlock();
        }
        return ret;        
    }
    
    /**
     * Returns the team's reports whose eventdate equals the date exactly, ordered by id.
     */
    public static List<JSON> getReportJsonList(SQLiteDatabase db,int tid,Date date,int did) { 
        List<JSON> list=new ArrayList<JSON>();
        lock.writeLock().lock();
        try{
            String sql = "SELECT json FROM report WHERE tid = '" + tid+"' AND eventdate = "+date.getTime();
            Cursor cursor = db.rawQuery(sql+" order by id", new String[] {});
            
            while(cursor.moveToNext()){
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
            }
            cursor.close();
        }finally {
            lock.writeLock().unlock();
        }                
        return list;        
    }
    
    /**
     * Returns the team's reports with eventdate in the inclusive range from eventdate to
     * eventdate2.
     */
    public static List<JSON> getNearReportJsonList(SQLiteDatabase db,int tid,Date eventdate, Date eventdate2) { 
        List<JSON> list=new ArrayList<JSON>();
        
        lock.writeLock().lock();
        try{
            String sql = "SELECT  json FROM report WHERE tid = " + tid+" AND eventdate  between "+eventdate.getTime()+" and "+eventdate2.getTime() + " order by id ";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            
            while(cursor.moveToNext()){
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
               
            }
            cursor.close();

        }finally {
            lock.writeLock().unlock();
        }
        return list;
    }
    
    
    /**
     * Caches schedule JSONs of type sType for the team. Entries before a failing one stay written
     * unless the caller's transaction rolls them back. Always returns true.
     */
    public static boolean insertSchedule(SQLiteDatabase db, int tid, List<JSON> list, int sType) {
        int count = list.size();
        if (count == 0) {
            return true;
        }
        // stops at the first entry that fails
        try {
            for (int i = 0; i < count; i++) {
                insertSchedule2(db, tid, list.get(i), sType);
            }
        } catch (Exception e) {
            Log.e("insertSignIn", Log.getStackTraceString(e));
        }
        return true;
    }
    
    /**
     * Replaces the schedule by _id. The owner comes from userid, sdate is parsed as a short date,
     * and modifydate is turned into milliseconds as text.
     */
    private static void insertSchedule2(SQLiteDatabase db, int tid, JSON j, int type){
        int id = j.getInt("_id");
        db.delete("schedule", "id = '" + id + "'", new String[] {});
        String modifydate = j.getString("modifydate");
        // A missing modifydate is stored as "0". Otherwise "000" is appended, for example "1234"
        // becomes "1234000", matching the form isHaveSchedule queries.
        modifydate = StringUtils.IsNullOrEmpty(modifydate) ? "0" : (modifydate + "000");
        Date sdate = DateUtil.formatShortDate(j.getString("sdate"));
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("uid", j.getInt("userid"));
        values.put("tid", tid);
        values.put("type", type);
        values.put("duration", j.getLong("duration"));
        values.put("modifydate", modifydate);
        values.put("sdate", sdate.getTime());
        values.put("json", j.getJsonObject().toString());
        db.insert("schedule", null, values);        
    }
    
    /**
     * Returns ids of the team's schedules of this type that cover the date, using the same
     * day-span rule as getHaveDataTeamMember.
     */
    public static List<String> getScheduleIDs(SQLiteDatabase db, int tid, Date date, int type) {
       List<String> list_id = new ArrayList<String>();
       long dateLong = date.getTime();
       String sql = "SELECT id FROM schedule WHERE tid = '" + tid+"' AND type = "+type+" AND (sdate="+dateLong+" OR (duration>0 AND (("+dateLong
               +" - sdate)/3600/24/1000) BETWEEN 0 AND (duration-1)))";
       lock.writeLock().lock();
       try{           
           
           Cursor cursor1 = db.rawQuery(sql, new String[] {});
           while (cursor1.moveToNext()) {
               list_id.add(cursor1.getString(cursor1.getColumnIndex("id")));
           }
           cursor1.close();
           
       } finally {
           lock.writeLock().unlock();
       }               
       
       return list_id;
    }
   
    /**
     * Returns one comma list that combines two cases: list ids whose cached copy is missing or has
     * another modifydate, and cached ids covering the date that the list no longer contains.
     * Example: list [1 changed, 2 current] with cached [2, 4] gives "1,4".
     */
    public static String isHaveSchedule(SQLiteDatabase db, List<JSON> list, int tid, Date date, int type){
        int count = list.size();
        lock.writeLock().lock();
        String ret = "";
        String id = "";
        List<String> list_new_id = new ArrayList<String>();
        try{
            for (int i = 0; i < count; i++) {
                JSON j = list.get(i);
                id = j.getString("_id");
                String modifydate = j.getString("modifydate");
                modifydate = StringUtils.IsNullOrEmpty(modifydate)? "0":(modifydate+"000");
                Cursor cursor = db.rawQuery("SELECT id FROM schedule WHERE id = '" + id+"' AND modifydate = "+modifydate+" AND type = "+type, new String[] {});
                if (!cursor.moveToNext()) {
                    ret += (ret.equals("") ? id : ("," + id));
                }
                cursor.close();
                list_new_id.add(id);
            }
        }finally {
            lock.writeLock().unlock();
        }
        
        // Runs after the lock is released. getScheduleIDs takes the lock itself.
        List<String> list_old_id = getScheduleIDs(db, tid, date, type);
        int count_old = list_old_id.size();
        // Second pass: each cached id is looked up among the ids just received. Unmatched ones are
        // appended as stale.
        for(int i = 0; i < count_old; i++){
            String id_old = list_old_id.get(i);
            boolean b_find = false;
            int count_new = list_new_id.size();
            for(int j = 0; j < count_new; j++){
                String id_new = list_new_id.get(j);
                if(id_old.equals(id_new)){
                    // A matched id is removed, so a duplicated cached id needs a second match of
                    // its own.
                    list_new_id.remove(j);
                    b_find = true;
                    break;
                }
            }
            if(!b_find){
                ret += ((ret.equals("") ? id_old : ("," + id_old)));
            }
        }
        return ret;        
    }
    
    /**
     * Returns the JSON of the team's schedules of this type that cover the date, with the same
     * span rule.
     */
    public static List<JSON> getScheduleJsonList(SQLiteDatabase db, int tid, Date date, int type){
        List<JSON> list = new ArrayList<JSON>();
        long dateLong = date.getTime();
        String sql = "SELECT json FROM schedule WHERE tid = '" + tid+"' AND type = "+type+" AND (sdate="+dateLong+" OR (duration>0 AND (("+dateLong
                +" - sdate)/3600/24/1000) BETWEEN 0 AND (duration-1)))";
        lock.writeLock().lock();
        try{                      
           
            Cursor cursor1 = db.rawQuery(sql, new String[] {});
            while (cursor1.moveToNext()) {
                String json = cursor1.getString(cursor1.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
               
            }
            cursor1.close();
            
        } finally {
            lock.writeLock().unlock();
        }               
        
        return list;
    }
    
    /**
     * id is a comma list inserted raw into IN, such as the string built by isHaveSchedule.
     */
    public static void deleteSchedules(SQLiteDatabase db,int tid,String id,int type) {
        lock.writeLock().lock();
        try {
            db.delete("schedule", "tid = '" +tid + "' AND type = "+type+" AND id in(" + id+")", new String[] {});
        } finally {
            lock.writeLock().unlock();
        }
    }
    public static void deleteSchedulesByID(Activity a, int id) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("schedule", "id = '" +id + "'", new String[] {});
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Caches sign-ins whose eventdate is parsed from each entry's check_date. Processing stops at
     * the first failure and the error is logged.
     */
    public static boolean insertSignIn(SQLiteDatabase db, int tid, List<JSON> list) {
        int count = list.size();
        if (count == 0) {
            return true;
        }
        try {
            for (int i = 0; i < count; i++) {
                Date eventdate = DateUtil.formatShortDate(list.get(i).getString("check_date"));
                insertSignIn2(db, tid, eventdate, list.get(i));
            }
        } catch (Exception e) {
            Log.e("insertSignIn", Log.getStackTraceString(e));
        }
        return true;
    }
  
    /**
     * Overload that stamps every entry with the same given date, under the lock.
     */
    public static boolean insertSignIn(SQLiteDatabase db,int tid,Date date,List<JSON> list) {
        lock.writeLock().lock();
        try {
            for(int i=0; i<list.size();i++) {
                insertSignIn2(db,tid,date,list.get(i));
            }
        } catch (Exception e) {
            Log.e("insertSignIn", Log.getStackTraceString(e));
        } finally {
            lock.writeLock().unlock();
        }
        return true;
    }
    /**
     * Replaces the sign-in by _id with the owner from userid, check_time and the date in
     * milliseconds.
     */
    private static void insertSignIn2(SQLiteDatabase db,int tid,Date date,JSON j){
        int id = j.getInt("_id");
        db.delete("signin", "id = '" + id + "'", new String[] {});
        
        ContentValues values = new ContentValues();
        values.put("id",id);
        values.put("uid", j.getInt("userid"));
        values.put("tid", tid);
        String check_time = j.getString("check_time");
        values.put("check_time", check_time);
        values.put("eventdate", date.getTime());
        values.put("json", j.getJsonObject().toString());
        db.insert("signin", null, values);
    }
    /**
     * Deletes the team's sign-ins on that date that are not in the list. An empty list removes the
     * whole day, because "NOT IN ()" is true.
     */
    public static void deleteSignInNotIn(SQLiteDatabase db,List<JSON> list, int tid,Date date) {
        String s_in = "";
        int i = 0;
        int count = list.size();
        for(i=0;i<count;i++) {
            JSON j = list.get(i);
            int id = j.getInt("_id");
            s_in += (i==0 ? String.valueOf(id) : ("," + String.valueOf(id)));
            
        }
        
        lock.writeLock().lock();
        try {
            db.delete("signin", "tid = '" + tid+"'AND eventdate="+date.getTime()+ " AND id not in("+ s_in+")", new String[] {});  
        }finally {
            lock.writeLock().unlock();
        }           
    }
    
    public static void deleteSignInByID(Activity a, int id){
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.delete("signin", "id = '" + id+"'", new String[] {});  
        }finally {
            closeDB(db);
            lock.writeLock().unlock();
        }   
    }
    /**
     * Returns comma-joined ids with no cached sign-in at all. Content is not compared, so changed
     * sign-ins count as present.
     */
    public static String isHaveSignIn(SQLiteDatabase db, List<JSON> list ){         
        int count = list.size();
        lock.writeLock().lock();
        String ret = "";
        int id = 0;
        try{
        
           for (int i = 0; i < count; i++) {
                JSON j = list.get(i);
                id = j.getInt("_id");
                Cursor cursor = db.rawQuery("SELECT id FROM signin WHERE id = '" + id+"'", new String[] {});
                if (!cursor.moveToNext()) {
                    ret += (ret.equals("") ? String.valueOf(id) : ("," + String.valueOf(id)));
                }
                cursor.close();
            }
        }finally {
            lock.writeLock().unlock();
        }
        return ret;        
    }
    
    /**
     * Returns the team's sign-ins with eventdate exactly equal to the given date.
     */
    public static List<JSON> getSignInJsonLsit(SQLiteDatabase db,int tid,Date eventdate) { 
        List<JSON> list=new ArrayList<JSON>();        
        String sql = "SELECT json FROM signin WHERE tid = '" + tid+"' AND eventdate = "+eventdate.getTime();
        lock.writeLock().lock();
        try{
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while(cursor.moveToNext()){
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(Serializer.DeserializeObject(json));
                
            }
            cursor.close();
        }finally {
            lock.writeLock().unlock();
        }        
        return list;
    }

    /**
     * Adds a follow record of auid by uid in the team. There is no duplicate check, so repeated
     * calls add rows that getAttentionCount counts again.
     */
    public static boolean insertAttention(Context a, int tid, int uid,int auid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {

            ContentValues values = new ContentValues();
            
            values.put("tid", tid);
            values.put("uid", uid);
            values.put("ationuid", auid);
            db.insert("attention", null, values);
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }
    
    /**
     * Counts the follow rows of uid in the team. It is 0 when there are none.
     */
    public static int getAttentionCount(Context a, int tid,int uid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        int ret = 0;
        try {
            String sql = "SELECT count(*) FROM attention WHERE tid = '" + tid+"' AND uid = '"+uid+"'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while(cursor.moveToNext()){
                ret = cursor.getInt(0);
            }
            cursor.close();

        }finally {
            closeDB(db);
            lock.writeLock().unlock();
        }

        return ret;
    }

    /**
     * Returns the uids that uid follows in the team, using the caller's handle.
     */
    public static List<Integer> getAttention(SQLiteDatabase db,int tid,int uid) { 

        List<Integer> list=new ArrayList<Integer>();
        String sql = "SELECT ationuid FROM attention WHERE tid = '" + tid+"' AND uid = '"+uid+"'";
        lock.writeLock().lock();
        try{
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while(cursor.moveToNext()){
                int id = cursor.getInt(0);
                list.add(id);
                
            }
            cursor.close();
        }finally {
            lock.writeLock().unlock();
        }             
        return list;        
    }
    
    
    /**
     * Removes one follow record. Every duplicate of the same triple is removed.
     */
    public static void deleteAttention(Activity a, int uid, int tid, int attUid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            db.delete("attention", " tid = '" + tid + "' AND uid = '" + uid+"' AND ationuid = '"+attUid+"'", new String[] {});
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Removes every follow record of uid in the team.
     */
    public static void deleteAllAttention(Context a, int uid, int tid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {            
            db.delete("attention", " tid = '" + tid + "' AND uid = '" + uid+"' ", new String[] {});
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Appends department JSONs for the viewer and team in one transaction. Rows already stored
     * stay; deleteDepartment is what clears them.
     */
    public static boolean insertDepartment(Context a,int uid, int tid, List<JSON> list) {
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("tid", tid);
                values.put("json", list.get(i).getJsonObject().toString());
                db.insert("department", null, values);
                
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Appends member-to-department pairs in one transaction. Existing pairs are not replaced;
     * deleteTeamDepartRelation clears them. An empty list returns before locking.
     */
    public static void insertTeamDepartRelation(Activity a,int uid, int tid, List<JSON> list) {
        if(list.size() == 0){
            return;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            for (JSON j : list) {
                int mid = j.getInt("mid");
                int did = j.getInt("did");
                
                ContentValues values = new ContentValues();

                values.put("uid", uid);
                values.put("tid", tid);
                values.put("mid", mid);
                values.put("did", did);
                db.insert("teamDepartRelation", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Clears all member-to-department pairs of this viewer and team.
     */
    public static void deleteTeamDepartRelation(Activity a,int uid, int tid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            db.delete("teamDepartRelation", " tid = '" + tid + "' AND uid = '" + uid+"' ", new String[] {});
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }
 
    
    /**
     * Returns the stored departments of the viewer and team as Department objects.
     */
    public static List<Department> getDeparment(Context a,int uid, int tid){
        List<Department> list_depart = new ArrayList<Department>();
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT json FROM department where uid = '" + uid+"' AND tid = '"+tid+"'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                JSON jo = Serializer.DeserializeObject(json);
                Department d = new Department(jo);
                // The department with id 0 is always renamed 未分组 for display, whatever name it was
                // stored with.
                if (d.id==0) {
                    d.name = "未分组";
                }
                list_depart.add(d);
            }
            cursor.close();
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list_depart;
    }
    
    /**
     * Returns the department JSONs that member mid belongs to, according to teamDepartRelation,
     * leaving out id 0.
     */
    public static List<JSON>  getUserDeparment(Activity a, int uid, int tid, int mid) {
        List<JSON> list_depart = new ArrayList<JSON>();
        
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            List<String> departIds = new ArrayList<>();

            String sql1 = "select did from teamDepartRelation where tid = '" + tid + "' AND uid = '" + uid+"' and mid = '"+mid+"'";
            Cursor cursor1 = db.rawQuery(sql1, new String[] {});
            while (cursor1.moveToNext()) {
                departIds.add(cursor1.getString(0));
            }
            cursor1.close();
            String sql = "SELECT json FROM department where tid = '" + tid + "' AND uid = '" + uid + "'";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                JSON jo1 = Serializer.DeserializeObject(json);
                int id = jo1.getInt("id");
                // did values are read as strings, so the id is compared as text, for example "12".
                if(id!=0 && departIds.contains("" + id)){
                     list_depart.add(jo1);
                }
            }
            cursor.close();
        }
    finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list_depart;
    }

    
    /**
     * Counts the departments stored for the viewer and team.
     */
    public static int getDeparmentCount(Activity a,int uid, int tid){
        int count = 0;
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            String sql = "SELECT count(*) FROM department where tid = '" + tid+"' AND uid = '"+uid+"'";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            cursor.close();
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return count;
    }

    /**
     * Removes every department stored for the viewer and team.
     */
    public static void deleteDepartment(Context a,int uid, int tid) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            db.delete("department", " uid = '" + uid + "' AND tid = '" + tid+"'", new String[] {});
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the team's sign-ins with eventdate on or after the date, not only those of that day.
     */
    public static List<String> selectCheckByDay(Activity a,Date date, int tid) {
        List<String> list = new ArrayList<String>();
        String sql = "SELECT json FROM signin WHERE tid = ? AND eventdate >= ?";
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(tid), String.valueOf(date.getTime())});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(json);
            }            
            cursor.close();
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }
    
    /**
     * Returns every schedule of the team and type. No date filter is applied despite the name.
     */
    public static List<String> selectScheduleByDay(Activity a,int tid, int type) {
        List<String> list = new ArrayList<String>();
        String sql = "SELECT json,sdate FROM schedule WHERE tid="+tid+" and type="+type+" ";
        lock.writeLock().lock();
        SQLiteDatabase db = getDB(a);
        try {
            
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                list.add(json);
            }
            
            cursor.close();
            
        } finally {
            closeDB(db);
            lock.writeLock().unlock();
        }
        return list;
    }

    /**
     * Returns up to 20 cached chat messages of the team, newest first and older than msgid. msgid
     * 0 starts from the newest, and touid or togroupid of -1 means no filter on that field.
     */
    public static List<JSON> getMoreChatMsgFromLocal(Activity a, int tid, int msgid,
            int touid, int togroupid) {
        
        List<JSON> jl = new ArrayList<JSON>();
        String sql = "select  json  from message where teamid =  " + tid;
        // Paging works by passing the smallest msgid of the previous page, so each call reaches
        // further back.
        if (msgid != 0) {
            sql += " and msgid < " + msgid;
        }
        if (touid != -1) {
            sql += " and touid = " + touid;
        }
        if (togroupid != -1) {
            sql += " and togroupid = " + togroupid;
        }
        sql += " order by msgid desc  limit 0, 20 ";
        SQLiteDatabase db = getDB(a);

        try {

            Cursor cursor = db.rawQuery(sql, new String[] {});

            while (cursor.moveToNext()) {

                String json = cursor.getString(cursor.getColumnIndex("json"));
                JSON j = Serializer.DeserializeObject(json);
                jl.add(j);
            }
            cursor.close();

        } finally {
            closeDB(db);
        }
        
        return jl;
    }
    
    /**
     * Caches a batch of chat messages unless the batch already spans the stored range, that is,
     * its first msgid is at most the stored minimum and its last is at least the stored maximum.
     * Example: stored 100–150 skips a batch 90–160 but inserts 140–170.
     */
    public static void insertMsgChatList(Activity a, List<JSON> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int count = list.size();
        int firstid = list.get(0).getInt("msgid");
        int lastid = list.get(count - 1).getInt("msgid");
        
        // Both bounds are read with handles opened and closed by getMinSaveMsgId and
        // getMaxSaveMsgId before this method opens its own. An empty table gives 0 for both.
        int firstMsgid = getMinSaveMsgId(a, list.get(0).getInt("teamid"), 
                list.get(0).getInt("touid"), list.get(0).getInt("togroupid"));
        
        int lastMsgid = getMaxSaveMsgId(a, list.get(0).getInt("teamid"), list.get(0).getInt("touid"), list.get(0).getInt("togroupid"));
        // The first and last elements are taken as the batch's bounds, so the list is expected in
        // ascending msgid order.
        if(firstid <= firstMsgid && lastid >= lastMsgid) return;
        
        SQLiteDatabase db = getDB(a);
        try {
            db.beginTransaction();
            for (int i = 0; i < count; i++) {                
                JSON j1 = list.get(i);
                ContentValues values = new ContentValues();
                
                values.put("msgid", j1.getInt("msgid"));
                values.put("teamid", j1.getInt("teamid"));
                values.put("fromuid", j1.getInt("fromuid"));
                values.put("touid", j1.getInt("touid"));
                values.put("mid", j1.getInt("mid"));
                values.put("togroupid", j1.getInt("togroupid"));
                values.put("json", Serializer.SerializeObject(j1));
                db.insert("message", null, values);
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("insertmessage", e.getMessage());
        } finally {
            db.endTransaction();
            closeDB(db);
        }
    }
    
    /**
     * Caches one chat message. A msgid already stored fails the unique constraint and is not
     * written again.
     */
    public static void insertMsgChat(Activity a, JSON msg) {
        
        if (msg == null) {
            return;
        }
            
        SQLiteDatabase db = getDB(a);
        try {
            
            ContentValues values = new ContentValues();
            values.put("msgid", msg.getInt("msgid"));
            values.put("teamid", msg.getInt("teamid"));
            values.put("fromuid", msg.getInt("fromuid"));
            values.put("touid", msg.getInt("touid"));
            values.put("mid", msg.getInt("mid"));
            values.put("togroupid", msg.getInt("togroupid"));
            values.put("json", Serializer.SerializeObject(msg));
            db.insert("message", null, values);            
            
        } catch (Exception e) {
            Log.i("insertmessage", e.getMessage());
        } finally {
            closeDB(db);
        }
    }

    /**
     * Returns the smallest cached msgid for the conversation filter, or 0 when nothing matches.
     */
    public static int getMinSaveMsgId(Activity a, int tid, int touid, int togroupid) {
        
        int msgId = 0;
        String sql = "select msgid from message  where teamid = " + tid + " ";
        // This branch rebuilds the whole query rather than appending, which gives the same teamid
        // filter plus touid.
        if (touid != -1) {
            sql = "select msgid from message  where teamid = " + tid + "  and touid = " + touid ;
        }
        if (togroupid != -1) {
            sql += " and togroupid = " + togroupid;
        }
        sql += " order by msgid asc  limit 0, 1 ";
        SQLiteDatabase db = getDB(a);
        try {

            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                msgId = cursor.getInt(cursor.getColumnIndex("msgid"));                
            }
            cursor.close();

        } finally {
            closeDB(db);
        }
        return msgId;
    }
    
    /**
     * Returns the largest cached msgid for the same filter, or 0 when nothing matches.
     */
    public static int getMaxSaveMsgId(Activity a, int tid, int touid, int togroupid) {
        
        int msgId = 0;
        String sql = "select msgid from message  where teamid = " + tid + " ";
        if (touid != -1) {
            sql = "select msgid from message  where teamid = " + tid + "  and touid = " + touid ;
        }
        if (togroupid != -1) {
            sql += " and togroupid = " + togroupid;
        }
        sql += " order by msgid desc  limit 0, 1 ";
        SQLiteDatabase db = getDB(a);
        try {

            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                msgId = cursor.getInt(cursor.getColumnIndex("msgid"));                
            }
            cursor.close();

        } finally {
            closeDB(db);
        }
        return msgId;
    }
    
    public static UsersInfoUtil getUsersInfoUtil(){
        return UIHelper.getUsersInfoUtil();
    }
    
    /**
     * Returns the sids of posts viewed by member mid, most recent view first.
     */
    public static ArrayList<Integer> getScanBBsRecord(Context context, int mid) {
        String sql = "select sid from scanbbsrecord  where mid =  " + mid + " order by date desc";
        SQLiteDatabase db = getDB(context);
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {

            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
            cursor.close();

        } finally {
            closeDB(db);
        }
        
        return list;
    }
    
    /**
     * Keeps the member's five most recent view records. It reads the fifth newest date (offset 4)
     * and deletes older ones. Example: dates 10, 9, 8, 7, 6, 5, 4 delete 5 and 4. With fewer than
     * five rows no date is found and nothing is deleted.
     */
    public static void clearScanBBSRecord(Context context,int mid) {
        SQLiteDatabase db = getDB(context);
        // Rows sharing the fifth date are kept, because the delete uses a strict less-than.
        String sql = "select date from scanbbsrecord  where mid =  " + mid + " order by date desc limit 1 offset 4";
        try {
            Cursor cursor = db.rawQuery(sql, new String[] {});
              long deleteGreaterThanDate=-1;
            while (cursor.moveToNext()) {
                 deleteGreaterThanDate=cursor.getLong(0);
            }
            // -1 means no fifth row was found.
            if(deleteGreaterThanDate>-1){
                db.execSQL("delete  from  scanbbsrecord where mid = ? and date < ?", new Object[] {mid, deleteGreaterThanDate});
            }
        } catch (SQLException e) {

        } finally {
            closeDB(db);
        }
    }

    /**
     * Records that member mid viewed post sid, under id "mid_sid", for example "7_42". A repeat
     * view hits the unique id and is not inserted, so the date stays old until
     * updateScanBBSRecordDate runs.
     */
    public static void setScanBBSRecord(Context context, int mid, int sid) {
        SQLiteDatabase db = getDB(context);

        try {

            ContentValues values = new ContentValues();
            values.put("id", String.valueOf(mid)+"_"+String.valueOf(sid));
            values.put("sid", sid);
            values.put("mid", mid);
            values.put("date", new Date().getTime());
            db.insert("scanbbsrecord", null, values);

        } catch (Exception e) {
            Log.i("insertscanbbsrecord", e.getMessage());
        } finally {
            closeDB(db);
        }
    }
    /**
     * Refreshes the view date of post sid to now.
     */
    public static void updateScanBBSRecordDate(Context context, int mid, int sid) {
        SQLiteDatabase db = getDB(context);

        try {
            ContentValues values = new ContentValues();
            values.put("date", new Date().getTime());
            // The filter is sid only, so the records of every member who viewed the post are
            // re-dated.
            db.update("scanbbsrecord", values, "sid = " + sid, new String[] {});
        } catch (Exception e) {
            Log.i("updatescanbbsrecord", e.getMessage());
        } finally {
            closeDB(db);
        }
    }
    
    /**
     * Deletes the view records of the given posts for all members. A null or empty list does
     * nothing.
     */
    public static void delScanBBSRecord(Context con, ArrayList<Integer> sids){
        if(sids!=null && sids.size()!=0){
            SQLiteDatabase db = getDB(con);
            String sql = "delete  from  scanbbsrecord where sid  in (" + StringUtils.joinInteger(",", sids) + " )";
            try {
                db.execSQL(sql);
            } catch (SQLException e) {

            } finally {
                closeDB(db);
            }
        }
    }

    /**
     * Returns linked posts as parsed JSON, built from getLinkBBSDataString.
     */
    public static List<JSON> getLinkBBSData(Context context, int relationid) {
        List<JSON> list = new ArrayList<JSON>();
        List<String> strList = getLinkBBSDataString(context,relationid);

        for(String s : strList){
            list.add(Serializer.DeserializeObject(s));
        }

        return list;
    }
    /**
     * Returns the JSON strings of posts linked to relationid with relationtype 0 in either
     * direction, newest first. Failures are logged and give the rows read so far.
     */
    public static List<String> getLinkBBSDataString(Context con, int relationid){
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = getDB(con);
        try {

            String relationSql = " select group_concat(sid) sid from(" +
                    " select relationsid  as sid from link where relationtype = 0 and hostsid="
                    + relationid +
                    " union select hostsid as sid from link where relationtype = 0 and relationsid="
                    + relationid + ") ";
            // The aggregate query yields one row. Its group_concat becomes the IN list, or "null"
            // when there are no links, which matches no post.
            Cursor cursor = db.rawQuery(relationSql, new String[]{});
            while (cursor.moveToNext()) {
                relationSql = cursor.getString(0);
            }
            cursor.close();
            // relationSql now holds the comma list of sids from the first query.
            String statusSql = " SELECT json  FROM statuses where sid in("
                    +relationSql+") order by  adddate desc  ";
            Cursor cursor1 = db.rawQuery(statusSql, new String[]{});
            while (cursor1.moveToNext()) {
                list.add(cursor1.getString(0));
            }
            cursor1.close();

        } catch (Exception ex) {
            Log.i("https", "getLink: " + ex.getMessage());
        } finally {
            closeDB(db);
        }

        return list;
    }

    /**
     * Caches link rows in one transaction, replacing each by its _id. Any failure is logged and
     * rolls back the batch.
     */
    public static void insertLink(Context context, List<JSON> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDB(context);
        try {
            db.beginTransaction();
            for (JSON j : list) {
                ContentValues values = new ContentValues();
                int sid1 = j.getInt("_id");
                int sid2 = j.getInt("hostsid");
                int sid3 = j.getInt("relationsid");
                int type = j.getInt("relationtype");
                String condition = " id = ?";
                // Deleting by id first keeps the unique id column from rejecting a resent link.
                db.delete("link", condition, new String[]{String.valueOf(sid1)});
                values.put("id", sid1);
                values.put("hostsid", sid2);
                values.put("relationsid", sid3);
                values.put("relationtype", type);
                db.insert("link", null, values);
            }
            db.setTransactionSuccessful();
        } catch(Exception ex) {
            ex.printStackTrace();
            Log.i("https_inset_link", "inset link" + ex.getMessage());
        } finally{
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * Returns the smallest link id. An empty table gives NULL from min(), and getInt reads NULL as
     * 0.
     */
    public static int getMinRelationId (Context con)

    {
        SQLiteDatabase db = getDB(con);
        int id = 0;
        try
        {
            String relationSql= "Select  min(id) as minid From  link";
            Cursor cursor = db.rawQuery(relationSql, new String[]{});
            while (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();

        } finally {
            closeDB(db);
        }
        return id;
    }

    /**
     * Removes every link touching each listed post on either side, in one transaction.
     */
    public static void deleteLink(Context context, List<Integer> list){
        if(list == null || list.size() == 0){
            return;
        }
        SQLiteDatabase db = getDB(context);
        try{
            db.beginTransaction();
            for(int ls : list){
                // Post ids are integers inserted directly into the condition.
                String condition = " hostsid = " + ls + " or relationsid = " + ls;
                db.delete("link", condition, new String[]{});
            }
            db.setTransactionSuccessful();
        } catch(Exception ex){
            Log.i("https", "inset link" + ex.getMessage());
        } finally{
            db.endTransaction();
            closeDB(db);
        }
    }
    /**
     * Removes the link between the two posts in whichever direction it was stored.
     */
    public static void deleteLink(Context con, int id1, int id2){
        SQLiteDatabase db = getDB(con);
        try{
            String con1 = " ( hostsid = " + id1 + " and relationsid = " + id2;
            db.delete("link", con1 + " ) or (  relationsid= " + id1 + " and hostsid = " + id2 + " ) ", new String[]{});
        } catch(Exception ex){
            Log.i("https", "delete link" + ex.getMessage());
        } finally{
            closeDB(db);
        }
    }
    /**
     * Sets relationtype on each listed pair, matching either direction, in one transaction.
     */
    public static void updateLink(Context con, List<JSON> list){
        if(list == null || list.size() == 0){
            return;
        }
        SQLiteDatabase db = getDB(con);
        try{
            db.beginTransaction();
            for(JSON j : list){
                int id1 = j.getInt("hostsid");
                int id2 = j.getInt("relationsid");
                int type = j.getInt("relationtype");
                ContentValues values = new ContentValues();
                values.put("relationtype", type);
                String condition = " ( hostsid = " + id1 + " and relationsid = " + id2;
                db.update("link", values, condition + " ) or ( relationsid = " + id1 + " and   hostsid = " + id2 + " ) ", new String[]{});
            }
            db.setTransactionSuccessful();
        } catch(Exception ex){
            Log.i("https", "update link" + ex.getMessage());
        } finally{
            db.endTransaction();
            closeDB(db);
        }
    }

    /**
     * Sets relationtype on every link where id1 is the host. Links where it is the related side
     * are not changed.
     */
    public static void updateLink(Context con, int id1, int type){
        SQLiteDatabase db = getDB(con);
        try{
            String condition = "  hostsid = " + id1;
            ContentValues values = new ContentValues();
            values.put("relationtype", type);
            db.update("link", values, condition , new String[]{});
        } catch(Exception ex){
            Log.i("https", "update link" + ex.getMessage());
        } finally{
            closeDB(db);
        }
    }

    /**
     * Records an id in sms. There is no unique constraint, so the same id can be recorded twice.
     */
    public static void smscopied(Context con,String id){
        SQLiteDatabase db = getDB(con);
        try {

            ContentValues values = new ContentValues();
            values.put("id", id);
            db.insert("sms", null, values);
        } finally {
            closeDB(db);
        }
    }
    /**
     * Returns up to 100 recorded ids, highest first.
     */
    public static List<String> SmsCopiedList(Context con){
        List<String> list =new ArrayList<String>();
        SQLiteDatabase db = getDB(con);
        String sql = "select id from sms order by id desc limit 0,100";
        Cursor cursor = db.rawQuery(sql,new String[]{});
        while (cursor.moveToNext()){
            list.add(cursor.getString(0));
        }
        cursor.close();
        closeDB(db);
        return list;
    }

    /**
     * Always false, whatever the filters, so getStatusesSQL queries the requested team alone.
     */
    private static boolean getIsMix(String keyword,int topicid,int isbest,int loadorder,String ids
            ,String startdate,String enddate,Category.TopStatus isTop,Category.LevelStatus level){
        return false;
    }

    /**
     * Deletes every cached post of one fixed topicid. It runs on the caller's handle and manages
     * no transaction or lock.
     */
    public static void deleteAllLearnTaskBBS(SQLiteDatabase db){
        String sql = "delete from statuses where topicid = 434";
        db.execSQL(sql);
    }

}
