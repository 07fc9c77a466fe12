/*
 * Shows a month calendar of the user's parking-space sharing and lets the user share a day or
 * withdraw a share. onCreate hosts a ShareParkingSpaceFragment for the current month, and its
 * listeners send taps on a shared day to confirmCancelShare and taps on an empty day to
 * confirmShare. Both ask for confirmation, then call onParking. A date and duration returned from
 * ShareParkingActionActivity also go through onParking, with type 1. Each successful request
 * refreshes the fragment and sets isChange, which finish turns into RESULT_OK for the caller.
 */
package com.elranex.minioa.ui.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MyParkingSpaceShare;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.fragment.ShareParkingSpaceFragment;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.FlyBlissActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.Calendar;
import java.util.Date;

public class ShareParkingSpaceActivity extends BaseActivity2 {

	/**
	 * Holds the calendar passed to the fragment at start, then the one reported on each month
	 * change.
	 */
	private Calendar mCalendar;
	private ShareParkingSpaceFragment mShareParkingSpaceFragment;

	/**
	 * Read from the "code" extra, defaulting to 0, and sent as parkingcode in every request this
	 * screen makes.
	 */
	private int myParkingSpaceCode = 0;// 停车位编码
	/**
	 * Set only after a successful onParking request. finish reads it to decide whether to report a
	 * result.
	 */
	private boolean isChange = false;// 是否发生改变

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_parking_space);
		iniView();

		// Starting from the current time makes the fragment open on today's month.
		Calendar cal = Calendar.getInstance();
		this.mCalendar = cal;
		loadCalendar(cal);
	}

	/**
	 * 初始化
	 */
	private void iniView() {
		setTitleText("贡献车位");
		myParkingSpaceCode = getIntent().getIntExtra("code", 0);
		findView(R.id.add_new_style).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShareParkingSpaceActivity.this, ShareParkingActionActivity.class);
				// The chosen date and duration come back through onActivityResult under this
				// request code.
				startActivityForResult(i, Constants.REQUEST_CODE_EDIT_SHAREPARKING);
			}
		});
	}

	/**
	 * 加载日历
	 */
	private void loadCalendar(Calendar cal) {
		FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();

		// Any earlier fragment is removed in the same transaction as the new add, so two calendars
		// never stack in R.id.layout.
		hideFragment(mFragTransaction);

		mShareParkingSpaceFragment = ShareParkingSpaceFragment.newInstance(cal);
		mShareParkingSpaceFragment.setOnLoadCalendarDataListener(new BaseCalendarFragment.OnLoadCalendarDataListener() {

			@Override
			public void OnFailed(String msg) {
			}
		});
		mShareParkingSpaceFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
		mShareParkingSpaceFragment.setOnClickShareParkingListener(new OnClickDetailOfDayLis());
		mShareParkingSpaceFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
		// commitAllowingStateLoss commits even after the activity's state has been saved, so this
		// transaction may not survive a restore.
		mFragTransaction.add(R.id.layout, mShareParkingSpaceFragment).commitAllowingStateLoss();
	}

	private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener {

		@Override
		public void onCalendarChanged(int dateType, Calendar cal) {
			mCalendar = cal;

			// The title gains the shown month, formatted with the pattern yyyy年MM月.
			setTitleText("贡献车位-" + DateUtil.formatDate("yyyy年MM月", cal.getTime()));
		}
	}

	/**
	 * 单击当天
	 */
	private class OnClickDetailOfDayLis implements ShareParkingSpaceFragment.OnClickShareParkingListener {

		@Override
		public void onClickDetailOfDay(MyParkingSpaceShare mp) {
			Date curDate = new Date();
			Date current = DateUtil.formatShortDate(mp.eventdate);
			// Returns without a dialog when DateUtil.getGapCount gives a negative gap from now to
			// the tapped day's eventdate.
			if (DateUtil.getGapCount(curDate, current) < 0) {
				return;
			}
			confirmCancelShare(mp);
		}
	}

	private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener {

		@Override
		public void onClickNothingOfDay(View v, int r, Date date, int dateType) {
			Date curDate = new Date();
			// The same gap check as for shared days applies, so only days passing it can be
			// offered for sharing.
			if (DateUtil.getGapCount(curDate, date) < 0) {
				return;
			}
			// The date becomes a short date string for the dialog text, and confirmShare parses it
			// back with formatShortDate.
			confirmShare(DateUtil.toShortDateString(date));
		}
	}

	/**
	 * 隐藏并移除已有的Fragment，避免fragment的重叠
	 */
	private void hideFragment(FragmentTransaction mFragTransaction) {
		if (mShareParkingSpaceFragment != null) {
			mFragTransaction.hide(mShareParkingSpaceFragment);
			mFragTransaction.remove(mShareParkingSpaceFragment);
		}
	}

	/**
	 * 确认撤销分享车位
	 * 
	 * @param info
	 */
	private void confirmCancelShare(final MyParkingSpaceShare info) {
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.showWaringDialog("撤销贡献", "撤销[" + info.eventdate + "]车位贡献？", new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.hideDialog();
				String eventdate = info.eventdate;

				final int parkingcode = myParkingSpaceCode;

				// Type 3 withdraws the share for the one day in eventdate (duration 1). On success
				// the calendar is reloaded.
				onParking(parkingcode, 3,
						DateUtil.formatShortDate(eventdate), 1, new OnOAHttpTaskListener() {

							@Override
							public void onSuccess(OAHttpTaskParam param) {
								refresh();
							}
						});
			}
		});
	}

	/**
	 * 确认分享车位
	 * 
	 * @param eventdate
	 */
	private void confirmShare(final String eventdate) {
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.showWaringDialog("贡献车位", "确定[" + eventdate + "]贡献车位？", new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.hideDialog();
				String date = eventdate;

				final int parkingcode = myParkingSpaceCode;

				// Type 1 shares the space for the single chosen day.
				onParking(parkingcode, 1,
						DateUtil.formatShortDate(date), 1, new OnOAHttpTaskListener() {

							@Override
							public void onSuccess(OAHttpTaskParam param) {
								refresh();
							}
						});
			}
		});
	}

	/**
	 * 编辑车位安排（1：贡献 2：使用 3：取消贡献 4：取消使用）
	 * 
	 * @param parkingcode
	 * @param type
	 * @param date
	 * @param duration
	 * @param taskListener
	 */
	protected void onParking(final int parkingcode, final int type, final Date date, final int duration,
			final OnOAHttpTaskListener taskListener) {

		// Builds the form fields, posts to grasp/editparkingschedule off the UI thread, and turns
		// the response into a task result. A null response becomes the error "保存失败", and an
		// unsuccessful one carries the server's error text. The listener runs before the
		// type-specific toast.
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();

				params.add("parkingcode", String.valueOf(parkingcode));
				params.add("type", String.valueOf(type));
				params.add("eventdate", DateUtil.toShortDateString(date));
				params.add("duration", String.valueOf(duration));

				NetDataBaseEntity nd = MiniOAAPI.startRequest("grasp/editparkingschedule",
						params, NetDataBaseEntity.class);

				if (nd == null) {
					return OAHttpTaskParam.CreateErrorParam("保存失败");
				}
				if (!nd.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(nd.error);
				}

				OAHttpTaskParam taskParam = new OAHttpTaskParam();

				return taskParam;
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(ShareParkingSpaceActivity.this, "正在保存...");
			}

			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ShareParkingSpaceActivity.this, param.error);
				} else {

					if (taskListener != null)
						taskListener.onSuccess(param);

					// Only a new share (type 1) also starts the flower animation screen. Types 2
					// and 4 only show their toasts here.
					if (type == 1) {
						UIHelper.ToastMessage(ShareParkingSpaceActivity.this, "贡献车位成功");
						happy();
					}
					if (type == 2)
						UIHelper.ToastMessage(ShareParkingSpaceActivity.this, "使用车位成功");
					if (type == 3)
						UIHelper.ToastMessage(ShareParkingSpaceActivity.this, "取消贡献车位成功");
					if (type == 4)
						UIHelper.ToastMessage(ShareParkingSpaceActivity.this, "取消使用车位成功");

					// Set only in the success branch, so failed requests never make finish report
					// a change.
					isChange = true;
				}
			}
		}.exec();
	}

	private void happy() {
		// Starts FlyBlissActivity with the flower type as its "type" extra.
		Intent intent = new Intent(mContext, FlyBlissActivity.class);
		intent.putExtra("type", FlyBlissActivity.FLY_TYPE_FLOWER);
		mContext.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results from the editor are ignored.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (requestCode == Constants.REQUEST_CODE_EDIT_SHAREPARKING) {
			// "d" is the number of days to share, defaulting to 1. "date" is parsed with
			// formatShortDate before being sent as a type 1 request.
			int d = intent.getIntExtra("d", 1);
			String date = intent.getStringExtra("date");
			onParking(myParkingSpaceCode, 1,
					DateUtil.formatShortDate(date), d, new OnOAHttpTaskListener() {

						@Override
						public void onSuccess(OAHttpTaskParam param) {
							refresh();
						}
					});
		}
	}

	private void refresh() {
		// Relies on the fragment created by loadCalendar in onCreate.
		mShareParkingSpaceFragment.refresh();
	}

	@Override
	public void finish() {
		// When nothing changed, no result is set, and the caller gets the default cancelled
		// result.
		if (isChange) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}
}
