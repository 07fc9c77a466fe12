/*
 * Maps rows of the tab_bu_men table to BuMenInfoDbModel objects and back, column for column, for
 * BuMenInfoDbHelper. The helper calls build on each query row and deconstruct before each insert
 * or update. Column names come from the helper's constants plus the literal names subdep, pid,
 * level, subsidiary and ord, which the helper's upgrade steps add. Both directions turn a null or
 * empty did into "0".
 */
package com.elranex.minioa.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.util.StringUtils;

public class BuMenInfoDbBuilder implements DatabaseBuilder<BuMenInfoDbModel> {

	/**
	 * Looks each column up by name, so the column order of select * does not matter. The cursor
	 * must already sit on a row and hold every column, which needs all upgrade steps to have run.
	 * A did of null or "" reads back as "0".
	 */
	@Override
	public BuMenInfoDbModel build(Cursor cursor) {
		int mid = cursor.getColumnIndex(BuMenInfoDbHelper.MEMBER_ID);
		int tid = cursor.getColumnIndex(BuMenInfoDbHelper.TEAM_ID);
		int uid = cursor.getColumnIndex(BuMenInfoDbHelper.USER_ID);
		int did = cursor.getColumnIndex(BuMenInfoDbHelper.D_ID);
		int name = cursor.getColumnIndex(BuMenInfoDbHelper.D_NAME);
		int depconfig = cursor.getColumnIndex(BuMenInfoDbHelper.DEP_CONFIG);
		int specialcfg_1 = cursor.getColumnIndex(BuMenInfoDbHelper.SPECIALCFG_1);
		int specialcfg_2 = cursor.getColumnIndex(BuMenInfoDbHelper.SPECIALCFG_2);
		int shortDescription = cursor.getColumnIndex(BuMenInfoDbHelper.SHORT_DESCRIPTION);
		int remarkPicUrl = cursor.getColumnIndex(BuMenInfoDbHelper.REMARK_PIC_URL);
		int remarkPic = cursor.getColumnIndex(BuMenInfoDbHelper.REMARK_PIC);
		int commentIndex = cursor.getColumnIndex(BuMenInfoDbHelper.COMMENT);
		int subdepIndex = cursor.getColumnIndex("subdep");//增加下级部门的标记
		int pidIndex = cursor.getColumnIndex("pid");//增加父级部门的ID
		int levelIndex = cursor.getColumnIndex("level");//新增level字段
		int subsidiaryIndex = cursor.getColumnIndex("subsidiary");//新增subsidiary字段
		int ordIndex = cursor.getColumnIndex("ord");//新增ord字段

		BuMenInfoDbModel model = new BuMenInfoDbModel();
		model.mid = cursor.getInt(mid);
		model.tid = cursor.getInt(tid);
		model.uid = cursor.getInt(uid);
		String strDid = cursor.getString(did);
		model.did = StringUtils.IsNullOrEmpty(strDid) ? "0" :strDid;
		model.name = cursor.getString(name);
		model.depconfig = cursor.getInt(depconfig);
		model.specialcfg_1 = cursor.getInt(specialcfg_1);
		model.specialcfg_2 = cursor.getInt(specialcfg_2);
		model.shortDescription = cursor.getString(shortDescription);
		model.remarkPicUrl = cursor.getString(remarkPicUrl);
		model.remarkPic = cursor.getString(remarkPic);
		model.comment = cursor.getString(commentIndex);
		model.subdep = cursor.getInt(subdepIndex);
        model.pid = cursor.getInt(pidIndex);
		model.level = cursor.getInt(levelIndex);
		model.subsidiary = cursor.getInt(subsidiaryIndex);
		model.ord = cursor.getInt(ordIndex);
		return model;
	}

	/**
	 * Puts one entry per column, including mid, tid and uid, so an update built from it overwrites
	 * the whole row. For example, a model with did null is stored with did "0".
	 */
	@Override
	public ContentValues deconstruct(BuMenInfoDbModel model) {
		ContentValues values = new ContentValues();
		values.put(BuMenInfoDbHelper.MEMBER_ID, model.mid);
		values.put(BuMenInfoDbHelper.TEAM_ID, model.tid);
		values.put(BuMenInfoDbHelper.USER_ID, model.uid);
		String strDid = model.did;
		values.put(BuMenInfoDbHelper.D_ID, StringUtils.IsNullOrEmpty(strDid) ? "0" :strDid);
		values.put(BuMenInfoDbHelper.D_NAME, model.name);
		values.put(BuMenInfoDbHelper.DEP_CONFIG, model.depconfig);
		values.put(BuMenInfoDbHelper.SPECIALCFG_1, model.specialcfg_1);
		values.put(BuMenInfoDbHelper.SPECIALCFG_2, model.specialcfg_2);
		values.put(BuMenInfoDbHelper.SHORT_DESCRIPTION, model.shortDescription);
		values.put(BuMenInfoDbHelper.REMARK_PIC_URL, model.remarkPicUrl);
		values.put(BuMenInfoDbHelper.REMARK_PIC, model.remarkPic);
		values.put(BuMenInfoDbHelper.COMMENT, model.comment);
		values.put("subdep", model.subdep);
        values.put("pid", model.pid);
		values.put("level", model.level);
		values.put("subsidiary", model.subsidiary);

		values.put("ord", model.ord);
		return values;
	}

}
