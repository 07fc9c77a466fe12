/*
 * Receives content shared from other apps and places it in the post screen inherited from
 * PostActivity. onCreate prepares the image loader, then, only when loginSuc was set by
 * getIniData, copies the incoming intent's text and images into the editor and the thumbnail
 * strip. Long shared links are shortened on a worker thread and handed back through a Handler,
 * with a progress popup shown meanwhile. Team data goes into mTeamList, which TeamListAdapter
 * renders as the spinner rows. On resume, a user without a uid is told to log in and the screen
 * closes.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ShareActivity extends PostActivity{
	private String Tag = "share";
	private boolean loginSuc = false;
	private List<JSON> mTeamList = new ArrayList<JSON>();
	private TeamListAdapter adaper;
	private Spinner teamSpinner;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iniView();
		// loginSuc only becomes true inside getIniData, so when that step has not succeeded by
		// now, no shared data is read.
		if (!loginSuc) return;
		setShareData();
		login();
	}

	private void iniView() {
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = UIHelper.getTeamLogoOption();
		textViewTitle.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Runs on a new thread: a public team (ispublicteam 1) is entered directly, and any other team
	 * is looked up for the current user's uid. A non-null reply puts its mid into parmJson and
	 * rebuilds parm with category 4; a null reply leaves both unchanged.
	 */
	private void changeTeam(final JSON team) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int ispublicteam = team.getInt("ispublicteam");
				int teamid = team.getInt("tid");
				JSON json = null;
				if (ispublicteam == 1)
				{
					json = MiniOAAPI.Team_Enter_Public_WeiBoTeam(teamid);
				}
				else
				{
					json = MiniOAAPI.getMemberTeamInfo(teamid, getUsersInfoUtil().getUserInfo().uid);
				}
				
				if (json != null) {
					int mid = (json.getInt("mid"));
					parmJson.addString("mid", mid + "");
					parm = "{goActivity:'PostActivity',category:'4',mid:'" + mid + "' }";
				}
			}
		});
		thread.start();
	}

	private void iniTeamList() {
		// Rows with applyid above zero and rows whose tid is in SPECIAL_TEAM_ID are dropped. The
		// rest are appended to mTeamList, and the first row whose mid matches parmJson's mid
		// becomes the spinner selection.
		JSON json = MiniOAAPI.GetOwnTeamList(this, true);
		if (json == null)
			return;
		List<JSON> list = json.getList("teams");
		List<JSON> mList = new ArrayList<JSON>();
		for (int i = 0; i < list.size(); i++) {
			int applyid = list.get(i).getInt("applyid");
			/* 排除申请队伍 */
			if (applyid > 0)
				continue;
			else
			{/* 排除特殊的队伍 */
				int tid = list.get(i).getInt("tid");
				if (Constants.SPECIAL_TEAM_ID.indexOf(tid)<0) 
					mList.add(list.get(i));
			}
		}
		mTeamList.addAll(mList);
		adaper.notifyDataSetChanged();
		for (int i = 0; i < mTeamList.size(); i++)
		{
			int mid = mTeamList.get(i).getInt("mid");
			if (parmJson != null && mid == parmJson.getInt("mid"))
			{
				teamSpinner.setSelection(i);
				break;
			}
		}
	}

	@Override
	protected boolean getIniData() {
		loginSuc = false;
		parm = "{goActivity:'PostActivity',category:'10'}";
		// The first line of getIniData sets loginSuc to false, so it stays false on every path
		// that returns false.
		parmJson = Serializer.DeserializeObject(parm);
		if (parm == null)
			return false;
		loginSuc = true;
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user  = getUsersInfoUtil().getUserInfo();
		// A user with a non-zero uid stays on the screen; otherwise the tip appears after 500 ms,
		// and closing it finishes the activity.
		if (user!=null && user.uid!=0) return;
		textViewTitle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String appName = getResources().getString(R.string.app_name);
				GraspAlertDialog dialog = new GraspAlertDialog(ShareActivity.this);
				dialog.showTipDialog("提示", "请登录"+appName+"后使用", "知道了", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						ShareActivity.this.finish();
					}
				});
			}
		}, 500);
	}
	
	private void setShareData() {
		Intent intent = getIntent();
		// The list is cleared first, so the thumbnails show only this intent's images. The text is
		// handled before the images.
		list.clear();
		handleSendText(intent);
		handleSendImage(intent);
		handleSendMultipleImages(intent);
		loadImage(list); //加载图片
	}
	
	/**
	 * Subject of the shared intent. It is placed in front of the text and of the shortened link,
	 * joined by a space and a newline.
	 */
	private String sharedTitle = "";
	private void handleSendText(Intent intent) {
		final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		
		if (sharedText == null) { 
			if (sharedTitle!=null) {
				mPostEditText.setText(sharedTitle);
			}
			return;
		}
		// Lowercasing only affects the http check; the original sharedText is what goes into the
		// editor.
		String str = sharedText.toLowerCase();
		if( !str.startsWith("http")) { //不是网址，直接用
			String text = sharedTitle != null ? (sharedTitle + " \n") : "";
			mPostEditText.setText( text + sharedText);
			return;
		}
		if (str.getBytes().length - str.length() != 0) { //含非ASCII字符，直接用
			String text = sharedTitle != null ? (sharedTitle + " \n") : "";
			mPostEditText.setText(text + sharedText);
			return;
		} 
		//短地址
		final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	shortNetAddress(sharedText);
		    }
		};
 		 
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		        Message message = new Message();
		        handler.sendMessage(message);
		    }
		};
		timer.schedule(task,500); //500毫秒后执行
	}

	private List<String> list = new ArrayList<String>();
	/**
	 * A missing extras bundle, or an EXTRA_STREAM that is a list and fails the Uri cast, throws
	 * inside the try block. The empty catch swallows it, so nothing is added.
	 */
	private void handleSendImage(Intent intent) {
		Bundle extras = intent.getExtras();
		try {
			Uri uri = (Uri)extras.get(Intent.EXTRA_STREAM);
			if (uri != null) {
				String path = getPath(uri);
				//path为空时用uri.getPath()
				path = StringUtils.IsNullOrEmpty(path) ? uri.getPath() : path;
				list.add(path);
			}
		}
		catch (Exception ex) {
		}
	}
	
	private void handleSendMultipleImages(Intent intent) {
		try {
			// An EXTRA_STREAM holding a single Uri gives no list here, so each shared URI reaches
			// list through only one of the two handlers.
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		    if (uris != null) {
		        for (Uri uri: uris) {
					if (uri != null) {
						String path = getPath(uri);
						//path为空时用uri.getPath()
						path = StringUtils.IsNullOrEmpty(path) ? uri.getPath() : path;
						list.add(path);
					}
				}
		    }
		}
		catch (Exception ex) {
		}
	}

	private void loadImage(List<String> list) {
		// When nothing was shared, the image area stays as it was. Otherwise earlier thumbnails
		// are removed before fillImage adds the new ones.
		if (list.size() == 0) return;

		imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
		imgSelectLinearLayout.removeAllViews();
		fillImage(list);
	}
	
	/**
	 * Reads the media DATA column for the URI and returns "" on a null cursor or any exception.
	 * The callers then fall back to uri.getPath().
	 */
	private String getPath(Uri uri){
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);

			if (actualimagecursor == null) {
				return "";
			}
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The return value of moveToFirst is ignored, so an empty cursor makes getString throw;
			// the catch below then gives an empty path.
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			return img_path;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The progress popup for link shortening. The result handler dismisses it and sets it back to
	 * null.
	 */
	private PopupWindow pop = null;
	/** 
	 * 为短连接接口传参，在线转换成短地址
	 */
	private void shortNetAddress(final String url){
		pop = createProgreaaBarPop(this, mPostEditText);
		final Handler myhandler = new Handler()
		{
		   @Override
		   public void handleMessage(Message msg)
		   {  
			   String text = (String)msg.obj;
			   text = !StringUtils.IsNullOrEmpty(sharedTitle) ? (sharedTitle + " \n" + text) : text;
			   mPostEditText.setText(  text  + " "); //在后面加个空格
				if (pop!= null)
				{
					pop.dismiss();
					pop = null;
				}
		   };
		 };
		 
		new Thread(new Runnable() {
			 
			public void run() {
				String tinyurl = url;
				if (url.length() < 20) //短地址，直接使用
				{
					Message message = myhandler.obtainMessage();
					message.obj = tinyurl;
					message.sendToTarget(); 
					return;
				}
				 try {
					 HttpPost httpPost = new HttpPost("http://dwz.cn/create.php"); 
					    List<NameValuePair> params = new ArrayList<NameValuePair>();

					    params.add(new BasicNameValuePair("url",url));
					    HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					    httpPost.setEntity(httpentity);

					     DefaultHttpClient httpclient = new DefaultHttpClient();
					     HttpResponse httpResponse = httpclient.execute(httpPost);
					     int responseCode = httpResponse.getStatusLine().getStatusCode();
					     if(responseCode== HttpStatus.SC_OK){//请求成功响应代码200
					      String rspString = EntityUtils.toString(httpResponse.getEntity());
					      JSON json = Serializer.DeserializeObject(rspString);
					      if (json!=null && json.getInt("status") == 0) //成功
					    	  tinyurl = json.getString("tinyurl"); //短地址
					     }
			   } catch(Exception e) {  
			     // getMessage() may be null, so it is converted with String.valueOf before logging.
			     Log.i(Tag,String.valueOf(e.getMessage()));
			   }
			  //send message to handler
				Message message = myhandler.obtainMessage(); 
				message.obj = tinyurl;
				message.sendToTarget();  
			}
		}).start();
	}
	
	/**
	 * Passing true to the PopupWindow constructor makes the popup focusable. It is centered over
	 * parent and stays open until the caller dismisses it.
	 */
	private PopupWindow createProgreaaBarPop(Context context, View parent) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_progressbar, null, false);
		view.setBackgroundResource(R.drawable.corners_menu_bg_white); 
		TextView textView = (TextView)view.findViewById(R.id.textview);
		textView.setText("正在处理,请稍等...");

		PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.popupwindow_fade);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		return popupWindow;
	}

	@Override
	protected int getContentViewRes() {
		// The share screen uses the same layout as the post screen.
		return R.layout.activity_post;
	}
	
	private class TeamListAdapter extends BaseAdapter {
		public TeamListAdapter(){
		}
				
		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTeamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item id. Rows are read from mTeamList, so it must be
			// changed before notifyDataSetChanged is called.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
			{
			  // A recycled convertView is reused, and its name and logo are overwritten for the
			  // new position.
			  convertView = LayoutInflater.from(ShareActivity.this).inflate(R.layout.share_teasm_item, null);
			}
			TextView titleView = (TextView)convertView.findViewById(R.id.groupTextView);
			titleView.setText(mTeamList.get(position).getString("teamname"));
		
			ImageView logoView = (ImageView)convertView.findViewById(R.id.groupImageView);
			imageLoader.displayImage(mTeamList.get(position).getString("logo"),logoView,options);
			return convertView;
		}
		
	}
	
	private  void login()
	{
	}
	
}
