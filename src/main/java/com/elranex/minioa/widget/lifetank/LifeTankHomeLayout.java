/*
 * Personal-home variant of the list. A pull-to-zoom banner with the user's avatar and name sits
 * above the rows. Replies, marked by a nonzero pid, show their parent post's title and a quoted
 * copy of its content, while top-level posts show their own title and no quote. setUser fills the
 * banner and relies on iniListView having built it first.
 */
package com.elranex.minioa.widget.lifetank;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;

public class LifeTankHomeLayout extends LifeTankListLayout {

	private User mUser;
	private CircleImageView mUserAvaView;
	private TextView mUserNameView;
	
	public LifeTankHomeLayout(Context context) {
		super(context);

	}
	@Override
	protected void iniListView() {

		super.iniListView();
		// Single-direction pull with a zoom effect on the banner image.
		mListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
		mListView.setPullZoomImage(R.drawable.show4);

		View header = View.inflate(getContext(), R.layout.view_lifetankhomebanner_content, null);
		mUserAvaView = (CircleImageView) FuncUtil.findView(header, R.id.iv_head);
		mUserNameView = (TextView) FuncUtil.findView(header,R.id.name);

		mListView.addPullZoomHeaderAttachView(header);
	}
	
	/**
	 * Uses the header views created in iniListView; a null user throws on the first field access.
	 */
	public void setUser(User user)
	{
		mUser = user;
		mUserNameView.setText(user.truename);
		imageLoader.displayImage(mUser.avatar, mUserAvaView);
	}
	
	@Override
	protected MyAdapter getAdapter() {		
		return new MyAdapter();
	}
	
	protected class MyAdapter extends LifeTankListLayout.MyAdapter
	{
		@Override
		protected void bindContent(int position,LifeTankItemViewCollection view) {
			super.bindContent(position, view);

			bindComment(position,view);
		}
		
		protected void bindComment(int position, LifeTankItemViewCollection view)
		{			
			LifeTankbbs bbs = getItem(position);

			// Top-level posts have pid 0 and get no quote; a reply whose parent is missing also
			// hides it.
			if(bbs.pid == 0)
			{
				view.bbscomment.setVisibility(View.GONE);
				return;
			}
			
			LifeTankbbs top = bbs.getParent();
			if(top == null)
			{
				view.bbscomment.setVisibility(View.GONE);
				return;
			}
			
			
			String content = top.content;
			UIHelper.addTextSpanImg(view.bbscomment, getContext(), content,clickImgDrawable);			
			view.bbscomment.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);	
		}
		
		@Override
		protected String getTitleStr(int position) {
			LifeTankbbs bbs = getItem(position);
			String ret =  bbs.title;
			// A reply takes its parent's title; if the parent is missing, the reply keeps its own
			// title.
			if(bbs.pid > 0)
			{
				LifeTankbbs parent = bbs.getParent();
				if(parent != null)
					ret = parent.title;
			}
			
			return ret;
		}

		@Override
		protected void bindUserInfo(int position, LifeTankItemViewCollection view) {
			if(view.namelayout == null)
				return;
			//默认的个人版，所有都是一个人的评论
			view.namelayout.setVisibility(View.GONE);
		}
	}
	

}
