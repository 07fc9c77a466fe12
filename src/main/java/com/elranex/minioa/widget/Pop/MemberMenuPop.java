package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.MemberChangeLog;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.entity.TrivalEvaluation;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.entity.todo.TodoChampionItem;
import com.elranex.minioa.model.MailContentInfo;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MemberInfo;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.ui.appraise.ResumeArchivesListActivity;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/*成员菜单浮动窗口*/
public class MemberMenuPop {
	private Context mCtx;
	/**
	 * Created by show(); getDialog returns it, so it stays null until show() runs.
	 */
	PopStyleDialog pop;
	/**
	 * Starts as an empty Member so the copying setMember overloads have an object to write into;
	 * only setMember(Member) replaces the instance.
	 */
	private Member memberInfo = new Member();
	/**
	 * When true, the card item appears even inside a school team, where it is otherwise left out.
	 */
	private boolean showMemberInfoB52 = false;
	private boolean addB52Upgrade = false;// 是否允许升班功能

	public MemberMenuPop(Context context) {

		mCtx = context;
	}

	/**
	 * Keeps the given Member by reference, so changes made later by the menu's screens are seen by
	 * the caller's object too.
	 */
	public MemberMenuPop(Context context, Member memberInfo) {
		mCtx = context;
		this.memberInfo = memberInfo;
	}

	public MemberMenuPop(Context context, Member memberInfo,
			boolean showMemberInfoB52, boolean addB52Upgrade) {
		mCtx = context;
		this.memberInfo = memberInfo;
		this.showMemberInfoB52 = showMemberInfoB52; // 个人名片是否显示
		this.addB52Upgrade = addB52Upgrade; // 升班功能是否显示
	}

	public MemberMenuPop(Context context, MemberChangeLog memberInfo) {
		mCtx = context;
		setMember(memberInfo);

	}

	public MemberMenuPop(Context mctx, SimpleMember member) {
		mCtx = mctx;
		setMember(member);
	}

	public MemberMenuPop(Context mCtx, TrivalEvaluation member) {

		this.mCtx = mCtx;
		setMember(member);
	}

	public MemberMenuPop(Context mCtx, PublicTodoItem item) {
		this.mCtx = mCtx;
		setMember(item);

	}

	public MemberMenuPop(Context mCtx, TodoChampionItem item) {
		this.mCtx = mCtx;
		setMember(item);
	}

	
	public MemberMenuPop(Context mCtx, MailContentInfo item) {
		this.mCtx = mCtx;
		setMember(item);
	}
	
	
	public MemberMenuPop(Context mCtx, MailReceiverInfo item) {
		this.mCtx = mCtx;
		setMember(item);
	}

	
	public MemberMenuPop(Context mCtx, MemberInfo item) {
		this.mCtx = mCtx;
		setMember(item);
	}
	
	
	
	
	public void setMember(Member member) {
		this.memberInfo = member;
	}

	/**
	 * Copies field by field into memberInfo instead of replacing it; a null argument leaves the
	 * previous contents. The integer did becomes a string, for example 12 becomes "12", so the
	 * archive check in show() can compare it with the viewer's did.
	 */
	public void setMember(SimpleMember member) {
		if (member == null)
			return;

		memberInfo.mid = member.mid;
		memberInfo.tid = member.tid;
		memberInfo.uid = member.uid;
		memberInfo.username = member.username;
		memberInfo.truename = member.truename;
		memberInfo.avatar = member.avatar;
		memberInfo.mobile = member.mobile;
		memberInfo.remark = member.remark;
		memberInfo.status = member.status;
		memberInfo.did = String.valueOf(member.did);
		memberInfo.departmentlevel = member.departmentlevel;
		memberInfo.role = member.role;
	}
	
	public void setMember(MemberInfo member) {
		if (member == null)
			return;

		memberInfo.mid = member.mId;
		memberInfo.tid = member.tId;
		memberInfo.uid = member.uId;
		memberInfo.username = member.userName;
		memberInfo.truename = member.trueName;
		memberInfo.avatar = member.memberPicUrl;
		memberInfo.mobile = member.mobile;
		memberInfo.remark = member.remark;
		memberInfo.status = member.status;
		memberInfo.did = String.valueOf(member.did);
		memberInfo.departmentlevel = member.departmentlevel;
		memberInfo.role = member.role;
	}
	
	/**
	 * Unlike the SimpleMember and MemberInfo copies, no role is copied here, so memberInfo keeps
	 * whatever role it had before.
	 */
	public void setMember(MailReceiverInfo member) {
		if (member == null)
			return;

		memberInfo.mid = member.mId;
		memberInfo.tid = member.tId;
		memberInfo.uid = member.uId;
		memberInfo.username = member.userName;
		memberInfo.truename = member.trueName;
		memberInfo.avatar = member.receiverPivUrl;
		memberInfo.mobile = member.mobile;
		memberInfo.remark = member.remark;
		memberInfo.status = member.status;
		memberInfo.did = member.did;
		memberInfo.departmentlevel = member.departmentlevel;
	}
	
	
	/**
	 * The mail's creator becomes the menu target: creatorId fills uid and creatorName fills
	 * truename. username is cleared, so mailContact falls back only to truename for the receiver
	 * name.
	 */
	public void setMember(MailContentInfo member) {
		if (member == null)
			return;

		memberInfo.mid = member.mid;
		memberInfo.tid = member.tId;
		memberInfo.uid = member.creatorId;
		memberInfo.username = null;
		memberInfo.truename = member.creatorName;
		memberInfo.avatar = member.senderPicUrl;
		memberInfo.mobile = member.mobile;
		memberInfo.remark = member.remark;
		memberInfo.status = member.mstatus;
		memberInfo.did = member.did;
		memberInfo.departmentlevel = member.departmentlevel;
	}
	
	
	
	
	
	
	/**
	 * The item carries no team id, so tid is taken from the signed-in user's current team. This
	 * overload is the only one that also copies did2, which the archive permission check compares.
	 */
	public void setMember(TodoChampionItem item) {
		if (item == null)
			return;

		this.memberInfo.mid = item.mid;
		this.memberInfo.tid = UIHelper.getUsersInfoUtil().getTeam().tid;
		this.memberInfo.uid = item.userid;
		this.memberInfo.username = item.username;
		this.memberInfo.truename = item.truename;
		this.memberInfo.avatar = item.avatar;
		this.memberInfo.mobile = item.mobile;
		this.memberInfo.status = item.status;
		this.memberInfo.did = String.valueOf(item.did);
		this.memberInfo.did2 = item.did2;
		this.memberInfo.departmentlevel = item.departmentlevel;

	}

	/**
	 * The log's username is stored as truename and username is cleared, so menus and mails show it
	 * as the display name.
	 */
	public void setMember(MemberChangeLog member) {
		if (member == null)
			return;

		this.memberInfo.mid = member.mid;
		this.memberInfo.tid = UIHelper.getUsersInfoUtil().getTeam().tid;
		this.memberInfo.uid = member.userid;
		this.memberInfo.username = null;
		this.memberInfo.truename = member.username;
		this.memberInfo.avatar = member.avatar;
		this.memberInfo.mobile = member.mobile;
		this.memberInfo.remark = null;
		this.memberInfo.status = member.status;
		this.memberInfo.did = String.valueOf(member.did);
		this.memberInfo.departmentlevel = member.departmentlevel;
	}

	/**
	 * touid is the member the menu targets. mobile is set to "", so show() hides the call and SMS
	 * items for evaluations.
	 */
	public void setMember(TrivalEvaluation member) {
		if (member == null)
			return;

		this.memberInfo.mid = member.mid;
		this.memberInfo.tid = member.tid;
		this.memberInfo.uid = member.touid;
		this.memberInfo.username = member.username;
		this.memberInfo.truename = member.truename;
		this.memberInfo.avatar = member.avatar;
		this.memberInfo.mobile = "";
		this.memberInfo.remark = null;
		this.memberInfo.status = member.status;
		this.memberInfo.did = member.did;
		this.memberInfo.departmentlevel = member.departmentlevel;
	}

	/**
	 * Only id, name, avatar and role are copied; tid, username, status, did and departmentlevel
	 * keep their previous values. Because mobile is "", the call and SMS items stay hidden.
	 */
	public void setMember(PublicTodoItem item) {
		if (item == null)
			return;

		this.memberInfo.mid = item.mid;
		this.memberInfo.uid = item.userid;
		this.memberInfo.truename = item.truename;
		this.memberInfo.avatar = item.avatar;
		this.memberInfo.mobile = "";
		this.memberInfo.remark = null;
		this.memberInfo.role = item.role;
	}

	/**
	 * Each showPop overload wraps the matching constructor and opens the menu straight away, since
	 * show() is private. It returns the instance so the caller can reach the dialog through
	 * getDialog().
	 */
	public static MemberMenuPop showPop(Context context, Member member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context, Member member,
			boolean showMemberInfoB52) {
		MemberMenuPop pop = new MemberMenuPop(context, member,
				showMemberInfoB52, false);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context, Member member,
			boolean showMemberInfoB52, boolean addB52Upgrade) {
		MemberMenuPop pop = new MemberMenuPop(context, member,
				showMemberInfoB52, addB52Upgrade);
		pop.show();

		return pop;
	}
	

	public static MemberMenuPop showPop(Context context, SimpleMember member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}
	
	
	public static MemberMenuPop showPop(Context context, MemberInfo member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}
	
	public static MemberMenuPop showPop(Context context, MailReceiverInfo member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}
	
	public static MemberMenuPop showPop(Context context, MailContentInfo member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context, MemberChangeLog member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context,
			TrivalEvaluation member) {
		MemberMenuPop pop = new MemberMenuPop(context, member);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context, TodoChampionItem item) {
		MemberMenuPop pop = new MemberMenuPop(context, item);
		pop.show();

		return pop;
	}

	public static MemberMenuPop showPop(Context context, PublicTodoItem item) {
		MemberMenuPop pop = new MemberMenuPop(context, item);
		pop.show();

		return pop;
	}

	
	
	/**
	 * Sends the "teams/batchjointeam" request on the task pool, with the target's uid and the B52
	 * grade-2 team id. On success it posts a refresh BusMessage so that subscribed member lists
	 * reload, and on failure it toasts the server's error text.
	 */
	private void joinTeam() {
		OAHttpTaskPool task = new OAHttpTaskPool() {

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("uids", memberInfo.uid);
				params.add("tid", Constants.B52_TEAM_GRADE_2);
				
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("teams/batchjointeam", params));
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(mCtx, "正在加入...");

			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam task = (OAHttpTaskParam) result;
				if (task.isSuc()) {
					EventBus.getDefault().post(new BusMessage("ACTIOIN_REFRESH_MEMBERLIST"));
					UIHelper.ToastMessage(mCtx, "加入成功");
				} else
					UIHelper.ToastMessage(mCtx, task.error);
			}

		};
		task.execPool();
	}

	/**
	 * A separate confirmation dialog, so a single tap on the upgrade item cannot move the member
	 * by itself. It has only the confirm item, which calls joinTeam.
	 */
	private void comfirmJoin() {
		PopStyleDialog pop = new PopStyleDialog(mCtx);
		pop.addItemView("确定",  v-> joinTeam());
		pop.setTipTitle("确定将成员【" + memberInfo.truename + "】加入到【B52二阶段】群？");
		pop.show();
	}

	private void show() {
		int tid = memberInfo.tid;

		pop = new PopStyleDialog(mCtx);

		// Homework is offered when the target is in the B52 team or has a role below 3, and in any
		// case only for a positive mid.
		boolean learnTaskVisible = false;
		if (memberInfo.tid == Constants.B52_TEAM_ID) {
			learnTaskVisible = true;
		}
		if (memberInfo.role < 3)
		{
			learnTaskVisible = true;
		}

		
		// mCtx is cast to Activity so the card screen can return a result; a non-Activity context
		// would throw ClassCastException when the item is tapped.
		if (!FuncUtil.isSchoolTeamOfCurrentTeam() || showMemberInfoB52) {
			pop.addGridItem(
					R.drawable.menu_grid_img_selector_memberinfo,
					"名片",
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mCtx, MeActivity.class);
							intent.putExtra("mid", memberInfo.mid);
							((Activity) mCtx)
									.startActivityForResult(
											intent,
											Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
						}
					});
		}
		// School teams get their own reduced menu and return early, so the space, call, SMS, mail
		// and archive items below never appear there.
		if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
			if (learnTaskVisible && memberInfo.mid > 0)
				pop.addGridItem(
						R.drawable.menu_grid_img_selector_learnaction,
						"TA的作业",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mCtx,
										MyLearnTaskActivity.class);
								intent.putExtra("uid", memberInfo.uid);
								intent.putExtra("name", memberInfo.truename);
								mCtx.startActivity(intent);
							}
						});

			pop.addGridItem(R.drawable.menu_grid_img_selector_readaction,
					"TA的读书", new OnClickListener() {
						@Override
						public void onClick(View v) {
							FmiToDoListItem todo = new FmiToDoListItem();
							todo.todoid = 0;
							todo.content = "";
							todo.checkcount = -1;
							todo.userid = memberInfo.uid;
							todo.finishdays = new ArrayList<>();
							Intent intent = new Intent(mCtx,
									TodoCommentActivity.class);
							intent.putExtra("todo", todo);
							intent.putExtra("title", memberInfo.truename);
							mCtx.startActivity(intent);
						}
					});

			if (addB52Upgrade) {
				pop.addGridItem(R.drawable.menu_grid_img_selector_upgrade2,
						"升班", v->comfirmJoin());
			}
			pop.show();
			return;
		}

		// The personal-space item is skipped for members whose tid equals RWX_FARM_TEAM_ID.
		boolean zoneVisible = true;
		if (memberInfo.tid == Constants.RWX_FARM_TEAM_ID
				|| FuncUtil.isSchoolTeamOfCurrentTeam()) {
			zoneVisible = false;
		}

		if (zoneVisible) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_zone, "个人空间",
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mCtx, ZoneActivity.class);
							intent.putExtra("mid", memberInfo.mid);
							mCtx.startActivity(intent);
						}
					});
		}

		// Call and SMS need a phone number. The TrivalEvaluation and PublicTodoItem setters store
		// "", so both items are hidden for them.
		if (!StringUtils.IsNullOrEmpty(memberInfo.mobile)) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_callaction,
					"打电话", new OnClickListener() {
						@Override
						public void onClick(View v) {
							FuncUtil.callTel(mCtx, memberInfo.mobile);
						}
					});

			pop.addGridItem(R.drawable.menu_grid_img_selector_smsaction,
					"发短信", new OnClickListener() {
						@Override
						public void onClick(View v) {
							FuncUtil.sendSMS(mCtx, memberInfo.mobile);
						}
					});
		}

		// Mail is offered only in enterprise teams, only when the target's status is not 3, and
		// never for the signed-in member themselves, whose mid is compared.
		if (memberInfo.status != 3
				&& FuncUtil.isEnterpriseTeamOfCurrentTeam()
				&& UIHelper.getUsersInfoUtil().getMember().mid != memberInfo.mid) {

			pop.addGridItem(R.drawable.menu_grid_img_selector_mailaction, "发微邮",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mailContact();
						}
					});
		}

		// The viewer's department id, current team, department role and user id, compared against
		// the target below.
		String did = UIHelper.getUsersInfoUtil().getMember().did;
		int tid2 = UIHelper.getUsersInfoUtil().getTeam().tid;
		int role = UIHelper.getUsersInfoUtil().getMember().departmentrole;
		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		int uid2 = memberInfo.uid;

		ArrayList<Integer> uids = new ArrayList<Integer>();
		uids.add(Constants.SUPER_USER_8101);
		uids.add(784);
		uids.add(15403);
		boolean hasAuth = false;
		// Authority comes from either sharing the primary department while holding a department
		// role above 0, or sharing did2 while having departmentrole2 equal to 1. For example, a
		// viewer with did "12" and departmentrole 1 looking at a member with did "12" gets hasAuth
		// true.
		if ((!StringUtils.IsNullOrEmpty(memberInfo.did) && role > 0 && did
				.equals(memberInfo.did)) || (memberInfo.did2 == UIHelper.getUsersInfoUtil().getMember().did2 && UIHelper.getUsersInfoUtil().getMember().departmentrole2 ==1))
			hasAuth = true;

		// 角色大于2的成员也可查看档案
		if(UIHelper.getUsersInfoUtil().getMember().role > 2)
			hasAuth = true;

		// Archives are shown only for targets whose departmentlevel is 0.
		boolean empty = memberInfo.departmentlevel == 0;

		// 档案：仅378团队，本人或有权限者，且目标成员部门级别为0
		if ((tid2 == Constants.RWX_TEAM_ID) && (uid == uid2 || hasAuth) && empty)
		{
			pop.addGridItem(R.drawable.menu_grid_img_selector_archives, "档案",
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mCtx,
									ResumeArchivesListActivity.class);
							intent.putExtra("TargetMember", memberInfo);
							mCtx.startActivity(intent);
						}
					});
		}

		pop.show();
	}

	/**
	 * Returns null if called on an instance that was built only through a constructor, since only
	 * the showPop path runs show().
	 */
	public PopStyleDialog getDialog() {
		return pop;
	}

	/**
	 * Opens the mail editor with a "parm" string built from the signed-in member's mid and tid and
	 * the user's username and password. The receiver name prefers truename and falls back to
	 * username; if both are empty, no receiver extra is set, and the full Member is still passed
	 * as ReceiverMember.
	 */
	private void mailContact() {
		Intent intent = new Intent(mCtx, MailWriteActivity.class);
		intent.putExtra(
				"parm",
				"{goActivity:'',category:'1',mid:'"
						+ UIHelper.getUsersInfoUtil().getMember().mid
						+ "',tid:'"
						+ UIHelper.getUsersInfoUtil().getMember().tid
						+ "',username:'"
						+ UIHelper.getUsersInfoUtil().getUserInfo().username
						+ "',password:'"
						+ UIHelper.getUsersInfoUtil().getUserInfo().password
						+ "'}");

		if (!StringUtils.IsNullOrEmpty(memberInfo.truename))
			intent.putExtra("receiver", memberInfo.truename);
		else if (!StringUtils.IsNullOrEmpty(memberInfo.username))
			intent.putExtra("receiver", memberInfo.username);
		intent.putExtra("ReceiverMember", memberInfo);
		mCtx.startActivity(intent);
	}

}
