/*
 * A topic with its count, shown as a pop-up list item through WGPopAdapterItem. getTitleString
 * renders the name with the count appended, and equality uses catgroy and topicid. No icon or
 * click listener is supplied.
 */
package com.elranex.minioa.entity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elranex.minioa.interfaces.WGPopAdapterItem;

public class TopicCountInfo extends NetDataBaseEntity implements WGPopAdapterItem {
	
	public int catgroy; //0:个人  1: 企业
	public int topicid;
	public String name;
	public int total;
	
	public TopicCountInfo(int _catgroy, int _topicid, int _total, String _name){
		this.catgroy = _catgroy;
		this.topicid = _topicid;
		this.total = _total;
		this.name = _name;
	}
	
	@Override
	public SpannableString getTitleString()
	{
		// A zero total shows the bare name without brackets.
		if(total == 0)
			return new SpannableString(name);
		else
		{
			// For the name Sales and a total of 5, the text is Sales(5). Both spans run from index
			// 5 to 8, which makes (5) gray at 11 density-independent pixels.
			String beauty_name = name+"("+total+")";
			SpannableString sp = new SpannableString(beauty_name);
			sp.setSpan(new ForegroundColorSpan(Color.GRAY), name.length(), beauty_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(11, true), name.length(), beauty_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			return sp;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		else
			return (((TopicCountInfo)o).catgroy == catgroy && ((TopicCountInfo)o).topicid == topicid);
	}

	@Override
	public int getIcon()
	{
		return 0;
	}

	@Override
	public View.OnClickListener getOnClickListener()
	{
		return null;
	}

}
