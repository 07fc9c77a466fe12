/*
 * Hosts the mail home screen, with four list fragments built for the current team's tid placed in
 * a ViewPager. The pager stays in step with a RadioGroup of tabs through two listeners, each of
 * which skips redundant updates. The static unReadCount is read from the launching Intent, shown
 * on the inbox tab on create and on every resume, and returned to the caller in finish. A
 * successful compose result flags the all, outbox and draft fragments for reload.
 */
package com.elranex.minioa.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.MailAllFragment;
import com.elranex.minioa.fragment.MailDraftFragment;
import com.elranex.minioa.fragment.MailInboxFragment;
import com.elranex.minioa.fragment.MailOutboxFragment;
import com.elranex.minioa.ui.BaseActivity2;

/**
 * 微邮件首页：全部、收件箱、发件箱、草稿箱四页，右上角写邮件，搜索按钮进入邮件搜索。
 */
public class MailMainActivity extends BaseActivity2 {
	/**
	 * 详情、回复、写邮件等页面改动了邮件后置为true，列表页据此更新被点开的那一项；
	 * 本页把结果交给列表页之后复位
	 */
	public static boolean isRefreshMail = false;
	/**
	 * 未读邮件数，由进入时的"UnReadCount"给出，列表页打开未读邮件时减一
	 */
	public static int unReadCount = 0;

	/**
	 * Page positions; they must match the order of mFragments and the two id mapping methods
	 * below.
	 */
	private static final int INDEX_ALL = 0;
	private static final int INDEX_INBOX = 1;
	private static final int INDEX_OUTBOX = 2;
	private static final int INDEX_DRAFT = 3;
	private static final int REQUEST_CODE_WRITE_MAIL = 0x61;

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private RadioButton mInboxBtn;
	private Fragment[] mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_main);
		// Static fields outlive an earlier instance of this screen, so both are reset here before
		// any fragment reads them.
		isRefreshMail = false;
		unReadCount = getIntent().getIntExtra("UnReadCount", 0);
		iniView();
	}

	private void iniView() {
		setTitleText("微邮件");
		setRightText("写邮件");
		setOnClickRightTextListener(new OnClickRightTextListener() {
			@Override
			public void onClickRightText() {
				Intent intent = new Intent(getContext(), MailWriteActivity.class);
				// 写信窗体必选的参数，与其他打开写邮件的页面相同
				intent.putExtra("parm", "{goActivity:'',category:'1',mid:'"
						+ getUsersInfoUtil().getMember().mid + "',tid:'"
						+ getUsersInfoUtil().getMember().tid + "',username:'"
						+ getUsersInfoUtil().getUserInfo().username + "',password:'"
						+ getUsersInfoUtil().getUserInfo().password + "'}");
				// Started for a result so that a sent or saved mail can flag the lists in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_WRITE_MAIL);
			}
		});
		setSearchBtnVisiable(View.VISIBLE);
		setOnClickSearchBtnListener(new OnClickSerachBtnListener() {
			@Override
			public void onClickSearchBtn() {
				Intent intent = new Intent(getContext(), MailSearchActivity.class);
				intent.putExtra("TeamId", getTid());
				startActivity(intent);
			}
		});

		int tid = getTid();
		// The adapter serves these exact instances by position, so the array order is the page
		// order.
		mFragments = new Fragment[] {
				MailAllFragment.newInstance(this, tid),
				MailInboxFragment.newInstance(tid),
				MailOutboxFragment.newInstance(tid),
				MailDraftFragment.newInstance(tid)
		};

		mInboxBtn = (RadioButton) findView(R.id.mail_tab_inbox);
		mRadioGroup = (RadioGroup) findView(R.id.mail_radio_group);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = getIndexByBtnId(checkedId);
				// Unknown ids give -1 and are ignored; the current-item check stops this listener
				// and the page listener from re-triggering each other.
				if (index >= 0 && mViewPager.getCurrentItem() != index)
					mViewPager.setCurrentItem(index, false);
			}
		});

		mViewPager = (ViewPager) findView(R.id.viewpager);
		// A limit equal to the page count keeps all four lists alive, so switching tabs does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(mFragments.length);
		mViewPager.setAdapter(new MailPagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				RadioButton btn = (RadioButton) findView(mRadioGroup, getBtnIdByIndex(position));
				// Checking only an unchecked button keeps the radio listener from firing again for
				// a page it just selected.
				if (btn != null && !btn.isChecked())
					btn.setChecked(true);
			}
		});
		// 有未读邮件时先看收件箱
		int index = unReadCount > 0 ? INDEX_INBOX : INDEX_ALL;
		// Checking the tab on the next line fires the radio listener, which does nothing because
		// the pager is already on that page.
		mViewPager.setCurrentItem(index, false);
		((RadioButton) findView(mRadioGroup, getBtnIdByIndex(index))).setChecked(true);
		updateUnReadCount();
	}

	private int getTid() {
		return getUsersInfoUtil().getTeam().tid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every return, since list fragments lower unReadCount when an unread mail is
		// opened from them.
		updateUnReadCount();
	}

	private void updateUnReadCount() {
		// Clamps a count pushed below zero by more decrements than its starting value: 1 unread
		// and two decrements shows plain 收件箱, not a negative number.
		if (unReadCount < 0)
			unReadCount = 0;
		mInboxBtn.setText(unReadCount > 0 ? "收件箱(" + unReadCount + ")" : "收件箱");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 列表页自己打开的详情页的结果由super交给它们
		super.onActivityResult(requestCode, resultCode, data);
		// Only the compose request with RESULT_OK flags lists; the inbox fragment is not flagged.
		if (requestCode == REQUEST_CODE_WRITE_MAIL && resultCode == RESULT_OK) {
			// 发出或存为草稿后，各列表在onResume里重新加载
			MailAllFragment.IsNeedRefresh = true;
			MailOutboxFragment.IsNeedRefresh = true;
			MailDraftFragment.IsNeedRefresh = true;
		}
		// Cleared only after super has passed the result on, so fragments handling it still see
		// the flag set.
		isRefreshMail = false;
	}

	/**
	 * 返回时总是RESULT_OK，调用方据此刷新未读数
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("UnReadCount", unReadCount);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private int getBtnIdByIndex(int index) {
		switch (index) {
			case INDEX_INBOX:
				return R.id.mail_tab_inbox;
			case INDEX_OUTBOX:
				return R.id.mail_tab_outbox;
			case INDEX_DRAFT:
				return R.id.mail_tab_draft;
			default:
				return R.id.mail_tab_all;
		}
	}

	private int getIndexByBtnId(int btnId) {
		if (btnId == R.id.mail_tab_all)
			return INDEX_ALL;
		if (btnId == R.id.mail_tab_inbox)
			return INDEX_INBOX;
		if (btnId == R.id.mail_tab_outbox)
			return INDEX_OUTBOX;
		if (btnId == R.id.mail_tab_draft)
			return INDEX_DRAFT;
		return -1;
	}

	private class MailPagerAdapter extends FragmentPagerAdapter {

		public MailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}
	}
}
