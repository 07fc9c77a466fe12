/*
 * Shows one member's profile ("zone") page: a header with avatar, VIP mark and either a static
 * background or a scrolling photo album, above a paged list of statuses, reports, favorites or
 * reminder messages. Only the four-argument constructor runs the full setup. initData prepares the
 * shared ImageLoader and display options, initView inflates the two headers and attaches them to
 * contentListView, and AsyncTaskExt then fetches member info and the background URL in the
 * background. dataSourseMethod picks the API that invokeMethod calls, and commentType picks the
 * row layout that ListViewZoneAdapter builds. List touches and album vertical scrolls both swap
 * the album for a still backImage and back again.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.ui.ZoneAlbumSettingActivity;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.topic.SpecialDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.ZoneAlbumView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZoneLinerlayout extends StatusListLinerlayout {
	//添加头布局
		private LinearLayout headLinerLayout;
		private LinearLayout headLinerLayout2;
		private CircleImageView headImage;
		private Member member;
		private ImageView vipLogo;
		protected DisplayImageOptions options;
		protected DisplayImageOptions optionsAvastar;
		/**
		 * Set on the background thread in doInBackground when the member fetch returns null, then
		 * read and reset on the UI thread in onProgressUpdate, so the toast shows once per
		 * failure.
		 */
		private boolean isNoNetwork=false;
		protected LayoutInflater mInflater;

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		
		private LinearLayout mZoneAlbumLayout;
		private ZoneAlbumView mZoneAlbumView;
		
		/**
		 * dataSourseMethod is compared against these values; each one selects the request in
		 * invokeMethod, and TYPE_FAVORITE also changes row rendering and tap handling.
		 */
		public static final String TYPE_REPORT="getallreport";
		public static final String TYPE_STATUS="getallstatus";
		public static final String TYPE_FAVORITE="getMyComment";
		public static final String TYPE_REPLYME="Remind_ReplyMeList";
		public static final String TYPE_ATME="Remind_AtMeList";

		public ImageView backImage;
		public ImageView backLoading;
		public ProgressBar backProgressBar;
		
		/**
		 * 0 renders the base status row and 2 renders item_message rows via getMessageView;
		 * showWeiboDetail and showSpecail also read 1, which takes the sid from the comment's
		 * parentid.
		 */
		public int commentType;
		
		public static int ZONE_2_IMG=1000;
		
		/**
		 * Sets up the singleton ImageLoader with 3 threads and 6000 ms connect and read timeouts.
		 * options is used for background and album images and falls back to show2; optionsAvastar
		 * is used for avatars and shows avatar_default while loading, on an empty URI and on
		 * failure. RGB_565 uses 2 bytes per pixel. This must run before initView, which needs
		 * mInflater and both option sets.
		 */
		private void initData(Context context){
			mInflater =  LayoutInflater.from(context);
			//init imageloader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPoolSize(3).imageDownloader(new BaseImageDownloader(context,6000,6000))
	                .build();
			imageLoader.init(config);
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.show2)
			.showImageOnFail(R.drawable.show2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			optionsAvastar= new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.avatar_default)
			.showImageOnFail(R.drawable.avatar_default)
			.showImageOnLoading(R.drawable.avatar_default)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		}
		
		private void initView(){

			headLinerLayout=(LinearLayout) mInflater.inflate(R.layout.item_zone_head,null,false);
			headLinerLayout2=(LinearLayout) mInflater.inflate(R.layout.item_zone_head2,null,false);
			mZoneAlbumLayout=(LinearLayout) headLinerLayout.findViewById(R.id.layout_zone_album);
			headImage=(CircleImageView) headLinerLayout.findViewById(R.id.headImage);
			headImage.setOnClickListener(new OnClickListenerSet());
			vipLogo=(ImageView)headLinerLayout.findViewById(R.id.viplogo);
			backImage=(ImageView)headLinerLayout.findViewById(R.id.backImage);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The header is 16:9 against the screen width. For example, 1080 px wide gives
			// 0.5625*1080 = 607.5, which the int cast truncates to 607.
			int height= (int) (0.5625F*dm.widthPixels);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
			backImage.setLayoutParams(lp);
			// backImage and the album container share one LayoutParams, so swapping their
			// visibility keeps the header the same size.
			mZoneAlbumLayout.setLayoutParams(lp);
			

			// URLs cached for this mid by AsyncTaskExt are shown at once, before the network fetch
			// returns. Entry 0 goes to the avatar and entry 1 to the background.
			List<String> zone=DbHelper.selectZoneImg((Activity) context, mid);
			if(zone.size()>0){
				imageLoader.displayImage(zone.get(0), headImage,optionsAvastar);
				imageLoader.displayImage(zone.get(1), backImage,options);
			}
			backProgressBar=(ProgressBar)headLinerLayout.findViewById(R.id.backProgressBar);
			backLoading=(ImageView) headLinerLayout.findViewById(R.id.backLoading);
			// The empty URL means a click only opens album settings for the owner; AsyncTaskExt
			// installs a listener with the real URL once it is known.
			backImage.setOnClickListener(new OnClickBackgroundListenerImp(""));
			headLinerLayout2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
			
			// The pull-to-zoom effect works on backImage, passed in here, rather than on a header
			// the list view would add itself.
			contentListView.setIsSelfAddZoomImageHeader(false);
			contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
			contentListView.setPullZommImage(backImage);
			
			contentListView.addHeaderView(headLinerLayout);
			contentListView.addHeaderView(headLinerLayout2);
			// Lists whose category is 2 get no load-more listener, so they are not paged by
			// scrolling.
			if(category!=2)
				contentListView.setOnLoadListener(new OnLoadMoreZoneListenerImp());
			contentListView.setOnTouchListViewListener(new OnTouchListViewLis());
		}
		/**
		 * Routes list touch events to the album handlers, so the header is a still image while the
		 * user drags the list.
		 */
		private class OnTouchListViewLis implements CustomListView.OnTouchListViewListener{

			@Override
			public void onTouchDown() {
				onTouchDownAlbum();
				
			}

			@Override
			public void onTouchUp() {
				onTouchUpAlbum();
				
			}
			
		}
		/**
		 * Does nothing until initZoneAlbumView has created the album. Otherwise it stops
		 * auto-scroll and puts the album's current picture into backImage, so the zoom starts from
		 * the picture that was on screen.
		 */
		private void onTouchDownAlbum(){
			if(mZoneAlbumView!=null){
				mZoneAlbumView.stopAutoScroll();
				
				imageLoader.displayImage(mZoneAlbumView.getCuttentItemUrl(), backImage,options);
				mZoneAlbumLayout.setVisibility(View.GONE);
				backImage.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Reverses onTouchDownAlbum: restarts auto-scroll and shows the album instead of
		 * backImage.
		 */
		private void onTouchUpAlbum(){
			
			if(mZoneAlbumView!=null){
				mZoneAlbumView.startAutoScroll();
				mZoneAlbumLayout.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.GONE);
			}
			
		}
		/**
		 * Neither of these constructors runs initData, initView or the member fetch.
		 */
		public ZoneLinerlayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ZoneLinerlayout(Context context,int mid){
			super(context,mid);
		}
		public String dataSourseMethod;
		protected int mTid;
		protected Context mContext;
		/**
		 * mymid goes to the superclass, then mid is overwritten with otherMid, so mid means the
		 * viewed member from here on. mContext and dataSourseMethod are set before initView and
		 * the fetch, and initData runs before initView.
		 */
		public ZoneLinerlayout(Context context,int mymid,int otherMid,String dataSource){
			super(context, mymid);
			mContext=context;
			mid=otherMid;
			dataSourseMethod=dataSource;
			mTid=UIHelper.getUsersInfoUtil().getTeam().tid;
			initData(context);
			initView();
			isSHowLinkBBS=false;
			// The task's constructor puts the list header into refreshing state before the fetch
			// starts.
			new AsyncTaskExt().execute();
		}
		@Override
		protected JSON invokeMethod(){
			return (dataSourseMethod.equals(TYPE_FAVORITE))? MiniOAAPI.GetStatuses_FavoriteDataList(getUsersInfoUtil().getMember().mid,page,""):
				(dataSourseMethod.equals(TYPE_REPORT))? MiniOAAPI.getallreport(mid, getUsersInfoUtil().getMember().mid, page, pageCount)
				:(dataSourseMethod.equals(TYPE_STATUS))? MiniOAAPI.getallstatus(mid,getUsersInfoUtil().getMember().mid,page):(dataSourseMethod.equals(TYPE_ATME))?
						MiniOAAPI.Remind_AtMeList(getUsersInfoUtil().getMember().tid,page,pageCount):(dataSourseMethod.equals(TYPE_REPLYME))?
								MiniOAAPI.Remind_ReplyMeList(getUsersInfoUtil().getMember().tid,page,pageCount):null;
					
		}
		@Override
		public void loadData(){
			placeImage.setVisibility(View.VISIBLE);
			new AsyncTaskRefresh().execute();
		}
		
		
		@Override
		public void setCustomListViewAdapter(){
			// The adapter starts with an empty list, which OnLoadMore appends to and changeData
			// clears.
			listViewAdapter=new ListViewZoneAdapter();
			listViewAdapter.statuseslist=new ArrayList<Statuses>();
			contentListView.setAdapter(listViewAdapter);
		}
		
		@Override
		public void showWeiboDetail(final int position){
			System.out.println("position="+position);
			if(position<0){
				return;
			}
			if(listViewAdapter.statuseslist.size()==0){
				return;
			}
			Statuses statuses=listViewAdapter.statuseslist.get(position);
			if(dataSourseMethod.equals(TYPE_FAVORITE) &&statuses.category==0&&statuses.member.mid==0&&statuses.member.tid==0){
				showPop(position);
				return;
			}
			if(statuses.style==2){
				showSpecail(statuses);
				return;
			}
			int commentcategory=statuses.commentcategory;
			if(commentType==2&&commentcategory==1){
						  Intent intent= new Intent(mContext,MailDetailActivity2.class);
						  intent.putExtra("itemId",statuses.pid);
						  intent.putExtra("mailType",0);
						  intent.putExtra("tid", mTid);
						  ((Activity) mContext).startActivity(intent);
			}
			else{
				Intent intent = new Intent(mContext,WeiboDailyDetailActivity.class);
			  		  
		  		// The bundle carries an empty StatusesList at position 0; the post itself is
		  		// identified by the sid extra added below.
		  		StatusesList weiboList = new StatusesList();		 
		  		Bundle b = new Bundle();				
		  		b.putParcelable("list",weiboList);
		  		b.putInt("pos", 0);
		  		    		  				
				intent.putExtras(b);
				// commentType 0 sends the status sid and 1 sends the comment's parentid. 2 sends
				// pid, falling back to sid when pid is 0; for example, pid 0 and sid 57 sends 57.
				if(commentType==0)
			  		intent.putExtra("sid", statuses.sid);
				else if(commentType==1){
					intent.putExtra("sid", statuses.comment.parentid);
				}
				else if(commentType==2){
					
					int sid=statuses.pid;
					if(statuses.pid==0)
						sid=statuses.sid;
					intent.putExtra("sid", sid);
				}
				intent.putExtra("tid",mTid);
				// The team name is only sent when mTid is 0. Favorites override it with
				// fusionFromTeamName and also set fromfavorite.
				if(mTid==0){
					String teamName="";
					if(commentType==0)
							teamName=statuses.fusionFromTeamName;
					else if(commentType==2)
						teamName=statuses.mTeam.teamname;
					
					if(dataSourseMethod.equals(TYPE_FAVORITE)){
						teamName=statuses.fusionFromTeamName;
						intent.putExtra("fromfavorite", true);
					}
					  intent.putExtra("teamname",teamName);
				}
				
				((Activity) mContext).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
			}
		}
		/**
		 * Uses two popups: the first offers 取消收藏, and its click opens a second whose 确定 item calls
		 * onFavoriteRead with the position captured here.
		 */
		private void showPop(final int position){
			Statuses statuses=listViewAdapter.statuseslist.get(position);
			PopStyleDialog popStyleDialog=new PopStyleDialog(getContext());
			popStyleDialog.addItemView("取消收藏", new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					PopStyleDialog popStyleDialog1=new PopStyleDialog(getContext());
					popStyleDialog1.addItemView("确定", new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							onFavoriteRead(position);							
						}
						
					});
					popStyleDialog1.setTipTitle("确定取消收藏该读书记录？");
					popStyleDialog1.show();
				}
				
			});
			popStyleDialog.show();
		}
		/**
		 * Posts statuses/favorite with fav_type 1, type 1, mid 0 and the row's sid. On failure,
		 * onPostExecute shows the returned error. On success, it removes the row at the captured
		 * position and refreshes the adapter.
		 */
		private void onFavoriteRead(final int position){
			final Statuses data=listViewAdapter.statuseslist.get(position);
			new OAHttpTaskPool() {
				
				@Override
				public OAHttpTaskParam run() {
					RequestParams requestParams = new RequestParams();
					requestParams.add("fav_type", 1);
					requestParams.add("sid", data.sid);
					requestParams.add("type", 1);
					requestParams.add("mid", 0);
					
					
					NetDataBaseEntity base = MiniOAAPI.startRequest(
						"statuses/favorite", requestParams,
							NetDataBaseEntity.class);
			
					return OAHttpTaskParam.get(base);
				}
				@Override
				protected void onPreExecute(){
					UIHelper.ToastMessage(getContext(), "正在取消...");
				}
				@Override
				protected void onPostExecute(Object result) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					if (!param.isSuc()) {
						UIHelper.ToastMessage(getContext(), param.error);
						return;
					}
					else{
						UIHelper.ToastMessage(getContext(), "取消成功");
						listViewAdapter.statuseslist.remove(position);
						listViewAdapter.notifyDataSetChanged();
					}
				}
			}.execPool();	
		}
		
		/**
		 * Chooses the sid the same way as showWeiboDetail, then opens SpecialDetailActivity with
		 * REQUEST_CODE_SPECIALDETAIL.
		 */
		private void showSpecail(Statuses statuses){
			int sid=statuses.sid;
			if(commentType==0)
		  		sid=statuses.sid;
			else if(commentType==1){
				sid=statuses.comment.parentid;
			}
			else if(commentType==2){
				sid=statuses.pid;
				if(statuses.pid==0)
					sid=statuses.sid;
			}
			Intent intent = new Intent(context,
					SpecialDetailActivity.class);
			intent.putExtra("sid", sid);
			intent.putExtra("tid",mTid);
			((Activity) context).startActivityForResult(intent,
					Constants.REQUEST_CODE_SPECIALDETAIL);
		}
		@Override
		protected List<JSON> getStatusesJson(JSON json){
			List<JSON> statusesList = json.getList("statuses");
			if(statusesList.size()==0)
				statusesList = json.getList("list");
			return statusesList;
		}
		
		
		/**
		 * Runs a chain in the background: member info, then background URL, then caching both
		 * URLs. publishProgress passes -1 for no network, 0 once the avatar is known, and 1 once
		 * the background is known.
		 */
		protected class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {

			String bgUrl="";
			public AsyncTaskExt(){
				contentListView.setHeadStateRefreshing();
			}
			@Override
			protected String doInBackground(Integer... params) {
				JSON json1 = MiniOAAPI.GetMemberInfo(mid);
				// A null result is treated as no network: the task stops before fetching the
				// background or writing the cache.
				if (json1 == null) {
					isNoNetwork=true;
					publishProgress(-1);
					return null;
				}
				member = new Member(json1);
				publishProgress(0);
				
				JSON json2= MiniOAAPI.User_GetBackground(member.uid);
				// If the background fetch fails, the avatar from step 0 stays and nothing is
				// cached.
				if(json2==null)
					return null;
				bgUrl=json2.getString("background");
				publishProgress(1);
				
				// initView reads this cache the next time a zone for this mid is built.
				DbHelper.insertOrUpdateZoneImg((Activity) mContext,member.avatar,bgUrl,mid);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
			}
			@Override
		    protected void onProgressUpdate(Integer... item) {
				// This is checked first because member is still null when the no-network progress
				// arrives.
				if(isNoNetwork){
					Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
					isNoNetwork=false;
					contentListView.setFootTextNoMore();
					contentListView.onRefreshComplete();
				    return;
				}
				if(item[0]==0)
				imageLoader.displayImage(member.avatar, headImage,optionsAvastar);
				
				if(item[0]==1){
					// member.photos is comma-separated; for example, "a.jpg,b.jpg" gives two
					// entries and switches the header to the album. An empty list keeps the static
					// background and rebinds its click listener with the real URL.
					List<String> zoneAlbumList=StringUtils.parseStringBySignToList(member.photos, ",");
					if(ListUtils.getSize(zoneAlbumList)>0){
						backImage.setVisibility(View.GONE);
						mZoneAlbumLayout.setVisibility(View.VISIBLE);
						
						initZoneAlbumView(zoneAlbumList);
					}
					else{
						backImage.setVisibility(View.VISIBLE);
						mZoneAlbumLayout.setVisibility(View.GONE);
						imageLoader.displayImage(bgUrl,backImage,options);
						backImage.setOnClickListener(new OnClickBackgroundListenerImp(bgUrl));
					}
					
				}
				String name=member.username;
				// The VIP mark is refreshed on every progress step after the no-network return,
				// when member is already set.
				boolean isVip=FuncUtil.isVip(member);
				vipLogo.setVisibility((isVip?View.VISIBLE:View.GONE));
				return;
			}
		}
		
		/**
		 * The owner (mid equals the signed-in mid) goes to album settings. Visitors see the full
		 * image only when bgUrl is non-empty, so the initial "" listener does nothing for them.
		 */
		class OnClickBackgroundListenerImp implements OnClickListener{
			String bgUrl="";
			public OnClickBackgroundListenerImp(String bgUrl){
				this.bgUrl=bgUrl;
			}
			@Override
			public void onClick(View v) {
				
				if(mid==getUsersInfoUtil().getMember().mid){
					Intent intent=new Intent(mContext, ZoneAlbumSettingActivity.class);
					((Activity) mContext).startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_ZONE_ALBUM);
				}
				else if(!StringUtils.IsNullOrEmpty(bgUrl)){
					Intent intent=new Intent(mContext, ImageActivity.class);
					intent.putExtra("pic",bgUrl);
					intent.putExtra("select",bgUrl);
					mContext.startActivity(intent);
				}
			}
		}
		
		class OnClickListenerSet implements OnClickListener{

			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(mContext,MeActivity.class);
				intent.putExtra("mid",mid);
				mContext.startActivity(intent);
			}
		}
		
		
		
		/**
		 * The current dataSourseMethod is captured, so OnLoadMore can drop pages that arrive after
		 * it has been changed.
		 */
		class OnLoadMoreZoneListenerImp implements CustomListView.OnLoadMoreListener{
			@Override
			public void onLoadMore() {
				new AsyncTaskLoadMoreExt(dataSourseMethod).execute();
			}
		}
		protected class AsyncTaskLoadMoreExt extends AsyncTaskLoadMore {
			private String dataSrouce="";
			public AsyncTaskLoadMoreExt(String dataSrouce) {
				this.dataSrouce = dataSrouce;
			}

			@Override
		    protected void onProgressUpdate(Integer... item) {
				OnLoadMore(dataSrouce,listStatuses,item);
		    }
		}
		/**
		 * Results for a stale source are ignored. Otherwise the list is re-enabled (changeData
		 * disables it), the placeholders are hidden, and the empty text shows only when noDate is
		 * set and nothing is listed yet. The new rows are appended, and the footer finishes only
		 * on HAS_DATA. Clearing isLoading casts mContext to ZoneActivity.
		 */
		protected void OnLoadMore(String dataSrouce,List<Statuses> listStatuses,Integer... item){
			if(!dataSrouce.equals(dataSourseMethod))
				return;
			
			contentListView.setEnabled(true);
			placeImage.setVisibility(View.GONE);
			placeTextView.setVisibility(View.GONE);

			if(contentListView.noDate&&listViewAdapter.statuseslist.size()==0)
				placeTextView.setVisibility(View.VISIBLE);
			listViewAdapter.statuseslist.addAll(listStatuses);
			listViewAdapter.notifyDataSetChanged();
			
			if(item[0]==HAS_DATA)
				contentListView.onLoadMoreComplete();
			((ZoneActivity)mContext).isLoading = false;
		}
		public class ListViewZoneAdapter extends ListViewAdapter {
			
			@Override
			protected void buildWeiboText(StatusesItemViewCollection viewCollection, Statuses statuses,int position) {
				// With isbest 2 the text is capped at two lines and cut to MinContextLength
				// characters. A favorite placeholder entry sets the cut length to 0, which skips
				// the cut.
				int type=2;
				if(statuses.isbest==2){
					position=MinContextLength;
				}
				else type=100000;
				if(dataSourseMethod.equals(TYPE_FAVORITE)&&statuses.category==0&&statuses.member.mid==0&&statuses.member.tid==0)
					position=0;
				viewCollection.contentTV.setMaxLines(type);
				String content=statuses.content;
				if(position>0)
					content = StringUtils.Left(content, position);
				
				UIHelper.addTextSpan(viewCollection.contentTV, context, content, getSearchKey());
				 
			}

			@Override
			protected void loadAvatarImage(int position,
					StatusesItemViewCollection viewCollection) {
				// Avatars show only in the favorites list, with the click listener removed.
				if(dataSourseMethod.equals(TYPE_FAVORITE)){
					super.loadAvatarImage(position, viewCollection);
					viewCollection.userAvatar.setVisibility(View.VISIBLE);
					viewCollection.userAvatar.setOnClickListener(null);
				}
				else viewCollection.userAvatar.setVisibility(View.GONE);
			}
			
			@Override
			protected void showReplyCount(int position,StatusesItemViewCollection viewCollection) {
				if(commentType==0)
					super.showReplyCount(position, viewCollection);
				else viewCollection.replyLayout.setVisibility(View.GONE);
			}
			
			@Override
			protected int getItemSrouceId(int type) {
				if(commentType==0)
					return R.layout.item_statuse;
				else if(commentType==2)
					return R.layout.item_message;
				return R.layout.item_statuse;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup viewgroup){
				try{
					if(commentType==0)
						convertView=super.getView(position, convertView, viewgroup);
					else if(commentType==2)
						convertView=getMessageView(position, convertView, viewgroup);
				}
				catch(Exception ex){
					Log.i("getView", Log.getStackTraceString(ex));
				}
				return convertView;
			}
			
			@Override
			protected StatusesItemViewCollection getItemViewHolder(int type,View convertView) {
				// tag_3 holds the commentType a view was built for; a recycled view built for
				// another type gets a fresh holder, just as loadStatuesPreWork inflates a new view
				// for it.
				if(convertView==null)
					return new StatusesItemViewCollection();
				int itemtype=(Integer) convertView.getTag(R.id.tag_3);
				return (itemtype!=commentType)?new StatusesItemViewCollection():(StatusesItemViewCollection)convertView.getTag(R.id.tag_1);
			}
			
			//tag_3 记录视图创建时的 commentType，类型不同时重新创建
			@Override
			protected View loadStatuesPreWork(int type,View convertView,StatusesItemViewCollection viewCollection){
				if(convertView==null){
					convertView=super.loadStatuesPreWork(type, convertView, viewCollection);
					convertView.setTag(R.id.tag_3, commentType);
				}
				else{
					int itemtype=(Integer) convertView.getTag(R.id.tag_3);
					if(itemtype!=commentType){
						convertView=super.loadStatuesPreWork(type, null, viewCollection);
						convertView.setTag(R.id.tag_3, commentType);
					}
				}
				return convertView;
			}
			
			@Override
			protected void afterGetView(int position,StatusesItemViewCollection viewCollection){
				bindMessageOtherView(position, viewCollection);
				if(dataSourseMethod.equals(TYPE_FAVORITE)){
					viewCollection.nameDateLinearLayout.setVisibility(View.VISIBLE);
					viewCollection.linearDateLayoutView.setVisibility(View.GONE);
				}
				else{
					viewCollection.nameDateLinearLayout.setVisibility(View.GONE);
					viewCollection.linearDateLayoutView.setVisibility(View.VISIBLE);
					viewCollection.firstText.getPaint().setFakeBoldText(true);
					if(statuseslist.get(position).category==2){
						viewCollection.firstText.setText(getSecondText(statuseslist.get(position).eventdate));
						viewCollection.secondText.setText(getFirstText(statuseslist.get(position).eventdate));
					}
					else{
						viewCollection.firstText.setText(getSecondText(statuseslist.get(position).adddate));
						viewCollection.secondText.setText(getFirstText(statuseslist.get(position).adddate));
					}
					
					if(isFirstTime2(position)){
						// Relative day labels are orange; month labels are black.
						if(viewCollection.firstText.getText().equals("昨天")||viewCollection.firstText.getText().equals("前天")||viewCollection.firstText.getText().equals("今天")||viewCollection.firstText.getText().equals("明天")){
							viewCollection.firstText.setTextColor(Color.parseColor("#FF7426"));
					    	viewCollection.secondText.setTextColor(Color.parseColor("#FF7426"));
							}
						else{
							viewCollection.firstText.setTextColor(Color.parseColor("#000000"));
					    	viewCollection.secondText.setTextColor(Color.parseColor("#000000"));
						}
						viewCollection.firstText.setVisibility(View.VISIBLE);
						viewCollection.secondText.setVisibility(View.VISIBLE);
					}
					else{
						viewCollection.firstText.setVisibility(View.GONE);
						viewCollection.secondText.setVisibility(View.GONE);
					}
					if(statuseslist.size()>position + 1&&!isFirstTime2(position + 1))
						viewCollection.line.setVisibility((View.GONE));
					else viewCollection.line.setVisibility((View.VISIBLE));
				}
			}
			
			private View getMessageView(int position, View convertView, ViewGroup viewgroup){
				MessageItemViewCollection viewCollection=null;
				// A new item_message view is inflated when there is none to recycle or the
				// recycled one was built for another commentType.
				if(convertView==null||(convertView!=null&&((Integer) convertView.getTag(R.id.tag_3))!=commentType)){
					viewCollection=new MessageItemViewCollection();
					convertView=mInflater.inflate(R.layout.item_message, null, false);
					
					viewCollection.firstText=(TextView) convertView.findViewById(R.id.firstText);
					viewCollection.secondText=(TextView) convertView.findViewById(R.id.secondText);
					viewCollection.weiboTextView=(TextView) convertView.findViewById(R.id.weiboTextView);
					viewCollection.bbscommentText=(TextView) convertView.findViewById(R.id.bbscommentText);
					viewCollection.fromTeam=(TextView) convertView.findViewById(R.id.fromteam);
					viewCollection.line=(ImageView) convertView.findViewById(R.id.line);
					convertView.setTag(R.id.tag_1, viewCollection);
					convertView.setTag(R.id.tag_3, commentType);
				}
				else
					viewCollection=(MessageItemViewCollection) convertView.getTag(R.id.tag_1);
				// The quoted original shows as "author:content" only when orginalContent is
				// non-empty.
				if(StringUtils.isEmpty(statuseslist.get(position).orginalContent))
						viewCollection.bbscommentText.setVisibility(View.GONE);
				else{
					String orginalContent=statuseslist.get(position).orginalAuthor+":"+statuseslist.get(position).orginalContent;
					viewCollection.bbscommentText.setVisibility(View.VISIBLE);
					UIHelper.addTextSpan(viewCollection.bbscommentText, mContext, orginalContent);
				}
				// The main line reads "truename:content".
				String content=statuseslist.get(position).member.truename+":"+statuseslist.get(position).content;
				UIHelper.addTextSpan(viewCollection.weiboTextView, mContext, content);
				
				viewCollection.firstText.setText(getSecondText(statuseslist.get(position).adddate));
				viewCollection.secondText.setText(getFirstText(statuseslist.get(position).adddate));
				if(isFirstTime2(position)){
					if(viewCollection.firstText.getText().equals("昨天")||viewCollection.firstText.getText().equals("前天")||viewCollection.firstText.getText().equals("今天")||viewCollection.firstText.getText().equals("明天")){
						viewCollection.firstText.setTextColor(Color.parseColor("#FF7426"));
				    	viewCollection.secondText.setTextColor(Color.parseColor("#FF7426"));
						}
					else{
						viewCollection.firstText.setTextColor(Color.parseColor("#000000"));
				    	viewCollection.secondText.setTextColor(Color.parseColor("#000000"));
					}
					viewCollection.firstText.setVisibility(View.VISIBLE);
					viewCollection.secondText.setVisibility(View.VISIBLE);
				}
				else{
					viewCollection.firstText.setVisibility(View.GONE);
					viewCollection.secondText.setVisibility(View.GONE);
				}
				if(statuseslist.size()>position + 1&&!isFirstTime2(position + 1))
					viewCollection.line.setVisibility((View.GONE));
				else viewCollection.line.setVisibility((View.VISIBLE));
				
				bindMessageOtherView(position, viewCollection);
				return convertView;
			}
			
		}
		/**
		 * Empty hooks for subclasses, called after a status row or a message row is bound.
		 */
		protected void bindMessageOtherView(int position,StatusesItemViewCollection viewCollection){}
		protected void bindMessageOtherView(int position, MessageItemViewCollection viewCollection){}
		protected static class MessageItemViewCollection{
			public TextView secondText;
			public TextView firstText;
			public ImageView line;
			public TextView weiboTextView;
			public TextView bbscommentText;
			public TextView fromTeam;
			
			public LinearLayout itemViewLayout;
			
		}
		/**
		 * Scans from the top for the first row whose short date string matches this row's, and
		 * returns true only when that row is this one. For example, dates 3rd, 3rd, 2nd give true,
		 * false, true. Each call walks the list, so binding a row costs time linear in the list
		 * size.
		 */
		private boolean isFirstTime2(int listViewPosition) {
			if(listViewAdapter.statuseslist.get(listViewPosition).category==2){
				for(int i=0;i<listViewAdapter.statuseslist.size();i++){
					
					if(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(listViewPosition).eventdate).equals(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(i).eventdate))){
						return listViewPosition == i;
					}
				}
			}
			else{
				for(int i=0;i<listViewAdapter.statuseslist.size();i++){
					
					if(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(listViewPosition).adddate).equals(DateUtil.toShortDateString(listViewAdapter.statuseslist.get(i).adddate))){
						return listViewPosition == i;
					}
				}
			}
			return false;
		}
		 /**
		  * differenceDates against now maps -2, -1, 0 and 1 to 前天, 昨天, 今天 and 明天. Any other offset
		  * gives a month label such as "3月". The adapter shows this text in firstText.
		  */
		 public static String getSecondText(Date date) {
	    	 String mouth = "";
	    	 int roundDay = DateUtil.differenceDates(new Date(), date, false);
	    	 switch(roundDay){
	    	 	case -2:
	    		 mouth = "前天";
	    		 break;
	    	 	case -1:
	    		 mouth = "昨天";
	    		 break;
	    	 	case 0:
	    		 mouth = "今天";
	    		 break;
	    	 	case 1:
	    		 mouth = "明天";
	    		 break;
	    	 	default:
	    		 SimpleDateFormat df2 = new SimpleDateFormat("M月",Locale.ENGLISH);
	    		 mouth = "" + df2.format(date);
	    		 break;
	    	 }
			return mouth;
		 }
			
			/**
			 * Gives "" for the four relative days, since the label above already says which day it
			 * is, and otherwise a two-digit day of month such as "05". The adapter shows this text
			 * in secondText.
			 */
			public static String getFirstText(Date date) {
				int roundDay = DateUtil.differenceDates(new Date(), date, false);
				switch(roundDay){
			 	case -2:
			 	case -1:
			 	case 0:
			 	case 1:
			 		return "";
			 	default:
			 		SimpleDateFormat df = new SimpleDateFormat("dd",Locale.ENGLISH);
			 		return df.format(date);
			 	
				}
		 }
			
		/**
		 * Does nothing until the album view exists.
		 */
		public void updateZoneAlbum(List<String> url){
			if(mZoneAlbumView!=null){
				mZoneAlbumView.updateZoneAlbum(url);
			}
		}
		/**
		 * Called from step 1 of AsyncTaskExt. On tap, the owner opens album settings with the
		 * current URLs; visitors open ImageActivity with all URLs joined by commas and the tapped
		 * one selected. Vertical scrolls on the album reuse the list touch handlers.
		 */
		private void initZoneAlbumView(List<String> url){
			mZoneAlbumView=new ZoneAlbumView(mContext, url);
			mZoneAlbumView.setOnClickAlbumViewListener(new ZoneAlbumView.OnClickAlbumViewListener(){

				@Override
				public void onClickAlbumView(int position, List<String> urls) {
						if(FuncUtil.isMySelfByMid(member.mid)){
							Intent intent=new Intent(mContext, ZoneAlbumSettingActivity.class);
							intent.putStringArrayListExtra("PhotoList", (ArrayList<String>) urls);
							((Activity) mContext).startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_ZONE_ALBUM);
						}
						else{
							Intent intent=new Intent(mContext, ImageActivity.class);
							intent.putExtra("pic",StringUtils.parseStringListToString(urls, ","));
							intent.putExtra("select",urls.get(position));
							mContext.startActivity(intent);
						}
				}
				
			});
			mZoneAlbumView.setOnVerticalScrollListener(new ZoneAlbumView.OnVerticalScrollListener(){

				@Override
				public void onStartVerticalScroll() {
					onTouchDownAlbum();
				}

				@Override
				public void onStopVerticalScroll() {
					onTouchUpAlbum();
				}
				
			});
			mZoneAlbumLayout.addView(mZoneAlbumView.getView());
		}
		/**
		 * Resets paging to page 0 and clears the rows, then disables the list until OnLoadMore
		 * re-enables it. It then fetches the first page through the load-more task for the current
		 * dataSourseMethod.
		 */
		public void changeData() {
			this.page = 0;
			listViewAdapter.statuseslist.clear();
	    	listViewAdapter.notifyDataSetChanged();
			this.contentListView.setEnabled(false);
			placeImage.setVisibility(View.VISIBLE);
			
			new AsyncTaskLoadMoreExt(dataSourseMethod).execute();

		}
}
