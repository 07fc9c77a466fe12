/*
 * Lists the user's notes in category 19 and lets the user tick any number of them, then returns
 * the ticked notes. ChooseBaseActivity supplies the list, empty view, loading view and save
 * button. iniData reads the initially ticked sids from the "checks" extra, and loadData fetches
 * the notes into mData. The adapter shows each note, with a check mark when its sid is in mChecks.
 * Tapping a row toggles its sid, and the save button returns, under "checks", the Statuses whose
 * sids are ticked.
 */
package com.elranex.minioa.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ChooseBaseActivity;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择成果
 *
 */
public class ChooseHarvestActivity extends ChooseBaseActivity {

	/**
	 * Replaced only after a successful load. Null until then, which the adapter treats as zero
	 * rows.
	 */
	public List<Statuses> mData;
	private MyAdapter mMyAdapter;
	/**
	 * Sids of ticked notes, kept as boxed Integers. Entries passed in that match no loaded note
	 * stay here but are never returned.
	 */
	private ArrayList<Integer> mChecks;

	@Override
	protected void iniView() {
		super.iniView();

		setTitleText("选择成果");
		mEmptyView.setText("没有内容\n请到月成果添加");

		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Statuses> cks = new ArrayList<Statuses>();

				// Only loaded notes can be returned, in list order. With no data the result is an
				// empty list, not null.
				if (mData != null) {
					for (Statuses item : mData) {
						if (mChecks.contains(item.sid)) {
							cks.add(item);
						}
					}
				}

				Intent intent = new Intent();
				intent.putExtra("checks", cks);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Header rows count as positions. With one header, tapping it gives -1 and is
				// ignored.
				position = position - mListView.getHeaderViewsCount();// 减去HeaderView
				if (position < 0) {
					return;
				}

				// Boxing to Integer makes remove call remove(Object) and drop the sid by value,
				// not treat it as an index.
				Integer s = mMyAdapter.getItem(position).sid;
				if (mChecks.contains(s)) {
					mChecks.remove(s);
				} else{
					mChecks.add(s);
				}

				mMyAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void iniData() {
		// 初始化数据
		mChecks = getIntent().getIntegerArrayListExtra("checks");
		// Without the extra, selection starts empty.
		if (mChecks == null) {
			mChecks = new ArrayList<Integer>();
		}
	}

	@Override
	protected void loadData() {

		new OAHttpTask() {

			// Filled on the background thread and copied to mData in onPostExecute only when the
			// load succeeds.
			List<Statuses> datalist;

			@Override
			protected void start() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();

				// Requests page 1 of the current user's notes in category 19.
				params.add("uid", getUsersInfoUtil().getUserInfo().uid);

				params.add("pageindex", 1);
				params.add("category", 19);
				JSON jRet = MiniOAAPI
						.startRequest("person/getnote",
								params);
				OAHttpTaskParam rlt = OAHttpTaskParam
						.get(jRet);
				// A failed response is returned as an error result, leaving datalist null.
				if (!rlt.isSuc()) {
					rlt.code = OnOAHttpTaskListener.STATE_ERROR;
					rlt.error = rlt.error;
					return rlt;
				}

				List<JSON> jList = jRet.getList("notes");

				// A response without a "notes" list is reported as "数据错误".
				if (jList == null) {
					rlt.code = OnOAHttpTaskListener.STATE_ERROR;
					rlt.error = "数据错误";
					return rlt;
				}

				datalist = new ArrayList<Statuses>();
				if (jList.size() > 0) {
					for (JSON jo : jList) {
						Statuses sd = new Statuses(jo);
						datalist.add(sd);
					}
				}

				return rlt;
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);

				OAHttpTaskParam rlt = (OAHttpTaskParam) result;
				if (!rlt.isSuc()) {
					UIHelper.ToastMessage(ChooseHarvestActivity.this, rlt.error);

				} else {
					// On failure mData keeps its earlier contents, so the list shows the previous
					// data.
					mData = datalist;
				}

				mMyAdapter.notifyDataSetChanged();
				// The empty view is shown whenever the adapter has no rows, including after a
				// failed first load.
				mEmptyView
						.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);
			}
		}.exec();
	}

	@Override
	protected BaseAdapter getAdapter() {
		// The adapter instance is kept so the click handler and loadData can reach it.
		mMyAdapter = new MyAdapter();
		return mMyAdapter;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Statuses getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View v, ViewGroup vg) {

			Holder holder;

			// New rows are inflated with a Holder attached as the tag. Recycled rows reuse that
			// Holder.
			if (null == v) {
				v = View.inflate(ChooseHarvestActivity.this,
						R.layout.item_chooseharvest, null);
				holder = new Holder(v);
			} else {
				holder = (Holder) v.getTag();
			}

			Statuses data = getItem(i);

			String t = PersonWheelTypeEnum.getName(data.lifewheel_type);
			holder.wheel.setText(t);
			// The wheel label is hidden when PersonWheelTypeEnum gives no name for the note's
			// type.
			holder.wheel
					.setVisibility(StringUtils.IsNullOrEmpty(t) ? View.GONE
							: View.VISIBLE);

			holder.harvest.setText(data.content);

			holder.check
					.setVisibility(mChecks.contains(data.sid) ? View.VISIBLE
							: View.GONE);

			Calendar cal = Calendar.getInstance();
			cal.setTime(data.eventdate);

			// Calendar.MONTH counts from 0, so January shows as "1" and December as "12".
			holder.month.setText(String.valueOf(cal.get(Calendar.MONTH) + 1));

			return v;
		}

	}

	class Holder {
		private TextView harvest;
		public TextView month;
		private ImageView check;
		public TextView wheel;

		public Holder(View v) {
			harvest = (TextView) v.findViewById(R.id.harvest);
			month = (TextView) v.findViewById(R.id.month);
			wheel = (TextView) v.findViewById(R.id.wheel);
			check = (ImageView) v.findViewById(R.id.check);

			// The tag lets getView find this Holder when the row view is recycled.
			v.setTag(this);
		}

	}
}
