package com.elranex.minioa.ui;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.ui.life.AllLifeListActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.BaseDialog;
import com.elranex.minioa.widget.Pop.MonthPickerPop;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import com.elranex.minioa.widget.TabTagView;
import com.elranex.minioa.widget.WGEditText;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {

	protected TextView recommendTextView;
	protected LinearLayout recommendLinearLayout;

	// 正文内容
	protected WGEditText mPostEditText;
	protected TextView textViewTitle;
	protected EditText titleEditText;
	protected View titleEditButton;
	protected TextView textViewPost;
	protected TextView saveButton;
	protected CheckBox checkBoxPost;

	protected JSON parmJson;

	private Dialog mDialog;
	private Date mEventDate;

	private TabTagView mLearnTaskTabView;
	// 选择图片
	protected FrameLayout imgSelectButton;
	protected FrameLayout quickRelpayButton;
	protected LinearLayout imgSelectLinearLayoutOut;
	protected GridLayout imgSelectLinearLayout;

	// 选择表情
	protected FrameLayout expressionImageButton;

	protected LinearLayout linearLayoutExpression;

	private int topicid = 0;
	private String topicname = "";

	protected int maxLength = 3000;
	protected int imgCount = 9;
	protected int category = 0;

	private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINESE);


	protected String titleStr = "";
	protected boolean isEdit = false;
	private int mFnType = 0;

	private class OnHarvestDateChanger implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			MonthPickerPop pop = new MonthPickerPop(PostActivity.this);
			pop.setCheckDate(mEventDate);
			pop.setmOnConfirmListener(new BaseDialog.OnConfirmListener() {
				@Override
				public void onConfirm(Object object) {

					Date date = (Date) object;
					mEventDate = date;
					setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
					setCheckMonthTabView();
				}
			});
			pop.show();
		}
	}
	private ImageView view_head_img;
	private CalenderItemBaseInfo mLifeData = null;

	private void iniHarvest() {

		if (category != 19) {
			return;
		}

		mPostEditText.setHintTextColor(Color.parseColor("#999999"));
		String date = this.parmJson.getString("date");
		mEventDate = new Date();
		if (date != null) {
			mEventDate = DateUtil.formatShortDate(date);
		}

		Calendar c = Calendar.getInstance();
		c.setTime(mEventDate);
		// The harvest date is pinned to the first of its month, so a later month comparison works
		// on whole months only.
		c.set(Calendar.DAY_OF_MONTH, 1);
		mEventDate = c.getTime();

		iniHarvestOtherView();

		setHideAtButton();
		setHideVoteButton();

		setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
		mPostEditText.setHint("写下你的成果~~~");

		view_head_img.setVisibility(View.VISIBLE);
		view_head_img.setOnClickListener(new OnHarvestDateChanger());
		textViewTitle.setOnClickListener(new OnHarvestDateChanger());
	}

	/**
	 * Tab 1 is the current month, tab 2 the previous month, tab 3 any other month; the comparison
	 * uses formatted year-month strings, so the day in mEventDate does not matter.
	 */
	private void setCheckMonthTabView() {

		String selectDate = DateUtil.formatDate("yyyy年MM月", mEventDate);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.set(Calendar.DAY_OF_MONTH, 1);

		String currentMonth = DateUtil.formatDate("yyyy年MM月", c.getTime());
		if (selectDate.equals(currentMonth)) {
			mMonthTabView.setChecked(1);
			return;
		}

		// Stepping back from the first of the month keeps a January date moving into December of
		// the previous year.
		c.add(Calendar.MONTH, -1);

		String laseMonth = DateUtil.formatDate("yyyy年MM月", c.getTime());
		if (selectDate.equals(laseMonth)) {
			mMonthTabView.setChecked(2);
			return;
		}

		mMonthTabView.setChecked(3);
	}

	private void iniLife() {
		if (this.category != 15) {
			return;
		}
		mPostEditText.setHintTextColor(Color.parseColor("#999999"));
		if (isEdit) {
			String date = this.parmJson.getString("date");
			Date calDate = new Date();
			if (date != null) {
				calDate = DateUtil.formatShortDate(date);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(calDate);
			c.get(Calendar.YEAR);

			String lifecontent = this.parmJson.getString("lifecontent");
			setTitleText(lifecontent);
			mPostEditText.setHint("记录关于[" + lifecontent + "]的事");

		}else
		{
			CalenderItemBaseInfo calenderItemBaseInfo = (CalenderItemBaseInfo)getIntent().getSerializableExtra("life");
			setLifeData(calenderItemBaseInfo);

			// With no life item in the intent, the user must pick one first; the result comes back
			// under REQUEST_CODE_LIFEALL.
			if(calenderItemBaseInfo==null)
			{
				Intent intent = new Intent(this,AllLifeListActivity.class);
				startActivityForResult(intent, Constants.REQUEST_CODE_LIFEALL);
			}
		}
	}
	
	/**
	 * A null item leaves mLifeData, the hint and mEventDate unchanged, so the caller can pass the
	 * intent extra as it is.
	 */
	private void setLifeData(CalenderItemBaseInfo data)
	{
		if(data==null)
		{
			return;
		}
		mLifeData = data;
		String lifecontent = "记录关于[" + mLifeData.content + "]的事";
		mPostEditText.setHint(lifecontent);

		//设置日期
		int year = Integer.parseInt(mLifeData.duration_sd);
		float month = mLifeData.ordinal;
		// ordinal 0 means no slot was set: a half-length or offset item falls back to 0.5, any
		// other item to 1.
		if(month==0)
		{
			if(mLifeData.duration==0.5||(mLifeData.offset!=0))
			{
				month = 0.5f;
			}
			else
			{
				month = 1;
			}
		}
		
		// With no offset the year advances by ceil(month)-1, so ordinal 1 keeps duration_sd and
		// ordinal 3 adds two years; for example duration_sd "2010" with ordinal 3 gives 2012.
		if(mLifeData.offset==0)
		{
			year += (int)Math.ceil(month)-1;
		}
		else if(mLifeData.offset==0.5f)
		{
			year += (int)Math.ceil(month+0.5)-1;
		}
		Calendar calendar = Calendar.getInstance();
		// The event date is always January 1 of the computed year, since only the year carries
		// meaning here.
		calendar.set(year, 0, 1);
		mEventDate = calendar.getTime();
		setTitleText(mLifeData.content);
		
		if(mLifeData.duration>1||mLifeData.offset!=0)
		{
			float d = (float)mLifeData.duration;
		}
	}
	
	private CalenderItemBaseInfo getLifeData()
	{
		return mLifeData;
	}

	private void initTodo() {

		if (category != 5) {
			return;
		}
		maxLength = 1000;

		mPostEditText.setHint("最近计划，待办事项");

		// A missing or unparsable "sdate" falls back to today, so mEventDate is never null before
		// the calendar dialog is built.
		String date = this.parmJson.getString("sdate");
		if (date != null) {
			try {
				mEventDate = sdf_from.parse(date);
			} catch (Exception ex) {
				mEventDate = new Date();
			}
		} else {
			mEventDate = new Date();
		}

		setTitleText(sdf.format(mEventDate));

		// The dialog must exist before the title click listeners below can call mDialog.show().
		iniCalendarDialog();

		view_head_img.setVisibility(View.VISIBLE);
		view_head_img.setOnClickListener(new OnClickListenerTitile());
		textViewTitle.setOnClickListener(new OnClickListenerTitile());
		this.setOnClickTitleViewListener(new BaseActivity2.OnClickTitleViewListener() {
			@Override
			public void onClickTitleView() {
				mDialog.show();
			}
		});

		checkBoxPost.setVisibility(View.GONE);
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		imgSelectButton.setVisibility(View.GONE);

		this.setHideAtButton();

		expressionImageButton.setVisibility(View.GONE);
		titleEditButton.setVisibility(View.GONE);

		linearLayoutExpression.removeAllViews();

		this.setMoreBtnVisable(false);

		// getString("goActivity") must not return null here; a missing key would throw when equals
		// is called.
		if (parmJson.getString("goActivity").equals("TodoActivityEdit")) {
			if (Integer.parseInt(parmJson.getString("duration")) == 30000) {
				checkBoxPost.setText("结束");
				checkBoxPost.setVisibility(View.VISIBLE);
			} else {
				checkBoxPost.setText("已结束");
				checkBoxPost.setVisibility(View.VISIBLE);
				// 设置checkbox不能点击
				checkBoxPost.setEnabled(false);
				mPostEditText.setEnabled(false);
				saveButton.setVisibility(View.GONE);
			}

			changExpressionString(mPostEditText, parmJson.getString("content"));
		}
	}

	// 返回--->当前提示语
	private String getCustomHint() {
		if (getWeiBoStyle() == 2) {
			return "专题正文";
		} else {
			String customHint = "正文";
			if (isAllowAction()) {
				if (FuncUtil.isVaildTeam()) {
					String onlineTeamService = getUsersInfoUtil().getTeam().watermark;
					int tid = getUsersInfoUtil().getTeam().tid;
					if (!StringUtils.IsNullOrEmpty(onlineTeamService)) {
						return onlineTeamService;
					}
					if (tid == 4854) {
						customHint = "管家婆产品相关问题，请进入对应产品客服群提问，客服群选择与登录详见置顶帖";
					}
				}
			}
			return customHint;
		}
	}

	// 不允许提投票
	private boolean thisTopicHideVote() {
		if (topicid == ReadBookStatusLayout.READ_BOOK_TOPIC) {
			return true;
		} else if (topicid == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC) {
			return true;
		} else if (topicid == MoveUpStatusLayout.MOVEUP_SHARE_TOPIC) {
			return true;
		} else if (topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC) {
			return true;
		} else if (topicid == RWXHighClassLayout.HIGHCLASS_TOPIC) {
			return true;
		}
		return false;
	}

	protected FrameLayout titleFrameLayout;

	private TabTagView mMonthTabView;

	// 是学校版右上角发表 切换 任务
	private void iniSchoolTeamView() {
		if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
			return;
		}

		boolean isAdmin = getUsersInfoUtil().getMember().role > 2 ? true : false;
		if (!isAdmin) {
			return;
		}
		LinearLayout content_layout = (LinearLayout) findView(R.id.content_layout);

		final LinearLayout homeTitle = content_layout;
		// TreeMap sorts the keys as strings, so tab "1" is added before tab "2".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("1", "发帖");
		map.put("2", "作业");
		List<TabTagView.TabTagItem> items = new ArrayList<TabTagView.TabTagItem>();
		mLearnTaskTabView = new TabTagView(this);
		mLearnTaskTabView.setItemUncheckRes(R.drawable.item_tabtag_bg_uncheck_1);
		mLearnTaskTabView
				.setOnCheckChangeListener(new TabTagView.OnCheckChangeListener() {

					@Override
					public void check(TabTagView.TabTagItem item, boolean isCheck) {
						if (item.getId() == 1) {
							topicid = 0;
							topicname = "";
							setTitleText("发帖");
						} else if (item.getId() == 2) {
							topicid = 434;
							topicname = "作业";
							setTitleText(item.getName());
						}
						mViewPagerAdapterExt.notifyDataSetChanged();
					}
				});

		for (final String key : map.keySet()) {

			TabTagView.TabTagItem item = new TabTagView.TabTagItem() {

				@Override
				public String getName() {
					return map.get(key);
				}

				@Override
				public int getId() {
					return Integer.parseInt(key);
				}
			};

			items.add(item);
			mLearnTaskTabView.addItem(item);
		}

		LinearLayout.LayoutParams lpTask = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (topicid == 434) {
			mLearnTaskTabView.setChecked(2);
		} else {
			mLearnTaskTabView.setChecked(1);
		}
		// Index 2 puts the tabs in a fixed slot of content_layout, so the layout must already hold
		// at least two children.
		homeTitle.addView(mLearnTaskTabView.getView(), 2, lpTask);
	}

	private ViewPagerAdapterExt mViewPagerAdapterExt;

	private String getTitleStr() {
		String title = this.titleStr;
		if (titleFrameLayout.getVisibility() == View.VISIBLE) {
			title = titleEditText.getText().toString();
		}
		// 去掉开头的换行符
		if (title.indexOf("\n") == 0) {
			title = title.replaceFirst("\n", "");
		}
		return title.indexOf("\r") == 0 ? title.replaceFirst("\r", "") : title;
	}

	private String getContentStr() {
		return mPostEditText.getText().toString();
	}

	private void setTitleEditLayoutVisible() {
		titleEditText.setVisibility(View.VISIBLE);
		titleFrameLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each category sets maxLength before the shared filter is applied below: 3000 for posts,
	 * material, diaries and life notes, 140 for harvest, and 1000 otherwise.
	 */
	protected void initWeibo() {
		if (category != 4
				&& category != 3
				&& category != 10
				&& category != 15
				&& category != 19) {
			return;
		}
		maxLength = 1000;

		this.checkBoxPost.setVisibility(View.GONE);

		if (category == 4) {
			maxLength = 3000;
			showTitleBtn();

			if (!isEdit) {
				// 提投票
				if (!thisTopicHideVote() && !FuncUtil.isKeFuTeamOfCurrentTeam()) {
					setShowVoteButton();
				}
			}

			String customHint = getCustomHint();

			String title;
			if (FuncUtil.isKeFuTeamOfCurrentTeam() && isAllowAction()) {
				title = "提问";
			} else {
				title = "发帖";
			}

			if (getWeiBoStyle() == 2) {
				title = "发专题";
			}

			// Editing with a parent id above 0 means editing a reply, so the post title and hint
			// are replaced.
			if (this.isEdit) {
				if (getPid() > 0) {
					title = "编辑" + "留言";
					customHint = "留言" + "内容";
				}
			}

			// mFnType 1 overrides every earlier title and hint choice.
			if(mFnType==1)
			{
				title = "庄稼帖";
				customHint = "庄稼帖描述";
			}
			setTitleText(title);

			mPostEditText.setHint(customHint);

			// The school tab switcher is shown only for new top-level posts, not for replies.
			if (getPid() == 0) {
				iniSchoolTeamView();
			}
		}
		if (this.category == 3) {
			setTitleText("资料");
			maxLength = 3000;
			mPostEditText.setHint("资料正文");
			String title = parmJson.getString("title");
			titleEditText.setText(title);
		}
		if (category == 10) {
			maxLength = 3000;
			String date = this.parmJson.getString("date");
			if (date != null) {
				try {
					mEventDate = sdf_from.parse(date);
				} catch (Exception ex) {
					mEventDate = new Date();
				}
			} else {
				mEventDate = new Date();
			}

			setTitleText(sdf.format(mEventDate));
			iniCalendarDialog();
			mPostEditText.setHint("日记正文");
			this.setHideAtButton();
			view_head_img.setVisibility(View.VISIBLE);
			view_head_img.setOnClickListener(new OnClickListenerTitile());
			textViewTitle.setOnClickListener(new OnClickListenerTitile());
		}
		if (category == 15) {
			maxLength = 3000;
			
			setTitleText("年历记事");
			setHideAtButton();
		}
		if (category == 19) {
			maxLength = 140;
		}

		// The counter and the LengthFilter must use the same maxLength, so both follow the
		// category branches.
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		if (this.isEdit) {
			// Edited posts keep their own image limit, with 9 when the key is missing.
			imgCount = this.parmJson.getInt("imagecount", 9);

			String title = parmJson.getString("title");
			if (category == 4
					&& !StringUtils.IsNullOrEmpty(title)) {
				titleStr = title;
				// This check can never be true, since the outer condition already requires a
				// non-empty title.
				if (StringUtils.IsNullOrEmpty(titleStr)) {
					titleStr = "";
				} else {
					setTitleText(StringUtils.BothSides(titleStr, 10));
				}
			}

			// 显示图片
			if (!this.isPicNull("thumbnail_pic")) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
				imgSelectLinearLayout.removeAllViews();
				TextView tv = new TextView(this);
				tv.setText("载入中...");
				tv.setGravity(Gravity.CENTER);
				imgSelectLinearLayout.addView(tv);

				new AsyncTaskPostEdit().execute();
			} else {
				loadOver = true;
			}
			changExpressionString(mPostEditText, parmJson.getString("content"));
		}

		// A chosen topic replaces any title set above, and topic hints then override the category
		// hint.
		if (topicid > 0) {
			setTitleText(topicname);
		}
		if (topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC) {
			mPostEditText.setHint("请输入TED正文...");
		}
		if (topicid == MoveUpStatusLayout.MOVEUP_SHARE_TOPIC) {
			mPostEditText.setHint("分享TED感受...");
		}
		if (topicid == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC) {
			mPostEditText.setHint("分享个人习惯...");
		}
		if (topicid == ReadBookStatusLayout.READ_BOOK_TOPIC) {
			mPostEditText.setHint("分享阅读点滴...");
		}
		if (topicid == RWXHighClassLayout.HIGHCLASS_TOPIC) {
			mPostEditText.setHint("正文...");
		}
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
			Locale.CHINESE);

	protected class OnClickListenerTitile implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	}

	@Override
	public void setTitleText(String resid) {
		super.setTitleText(resid);

		textViewTitle.setText(resid);
	}

	private boolean loadOver = false;

	protected void loadDraft() {
		// With no draft key nothing is read, but loadOver is still set so later steps are not
		// blocked.
		if (getSaveDraftKey().isEmpty()) {
			loadOver = true;
			return;
		}
		fillCotent(DbHelper.selectDraft(this, getSaveDraftKey()));
		loadOver = true;
	}

	private void initReply() {
		if (category != 0) {
			return;
		}
		this.maxLength = 3000;

		// -1 stands for a missing key, which gives replies a default of 5 images.
		int imgCountTemp = this.parmJson.getInt("imagecount", -1);
		if (imgCountTemp == -1) {
			this.imgCount = 5;
		} else {
			this.imgCount = imgCountTemp;
		}

		String title = "发表留言";
		String hint = "留言内容";
		if (getWeiBoStyle() == 3) {
			title = "发帖";
			hint = "发帖内容";
		}
		imgSelectButton.setVisibility(View.VISIBLE);

		setTitleText(title);

		mPostEditText.setHint(hint);
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		UIHelper.addTextSpan(this.recommendTextView, this,
				this.parmJson.getString("content"));
		recommendLinearLayout.setVisibility(View.VISIBLE);

		if (!this.isPicNull("thumbnail_pic")) {
			new AsyncTaskPosteRcommend().execute();
		}
	}

	/**
	 * The quick reply button shows only for admins, role above 2, replying inside their own
	 * support team.
	 */
	private void iniQuickRelpayView() {
		int role = getUsersInfoUtil().getMember().role;
		boolean isadmin = (role > 2 ? true : false);
		if (category == 0
				&& FuncUtil.isKeFuTeamOfCurrentTeam() && isadmin
				&& getTid() == getUsersInfoUtil().getTeam().tid) {
			quickRelpayButton.setVisibility(View.VISIBLE);
		}
	}

	class AsyncTaskPosteRcommend extends AsyncTask<Integer, Integer, String> {
		public AsyncTaskPosteRcommend() {
		}

		@Override
		protected String doInBackground(Integer... params) {

			// Only one thumbnail is loaded, so onProgressUpdate reads index 0.
			String ImageUrls = parmJson.getString("thumbnail_pic");

			Bitmap bp = ImgUtil.urlToBitMapCache(ImageUrls, false,
					PostActivity.this);
			// bitmapList is filled on the background thread and read on the UI thread only after
			// publishProgress.
			bitmapList.add(bp);

			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			recommendImageView.setImageBitmap(bitmapList.get(0));
			recommendImageView.setVisibility(View.VISIBLE);

		}
	}
}
