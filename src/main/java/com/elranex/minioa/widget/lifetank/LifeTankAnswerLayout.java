/*
 * Shows one post's reply list, with the post itself as a list header, and lets the reply's author
 * or an admin edit or delete replies. setLifeTankBBs must run before loadData or getTask, since
 * both read the post's category. For category 3 the list never loads, refreshes or pages. A delete
 * goes through the shared delBbs request, then drops the row and lowers the header's reply count,
 * while add and edit results from LifeTankPostActivity reload the list or swap one row. isChange
 * merges this layout's flag with the header's, so a caller can tell whether anything was altered.
 */
package com.elranex.minioa.widget.lifetank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.model.LifeTankPostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.lifetank.LifeTankPostActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

public class LifeTankAnswerLayout extends LifeTankListLayout {

	private LifeTankDetailContentView mHeaderContentView;
	private LifeTankbbs mLifeTankbbs;
	
	public LifeTankAnswerLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void iniView() {
		super.iniView();

		// Clears the inherited empty-view flag; the header added below holds the post even when
		// there are no replies.
		showEmptyView = false;
		mHeaderContentView = new LifeTankDetailContentView(getContext());
		mListView.addHeaderView(mHeaderContentView);
	}
	@Override
	public void loadData() {
		// Category 3 posts skip loading entirely, in line with the null task from getTask and the
		// refresh and load-more switches turned off in setLifeTankBBs.
		if(mLifeTankbbs.category != 3)
			super.loadData();
	}
	
	
	public void setLifeTankBBs(LifeTankbbs bbs)
	{
		mLifeTankbbs = bbs;
		mHeaderContentView.setLifeTankBBs(bbs);
		mListView.setCanLoadMore(mLifeTankbbs.category != 3);
		mListView.setCanRefresh(mLifeTankbbs.category != 3);
	}

	@Override
	protected LoadDataTask getTask() {
		if(mLifeTankbbs.category == 3)
			return null;
		else {
			return super.getTask();
		}
	}
	
	@Override
	protected boolean onMyItemLongClick(int position) {
		
		return false;
	}

	@Override
	protected void onMyItemClick(final int position) {
		final LifeTankbbs lifetbb = mMyAdapter.getItem(position);
		
		// Leaves without a menu unless the reply belongs to the current user or the member's admin
		// field is nonzero; an admin who is not the author gets only the delete item.
		if(lifetbb.userid != getUser().uid && UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember.admin == 0)//自己发的，或者是管理员角色
			return;
		
		PopStyleDialog menuDialog = new PopStyleDialog(getContext());
		
		if(lifetbb.userid == getUser().uid)
			menuDialog.addItemView("编辑", new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {		
					editReply(position);
				}
			});
		
		menuDialog.addHighlightItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmDel(position);
			}
		});
		
		menuDialog.show();
		
	}
	
	private void editReply(int pos)
	{
		LifeTankPostTransmitModel postmodel = new LifeTankPostTransmitModel();
		// Category 2 posts pass -2 to the edit screen and every other category passes -1.
		postmodel.category = mLifeTankbbs.category == 2 ? -2 : -1;
		postmodel.mLifeTankbbs = mMyAdapter.getItem(pos);
		postmodel.isEdit = true;
		Intent intent = new Intent(getContext(), LifeTankPostActivity.class);
		intent.putExtra("postmodel", postmodel);
		((Activity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_LIFETANK_EDITBBSREPLY);
	}
	
	private void confirmDel(final int pos)
	{
		PopStyleDialog menuDialog = new PopStyleDialog(getContext());

		menuDialog.addItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {		
				del(pos);
			}
		});
		
		menuDialog.setTipTitle("确定删除该回复？");
		
		menuDialog.show();
	}
	
	protected void del(final int pos)
	{
		delBbs(mMyAdapter.getItem(pos).id,new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {	
				UIHelper.ToastMessage(getContext(), "正在删除...");
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {	
				UIHelper.ToastMessage(getContext(), "删除成功");	
				// Removes the row at the position captured when the menu was opened, then redraws
				// the list.
				mDataSrouce.remove(pos);
				mMyAdapter.notifyDataSetChanged();
				isChange = true;	
				// Lowers the reply count in the header by one; resultForAdd raises it by one.
				mHeaderContentView.addAnswer(-1);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {			
				UIHelper.ToastMessage(getContext(), param.error);
				
			}
		});
	}
	
	
	@Override
	protected MyAdapter getAdapter() {
		
		return new MyAdapter();
	}
	
	protected class MyAdapter extends LifeTankListLayout.MyAdapter
	{
		
		@Override
		protected void bindContent(int position,
				LifeTankItemViewCollection view) {
			
			if(view.content == null)
				return;
			
			// A very high line cap lets the whole reply show instead of a folded preview.
			view.content.setMaxLines(100000);
			
			String content = getItem(position).content;

			// Image spans are sized to the screen width less 20dp; on a 1080px screen where 20dp
			// converts to 60px, images get 1020px.
			int width = FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 20);
			UIHelper.addTextSpanImg(view.content, getContext(), content,width, defaultDrawable);
			
			view.content.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);
		}

		@Override
		protected void bindInfo(int position, LifeTankItemViewCollection view) {
			if(view.infolayout == null)
				return;
			view.replay.setVisibility(View.GONE);
		}	
	}

	@Override
	public boolean isChange() {
		// Reports a change if a reply was added or deleted here or the header's reply count was
		// altered.
		return isChange || mHeaderContentView.isChange();
	}

	@Override
	protected void resultForAdd() {
		isChange = true;
		// Raises the header count before the reload so the header matches the refreshed list.
		mHeaderContentView.addAnswer(1);
		loadData();
	}

	@Override
	protected void resultForEdit(Intent data) {
		LifeTankbbs reply = (LifeTankbbs) data.getSerializableExtra("lifetankbbs");
	
		// Swaps in the reply returned under "lifetankbbs" at mCurrentPos and redraws, without
		// fetching from the server.
		mDataSrouce.set(mCurrentPos, reply);
		mMyAdapter.notifyDataSetChanged();
	}
}
