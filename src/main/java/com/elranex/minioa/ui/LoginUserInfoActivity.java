/*
 * Shows the logged-in user's profile page and lets the user change their name, birthday, email and
 * avatar. onCreate builds the model and header views, then loadData fetches the user from the
 * server through LoginUserInfoModel. When that fetch succeeds, the result is stored in mUser and
 * addView fills the container with one row per field, so the rows depend on mUser being set first.
 * Each edit is sent to the server, and only on success is the in-memory user from
 * getUsersInfoUtil, the DbHelper database and the row text updated; name and avatar changes also
 * post an EventBus BusMessage. finish always returns RESULT_OK with the avastarChanged and
 * NeedRefreshData flags in intentReturn.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.cropimage.CropImageActivity;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.mvc.model.LoginUserInfoModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.StatusList.ZoneLinerlayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LoginUserInfoActivity extends PeopleInfoBaseActivity {
	private CircleImageView avatarImageView = null;
	private TextView lblPersonsign = null;
	private ProgressBar mProgressBar;

	private Member memberinfo = null;
	private int mid = 0;
	private TextView lblName = null;

	protected LinearLayout container;
	protected LinearLayout linearLayoutTouxiang;
	
	
	protected LinearLayout container2;
	
	protected LinearLayout linearLayoutMail;
	protected LinearLayout linearLayoutShengri;
	protected LinearLayout linearLayoutMima;
	protected LinearLayout linearLayout1;
	
	protected User mUser;
	
	private LinearLayout linearLayoutXinming;
	
	protected Intent intentReturn;
	
	
	private ImageView vipLogo;
	private LoginUser loginUser = getUsersInfoUtil().getLoginUser();

	private String file_str = FileUtil.GetStorageDir();

	private File mars_file = new File(file_str + "/weiguan/camera/");

	/**
	 * Set to true only when a picture comes back from the gallery picker, not from the crop
	 * screen, and reported to the caller in finish.
	 */
	private boolean avastarChanged = false;

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private Date dateNow = null; 
	private Calendar cal = null;
	private int year;
	private int month;
	private int date;
	private TextView birthdayStar;
	private String NULL_FLAG = " ";
	private String SEPARATOR = "#";
	private LoadingDialog mLoadingDialog;
	private LoginUserInfoModel mModel;
	
	


	private String mProductName = " ";

	private String mVersionCode = " ";
	private String from;
	private boolean mIsNeedRefreshMemberListData = false;
	private boolean isNoNetwork = false;
	
		
	SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日", Locale.ENGLISH);
	private File file;
	private String filename;
	private Bitmap pngBM;
	private Bitmap bitMap;
	private ProgressDialog progressDialog;
	
	/**
	 * The steps run in this order because initView and loadData use the model, image loader and
	 * options that initData creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		initData();
		initView();
		loadData();
	}
	
	private void initData() {
		mModel = new LoginUserInfoModel(this);
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext);
		intentReturn = new Intent();
		mInflater = LayoutInflater.from(this);
		imageLoader = UIHelper.getImageLoader(this);
		options = UIHelper.getUserLogoOption();
		from = getIntent().getStringExtra("from");
		
		// year and month start at today's values and date starts at 5, so the birthday picker uses
		// these when the server has no birthday for the user.
		dateNow = new Date();
		cal=Calendar.getInstance();
		cal.setTime(dateNow);
		year = cal.get(Calendar.YEAR);
		month=cal.get(Calendar.MONTH);
		date=5;
	}
	
	protected void initView() {
		linearLayout1 = (LinearLayout) findViewById(R.id.layout1);
		lblName = (TextView) findViewById(R.id.name);
		lblPersonsign = (TextView) findViewById(R.id.personsign);
		avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);
		// The default avatar shows until loadData's imageLoader call replaces it.
		avatarImageView.setImageResource(R.drawable.avatar_default);
		container = (LinearLayout) findViewById(R.id.container);
		container2 = (LinearLayout) findViewById(R.id.container2);
		
		((TextView) findViewById(R.id.view_head_title))
				.setText(getTitleStr());		
		addGestureExit();
		mProgressBar = findView(R.id.view_head_progressbar);
		// The name header comes from the cached user info, not from the server fetch, so it is
		// filled in at once.
		lblName.setText(getUsersInfoUtil().getUserInfo().username);
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop returns here, leaving the avatar unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == ZoneLinerlayout.ZONE_2_IMG) {
			ArrayList<String> mPicList = new ArrayList<String>();
			mPicList = data.getStringArrayListExtra("path");
			// Only the first path is used, because the picker is opened with maxCount 1.
			if (mPicList != null && mPicList.size() > 0) {
				avastarChanged = true;
				updateAvatar(mPicList.get(0));
			}
		} 
		else if(requestCode == Constants.REQUESTCODE_FOR_CROP_IMAGE) 
		{
			String path = data.getStringExtra("image-path");
			// A crop result with no image-path extra is ignored.
			if(path == null)
				return;
			
			updateAvatar(path);
		}
	}
	
	private void startCropImage(String path)
	{
		Intent intent = new Intent(this,CropImageActivity.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		// Equal aspectX and aspectY values ask the crop screen for a square.
		intent.putExtra("aspectY", 2);
		intent.putExtra("aspectX", 2);
		
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_CROP_IMAGE);
	}
	
	private void updateAvatar(final String path)
	{
		mModel.updateAvatar(this, path, new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, "正在上传..");
				mProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void OnError(OAHttpTaskParam arg0) {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, arg0.error);
				mProgressBar.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(OAHttpTaskParam taskparam) {
				mProgressBar.setVisibility(View.GONE);
				UIHelper.ToastMessage(LoginUserInfoActivity.this, "设置成功");
				// The bitmap and the new avatar URL both come from the upload result, the bitmap
				// in obj and the URL in the data field avatar.
				avatarImageView.setImageBitmap((Bitmap)taskparam.obj);
				String newAvatar = taskparam.data.getString("avatar");
				// The old URL has to be read before step 3 overwrites it, because
				// updateUserAvastar needs it to find the old value in the database.
				String oldAvatar = getUsersInfoUtil().getUserInfo().avatar;
				//1.清除数据库中自己头像缓存
				DbHelper.clearBBsCache(LoginUserInfoActivity.this);
				//2.替换数据库中我的旧头像
				DbHelper.updateUserAvastar(LoginUserInfoActivity.this,oldAvatar,newAvatar);
				//3.替换内存中的自己头像
				getUsersInfoUtil().getUserInfo().avatar = newAvatar; 
				getUsersInfoUtil().getLoginUser().UserAvatar = newAvatar;
				//4.替换内存中 名片的头像
				if(FuncUtil.isVaildTeam()){
					getUsersInfoUtil().getMember().avatar = newAvatar;
				}
				//EventBus的广播
				EventBus.getDefault().post(new BusMessage("ACTIOIN_CHANGE_AVA"));
			}
		});
	}
	
	class OnClickListenerZone implements View.OnClickListener
	{

		public void onClick(View v) {
			Intent intent = new Intent(LoginUserInfoActivity.this, PhotosWallActivity.class);
			intent.putExtra("addCustomGallery",false);
			intent.putExtra("maxCount",1);
			intent.putExtra("username",getUsersInfoUtil().getUserInfo().username);
			intent.putExtra("password",getUsersInfoUtil().getUserInfo().password);
			intent.putStringArrayListExtra("picPathList", new ArrayList<String>());
			startActivityForResult(intent, ZoneLinerlayout.ZONE_2_IMG);
		}
		
	}

	
	class OnClickListenerStar implements View.OnClickListener
	{
		public void onClick(View v) {
			Intent intent=new Intent(LoginUserInfoActivity.this, StarActivity.class);
			// The tag is set by setBirthday, which also makes birthdayStar visible, so the label
			// can only be clicked once a star has been stored.
			intent.putExtra("star", birthdayStar.getTag().toString());
			startActivity(intent);
		}
		
	}
	
	class OnClickListenerTrueName implements DialogInterface.OnClickListener 
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is the one built by StringUtils.inputText, and the typed text is sent as
			// it is, with no trimming, so an empty name is sent too.
			AlertDialog d  = (AlertDialog)dialog;
			EditText et = (EditText)d.findViewById(R.string.input_text_id);
			String newName = et.getText().toString();
			setUserTrueName(newName);
		}
		
	}
	
	private void setBirthday(int month,int date)
	{
		String mon	= "";
		String day = ""; 
		// Calendar months start at 0, so for example month 0 and date 7 show as "01-07".
		mon = String.format("%02d", month + 1);
		day = String.format("%02d", date);
		((TextView) linearLayoutShengri.findViewById(R.id.item_title)).setText(BIRTHDAY + mon+"-"+day);
		
		Calendar c = Calendar.getInstance();
		// The zodiac sign depends only on month and day, so the fixed year 2008 is used. 2008 is a
		// leap year, so 29 February is still a valid date.
		c.set(2008, month,date);
		String star	= DateUtil.getConstellation(c.getTime()); 
		birthdayStar.setText("  "+star+"座  ");
		birthdayStar.setTag(star);
		birthdayStar.setVisibility(View.VISIBLE);
	}
	
	protected void loadData() 
	{
		// The cached avatar shows at once while the server fetch runs. If the fetch fails, no rows
		// are added and the page keeps only its header.
		imageLoader.displayImage(getUsersInfoUtil().getUserInfo().avatar, avatarImageView, options);
		
		mModel.getUserInfo(getUsersInfoUtil().getUserInfo().uid, new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(OAHttpTaskParam taskparam) {
				mProgressBar.setVisibility(View.GONE);
				mUser = (User) taskparam.obj;
				addView();
			}

			@Override
			public void OnError(OAHttpTaskParam errorparam) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
	
	protected void addView()
	{
		// The calls run in this order, so it sets the order of the rows. addBirthdayView and
		// addEmailView read mUser and so need the fetch result.
		addNameView();
		addMyProduct();
		addBirthdayView();
		addEmailView();
		addPassordView();
		addAvarView();
		// The avatar is shown again from the freshly fetched user, in case it differs from the
		// cached URL.
		imageLoader.displayImage(mUser.avatar, avatarImageView,options);

		// This guard keeps getChildAt from being called with index -1.
		if (container.getChildCount() == 0) {
			return;
		}

		// The last row's divider line is hidden so no separator is drawn under the final item.
		View child = container.getChildAt(container.getChildCount() - 1);
		View divLine = child.findViewById(R.id.line);
		divLine.setVisibility(View.GONE);
	}
	
	private void addMyProduct() 
	{
		String productname = getUsersInfoUtil().getUserInfo().productname;
		// A product row is added only when the cached product name is non-empty, and it takes no
		// clicks.
		if(!StringUtils.IsNullOrEmpty(productname)){
			LinearLayout linearLayout = createItemView(PRODUCT+productname, R.drawable.product,null);
			container.addView(linearLayout);
		}
	}
	
	private void addMyBbsSP() 
	{
		int gjpreguser = getUsersInfoUtil().getUserInfo().gjpreguser;
		// The row appears only when gjpreguser is positive and FuncUtil.isZSKHAPP() is true.
		boolean isNeedCheckBBS = gjpreguser > 0 && FuncUtil.isZSKHAPP();
		if(!isNeedCheckBBS)
			return;
		
		LinearLayout linearLayout = createItemView(MyBBSSP, R.drawable.account,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginUserInfoActivity.this, MybbsSPActivity.class);
				startActivity(intent);
			}
			
		});
		container.addView(linearLayout);
	}

	private void addNameView() 
	{
		linearLayoutXinming = createItemView(NAME, R.drawable.user_name,new View.OnClickListener(){
			public void onClick(View v) {
				// The input dialog is prefilled with the current cached true name, and
				// OnClickListenerTrueName handles the confirm.
				StringUtils.inputText(LoginUserInfoActivity.this, "设置我的姓名", "",getUsersInfoUtil().getUserInfo().truename, new OnClickListenerTrueName());
			}});
		container.addView(linearLayoutXinming);
		// linearLayoutXinming has to be assigned before this call, because setName writes into
		// that row.
		setName(getUsersInfoUtil().getUserInfo().truename);
	}
	
	private void setName(String yourname)
	{
		LinearLayout layout = linearLayoutXinming;
		String title = NAME;
		setItemTitleText(layout,title+yourname);
	}
	private void setUserTrueName(final String yourname)
	{
		// The row, the database and the cached truename change only after the server accepts the
		// new name, and an error leaves them as they were.
		mModel.setUserTrueName(yourname, new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam arg0) {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, arg0.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam taskparam) {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, "设置成功");
				setName(yourname);
				DbHelper.updateUser(LoginUserInfoActivity.this, "truename", yourname);
				getUsersInfoUtil().getUserInfo().truename = yourname;
				//EventBus的广播
				EventBus.getDefault().post(new BusMessage("ACTIOIN_CHANGE_NAME"));
			}
		});
	}
	
	
	private void addBirthdayView()
	{
		linearLayoutShengri = createItemView(BIRTHDAY, R.drawable.user_btd ,new View.OnClickListener(){
			public void onClick(View v) {
		 
				// The stored birthday is read again on every click, so the picker opens at that
				// date, or at the current year, month and date fields when there is none.
				if(!StringUtils.IsNullOrEmpty(mUser.birthday)){
					Date date = DateUtil.formatUtcDate(mUser.birthday);
					cal.setTime(date);
					LoginUserInfoActivity.this.year = cal.get(Calendar.YEAR);
					LoginUserInfoActivity.this.month = cal.get(Calendar.MONTH);
					LoginUserInfoActivity.this.date = cal.get(Calendar.DATE);
				}
				DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener(){			
					@Override
							public void onDateSet(DatePicker view,int year,int month,int dayOfMonth) {
						SimpleDateFormat sf= new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
						// The picker hides its year, so the year is fixed to 2008 and only month
						// and day are kept. For example, month 6 and day 23 give "2008-7-23",
						// which the "yyyy-M-d" format parses.
						String date = "2008" + "-" + (month+1) +"-"+ dayOfMonth ;
						// The row and star are updated before the request is sent, so a failed
						// save only shows a toast.
						setBirthday(month,dayOfMonth);
						
						try {
							updateBirthday(sf.parse(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}							
				};	
				CDatePickerDialog dialog = new CDatePickerDialog(LoginUserInfoActivity.this,listener,year,month,date);		
				dialog.setTitle("");	
				dialog.set_YearVisible(View.GONE);
				dialog.show();
		
			}
		});
		RelativeLayout r = (RelativeLayout) linearLayoutShengri.findViewById(R.id.relativeLayout1);
		
		// The star label is created hidden here, before any setBirthday call, because setBirthday
		// writes into it.
		birthdayStar	= new TextView (LoginUserInfoActivity.this);
	  
		birthdayStar.setText(" 狮子座 ");
		birthdayStar.setTextColor(Color.parseColor("#ffffff"));
		birthdayStar.setTextSize(17);
		birthdayStar.setGravity(Gravity.CENTER_VERTICAL);
		birthdayStar.setHeight(DensityUtil.dip2px(LoginUserInfoActivity.this, 27));
		birthdayStar.setBackgroundResource(R.drawable.textview_red_border);
	 
		birthdayStar.setOnClickListener(new OnClickListenerStar());
		birthdayStar.setVisibility(View.GONE);
		// The label is placed at the right edge of the row, centred vertically, with an 18dp right
		// margin.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.rightMargin = DensityUtil.dip2px(this, 18);
		r.addView(birthdayStar,p);

		
		if(!StringUtils.IsNullOrEmpty(mUser.birthday)){
			// This sets the picker fields to the stored birthday and shows it, using the same
			// conversion as the click handler.
			Date date = DateUtil.formatUtcDate(mUser.birthday);
		    cal.setTime(date);
		    this.year = cal.get(Calendar.YEAR);
			this.month = cal.get(Calendar.MONTH);
			this.date = cal.get(Calendar.DATE); 
			setBirthday(month,this.date );
		}
		container.addView(linearLayoutShengri);
	}
	
	private void updateBirthday(final Date date) {
		mModel.setBirthday(date, new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam taskparam) {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, taskparam.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam taskparam) {
				UIHelper.ToastMessage(LoginUserInfoActivity.this, "设置成功");
				// The database keeps the short date string of the parsed 2008 date, while the
				// server receives the Date itself.
				DbHelper.updateUser(LoginUserInfoActivity.this, "birthday",DateUtil.toShortDateString(date));
			}
		});
	}
	//我的头像
	private void addAvarView() 
	{
		// No avatar row is added when the login BindType equals "qq". In that case the avatar can
		// still be changed only through other entry points.
		String bindtype = getUsersInfoUtil().getLoginUser().BindType;
		boolean isWXLogin = !StringUtils.IsNullOrEmpty(bindtype) && bindtype.equals("qq"); 
		if(isWXLogin)
			return;
		
		linearLayoutTouxiang = createItemView(TOUXIANG,R.drawable.user_head_img,new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(LoginUserInfoActivity.this, PhotosWallActivity.class);
				intent.putExtra("addCustomGallery",false);
				intent.putExtra("maxCount",1);
				intent.putExtra("username",getUsersInfoUtil().getUserInfo().username);
				intent.putExtra("password",getUsersInfoUtil().getUserInfo().password);
				intent.putStringArrayListExtra("picPathList", new ArrayList<String>());
				startActivityForResult(intent, ZoneLinerlayout.ZONE_2_IMG);
			}});
		container.addView(linearLayoutTouxiang);
	}
	
    protected void addPassordView() {
       
   		if(!StringUtils.IsNullOrEmpty(getUsersInfoUtil().getUserInfo().bindtype))//第三方登录的时候,不提供修改密码
    		return;
    
   		int gjpreguser = getUsersInfoUtil().getUserInfo().gjpreguser;
   		if(gjpreguser > 0)//gjpreguser 用户不提供修改密码
    		return;
        // Clicking opens ChangePWDActivity. This screen does not wait for a result.
        linearLayoutMima = createItemView(PASSWORD, R.drawable.user_pasw,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginUserInfoActivity.this,
                                ChangePWDActivity.class);
                        startActivity(intent);
                    }
                });
        container.addView(linearLayoutMima);
    }
	
    protected void addEmailView() {
        if(!StringUtils.IsNullOrEmpty(getUsersInfoUtil().getUserInfo().bindtype))//第三方登录的时候,不提供修改邮箱
    		return;
    		if(getUsersInfoUtil().getUserInfo().gjpreguser > 0)//gjpreguser 用户不提供修改邮箱
    		return;
        // A null email becomes "" so that string concatenation does not show "null" in the row
        // title.
        String email = mUser.email == null ? "" : mUser.email;
        linearLayoutMail = createItemView(MAIL + email, R.drawable.mail,new View.OnClickListener() {
                    public void onClick(View v) {
                    		changeMail();
                    }
                });
        container.addView(linearLayoutMail);
    }
    
    private void changeMail() {
    	 // The dialog is prefilled from the cached user info email, which saveEmail keeps up to
    	 // date, not from mUser.
    	 String email = !StringUtils.IsNullOrEmpty(getUsersInfoUtil().getUserInfo().email) ? getUsersInfoUtil().getUserInfo().email : "";
		 MultifunDialog dialog = MultifunDialog.getInstance(this);
		 dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
				@Override
				public void OnComfirm(MultifunDialog dialog,String mainString, String extraString) {
					//mainString 是输入后的邮箱地址
					dialog.hide();
					String oldMail = getUsersInfoUtil().getUserInfo().email;
					// A null old address counts as "", so confirming an empty field against no
					// stored email also sends no request.
					oldMail = StringUtils.IsNullOrEmpty(oldMail) ? "" : oldMail;
					if(mainString.equals(oldMail))
						return;
					
					saveEmail(mainString);
				}
			});
		dialog.showTextDialog("保密邮箱设置(可用于找回密码)",email,"输入您的常用邮箱地址");
		dialog.show();
		dialog.setSingleLineModel();
	}
	//保存邮箱
	private void saveEmail(final String email) {
		// An empty address is rejected here, before any request is made.
		if(StringUtils.IsNullOrEmpty(email)){
			UIHelper.ToastMessage(this,"邮箱不能为空");
			return;
		}
			
		new OAHttpTask() {
		   	protected void onPreExecute() {
		   		UIHelper.ToastMessage(LoginUserInfoActivity.this,"正在保存...");
		   	}
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("email", email);

				NetDataBaseEntity entity = MiniOAAPI.startRequest(
						"users/setemail", params, NetDataBaseEntity.class);
				// A null entity is reported as a network error, and a response that is not
				// successful is reported with the server's own error text.
				if (entity == null) {return OAHttpTaskParam.CreateErrorParam("网络错误");}
				if (!(entity.isSuc())) {return OAHttpTaskParam.CreateErrorParam(entity.error);}
				return OAHttpTaskParam.get();
			}
			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam)obj;
				
				// On error only a toast is shown. The cache, the database and the row keep the old
				// address.
				if(param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(LoginUserInfoActivity.this, param.error);
					return;
				}
				UIHelper.ToastMessage(LoginUserInfoActivity.this, "保存成功");
				// The cached email is updated first, so changeMail prefills the new address the
				// next time it opens.
				getUsersInfoUtil().getUserInfo().email = email;
				DbHelper.updateUser(LoginUserInfoActivity.this, "email", email);
				setMail(email);
			}
		}.exec();	
	}
    
    
    private void setMail(String mail)
    {
    	// The email row is missing for third-party logins and for gjpreguser accounts, so this
    	// check skips the title update.
    	if(linearLayoutMail == null)
    		return;
    		
		LinearLayout layout = linearLayoutMail;
		String title = MAIL;
		setItemTitleText(layout,title+mail);
    }
	
	@Override
	public void finish() {
		// finish is overridden so every way of closing the screen, including the gesture exit,
		// returns both flags to the caller.
		intentReturn.putExtra("avastarChanged", avastarChanged);
		intentReturn.putExtra("NeedRefreshData", mIsNeedRefreshMemberListData);
		setResult(RESULT_OK, intentReturn);
		super.finish();
	}

	protected String getTitleStr() {
		return "个人信息";
	}

}
