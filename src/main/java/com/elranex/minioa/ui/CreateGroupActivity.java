/*
 * Walks the user through creating a group in up to three steps: pick a template from a list, enter
 * a name, then pick a logo. Each step is a layout slid in over the previous one. The template list
 * is seeded locally and refreshed from the server, and the selected entry in mCheckTeamTemplate
 * supplies the category and template id sent on save. The logo is either one of nine bundled
 * images, tracked by currentXTUrl and currentImage, or a local photo path held in logo, with
 * currentXTUrl set to -1. Saving runs the create request on a worker thread, sets the team logo,
 * and returns the new ids to the caller as the activity result.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.B52.TeamTemplateData;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.TeamTemplateActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SwitchView;
import com.elranex.minioa.widget.XCRoundRectImageView;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CreateGroupActivity extends BaseActivity {
	
	private boolean mB52Admin = false;
	/**
	 * Class description text from EditTeamCommentActivity; createTeam sends it only when the
	 * selected template's category is 5.
	 */
	private String mTeamComment = "";
	private TextView view_head_title;
	private View createTipView;

	/**
	 * The service template must be set before iniView, because iniVipTypeLayout disables the Next
	 * button only when the list is empty and nothing is selected. In the isZSKHAPP build the
	 * template list is hidden and the name step is shown at once, so that template is the one sent
	 * on save.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_creategroup);
		
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		if(FuncUtil.isZSKHAPP()){
			mCheckTeamTemplate =  getServiceTemplate();
		}
		
		iniView();
		
		if(FuncUtil.isZSKHAPP()){
			nameLayout.setVisibility(View.VISIBLE);
			mVipTypeLayout.setVisibility(View.GONE);
		}
	}
	
	private void iniView(){		
		view_head_title = (TextView) findViewById(R.id.view_head_title);	
		view_head_title.setText(FuncUtil.isB52APP() ? "新建班" : "新建群");	
		imageLoader = UIHelper.getImageLoader();
        logoOptions = UIHelper.getTeamLogoOption();
		
		setBtnVisible();
		// The template list is set up first; its Next handler reads nameLayout and createTipView
		// only when clicked, by which time the assignments below have run.
		iniVipTypeLayout();
		
		saveBtn = (TextView) this.findViewById(R.id.view_head_btn);	
		nameLayout =  (LinearLayout) this.findViewById(R.id.namelayout);
		logoLayout = (LinearLayout) this.findViewById(R.id.logolayout);
		
		nameET = (EditText) this.findViewById(R.id.name);
		nameET.setHint(FuncUtil.isB52APP() ? "给班取个名字（2-15个字）" : "给群取个名字（2-15个字）");
		setProhibitEmoji(nameET );	
		clearTextIV = (LinearLayout) this.findViewById(R.id.cleartextlayout);
		logoIV = (XCRoundRectImageView) this.findViewById(R.id.logo);
		// Shows the clear button only while the field has text.
		nameET.addTextChangedListener(myTextWatcher );
		createTipView = findView(R.id.createtipview);
		// Hidden in the B52 build here; the template step's Next handler decides this again from
		// the selected category.
		createTipView.setVisibility(FuncUtil.isB52APP() ? View.GONE : View.VISIBLE);
		
		dateCountTV = (TextView) this.findViewById(R.id.datecount);
		String dateTxtString = "创建日期："+DateUtil.toShortDateString(new Date())+"\n";
		dateCountTV.setText(dateTxtString );
		
		teamTypeTip = (TextView) this.findViewById(R.id.teamtype);
		// Starts on the type 0 label, matching the initial value of teamType.
		teamTypeTip.setText("应用场景："+getResources().getString(R.string.group_type_0));
			
		showNameTV = (TextView) this.findViewById(R.id.showname);
		saveIMG = (ImageView) this.findViewById(R.id.view_head_more);
		saveIMG.setBackgroundResource(R.drawable.save_1);
		// setLogoLayoutVisible shows and hides this button together with the logo step, so saving
		// is only offered there.
		saveIMG.setOnClickListener(myOnClickListenerSave);
		
		typeRadioGroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		typeRadioGroup.setOnCheckedChangeListener(myOnCheckedChangeListener);
		rbtnType0 = (RadioButton) this.findViewById(R.id.type_0);
		rbtnType2 = (RadioButton) this.findViewById(R.id.type_2);
		
		String groupType0 = getResources().getString(R.string.group_type_0);
		String typeString0stName = groupType0+"\n";
		String typeString0 =  typeString0stName + getResources().getString(R.string.group_type_0_info);
		SpannableString spannableString0 = new SpannableString(typeString0);
		spannableString0.setSpan(new TextAppearanceSpan(this,R.style.teamtypetextstyle_1), 0, groupType0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString0.setSpan(new TextAppearanceSpan(this,R.style.teamtypetextstyle_2), groupType0.length(), typeString0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String groupType2 = getResources().getString(R.string.group_type_2);
		String typeString2stName = groupType2+"\n" ;
		String typeString2 = typeString2stName + getResources().getString(R.string.group_type_2_info);
		SpannableString spannableString2 = new SpannableString(typeString2);
		spannableString2.setSpan(new TextAppearanceSpan(this,R.style.teamtypetextstyle_1), 0, groupType2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString2.setSpan(new TextAppearanceSpan(this,R.style.teamtypetextstyle_2), groupType2.length(), typeString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		switchButtonCheck = (SwitchView) this.findViewById(R.id.switchcheck);
		switchButtonCheck.setOnCheckedChangeListener(MyVerifyCheckedChangeListener);
		checkMessageTV = (TextView) this.findViewById(R.id.checkmessage);
		checkMessageTV.setOnClickListener(myCheckMessageOnClickListener);
		// An empty message shows the placeholder prompt rather than the question prefix.
		setCheckMessage("");
		
		// Wires the nine preset logos and selects one of them at random.
		iniXTMRTPView();
		
		mTeamtemplateTV = (TextView) findView(R.id.teamtemplate);
		mTeamtemplateTV.setOnClickListener(v -> chooseTeamTemplate());
		
		mCommentTV= (TextView) findView(R.id.comment);
		mCommentTV.setOnClickListener(v -> editTeamComment());
	}
	
	/**
	 * Built locally, not fetched; its id 0 and category 4 are what createTeam sends when this
	 * template is selected.
	 */
	private TeamTemplate getServiceTemplate(){
		TeamTemplate serviceTemplate = new TeamTemplate();
		serviceTemplate.id = 0;
		serviceTemplate.cover = "/teamlogo/xttp007.png";
		serviceTemplate.category = 4;
		serviceTemplate.name = getResources().getString(R.string.group_type_4);
		serviceTemplate.content = getResources().getString(R.string.group_type_4_info);
		return serviceTemplate;
	}
	
	/**
	 * Local default templates, categories 0 and 2, both with id 0, exist only in the isWgAPP
	 * build; in other builds the list starts empty and every entry comes from the server.
	 * loadVipTypeData prepends these again on each refresh.
	 */
	private List<TeamTemplate> iniVipTypeData(){
		List<TeamTemplate> list =  new ArrayList<>();		
		
		if(!FuncUtil.isWgAPP()){
			return list;
		}
		
		TeamTemplate itemTemplate0 = new TeamTemplate();
		itemTemplate0.id = 0;
		itemTemplate0.cover = "/teamlogo/xttp005.png";
		itemTemplate0.category = 0;
		itemTemplate0.name = getResources().getString(R.string.group_type_0);
		itemTemplate0.content = getResources().getString(R.string.group_type_0_info);
		
		list.add(itemTemplate0);
		
		TeamTemplate itemTemplate2 = new TeamTemplate();
		itemTemplate2.id = 0;
		itemTemplate2.cover = "/teamlogo/xttp006.png";
		itemTemplate2.category = 2;
		itemTemplate2.name = getResources().getString(R.string.group_type_2);
		itemTemplate2.content = getResources().getString(R.string.group_type_2_info);
		
		list.add(itemTemplate2);
		
		return list;
	}
	
	private View mVipTypeLayout;
	private CustomListView mVipTypeListView;
	private List<TeamTemplate> mTeamTemplates;
	private VipTypeAdapter mVipTypeAdapter;
	private TeamTemplate mCheckTeamTemplate;
	private View mVipTypeNext;
	private View mManagerTeamTemplate;
	/**
	 * The initial selection is the first local template, if there is one; the server load started
	 * at the end may replace the list and, in the B52 build, the selection too.
	 */
	private void iniVipTypeLayout(){
		mTeamTemplates = new ArrayList<>();
		mTeamTemplates.addAll(iniVipTypeData());
		if(ListUtils.getSize(mTeamTemplates)>0) {
			mCheckTeamTemplate = mTeamTemplates.get(0);
		}
		mVipTypeLayout = findView(R.id.viptypelayout);
		
		mManagerTeamTemplate = findView(mVipTypeLayout,R.id.managerteamtemplate);
		mVipTypeListView = (CustomListView)findView(mVipTypeLayout,R.id.typelist);
		
		mVipTypeListView.setOnItemClickListener((parent,child,position,id)->{
            // Header rows shift the positions, so they are subtracted and any click on a header
            // gives a negative index and is ignored.
            position = position - mVipTypeListView.getHeaderViewsCount();
            if(position<0){
                return;
            }

			// Selection is held as the template object; redrawing moves the tick to the clicked
			// row.
			mCheckTeamTemplate = mVipTypeAdapter.getItem(position);
			mVipTypeAdapter.notifyDataSetChanged();
		});
		// The template manager entry is offered only to a B52 super admin.
		mManagerTeamTemplate.setVisibility(FuncUtil.isB52SuperAdmin() ? View.VISIBLE : View.GONE);
		mManagerTeamTemplate.setOnClickListener(v -> managerVipTypeTemplate());
		
		mVipTypeNext = findView(mVipTypeLayout,R.id.viptypenext);
		mVipTypeNext.setOnClickListener(v -> {
			// Category 5 templates hide the creation tip; every other category shows it.
			if(mCheckTeamTemplate.category == 5) {
				createTipView.setVisibility(View.GONE);
			} else {
				createTipView.setVisibility(View.VISIBLE);
			}
			// The name step slides in over the list while the list stays visible, which is the
			// state OnBack and onKeyUp check to slide it back out.
			FuncUtil.showSoftInput(nameET);
			Animation slide_out = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
			nameLayout.startAnimation(slide_out);
			nameLayout.setVisibility(View.VISIBLE);
		});
		// With no templates and no selection there is nothing to create with, so Next stays
		// disabled until loadVipTypeData receives a non-empty list.
		if(ListUtils.getSize(mTeamTemplates) == 0 && mCheckTeamTemplate == null) {
			mVipTypeNext.setEnabled(false);
		} 
		
		mVipTypeAdapter = new VipTypeAdapter();
		mVipTypeListView.setAdapter(mVipTypeAdapter );
		loadVipTypeData();
	}
	
	/**
	 * run() performs the request and remaps categories, and onPostExecute then updates the shared
	 * list; the anonymous field data carries the response between them. On failure the error text
	 * is toasted and the list is kept. On success with an empty server list the list is kept but
	 * redrawn.
	 */
	private void loadVipTypeData(){
		new OAHttpTaskPool(){		
			TeamTemplateData data ;
            @Override
            public OAHttpTaskParam run() {	
            	data = MiniOAAPI.startRequest("b52/getteamtemplate",new RequestParams(),TeamTemplateData.class);		
                OAHttpTaskParam param = OAHttpTaskParam.get(data);
                if(param.isSuc() && ListUtils.getSize(data.list) > 0) {
                	// server templates with category 0 are shown as category 5
                	for(TeamTemplate item: data.list) {
                		if(item.category == 0) {
                			item.category = 5;
                		}
                	}
                }
                return param;
            }
            
            @Override
            protected void onPostExecute(Object resultObj) {
                OAHttpTaskParam resultParam = (OAHttpTaskParam)resultObj;
                if(resultParam.isSuc()){
                    if(ListUtils.getSize(data.list) > 0) {
                    	mTeamTemplates.clear();
                    	// Local defaults go first, so in the isWgAPP build they stay at the top
                    	// above the server entries.
                    	mTeamTemplates.addAll(iniVipTypeData());
                    	mTeamTemplates.addAll(data.list);
                    	// In the B52 build a selection that is no longer in the refreshed list,
                    	// judged by TeamTemplate equality, falls back to the first entry.
                    	if(FuncUtil.isB52APP() && 
                    			ListUtils.getSize(mTeamTemplates) > 0 && 
                    			!mTeamTemplates.contains(mCheckTeamTemplate)) {
                    		mCheckTeamTemplate = mTeamTemplates.get(0);
                    	}
                    	// Any non-empty server list enables Next, even if it was disabled at
                    	// setup.
                    	mVipTypeNext.setEnabled(true);
                    }
                    mVipTypeAdapter.notifyDataSetChanged();
                } else {
                    UIHelper.ToastMessage(getContext(),resultParam.error);
                }               
            }
        }.execPool();
	}
	
	/**
	 * On RESULT_OK, onActivityResult reloads the list so that edits made there appear here.
	 */
	private void managerVipTypeTemplate(){
		Intent intent = new Intent(getContext(), TeamTemplateActivity.class);
		intent.putExtra("action", TeamTemplateActivity.ACTION_EDIT);
		startActivityForResult(intent, Constants.REQUESTCODE_B52TEAMTEMPLATE);
	}
	
	/**
	 * The current comment is passed in for editing; the edited text comes back under "content" in
	 * onActivityResult.
	 */
	private void editTeamComment() {
		PostTransmitModel model = new PostTransmitModel();
		model.content = mTeamComment;
		model.isEdit = true;
		model.title = "开班说明";
		model.titleTypeName = "开班说明";
		
		Intent intent = new Intent(getContext(), EditTeamCommentActivity.class);
		intent.putExtra("PostTransmitModel", model);
		startActivityForResult(intent, Constants.REQUESTCODE_B52TEAMCOMMENT);
	}
	
	
	private SwitchView switchButtonCheck;
	private TextView checkMessageTV;
	private SwitchView.OnSwitchChangeListener MyVerifyCheckedChangeListener = new SwitchView.OnSwitchChangeListener() {
		 @Override
         public void onSwitchChanged(boolean isChecked) {
			 // The question field is visible only while verification is on.
			 checkMessageTV.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			 checkJoin = isChecked ? 1 : 0;
		 }
    };
    /**
     * 1 when join verification is on, 0 otherwise; createTeam sends checkMessage only when this is
     * 1 and an empty string otherwise.
     */
    private int checkJoin = 0;
    
    private String checkMessagePre = "身份验证问题：\n";
    private String checkMessage = "";
    /**
     * Stores the question and renders it: an empty question shows a grey prompt, and any other
     * text gets the question prefix in dark text.
     */
    private void setCheckMessage(String text){
    	checkMessage = text;
    	boolean isNull = StringUtils.IsNullOrEmpty(checkMessage);
    	String showText = isNull ? "点击输入你的身份验证问题" : checkMessagePre + checkMessage;
    	checkMessageTV.setText(showText);
    	checkMessageTV.setTextColor(Color.parseColor(isNull?"#c8a6a6" : "#333333"));
    }
    private OnClickListener myCheckMessageOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is prefilled with the current question, and the entered text is trimmed
            // before it is stored.
            StringUtils.inputText(CreateGroupActivity.this,"请输入验证问题", "", checkMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText passwordText = (EditText) ((AlertDialog)dialog).findViewById(R.string.input_text_id);
                    String text = passwordText.getText().toString().trim();
                    setCheckMessage(text);
                }
            });
        }
    };
	
    private TextView saveBtn;
    private TextView dateCountTV;
    private TextView showNameTV;
    private TextView teamTypeTip;
    private ImageView saveIMG;
    private LinearLayout nameLayout;
    private LinearLayout logoLayout;
    private LinearLayout clearTextIV;
    
    private RadioGroup typeRadioGroup;
    private RadioButton rbtnType0, rbtnType2;
    private EditText nameET;
    /**
     * Set by the radio group and controls whether the template and comment labels show; the create
     * request takes its category from mCheckTeamTemplate instead.
     */
    private int teamType = 0;
    
    private RadioGroup.OnCheckedChangeListener myOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int rid) {
        	// Defaults to the type 0 label for any id not matched below.
        	int resId = R.string.group_type_0;
            if (rid == R.id.type_0) {
            	teamType = 0;            	
            }
            else if(rid == R.id.type_2){
            	teamType =2;
            	resId = R.string.group_type_2;
            }
            else if(rid == R.id.type_5){
            	teamType =5;
            	resId = R.string.group_type_5;
            	// Only when nothing is selected, a local placeholder with id 1 is selected so the
            	// template label has text to show.
            	if(mCheckTeamTemplate == null) {
	            	TeamTemplate template = new TeamTemplate();
	        		template.content = "百日读";
	        		template.id = 1;
	        		setTeamTemplate(template);
            	}
            }
            mTeamtemplateTV.setVisibility(teamType == 5 ? View.VISIBLE : View.GONE);
            mCommentTV.setVisibility(teamType == 5 ? View.VISIBLE : View.GONE);
            teamTypeTip.setText("应用场景："+getResources().getString(resId));
        }
    };
        
    private TextWatcher myTextWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {
        	
			if(StringUtils.IsNullOrEmpty(s.toString())){
				clearTextIV.setVisibility(View.GONE);
			}
			else{
				clearTextIV.setVisibility(View.VISIBLE);
			}         
        }
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        public void onTextChanged(CharSequence s, int start, int before,int count) {}
        
    	
    };
    
    /**
     * Works in two stages. On the name step it only rejects an empty trimmed name and advances to
     * the logo step. On the logo step it creates the team with the current logo field, which is an
     * empty string while a preset is chosen.
     */
    private OnClickListener myOnClickListenerSave = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	String name = nameET.getText().toString().trim();
        	if(logoLayout.getVisibility() == View.VISIBLE){
        		createTeam(name, logo);
        	}
        	else{
        		if(StringUtils.IsNullOrEmpty(name)){
        			UIHelper.ToastMessage(CreateGroupActivity.this, "名称不能为空");
        			return;
        		}
        		setLogoLayoutVisible(View.VISIBLE);
        	}
        }
    };
    
    
    /*logo*/
    private XCRoundRectImageView logoIV;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;
   
    /**
     * The highlighted preset image, or null once a photo is used instead.
     */
    private ImageView currentImage =null;
    /**
     * String resource whose text is sent as the preset logo URL, or -1 when the logo is a local
     * photo.
     */
    private int currentXTUrl = R.string.xttp001;
    /**
     * The nine preset image views, in the order iniXTMRTPView adds them; the random start index
     * depends on this count.
     */
    private List<ImageView> xtImageList;
    
    private OnClickListener myXTMRClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int resid = (Integer) v.getTag(R.id.tag_1); 
			if(resid == currentXTUrl)
				return;
			// The previous preset loses its highlight before the clicked one is selected, so at
			// most one is highlighted.
			if(currentImage!=null){
				setXTIMGState(currentImage,false);
			}
			setCurrentXTTP((ImageView)v);
			
		}    	
    };
    
    /**
     * Each preset view carries its drawable and URL string ids as tags. The pre-draw listener
     * scales them to fit three per row once the grid is about to draw.
     */
    private void iniXTMRTPView(){
    	GridLayout grid = (GridLayout) findViewById(R.id.imagesgridlayout);
    	ViewTreeObserver vto = grid.getViewTreeObserver(); 
    	vto.addOnPreDrawListener(new PreDrawListener()); 
    	xtImageList = new ArrayList<ImageView>();
    	iniXTTPImage(R.id.xttp001,R.string.xttp001,R.drawable.xttp001);
    	iniXTTPImage(R.id.xttp002,R.string.xttp002,R.drawable.xttp002);
    	iniXTTPImage(R.id.xttp003,R.string.xttp003,R.drawable.xttp003);
    	iniXTTPImage(R.id.xttp004,R.string.xttp004,R.drawable.xttp004);
    	iniXTTPImage(R.id.xttp005,R.string.xttp005,R.drawable.xttp005);
    	iniXTTPImage(R.id.xttp006,R.string.xttp006,R.drawable.xttp006);
    	iniXTTPImage(R.id.xttp007,R.string.xttp007,R.drawable.xttp007);
    	iniXTTPImage(R.id.xttp008,R.string.xttp008,R.drawable.xttp008);
    	iniXTTPImage(R.id.xttp009,R.string.xttp009,R.drawable.xttp009);
		// nextInt(9) gives 0 to 8, one index for each image added above, so the starting logo is
		// random each time the screen opens.
		int rand = new Random().nextInt(9);
		setCurrentXTTP(xtImageList.get(rand));
    }
    
    /**
     * Clearing logo sends createTeam down the preset branch, where currentXTUrl's string is sent
     * as the logo URL instead of uploading a file.
     */
    private void setCurrentXTTP(ImageView mv){
    	this.currentImage = mv;
    	logo = "";
		currentXTUrl = (Integer) mv.getTag(R.id.tag_2);
		logoIV.setImageResource((Integer) mv.getTag(R.id.tag_1));
		setXTIMGState(mv,true);
    }
    
    /**
     * tag_1 holds the drawable id used for display and scaling; tag_2 holds the string id that
     * becomes currentXTUrl.
     */
    private void iniXTTPImage(int imgid,int titleid,int drawableid){
    	ImageView mv = (ImageView)findViewById(imgid);
		mv.setTag(R.id.tag_1, drawableid);
		mv.setTag(R.id.tag_2, titleid);
		mv.setOnClickListener(myXTMRClickListener);
		xtImageList.add(mv);
    }
    
    /**
     * Decodes each preset drawable and scales it to width by height without filtering, replacing
     * the image the layout set.
     */
    private void resetImageSize(int width,int height){
    	for(ImageView mv:xtImageList){
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),(Integer) mv.getTag(R.id.tag_1));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            mv.setImageBitmap(bitmap);
    	}
    }
    
    private void setXTIMGState(ImageView mv,boolean ischecked){
    	if(ischecked){
    		mv.setBackgroundResource(R.drawable.xtpt_bg_checked);
		}
		else{
			mv.setBackgroundResource(R.drawable.xtpt_bg_normal);
		}
    }
    
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener 
    { 
        /**
         * Guards against rescaling on every frame, because the listener stays registered.
         */
        private boolean hasMeasured = false; 
       
        @Override 
        public boolean onPreDraw() 
        { 
            if(!hasMeasured) 
            {              
            	
            	DisplayMetrics dm = new DisplayMetrics();   
            	getWindowManager().getDefaultDisplay().getMetrics(dm);

    			// Example: on a 1080 px wide screen where 60 dp comes to 180 px, each image is
    			// (1080 - 180) / 3 = 300 px square.
    			int sw1 = DensityUtil.dip2px(CreateGroupActivity.this, 60);
    			int sw2 = dm.widthPixels  - sw1;
    			int sw = sw2 / 3;
            	resetImageSize(sw,sw);
                hasMeasured = true; 
            }         
            // Returning true lets every frame draw normally.
            return true; 
        } 
    }
    
    /*end logo*/
    
	public void OnclearText(View v){
		// Emptying the field also hides the clear button through the text watcher.
		nameET.setText("");
	}
	
	/**
	 * The name step's Next action: a trimmed name needs at least 2 characters before the logo step
	 * opens; for example "A " trims to "A" and is rejected.
	 */
	public void OnNext(View v){
		String name = nameET.getText().toString().trim();
		if(StringUtils.IsNullOrEmpty(name)){
			UIHelper.ToastMessage(this, "名称不能为空");
			return ;
		}
		if(name.length()<2){
			UIHelper.ToastMessage(this, "名称至少2个字");
			return ;
		}
		setLogoLayoutVisible(View.VISIBLE);		
	}
	
	@Override
	public void OnBack(View v) {
		// Back undoes one step at a time: the logo step first, then the name step when it sits
		// over the template list, and only then leaves the screen.
		if(logoLayout.getVisibility() == View.VISIBLE){
			setLogoLayoutVisible(View.GONE);		
		}
		else  if(mVipTypeLayout.getVisibility() == View.VISIBLE 
				&& nameLayout.getVisibility() == View.VISIBLE){
			Animation slide_out = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
			nameLayout.startAnimation(slide_out);
			nameLayout.setVisibility(View.GONE);
		}
		else{
			// Hides the keyboard before leaving, so it does not stay open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0); 
			super.OnBack(v);
		}
	}	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){      
        	// Mirrors OnBack for the hardware key; returning true consumes the event so the
        	// activity stays open.
        	if(logoLayout.getVisibility() == View.VISIBLE){
        		setLogoLayoutVisible(View.GONE);
        		return true;
        	}
        	else if(mVipTypeLayout.getVisibility() == View.VISIBLE 
        				&& nameLayout.getVisibility() == View.VISIBLE){
        		Animation slide_out = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
        		nameLayout.startAnimation(slide_out);
        		nameLayout.setVisibility(View.GONE);
        		return true;
        	}
        	else{
        		return super.onKeyUp(keyCode, event);
        	}
        }
        else{
        	return super.onKeyUp(keyCode, event);
        }     

    }
	
	/**
	 * Shows or hides the logo step with a slide and keeps the other views in step with it.
	 */
	private void setLogoLayoutVisible(int visibility){
		Animation slide_out = AnimationUtils.loadAnimation(this,visibility == View.VISIBLE ? R.anim.slide_right_in : R.anim.slide_right_out);
		logoLayout.startAnimation(slide_out);
		logoLayout.setVisibility(visibility);
		// While the logo step shows, the name field cannot take focus; going back restores touch
		// focus and focuses it for editing.
		nameET.setFocusable(visibility != View.VISIBLE);
		saveIMG.setVisibility(visibility);
		if(visibility != View.VISIBLE){
			nameET.setFocusableInTouchMode(true);
			nameET.requestFocus();
		}	
		if(visibility == View.VISIBLE){
			// The logo step previews the trimmed name, and the keyboard is closed because no text
			// is entered on that step.
			showNameTV.setText(nameET.getText().toString().trim());
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0); 
		}
	}
	
	/**
	 * Request codes for the camera and the photo picker, matched in onActivityResult.
	 */
	private int SELECT_PIC_BY_TACK_PHOTO = 1;
	private int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
	
	 /**
	  * Opens the photo picker for a single image, passing the current user's credentials and an
	  * empty preselection list; the result arrives as a path list handled by setChoosePic.
	  */
	 public void OnChooseLogo(View v){
	    	Intent intent = new Intent(CreateGroupActivity.this, PhotosWallActivity.class);
	    	intent.putExtra("addCustomGallery", false);
	    	intent.putExtra("maxCount", 1);
			intent.putExtra("username",getUsersInfoUtil().getUserInfo().username);
			intent.putExtra("password",getUsersInfoUtil().getUserInfo().password);
			ArrayList<String> picPathList = new ArrayList<String>();
			intent.putStringArrayListExtra("picPathList",picPathList);
	        startActivityForResult(intent, SELECT_PIC_BY_WEIGUAN_PHOTO);
	    }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code, so a cancelled comment edit or
		// template manager visit changes nothing.
		if(resultCode != RESULT_OK)
		{
			return ;
		}
		
		if(requestCode == SELECT_PIC_BY_WEIGUAN_PHOTO){
			setChoosePic(data);			
		}
		
		else if(requestCode == SELECT_PIC_BY_TACK_PHOTO){
			setTakePhotoResult();
		} 
		else if(requestCode == Constants.REQUESTCODE_B52TEAMTEMPLATE){
			loadVipTypeData();
		}else if(requestCode == Constants.REQUESTCODE_B52TEAMCOMMENT){
			mTeamComment = data.getStringExtra("content");
			// Image tags are replaced by a placeholder and newlines by spaces, so the label shows
			// the comment as a single line.
			mCommentTV.setText("开班说明：" + UIHelper.filterImageTag(mTeamComment,"[图片]").replaceAll("\n", " "));
		}
	}
	
	/**
	 * Null leaves the current selection as it is; otherwise the label shows the template's
	 * content.
	 */
	private void setTeamTemplate(TeamTemplate template) {
		if(template == null) {
			return;
		}
		mCheckTeamTemplate = template;
		mTeamtemplateTV.setText("模版：" + mCheckTeamTemplate.content);
	}
	
	/**
	 * Only the first returned path is used; a null or empty list keeps the current logo.
	 */
	private void setChoosePic(Intent data){
		 ArrayList<String> urlsList = data.getStringArrayListExtra("path");
	    if (urlsList==null||urlsList.size()==0) {
		     return;
	    }	         
	      logo = urlsList.get(0);
	      setLocalPicLogo();
	}
	
	private Uri mTakePhotoUri;
	/**
	 * Resolves the camera Uri reserved in OnTakePhoto to a file path through its DATA column and
	 * shows that file as the logo.
	 */
	private void setTakePhotoResult(){
		if(mTakePhotoUri==null){
			Toast.makeText(this,"拍照出错", Toast.LENGTH_LONG).show();
			return;
		}
		String[] proj = { MediaStore.Images.Media.DATA };  
		Cursor cursor = managedQuery(mTakePhotoUri, proj, null, null, null);  
		if (cursor != null) {  
			   int column_index = cursor  
			     .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			   cursor.moveToFirst();  
			   logo = cursor.getString(column_index);  
			    try {  
					if (Integer.parseInt(Build.VERSION.SDK) < 14) {  
					 cursor.close();  
					 }  
					} catch (Exception e) {  	
			}  
		}  
		setLocalPicLogo();
	}
	
	/**
	 * Shows the local file in logo as a thumbnail, read with arguments 350 and 0 and rotated by
	 * the angle from GroupUtil.getRotate. Setting currentXTUrl to -1 and clearing the preset
	 * highlight makes createTeam upload this file.
	 */
	private void setLocalPicLogo(){
		Bitmap b = ReadImageThumbnail.readImageThumbnail(logo,350,0);
		int rotate = GroupUtil.getRotate(logo);
		b = GroupUtil.rotateBitmap(b, rotate);
		logoIV.setImageBitmap(b);
		currentXTUrl = -1;
		if(currentImage != null){
			setXTIMGState(currentImage,false);
		}
		currentImage = null;
	}
	
	/**
	 * A camera capture needs mounted external storage; otherwise a toast is shown and nothing
	 * starts.
	 */
	public void OnTakePhoto(View v){
	     String state = Environment.getExternalStorageState(); 
		 if(state.equals(Environment.MEDIA_MOUNTED))
		 {        
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row is inserted to get a Uri the camera writes into;
			// setTakePhotoResult reads it back through mTakePhotoUri.
			mTakePhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
			startActivityForResult(intent,SELECT_PIC_BY_TACK_PHOTO);
		 }
		 else
		 {
			 Toast.makeText(this,"存储不够", Toast.LENGTH_LONG).show();
		 } 
    }

	
	/**
	 * Filled by the worker thread in createTeam before success is posted and returned by exitSuc;
	 * createMid stays -1 when the response has no members.
	 */
	private int createTeamID = -1;
	private int createNumber = -1;
	private int createMid = -1;
	private String createName="";
	/**
	 * Returns the new team to the caller with the team number under "id" and the team id under
	 * "tid", then closes the screen.
	 */
	private void exitSuc(){
		Intent intent = new Intent();
		intent.putExtra("name", createName);
		intent.putExtra("id", createNumber);
		intent.putExtra("mid", createMid);
		intent.putExtra("tid", createTeamID);
		setResult(RESULT_OK, intent);
		finish();
		
	}
	
	private String logo;
	/**
	 * Shows a progress popup, runs the create call and logo step on a new thread, and reports back
	 * through a Handler. The Handler is created on the thread that calls this method, a click
	 * handler here, so handleMessage runs on the UI thread. It dismisses the popup, toasts the
	 * message, and finishes only when the code is 0.
	 */
	private void createTeam(final String createTeamName,final String logo){
		createName = createTeamName;
		final PopupWindow pop = UIHelper.ShowProssBarPop(this,saveBtn,"正在创建，请稍等...");
		final Handler myHandler = new Handler() {
           public void handleMessage(Message msg) {
        	   pop.dismiss();
        	   int err = msg.what;
        	   String message = (String)msg.obj;
        	   UIHelper.ToastMessage(CreateGroupActivity.this, message);
        	   if(err == 0){
        		   exitSuc();
        	   }       	   
           }
        };

        new Thread() {
            public void run() {

            	// Sends the template's category and id, the verification flag, the question only
            	// when verification is on, and the class comment only for category 5.
            	JSON json = MiniOAAPI.Team_CreateEx(createTeamName,mCheckTeamTemplate.category,checkJoin,
            			checkJoin == 1 ? checkMessage : "",mCheckTeamTemplate.id,
            			mCheckTeamTemplate.category == 5 ? mTeamComment : "");
            	
            	// A null response is reported as a network failure with code 1.
            	if(json == null){
            		postMsg(1,getResources().getString(R.string.network_not_connected));
            		return;
            	}
            	
            	String error = json.getString("error");

            	// A non-null "error" value from the server is shown as-is and stops before any
            	// logo step.
            	if(error != null){
            		postMsg(1,json.getString("error"));
            		return;
            	}
            	
            	createTeamID = json.getInt("tid");
            	createNumber = json.getInt("teamnumber");	
            	
            	// The first member's mid is kept, if any members are returned.
            	List<JSON> array =  json.getList("members");
            	if(array!=null&&array.size()>0){
            		JSON membersJson = array.get(0);
            		createMid = membersJson.getInt("mid");
            	}
            	
            	// logo here is the parameter, the field's value when save was tapped. A photo path
            	// is uploaded as a file with the flag false, a preset sends its resource string
            	// with the flag true, and a photo branch with an empty path sets no logo.
            	if(currentXTUrl == -1 && !logo.isEmpty()){
            		//上传
            		GroupUtil.updateTeamLogo(CreateGroupActivity.this,createTeamID,logo,false);
            	}
            	else if(currentXTUrl != -1){
            		String url = getResources().getString(currentXTUrl);
            		GroupUtil.updateTeamLogo(CreateGroupActivity.this,createTeamID,url,true);
            	}
            	
            	// The success message is posted only after the logo step returns.
            	String message  = "【"+createTeamName+"】创建成功";
            	postMsg(0,message);          	
            }

			// Hands the result code and text to the UI-thread Handler: 0 for success, 1 for
			// failure.
			private void postMsg(int err,String message) {
				Message msg = myHandler.obtainMessage();
            	msg.what = err;
            	msg.obj = message;
            	msg.sendToTarget(); 				
			}
        }.start();
	}
	
	private void setBtnVisible(){
	}
	
	private void chooseTeamTemplate() {
	}
	
	/**
	 * Lists mTeamTemplates. The tick marks the row whose category id, the template's id and
	 * category together, matches the selected template's.
	 */
	class VipTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(mTeamTemplates);
        }
        @Override
        public TeamTemplate getItem(int position) {
            return mTeamTemplates.get(position);
        }
        
        /**
         * Styles the name and the optional info line differently; with empty info the text is just
         * the name, and the second span covers an empty range at its end.
         */
        private SpannableString getTypeString(String type,String info) {
        	String text = type + (StringUtils.IsNullOrEmpty(info) ? "" : ("\n"+info));
        	SpannableString spannableString = new SpannableString(text);
    		spannableString.setSpan(new TextAppearanceSpan(getContext(),R.style.teamtypetextstyle_btn_3), 0, type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spannableString.setSpan(new TextAppearanceSpan(getContext(),R.style.teamtypetextstyle_btn_4), type.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		return spannableString;
        }
        
        /**
         * Reuses row views through the Holder stored in each row's tag, and rebinds text, tick and
         * cover on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	Holder holder = null;
        	if(convertView == null) {
        		convertView = View.inflate(getContext(), R.layout.item_team_viptype, null);
        		holder = new Holder(convertView);
        	} else {
        		holder = (Holder)convertView.getTag();
        	}
        	
        	TeamTemplate item = getItem(position);
        	String info = item.content;
        	// Category 5 content can hold image tags and line breaks, which are flattened to a
        	// placeholder and spaces for the one-line summary.
        	if(item.category == 5) {
        		info = UIHelper.filterImageTag(info,"[图片]").replaceAll("\n", " ");
        	}
        	holder.name.setText(getTypeString(item.name,info));
        	int resID = 0;
        	// The tick drawable goes on the right of the row whose getCategoryID equals the
        	// selected template's; with no selection every row is unticked.
        	if(mCheckTeamTemplate != null && 
        			item.getCategoryID().equals(mCheckTeamTemplate.getCategoryID())) {
        		resID = R.drawable.choose_folder_1;
        	}
        	holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
        	// Cover images load through the shared image loader with the team logo options, also
        	// when a row is reused.
        	imageLoader.displayImage(item.getCover(),holder.cover,logoOptions);
        	
            return convertView;
        }
        
        class Holder {
        	TextView name;
        	ImageView cover;
        	public Holder(View convertView) {
            	name = (TextView) findView(convertView,R.id.type);
            	cover = (ImageView) findView(convertView,R.id.cover);
            	
            	// Storing the holder in the row's tag is what lets getView's reuse branch find it
            	// again.
            	convertView.setTag(this);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
	
	/**
	 * Template label, visible only while type 5 is checked.
	 */
	private TextView mTeamtemplateTV; 
	/**
	 * Class comment label, visible only for type 5; clicking it opens the comment editor.
	 */
	private TextView mCommentTV; 

}
