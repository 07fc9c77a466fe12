/*
 * Shows a single-choice list of either iceberg types or iceberg projects, chosen by the "type"
 * extra, and checks the row whose key equals the "key" extra. The adapter reads straight from the
 * IcebergEnum key lists and label maps, so rows follow key-list order and labels come from the map
 * lookup. A tap returns that row's key and label as the "key" and "value" extras with RESULT_OK
 * and closes the screen.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.myenum.IcebergEnum;
import com.elranex.minioa.ui.BaseActivity2;

/**
 * 选择冰山类型或项目界面
 */
public class ChooseIcebergTPActivity extends BaseActivity2
{
	public static int	CHOOSE_TYPE	    = 1;

	public static int	CHOOSE_PROJECT	= 2;

	/**
	 * Picks which IcebergEnum list pair the adapter reads; any value other than CHOOSE_TYPE or
	 * CHOOSE_PROJECT gives an empty list.
	 */
	private int			mType			= 1;

	private ListView	mCustomListView;

	/**
	 * Key of the checked row, held as a string so it can be compared with getKey for both integer
	 * type keys and string project keys.
	 */
	private String		mKey			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_iceberg_tp);
		// Runs before the title and adapter are set up, so both use the mode the caller asked for.
		iniData();
		setTitleText(mType == CHOOSE_TYPE ? "选择类型" : "选择项目");
		mMyAdapter = new MyAdapter();
		mCustomListView = (ListView) findView(R.id.listview);
		mCustomListView.setAdapter(mMyAdapter);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				{
					mKey = mMyAdapter.getKey(position);
					mMyAdapter.notifyDataSetChanged();
					Intent it = new Intent();
					it.putExtra("key", mKey);
					// "value" carries the display label, while "key" carries the string form of
					// the enum key.
					it.putExtra("value", mMyAdapter.getItem(position));

					setResult(RESULT_OK, it);
					finish();
				}
			}
		});

	}

	private void iniData()
	{
		// A missing extra falls back to 1, which is CHOOSE_TYPE.
		mType = this.getIntent().getIntExtra("type", 1);
		mKey = getIntent().getStringExtra("key");

	}

	private MyAdapter	mMyAdapter;

	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			if (mType == CHOOSE_TYPE) return IcebergEnum.TYPE_KEY_LIST.size();
			if (mType == CHOOSE_PROJECT) return IcebergEnum.PROJECT_KEY_LIST.size();
			return 0;
		}

		@Override
		public String getItem(int position)
		{
			if (mType == CHOOSE_TYPE)
			{
				// Type keys are Integers used to look up the label in TYPE_LIST; project keys
				// below are Strings used with PROJECT_LIST.
				Integer type =IcebergEnum.TYPE_KEY_LIST.get(position);
				return IcebergEnum.TYPE_LIST.get(type);
			}
			if (mType == CHOOSE_PROJECT)
			{
				String type =IcebergEnum.PROJECT_KEY_LIST.get(position);
				return IcebergEnum.PROJECT_LIST.get(type);
			}
			return "";
		}

		public String getKey(int position)
		{
			// toString gives both kinds of key one string form, matching what is returned as "key"
			// and compared with mKey.
			if (mType == CHOOSE_TYPE) return IcebergEnum.TYPE_KEY_LIST.get(position).toString();
			if (mType == CHOOSE_PROJECT) return IcebergEnum.PROJECT_KEY_LIST.get(position).toString();
			return "";
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(ChooseIcebergTPActivity.this).inflate(R.layout.item_bumen, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			String title = this.getItem(position);
			holder.nameTv.setText(title);
			// Only the row whose key matches mKey shows checked_3. mKey comes straight from the
			// "key" extra and may be null, in which case no row is checked.
			if (getKey(position).equals(mKey)) holder.checkIv.setImageResource(R.drawable.checked_3);
			else
				holder.checkIv.setImageResource(R.drawable.checked_2);
			return convertView;
		}

		private class ViewHolder
		{
			private TextView	nameTv;

			private ImageView	checkIv;

			public ViewHolder(View view)
			{
				nameTv = (TextView) view.findViewById(R.id.title);
				checkIv = (ImageView) view.findViewById(R.id.check);
			}
		}
	}

}
