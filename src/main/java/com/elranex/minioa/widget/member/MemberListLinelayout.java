/*
 * Shows a team's member list in one of four orderings chosen by the type string (name, birthday,
 * recruit date, department). Members load twice, from cache and then fresh, and each load rebuilds
 * the display list. members holds the loaded data. membersShow is a clone of it that
 * initMemberShow reorders and pads with header rows (ishead true, mid -1), and the adapter draws
 * from membersShow. Tapping a non-header row opens a pop menu with call, SMS, details and, for
 * admins, removal, which runs an async delete and then drops the row from membersShow.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.util.AnimationUtil;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.Pinyin;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.ChartLinerlayout;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SortListView.PinyinComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MemberListLinelayout extends MemberLinelayout
{

	/**
	 * Added as a list header the first time data arrives, and reused after that.
	 */
	private ChartLinerlayout mChartLinerlayout;
	/**
	 * Stays -1 unless the type is the birthday order; the chart is only built when this is
	 * positive.
	 */
	private int memberListType = -1;
	private PopStyleDialog mPopStyleDialog;
	/**
	 * Fixed sort letter given to pinned rows, such as the leading header and the admin and creator
	 * groups, so they keep their place.
	 */
	private String mUnCheckLetter = "*";
	private final String UNSETTING_LETTER = "#";// 未加入部门的成员排序字母为"#"
	/**
	 * Written by load() inside the task's run() and read in onProgressUpdate; volatile makes the
	 * latest list visible to the reader.
	 */
	private volatile List<Member> mLoadedMembers;

	/**
	 * Every recognised type hides the letter list and the side bar; only the name order also drops
	 * "@" from the side bar. An unknown type string leaves both visible.
	 */
	public MemberListLinelayout(final Context context, final String type) {
		super(context, type);

		if (type.equals("名字顺序")) {
			mSideBar.removeSideBarLetterType("@");
			litterList.setVisibility(View.GONE);
			mSideBar.setVisibility(View.GONE);
		} else if (type.equals("生日顺序")) {
			litterList.setVisibility(View.GONE);
			mSideBar.setVisibility(View.GONE);
			memberListType = ChartLinerlayout.TYPE_BIRTHDAY;
		} else if (type.equals("入职顺序")) {
			litterList.setVisibility(View.GONE);
			mSideBar.setVisibility(View.GONE);
		} else if (type.equals("部门顺序")) {
			litterList.setVisibility(View.GONE);
			mSideBar.setVisibility(View.GONE);
		}

		// 列表
		atListView.setOnTouchListener(new OnTouchListenerImp());
		atLinearLayout.setOnTouchListener(new OnTouchListenerImp());
	}

	@Override
	protected void getAdapter() {
		atAdapter = new MemberAdapter();
		atListView.setAdapter(atAdapter);
	}

	class OnTouchListenerImp implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (popFrameLayout != null) {
				popFrameLayout.setVisibility(View.GONE);
			}
			return false;
		}
	}

	/**
	 * The pop frame of the row opened last; null until a long press.
	 */
	FrameLayout popFrameLayout = null;

	/**
	 * Hides the previously opened frame before animating in the pressed row's own, so at most one
	 * is shown; returning false does not consume the long click.
	 */
	class OnLongClickListenerImp implements OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v) {

			if (popFrameLayout != null)
				popFrameLayout.setVisibility(View.GONE);

			popFrameLayout = (FrameLayout) v.findViewById(R.id.popFrameLayout);
			AnimationUtil.setShowMoveAnimation(popFrameLayout, 100, "top");

			return false;
		}
	}

	/**
	 * Builds a fresh dialog each time. Call and SMS appear only when the member has a mobile
	 * number, and "查看信息" always appears.
	 */
	private void showPopMenu(final int position) {
		mPopStyleDialog = new PopStyleDialog(context);
		final Member member = membersShow.get(position);
		final String phone = member.mobile;
		if (!StringUtils.IsNullOrEmpty(phone)) {
			mPopStyleDialog.addItemView("呼叫", new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					FuncUtil.callTel(context, phone);
				}
			});
			mPopStyleDialog.addItemView("发短信", new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					FuncUtil.sendSMS(context, phone);
				}
			});
		}
		mPopStyleDialog.addItemView("查看信息", new OnClickListenerDetail(position));
		// 管理员，不是他自己，并且不是创建人
		if (getUsersInfoUtil().getLoginUser().Role > 2 && getUsersInfoUtil().getMember().mid != member.mid && member.role < 4) {
			mPopStyleDialog.addHighlightItemView("移出该群", new OnClickListenerDelete(
					position));
		}
		mPopStyleDialog.setTitle(member.truename);
		mPopStyleDialog.show();
	}

	class OnClickListenerDetail implements OnClickListener
	{

		private int position;

		public OnClickListenerDetail(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (popFrameLayout != null)
				popFrameLayout.setVisibility(View.GONE);

			// Opens the detail screen for result, keyed by the member's mid.
			Intent intent = new Intent(context, MeActivity.class);
			intent.putExtra("mid", membersShow.get(position).mid);
			((Activity) context).startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
		}
	}

	class OnClickListenerDelete implements OnClickListener
	{

		private int position;

		public OnClickListenerDelete(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (popFrameLayout != null)
				popFrameLayout.setVisibility(View.GONE);

			new AlertDialog.Builder(context)
					.setTitle("确认")
					.setMessage("确定移出该群？")
					.setPositiveButton("是", new OnClickListenerYes(position))
					.setNegativeButton("否", null).show();
		}
	}

	/**
	 * Runs the delete on the thread-pool executor, so it does not wait in the serial AsyncTask
	 * queue.
	 */
	class OnClickListenerYes implements DialogInterface.OnClickListener
	{
		private int position;

		public OnClickListenerYes(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 异步请求
			new AsyncTaskDelete(membersShow.get(position).mid)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * doInBackground only calls the API; a null JSON reply counts as failure. onPostExecute then
	 * deletes the local DB row, removes the matching row from membersShow and refreshes the list.
	 */
	class AsyncTaskDelete extends AsyncTask<Integer, Integer, String>
	{
		private JSON json;
		private int mid;

		public AsyncTaskDelete(int mid) {
			this.mid = mid;
		}

		// 执行耗时操作
		@Override
		protected String doInBackground(Integer... params) {

			json = MiniOAAPI.DeleteTeamMember(mid, 1);
			return null;
		}

		// 运行结果
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (json != null) {
				DbHelper.deleteTeamMember((Activity) context, mid);

				// Removes only the first row with this mid, then stops.
				for (int i = 0; i < membersShow.size(); i++) {
					if (membersShow.get(i).mid == mid) {
						membersShow.remove(i);
						break;
					}
				}
				atAdapter.notifyDataSetChanged();

				ToastUtils.showMessage(context, "移出成功");

			} else
				ToastUtils.showMessage(context, "移出失败");
		}
	}

	public class MemberAdapter extends AtAdapter
	{
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			LinearLayout linearLayout;
			// Inflates a new row only when there is no recycled view; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				linearLayout = (LinearLayout) LayoutInflater
						.from(context).inflate(R.layout.item_at,
								null);
				holder.memberHeadImg = (CircleImageView) FuncUtil.findView(
						linearLayout, R.id.at_image);
				holder.memberName = (TextView) FuncUtil.findView(
						linearLayout, R.id.at_text);
				holder.more = (TextView) FuncUtil.findView(linearLayout,
						R.id.at_text_more);
				holder.dateTV = (TextView) FuncUtil.findView(linearLayout,
						R.id.dateText);
				holder.other = (TextView) FuncUtil.findView(linearLayout,
						R.id.other);

				linearLayout.setTag(holder);
			} else {
				linearLayout = (LinearLayout) convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			holder.memberHeadImg.setBorderWidth(DensityUtil.dip2px(context, 0));

			// Listeners are set again on every bind because a recycled row may have held a
			// different position.
			holder.memberHeadImg.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ZoneActivity.class);
					intent.putExtra("mid", membersShow.get(position).mid);
					context.startActivity(intent);
				}
			});

			imageLoader.displayImage(membersShow.get(position).avatar,
					holder.memberHeadImg, optionsAvastar, loadAvatarListener);

			// Header rows hide the avatar and get a flat grey background, so they read as section
			// titles.
			if (membersShow.get(position).ishead) {
				holder.memberHeadImg.setVisibility(View.GONE);
				linearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			} else {
				holder.memberHeadImg.setVisibility(View.VISIBLE);
				linearLayout.setBackgroundResource(R.drawable.btn_linearlayoutbg);
			}

			String truename = membersShow.get(position).truename;

			holder.memberName.setText(truename);

			// Members with a non-zero isdismiss are drawn in red.
			holder.memberName.setTextColor(Color
					.parseColor(membersShow.get(position).isdismiss != 0 ? "#FF0000"
							: "#000000"));

			if (membersShow.get(position).ishide == 1) {
				holder.more.setText("(观摩)");
				holder.more.setVisibility(View.VISIBLE);
			} else {

				holder.more.setVisibility(View.GONE);
			}

			String objetPhone = membersShow.get(position).mobile;
			// The phone number is shown only in the name order.
			if (type.equals("名字顺序") && !StringUtils.IsNullOrEmpty(objetPhone)) {
				holder.other.setText(objetPhone);
				holder.other.setVisibility(View.VISIBLE);
			} else {
				holder.other.setVisibility(View.GONE);
			}
			// Moves the birthday into the current year and compares it with today through
			// DateUtil.differenceDates; a result of 3 or less draws the date in orange, otherwise
			// grey.
			if (type.equals("生日顺序") && membersShow.get(position).birthday != null
					&& membersShow.get(position).birthday.getTime() != 0) {
				holder.dateTV.setText(sdf.format(membersShow.get(position)
						.birthday));
				holder.dateTV.setVisibility(View.VISIBLE);
				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.setTime(new Date());
				Calendar birthCalendar = Calendar.getInstance();
				birthCalendar.setTime(membersShow.get(position).birthday);
				birthCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
				int daysNum = DateUtil.differenceDates(
						currentCalendar.getTime(), birthCalendar.getTime(), true);
				if (daysNum <= 3) {// 三天内标注颜色
					holder.dateTV.setTextColor(Color.parseColor("#FF7A19"));
				} else {
					holder.dateTV.setTextColor(Color.parseColor("#AAAAAA"));
				}
			} else if (type.equals("入职顺序")
					&& membersShow.get(position).recruitdate != null
					&& membersShow.get(position).recruitdate.getTime() != 0) {
				// Uses the count string from DepMemberModel when it is non-empty, else the short
				// recruit date.
				String countStr = DepMemberModel.getRecruitDateCount(membersShow
						.get(position));
				if (StringUtils.IsNullOrEmpty(countStr)) {
					holder.dateTV.setText(DateUtil.toShortDateString(membersShow
							.get(position).recruitdate));
				} else {
					holder.dateTV.setText(countStr);
				}
				holder.dateTV.setVisibility(View.VISIBLE);
			} else {
				holder.dateTV.setVisibility(View.GONE);
			}
			linearLayout.setOnClickListener(new OnClickListenerMember(position));
			return linearLayout;
		}
	}

	/**
	 * Month-and-day format for the birthday column.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日",
			Locale.CHINESE);

	// 头像加载完成后保存到SD卡
	private ImageLoadingListener loadAvatarListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			FileUtil.saveAvastarToSDCard(context, imageUri, bitmap);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason reason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	};

	@Override
	protected void loadMember() {

		// run() loads twice: first with isShowCache true, publishing progress 1 only if that gave
		// any members, then a fresh load published as progress 2.
		OAHttpTask loadMemberTask = new OAHttpTask()
		{
			private void load(boolean isShowCache, String orderBy) {
				mLoadedMembers = MiniOAAPI.Team_GetMembers(getUsersInfoUtil()
						.getMember().mid,
						getUsersInfoUtil().getMember().tid, isShowCache,
						(Activity) context, orderBy, 0);
			}

			@Override
			public OAHttpTaskParam run() {

				final String TYPE_NAME = "名字顺序";
				final String TYPE_BIRTHDAY = "生日顺序";
				final String TYPE_RECRUIT_DATE = "入职顺序";
				final String TYPE_DEPARTMENT = "部门顺序";
				// Stays null for an unknown type. Department order sorts by name here, because the
				// grouping is done later by initMemberShow.
				String orderBy = null;
				if (type.equals(TYPE_NAME)) {
					orderBy = "UPPER(truenamePingying)";
				} else if (type.equals(TYPE_BIRTHDAY)) {
					orderBy = "birthday,UPPER(truenamePingying)";
				} else if (type.equals(TYPE_RECRUIT_DATE)) {
					orderBy = "recruitdate,UPPER(truenamePingying)";
				} else if (type.equals(TYPE_DEPARTMENT)) {
					orderBy = "UPPER(truenamePingying)";
				}
				
				load(true, orderBy);
				if(mLoadedMembers.size() > 0) {
					publishOAProgress(1);
				}
				
				load(false, orderBy);
				publishOAProgress(2);

				return null;
			}
		};
		loadMemberTask
				.setOnOAHttpTaskListener(new OnOAHttpTaskListener()
				{
					@Override
					public void onProgressUpdate(Object obj) {
						// Each progress step replaces members and rebuilds membersShow from a new
						// clone. Only step 2 hides the progress bar, so the spinner stays while
						// cached rows are shown.
						int progress = (Integer)obj;
						members = mLoadedMembers;
						membersShow = CloneList(members);
						initMemberShow();
						if (progress == 2) {
							atProgressBar.setVisibility(View.GONE);
						}
						
						if (memberListType > 0) {
							// The chart header is added once; later steps only pass it a fresh
							// copy of the members.
							if (mChartLinerlayout == null) {
								mChartLinerlayout = new ChartLinerlayout(
										getContext(), memberListType);
								atListView.addHeaderView(mChartLinerlayout
										.getRootLayout());
							}
							mChartLinerlayout
									.setMemberData(CloneList(members));
						}
						
						// The adapter is created on the first data step; later steps just refresh
						// it.
						if (atAdapter == null) {
							getAdapter();
						} else {
							atAdapter.notifyDataSetChanged();
						}
						
						if (mOnLoadMemberCompleteListener != null) {
							mOnLoadMemberCompleteListener.OnComplete((ArrayList<Member>) members);
						}
					}
				}).exec();
	}

	@Override
	public void search(String query) {

		// Each search starts again from the full member list, so earlier filters don't pile up. An
		// empty query keeps everyone.
		membersShow = CloneList(members);

		if (!query.equals("")) {
			for (int i = 0; i < membersShow.size(); i++) {
				// A member stays if the query is in truename, matches the name's pinyin initials,
				// or matches truenamePingying.
				if (membersShow.get(i).truename.indexOf(query) == -1
						&& !Pinyin.hasShenmu(membersShow.get(i).truename,
								query)
						&& !Pinyin.hasPingying(
								membersShow.get(i).truenamePingying, query)) {
					membersShow.remove(i);
					// Steps back after a removal so the next member, now at index i, is still
					// checked. For [A,B,C] where only B matches: A is removed at 0, i goes back to
					// 0, B is kept at 0, then C is removed at 1.
					i--;
				}
			}
		}

		initMemberShow();

		if (membersShow.size() == 0)
			notice.setVisibility(View.VISIBLE);
		else
			notice.setVisibility(View.GONE);

		if (atAdapter == null)
			getAdapter();
		atAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the display order by pulling members to the front and inserting headers. Rows
	 * pushed to the front later end up on top, so groups are processed in reverse order.
	 */
	protected void initMemberShow() {
		if (type.equals("名字顺序")) {
			// Name order ends as: creator header and creators, admin header and admins, the "成员"
			// header, then everyone else.
			updateMembersShow();

			Member member = new Member();
			member.truename = "成员";
			member.ishead = true;
			member.mid = -1;
			member.setSortLetters(mUnCheckLetter);// 最前面组使用固定的排序字母
			membersShow.add(0, member);
			
			addCreatorAndAdministrator();
		} else if (type.equals("生日顺序")) {
			Member member = new Member();
			member.truename = "未填写生日";
			member.ishead = true;
			member.mid = -1;
			membersShow.add(0, member);
			
			// The first month handled is the one before the current month, and each later pass
			// goes one month back. In June that runs May, April, …, July, June, so June ends on
			// top, followed by July onward. Birthdays left unmatched stay under "未填写生日".
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.MONTH, -1);
			for (int i = 12; i >= 1; i--) {
				boolean isHasPutMember = false;
				// The scan runs from the end of the list. After a match moves to index 0, the rows
				// before it shift right by one, so j++ cancels the loop's j-- and index j next
				// holds the row that was at j-1. With [x,y,z] and z matching, the list becomes
				// [z,x,y] and y is checked next. Rows in a group keep their load order.
				for (int j = membersShow.size() - 1; j >= 0; j--) {

					if (membersShow.get(j).birthday != null
							&& membersShow.get(j).birthday.getTime() != 0) {
						// Date.getMonth() is zero-based like Calendar.MONTH; both sides add 1.
						// isUsed stops a row that was already moved to the front from being moved
						// again when the scan reaches it.
						if (membersShow.get(j).birthday.getMonth() + 1 ==
								calendar.get(Calendar.MONTH) + 1
								&& !membersShow.get(j).isUsed) {
							isHasPutMember = true;
							membersShow.get(j).isUsed = true;
							Member addMember = membersShow.get(j);
							membersShow.remove(j);
							membersShow.add(0, addMember);
							j++;
						}
					}
				}

				if (isHasPutMember) {
					Member member1 = new Member();
					member1.truename = (calendar.get(Calendar.MONTH) + 1) + "月";
					member1.ishead = true;
					member1.mid = -1;
					membersShow.add(0, member1);
				}
				
				calendar.add(Calendar.MONTH, -1);
			}
		} else if (type.equals("入职顺序")) {
			Member member = new Member();
			member.truename = "未填写入职日期";
			member.ishead = true;
			member.mid = -1;
			membersShow.add(0, member);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			long currentTime = System.currentTimeMillis();
			int currentYear = Integer.parseInt(sdf.format(currentTime));
			// Years run from the current one down to 1990, so 1990's group is inserted last and
			// sits on top, and newer years follow. Members who joined before 1990 stay under
			// "未填写入职日期".
			for (int i = currentYear; i >= 1990; i--) {
				boolean isHasPutMember = false;
				for (int j = membersShow.size() - 1; j >= 0; j--) {
					if (membersShow.get(j).recruitdate != null
							&& membersShow.get(j).recruitdate.getTime() != 0) {
						if (Integer.parseInt(sdf.format(membersShow.get(j).recruitdate))
								== i && !membersShow.get(j).isUsed) {
							isHasPutMember = true;
							
							membersShow.get(j).isUsed = true;
							Member addMember = membersShow.get(j);
							membersShow.remove(j);
							membersShow.add(0, addMember);
							j++;
						}
					}
				}
				
				if (isHasPutMember) {
					Member member1 = new Member();
					member1.truename = i + "年";
					member1.ishead = true;
					member1.mid = -1;
					membersShow.add(0, member1);
				}
			}
		} else if (type.equals("部门顺序")) {
			// Gives each member a department name and sort letter, then sorts by the comparator
			// before the pinned groups are pulled out.
			initMemberShowByBuMen();
			PinyinComparator comparator = new PinyinComparator();
			Collections.sort(membersShow, comparator);
			
			Member memberLetter = new Member();

			// An empty list returns here, with no headers added.
			if (ListUtils.getSize(membersShow) == 0) {
				return;
			}
			
			addCreatorAndAdministrator();

			// 添加部门名字和修改成员为部门成员
			for (int i = 0; i < ListUtils.getSize(membersShow); i++) {
				// 只为普通成员插入部门组头
				if (membersShow.get(i).role < 3
						&& !membersShow.get(i).ishead) {
					// A header is inserted when an ordinary member's department differs from the
					// row above. i++ steps past the inserted header so the member is not compared
					// again.
					if (i == 0 || membersShow.get(i - 1).depName
							.equals(membersShow.get(i).depName)) {
						// 首项或同一个部门的，不需要分组
					} else {
						// 表示是一个新的部门名字，需要分组
						Member memberBuMenName = new Member();
						memberBuMenName.depName = membersShow.get(i).depName;
						memberBuMenName.truename = memberBuMenName.depName;
						memberBuMenName.ishead = true;
						memberBuMenName.mid = -1;
						membersShow.add(i, memberBuMenName);
						i++;
					}
				}
			}
		}
	}

	/**
	 * Two passes: role 3 rows go under "管理员", then role 4 rows go under "创建人". The second pass
	 * runs last, so the creator group ends up above the admins. Each pass uses the same
	 * back-to-front move as the birthday grouping, so load order is kept within a group.
	 */
	private void addCreatorAndAdministrator() {
		boolean isHasPutMember = false;
		for (int i = membersShow.size() - 1; i >= 0; i--) {
			if (membersShow.get(i).role == 3
					&& !membersShow.get(i).isUsed) {
				isHasPutMember = true;
				membersShow.get(i).isUsed = true;
				Member addMember = membersShow.get(i);
				membersShow.remove(i);
				addMember.setSortLetters(mUnCheckLetter);// 固定排序
				membersShow.add(0, addMember);
				i++;
			}
		}

		if (isHasPutMember) {
			Member memberLetter = new Member();
			memberLetter.truename = "管理员";
			memberLetter.ishead = true;
			memberLetter.mid = -1;
			memberLetter.setSortLetters(mUnCheckLetter);
			membersShow.add(0, memberLetter);
		}

		isHasPutMember = false;
		for (int i = membersShow.size() - 1; i >= 0; i--) {
			if (membersShow.get(i).role == 4
					&& !membersShow.get(i).isUsed) {
				isHasPutMember = true;
				membersShow.get(i).isUsed = true;
				Member addMember = membersShow.get(i);
				membersShow.remove(i);
				// 固定排序
				addMember.setSortLetters("*");
				membersShow.add(0, addMember);
				i++;
			}
		}

		if (isHasPutMember) {
			Member memberLetter = new Member();
			memberLetter.truename = "创建人";
			memberLetter.ishead = true;
			memberLetter.mid = -1;
			memberLetter.setSortLetters("*");
			membersShow.add(0, memberLetter);
		}
	}

	/**
	 * Looks up each member's did in the stored department list and uses the first match for
	 * depName and a pinyin sort letter. Members with no match or an empty name get "未加入部门" and the
	 * "#" letter.
	 */
	private void initMemberShowByBuMen() {
		List<BuMenInfoDbModel> buMenInfoList = BuMenInfoDbHelper
				.getBuMenInfoList(context, getUsersInfoUtil().getMember().mid,
				getUsersInfoUtil().getTeam().tid);
		for (int i = 0; i < ListUtils.getSize(membersShow); i++) {
			for (int j = 0; j < ListUtils.getSize(buMenInfoList); j++) {
				if (membersShow.get(i).did.equals(buMenInfoList.get(j).did)) {
					membersShow.get(i).depName = buMenInfoList.get(j).name;
					membersShow.get(i).setSortLetters(Pinyin.HanyuToPinyin(
							buMenInfoList.get(j).name));
					break;
				}
			}
			
			if (StringUtils.IsNullOrEmpty(membersShow.get(i).depName)) {
				membersShow.get(i).depName = "未加入部门";
				membersShow.get(i).setSortLetters(UNSETTING_LETTER);
			}
		}
	}
	
	/**
	 * Header rows ignore clicks; any other row opens the pop menu for its position.
	 */
	class OnClickListenerMember implements OnClickListener
	{
		private int position;
		
		public OnClickListenerMember(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (membersShow.get(position).ishead) 
				return;
			
			showPopMenu(position);
		}
	}
}
