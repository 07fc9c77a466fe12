/*
 * Shows mail details as swipeable pages, one MailDetailFragment per entry of mailItemInfoList,
 * which comes from the launching intent or is a one-entry list built from the item id. A
 * FragmentStatePagerAdapter takes its page count from that list. When the last loaded page is
 * selected and the intent's total exceeds the loaded count, the page-change listener asks the
 * verify/query endpoint for the next page, appends the result and notifies the adapter. The
 * adapter tracks the visible fragment in mCurrentFragment, and the right title button and the back
 * key are forwarded to it.
 */
package com.elranex.minioa.ui.mail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.fragment.MailDetailFragment;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailDetailActivity2 extends BaseActivity2 implements BaseActivity2.OnClickRightTextListener
{
	private String TAG = "HMY";
	private ViewPager mViewPager;
	private MailDetailPagerAdapter mAdapter;

	protected Context mContext;
	private MailDetailFragment mCurrentFragment;
	protected List<MailItemInfo> mailItemInfoList;
	/**
	 * One of the MAIL_TYPE_IS_* constants declared at the bottom; it chooses the query filters in
	 * getMoreMailList.
	 */
	protected int mailType = MAIL_TYPE_IS_NO;
	protected int verifyType = 0;
	private int mMailId;
	private int mTid;
	/**
	 * Index of the selected page: it starts at the intent's position, onPageSelected updates it,
	 * and instantiateItem compares against it.
	 */
	private int mThisPosition = 0;
	/**
	 * Total item count reported by the launcher; paging stops once the loaded list reaches it, and
	 * with the default of 0 no further page is ever requested.
	 */
	private int TOTAL_SIZE = 0;
	private final int PAGE_SIZE = 20;
	/**
	 * The launcher's list counts as page 1, so the first extra request asks for page 2.
	 */
	private int mPageIndex = 1;


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail2);
		// initData must come first, because initView builds the adapter, whose count and items are
		// read from mailItemInfoList.
		initData();
		initView();
	}

	protected void initData()
	{
		mContext = this;
		mMailId = getIntent().getIntExtra("itemId", -1);
		// finish() does not return from this method, so the remaining extras are still read after
		// the error toast.
		if(mMailId == -1){
			ToastUtils.showMessage(mContext, "出错了");
			finish();
		}
		mailType = getIntent().getIntExtra("mailType", MAIL_TYPE_IS_NO);
		verifyType = getIntent().getIntExtra("verifyType", 0);
		mTid = getIntent().getIntExtra("tid", -1);

		// Without a tid extra, the tid of the logged-in member is used.
		if (mTid == -1)
			mTid = getUsersInfoUtil().getMember().tid;

		mailItemInfoList = (List<MailItemInfo>) getIntent().getSerializableExtra("list");
		mThisPosition = getIntent().getIntExtra("position", 0);
		TOTAL_SIZE = getIntent().getIntExtra("totalSize", 0);
		// With no list passed (null or empty), a placeholder item holding only the id is built so
		// the pager still has one page.
		if(ListUtils.getSize(mailItemInfoList) == 0){
			mailItemInfoList = new ArrayList<MailItemInfo>();
			MailItemInfo itemInfo = new MailItemInfo();
			itemInfo._id = mMailId;
			mailItemInfoList.add(itemInfo);
		}
	}

	private void initView()
	{
		setMailTitle();
		mViewPager = (ViewPager)findView(R.id.vp_mail_detail);
		setOnClickRightTextListener(this);

		mAdapter = new MailDetailPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new OnFragmentPageChangeListener());
        mViewPager.setCurrentItem(mThisPosition);
	}

	protected void setMailTitle()
	{
		setTitleText("邮件详情");

	}
	
	/**
	 * Being protected, this can be overridden; each page is built from the item's _id plus the
	 * activity-wide verifyType, mailType and tid.
	 */
	protected Fragment getPagerItem(int position){
        return MailDetailFragment.newInstance(mContext, verifyType, mailItemInfoList.get(position)._id, mailType, mTid);
	}
	
	private void updateViewPager(){
		mAdapter.notifyDataSetChanged();
	}
	
	private void getMoreMailList(){
		// Incremented before the request; a failed request steps it back so the same page is fetched again.
		mPageIndex++;
		// The defaults request the user's own applications with status 0, 1 or -1. The inbox
		// switches to the approval side with no status filter. Drafts keep the application side
		// but filter on status 100. The other types use the defaults.
		boolean show_myapply = true;
		boolean show_myapprove = false;
		String myapply_status = "0,1,-1";
		switch (mailType) {
		case MAIL_TYPE_IS_INBOX:
			show_myapply = false;
			show_myapprove = true;
			myapply_status = "";
			break;
		case MAIL_TYPE_IS_DRAFT:
			myapply_status = "100";
			break;
		}
		HashMap<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("tid", Integer.toString(mTid));
		nameValuePair.put("show_myapply", Integer.toString(show_myapply ? 1 : 0));
		nameValuePair.put("show_myapprove", Integer.toString(show_myapprove ? 1 : 0));
		nameValuePair.put("show_copytome", Integer.toString(0));
		nameValuePair.put("myapply_status", myapply_status);
		nameValuePair.put("myapprove_status", "");
		nameValuePair.put("copytome_status", "");
		nameValuePair.put("show_alluser", Integer.toString(0));
		nameValuePair.put("alluser_status", "");
		nameValuePair.put("q", "");
		nameValuePair.put("pageindex", Integer.toString(mPageIndex));
		nameValuePair.put("pagesize", Integer.toString(PAGE_SIZE));
		
		NetRequest.startRequest("verify/query", nameValuePair, new ResponseCallBack()
		{
			@Override
			public void onLoading()
			{
			}
			
			@Override
			public void onSuccess(String result)
			{
				LogUtils.i(TAG, "getMoreMailList() result = " + result);		
				MailListModel mailListModel = JSON.parseObject(result, MailListModel.class);
				List<MailItemInfo> temp = mailListModel.microMailItemList;
				// New items are appended after those already loaded, so existing pages keep their
				// positions; updateViewPager then makes the adapter re-read getCount.
				mailItemInfoList.addAll(temp);
				updateViewPager();
			}
			
			@Override
			public void onError(NetError error)
			{
				mPageIndex--;
			}
		});
	}
	
	private class OnFragmentPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int arg0)
		{
			mThisPosition = arg0;
			int size = ListUtils.getSize(mailItemInfoList);
			if (size == 0)
				return;
			// Example: with 20 items loaded and TOTAL_SIZE 45, selecting index 19 requests page 2;
			// once 20 more are appended, selecting index 39 requests page 3.
			if(arg0 == size - 1 && TOTAL_SIZE > size){//最后一个position且total大于size
				getMoreMailList();
			}
		}
		
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only nearby fragments alive, so a page that comes back into
	 * range is rebuilt through getPagerItem.
	 */
	private class MailDetailPagerAdapter extends FragmentStatePagerAdapter{

		public MailDetailPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return getPagerItem(position);
		}
		
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
        	MailDetailFragment fragment =  (MailDetailFragment) super.instantiateItem(container, position);
        	// Only the fragment for the selected position is recorded here; setPrimaryItem also
        	// updates the record on selection.
        	if(mThisPosition == position)
        		mCurrentFragment = fragment;
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
        	super.setPrimaryItem(container, position, object);
        	// The object is the fragment that instantiateItem returned, hence the cast; the pager
        	// calls this for the visible page after each swipe.
        	mCurrentFragment = (MailDetailFragment) object;
        }
		
        @Override
        public int getCount()
		{
			// The count follows the list, so appended items appear once notifyDataSetChanged runs.
			return ListUtils.getSize(mailItemInfoList);
		}
	}
	
	@Override
    public void onClickRightText()
    {
		// Null until the adapter has created or made primary a page; until then the tap does
		// nothing.
		if(mCurrentFragment != null)
			mCurrentFragment.sendMail();
    }

	@Override
	public void onLeftBackClick()
	{
		if(mCurrentFragment != null)
			mCurrentFragment.onLeftBackClick();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and super.onKeyDown is skipped, so the default back handling does
        // not run; the result depends on the current fragment's onLeftBackClick, and nothing
        // happens while no fragment is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK )//按下的如果是BACK
        {
        	onLeftBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Mail type codes arrive in the mailType extra; getMoreMailList only treats the inbox and
	 * draft codes specially.
	 */
	public static final int MAIL_TYPE_IS_NO = 0;
	public static final int MAIL_TYPE_IS_OUTBOX = 1;
	public static final int MAIL_TYPE_IS_INBOX = 2;
	public static final int MAIL_TYPE_IS_DRAFT = 3;
	public static final int MAIL_TYPE_IS_MEETING = 4;

}
