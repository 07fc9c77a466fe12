/*
 * Team settings screen. It always shows a "my info in this group" row, plus a team-info row only
 * when the login user's Role is above 2 and a leave-group row only when Role is not 4. Results
 * from child screens and from this screen's own actions are gathered into intentReturn. finish()
 * always returns that intent with RESULT_OK, so the caller learns about leaving, VIP, name and
 * logo changes. Leaving the group takes two confirmation dialogs and then AsyncTaskDelete. A logo
 * upload runs on a plain thread and reports to a Handler that shows the result and the new
 * picture.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.util.ArrayList;

/**
 * 群设置
 */
public class SettingsTeamActivity extends BaseActivity {
	protected LayoutInflater mInflater;
	protected LinearLayout linearLayout1, linearLayout2, linearLayout3;
	Intent intentReturn;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions optionsAvastar;
	protected DisplayImageOptions logoOptions;
	private ImageView groupIcon;
	private TextView view_head_title;
	private int REQUEST_CODE_SET_TEAM_VIP = 111;
	private int REQUEST_CODE_SET_TEAM_LOGO = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initSystemBar(this.findViewById(R.id.view_header_mainlayout));
		// Sets up the shared ImageLoader with three worker threads and 6-second connect and read
		// timeouts.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .imageDownloader(new BaseImageDownloader(this, 6 * 1000, 6 * 1000)).build());
		// Shows the default avatar while loading, for an empty URI and on failure. RGB_565 keeps
		// bitmaps at two bytes per pixel.
		optionsAvastar = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		logoOptions = UIHelper.getTeamLogoOption();
		mInflater = LayoutInflater.from(this);
		intentReturn = new Intent();
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("设  置");
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		iniView();
		addGestureExit();
	}
	/**
	 * Set by the upload thread after the server returns a logo URL. It is later ORed into
	 * "updateteamlogo" when the team-info screen returns.
	 */
	private boolean updateLogo = false;
	private void iniView() {
		// The row is always built so that groupIcon is assigned, even when Role hides the row.
		// Later logo updates in onActivityResult and updateLogo write to that view.
		LinearLayout linearLayoutTeamInfo = createGroupInfoView(); // 群信息
		if (getUsersInfoUtil().getLoginUser().Role > 2){
			imageLoader.displayImage(getUsersInfoUtil().getTeam().logo, groupIcon, logoOptions);
			linearLayout1.addView(linearLayoutTeamInfo);
		}
		LinearLayout linearLayoutPerson = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false); // 个人信息
		((TextView) linearLayoutPerson.findViewById(R.id.item_title)).setText("我在本群的信息");
		((ImageView) linearLayoutPerson.findViewById(R.id.item_icon)).setImageResource(R.drawable.user_info);
		linearLayoutPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SettingsTeamActivity.this, MeTeamActivity.class);
				it.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
				it.putExtra("from", "main");
				startActivityForResult(it, MainActivity.ME_CANCEL);
			}
		});
		linearLayoutPerson.setOnTouchListener(new OnTouchListenerImp());
		linearLayout3.addView(linearLayoutPerson);

		// Members whose Role is 4 get no leave-group row.
		if (getUsersInfoUtil().getLoginUser().Role != 4) {
			LinearLayout linearLayoutQuit = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false); // 退出当前群
			((TextView) linearLayoutQuit.findViewById(R.id.item_title)).setText("退出当前群");
			((ImageView) linearLayoutQuit.findViewById(R.id.item_icon)).setImageResource(R.drawable.user_new_exit);
			linearLayoutQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delTeamTip();
				}
			});
			linearLayoutQuit.setOnTouchListener(new OnTouchListenerImp());
			linearLayout3.addView(linearLayoutQuit);
		}
	}

	private LinearLayout createGroupInfoView() {
		LinearLayout linearLayoutInfo = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		linearLayoutInfo.setClickable(true);
		((TextView) linearLayoutInfo.findViewById(R.id.item_title)).setText("群信息");
		((ImageView) linearLayoutInfo.findViewById(R.id.line)).setVisibility(View.GONE);
		groupIcon = (ImageView) linearLayoutInfo.findViewById(R.id.item_icon);
		ViewGroup.LayoutParams para = groupIcon.getLayoutParams();
		// Layout params are in pixels, so the icon is 55x55 px whatever the screen density.
		para.height = 55;
		para.width = 55;
		groupIcon.setLayoutParams(para);
		groupIcon.setVisibility(View.VISIBLE);
		linearLayoutInfo.setOnClickListener(new OnClickListenerTeamInfo());
		return linearLayoutInfo;
	}

	/**
	 * The first of two dialogs; "下一步" opens delTeamConfirm for the final confirmation.
	 */
	private void delTeamTip() {
		AlertDialog.Builder builer = new AlertDialog.Builder(SettingsTeamActivity.this);
		builer.setTitle("提示");
		builer.setMessage("确定退出当前群？");
		builer.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delTeamConfirm();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
		// Buttons exist only after show(), so styling comes afterwards. This fetches
		// BUTTON_NEGATIVE, the cancel button.
		Button PositiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (PositiveButton != null) {
			PositiveButton.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
			PositiveButton.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	private void delTeamConfirm() {
		AlertDialog.Builder builer = new AlertDialog.Builder(SettingsTeamActivity.this);
		builer.setTitle("确定");
		builer.setMessage("再次确认退出群【" + getUsersInfoUtil().getLoginUser().TeamName + "】？");
		builer.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UIHelper.ToastMessage(SettingsTeamActivity.this, "正在退出...");
				// Runs on the thread-pool executor, so it does not wait behind other AsyncTasks
				// queued on the serial executor.
				new AsyncTaskDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		builer.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
		Button PositiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (PositiveButton != null) {
			PositiveButton.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
			PositiveButton.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {
		private JSON json;

		public AsyncTaskDelete() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Any non-null response counts as success; its contents are not checked.
			json = MiniOAAPI.DeleteTeamMember(getUsersInfoUtil().getMember().mid, 1);
			if (json != null) {
				// The result is reported through publishProgress, so the toast and finish happen
				// on the UI thread in onProgressUpdate.
				publishProgress(1);
			} else {
				publishProgress(0);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 0) {
				UIHelper.ToastMessage(SettingsTeamActivity.this, "退出失败");
			} else {
				UIHelper.ToastMessage(SettingsTeamActivity.this, "退出成功");
				// Puts "quit" in intentReturn before finish() so the caller receives it.
				intentReturn.putExtra("quit", true);
				finish();
			}
		}
	}

	@Override
	public void finish() {
		 // Every exit, including back, delivers intentReturn with RESULT_OK, carrying whatever
		 // extras have been collected so far.
		 setResult(RESULT_OK, intentReturn);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and data is then used without a null check.
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_SET_TEAM_VIP){
				boolean setVip = data.getBooleanExtra("setVipTeam", false);
				intentReturn.putExtra("setVipTeam", setVip);
			}
			if(requestCode == Constants.REQUESTCODE_FOR_GROUP_INFO){
				boolean updateteamname = data.getBooleanExtra("updateteamname", false);
				boolean updateteamlogo = data.getBooleanExtra("updateteamlogo", false);
				boolean delTeam = data.getBooleanExtra("quit", false);
				boolean setVip = data.getBooleanExtra("setVipTeam", false);

				intentReturn.putExtra("quit", delTeam);
				// finish() is requested here, but the rest of the extras below are still written.
				if(delTeam)
					finish();
				intentReturn.putExtra("setVipTeam", setVip);
				intentReturn.putExtra("updateteamname", updateteamname);
				// The logo counts as changed if this screen uploaded one or the team-info screen
				// reports one.
				intentReturn.putExtra("updateteamlogo", updateLogo || updateteamlogo);
				if(updateteamlogo){
					imageLoader.displayImage(getUsersInfoUtil().getTeam().logo, groupIcon, logoOptions);
				}
			}
			if(requestCode == REQUEST_CODE_SET_TEAM_LOGO) {
				ArrayList<String> picPathList = data.getStringArrayListExtra("path");
				// A missing or empty list of picked paths is ignored; only the first path is
				// uploaded.
				if(picPathList == null || picPathList.size() == 0)
					return;
				final String logoPath = picPathList.get(0);
				updateLogo(logoPath);
			}
		}
	}
	class OnTouchListenerImp implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Gray while pressed; any other action, including move, up and cancel, clears it.
			// Returning false lets the click listener still fire.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#DDDDDD"));
			} else {
				v.setBackgroundResource(R.color.transparent);
			}
			return false;
		}
	}

	class OnClickListenerTeamInfo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(SettingsTeamActivity.this, TeamInfoActivity.class);
			it.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
			it.putExtra("from", "main");
			startActivityForResult(it, Constants.REQUESTCODE_FOR_GROUP_INFO);
		}
	}

	/**
	 * Posts code and text to myHandler; updateLogo uses 0 for success and 1 for failure, with the
	 * text shown as a toast.
	 */
	private void postMsg(Handler myHandler,int code, String error){
		Message msg = myHandler.obtainMessage();
		msg.what = code;
		msg.obj = error;
		msg.sendToTarget();
	}

	private void updateLogo(final String logoPath) {
		UIHelper.ToastMessage(SettingsTeamActivity.this, "正在更新群Logo...");
		// Built on the UI thread in onActivityResult, so handleMessage runs there and can update
		// groupIcon.
		final Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
				String err =(String) msg.obj;
				UIHelper.ToastMessage(SettingsTeamActivity.this, err);
				if(code == 0){
					intentReturn.putExtra("updateteamlogo", true);
					// On success the icon shows a thumbnail of the local file, rotated by the
					// angle GroupUtil reads from it, without waiting for the uploaded URL to load.
					Bitmap map = ReadImageThumbnail.readImageThumbnail(logoPath, 350, 0);
					int rotate = GroupUtil.getRotate(logoPath);
					map = GroupUtil.rotateBitmap(map, rotate);
					groupIcon.setImageBitmap(map);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSON json = GroupUtil.updateTeamLogo(SettingsTeamActivity.this,
                        getUsersInfoUtil().getTeam().tid, logoPath, false);
				// A null response and a response with an empty "logourl" both count as failure.
				if(json == null){
					postMsg(myHandler, 1, "更新失败");
				}else {
					String url = json.getString("logourl");
					if (StringUtils.IsNullOrEmpty(url)) {
						postMsg(myHandler, 1, "更新失败");
					} else {
						// Stores the new URL in the cached user and team so other screens reading
						// UsersInfoUtil see it. The flag is set before the success message is
						// posted.
						getUsersInfoUtil().getLoginUser().TeamLogo = url;
						getUsersInfoUtil().getTeam().logo = url;
						updateLogo = true;
						postMsg(myHandler, 0, "更新成功");
					}
				}
			}
		}).start();
	}
}
