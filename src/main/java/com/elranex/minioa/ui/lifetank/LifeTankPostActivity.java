/*
 * Lets the user compose, edit or reply to a life-tank post, on top of the shared PostActivity
 * screen. The transmit model read from the "postmodel" extra drives every scene. Its category
 * picks the title text and the age selector (2 and 3) or reply mode (-1 and -2), and its isEdit
 * flag refills the old title, body and tags. The body holds images as <img src=...> markup shown
 * through drawable spans, and drafts are kept under a key derived from the category. On save the
 * age group and body are checked; then either the tag popup opens (any category but 3), whose save
 * calls upload, or upload runs directly. Upload compresses and sends local images, swaps their
 * paths for the returned URLs and posts the whole form in a background task.
 */
package com.elranex.minioa.ui.lifetank;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.entity.HandleTextSpanReturn;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.entity.ImageClickSpanItem;
import com.elranex.minioa.entity.lifetank.LifeTankTag;
import com.elranex.minioa.entity.lifetank.LifeTankTagForBBS;
import com.elranex.minioa.entity.lifetank.LifeTankTagGroupItem;
import com.elranex.minioa.entity.lifetank.LifeTankTagList;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.model.LifeTankPostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.LifeTankTagsPop;
import com.elranex.minioa.widget.StringSpan.MyDynamicDrawableSpan;
import com.elranex.minioa.widget.TabTagView;
import com.elranex.minioa.widget.TabTagView.OnCheckChangeListener;
import com.elranex.minioa.widget.TabTagView.TabTagItem;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//发新帖
 public class LifeTankPostActivity extends PostActivity {
	 /**
	  * Read from the intent in getIniData; the other methods dereference it without null checks,
	  * so they rely on getIniData having returned true.
	  */
	 private LifeTankPostTransmitModel mLifeTankPostTransmitModel;
	 /**
	  * Tag groups built by makeData in loadLifeTankTags and handed to the tag popup as its full
	  * choice list.
	  */
	 private List<LifeTankTagGroupItem> mGroupTags = new ArrayList<LifeTankTagGroupItem>();//总请求数据
	 private TextView mTagsTV;//控件：显示标签
	 /**
	  * Tags the post will carry; replaced wholesale by the popup's result, sent as comma-joined
	  * ids by getTags.
	  */
	 private List<LifeTankTag> mTags = new ArrayList<LifeTankTag>();//当前标签
	 private LinearLayout mAgeLayout;//控件：新育儿年龄段控件
	 /**
	  * Age group id sent as "agegroup"; starts at 1, is overwritten by the edited post's value and
	  * then by every tab selection.
	  */
	 private int ageGroup = 1;
	 /**
	  * Placeholder shown for every image span; its bounds are reset to each image's size just
	  * before a span is built from it.
	  */
	 private Drawable defaultDrawable;
	 private Drawable clickImgDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getContentViewRes() {
		return R.layout.activity_life_tank_post;
	}
	@Override 
	protected void initView() {
		super.initView();
		
		// Every category but 3 opens tag selection when save is pressed, so the button reads as a
		// next step rather than a final save.
		if ( mLifeTankPostTransmitModel.category != 3) {
			saveButton.setText("下一步");//下一步进入标签选择
		}
		
		// Wrapping the frame lets the 40 dp tag row added below sit under the input box instead of
		// being pushed off screen.
		spaceFrameLayout.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;//输入框不占满屏幕
		//加入点击标签区域
		mTagsTV = new TextView(this);
		mTagsTV.setBackgroundResource(R.drawable.boder_ebebeb_bottom);
		mTagsTV.setHint("点击设置标签");
		mTagsTV.setGravity(Gravity.CENTER_VERTICAL);
		mTagsTV.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);

		int height = DensityUtil.dip2px(this, 40);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		spaceFrameLayout.addView(mTagsTV, lp);
		textViewPost.setVisibility(View.GONE);
		mAgeLayout=(LinearLayout)this.findView(R.id.agelayout);
		mTagsTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTagPop();
			}
		});

		
	}
	private void initAgeGroup() {
		// When editing, the existing post's age group becomes the preselected tab; otherwise the
		// default of 1 stays.
		if(mLifeTankPostTransmitModel.isEdit){
			ageGroup=mLifeTankPostTransmitModel.mLifeTankbbs.agegroup;
		}
		final Map<String, String> map=Category.AgeGroup();
		
		List<TabTagItem> tabTagItems=new ArrayList<TabTagView.TabTagItem>();

		final TabTagView ttv=new TabTagView(this);
		ttv.setOnCheckChangeListener(new OnCheckChangeListener() {
			
			@Override
			public void check(TabTagItem checkItem, boolean needScroll) {
				ageGroup=checkItem.getId();
			}
		});
		
		// One tab per map entry; each key is parsed with Integer.parseInt as the tab id, so a
		// non-numeric key would throw NumberFormatException.
		for (final String key : map.keySet()) {;
			TabTagItem tti=new TabTagItem() {
				
				@Override
				public String getName() {

					return map.get(key);
				}
				
				@Override
				public int getId() {
					return Integer.parseInt(key);
				}
			};
			tabTagItems.add(tti);
			ttv.addItem(tti);
		}
		LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.weight=1;
		// Must follow the loop, since the check can only mark a tab that has already been added.
		ttv.setChecked(ageGroup);
		mAgeLayout.addView(ttv.getView(),lParams);
	}
	@Override
	protected boolean getMoreAtBtnVisible() {
		return false;
	}
	
	@Override
	protected boolean getTopicBtnVisible() {
		return false;
	}

	@Override
	protected boolean getIniData() {
		defaultDrawable = getResources().getDrawable(FuncUtil.getEmptyPic());
		clickImgDrawable=getResources().getDrawable(R.drawable.wimg);
		// Returns false when the caller supplied no "postmodel" extra.
		mLifeTankPostTransmitModel = (LifeTankPostTransmitModel)getIntent().getSerializableExtra("postmodel");
		return mLifeTankPostTransmitModel != null;
	}
	@Override
	protected void iniViewByScene() {//根据不同需求初始化界面
		// Caps the photo picker at one image per pick (passed as maxCount in chooseImageAction).
		this.imgCount = 1;
		// Each ini method returns early unless the category or edit flag matches, so at most one
		// of the ask, data and reply setups takes effect. initAgeGroup runs last, so it sees the
		// age group of the post being edited.
		iniAsk();
		iniLifeData();
		iniAnswer();
		setMoreBtnVisible();
		//推荐编辑状况
		iniEditData();
		initAgeGroup();
	}
	
	/**
	 * 提问题界面初始化
	 */
	private void iniAsk()
	{
		if(mLifeTankPostTransmitModel.category != 2)return;
		mAgeLayout.setVisibility(View.VISIBLE);
		setTitleText("推荐");
		titleEditText.setHint("请输入标题");
		titleEditText.setFilters(new InputFilter[]{new LengthFilter(100),FuncUtil.getInputFilterProhibitEmoji()});
		mPostEditText.setHint("请输入内容..");
		
	}
	
	/**
	 * 育儿资料界面初始化
	 */
	private void iniLifeData()
	{
		if(mLifeTankPostTransmitModel.category != 3)return;
		mAgeLayout.setVisibility(View.VISIBLE);
		setTitleText("资料");
	}
	
	//编辑状况
	private void iniEditData() {
		if(!mLifeTankPostTransmitModel.isEdit)return;
		//赋值标题
		String title = mLifeTankPostTransmitModel.mLifeTankbbs.title;
		//赋值内容
		String content = mLifeTankPostTransmitModel.mLifeTankbbs.content;
		// Only id and tag text are copied from each stored tag, which is all updateTagsTV and
		// getTags read.
		for(LifeTankTagForBBS tagForBBS : mLifeTankPostTransmitModel.mLifeTankbbs.tags){
			LifeTankTag lifeTankTag = new LifeTankTag();
			lifeTankTag.id = tagForBBS.tagid;
			lifeTankTag.tag = tagForBBS.tag;
			mTags.add(lifeTankTag);
		}
		updateTagsTV();
		
		fillCotent(content);
		if(title!=null)
			fillTitleCotent(title);	
	}
	
	/**
	 * 跟新标签区显示
	 */
	private void updateTagsTV()
	{
		// Joins tag names with a middle dot and no trailing separator, for example "Sleep" and
		// "Food" become "Sleep·Food"; an empty list clears the text so the hint shows.
		String value = "";
		for(int i=0;i<mTags.size();i++){
			value = value + mTags.get(i).tag;
			if(i==mTags.size()-1){
				continue;
			}
			value =value + "·";
		}
		
		mTagsTV.setText(value);
	}
	
	/**
	 * 回复界面初始化
	 */
	private void iniAnswer() {
		// Only categories -1 and -2 are replies; in them mLifeTankbbs is the post being answered,
		// not the one being written.
		if (mLifeTankPostTransmitModel.category != -1 && mLifeTankPostTransmitModel.category != -2)return;
		setTitleText("回复");
		titleFrameLayout.setVisibility(View.GONE);
		mPostEditText.setHint("请输入回复内容...");
		// A new reply previews the answered post's content with images replaced by the "[图片]"
		// placeholder and emoji turned into spans; an edited reply shows no preview.
		if (!mLifeTankPostTransmitModel.isEdit) {
			String content = mLifeTankPostTransmitModel.mLifeTankbbs.content;
			HandleTextSpanReturn handleTextSpanReturn = new HandleTextSpanReturn();
			handleTextSpanReturn.textSize = (int) mPostEditText.getTextSize();
			handleTextSpanReturn.span = new SpannableString(content);

			handleTextSpanReturn = UIHelper.handleImage(handleTextSpanReturn, "[图片]");
			handleTextSpanReturn = UIHelper.handleEmoji(this, handleTextSpanReturn);
			recommendTextView.setText(handleTextSpanReturn.span);
			recommendLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	 private void showTagPop(){
	 	// Negative 40 dp, the height of the tag row, passed as the vertical offset so the popup is
	 	// placed relative to the title bar.
	 	int direction = -DensityUtil.dip2px(this, 40);
		 final LifeTankTagsPop pop = new LifeTankTagsPop(this,mLifeTankPostTransmitModel.category);
		 pop.setData(mGroupTags, mTags);
		 pop.setDismissListener(new PopupWindow.OnDismissListener() {
			 //标签控件消失监听器
			 @Override
			 public void onDismiss() {
				 setArrow(R.drawable.ico_arrow_down_white);
				 // Closing the popup keeps whatever was checked, even without saving, so the tag
				 // row always reflects the last selection.
				 mTags = pop.getCheckTags(); //获取选中的标签
				 updateTagsTV();
			 }
		 });
		 pop.setOnSaveListener(new LifeTankTagsPop.OnSaveListener() {
			 //标签保存监听器
			 @Override
			 public void save(List<LifeTankTag> checkTags) {
				 // Saving in the popup both stores the tags and starts the upload, which is how
				 // the non-category-3 save flow reaches upload.
				 mTags = checkTags; //获取选中的标签
				 upload();
			 }
		 });
		 pop.show(textViewTitle, 0, direction); //下拉式弹出pop
	 	setArrow(R.drawable.ico_arrow_up_white);//设置有箭头
	}
	 
	 @Override
	 protected void OnTitleClickListener() {//重写事件
		Intent it =new Intent(this, MessageEditDialogActivity.class);
		it.putExtra("title","提问标题");
		it.putExtra("max", 100);
		it.putExtra("tip","给提问添加标题（100）");
		it.putExtra("message", titleStr);
		// The reply comes back through onActivityResultForTitle, matched on the same request code.
		startActivityForResult(it,Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
	 }


	 @Override
	 protected void saveDraft() {
		 //保存草稿
		 String key = getSaveDraftKey();
		 // An empty key means no draft is kept, which is the case when editing or when the
		 // category is not positive.
		 if(StringUtils.IsNullOrEmpty(key))return;
		 // Only the body is stored, followed by the separator that fillCotent(Draft) splits on;
		 // the title is not written into the draft.
		 DbHelper.insertOrUpdateDraft(this, key, mPostEditText.getText().toString()+"━", null);
	 }
	 @Override
	 protected void chooseImageAction() {
		 //关闭键盘
		 KeyBoardUtils.closeKeybord(mPostEditText, mContext);				
		 
		 Intent it = new Intent(this, PhotosWallActivity.class);
		 it.putExtra("maxCount", imgCount);
		 startActivityForResult(it, POST_2_IMG);
	 }
	 
	 @Override
	 protected void loadDraft() {
		 if(StringUtils.IsNullOrEmpty(getSaveDraftKey()))return;
		 fillCotent(DbHelper.selectDraft(this, getSaveDraftKey()));
	 }
    /**
     * 加载完整草稿数据
     * @param draft
     */
	 protected void fillCotent(Draft draft) {
		 // String.split drops trailing empty pieces, so "hello━" gives ["hello"] and no title is
		 // filled, while a draft of just "━" gives an empty array and nothing is loaded.
		 final String[] contentAndTitle=draft.text.split("━");
		 if(contentAndTitle.length==0)return;
		 fillCotent(contentAndTitle[0]);
		 if(contentAndTitle.length>=2)
		 fillTitleCotent(contentAndTitle[1]);
		 
	 }
	 
	 /**
	  * 加载标题草稿数据
	  * @param title
	  */
	 protected void fillTitleCotent(final String title) {
		 if(!StringUtils.IsNullOrEmpty(title)){
			 titleEditText.setText(title);
		 }
	}
	 /**
		 * 加载内容草稿数据
		 * @param content
		 */
	 protected void fillCotent(final String content) {
		 if(StringUtils.IsNullOrEmpty(content))return;
		 String c=content;
		 // A newline is put in front of a leading image tag before the image positions are
		 // computed from the text.
		 if(c.startsWith("<img")) {
			 c="\n"+c;
		 }
		 // Collects each image tag in the text with its URL, width/height ratio and position; the
		 // tags are then removed so only plain text and emoji are set, and the images come back as
		 // spans in loadImg.
		 final ImageClickSpanInfo isi=FuncUtil.getImageUrlInfo(c);
		 for(ImageClickSpanItem im:isi.infos){
			 c=c.replace(im.img, "");
		 }
		 HandleTextSpanReturn r=new HandleTextSpanReturn();
		 r.span=new SpannableString(c);
		 r.textSize=(int) mPostEditText.getTextSize();
		 r=UIHelper.handleEmoji(this, r);
		 mPostEditText.setText(r.span);
		 // The image spans are inserted 300 ms later on the edit text's message queue, after the
		 // plain text has been set.
		 if(isi.infos.size()>0)
		 mPostEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 loadImg(isi);
				
			}
		}, 300);
	 }
	 
	 private void loadImg(final ImageClickSpanInfo isi) {
		// Each image spans the screen width less 20 dp, and its height follows its width/height
		// ratio: a ratio of 1.5 on a 1060 px width gives 706 px. A ratio of 0 falls back to 200
		// px.
		int width = FuncUtil.getScreentWidth(LifeTankPostActivity.this) - DensityUtil.dip2px(LifeTankPostActivity.this, 20);
		int height = 200;
		for(ImageClickSpanItem item : isi.infos){
			SpannableString span = new SpannableString(item.img);
			if(item.wh==0){
				height=200;
			}
			else
				height = (int)(width / item.wh);
			defaultDrawable.setBounds(0, 0, width, height);
			span.setSpan(new MyDynamicDrawableSpan(
					mPostEditText,item.url,width,item.wh,defaultDrawable,-1),
					0, item.img.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Inserts the original tag text back at the recorded offset, now drawn as the image;
			// offsets come from the text with tags removed, so earlier inserts shift later
			// content.
			mPostEditText.getText().insert(item.spanStart, span);
		}
		
	}

	@Override
	protected String getSaveDraftKey() {
		 // Edited posts never use drafts; the empty key makes saveDraft and loadDraft do nothing.
		 if(mLifeTankPostTransmitModel.isEdit)return "";
		 if(mSavDraftKey!=null)return mSavDraftKey;
		 // A key passed by the caller wins over the category-based one; once chosen, the key is
		 // cached in mSavDraftKey for the rest of the activity.
		 String key = getIntent().getStringExtra(SAVE_DRAFT_KEY);
		 if(!StringUtils.IsNullOrEmpty(key)){
			 mSavDraftKey = key;
			 return mSavDraftKey;
		 }
		 // Positive categories share one draft per category, e.g. category 2 uses key "2"; replies
		 // (-1, -2) get no draft.
		 if(mLifeTankPostTransmitModel.category > 0){
			 mSavDraftKey = String.valueOf(mLifeTankPostTransmitModel.category);
		 }
		 else {
			 mSavDraftKey = "";
		 }
			
		 return mSavDraftKey;
	}
	 
	 protected void onClickSaveBtn() {
		FuncUtil.hideSoftInput(mPostEditText);
		// The age group is required only for positive categories other than 3; replies and
		// category 3 skip this check.
		if(mLifeTankPostTransmitModel.category!=3&&mLifeTankPostTransmitModel.category>0){
			 if(ageGroup==0){
					UIHelper.ToastMessage(this, "请选择孩子年龄段");
					return;
			 }
		 }
		 if(mPostEditText.getText().toString().isEmpty()){
			UIHelper.ToastMessage(this,"内容不能为空");
			return;
		 }
		 // Replies take this branch too, so they also pass through the tag popup before upload.
		 if(mLifeTankPostTransmitModel.category!=3){
			 showTagPop();
		 }
		 else {
			upload();
		}


	 }
	 
	 /**
	  * 上传网络
	  */
	 private void upload() {
		
		new OAHttpTaskPool() {
			// Snapshot of the body taken when the task is created; image paths in it are rewritten
			// to server URLs before it is posted.
			String content = mPostEditText.getText().toString();
			List<UploadImage> uploadImageList = new ArrayList<UploadImage>();
			//解析图片
			private void parserImages(){
				// Finds each <img ...> tag case-insensitively, then pulls the src value ending at
				// a quote, a '>' or whitespace. Only values starting with the file tag, meaning
				// images added from the device, are queued; any other src stays in the body
				// unchanged.
				final Pattern p = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
				final Matcher m = p.matcher(content);
				while ( m.find() ) {
					String imgStr = m.group();
					final Pattern p2 = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
					final Matcher m2 = p2.matcher(imgStr);
					while(m2.find()){
						String path = m2.group(1);
						if(!path.startsWith(MyDynamicDrawableSpan.FILE_TAG)) continue;;
						UploadImage uploadImage = new UploadImage();
						uploadImage.filePath = path;
						// Skips a path already queued, using UploadImage.equals on filePath, so an
						// image that appears twice is compressed and uploaded once.
						if(uploadImageList.indexOf(uploadImage) != -1) continue;
						uploadImageList.add(uploadImage);
					}
				}
			}
			//上传图片到服务器
			private boolean uploadImages()
			{
				// Order matters: compressImage fills tmpFilePath, which uploadImage reads.
				parserImages();
				//压缩图片
				compressImage();
				return uploadImage();
			}
			
			private boolean uploadImage(){
				
				for(int i =0; i<uploadImageList.size(); i++){
					publishProgress("正在准备图片", "正在上传第" + (i+1) + "/" + uploadImageList.size() + "张图片");
					String url = "";
					UploadImage uploadImage = uploadImageList.get(i);
					// Up to three attempts per image; an exception or empty URL just moves on to
					// the next attempt.
					for(int uploadCount=0;uploadCount<3; uploadCount++){
						try {
							url = FileUtil.uploadToServer(uploadImage.tmpFilePath, appUrl+PropertiesUtil.getValue("imgUpFunction"));/*上传图片 */
							if(!StringUtils.IsNullOrEmpty(url))break;
						} catch (Exception e) {						
						}
					}

					//删除压缩后的临时图片
					String tmpFilePath=uploadImage.tmpFilePath.replace(MyDynamicDrawableSpan.FILE_TAG, "");
					// The compressed copy is deleted whether or not the upload succeeded.
					File file=new File(tmpFilePath);
					file.delete();
					// A failed image stops the loop and makes run return an error; the images
					// after it are not uploaded.
					if(StringUtils.IsNullOrEmpty(url))return false;
					uploadImageList.get(i).url = url;
					// replace treats the local path as literal text, so every
					// occurrence of it in the body is rewritten to the server URL.
					content = content.replace(uploadImageList.get(i).filePath, url);
				}
				return true;
			}

			/**
			 * 压缩图片
			 */
			private void compressImage()
			{
				for(int i =0; i<uploadImageList.size(); i++){

					publishProgress("正在准备图片", "正在压缩第" + (i+1) + "/" + uploadImageList.size() + "张图片");
					// Strips the file tag to get the path on disk, reads the bitmap at the size
					// given by ImgUtil.countWH, applies the rotation from GroupUtil.getRotate and
					// saves it at quality 100 under a random UUID name in mars_file.
					String path = uploadImageList.get(i).filePath.replace(MyDynamicDrawableSpan.FILE_TAG, "");

					SparseIntArray sp = ImgUtil.countWH(path);
					Bitmap bitmap = ImgUtil.readBitMap(LifeTankPostActivity.this,path,sp.get(0),sp.get(1));
					
					//将修改过的图片保存到临时文件
					int rotate = GroupUtil.getRotate(path);
					bitmap = GroupUtil.rotateBitmap(bitmap, rotate);
					
					final String tempfilename = LifeTankPostActivity.this.mars_file.getPath()+"/"+ UUID.randomUUID().toString();
					ImgUtil.saveBitmap2file(bitmap, 100, new File(tempfilename));
					uploadImageList.get(i).tmpFilePath = tempfilename;
				}
			}
			/**
			 * 获取所有标签ID的字符串（逗号分隔）
			 * @return
			 */
			private String getTags(){
				//获取标签字符串，使用逗号分隔
				String tagsStr = "";
				if(mTags == null || mTags == null)
					return tagsStr;
				// Joins ids with commas and no trailing comma, e.g. ids 3 and 7 give "3,7"; no
				// tags give "".
				for (int i = 0; i < mTags.size(); i++) {
					tagsStr += String.valueOf(mTags.get(i).id);
					if(i!=mTags.size()-1)
					{
						tagsStr+=",";
					}
				}
				return tagsStr;
			}
			
			private int getID(){
				if(mLifeTankPostTransmitModel.isEdit)
					return mLifeTankPostTransmitModel.mLifeTankbbs.id;
				else
					return 0;
			}
			
			private int getPID(){
				// An edit keeps the stored parent id; a reply (-1 or -2) uses the id of the post
				// being answered; a new top-level post sends 0.
				if(mLifeTankPostTransmitModel.isEdit)
					return mLifeTankPostTransmitModel.mLifeTankbbs.pid;
				if(mLifeTankPostTransmitModel.category == -1)//回答
					return mLifeTankPostTransmitModel.mLifeTankbbs.id;
				if(mLifeTankPostTransmitModel.category == -2)//二级回复
					return mLifeTankPostTransmitModel.mLifeTankbbs.id;
				return 0;
			}
			
			private String getAgeGroup(){
				
				return Integer.toString(ageGroup);
			}
			private String getTitleString(){
				return titleEditText.getText().toString();
			}
			
			private int getCategory(){
				// Non-positive categories, that is replies, are sent as 0, e.g. -2 becomes 0.
				int category = mLifeTankPostTransmitModel.category;
				if(category <= 0)
					category = 0;
				return category;
			}

			@Override
			public OAHttpTaskParam run() {
				// Runs in the pool's background step: images first, so the content posted already
				// carries server URLs.
				if(!uploadImages())
					return OAHttpTaskParam.CreateErrorParam("上传图片失败，请稍后再试！");
				publishProgress("正在保存", "正在提交到服务器...");
				RequestParams params = new RequestParams();
				params.add("content", content);

				params.add("title", getTitleString());
				params.add("tags", getTags());
				params.add("anonymous", isPrivate);
				params.add("id", getID());
				params.add("pid", getPID());
				params.add("category", getCategory());
				params.add("agegroup", getAgeGroup());
				// Kept in the rsJSON field so onPostExecute can read the saved post from the
				// response.
				rsJSON = MiniOAAPI.startRequest("fmichariot/post", params);	
				return OAHttpTaskParam.get(rsJSON);
			}
			JSON rsJSON;
			@Override
			protected void onProgressUpdate(Object[] values) {
				// Every publishProgress call in this task passes exactly a title and a message,
				// which are shown on the progress dialog.
				String title = (String)values[0];
				String msg = (String)values[1];
				mSaveDialog.setTitle(title);
				mSaveDialog.setMessage(msg);
			};
			//上传图片前的准备
			@Override
			protected void onPreExecute() {
				FuncUtil.hideSoftInput(mPostEditText);
				mSaveDialog = new ProgressDialog(LifeTankPostActivity.this);
				mSaveDialog.setTitle("请稍候");
				mSaveDialog.setMessage("正在提交,请稍后...");
				// Not cancelable, so the user cannot leave the dialog while the upload is running.
				mSaveDialog.setCancelable(false);
				mSaveDialog.show();
			}
			//上传图片后的后续处理
			@Override
			protected void onPostExecute(Object result) {
				mSaveDialog.dismiss();
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				// On success the draft is removed and the saved post, read from the response's
				// item.item object, is returned to the caller as "lifetankbbs" with RESULT_OK
				// before finishing.
				if(param.isSuc()){	
					delDraft();				
					LifeTankbbs lifeTankbbs = com.alibaba.fastjson.JSON.parseObject(rsJSON.getJSON("item").getJSON("item").getJsonObject().toString(), LifeTankbbs.class);
					Intent it = new Intent();
					it.putExtra("lifetankbbs", lifeTankbbs);
					setResult(RESULT_OK, it);
					finish();
					return;
				}
				UIHelper.ToastMessage(LifeTankPostActivity.this, param.error);
			}
			
			
			// Queue entry per local image: filePath is the src as written in the body, tmpFilePath
			// the compressed copy and url the server address. equals compares filePath only, which
			// is what the duplicate check relies on.
			class UploadImage{
				public String filePath;
				@Override
				public boolean equals(Object o) {
					if(o == null)return false;
					UploadImage uploadImage = (UploadImage)o;
					return uploadImage.filePath.equals(filePath);
				}
				public String url;
				public String tmpFilePath;
			}}.execPool();
	 }
	 
	@Override
	protected void onActivityResultForTitle(int requestCode, int resultCode, Intent data) {
		if(requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG){
			String value = data.getStringExtra("value");
			// A cleared or missing value resets the title to "".
			if(StringUtils.IsNullOrEmpty(value))
				titleStr = "";
			else 
				titleStr = value;  
			titleTextTV.setText(titleStr);
		}
	}
	
	@Override
	protected void onActivityResultForImage(int requestCode, int resultCode, Intent data) {
		if (requestCode != POST_2_IMG) return;
		
		List<String> paths = null;
		// Both photo sources deliver the list under "path"; an absent type is treated as a pick
		// from the gallery.
		int type = data.getIntExtra("type", SELECT_PIC_BY_PICK_PHOTO);

		switch (type) {
		case SELECT_PIC_BY_TACK_PHOTO:
			paths = data.getStringArrayListExtra("path");
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			paths = data.getStringArrayListExtra("path");
			break;
		}
		if(paths == null || paths.size() == 0) return;
		intsertPic(paths);
		// Saved right away, so a picked image survives in the draft even if the post is not sent.
		saveDraft();
	}
	//增加图片
	private void intsertPic(List<String> paths) {
		if(paths == null || paths.size() == 0) return;
		// A cursor outside the text (negative or at the end) makes the image go to the end
		// instead.
		int position = mPostEditText.getSelectionStart();
		for(String path : paths){
			float wh = ReadImageThumbnail.getLocalImageWHRatio(path);
			// The tag records the file-tagged path and the width/height ratio, which parserImages
			// and loadImg later read back.
			String str = String.format("<img src=\"%s%s\" wh=\"%f\"/>", MyDynamicDrawableSpan.FILE_TAG,path,wh);

			int width = mPostEditText.getWidth();
			int height = (int)(width / wh);

			// The tag is wrapped as "\n" + tag + "\n\n", and the drawable span covers only the tag
			// between offsets 1 and tag length + 1.
			SpannableString span = new SpannableString("\n" + str + "\n\n");
			defaultDrawable.setBounds(0, 0, width, height);
			// Offset just past the inserted block: cursor + 1 + tag length + 2 equals cursor plus
			// the block's length.
			int start = position+1+str.length() +2;
			span.setSpan(new MyDynamicDrawableSpan(mPostEditText,MyDynamicDrawableSpan.FILE_TAG+path,width,wh,defaultDrawable,start),1, str.length()+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			Editable editable = mPostEditText.getText();
			if(position < 0 || position >= editable.length())
				editable.append(span);
			else
				editable.insert(position, span);
			mPostEditText.setText(editable);
		}
	}
	/**
	 * 加载所有的标签，并生成树状结构
	 */
	private void loadLifeTankTags(){
		final OAHttpTaskPool pool = new OAHttpTaskPool() {
			@Override
			public OAHttpTaskParam run() {
				//获取所有标签，缓存里有就先加载缓存
				String localValue = DbHelper.getValue(LifeTankPostActivity.this,"savelifetank");
				if(!StringUtils.IsNullOrEmpty(localValue))	{
					//有缓存，先加载缓存
					LifeTankTagList lifeTankTagList = com.alibaba.fastjson.JSON.parseObject(localValue, LifeTankTagList.class);
					mGroupTags = makeData(lifeTankTagList.list);
					//先发一个更新
					publishProgress();
				}
				//无论有没有缓存都去请求服务器数据
				RequestParams params = new RequestParams();
				String json = MiniOAAPI.startRequestString("fmichariot/gettags", params);
				// An empty response ends with a network error, but any cached groups already
				// loaded stay in mGroupTags.
				if(StringUtils.IsNullOrEmpty(json))
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				LifeTankTagList lifeTankTagList = com.alibaba.fastjson.JSON.parseObject(json, LifeTankTagList.class);
				OAHttpTaskParam taskParam = OAHttpTaskParam.get(lifeTankTagList);
				if(!taskParam.isSuc())
					return taskParam;
				if (lifeTankTagList.list == null)
					return taskParam;
				//加载树状结构
				mGroupTags = makeData(lifeTankTagList.list);
				//保存LifeTankTaglist到缓存
				DbHelper.setValue(LifeTankPostActivity.this, "savelifetank", json);
				return taskParam;
			}
			
			@Override
			protected void onProgressUpdate(Object[] values) {
				setArrow(mGroupTags != null && mGroupTags.size() != 0 ? R.drawable.ico_arrow_down_white :0);
			}
			@Override
			protected void onPostExecute(Object result) {
				setArrow(mGroupTags != null && mGroupTags.size() != 0 ? R.drawable.ico_arrow_down_white : 0);
			}
			/**
			 * 将一维数据转换成二维数据
			 * @param datas
			 * @return
			 */
			private List<LifeTankTagGroupItem> makeData(List<LifeTankTag> datas){
				// Turns the flat tag list into groups: a tag with pid 0 becomes a group head, any
				// other tag joins the group of its pid. The group is found through
				// LifeTankTagGroupItem.equals on a probe holding only the parent id.
				List<LifeTankTagGroupItem> tgs = new ArrayList<LifeTankTagGroupItem>();
				for (LifeTankTag lifeTankTag : datas) {
					//如果没有父标签，就把标签加到组里面
					if(lifeTankTag.pid == 0)
					{
						//先查询是否有这个组
						LifeTankTagGroupItem pTagItem = new LifeTankTagGroupItem();
						pTagItem.ptag = lifeTankTag;
						int index = tgs.indexOf(pTagItem);
						if(index == -1)
						{
							tgs.add(pTagItem);
						}
						else {
							tgs.get(index).ptag = lifeTankTag;//组已存在时替换为完整的父标签
						}
					}
					else
					{
						// If a child arrives before its parent, a group headed by an id-only
						// placeholder is created. For example, child 5 with pid 1 ahead of tag 1
						// yields group 1 holding 5, whose head is swapped for the full tag 1 once
						// it is reached.
						LifeTankTag tempLifeTankTag = new LifeTankTag();
						tempLifeTankTag.id = lifeTankTag.pid;
						
						//有父标签，看看有没有这个组
						LifeTankTagGroupItem pTagItem = new LifeTankTagGroupItem();
						pTagItem.ptag = tempLifeTankTag;
						int index = tgs.indexOf(pTagItem);
						if(index == -1)
						{
							//组不存在，先用父标签ID建组
							LifeTankTag tempLifeTankTagP = new LifeTankTag();
							tempLifeTankTagP.id = lifeTankTag.pid;
							
							LifeTankTagGroupItem ptagItem = new LifeTankTagGroupItem();
							ptagItem.ptag = tempLifeTankTagP;

							ptagItem.childtags.add(lifeTankTag);//直接将自己加入
							tgs.add(ptagItem);
						}
						else {
							tgs.get(index).childtags.add(lifeTankTag);
						}
					}
				}
				return tgs;
			}
		};
		pool.execPool();
	}
	
	/**
	 * 复制内容到剪贴板
	 */
	protected void onWGPaste(Object obj, boolean isIdentification) {
		if(obj==null) return;
		ClipboardManager cbm= (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		// With identification the object must be a CopyContentModel and its copyContent text is
		// copied; otherwise the object's toString() is copied.
		if(isIdentification){
			CopyContentModel ccm =(CopyContentModel) obj;
			cbm.setText(ccm.copyContent.toString());	
		}else {
			cbm.setText(obj.toString());	
		}
	}
	
	private void setArrow(int res){
	}
}
