/*
 * Gives activities the same rows and row setters that the fragments use, by passing this activity
 * as the context to BaseFragment's static helpers. It also adds getUnread, which runs the
 * unread-count request as a background task. For school-type teams, that task also refreshes
 * isFinishedLearnTask before the result reaches the listener.
 */
package com.elranex.minioa.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.rwx.B52TaskData;
import com.elranex.minioa.fragment.BaseFragment;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.SwitchView;

/**
 * Base of the settings-style screens built from rows of items (title, optional icon and value,
 * red point, or a switch). The rows are the same ones BaseFragment builds, so the builders
 * delegate to it. Subclasses fill mListView1/mListView2 from their own layouts.
 */
public class SetItemBaseActivity extends BaseActivity {

	protected LinearLayout mListView1 = null;
	protected LinearLayout mListView2 = null;
	protected NetUtil netUtil = new NetUtil();
	/**
	 * 作业是否都已完成，由getUnread更新（只有校园版班级才有作业）
	 */
	protected boolean isFinishedLearnTask = true;

	/**
	 * resId of -1 hides the icon, a null listener disables the row, and a null or empty value
	 * hides the value text.
	 */
	protected LinearLayout createItemView(String title, String value, int resId, View.OnClickListener clicklistener) {
		return BaseFragment.createItemView(this, title, value, resId, clicklistener);
	}

	protected LinearLayout createItemView(String title, View.OnClickListener clicklistener) {
		// The short overloads pass an empty value and resId -1, so the row shows its title alone,
		// plus an icon when one is given.
		return createItemView(title, "", -1, clicklistener);
	}

	protected LinearLayout createItemView(String title, int resId, View.OnClickListener clicklistener) {
		return createItemView(title, "", resId, clicklistener);
	}

	protected LinearLayout createSwitchItemView(int resId, String title, boolean isOn, SwitchView.OnSwitchChangeListener switchChangeListener) {
		return BaseFragment.createSwitchItemView(this, resId, title, isOn, switchChangeListener);
	}

	protected LinearLayout createSwitchItemView(String title, boolean isOn, SwitchView.OnSwitchChangeListener switchChangeListener) {
		// This is the switch row built with resId -1; the other arguments pass through unchanged.
		return createSwitchItemView(-1, title, isOn, switchChangeListener);
	}

	protected void setItemTitleText(LinearLayout itemView, String title) {
		BaseFragment.setItemTitleText(itemView, title);
	}

	protected void setItemValueText(LinearLayout itemView, String value) {
		BaseFragment.setItemValueText(itemView, value);
	}

	protected void setItemRedPoint(LinearLayout itemView, boolean visible) {
		BaseFragment.setItemRedPoint(itemView, visible);
	}

	protected void setItemRedPointBg(LinearLayout itemView, int res) {
		BaseFragment.setItemRedPointBg(itemView, res);
	}

	/**
	 * 获取当前团队的未读数（remind/unread_count），成功时result.data为服务器返回的计数。
	 * 校园版班级同时查询未完成的作业，更新isFinishedLearnTask。没有团队时不请求。
	 */
	protected void getUnread(OnOAHttpTaskListener listener) {
		// Without a valid team, no task is started and the listener is never called, so callers
		// must not wait on it.
		if (!FuncUtil.isVaildTeam()) {
			return;
		}
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// Runs inside the task's run, reading the current member and team from
				// getUsersInfoUtil at that moment.
				int mid = getUsersInfoUtil().getMember().mid;
				int tid = getUsersInfoUtil().getTeam().tid;
				JSON json = MiniOAAPI.Remind_GetUnreadCount(mid, tid);
				// The homework query runs only if the unread request gave a non-null JSON and the
				// current team is a school team. Its outcome never changes what is returned to the
				// listener.
				if (json != null && FuncUtil.isSchoolTeamOfCurrentTeam()) {
					RequestParams params = new RequestParams();
					params.add("teamid", tid);
					B52TaskData task = MiniOAAPI.startRequest("teams/getunfinishedstudywork", params, B52TaskData.class);
					// If this request fails, isFinishedLearnTask keeps its previous value, which
					// starts as true.
					if (task != null && task.isSuc()) {
						// An empty list gives true. Two unfinished items give false. The field is
						// written inside run, before the unread JSON is handed back.
						isFinishedLearnTask = ListUtils.getSize(task.list) == 0;
					}
				}
				return OAHttpTaskParam.get(json);
			}
		}.setOnOAHttpTaskListener(listener).execPool();
	}
}
