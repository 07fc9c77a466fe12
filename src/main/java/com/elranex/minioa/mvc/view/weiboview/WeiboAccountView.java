/*
 * Builds a standalone account view: a list of money entries under a header, which callers get
 * through getView and fill through setDataSrouce. The constructor creates the list and its adapter
 * first, then inflates the layout and attaches that adapter. Each data update refills the same
 * list, refreshes the adapter, and hides the whole view when nothing is left to show. Tapping a
 * row only shows a toast with its position.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ArrayListAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class WeiboAccountView {
	private List<AccountMoney> mAccountMoneyList;
	private AccountAdapter mAdapter;
	private Context mContext;
	private View mMainView;
	private Statuses mStatuses;
	private NoScrollListView mListView;
	private View mAccountHeadView;
	private int mTid;

	public void setTid(int tid) {
		mTid = tid;
	}

	public WeiboAccountView(Context context) {
		mContext = context;
		// initView passes mAdapter to setAdapter, so initData must run first or the list would get
		// a null adapter.
		initData();
		initView();
	}

	private void initData() {
		mAccountMoneyList = new ArrayList<AccountMoney>();
		mAdapter = new AccountAdapter(mContext);
		mAdapter.setList(mAccountMoneyList);

	}

	private void initView() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.view_record_account, null);
		mAccountHeadView = mMainView.findViewById(R.id.layout_account_head);

		mListView = (NoScrollListView) mMainView.findViewById(R.id.lv_account);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIHelper.ToastMessage(mContext, "Pos:" + position);
			}
		});
	}

	public void setDataSrouce(List<AccountMoney> list, Statuses statuses) {
		mStatuses = statuses;
		// The list is refilled in place, so the object given to setList in initData stays the one
		// in use.
		mAccountMoneyList.clear();
		mAccountMoneyList.addAll(list);
		mAdapter.notifyDataSetChanged();
		// For example, an empty list gives a count of 0 and the whole inflated view becomes GONE;
		// one entry makes it VISIBLE again.
		mMainView.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
	}

	public View getView() {
		return mMainView;
	}

	private class AccountAdapter extends ArrayListAdapter<AccountMoney> {

		public AccountAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view with no tag is treated like a new one and inflated again, so the
			// cast in the else branch only sees views tagged here.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_account_detail, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row reads its entry by position from the adapter's list. The amount is formatted
			// by StringUtils.getMoneyStr and the comment is shown as is.
			AccountMoney accountMoney = mList.get(position);
			holder.totalTv.setText(StringUtils.getMoneyStr(accountMoney.money));
			holder.commentTv.setText(accountMoney.comment);
			return convertView;
		}

		private class ViewHolder {
			public TextView totalTv;
			public TextView commentTv;

			public ViewHolder(View view) {
				totalTv = (TextView) view.findViewById(R.id.tv_total);
				commentTv = (TextView) view.findViewById(R.id.tv_comment);
			}
		}

	}

	private class OnClickAccountListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

}
