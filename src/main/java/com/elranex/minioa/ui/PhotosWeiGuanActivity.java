/*
 * Shows a list of gallery images fetched from a remote service, lets the user pick one, and
 * returns that image's code to the caller as the string "[图库-code]" with type 2. iniData and
 * randomSearch start AsynLoadGalleryList, and the keyboard search action starts
 * AsynLoadGallerySearch. Each of these tasks posts JSON with a login cookie from getCookie, adds
 * entries without bitmaps to the adapter, then chains AsynLoadGallery. AsynLoadGallery downloads
 * each bitmap and fills it in by position. isBusy is set inside each fetch's background work and
 * cleared only when the chained bitmap pass ends, so taps in between are ignored. mExit makes late
 * callbacks do nothing once finish has run.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.widget.choosephotos.Constants;
import com.elranex.minioa.widget.choosephotos.ImageWeiGuanAdapter;
import com.elranex.minioa.widget.choosephotos.WeiGuanImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//微管图库，选择微管图片，并返回图片的标签code
public class PhotosWeiGuanActivity extends BaseActivity{
	
	private ListView galleryLV;
	/**
	 * Bitmap pass most recently chained by a list or search task; it stays null until the first
	 * such task finishes, which is why finish checks it.
	 */
	private AsynLoadGallery mAsynLoadGallery=null;
	/**
	 * Holds only the task started in iniData; list tasks started by randomSearch are not stored,
	 * so finish cancels just this first one.
	 */
	private AsynLoadGalleryList mAsynLoadGalleryList;
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from
	 * background work are handled on the UI thread, where the adapter may be changed.
	 */
	private final InternalHandler handler = new InternalHandler();
    /**
     * Message codes for handler: empty the list before new results arrive, or show the
     * nothing-found toast.
     */
    private final int CLEAR_LISTVIEW = 987;
    private final int SEARCH_ZERO = 988;
	private ImageWeiGuanAdapter mWeiguanAdapter;
	/**
	 * Value of the "type" extra put in the result intent by confirmChooseWeiguan.
	 */
	private final int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
	private EditText searchEt;
	private boolean isBusy= false;
	/**
	 * Credentials from the launching intent's "user" and "ps" extras, posted by getCookie when no
	 * cookie is cached.
	 */
	private String mUser="";
	private String mPs="";
	/**
	 * Set by finish; the handler and the progress and post-execute callbacks check it and leave
	 * the adapter alone once the activity is closing.
	 */
	private boolean mExit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_rokh_weiguan);
		setupViews();
		// iniData starts the first fetch, so the adapter created in setupViews must already exist.
		iniData();
	}
	private void setupViews() {
		searchEt=(EditText)findViewById(R.id.rokh_weiguan_search);
		galleryLV=(ListView) findViewById(R.id.rokh_gallery_wall);
		galleryLV.setCacheColorHint(Color.TRANSPARENT);
		searchEt.setOnEditorActionListener(new SearchETEditor());
		mWeiguanAdapter = new ImageWeiGuanAdapter(this);
		galleryLV.setAdapter(mWeiguanAdapter);
		searchEt.setPadding(10, 0, 10, 0);
	}
	//获取用户信息
	private void iniData(){
		 Intent intent = getIntent();
		 mUser= intent.getStringExtra("user");
		 mPs=intent.getStringExtra("ps");
		 mAsynLoadGalleryList=new AsynLoadGalleryList();
		 mAsynLoadGalleryList.execute();
	}
    class SearchETEditor implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action triggers a search; returning false lets the editor
			// still apply its default handling.
			if(actionId==EditorInfo.IME_ACTION_SEARCH){
				searchWeiguanPic(v);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(searchEt.getWindowToken(),0);   
			}
			return false;
		}

    }
    class SearchET implements View.OnTouchListener{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
				searchEt.setFocusable(true);   
			return false;
		}
    }
    /**
     * Fetches a fresh random set, but does nothing while an earlier fetch and its bitmap pass are
     * running.
     */
    public void randomSearch(View view){
    	if(isBusy)
    		return;
    	new AsynLoadGalleryList().execute();
    }
    public void searchWeiguanPic(View view){
    	String search=searchEt.getText().toString();
    	// An empty query is rejected with a toast before the busy check.
    	if(search.isEmpty()){
    		Toast.makeText(this, "搜索文字不能为空", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if(isBusy)
    		return;
    	new AsynLoadGallerySearch().execute(search);
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Set before cancelling so any callback already queued on the main thread sees it and
		// returns.
		mExit=true;
		// cancel(true) may interrupt the worker thread; a cancelled task skips onPostExecute, so
		// no bitmap pass is chained from it.
		mAsynLoadGalleryList.cancel(true);
		if(mAsynLoadGallery!=null)
			mAsynLoadGallery.cancel(true);
		super.finish();
		// Called after super.finish so the slide animation applies to this exit.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	if(mExit)
        		return;
            switch (msg.what) {
            	case SEARCH_ZERO:
            		 Toast.makeText(PhotosWeiGuanActivity.this, "没搜到啊！", Toast.LENGTH_SHORT).show();
            		break;
                case CLEAR_LISTVIEW:
                	// Runs on the UI thread; senders queue this before publishing any new item, so
                	// old entries are removed before new ones are added.
                	mWeiguanAdapter.clear();
                	mWeiguanAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        }
    }
	public void back(View view){
		finish();
	}
	public void confirmChooseWeiguan(View view){
		// getChooseIndex returns -1 while nothing is picked.
		if(mWeiguanAdapter.getChooseIndex()==-1){
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Wraps the chosen item's code; for example, code X7 gives "[图库-X7]".
		String path="[图库-"+((WeiGuanImage) mWeiguanAdapter.getItem(mWeiguanAdapter.getChooseIndex())).getCode()+"]";
		Intent intent = new Intent();
		intent.putExtra("type", SELECT_PIC_BY_WEIGUAN_PHOTO);
		intent.putExtra("path", path);
		setResult(RESULT_OK,intent);
		finish();
	}
	/**
	 * Gives each item its index in the adapter before adding it, so three items added to an empty
	 * adapter get 0, 1 and 2; updateWeiGuanItemImage later uses that index to find the row.
	 */
	private void addEmptyWeiGuanItemImage(WeiGuanImage... itemImages) {
		for (WeiGuanImage photoItemImage:itemImages) {
			photoItemImage.setPosition(mWeiguanAdapter.getCount());
			mWeiguanAdapter.addItem(photoItemImage);
		}
	}
	/**
	 * Puts a downloaded bitmap into the row at the item's stored position; the bitmap is null when
	 * the download or decode failed.
	 */
	private void updateWeiGuanItemImage(WeiGuanImage... itemImages) {
		for (WeiGuanImage photoItemImage : itemImages) {
			mWeiguanAdapter.updateBitmap(photoItemImage.getPosition(), photoItemImage.getBitmap(), photoItemImage.getCode());
		}
	}
	//获得微管游水图库的cookie
	public String getCookie(){
		// Returns the cookie cached by an earlier successful login instead of logging in again;
		// the cache is a static field, so it outlives this activity.
		if(Constants.WEIGUANGALLERYCOOKIE!=""){
			return Constants.WEIGUANGALLERYCOOKIE;
		}
		// Builds {"user":{"UserName":...,"Password":...}} as the login body.
		JSONObject userObj = new JSONObject();
		try {
			userObj.put("UserName", mUser);
			userObj.put("Password", mPs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("user", userObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(postObj.toString(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpPost request = new HttpPost("https://m.example/MiniOA/MiniOA.NewFun.Login.ajax/UserLogin");
			request.setEntity(entity);
			request.setHeader("X-ClientType","V5");
			request.setHeader("Content-Type", "application/json; charset=UTF-8");
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpResponse response;
			InputStream in=null;
			try {
				// Runs on the worker thread of whichever fetch task called getCookie.
				response = httpclient.execute(request);
				in = response.getEntity().getContent();// 获取返回的数据
				//解析返回数据
				BufferedReader reader1 = new BufferedReader(new InputStreamReader(
					in));
				String str1 = "";
				String resultStr = "";
				while ((str1 = reader1.readLine()) != null) {
					resultStr += str1;
				}
				
				// Each Set-Cookie header is kept up to its first ';', which drops its attributes:
				// "sid=abc; path=/" gives "sid=abc". A header without ';' throws here, and the
				// method then returns "".
				Header[] headers=response.getAllHeaders();
				List<String> cookie= new ArrayList<String>();
				for (Header header : headers) {
				    String name=header.getName();
				    String value=header.getValue();
				    if("Set-Cookie".equals(name)){
				        cookie.add(value.substring(0,value.indexOf(";")));
				    }
				}
				// No Set-Cookie header means no session; "" is returned and nothing is cached, so
				// the next call logs in again.
				if(cookie.size()==0)
					return "";
				String cookies="";
				// Joins the pairs as "a=1;b=2;" for use as the Cookie request header.
				for (String str : cookie) {
					cookies+=str+";";
				}
				Constants.WEIGUANGALLERYCOOKIE=cookies;
				return cookies;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if (in!= null)
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		// Reached after any exception, so the caller sends an empty Cookie header.
		return "";
	}
	//微管图片逐个异步加载图片
	class AsynLoadGallery extends AsyncTask<Object, WeiGuanImage, Object> {
        @Override
        protected Object doInBackground(Object... params) {
        	
        	// Walks the adapter's items in order, downloading one at a time and publishing each
        	// item as soon as its bitmap is set.
        	for(WeiGuanImage item:mWeiguanAdapter.getList()){
        		Bitmap bitmap=loadBitmapFromNet(item.getMUrl());
        		item.setBitmap(bitmap);
        		publishProgress(item);
        	}
            return null;
        }
        // 从网络下载图片
        public Bitmap loadBitmapFromNet(String urlString) {
        	// Items without a URL get a null bitmap without a network call.
        	if(urlString == null || urlString.length() == 0){
        		return null;
        	}
        	Bitmap bitmap = null;
        	try {
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection(); 
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				int length = conn.getContentLength();
				
				// The content length sizes the buffer when it is known; a length of -1 (unknown)
				// falls back to 512 bytes, and the stream grows as needed.
				ByteArrayOutputStream imgOut = new ByteArrayOutputStream(length > 0 ? length : 512);
				FileUtil.copy(is, imgOut);
				byte[] imgData = imgOut.toByteArray();
				// decodeByteArray returns null for data it can't decode, and that null is
				// published just like a failed download.
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				is.close();
			} catch (IOException e) {
				return null;
			}
    		return bitmap;
        }
        @Override
        protected void onProgressUpdate(WeiGuanImage... values) {
        	
        	super.onProgressUpdate(values);
        	// Progress can still arrive after finish; mExit keeps it from touching the adapter.
        	if(mExit)
        		return;
        	updateWeiGuanItemImage(values);
        	
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The only place isBusy is cleared, which ends the busy window begun by the list or
            // search task that chained this pass.
            isBusy=false;
        }
    }
	//微管图片获取json列表
	class AsynLoadGalleryList extends AsyncTask<Object, WeiGuanImage, Object> {
        @Override
        protected Object doInBackground(Object... params) {
        	// Set on the worker thread; it stays true until the chained AsynLoadGallery finishes.
        	isBusy=true;
    		JSONObject jsonParam = new JSONObject();
    		
    		try {
				jsonParam.put("showNumber", "2");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		
    		try {
    			HttpPost request = new HttpPost("https://m.example/MiniOA/MiniOA.NewFun.Gallery.ajax/Random");
    			
    			StringEntity entity = new StringEntity(jsonParam.toString());
    			request.setEntity(entity);
    			request.setHeader("X-ClientType","V5");
    			request.setHeader("Content-Type", "application/json; charset=UTF-8");
    			// getCookie runs here on the worker thread because it may send a login request.
    			request.setHeader("Cookie", getCookie());
    			HttpClient httpclient = new DefaultHttpClient();
    			
    			HttpResponse response;
    			InputStream in=null;
    			try {
    				response = httpclient.execute(request);
    				in = response.getEntity().getContent();// 获取返回的数据
    				//解析返回数据
    				BufferedReader reader1 = new BufferedReader(new InputStreamReader(
    					in));
    				String str1 = "";
    				String resultStr = "";
    				while ((str1 = reader1.readLine()) != null) {
    					resultStr += str1;
    				}
    				// If the body had no lines, resultStr is still the initial literal, and the
    				// task returns with the list left as it is.
    				if(resultStr == ""){
    					return null;
    				}
    				JSONArray jsonArray = new JSONObject(resultStr).getJSONArray("list");
					// The old list is cleared only when new items came back; the message is queued
					// before any publishProgress call, so the UI thread clears first.
					if(jsonArray.length()>0)
						handler.obtainMessage(CLEAR_LISTVIEW, "").sendToTarget();
    		       // Each entry needs an integer id and the strings words, sourcefile and code; a
    		       // missing or mistyped field throws and ends the loop, and items already
    		       // published stay in the list.
    		       for(int i=0; i<jsonArray.length(); i++){
    		    	   JSONObject imgMenu = (JSONObject) jsonArray.get(i);  
    		    	   int id = imgMenu.getInt("id");  
    		           String words = imgMenu.getString("words");  
    		           String uri = imgMenu.getString("sourcefile");
    		           String code = imgMenu.getString("code");
    		           WeiGuanImage item= new WeiGuanImage(uri, words, code, id);
    		           item.setBitmap(null);
    		           // Published without a bitmap so the row appears at once; AsynLoadGallery
    		           // fills in the image later.
    		           publishProgress(item);

    		       }
    		       
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			finally{
    				if (in!= null)
    					try {
    						in.close();
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    			}
    		} catch (Exception err) {
    			err.printStackTrace();
    		}
            return null;
        }

        @Override
        protected void onProgressUpdate(WeiGuanImage... values) {
        	
        	super.onProgressUpdate(values);
        	if(mExit)
        		return;
        	addEmptyWeiGuanItemImage(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(mExit)
        		return;
            // One refresh after all items are added, then the bitmap pass starts; it runs even if
            // the fetch failed, so isBusy still gets cleared.
            mWeiguanAdapter.notifyDataSetChanged();
            mAsynLoadGallery=new AsynLoadGallery();
            mAsynLoadGallery.execute();
        }
    }
	//微管图库给定条件，搜索图片
	class AsynLoadGallerySearch extends AsyncTask<String, WeiGuanImage, Object> {
        @Override
        protected Object doInBackground(String... params) {
        	// Same busy window as the random list: set here, cleared by the chained bitmap pass.
        	isBusy=true;
    		JSONObject jsonParam = new JSONObject();
    		
    		try {
				jsonParam.put("words", params[0]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		StringEntity entity = null;
			try {
				// The query is encoded as UTF-8 so non-ASCII search words reach the service
				// intact.
				entity = new StringEntity(jsonParam.toString(),HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		try {
    			HttpPost request = new HttpPost("https://m.example/MiniOA/MiniOA.NewFun.Gallery.ajax/getlist");
    			
    			request.setEntity(entity);
    			request.setHeader("X-ClientType","V5");
    			request.setHeader("Content-Type", "application/json; charset=UTF-8");
    			request.setHeader("Cookie", getCookie());
    			HttpClient httpclient = new DefaultHttpClient();
    			
    			HttpResponse response;
    			InputStream in=null;
    			try {
    				response = httpclient.execute(request);
    				in = response.getEntity().getContent();// 获取返回的数据
    				//解析返回数据
    				BufferedReader reader1 = new BufferedReader(new InputStreamReader(
    					in));
    				String str1 = "";
    				String resultStr = "";
    				while ((str1 = reader1.readLine()) != null) {
    					resultStr += str1;
    				}
    				// A body with no '{' can't be a JSON object, so it is reported as no result
    				// and the current list is kept.
    				if(resultStr == "" || resultStr.indexOf("{")==-1){
    					handler.obtainMessage(SEARCH_ZERO, "").sendToTarget();
    					return null;
    				}
    				JSONArray jsonArray = new JSONObject(resultStr).getJSONArray("list");
					// An empty list keeps the current items and shows the nothing-found toast
					// instead.
					if(jsonArray.length()>0)
						handler.obtainMessage(CLEAR_LISTVIEW, "").sendToTarget();
					else
						handler.obtainMessage(SEARCH_ZERO, "").sendToTarget();
    		       for(int i=0; i<jsonArray.length(); i++){
    		    	   JSONObject imgMenu = (JSONObject) jsonArray.get(i);  
    		    	   int id = imgMenu.getInt("id");  
    		           String words = imgMenu.getString("words");  
    		           String uri = imgMenu.getString("sourcefile");
    		           String code = imgMenu.getString("code");
    		           WeiGuanImage item= new WeiGuanImage(uri, words, code, id);
    		           item.setBitmap(null);
    		           publishProgress(item);

    		       }
    		       
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			finally{
    				if (in!= null)
    					try {
    						in.close();
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    			}
    		} catch (Exception err) {
    			err.printStackTrace();
    		}
            return null;
        }

        @Override
        protected void onProgressUpdate(WeiGuanImage... values) {
        	
        	super.onProgressUpdate(values);
        	// Skips adding items once finish has set mExit.
        	if(mExit)
        		return;
        	addEmptyWeiGuanItemImage(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(mExit)
        		return;
            // As with the random list, the bitmap pass runs even when nothing new was found; it
            // downloads the current items again and then clears isBusy.
            mWeiguanAdapter.notifyDataSetChanged();
            mAsynLoadGallery=new AsynLoadGallery();
            mAsynLoadGallery.execute();
        }
    }
}
