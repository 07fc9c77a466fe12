/*
 * Shows a paged, pull-to-refresh list of B52GroupItem posts fetched from "b52/getbbs", filtered by
 * the uid, pid, attention and tid fields. Page 1 replaces the list and later pages are appended.
 * Registering with EventBus in the constructor lets other screens delete a row, re-fetch one row
 * through "b52/get", or flip follow state; onDestroy must be called to unregister. Subclasses
 * change behaviour through iniListView, getTask, getAdapter, isShowAva, isShowName and
 * getSearchKey.
 */
package com.elranex.minioa.widget.b52group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.adapter.InnerCommentAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupData;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52GroupDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class B52GroupListLayout extends B52GroupBaseLayout {


	protected TextView mEmptyView;
	protected ProgressBar mLoadingView;
	protected FrameLayout mMainListFrameLayout;
	/**
	 * Backing list for MyAdapter; onSuc swaps in the task's list on page 1, so code elsewhere must
	 * not keep a reference to the old list.
	 */
	private List<B52GroupItem> mDataSrouce = new ArrayList<>();
	protected MyAdapter mMyAdapter;
	/**
	 * 1-based page index: load-more increments it before the request and onFail rolls it back.
	 */
	protected int mPage = 1;
	/**
	 * Adapter position of the last clicked row, already corrected for header views.
	 */
	protected int mCurrentPos = 0;
	/**
	 * When false, the empty-state text stays hidden even with zero rows.
	 */
	protected boolean showEmptyView = true;
	protected int mUid = 0;
	protected int mPID = 0;
	/**
	 * Sent as the "attention" request parameter; when it is 1, attention-change events reload the
	 * whole list and newly posted items are not inserted locally.
	 */
	protected int mAttention = 0;
	/**
	 * Only when true does getView attach the avatar click that opens the user popup.
	 */
	protected boolean isAvaClick = true;
	/**
	 * Overwritten in iniView with the current user's team tid; it is sent with every list request
	 * and stamped onto items that are opened.
	 */
	protected int mTid = 0;

    public void setTid(int tid) {
        this.mTid = tid;
    }

    public void setUid(int uid)
    {
        this.mUid = uid;
    }
    public void setPID(int pid) {
        this.mPID = pid;
    }
    public void setAttention(int attention)
    {
        this.mAttention = attention;
    }
    public B52GroupListLayout(Context context) {
		super(context);

		// Registering here is balanced only by onDestroy; a layout that is never destroyed keeps
		// receiving bus messages.
		EventBus.getDefault().register(this);
	}

	/**
	 * POSTING runs the handler on the thread that posts the message, and priority 110 delivers it
	 * ahead of lower-priority subscribers to the same event.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING,priority = 110)
	public void onMainBusMessageEvent(BusMessage msg) {
		if (msg.action.equals("B52GroupListLayout_del")) {
			int id = (Integer) msg.data;

			// The lookup finds a row only if B52GroupItem equality treats an item built from the
			// id alone as matching; an id not in the list is ignored.
			int index = mDataSrouce.indexOf(new B52GroupItem(id));
			if (index >= 0) {
				mDataSrouce.remove(index);
				mMyAdapter.notifyDataSetChanged();
			}
		}else if (msg.action.equals("B52GroupListLayout_change")) {
			int id = (Integer) msg.data;
			this.getDetailByID(id);
		}
		else if (msg.action.equals("B52GroupListLayout_attention_change"))
        {
			// With mAttention set to 1 the list contents depend on follow state, so the list
			// reloads; otherwise every post by that user has its flag flipped in place.
			if(mAttention == 1)
			{
				loadData();
			}
			else
			{
				int uid = (Integer) msg.data;
				for (B52GroupItem item:mDataSrouce) {
					if(item.userid == uid)
					{
						// Toggles 0 to 1 and any nonzero value to 0, so two events for the same
						// uid restore the original state.
						item.attentioned = item.attentioned == 0?1:0;
					}
				}
				mMyAdapter.notifyDataSetChanged();
			}
        }
	}

	/**
	 * Re-fetches one post and replaces the matching row; the post is dropped if the row has since
	 * been removed or the request failed.
	 */
	private void getDetailByID(int id) {
		new OAHttpTaskPool() {

			B52GroupItem item;

			@Override
			public OAHttpTaskParam run() {
				RequestParams param = new RequestParams();
				param.add("id", id);
				item = MiniOAAPI.startRequest("b52/get",
						param, B52GroupItem.class);

				return OAHttpTaskParam.get(item); 
			}

			@Override
			  protected void onPostExecute(Object ret) {
				OAHttpTaskParam param = (OAHttpTaskParam) ret;
				if (param.isSuc()) {
					int index = mDataSrouce.indexOf(item);
					if (index >= 0) {
						mDataSrouce.set(index, item);
						mMyAdapter.notifyDataSetChanged();
					}
				}
			}

		}.execPool();
	}

	@Override
	protected void iniView() {
		// Takes the tid from the logged-in user's team, replacing any value set through setTid
		// before this point.
		mTid = UIHelper.getUsersInfoUtil().getTeam().tid;
		View.inflate(getContext(), R.layout.view_b52grouplayout, this);

		mMainListFrameLayout = (FrameLayout) this
				.findViewById(R.id.mMainListFrameLayout);
		mListView = (CustomListView) this.findViewById(R.id.mListView);
		mLoadingView = (ProgressBar) this.findViewById(R.id.mLoadingView);
		mEmptyView = (TextView) this.findViewById(R.id.mEmptyView);

		mMyAdapter = getAdapter();
		mListView.setAdapter(mMyAdapter);
		iniListView();
		// The page is advanced before loading; if the request fails, onFail moves it back, so page
		// 2 becomes 3 and then 2 again on failure.
		mListView.setOnLoadListener(() -> {
            mPage++;
            loadMoreData();
        });

		mListView.setOnRefreshListener(() -> refeshData());

		// Header views take the first adapter positions, so with one header a click at position 1
		// maps to row 0, and header clicks (negative result) are ignored.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
            int realPosition = position
                    - mListView.getHeaderViewsCount();
            if (realPosition < 0)
                return;
            mCurrentPos = realPosition;
            onMyItemClick(realPosition);
        });

		// The base setup runs only after the list, adapter and listeners are in place.
		super.iniView();
	}
	
	protected void iniListView()
	{
	}
	
	protected CustomListView getmListView() {
		return this.mListView;
	};


    public void setOnListViewSlidingDirectionListener(
            CustomListView.OnListViewSlidingDirectionListener onListViewSlidingDirectionListener) {
        mListView
                .setOnListViewSlidingDirectionListener(onListViewSlidingDirectionListener);
    }

	/**
	 * Stamps the list's tid onto the item before sending it to the detail screen; a RESULT_OK from
	 * that screen is accepted but changes nothing in onActivityResult.
	 */
	protected void onMyItemClick(int position) {
		B52GroupItem item = mMyAdapter.getItem(position);
		
		item.tid = this.mTid;
		Intent intent = new Intent(getContext(), B52GroupDetailActivity.class);
		intent.putExtra("data", item);
		intent.putExtra("showuserpop", true);
		intent.putExtra("tid", this.mTid);
		startActivityForResult(intent,
				Constants.REQUESTCODE_FOR_B52GROUPDETAIL);
	}

	/**
	 * Full reload: scrolls to the top, shows the spinner and empties the rows at once, unlike
	 * refeshData, which keeps the old rows until page 1 arrives.
	 */
	public void loadData() {
		mListView.setSelection(0);
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);

		mPage = 1;
		
		if (mDataSrouce!= null && mDataSrouce.size()>0) {
			mDataSrouce.clear();
			mMyAdapter.notifyDataSetChanged();
		}

		execTask();
	}

	protected void loadMoreData() {
		execTask();
	}

	protected void refeshData() {
		mPage = 1;
		mEmptyView.setVisibility(View.GONE);

		execTask();
	}

	/**
	 * A subclass can return null from getTask to skip loading.
	 */
	protected void execTask() {
		LoadDataTask task = getTask();
		
		if (task==null) {
			return;
		}
		task.execPool();
	}

	protected LoadDataTask getTask() {
		return new LoadDataTask();
	}

	protected MyAdapter getAdapter() {
		return new MyAdapter();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataSrouce == null ? 0 : mDataSrouce.size();
		}

		@Override
		public B52GroupItem getItem(int position) {
			return mDataSrouce.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// ViewHolder reuse: the Holder constructor stores itself in the view's tag, and
			// recycled views read it back from there.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_b52group,
						null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final B52GroupItem item = getItem(position);

			String creatorNameStr = FuncUtil.getName(item.getName());
			holder.creatorNameTV.setText(creatorNameStr);
			holder.creatorNameTV.setVisibility(isShowName() ? View.VISIBLE : View.GONE);
			
			String add_date = DateUtil.formatDate2Chinese(item.getAddDate());
			holder.addDateTV.setText(add_date);
			// Dates that DateUtil renders without a '-' are shown in orange, and all others in
			// grey.
			if (!add_date.contains("-")) {
				holder.addDateTV.setTextColor(Color.parseColor("#FF7426"));

			} else {
				holder.addDateTV.setTextColor(Color.parseColor("#999999"));
			}

			imageLoader.displayImage(item.avatar, holder.avatarImageView,
					optionsAvastar);
			holder.avatarImageView.setVisibility(isShowAva() ? View.VISIBLE : View.GONE);
			if (isAvaClick) {
				holder.avatarImageView.setOnClickListener(v -> showUserPop(position));
			}


			UIHelper.addTextSpan(holder.contentTV, getContext(),
					item.getContent(), getSearchKey());

			holder.reply.setText(String.valueOf(item.replycount));
            // The reply block is hidden when replycount is 0.
            holder.replyLayout.setVisibility(item.replycount == 0 ? View.GONE : View.VISIBLE);

			//评论
			bindComment(position, holder);
			//图片
			showPic(position, holder);

			return convertView;
		}

		private void showUserPop(int position) {
			B52GroupItem item = getItem(position);
			item.tid = mTid;
			FuncUtil.showB52GroupUserPop(getContext(), item);
		}

		protected void showPic(int position, Holder holder) {
			List<String> imgList = getItem(position).getMidImages();
			// Each row view creates the image adapter once and reuses it after recycling; only its
			// data is replaced.
			if (holder.imagesGridView.getAdapter() == null) {
				holder.imagesGridView
						.setAdapter(new ImageAdapter(getContext()));
			}
			if (imgList.size() == 0) {
				holder.imagesGridView.setVisibility(View.GONE);
			} else {
				holder.imagesGridView.setVisibility(View.VISIBLE);
				((ImageAdapter) holder.imagesGridView.getAdapter()).setData(
						imgList, getItem(position).getOrgImages());
			}
		}

		protected void bindComment(int position, Holder holder) {
			List<B52GroupItem> commentList = getItem(position).comments;
			if (holder.commentListView.getAdapter() == null) {
				InnerCommentAdapter adapter = new InnerCommentAdapter(
						getContext());
				holder.commentListView.setAdapter(adapter);
			}

			if (commentList == null || commentList.size() == 0) {
				holder.commentListView.setVisibility(View.GONE);
			} else {
				holder.commentListView.setVisibility(View.VISIBLE);
				// At most five comments are shown; for eight comments subList passes a view of the
				// first five.
				if (commentList.size() > 5) {
					commentList = commentList.subList(0, 5);
				}

				((InnerCommentAdapter) holder.commentListView.getAdapter())
						.setData(commentList);
			}
		}

	}
	protected boolean isShowAva() {
		return true;
	}
	protected boolean isShowName() {
		return true;
	}
	public String getSearchKey() {
		return "";
	}

	class Holder {
		protected TextView creatorNameTV;//名字
		protected TextView addDateTV;//时间
		protected TextView contentTV;
		protected CircleImageView avatarImageView;
		protected TextView reply;
        protected View replyLayout;
		CustomGridViewExpandAll imagesGridView;
		CustomListViewExpandAll commentListView;

		public Holder(View v) {

			creatorNameTV = (TextView) v.findViewById(R.id.creatorname);
			addDateTV = (TextView) v.findViewById(R.id.createdate);
			contentTV = (TextView) v.findViewById(R.id.weiboTextView);
			imagesGridView = (CustomGridViewExpandAll) v
					.findViewById(R.id.imagesgridview);

			avatarImageView = (CircleImageView) v
					.findViewById(R.id.avatarImageView);

            reply = (TextView) FuncUtil.findView(v, R.id.reply);
            replyLayout = FuncUtil.findView(v, R.id.replyLayout);

            commentListView = (CustomListViewExpandAll) FuncUtil.findView(v, R.id.commentlistview);
			commentListView.setIsIgnoreTouvhEvent(true);

			// Stored so getView can get the holder back from a recycled convertView.
			v.setTag(this);
		}
	}

	protected class LoadDataTask extends
			OAHttpTaskPool {
		protected List<B52GroupItem> dataList = new ArrayList<>();

		public LoadDataTask() {
		}

		@Override
		public OAHttpTaskParam run() {
			RequestParams param = new RequestParams();
            param.add("uid", mUid);
			param.add("pid", mPID);
			
			// Reads mPage once so the request uses a single page value for all its parameters.
			int pageindex = mPage;
			param.add("pageindex", pageindex);
            param.add("attention", mAttention);
            param.add("tid", mTid);

			B52GroupData ret = MiniOAAPI.startRequest(
					"b52/getbbs", param, B52GroupData.class);

			// A null response and a successful response with a null list both become the same
			// network-error result, so onSuc never receives a null list.
			if (ret == null) {
				return OAHttpTaskParam.CreateErrorParam("网络错误");
			}

			if (!ret.isSuc()) {
				return OAHttpTaskParam.CreateErrorParam(ret.error);
			} else {
				if (ret.list == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
			}

			dataList = ret.list;

			return OAHttpTaskParam.get();
		}

		@Override
		protected void onPreExecute() {

			mEmptyView.setVisibility(View.GONE);
			// Clamps a zero or negative page to 1, so the run is treated as a first-page load.
			if (mPage <= 0)
				mPage = 1;

			if (mPage == 1) {
				mListView.setHeadStateRefreshing();
			}

			if (mPage == 1) {
                if (onRefreshCompleteListener != null)
                    onRefreshCompleteListener.onStartRefresh();
            }
			
		}

		@Override
		  protected void onPostExecute(Object ret) {
			mLoadingView.setVisibility(View.GONE);
			// Page 1 ends the pull-to-refresh header and later pages end the load-more footer.
			if (mPage == 1) {
				mListView.onRefreshComplete();
			}
			if (mPage > 1) {
				mListView.onLoadMoreComplete();
			}

			OAHttpTaskParam param = (OAHttpTaskParam) ret;
			if (!param.isSuc()) {
				onFail(param);
			} else {
				onSuc();
			}

			if (mPage == 1) {
                if (onRefreshCompleteListener != null)
                    onRefreshCompleteListener.onRefreshComplete(param.error);
            }

			// Runs after both success and failure, so a failed first load with no rows still shows
			// the empty view.
			if (mMyAdapter.getCount() == 0 && showEmptyView) {
				mEmptyView.setVisibility(View.VISIBLE);

			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		}

		protected void onFail(OAHttpTaskParam param) {
			// Undoes the increment made by the load listener so the next load-more asks for the
			// same page; page 1 is never decremented.
			if (mPage > 1) {
				--mPage;
			}
			UIHelper.ToastMessage(getContext(), param.error);
		}

		protected void onSuc() {
			if (mPage == 1) {
				// Assigns the task's list itself rather than copying it; later pages append to
				// that list.
				mDataSrouce = dataList;
			} else {
				mDataSrouce.addAll(dataList);
			}

			mMyAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	  public void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only RESULT_OK results are handled. A new post from the post screen is added at the top,
		// except when mAttention is 1.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == Constants.REQUESTCODE_FOR_B52GROUPDETAIL) {
		} else if (requestCode == Constants.REQUESTCODE_FOR_B52GROUPPOST) {
			B52GroupItem item = (B52GroupItem) data
					.getSerializableExtra("item");
			if (item != null && mAttention != 1) {
				mDataSrouce.add(0, item);
				mMyAdapter.notifyDataSetChanged();

				if (mMyAdapter.getCount() == 0 && showEmptyView) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}

			}
		} 
	}

	@Override
	  public void onDestroy() {
		super.onDestroy();
		// Unregistering after the base cleanup stops bus messages reaching this layout once it is
		// gone.
		EventBus.getDefault().unregister(this);
	}
}
