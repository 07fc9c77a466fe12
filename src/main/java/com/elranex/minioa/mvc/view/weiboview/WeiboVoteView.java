/*
 * Shows a vote's options as a list, lets the user cast a single vote, and draws the results as
 * counts and ratio bars. setDataSrouce loads a VoteDataModel into WeiboVoteModel, and
 * notifyDataSetChanged refreshes the visibility, rows, end date and ratios. Tapping an option
 * opens a confirmation popup. Confirming sends the chosen position through mModel.vote, and on
 * success the returned vote state and the updated counts go into the model before the ratios are
 * recomputed. Taps are ignored once a vote state exists or while a request is running.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.VoteModel;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboVoteModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;

/**
 * 投票VIEW
 * 
 */
public class WeiboVoteView extends WeiboBaseView {
	private VoteAdapter mVoteAdapter;
	private CustomListViewExpandAll mListView;
	private TextView mCountTV;
	private TextView mEndDateTv;
	/**
	 * Holds the positions, not the ids, of the options sent with the vote; comfirmVote always
	 * leaves exactly one entry.
	 */
	private ArrayList<Integer> mCheck = new ArrayList<Integer>();
	private boolean mRadio = true;
	/**
	 * Set to 1 while a vote request is running and to 0 otherwise; item clicks check it to block
	 * repeated taps.
	 */
	private int mActionState = 0;
	private WeiboVoteModel mModel;

	public WeiboVoteView(Context context) {
		super(context);
		mModel = new WeiboVoteModel(context);
	}

	protected void iniView() {
		mListView = (CustomListViewExpandAll) findView(R.id.listview);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mCountTV = (TextView) findView(R.id.count);
		mEndDateTv = (TextView) findView(R.id.enddate);
		mVoteAdapter = new VoteAdapter();
		mListView.setAdapter(mVoteAdapter);
	}

	// 弹出投票确认对话框
	private void comfirmVote(final int pos) {
		PopStyleDialog pop = new PopStyleDialog(mContext);
		pop.addItemView("投票", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCheck.clear();
				mCheck.add(pos);
				vote();
			}
		});
		// The popup title is the option title passed through StringUtils.Left with 12, with a note
		// that the vote cannot be changed afterwards.
		pop.setTitle(StringUtils.Left(mModel.getData(pos).itemtitle, 12),
				"（投票后不可更改）");
		pop.show();
	}

	private void vote() {
		mActionState = 1;
		mModel.vote(mCheck, new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				UIHelper.ToastMessage(mContext, "正在投票...");
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				// The state is reset on both error and success, so the user can vote again after a
				// failure.
				mActionState = 0;
				UIHelper.ToastMessage(mContext, "投票失败：" + param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mActionState = 0;
				UIHelper.ToastMessage(mContext, "投票成功");
				// The server result becomes the vote state, which holds option ids matched against
				// model.id in getView; the counts are then increased for the positions in mCheck.
				mModel.setVoteState((ArrayList<Integer>) param.obj);
				mModel.updateVoteCount(mCheck); // 更新投票后投票数量
				mVoteAdapter.notifyDataSetChanged();
				updateRatio();
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		// The whole view is hidden when the vote has no options.
		super.mView.setVisibility(mModel.getCount() == 0 ? View.GONE
				: View.VISIBLE);
		mVoteAdapter.notifyDataSetChanged();
		setEndDate();
		updateRatio();
	}

	private void setEndDate() {
		mEndDateTv.setText(mModel.getEndText());
	}

	// 计算比例
	private void updateRatio() {
		// Ratios and the total are computed only when the model says the results are visible.
		if (!mModel.getVoteResultVisible())
			return;

		// calculateRatio returns the total number of votes; a total of 0 keeps the count label
		// hidden.
		int totalCount = mModel.calculateRatio();
		setTotalCount(totalCount);
		mVoteAdapter.notifyDataSetChanged();
	}

	private void setTotalCount(final int totalCount) {
		mCountTV.setText("已有" + totalCount + "人投票");
		mCountTV.setVisibility((mModel.getVoteResultVisible() && totalCount != 0)
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void setDataSrouce(Object obj) {
		mModel.setData((VoteDataModel)obj);
		notifyDataSetChanged();
	}

	public void setVoteState(ArrayList<Integer> voteState) {
		mModel.setVoteState(voteState);
		updateRatio();
	}

	public void setMember(SimpleMember member) {
		mModel.setMember(member);
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_vote_set;
	}

	class VoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows while mModel is still null.
			return mModel == null ? 0 : mModel.getCount();
		}

		@Override
		public Object getItem(int pos) {
			// Rows read mModel.getData(pos) directly instead of calling this method.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			VoteHolder holder;
			if (convertView == null) {
				holder = new VoteHolder();
				convertView = View.inflate(mContext, R.layout.item_vote, null);
				holder.check = (ImageView) FuncUtil.findView(convertView,
						R.id.check);
				holder.ratio = FuncUtil.findView(convertView, R.id.ratio);
				holder.count = (TextView) FuncUtil.findView(convertView,
						R.id.count);
				holder.tag = (TextView) FuncUtil.findView(convertView, R.id.p);
				holder.title = (TextView) FuncUtil
						.findView(convertView, R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (VoteHolder) convertView.getTag();
			}
			VoteModel model = mModel.getData(pos);
			holder.title.setText(model.itemtitle);
			holder.count.setText(String.valueOf(model.votenumber));
			// The check mark shows when the vote state contains this option's id; INVISIBLE keeps
			// its space in the row layout.
			holder.check
					.setVisibility(mModel.getVoteState().contains(model.id) ? View.VISIBLE
							: View.INVISIBLE);

			final boolean hasVote = mModel.getVoteResultVisible();
			int w = 0;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ratio
					.getLayoutParams();
			w = lp.width;
			holder.ratio.clearAnimation();
			holder.ratio.setLayoutParams(lp);
			// The bar width is the option's precomputed ratioWidth when results are visible, and 0
			// otherwise.
			lp.width = hasVote ? model.ratioWidth : 0;
			
			if(hasVote && model.ratioWidth > 0){
				ScaleAnimation sa = null;
				// Scales the width from 0 to full around pivot type 1 (RELATIVE_TO_SELF) at value
				// 0, so the bar grows from its left edge over 700 ms; bars of zero width are not
				// animated.
				sa = new ScaleAnimation(0, 1, 1, 1, 1, 0, 1, 0);
				sa.setDuration(700);
				holder.ratio.startAnimation(sa);
			}
			// The count, tag and bar are shown or removed together, depending on whether results
			// are visible.
			int visible = hasVote ? View.VISIBLE : View.GONE;
			holder.count.setVisibility(visible);
			holder.tag.setVisibility(visible);
			holder.ratio.setVisibility(visible);
			return convertView;
		}

	}

	private class MyOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long arg3) {
			if (!isAllowAction()) {
				return;
			}
			// A tap is ignored once the user has voted (the vote state is not empty) or while a
			// vote request is still running.
			if (mModel.getVoteState().size() > 0 || mActionState == 1)
				return;
			comfirmVote(pos);
		}
	}

	class VoteHolder {
		ImageView check;
		View ratio;
		TextView count;
		TextView tag;
		TextView title;
	}
}
