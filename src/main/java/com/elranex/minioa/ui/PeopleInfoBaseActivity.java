/*
 * Base screen for viewing and editing a team member's profile. It supplies the display labels and
 * the request keys, a dialog listener for editing the remark, and an AsyncTask that sends one
 * change to the server. After a successful request the task updates the local member database,
 * shows a toast and notifies an optional listener. Subclasses read memberinfo and
 * mIsNeedRefreshMemberListData, the latter being set once a change has been written to the local
 * member table.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class  PeopleInfoBaseActivity extends SetItemBaseActivity {
	
	/**
	 * The member being shown. Subclasses must set it before starting AsyncTaskDB, because the task
	 * reads its tid, mid and uid.
	 */
	protected Member memberinfo = null;
	protected boolean mIsNeedRefreshMemberListData = false;

	protected String NAME = "姓　名：";
	protected String BIRTHDAY = "生　日：";
	protected String TOUXIANG = "头　像";
	protected String PASSWORD = "密　码";
	protected String PHONE = "手　机：";
	protected String TEL = "电　话：";
	protected String MAIL = "邮　箱：";
	protected String REMARK = "备　注：";
	public String getRemarkKey() {
		// When the current team is an enterprise team, the remark row is labelled as a position
		// instead of a remark.
		return FuncUtil.isEnterpriseTeamOfCurrentTeam()?"岗　位：":REMARK;
	}
	protected String STATUS = "状　态：";
	protected String BUMEN = "部　门：";
	protected String GROUP = "组　团：";
	protected String RUZHI = "入　职：";
	protected String LIZHI = "离　职：";	
	protected String PRODUCT = "产　品：";
	protected String QIANDAO = "签到记录：";
	protected String LASTLOGIN = "最近登录：";
	protected String ADMIN = "管理员";
	protected String GROUPADMIN = "召集人";
	protected String MESSAGENOTIFY = "消息通知";
	protected String EXITTEAM = "退出当前群";			//退出当前团队
	protected String RESETPASSWORD = "重置密码";		//重置密码
	protected String EVALUATION ="档  案";
	protected String UPPERATTENTION ="隔级关注";
	protected String TRYHIRE = "试用评估：";
	protected String MyBBSSP = "我的服务";
	protected String MEMBERNO = "员工工号：";

	/**
	 * The SET_KEY_ values are per-field visibility and notification setting names, while the
	 * UPDATE_KEY_ values select which server call AsyncTaskDB makes.
	 */
	protected String SET_KEY_NOTIFYMESSAGE = "notify";//是否通知消息
	protected String SET_KEY_PUBLICPHONE =  "mobile";//是否公开手机号码
	protected String SET_KEY_PUBLICTEL =  "phone";
	protected String SET_KEY_PUBLICMAIL =  "email";
	
	protected String UPDATE_KEY_ADMIN = "admin";
	protected String UPDATE_KEY_RUZHI = "ruzhi";
	protected String UPDATE_KEY_GUANMO = "gm";
	protected String UPDATE_KEY_NAME = "name";
	protected String UPDATE_KEY_ZISHU = "zs";
	protected String UPDATE_KEY_BIRTHDAY = "bd";
	protected String UPDATE_KEY_PS = "ps";
	protected String UPDATE_KEY_TEAMSET = "ts";

	/**
	 * Reads the text from the dialog's input field, passes it to the setRemark hook, then uploads
	 * it as the member's remark with the refresh flag "1".
	 */
	protected class OnClickListenerSignName implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			AlertDialog dlg = (AlertDialog)dialog;
			EditText newText = (EditText)dlg.findViewById(R.string.input_text_id);
			String remark = newText.getText().toString();
			setRemark(remark);
			String[] parm = {UPDATE_KEY_ZISHU,remark,"1"};
			new AsyncTaskDB().execute(parm);
						
		}
	}

	/**
	 * Takes params {key, value, refresh} plus an optional fourth element. For UPDATE_KEY_TEAMSET
	 * the array is instead read as {key, team id, setting name, state}. The results are delivered
	 * through publishProgress, so onProgressUpdate does the UI work and onPostExecute is not used.
	 */
	protected class AsyncTaskDB extends AsyncTask<String, Integer, String>{
		private JSON rs;
		private String key="",value="",refresh = "0",toast = "";
		/**
		 * Dates travel as "yyyy-M-d" strings. The ENGLISH locale keeps parsing independent of the
		 * device locale, and each task has its own formatter instance.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d",Locale.ENGLISH);
		public  AsyncTaskDB(){

		}
		private OnAsyncTaskDBListener callBack;
		public  AsyncTaskDB(OnAsyncTaskDBListener callBack){
			this.callBack = callBack;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try{
                key = params[0]; //key值
                value = params[1];
			    refresh = params[2]; //是否需要刷新
                // For team settings the fourth element is the state, not a message, which is why
                // onProgressUpdate suppresses the toast for that key.
                if(params.length == 4)
                    toast = params[3];
                doDatabase(key,value);
				// doDatabase matches no branch for the team-setting key, so rs here comes only
				// from TeamSetting. The local record is changed only when the response has no
				// "error" text.
				if (key.equals(UPDATE_KEY_TEAMSET)) {
					int TID = Integer.valueOf(params[1]);
					String issetting = params[2];
					String state = params[3];

					JSON json = MiniOAAPI.TeamSetting(TID ,issetting ,state);
					this.rs = json;
					if (json != null && StringUtils.IsNullOrEmpty(json.getString("error"))){
						updateMember(TID ,issetting, state);
					}
				}
			}catch (Exception e) {
				// Any failure, including a date that does not parse, is only logged;
				// publishProgress still runs, and a null rs is then reported as a network error.
				e.printStackTrace();
			}
			publishProgress();
			return null;
		}

		/**
		 * Maps a setting name to a local member column. "admin" with state 1 stores role 3 and any
		 * other state stores role 2; "ruzhi" stores the parsed date in milliseconds. An unknown
		 * name, or a date that fails to parse, writes nothing and leaves the refresh flag
		 * unchanged.
		 */
		private void updateMember(int TID ,String issetting ,String state){
			boolean isupdate = true;
			switch (issetting){
				case "isdismiss":
					MemberDbHelper.updateMemberInfo(PeopleInfoBaseActivity.this, TID, issetting,Integer.valueOf(state));
					break;

				case "admin":
					int role = 2;
					if (Integer.valueOf(state) == 1){
						role = 3;
					}
					MemberDbHelper.updateMemberInfo(PeopleInfoBaseActivity.this, TID, "role",role);
					break;

				case "grouprole":
					MemberDbHelper.updateMemberInfo(PeopleInfoBaseActivity.this, TID, "grouprole",Integer.valueOf(state));
					break;

				case "ruzhi":
					try {
						Date ruzhidate = sdf.parse(state);
						MemberDbHelper.updateMemberInfo(PeopleInfoBaseActivity.this, TID, "recruitdate",ruzhidate.getTime());
					} catch (ParseException e) {
						isupdate = false;
						e.printStackTrace();
					}
					break;
				default:
					isupdate = false;
					break;
			}
			if (isupdate){
				//刷新外面员工列表
				mIsNeedRefreshMemberListData = true;
			}
		}
		/**
		 * Exactly one server call is made per recognised key; for any other key rs is left as it
		 * was.
		 */
		private void doDatabase(String key,String value) throws ParseException {
            if(key.equals(UPDATE_KEY_ADMIN))
                this.rs = MiniOAAPI.Team_UpdateMemberIsAdmin(memberinfo.tid, memberinfo.mid, Integer.parseInt(value));
            else if(key.equals(UPDATE_KEY_GUANMO))
                this.rs = MiniOAAPI.Team_UpdateMemberHidden(memberinfo.tid, memberinfo.mid, Integer.parseInt(value));
            else if(key.equals(UPDATE_KEY_NAME))
                this.rs = MiniOAAPI.Team_UpdateMemberTrueName(memberinfo.tid, memberinfo.mid, value);
            else if(key.equals(UPDATE_KEY_ZISHU))
            	this.rs = MiniOAAPI.Team_UpdateMemberRemark(memberinfo.tid, memberinfo.mid, value);
            else if(key.equals(UPDATE_KEY_BIRTHDAY))
            	this.rs = MiniOAAPI.User_SetBirthday(sdf.parse(value));
            else if(key.equals(UPDATE_KEY_RUZHI))
            	this.rs = MiniOAAPI.Team_UpdateRecruitDate(memberinfo.tid, memberinfo.mid, sdf.parse(value));
            else if(key.equals(UPDATE_KEY_PS))
            	this.rs = MiniOAAPI.User_EmptyPwd(memberinfo.tid, memberinfo.uid);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			String msg = "";
			boolean issuc = false;
			// Success means a response whose "error" text is null or empty; otherwise the failure
			// toast shows that text, or the network message if there was no response.
			if (this.rs != null) {
				msg = this.rs.getString("error");
				if (StringUtils.IsNullOrEmpty(msg)){
					msg = "更新成功";
					issuc = true;
				}
			}
            else msg = "网络错误";

			if (!issuc) {
				UIHelper.ToastMessage(PeopleInfoBaseActivity.this, "更新失败："+msg);
				return;
			}
			UIHelper.ToastMessage(PeopleInfoBaseActivity.this, msg);
			// This reuses the team-setting mapper with the member ID and the request key, so only
			// the "admin" and "ruzhi" keys change the local record here.
			updateMember(memberinfo.mid, key, value);
			if (key.equals(UPDATE_KEY_NAME)){
				// A name change is copied into the cached login user and member objects, and the
				// BBS cache is cleared.
				getUsersInfoUtil().getLoginUser().TrueName = value;
				getUsersInfoUtil().getMember().truename = value;
				DbHelper.clearBBsCache(PeopleInfoBaseActivity.this);
			}
            if (toast.length() > 0 && !key.equals(UPDATE_KEY_TEAMSET)) {
                UIHelper.ToastMessage(PeopleInfoBaseActivity.this, toast);
            }
			if (callBack!=null)
				callBack.OnSucceed();
		}

	}
	protected interface OnAsyncTaskDBListener{
		void OnSucceed();
	}
    /**
     * An empty hook that subclasses override to show the edited remark before the upload finishes.
     */
    protected void setRemark(String s) {
			
	}
}
