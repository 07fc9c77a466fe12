/*
 * Shows one topic with its comment list and vote data, and lets the viewer reply to, edit or
 * delete it. The topic arrives either serialized in the "value" extra or, when a nonzero "sid"
 * extra is given, from the server. Both paths end in setData, which fills the list, sets up the
 * menu and fetches vote info. Reply and edit open the post screen with a hand-built parameter
 * string and refresh on return. mStatus is shared by all these steps, and finish reports a
 * deletion or an edit back to the caller through a "del" or "edit" id list.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.VoteModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.SpecialDetailLinerlayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

public class SpecialDetailActivity extends BaseActivity2 {

	private SpecialDetailLinerlayout mStatusLayout;
	private ImageView mMenu;
	/**
	 * Team the topic is viewed from. It defaults to the user's current team when the intent has no
	 * tid, and through isAllowAction it decides whether adding, replying with own ids and the menu
	 * are offered.
	 */
	protected int mTid;
	private LinearLayout mContainer;
	private Statuses mStatus;
	/**
	 * Id of the topic to fetch; 0 means the topic object was passed in the intent instead.
	 */
	private int mSid;
	private View mAddBtn;

	private View.OnClickListener onAddClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			replayStatus(mStatus);
		}
	};
	/**
	 * Hides the add button while the list scrolls up and brings it back over 200 ms when it
	 * scrolls down.
	 */
	private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

		@Override
		public void onListViewSlidingUp() {
			hideAddBtn();
		}

		@Override
		public void onListViewSlidingDown() {
			showAddBtn(200);
		}
	};
	/**
	 * Result flags read by finish: isChange is set after a successful edit and isDel after a
	 * successful delete.
	 */
	private boolean isChange = false;
	private boolean isDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detail);
		iniView();
	}

	private void iniView() {
		setTitleText("专题详情");

		mAddBtn = findView(R.id.add_new_style);
		mAddBtn.setOnClickListener(onAddClicListener);

		mContainer = (LinearLayout) findView(R.id.container);

		mTid = getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
		mSid = getIntent().getIntExtra("sid", 0);
		// The layout is created with fixed defaults (category 4, empty strings, zero ids) and then
		// bound to this team; the topic itself is supplied later by setStatus.
		mStatusLayout = new SpecialDetailLinerlayout(this, 4, "", 0, "", 0, 0, Category.TopStatus.all);
		mStatusLayout.setTid(mTid);
		mStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		mContainer.addView(mStatusLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// A sid of 0 means the caller passed the whole topic. Otherwise the topic is loaded by id,
		// and setData runs only when that request succeeds.
		if (mSid == 0) {
			Statuses statuses = (Statuses) getIntent().getSerializableExtra("value");
			setData(statuses);
		} else {
			loadSpecailData();
		}
	}

	/**
	 * The background step fetches the topic by mSid. onPreExecute locks the list from refreshing
	 * and shows progress, and onPostExecute unlocks it and calls setData with the parsed topic
	 * only on success.
	 */
	private void loadSpecailData() {
		new OAHttpTask() {
			private Statuses data;

			@Override
			public OAHttpTaskParam run() {
				String error = "网络错误";
				JSON json = MiniOAAPI.GetStatus(mSid);
				if (json != null) {
					error = json.getString("error");
				}

				// An empty error field means success. A null response keeps the default
				// network-error text, so it lands in the error branch.
				if (StringUtils.IsNullOrEmpty(error)) {
					data = new Statuses(json);
					return new OAHttpTaskParam();
				}
				return OAHttpTaskParam.CreateErrorParam(error);
			};

			@Override
			protected void onPreExecute() {
				mStatusLayout.setCanRefresh(false);
				mStatusLayout.setProgressBarVisible(View.VISIBLE);
			};

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam oResult = (OAHttpTaskParam) result;
				if (oResult.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(SpecialDetailActivity.this, oResult.error);
					return;
				}
				mStatusLayout.setProgressBarVisible(View.GONE);
				mStatusLayout.setCanRefresh(true);
				setData(data);
			}
		}.exec();
	}

	private void setData(Statuses status) {
		// setStatus must run before iniMoreView and getWeiboInfo, because both read mStatus, and
		// the list gets the topic before loadData.
		mAddBtn.setVisibility(isAllowAction() ? View.VISIBLE : View.GONE);
		setStatus(status);
		iniMoreView();
		mStatusLayout.loadData();
		getWeiboInfo();
	}

	private void setStatus(Statuses status) {
		mStatus = status;
		// 设置专题
		mStatusLayout.setStatus(mStatus);
	}

	private void iniMoreView() {
		// The menu is set up only for the allowed team. It is then shown only to the topic's
		// author or to a member whose role is above 2, and hidden for anyone else.
		if (!isAllowAction())
			return;
		mMenu = getTitleBar().getRightBtn();
		mMenu.setImageResource(R.drawable.more);
		boolean isshow = false;
		if (mStatus.getMember().uid == getUsersInfoUtil().getUserInfo().uid) {
			isshow = true;
		} else if (getUsersInfoUtil().getMember().role > 2) {
			isshow = true;
		}

		mMenu.setVisibility(isshow ? View.VISIBLE : View.GONE);
		mMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMenuPop(view);
			};
		});
	}

	private void showMenuPop(final View v) {
		ArrayList<String> mList = new ArrayList<String>();
		// Only the author gets the edit entry; every viewer who reaches this menu gets delete.
		if (mStatus.getMember().uid == getUsersInfoUtil().getUserInfo().uid) {
			mList.add("编 辑");
		}
		mList.add("删 除");

		final WGPopMenu popmenu = new WGPopMenu(mContext, 1, 1, false);
		popmenu.setIsAddBgMask(true);
		popmenu.setResource(mList);

		int margin = DensityUtil.dip2px(mContext, 5);
		popmenu.setPadding(margin, 0, margin, 0);

		popmenu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int pos) {
				popmenu.dismiss();
				// With one entry the list holds only delete, so any tap deletes. With two entries,
				// position 0 edits and position 1 deletes.
				if (mList.size() == 1) {
					confirmDel();
				} else {
					if (pos == 0) {
						editStatus();
					} else if (pos == 1) {
						confirmDel();
					}
				}
			}
		});
		popmenu.show(v);
	}

	/**
	 * Opens the post screen in comment mode for this topic, and the list reloads when it returns
	 * OK. mid and tid come from getMid and getTid, so a viewer from another team sends mid 0 and
	 * the author's tid.
	 */
	private void replayStatus(Statuses status) {
		List<String> imgs = status.getThumbnail_pics();
		// Backslashes and single quotes are escaped because the content is placed inside a quoted
		// value of the parameter string.
		String content = status.content.replace("\\", "\\\\").replace("'", "\\'");
		// All nine thumbnail keys are always sent. Key thumbnail_pic gets picture 0 and
		// thumbnail_picN gets picture N when the list is long enough, otherwise an empty string.
		// For example, 2 pictures fill thumbnail_pic and thumbnail_pic1 and leave seven keys
		// empty.
		String parmString = "{goActivity:'PostActivityComment',mid:'"
				+ getMid()
				+ "',tid:'"
				+ getTid()
				+ "', statusid:"
				+ status.sid
				+ ",content:'"
				+ content
				+ "',thumbnail_pic:'"
				+ (imgs.size() >= 1 ? imgs.get(0) : "")
				+ "',thumbnail_pic1:'"
				+ (imgs.size() >= 2 ? imgs.get(1) : "")
				+ "',thumbnail_pic2:'"
				+ (imgs.size() >= 3 ? imgs.get(2) : "")
				+ "',thumbnail_pic3:'"
				+ (imgs.size() >= 4 ? imgs.get(3) : "")
				+ "',thumbnail_pic4:'"
				+ (imgs.size() >= 5 ? imgs.get(4) : "")
				+ "',thumbnail_pic5:'"
				+ (imgs.size() >= 6 ? imgs.get(5) : "")
				+ "',thumbnail_pic6:'"
				+ (imgs.size() >= 7 ? imgs.get(6) : "")
				+ "',thumbnail_pic7:'"
				+ (imgs.size() >= 8 ? imgs.get(7) : "")
				+ "',thumbnail_pic8:'"
				+ (imgs.size() >= 9 ? imgs.get(8) : "")
				+ "', category:0, imagecount: 9,style:3}";
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("parm", parmString);
		intent.putExtra("parentcategory", status.category);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
	}

	private void hideAddBtn() {
		// Starts from the button's current offset and alpha so that a reversed animation carries
		// on without a jump. The button moves down 20 dp and fades to 0.1 alpha over 200 ms.
		float start = mAddBtn.getAlpha();
		PropertyValuesHolder translationYChallengesHolder = PropertyValuesHolder.ofFloat("translationY",
				mAddBtn.getTranslationY(), DensityUtil.dip2px(mContext, 20));
		PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", start, 0.1f);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, translationYChallengesHolder, alphaHolder)
				.setDuration(200);
		anim.start();
	}

	private void showAddBtn(int delay) {
		// The delay argument is used as the animation duration in milliseconds. The button returns
		// to offset 0 and full opacity.
		float start = mAddBtn.getAlpha();
		PropertyValuesHolder translationYChallengesHolder = PropertyValuesHolder.ofFloat("translationY",
				mAddBtn.getTranslationY(), 0);
		PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder.ofFloat("alpha", start, 1f);
		ObjectAnimator anim = ObjectAnimator
				.ofPropertyValuesHolder(mAddBtn, translationYChallengesHolder, alphaPropertyHolder)
				.setDuration(delay);
		anim.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A posted comment reloads the list, and any unknown
		// request code is forwarded to the list layout.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE) {
			// 评论回复
			mStatusLayout.loadData();
		} else if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
			// An edit returns the updated topic as JSON in "return". If it parses, it replaces
			// mStatus and marks the topic changed; if not, nothing changes.
			String jsonString = data.getStringExtra("return");
			JSON json = Serializer.DeserializeObject(jsonString);
			if (json != null) {
				isChange = true;
				setStatus(new Statuses(json));
			}
		} else {
			mStatusLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void confirmDel() {
		// Deletion runs only after the user taps the highlighted item in this confirmation dialog.
		PopStyleDialog builder = new PopStyleDialog(this);
		builder.addHighlightItemView("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delStatus();
			}
		});
		builder.setTipTitle("删除后不可找回，确定删除？");
		builder.show();

	}

	private void delStatus() {
		// Deletes mStatus on behalf of the current member. On success it sets isDel and closes,
		// and finish then reports the id. A failed or missing response is shown as a toast and the
		// screen stays open.
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", mStatus.sid);
				params.add("mid", getUsersInfoUtil().getMember().mid);
				NetDataBaseEntity json = MiniOAAPI.startRequest("statuses/del", params,
						NetDataBaseEntity.class);
				if (json != null) {
					if (json.isSuc()) {
						return new OAHttpTaskParam();
					} else {
						return OAHttpTaskParam.CreateErrorParam(json.error);
					}
				} else {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
			}

			protected void onPreExecute() {
				UIHelper.ToastMessage(SpecialDetailActivity.this, "正在删除...");
			}

			protected void onPostExecute(Object result) {
				OAHttpTaskParam oResult = (OAHttpTaskParam) result;
				if (oResult.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(SpecialDetailActivity.this, oResult.error);
					return;
				}
				isDel = true;
				finish();
			}
		}.exec();
	}

	@Override
	public void finish() {
		// isDel takes precedence over isChange, and each returns a one-element list holding the
		// topic sid. With neither flag set no result is set, so the caller gets RESULT_CANCELED.
		if (isDel) {
			Intent intent = new Intent();
			ArrayList<Integer> id = new ArrayList<Integer>();
			id.add(mStatus.sid);
			intent.putIntegerArrayListExtra("del", id);
			setResult(RESULT_OK, intent);
		} else if (isChange) {
			Intent intent = new Intent();
			ArrayList<Integer> id = new ArrayList<Integer>();
			id.add(mStatus.sid);
			intent.putIntegerArrayListExtra("edit", id);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * Opens the post screen in edit mode with the topic's current values. Only category 4 topics
	 * send their title, and other categories send an empty one. Quotes are escaped, and
	 * backslashes too in the content, because each value sits inside a quoted field. A missing
	 * eventdate is sent as an empty date.
	 */
	private void editStatus() {
		String title = "";
		if (mStatus.category == 4)
			title = mStatus.title == null ? null : mStatus.title.replace("'", "\\'");
		List<String> imgs = mStatus.getThumbnail_pics();
		String parmString = "{goActivity:'PostActivityEdit',mid:'" + getUsersInfoUtil().getMember().mid + "',tid:'"
				+ getUsersInfoUtil().getMember().tid + "', statusid:" + mStatus.sid + ", date:'"
				+ (mStatus.eventdate == null ? "" : DateUtil.toShortDateString(mStatus.eventdate)) + "',category:'"
				+ mStatus.category + "', pid: '" + mStatus.pid + "',content:'"
				+ mStatus.content.replace("\\", "\\\\").replace("'", "\\'") + "',thumbnail_pic:'"
				+ (imgs.size() >= 1 ? imgs.get(0) : "") + "',thumbnail_pic1:'"
				+ (imgs.size() >= 2 ? imgs.get(1) : "") + "',thumbnail_pic2:'"
				+ (imgs.size() >= 3 ? imgs.get(2) : "") + "',thumbnail_pic3:'"
				+ (imgs.size() >= 4 ? imgs.get(3) : "") + "',thumbnail_pic4:'"
				+ (imgs.size() >= 5 ? imgs.get(4) : "") + "',thumbnail_pic5:'"
				+ (imgs.size() >= 6 ? imgs.get(5) : "") + "',thumbnail_pic6:'"
				+ (imgs.size() >= 7 ? imgs.get(6) : "") + "',thumbnail_pic7:'"
				+ (imgs.size() >= 8 ? imgs.get(7) : "") + "',thumbnail_pic8:'"
				+ (imgs.size() >= 9 ? imgs.get(8) : "") + "',title:'" + title + "',style:2}";
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("parm", parmString);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
	}

	/**
	 * 获取投票信息
	 */
	public void getWeiboInfo() {
		// The member id is read on the calling thread and captured for the background request.
		final int mid = getUsersInfoUtil().getMember().mid;

		new OAHttpTask() {
			@SuppressWarnings("unchecked")
			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam param = new OAHttpTaskParam();
				String error = "网络错误";
				JSON json = MiniOAAPI.GetBBSInfo(mStatus.sid, mid, 0);
				if (json != null) {
					error = json.getString("error");
				}

				// The vote part is parsed only when the server returned JSON with an empty error
				// field. A null response keeps the default error and ends as a failure.
				if (!StringUtils.IsNullOrEmpty(error)) {
					param.error = error;
					param.code = OnOAHttpTaskListener.STATE_ERROR;
				}

				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					JSON voteJSON = json.getJSON("vote");
					if (voteJSON != null) {
						VoteDataModel data = com.alibaba.fastjson.JSON.parseObject(
								voteJSON.getJsonObject().toString(), VoteDataModel.class);
						ArrayList<VoteModel> votes = data.voteList;
						// With no vote entries the task returns success and publishes nothing, so
						// the list keeps no vote data.
						if (votes == null || votes.size() == 0)
							return param;

						// Ids of the entries whose votedate is above 0 are sent along with the
						// vote data. For example, votedates [0, 5, 0] yield only the second
						// entry's id.
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (VoteModel model : votes) {
							if (model.votedate > 0)
								ids.add(model.id);
						}

						OAHttpTaskParam progress = new OAHttpTaskParam();
						progress.obj = data;
						progress.tag = ids;
						// Publishing hands the data to onProgressViewUpdate, which passes it to
						// the list layout. param is returned afterwards either way.
						this.publishOAProgress(progress);
					}
				}
				return param;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onProgressViewUpdate(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;

				VoteDataModel data = (VoteDataModel) param.obj;
				mStatusLayout.setVoteData(data, (ArrayList<Integer>) param.tag);
			}

		}.exec();
	}

	private boolean isAllowAction() {
		// True only when the viewed team id is positive and equal to the user's current team. A
		// tid of 0 or another team's id turns off the add button and the menu, and replies then
		// use the author's ids.
		return mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
	}

	private int getTid() {
		// Reply ids: the viewer's own team and member when allowed; otherwise the author's tid,
		// with getMid giving 0.
		return isAllowAction() ? getUsersInfoUtil().getTeam().tid : mStatus.getMember().tid;
	}

	private int getMid() {
		return isAllowAction() ? getUsersInfoUtil().getMember().mid : 0;
	}
}
