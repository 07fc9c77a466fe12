/*
 * Reuses the birthday member list with a model that keys members by day of birth instead of month.
 * It keeps only days shared by two or more people and orders them from today onward. The layout
 * gets its model through iniModel and reports loading through the listener, which puts the number
 * of groups in the title. Activity results are forwarded to the layout because its member menu is
 * started through this activity.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.interfaces.OnLoadMemberCompleteListener;
import com.elranex.minioa.mvc.model.BirthdayMemberModel;
import com.elranex.minioa.widget.member.BirthdayMemberLinelayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 生日缘分：团队里同月同日生的成员，按生日分组，离今天最近的生日排在前面。
 * Opened from the birthday chart's tip and the member screen; members come from the local member
 * table, refreshed from the server by the list layout.
 */
public class BirthdayDestinyActivity extends BaseActivity2 {

	private DestinyMemberLinelayout mMemberLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMemberLayout = new DestinyMemberLinelayout(this);
		setContentView(mMemberLayout);
		setTitleText("生日缘分");
		mMemberLayout.setOnLoadMemberCompleteListener(new OnLoadMemberCompleteListener() {
			@Override
			public void OnComplete(ArrayList<Member> members) {
				int count = mMemberLayout.getGroupCount();
				// Shows the group count in the title, or the plain title when the count is 0.
				setTitleText(count > 0 ? "生日缘分(" + count + ")" : "生日缘分");
			}

			@Override
			public void OnComplete(String state) {
			}
		});
		addGestureExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The member menu of the list is started through this activity.
		mMemberLayout.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The birthday list without its chart header, grouped by day instead of by month and
	 * expanded from the start.
	 */
	static class DestinyMemberLinelayout extends BirthdayMemberLinelayout {

		public DestinyMemberLinelayout(Context context) {
			super(context);
		}

		@Override
		protected void iniModel() {
			// Overriding this factory hook makes the inherited list use DestinyModel.
			mModel = new DestinyModel(mCtx);
		}

		@Override
		protected void addHeaderView() {
			// The chart's tip leads here, so the chart itself is left out.
		}

		@Override
		protected void updateHeaderView() {
		}

		@Override
		protected boolean getIsIniExpand() {
			// Every group starts expanded.
			return true;
		}

		int getGroupCount() {
			return mModel.getGroupCount();
		}
	}

	/**
	 * Groups members by month and day of birth and keeps only days shared by two or more.
	 */
	static class DestinyModel extends BirthdayMemberModel {

		public DestinyModel(Context context) {
			super(context);
		}

		@Override
		protected String getMemberKey(Member m) {
			// A null birthday and a time of 0 both count as missing.
			if (m.birthday == null || m.birthday.getTime() == 0) {
				return NONE_KEY;
			}
			return getBirthday(m);
		}

		@Override
		protected boolean isAddKey(String key) {
			// Members without a birthday share nothing.
			return !key.equals(NONE_KEY);
		}

		@Override
		protected boolean isAddEmpty() {
			return false;
		}

		@Override
		protected void sort(ArrayList<Map.Entry<String, ArrayList<Member>>> entryList) {
			// Single-member days are removed before sorting, using the iterator's own remove,
			// because removing through the list during the loop would throw
			// ConcurrentModificationException.
			Iterator<Map.Entry<String, ArrayList<Member>>> it = entryList.iterator();
			while (it.hasNext()) {
				if (it.next().getValue().size() < 2) {
					it.remove();
				}
			}
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			// Month*100+day: March 5 gives 305 and December 31 gives 1231, so comparing the
			// numbers follows calendar order.
			final int todayKey = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DATE);
			// Days still to come this year first, in calendar order, then the ones already past.
			Collections.sort(entryList, (lhs, rhs) -> {
				// Every member of a group shares the day, so the first one stands for the group;
				// the filtering above leaves no empty group.
				int l = getDayKey(lhs.getValue().get(0));
				int r = getDayKey(rhs.getValue().get(0));
				// Days before today get 10000 added, which pushes them after every later day. With
				// today at 305, 1231 stays 1231, 201 becomes 10201, and 305 itself stays first.
				int ln = l >= todayKey ? l : l + 10000;
				int rn = r >= todayKey ? r : r + 10000;
				// Keys stay below 12000, so the subtraction cannot overflow.
				return ln - rn;
			});
		}

		private static int getDayKey(Member m) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(m.birthday);
			return (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
		}
	}
}
