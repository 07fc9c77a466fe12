/*
 * Keeps the current user's recently viewed post ids in memory, newest first, and mirrors each
 * change to the local database. The constructor clears expired rows for that user before loading
 * the remaining ids.
 */
package com.elranex.minioa.entity;

import android.content.Context;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;

public class ScanBBSRecord {
	private Context ctx;
	private int MAX = 8;
	private ArrayList<Integer> keyList;

	public ScanBBSRecord() {
		this.keyList = new ArrayList<Integer>();
		ctx = MiniOAApplication.getInstance().getApplicationContext();
		int userid = getUserId();
		// clear expired records
		DbHelper.clearScanBBSRecord(ctx, userid);
		
		
		this.keyList = DbHelper.getScanBBsRecord(ctx, userid);
	}

	private int getUserId() {
		// Without a valid team the user id is 0, so records are then stored and read under 0.
		return FuncUtil.isVaildTeam() ? UIHelper.getUsersInfoUtil().getMember().mid : 0;
	}

	public void put(Statuses s) {
		int key = s.sid;
		int index = keyList.indexOf(key);
		int userid = getUserId();
		if (index >= 0) {

			keyList.remove(index);
			// 更新时间 up the scan item
			DbHelper.updateScanBBSRecordDate(ctx, userid, key);
			keyList.add(0, key);
		} else {

			DbHelper.setScanBBSRecord(ctx, userid, key);
			// At eight entries the last id is dropped: with eight ids held, putting a new id
			// removes the eighth and places the new one first.
			if (keyList.size() == MAX)
				keyList.remove(MAX - 1);

			keyList.add(0, key);

		}

	}

	public ArrayList<Integer> getAll() {

		return this.keyList;
	}

	public int getcount() {
		return this.keyList.size();
	}

}
