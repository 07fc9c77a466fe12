/*
 * Collects integer-key/string pairs as Topic entries and serves them both as a lookup table and as
 * the list shown by the inherited popup.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;

import com.elranex.minioa.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public class KeyValueSelectorPop extends JishiStatusPop  {

	List<Topic> topicList = new ArrayList<Topic>();
	
	public KeyValueSelectorPop(Context context) {
		super(context);
	}

	public void AddItem(int key,String value)
	{
		Topic tp = new Topic(key,value,0);
		topicList.add(tp);
	}
	
	public String GetItem(int key)
	{
		if(topicList.size() ==0)
			return "";
		
		// The loop starts at index 0, so every item added is checked.
		for(int i=0;i<topicList.size();i++)
		{
			int tk = topicList.get(i).id;
			// When a key was added twice, the first match wins; an unknown key gives an empty
			// string.
			if(key == tk)
				return topicList.get(i).name;
			
		}
		
		return "";
	}
	
	protected void loadData() {
		loadLocalData();
	}
	
	protected void loadLocalData() {
		if(topicList.size() == 0)
			return;
		// The same list object is shared, so later AddItem calls appear after the next refresh.
		mList = topicList;
		mListAdapter.notifyDataSetChanged();
		addListView();
	}
}
