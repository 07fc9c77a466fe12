package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseListAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ImageSelectCutActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SetPhotoLayout extends FrameLayout{
	private Context mContext;
	private NoScrollGridView mGridView;
	private List<String> mPhotoUrlList;
	private SetPhotoAdapter mAdapter;
	/**
	 * Given to the grid only in initView; a later setNumColumns changes only the row and height
	 * arithmetic in onLayout.
	 */
	private int mNumColumns = 3;
	private int mMaxPhotoCount = 9;
	/**
	 * Sentinel entry stored in the list itself to mark the add tile; it is recognised by string
	 * equality.
	 */
	private static final String FLAG_ADD_BTN = "FLAG_ADD_BTN";
    /**
     * The hosting Activity receives this code in onActivityResult after the picker closes.
     */
    public static final int REQUEST_CODE_SET_PHOTO = 111;
    public static final int REQUEST_CODE_IMG_SEE = 112;
    
    /**
     * Cell image height in pixels, written in onLayout and read by onBindView; it stays 0 until a
     * layout pass runs with a non-empty list.
     */
    private int mPhotoH;
 
	public SetPhotoLayout(Context context) {
    	super(context);
    	initView(context);
    }

    public SetPhotoLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context)
    {
    	mContext = context;
    	mGridView = new NoScrollGridView(context);
    	
    	// One dp in pixels, used as grid spacing here and as the per-column gap in onLayout's
    	// height math.
    	int div = DensityUtil.dip2px(context, 1);
    	mGridView.setHorizontalSpacing(div);
    	mGridView.setVerticalSpacing(div);
    	mGridView.setNumColumns(mNumColumns);
    	
    	mAdapter = new SetPhotoAdapter(context);
        mPhotoUrlList = new ArrayList<String>();
       
        mAdapter.setList(mPhotoUrlList);
        mGridView.setOnItemClickListener(new OnItemClickPicListener());
        mGridView.setAdapter(mAdapter);
        this.addView(mGridView);
    }

    private int mWidth = 0;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        
        int cnt = ListUtils.getSize(mPhotoUrlList);
        
        if(cnt > 0){
	        // Ceiling division for the row count: 4 entries in 3 columns gives 1 full row plus 1
	        // partial row, so 2 rows.
	        int linesCnt = cnt / mNumColumns; 
	        if(cnt % mNumColumns > 0){
	        	linesCnt= linesCnt + 1;
	        }
	        
	        int div = DensityUtil.dip2px(mContext, 1);
	        // Column width minus gaps, then 3/5 of it, all in integer math; with mWidth 1080 and
	        // div 3: (1080-9)/3 = 357, 357*3/5 = 214.
	        mPhotoH= ((mWidth-div*mNumColumns)/mNumColumns)*3/5;
	        
	        // Each row is the photo height plus two spacings, e.g. 214+6 = 220, so two rows make
	        // the grid 440 px tall.
	        int lineH = mPhotoH +div*2;
	        
	        // The grid is laid out to the exact height of its rows rather than the parent's
	        // height. Nothing is laid out while the list is empty. The bounds are relative to
	        // this view, so its own offsets are not added.
	        mGridView.layout(0, 0, mWidth, lineH*linesCnt);
	    }
    }

    public void setNumColumns(int numColumns){
    	this.mNumColumns = numColumns;
    }
    
    /**
     * Takes effect at the next setPhotoUrlList or add-tile tap, so call it before filling the
     * list.
     */
    public void setMaxPhotoCount(int maxPhotoCount){
    	this.mMaxPhotoCount = maxPhotoCount;
    }
    
    /**
     * 设置图片路径列表
     * @param list
     */
    public void setPhotoUrlList(List<String> list){
    	// The list is rebuilt from scratch; a list of size 0 leaves only the add tile.
    	mPhotoUrlList.clear();
    	
    	int cnt = ListUtils.getSize(list);
    	if(cnt == 0){
    		mPhotoUrlList.add(FLAG_ADD_BTN);
    	}else{
    		// With a maximum of 9: 5 paths give 6 entries (5 plus the add tile), while 12 paths
    		// keep the first 9 and show no add tile.
    		if(cnt < mMaxPhotoCount){
    			mPhotoUrlList.addAll(list);
    			mPhotoUrlList.add(FLAG_ADD_BTN);
    		}else{
    			mPhotoUrlList.addAll(list.subList(0, mMaxPhotoCount));
    		}
    	}
    	
    	// Setting the adapter again makes the grid rebuild every cell from the new contents.
    	mGridView.setAdapter(mAdapter);
    }
    
    public void addPhotoUrlList(List<String> list)
    {
    	List<String> cuurlist = new ArrayList<String>();
    	
    	cuurlist.addAll(mAdapter.getList());
    	// Drops the final entry, which is the add tile whenever fewer than the maximum are shown,
    	// before appending the new paths; setPhotoUrlList then re-applies the cap.
    	cuurlist.remove(ListUtils.getSize(cuurlist)-1);
    	cuurlist.addAll(list);
    	
    	setPhotoUrlList(cuurlist);
    }
    
    /**
     * 获得数据源中的本地图片路径列表，即包含“/”，不包含“http://”或“https://”
     * @return
     */
    public List<String> getLocalPhotoUrlList()
    {
    	List<String> list = new ArrayList<String>();
    	List<String> alllist = mAdapter.getList();
    	int cnt = ListUtils.getSize(alllist);
    	
    	//去最后一行添加按钮
    	if(alllist.get(cnt-1).equals(FLAG_ADD_BTN)){
    		cnt = cnt - 1;
    	}
    	
    	for(int i=0; i< cnt; i++){
    		String pic = alllist.get(i);
    		// A local path must contain "/" and must not be an http or https URL; the add sentinel
    		// has no "/" and so never matches.
    		if(pic.contains("/") && !pic.contains("http://") && !pic.contains("https://")){
    			list.add(pic);
    		}
    	}
    	
    	return list;
    }
    
    /**
     * 获取网络图片名称字符串
     * @return
     */
    public String getNetPhotoUrlStrs() {
    	List<String> alllist = mAdapter.getList();
    	int cnt = ListUtils.getSize(alllist);
    	String pand="";
    	for(int i=0;i<cnt; ++i){
    		if(alllist.get(i).contains("http://") || alllist.get(i).contains("https://")){
    			String netPand = alllist.get(i);
    			// Only the file name after the last "/" is kept; a comma is appended whenever this
    			// entry is not the list's last element.
    			pand=pand+netPand.substring(netPand.lastIndexOf("/")+1, netPand.length());
    			if(i<alllist.size()-1)
    				pand=pand+",";
    		}
    	}
		return pand;
	}
    
    /**
     * 获得新的pand值
     */
    public String getNewPhotoUrlListOnSaveLocalPhotoSucceed(String newLocalPhotoNames){
    	List<String> alllist = mAdapter.getList();
    	String[] strings = newLocalPhotoNames.split(",");
    	int cnt = ListUtils.getSize(alllist);
    	String newPand="";
    	int point = 0;
    	for(int i=0;i<cnt; ++i){
    		if(alllist.get(i).contains("http://") || alllist.get(i).contains("https://")){
    			String netPand = alllist.get(i);
    			newPand+=netPand.substring(netPand.lastIndexOf("/")+1, netPand.length());
    			newPand+=",";
    		}else{
    			if(point<strings.length){
    				newPand+=strings[point];
    				newPand+=",";
    				++point;
    			}
    		}
    	}
    	// Strips the single trailing comma; an empty result stays empty.
    	if(newPand.contains(","))
    		newPand = newPand.substring(0, newPand.length()-1);
    	return newPand;
    }
    
    private class OnItemClickPicListener implements AdapterView.OnItemClickListener {
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	List<String> allList = mAdapter.getList();
        	// Counts every entry, including the add tile when present.
        	int maxCount = ListUtils.getSize(mAdapter.getList());
        	if (FLAG_ADD_BTN.equals(allList.get(position))) {
            	
            	if(maxCount > mMaxPhotoCount){
            		ToastUtils.showMessage(mContext, "不能添加更多图片了");
            		return;
            	}
            	
            	//选择图册
            	Intent intent = new Intent(mContext, PhotosWallActivity.class);
            	intent.putExtra("addCustomGallery", false);
            	// Remaining slots are the maximum minus the photos, not counting the tile: with a
            	// maximum of 9 and 4 entries (3 photos plus the tile), the picker allows 6.
            	intent.putExtra("maxCount", mMaxPhotoCount - (maxCount-1));
            	intent.putStringArrayListExtra("picPathList", new ArrayList<String>());
            	((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_SET_PHOTO);
            	
            } else {
            	List<String> picUrlList = new ArrayList<String>();
                // Builds the photo list without the sentinel, so the preview receives only real
                // images.
                for (int i = 0; i < maxCount; i++) {
                	if(!allList.get(i).equals(FLAG_ADD_BTN)){
                		picUrlList.add(allList.get(i));
                	}
                }
                
                //大图预览
                Intent intent = new Intent(mContext, ImageSelectCutActivity.class);
        		// The tapped grid position is passed as the selected index; it matches the
        		// filtered list because the add tile is only ever appended last.
        		intent.putExtra("select",position);
        		intent.putExtra("pic",StringUtils.parseStringListToString(picUrlList, ","));
        		
            	((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_IMG_SEE);
            }
        }
    }
    
    public class SetPhotoAdapter extends BaseListAdapter<String> {

    	private ImageLoader mImageLoader;
    	protected DisplayImageOptions mOptions;
    	
    	public SetPhotoAdapter(Context context) {
    		super(context);
    		mImageLoader = UIHelper.getImageLoader(context);
    		mOptions = UIHelper.getImageOption();
    	}

    	@Override
    	public void onBindView(int position, View view, String fileUrl) {
    		ImageView imageView = (ImageView) findView(view, R.id.iv_pic);
    		LinearLayout.LayoutParams pparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mPhotoH);
    		imageView.setLayoutParams(pparams);	
    		
	    			
            if (fileUrl.equals(FLAG_ADD_BTN)) {
            	imageView.setImageResource(R.drawable.culture_wall_add);
                imageView.setTag(FLAG_ADD_BTN);
                // The add icon is stretched to fill the cell, while photos below are
                // center-cropped.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
            	if(fileUrl.contains("http://") || fileUrl.contains("https://")){
            		mImageLoader.displayImage(fileUrl, imageView, mOptions);
            		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            	}else{
            		if(!fileUrl.contains("file://")){
    	    			fileUrl = "file://"+fileUrl;
    	    		}
            		mImageLoader.displayImage(fileUrl, imageView, mOptions);
            		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            	}
            }
    	}

    	@Override
    	public int getLayoutResource() {
    		// The inflated layout must contain an ImageView with id iv_pic, because onBindView
    		// looks it up and casts it.
    		return R.layout.item_set_photo_pic;
    	}

    }

}
