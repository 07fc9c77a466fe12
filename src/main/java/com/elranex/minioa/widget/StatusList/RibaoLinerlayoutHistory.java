/*
 * Shows a read-only history of past daily reports: refresh and load-more are switched off, a
 * picture header sits above the list, and rows come from MiniOAAPI.getRibaoHistory through the
 * inherited refresh task. When LastToday holds pictures, a photo row built from the logged-in
 * member is put first. The adapter replaces the avatar and date with a label giving the number of
 * years ago. It uses isFirstTime2 to hide the separator line between rows of the same day.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.LastToday;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RibaoLinerlayoutHistory extends RibaoLinerlayout {
 
	LastToday lastToday;

	public RibaoLinerlayoutHistory(Context context, int custom, LastToday lastToday) {
		super(context, custom);
		// Cleared so that the inherited refresh runs one pass instead of chaining a second one.
		this.isLoadFromCache = false;
		contentListView.setCanRefresh(false);
		contentListView.setCanLoadMore(false);
		ImageView historyImage = new ImageView(context);
		historyImage.setImageResource(R.drawable.history);
		historyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The header height is 120 dp converted to pixels.
		historyImage.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 120)));
		contentListView.addHeaderView(historyImage);
		this.lastToday = lastToday;
	}

	@Override
	public void setCustomListViewAdapter() {
		contentListView.setOnRefreshListener(new OnRefreshListenerImpExt());
		contentListView.setOnLoadListener(new OnLoadMoreListenerImpExt());

		listViewAdapter = new ListViewAdapterExtExt();
		listViewAdapter.statuseslist = new ArrayList<Statuses>();
		contentListView.setAdapter(listViewAdapter); 
		
	}
    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);

	SimpleDateFormat sdfMD = new SimpleDateFormat("MM-dd", Locale.ENGLISH);

	 @Override
		protected List<RibaoEntity> getAllReportidsByWeibo() {
			// Ignores page, pageCount and departId; the whole history comes in one call.
			List<RibaoEntity> history = MiniOAAPI.getRibaoHistory();
			//加载图片
			if(this.lastToday.picList.size() > 0){
				RibaoEntity entity = new RibaoEntity();
				// The photo row gets id -1, the logged-in member's ids and avatar, and picDate as
				// both dates. Its empty plan, check and schedule lists let later updates append to
				// them.
				entity.id = "-1";
				entity.uid = String.valueOf(getUsersInfoUtil().getMember().uid);
				entity.mid = String.valueOf(getUsersInfoUtil().getMember().mid);
				entity.tid = String.valueOf(getUsersInfoUtil().getMember().tid);
				
				entity.adddate = this.lastToday.picDate;
				
				entity.eventdate = this.lastToday.picDate;
				
				entity.avatar = getUsersInfoUtil().getMember().avatar;
				
				entity.scheduleList = new ArrayList<>();
				entity.checkList = new ArrayList<>();
				entity.planList = new ArrayList<>();
				entity.type = RibaoEntity.STATUSES;
				entity.name = "历史照片";
				entity.content = "";
				// The same picture list fills all three size lists.
				entity.thumbnail_pics = this.lastToday.picList;
				entity.original_pics = this.lastToday.picList;
				entity.bmiddle_pics = this.lastToday.picList;
				// Inserted at index 0 so that it shows above the server rows; history must be a
				// modifiable list.
				history.add(0, entity);
			}
			return history;				
		}
	 
	 /**
	  * True when the row at index is the first row in the list with its day, compared as short
	  * date strings. Category 2 compares eventdate on both sides; any other category compares
	  * adddate. Example: days A, A, B give false for index 1 and true for index 2.
	  */
	 private boolean isFirstTime2(int index){
		 if(listViewAdapter.statuseslist.get(index).category == 2){
				for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
					if(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(index).eventdate).equals(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(i).eventdate))){
						return index == i;
					}
				}
			}
			else{
				for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
					if(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(index).adddate).equals(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(i).adddate))){
						return index == i;
					}
				}
				return false;
			}
		return false;
	 }
	
	public class ListViewAdapterExtExt extends ListViewAdapterExt{		
		@Override
	    protected void afterGetView(int i, View convertView, ViewGroup parent,LinearLayout itemLinerlayout){
			ImageView avataImageView = (ImageView) itemLinerlayout
					.findViewById(R.id.avatarImageView);
			avataImageView.setVisibility(View.GONE);
			TextView ribaodate = (TextView) itemLinerlayout.findViewById(R.id.createdate);	
			ribaodate.setVisibility(View.GONE);
			Date adddate = statuseslist.get(i).eventdate;
			Date curDate = new Date();
			itemLinerlayout.findViewById(R.id.linearLayoutView).setVisibility(View.VISIBLE);
		    TextView name = (TextView) itemLinerlayout.findViewById(R.id.firstText);
			name.getPaint().setFakeBoldText(true); //设置加粗
			int curYear = Integer.parseInt(sdfYear.format(curDate));
			int addYear = Integer.parseInt(sdfYear.format(adddate));
			
			// The label counts calendar years of eventdate only: a difference of 1 gives 去年 and 2
			// gives 前年, both orange; 3 gives 3年前 in black, and a row from this year gives 0年前.
			int yearsAgo = curYear - addYear;
			if(yearsAgo == 1){
				name.setText("去年");
				name.setTextColor(Color.parseColor("#FF7426"));
			}
			else if(yearsAgo == 2){
				name.setText("前年");
				name.setTextColor(Color.parseColor("#FF7426"));
			}
			else{
			    name.setText(yearsAgo+"年前");
			    name.setTextColor(Color.parseColor("#000000"));
			}
			ImageView line = (ImageView) itemLinerlayout.findViewById(R.id.line);
			// The line is hidden when the next row shares this row's day, which groups one day's
			// rows together. It stays after the last row and before each new day.
			if(statuseslist.size() > i + 1 && !isFirstTime2(i + 1))
				line.setVisibility(View.GONE);
			itemLinerlayout.findViewById(R.id.nameDateLinearLayout).setVisibility(View.GONE);
			
		}		
	}
}
