package com.elranex.minioa.widget.BusinessView;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;

import java.util.Date;

public class TodoShareCommentHeader extends TodoShareItemView {

	public TodoShareCommentHeader(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Unlike the parent's five-argument getView, this one takes no list position and does not call
	 * showBook, showPic or showReplay, so only the views set here are refreshed on a recycled row.
	 */
	public View getView(View convertView, int layoutId, final PublicTodoItem item)
    {
		 Holder holder = null;      
	        if (convertView == null) {
	        	convertView = View.inflate(mCtx, layoutId, null);
	        	holder = new Holder(convertView);
	        } else {
	            // The Holder constructor stored itself as the row's tag, so a recycled row gets
	            // back its cached child views here.
	            holder = (Holder)convertView.getTag();
	        }
	    

	        imageLoader.displayImage(item.avatar, holder.ava, optionsAvastar);            
	        holder.name.setText(item.truename);
	        holder.date.setText(DateUtil.formatDate2Chinese(DateUtil.parse("yyyy-MM-dd", item.eventdate), false));
	        
	        String content = item.content;
	        holder.content.setText(content);
	        holder.content.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);
	        
	        if(holder.comments != null){
				holder.recommend.setVisibility(item.getRecommendVisible());	
			}
			if(holder.comments != null){
				String comment = item.getComment();
				UIHelper.addTextSpan(holder.comments, getContext(), comment);
				holder.comments.setVisibility(StringUtils.IsNullOrEmpty(comment) ? View.GONE : View.VISIBLE);
			}
			CustomListViewExpandAll publiccomment = holder.publiccomment;
			// holder is assigned in two branches, so it is not effectively final; this copy is
			// what the anonymous click listener captures.
			Holder rholder = holder;
			if(holder.replay != null){
				holder.replay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mReplyBtnClickListener != null){
							mReplyBtnClickListener.OnClickListener(rholder.position);
						}					
					}
				});
			}
			
			if(item.finishdays == null){
				holder.mCheckLayout.setVisibility(View.GONE);
			}else{
				// Example: if differenceDates returns 3, todays is 4 and the first visible cell is
				// index 11. Cells 0 to 10 become invisible, 11 gets the left cap and 14 the right
				// cap. Values of 15 or more are capped at 15, which shows every cell.
				int todays = DateUtil.differenceDates(item.todoadddate, new Date()) + 1;
				todays = todays >= 15 ? 15 : todays;
				
				
				for(int i = 14; i >= 0; i--)
				{
					int bg = R.drawable.todo_checked_bg_m;
					int bg_un = R.drawable.todo_unchecked_bg_m;
					
					
					if(i == 15 -  todays)
					{
						bg = R.drawable.todo_checked_bg_left;
						bg_un = R.drawable.todo_unchecked_bg_left;
					}else if(i == 15 - todays + todays - 1)
					{
						bg = R.drawable.todo_checked_bg_right;
						bg_un = R.drawable.todo_unchecked_bg_right;
					}
					
					View bgView = holder.checks.get(i);
					// finishdays needs at least 15 entries. A 0 draws the unchecked background and
					// any other value draws the checked one.
					bgView.setBackgroundResource(item.finishdays.get(i) == 0 ? bg_un : bg);
					bgView.setVisibility(i < 15 - todays ? View.INVISIBLE : View.VISIBLE);
				}
				
				holder.mCheckLayout.setVisibility(View.VISIBLE);
			}
			
            return convertView;
    }
	
	

}
