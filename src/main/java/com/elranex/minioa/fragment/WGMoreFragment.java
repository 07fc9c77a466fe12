/*
 * Builds the rows of the team "more" page from the current team and member, and rebuilds them when
 * the team or permissions change. Rows are ItemData entries collected in mDataList by iniData and
 * then shown by iniView. Every state change goes through refresh, which waits for isInit, so a
 * call made before the view exists only records isNoTeamState for the later build. Joining a team
 * comes back through onActivityResult and is passed on to the GoTeamInteface owner.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.TeamInfoActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.nordenia.rokhcore.util.RokhUtil;

import java.util.ArrayList;

/**
 * 团队的"更多"页：成员、微邮件、统计、群信息；没有团队时只显示加入团队。
 */
public class WGMoreFragment extends MoreFragment {

	private GoTeamInteface mGoTeamInteface;
	/**
	 * Forces the join-only list even when FuncUtil reports a valid team; updateView recomputes it
	 * from FuncUtil.
	 */
	private boolean isNoTeamState = false;

	public void setGoTeamInteface(GoTeamInteface inteface) {
		mGoTeamInteface = inteface;
	}

	/**
	 * 没有团队（或已退出）时调用，初始化之前调用也有效
	 */
	public void setNoTeamState() {
		isNoTeamState = true;
		refresh();
	}

	/**
	 * 团队或权限变化后重建列表
	 */
	public void updateView() {
		// Recomputed rather than just cleared, so a fragment that was marked team-less picks up a
		// team once FuncUtil reports one.
		isNoTeamState = !FuncUtil.isVaildTeam();
		refresh();
	}

	private void refresh() {
		// Before init there are no views to rebuild; the flag the caller set is kept for the later
		// build.
		if (!isInit) {
			return;
		}
		iniData();
		iniView();
	}

	@Override
	protected void iniData() {
		mDataList = new ArrayList<ItemData>();
		mDataList.add(new ItemData());
		// Either source of team-lessness wins. The early return leaves only the leading entry and
		// the join row.
		if (isNoTeamState || !FuncUtil.isVaildTeam()) {
			mDataList.add(new ItemData(R.drawable.user_new_add, FuncUtil.isB52APP() ? "加入班级" : "加入团队", false, new JoinTeamListener()));
			return;
		}

		UsersInfoUtil usersInfoUtil = UIHelper.getUsersInfoUtil();
		// Public teams (ispublicteam == 1) get no member row.
		if (usersInfoUtil.getTeam().ispublicteam != 1) {
			mDataList.add(new ItemData(R.drawable.chengyuan, "成  员", new MemberListener()));
		}
		// 微邮件只对开通审批模块的企业版团队开放
		if (FuncUtil.isEnterpriseTeamOfCurrentTeam() && usersInfoUtil.getTeam().cfg_module_verify == 1) {
			mDataList.add(new ItemData(R.drawable.mail, "微邮件", new MailListener()));
		}
		if (FuncUtil.getTongJiVisible()) {
			mDataList.add(new ItemData(R.drawable.tongji, "统  计", new TongjiListener()));
		}
		mDataList.add(new ItemData());
		// Roles above 2 get the settings label. The row and the screen it opens are the same for
		// everyone; only the text differs.
		String teamSet = usersInfoUtil.getMember().role > 2 ? "群设置" : "群信息";
		mDataList.add(new ItemData(R.drawable.shezhi, teamSet, false, new TeamInfoListener()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and a missing Intent are both ignored, so the extras below are never
		// read from null.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN && mGoTeamInteface != null) {
			// Missing extras arrive as 0. WgTeamMainFragment's handler ignores any tid <= 0, so a
			// join without a tid does nothing.
			mGoTeamInteface.goTeam(data.getIntExtra("tid", 0), data.getIntExtra("mid", 0));
		}
	}

	private class JoinTeamListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), JoinTeamActivity.class);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult above.
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_JOIN);
		}
	}

	private class MemberListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MemberActivity.class);
			getActivity().startActivity(intent);
		}
	}

	private class MailListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MailMainActivity.class);
			// Started on the activity, so the result goes to the host activity's onActivityResult,
			// not to this fragment.
			getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_MAIL);
		}
	}

	private class TongjiListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String loginInfo = UIHelper.getUsersInfoUtil().getLoginInfoString();
			// Opens a script page with the login info string; the two strings name the page script
			// and its action.
			RokhUtil.showRokhPage(getActivity(), loginInfo, "Stat/StatMainPage.js", "MiniOA.Stat.StatMainPageAction");
		}
	}

	private class TeamInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TeamInfoActivity.class);
			intent.putExtra("mid", UIHelper.getUsersInfoUtil().getLoginUser().MemberID);
			intent.putExtra("from", "main");
			// Also started on the activity. MainActivity forwards REQUESTCODE_FOR_GROUP_INFO
			// results to WgTeamMainFragment.onMyActivityResult.
			getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_INFO);
		}
	}
}
