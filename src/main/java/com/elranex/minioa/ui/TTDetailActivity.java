/*
 * Shows one post and its comments in a single scrolling list. onCreate builds the views, then
 * loadDetail fetches on a background thread and hands results to a Handler created on the UI
 * thread. The post is sent first as LOAD_TT_DATA and fills a header view with the title, byline
 * and HTML body. Comments are fetched only when the post reports replies, and arrive as
 * LOAD_COMMENTS_DATA, which replaces the list the adapter reads. replycount is shared: the worker
 * writes it before posting, and the handler reads it to decide how to end the refresh.
 */
package com.elranex.minioa.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情及评论列表
 */
public class TTDetailActivity extends BaseActivity {

	/**
	 * Message codes that let the handler tell the post result from the comment result.
	 */
	private static final int LOAD_TT_DATA = 257;
	private static final int LOAD_COMMENTS_DATA = 258;
	private TTDetailHandle myHandle;
	private TTDetailAdapter ttDetailAdapter;
	
	private CustomListView mListView = null;
	
	private View lvHeader = null;
	private TextView mTitleTV = null;
	private TextView mSubTitlewTV = null;
	private TextView mCategoryTV = null;
	private WebView mWebView = null;
	private View mCutLine = null;
	private ProgressBar mProgressBar = null;
	private int sid = 0;
	private String category = "";
	private int replycount = 0;
	
	/**
	 * Starts empty so the adapter reports zero rows until comments arrive. It is then replaced as
	 * a whole, not appended to.
	 */
	private List<JSON> ttCommentList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tt_detail);

		initSystemBar(findViewById(R.id.view_header_mainlayout));

		iniView();
		// Must follow iniView, which creates the handler and reads sid that the fetch thread uses.
		loadDetail();
	}
	
	private void iniView(){
		
		mListView = (CustomListView)findViewById(R.id.mlistview);
				
		mCategoryTV = (TextView)findViewById(R.id.view_head_title);
		mProgressBar = (ProgressBar)findViewById(R.id.view_head_progressbar);
		// Inflated without a parent and added as the list header, so the post body scrolls
		// together with the comments.
		lvHeader = View.inflate(this, R.layout.item_tt_detail_content,null);
		mTitleTV = (TextView)lvHeader.findViewById(R.id.tt_title);
		mSubTitlewTV = (TextView)lvHeader.findViewById(R.id.tt_sub_title);
		mWebView = (WebView)lvHeader.findViewById(R.id.tt_web);
		mCutLine = lvHeader.findViewById(R.id.cut_line);
		
		mWebView.setWebViewClient(new TTWebViewClient());
		mWebView.getSettings().setLoadWithOverviewMode(true);//页面适应屏幕宽度
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);//显示缩放按钮
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		myHandle = new TTDetailHandle();
		ttDetailAdapter = new TTDetailAdapter();
		
		mListView.addHeaderView(lvHeader);
		mListView.setAdapter(ttDetailAdapter);
		sid = getIntent().getIntExtra("sid", 0);
		category = getIntent().getStringExtra("category");
		mCategoryTV.setText(category);

		// Stays visible until the WebView reports the page finished.
		mProgressBar.setVisibility(View.VISIBLE);
	
		addGestureExit();
	}
	
	private void loadDetail(){
		
			mListView.setCanRefresh(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// If the API call throws, obj keeps this empty JSON rather than null, so a
					// message is still sent.
					JSON obj = new JSON();
					Message msg = myHandle.obtainMessage();
					try{
						obj = MiniOAAPI.GetRwxOaPost(sid);
					}catch(Exception ex){
						
					}
					
					if(obj != null){
						// Written before the message is sent, so the handler sees the updated
						// count when it checks for replies.
						replycount = obj.getInt("replycount");
					}
					
					msg.obj = obj;
					msg.what = LOAD_TT_DATA;
					msg.sendToTarget();
					
					// With no replies no second message is sent. The LOAD_TT_DATA branch then ends
					// the refresh itself.
					if(replycount == 0)
						return;
					
					JSON commentsJSON = new JSON();
					Message cMessage = myHandle.obtainMessage();
					try{
						commentsJSON = MiniOAAPI.GetRwxOaPostComments(sid, 1, 1000);
					}catch(Exception ex){
						
					}
					
					cMessage.obj = commentsJSON;
					cMessage.what = LOAD_COMMENTS_DATA;
					cMessage.sendToTarget();
					
				}
			}).start();
	}
	
	/**
	 * Repeats the whole post and comment fetch when a refresh is requested.
	 */
	class OnRefreshListener implements CustomListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			loadDetail();
		}
	}
	
	private class TTWebViewClient extends WebViewClient{

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads followed links in this same WebView, and returning true stops the system from
			// handling the URL elsewhere.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}		
	}
	
	/**
	 * Created in iniView on the UI thread, so handleMessage runs where views may be changed.
	 */
	private class TTDetailHandle extends Handler{
		 @Override
		public void handleMessage(Message msg) {
			 
			 JSON tempObj = (JSON) msg.obj;
			 
			 switch(msg.what)
			 {
			 	case LOAD_TT_DATA:
			 		
			 		// When there are no replies, this is the last message, so the refresh is
			 		// completed here. Otherwise the cut line is shown and completion waits for the
			 		// comments.
			 		if(replycount == 0){
			 			mCutLine.setVisibility(View.GONE);
			 			mListView.onRefreshComplete();
			 		}else
			 			mCutLine.setVisibility(View.VISIBLE);
			 		
			 		if(tempObj == null){
			 			return;
			 		}
			 		
			 		// The date goes through three steps: the UTC string is parsed, then formatted,
			 		// then turned into the Chinese display form.
			 		String _date = tempObj.getString("adddate");
					_date = DateUtil.formatDate(DateUtil.formatUtcDate(_date));
			 		
					_date = DateUtil.formatDate2Chinese(_date, true);
			 	
			 		String _title = tempObj.getString("title");
			 		String _subTitle = _date + " " + tempObj.getString("author");
			 		String _content = tempObj.getString("content");
			 		mTitleTV.setText(_title);
			 		mSubTitlewTV.setText(_subTitle);
			 		// The body is raw HTML rendered with no base URL.
			 		mWebView.loadDataWithBaseURL(null, _content, "text/html", "utf-8", null);

			 		break;
			 		
			 	case LOAD_COMMENTS_DATA:
			 		// Called before the null check so a failed comment load still ends the
			 		// refresh.
			 		mListView.onRefreshComplete();
			 		if(tempObj == null)
			 			return;
			 		
					ttCommentList = tempObj.getList("comments");
					ttDetailAdapter.notifyDataSetChanged();
			 		
			 	  break;
			 }
			 
		 }
	}
	
	class TTDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ttCommentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup container) {
	        try{
	        	ListItemView listItemView;
	            // A recycled row keeps its child views in the tag, so they are looked up only when
	            // a row is first inflated.
	            if(v != null)
	            	listItemView = (ListItemView)v.getTag();
	            else{
	            	v = (LinearLayout)LayoutInflater.from(TTDetailActivity.this).inflate(R.layout.item_tt_detail_comment, null);
	                listItemView = new ListItemView();
	                listItemView.content = (TextView)v.findViewById(R.id.comment_content);
	                listItemView.name = (TextView) v.findViewById(R.id.comment_username);
	                listItemView.date = (TextView)v.findViewById(R.id.comment_date);
	                v.setTag(listItemView);
	            }

				JSON tempObj = ttCommentList.get(position);
				String _date = tempObj.getString("adddate");
				_date = DateUtil.formatDate(DateUtil.formatUtcDate(_date));
				_date = DateUtil.formatDate2Chinese(_date, true);

				// Comment text is HTML, rendered without an image getter or tag handler.
				listItemView.content.setText(Html.fromHtml(tempObj.getString("content"), null, null));
	            listItemView.name.setText(tempObj.getString("author"));
	            listItemView.date.setText(_date);

	        }catch(Exception ex){
	        	
	        }
	        
	        return v;
		}
		
		class ListItemView{
			public TextView content;
			public TextView name;
			public TextView date;
		}
	}
}
