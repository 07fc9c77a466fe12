/*
 * Creates a new overtime meal booking or edits an existing one, depending on whether a "meal"
 * extra is passed. iniView fills the form and decides which fields are enabled from three things:
 * whether the record belongs to the current user, whether the user's department id matches
 * Constants.RWX_ADMIN_DID, and whether the booking date is already past or past today's cutoff.
 * The book button runs onBook, which validates the form, may ask for confirmation, and then calls
 * onSave to post to the add or update endpoint. The title-bar menu offers cancellation through
 * delMeal and delMealAction. Each successful request sets RESULT_OK and finishes the activity.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.rwx.OverTimeMeal;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * 加班点餐界面
 */
public class BookOverTimeMealActivity extends BaseActivity2{
	private LinearLayout mNumberLayout;
	private EditText mMyselfNumberET;//订餐人数
	private EditText mTel;//电话号码
	private EditText mAddMealET;
	private LinearLayout mMealNumberLayout;
	private EditText mMealNumberET;//就餐人数
	private LinearLayout mStartLayout;
	private TextView mTime;
	private LinearLayout mCommentLayout;
	private EditText mComment;//备注
	private TextView bookmealBtn;//点菜按钮
	private RadioGroup mMealTypeGroup;
	private RadioButton mNoonRadio;
	private RadioButton mNightRadio;
	
	/**
	 * Set in iniView when a "meal" extra is present; it selects the update endpoint and turns off
	 * the create-only checks in onBook.
	 */
	private boolean isEdit = false;//true为修改,false为创建
	private OverTimeMeal mOverTimeMeal;
	
	/**
	 * These are the values sent as "type" and compared with OverTimeMeal.type: 1 means lunch and 0
	 * means dinner.
	 */
	private int TYPE_NOON = 1;
	private int TYPE_NIGHT = 0;
	
	/**
	 * Overwritten in iniView, first from the "date" extra and, in edit mode, by the record's own
	 * date.
	 */
	private Date mDate = new Date();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_over_time_meal);
		iniView();
	}
	
	private void assignViews(){
		mNumberLayout = (LinearLayout) findViewById(R.id.mNumberLayout);
		mMyselfNumberET = (EditText) findViewById(R.id.mNumber);
		mTel = (EditText) findView(R.id.mTel);
		mAddMealET = (EditText) findView(R.id.mAdd);
		mMealNumberLayout = (LinearLayout) findViewById(R.id.mMealNumberLayout);
		mMealNumberET = (EditText) findViewById(R.id.mMealNumber);
		mStartLayout = (LinearLayout) findViewById(R.id.mStartLayout);
		mTime = (TextView) findViewById(R.id.mTime);
		mCommentLayout = (LinearLayout) findViewById(R.id.mCommentLayout);
		mComment = (EditText) findViewById(R.id.mComment);
		bookmealBtn = (TextView) findViewById(R.id.bookmeal);
		mMealTypeGroup = (RadioGroup) findView(R.id.mealgroup);
		mNoonRadio = (RadioButton) findView(R.id.noon);
		mNightRadio = (RadioButton) findView(R.id.night);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCommentLayout.getLayoutParams();
		// The negative top margin pulls the comment section up by the value getStatusBarHeight
		// returns.
		lp.setMargins(0, 0 - FuncUtil.getStatusBarHeight(this), 0, 0);
		mCommentLayout.setLayoutParams(lp);
	}

	/**
	 * True only when mDate is today and the current time is past today's cutoff for the selected
	 * meal type: 16:30 for dinner, 10:30 for lunch. Any other day returns false.
	 */
	private boolean isOverTime(){
		int gap = DateUtil.getGapCount(mDate, new Date());
		if(gap == 0){//当天预订了
			// The calendar starts from the current moment, so only the time of day is replaced by
			// the cutoff. For example, a dinner check at 17:00 gives a cutoff of 16:30, which is
			// earlier, so the method returns true.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			if(getMealType() == TYPE_NIGHT){//预订晚餐的
				calendar.set(Calendar.HOUR_OF_DAY, 16);
				calendar.set(Calendar.MINUTE, 30);
				calendar.set(Calendar.SECOND, 0);
			}
			else{
				calendar.set(Calendar.HOUR_OF_DAY, 10);
				calendar.set(Calendar.MINUTE, 30);
				calendar.set(Calendar.SECOND, 0);
			}

			// compareTo returns -1 only when the cutoff is strictly earlier than now; equal times
			// are not over.
			if(calendar.getTime().compareTo(new Date()) == -1){
				return true;
			}
		}

		return false;
	}

	private boolean isAdmin(){
		// Integer.valueOf throws NumberFormatException if the member's did is not numeric text.
		int did = Integer.valueOf(getUsersInfoUtil().getMember().did);
		return Constants.RWX_ADMIN_DID == did;
	}

	private void iniView(){
		// Must run first, because every step below uses the view fields it assigns.
		assignViews();

		mDate = (Date) getIntent().getSerializableExtra("date");
		mOverTimeMeal = (OverTimeMeal) getIntent().getSerializableExtra("meal");
		if(mOverTimeMeal != null)
			isEdit = true;

		boolean isMine = true;//是否是本人的
		// isMine is false only when editing a record whose creatorid differs from the current
		// user's uid; a new booking always counts as the user's own.
		if(mOverTimeMeal != null && mOverTimeMeal.creatorid != getUsersInfoUtil().getUserInfo().uid)
			isMine = false;

		boolean isKaiFa = isAdmin();

		ImageView menu = getTitleBar().getRightBtn();
		menu.setImageResource(R.drawable.more);
		// The menu, whose only action is cancelling, appears only when the user is editing their
		// own record, so delMealAction always has a record to use.
		menu.setVisibility(isEdit && isMine ? View.VISIBLE : View.GONE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePop(v);
			}
		});

		setTitleText("预订加班餐");
		mStartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseStartTime();
			}
		});//选择时间
		bookmealBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBook();
			}
		});
		
		boolean bCanEdit = true;
		if(isEdit && !isMine){
			bCanEdit = false;
		}

		// A user whose did matches the constant can still change the counts, comment and meal type
		// on someone else's record; phone and date below follow bCanEdit alone.
		mMyselfNumberET.setEnabled(bCanEdit || isKaiFa);
		mMealNumberET.setEnabled(bCanEdit || isKaiFa);
		mComment.setEnabled(bCanEdit || isKaiFa);

		if(!bCanEdit && !isKaiFa){
			mComment.setMaxHeight(10000);//使评论框能显示所有内容
		}

		mAddMealET.setEnabled(bCanEdit || isKaiFa);
		mNoonRadio.setEnabled(bCanEdit || isKaiFa);
		mNightRadio.setEnabled(bCanEdit || isKaiFa);

		mTel.setEnabled(bCanEdit);
		mStartLayout.setEnabled(bCanEdit);
		
		if(isEdit){
			mMyselfNumberET.setText(mOverTimeMeal.number + "");
			mMealNumberET.setText(mOverTimeMeal.mealnumber + "");
			mTel.setText(mOverTimeMeal.tel);
			mAddMealET.setText(mOverTimeMeal.appendnumber + "");
			mComment.setText(mOverTimeMeal.comment);
			setCheckMealType(mOverTimeMeal.type);
			// The meal type is checked and mDate is replaced before the isOverTime call below,
			// because that method reads both.
			mDate = mOverTimeMeal.date;

			// For the owner without the matching did, a past date, or today after the cutoff,
			// locks the date, both counts and the meal type; phone, comment and the add count stay
			// editable.
			if(isMine && !isKaiFa){
				int gap = DateUtil.getGapCount(mDate, new Date());
				if(gap > 0){//以前的记录
					mStartLayout.setEnabled(false);
					mMealNumberET.setEnabled(false);
					mMyselfNumberET.setEnabled(false);
					mNoonRadio.setEnabled(false);
					mNightRadio.setEnabled(false);
				}
				else if(gap == 0){
					if(isOverTime()){//超过时间了
						mStartLayout.setEnabled(false);
						mMealNumberET.setEnabled(false);
						mMyselfNumberET.setEnabled(false);
						mNoonRadio.setEnabled(false);
						mNightRadio.setEnabled(false);
					}
				}
			}
		}

		// The button is shown only when bCanEdit is true, that is, for new bookings and for the
		// user's own records.
		bookmealBtn.setVisibility(bCanEdit ? View.VISIBLE : View.GONE);

		// Runs after edit mode may have replaced mDate, so the label shows the record's date.
		setBooktDate();
		bookmealBtn.setText(isEdit ? "保存" : "预订");
	}

	private void setCheckMealType(int type){
		// Any type other than TYPE_NIGHT, including unexpected values, checks the lunch button.
		mMealTypeGroup.check(type == TYPE_NIGHT ? R.id.night : R.id.noon);
	}

	private void showMorePop(View view){
		ArrayList<String> list = new ArrayList<String>();
		list.add("取消预订");
		final WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
		menu.setIsAddBgMask(true);
		menu.setResource(list);
		int padding = DensityUtil.dip2px(mContext, 5);
		menu.setPadding(padding, 0, padding, 0);
		menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
			@Override
			public void onItemClick(View v, int posotion) {
				menu.dismiss();
				// Position 0 is the only item; it opens a confirmation dialog instead of
				// cancelling at once.
				if (posotion == 0) {
					delMeal();
				}
			}
		});
		menu.show(view);
	}

	private void delMeal(){
		PopStyleDialog popMoreMenu = new PopStyleDialog(this);
		popMoreMenu.addHighlightItemView("取消预订", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delMealAction();
			}
		});
		popMoreMenu.setTipTitle("确定取消加班订餐？");
		popMoreMenu.show();
	}

	private void delMealAction(){
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// mOverTimeMeal is non-null here because the cancel path is reachable only from
				// the edit-mode menu.
				params.add("overtimeid", mOverTimeMeal.id);

				NetDataBaseEntity entity = MiniOAAPI.startRequest("preordain/removeovertime", params, NetDataBaseEntity.class);
				// A null response becomes a generic network error; a response that is not
				// successful passes the server's error text through to the toast in onPostExecute.
				if(entity == null){
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				else if(!entity.isSuc()){
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(BookOverTimeMealActivity.this, "正在取消...");
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(BookOverTimeMealActivity.this, param.error);
					return;
				}

				UIHelper.ToastMessage(BookOverTimeMealActivity.this, "取消成功");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}.exec();
	}

	private int getMySelfNumber(){
		String auto = mMyselfNumberET.getText().toString();
		// Empty text counts as 0; text that is not digits makes Integer.valueOf throw.
		return Integer.valueOf(StringUtils.IsNullOrEmpty(auto) ? "0" : auto);
	}

	private int getMealNumber(){
		String user = mMealNumberET.getText().toString();
		return Integer.valueOf(StringUtils.IsNullOrEmpty(user) ? "0" : user);
	}

	private int getAddNumber(){
		String auto = mAddMealET.getText().toString();
		return Integer.valueOf(StringUtils.IsNullOrEmpty(auto) ? "0" : auto);
	}

	private void onSave(){
		// Disabled so repeated taps cannot start a second request; it is re-enabled when the
		// response arrives, whether it succeeded or failed.
		bookmealBtn.setEnabled(false);
		// Form values are read into finals here, before the task starts, and run() uses only these
		// copies.
		final String comment = mComment.getText().toString();
		final String date = DateUtil.toShortDateString(mDate);
		final int myselfnumber =getMySelfNumber();
		final int mealnumber = getMealNumber();
		final int addmealnumber = getAddNumber();
		final int type = getMealType();
		final String tel = mTel.getText().toString();

		new OAHttpTask(){
			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();
				// overtimeid is sent only when editing; together with the endpoint choice below,
				// this decides whether the server updates the record or creates a new one.
				if(isEdit)
					params.add("overtimeid", mOverTimeMeal.id);
				params.add("teamid", getUsersInfoUtil().getTeam().tid);
				params.add("number", myselfnumber);
				params.add("mealnumber", mealnumber);
				params.add("date", date);
				params.add("comment", comment);
				params.add("tel", tel);
				params.add("type", type);
				params.add("appendnumber", addmealnumber);
				NetDataBaseEntity entity;
				if(!isEdit)
					entity = MiniOAAPI.startRequest("preordain/addovertime", params, NetDataBaseEntity.class);
				else
					entity = MiniOAAPI.startRequest("preordain/updateovertime", params, NetDataBaseEntity.class);

				if(entity == null){
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				else if(!entity.isSuc()){
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
				return new OAHttpTaskParam();

			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(BookOverTimeMealActivity.this, "正在预订...");
			}

			@Override
			protected void onPostExecute(Object result) {
				bookmealBtn.setEnabled(true);

				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(BookOverTimeMealActivity.this, param.error);
					return;
				}

				UIHelper.ToastMessage(BookOverTimeMealActivity.this, "预订成功");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}.exec();
	}

	private int getMealType(){
		// When lunch is not checked, including when no button is checked at all, the result is
		// TYPE_NIGHT.
		return mMealTypeGroup.getCheckedRadioButtonId() == R.id.noon ? TYPE_NOON : TYPE_NIGHT;
	}

	private void onBook(){
		String tel = mTel.getText().toString();
		if(StringUtils.IsNullOrEmpty(tel)){
			UIHelper.ToastMessage(this, "电话号码不能为空");
			return;
		}

		// Unlike isOverTime, the arguments here run from today to mDate, so a negative gap means
		// mDate is a past day.
		int gapToday = DateUtil.getGapCount(new Date(), mDate);

		if(!isEdit){
			if(gapToday < 0){//过去的时间
				UIHelper.ToastMessage(this, "时间不能为过去的时间");
				return;
			}

			// The cutoff blocks only new bookings with a meal count above zero. For example, lunch
			// for today at 11:00 with meal number 2 is refused, while the same request with 0
			// passes.
			if(isOverTime() && getMealNumber() > 0){
				if(getMealType() == TYPE_NIGHT){
					UIHelper.ToastMessage(this, "下午4点30后不能预订当天晚餐", 5000);
				}
				else{
					UIHelper.ToastMessage(this, "上午10点30后不能预订当天午餐", 5000);
				}

				return;
			}
		}

		String type = getMealType() == TYPE_NIGHT ? "晚餐" : "午餐";
		if(!isEdit){
			// A new lunch booking always asks for confirmation, with the weekend or holiday notice
			// as the tip. A new dinner booking asks only when it is for a later day. A same-day
			// dinner and every edit go straight to onSave.
			if(getMealType() == TYPE_NOON){
				String msg = "确定预订[" + DateUtil.toShortDateString(mDate) + "]"+(gapToday == 0 ?"(今天)" : "(非今天)")+"的" + type + "？";
				confirmBook(msg, "午餐只能在周末或节假日预订  ");
				return;
			}
			else if(getMealType() == TYPE_NIGHT && gapToday > 0){
				String msg = "确定预订[" + DateUtil.toShortDateString(mDate) + "]"+(gapToday == 0 ?"(今天)" : "(非今天)")+"的" + type + "？";
				confirmBook("", msg);
				return;
			}
		}

		onSave();
	}

	private void confirmBook(String title,String tip){
		PopStyleDialog popMoreMenu = new PopStyleDialog(this);
		popMoreMenu.addItemView("预订", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save starts only when the user taps the dialog's item; dismissing the dialog
				// sends nothing.
				onSave();
			}
		});
		popMoreMenu.setTitle(title, tip);
		popMoreMenu.show();
	}

	private void chooseStartTime(){
		DateTimePicker picker = new DateTimePicker(this);
		picker.setTitle("选择加班日期");
		picker.setDateTime(mDate);
		// Only the date matters here; the time fields are hidden.
		picker.setTimeVisible(false);
		picker.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
			@Override
			public void OnConfirmDateTime(int year, int month, int day, int hour, int minut) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, hour, minut);
				// A date earlier than today is rejected with a toast, and mDate keeps its old
				// value.
				if(DateUtil.getGapCount(new Date(), calendar.getTime()) < 0){
					UIHelper.ToastMessage(BookOverTimeMealActivity.this, "时间不能为过去的时间");
					return;
				}
				mDate = calendar.getTime();
				setBooktDate();
			}
		});
		picker.show();
	}
	

	private void setBooktDate(){
		mTime.setText(DateUtil.formatDate2Chinese(mDate, false));
	}
}
