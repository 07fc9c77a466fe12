/*
 * Lets the user pick one account type from the list passed in the Intent extra "all", with the
 * type whose id is in the "type" extra marked as checked. Picking a different type returns it
 * under "type" with RESULT_OK and closes the screen. Tapping the type that is already checked does
 * nothing.
 */
package com.elranex.minioa.ui.financial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.account.AccountType;
import com.elranex.minioa.ui.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class ChooseAccountTypeActivity extends BaseActivity2 {
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private List<AccountType> mTypeList = new ArrayList<AccountType>();
	/**
	 * Stays 0 if the caller passes no "type" extra.
	 */
	private int mCheckId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_account_type);
		iniView();
	}

	private void iniView() {
		setTitleText("选择支出分类");
		mListView = (ListView) findView(R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Re-selecting the checked type leaves the screen open and sets no result.
				if (mCheckId == mMyAdapter.getItem(position).id) {
					return;
				}
				mCheckId = mMyAdapter.getItem(position).id;
				// Moves the check mark to the tapped row before the result is set and the screen
				// finishes.
				mMyAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("type", mMyAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mCheckId = getIntent().getIntExtra("type", 0);
		// Replaces the empty initial list. If "all" is absent, the list becomes null and the
		// adapter shows no rows.
		mTypeList = (ArrayList<AccountType>) getIntent().getSerializableExtra(
				"all");
		mMyAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTypeList == null ? 0 : mTypeList.size();
		}

		@Override
		public AccountType getItem(int position) {
			return mTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(ChooseAccountTypeActivity.this,
						R.layout.item_accounttype_list, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			AccountType item = getItem(position);
			holder.name.setText(item.name);
			holder.check
					.setImageResource(item.id == mCheckId ? R.drawable.checked_s
							: R.drawable.trans);
			return convertView;
		}
	}

	private class Holder {
		public TextView name;
		public ImageView check;

		public Holder(View convertView) {
			name = (TextView) findView(convertView, R.id.name);
			check = (ImageView) findView(convertView, R.id.check);
			// The holder is stored in the row's tag so that recycled rows skip the view lookups.
			convertView.setTag(this);
		}
	}
}
