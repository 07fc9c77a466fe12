/*
 * Lets the user pick up to five recently browsed posts to relate to, or merge into, a host post,
 * then sends the choice to the server and returns the chosen posts to the caller. onCreate reads
 * the intent extras and builds the view, then schedules loadBBS. loadBBS fetches the posts on a
 * worker thread and passes them to a Handler that fills the shared list. Row taps toggle sids in
 * linkIds, which the adapter reads to draw check marks. The right-hand button runs setLinkThread,
 * which posts the selection, updates the local database and finishes with the chosen posts.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.SetLinkBBSDbHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetLinkBBSActivity extends BaseActivity2
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlinkbbs);
		// initData must run before iniView, because iniView picks the title from mType.
		initData();
		iniView();
	}
	
	private List<Statuses> list = new ArrayList<Statuses>();
	/**
	 * Sids the user has ticked, in tap order. This order sets the order of the comma-separated
	 * string sent to the server and of the returned posts.
	 */
	private ArrayList<Integer> linkIds = new ArrayList<Integer>();
	private int hostId = 0;
	private ArrayList<Integer> haveLinkList = new ArrayList<Integer>();
	private int mType = -1;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private void initData()
	{
		hostId = getIntent().getIntExtra("hostid", 0);
		haveLinkList = getIntent().getIntegerArrayListExtra("link");
		// A missing extra falls back to TYPE_IS_RELATE.
		mType = getIntent().getIntExtra("relationType", TYPE_IS_RELATE);
		imageLoader = UIHelper.getImageLoader(this);
		options = UIHelper.getImageOption();
	}
	
	private TextView mEmptytipTV;
	private CustomListView listView;
	private MyAdapter myAdapter;
	
	public static final int TYPE_IS_RELATE = 0;
	public static final int TYPE_IS_MERGE  = 1;	
	/**
	 * 邮件列表关联
	 */
	public static final int TYPE_IS_MAIL_RELATE  = 2;
	
	private void iniView()
	{			
		if(mType == TYPE_IS_RELATE || mType == TYPE_IS_MAIL_RELATE)
		{
			this.setTitleText("设置关联");
		}
		else if(mType == TYPE_IS_MERGE)
		{
			this.setTitleText("设置合并");
		}
		
		setRightText("确定");
		this.setOnClickRightTextListener(myOnClickRightTextListener);
		
		mEmptytipTV  = (TextView) findViewById(R.id.emptytip);
		listView = (CustomListView) findViewById(R.id.list);
		listView.setOnItemClickListener(myOnItemClickListener);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		// Loading waits 500 ms, so the progress popup anchored to listView is shown after the view
		// has been set up.
		listView.postDelayed(new Runnable()
		{			
			@Override
			public void run()
			{
				loadBBS(); 
				
			}
		}, 500);
	}
	
	private PopupWindow popupWindow;
	private void loadBBS()
	{
		popupWindow = UIHelper.ShowProssBarPop(this,listView,"正在获取浏览记录...");
		// The Handler is created on the main thread, so handleMessage can touch views. arg1 set to
		// 1 means failure; 0 means obj holds the List<Statuses>.
		final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
            	if(popupWindow!=null)
    			{
            		popupWindow.dismiss();
    				popupWindow = null;
    			}
            	if (msg.arg1 == 1) 
            	{
            		UIHelper.ToastMessage(SetLinkBBSActivity.this, "获取浏览记录失败");
            		return;
            	}
            	
            	list.addAll((List<Statuses>) msg.obj);
    			myAdapter.notifyDataSetChanged();
    			
    			if(mType == TYPE_IS_RELATE || mType == TYPE_IS_MAIL_RELATE)
    			{
    				mEmptytipTV.setText("没有可以关联的内容");
    			}
    			else if(mType == TYPE_IS_MERGE)
    			{
    				mEmptytipTV.setText("没有可以合并的内容");
    			}
            	
    			// The empty tip and the confirm button both depend on the capped adapter count,
    			// not on the list size.
    			mEmptytipTV.setVisibility(myAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    			
    			if(myAdapter.getCount() > 0)
    			{
    				setRightTextViewVisiable(View.VISIBLE);
    			}
    			else
    			{
    				setRightTextViewVisiable(View.GONE);
    			}
    			
            }
        };
		new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				ArrayList<Integer> ids = new ArrayList<Integer>();
				// Drops the host itself and posts already linked to it. Example: history [7,3,9],
				// hostId 3, haveLinkList [9] gives ids [7].
				for(int sid:FuncUtil.getScanBBsRecord(getUsersInfoUtil().getMember().mid).getAll())
				{
					if(sid != hostId && !haveLinkList.contains(sid))
						ids.add(sid);
				}
				List<Integer> searchdSids = new ArrayList<Integer>();
				JSON jstatus = MiniOAAPI.getStatusByIds(ids, 4);
				if(jstatus == null)
				{
					Message msg = myHandler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
					return;
				}
				
				List<JSON> allStatusJsons = jstatus.getList("statuses");
				if(allStatusJsons == null)
				{
					Message msg = myHandler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
					return;
				}
				
				List<Integer> realSids = new ArrayList<Integer>();
				List<Statuses> allStatuses = new ArrayList<Statuses>();
				for(JSON json:allStatusJsons)
				{
					Statuses s = new Statuses(json);
					realSids.add(s.sid);
					// In merge mode, posts failing isCanMerge are hidden. Their sid is still
					// recorded in realSids, so they are not deleted from history below.
					if(mType == TYPE_IS_MERGE && !isCanMerge(s))
					{
						///做合并的时候
						continue;
					}
					allStatuses.add(0, s);
				}
				
				List<Statuses> finalList = new ArrayList<Statuses>();

				// Rebuilds the result in history order, whatever order the server used. Sids with
				// no returned status are dropped. The break right after remove keeps the foreach
				// from iterating a modified list.
				for(int id:ids)
				{
					for(Statuses s:allStatuses)
					{
						if(s.sid == id)
						{
							finalList.add(s);
							allStatuses.remove(s);
							break;
						}
					}
				}
				
				// The UI result is sent before the history cleanup, so the screen does not wait on
				// the database delete.
				Message msg = myHandler.obtainMessage();
				msg.obj = finalList;
				msg.arg1 = 0;
				msg.sendToTarget();
				
				// Sids the server did not return are purged from the local browsing record.
				// Example: ids [7,8] with only 7 returned gives delIds [8].
				ArrayList<Integer> delIds = new ArrayList<Integer>();
				for(int id:ids)
				{
					if(!realSids.contains(id))
					{
						delIds.add(id);
					}
				}
				DbHelper.delScanBBSRecord(SetLinkBBSActivity.this, delIds);
			}
		}).start();
	}
	private boolean isCanMerge(Statuses s)
	{
		// Members with role above 2 may merge any post; others may merge only posts they authored.
		if(getUsersInfoUtil().getMember().role > 2)
			return true;
		return s.member.uid == getUsersInfoUtil().getUserInfo().uid;
	}
	private class MyAdapter extends BaseAdapter
	{
		
		/**
		 * Caps the rows at five. getView indexes list directly, so the first five entries of list
		 * are the ones shown.
		 */
		private int MAX_COUNT = 5;
		@Override
		public int getCount()
		{
			int size = list.size();
			return size >= MAX_COUNT? MAX_COUNT:size;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null; the click handler reads the post from list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = View.inflate(SetLinkBBSActivity.this, R.layout.item_set_bbs_link, null);
			}
			Statuses s = list.get(position);
			String title = s.title;
			String content = StringUtils.IsNullOrEmpty(title)?s.content:title;			
			content = StringUtils.Left(content, 40);
			// Runs after truncation to 40 characters and strips all whitespace, so the row is one
			// line but can be shorter than 40 characters.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(content);
			content = m.replaceAll("");
			TextView contentTV = (TextView)convertView.findViewById(R.id.content);
			UIHelper.addTextSpan(contentTV, SetLinkBBSActivity.this, content);
			
			String imgUrl = s.bmiddle_pics.size() > 0 ? 
					s.bmiddle_pics.get(0) : "";
			String avatorurl = s.member.avatar;
			String username = s.member.username;
			String truename = s.member.truename;

			XCRoundRectImageView img = (XCRoundRectImageView)convertView.findViewById(R.id.img);
			// Shows the first medium picture, falling back to the author's avatar when the post
			// has none.
			imgUrl = StringUtils.IsNullOrEmpty(imgUrl)?avatorurl:imgUrl;
			imageLoader.displayImage(imgUrl, img, options);
			username = StringUtils.IsNullOrEmpty(truename)?username:truename;
			String date = DateUtil.formatDate2Chinese(s.adddate);
			TextView name_dateTV =  (TextView) convertView.findViewById(R.id.name_date); 
			name_dateTV.setText(username+" "+date);
			
			ImageView checkIV = (ImageView) convertView.findViewById(R.id.check);
			// The row shows checked_3 when its sid is in linkIds and checked_2 otherwise, so
			// toggling only needs notifyDataSetChanged.
			checkIV.setImageResource(linkIds.indexOf(s.sid) >= 0 ? R.drawable.checked_3:R.drawable.checked_2);
			return convertView;
		}
		
	}
	
	private OnClickRightTextListener myOnClickRightTextListener = new OnClickRightTextListener()
	{		
		@Override
		public void onClickRightText()
		{			
			if(linkIds.size() == 0)
			{
				UIHelper.ToastMessage(SetLinkBBSActivity.this, "亲，你还没选择呢");
				return;
			}
			setLinkThread();
		}
	};
	
	private StatusesList linkStatus = new StatusesList();
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// CustomListView counts its header views in position, so they are subtracted before
			// indexing list.
			int pos =  position - listView.getHeaderViewsCount();
			Statuses bbs = list.get(pos);
			int bbsid = bbs.sid;
			 
			// indexOf takes an Integer object, while remove(ind) removes by index. Passing the int
			// sid to remove would remove by position instead.
			int ind = linkIds.indexOf(bbs.sid);
			if(ind == -1)
				linkIds.add(bbsid);	
			else
				linkIds.remove(ind);
			
			myAdapter.notifyDataSetChanged();
			
		}
	};
	private void setLinkThread()
	{
		popupWindow = UIHelper.ShowProssBarPop(this, listView, "正在设置关联...");
		// On success, handleMessage returns linkStatus under "link" with RESULT_OK and closes the
		// screen. Otherwise it shows the server's error text and stays open.
		final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
            	if(popupWindow!=null)
    			{
            		popupWindow.dismiss();
    				popupWindow = null;
    			}
            	
            	JSON json = (JSON) msg.obj;
            	String error = json.getString("error");
            	if(!StringUtils.IsNullOrEmpty(error))
            	{
            		UIHelper.ToastMessage(SetLinkBBSActivity.this, error);
            		return;
            	}
            	
            	UIHelper.ToastMessage(SetLinkBBSActivity.this, "设置成功");
            	Bundle bundle = new Bundle();
            	bundle.putParcelable("link", linkStatus);
            	Intent it = new Intent();
     			it.putExtras(bundle);
				setResult(RESULT_OK,it);
				SetLinkBBSActivity.this.finish();
            }
        };
        new Thread(new Runnable()
		{
			@Override
			public void run()
			{		
				StringBuffer sbF = new StringBuffer();
				List<JSON> jlinks = new ArrayList<JSON>();
				// In relate mode, local rows get negative ids. These start one below the stored
				// minimum and step down. Example: a minimum of -3 gives -4, then -5.
				int _id = -1;
				if(mType == TYPE_IS_RELATE){
					int temID = DbHelper.getMinRelationId(SetLinkBBSActivity.this);
					_id = _id + temID;
				}
				
				for(int i=0;i<linkIds.size();i++)
				{
					// Joins sids without a trailing comma; [7,8] becomes "7,8".
					if(i == linkIds.size() - 1)
					{
						sbF.append(linkIds.get(i));
					}
					else
					{
						sbF.append(linkIds.get(i)).append(",");
					}	
					
					if(mType == TYPE_IS_RELATE ){
						JSON j = new JSON();
						j.addInt("_id", _id);
						j.addInt("hostsid", hostId);
						j.addInt("relationsid", linkIds.get(i));
						j.addInt("relationtype", 0);
						_id -- ;
						jlinks.add(j);
					}
				}
				
				String relattionSids = sbF.toString();
				
				JSON jRet = MiniOAAPI.setRelation(hostId, relattionSids,mType);
				// A null response is turned into a "没有网络" error, so the Handler always receives a
				// JSON object.
				if(jRet == null)
				{
					jRet = new JSON();
					jRet.addString("error", "没有网络");
				}
				String error = jRet.getString("error");
				if(StringUtils.IsNullOrEmpty(error))
				{
					// Collects the chosen posts in linkIds order; these become the result passed
					// back to the caller.
					for(int sid:linkIds)
					{
						for(Statuses s:list)
						{
							if(s.sid == sid)
							{
								linkStatus.add(s);
							}
						}
					}
					
					// jlinks is filled only in relate mode, so other modes pass an empty list.
					DbHelper.insertLink(SetLinkBBSActivity.this, jlinks);
				}
				// Runs whether or not the server call succeeded. Relate mode with a selection sets
				// status 0, merge sets 1, and mail relate changes nothing.
				if(mType == TYPE_IS_RELATE && linkIds.size() > 0)
				{
					SetLinkBBSDbHelper.updateRelationstatus(SetLinkBBSActivity.this, hostId, 0);
				}
				else if(mType == TYPE_IS_MERGE)
				{
					SetLinkBBSDbHelper.updateRelationstatus(SetLinkBBSActivity.this, hostId, 1);
				}
				Message msg = myHandler.obtainMessage();
				msg.obj = jRet;
				msg.sendToTarget();
		
			}
		}).start();
	}
	
}
