/*
 * Pages a person's account entries from the server into a list and lets each entry be edited or
 * deleted. onCreate sets the layout, calls iniView and loads page 1. Load-more increments mPage
 * and loads again: page 1 replaces the list and totals, later pages append. Delete and edit
 * results change the shared mAccountMoneyList in place or reload from page 1. updateCurrentTJ,
 * updateTotalInfo and getLayoutResID are hooks for subclasses to fill.
 */
package com.elranex.minioa.ui.financial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.entity.account.AccountMoneyData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class AccountListBaseActivity extends BaseActivity2
{
	protected View mLoadingView;
	protected CustomListView mListView;
	protected TextView mTip;
	/**
	 * One-based page index; only page 1 replaces the list and totals.
	 */
	protected int mPage = 1;
	private MyAdapter mMyAdapter;
	/**
	 * Null until the first successful page-1 load; the adapter counts null as zero items.
	 */
	protected List<AccountMoney> mAccountMoneyList;
	protected float mYearTotal;
	protected float mMonthTotal;
	protected float mWeekTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must contain the listview, tip and pb_loading ids that assignViews binds.
		setContentView(getLayoutResID());
		iniView();
		loadData();
	}
	
	protected int getLayoutResID()
	{
		return R.layout.activity_financial_list_base;
	}
	
	protected void assignViews()
	{
		mListView = (CustomListView)findViewById(R.id.listview);
		mTip = (TextView)findViewById(R.id.tip);
		mLoadingView = findView(R.id.pb_loading);
		mLoadingView.setVisibility(View.GONE);
	}

	protected void iniView() 
	{
		assignViews();
		
		mMyAdapter = this.getAdapter();
		mListView.setAdapter(mMyAdapter);
		
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				// Incremented before the load; loadData steps it back if that page fails.
				mPage++;
				loadData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Converts a list position to a data index. With one header, position 1 maps to
				// item 0, and a tap on the header gives a negative index, which is ignored.
				final int pos = position-mListView.getHeaderViewsCount();
				if(pos < 0) return;
				
				showPop(pos);
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) 
			{
				final int pos = position-mListView.getHeaderViewsCount();
				if(pos < 0) return true;
				
				showPop(pos);
				// Returns true to consume the long press, so the normal click does not also open
				// the popup.
				return true;
			}
		});
		
	}
	
	protected void showPop(final int pos)
	{
		PopStyleDialog ps = new PopStyleDialog(this);
		ps.addItemView("编辑", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				editAccount(pos);
			}
		});
		
		ps.addHighlightItemView("删除", new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				delConfirm(pos);
			}
		});
		ps.show();
	}
	
	private void editAccount(int pos)
	{
		Intent intent = new Intent(this, EditAccountActivity.class);
		// Takes the entry at tap time and passes it to the editor as a serializable extra.
		AccountMoney am = mMyAdapter.getItem(pos);
		intent.putExtra("account", am);
		startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACCOUNT); 
	}
	
	private void delConfirm(final int pos)
	{
		PopStyleDialog ps = new PopStyleDialog(this);
		ps.addHighlightItemView("删除记账", new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				delAccount(pos);
			}
		});
		ps.setTipTitle("确定删除该笔记账？");
		ps.show();
	}
	
	protected void delAccount(final int pos)
	{
		final AccountMoney am = mMyAdapter.getItem(pos);
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams ps = new RequestParams();
				// The item is taken on the UI thread when the delete was confirmed, not by
				// position when the request runs.
				ps.add("id", am.id);
				NetDataBaseEntity j = MiniOAAPI.startRequest("person/removepersonaccount", ps, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(j);
			}
			
			@Override
			protected void onPreExecute() 
			{
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(AccountListBaseActivity.this, param.error);
				}
				else
				{
					UIHelper.ToastMessage(AccountListBaseActivity.this, "删除成功");
					// Looks the entry up again by indexOf because the list may have been reloaded
					// or extended while the request ran; if the entry is gone, nothing is removed
					// locally.
					int i = mAccountMoneyList == null ? -1 : mAccountMoneyList.indexOf(am);
					if(i >= 0) delData(i);
				}
			}
		}.exec();
	}
	
	/**
	 * Removes by data index, redraws, and asks the subclass to refresh its totals.
	 */
	protected void delData(int pos)
	{
		mAccountMoneyList.remove(pos);
		mMyAdapter.notifyDataSetChanged();
		this.updateCurrentTJ();
	}
	
	/**
	 * Empty here; subclasses reload the totals after a local change.
	 */
	protected void updateCurrentTJ()
	{
	}
	
	/**
	 * Empty here; subclasses show mYearTotal, mMonthTotal and mWeekTotal.
	 */
	protected void updateTotalInfo()
	{
	}
	

	protected MyAdapter getAdapter()
	{
		return new MyAdapter();
	}
	
	protected void loadData()
	{
		new OAHttpTask()
		{
			AccountMoneyData account;
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams ps = new RequestParams();
				ps.add("pageindex", mPage);
				ps.add("noteid", 0);
				account = MiniOAAPI.startRequest("person/getpersonaccountlist", ps,AccountMoneyData.class);
				return OAHttpTaskParam.get(account);
			}
			
			@Override
			protected void onPreExecute() 
			{
				// Only the first page shows the full loading view.
				if(mPage == 1)
				{
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				mLoadingView.setVisibility(View.GONE);
				// Ends the list's refresh state for page 1, or its load-more state for later
				// pages.
				if(mPage == 1)
				{
					mListView.onRefreshComplete();
				}
				else
				{
					mListView.onLoadMoreComplete();
				}
				// Any code other than STATE_ERROR is treated as success.
				if(param.code != OnOAHttpTaskListener.STATE_ERROR)
				{
					if(mPage == 1)
					{
						mYearTotal = account.yeartotal;
						mMonthTotal = account.monthtotal;
						mWeekTotal = account.weektotal;
						// Page 1 replaces the list reference with the response's list; later pages
						// append to that same list.
						mAccountMoneyList = account.list;
						updateTotalInfo();
					}
					else
					{
						mAccountMoneyList.addAll(account.list);
					}
				}
				else if(mPage > 1)
				{
					// For example, if loading page 3 fails, mPage goes back to 2, so the next
					// load-more requests page 3 again.
					mPage--;
				}
				mMyAdapter.notifyDataSetChanged();
				// The tip also shows after a failed first load, because the list is then still
				// empty.
				mTip.setVisibility(mMyAdapter.getCount() == 0?View.VISIBLE:View.GONE);
			}
		}.exec();
	}
	
	protected class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return  mAccountMoneyList == null?0:mAccountMoneyList.size();
		}

		@Override
		public AccountMoney getItem(int position) 
		{
			return mAccountMoneyList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses convertView through the Holder stored in its tag, and inflates and tags a new row
		 * only when none is passed in.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder;
			if(convertView == null)
			{
				convertView = View.inflate(AccountListBaseActivity.this, R.layout.item_financiallist, null);
				holder = new Holder(convertView);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
			AccountMoney am = getItem(position);
			holder.date.setText(DateUtil.formatDate2Chinese(am.eventdate, false) + " " + DateUtil.getWeekDay(am.eventdate));
			holder.date.setVisibility(getDateVisible(position));
			holder.money.setText(getMoneyStr(am.money));
			holder.comment.setText(am.comment);
			holder.type.setText(am.typename);
			return convertView;
		}
		
		// The date is only shown on the first item of each day
		private int getDateVisible(int position)
		{
			// The first row always shows its date; each later row compares its date with the row
			// above, so adjacent entries on the same day share one date label.
			if(position == 0) return View.VISIBLE;
			AccountMoney am = getItem(position-1);
			long gap = DateUtil.getGapCount(getItem(position).eventdate, am.eventdate);
			return gap == 0?View.GONE:View.VISIBLE;
		}
	}
	
	/**
	 * Takes a double, so the float totals and the entry amounts share one format through
	 * StringUtils.getMoneyStr.
	 */
	protected String getMoneyStr(double money)
	{
		return StringUtils.getMoneyStr(money);
	}
	
	protected class  Holder
	{
		public TextView  date;
		public TextView  money;
		public TextView  type;
		public TextView comment;
		public Holder(View v)
		{
			date = (TextView)v.findViewById(R.id.date);
			money = (TextView)v.findViewById(R.id.money);
			type = (TextView)v.findViewById(R.id.type);
			comment = (TextView)v.findViewById(R.id.comment);
			
			// Storing the holder as the tag lets getView skip the findViewById calls on reused
			// rows.
			v.setTag(this);
		}
		
	}
	
	/**
	 * Reloads from page 1, which replaces both the list and the totals.
	 */
	protected void refresh()
	{
		mPage = 1;
		loadData();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode != RESULT_OK) return;
    	
    	if (requestCode == Constants.REQUEST_CODE_ADD_ACCOUNT) 
		{
			refresh();
		}
    	else  if (requestCode == Constants.REQUEST_CODE_EDIT_ACCOUNT) 
		{
			AccountMoney mf = (AccountMoney) data.getSerializableExtra("account");
			// Finds the edited entry with indexOf, that is, by equals against the returned object;
			// if it is not found, the whole list is reloaded.
			int i = mAccountMoneyList.indexOf(mf);
			if(i == -1) 
			{
				refresh();
			}
			else
			{
				// A changed date moves the entry, so the list is reloaded
				boolean needRefresh = DateUtil.getGapCount(mAccountMoneyList.get(i).eventdate, mf.eventdate) != 0;
				if(needRefresh)
				{
					refresh();
				}
				else
				{
					// Same day: the entry is replaced in place and the subclass reloads the
					// totals, with no list reload.
					mAccountMoneyList.set(i, mf);
					mMyAdapter.notifyDataSetChanged();
					this.updateCurrentTJ();
				}
			}	
    	}
	}
}
