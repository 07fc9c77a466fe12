/*
 * Shared base for screens that group team members into sections keyed by numeric strings. getInfo
 * loads the current team's read-count records, and subclasses use getReadCountItemByUid during
 * their own key mapping. Groups keyed KEY_NONE are dropped, no empty group is added, and the
 * remaining groups are sorted by the numeric value of their key.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.B52.B52ReadCountData;
import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NameMemberB52BaseModel extends ExpMemberBaseModel {
	/**
	 * Keys are numeric strings because sort parses them, and their values fix the group order,
	 * from creator "1" up to exit "130".
	 */
	protected String KEY_NONE = "0";
	protected String KEY_CREATOR = "1";
	protected String KEY_ADMIN = "2";
	protected String KEY_GRADE_2 = "3";
	protected String KEY_GRADE_1 = "4";
	protected String KEY_GRADE_NOW = "5";
	protected String KEY_GRADE_REPEAT = "6";
	protected String KEY_GRADE_READY = "7";
	protected String KEY_A = "8";
	protected String KEY_B = "9";
	protected String KEY_C = "10";
	protected String KEY_OTHER_CLASS = "110";
	protected String KEY_THREE_NONE = "120";
	protected String KEY_EXIT = "130";


	protected List<B52ReadCountItem> mB52ReadCountData = new ArrayList<>();

	public NameMemberB52BaseModel(Context context) {
		super(context);
		// Replaces the inherited ORDER_DEP ordering with role, then grade, then truenamePingying.
		ORDER_DEP = "role desc , grade desc, truenamePingying";
	}

	//获取请求数据
	protected void getInfo()  {
		RequestParams params = new RequestParams();
		params.add("tid", this.getUsersInfoUtil().getTeam().tid);
		// mB52ReadCountData is replaced only when the request succeeds; otherwise the list from
		// the previous load stays.
		B52ReadCountData data = MiniOAAPI.startRequest("b52/b52readcount", params, B52ReadCountData.class);
		if (data.isSuc()) {
			mB52ReadCountData = data.list;
		}
	}

		@Override
	protected boolean isAddKey(String key) {
		return !key.equals(KEY_NONE);
	}

		@Override
	protected boolean isAddEmpty() {return false;}

		@Override
		protected void sort(ArrayList<Map.Entry<String,ArrayList<Member>>> list) {
			Collections.sort(list, new Comparator<Map.Entry<String,ArrayList<Member>>>() {
				@Override
				public int compare(Map.Entry<String, ArrayList<Member>> memberEntry, Map.Entry<String, ArrayList<Member>> t1) {
					String p1 = memberEntry.getKey();
					String p2 = t1.getKey();
					return Integer.valueOf(p1) - Integer.valueOf(p2);
				}
			});

		}

	/**
	 * Linear scan that returns the first record whose userid matches, or null when no list is
	 * loaded or no record matches.
	 */
	protected B52ReadCountItem getReadCountItemByUid(int uid) {
		if (mB52ReadCountData == null) {
			return null;
		}
		for (B52ReadCountItem readCountItem : mB52ReadCountData) {
			if (readCountItem.userid == uid) {
				return readCountItem;
			}
		}
		return null;
	}








}
