/*
 * Shows one month's account totals grouped by type, in a pager that looks endless: it has 5000
 * pages, and each page stands for a month counted out from the middle page. Only three
 * AccountTJView instances exist, and each is reused for every third page. When a view is placed,
 * instantiateItem gives it a month through setCalendar. That clears the view and starts a request
 * for the month's year and month. A reply is applied only if the view still shows the month it
 * asked for. After each pager update, finishUpdate sets the title to the current page's month and
 * shows the go-to-current-month button only away from the middle page.
 */
package com.elranex.minioa.ui.financial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.entity.account.AccountMoneyData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountTJActivity extends BaseActivity2 {
	private ViewPager mViewPager;
	private View mGotoMonth;
	private ViewPagerAdapter mViewPagerAdapter;
	private List<AccountTJView> mPageViewList;
	/**
	 * 5000 pages with the middle at 2500, so about 2500 months are reachable in each direction
	 * from the current month.
	 */
	private int MAX_PAGE = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_tj);
		iniView();
	}

	private void iniView() {
		setTitleText("");
		mGotoMonth = findView(R.id.gotomonth);
		mGotoMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps back to page 2500, the current month, without a scroll animation.
				mViewPager.setCurrentItem(MAX_PAGE / 2, false);
			}
		});

		// Three views are enough because page p and its two neighbours p-1 and p+1 always fall on
		// three different indexes mod 3.
		mPageViewList = new ArrayList<AccountTJView>();
		mPageViewList.add(new AccountTJView(this));
		mPageViewList.add(new AccountTJView(this));
		mPageViewList.add(new AccountTJView(this));

		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager = (ViewPager) findView(R.id.pager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(MAX_PAGE / 2, false);
	}

	private int getIndex(int index) {
		// Maps a pager position onto one of the reused views. For example, 2500 % 3 = 1 and 2501 %
		// 3 = 2.
		return index % mPageViewList.size();
	}

	// The middle page is the current month; each page step is one month.
	private Calendar getCal(int index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Example: index 2497 gives 2497 - 2500 = -3, which is three months before today.
		calendar.add(Calendar.MONTH, index - MAX_PAGE / 2);
		return calendar;
	}

	class AccountTJView extends FrameLayout {
		private int mYear = 0;
		private int mMonth = 0;

		private View mLoadingView;
		private ListView mListView;
		private TextView mTotalMoneyTV;
		private LinearLayout mHJLayout;
		private MyAdapter mMyAdapter;
		private List<AccountMoney> mTJData;

		private Calendar mCalendar;
		private float mTotalMoney;
		private TextView mTip;

		public AccountTJView(Context context) {
			super(context);
			iniView();
		}

		private void iniView() {
			inflate(AccountTJActivity.this, R.layout.view_accounttj, this);
			mLoadingView = findView(this, R.id.pb_loading);
			mListView = (ListView) findView(this, R.id.listview);
			mTotalMoneyTV = (TextView) findView(this, R.id.totalmoney);
			mHJLayout = (LinearLayout) findView(this, R.id.hjlayout);
			mTip = (TextView) findView(this, R.id.tip);

			mMyAdapter = new MyAdapter();
			mListView.setAdapter(mMyAdapter);
		}

		public void setCalendar(Calendar cal) {
			// The view keeps its own copy of the calendar.
			mCalendar = (Calendar) cal.clone();
			mYear = mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to send 1–12 to the server.
			mMonth = mCalendar.get(Calendar.MONTH) + 1;
			// Clears the previous month's rows and total before the new request, so stale data
			// never shows while loading.
			mTJData = null;
			mMyAdapter.notifyDataSetChanged();
			setTotalMoney(0f);
			loadData();
		}

		private void setTotalMoney(float totalMoney) {
			mTotalMoneyTV.setText(StringUtils.getMoneyStr(totalMoney));
			// The total row is hidden whenever the sum is zero, which includes an empty month and
			// a failed request.
			mHJLayout.setVisibility(totalMoney == 0 ? View.GONE : View.VISIBLE);
		}

		private void loadData() {
			new OAHttpTask() {
				AccountMoneyData data;
				// Captures the month at request time, so onPostExecute can tell whether the view
				// has since moved to another month.
				final int year = mYear;
				final int month = mMonth;

				@Override
				public OAHttpTaskParam run() {
					RequestParams params = new RequestParams();
					params.add("year", year);
					params.add("month", month);
					data = MiniOAAPI
							.startRequest("person/getpersonaccountbytype",
									params, AccountMoneyData.class);
					return OAHttpTaskParam.get(data);
				}

				@Override
				protected void onPreExecute() {
					mLoadingView.setVisibility(View.VISIBLE);
					mTip.setVisibility(View.GONE);
				};

				@Override
				protected void onPostExecute(Object result) {
					// The view has since been given another month; that request updates it.
					if (year != mYear || month != mMonth) {
						return;
					}
					mLoadingView.setVisibility(View.GONE);
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					// On error mTJData keeps the null that setCalendar set, so the list ends up
					// empty and the tip is shown.
					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.ToastMessage(AccountTJActivity.this,
								param.error);
					} else {
						// A null list from the reply also counts as empty, because getCount treats
						// null as zero rows.
						mTJData = data.list;
					}
					mMyAdapter.notifyDataSetChanged();
					mTip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE
							: View.GONE);
					float totalMoney = 0;
					// Sums the money of every displayed row, so the total always matches the list.
					for (int i = 0; i < mMyAdapter.getCount(); i++) {
						totalMoney += mMyAdapter.getItem(i).money;
					}
					mTotalMoney = totalMoney;
					setTotalMoney(totalMoney);
				};

			}.exec();
		}

		private class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// Null means not yet loaded or the load failed.
				return mTJData == null ? 0 : mTJData.size();
			}

			@Override
			public AccountMoney getItem(int position) {
				return mTJData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					convertView = inflate(getContext(),
							R.layout.item_account_tj, null);
					holder = new Holder(convertView);
				} else {
					// A recycled row already carries the Holder that its constructor stored in the
					// tag.
					holder = (Holder) convertView.getTag();
				}
				AccountMoney item = getItem(position);
				holder.money.setText(StringUtils.getMoneyStr(item.money));
				holder.typename.setText(item.typename);
				return convertView;
			}

			class Holder {
				public TextView money;
				public TextView typename;

				public Holder(View convertView) {
					money = (TextView) findView(convertView, R.id.money);
					typename = (TextView) findView(convertView, R.id.typename);
					convertView.setTag(this);
				}
			}
		}

	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return MAX_PAGE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Views are never removed here. Instead, instantiateItem detaches a reused view from its
		 * old place before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int index = getIndex(position);
			AccountTJView view = mPageViewList.get(index);
			if (view.getParent() != null) {
				container.removeView(view);
			}
			// Every placement reloads the month, even when a page is revisited.
			view.setCalendar(getCal(position));
			container.addView(view);
			return view;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Runs after each pager update, so the title and the go-to-current-month button follow
			// the current page.
			int index = mViewPager.getCurrentItem();
			String title = DateUtil.formatDate("yyyy年MM月", getCal(index)
					.getTime());
			setTitleText(title);
			mGotoMonth.setVisibility(index == MAX_PAGE / 2 ? View.GONE
					: View.VISIBLE);
		}
	}
}
