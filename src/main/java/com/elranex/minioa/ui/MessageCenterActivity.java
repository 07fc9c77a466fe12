/*
 * Shows a tabbed message center whose pages (inbox, replies, mentions, pending evaluations) depend
 * on the team's VIP setting, the app build and the member's role. iniTableBar adds each enabled
 * page's tab and fragment, numbering pages 0 to n-1 and storing each number in its *_INDEX field.
 * The pager adapter serves mPageCount pages and maps positions back through getFragment. Two
 * listeners keep the tab bar and the pager showing the same page. With a single page the tab bar
 * is hidden and that page's name becomes the title.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.MailInboxFragment;
import com.elranex.minioa.fragment.messagecenter.AwaitEvaluateFragment;
import com.elranex.minioa.fragment.messagecenter.MyMessageFragment;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.TableHostBar;
import com.elranex.minioa.widget.TableHostTagView;

public class MessageCenterActivity extends BaseActivity2 {
	private ViewPager mViewPage;
	private MyFragmentPagerAdapter mAdapter;
	private TableHostBar mTableHostBar;
	private MyMessageFragment mReceveCommentFragment;
	private MyMessageFragment mAtMeFragment;
	/**
	 * Negative defaults differ from each other and from every real position, so a disabled page
	 * never matches in getFragment.
	 */
	private int MAIL_INDEX = -10;
	private int ATME_INDEX = -20;
	private int GETCOMMENT_INDEX = -30;
	private int AWAITEVALUATE_INDEX = -40;
	private int mPageCount = 0;
	/**
	 * Tab to open first; any negative value means none has been chosen yet, so the first enabled
	 * page after the inbox claims it.
	 */
	private int mIniTableId = -10;
	private MailInboxFragment mMailInboxFragment;
	private AwaitEvaluateFragment mAwaitEvaluateFragment;
	private String mTmpTitle;
	private int mTid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		iniView();
	};

	private void iniView() {
		// The team id is passed to every fragment created below; it defaults to 0 when the extra
		// is absent.
		mTid = getIntent().getIntExtra("tid",0);
		iniTableBar();
		mViewPage = (ViewPager) findView(R.id.viewpager);

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mViewPage.setAdapter(mAdapter);

		mViewPage.addOnPageChangeListener(new MyOnPageChangeListener());

		mTableHostBar.setChecked(mIniTableId);
		// The initial index is a real position because the reply page, which is always added
		// unless an exception occurs first, replaces any negative value.
		mViewPage.setCurrentItem(mIniTableId);
		
		// One page happens only for VIP teams with role 3 or above, where replies are the sole
		// page, so mTmpTitle holds "回复".
		if(mPageCount ==1 ){
			setTitleText(mTmpTitle);
			mTableHostBar.getView().setVisibility(View.GONE);
		}else{
			setTitleText("消息中心");
			
		}
		

	}

	private void iniTableBar() {
		mTableHostBar = new TableHostBar(this);

		mTableHostBar.setOnCheckChangedListener(new OnCheckChangeListener());

		mPageCount = 0;
		try {
			// A cfg_vipteam value of 4 marks the team as VIP.
			int vipFlag = getUsersInfoUtil().getTeam().cfg_vipteam == 4 ? 1: 0;
			int role = getUsersInfoUtil().getMember().role;

			// The inbox exists only for non-VIP teams outside the B52 app, and it becomes the
			// first tab when the "hasmail" extra is true.
			if(vipFlag == 0 &&!FuncUtil.isB52APP()){
				MAIL_INDEX = mPageCount;
				mTableHostBar.addTag(MAIL_INDEX, "收件箱");
				mMailInboxFragment = MailInboxFragment.newInstance(mTid);
				mPageCount++;
				if (getIntent().getBooleanExtra("hasmail", false))
				{
					mIniTableId = MAIL_INDEX;
				}
			}

			GETCOMMENT_INDEX = mPageCount;
			mTableHostBar.addTag(GETCOMMENT_INDEX, "回复");
			mReceveCommentFragment = MyMessageFragment.newInstance(mTid,
					"Remind_ReplyMeList");
			mPageCount++;
			if (mIniTableId < 0)
			{
				mIniTableId = GETCOMMENT_INDEX;
			}
			mTmpTitle = "回复";

			if(vipFlag == 0){
				ATME_INDEX = mPageCount;
				mTableHostBar.addTag(ATME_INDEX, "AT我的");
				mAtMeFragment = MyMessageFragment.newInstance(mTid, "Remind_AtMeList");
				mPageCount++;
				if (mIniTableId < 0)
				{
					mIniTableId = ATME_INDEX;
				}

			}
			
			// Pending evaluations appear only for VIP teams with role below 3. A positive
			// "Awaitevaluatecount" extra makes this the first tab, overriding the earlier choice.
			if(vipFlag != 0 && role <3){
				AWAITEVALUATE_INDEX = mPageCount;
				mTableHostBar.addTag(AWAITEVALUATE_INDEX, "待评价");
				mAwaitEvaluateFragment = AwaitEvaluateFragment.newInstance();
				
				mPageCount++;
				if (mIniTableId < 0)
				{
					mIniTableId = AWAITEVALUATE_INDEX;
				}
				
				if (getIntent().getIntExtra("Awaitevaluatecount", 0) > 0 || mIniTableId < 0)
				{
					mIniTableId = AWAITEVALUATE_INDEX;
					
				}
			}


		} catch (Exception ex) {

		}

		LinearLayout messageCenterLayout = (LinearLayout) findView(R.id.message_center_layout);
		// Inserted at index 0 so the tab bar sits above the pager.
		messageCenterLayout.addView(mTableHostBar.getView(), 0);

	}

	/**
	 * Returns null for a position that matches no enabled page.
	 */
	private Fragment getFragment(int index) {
		if(index==MAIL_INDEX){
			return mMailInboxFragment;
		}else if(index==ATME_INDEX){
			return mAtMeFragment;
		}else if(index==GETCOMMENT_INDEX){
			return mReceveCommentFragment;
		}else if(index==AWAITEVALUATE_INDEX){
			return mAwaitEvaluateFragment;
		}
		return null;	
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);

		}

		/**
		 * Shows the fragment after the base adapter has created or reattached it, undoing the hide
		 * in destroyItem.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			fm.beginTransaction().show(fragment).commit();
			return fragment;
		}

		/**
		 * super.destroyItem is not called, so pages leaving the pager are only hidden, never
		 * detached.
		 */
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// 这里页面销毁时隐藏
			Fragment fragment = getItem(position);
			fm.beginTransaction().hide(fragment).commit();
		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step with swipes.
			mTableHostBar.setChecked(position);

		}

	}

	private class OnCheckChangeListener implements TableHostTagView.OnCheckChangedListener {

		@Override
		public void OnCheckChanged(int index, boolean isUnClick) {
			mViewPage.setCurrentItem(index);
		
		}

	}

	@Override
	public void finish() {
		// Always reports RESULT_OK with an empty Intent, however the screen is closed.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		super.finish();
	}
}
