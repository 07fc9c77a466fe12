/*
 * Shows a full-screen, swipeable set of images whose URLs arrive in the intent as a
 * comma-separated "pic" string, opening on the entry equal to "select". Pages share a ring of
 * three reusable view holders, chosen by position modulo MAX_VIEW_COUNT. showImage downloads each
 * file with Glide into a subsampling view, and falls back to showImage_old, which uses ImageLoader
 * and may show a cached small preview first. When a positive "sid" is given, a background request
 * appends more URLs and refreshes the adapter. The save and share buttons act on the current page,
 * using Glide's disk cache file when one exists and downloading otherwise.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.EmptySignature;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ShareTool;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CViewPager;
import com.elranex.minioa.widget.imgscroll.PhotoView;
import com.elranex.minioa.widget.imgscroll.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Needs the "pic" extra; without it initData finishes the activity before any view is looked up.
 */
public class ImageActivity extends BaseActivity {
	
	private Context mContext;//上下文引用
	ImageView view_header_back_1;	//头部返回
	private ImageButton shareButton; //分享按钮
	private ImageButton imageButton; //保存按钮
	/**
	 * Has exactly MAX_VIEW_COUNT slots, null until createView inflates them; positions 0, 3 and 6
	 * all share slot 0.
	 */
	private List<PhotoViewHolder> mPhotoViewHolders;//当前显示的图片view holder集合
	
	private CViewPager mViewPager; //大图浏览view
	private TextView pageText;  //底部显示数量
	
	/**
	 * Read from the "tackbtnvisible" extra, default true; it sets the visibility of both the save
	 * button and the page counter.
	 */
	protected boolean mTackBtnVisible = true; //用于判断隐藏保存按钮
	private List<Bitmap> imgList;
	private List<String> img_urls;
	private int selectIndex;
	
	protected ImageLoader mImageLoader;
	
	 /**
     * 无法下载失败的显示图片。
     */
    protected DisplayImageOptions mOptions;
    
    protected DisplayImageOptions mOptionsNoneFailPic;
    
    /**
     * 初始加载的小图
     */
    protected DisplayImageOptions mOptionsLoadSmallPic;
	
    
    private ImageView mRotateBtn; //旋转按钮
    
    private Matrix mMatrix; //需求用到，保持保存图片进行一个旋转
    
    /**
     * Indexed by slot, not by position, and starts as nulls; rotatePhotoView returns early for a
     * null slot.
     */
    private List<Bitmap> mTmpBitmapList; //同样保存当前图片 进行保存
    private Bitmap mTmpBitmap;//同上
    
    /**
     * These values are stored in each listener's type field; only LOADING_FAILED lets a tap start
     * a reload.
     */
    private final int LOADING_STARTED = 0;
    private final int LOADING_FAILED = 1;
    private final int LOADING_COMPLETE = 2;
    private final int LOADING_CANCELLED = 3;
    
    private int mAccelerometerRotation = 0;
    
    /**
     * Because pages map to slots by modulo, a page reuses the holder of the page three positions
     * away.
     */
    private int MAX_VIEW_COUNT = 3; //最大view 用于缓存
    
    /**
     * Taken from the "sid" extra; getLinkImage sends its request only when this is positive.
     */
    private int mSid = 0;
    
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_img_watch);
        initData();
        // initData may already have called finish(), and then the lists initView fills were never
        // created, so setup stops here.
        if(isFinishing()){
        	return;
        }
        initView();
        getLinkImage();
    }  
	
	private void initData(){
		mContext = this;
		

		mMatrix = new Matrix();
		
		mImageLoader = UIHelper.getImageLoader(mContext);
		mOptions = UIHelper.getPhotoImageOption();
		mOptionsNoneFailPic = UIHelper.getPhotoImageOptionNoneFailPic();
		mOptionsLoadSmallPic = UIHelper.getPhotoImageOptionLoadSmallPic();
		
		Intent intent = getIntent();
		mSid = intent.getIntExtra("sid", 0);
		mTackBtnVisible = intent.getBooleanExtra("tackbtnvisible",true);
		if(intent==null||intent.getStringExtra("pic")==null){
			finish();
			return;
		}
		//解析传递过来的图片信息
		String pic = intent.getStringExtra("pic");
		// The split keeps empty tokens between commas, and the filter below drops empty, "null"
		// and "undefined" ones, so "a,,null,b" yields [a, b].
		String[] pics = pic.split(",");
		String select = intent.getStringExtra("select");
		mTmpBitmapList = new ArrayList<Bitmap>();
		imgList = new ArrayList<Bitmap>();
		img_urls = new ArrayList<String>();
		mPhotoViewHolders = new ArrayList<PhotoViewHolder>();
		
		for(int i = 0 ; i < pics.length ; i ++){
			if(pics[i] != null && !pics[i].equals("") && !pics[i].equals("null") &&!pics[i].equals("undefined")){
				img_urls.add(pics[i]);
			}
		}
		// The first match wins when URLs repeat; selectIndex stays 0 if select is absent or
		// matches nothing.
		for(int i = 0 ; i < img_urls.size(); i ++){
			System.out.println(img_urls.get(i));
			if(img_urls.get(i).equals(select)){
				selectIndex = i;
				break;
			}
		}
		
	}
	
	private void initView(){
		mViewPager = (CViewPager)findViewById(R.id.cvp_photo);
		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new OnClickback());
		
		pageText = (TextView) findViewById(R.id.pageText);
		pageText.getBackground().setAlpha(100);
		pageText.setVisibility(mTackBtnVisible ? View.VISIBLE : View.GONE);
		
		mRotateBtn = (ImageView)findViewById(R.id.btn_rotate);
		
		imageButton = (ImageButton) findViewById(R.id.imageButton);
		imageButton.setOnClickListener(new ImageButtonOnClickListener());
		
		if(FuncUtil.isWgAPP())
		{
			shareButton = (ImageButton) findViewById(R.id.shareButton);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new ShareImageButtonOnClickListener());
		}
		
		// Fills the three slots with nulls so the get and set calls by slot index in createView
		// and rotatePhotoView stay in range.
		for(int i=0;i<MAX_VIEW_COUNT;i++){
			imgList.add(null);
			mTmpBitmapList.add(null);
			mPhotoViewHolders.add(null);
		}
		
		// The adapter is set before setCurrentItem so the jump has pages to land on; the counter
		// is 1-based, so selectIndex 2 of 5 images shows "3 / 5".
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setCurrentItem(selectIndex);
		pageText.setText(""+(selectIndex+1)+" / "+img_urls.size());
		imageButton.setVisibility(mTackBtnVisible ? View.VISIBLE : View.GONE);
		
		mRotateBtn.setOnClickListener(new OnClickRotateListener());
	}
	
	/**
	 * run builds the result; onSuccess receives it and adds the new URLs as pages after the ones
	 * from the intent.
	 */
	private void getLinkImage()
	{
		if(mSid<=0)
		{
			return;
		}
		final String noneNetErr = getResources().getString(R.string.network_not_connected);
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				JSON json =  MiniOAAPI.getLinkImage(mSid);
				OAHttpTaskParam param = new OAHttpTaskParam();
				
				String msg = noneNetErr;
				// msg takes the response's "error" value inside the condition, so success needs a
				// non-null response with an empty error; a null response keeps the network
				// message.
				if(null!=json && StringUtils.IsNullOrEmpty(msg=json.getString("error")))
				{
					String images = json.getString("images");
					ArrayList<String> imgUrlArrayList = new ArrayList<String>();
					if(!StringUtils.IsNullOrEmpty(images))
					{
						ArrayList<String> images_1 = StringUtils.parseStringBySignToList(images, ",");
						for(int i=0;i<images_1.size();i++)
						{
							String imgUrl = null;
							// Each returned name gets the FuncUtil.getImageYunPath() prefix; names
							// whose full URL is already in img_urls are skipped, so an image
							// passed in "pic" is not shown twice.
							imgUrl = FuncUtil.getImageYunPath()+images_1.get(i);
							
							if(!img_urls.contains(imgUrl))
							{
								imgUrlArrayList.add(imgUrl);
							}
						}
					}
					
					param.obj = imgUrlArrayList;
					
				}else
				{
					param.error = msg;
					param.code = OnOAHttpTaskListener.STATE_ERROR;
				}
				
				param.data = json;
				
				return param;
			}
		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener(){

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				
				ArrayList<String> imgUrlArrayList = (ArrayList<String>)param.obj;
				// getCount reads img_urls directly, so the notify call is what lets the pager see
				// the appended pages.
				img_urls.addAll(imgUrlArrayList);
				mViewPager.getAdapter().notifyDataSetChanged();
			}
			
		}).exec();
	}
	
	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
    /**
     * Maps a page position to its holder slot; position 7 with three slots gives slot 1.
     */
    private int getIndex(int position){
    	return position % MAX_VIEW_COUNT;
    }
    
    private boolean exists(String path){
    	File f = new File(path);
		return f.exists();
    }
    
    /**
     * Fallback renderer using ImageLoader in the PhotoView. It shows the "!300" small cache file
     * first only when that file exists and the full image's cache file does not; otherwise it
     * loads the full URL directly.
     */
    private void showImage_old(int position){
    	PhotoView photoView_old = mPhotoViewHolders.get(getIndex(position)).photoView_old;
    	photoView_old.setVisibility(View.VISIBLE);
    	photoView_old.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	photoView_old.setOnViewTapListener(mOnViewTapListener);
		String url = img_urls.get(position);
		String cacheName = FuncUtil.getImageCacheFullPathName(url+"!300");
		if(!exists(FuncUtil.getImageCacheFullPathName(url)) && exists(cacheName)){
			showSmallLocalImage(photoView_old,cacheName,position);
		}
		else{
			mImageLoader.displayImage(
    				parseLoadUrl(url),
    				photoView_old,
    				mOptions,
    				new PhotoImageLoadingListener(position,0));
		}
		
		if(FuncUtil.isWgAPP())
		{
			photoView_old.setOnLongClickListener(new OnImageLongClickListener(position));
		}
    }
    
    /**
     * The holder for this slot must already exist; instantiateItem calls createView first. Glide
     * downloads the file and hands it to GlideLoadingListener, and the legacy view is hidden
     * meanwhile.
     */
    private void showImage(int position){
    	com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView photoView = mPhotoViewHolders.get(getIndex(position)).photoView;
        mPhotoViewHolders.get(getIndex(position)).photoView_old.setVisibility(View.GONE);
        photoView.setOnClickListener(view-> {ImageActivity.this.finish();});
    	String url = img_urls.get(position);
    	Glide.with(getContext())
	    .load(url)
	    .downloadOnly(new GlideLoadingListener(position,0));
    }

	/**
	 * 获得Glide的缓存文件
     */
	private File getGlideCacheFile(String imgurl){
		// Opens a disk cache over Glide's photo cache folder, capped at 250 MB, and looks the URL
		// up under an OriginalKey with an empty signature; the result may be null on a miss, so
		// callers also check exists().
		File cacheDir = Glide.getPhotoCacheDir(getContext());
		// 最大250M
		DiskCache wrapperCache = DiskLruCacheWrapper.get(cacheDir, 1024 * 1024 * 250);
		// 原始图片
		Key key = new OriginalKey(imgurl, EmptySignature.obtain());
		return wrapperCache.get(key);
	}

	//分享图片
	private void shareImage(View v,int pos){
		// A cache hit opens the share popup at once; otherwise the file is downloaded first, with
		// the current slot's progress bar shown during the download.
		String url = img_urls.get(pos);
		File cacheFile = getGlideCacheFile(url);
		if(cacheFile!=null && cacheFile.exists()){
			new ShareTool(this,cacheFile.getAbsolutePath(),v).showPop();
		}
		else{
			final View view = v;
			final int position = pos;
			Glide.with(getContext())
					.load(url)
					.downloadOnly(new SimpleTarget<File>() {
						private View getLoadingView(){
							return mPhotoViewHolders.get(getIndex(position)).progressBar;
						}
						@Override
						public void onLoadStarted(Drawable placeholder) {
							getLoadingView().setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							getLoadingView().setVisibility(View.GONE);
							UIHelper.ToastMessage(getContext(),"分享失败",4000);
						}
						@Override
						public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
							new ShareTool(ImageActivity.this,resource.getAbsolutePath(),view).showPop();
						}
					});
		}
	}
    
    /**
     * 把url转化成可读的url
     * @param url
     * @return
     */
    private String parseLoadUrl(String url){
    	if(url.indexOf("http://")==0 || url.indexOf("https://")==0){
    		return url;
    	}
    	else if(url.indexOf("file://")==0){
    		return url;
    	}
    	else{
    		return "file://" + url;
    	}
    }
    
    /**
     * 显示本地小图
     * @param photoView
     * @param url
     * @param position
     */
    private void showSmallLocalImage(PhotoView photoView,String url,final int position){
    
    	// Loads the small preview, then always goes on to the full image through showBigImage,
    	// whatever happened to the preview.
    	mImageLoader.displayImage(
    			parseLoadUrl(url),
    				photoView,
    				mOptionsLoadSmallPic,
    				new ImageLoadingListener(){

    					@Override
    					public void onLoadingStarted(String imageUri, View view) {
    						PhotoViewHolder holder = mPhotoViewHolders.get(getIndex(position));
    						holder.progressBar.setVisibility(View.VISIBLE);
    					}

    					@Override
    					public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
    						showBigImage(false);
    					}

    					@Override
    					public void onLoadingComplete(String imageUri, View view,
    							Bitmap loadedImage) {
    						PhotoView photoView = (PhotoView)view;
    						
    						int imageWidth = loadedImage.getWidth();
    	        			int imageHeight = loadedImage.getHeight();
    	        			
    	        			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    						showBigImage(true);
    					}

    					@Override
    					public void onLoadingCancelled(String imageUri, View view) {
    						showBigImage(false);
    					}
    					
    					// A shown preview switches the options and passes state 1, so
    					// PhotoImageLoadingListener.reload leaves zoom on after a failed full
    					// load; state 0 turns it off.
    					private void showBigImage(boolean isOKSmallPic){
    						String url = img_urls.get(position);
    						mImageLoader.displayImage(
    								 parseLoadUrl(url),
    				    				 photoView,
    				    				 isOKSmallPic ? mOptionsNoneFailPic : mOptions,
    				    				 new PhotoImageLoadingListener(position,isOKSmallPic ? 1 : 0));
    					}
    				}
    		);
    }
       
    
    /**
     * A single tap on a legacy image view closes the viewer.
     */
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	};
	
	/**
	 * 防止来回滑动  保存状态
	 */
	private HashMap<String,Integer> mDownLoadSatet = new HashMap<String,Integer>();
	/**
	 * Returns false with a toast when the URL is recorded with state 1 (saving) or 0 (saved); an
	 * absent URL or any other value returns true.
	 */
	private boolean getIsDownLoad(String url){
		if(mDownLoadSatet.containsKey(url)){
			String msg = "";
			int state = mDownLoadSatet.get(url);
			if(state == 1){
				msg = "保存中...";
			}
			else if(state == 0){
				msg = "已保存";
			}
			if(!msg.isEmpty()){
				UIHelper.ToastMessage(ImageActivity.this,msg);
				return false;
			}
		}
		return true;
	}
	
	/**
     * 保存图片
     * @param position
     */
	private void saveImage(int position) {
		final String url = img_urls.get(position);
		// The extension is taken from the last '.' in the last path segment, ignoring any query or
		// fragment. A url with no such dot gets ".jpg".
		String urlPath = url.split("[?#]")[0];
		int point = urlPath.lastIndexOf(".");
		String lastName = ".jpg";
		if(point > urlPath.lastIndexOf("/")){
			lastName = urlPath.substring(point);
		}

		String root_path = getResources().getString(R.string.app_name);
		// Files go to the public Downloads folder under a subfolder named after the app; mkdir
		// creates only that last level.
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String savePath = path.getPath()+"/"+root_path;

		File saveDir = new File(savePath);
		// 判断文件目录是否存在
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}

		// The name depends only on the URL, so saving the same image again finds the existing file
		// and just reports its path.
		final String imageName = FuncUtil.getImageCacheName(url) + lastName;
		final File imageFile = new File(saveDir, imageName);
		if(imageFile.exists()){
			Toast.makeText(mContext, "已保存到：" + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
			return;
		}

		File cacheFile = getGlideCacheFile(url);
		if(cacheFile!=null && cacheFile.exists()){
			// The Glide cache file is moved into the downloads folder when possible, otherwise it
			// is copied there.
			if(!moveFile(cacheFile, imageFile)){
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mContext, "已保存到：" + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

			// The media scanner broadcast makes the new file visible to gallery apps.
			Uri localUri = Uri.fromFile(imageFile);
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
			return;
		}
		
		// On a cache miss Glide downloads the file and it is then moved into place, with the same
		// toasts and scan as the cached path.
		Glide.with(getContext())
				.load(url)
				.downloadOnly(new SimpleTarget<File>() {
					private View getLoadingView(){
						return mPhotoViewHolders.get(getIndex(position)).progressBar;
					}
					@Override
					public void onLoadStarted(Drawable placeholder) {
						getLoadingView().setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						getLoadingView().setVisibility(View.GONE);
						Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
						boolean saved = moveFile(resource, imageFile);
						getLoadingView().setVisibility(View.GONE);
						if(!saved){
							Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(mContext, "已保存到：" + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

						Uri localUri = Uri.fromFile(imageFile);
						getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
					}
				});
	}
	
	/**
	 * Tries a plain rename first, which can fail between storage volumes, and then copies. After a
	 * copy the source file remains, and a failed copy deletes the partial destination.
	 */
	private boolean moveFile(File src, File dst){
		if(src.renameTo(dst)){
			return true;
		}
		boolean ok = false;
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			FileUtil.copy(in, out);
			// Closing inside the try counts a failed flush as a failure; nulling out stops the
			// finally block closing it a second time.
			out.close();
			out = null;
			ok = true;
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{ if(in != null) in.close(); }catch(IOException e){}
			try{ if(out != null) out.close(); }catch(IOException e){}
		}
		if(!ok){
			dst.delete();
		}
		return ok;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	/**
	 * 将缓存的图片旋转指定角度后显示
	 */
	private void rotatePhotoView(PhotoView photoView, int index, int degrees){
		// Rotates the bitmap kept for a slot and stores the result back, so calls add up: two
		// calls with 90 leave it turned 180 degrees.
		mMatrix.reset();
		mMatrix.setRotate(degrees);
		Bitmap bitmap = mTmpBitmapList.get(index);
		mTmpBitmap = bitmap;
		if(bitmap == null){
			return;
		}
		mTmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
		photoView.setImageBitmap(mTmpBitmap);
		mTmpBitmapList.set(index, mTmpBitmap);
	}
	
	
	/**
	 * Feeds pages from img_urls through the three holder slots. destroyItem does nothing, so a
	 * view stays attached until its slot is reused for another page.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return img_urls.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			createView(position);
			
			int index = getIndex(position);
			PhotoViewHolder holder = mPhotoViewHolders.get(index);
			View v = holder.view;
			// Both branches detach the slot's view if it is still attached for an earlier page,
			// since addView below throws for a view that already has a parent.
			if(container.getChildCount()>=MAX_VIEW_COUNT){
				container.removeView(v);
			}
			else{
				if(v.getParent()!=null)
					container.removeView(v);
			}
			
			// Each time a page is instantiated a fresh Glide load starts, even if the slot showed
			// this image before.
			showImage(position);
			
			container.addView(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}
		
		/**
		 * Inflates one holder per slot, the first time that slot is needed; an existing holder is
		 * kept and reused.
		 */
		private void createView(int position){

			int index = getIndex(position);

			PhotoViewHolder holder = mPhotoViewHolders.get(index);

			if(holder!=null)
				return;

			View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_big, null);
			holder = new PhotoViewHolder(view);
			mPhotoViewHolders.set(index, holder);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity is the
			// match.
			return arg0 == arg1;
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			// Runs after each pager update, such as a swipe, so the "n / total" counter follows
			// the current page and any appended URLs.
			pageText.setText(""+(mViewPager.getCurrentItem()+1)+" / "+img_urls.size());//加载头部
			super.finishUpdate(container);
		}
	}
	
	class OnClickback implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	class ImageButtonOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Saves whichever page is current when the button is pressed.
			int currentItem = mViewPager.getCurrentItem();
			saveImage(currentItem);
		}
	}
	
	class ShareImageButtonOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Shares the current page and anchors the share popup to the pressed button.
			int currentItem = mViewPager.getCurrentItem();
			shareImage(v,currentItem);
		}
	}
	
	private class OnClickRotateListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			int currentItem = mViewPager.getCurrentItem();
		}
		
	}
	
	/**
	 * Tracks one ImageLoader request for a position. state is 1 when a small preview was already
	 * shown and 0 otherwise; type records the latest load event.
	 */
	private class PhotoImageLoadingListener implements ImageLoadingListener{

		private int type = LOADING_STARTED;
		private int state = 0;
		private int position;
		
		public PhotoImageLoadingListener(int position,int state){
			this.position = position;
			this.state = state;
		}
		
		View getLoadingView(){
			return mPhotoViewHolders.get(getIndex(position)).progressBar;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			type = LOADING_STARTED;
			getLoadingView().setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			type = LOADING_FAILED;
			getLoadingView().setVisibility(View.GONE);
			reload((PhotoView)view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			PhotoView photoView = (PhotoView)view;
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoView.setZoomable(true);
			type = LOADING_COMPLETE;
			getLoadingView().setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			type = LOADING_CANCELLED;
			getLoadingView().setVisibility(View.GONE);
		}
		
		/**
		 * Retries only while type is LOADING_FAILED, and the retry first sets type back to
		 * started, so further taps during the reload do nothing.
		 */
		private void reload(PhotoView photoView){
			try{
				photoView.setZoomable(state!=0);
				photoView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					if(type == LOADING_FAILED){
    						type = LOADING_STARTED;
    						showImage_old(position);
    					}
    				}
    			});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
    

	/**
	 * A long press shares the image at the page position given at construction; returning true
	 * consumes the event.
	 */
	class OnImageLongClickListener implements android.view.View.OnLongClickListener{
		int pos;

		public OnImageLongClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			shareImage(v,pos);
			return true;
		}

	}


	/**
	 * Receives Glide's downloaded file for a position and shows it in the subsampling view; every
	 * caller in this class passes state 0.
	 */
	class GlideLoadingListener extends SimpleTarget<File>{

		private int type = LOADING_STARTED;
		private int state = 0;
		private int position;

		public GlideLoadingListener(int position,int state){
			this.position = position;
			this.state = state;
		}

		SubsamplingScaleImageView getView(){
			return mPhotoViewHolders.get(getIndex(position)).photoView;
		}
		View getLoadingView(){
			return mPhotoViewHolders.get(getIndex(position)).progressBar;
		}
		@Override
		public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
			final SubsamplingScaleImageView view = getView();
			view.setVisibility(View.VISIBLE);
			
			//设置大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the dimensions are read, and no pixels are decoded.
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
			float w = options.outWidth;
			float h = options.outHeight;
		    
			float scale = 1.5f;
			// A portrait image shorter than the screen zooms to fill the height, so 800x1200 on a
			// 1920-pixel-high screen gives 1.6. A taller one fits the width, so 1000x3000 on a
			// 1080-pixel-wide screen gives 1.08. Landscape images keep 1.5.
			if(w < h){
				if(h < FuncUtil.getScreentHeight(getContext())){
					scale = FuncUtil.getScreentHeight(getContext()) / h;
				}else{
					scale = FuncUtil.getScreentWidth(getContext()) / w;
				}
			}else{
				scale = 1.5f;
			}
			
			view.setDoubleTapZoomScale(scale);
			
			
			
			view.setZoomEnabled(true);
			
			if(FuncUtil.isWgAPP())
			{
				view.setOnLongClickListener(new OnImageLongClickListener(position));
			}
			
			
			type = LOADING_COMPLETE;
			getLoadingView().setVisibility(View.GONE);
			
			
			// The image is read from the downloaded file; if that fails, the view hides itself and
			// the same position falls back to showImage_old.
			view.setImage(ImageSource.uri(resource.getAbsolutePath()));
			view.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
				@Override
				public void onReady() {

				}
				@Override
				public void onImageLoaded() {

				}
				@Override
				public void onPreviewLoadError(Exception e) {

				}
				@Override
				public void onImageLoadError(Exception e) {
					view.setVisibility(View.GONE);
					showImage_old(position);
				}
				@Override
				public void onTileLoadError(Exception e) {
				}

				@Override
				public void onPreviewReleased() {

				}
			});
		}
		@Override
		public void onLoadStarted(Drawable placeholder) {
			type = LOADING_STARTED;
			getLoadingView().setVisibility(View.VISIBLE);
		}
		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			type = LOADING_FAILED;
			getLoadingView().setVisibility(View.GONE);
			reload(getView());
		}
		/**
		 * With state 0 the failure drawable is shown and zoom is off; a tap on a failed load calls
		 * showImage again for the same position.
		 */
		private void reload(SubsamplingScaleImageView view){
			try{
				if(state == 0){
					view.setImage(ImageSource.resource(R.drawable.img_loading_fail));
				}

				view.setZoomEnabled(state!=0);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(type == LOADING_FAILED){
							type = LOADING_STARTED;
							showImage(position);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
