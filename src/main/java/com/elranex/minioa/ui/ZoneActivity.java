/*
 * Shows one member's personal zone: a scrolling feed built by a ZoneLinerlayout, two copies of a
 * tab bar (one in the list header, one pinned at the top), and a bottom menu for contacting that
 * member. onCreate reads the member id, wires both tab bars, picks the starting feed from a
 * pending new-message type, starts the first load and fetches the member's details on a background
 * thread. When AsyncTaskExt finishes it fills in the name and signature and calls updateMenu,
 * which reveals the menu. Tab clicks restyle both bars together and switch the feed's data source.
 * A picked background image returns through onActivityResult and is uploaded by
 * AsyncTaskBackGround.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.LastToday;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.ZoneLinerlayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ZoneActivity extends BaseActivity {
	private LinearLayout mContainer;
	private FrameLayout parent_Frame;

	private LinearLayout mMenuLayout;
	private TextView mPhoneBtn, mMailBtn;
	private TextView mLeavetn, mInfotn;
	private View mLine1, mLine2, mLine3;

	/**
	 * Id of the member whose zone is shown, 0 when the intent has no "mid"; comparing it with the
	 * logged-in member's mid decides whether this is the user's own zone.
	 */
	private int mid;
	/**
	 * Set only by AsyncTaskExt; updateMenu runs after the assignment, so the menu actions that
	 * read it appear only once it is filled.
	 */
	private Member member;
	
	/**
	 * -1 means no pending message; 0 opens the feed on the at-me tab and 1 on the received-replies
	 * tab, as chosen in onCreate.
	 */
	private int newMessageType = -1;

	private ZoneLinerlayout zoneLinerlayout;
	// 头部横幅背景设置
	private File file;
	private String file_str = FileUtil.GetStorageDir();

	/**
	 * Directory under the storage dir where those compressed JPEG copies are written.
	 */
	private File mars_file = new File(file_str + "/weiguan/camera/");

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);

	private TextView ribaoText, weiboText, liuyanText, atMeText,
			receveliuyanText, titleText;
	private TextView ribaoTextTop, weiboTextTop, liuyanTextTop, atMeTextTop,
			receveliuyanTextTop;
	private ImageView ribaoTextImg, weiboTextImg, liuyanTextImg, atMeTextImg,
			receveliuyanTextImg;
	private ImageView ribaoTextTopImg, weiboTextTopImg, liuyanTextTopImg,
			atMeTextTopImg, receveliuyanTextTopImg;
	private ImageView atMeTextPoint, receveliuyanTextPoint, atMeTextTopPoint,
			receveliuyanTextTopPoint;
	private TextView nameTextView, signTextView;
	private FrameLayout atMeTextShell, receveliuyanTextShell, ribaoTextShell,
			liuyanTextShell, ribaoTextTopShell, liuyanTextTopShell;
	private FrameLayout atMeTextTopShell, receveliuyanTextTopShell;
	private LinearLayout menulayoutTop, headerLayout;

	private ProgressBar mProgressBar;

	/**
	 * Decoded background image, kept so it can be shown only after the upload succeeds.
	 */
	private Bitmap bitMap;

	private String filename;

	/**
	 * While true, OnClickListenerImp ignores every tab click; that listener sets it before
	 * switching the data source.
	 */
	public boolean isLoading = false;

	/**
	 * Registered with the feed in onCreate; scrolling up or down triggers nothing on this screen.
	 */
	private CustomListView.OnListViewSlidingDirectionListener myListViewSlidingListener = new CustomListView.OnListViewSlidingDirectionListener() {

		@Override
		public void onListViewSlidingUp() {
		}

		@Override
		public void onListViewSlidingDown() {
		}
	};

	/**
	 * Shows the header progress bar while ZoneLinerlayout refreshes and hides it when the refresh
	 * ends; the no-network callback does nothing here.
	 */
	private StatusListLinerlayout.onRefreshCompleteListener myonRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {

		@Override
		public void onStartRefresh() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRefreshComplete() {
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onNoNet() {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zone);
		headerLayout = (LinearLayout) findViewById(R.id.view_header_mainlayout);
		initSystemBar(headerLayout);

		LayoutInflater inflater = LayoutInflater.from(this);

		mid = getIntent().getIntExtra("mid", 0);

		// Read early but applied only after the default tab is styled, so both ribao shells end up
		// with the same visibility.
		boolean isRibaoShow = FuncUtil.getRibaoVisible();

		mProgressBar = (ProgressBar) findViewById(R.id.view_head_progressbar);

		// Fetched before any tab styling because it can override the default weibo tab further
		// down.
		newMessageType = this.getMessageType();

		titleText = (TextView) findViewById(R.id.view_head_title);

		parent_Frame = (FrameLayout) findViewById(R.id.parent_Frame);
		mContainer = (LinearLayout) FuncUtil.findView(this, R.id.container);
		menulayoutTop = (LinearLayout) findViewById(R.id.menulayoutTop);

		{
			// Pins the top tab bar just under the 40dp header; on KitKat and later the status bar
			// height is added. For example, if dip2px gives 80 px and the status bar is 50 px, the
			// top margin becomes 130 px.
			int h = DensityUtil.dip2px(this, 40);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) menulayoutTop
					.getLayoutParams();
			// With no layout params yet, new ones are built with full width and the 40dp height,
			// before the status bar height is added to h.
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, h);
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				h+=FuncUtil.getStatusBarHeight(this);
			}
			
			layoutParams.setMargins(0, h, 0, 0);
			menulayoutTop.setLayoutParams(layoutParams);
		}

		// The feed starts on "getallstatus", which matches the weibo tab that is highlighted by
		// default below.
		zoneLinerlayout = new ZoneLinerlayout(this, 4, this.mid, "getallstatus");
		zoneLinerlayout.setOnRefreshCompleteListener(myonRefreshCompleteListener);
		
		// 内容导航栏
		ribaoText = (TextView) zoneLinerlayout.findViewById(R.id.ribaoText);
		ribaoText.setOnClickListener(new OnClickListenerImp());
		weiboText = (TextView) zoneLinerlayout.findViewById(R.id.weiboText);
		weiboText.setOnClickListener(new OnClickListenerImp());
		liuyanText = (TextView) zoneLinerlayout.findViewById(R.id.liuyanText);
		liuyanText.setOnClickListener(new OnClickListenerImp());
		atMeText = (TextView) zoneLinerlayout.findViewById(R.id.atMeText);
		atMeText.setOnClickListener(new OnClickListenerImp());
		receveliuyanText = (TextView) zoneLinerlayout
				.findViewById(R.id.receveliuyanText);
		receveliuyanText.setOnClickListener(new OnClickListenerImp());
		atMeTextShell = (FrameLayout) zoneLinerlayout
				.findViewById(R.id.atMeTextShell);
		receveliuyanTextShell = (FrameLayout) zoneLinerlayout
				.findViewById(R.id.receveliuyanTextShell);
		atMeTextPoint = (ImageView) zoneLinerlayout
				.findViewById(R.id.atMeTextPoint);
		receveliuyanTextPoint = (ImageView) zoneLinerlayout
				.findViewById(R.id.receveliuyanTextPoint);

		// 内容个人信息区
		nameTextView = (TextView) zoneLinerlayout
				.findViewById(R.id.nameTextView);
		signTextView = (TextView) zoneLinerlayout
				.findViewById(R.id.signTextView);

		// 顶端固定的菜单
		ribaoTextTop = (TextView) menulayoutTop.findViewById(R.id.ribaoTextTop);
		ribaoTextTop.setOnClickListener(new OnClickListenerImp());
		weiboTextTop = (TextView) menulayoutTop
				.findViewById(R.id.weiboTextTop);
		weiboTextTop.setOnClickListener(new OnClickListenerImp());
		liuyanTextTop = (TextView) menulayoutTop
				.findViewById(R.id.liuyanTextTop);
		liuyanTextTop.setOnClickListener(new OnClickListenerImp());
		atMeTextTop = (TextView) menulayoutTop.findViewById(R.id.atMeTextTop);
		atMeTextTop.setOnClickListener(new OnClickListenerImp());
		receveliuyanTextTop = (TextView) menulayoutTop
				.findViewById(R.id.receveliuyanTextTop);
		receveliuyanTextTop.setOnClickListener(new OnClickListenerImp());
		atMeTextTopShell = (FrameLayout) menulayoutTop
				.findViewById(R.id.atMeTextTopShell);
		receveliuyanTextTopShell = (FrameLayout) menulayoutTop
				.findViewById(R.id.receveliuyanTextTopShell);
		atMeTextTopPoint = (ImageView) menulayoutTop
				.findViewById(R.id.atMeTextTopPoint);
		receveliuyanTextTopPoint = (ImageView) menulayoutTop
				.findViewById(R.id.receveliuyanTextTopPoint);
		ribaoTextImg = (ImageView) zoneLinerlayout
				.findViewById(R.id.ribaoTextImg);
		weiboTextImg = (ImageView) zoneLinerlayout
				.findViewById(R.id.weiboTextImg);
		liuyanTextImg = (ImageView) zoneLinerlayout
				.findViewById(R.id.liuyanTextImg);
		atMeTextImg = (ImageView) zoneLinerlayout.findViewById(R.id.atMeTextImg);
		receveliuyanTextImg = (ImageView) zoneLinerlayout
				.findViewById(R.id.receveliuyanTextImg);
		ribaoTextTopImg = (ImageView) menulayoutTop
				.findViewById(R.id.ribaoTextTopImg);
		weiboTextTopImg = (ImageView) menulayoutTop
				.findViewById(R.id.weiboTextTopImg);
		liuyanTextTopImg = (ImageView) menulayoutTop
				.findViewById(R.id.liuyanTextTopImg);
		atMeTextTopImg = (ImageView) menulayoutTop
				.findViewById(R.id.atMeTextTopImg);
		receveliuyanTextTopImg = (ImageView) menulayoutTop
				.findViewById(R.id.receveliuyanTextTopImg);

		ribaoTextShell = (FrameLayout) zoneLinerlayout.findViewById(R.id.ribaoTextShell);
		liuyanTextShell = (FrameLayout) zoneLinerlayout.findViewById(R.id.liuyanTextShell);
		ribaoTextTopShell = (FrameLayout) menulayoutTop.findViewById(R.id.ribaoTextTopShell);
		liuyanTextTopShell = (FrameLayout) menulayoutTop.findViewById(R.id.liuyanTextTopShell);
		
		// On someone else's zone the at-me, received-reply and liuyan tabs are hidden on both
		// bars; the title suffix also differs from the own-zone case.
		if (getUsersInfoUtil().getMember().mid == mid) {
			titleText.setText(getUsersInfoUtil().getTeam().teamname
					+ "-我的空间");

		} else {
			titleText.setText(getUsersInfoUtil().getTeam().teamname
					+ "-个人空间");

			atMeTextShell.setVisibility(View.GONE);
			receveliuyanTextShell.setVisibility(View.GONE);

			liuyanTextShell.setVisibility(View.GONE);
			liuyanTextTopShell.setVisibility(View.GONE);
			atMeTextTopShell.setVisibility(View.GONE);
			receveliuyanTextTopShell.setVisibility(View.GONE);
		}

		if (getUsersInfoUtil().getTeam().cfg_vipteam == 0
				|| getUsersInfoUtil().getTeam().cfg_vipteam == 1) {
			if (getUsersInfoUtil().getMember().mid != mid) {
			}
		}

		// Lets the list's scroll position decide when the pinned tab bar appears.
		zoneLinerlayout.contentListView
				.setThrowOutScroll(new ThrowOutScrollImp());
		zoneLinerlayout
				.setOnListViewSlidingDirectionListener(myListViewSlidingListener);

		addGestureExit();

		// Default selection: black text and a green underline on the weibo tab in both bars.
		weiboText.setTextColor(Color.parseColor("#000000"));
		weiboTextTop.setTextColor(Color.parseColor("#000000"));
		weiboTextImg.setBackgroundColor(Color.parseColor("#55b342"));
		weiboTextTopImg.setBackgroundColor(Color.parseColor("#55b342"));
		
		
		ribaoTextShell.setVisibility(isRibaoShow ? View.VISIBLE : View.GONE);
		ribaoTextTopShell.setVisibility(isRibaoShow ? View.VISIBLE : View.GONE);
		
		boolean isATShow = FuncUtil.getATVisible();
		// The at-me tab shows only when the AT flag is on and this is the user's own zone; the
		// pinned copy then takes the same visibility.
		atMeTextShell.setVisibility(isATShow && getUsersInfoUtil().getMember().mid == mid ? View.VISIBLE : View.GONE);
		atMeTextTopShell.setVisibility(atMeTextShell.getVisibility());
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Inserted at index 0, so the feed lies beneath any children parent_Frame already holds.
		parent_Frame.addView(zoneLinerlayout, 0, params);

		iniMenuView();

		// Set before loadData so the first load runs with this setting.
		zoneLinerlayout.isLoadFromCache = false;
		// Type 0 switches to the at-me list only when that tab is actually visible; otherwise the
		// weibo default stays.
		if (newMessageType == 0 && isATShow && getUsersInfoUtil().getMember().mid == mid) {
			setAllDisable();
			atMeText.setTextColor(Color.parseColor("#000000"));
			atMeTextTop.setTextColor(Color.parseColor("#000000"));
			atMeTextPoint.setVisibility(View.VISIBLE);
			atMeTextTopPoint.setVisibility(View.VISIBLE);
			atMeTextImg.setBackgroundColor(Color.parseColor("#55b342"));
			atMeTextTopImg.setBackgroundColor(Color.parseColor("#55b342"));
			zoneLinerlayout.dataSourseMethod = "Remind_AtMeList";
			zoneLinerlayout.commentType = 2;
		}

		// Unlike type 0, this branch checks neither the AT flag nor ownership before switching to
		// the received-replies list.
		if (newMessageType == 1) {
			setAllDisable();
			receveliuyanText.setTextColor(Color.parseColor("#000000"));
			receveliuyanTextTop.setTextColor(Color.parseColor("#000000"));
			receveliuyanTextPoint.setVisibility(View.VISIBLE);
			receveliuyanTextTopPoint.setVisibility(View.VISIBLE);
			receveliuyanTextImg.setBackgroundColor(Color.parseColor("#55b342"));
			receveliuyanTextTopImg.setBackgroundColor(Color.parseColor("#55b342"));
			zoneLinerlayout.dataSourseMethod = "Remind_ReplyMeList";
			zoneLinerlayout.commentType = 2;
		}

		// Loads the feed once its data source is settled. The member details are fetched in
		// parallel on the thread pool, so the two requests do not wait for each other.
		zoneLinerlayout.loadData();
		new AsyncTaskExt().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);


		this.sendCleanNewMessageBroadcast();
	}

	/**
	 * Binds the bottom menu buttons and separators with one id-dispatching listener; which of them
	 * show is decided later in updateMenu.
	 */
	private void iniMenuView() {
		mMenuLayout = (LinearLayout) FuncUtil.findView(this, R.id.menu);
		mLine1 = FuncUtil.findView(mMenuLayout, R.id.line1);
		mLine2 = FuncUtil.findView(mMenuLayout, R.id.line2);
		mLine3 = FuncUtil.findView(mMenuLayout, R.id.line3);

		mMailBtn = (TextView) FuncUtil.findView(mMenuLayout, R.id.mail);
		mMailBtn.setOnClickListener(new OnMenuClickListener());

		mPhoneBtn = (TextView) FuncUtil.findView(mMenuLayout, R.id.phone);
		mPhoneBtn.setOnClickListener(new OnMenuClickListener());
		
		mLeavetn = (TextView) FuncUtil.findView(mMenuLayout, R.id.leave);
		mLeavetn.setOnClickListener(new OnMenuClickListener());

		
		mInfotn = (TextView) FuncUtil.findView(mMenuLayout, R.id.info);
		mInfotn.setOnClickListener(new OnMenuClickListener());
		
	}

	/**
	 * Needs member, which exists once the menu has been revealed.
	 */
	private void doMemberInfo()
	{
		Intent intent = new Intent(this, MeActivity.class);
		intent.putExtra("mid", member.mid);
		startActivity(intent);
	}
	
	private void doLeave()
	{
		Intent intent = new Intent(this, TimeWorkCreateActivity.class);
		intent.putExtra("ChooseDate", Calendar.getInstance().getTime());
		intent.putExtra("Member", member);
		startActivity(intent);
	}
	
	/**
	 * Opens the mail composer. The "parm" string carries the logged-in user's mid, tid, username
	 * and password. The receiver is the member's truename, or the username if truename is empty,
	 * or no receiver extra when both are empty.
	 */
	private void mailContact() {
		Intent intent = new Intent(getApplicationContext(),
				MailWriteActivity.class);
		String parm = "{goActivity:'',category:'1',mid:'"
				+ getUsersInfoUtil().getMember().mid + "',tid:'"
				+ getUsersInfoUtil().getMember().tid + "',username:'"
				+ getUsersInfoUtil().getUserInfo().username + "',password:'"
				+ getUsersInfoUtil().getUserInfo().password + "'}";
		intent.putExtra("parm", parm);// 父窗体传过来的必选参数，请不要删除

		if (!StringUtils.IsNullOrEmpty(member.truename))
			intent.putExtra("receiver", member.truename);// 写信窗体传过来的可选参数
		else if (!StringUtils.IsNullOrEmpty(member.username))
			intent.putExtra("receiver", member.username);// 写信窗体传过来的可选参数
		intent.putExtra("ReceiverMember", member);
		startActivity(intent);
	}

	/**
	 * Prefers the intent extra. Otherwise it reads the stored value and resets it to "-1", so a
	 * pending type is used once. For example, a stored "1" returns 1, and the next call finds
	 * "-1".
	 */
	private int getMessageType()
	{
		int type = this.getIntent().getIntExtra("newMessageType", -1);
		if (type == -1) {
			String t = DbHelper.getValue(this, "newMessageType");
			if (!StringUtils.IsNullOrEmpty(t)) {
				type = Integer.parseInt(t);
				DbHelper.setValue(this, "newMessageType", "-1");
			}
		}
		return type;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK)
			return;

		// Background image pick: the loading indicators show first. Types 1 and 3 both read
		// "path"; any other type leaves the list empty, so no upload starts.
		if (requestCode == ZoneLinerlayout.ZONE_2_IMG) {
			zoneLinerlayout.backProgressBar.setVisibility(View.VISIBLE);
			zoneLinerlayout.backLoading.setVisibility(View.VISIBLE);

			List<String> selectedImageList = new ArrayList<String>();

			int type = data.getIntExtra("type", 3);
			if (type == 1) {
				selectedImageList = data.getStringArrayListExtra("path");
			} else if (type == 3) {
				selectedImageList = data.getStringArrayListExtra("path");
			}

			if (selectedImageList != null && selectedImageList.size() > 0) {
				// Only the first picked path is used. It is decoded at the size countWH reports
				// under keys 0 and 1, then saved as a quality-70 JPEG with a random UUID name
				// before the upload.
				String file_path = selectedImageList.get(0);
				SparseIntArray wh = ImgUtil.countWH(file_path);
				bitMap = ImgUtil.readBitMap(this, file_path, wh.get(0), wh.get(1));
				String uuid = UUID.randomUUID().toString();
				file = new File(
						mars_file.getPath() + "/" + uuid + ".jpg");
				ImgUtil.saveBitmap2file(bitMap, 70, file);

				new AsyncTaskBackGround().execute();
			}
		}
		else if (requestCode == Constants.REQUESTCODE_FOR_EDIT_ZONE_ALBUM)
		{
			// The album editor returns comma-separated ids; for example, "3,7" becomes ["3","7"]
			// for updateZoneAlbum. An empty string changes nothing.
			String strAlbumIds = data.getStringExtra("UrlStrs");
			if (!StringUtils.isEmpty(strAlbumIds))
			{
				ArrayList<String> ids = StringUtils.parseStringBySignToList(strAlbumIds, ",");
				zoneLinerlayout.updateZoneAlbum(ids);
			}
		}
	}

	/**
	 * Phone shows when the member has a mobile number. Mail shows only in an enterprise team and
	 * only on someone else's zone. line2 and line3 follow their buttons, line1 hides only when
	 * both buttons are hidden, and leave is always hidden.
	 */
	private void updateMenu() {
		// 拨打电话
		boolean hasPhone = !StringUtils.IsNullOrEmpty(member.mobile);
		mPhoneBtn.setVisibility(hasPhone ? View.VISIBLE: View.GONE);
		mLine2.setVisibility(hasPhone ? View.VISIBLE: View.GONE);
		
		boolean hasMail = FuncUtil.isEnterpriseTeamOfCurrentTeam() && (getUsersInfoUtil().getMember().mid != mid);
		mMailBtn.setVisibility(hasMail ? View.VISIBLE : View.GONE);
		mLine3.setVisibility(hasMail ? View.VISIBLE: View.GONE);

		mLeavetn.setVisibility(View.GONE);// 离开按钮隐藏
		// 设置line1的显示隐藏
		boolean hide = (!hasMail && !hasPhone) ;
		mLine1.setVisibility(hide ? View.GONE: View.VISIBLE);
		
		showMenu(false);
	}

	/**
	 * Does nothing if the menu is already visible. Otherwise it slides up from its own height over
	 * 300 ms, or 50 ms when animation is false.
	 */
	private void showMenu(boolean animation) {
		if (mMenuLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		mMenuLayout.clearAnimation();
		TranslateAnimation anim = new TranslateAnimation(0, 0, mMenuLayout.getHeight(), 0);
		anim.setDuration(animation ? 300 : 50);
		mMenuLayout.startAnimation(anim);
		mMenuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of showMenu: slides down by the menu's height over 300 ms and marks it GONE at once.
	 */
	private void hideMenu() {
		if (mMenuLayout.getVisibility() == View.GONE) {
			return;
		}
		mMenuLayout.clearAnimation();

		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mMenuLayout.getHeight());
		anim.setDuration(300);
		mMenuLayout.startAnimation(anim);
		mMenuLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets all ten tabs (five per bar) to grey text and a light underline; callers then
	 * highlight exactly one tab pair.
	 */
	private void setAllDisable() {
		ribaoText.setTextColor(Color.parseColor("#666666"));
		weiboText.setTextColor(Color.parseColor("#666666"));
		liuyanText.setTextColor(Color.parseColor("#666666"));
		atMeText.setTextColor(Color.parseColor("#666666"));
		receveliuyanText.setTextColor(Color.parseColor("#666666"));

		ribaoTextTop.setTextColor(Color.parseColor("#666666"));
		weiboTextTop.setTextColor(Color.parseColor("#666666"));
		liuyanTextTop.setTextColor(Color.parseColor("#666666"));
		atMeTextTop.setTextColor(Color.parseColor("#666666"));
		receveliuyanTextTop.setTextColor(Color.parseColor("#666666"));

		ribaoTextImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		weiboTextImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		liuyanTextImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		atMeTextImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		receveliuyanTextImg.setBackgroundColor(Color.parseColor("#EEEEEE"));

		ribaoTextTopImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		weiboTextTopImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		liuyanTextTopImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		atMeTextTopImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
		receveliuyanTextTopImg.setBackgroundColor(Color.parseColor("#EEEEEE"));
	}

	/**
	 * 发送取消新消息的广播
	 */
	private void sendCleanNewMessageBroadcast(){
		// Broadcasts only when the stored flag is "1" and resets it to "0" first, so each stored
		// request yields a single broadcast.
		String clean = DbHelper.getValue(this, "cleannewmessage");
		if(!clean.equals("1"))
			return;
		DbHelper.setValue(this, "cleannewmessage", "0");
		Intent i=new Intent("com.elranex.minioa.CLEARN_MESSAGE_ACTION");
		this.sendBroadcast(i);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 根据列表首个可见项控制顶部固定菜单的显示，并调整标题栏透明度
	class ThrowOutScrollImp implements CustomListView.ThrowOutScroll {
		
		/**
		 * Extra scroll allowance so the pinned bar appears before the header tabs slide under the
		 * translucent status bar and title; it is 0 before KitKat.
		 */
		int padding = 0;
		
		public ThrowOutScrollImp() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				padding = FuncUtil.getStatusBarHeight(ZoneActivity.this) + 80;
			}
		}
		
		@Override
		public void throwOutFirstVisibleItem(int firstVisibleItem) {
			// Item 0 is the header holding the tabs. For example, with a 600 px header and a
			// padding of 130, the pinned bar shows once the header's top reaches -470 or less. Any
			// later first item always shows it.
			if (firstVisibleItem == 0) {
				View view = zoneLinerlayout.contentListView.getChildAt(0);
				if (view != null && menulayoutTop != null) {
					int height = view.getHeight();
					if (-view.getTop() + padding >= height) {
						menulayoutTop.setVisibility(View.VISIBLE);
					} else {
						menulayoutTop.setVisibility(View.GONE);
					}
				}
			} else {
				menulayoutTop.setVisibility(View.VISIBLE);
			}

			// The title bar's alpha also follows the first visible item.
			FuncUtil.setListViewHeaderAlpha(zoneLinerlayout.contentListView, firstVisibleItem, 0, headerLayout);
			
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
			
		}

	}

	class OnClickListenerAtTA implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mailContact();
		}

	}

	/**
	 * Dispatches the bottom menu by view id; every action reads member.
	 */
	class OnMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.info:
				doMemberInfo();
				break;
			case R.id.leave:
				doLeave();
				break;
			case R.id.mail:
				mailContact();
				break;
			case R.id.phone:
					FuncUtil.callTel(ZoneActivity.this, member.mobile);
				break;
			default: {
			}
				break;
			}
		}

	}



	/**
	 * Checks server reports and LastToday's local pictures in the background. HistoryActivity
	 * opens if either has entries; otherwise a toast is shown.
	 */
	class AsyncTaskHistory extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			List<RibaoEntity> list = MiniOAAPI.getRibaoHistory();
			LastToday lastToday = new LastToday(ZoneActivity.this);
			if (list.size() <= 0 && lastToday.picList.size() <= 0)
				publishProgress("noHistory");
			else
				publishProgress("hasHistory");
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			if(progress[0].equals("hasHistory"))
			{
				Intent in = new Intent(ZoneActivity.this,HistoryActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.push_up_in,0);
			}
			else
				UIHelper.ToastMessage(ZoneActivity.this, "没有历史记录");
		}
	}

	/**
	 * Uploads the saved JPEG to host plus imgUpFunction, sets the returned name as the background,
	 * then deletes the local file. Any exception sets isNoNetwork instead.
	 */
	class AsyncTaskBackGround extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... ints) {
			try {
				filename = FileUtil.uploadToServer(
						file.getPath(),
						PropertiesUtil.getValue("host")
						+ PropertiesUtil.getValue("imgUpFunction"));
				MiniOAAPI.User_SetBackground(filename);
				file.delete();
				publishProgress();
			} catch (Exception e) {
				isNoNetwork = true;
				publishProgress();
			}
			return null;
		}

		/**
		 * Hides the loading indicators in both outcomes. It shows the new image only on success
		 * and clears the flag after the toast so later tasks start clean.
		 */
		protected void onProgressUpdate(Integer... progress) {
			zoneLinerlayout.backProgressBar.setVisibility(View.GONE);
			zoneLinerlayout.backLoading.setVisibility(View.GONE);

			if (isNoNetwork) {
				Toast.makeText(ZoneActivity.this,
						R.string.network_not_connected, Toast.LENGTH_SHORT)
						.show();
				isNoNetwork = false;
			} else {
				zoneLinerlayout.backImage.setImageBitmap(bitMap);
			}

		}
	}

	/**
	 * Each branch accepts the header id or the pinned-bar id, so either bar causes the same
	 * switch. commentType is 2 for both Remind_ lists and 0 for the others, and it is set before
	 * changeData.
	 */
	class OnClickListenerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isLoading) {
				return;
			}
			isLoading = true;
			setAllDisable();
			if (v.getId() == R.id.ribaoText || v.getId() == R.id.ribaoTextTop) {
				ribaoText.setTextColor(Color.parseColor("#000000"));
				ribaoTextTop.setTextColor(Color.parseColor("#000000"));
				ribaoTextImg.setBackgroundColor(Color.parseColor("#55b342"));
				ribaoTextTopImg
						.setBackgroundColor(Color.parseColor("#55b342"));

				zoneLinerlayout.dataSourseMethod = "getallreport";
				zoneLinerlayout.commentType = 0;
				zoneLinerlayout.changeData();
			}
			if (v.getId() == R.id.weiboText || v.getId() == R.id.weiboTextTop) {
				weiboText.setTextColor(Color.parseColor("#000000"));
				weiboTextTop.setTextColor(Color.parseColor("#000000"));
				weiboTextImg.setBackgroundColor(Color.parseColor("#55b342"));
				weiboTextTopImg
						.setBackgroundColor(Color.parseColor("#55b342"));

				zoneLinerlayout.dataSourseMethod = "getallstatus";
				zoneLinerlayout.commentType = 0;
				zoneLinerlayout.changeData();
			}
			if (v.getId() == R.id.liuyanText || v.getId() == R.id.liuyanTextTop) {
				liuyanText.setTextColor(Color.parseColor("#000000"));
				liuyanTextTop.setTextColor(Color.parseColor("#000000"));
				liuyanTextImg.setBackgroundColor(Color.parseColor("#55b342"));
				liuyanTextTopImg
						.setBackgroundColor(Color.parseColor("#55b342"));

				zoneLinerlayout.dataSourseMethod = "getMyComment";
				zoneLinerlayout.commentType = 0;
				zoneLinerlayout.changeData();
			}
			if (v.getId() == R.id.atMeText || v.getId() == R.id.atMeTextTop) {
				atMeText.setTextColor(Color.parseColor("#000000"));
				atMeTextTop.setTextColor(Color.parseColor("#000000"));
				atMeTextImg.setBackgroundColor(Color.parseColor("#55b342"));
				atMeTextTopImg.setBackgroundColor(Color.parseColor("#55b342"));

				zoneLinerlayout.dataSourseMethod = "Remind_AtMeList";
				zoneLinerlayout.commentType = 2;
				zoneLinerlayout.changeData();
			}
			if (v.getId() == R.id.receveliuyanText
					|| v.getId() == R.id.receveliuyanTextTop) {
				receveliuyanText.setTextColor(Color.parseColor("#000000"));
				receveliuyanTextTop.setTextColor(Color.parseColor("#000000"));
				receveliuyanTextImg.setBackgroundColor(Color
						.parseColor("#55b342"));
				receveliuyanTextTopImg.setBackgroundColor(Color
						.parseColor("#55b342"));

				zoneLinerlayout.dataSourseMethod = "Remind_ReplyMeList";
				zoneLinerlayout.commentType = 2;
				zoneLinerlayout.changeData();
			}
		}

	}

	/**
	 * Shared by both upload and member tasks: set on the background thread, then read and cleared
	 * on the UI thread.
	 */
	private boolean isNoNetwork = false;

	/**
	 * Builds member from the server JSON. A null response returns without publishing, so the name,
	 * signature and menu stay unfilled. An exception shows the no-network toast.
	 */
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... ints) {
			try {
				JSON json = MiniOAAPI.GetMemberInfo(mid);
				if (json == null)
					return null;
				member = new Member(json);

				publishProgress();
			} catch (Exception e) {
				isNoNetwork = true;
				publishProgress();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			if (isNoNetwork) {
				Toast.makeText(ZoneActivity.this,
						R.string.network_not_connected, Toast.LENGTH_SHORT)
						.show();
				isNoNetwork = false;
			} else {
				nameTextView.setText(member.truename);
				// In the KeHu group the signature shows product and version extracted from remark;
				// otherwise it shows remark as is.
				if(UIHelper.isKeHuGroup()){
					signTextView.setText(FuncUtil.getProductAndVersion(member.remark));
				}else {
					signTextView.setText(member.remark);
				}

				// Copies the loaded member's ids and name into the fields below before the menu is
				// revealed.
				uid = member.uid;

				tid = member.tid;
				trueName = member.truename;
				updateMenu();
			}
		}
	}

	/**
	 * Filled from the loaded member in AsyncTaskExt.
	 */
	int uid;

	int tid;
	String trueName;

}
