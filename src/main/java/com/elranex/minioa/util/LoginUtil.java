/*
 * Signs a user in and chooses a team to enter. LoginUID gets a token by password, stores it, and
 * fetches and stores the user info. It can then restore the last team saved in the local database,
 * falling back to EnterFirstTeam or to marking a service account. Each team entered goes through
 * Team_Book_Latest_LoginTime, which reports it at most once per day per member id. enterTeam
 * switches team directly, and updateUserInfo refreshes the user info in the background and posts a
 * bus message on success.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.AccessToken;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.LoginReturn;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginUtil {
  private Activity ctx;

  public LoginUtil(Activity ctx) {
    this.ctx = ctx;
  }

  public LoginReturn LoginUID(String username, String userpass, boolean enter_team) {
    return LoginUID(username, userpass, enter_team, "password");
  }

  public LoginReturn LoginUID(String username, String userpass, boolean enter_team, String forcedLogin) {
    LoginReturn lr = MiniOAAPI.GetAccessTokenByPassword(username, userpass, forcedLogin);
    JSON jo = null;
    JSON memberJson = null;

    int uid = lr.uid;
    // A non-positive uid means login failed; the response is returned unchanged and no token is
    // saved.
    if (uid <= 0)
      return lr;

    {//保存Token
      // The token is stored before the user info request that follows.
      ConfigUtils.SaveAccessToken(ctx, AccessToken.getCurrent());
    }

    //user
    {
      jo = MiniOAAPI.User_GetInfo(uid);
      lr.uid = uid;
      lr.memberJson = null;
      lr.userJson = jo;
      Log.i("HMY", "userJson = " + jo.getJsonObject().toString());
      UIHelper.getUsersInfoUtil().saveUserInfo(jo, userpass);
      DbHelper.updateUserJson(ctx, jo.getJsonObject().toString());
    }
    {
      List<JSON> teamList;
      if (!enter_team) {
        return lr;
      }

      teamList = MiniOAAPI.GetOwnTeamList(ctx, false).getList("teams");

      boolean entered = false;

      {
        // 从SqlLite里找一下上次是否进入过群组
        List<String> lacTidMidPwd = DbHelper.selectUser(ctx);

        // Stored values are ordered username, password, tid, mid. username is overwritten with the
        // stored value, and that value is what the service-account check below uses.
        if (lacTidMidPwd.size() > 0) {
          username = lacTidMidPwd.get(0);
          String strPassword = lacTidMidPwd.get(1);
          String strTid = lacTidMidPwd.get(2);
          String strMid = lacTidMidPwd.get(3);

          // "-1" marks no saved team. A member whose isdismiss is nonzero is not restored, so
          // control falls through to the next step.
          if (strTid != null && !strTid.equals("-1")) {
            memberJson = MiniOAAPI.GetMemberInfo(Integer.parseInt(strMid));

            if (memberJson != null && memberJson.getInt("isdismiss") == 0) {
              entered = true;
              getUsersInfoUtil().saveMemberInfo(memberJson);
              Team_Book_Latest_LoginTime(Integer.parseInt(strMid));
              DbHelper.updateMemberJson(ctx, memberJson.getJsonObject().toString());
            }
          }
        }

      }
      if (!entered) {
        boolean hasKFTeam = haveKFTeam(teamList);
        // 满足 isKF 但没有 cfg_vipteam 为 4 的群时，不进入群组，只返回 extras
        if (FuncUtil.isKF(username) && !hasKFTeam) {
          JSON extras = new JSON();
          extras.addInt("kf", 10);
          lr.extras = extras;
        } else {
          memberJson = EnterFirstTeam(teamList);
        }
      }
      // This stays null when no saved or new team was entered, including the service-account case
      // that sets extras instead.
      lr.memberJson = memberJson;
    }
    return lr;
  }

  /**
   * ctx must be an Activity, since it is cast for the database update. A null user json or a
   * non-empty error field ends as an error result, and no bus message is posted.
   */
  public static void updateUserInfo(Context ctx) {
    new OAHttpTask() {
      @Override
      public OAHttpTaskParam run() {
        JSON userJson;
        userJson = MiniOAAPI.User_GetInfo(UIHelper.getUsersInfoUtil().getUserInfo().uid);
        if (userJson == null || !StringUtils.IsNullOrEmpty(userJson.getString("error"))) {
          return OAHttpTaskParam.CreateErrorParam("未登录");
        }
        UIHelper.getUsersInfoUtil().saveUserInfo(userJson);
        DbHelper.updateUserJson((Activity) ctx, userJson.getJsonObject().toString());
        return OAHttpTaskParam.get();
      }

      @Override
      protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        OAHttpTaskParam p = (OAHttpTaskParam) obj;
        if (p.isSuc()) {
          //更新"我"界面
          EventBus.getDefault().post(new BusMessage("ACTIOIN_SHOW_USER"));
        }
      }
    }.execPool();

  }

  public LoginReturn LoginUID(String username, String userpass) {
    return LoginUID(username, userpass, "password");
  }

  /**
   * When isXAJHAPP is true, login stops after the user info step and no team is entered.
   */
  public LoginReturn LoginUID(String username, String userpass, String forcedLogin) {
    LoginReturn lr;
    if (FuncUtil.isXAJHAPP()) {
      lr = LoginUID(username, userpass, false, forcedLogin);
    } else {
      lr = LoginUID(username, userpass, true, forcedLogin);
    }
    return lr;
  }

  public static boolean haveKFTeam(List<JSON> teamList) {
    for (JSON team : teamList) {
      // Teams lacking cfg_vipteam count as 0.
      if (team.getInt("cfg_vipteam", 0) == Category.TEAM_TYPE_4_SERVICE)
        return true;
    }
    return false;
  }

  /**
   * 进入第一个群组
   *
   * @return 进入群组的成员信息，没有可进入的群时为 null
   */
  public JSON EnterFirstTeam(List<JSON> teamList) {

    JSON memberinfo = null;
    JSON memberTeamInfo = null;
    JSON json;
    // Teams with applyid > 0 and public teams are skipped, and the first team whose member lookups
    // both succeed is entered. Member info is saved for that team, but the tid/mid pair is stored
    // only when it is not the recommend team.
    for (int i = 0; i < teamList.size(); i++) {
      json = teamList.get(i);
      int applyid = json.getInt("applyid");
      int tid = json.getInt("tid");
      //进入第一个有效的群（跳过 tid 3589）
      if (tid != Constants.ZSKH_TEAM_ID) {
        if (applyid > 0)
          continue;
        if (json.getInt("ispublicteam") == 1) {//公共号不进入
          continue;
        }
        memberTeamInfo = MiniOAAPI.getMemberTeamInfo(tid, getUsersInfoUtil().getUserInfo().uid);
        // memberTeamInfo is checked for null before its mid is read.
        memberinfo = memberTeamInfo == null ? null : MiniOAAPI.GetMemberInfo(memberTeamInfo.getInt("mid"));
        if (memberTeamInfo != null && memberinfo != null) {
          getUsersInfoUtil().saveMemberInfo(memberinfo);
          Team_Book_Latest_LoginTime(memberTeamInfo.getInt("mid"));
          if (json.getInt("tid") != Constants.recommendTid) {
            DbHelper.updateTidMid(ctx, json.getString("tid"), String.valueOf(memberTeamInfo.getInt("mid")), memberinfo.getJsonObject().toString());
            DbHelper.updateMemberJson(ctx, memberinfo.getJsonObject().toString());
          }
          return memberinfo;
        }
      }
    }
    return memberinfo;
  }

  private UsersInfoUtil getUsersInfoUtil() {
    return UIHelper.getUsersInfoUtilObj();
  }

  /**
   * 如果记录日期不是今天，则记录登录群组信息，并重置记录日期为今天
   */
  public static void Team_Book_Latest_LoginTime(final int mid) {
    // The stored value is today's short date, "_" and mid; a match means this member was already
    // reported today.
    String today = DateUtil.toShortDateString(new Date()) + "_";
    if ((today + mid).equals(DbHelper.getValue(MiniOAApplication.getAppContext(), "LatestLoginTime"))) {
      return;
    }

    // The database write and the API report run on a new thread, so the method returns
    // immediately.
    new Thread(() -> {
      String today2 = DateUtil.toShortDateString(new Date()) + "_";
      DbHelper.setValue(MiniOAApplication.getAppContext(), "LatestLoginTime", today2 + mid);
      MiniOAAPI.Team_Book_Latest_LoginTime(mid, 2);
    }).start();
  }

  public boolean enterTeam(int tid, int mid) {
    if (tid <= 0)
      return false;
    JSON memberJson;
    // mid 0 means not yet a member: the public team is entered first to obtain a mid, which falls
    // back to 0 when the response has none.
    if (mid == 0) {
      JSON json = MiniOAAPI.Team_Enter_Public_WeiBoTeam(tid);
      if (json == null)
        return false;
      mid = json.getInt("mid", 0);
    }
    memberJson = MiniOAAPI.GetMemberInfo(mid);
    if (memberJson == null)
      return false;
    // Member info and the login record are saved before the team check, so a false return below
    // still leaves them changed.
    getUsersInfoUtil().saveMemberInfo(memberJson);
    Team_Book_Latest_LoginTime(mid);
    if (memberJson.getJSON("team") == null)
      return false;
    // Watch teams listed in SPECIAL_TEAM_ID and the recommend team are entered without replacing
    // the saved tid/mid.
    if (tid != Constants.recommendTid && !IsWatch(tid))
      DbHelper.updateTidMid(ctx, Integer.toString(tid), Integer.toString(mid), memberJson.getJsonObject().toString());
    return true;
  }

  private boolean IsWatch(int tid) {
    return Constants.SPECIAL_TEAM_ID.indexOf(tid) > -1;
  }
}
