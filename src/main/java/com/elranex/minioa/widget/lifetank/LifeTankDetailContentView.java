/*
 * Renders one post or reply as a header block: a tags line, a bold title, a body with inline
 * images, and the author name, date, avatar and reply count. setLifeTankBBs stores the item and
 * rebinds every part in the order tags, title, content, info. Nothing is drawn until it is called
 * with a non-null item. Category 3 items hide the name row, avatar and divider and print the name
 * and date on a single line instead. addAnswer changes the stored reply count in place and sets
 * isChange, so the count shown and the item itself stay in step.
 */
package com.elranex.minioa.widget.lifetank;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.ui.lifetank.LifeTankPersonHomeActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LinkView;

import java.util.Map;

/**
 * 批评建议、提问和回复的内容视图封装
 *
 */
public class LifeTankDetailContentView extends LifeTankBaseLayout {
	
	private LifeTankbbs mLifeTankbbs;
	private TextView mTagsTV,mTitleTV,mDateTV,mNameTV,mReplyTV,mReadAllTV,mInfoStyle2;
	private View mLine;
	private LinkView mContentLV;
	private CircleImageView mAvatarView;
	private LinearLayout mNameLayout;
	private boolean mReadAll = false;
	
	private Drawable defaultDrawable,clickImgDrawable;
	
	/**
	 * Views are inflated and looked up in the constructor, so setLifeTankBBs can be called as soon
	 * as the view exists.
	 */
	public LifeTankDetailContentView(Context context) {
		super(context);
		
		iniView();
	}
	public void setLifeTankBBs(LifeTankbbs bbs)
	{
		mLifeTankbbs = bbs;
		notifyDataSetChanged();
	}
	
	/**
	 * Loads both placeholder drawables, inflates the layout into this view, then caches each child
	 * and wires the avatar and read-all clicks.
	 */
	private void iniView()
	{

		this.setOrientation(LinearLayout.VERTICAL);

		defaultDrawable = getResources().getDrawable(FuncUtil.getEmptyPic());
		clickImgDrawable = getResources().getDrawable(R.drawable.wimg);
		
		inflate(getContext(), R.layout.view_lifetankbbsdetail, this);
		mTagsTV =  (TextView) FuncUtil.findView(this, R.id.tags);
		mTitleTV =  (TextView) FuncUtil.findView(this, R.id.title);
		mContentLV =  (LinkView) FuncUtil.findView(this, R.id.content);
		mNameLayout = (LinearLayout) FuncUtil.findView(this, R.id.namelayout);
		mAvatarView =  (CircleImageView) FuncUtil.findView(this, R.id.avatarImageView);
		mDateTV =  (TextView) FuncUtil.findView(this, R.id.date);
		mNameTV =  (TextView) FuncUtil.findView(this, R.id.name);
		mReplyTV =  (TextView) FuncUtil.findView(this, R.id.replay);
		mLine = FuncUtil.findView(this, R.id.line);
		
		mAvatarView.setOnClickListener(new OnAvaClickListener());
		
		mReadAllTV = (TextView) FuncUtil.findView(this,R.id.readall);
		mReadAllTV.setOnClickListener(new OnReadAllListener());
		
		mTitleTV.getPaint().setFakeBoldText(true);
		
		mInfoStyle2 = (TextView) FuncUtil.findView(this, R.id.infostyle2);
	}
	
	private void notifyDataSetChanged()
	{
		// Guards against binding before an item is set.
		if(mLifeTankbbs == null)
			return;
		
		bindTags();
		bindTitle();
		bindContent();
		bindInfo();
	}
	
	protected void bindTags()
	{
		// Builds one line such as "A · B · X": each tag name in order, then the matching age-group
		// label, with " · " only between entries, never leading.
		String tagstr="";

		LifeTankbbs bbs = mLifeTankbbs;
		for(int i=0;i<bbs.tags.size();i++)
		{	
			if(!tagstr.isEmpty())
				tagstr += " · ";
			
			tagstr += bbs.tags.get(i).tag;
		}
		
		// Only a positive agegroup adds a label; it is matched against map keys parsed as
		// integers, so a non-numeric key would throw NumberFormatException.
		if(bbs.agegroup > 0){//有年龄段
			Map<String,String> agemap = Category.AgeGroup();
			for(String key : agemap.keySet())
			{
				if(bbs.agegroup == Integer.parseInt(key))
				{
					if(!tagstr.isEmpty())
						tagstr += " · ";
					
					tagstr += agemap.get(key);
				}
			}
		}
		
		mTagsTV.setText(tagstr);
		mTagsTV.setVisibility(StringUtils.IsNullOrEmpty(tagstr) ? View.GONE : View.VISIBLE);
	}
	
	protected void bindTitle()
	{
		String title = mLifeTankbbs.title;
		mTitleTV.setText(title);
		mTitleTV.setVisibility(StringUtils.IsNullOrEmpty(title) ? View.GONE : View.VISIBLE);
	}
	
	protected void bindContent()
	{
		String content = mLifeTankbbs.content;
		mReadAll = true;
		mReadAllTV.setVisibility(View.GONE);
		if(mReadAll)
		{
			// Images are scaled to the screen width less 20dp, the same width the reply rows use.
			int width = FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 20);
			UIHelper.addTextSpanImg(mContentLV, getContext(), content,width, defaultDrawable);
		}
		else {//折叠时要有个noimage的图标
			UIHelper.addTextSpanImg(mContentLV, getContext(), content,clickImgDrawable);
		}
		
		// Null or empty content hides the body view.
		mContentLV.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);
	}
	
	protected void bindInfo()
	{
		String name = mLifeTankbbs.truename;
		String date = DateUtil.formatDate2Chinese(mLifeTankbbs.adddate);
		
		// Items other than category 3 show the name and date in their own views and load the
		// avatar through the shared image loader.
		if(mLifeTankbbs.category != 3)
		{
			final String avatar = mLifeTankbbs.avatar;
			mNameTV.setText(name);
			mDateTV.setText(date);
			imageLoader.displayImage(avatar, mAvatarView);
	
			mInfoStyle2.setVisibility(View.GONE);
		}
		else{//没有用户头像和姓名
			// Category 3 hides the name row and avatar and shows the name and date in the second
			// info view, joined by two spaces.
			mNameLayout.setVisibility(View.GONE);
			mAvatarView.setVisibility(View.GONE);
			
			String namedate = mLifeTankbbs.truename+"  " + DateUtil.formatDate2Chinese(mLifeTankbbs.adddate);
			mInfoStyle2.setText(namedate);
			mInfoStyle2.setVisibility(View.VISIBLE);
		}
		
		bindReplyCount();
		// The divider shows for every category except 3.
		mLine.setVisibility(getLineVisible());		
	}
	private int getLineVisible()
	{
		if(mLifeTankbbs.category == 3)
			return GONE;
		
		return VISIBLE;
	}
	/**
	 * Shows for example "5 回复" for five replies and hides the view when the count is zero.
	 */
	private void bindReplyCount()
	{
		LifeTankbbs bbs = mLifeTankbbs;
		String replay = String.valueOf(bbs.replycount) + " 回复";


		mReplyTV.setText(replay);
		mReplyTV.setVisibility(bbs.replycount == 0 ? View.GONE : View.VISIBLE);	
	}
	
	/**
	 * add is +1 or -1 from the reply list; the count changes on the same item object the list
	 * layout holds, so both see the new value.
	 */
	public void addAnswer(int add)
	{
		isChange = true;
		mLifeTankbbs.replycount += add;
		bindReplyCount();
	}
	
	/**
	 * Toggles between a 6-line fold and a 10000-line cap, switching the label to 收起 when expanded
	 * and to 全文 when folded, then rebinds the body.
	 */
	class OnReadAllListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			mReadAll = !mReadAll;
			mReadAllTV.setText(mReadAll ? "收起" : "全文"); 
			mContentLV.setMaxLines(mReadAll ? 10000 : 6);
			
			bindContent();
		}
		
	}
	
	/**
	 * Opens the author's personal page, passing the user built from the item under "user".
	 */
	class OnAvaClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(),LifeTankPersonHomeActivity.class);
			intent.putExtra("user", mLifeTankbbs.getUserInfo());
			getContext().startActivity(intent);		
		}

	}
}
