/*
 * Lists the current team's join requests and lets a member decide on pending ones. The list is
 * fetched on a background thread and handed to a main-thread Handler, which swaps in dataList and
 * refreshes VerifyAdapter. Tapping a row or its status button opens the detail screen for that
 * request, and only while it is still waiting. The returned status is written into the in-memory
 * row. For members with role 4 or higher, a header button fetches the team's two check messages
 * and opens an editor with them. The edited text is then posted back on another background thread.
 * Each Handler is created on the main thread, so its handleMessage can touch views and start
 * activities.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamVerifyActivity  extends BaseActivity{
	
	private ImageLoader imageLoder;
    private DisplayImageOptions options;
    private TextView title;
    private TextView saveBtn;
    private PopupWindow popupWindow;
    /**
     * Shared by the adapter, both click paths and onActivityResult, so stored positions always
     * index this list. loadVerifyList's handler replaces it outright rather than adding to it.
     */
    private List<JSON> dataList = new ArrayList<JSON>();
    private CustomListView listView;
    private VerifyAdapter myVerifyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamverify);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		
		iniView();
	}
	
	private void iniView() {
		imageLoder = UIHelper.getImageLoader(this);
        options =UIHelper.getUserLogoOption();
		title = ((TextView)findViewById(R.id.view_head_title));
		title.setText("加群审核");
		
		// The same role check is repeated in loadTeamInfo, so the message flow stays guarded even
		// apart from this button's visibility.
		boolean canLeaveMessage = getUsersInfoUtil().getMember().role >= 4;
		saveBtn = ((TextView)findViewById(R.id.view_head_btn));
		saveBtn.setText("留言");
		saveBtn.setVisibility(canLeaveMessage ? View.VISIBLE:View.GONE);
		saveBtn.setOnClickListener(OnsaveOnClickListener);
		
		listView = (CustomListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(myOnItemClickListener);
		myVerifyAdapter = new  VerifyAdapter();
		listView.setAdapter(myVerifyAdapter);
		
		 // Until the fetch returns, dataList is the empty initial list and getCount reports 0
		 // rows.
		 loadVerifyList();
	}

	private void loadTeamInfo() {
		boolean canLeaveMessage = getUsersInfoUtil().getMember().role >= 4;
	    if(!canLeaveMessage) return;
	    
	    // The popup is anchored on the title. The handler dismisses it and nulls the field, so a
	    // later request starts from a clean state.
	    popupWindow = UIHelper.ShowProssBarPop(TeamVerifyActivity.this, title,"正在拉取留言...");
	    
		Handler myHandler = new Handler(){
            public void handleMessage(Message msg) {
                
                if(popupWindow != null)
                {
                	popupWindow.dismiss();
                	popupWindow = null;
                }
                
                JSON json = (JSON)msg.obj;
	        	// A result counts as success only when it is non-null and its "error" value is
	        	// missing or empty.
	        	if(json != null && StringUtils.IsNullOrEmpty(json.getString("error")))
	        	{
		        	String message = json.getString("joincheckmessage");
		        	// An empty value and the literal "0" are both treated as no message. For
		        	// example, a stored "0" opens the editor with a blank field.
		        	if(StringUtils.IsNullOrEmpty(message) || message.equals("0"))
		        		message = "";
		        	
		        	String dismessage = json.getString("joincheckmessage1");
		        	if(StringUtils.IsNullOrEmpty(dismessage) || dismessage.equals("0"))
		        		dismessage = "";
		        	
					Intent intent = new Intent(TeamVerifyActivity.this,ApplyMessageEditActivity.class);
					intent.putExtra("title", "管理员留言");
					intent.putExtra("max",30);
					intent.putExtra("tip","给申请加群者的留言（30字）");
					intent.putExtra("message",message);
					intent.putExtra("dismissmessage",dismessage);
					
					// The edited values come back through onActivityResult under
					// REQUESTCODE_FOR_MESSAGE_DIALOG.
					startActivityForResult(intent,Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
	        	}
	        	else
	        	{
	        	UIHelper.ToastMessage(TeamVerifyActivity.this, "获取留言失败");
	        }
          }
     };
	     
	     new Thread(new Runnable() {
           @Override
           public void run() {
           	// This runs off the main thread. The team is looked up by its teamnumber, converted to
           	// a string.
           	JSON result = MiniOAAPI.Team_GetInfo(String.valueOf(getUsersInfoUtil().getTeam().teamnumber));
           	Message msg = myHandler.obtainMessage();
               msg.obj = result;
               msg.sendToTarget();
           }
	     }).start();
	}
	
	 private View.OnClickListener OnsaveOnClickListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        loadTeamInfo();
	        }
	 };  
	 
	 private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The list view's positions are one higher than the data index, so 1 maps to
				// dataList[0]. This assumes one leading row; tapping that row does nothing.
				if(pos < 1) return;
				verifyApply(pos-1);
			}
	};  
	
	private void verifyApply(int pos)
	{
		// Here pos is a dataList index, not a list-view position.
		JSON json = dataList.get(pos);
		int status = json.getInt("status");
		// Requests that are already decided ignore taps, whether from the row or from its status
		// button.
		if(status != Constants.APPLY_JOIN_TEAM_WAIT) return;
		String jsonstring = Serializer.SerializeObject(json);
		Intent intent = new Intent(TeamVerifyActivity.this,ApplyJoinTeamDetailActivity.class);
		intent.putExtra("info", jsonstring);
		// The index makes a round trip through the detail screen, so onActivityResult can find the
		// same row again.
		intent.putExtra("pos", pos);
		startActivityForResult(intent,Constants.REQUESTCODE_FOR_APPLY_JOIN_TEAM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			if (requestCode==Constants.REQUESTCODE_FOR_APPLY_JOIN_TEAM) 
			{
				// "handle" carries the new status. The default -1 means no decision was returned,
				// and the row is left unchanged.
				int ret = data.getIntExtra("handle", -1);
				if(ret == -1) return;
				int pos = data.getIntExtra("pos", -1);
				if(pos == -1) return;
				// This guards against an index that lies beyond the list currently held.
				if(pos >= dataList.size()) return;
				JSON json = dataList.get(pos);
				// The status is overwritten locally without a refetch. The redraw then shows the
				// new label and grey styling, and the row stops opening details.
				json.addInt("status", ret);
				myVerifyAdapter.notifyDataSetChanged();
			}
			
			if (requestCode==Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) 
			{
				// "value" and "value1" are the two edited texts. Only the first is passed on to
				// setCheckMessage.
				String message = data.getStringExtra("value");
				String dismissmessage = data.getStringExtra("value1");
				updateCheckMessage(message,dismissmessage);
			}
		}
	}


	private void updateCheckMessage(final String message,final String dismissmessage)
	{
		popupWindow = UIHelper.ShowProssBarPop(TeamVerifyActivity.this, title,"正在更新留言...");
		Handler myHandler = new Handler(){
	           public void handleMessage(Message msg) {
	               if(popupWindow != null)
	               {
	               	popupWindow.dismiss();
	               	popupWindow = null;
	               }
	            
	               JSON json = (JSON)msg.obj;
	               if(json != null && StringUtils.IsNullOrEmpty(json.getString("error")))
	               {
	               	 UIHelper.ToastMessage(TeamVerifyActivity.this, "更新成功");
	               }
	               else
	               {
	            	   UIHelper.ToastMessage(TeamVerifyActivity.this, "更新失败");
	               }
	           }
	      };

	      new Thread(new Runnable() {
	          @Override
	          public void run() {
	          	// The update uses the team's tid, while loadTeamInfo reads by teamnumber.
	          	JSON result = MiniOAAPI.setCheckMessage(getUsersInfoUtil().getTeam().tid,message);
	          	Message msg = myHandler.obtainMessage();
	              msg.obj = result;
	              msg.sendToTarget();
	          }
		  }).start();
		
	}

	private void loadVerifyList() {
		Handler myHandler = new Handler(){
            @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
               // This runs on the main thread, so the adapter sees the new list as a whole.
               dataList = (List<JSON>)msg.obj;
               myVerifyAdapter.notifyDataSetChanged();
            }
       };
       
        new Thread(new Runnable() {
            @Override
            public void run() {
            	List<JSON> list = new ArrayList<JSON>();
            	JSON result = MiniOAAPI.GetJoinApplyList(getUsersInfoUtil().getTeam().tid,getUsersInfoUtil().getUserInfo().uid,-10);
            	// A null result, or a missing "list", falls through to an empty list. The handler
            	// therefore always receives a non-null list.
            	if(result != null) list = result.getList("list");
            	
            	if(list == null) list = new ArrayList<JSON>();
                Message msg = myHandler.obtainMessage();
                msg.obj = list;
                msg.sendToTarget();
            }
        }).start();
	} 
	
	@Override
	public void finish() {
		// The caller always gets RESULT_OK, including back navigation, whether or not any request
		// was handled.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	class VerifyAdapter extends BaseAdapter
	{
			@Override
		    public int getCount() {
		        return dataList.size();
		    }

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int id) {
				return id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. Every view below is set on each call, so a reused row never
				// shows a previous request's data.
				LinearLayout layout = (LinearLayout)convertView;
				if(layout == null)
				{
					layout = (LinearLayout)View.inflate(TeamVerifyActivity.this, R.layout.item_teamverify, null);
				}
				
				JSON json = dataList.get(position);
				CircleImageView face = (CircleImageView)layout.findViewById(R.id.userface);
				String key = json.getString("avatar");
				imageLoder.displayImage(key, face, options);
				
				((TextView)layout.findViewById(R.id.username)).setText(json.getString("applytruename"));
				Date applydate = DateUtil.parse(json.getString("applydate"));
				((TextView)layout.findViewById(R.id.date)).setText(DateUtil.formatDate2Chinese(applydate,true));
				
				TextView comment = ((TextView)layout.findViewById(R.id.comment));
				String msg = json.getString("msg");
				comment.setText(msg);
				// The comment line collapses when the applicant left no message.
				comment.setVisibility(StringUtils.IsNullOrEmpty(msg)?View.GONE:View.VISIBLE);
				
				TextView agree = ((TextView)layout.findViewById(R.id.agree));
				int status = json.getInt("status");
				agree.setText(getApplyState(status));
				// Only waiting requests get green text and the button background. All other
				// statuses get grey text on a fully transparent background.
				agree.setTextColor(Color.parseColor(status == Constants.APPLY_JOIN_TEAM_WAIT? "#55b342":"#bfbfbf" ));
				if(status == Constants.APPLY_JOIN_TEAM_WAIT)
				  agree.setBackgroundResource(R.drawable.grou_create_logo_btn);
				else
					agree.setBackgroundColor(Color.parseColor("#00ffffff"));
				// The row's data index is captured directly here. The list's own item click
				// subtracts one from its position instead.
				agree.setOnClickListener(new  MyVerifyOnClickListener(position));
				return layout;
			}
			
	}
	
	private String getApplyState(int status)
	{
		// This label is the fallback for any status not matched below, the waiting state among
		// them.
		String ret = "审核";
		switch(status)
		{
			case Constants.APPLY_JOIN_TEAM_AGREE:
				ret= "同意";
				break;
			case Constants.APPLY_JOIN_TEAM_UNAGREE:
				ret ="已拒绝";
				break;
			case Constants.APPLY_JOIN_TEAM_IGNORE:
				ret ="已忽略";
				break;
		}
		return ret;
	}
	
	/**
	 * Keeps the data index of the row whose status button it is attached to.
	 */
	private class MyVerifyOnClickListener implements View.OnClickListener {
		int pos;
		public MyVerifyOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			verifyApply(pos);
		}
	}
	
}
