/*
 * Reads and writes rows of the local microoa_teammember table, which holds one row per team member
 * keyed by mid. The read methods build their SQL by joining the team id and caller-supplied filter
 * fragments. They run it on a connection from getDB, map cursor columns by position onto Member or
 * count objects, and call closeDB in a finally block. insertOrUpdateMember2 instead works on a
 * database handle the caller owns. The upgradeDb1 to upgradeDb7 steps add the columns that
 * selectMember reads, so all of them must have run: if any has not, its SELECT fails and an empty
 * list comes back.
 */
package com.elranex.minioa.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.MemberCountByDid;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MemberDbHelper extends DbHelper {

    /**
     * Passes an empty strSearch, so the default filter isdismiss = 0 applies and dismissed members
     * are left out.
     */
    public static List<Member> selectMember(Context context, int did, int tid, String condition) {
        return selectMember(context, did, tid, condition, "");
    }

    /**
     * Counts members of team teamid per department did. When bIsCountSocond is true it also counts
     * per did2, grouping by (did, did2) and reading column 2 into did2. strSearch is placed
     * directly between the tid test and "group by", so it must start with a connector such as "
     * and" and end with a space; an empty string adds no filter.
     */
    public static ArrayList<MemberCountByDid> getCountByDid(Context context, boolean bIsCountSocond, int teamid,  String strSearch) {//查找部门
        // Rows are ordered by did as a number, then by larger total first. The CAST makes did
        // compare numerically: with did values 3 and 10 the order is 10 then 3, where a text
        // comparison would put "3" first.
        String sql = "select a.did , count(1) total "
                + (bIsCountSocond ? ", a.did2" : "")
                + " from microoa_teammember  a where a.tid= " + teamid + " " + strSearch
                + "group by a.did" + (bIsCountSocond ? ",a.did2" : "") + " order by " + " " +
                " CAST(a.did AS integer) desc, total desc";
        SQLiteDatabase db = getDB(context);
        ArrayList<MemberCountByDid> reMemberCountByDids= new ArrayList<MemberCountByDid>();
        try {
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                MemberCountByDid memberCountByDid = new MemberCountByDid();
                memberCountByDid.did = cursor.getInt(0);
                memberCountByDid.total = cursor.getInt(1);
                // Column 2 exists only when bIsCountSocond added a.did2 to the select list, so it
                // is read only under the same flag.
                if (bIsCountSocond)
                    memberCountByDid.did2 = cursor.getInt(2);
                reMemberCountByDids.add(memberCountByDid);
            }
        } catch (Exception e) {
            // A failure partway keeps the departments already read, and that partial list is still
            // returned.
            LogUtils.i("exce", e.toString());
        } finally {
            closeDB(db);
        }
        return reMemberCountByDids;
    }

    /**
     * Loads the members of team tid as Member objects. A non-empty condition is an ORDER BY
     * expression: "truename" becomes " order by truename". An empty strSearch becomes " and
     * isdismiss = 0 ". Any other value replaces that filter entirely, so a caller that still wants
     * dismissed members left out must include it itself.
     */
    public static List<Member> selectMember(Context context, int did, int tid, String condition, String strSearch) {
        List<Member> members = new ArrayList<Member>();
        SQLiteDatabase db = getDB(context);
        if (!StringUtils.IsNullOrEmpty(condition))
            condition = " order by " + condition;
        else
            condition = "";
        try {
            // The position of each column here fixes the index read below, from mid at 0 to
            // grouprole at 33. A new column must be appended here and read at the next index.
            String sql = " SELECT mid,tid,did,uid,role,gender,salary,ishide,isdismiss,username,truename,remark,mobile,avatar,"
                    + "joindate,birthday,recruitdate,truenamePingying,classid,tel,mail,departmentrole,status,shenmu,upperattention,"
                    + " quitdate, did2, departmentrole2,departmentlevel,subsidiary,grade,groupid,groupname,grouprole "
                    + " FROM  microoa_teammember " + " WHERE tid = " + tid + "  "
                    + (strSearch.isEmpty() ? " and isdismiss = 0 " : strSearch) + condition;
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                Member member = new Member();
                member.mid = cursor.getInt(0);
                member.tid = cursor.getInt(1);
                member.did = cursor.getString(2);
                member.uid = cursor.getInt(3);
                member.role = cursor.getInt(4);
                member.gender = cursor.getInt(5);
                member.salary = cursor.getInt(6);
                member.ishide = cursor.getInt(7);
                member.isdismiss = cursor.getInt(8);
                member.username = cursor.getString(9);
                member.truename = cursor.getString(10);
                member.remark = cursor.getString(11);
                member.mobile = cursor.getString(12);
                member.avatar = cursor.getString(13);
                // Dates are stored as epoch milliseconds. A NULL or empty-string value reads as 0
                // and becomes Date(0), never null.
                member.joindate = new Date(cursor.getLong(14));
                member.birthday = new Date(cursor.getLong(15));
                member.recruitdate = new Date(cursor.getLong(16));
                member.truenamePingying = cursor.getString(17);
                member.classid = cursor.getInt(18);
                member.tel = cursor.getString(19);
                member.mail = cursor.getString(20);
                member.departmentrole =cursor.getInt( 21);
                member.status=cursor.getInt( 22);
                member.shenmu=cursor.getString( 23);
                member.upperAttention=cursor.getInt(24);
                // quitdate follows the same rule; rows written without one read back as Date(0).
                member.quitdate = new Date(cursor.getLong(25));
                member.did2=cursor.getInt(26);
                member.departmentrole2=cursor.getInt(27);

                member.departmentlevel=cursor.getInt(28);
                member.subsidiary=cursor.getInt(29);
                // grade is a REAL column (see upgradeDb6), hence getFloat.
                member.grade=cursor.getFloat(30);

                member.groupid= cursor.getInt(31);
                member.groupname=cursor.getString(32);
                member.grouprole=cursor.getInt(33);
                members.add(member);
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the members already read are returned.
            LogUtils.i("exce", e.toString());
        } finally {
            closeDB(db);
        }
        return members;
    }
    /**
     * Counts the members of team tid with the same filter rule as selectMember: an empty search
     * means only isdismiss = 0 rows, and any other value replaces that filter. The local named did
     * holds the count. count(1) yields exactly one row, so the loop assigns once. Returns 0 if the
     * query fails.
     */
    public static int getMemberCount(
            Activity context, int tid, String search) {
        SQLiteDatabase db = getDB(context);
        int did = 0;
        try {
            String sql = "SELECT count(1) total  FROM  microoa_teammember "
                    + "  WHERE tid = " + tid + "  "
                    + (search.isEmpty() ? " and isdismiss = 0 " : search);
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                did = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        } finally {
            closeDB(db);
        }
        return did;
    }
    /**
     * Maps each department did to the number of its members in team tid whose status is 1, 2 or 4.
     * A department with no such member is absent from the map rather than mapped to 0. Returns an
     * empty map on failure.
     */
    public static HashMap<Integer, Integer> getMemberCountGroupByDid(Context context, int tid) {
        SQLiteDatabase db = getDB(context);
        HashMap<Integer, Integer> data = new HashMap<Integer, Integer>();
        try {
            String sql = "select  did, count(1) total from microoa_teammember where tid = " + tid
                    + " and status in(1,2,4) group by did";
            Cursor cursor = db.rawQuery(sql, new String[] {});
            while (cursor.moveToNext()) {
                int did = cursor.getInt(0);
                int count = cursor.getInt(1);
                data.put(did, count);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.i("exce", e.toString());
        } finally {
            closeDB(db);
        }
        return data;
    }

    /**
     * Writes one member using a handle the caller opened, so this method neither opens nor closes
     * the database, and any transaction belongs to the caller. A dismissed member (isdismiss not
     * 0) is deleted instead of stored, unless FuncUtil.isSaveAllDissmissMember() returns true.
     * Otherwise the row is updated when one with the same mid exists, and inserted if not.
     */
    public static void insertOrUpdateMember2(SQLiteDatabase db, Member member) {
        if (member.isdismiss != 0 && !FuncUtil.isSaveAllDissmissMember()) {
            db.delete("microoa_teammember", "mid = ?",
                    new String[] { String.valueOf(member.mid) });
            return;
        }
        // Existence is tested by mid alone; the value read is only compared with null.
        Cursor cursor = db.rawQuery(" SELECT mid FROM microoa_teammember WHERE mid=" + member.mid, new String[]{});
        String mid = null;
        if (cursor.moveToNext()) {
            mid = cursor.getString(cursor.getColumnIndex("mid"));
        }
        cursor.close();
        if (mid != null) {
            ContentValues values = new ContentValues();
            values.put("mid", member.mid);
            values.put("tid", member.tid);
            values.put("did", member.did);
            values.put("uid", member.uid);
            values.put("role", member.role);
            values.put("gender", member.gender);
            values.put("salary", member.salary);

            values.put("ishide", member.ishide);
            values.put("isdismiss", member.isdismiss);
            values.put("username", member.username);
            values.put("truename", member.truename);
            values.put("remark", member.remark);

            values.put("mobile", member.mobile);
            values.put("avatar", member.avatar);
            values.put("classid", member.classid);
            // In the update branch a null date is written explicitly (an empty string, or 0 for
            // quitdate), so an earlier value does not survive. The insert branch instead leaves
            // null dates out and lets the column default apply.
            if (member.joindate != null)
                values.put("joindate", member.joindate.getTime());
            else {
                values.put("joindate", "");
            }
            if (member.birthday != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(member.birthday);
                // Only month, day and time of day are kept, because the year is replaced with
                // 2008: a birthday of 1990-05-17 is stored as 2008-05-17. Since 2008 is a leap
                // year, 29 February stays valid.
                cal.set(Calendar.YEAR, 2008);
                values.put("birthday", cal.getTimeInMillis());
            } else {
                values.put("birthday", "");
            }
            if (member.recruitdate != null)
                values.put("recruitdate", member.recruitdate.getTime());
            else {
                values.put("recruitdate", "");
            }
            if (member.quitdate != null)
                values.put("quitdate", member.quitdate.getTime());
            else {
                values.put("quitdate", 0);
            }

            values.put("truenamePingying", member.truenamePingying);

            values.put("tel", member.tel);
            values.put("mail", member.mail);
            values.put("departmentrole", member.departmentrole);
            values.put("status", member.status);
            values.put("shenmu", member.shenmu);
            values.put("upperattention", member.upperAttention);
            values.put("did2", member.did2);
            values.put("departmentrole2", member.departmentrole2);
            values.put("departmentlevel", member.departmentlevel);
            values.put("subsidiary", member.subsidiary);
            values.put("grade", member.grade);

            values.put("groupid", member.groupid);
            values.put("groupname", member.groupname);
            values.put("grouprole", member.grouprole);


            db.update("microoa_teammember", values, "mid = ?",
                    new String[] { String.valueOf(member.mid) });
        } else {

            ContentValues values = new ContentValues();
            values.put("mid", member.mid);
            values.put("tid", member.tid);
            values.put("did", member.did);
            values.put("uid", member.uid);
            values.put("role", member.role);
            values.put("gender", member.gender);
            values.put("salary", member.salary);

            values.put("ishide", member.ishide);
            values.put("isdismiss", member.isdismiss);
            values.put("username", member.username);
            values.put("truename", member.truename);
            values.put("remark", member.remark);

            values.put("mobile", member.mobile);
            values.put("avatar", member.avatar);
            values.put("classid", member.classid);
            // Null dates are left out here, so the new row takes the column's default value.
            if (member.joindate != null)
                values.put("joindate", member.joindate.getTime());
            if (member.birthday != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(member.birthday);
                cal.set(Calendar.YEAR, 2008);
                values.put("birthday", cal.getTimeInMillis());
            }
            if (member.recruitdate != null)
                values.put("recruitdate", member.recruitdate.getTime());
            if (member.quitdate != null)
                values.put("quitdate", member.quitdate.getTime());

            values.put("truenamePingying", member.truenamePingying);
            values.put("tel", member.tel);
            values.put("mail", member.mail);
            values.put("departmentrole", member.departmentrole);
            values.put("status", member.status);
            values.put("shenmu", member.shenmu);
            values.put("upperattention", member.upperAttention);
            values.put("did2", member.did2);
            values.put("departmentrole2", member.departmentrole2);
            values.put("departmentlevel", member.departmentlevel);
            values.put("subsidiary", member.subsidiary);
            values.put("grade", member.grade);

            values.put("groupid", member.groupid);
            values.put("groupname", member.groupname);
            values.put("grouprole", member.grouprole);

            db.insert("microoa_teammember", null, values);
        }
    }

    /**
     * Sets one column, named by field, on the member row with the given mid; field must match a
     * microoa_teammember column name. The long, int and String overloads differ only in the value
     * type. An exception is discarded, and the row stays as it was.
     */
    public static void updateMemberInfo(Context context, int mid, String field, long value){
        SQLiteDatabase db = getDB(context);
        try{
            ContentValues values = new ContentValues();
            values.put(field, value);

            db.update("microoa_teammember", values, "mid = ?", new String[]{String.valueOf(mid)});

        }catch (Exception e){

        }
    }

    /**
     * int-valued variant of the single-column update by mid.
     */
    public static void updateMemberInfo(Context context, int mid, String field, int value){
        SQLiteDatabase db = getDB(context);
        try{
            ContentValues values = new ContentValues();
            values.put(field, value);

            db.update("microoa_teammember", values, "mid = ?", new String[]{String.valueOf(mid)});

        }catch (Exception e){

        }
    }

    /**
     * String-valued variant of the single-column update by mid.
     */
    public static void updateMemberInfo(Context context, int mid, String field, String value){
        SQLiteDatabase db = getDB(context);
        try{
            ContentValues values = new ContentValues();
            values.put(field, value);

            db.update("microoa_teammember", values, "mid = ?", new String[]{String.valueOf(mid)});

        }catch (Exception e){

        }
    }

    /**
     * Schema step that adds upperattention with default 0 and an index on it. ALTER TABLE ADD
     * COLUMN fails if the column already exists, so each upgrade step must run exactly once.
     */
    public static void upgradeDb1(SQLiteDatabase db) {

        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN upperattention INTEGER  default 0");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_upperattention on microoa_teammember(upperattention)");
    }

    /**
     * Empties the whole member table before adding quitdate, so no existing member row survives
     * this step.
     */
    public static void upgradeDb2(SQLiteDatabase db) {
        db.execSQL(" delete from microoa_teammember");
        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN quitdate INTEGER default 0");
    }

    /**
     * Deletes only the rows of one fixed team id. It then adds did2 and departmentrole2, both
     * defaulting to 0, and an index on did2.
     */
    public static void upgradeDb3(SQLiteDatabase db) {
        db.execSQL(" delete from microoa_teammember where tid = 378");

        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN did2 INTEGER default 0");
        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN departmentrole2 INTEGER default 0");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_did2 on microoa_teammember(did2)");

    }

    /**
     * Like upgradeDb2, clears all member rows before adding departmentlevel and its index.
     */
    public static void upgradeDb4(SQLiteDatabase db) {
        db.execSQL(" delete from microoa_teammember");
        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN departmentlevel INTEGER default 0");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_departmentlevel on microoa_teammember(departmentlevel)");

    }

    /**
     * Clears all member rows, then adds subsidiary with an index.
     */
    public static void upgradeDb5(SQLiteDatabase db) {
        db.execSQL(" delete from microoa_teammember");
        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN subsidiary INTEGER default 0");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_subsidiary on microoa_teammember(subsidiary)");
    }

    /**
     * Clears all member rows. grade is declared REAL, which is why selectMember reads it with
     * getFloat.
     */
    public static void upgradeDb6(SQLiteDatabase db) {
        db.execSQL(" delete from microoa_teammember");
        db.execSQL(" ALTER TABLE microoa_teammember ADD COLUMN grade REAL default 0.0");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_grade on microoa_teammember(grade)");
    }

    /**
     * Adds groupid, grouprole and groupname without deleting rows. Existing rows take 0, 0 and an
     * empty string.
     */
    public static void upgradeDb7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE microoa_teammember ADD COLUMN groupid INTEGER default 0");
        db.execSQL("ALTER TABLE microoa_teammember ADD COLUMN grouprole INTEGER default 0");
        db.execSQL("ALTER TABLE microoa_teammember ADD COLUMN groupname varchar(100) default '' ");
        db.execSQL(" CREATE INDEX IF NOT EXISTS microoa_teammemberNdx_subsidiary on microoa_teammember(subsidiary)");
    }
    /**
     * Counts the members of team tid whose role is at least 1. departmentType 1 widens the
     * dismissal filter from isdismiss = 0 to isdismiss <> 4. For teams whose cfg_vipteam is
     * TEAM_TYPE_1_VIP or TEAM_TYPE_0_ENTERPRISE, the count is further limited to departmentlevel 0
     * or 1 and status 1, 2 or 4. Returns 0 on any failure, including one while reading the team
     * configuration.
     */
    public static int getMemberCount(
            Context context, int did, int tid, int departmentType) {
        SQLiteDatabase db = getDB(context);
        int count = 0;
        try {

            String strSearch = " AND isdismiss = 0 ";
            if (departmentType == 1) {
                strSearch = "  AND isdismiss <> 4 ";
            }

            // The team type comes from the current user's team through UIHelper, not from the tid
            // argument.
            int cfg_vipteam = UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam;
            final String custom_sql = "select count(1) FROM microoa_teammember WHERE tid= " + tid + "  and role >=1  " + strSearch;
            String sql;
            if (cfg_vipteam == Category.TEAM_TYPE_1_VIP || cfg_vipteam == Category.TEAM_TYPE_0_ENTERPRISE) {

                sql = ("select count(1) FROM microoa_teammember WHERE tid= " + tid + " and departmentlevel in(0,1)  and status in(1, 2, 4)   and role >=1  "
                        + strSearch);
            } else {
                sql = custom_sql;
            }
            Cursor cursor = db.rawQuery(sql, new String[] {});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {

        } finally {
            closeDB(db);
        }
        return count;
    }

}
