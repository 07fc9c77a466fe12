/*
 * Shows each department from the base list in an item_bumen row with its name and its
 * administrators. Row taps go to an AdapterView.OnItemClickListener set through setItemClick. In
 * every bound row the check mark is hidden and the drag handle is shown.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BuMenAdapter extends ArrayListAdapter<BuMenInfoDbModel>{ 
	public class ViewHolder{
		public TextView nameTv;
		public View clickView;
		private ImageView checkIv;
		private ImageButton dragView;
		public TextView admin;
		public ViewHolder(View view){
			nameTv=(TextView) view.findViewById(R.id.title);
			checkIv=(ImageView) view.findViewById(R.id.check);
			dragView = (ImageButton) view.findViewById(R.id.drag_handle); 
			clickView = view.findViewById(R.id.titlelayout);
			admin=(TextView) view.findViewById(R.id.admin);
			// The selector background is set once, when the row is created.
			clickView.setBackgroundResource(R.drawable.listview_item_selector);
			dragView.setVisibility(View.VISIBLE);
						
		}
	}
	
	public void setItemClick(AdapterView.OnItemClickListener itemClick){
		mItemClick=itemClick;
	}
	private AdapterView.OnItemClickListener mItemClick;
	public BuMenAdapter(Context context){
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null||convertView.getTag()==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bumen, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.nameTv.setText(mList.get(position).name);
		holder.checkIv.setVisibility(View.GONE);
		// Blank admin names are skipped and up to three are joined with 、, so admins A and C give
		// A、C, while no names give an empty string that hides the label.
		List<String> s=new ArrayList<>();
		if(!StringUtils.IsNullOrEmpty(mList.get(position).admin1name)){
			s.add(mList.get(position).admin1name);
		}
		if(!StringUtils.IsNullOrEmpty(mList.get(position).admin2name)){
			s.add(mList.get(position).admin2name);
		}
		if(!StringUtils.IsNullOrEmpty(mList.get(position).admin3name)){
			s.add(mList.get(position).admin3name);
		}
		String ad=StringUtils.join("、",s);
		holder.admin.setText(ad);
		holder.admin.setVisibility(StringUtils.IsNullOrEmpty(ad)? View.GONE:View.VISIBLE);
		
		if(mItemClick!=null){
			// The listener gets a null parent view and id 0, so it can only rely on the view and
			// the position.
			holder.clickView.setOnClickListener((v) -> {
				mItemClick.onItemClick(null,v,position,0);
			});
		}
		return convertView;
	}

}
