package com.elranex.minioa.ui;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import com.elranex.minioa.widget.Pop.BaseDialog;
import com.elranex.minioa.widget.Pop.MonthPickerPop;
import com.elranex.minioa.widget.StringSpan.CenterAlignImageSpan;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener{
	int w;
	
	public static int POST_2_AT = 60;
	private static int IMG_SEE = 10;
	private ViewPagerAdapterExt mViewPagerAdapterExt;
	protected JSON parmJson;
	protected TextView textViewTitle;
	private ImageView view_head_img;
	private LayoutInflater mInflater;
	private Dialog mDialog;
	private Date mEventDate;
	
	private List<String> picNameList;
	private List<Bitmap> bitmapList;
	protected GridLayout imgSelectLinearLayout;
	protected WGEditText mPostEditText;
	
	protected LinearLayout linearLayoutExpression;
	private int topicid = 0;		//话题id
	
	protected int isPrivate;
	private int imgListViewCount = 4;
	protected int imgCount = 9;
	protected int category = 0;
	protected File mars_file = new File(file_str+"/weiguan/cache/"); 
	protected List<File> fileList = new ArrayList<File>();
	private String editFlag = "edit";
	private boolean loadOver =false;
	protected boolean isShowOfKeyBord =true;
	private List<String> mUpLoadNetImgUrls;
	/**
	 * 是否显示表情
	 */
	private boolean mIsShowExpression = false;
	/**
	 * 显示更多
	 */
	private boolean mIsShowMoreLayout = false;

	
	class OnClickListenerSaveButton implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			onClickSaveBtn();
		}
	}
	class OnClickListenerNo implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Choosing no deletes the draft before closing; the yes path closes and leaves the
			// draft alone.
			delDraft();
			HideKeyboard();
			finish();
		}
	}
	
	class OnClickListenerYes implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			HideKeyboard();
			finish();
		}
	}
	
	class OnCheckedChangeListenerPost implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// isPrivate is 1 when checked and 0 otherwise.
			if(isChecked)
				isPrivate =1;
			else
				isPrivate=0;
		}
	}
	
	public class OnClickPostEditTextLis implements OnClickListener{

		@Override
		public void onClick(View v) {
			showKeybord();
			// For category 15 an empty editor gets its hint as real text, with the cursor placed
			// at the end.
			if(category==15){
				if(getContentStr().length() ==0){
					 String str=mPostEditText.getHint().toString();
					mPostEditText.setText(str);
					mPostEditText.setSelection(str.length());
				}
			}
		}
	}
	
	class OnClickListenerExpressions implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			
			// The content description of each expression view holds the drawable resource id as a
			// number.
			int imgId = Integer.parseInt(v.getContentDescription().toString());
			//插入表情图片
			Drawable d = getResources().getDrawable(imgId);
			int height = (int)mPostEditText.getTextSize();
			// The icon is sized to the text size, so it matches the line height of the typed text.
			d.setBounds(0, 0,height,height);

			CenterAlignImageSpan span = new CenterAlignImageSpan(d,1);
			// The span covers the "[name]" text, so the stored content keeps the bracketed name
			// while the image is displayed.
			String expressionName = "["+v.getTag().toString()+"]";
			SpannableString ss = new SpannableString(expressionName);
			ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			insertImgToEditText(ss);
		}
	}
	
	class OnClickListenerExpressionImageButton implements OnClickListener
	{
		int viewtype = 0;//表情类型
		public OnClickListenerExpressionImageButton(int viewtype){
			this.viewtype = viewtype;
		}
		@Override
		public void onClick(View v) 
		{
			int nowViewType = mViewPagerAdapterExt.getViewType();   //当前表情类型
			boolean isTopic = false;
			if(FuncUtil.customTopicEnable(getTid())){
				isTopic = true;
			}
			// The topic area shows only when custom topics are enabled for this tid and the chosen
			// panel is not the expression panel.
			if(viewtype == mViewPagerAdapterExt.VIEW_TYPE_EXPRESSION || !isTopic){
				mAddTopicLayout.setVisibility(View.GONE);
			}else{
				mAddTopicLayout.setVisibility(View.VISIBLE);
			}
			boolean refreshFlag = false;//是否刷新表情列表
			// Opening the panel clears the more layout, so only one of the two panels is shown at
			// a time.
			if(linearLayoutExpression.getVisibility() == View.GONE)
			{
				mIsShowExpression = true;
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
				HideKeyboard();
				refreshFlag = true;
				// While the keyboard is still up the panel is not shown yet; mIsShowExpression
				// records that it should appear.
				if(!isShowOfKeyBord)
					linearLayoutExpression.setVisibility(View.VISIBLE);
				// Reopening the same panel type needs no reload because the adapter already holds
				// that type.
				if(nowViewType == viewtype)
					refreshFlag = false;
			}
			else if(linearLayoutExpression.getVisibility() == View.VISIBLE)
			{
				// Clicking the button for the shown type closes the panel; another type keeps it
				// open and swaps the content.
				if(nowViewType == viewtype)
				{
					mIsShowExpression = false;
					linearLayoutExpression.setVisibility(View.GONE);
				}
				else
				{
					refreshFlag = true;
				}
					
			}
			if(refreshFlag)
			{
				mViewPagerAdapterExt.setViewType(viewtype);
				mViewPagerAdapterExt.notifyDataSetChanged();
				
				updateViewPagerProgressbox();
			}
			
		}
	}
	
	class OnClickListenerReply implements OnClickListener{
		@Override
		public void onClick(View v) {
			String picurls ="";
			// Builds a comma-separated list of up to 9 picture urls; absent slots are skipped, and
			// a leading comma appears if slot 0 is empty while a later one is not.
			for(int i=0;i<9;i++){
				if(i==0){
					if(!isPicNull("thumbnail_pic"))
						picurls=parmJson.getString("thumbnail_pic").replace("!140", "");
				}else{
					if(!isPicNull("thumbnail_pic"+i))
						picurls=picurls+","+parmJson.getString("thumbnail_pic"+i).replace("!140", "");
				}
			}
			Intent intent = new Intent(PostActivity.this, ImageActivity.class); 
			intent.putExtra("select", 0);
			intent.putExtra("pic", picurls);
			startActivity(intent);
		}
	}
	
	class OnClickListenerImgSee implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			List<String> picUrls = new ArrayList<String>();
			int select = 0;
			for(int i=0;i<imgSelectLinearLayout.getChildCount();i++){
				picUrls.add(imgSelectLinearLayout.getChildAt(i).getTag().toString());
				// select ends as the index of the last cell whose tag matches the clicked image's
				// parent, and stays 0 when none matches.
				if(imgSelectLinearLayout.getChildAt(i).getTag().toString().equals(((RelativeLayout)v.getParent()).getTag().toString()))
					select = i;
			}
			String picurls ="";
			for(int i=0;i<picUrls.size();i++)
			{
				// Commas go between entries only, e.g. three urls give "a,b,c".
				if(i!=picUrls.size()-1)
					picurls+=picUrls.get(i)+",";
				else
					picurls+=picUrls.get(i);
			}
			HideKeyboard();
			Intent intent = new Intent(PostActivity.this, ImageSelectActivity.class); 
			intent.putExtra("select", select);
			intent.putExtra("pic", picurls);
			startActivityForResult(intent, IMG_SEE);
		}
	}
	
	protected class OnClickListenerTitile implements OnClickListener{
		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	}
	//接口实现
	class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener{
		@Override
		public void onClickEvent(String curSelectDate) {
			setTitleText(curSelectDate);
			// The date string must match the "yyyy年MM月dd日" pattern used here.
			mEventDate = DateUtil.parse("yyyy年MM月dd日", curSelectDate);
			mDialog.dismiss();
		}
	}
	
	class AsyncTaskPosteRcommend extends AsyncTask<Integer, Integer, String>{
	    public AsyncTaskPosteRcommend(){}
	    @Override
	    protected String doInBackground(Integer... params) {
	    	bitmapList.add(ImgUtil.urlToBitMapCache(parmJson.getString("thumbnail_pic"),false,PostActivity.this));
	    	publishProgress();
	        return null;
	    }
	    @Override
		protected void onProgressUpdate(Integer... progresses) {
	    	recommendImageView.setImageBitmap(bitmapList.get(0));
	    	recommendImageView.setVisibility(View.VISIBLE);
			
	    }
	}
	public class AsyncTaskPostEdit extends AsyncTask<Integer, Integer, String>{
		    @Override
		    protected String doInBackground(Integer... params) {
		    	// Slot 0 uses the key "thumbnail_pic" and slots 1 to imgCount-1 append the index,
		    	// e.g. "thumbnail_pic3"; empty slots are skipped, so the lists stay compact and in
		    	// the same order.
		    	for(int i=0;i<imgCount;i++){
					String picname = "thumbnail_pic";
					if(i!=0)
						picname +=i;
					if(!isPicNull(picname)){
						// picNameList and bitmapList are filled together, so index i in one
						// matches index i in the other when the grid is rebuilt.
						picNameList.add(getUUIDname(parmJson.getString(picname)));
						bitmapList.add(ImgUtil.urlToBitMapCache(parmJson.getString(picname),false,PostActivity.this));
					}
			     }
		    	publishProgress();
		        return null;
		    }
		    @Override
			protected void onProgressUpdate(Integer... progresses) {
		        	imgSelectLinearLayout.removeAllViews();
					for(int i=0;i<imgCount;i++){
						RelativeLayout tempLinearLayout = (RelativeLayout) mInflater.inflate(R.layout.item_imgselect_bt, null,false);
						// Only as many cells as loaded bitmaps are added; the loop still runs
						// imgCount times but adds nothing past the last bitmap.
						if(i<bitmapList.size()){
							ImageView img = (ImageView)tempLinearLayout.findViewById(R.id.img);
							img.setImageBitmap(bitmapList.get(i));
							img.setOnClickListener(new OnClickListenerImgSee());
							// The editFlag tag marks this picture as already on the server, which
							// getChoosePic relies on to skip re-uploading it.
							img.setTag(editFlag);
							img.setContentDescription(picNameList.get(i));
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							GridLayout.LayoutParams params = new GridLayout.LayoutParams();
							// Cell side is (w-40)/imgListViewCount, e.g. w=1080 gives 1040/4 = 260
							// pixels square.
							params.width = (w-40)/imgListViewCount;
							params.height = (w-40)/imgListViewCount;
							if(parmJson!=null){
								if(i==0)
									tempLinearLayout.setTag(parmJson.getString("thumbnail_pic").replace("!140", ""));
								else
									tempLinearLayout.setTag(parmJson.getString("thumbnail_pic"+i).replace("!140", ""));
							}
							imgSelectLinearLayout.addView(tempLinearLayout,params);
						}
						
					}
					// loadOver is set only after the grid is rebuilt.
					loadOver = true;
		    }
	}
	
	public class AsyncTaskPost extends AsyncTask<Integer, Integer, String>{
		protected int mid=0;
		protected JSON returnJson =null;
		int upNow;
	    int upAll;
	    protected List<String> editPicName;
	    @Override
	    protected String doInBackground(Integer... params) {
	    	
			return null;
	    }
	    private String getDefaultTitle()
		{
			// The default title is at most the first 15 characters of the content as cut by
			// StringUtils.subString.
			String strDefaultTitle = StringUtils.subString(getContentStr(),15);
			
    		
    		// The title is cut at the first line break, but only when it is past position 0; a
    		// break at position 0 falls through and is stripped by the replacements below.
    		if(strDefaultTitle.indexOf("\n")>0){
    			return strDefaultTitle.substring(0, strDefaultTitle.indexOf("\n"));
    			
    		}
    		else if(strDefaultTitle.indexOf("\r")>0){
    			return strDefaultTitle.substring(0, strDefaultTitle.indexOf("\r"));
    		}
    		strDefaultTitle = strDefaultTitle.replace("\n", "");
			strDefaultTitle = strDefaultTitle.replace("\r", "");
			return strDefaultTitle;
		}
	    
	    //记账和投票数据
	    private String getJsonDataStr()
	    {
	    	JSONObject jsonData = new JSONObject();
	    	String result;
	    	try {
	    		if(ListUtils.getSize(mVoteList)>0){
	    			JSONArray items = new JSONArray();
	    			for(String voteItem : mVoteList){
	    				JSONObject item = new JSONObject();
	    				try {
	    					item.put("content", voteItem);
	    					items.put(item);
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    					// One failed vote item stops the loop, so the later items are left out
	    					// of the array.
	    					break;
	    				}
	    			}
	    			try {
	    				JSONObject vote = new JSONObject();
	    				vote.put("publicresults", mVoteOpenResult);
	    				// mVoteStopTime is in milliseconds; the default 0 formats as the epoch
	    				// date.
	    				vote.put("enddate", DateUtil.formatDate(new Date(mVoteStopTime.longValue())));
	    				vote.put("item", items);
	    				jsonData.put("vote", vote);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		if(ListUtils.getSize(mRecordAccountList)>0){
	    			JSONArray items = new JSONArray();
	    			for(int i=0;i<ListUtils.getSize(mRecordAccountList);i++){
	    				JSONObject item = new JSONObject();
	    				item.put("comment", mRecordAccountList.get(i).comment);
	    				item.put("total", mRecordAccountList.get(i).total);
	    				items.put(item);
	    			}
	    			JSONObject account = new JSONObject();
	    			account.put("item", items);
	    			jsonData.put("account", account);
	    		}
	    		// The b52 work id is added only for topic 434 and only when a task pool item is
	    		// set.
	    		if(mTaskPoolID!=null && topicid==434){
	    			jsonData.put("b52workid", mTaskPoolID.id);
	    		}
	    		result = jsonData.toString();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		result = "";
	    	}
	    	LogUtils.i("HMY", "记账+投票数据 = "+result);
	    	return result;
	    }
	    
	    @SuppressWarnings("deprecation")
		protected void getChoosePic(){
	    	// All three lists are replaced on every call, so running it twice never duplicates
	    	// entries from an earlier run.
	    	editPicName =new ArrayList<String>();
			mUpLoadNetImgUrls = new ArrayList<String>();
			fileList =new ArrayList<File>();
			// Advances i at the top of the body, so i-1 is the current child and upNow counts from
			// 1 to the child count, e.g. 3 children give upNow 1, 2, 3.
			for(int i=0;i<imgSelectLinearLayout.getChildCount();){
				upNow  = ++i;
			    upAll  = imgSelectLinearLayout.getChildCount();
				// Children whose first child has no tag are skipped, so they add no entry to any
				// of the three lists.
				if(((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag()!=null){
					String flag =(String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag();
					// Images tagged with editFlag already exist on the server; they are recorded
					// by name and not re-encoded or written to the cache folder.
					if(flag.equals(editFlag)){
						String picName = (String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getContentDescription();
						// editPicName keeps the name with the yun path prefix removed, while
						// mUpLoadNetImgUrls keeps the full name.
						editPicName.add(picName.replace(FuncUtil.getImageYunPath(), ""));
						mUpLoadNetImgUrls.add(picName);
						Log.i("HMY", "picName:"+picName);
						continue;
					}
					// For a locally picked image the tag holds its file path rather than the edit
					// flag.
					String path = (String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag();
					SparseIntArray map = ImgUtil.countWH(path);
					Bitmap photo = ImgUtil.readBitMap(PostActivity.this, path,map.get(0),map.get(1));
					int degree = GroupUtil.getRotate(path);
					// Rotation is applied before saving, so the written file is upright whatever
					// orientation the source file records.
					Bitmap newPhoto = GroupUtil.rotateBitmap(photo, degree);
					// A random name per picture keeps several saves in one post from overwriting
					// each other in the cache folder.
					String uuidpath = UUID.randomUUID().toString();
					File file = new File(mars_file.getPath() + "/" + uuidpath + ".jpg");
					ImgUtil.saveBitmap2file(newPhoto, 100, file);
					this.publishProgress(2);
					fileList.add(file);
				}
			}
	    }
	}
	
	/*投票*/
	class VoteAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() {
			// The preview shows at most 3 vote items even when the list holds more.
			int c = mVoteList.size();
			if (c > 3) {
				return 3;
			}
			return c;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			VoteHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(PostActivity.this, R.layout.item_vote_preview, null);
				holder = new VoteHolder();
				holder.icon = (ImageView) findView(convertView, R.id.icon);
				holder.content = (TextView) findView(convertView, R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (VoteHolder) convertView.getTag();
			}
			holder.content.setText(mVoteList.get(position));
			return convertView;
		}
	}
	
	class VoteHolder 
	{
		ImageView icon;
		TextView content;
	}
	
	class TimeMemoryEventClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			// The header image tag must hold a Date, or the cast fails.
			calendar.setTime((Date) view_head_img.getTag());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// 日历事件选取,类似于DatePickerDialog
			CDatePickerDialog d = new CDatePickerDialog(PostActivity.this,
					new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
		        	Calendar calendar = Calendar.getInstance();
		        	calendar.set(year, monthOfYear, dayOfMonth);
		        	view_head_img.setTag(calendar.getTime());
		        	// Only the year is kept on the title, since the month and day pickers are
		        	// hidden below.
		        	textViewTitle.setTag(year);
		            setTitleText(year+"年");
		        }
			}, year, month, day);
			d.setTitle("");
			d.set_MonthVisible(View.GONE);
			d.set_DayVisible(View.GONE);
			d.show();
		}
	}
	
	private View mAddTopicLayout;			//发话题布局控件区
	private GridLayout mMoreLayout;
	private List<RecordAccountModel> mRecordAccountList;
	
	private ArrayList<String> mVoteList = new ArrayList<String>();		//投票
	private int mVoteOpenResult = 1;
	private Long mVoteStopTime = 0l;
	
	private B52GroupItem mTaskPoolID = null;
	protected ImageView recommendImageView;
	
	private class OnClickMoreBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(mMoreLayout.getVisibility() == View.GONE)
			{
				mIsShowMoreLayout = true;
				mIsShowExpression = false;
				linearLayoutExpression.setVisibility(View.GONE);
				HideKeyboard();
				// As with the expression panel, the layout appears later if the keyboard is still
				// visible.
				if(!isShowOfKeyBord)
					mMoreLayout.setVisibility(View.VISIBLE);
			}
			else if(mMoreLayout.getVisibility() == View.VISIBLE)
			{
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	private class OnClickListenerVoteButton implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent i = new Intent(PostActivity.this, VoteActivity.class);
			i.putStringArrayListExtra("list", mVoteList);
			i.putExtra("open", mVoteOpenResult);
			i.putExtra("date", mVoteStopTime);
			startActivityForResult(i, Constants.REQUESTCODE_FOR_EDIT_VOTE);
		}
	}
	
	/**
	 * 屏蔽触摸事件
	 * 
	 */
	private class OnTouchDoNothingListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch, so views under this listener get no touch
			// events.
			return true;
		}
		
	}
	
	class OnClickListenerAtImageButton implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			HideKeyboard();
			Intent intent = new Intent(PostActivity.this,AtActivity.class);
			intent.putExtra("type", FilterMemberModel.TYPE_AT);
			intent.putExtra("tid", getTid());          //话题ID
			intent.putExtra("mid", getMid(false));     //本组ID
			startActivityForResult(intent, POST_2_AT);
		}
	}
	
	private class OnHarvestDateChanger implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			final MonthPickerPop pop = new MonthPickerPop(PostActivity.this);
			pop.setCheckDate(mEventDate);
			
			pop.setmOnConfirmListener(new BaseDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm(Object result) {
					mEventDate = (Date)result;
					setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
					setCheckMonthTabView();
				}
			});
			pop.show();
		}
	}
		
}
