/*
 * Base for the leave report list fragments. A subclass creates the model in iniModel. This class
 * builds the list, adapter, tip and progress views in onCreate, and onCreateView only returns that
 * prepared view. The adapter reads its count, items, keys and values directly from the model, so
 * new data appears after notifyDataSetChanged. A caller can queue a year, a room and an initial
 * load with setIsLoadOnIniView, and iniView applies them.
 */
package com.elranex.minioa.fragment.hrfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveReportFragmentBaseModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

abstract public class HRLeaveReportBaseFragment extends Fragment
{
	/**
	 * 加载数据时传入的条件
	 * */
	protected int loadDataOnIniViewYear = 0;
	/**
	 * 加载数据时传入的条件
	 * */
	protected int loadDataOnIniViewRoomId = 0;
	/**
	 * Read once in iniView and reset there, so the queued load runs at most once.
	 */
	private boolean isLoadDataOnIniView = false;

	
	

	protected ListViewAdapter mAdapter;
	protected CustomListView mCustomListView;
	protected HRLeaveReportFragmentBaseModel mModel;
	protected TextView mTip;
	protected ProgressBar mProgressBar;
	protected View mView;
	
	
	/**
	 * initData must come before iniView, because the queued load in iniView uses mModel through
	 * setYear and setRoomId.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
		iniView();
	}
	
	
	protected void initData()
	{
		iniModel();
	}
	
	abstract protected void iniModel();
	
	protected void iniView()
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
	
		mView = View.inflate(getActivity(),R.layout.fragment_hrleavereport, null);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.loading);
		mCustomListView = (CustomListView) mView.findViewById(R.id.listview);
		mTip = (TextView) mView.findViewById(R.id.tip);
		AdapterView.OnItemClickListener itemClickListener = getOnItemClickListener();
		mCustomListView.setOnItemClickListener(itemClickListener);
		mAdapter = new ListViewAdapter();
		mCustomListView.setAdapter(mAdapter);
		
		
		// Only true if setIsLoadOnIniView was called before onCreate; otherwise the caller must
		// call loadData itself.
		if(isLoadDataOnIniView)
		{
			isLoadDataOnIniView = false;
			this.setYear(loadDataOnIniViewYear);
			this.setRoomId(loadDataOnIniViewRoomId);
			loadData();
		}
	}
	
	/**
	 * Returns the view built in iniView during onCreate; the container and inflater are not used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return mView;
	}

	public void setIsLoadOnIniView(boolean isLoadDataOnIniView, int loadDataOnIniViewYear, int loadDataOnIniViewRoomId)
	{
		this.isLoadDataOnIniView = isLoadDataOnIniView;
		this.loadDataOnIniViewYear = loadDataOnIniViewYear;
		this.loadDataOnIniViewRoomId = loadDataOnIniViewRoomId;
	}
	
	/**
	 * These accessors delegate to mModel, which exists only after onCreate has run iniModel.
	 */
	public void setYear(int year)
	{
		mModel.setYear(year);
	}
	public int getYear()
	{
		return mModel.getYear();
	}
	public void setRoomId(int roomid)
	{
		mModel.setRoomId(roomid);
	}
	public int getRoomId()
	{
		return mModel.getRoomId();
	}
	
	
	/**
	 * Pull-to-refresh reload: the current rows stay visible until the response arrives. Both
	 * outcomes close the refresh header and update the empty tip.
	 */
	protected void onRefresh()
	{
		mModel.loadData(	(new OnOAHttpTaskListener()
			{

				@Override
				public void OnError(OAHttpTaskParam taskParam)
				{
					mCustomListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged(true);
					UIHelper.ToastMessage(getActivity(), taskParam.error);
				}

				@Override
				public void onSuccess(OAHttpTaskParam taskParam)
				{
					mCustomListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged(true);
				}

			}));
	}
	public void loadData()
	{
		mModel.loadData(	(new OnOAHttpTaskListener()
			{

				@Override
				public void OnStart()
				{
					// Before the request, this hides the tip, clears the model and redraws without
					// tip logic, so the empty tip does not show while loading.
					mTip.setVisibility(View.GONE);
					mCustomListView.setHeadStateRefreshing();
					mModel.clearData();
					mAdapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void OnError(OAHttpTaskParam taskParam)
				{
					mCustomListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged(true);
					UIHelper.ToastMessage(getActivity(), taskParam.error);
				}

				@Override
				public void onSuccess(OAHttpTaskParam taskParam)
				{
					mCustomListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged(true);
				}

			}));
	}
	
	
	
	
	
	class ListViewAdapter extends BaseAdapter
	{
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
		
		/**
		 * When isNeedTip is true the tip shows only for zero rows; callers pass true once a
		 * request has finished.
		 */
		public void notifyDataSetChanged(boolean isNeedTip)
		{
			this.notifyDataSetChanged();
			if(isNeedTip)
			mTip.setVisibility(getCount() == 0?View.VISIBLE:View.GONE);
		}

		@Override
		public int getCount()
		{
			return mModel.getCount();
		}

		@Override
		public Object getItem(int position)
		{
			return mModel.getData(position);
		}

		@Override
		public long getItemId(int position)
		{
			// A row's id is its position in the model.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// View holder pattern: a recycled row reuses the child views stored in its tag instead
			// of inflating and looking them up again.
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = View
						.inflate(getActivity(), R.layout.item_leave_report, null);

				holder.imageView = (ImageView) FuncUtil.findView(convertView, R.id.image);
				holder.key=(TextView) FuncUtil.findView(convertView, R.id.key);
				holder.value=(TextView) FuncUtil.findView(convertView, R.id.value);

				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			bindData(holder, position);
			return convertView;
		}
	}
	
	
	
	protected class Holder
	{
		ImageView imageView;
		TextView key ;
		TextView value ;
	}
	
	/**
	 * The base binds only key and value text; subclasses override this to also fill imageView.
	 */
	protected void bindData(Holder holder, int position)
	{
		holder.key.setText(mModel.getKey(position));
		holder.value.setText(mModel.getValue(position));
	}
	
	
	/**
	 * A null listener by default, so taps on rows do nothing unless a subclass overrides this.
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener()
	{
		return null;
	}
}
