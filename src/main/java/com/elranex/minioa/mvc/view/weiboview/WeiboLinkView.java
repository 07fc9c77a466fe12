/*
 * Shows the statuses linked to a host item as a list under a title header, backed by
 * WeiboLinkModel, and lets the user open or delete each link. iniView builds the model, the header
 * and the adapter. setDataSrouce loads data into the model, and notifyDataSetChanged then
 * refreshes the rows, the section's visibility and the header title from it. Each row's own click
 * and long-click handlers forward to replaceable AdapterView listeners with the header count
 * added, and the default listeners subtract it again to index mModel.mData. Deletion goes through
 * delLink, which uses the dialog created by the long-press confirmation and the host id given to
 * setHostId.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboLinkModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.time.TimeDetailEditActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.NoScrollListView;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.io.Serializable;

public class WeiboLinkView extends WeiboBaseView {

	/**
	 * Told the host id and the status sid after a link has been removed on the server and in the
	 * local database.
	 */
	public interface OnDelLinkListener {
		public void onDeleteRelation(int hostId, int sid);
	}

	private WeiboLinkModel mModel;
	private OnDelLinkListener myOnDelLinkListener = null;
	/**
	 * Both item listeners are called from each row's own view listeners; iniView installs the
	 * default ones, and the setters replace them.
	 */
	private AdapterView.OnItemLongClickListener mLinkItemLongClickListener;
	private AdapterView.OnItemClickListener mLinkItemClickListener;
	private NoScrollListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Created anew on each long press in DefaultItemLongClickListener, then reused by delLink for
	 * its progress, error and success dialogs.
	 */
	private GraspAlertDialog mGraspAlertDialog;
	private TextView mHeaderTitleTV;
	private View mHeader;

	public WeiboLinkView(Context context) {
		super(context);
	}

	@Override
	public void setDataSrouce(Object obj) {
		mModel.setData(obj);
		notifyDataSetChanged();
	}

	/**
	 * The host id is the first key both for the server deletion and for DbHelper.deleteLink.
	 */
	public void setHostId(int id) {
		mModel.setHostId(id);
	}

	public void setOnDelLinkListener(OnDelLinkListener l) {
		myOnDelLinkListener = l;
	}

	public void setOnLinkItemClick(AdapterView.OnItemClickListener l) {
		mLinkItemClickListener = l;
	}

	public void setOnLinkItemLongClick(AdapterView.OnItemLongClickListener l) {
		mLinkItemLongClickListener = l;
	}

	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// Visibility and header text are read from the model again on every refresh, so they
		// follow the current data.
		super.mView.setVisibility(mModel.getLinkViewVisible());
		mHeaderTitleTV.setText(mModel.getTitleStr());
	}

	@Override
	protected void iniView() {
		super.iniView();

		// The model must exist before the adapter is attached, because getCount reads mModel.mData
		// directly.
		mModel = new WeiboLinkModel(mContext);
		mImageLoader = UIHelper.getImageLoader(mContext);
		mImageOptions = UIHelper.getImageOption();
		// The layout root itself is the list, so mView is cast rather than looked up.
		mListView = (NoScrollListView) mView;

		mHeader = View.inflate(mContext, R.layout.view_weibolink_header_layout,
				null);
		// The header layout's root view is used directly as the title TextView.
		mHeaderTitleTV = (TextView) mHeader;
		mListView.addHeaderView(mHeader);

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		setOnLinkItemLongClick(new DefaultItemLongClickListener());
		setOnLinkItemClick(new DefaultItemClickListener());
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mModel.mData.size();
		}

		@Override
		public Statuses getItem(int pos) {
			return mModel.mData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		class Holder {
			public XCRoundRectImageView image;
			public TextView contentTV, nameDate;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext,
						R.layout.weibo_daily_detail_link_item, null);
				holder.contentTV = (TextView) FuncUtil.findView(convertView,
						R.id.link_content);
				holder.image = (XCRoundRectImageView) FuncUtil.findView(
						convertView, R.id.link_img);
				holder.nameDate = (TextView) FuncUtil.findView(convertView,
						R.id.link_name_date);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Statuses statuses = getItem(pos);
			String content = statuses.content;
			holder.contentTV.setText(content);
			UIHelper.addTextSpan(holder.contentTV, mContext, content);

			// Shows the first bmiddle picture if there is one, otherwise the member's avatar; the
			// name is truename unless it is empty, otherwise username.
			String smallpic_url = statuses.bmiddle_pics.size() == 0 ? ""
					: statuses.bmiddle_pics.get(0);
			String avatarUrl = statuses.member.avatar;
			String userName = statuses.member.username;
			String trueName = statuses.member.truename;

			String imgUrl = StringUtils.IsNullOrEmpty(smallpic_url) ? avatarUrl
					: smallpic_url;
			mImageLoader.displayImage(imgUrl, holder.image, mImageOptions);
			String name = StringUtils.IsNullOrEmpty(trueName) ? userName
					: trueName;
			String date = DateUtil.formatDate2Chinese(statuses.adddate);
			holder.nameDate.setText(name + " " + date);

			// Listeners are set on every bind, not once per inflated view, because a recycled view
			// shows a different position each time.
			convertView.setOnClickListener(new ItemClickListener(convertView,
					pos, getItemId(pos)));
			convertView.setOnLongClickListener(new ItemLongClinkListener(
					convertView, pos, getItemId(pos)));
			return convertView;
		}

	}

	/**
	 * Turns a row click into an AdapterView-style callback by adding the header count to the
	 * adapter index; for example, with one header, row 0 is reported as position 1.
	 */
	class ItemClickListener implements View.OnClickListener {
		private int pos;
		private long id;
		private View view;

		public ItemClickListener(View view, int pos, long id) {
			this.view = view;
			this.pos = pos;
			this.id = id;
		}

		public void onClick(View view) {
			if (mLinkItemClickListener != null) {
				mLinkItemClickListener.onItemClick(mListView, this.view,
						this.pos + mListView.getHeaderViewsCount(), this.id);
			}
		}
	}

	class ItemLongClinkListener implements View.OnLongClickListener {

		private int pos;
		private long id;
		private View view;

		public ItemLongClinkListener(View view, int pos, long id) {
			this.view = view;
			this.pos = pos;
			this.id = id;
		}

		public boolean onLongClick(View view) {
			if (mLinkItemLongClickListener != null) {
				mLinkItemLongClickListener.onItemLongClick(mListView,
						this.view, this.pos + mListView.getHeaderViewsCount(),
						this.id);
			}
			// Always consumes the long press, whatever the listener does, so no plain click
			// follows it.
			return true;
		}

	}

	/**
	 * Deletes the link at adapter index pos on the server, then locally; mGraspAlertDialog must
	 * already have been created by the long-press confirmation.
	 */
	private void delLink(final int pos) {
		mModel.delLink(mModel.mHostId, mModel.mData.get(pos).sid,
				new OnOAHttpTaskListener() {

					@Override
					public void OnStart() {
						mGraspAlertDialog.showProgressDialog("正在删除...");
					}

					@Override
					public void OnError(OAHttpTaskParam param) {
						mGraspAlertDialog
								.showErrorDialog("删除失败", param.error);
					}

					@Override
					public void onSuccess(OAHttpTaskParam param) {
						mGraspAlertDialog.showSuccessDialog("删除成功");
						// The database deletion and the listener read mData.get(pos) before the
						// row is removed; removing it first would give them the next item's sid or
						// an index out of range.
						DbHelper.deleteLink(mContext, mModel.mHostId,
								mModel.mData.get(pos).sid);

						if (myOnDelLinkListener != null) {
							myOnDelLinkListener.onDeleteRelation(
									mModel.mHostId, mModel.mData.get(pos).sid);
						}
						mModel.mData.remove(pos);
						notifyDataSetChanged();
					}
				});

	}

	private class DefaultItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {

			// No confirmation is shown when actions are not allowed.
			if (!isAllowAction()) {
				return false;
			}

			// Converts a list position back to a data index; for example, position 3 with one
			// header gives realPos 2.
			final int realPos = pos - ((NoScrollListView) parent).getHeaderViewsCount();
			mGraspAlertDialog = new GraspAlertDialog(mContext);
			mGraspAlertDialog.showWaringDialog("确定删除该条关联？",
					new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							delLink(realPos);
						}
					});

			return false;
		}

	}

	private class DefaultItemClickListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if (!isAllowAction()) {
				return;
			}
			int realPos = pos - ((NoScrollListView) parent).getHeaderViewsCount();
			Statuses statuses = mModel.mData.get(realPos);
			// Category 11 opens TimeDetailEditActivity with the status as a serializable extra.
			// Every other category opens WeiboDailyDetailActivity for a result, with a one-item
			// StatusesList at index 0. In both cases the context is cast to Activity and finished
			// afterwards.
			if (statuses.category == 11) {
				Intent intent = new Intent(mContext,
						TimeDetailEditActivity.class);
				intent.putExtra("IsOffNode", true);
				intent.putExtra("RelateStatuses", (Serializable) statuses);
				((Activity) mContext).startActivity(intent);
			} else {
				Intent intent = new Intent(mContext,
						WeiboDailyDetailActivity.class);
				StatusesList list = new StatusesList();
				list.add(statuses);
				Bundle bundle = new Bundle();
				bundle.putParcelable("list", list);
				bundle.putInt("pos", 0);
				intent.putExtras(bundle);
				((Activity) mContext).startActivityForResult(intent,
						Constants.REQUESTCODE_FOR_WEIBODAILY_DETAIL);
			}
			((Activity) mContext).finish();
		}

	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_weibolink_layout;
	}

}
