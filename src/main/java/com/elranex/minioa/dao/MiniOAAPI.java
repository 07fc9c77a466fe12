/*
 * Wraps the server's HTTP API as static methods that each build a form or multipart POST, send it
 * synchronously with Request() and turn the reply text into a JSON object through
 * Serializer.DeserializeObject. Login and registration use the plain HttpPost; most other calls
 * use OAuthHttpPost or OAuthMultiPartHttpPost after GetAccessTokenByPassword has installed a token
 * through AccessToken.setCurrent. A handful of methods also keep local copies through DbHelper and
 * MemberDbHelper: the token reply per user name, the team list, the member list synced by last
 * change time, and the status and daily-report pages, which are reconciled with the server before
 * being read back from the database. Shared static state is limited to DBLock, which guards the
 * report insert transaction, and the ribaoLoading and loading flags raised while the two paged
 * list loaders run.
 */
package com.elranex.minioa.dao;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.nordenia.rokhcore.core.RokhManager;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.common.Config;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.AccessToken;
import com.elranex.minioa.dao.httprequests.HttpPost;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.entity.LoginReturn;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.elranex.minioa.config.AppConfig;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.net.NetUrl;
import com.elranex.minioa.util.UsersInfoUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SidDate;
import com.elranex.minioa.entity.SidJson;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;
import com.elranex.minioa.entity.hrentity.HRLeaveReportDaysList;
import com.elranex.minioa.entity.hrentity.HRLeaveReportMonthList;
import com.elranex.minioa.entity.hrentity.HRLeaveReportTypeList;
import com.elranex.minioa.net.RequestParams;
import java.util.Iterator;
import java.util.Map;
/**
 * Static facade over the server API: each call builds a POST with form parameters, sends it
 * synchronously and returns the parsed JSON reply, or whatever Serializer.DeserializeObject yields
 * for an unparseable or empty body.
 * <p>
 * Static wrappers around the server API. Each call posts to "<endpoint>.json" and deserializes the
 * reply into JSON. Some calls also read or write local caches through DbHelper and MemberDbHelper.
 */
public class MiniOAAPI {
	private static final String TAG = "MiniOAAPI";

    /**
     * Static, so one lock is shared by every caller in the process; in this class only its write
     * lock is taken, around the report, sign-in, schedule and member inserts in
     * getAllReportidsByWeibo.
     */
    private static ReentrantReadWriteLock DBLock = new ReentrantReadWriteLock();
    /**
     * Raised on entry to getAllReportidsByWeibo and lowered just before it returns; while it is
     * true a second call returns null at once instead of starting another sync.
     */
    public static boolean ribaoLoading = false;
    /**
     * Set to true on entry to the full Statuses_BlogList and back to false just before that method
     * returns; nothing in this class reads it.
     */
    public static boolean loading=false;
    
    /**
     * Defaults the OAuth grant type to "password" and otherwise behaves exactly like the
     * three-argument overload.
     */
    public static LoginReturn GetAccessTokenByPassword(String username,
            String password) {
        return GetAccessTokenByPassword(username, password, "password");
    }

    /**
     * 使用缓存的令牌登录，没有缓存时向服务器请求令牌
     */
    public static LoginReturn GetAccessTokenByPassword(String username,String password, String grantType) {
    	// The same LoginReturn is returned on every path; uid holds the server user id on success
    	// and -1 on failure, with error carrying the message to show.
    	LoginReturn logininfo=new LoginReturn();
    	// Cache key for the raw token reply of this user name, for example "acc_amy"; the
    	// companion key with "_pwd" appended holds the credential hash stored with it.
    	String dbkey="acc_"+username;
        try {
            // A null or empty argument throws here, and the catch at the end turns that into the
            // generic network-error result with uid -1, so callers cannot tell it apart from a
            // connection failure.
            ValidateArgument("username", username);
            ValidateArgument("password", password);
            	// A cached raw token reply short-circuits the network call entirely; the password
            	// is checked against the hash stored with it rather than against the server.
            	String json=DbHelper.getValue(MiniOAApplication.getAppContext(), dbkey);
            	// Hashes "username:password", for example "amy:secret", so a cached reply is
            	// reused only for the exact pair that produced it; a changed password yields a
            	// different hash and forces a fresh server login.
            	String pwdHash=StringUtils.stringToMD5(username + ":" + password);
            	// Both conditions must hold: a cached reply exists and the stored hash equals the
            	// one just computed; otherwise control falls through to the network request below.
            	if(!StringUtils.IsNullOrEmpty(json) && pwdHash.equals(DbHelper.getValue(MiniOAApplication.getAppContext(), dbkey+"_pwd")))
            	{
            		JSON js=Serializer.DeserializeObject(json);
            		DbHelper.setValue(MiniOAApplication.getAppContext(), dbkey, json);
	            	// Builds the token from the cached reply and makes it current before
	            	// returning, so the OAuth requests made afterwards see the same token as after
	            	// a network login.
	            	AccessToken acc = new AccessToken(js);
	                AccessToken.setCurrent(acc);
	                logininfo.uid=js.getInt("uid");
	                return logininfo;
            	}
            	// Posted with the unauthenticated HttpPost because no token exists yet on this
            	// path; the app key and secret from Config identify the client in the form fields.
            	HttpPost httpPost = new HttpPost(APIUrl.getAccessToken());
                httpPost.AddParams("client_id", Config.getAppKey());
                httpPost.AddParams("client_secret", Config.getAppSecret());
                httpPost.AddParams("grant_type", grantType);
                httpPost.AddParams("username", username);
                httpPost.AddParams("password", password);
                httpPost.AddParams("appid", FuncUtil.AppID());
                String rs = httpPost.Request();
                // DeserializeObject yields null for an empty or unparseable reply, which the next
                // branch turns into the network-error message.
                JSON j =Serializer.DeserializeObject(rs);
	                String error = null;
	                if(j==null)
	                {
	                	error="网络异常，请稍后再试！";
	                }
	                else
	                {
	                	error=j.getString("error");
	                }
	                // Any non-empty error string from the server, or the substituted network
	                // message, ends the login as a failure without caching anything.
	                if (!StringUtils
	                        .IsNullOrEmpty(error)) {
	                    logininfo.error=error;
	                    logininfo.uid=-1;
	                    // Only an error text containing the wrong-password phrase broadcasts
	                    // RECEIVED_ERROR_LOGININFO through the application; other errors are
	                    // reported solely through the returned object.
	                    if(error.indexOf("密码错误")>-1){
	                    	Intent intent = new Intent(Constants.RECEIVED_ERROR_LOGININFO); 
							MiniOAApplication.getInstance().send(intent);
	                    }
	                    return logininfo;
	                }
	                // The reply and the hash are stored only after a reply without an error, so
	                // the next call with the same credentials takes the cached branch above and
	                // skips the network.
	                DbHelper.setValue(MiniOAApplication.getAppContext(), dbkey, rs);
	                DbHelper.setValue(MiniOAApplication.getAppContext(), dbkey+"_pwd", pwdHash);
	                // Installs the new token globally; this must happen before the OAuth-based
	                // calls in this class are made.
	                AccessToken acc = new AccessToken(j);
	                AccessToken.setCurrent(acc);
	                logininfo.uid=j.getInt("uid");
            return logininfo;
        } catch (Exception e) {
        	logininfo.error="网络异常，请稍后再试！";
        	logininfo.uid=-1;
        	
            return logininfo;
        }
    }


	/**
	 * Logs in to the second backend through the application's manager object; builds for which
	 * FuncUtil.isXAJHAPP() is true skip it and report success.
	 */
	public static boolean LoginV5(String userName, String password) {
		
		if (FuncUtil.isXAJHAPP()) return  true;
		
		RokhManager tempRM = MiniOAApplication.getInstance().getV5Manager();
		
		// The body is assembled with String.format, so user "amy" and password "pw" produce
		// {"user":{"UserName":"amy","Password":"pw"}}, inserted as given without JSON escaping.
		boolean bRet = tempRM.login("/MiniOA/MiniOA.NewFun.Login.ajax/UserLogin", String.format("{\"user\":{\"UserName\":\"%s\",\"Password\":\"%s\"}}", userName, password));
        // A failed login clears the stored login cookie so a half-established session is not
        // reused by later requests.
        if(!bRet){
         //清除身份信息
            tempRM.clearLoginCookie();
            return false;
        }
        
        return true;
        
	}
	
	

    /**
     * Registration runs before any token exists, so it uses the plain HttpPost; each text value is
     * RFC3986-encoded before being added, and the imei argument travels under the "ip" key.
     */
    public static JSON User_RegisterNewUser(String username,String truname,String pwd,String mobile,String imei,String binding_type,String binding_account,String binding_avatar,String email,String binding_openid) 
    {
        
        HttpPost httpPost = new HttpPost(String.format("%s.json", APIUrl.getUser_RegisterNewUser()));
        String r="";
        
        httpPost.AddParams("username", RFC3986Encoder.UrlEncode(username));
        httpPost.AddParams("password", RFC3986Encoder.UrlEncode(pwd));
        httpPost.AddParams("mobile", RFC3986Encoder.UrlEncode(mobile));
        httpPost.AddParams("ip", RFC3986Encoder.UrlEncode(imei));
        httpPost.AddParams("truename", RFC3986Encoder.UrlEncode(truname));
        httpPost.AddParams("email", RFC3986Encoder.UrlEncode(email));
        // The four binding fields are optional: a null or empty value leaves its key out of the
        // request entirely rather than sending an empty string.
        if(!StringUtils.IsNullOrEmpty(binding_type))
        {
        	httpPost.AddParams("binding_type", RFC3986Encoder.UrlEncode(binding_type));
        }
        if(!StringUtils.IsNullOrEmpty(binding_account))
        {
        	httpPost.AddParams("binding_account", RFC3986Encoder.UrlEncode(binding_account));
        }
        if(!StringUtils.IsNullOrEmpty(binding_avatar))
        {
        	httpPost.AddParams("binding_avatar", RFC3986Encoder.UrlEncode(binding_avatar));
        }
        
        if(!StringUtils.IsNullOrEmpty(binding_openid))
        {
        	httpPost.AddParams("binding_openid", RFC3986Encoder.UrlEncode(binding_openid));
        }
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        
        return j;
        
    }
    
    
    /**
     * 检查绑定账号是否被使用
     */
    public static JSON User_CheckBinding(String binding_type,String binding_account) {
        
        // Unauthenticated check of a third-party binding, typically called before registering;
        // both values are RFC3986-encoded.
        HttpPost httpPost = new HttpPost(String.format("%s.json", APIUrl.getUser_CheckBinding()));
        String r="";
        
        httpPost.AddParams("binding_type", RFC3986Encoder.UrlEncode(binding_type));
        httpPost.AddParams("binding_account", RFC3986Encoder.UrlEncode(binding_account));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    public static JSON User_Find(String keyword) {
        
        // The search keyword is sent under the "username" key after RFC3986 encoding.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_Find()));
        String r="";
        
        httpPost.AddParams("username", RFC3986Encoder.UrlEncode(keyword));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    public static JSON User_GetInfo(int uid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_GetInfo()));
        String r="";
        
        httpPost.AddParams("uid", Integer.toString(uid));
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    /***
     * 修改密码
     */
    public static JSON User_ResetPwd(String oldpwd,String newpwd) {
        
        // Unlike most text fields in this class, the old and new passwords are added without
        // RFC3986 encoding.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_ResetPwd()));
        String r="";
        
        httpPost.AddParams("oldpwd", oldpwd);
        httpPost.AddParams("newpwd", newpwd);
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * The tid argument is sent under the "teamid" key together with the target user id.
     */
    public static JSON User_EmptyPwd(int tid,int userid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_EmptyPwd()));
        String r="";
        
        httpPost.AddParams("teamid", Integer.toString(tid));
        httpPost.AddParams("userid", Integer.toString(userid));
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * 设置用户头像
     */
    public static JSON User_SetAvatar(String filename) {
        
        // The file name is passed through without encoding, so it is expected to be a value
        // returned by an earlier upload rather than free text.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetAvatar()));
        
        String r="";
        
        httpPost.AddParams("filename", filename);
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    public static JSON User_SetQQ(String qq) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetQQ()));
        String r="";
        
        httpPost.AddParams("qq", RFC3986Encoder.UrlEncode(qq));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    public static JSON User_SetMobile(String mobile) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetMobile()));
        String r="";
        
        httpPost.AddParams("mobile", RFC3986Encoder.UrlEncode(mobile));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    /**
     * 设置个人信息背景
     */
    public static JSON User_SetBackground(String filename) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetBackground()));
        
        String r="";
        
        httpPost.AddParams("filename", filename);
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * Uses the AddParams overload that takes an int directly instead of converting with
     * Integer.toString.
     */
    public static JSON User_GetBackground(int uid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_GetBackground()));
        
        String r="";
        
        httpPost.AddParams("uid", uid);
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    /**
     * 设置用户真实名
     */
    public static JSON User_SetTrueName(String name) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetTrueName()));
        String r="";
        
        httpPost.AddParams("truename", RFC3986Encoder.UrlEncode(name));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    /**
     * 设置生日
     */
    public static JSON User_SetBirthday(Date birthday) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetBirthday()));
        String r="";
        
        // With a null birthday the request carries no birthday field at all.
        if(birthday!=null)
        {
        	httpPost.AddParams("birthday", DateUtil.toShortDateString(birthday));
        }
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    
    /**
     * 修改成员信息
     * @param id 成员id
     * @param sets 含有 truename、birthday、recruitdate、mobile
     */
    public static JSON User_SetMyInfo(int id,JSON sets) {
        
    	// All four values are read from sets up front; truename and mobile are always added, while
    	// the two dates are added only when getDate returned non-null.
    	String truename=sets.getString("truename");
    	Date birthday=sets.getDate("birthday");
    	Date recruitdate=sets.getDate("recruitdate");
    	String mobile=sets.getString("mobile");
    	
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getSetMyInfo()));
        
        httpPost.AddParams("mid", Integer.toString(id));
        httpPost.AddParams("truename", RFC3986Encoder.UrlEncode(truename));
        if(birthday!=null)
        {
        	httpPost.AddParams("birthday", DateUtil.toShortDateString(birthday));
        }
        
        if(recruitdate!=null)
        {
        	httpPost.AddParams("recruitdate", DateUtil.toShortDateString(recruitdate));
        }
        
        httpPost.AddParams("mobile", RFC3986Encoder.UrlEncode(mobile));
        String r="";
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }

    
    
    
    public static JSON User_Statistic(int tid,int uid) 
    {

        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUserStatistic()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("uid", Integer.toString(uid));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * location is dereferenced for six address fields, so callers must pass a resolved location
     * object; its address parts are sent without encoding.
     */
    public static JSON CheckIn_CheckIn(int tid,double lat,double lng,String device,BDLocation location) 
    {
    	
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_CheckIn()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("lat", Double.toString(lat));
        httpPost.AddParams("lng", Double.toString(lng));
        httpPost.AddParams("device", device);
        
        httpPost.AddParams("formatted_address", location.getAddrStr());
        httpPost.AddParams("city", location.getCity());
        httpPost.AddParams("district",location.getDistrict());
        httpPost.AddParams("province", location.getProvince());
        httpPost.AddParams("street", location.getStreet());
        httpPost.AddParams("street_number", location.getStreetNumber());
        
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        // An error reply counts as a failure, like no reply at all.
        if (j != null && !StringUtils.IsNullOrEmpty(j.getString("error")))
            return null;
        return j;
        
    }
    
    
    /**
     * Passing uid 0 makes the four-argument overload leave out the userid field, so the server
     * applies its own default user.
     */
    public static JSON CheckIn_GetCheckDetail(int tid,Date startdate,Date enddate) 
    {
    	return CheckIn_GetCheckDetail(tid,startdate,enddate,0);
    }
    
    
    /**
     * Dates go through DateUtil.formatDate; a uid greater than zero narrows the detail to that
     * user.
     */
    public static JSON CheckIn_GetCheckDetail(int tid,Date startdate,Date enddate,int uid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_GetCheckDetail()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("startdate",DateUtil.formatDate(startdate));
        httpPost.AddParams("enddate", DateUtil.formatDate(enddate));
        if(uid>0)
        {
        	httpPost.AddParams("userid", Integer.toString(uid));
        }
        
        r = httpPost.Request(); 
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * 获取签到数据
     * @param tid 团队id
     * @param startdate 签到日期
     * @param userid 员工
     */
    public static JSON CheckIn_GetCheckNear(int tid,Date startdate,int forward,int userid) 
    {
        
        // The check date uses DateUtil.toShortDateString rather than formatDate, and forward is
        // passed through as an int for the server to interpret.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_GetCheckNear()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("check_date",DateUtil.toShortDateString(startdate));
       
        
        httpPost.AddParams("forward", forward);
        httpPost.AddParams("userid", Integer.toString(userid));
        
        
        r = httpPost.Request(); 
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    
    
    public static JSON CheckIn_GetCheck_Period(int tid,Date startdate,Date enddate) 
    {
    	// Same convention as CheckIn_GetCheckDetail: uid 0 means no userid field is sent.
    	return CheckIn_GetCheck_Period(tid,startdate,enddate,0);
    }
    
    
    public static JSON CheckIn_GetCheck_Period(int tid,Date startdate,Date enddate,int uid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_GetCheck_Period()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("startdate",DateUtil.formatDate(startdate));
        httpPost.AddParams("enddate", DateUtil.formatDate(enddate));
        if(uid>0)
        {
        	httpPost.AddParams("userid", Integer.toString(uid));
        }
        
        r = httpPost.Request(); 
        return Serializer.DeserializeObject(r);
        
    }
    

    
    public static JSON CheckIn_UserList(int tid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_UserList()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    /**
     * Sends the team id and the day formatted by DateUtil.formatDate; returns the parsed per-user
     * count list.
     */
    public static JSON CheckIn_UserCheckCountList(int tid,Date date) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_UserCheckCountList()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("checkdate", DateUtil.formatDate(date));
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    
    

    /**
     * Deletes one check-in by its id; no local record is touched here.
     */
    public static JSON CheckIn_Delete(int id) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_Delete()));
        String r="";
        
        httpPost.AddParams("id", Integer.toString(id));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * 含有参数的创建单个团队
     */
    public static JSON Team_CreateEx(String teamname,int vipteam,int joincheck,String joincheckmessage,int teamtemplateid,String comment) 
    {
        
        // teamname and joincheckmessage are RFC3986-encoded while comment is sent as given; the
        // three ints use the int overload of AddParams.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_CreateEx()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
        httpPost.AddParams("vipteam", vipteam);
        httpPost.AddParams("joincheck", joincheck);
        httpPost.AddParams("joincheckmessage", RFC3986Encoder.UrlEncode(joincheckmessage));
        httpPost.AddParams("teamtemplateid", teamtemplateid);
        httpPost.AddParams("comment",comment);
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        
        return j;
    }
    
    
    
    /**
     * 创建单个团队
     */
    public static JSON Team_Create(String teamname,String account) 
    {
        
        // The account argument is sent under the "code" key.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Create()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
        httpPost.AddParams("code", account);
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
    }
    
    
    
    /**
     * 创建自助团队
     */
    public static JSON Team_CreateForSale(String teamname,String account ) 
    {
        
        // Both the team name and the creator account are RFC3986-encoded.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_CreateForSale()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
        httpPost.AddParams("creatoraccount", RFC3986Encoder.UrlEncode(account));
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    
    public static JSON Team_UpdateTeamType(int teamid,int isweiboteam) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateTeamType()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("isweiboteam",isweiboteam);
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    
    
    public static JSON Team_UpdateVipTeam(int teamid,int vipteam,int teamtemplateid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateVipTeam()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("vipteam",vipteam);
        httpPost.AddParams("teamtemplateid",teamtemplateid);
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    public static JSON Team_Getscoreorder(int teamid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Getscoreorder()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        
        r = httpPost.Request(); 
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    public static JSON Team_GetBbsDistribution(int teamid,int day) 
    {
        
        // The day argument is sent under the "topicid" key.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.Team_GetBbsDistribution()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("topicid", day);
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * Takes no arguments; the reply depends only on the authenticated caller.
     */
    public static JSON Team_GetJIshiDistribution() 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.Team_GetJishiDistribution()));
        String r="";
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    public static JSON ClockedDistribution() 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.ClockedDistribution()));
        String r="";
        
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    /**
     * 七夕命运获取全部可供调整对象
     * @param teamid 团队ID
     */
    public static JSON Team_GetBirthdayDestinyList(int teamid ) 
    {
        
        // The team id is sent under "tid" using the int overload.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetBirthdayDestinyList()));
        String r="";
        
        httpPost.AddParams("tid", teamid );
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    
    
    /**
     * 七夕命运获取某人被调整过的信息
     * @param uid 用户ID
     */
    public static JSON Team_GetBirthdayDestinyCount(int uid ) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetBirthdayDestinyCount()));
        String r="";
        
        httpPost.AddParams("uid", uid );
        r = httpPost.Request();
        return Serializer.DeserializeObject(r);
        
    }
    
    
    /**
     * 用户申请创建团队
     */
    public static JSON Team_Apply_Create(String teamname,String creatorAccount) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Apply_Create_Team()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
       
        httpPost.AddParams("creatoraccount", RFC3986Encoder.UrlEncode(creatorAccount));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
    }

   
    /**
     * 处理申请请求
     */
    public static JSON Team_Apply_Deal(int applyid,String actionType) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Apply_Deal()));
        String r="";
        
        httpPost.AddParams("applyid", Integer.toString(applyid));
        httpPost.AddParams("actiontype", RFC3986Encoder.UrlEncode(actionType));
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    
    /**
     * 加入团队
     */
    public static JSON Team_ApplyJoin(int teamnumber,String joincode,int applyUserID,String applyUserName,String applyTrueName,String birthday,String recruitDate,String message) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Join()));
        
        String r="";
        httpPost.AddParams("teamnumber", Integer.toString(teamnumber));
        httpPost.AddParams("joincode", joincode);
        
        httpPost.AddParams("applyuserid", Integer.toString(applyUserID));
        //applyusername
        httpPost.AddParams("applyusername", RFC3986Encoder.UrlEncode(applyUserName));
        //applytruename 
        httpPost.AddParams("applytruename", RFC3986Encoder.UrlEncode(applyTrueName));
        //birthday recruitdate message
        httpPost.AddParams("birthday", RFC3986Encoder.UrlEncode(birthday));
        httpPost.AddParams("recruitdate", RFC3986Encoder.UrlEncode(recruitDate));
        httpPost.AddParams("message", RFC3986Encoder.UrlEncode(message));
        
        
        r = httpPost.Request();

        return Serializer.DeserializeObject(r);
        
    }
    
    /**
	 * 获取团队信息json
	 */
	public static JSON GetTeamInfo(int TeamNumber) {
		OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetOwnTeamInfo()));
		String r = "";
		httpPost.AddParams("tid", Integer.toString(TeamNumber));
		r = httpPost.Request();
		return Serializer.DeserializeObject(r);
	}
    
	
	
    
    /**
     * 获取团队成员人数
     */
    public static JSON Team_GetJoinCount() {
    	// No parameters; the server answers for the user behind the current token.
    	OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetOwnCount()));
    	String r = "";
    	r = httpPost.Request();
    	return Serializer.DeserializeObject(r);
    	
    }
	public static JSON Team_MemberCount(int tid){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_MemberCount()));
		http.AddParams("tid", Integer.toString(tid));
		// Enterprise teams ask for dismissed members too (isdismiss 1); other teams send 0.
		http.AddParams("isdismiss", FuncUtil.isEnterpriseTeamOfCurrentTeam()?1:0); //是否获取离职员工
		
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
		
	}
	
	/**
	 * Copies every top-level key of json into the form as its string value, after tid, so the
	 * caller controls which team fields change.
	 */
	public static JSON UpdateOwnTeam(int tid,JSON json){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_UpdateOwn()));
		http.AddParams("tid", Integer.toString(tid));
		for (String key : json.getJsonObject().keySet()) {
			http.AddParams(key, json.getString(key));
		}
		String responseText = http.Request();

		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * Delegates with isclosed 0.
	 */
	public static JSON GetOwnTeamList(Context context,boolean isLoadFromLocal){
		return GetOwnTeamList(context, isLoadFromLocal,0);
	}
	public static JSON GetOwnTeamList(Context context,boolean isLoadFromLocal,int isclosed){
		JSON retJson = null;
		String responseText = null;
		// Network path: the reply is parsed and may refresh the cached copy; local path: the
		// cached "menuTeam" text is parsed instead, with no request made.
		if(!isLoadFromLocal){
			OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetOwnList()));
			// The B52 build limits the list to vipteam 5; other builds send no vipteam filter.
			if(FuncUtil.isB52APP()){
				http.AddParams("vipteam", 5);
			}
			http.AddParams("isclosed", isclosed);
		    responseText = http.Request();
			Log.i("getteams",responseText);

			if (!StringUtils.IsNullOrEmpty(responseText)) 
			{	
				retJson = Serializer.DeserializeObject(responseText);
				// The cache is refreshed only when isclosed is not -1 and the reply has a "teams"
				// list, so for example an isclosed -1 request never replaces what the local path
				// will later return.
				if(isclosed!=-1 && retJson!=null &&  retJson.getList("teams")!=null){
					DbHelper.setValue(context, "menuTeam",responseText);
				}
			}			
		}else{
			responseText = DbHelper.getValue(context, "menuTeam");
			if(!StringUtils.IsNullOrEmpty(responseText))
				retJson = Serializer.DeserializeObject(responseText);
		}
		// On either path a non-empty picyunpath in the reply overrides the global
		// AppConfig.PIC_YUN_PATH, so loading teams from cache also restores the picture path.
		if(retJson!=null){
			String picyunpath = retJson.getString("picyunpath");
			if(!StringUtils.IsNullOrEmpty(picyunpath)){
				AppConfig.PIC_YUN_PATH = picyunpath;
			}
		}
		
		return retJson;
	}
	
	public static JSON GetTeams(){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetTeams()));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	//加入微官理团队
	public static JSON Team_Enter_Public_WeiBoTeam(int tid){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.team_enter_public_weiboteam()));
		http.AddParams("teamid", Integer.toString(tid));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
    /**
     * Both shorter overloads default the two flags to false, which leaves the matching fields out
     * of the request.
     */
    public static JSON GetDailyStatistics(int tid, Date reportdate){
    	return GetDailyStatistics(tid, reportdate, false);
    }
    public static JSON GetDailyStatistics(int tid, Date reportdate, boolean just_show_no_daily){
		return GetDailyStatistics(tid, reportdate, just_show_no_daily, false);
    }
    public static JSON GetDailyStatistics(int tid, Date reportdate, boolean just_show_no_daily, boolean sort_by_logintime){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getGetDailyStatistics()));
		http.AddParams("tid", Integer.toString(tid));
		// The date is sent in Date.toString() form, not through DateUtil as most other calls do.
		http.AddParams("reportdate", reportdate.toString());
		// Each flag adds its field as "1" only when true; false sends nothing.
		if (sort_by_logintime) {
			http.AddParams("sort_by_logintime", "1");
		}
		if (just_show_no_daily) {
			http.AddParams("just_show_no_daily", "1");
		}
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
    }
    
    /**
     * The single int argument is sent under the "userid" key.
     */
    public static JSON SetBirthdaySure(int tid){
    	OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.setTeam_BirthdaySure()));
		http.AddParams("userid", Integer.toString(tid));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
    }
    public static JSON GetBirthdaySure(int tid){
    	OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_BirthdaySure()));
		http.AddParams("tid", Integer.toString(tid));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
    }
	
	/**
	 * Incrementally syncs a team's member list into the local database: it asks for changes since
	 * the stored last change time, writes them, and if the local count then disagrees with the
	 * server count it repeats the request as a full download. context must be an Activity because
	 * it is cast for the database helpers.
	 */
	public static void getMembers(Context context,int tid,int mid,int getcommon){
		String lastdatetime = DbHelper.selectLastdatetime((Activity)context,tid);
		boolean getDismiss = FuncUtil.isSaveAllDissmissMember();
		// Whether dismissed members are requested follows FuncUtil.isSaveAllDissmissMember() and
		// is reused for the local count so both sides count the same set.
		JSON retJson = doGetMembers(mid,tid,lastdatetime,getcommon,getDismiss?1:0);
		if (retJson!=null) {
			List<JSON> memberJNList = retJson.getList("members");
			lastdatetime = retJson.getString("lastdatetime");
			int membercount = retJson.getInt("membercount");			
			// The returned lastdatetime is stored with the members so the next call asks only for
			// newer changes.
			DbHelper.insertOrUpdateMember((Activity)context, memberJNList, lastdatetime, tid);
			int dbmembercount = MemberDbHelper.getMemberCount((Activity)context, mid,tid,getDismiss?1:0);
			// A mismatch means the incremental reply missed something, for example the server
			// reports 12 members but 11 are stored locally; the full reload below then rewrites
			// the list.
			if(dbmembercount!=membercount){
				// An empty lastdatetime makes doGetMembers omit that field, so the server sends
				// the whole list; getcommon is forced to 1 for this call.
				retJson = doGetMembers(mid,tid,"",1,getDismiss?1:0);
				if (retJson != null) {
					memberJNList = retJson.getList("members");
					lastdatetime = retJson.getString("lastdatetime");
					DbHelper.insertOrUpdateMember((Activity) context, memberJNList, lastdatetime, tid);
				}
			}
		}
		// retJson is the last reply received, so if the full reload failed it is null and the
		// "common" contacts are not stored.
		if(retJson!=null){
			// The "common" text is kept per member under "atmember_" plus mid; an empty value
			// leaves the previous copy in place.
			String content = retJson.getString("common");
			if(!StringUtils.IsNullOrEmpty(content))
				DbHelper.setValue(context, "atmember_"+mid, content);
		}
	}
	
	/**
	 * Both branches answer from MemberDbHelper.selectMember filtered by condition; the non-local
	 * branch first runs getMembers so the database is current.
	 */
	public static List<Member> Team_GetMembers(int mid,int tid,boolean isLoadFromLocal,Activity activity,String condition,int getcommon) {		
		if(isLoadFromLocal){
			return MemberDbHelper.selectMember(activity, mid,tid,condition);
		}
	    
		getMembers(activity,tid,mid,getcommon);
		return MemberDbHelper.selectMember(activity, mid,tid,condition);
	}
	
	/**
	 * lastdatetime must not be null because equals is called on it; an empty string leaves the
	 * field out, which the callers above use to request a full list.
	 */
	public static JSON doGetMembers(int mid,int tid,String lastdatetime,int getcommon,int getdismiss){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetMembers()));
		http.AddParams("mid", Integer.toString(mid));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("getcommon", Integer.toString(getcommon));
		if(!lastdatetime.equals(""))
			http.AddParams("lastdatetime", lastdatetime);
		// getall is sent as "1" on every call; getdismiss chooses whether dismissed members are
		// included.
		http.AddParams("getall", "1");
		http.AddParams("getdismiss", getdismiss);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	public static JSON Team_GetInfo(String teamnumber){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetInfo()));
		http.AddParams("teamnumber", teamnumber);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * 获取团队设置
	 * */
	public static JSON GetTeamSetting(int mid){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getteamsetting()));
		http.AddParams("mid", mid);
		String content = http.Request();
		return Serializer.DeserializeObject(content);
	}
	
	public static JSON Team_GetJoinInfo(String teamnumber,int mid){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetJoinInfo()));
		http.AddParams("teamnumber", teamnumber);
		http.AddParams("userid", mid);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}	
	
	/**
	 * Fetches the team's topics; a parsed reply is written to the topic table and its raw text
	 * cached per user and team, while a failed reply falls back to the topics already stored
	 * locally. context must be an Activity.
	 */
	public static List<JSON> GetTopic(int tid,Context context){
		List<JSON> jsonlist = new ArrayList<JSON>();
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTopic()));
		http.AddParams("teamid", Integer.toString(tid));
		String responseText = http.Request();
		JSON responseJson = Serializer.DeserializeObject(responseText);
		if (responseJson != null&&!responseJson.equals("")) {
			jsonlist = responseJson.getList("list");
			
			DbHelper.insertOrUpdateTopic((Activity) context, jsonlist, tid);
			
			// The cache key combines the current user id and team id, for example
			// "7_42_weibostatustopic", so different accounts and teams keep separate copies.
			DbHelper.setValue(context, getUsersInfoUtil().getUserInfo().uid + "_" + String.valueOf(tid) + "_weibostatustopic",responseText);
		} else {
			jsonlist = DbHelper.selectTopic((Activity) context, tid);
		}
		return jsonlist;
	}
	
	public static JSON GetBBSInfo(int sid,int mid,int attention) {
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.GetBbsInfo()));
		http.AddParams("sid", Integer.toString(sid));
		http.AddParams("mid", Integer.toString(mid));
		http.AddParams("attention", Integer.toString(attention));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

    /**
     * 通用API请求
     * */
    public static JSON requestApi(String apiname,int teamid){
        // Builds the URL from NetUrl's prefix and the given name, so apiname "x" becomes prefix +
        // "x.json"; only teamid is sent.
        String url = NetUrl.getPrefix()+apiname+".json";
        OAuthHttpPost http = new OAuthHttpPost(url);
        http.AddParams("teamid", teamid);
        String retdata = http.Request();
        return Serializer.DeserializeObject(retdata);
    }
	
	/**
	 * 获取成员信息
	 */
	public static JSON GetMemberInfo(int memberId) {
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetMemberInfo()));
		http.AddParams("mid", Integer.toString(memberId));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

	/**删除团队成员*/
	public static JSON DeleteTeamMember(int memberId,int type)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_DeleteMember()));
		http.AddParams("mid", Integer.toString(memberId));
		http.AddParams("type", Integer.toString(type));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	public static JSON DeleteTeam(int memberId,int tid)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Delete()));			
		http.AddParams("mid", Integer.toString(memberId));	
		http.AddParams("tid", Integer.toString(tid));	
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**关注团队成员*/
	public static JSON AttentionTeamMember(int memberId,int sattentionid,int flag)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_AttentionMember()));			
		http.AddParams("mid", Integer.toString(memberId));	
		http.AddParams("attention_usrid", Integer.toString(sattentionid));
		http.AddParams("flag", Integer.toString(flag));
		String responseText = http.Request();
		// An empty reply is replaced with {"code":0} so the caller receives a parsed object with a
		// code field instead of null.
		if(responseText.isEmpty()){
			responseText = "{\"code\":0}";
		}
		return Serializer.DeserializeObject(responseText);
	}
	
	/**获取团队里关注的人*/
	public static JSON AttentionTeamMemberList(int tid)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_AttentionMemberList()));			
		http.AddParams("tid", Integer.toString(tid));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * The member being changed is sent as "update_mid", separate from the team id.
	 */
	public static JSON Team_UpdateMemberIsAdmin(int tid,int memberId,int isAdmin)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateMemberIsAdmin()));			
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("update_mid", Integer.toString(memberId));
		http.AddParams("isadmin", Integer.toString(isAdmin));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	public static JSON Team_UpdateMemberTrueName(int tid,int memberId,String trueName)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateMemberTrueName()));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("update_mid", Integer.toString(memberId));
		// The new name is RFC3986-encoded before being added.
		http.AddParams("truename", RFC3986Encoder.UrlEncode(trueName));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	public static JSON Team_UpdateMemberRemark(int tid,int memberId,String remark)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.Team_UpdateMemberRemark()));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("update_mid", Integer.toString(memberId));
		http.AddParams("remark", RFC3986Encoder.UrlEncode(remark));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}	
	
	public static JSON Team_UpdateRecruitDate(int tid,int memberId,java.util.Date recruitdate){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateRecruitDate()));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("mid", Integer.toString(memberId));
		// A null date sends the request without the recruitdate field.
		if(recruitdate!=null)
			http.AddParams("recruitdate",DateUtil.toShortDateString(recruitdate));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	public static JSON Team_UpdateMemberHidden(int tid,int memberId,int isHidden){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateMemberHidden()));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("update_mid", Integer.toString(memberId));
		http.AddParams("ishidden", Integer.toString(isHidden));
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * Sends the member id followed by the full profile set built by SetTeamMemberParams.
	 */
	public static JSON UpdateTeamMember(int mid,JSON teamJson)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateMember()));			
		http.AddParams("mid", Integer.toString(mid));
		SetTeamMemberParams(http,teamJson);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * Reads every profile field from json and adds all of them, so callers must supply the
	 * complete profile; the two dates are skipped when null and salary is formatted by
	 * Float.toString, for example 3500f becomes "3500.0".
	 */
	private static void SetTeamMemberParams(OAuthHttpPost http,JSON json){
		String truename = json.getString("truename");//成员姓名
		  int gender = json.getInt("gender");//性别
		  java.util.Date birthday = json.getDate("birthday");//生日
		  java.util.Date recruitdate = json.getDate("recruitdate");//开始工作日期
		  float salary = json.getFloat("salary");//工资
		  String remark = json.getString("remark");//	备注
		  int role = json.getInt("role");//	角色
		  String mobile = json.getString("mobile");
		  int ishide = json.getInt("ishide");//是否隐藏
		  
		  http.AddParams("truename", RFC3986Encoder.UrlEncode(truename));
		  http.AddParams("gender", Integer.toString(gender));
		  if(birthday!=null)
		  http.AddParams("birthday", DateUtil.toShortDateString(birthday));
		  if(recruitdate!=null)
		  http.AddParams("recruitdate", DateUtil.toShortDateString(recruitdate));
		  http.AddParams("salary", Float.toString(salary));
		  http.AddParams("remark", RFC3986Encoder.UrlEncode(remark));
		  http.AddParams("role", Integer.toString(role));
		  http.AddParams("mobile", RFC3986Encoder.UrlEncode(mobile));
		  http.AddParams("ishide", Integer.toString(ishide));
	}

	/**
	 * 设置团队LOGO
	 * 
	 * @param tid 团队号
	 * @param logoURL 图片logo路径
	 */
	public static JSON SetLogo(int tid, String logoURL) throws Exception 
	{

		// Sent as multipart; the logo URL and team id are plain parts and the method throws
		// whatever the multipart request throws.
		OAuthMultiPartHttpPost http = new OAuthMultiPartHttpPost(String.format(
				"%s.json", APIUrl.getTeam_SetLogo()));
		http.addPart("logourl",logoURL);
		http.addPart("tid", tid);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

	/**
	 * Delegates with a null image.
	 */
	public static JSON CreateStatus(int mid, JSON statusJson) throws Exception 
	{
		return CreateStatus(mid, statusJson, null);
	}
	
	public static JSON CreateStatus(int mid, JSON statusJson, File image) throws Exception 
	{
		// The member id is added first, then the fields derived from statusJson by
		// SetStatusParams.
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getStatuses_Post()));
		http.AddParams("mid", mid);
		SetStatusParams(http, statusJson);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

	/**
	 * Single source of the current user, member and team used by the methods below; it delegates
	 * to UIHelper.
	 */
	public static UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	
	/**
	 * Returns the current member's daily-report history as entities; an empty reply gives an empty
	 * list, and an exception is printed with the entries parsed so far still returned.
	 */
	public static List<RibaoEntity> getRibaoHistory(){
		List<RibaoEntity> resultList = new ArrayList<RibaoEntity>();
		OAuthMultiPartHttpPost http;
		try {
			http = new OAuthMultiPartHttpPost(String.format("%s.json", APIUrl.getRibaoHistory()));
			// The tid and uid come from the current member, so the history is always for the
			// logged-in member of the current team.
			http.addPart("tid", getUsersInfoUtil().getMember().tid);
			http.addPart("uid", getUsersInfoUtil().getMember().uid);
			String responseText = http.Request();
			if (responseText == null || responseText.equals("")) {
				return resultList;
			}
			JSON responseJson = Serializer.DeserializeObject(responseText);
			List<JSON> jsonlist = responseJson.getList("list");
			// 解析数据
			for (int i = 0; i < jsonlist.size(); i++) {
				RibaoEntity model = new RibaoEntity();
				JSON json = jsonlist.get(i);
				int type = RibaoEntity.STATUSES;
				String sid = json.getString("sid");
				String content = json.getString("content");
				Date eventdate = DateUtil.formatUtcDate(json.getString("eventdate"));
				Date modifydate = DateUtil.formatUtcDate(json.getString("modifydate"));
				Date adddate = DateUtil.formatUtcDate(json.getString("adddate"));
				String truename = json.getString("truename");
				String avatar = json.getString("avatar");
				String uid = json.getString("uid");
				int replycount = json.getInt("replycount");
				String mid = json.getString("mid");
				// The entity's team id is taken from the current member, not from the reply entry.
				String tid = String.valueOf(getUsersInfoUtil().getMember().tid);
				model = new RibaoEntity(type, sid, content, eventdate, modifydate, adddate, 0,json, truename, avatar, uid, replycount,mid, tid);
				resultList.add(model);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}
	
	/**
	 * Exceptions while building or sending the request are printed and produce a null result.
	 */
	public static JSON Statues_Favorite(int mid, int sid, int type)
	{
		JSON responseJson = null;
		try {
		OAuthMultiPartHttpPost http = new OAuthMultiPartHttpPost(String.format(
				"%s.json", APIUrl.getStatuses_Favorite()
				));
		http.addPart("mid",Integer.toString(mid));
		http.addPart("sid",Integer.toString(sid));
		http.addPart("type", Integer.toString(type));
		String responseText = http.Request();
		responseJson = Serializer.DeserializeObject(responseText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseJson;
	}

    /**
     * Fetches daily reports from the server, stores the ones not yet cached locally, and then reads
     * the page back from the local database. Sign-ins, schedules and plans are attached to the
     * matching reports.
     * <p>
     * deptid -2 requests followed ("attention") reports across all departments, -1 requests all
     * departments, and any other value filters to that department id. When getCache is true or any
     * step fails, the page is served from the local database.
     */
    public static List<RibaoEntity> getAllReportidsByWeibo(int pageindex, int pagesize, Context c, boolean getCache, int deptid) {
        // The check and the assignment are two separate steps on a plain static field; callers
        // that get null are expected to try again later.
        if (ribaoLoading) return null;
        ribaoLoading = true;
        List<String> jsons = new ArrayList<String>();
        List<String> checkJsons = new ArrayList<String>();//签到列表
        List<String> scheduleJsons = new ArrayList<String>();//日程列表
        List<String> planJsons = new ArrayList<String>();//计划列表
        try {
            // Throwing here routes the cache request into the catch block, so the cached and
            // failure paths share one implementation.
            if (getCache) {
                throw new Exception("指定从缓存中获取");
            }
            String url = APIUrl.getAllReportids();
            OAuthMultiPartHttpPost req = new OAuthMultiPartHttpPost(String.format("%s.json", url));
            // Page parameters are sent as boxed Integers; getMember 1 asks the server to include
            // member change stamps in the reply.
            req.addPart("mid", Integer.valueOf((getUsersInfoUtil()).getMember().mid));
            req.addPart("pageindex", Integer.valueOf(pageindex));
            req.addPart("pagesize", Integer.valueOf(pagesize));
            req.addPart("getMember", 1);

            if (deptid == -2) {
                req.addPart("attention", 1);
                req.addPart("departmentid", -1);
            } else if (deptid == -1) {
                req.addPart("attention", 0);
                req.addPart("departmentid", -1);
            } else {
                req.addPart("attention", 0);
                req.addPart("departmentid", deptid);
            }

            // A missing or unparseable reply is treated like no network and falls back to the
            // local database.
            JSON obj = Serializer.DeserializeObject(req.Request());
            if (obj == null) throw new Exception("网络不通");

            List<JSON> results = obj.getList("statuses");
            List<JSON> checkresults = new ArrayList<JSON>();
            List<JSON> scheduleresults = new ArrayList<JSON>();
            List<JSON> planresults = new ArrayList<JSON>();
            List<JSON> memberresults = obj.getList("member");

            List<SidDate> localids = new ArrayList<SidDate>();
            List<SidDate> checklocalids = new ArrayList<SidDate>();
            List<SidDate> schedulelocalids = new ArrayList<SidDate>();
            List<SidDate> planlocalids = new ArrayList<SidDate>();
            List<SidDate> memberlocalids = new ArrayList<SidDate>();

            // Pairs each server report id with its modification stamp so the local database can be
            // checked for what it already holds.
            for (int i = 0; i < results.size(); i++)//循环日报
            {
                SidDate item = new SidDate();
                item.sid = results.get(i).getInt("sid");
                item.modifydate = results.get(i).getInt("modifydate");
                localids.add(item);
            }

            for (int i = 0; i < checkresults.size(); i++)//循环签到
            {
                SidDate item = new SidDate();
                item.sid = checkresults.get(i).getInt("_id");
                item.modifydate = checkresults.get(i).getInt("modifydate");
                checklocalids.add(item);
            }

            for (int i = 0; i < scheduleresults.size(); i++)//循环日程
            {
                SidDate item = new SidDate();
                item.sid = scheduleresults.get(i).getInt("_id");
                item.modifydate = scheduleresults.get(i).getInt("modifydate");
                schedulelocalids.add(item);
            }

            for (int i = 0; i < planresults.size(); i++)//循环计划
            {
                SidDate item = new SidDate();
                item.sid = planresults.get(i).getInt("_id");
                item.modifydate = planresults.get(i).getInt("modifydate");
                planlocalids.add(item);
            }

            // Member entries use "mid" as the id, giving the same pairs for the member table
            // check.
            for (int i = 0; i < memberresults.size(); i++)//循环成员
            {
                SidDate item = new SidDate();
                item.sid = memberresults.get(i).getInt("mid");
                item.modifydate = memberresults.get(i).getInt("modifydate");
                memberlocalids.add(item);
            }

            // selectHasReport returns the stored rows for these ids; the nested loop below keeps
            // the ids not found, for example server ids 5, 6, 7 with 6 stored give cosids 5 and 7.
            // The comparison uses only the id.
            List<SidJson> localhasids = DbHelper.selectHasReport((Activity) c, localids);//以json形式返回已存在记录
            List<Integer> cosids = new ArrayList<Integer>();
            for (int i = 0; i < localids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasids.size(); j++) {
                    if (localids.get(i).sid == localhasids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    cosids.add(localids.get(i).sid);
                }
            }

            List<SidJson> localhascheckids = new ArrayList<SidJson>();
            List<Integer> checkcosids = new ArrayList<Integer>();
            for (int i = 0; i < checklocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhascheckids.size(); j++) {
                    if (checklocalids.get(i).sid == localhascheckids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    checkcosids.add(checklocalids.get(i).sid);
                }
            }

            List<SidJson> localhasscheduleids = new ArrayList<SidJson>();
            List<Integer> schedulecosids = new ArrayList<Integer>();
            for (int i = 0; i < schedulelocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasscheduleids.size(); j++) {
                    if (schedulelocalids.get(i).sid == localhasscheduleids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    schedulecosids.add(schedulelocalids.get(i).sid);
                }
            }

            List<SidJson> localhasplanids = new ArrayList<SidJson>();
            List<Integer> plancosids = new ArrayList<Integer>();
            for (int i = 0; i < planlocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasplanids.size(); j++) {
                    if (planlocalids.get(i).sid == localhasplanids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    plancosids.add(planlocalids.get(i).sid);
                }
            }

            // Same membership test for members: ids the local table lacks are queued for download.
            List<SidJson> localhasmemberids = DbHelper.selectHasMembers((Activity) c, memberlocalids);//以json形式返回已存在记录
            List<Integer> memberids = new ArrayList<Integer>();
            for (int i = 0; i < memberlocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasmemberids.size(); j++) {
                    if (memberlocalids.get(i).sid == localhasmemberids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    memberids.add(memberlocalids.get(i).sid);
                }
            }

            List<JSON> needResult = new ArrayList<JSON>();
            List<JSON> needCheckResult = new ArrayList<JSON>();
            List<JSON> needScheduleResult = new ArrayList<JSON>();
            List<JSON> needPlanResult = new ArrayList<JSON>();
            List<JSON> needMemberResult = new ArrayList<JSON>();
            // The second request is skipped entirely when every list of missing ids is empty,
            // leaving the need* lists empty.
            if (cosids.size() > 0 || checkcosids.size() > 0 || schedulecosids.size() > 0 || plancosids.size() > 0 || memberids.size() > 0) {
                String sids = "";
                String sscheckids = "";
                String ssschids = "";
                String ssplanids = "";
                String memberReq = "";

                // Joins the ids with commas and no trailing separator, so 5 and 7 become "5,7".
                for (int i = 0; i < cosids.size(); i++) {
                    if (i != cosids.size() - 1) {
                        sids += (cosids.get(i) + ",");
                    } else {
                        sids += (cosids.get(i));
                    }
                }

                for (int i = 0; i < checkcosids.size(); i++) {
                    if (i != checkcosids.size() - 1) {
                        sscheckids += (checkcosids.get(i) + ",");
                    } else {
                        sscheckids += (checkcosids.get(i));
                    }
                }

                for (int i = 0; i < schedulecosids.size(); i++) {
                    if (i != schedulecosids.size() - 1) {
                        ssschids += (schedulecosids.get(i) + ",");
                    } else {
                        ssschids += (schedulecosids.get(i));
                    }
                }

                for (int i = 0; i < plancosids.size(); i++) {
                    if (i != plancosids.size() - 1) {
                        ssplanids += (plancosids.get(i) + ",");
                    } else {
                        ssplanids += (plancosids.get(i));
                    }
                }

                for (int i = 0; i < memberids.size(); i++) {
                    if (i != memberids.size() - 1) {
                        memberReq += (memberids.get(i) + ",");
                    } else {
                        memberReq += (memberids.get(i));
                    }
                }

                // Second request: fetches full records only for the missing ids, with category
                // fixed at 2 and the team id taken from the logged-in user.
                url = APIUrl.getReportextbyids();
                OAuthHttpPost extReq = new OAuthHttpPost(String.format("%s.json", url));
                extReq.AddParams("tid", getUsersInfoUtil().getLoginUser().TeamID);
                extReq.AddParams("category", 2);
                extReq.AddParams("sids", sids);
                extReq.AddParams("checkids", sscheckids);
                extReq.AddParams("schids", ssschids);
                extReq.AddParams("planids", ssplanids);
                extReq.AddParams("mids", memberReq);

                obj = Serializer.DeserializeObject(extReq.Request());
                if (obj == null) throw new Exception("网络不通");
                needResult = obj.getList("statuses");
                needCheckResult = obj.getList("check");
                needScheduleResult = obj.getList("schedule");
                needPlanResult = obj.getList("plan");
                needMemberResult = obj.getList("member");

                // Nothing is written when the server returned no records for the requested ids.
                if (needResult.size() > 0 || needCheckResult.size() > 0 || needScheduleResult.size() > 0 || needPlanResult.size() > 0 || needMemberResult.size() > 0)//插入数据库
                {
                    // The write lock is taken before the database is opened and released in
                    // finally, after the transaction ends and the database is closed.
                    DBLock.writeLock().lock();
                    SQLiteDatabase db = DbHelper.getDB((Activity) c);
                    try {
                        // All five inserts share one transaction; an exception skips
                        // setTransactionSuccessful, so endTransaction rolls every insert back and
                        // only a log line remains.
                        db.beginTransaction();
                        DbHelper.insertReport(db, getUsersInfoUtil().getLoginUser().TeamID, needResult);
                        DbHelper.insertSignIn(db, getUsersInfoUtil().getLoginUser().TeamID, needCheckResult);
                        DbHelper.insertSchedule(db, getUsersInfoUtil().getLoginUser().TeamID, needScheduleResult, 0);
                        // Schedules and plans go to the same insert routine, told apart by the
                        // last argument, 0 for schedules and 1 for plans.
                        DbHelper.insertSchedule(db, getUsersInfoUtil().getLoginUser().TeamID, needPlanResult, 1);
                        DbHelper.insertTeamMember(db, getUsersInfoUtil().getLoginUser().TeamID, getUsersInfoUtil().getLoginUser().UserID, needMemberResult);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e("insertSignIn", Log.getStackTraceString(e));
                    } finally {
                        db.endTransaction();
                        DbHelper.closeDB(db);
                        DBLock.writeLock().unlock();
                    }
                }
            }

            // The page handed back is read from the local database after the sync, filtered by the
            // same deptid, rather than built from the server reply.
            jsons = DbHelper.selectReport((Activity) c, 2, "", pageindex, pagesize, getUsersInfoUtil().getLoginUser().TeamID, deptid);


            for (int i = 0; i < localhascheckids.size(); i++) {
                checkJsons.add(localhascheckids.get(i).json);
            }
            for (int i = 0; i < needCheckResult.size(); i++) {
                checkJsons.add(needCheckResult.get(i).getJsonObject().toString());
            }

            for (int i = 0; i < localhasscheduleids.size(); i++) {
                scheduleJsons.add(localhasscheduleids.get(i).json);
            }
            for (int i = 0; i < needScheduleResult.size(); i++) {
                scheduleJsons.add(needScheduleResult.get(i).getJsonObject().toString());
            }

            for (int i = 0; i < localhasplanids.size(); i++) {
                planJsons.add(localhasplanids.get(i).json);
            }
            for (int i = 0; i < needPlanResult.size(); i++) {
                planJsons.add(needPlanResult.get(i).getJsonObject().toString());
            }

        } catch (Exception ex) {
            // Reached on a requested cache read and on any failure above; the page is read from
            // the database with the same arguments.
            Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));
            jsons = DbHelper.selectReport((Activity) c, 2, "", pageindex, pagesize, getUsersInfoUtil().getLoginUser().TeamID, deptid);

            // When cached reports exist, the sign-in, schedule and plan lists are replaced by
            // empty ones, so cached reports come back without those attachments.
            if (jsons.size() > 0) {
                checkJsons = new ArrayList<String>();
                scheduleJsons = new ArrayList<String>();
                planJsons = new ArrayList<String>();
            }
        }


        // Both the network and cache paths end here, turning the JSON strings into report entities
        // with their attachments.
        List<RibaoEntity> list = sortRibao(c, jsons, checkJsons, scheduleJsons, planJsons);

        ribaoLoading = false;
        return list;
    }

    /**
     * Parses each stored report into an entity and then attaches sign-ins, schedules and plans by
     * matching the owner's user id; entity uid values must parse as integers because
     * Integer.parseInt is called on them.
     */
    private static List<RibaoEntity> sortRibao(Context c, List<String> _jsons, List<String> checkJsons, List<String> scheduleJsons, List<String> planJsons) {
        List<RibaoEntity> rs = new ArrayList<RibaoEntity>();
        for (int i = 0; i < _jsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(_jsons.get(i));
            RibaoEntity item = new RibaoEntity(
                    RibaoEntity.STATUSES,
                    obj.getString("sid"),
                    obj.getString("content"),
                    DateUtil.formatUtcDate(obj.getString("eventdate")),
                    DateUtil.formatUtcDate(obj.getString("modifydate")),
                    DateUtil.formatUtcDate(obj.getString("adddate")),
                    0,
                    obj,
                    obj.getString("truename"),
                    obj.getString("avatar"),
                    obj.getString("uid"),
                    obj.getInt("replycount"),
                    obj.getString("mid"), String.valueOf(getUsersInfoUtil().getLoginUser().TeamID));
            rs.add(item);
        }

        for (int i = 0; i < checkJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(checkJsons.get(i));
            SignIn item = new SignIn(obj);

            for (int j = 0; j < rs.size(); j++) {
                // A sign-in is attached when it has a check date, belongs to the report's user,
                // and its check date string equals the report's event date formatted by
                // DateUtil.toShortDateString.
                if (item.check_date != null && rs.get(j) != null && item.userid == Integer.parseInt(rs.get(j).uid)) {
                    if (item.check_date.equals(DateUtil.toShortDateString(rs.get(j).eventdate))) {
                        rs.get(j).checkList.add(item);
                    }
                }
            }
        }

        for (int i = 0; i < scheduleJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(scheduleJsons.get(i));
            Schedule item = new Schedule(obj);

            for (int j = 0; j < rs.size(); j++) {
                // Schedules and plans are matched by user id first and then by isDateInRange, so
                // one schedule can attach to several reports of the same user.
                if (item.userid == Integer.parseInt(rs.get(j).uid)) {
                    if (isDateInRange(item, rs.get(j))) {
                        rs.get(j).scheduleList.add(item);//添加当前日期在特定日期范围内的日程
                    }
                }
            }
        }

        for (int i = 0; i < planJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(planJsons.get(i));
            Schedule item = new Schedule(obj);

            for (int j = 0; j < rs.size(); j++) {
                if (item.userid == Integer.parseInt(rs.get(j).uid)) {
                    if (isDateInRange(item, rs.get(j))) {
                        rs.get(j).planList.add(item);//添加当前日期在特定日期范围内的计划
                    }
                }
            }
        }

        return rs;
    }

    /**
     * Decides whether a report's event time falls inside a schedule's span measured in days from
     * its start time.
     */
    private static boolean isDateInRange(Schedule item, RibaoEntity ribao) {
        Long realdate;
        // A duration equal to 30000 takes this branch, which only requires the event to be at or
        // after the start, with no upper bound.
        if (item.duration == 30000) {
            realdate = item.sdate.getTime();
            if (ribao.eventdate.getTime() >= realdate) {
                return true;
            }
        } else {
            realdate = item.sdate.getTime();
            // The span covers duration + 1 whole days from the start, end excluded: duration 0
            // gives 86,400,000 ms and duration 2 gives 3 days, 259,200,000 ms.
            Long reendal = realdate + (item.duration + 1) * 24 * 60 * 60 * 1000L;
            if (ribao.eventdate.getTime() >= realdate && ribao.eventdate.getTime() < reendal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the ext-by-ids endpoint with all five id lists empty; exceptions are printed and give
     * null.
     */
    public static JSON getReportextbyids(){
        JSON json = null;
        try {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getReportextbyids()));
            post.addPart("sids", "");
            post.addPart("mids", "");
            post.addPart("schids", "");
            post.addPart("planids", "");
            post.addPart("checkids", "");
            json = Serializer.DeserializeObject(post.Request());
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;

    }

    public static JSON GetStatuses_FavoriteDataList(int mid,
                                                    int pageindex,String key) {

        String url = String.format("%s.json", APIUrl.getStatuses_FavoriteDataList());
        OAuthHttpPost post = new OAuthHttpPost(url);
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("pageindex", Integer.toString(pageindex));
        post.AddParams("key", key);
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * A null or empty array returns a locally built JSON with a msg field and makes no request.
     */
    public static JSON PostOfflineData(int mid,JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }


        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_PostOfflineData()));
        post.addPart("mid", Integer.toString(mid));
        post.addPart("ip", ip);
        // The whole array is serialized to one JSON string and RFC3986-encoded into a single part.
        post.addPart("offlinedata", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Same pattern as PostOfflineData: an empty input returns a local msg object, otherwise the
     * serialized array goes out as the "posts" part.
     */
    public static JSON RwxOaPost( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {

            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_Post()));
            post.addPart("ip", ip);
            post.addPart("posts", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }

    /**
     * Identical to RwxOaPost except for the endpoint.
     */
    public static JSON RwxOaUpdate( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_Update()));
            post.addPart("ip", ip);
            post.addPart("posts", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }

    public static JSON RwxOaDel( int postid,String ip)  throws Exception {

        // A post id of 0 is rejected locally with a msg object and no request.
        if (postid == 0) {

            JSON json = new JSON();
            json.setValue("msg", "PostID无效");
            return json;
        }

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getRwxOa_Del()));
        post.addPart("ip", ip);
        // The cast makes Java resolve addPart to the overload taking an Object rather than one
        // taking a primitive int.
        post.addPart("postid", (Object) postid);
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * The serialized array goes out under "users" rather than "posts".
     */
    public static JSON RwxOa_User_Update( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_User_Update()));
            post.addPart("ip", ip);
            post.addPart("users", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }

    /**
     * Same shape as RwxOa_User_Update, posted to the user delete endpoint.
     */
    public static JSON RwxOa_User_Delete( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }
        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_User_Del()));
            post.addPart("ip", ip);
            post.addPart("users", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }

    /**
     * The new name is RFC3986-encoded into a multipart part.
     */
    public static JSON Team_UpdateName(int tid,String teamname)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_UpdateName()));
        post.addPart("teamid", Integer.toString(tid));
        post.addPart("teamname", RFC3986Encoder.UrlEncode(teamname));
        return Serializer.DeserializeObject(post.Request());
    }
    public static JSON Team_UpdateJoinCode(int tid,String joincode)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_UpdateJoinCode()));
        post.addPart("teamid", Integer.toString(tid));
        // Uses RFC3986Encoder.Encode rather than UrlEncode for the join code.
        post.addPart("joincode", RFC3986Encoder.Encode(joincode));
        return Serializer.DeserializeObject(post.Request());
    }

    /**
     * Reads the current join code of the team.
     */
    public static JSON Team_JoinCode(int tid)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_JoinCode()));
        post.addPart("teamid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());
    }

    /**
     * Reports a login time for the member and device type; the reply is read and discarded.
     */
    public static void Team_Book_Latest_LoginTime(int mid,int devicetype)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Book_Latest_LoginTime()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("device_type", Integer.toString(devicetype));
        post.Request();
    }

    public static JSON Team_LoginTime_List(int tid)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_LoginTime_List()));
        post.AddParams("teamid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());
    }

    /**
     * Fire-and-forget request; the reply is ignored.
     */
    public static void Team_Auto_YouAndMe(int mid)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Auto_YouAndMe()));
        post.AddParams("mid", Integer.toString(mid));
        post.Request();


    }

    /**
     * Built on the multipart class but filled through AddParams; the name and short name are
     * RFC3986-encoded.
     */
    public static JSON Team_Create_Department(int tid, String dept_name, String dept_shortname) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Create_Department()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("name", RFC3986Encoder.UrlEncode(dept_name));
        post.AddParams("sname", RFC3986Encoder.UrlEncode(dept_shortname));
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * The department id goes through the int overload under "dep_id".
     */
    public static JSON Team_Update_Department(int tid,  int dept_id, String dept_name) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("name", RFC3986Encoder.UrlEncode(dept_name));
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Sends one configuration value for a department.
     */
    public static JSON Team_Update_Department_Config(int tid,  int dept_id,int config_value) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department_Config()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("cfg_value",  config_value);
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Same as Team_Update_Department_Config with an extra item number naming which special setting
     * to change.
     */
    public static JSON Team_Update_Department_Special_Config(int tid, int dept_id,int cfgitem, int config_value) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department_Special_Config()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("special_cfg_item",  cfgitem);

        post.AddParams("dep_id",  dept_id);
        post.AddParams("cfg_value",  config_value);
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Delete_Department( int dept_id, int tid){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Delete_Department()));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("tid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Defaults both flags to true, which sends include_member "1" and nulldepartment "1".
     */
    public static JSON Team_List_Department(int mid, int tid){
        return Team_List_Department(mid,tid,true,true);
    }

    public static JSON Team_List_Department(int mid, int tid,boolean includemember,boolean ignoreNULLDepartment) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_List_Department()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("tid", Integer.toString(tid));
        // Booleans are sent as "1" or "0" strings.
        post.AddParams("include_member", includemember?"1":"0");
        post.AddParams("nulldepartment", ignoreNULLDepartment?"1":"0");
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Department_Relation(int tid, int mid,int did){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getdepartmentrelation()));

        post.AddParams("tid", Integer.toString(tid));

        // mid and did are optional filters: a value of 0 or less leaves that field out.
        if (mid > 0)
        post.AddParams("mid", Integer.toString(mid));

        if (did > 0)
            post.AddParams("did", Integer.toString(did));

        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * member_id_list is passed through as given, so the caller formats the id list.
     */
    public static JSON Team_Department_Add_Member(int tid, int dept_id, String member_id_list){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Department_Add_Member()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id", dept_id);
        post.AddParams("member_id_list", member_id_list);
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Department_Del_Member(int tid, int dept_id, String member_id_list){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Department_Del_Member()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id", dept_id);
        post.AddParams("member_id_list", member_id_list);
        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Fetches the home-page data for mid viewing viewmemberid.
     */
    public static JSON GetIndexData(int mid,int viewmemberid) {
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getIndexData()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("viewmemberid",viewmemberid);
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetDownloadReport(int teamid, Date beginDate,Date endDate)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_DownloadReport()));
        post.AddParams("teamId", Integer.toString(teamid));
        // Both dates are sent in Date.toString() form.
        post.AddParams("beginDate",beginDate.toString());
        post.AddParams("endDate",endDate.toString());
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetDownloadVerify(int teamid, Date beginDate,Date endDate)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getVerify_Download()));
        post.AddParams("teamId", Integer.toString(teamid));
        post.AddParams("beginDate",beginDate.toString());
        post.AddParams("endDate",endDate.toString());
        return Serializer.DeserializeObject(post.Request());
    }

    /**
     * The shorter overloads default imagechange to 0 and the video file to null before reaching
     * the full form.
     */
    public static JSON UpdateStatus(int mid,int sid,JSON image) throws Exception {
           return UpdateStatus(mid,sid,image,0);
    }

    public static JSON UpdateStatus(int mid,int sid,JSON image,int imagechange) throws Exception {
        return UpdateStatus(mid,sid,image,imagechange,null);
    }

    public static JSON UpdateStatus(int mid,int sid, JSON image,int imagechange,File videoFile) throws Exception {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Update()));

        // The status fields are added first, then imagechange, mid and sid.
        SetStatusParams(post, image);
        post.AddParams("imagechange", imagechange);
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        return Serializer.DeserializeObject(post.Request());
    }

    /**
     * Loads one status by id straight from the server, bypassing the local cache.
     */
    public static JSON GetStatus(int sid)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Get()));
        post.AddParams("sid", Integer.toString(sid));
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetRwxOaPost(int pid){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_ShowRwxOaPost()));
        post.AddParams("sid", Integer.toString(pid));
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetRwxOaPostComments(int pid,int pageindex,int pagesize){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_RwxOaPostComments()));
        // Paging parameters are sent as strings.
        post.AddParams("pid", Integer.toString(pid));
        post.AddParams("pageindex", Integer.toString(pageindex));
        post.AddParams("pagesize", Integer.toString(pagesize));
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON Status_Delete(Activity activity ,int mid,int sid) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Delete()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));

        // The local copy is deleted after the request whatever the reply says, so a failed server
        // delete still removes the status from this device until the next sync.
        JSON json_result = Serializer.DeserializeObject(post.Request());

        DbHelper.deleteStatuses(activity, sid);
        return json_result;
    }

    /**
     * flag is sent as given; the reply is returned unchecked.
     */
    public static JSON Statuses_SetTop(int mid,int sid,int flag) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_SetTop()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        post.AddParams("flag", Integer.toString(flag));
        JSON json_result = Serializer.DeserializeObject(post
                .Request());
        return json_result;
    }

    public static JSON Statuses_SetBest(int mid,int sid,int flag) {
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_SetBest()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        post.AddParams("flag", Integer.toString(flag));
        JSON json_result = Serializer.DeserializeObject(post
                .Request());
        return json_result;
    }

    /**
     * Asks only for ids (onlyid 1) for the current member; the query string uses
     * RFC3986Encoder.Encode, and exceptions give null.
     */
    public static JSON Statuses_SidList(int category,String q,int pageindex, int pagesize,int authorid,int startsid, Context context, boolean checkdate) {
        try{
            int mid = getUsersInfoUtil().getMember().mid;

            OAuthHttpPost post = new OAuthHttpPost(String.format(
                    "%s.json",   APIUrl.getStatuses_BlogList()));
            post.AddParams("mid", Integer.toString(mid));
            post.AddParams("category",Integer.toString(category));
            post.AddParams("q", RFC3986Encoder.Encode(q));
            post.AddParams("pageindex",Integer.toString(pageindex));
            post.AddParams("pagesize",Integer.toString(pagesize));
            post.AddParams("authorid", Integer.toString(authorid));
            post.AddParams("onlyid", "1");
            return Serializer.DeserializeObject(post.Request());
        }catch (Exception e){
            return null;
        }

    }

    public  static JSON Statuses_BlogList(int category,String q,int pageindex,
                           int pagesize,int authorid,Context context,boolean checkdate) {
       return Statuses_BlogList(category,q,pageindex,pagesize,authorid,context,checkdate,0,0,0);
    }

    /**
     * Home-feed shortcut: category 4, page size 20, no keyword or filters, and the four topic-tag
     * ids of the special layouts, with requestFlag passed as fn_type.
     */
    public static JSON Statuses_BlogList(int pageindex,Context context, boolean checkdate,int requestFlag){//筛选出首页显示的帖子
        List<Integer> tagIds = new ArrayList<>();
        tagIds.add(ReadBookStatusLayout.READ_BOOK_TOPIC);
        tagIds.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
        tagIds.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
        tagIds.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
        return  Statuses_BlogList(4, "", pageindex, 20, 0, context, checkdate, 0,0,0, "","", Category.TopStatus.all,
                Category.LevelStatus.all, 0,  tagIds,requestFlag);

    }

    /**
     * Fetches full statuses for the given ids, joined with commas, for example 3, 9 become "3,9".
     */
    public static JSON getStatusByIds(List<Integer> sids , int category){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json",   APIUrl.getBBSLists()));
        String sidsstring = "";
        for (int i = 0 ; i < sids.size() ; i++){
            if (i!=sids.size() -1 ){
                sidsstring += String.valueOf(sids.get(i)) + ",";
            }else {
                sidsstring += String.valueOf(sids.get(i));
            }
        }
        int tid = getUsersInfoUtil().getTeam().tid;
        String tids = DbHelper.getTeamFusion(tid, false);
        post.AddParams("sids", sidsstring);
        post.AddParams("category", Integer.toString(category));
        // The tid field is added only when the current team has no fusion list from
        // DbHelper.getTeamFusion.
        if (StringUtils.IsNullOrEmpty(tids)) {
            post.AddParams("tid", tid);
        }

        return Serializer.DeserializeObject(post.Request());

    }

    /**
     * Extends sids with the host and related status ids named in the relation rows, skipping ids
     * already queued or already stored locally, so linked statuses are downloaded together with
     * the page.
     */
    private static void addLinkSid(Context context, List<JSON> statuses,List<Integer> sids){
        if (statuses!=null&&statuses.size()!=0){
            List<Integer> hostSidList = new ArrayList<>();
            for (JSON json:statuses){
                int hostSid = json.getInt("hostsid");
                int relationSid = json.getInt("relationsid");
                if (!hostSidList.contains(hostSid)&&
                        !sids.contains(hostSid)&&
                        !(DbHelper.existLocalStatusByID(context, hostSid))){
                    hostSidList.add(hostSid);
                    sids.add(hostSid);
                }
                if (!hostSidList.contains(relationSid)&&
                        !sids.contains(relationSid)&&
                        !(DbHelper.existLocalStatusByID(context, relationSid))){
                    hostSidList.add(relationSid);
                    sids.add(relationSid);
                }
            }
        }
    }

    public static JSON Statuses_BlogList(int category,String q,int pageindex,
                                         int pagesize,int authorid,Context context,boolean checkdate,int selectTid,int justReadSch,int city) {
        // Delegates with topicid, isBest and onlyAttention 0, empty dates, no top or level filter
        // and style 0.
        return Statuses_BlogList(category, q, pageindex, pagesize, authorid, context, checkdate, 0, 0, 0, "", "", Category.TopStatus.all,
                Category.LevelStatus.all, 0);
    }

	public static JSON Statuses_BlogList(int category, String keyword,
			int pageIndex, int pagesize, int authorid, Context context,
			boolean fromCache, int topicid, int isBest, int onlyAttention,
			String beginDate, String endDate, Category.TopStatus topStatus,
			Category.LevelStatus level, int style) {
		// Supplies the default topic-tag list of the four special layouts and fn_type 0.
		List<Integer> topicTypes = new ArrayList<Integer>();
		topicTypes.add(ReadBookStatusLayout.READ_BOOK_TOPIC);
		topicTypes.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
		topicTypes.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
		topicTypes.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
		return MiniOAAPI.Statuses_BlogList(category, keyword, pageIndex,
				pagesize, authorid, context, fromCache, topicid, isBest,
				onlyAttention, beginDate, endDate, topStatus, level, style,
				topicTypes, 0);
	}
	
	public static JSON Statuses_BlogList(int category, String keyword,
			int pageIndex, int pagesize, int authorid, Context context,
			boolean fromCache, int topicid, int isBest, int onlyAttention, String beginDate, String endDate, Category.TopStatus topStatus, Category.LevelStatus level, int style, List<Integer> topicTypes) {
		// Passes the caller's topic list through with fn_type 0.
		return Statuses_BlogList(category, keyword, pageIndex,
				pagesize, authorid, context, fromCache, topicid, isBest, onlyAttention, beginDate, endDate, topStatus, level, style, topicTypes, 0);
	}

	/**
	 * 
	 * @param fromCache true时直接从本地缓存读取
	 * @param onlyAttention 1表示重要,0表示全部
	 */
	public static JSON Statuses_BlogList(int category, String keyword,
			int pageIndex, int pageSize, int authorid, Context context,
			boolean fromCache, int topicid, int isBest, int onlyAttention,
			String beginDate, String endDate, Category.TopStatus topStatus,
			Category.LevelStatus level, int style, List<Integer> topicTypes, int fn_type) {
		// Full status loader: syncs one page from the server into the database and then reads the
		// page back, so callers get the stored page whether or not the sync succeeded.
		loading = true;
		List<JSON> commentlist;
		List<JSON> statuslist;
		JSON json;
		List<JSON> linklist;
		// The team and member come from the current user state, not from arguments.
		int tid = getUsersInfoUtil().getTeam().tid;
		int mid = getUsersInfoUtil().getMember().mid;

		String url="";
		// School teams read from a separate list endpoint; every other team uses the regular one.
		if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
			url = APIUrl.getB52Statuses_BlogList();
		}else
		{
			url = APIUrl.getStatuses_BlogList();
		}

		String onlyFavoriteStatusIdStr = "";
		// With onlyAttention 1 the favorite ids are collected first, from the server or the cached
		// copy, and later passed to the database query to filter the page.
		if (onlyAttention == 1) {
			onlyFavoriteStatusIdStr = GetFavoriteIdList(context);
		}
		try {
			// Jumping into the catch skips the sync; the database read after the try runs for both
			// paths.
			if(fromCache){
				throw new Exception("指定从缓存中获取");
			}
				// A null top filter is treated as no filter.
				if(topStatus==null){
					topStatus= Category.TopStatus.all;
				}
				
    			OAuthHttpPost post = new OAuthHttpPost(String.format("%s.json", url));
    			post.AddParams("mid", Integer.toString(mid));
    			post.AddParams("category", Integer.toString(category));
    			post.AddParams("q", RFC3986Encoder.Encode(keyword));
    			post.AddParams("pageindex", Integer.toString(pageIndex));
    			post.AddParams("pagesize", Integer.toString(pageSize));
    			post.AddParams("authorid", Integer.toString(authorid));
    			post.AddParams("topicid", Integer.toString(topicid));
    			post.AddParams("onlyid", "1");
    			post.AddParams("isbest", isBest);
    			post.AddParams("onlyimportant", onlyAttention);
    			post.AddParams("begindate", beginDate);
    			post.AddParams("enddate", endDate);
    			
    			// fn_type and style are added only when greater than zero, level and istop only
    			// when not set to "all", so default calls send none of them.
    			if(fn_type>0) {
    				post.AddParams("fn_type", fn_type);
    			}
    			
    			if(style>0) {
    				post.AddParams("style", style);
    			}
    			
    			if (level != Category.LevelStatus.all) {
    				post.AddParams("level", Integer.toString(level.GetValue()));
    			}
    			
    			if (topStatus != Category.TopStatus.all) {
    				post.AddParams("istop", topStatus.GetValue());
    			}
    			// A null reply is turned into an exception so the page is served from the
    			// database.
    			json = Serializer.DeserializeObject(post.Request());
    			
    			if (json == null) {
    				throw new Exception("网络不通");
    			}
				
				commentlist = json.getList("comments");
    			statuslist = json.getList("statuses");
    			linklist=json.getList("relations");
            
				// The work ids are cached per team when the reply includes them.
				String workids = json.getString("workids");
				if (workids != null) {
					DbHelper.setValue(context, "workids_" + tid, workids);
				}
    			
    			// 构造上面加载微博的sid
        		List<Integer> mainSidList = new ArrayList<Integer>();
        		List<Integer> allSidList = new ArrayList<Integer>();	
        		// allSidList covers the page; mainSidList keeps only entries with front equal to 1
        		// and is handed to the database insert.
        		for (int i = 0; i < statuslist.size(); i++) {
        			int sid = statuslist.get(i).getInt("sid");
        			allSidList.add(sid);
        				
        			if(statuslist.get(i).getInt("front") == 1){
        			    mainSidList.add(sid);    
        			}
        		}
        		// 先从库里面删除相关的状态关系
        		DbHelper.deleteLink(context, allSidList);
        		// 插入状态关系
        		DbHelper.insertLink(context, linklist);
        		
        		List<Integer> delCommentList = new ArrayList<Integer>();
            // 把评论加入状态列表
        		for (int i = 0; i < commentlist.size(); i++) {
        			statuslist.add(commentlist.get(i));
        			delCommentList.add(commentlist.get(i).getInt("sid"));
        		}
        		
        		// 先从库里面删除相关的评论
        		DbHelper.deleteComments(context, allSidList, delCommentList);
        		
        		
            List<SidDate> serverSids = new ArrayList<SidDate>();
            // Each entry records its id with two change stamps, the status's own modifydate and
            // the member's membermodifydate.
            for (int i = 0; i < statuslist.size(); i++) {
    			SidDate sidModifyDate = new SidDate();
    			sidModifyDate.sid = statuslist.get(i).getInt("sid");
						sidModifyDate.modifydate = statuslist.get(i).getInt("modifydate");
						sidModifyDate.membermodifydate = statuslist.get(i).getLong(
								"membermodifydate");
    			serverSids.add(sidModifyDate);
    		}
    			
            // selectHasStatus returns the rows already stored; the loop below keeps only ids with
            // no stored row, comparing ids alone.
            List<SidJson> dbSids = DbHelper.selectHasStatus((Activity) context, serverSids);
            
            // 得到本地缺少的状态的sid
            List<Integer> dbSidList = new ArrayList<Integer>();
            for(int i=0;i<serverSids.size();i++){
                boolean existDb = false;
                for(int j=0;j<dbSids.size();j++){
                	if(serverSids.get(i).sid == dbSids.get(j).sid){
                		existDb = true;
            			break;
            		}
            	}
            	
            	if(!existDb){
            		dbSidList.add(serverSids.get(i).sid);
            	}
            }
            
            // Related statuses from the relation rows are queued too, unless they are already
            // stored or queued.
            addLinkSid(context, linklist, dbSidList);
         
            if(dbSidList.size()>0){
            	String strBody = "";
	    			for (int i = 0; i < dbSidList.size(); i++) {
	    				if (i != dbSidList.size() - 1) {
	    					strBody += dbSidList.get(i) + ",";
	    				} else {
	    					strBody += dbSidList.get(i);
	    				}
	    			}
	
						// Downloads the missing records in one call; a null reply throws and falls
						// back to the database page.
						JSON m_ServerResult = getStatusByIds(dbSidList, category);
						if (m_ServerResult == null) {
	    				throw new Exception("网络不通");
	    			}
	
	    			final List<JSON> m_Results = m_ServerResult
		    				.getList("statuses");
		    		DbHelper.insertOrUpdateStatuses((Activity) context,
							m_Results, category, tid, mainSidList);
            }
            
           // Reads the ids the database would show for this same page; the loop deletes those the
           // server no longer listed, for example local 10, 11, 12 against server 10, 12 removes
           // 11.
           List<Integer> selectSidList= DbHelper.selectStatusesSid((Activity) context, category, keyword, pageIndex, pageSize,
    					tid, topicid, isBest,onlyAttention, onlyFavoriteStatusIdStr, beginDate, endDate, topStatus, level, style, topicTypes, fn_type);
           // 删除服务器上已不存在的本地状态
           for(int i=0;i<selectSidList.size();i++){
        	   boolean isInRemote=false;
        	   for(int j=0 ;j<serverSids.size();j++){
        		   if(serverSids.get(j).sid==selectSidList.get(i)){
        			   isInRemote=true;
        			   break;
        		   }
        	   }
        	   if(!isInRemote){
				DbHelper.deleteStatuses((Activity) context, selectSidList.get(i),
						topicid);
        	   }
           }
			} catch (Exception ex) {
				Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));
			}
			List<String> loadedStatuses =  DbHelper.selectStatuses((Activity) context, category, keyword, pageIndex, pageSize, tid, topicid, isBest,onlyAttention, onlyFavoriteStatusIdStr, beginDate, endDate, topStatus, level, style,topicTypes, fn_type);
			
        	// A random UUID marks where the status array belongs, so the stored JSON strings can
        	// be spliced in as raw text without parsing each one.
        	String tag= UUID.randomUUID().toString();
        	JSON resultJson=new JSON();
        	resultJson.setValue("pageindex", pageIndex);
        	resultJson.setValue("pagesize", pageSize);
        	resultJson.setValue("statuses", tag);
        	
        	// Joins the stored strings into one array literal; an empty page gives "[]".
        	String finalStatusListJson="[";
        	for(int i=0;i<loadedStatuses.size();i++){
        		if(i!=loadedStatuses.size()-1){
        			finalStatusListJson+=loadedStatuses.get(i)+",";
        		}else{
        			finalStatusListJson+=loadedStatuses.get(i);
        		}
        	}
        	finalStatusListJson+="]";
        	// 用占位符把状态数组原样嵌入结果json
        	String finalJson=resultJson.getJsonObject().toString();
        	// Replaces the quoted placeholder with the array, so {"statuses":"<uuid>",...} becomes
        	// {"statuses":[{...},{...}],...}, and the whole text is parsed once on return.
        	finalJson=finalJson.replace("\""+tag+"\"", finalStatusListJson);
        	
			loading = false;
			return Serializer.DeserializeObject(finalJson);
	}

	/**
	 * Returns the current member's favorite status ids as a comma list and caches it under
	 * "collections"; on any failure it returns whatever that cache key holds.
	 */
	private static String GetFavoriteIdList(Context context)
	{
		// 解析请求结果

		try {
			String url = String
					.format("%s.json", APIUrl.getStatuses_FavoriteDataList());

			OAuthHttpPost post = new OAuthHttpPost(url);
			// onepage 0 and onlyid 1 ask for the full favorites set as bare ids rather than one
			// page of records.
			post.AddParams("onepage", 0);
			post.AddParams("onlyid", 1);
			post.AddParams("mid",
					getUsersInfoUtil().getMember().mid);
			JSON json = Serializer.DeserializeObject(post.Request());

			List<JSON> favoriteList = json.getList("list");
			String favoriteStatusIdStr = "";
			for (int i = 0; i < favoriteList.size(); i++) {
				if (i != favoriteList.size() - 1) {
					favoriteStatusIdStr += favoriteList.get(i).getString("sid")
							+ ",";
				} else {
					favoriteStatusIdStr += favoriteList.get(i)
							.getString("sid");
				}
			}
			DbHelper.setValue((Activity) context, "collections",
					favoriteStatusIdStr);
			return favoriteStatusIdStr;
		} catch (Exception ex) {
			Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));

			String valueStr = DbHelper.getValue((Activity) context,
					"collections");
			return valueStr;
		}

	}
	
	/**
	 * Sends the page index but no page size; exceptions give null.
	 */
	public static JSON getallreport(int loginmid, int mid, int pageIndex,
			int pageSize) {
		// 解析请求结果

		try {
			String url = String
					.format("%s.json", APIUrl.getallreport());
			OAuthHttpPost post = new OAuthHttpPost(url);
			post.AddParams("mid", Integer.toString(loginmid));
			post.AddParams("loginmid", Integer.toString(mid));
			post.AddParams("pageindex", Integer.toString(pageIndex));
			return Serializer.DeserializeObject(post.Request());
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Same request shape as getallreport against the status endpoint; exceptions give null.
	 */
	public static JSON getallstatus(int loginmid, int mid, int pageIndex
	) {
		// 解析请求结果

		try {
			String url = String
					.format("%s.json", APIUrl.getallstatus());
			OAuthHttpPost post = new OAuthHttpPost(url);
			post.AddParams("mid", Integer.toString(loginmid));
			post.AddParams("loginmid", Integer.toString(mid));
			post.AddParams("pageindex", Integer.toString(pageIndex));
			return Serializer.DeserializeObject(post.Request());
		} catch (Exception ex) {
			return null;
		}
	}

	public static JSON GetReportCountPeriod(int tid, Date beginDate, Date endDate)
	{
		// uid 0 leaves the userid field out.
		return GetReportCountPeriod(tid,beginDate,endDate,0);
	}
	
	public static JSON GetReportCountPeriod(int tid, Date beginDate, Date endDate,int uid)
	{
			String url = String.format("%s.json",APIUrl.getStatuses_ReportCountPeriod());
			OAuthHttpPost post = new OAuthHttpPost(url);
			
			post.AddParams("tid", Integer.toString(tid));
			// Dates are sent in Date.toString() form; a uid greater than zero adds userid.
			post.AddParams("startdate",beginDate.toString());
			post.AddParams("enddate", endDate.toString());
			if(uid > 0){
				post.AddParams("userid",uid);
			}
			JSON json = Serializer.DeserializeObject(post.Request());
			
			return json;
	}
	/**
	 * 周围的人的日报或者周报
	 * @param mid 用户mid
	 * @param tid 用户tid
	 * @param category 类别
	 * @param sid 起始sid
	 * @param beginDate 起始时间
	 * @param forward 查询方向
	 * @param recordcount 查询量
	 * @param isInitial 是否只取id
	 * @return
	 */
	public static JSON Status_Near_ReportList(int mid,int tid,int category,int sid,Date beginDate,int forward,int recordcount,boolean isInitial){
		// Sends the event date through DateUtil.formatDate, forward and recordcount as given, and
		// onlyid 1 when isInitial is true.
		String url = String.format("%s.json",APIUrl.getStatuses_Near_ReportList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		post.AddParams("category", category);
		
		post.AddParams("eventdate", DateUtil.formatDate(beginDate));
		post.AddParams("forward",forward);
		
		post.AddParams("recordcount",recordcount);
		post.AddParams("sid",sid);
		post.AddParams("onlyid",isInitial? 1:0);
		return Serializer.DeserializeObject(post.Request());
	}
	
	/**
	 * The range is sent as begindate and endDate, both formatted by DateUtil.formatDate.
	 */
	public static JSON Status_ReportList(int mid,int tid,Date beginDate,Date endDate){
		String url = String.format("%s.json",APIUrl.getStatuses_ReportList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		
		post.AddParams("begindate", DateUtil.formatDate(beginDate));
		post.AddParams("endDate",DateUtil.formatDate(endDate));
		return Serializer.DeserializeObject(post.Request());
	}
	
	/**
	 * 查询时间线上的日报/周报
	 * @param mid
	 * @param tid
	 * @param keyword
	 * @param beginDate
	 * @param endDate
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static JSON QueryReportTimeline(int mid,int tid,String keyword,Date beginDate,Date endDate, int pageIndex, int pageSize)
	{
		// Uses the blog-list endpoint; the keyword goes through RFC3986Encoder.Encode.
		String url = String.format("%s.json",APIUrl.getStatuses_BlogList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		post.AddParams("q", RFC3986Encoder.Encode(keyword));
		post.AddParams("pageindex", Integer.toString(pageIndex));
		post.AddParams("pagesize",Integer.toString(pageSize));
		
		// The range is sent only when both dates are set; with either one null the search has no
		// date limit.
		if(beginDate!=null && endDate!=null){
			post.AddParams("begindate", beginDate.toString());
			post.AddParams("endDate",endDate.toString());
		}
		
		return Serializer.DeserializeObject(post.Request());
	}

	/**
	 * 获取回帖
	 * 
	 * @param sid
	 * @return
	 */
	public static JSON GetStatusComments(int sid, int tid, int mainTopicType) {
		// 解析请求结果

		String url = String.format("%s.json", APIUrl.getStatuses_Comments());
		// Fetches comments for a status, passing mainTopicType so the server can pick the comment
		// source.
		OAuthHttpPost post = new OAuthHttpPost(url);

		post.AddParams("mid", Integer.toString(sid));
		post.AddParams("pid", Integer.toString(tid));
		post.AddParams("maintopictype", Integer.toString(mainTopicType));

		return Serializer.DeserializeObject(post.Request());
	}
	
	/**
	 * Same request with an added commentid field.
	 */
	public static JSON GetStatusComments(int sid, int tid, int mainTopicType,int commentId) {
		// 解析请求结果

		String url = String.format("%s.json", APIUrl.getStatuses_Comments());
		OAuthHttpPost post = new OAuthHttpPost(url);
	
		post.AddParams("mid", Integer.toString(sid));
		post.AddParams("pid", Integer.toString(tid));
		post.AddParams("maintopictype", Integer.toString(mainTopicType));
		post.AddParams("commentid", Integer.toString(commentId));
		
		return Serializer.DeserializeObject(post.Request());
	}
	
	/**
	 * 获取档案评论
	 * 
	 * @param pid
	 * @return
	 */
	public static JSON GetArchivesComments(int pid) {
		// 解析请求结果

		String url = String.format("%s.json", APIUrl.getArchives_Comments());
		// Sends the archive id through the int overload under "pid".
		OAuthHttpPost post = new OAuthHttpPost(url);

		post.AddParams("pid", pid);

		return Serializer.DeserializeObject(post.Request());
	}

	/**
	 * Exceptions are swallowed and the method falls through to return null.
	 */
	public static JSON getMyComment(int loginMid, int viewMid,
			int pageIndex) {
		try {
			String url = String.format("%s.json", APIUrl.getMyComment());
			OAuthHttpPost post = new OAuthHttpPost(url);
			post.AddParams("loginmid", Integer.toString(loginMid));
			post.AddParams("mid", Integer.toString(viewMid));
			post.AddParams("pageindex", Integer.toString(pageIndex));
			return Serializer.DeserializeObject(post.Request());
		} catch (Exception ex) {

		}
		return null;
	}
	
	/**
	 * Copies the fields of a status draft into the request; the value read from "topicid" is held
	 * in mid and sent back as topicid.
	 */
	private static void SetStatusParams(OAuthHttpPost post, JSON parentStatus)
			throws Exception {

			int pid = parentStatus.getInt("pid");
			int mid =parentStatus.getInt("topicid");

			int category = parentStatus.getInt("category");

			String content = parentStatus.getString("content");
			String ip = parentStatus.getString("ip");
			String address = parentStatus.getString("address");
			String title = parentStatus.getString("title");
			Date eventDate = parentStatus.getDate("eventdate");
			int tagType = 0;
			// isprivate, isreplycomment, commentid, commentcategory and did default to 0 when the
			// key is absent.
			if (parentStatus.ContainsKey("isprivate")) {
				tagType = parentStatus.getInt("isprivate");
			}
			int isreplycomment=0;
			if (parentStatus.ContainsKey("isreplycomment")) {
				isreplycomment = parentStatus.getInt("isreplycomment");
			}

			int commentid = 0;
			if (parentStatus.ContainsKey("commentid")) {
				commentid = parentStatus.getInt("commentid");
			}

			int commentcategory = 0;
			if (parentStatus.ContainsKey("commentcategory")) {
				commentcategory = parentStatus.getInt("commentcategory");
			}
			
			int did = 0;
			if (parentStatus.ContainsKey("did")) {
				did = parentStatus.getInt("did");
			}
			String filename = parentStatus.getString("filename");
			int fn_type = parentStatus.getInt("fn_type", 0);

			String videos=parentStatus.getString("videos","");
			// Null or empty content, ip and title become "" because URLEncoder.encode below would
			// throw on null.
			if (StringUtils.IsNullOrEmpty(content))
				content = "";
			if (StringUtils.IsNullOrEmpty(ip))
				ip = "";
			if (StringUtils.IsNullOrEmpty(title))
				title = "";
			
			int style = parentStatus.getInt("style", 0);
			post.AddParams("style", Integer.toString(style));
			post.AddParams("pid", Integer.toString(pid));
			post.AddParams("topicid", Integer
					.toString(mid));
			post.AddParams("category", Integer.toString(category));
			// Text fields are form-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; the product
			// fields and videos default to "" for the same reason.
			post.AddParams("content", URLEncoder
					.encode(content, "UTF-8"));
			post.AddParams("title", URLEncoder.encode(title, "UTF-8"));
			post.AddParams("ip", URLEncoder.encode(ip, "UTF-8"));
			
			post
					.AddParams("product", URLEncoder.encode(
							parentStatus.getString("product", ""), "UTF-8"));
			post
					.AddParams("productver", URLEncoder.encode(
							parentStatus.getString("productver", ""), "UTF-8"));
			post.AddParams("videos", URLEncoder.encode(
					videos, "UTF-8"));
			
			// Coordinates are sent only when both lat and lng keys exist; otherwise the address is
			// empty and both are "0". The address itself goes through RFC3986Encoder rather than
			// URLEncoder.
			if (parentStatus.ContainsKey("lat")
					&& parentStatus.ContainsKey("lng")) {
				post.AddParams("address", RFC3986Encoder.UrlEncode(address));
				post.AddParams("lat", parentStatus.getInt("lat"));
				post.AddParams("lng", parentStatus.getInt("lng"));
			} else {
				post.AddParams("address", "");
				post.AddParams("lat", "0");
				post.AddParams("lng", "0");
			}

			// The pattern is all digits, so the Chinese locale only keeps the output independent
			// of the device language; a null event date is sent as "".
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					Locale.CHINESE);

			post.AddParams("eventdate", eventDate != null ? df.format(eventDate)
					: "");

			post.AddParams("isprivate", tagType);
			post.AddParams("isreplycomment", isreplycomment);
			
			post.AddParams("commentid", commentid);
			post.AddParams("commentcategory", commentcategory);
			post.AddParams("filename", filename);
			post.AddParams("did", Integer.toString(did));
			post.AddParams("fn_type", fn_type);
			
			String jsonData = parentStatus.getString("jsondata");
			// jsondata is optional and sent only when non-empty, form-encoded like the other text
			// fields.
			if (!StringUtils.IsNullOrEmpty(jsonData)) {
				post.AddParams("jsondata", URLEncoder.encode(
						jsonData, "UTF-8"));
			}
	}
    /**
     * Invites by mobile number; number and message are RFC3986-encoded.
     */
    public static JSON CreateInvite(int teamId, String mobile, String inviteMessage)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_CreateMobileInvite())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("mobile",  RFC3986Encoder.UrlEncode(mobile));
        request.AddParams("invitemessage", RFC3986Encoder.UrlEncode(inviteMessage));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Invites an existing user by id; inviteeusername is sent empty.
     */
    public static JSON CreateInvite(int teamId, int inviteeUserId,String inviteMessage)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_CreateInvite())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("inviteeuserid",  Integer.toString(inviteeUserId));
        request.AddParams("inviteeusername",  "");
        request.AddParams("invitemessage", RFC3986Encoder.UrlEncode(inviteMessage));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Sends the decision state for one join application.
     */
    public static JSON Team_HandleApply(int applyId,int state)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_HandleApply())
        );
        request.AddParams("id", Integer.toString(applyId));
        request.AddParams("state",  Integer.toString(state));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Sends state and type for one invitation.
     */
    public static JSON Team_HandleInvite(int inviteId, int state,int type)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_HandleInvite())
        );
        request.AddParams("iid", Integer.toString(inviteId));
        request.AddParams("state",  Integer.toString(state));
        request.AddParams("type",  Integer.toString(type));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON ShowInvites()
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_ShowInvite())
        );
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Exceptions are caught and give null.
     */
    public static JSON Remind_GetUnreadCount(int memberId,int teamId)
    {
        try {
            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_UnreadCount())
            );
            request.AddParams("mid", Integer.toString(memberId));
            request.AddParams("tid", Integer.toString(teamId));
            String result = request.Request();
            return Serializer.DeserializeObject(result);
        }
        catch (Exception ex)
        {
            return  null;
        }
    }

    /**
     * The reply is discarded.
     */
    public static void Remind_ResetUnreadCount(int memberId, String key, int subcategory)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getRemind_ResetUnreadCount())
        );
        request.AddParams("mid", Integer.toString(memberId));
        request.AddParams("key", key);
    	request.AddParams("subcategory", Integer.toString(subcategory));
        request.Request();
    }

    /**
     * Resets the unread count of one topic's statuses: key is fixed to "statuses" and subcategory
     * to 0.
     */
    public static void ResetTopicUnreadCount(int memberId, int topicId) {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getRemind_ResetUnreadCount())
        );
        request.AddParams("mid", Integer.toString(memberId));
        request.AddParams("key", "statuses");
        request.AddParams("topicid", topicId);
        request.AddParams("subcategory", 0);
        request.Request();
    }

    /**
     * Paged list of mentions; exceptions give null.
     */
    public static JSON Remind_AtMeList(int teamId,int pageIndex, int pageSize )
    {
        try {
            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_AtMeList())
            );
            request.AddParams("teamid", Integer.toString(teamId));
            request.AddParams("pageindex", Integer.toString(pageIndex));
            request.AddParams("pagesize",  Integer.toString(pageSize));
            String result = request.Request();
            return Serializer.DeserializeObject(result);
        }
        catch (Exception ex)
        {
            return  null;
        }
    }

    /**
     * Paged list of replies; exceptions give null.
     */
    public static JSON Remind_ReplyMeList(int teamId,int pageIndex, int pageSize )
    {
        try {

            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_ReplyMeList())
            );
            request.AddParams("teamid", Integer.toString(teamId));
            request.AddParams("pageindex", Integer.toString(pageIndex));
            request.AddParams("pagesize",  Integer.toString(pageSize));
            String result = request.Request();
            return Serializer.DeserializeObject(result);
        }
        catch (Exception ex)
        {
            return  null;
        }
    }

    public static JSON  Vote_Create(String title,String content,int teamId,Date startTime,
                                   Date endTime, int maxVoteNumber,int viewResultType,
                                   String itemList, int isPublish)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Create())
        );
        // Title, content and item list are RFC3986-encoded; the two ints go through the int
        // overload.
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title",  RFC3986Encoder.UrlEncode(title));
        request.AddParams("content",  RFC3986Encoder.UrlEncode(content));
        // %tF formats the date as yyyy-MM-dd
        request.AddParams("starttime", String.format("%tF",startTime));
        request.AddParams("endtime", String.format("%tF",endTime));
        request.AddParams("maxvotenumber", maxVoteNumber);
        request.AddParams("viewresulttype",viewResultType);
        request.AddParams("itemlist",  RFC3986Encoder.UrlEncode(itemList));
        request.AddParams("ispublish",isPublish);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Vote_Update(int id,String title,String content,
                                    Date startTime, Date endTime,
                                    int maxVoteNumber, int viewResultType,
                                    String itemList, int isPublish)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title",  RFC3986Encoder.UrlEncode(title));
        request.AddParams("content",  RFC3986Encoder.UrlEncode(content));
        // Same fields as Vote_Create, keyed by vote id instead of team id.
        request.AddParams("starttime", String.format("%tF",startTime));
        request.AddParams("endtime", String.format("%tF",endTime));
        request.AddParams("maxvotenumber", maxVoteNumber);
        request.AddParams("viewresulttype",viewResultType);
        request.AddParams("itemlist",  RFC3986Encoder.UrlEncode(itemList));
        request.AddParams("ispublish",isPublish);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Deletes a vote by id.
     */
    public static JSON Vote_Del(int id)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Del())
        );
        request.AddParams("id", id);

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Vote_Vote(int id,String itemIdList)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Vote())
        );
        request.AddParams("id", id);
        // The chosen item ids are RFC3986-encoded as one string.
        request.AddParams("itemidlist",  RFC3986Encoder.UrlEncode(itemIdList));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Vote_Show(int id,int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Show())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Vote_ItemList(int id,int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_ItemList())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Uploads the file as the multipart "pic" part with the vote and item ids.
     */
    public static JSON Vote_AddAttachment(int voteId,int itemId,String percent,File file) throws Exception
    {
        OAuthMultiPartHttpPost httpRequest = new OAuthMultiPartHttpPost(
                String.format("%s.json", APIUrl.getVote_AddAttachment()));
        httpRequest.addPart("pic", file);
        httpRequest.addPart("voteid", voteId);
        httpRequest.addPart("itemid", itemId);
        String httpResult = httpRequest.Request();
        return Serializer.DeserializeObject(httpResult);
    }

    /**
     * Removes one attachment; idx is sent under "voteid".
     */
    public static JSON Vote_DelAttachment(int id,int idx)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_DelAttachment())
        );
        request.AddParams("id", Integer.toString(id));
        request.AddParams("voteid", idx);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Search words are RFC3986-encoded.
     */
    public static JSON Gallery_Search(String words)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getGallery_Search())
        );
        request.AddParams("words",  RFC3986Encoder.UrlEncode(words));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * showNumber sets how many random entries the server returns.
     */
    public static JSON Gallery_Random(int showNumber)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getGallery_Random())
        );
        request.AddParams("shownumber", showNumber);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Saves one memo's content, RFC3986-encoded.
     */
    public static JSON Memo_Update(int memoId,int teamId,String content )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getMemo_Update())
        );
        request.AddParams("id", memoId);
        request.AddParams("teamid", Integer.toString(teamId));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Memo_Show(int teamId)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getMemo_Show())
        );
        request.AddParams("teamid", Integer.toString(teamId));

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * approver and copyTo are passed as given, so callers format those id lists.
     */
    public static JSON Verify_Create(String title,String content,int teamId,String approver,String copyTo )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Create())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", approver);
        request.AddParams("copyto", copyTo);

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * 邮件
     */
    public static JSON Verify_SendMail(int teamId,String title,String content,String approver,String images,int itemStatus,int verifyType)
    {
        // Posts to the same endpoint as Verify_Create with extra images, itemStatus and verifytype
        // fields; approver and images are sent without encoding.
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Create())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", approver);
        request.AddParams("images", images);
        request.AddParams("itemStatus", itemStatus);
        request.AddParams("verifytype", verifyType);

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Asks the server to create a new request copied from the one with this id.
     */
    public static JSON Verify_CopyAddNew(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_CopyAddNew())
        );
        request.AddParams("id", id);
        String result = request.Request();

        return Serializer.DeserializeObject(result);
    }

    /**
     * Updates only title and content.
     */
    public static JSON Verify_Update(int id,String title,String content )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Same endpoint as Verify_Update; here approver and images are RFC3986-encoded, unlike in
     * Verify_SendMail.
     */
    public static JSON Verify_UpdateMail(int id,String title,String content,String approver,String images,int itemStatus,int verifyType )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", RFC3986Encoder.UrlEncode(approver));
        request.AddParams("images", RFC3986Encoder.UrlEncode(images));
        request.AddParams("itemStatus", itemStatus);
        request.AddParams("verifytype", verifyType);

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Verify_Del(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Del())
        );
        request.AddParams("id", id);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * approver is passed as given along with a type number.
     */
    public static JSON Verify_AddApprover(int id,int teamId,String approver,int type )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_AddApprover())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("approver", approver);
        request.AddParams("type", type);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Verify_DelApprover(int id,int approverId )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_DelApprover())
        );
        request.AddParams("id", id);
        request.AddParams("approver", approverId);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Uploads the file as the multipart "pic" part for the given item.
     */
    public static JSON Verify_AddAttachment(int itemId,File file) throws Exception
    {
        OAuthMultiPartHttpPost httpRequest = new OAuthMultiPartHttpPost(
                String.format("%s.json", APIUrl.getVerify_AddAttachment()));
        httpRequest.addPart("pic", file);
        httpRequest.addPart("itemid", itemId);
        String httpResult = httpRequest.Request();
        return Serializer.DeserializeObject(httpResult);
    }

    public static JSON Verify_DelAttachment(int id,int idx)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_DelAttachment())
        );
        request.AddParams("id", Integer.toString(id));
        request.AddParams("itemid", idx);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Signing for an item sends the fixed status "1".
     */
    public static JSON Verify_Signfor(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Signfor())
        );
        request.AddParams("id", id);
        request.AddParams("status", "1");
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * The opinion text is RFC3986-encoded.
     */
    public static JSON Verify_Settle(int id, int status,String opinion )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Settle())
        );
        request.AddParams("id", id);
        request.AddParams("status", status);
        request.AddParams("opinion", RFC3986Encoder.UrlEncode(opinion));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * direct is passed through as an int.
     */
    public static JSON Verify_Submit(int id, int direct)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Submit())
        );
        request.AddParams("id", id);
        request.AddParams("direct", direct);
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Loads one request together with the team id.
     */
    public static JSON Verify_Show(int id, int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Show())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Verify_Statistics(int teamId)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Statistics())
        );
        request.AddParams("tid", Integer.toString(teamId));

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * A null approveStatus leaves the filter out; otherwise its int value is sent.
     */
    public static JSON Verify_ApplyList(int teamId,int pageIndex,int pageSize,Integer approveStatus)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_ApplyList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        if (approveStatus != null) {
            request.AddParams("approvestatus", approveStatus.intValue());
        }
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Verify_Query(int teamId,int show_myapply,int show_myapprove,int show_copytome,
                                    String myapply_status,
                                    String myapprove_status,
                                    String copytome_status,
                                    int show_alluser,String alluser_status,String q,int pageIndex,int pageSize
    )
    {
        // The status strings and q are sent as given; the show flags and paging go as numeric
        // strings.
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Query())
        );
        request.AddParams("tid", Integer.toString(teamId));

        request.AddParams("show_myapply", Integer.toString(show_myapply));
        request.AddParams("show_myapprove", Integer.toString(show_myapprove));
        request.AddParams("show_copytome", Integer.toString(show_copytome));
        request.AddParams("myapply_status", myapply_status);
        request.AddParams("myapprove_status", myapprove_status);
        request.AddParams("copytome_status", copytome_status);
        request.AddParams("show_alluser", Integer.toString(show_alluser));
        request.AddParams("alluser_status", alluser_status);
        request.AddParams("q", q);
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));

        String result = request.Request();
        return Serializer.DeserializeObject(result);

    }

    /**
     * Same as Verify_ApplyList, converting the status with toString.
     */
    public static JSON Verify_MyApproveList(int teamId,int pageIndex,int pageSize,Integer approveStatus)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_MyApproveList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        if (approveStatus != null) {
            request.AddParams("approvestatus", approveStatus.toString());
        }
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Paged list of requests copied to the current user.
     */
    public static JSON Verify_CopyToMeList(int teamId,int pageIndex,int pageSize)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_CopyToMeList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * 发表计划
     */
    public static JSON Schedule_Post(int tid, String content, String date,int duration, int type) {
        // Defaults isPublic to 0.
        return Schedule_Post(tid,content,date,duration, 0,type);
    }
    /**
     * 发表计划
     */
    public static JSON Schedule_Post(int tid, String content, String date,int duration,int isPublic,int type) {
        // The content is RFC3986-encoded, and the isPublic argument is sent under the key
        // "private".
        OAuthHttpPost oHttpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getSchedule_Post()));
        oHttpPost.AddParams("teamid", Integer.toString(tid));
        oHttpPost.AddParams("content", RFC3986Encoder.UrlEncode(content));
        oHttpPost.AddParams("date", date);
        oHttpPost.AddParams("duration", duration);
        oHttpPost.AddParams("private", isPublic);
        oHttpPost.AddParams("type", type);

        String str = oHttpPost.Request();
        return Serializer.DeserializeObject(str);
    }

    public static JSON Schedule_Update(int id,String content,String date,int duration,int type)
    {
        // Defaults isPublic to 0, as Schedule_Post does.
        return Schedule_Update(id,content,date,duration,0,type);
    }

    public static JSON Schedule_Update(int id,String content,String date,int duration,int isPublic,int type)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getSchedule_Update()));

        request.AddParams("id", Integer.toString(id));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("date",date);
        request.AddParams("duration",duration);
        request.AddParams("private",isPublic);
        request.AddParams("type",type);

        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    /**
     * Removes an entry through the deleteschedule endpoint with "sid"; Plan_Delete uses a
     * different endpoint with "id".
     */
    public static JSON Schedule_Delete(int scheduleId) {
        OAuthHttpPost request = new OAuthHttpPost(String.format("%s.json", APIUrl.deleteschedule()));
        request.AddParams("sid", Integer.toString(scheduleId));
        String result = request.Request();
        return Serializer.DeserializeObject(result);
    }

    public static JSON Plan_Delete(int id) {
        OAuthHttpPost oHttpPost = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getSchedule_Del()));
        oHttpPost.AddParams("id", Integer.toString(id));
        String str = oHttpPost.Request();

        return Serializer.DeserializeObject(str);
    }		
	public static JSON Schedule_GetPeriod(int teamId,Date first,Date last){
		// userid 0 leaves view_user_id out.
		return Schedule_GetPeriod(teamId, first, last,0);
	}
	public static JSON Schedule_GetPeriod(int teamId,Date first,Date last,int userid){
		String url=String.format("%s.json", APIUrl.getSchedule_Period());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("startdate",DateUtil.formatDate(first));
		request.AddParams("enddate", DateUtil.formatDate(last));
		request.AddParams("teamid",Integer.toString(teamId));
		// A userid greater than zero asks for that user's schedule instead of the caller's.
		if(userid>0)request.AddParams("view_user_id",userid);
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);
	}
	/**
	 * Dates go through DateUtil.formatDate; type is sent as a string.
	 */
	public static JSON Schedule_OneDay_Somebody(int teamId,Date eventDate,int userId,int type)
	{
		String url=String.format("%s.json", APIUrl.getSchedule_OneDay_Somebody());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("date", DateUtil.formatDate(eventDate));
		request.AddParams("teamid",Integer.toString(teamId));
		request.AddParams("userid",userId);
		request.AddParams("type", Integer.toString(type));
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	
	public static JSON Schedule_OneDay_AllUser(int teamId,Date eventDate,int type)
	{
		String url=String.format("%s.json", APIUrl.getSchedule_OneDay_AllUser());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("date", DateUtil.formatDate(eventDate));
		request.AddParams("teamid",Integer.toString(teamId));
		request.AddParams("type", Integer.toString(type));
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}

	/**
	 * No parameters.
	 */
	public static JSON Sale_Info(){
		String url=String.format("%s.json", APIUrl.getSale_Info());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	/**
	 * The query is encoded with RFC3986Encoder.Encode.
	 */
	public static JSON Sale_List(int pageIndex,int pageSize,String QueryStr)
	{
		String url=String.format("%s.json", APIUrl.getSale_List());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("q", RFC3986Encoder.Encode(QueryStr));
		request.AddParams("pageindex",Integer.toString(pageIndex));
		request.AddParams("pagesize", Integer.toString(pageSize));
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	public static JSON Sale_Apply_List(int pageIndex,int pageSize,String QueryStr)
	{
		String url=String.format("%s.json", APIUrl.getSale_Apply_List());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("q", RFC3986Encoder.Encode(QueryStr));
		request.AddParams("pageindex",Integer.toString(pageIndex));
		request.AddParams("pagesize", Integer.toString(pageSize));
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	
	public static JSON Sale_Approved_List(int pageIndex,int pageSize,String QueryStr)
	{
		String url=String.format("%s.json", APIUrl.getSale_Approved_List());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("q", RFC3986Encoder.Encode(QueryStr));
		request.AddParams("pageindex",Integer.toString(pageIndex));
		request.AddParams("pagesize", Integer.toString(pageSize));
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	/**
	 * Deletes one application by id.
	 */
	public static JSON Sale_Delete_Apply(int applyId)
	{
		String url=String.format("%s.json", APIUrl.getSale_Delete_Apply());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("applyid",Integer.toString(applyId));
				
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);	
	}
	
	/**
	 * Throws when the first argument is null or empty, naming the second argument in the message.
	 */
	private static void ValidateArgument(String value,String argName) throws Exception{
		if(value==null || StringUtils.IsNullOrEmpty(value.toString()))
		{
			throw new Exception(String.format("Argument '%s' should not be null.", argName));
		}
	}
	
	/**
	 * The single date is sent as both begindate and endDate, giving a one-day range; the booleans
	 * go as "1" or "0".
	 */
	public static JSON Get_GetAllReportExt(int teamId,int mid,Date date,int uid,boolean getMember,boolean onlyid)
	{
		String url=String.format("%s.json", APIUrl.Statuses_GetAllReportExt());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("mid",Integer.toString(mid));
		request.AddParams("uid",Integer.toString(uid));
		request.AddParams("tid",Integer.toString(teamId));
		request.AddParams("begindate", DateUtil.formatDate(date));
		request.AddParams("endDate", DateUtil.formatDate(date));
		request.AddParams("getMember", getMember?"1":"0");
		request.AddParams("onlyid", (onlyid)?"1":"0");
				
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);	
	}  
	
	/**
	 * Sends the five comma lists with category fixed at 2, the same fields getAllReportidsByWeibo
	 * builds inline.
	 */
	public static JSON Get_AllReportExtByIDS(int teamId,String sids,String mids,String schids,String planids,String checkids)
	{
		String url=String.format("%s.json", APIUrl.Get_AllReportExtByIDS());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("tid",Integer.toString(teamId));
		request.AddParams("category",2);
		request.AddParams("sids",sids);
		request.AddParams("mids",mids);
		request.AddParams("schids",schids);
		request.AddParams("planids",planids);
		request.AddParams("checkids",checkids);
				
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);	
	}

	/**
	 * Asks for the report date nearest the given day.
	 */
	public static JSON Get_NearReportDate(int teamId,Date date)
	{
		String url=String.format("%s.json", APIUrl.Get_NearDate());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("tid",Integer.toString(teamId));
		request.AddParams("date",DateUtil.formatDate(date));
				
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);	
	}
	
	/**
	 * The three ints are passed through unchanged.
	 */
	public static JSON Get_Rwxoa(int viewmemberid, int listday, int onlycount)
	{
		String url=String.format("%s.json",APIUrl.Get_Rwxoa());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("viewmemberid", viewmemberid);
		request.AddParams("listday", listday);
		request.AddParams("onlycount", onlycount);
		String responseStr= request.Request();
		return Serializer.DeserializeObject(responseStr);
	}
	
	/**
	 * Returns -1 when the reply cannot be parsed, so callers can tell failure from a real count of
	 * 0.
	 */
	public static int getbbscount(int tid)
	{
		String url=String.format("%s.json",APIUrl.getbbscount());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",tid);
		String result= request.Request();
		JSON json= Serializer.DeserializeObject(result);
		if(json!=null)
		{
			return json.getInt("count");
		}
		return -1;
	}
	
	/**
	 * No parameters.
	 */
	public static JSON getcloudpath()
	{
		String url=String.format("%s.json",APIUrl.getcloudpath());
		OAuthHttpPost request=new OAuthHttpPost(url);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	public static JSON setbbstopic(int sid,int topicid)
	{
		String url=String.format("%s.json",APIUrl.setbbstopic());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);	
		request.AddParams("topicid",topicid);	
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * Unlike getbbscount, an unparseable reply yields 0 here, indistinguishable from no favorites.
	 */
	public static int favoritecountbymid(int mid)
	{
		String url=String.format("%s.json", APIUrl.favoritecountbymid());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("mid",mid);
		String result= request.Request();
		JSON json= Serializer.DeserializeObject(result);
		if(json==null)return 0;
		
		return json.getInt("count");
	}
	
	/**
	 * Also yields 0 on an unparseable reply.
	 */
	public static int getbestcount(int teamid)
	{
		String url=String.format("%s.json", APIUrl.getbestcount());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",teamid);
		String result= request.Request();
		JSON json= Serializer.DeserializeObject(result);
		if(json==null)return 0;
		
		return json.getInt("count");
	}
	
	/**
	 * content and eventdate are sent as given, without encoding.
	 */
	public static JSON insertschedule(int uid,String content,String eventdate,int duration)
	{
		String url=String.format("%s.json",APIUrl.insertschedule());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("content",content);
		request.AddParams("eventdate",eventdate);
		request.AddParams("duration",duration);

		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Same fields as insertschedule, keyed by sid.
	 */
	public static JSON updateschedule(int sid,String content,String eventdate,int duration)
	{
		String url=String.format("%s.json",APIUrl.updateschedule());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);
		request.AddParams("content",content);
		request.AddParams("eventdate",eventdate);
		request.AddParams("duration",duration);

		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	public static JSON deleteschedule(int sid)
	{
		String url=String.format("%s.json",APIUrl.deleteschedule());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Both dates are strings already formatted by the caller.
	 */
	public static JSON getschedule(int uid,String startdate,String enddate)
	{
		String url=String.format("%s.json",APIUrl.getschedule());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("startdate",startdate);
		request.AddParams("enddate",enddate);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * Unlike getschedule, this takes Date values and formats them with DateUtil.formatDate.
	 */
	public static JSON getscheduleperiod(int uid,Date first,Date last)
	{
		String url=String.format("%s.json", APIUrl.getscheduleperiod());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("uid",uid);
		request.AddParams("startdate",DateUtil.formatDate(first));
		request.AddParams("enddate", DateUtil.formatDate(last));
		
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	public static JSON getOneDaySomebody(Date eventDate,int userId)
	{
		String url=String.format("%s.json", APIUrl.getOneDaySomebody());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		// The day is formatted with DateUtil.toShortDateString.
		request.AddParams("date",DateUtil.toShortDateString(eventDate));
		request.AddParams("userid",userId);
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	
	/**
	 * eventtype is sent under the key "type".
	 */
	public static JSON insertrecord(int uid,String content,int eventtype)
	{
		String url=String.format("%s.json",APIUrl.insertrecord());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("content",content);
		request.AddParams("type",eventtype);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	public static JSON getrecord(int uid)
	{
		String url=String.format("%s.json",APIUrl.getrecord());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}  
	
	/**
	 * A lifeid greater than zero also sets category 15; topicid is sent only when greater than
	 * zero.
	 */
	public static JSON insertnote(int uid,String content,String eventdate,String images,int lifeid,int topicid,String note_title)
	{
		String url=String.format("%s.json",APIUrl.insertnote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("content",content);
		request.AddParams("eventdate",eventdate);
		request.AddParams("images",images);
		request.AddParams("lifeid",lifeid);
		request.AddParams("title",note_title);		
		if(lifeid>0){
			request.AddParams("category",15);
		}
		if(topicid>0){
			request.AddParams("topicid",topicid);
		}
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	
	/**
	 * Uses the same insert endpoint as insertnote with an explicit category and a lifewheel_type
	 * field.
	 */
	public static JSON insertHarvestNote(int uid,String json_content,String eventdate,String images,int category,int life_wheel_type,String note_title)
	{
		String url=String.format("%s.json",APIUrl.insertnote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("content",json_content);
		request.AddParams("eventdate",eventdate);
		request.AddParams("images",images);
		request.AddParams("category",category);
		request.AddParams("title",note_title);
		request.AddParams("lifewheel_type",life_wheel_type);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	
	public static JSON deletenote(int sid)
	{
		String url=String.format("%s.json", APIUrl.deletenote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * imagehaschange is passed through as an int alongside the new text fields.
	 */
	public static JSON updatenote(int sid,int imagehaschange,String content,String eventdate,String images,int life_wheel_type,String note_title)
	{
		String url=String.format("%s.json", APIUrl.updatenote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);
		request.AddParams("imagehaschange",imagehaschange);
		request.AddParams("content",content);
		request.AddParams("eventdate",eventdate);
		request.AddParams("images",images);
		request.AddParams("lifewheel_type",life_wheel_type);
		request.AddParams("title", note_title);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * The key is RFC3986-encoded; a null start or end date leaves that bound out.
	 */
	public static JSON getnote(int uid,int pageindex,int mix,int category,int topicid,String key,Date
			startDate,Date endDate)
	{  
		String url=String.format("%s.json",APIUrl.getnote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid",uid);
		request.AddParams("pageindex",pageindex);
		request.AddParams("mix",mix);
		request.AddParams("category",category);
		request.AddParams("topicid",topicid);
		request.AddParams("key",RFC3986Encoder.UrlEncode(key));
		if(startDate!=null)
			request.AddParams("startdate",DateUtil.toShortDateString(startDate));
		if(endDate!=null)
			request.AddParams("enddate",DateUtil.toShortDateString(endDate));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Reads through the note endpoint with category fixed to 15 and the given lifeid.
	 */
	public static JSON getlifeComment(int uid,int pageidx,String lifeid,int pagesize){
		String url=String.format("%s.json",APIUrl.getnote());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("uid", uid);
		request.AddParams("pageindex", pageidx);
		request.AddParams("category", 15);
		request.AddParams("lifeid", lifeid);
		request.AddParams("pagesize", pagesize);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	public static JSON getnotebyid(int sid)
	{
		String url=String.format("%s.json",APIUrl.getnotebyid());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid", sid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	public static JSON gettodoCommentbyid(int gsid)  
	{
		String url=String.format("%s.json", APIUrl.gettodocommentbyid());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",gsid);
		String response=request.Request();
		return Serializer.DeserializeObject(response);
	}
	public static JSON setVipTeam(int teamId,int vipTeam){
		String url=String.format("%s.json",APIUrl.setvipteam());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",teamId);
		request.AddParams("vipteam", vipTeam);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	public static JSON getFavoriteCount(int gsId){
		String url=String.format("%s.json",APIUrl.favoritecount());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",gsId);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Returns -1 when the reply cannot be parsed.
	 */
	public static int CheckCount(int tid,int uid)
	{
		String url=String.format("%s.json", APIUrl.checkcount());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid", tid);
		request.AddParams("uid", uid);
		String result=request.Request();
		JSON json=Serializer.DeserializeObject(result);
		if(json!=null)
		{
			return json.getInt("count");
		}
		return -1;
	}
	/**
	 * Message and image are RFC3986-encoded; the ids are sent through the int overload.
	 */
	public static JSON postChatMsg(int tid,int fuid,int touid,int togroupid,String msg,String img) 
	{
		String url=String.format("%s.json",APIUrl.postChatMsg());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",tid);
		request.AddParams("fromuid",fuid);
		request.AddParams("touid",touid);
		request.AddParams("togroupid",togroupid);
		request.AddParams("message", RFC3986Encoder.UrlEncode(msg));
		request.AddParams("image", RFC3986Encoder.UrlEncode(img));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * lastid marks where the fetched messages start; the other id is sent as "touid".
	 */
	public static JSON getChatMsg(int tid,int lastid,int ouid,int togroupid)
	{
		String url=String.format("%s.json", APIUrl.getChatMsg());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",tid);
		request.AddParams("lastid",lastid);
		request.AddParams("touid",ouid);
		request.AddParams("togroupid",togroupid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}

	public static JSON getbbscountinfo(int memberid)
	{
		String url=String.format("%s.json", APIUrl.getbbscountinfo());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("mid",memberid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	public static JSON getRelation(int hostsid){
		String url=String.format("%s.json", APIUrl.getRelation());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("hostsid",hostsid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * totids and memo are RFC3986-encoded; the tomebid argument goes under "uid".
	 */
	public static JSON copy2newbbs(int tomebid,int sid,int mid,String totids,String memo){
		String url=String.format("%s.json", APIUrl.copy2newbbs());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",sid);
		request.AddParams("uid",tomebid);
		request.AddParams("mid",mid);
		request.AddParams("totids",RFC3986Encoder.UrlEncode(totids));
		request.AddParams("comment", RFC3986Encoder.UrlEncode(memo));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	
	/**
	 * status is passed through as the filter value.
	 */
	public static JSON GetJoinApplyList(int tid,int loginuid,int status)
	{
		String url=String.format("%s.json", APIUrl.GetJoinApplyList());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",tid);
		request.AddParams("loginuid",loginuid);
		request.AddParams("status", status);
		String result=request.Request();
		return Serializer.DeserializeObject(result);		
	}
	
	/**
	 * joinapply_id is sent as "id" and userid as "uid".
	 */
	public static JSON HandleApplyJoin(int userid,int joinapply_id,int state)
	{
		String url=String.format("%s.json",APIUrl.HandleApply());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("id", joinapply_id);
		request.AddParams("state", state);
		request.AddParams("uid", userid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);		
	}
	
	public static JSON getJoinApplyInfo(int uid,int tid,int sid)
	{
		String url=String.format("%s.json", APIUrl.getjoinapplyinfo());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",tid);
		request.AddParams("uid",uid);
		request.AddParams("sid", sid);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	
	/**
	 * Sets the team's join-check status.
	 */
	public static JSON setJoinCheck(int tid,int status)
	{
		String url=String.format("%s.json", APIUrl.setjoincheck());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",tid);
		request.AddParams("status",status);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
		
	public static JSON setOvertTeamnumber(int tid,int overt){
		String url=String.format("%s.json", APIUrl.setovertteamnumber());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",tid);
		request.AddParams("overt",overt);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Sends the same endpoint and fields as setOvertTeamnumber.
	 */
	public static JSON setNotifyMessage(int tid,int overt){
		String url=String.format("%s.json", APIUrl.setovertteamnumber());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("teamid",tid);
		request.AddParams("overt",overt);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	/**
	 * The message text is RFC3986-encoded.
	 */
	public static JSON setCheckMessage(int teamId,String checkMessage){
		String url=String.format("%s.json", APIUrl.setcheckmessage());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",teamId);
		request.AddParams("checkmessage",RFC3986Encoder.UrlEncode(checkMessage));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	// 更新申请人的真实姓名
	public static JSON updateApplyInfo(int id, String applytruename) {
		String url = String.format("%s.json", APIUrl.updateapplyinfo());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", id);
		hp.AddParams("applytruename", RFC3986Encoder.UrlEncode(applytruename));

		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON getMemberTeamInfo(int teamid, int userid) {
		String url = String.format("%s.json", APIUrl.getmemberteaminfo());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", teamid);
		hp.AddParams("userid", userid);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON setRelation(int userid, String addrelationidlist) {
		return setRelation(userid, addrelationidlist, 0);
	}

	/**
	 * The two-argument overload passes relation type 0; the list is sent as given.
	 */
	public static JSON setRelation(int userid, String addrelationidlist,
			int type) {
		String url = String.format("%s.json", APIUrl.setrelation());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("hostsid", userid);
		hp.AddParams("relationlist", addrelationidlist);
		hp.AddParams("relationtype", type);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON delRelation(int userid, int delrelationid) {
		String url = String.format("%s.json", APIUrl.delrelation());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("hostsid", userid);
		hp.AddParams("relationsid", delrelationid);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * The key is sent without encoding.
	 */
	public static JSON Statues_GetAllBBSByKey(int teamid, int mid, String key,
			int pageindex) {
		String url = String.format("%s.json", APIUrl.Statuses_GetAllBBSByKey());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("teamid", Integer.toString(teamid));
		hp.AddParams("key", key);
		hp.AddParams("pageindex", Integer.toString(pageindex));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * Sends one setting as key and value strings.
	 */
	public static JSON TeamSetting(int teamid, String key, String value) {
		String url = String.format("%s.json", APIUrl.teamsetting());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(teamid));
		hp.AddParams("key", key);
		hp.AddParams("value", value);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON GetRWXClientTeamList() {
		String url = String.format("%s.json", APIUrl.getclientteamlist());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * next_mid goes under "update_mid" and curr_mid under "uid".
	 */
	public static JSON TransferTeamOwner(int teamid, int curr_mid,
			int next_mid) {
		String url = String.format("%s.json", APIUrl.transferteamowner());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("update_mid", Integer.toString(next_mid));
		hp.AddParams("tid", Integer.toString(teamid));
		hp.AddParams("uid", Integer.toString(curr_mid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON SetStatusStyle(int mid, int sid, int flag) {
		String url = String.format("%s.json", APIUrl.setstatusstyle());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("sid", Integer.toString(sid));
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("flag", Integer.toString(flag));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * The second overload also sends images; both RFC3986-encode the topic name.
	 */
	public static JSON AddTopic(int teamid, int mid, String topicName,
			int topicid) {
		String url = String.format("%s.json", APIUrl.addtopic());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("teamid", Integer.toString(teamid));
		hp.AddParams("topicname", RFC3986Encoder.UrlEncode(topicName));
		hp.AddParams("topicid", Integer.toString(topicid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON AddTopic(int teamid, int mid, String topicName,
			int topicid, String images) {
		String url = String.format("%s.json", APIUrl.addtopic());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("teamid", Integer.toString(teamid));
		hp.AddParams("topicid", Integer.toString(topicid));
		hp.AddParams("topicname", RFC3986Encoder.UrlEncode(topicName));
		hp.AddParams("images", images);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public static JSON DelTopic(int mid, int deltopicid) {
		String url = String.format("%s.json", APIUrl.deltopic());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("topicid", Integer.toString(deltopicid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * parentid is sent under "id".
	 */
	public static JSON AddMemberClass(int tid, int mid, int parentid,
			String classname) {
		String url = String.format("%s.json", APIUrl.addteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", Integer.toString(tid));
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("classname", RFC3986Encoder.UrlEncode(classname));
		hp.AddParams("id", Integer.toString(parentid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取得群组通讯录分组
	public static JSON GetMemberClass(int tid) {
		String url = String.format("%s.json", APIUrl.getteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", Integer.toString(tid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 分配用户的分组
	public static JSON SetMmemberclass(int loginmid, String umids, int classid) {
		String url = String.format("%s.json", APIUrl.setteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("loginmid", Integer.toString(loginmid));
		hp.AddParams("midlist", umids);
		hp.AddParams("classid", Integer.toString(classid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 删除群组通讯录组
	public static JSON DelMemberClass(int tid, int classid) {
		String url = String.format("%s.json", APIUrl.delteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(tid));
		hp.AddParams("id", Integer.toString(classid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 保存通讯录的配置信息
	public static JSON SetCfgMemberClass(int mid, int teamid, int flag) {
		String url = String.format("%s.json", APIUrl.setcfgmemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("teamid", Integer.toString(teamid));
		hp.AddParams("flag", Integer.toString(flag));

		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 保存讨论组的配置信息
	public static JSON SetCfgBBSClass(int mid, int teamid, int flag) {
		String url = String.format("%s.json", APIUrl.setcfgcustomtopic());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("teamid", Integer.toString(teamid));
		hp.AddParams("flag", Integer.toString(flag));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取得快捷回复
	public static JSON GetQuickReply(int tid) {
		String url = String.format("%s.json", APIUrl.getquickreply());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", Integer.toString(tid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 新增快捷回复
	public static JSON SetQuickReply(int id, int teamId, String title,
			String content) {
		String url = String.format("%s.json", APIUrl.setquickreply());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", Integer.toString(id));
		hp.AddParams("teamid", Integer.toString(teamId));
		hp.AddParams("title", RFC3986Encoder.UrlEncode(title));
		hp.AddParams("content", RFC3986Encoder.UrlEncode(content));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 删除快捷回复
	public static JSON DelQuickReply(int id, int teamId) {
		String url = String.format("%s.json", APIUrl.delquickreply());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", Integer.toString(id));
		hp.AddParams("teamid", Integer.toString(teamId));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 设置团队回复的排序
	public static JSON setTeamReplyOrder(int tid, String idlist,
			String ordernumlist) {
		String url = String.format("%s.json", APIUrl.setteamreplyorder());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", Integer.toString(tid));
		hp.AddParams("idlist", idlist);
		hp.AddParams("orderlist", ordernumlist);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取得微博的连接图片
	public static JSON getLinkImage(int sid) {
		String url = String.format("%s.json", APIUrl.getlinkimage());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("sid", Integer.toString(sid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 讨论组权限
	public static JSON setBBSPrivate(int bbsid, int privatestatus) {
		String url = String.format("%s.json", APIUrl.setbbsprivate());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", Integer.toString(bbsid));
		hp.AddParams("privatestatus", Integer.toString(privatestatus));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 发送带@信息的评论
	public static JSON setAtMember(int bbsid, String contactids) {

		String url = String.format("%s.json", APIUrl.setAtMember());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("tid", Integer.toString(bbsid));
		hp.AddParams("contactidlist", contactids);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 团队合并
	// 请求主群
	public static JSON setTeamFusion(int mastertid, String slavetidlist) {
		String url = String.format("%s.json", APIUrl.setTeamFusion());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mastertid", Integer.toString(mastertid));
		hp.AddParams("slavetidlist", slavetidlist);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取消合并
	public static JSON delTeamFusion(int mastertid, int slavetid) {
		String url = String.format("%s.json", APIUrl.delTeamFusion());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("mastertid", Integer.toString(mastertid));
		hp.AddParams("slavetid", Integer.toString(slavetid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 投票
	public static JSON setVote(int id, String id_list) {
		String url = String.format("%s.json", APIUrl.setVote());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", id);
		hp.AddParams("itemidlist", id_list);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 投票设置结果公开
	public static JSON setVotePublicResult(int id, int flag) {
		String url = String.format("%s.json", APIUrl.setVotePublicResult());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", id);
		hp.AddParams("flag", flag);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	/**
	 * Sends exactly one field whose name comes from the caller.
	 */
	public static JSON updateUserinfo(String key, String value) {
		String url = String.format("%s.json", APIUrl.updateUserinfo());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams(key, value);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取得分组的请假天数
	public static HRLeaveReportDaysList getLeaveReportDays(int tid, int uid,
			Date beginDate, Date endDate, int roomId) {
		// The three leave-report methods share one endpoint and differ only in the type value and
		// the class the reply is parsed into with fastjson.
		String url = String.format("%s.json", APIUrl.getLeaveReport());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("tid", tid);// 组ID
		hp.AddParams("uid", uid);// 用户ID
		hp.AddParams("type", 0);// 0=取得请假天数， 1=类型， 2=月份
		hp.AddParams("roomid", roomId);
		hp.AddParams("begindate", DateUtil.toShortDateString(beginDate));
		hp.AddParams("enddate", DateUtil.toShortDateString(endDate));
		String jsonResult = hp.Request();
		try {
			// Parsed straight into the typed class; a parse exception gives null.
			HRLeaveReportDaysList result = com.alibaba.fastjson.JSON.parseObject(jsonResult,
					HRLeaveReportDaysList.class);
			return result;

		} catch (Exception ee) {
			// 无法解析
			return null;
		}
	}

	// 取得分组的请假类型统计
	public static HRLeaveReportTypeList getLeaveReportType(int tid, int uid,
			Date beginDate, Date endDate, int roomId) {
		String url = String.format("%s.json", APIUrl.getLeaveReport());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("tid", tid);// 组ID
		hp.AddParams("uid", uid);// 用户ID
		hp.AddParams("type", 1);// 0=取得请假天数， 1=类型， 2=月份
		hp.AddParams("roomid", roomId);
		hp.AddParams("begindate", DateUtil.toShortDateString(beginDate));
		hp.AddParams("enddate", DateUtil.toShortDateString(endDate));
		String jsonResult = hp.Request();
		try {
			HRLeaveReportTypeList result = com.alibaba.fastjson.JSON.parseObject(jsonResult,
					HRLeaveReportTypeList.class);
			return result;

		} catch (Exception ee) {
			// 无法解析
			return null;
		}
	}

	// 取得分组的请假月份统计
	public static HRLeaveReportMonthList getLeaveReportMonth(int tid, int uid,
			Date beginDate, Date endDate, int roomId) {
		String url = String.format("%s.json", APIUrl.getLeaveReport());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("tid", tid);// 组ID
		hp.AddParams("uid", uid);// 用户ID
		hp.AddParams("type", 2);// 0=取得请假天数， 1=类型， 2=月份
		hp.AddParams("roomid", roomId);
		hp.AddParams("begindate", DateUtil.toShortDateString(beginDate));
		hp.AddParams("enddate", DateUtil.toShortDateString(endDate));
		String jsonResult = hp.Request();
		try {
			HRLeaveReportMonthList result = com.alibaba.fastjson.JSON.parseObject(jsonResult,
					HRLeaveReportMonthList.class);
			return result;

		} catch (Exception ee) {
			// 无法解析
			return null;
		}
	}

	/**
	 * Resolves the endpoint by name through NetUrl.getUrl and copies every entry of the params map
	 * into the form before sending.
	 */
	public static JSON startRequest(String name, RequestParams params) {
		String url = String.format("%s.json", NetUrl.getUrl(name));
		OAuthHttpPost hp = new OAuthHttpPost(url);
		Map<String, String> map = params.getParams();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			hp.AddParams(key, map.get(key));
		}
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}
	
	/**
	 * Same request as startRequest but returns the raw reply text without parsing.
	 */
	public static String startRequestString(String name, RequestParams params) {
		String url = String.format("%s.json", NetUrl.getUrl(name));
		OAuthHttpPost hp = new OAuthHttpPost(url);
		Map<String, String> map = params.getParams();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			hp.AddParams(key, map.get(key));
		}
		return hp.Request();
	}

	@SuppressWarnings("unchecked")
	public static <T> T startRequest(String name, RequestParams params,
			Class<T> cl) {
		String url = String.format("%s.json", NetUrl.getUrl(name));
		OAuthHttpPost hp = new OAuthHttpPost(url);
		Map<String, String> map = params.getParams();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			hp.AddParams(key, map.get(key));
		}
		String jsonResult = hp.Request();
		// An empty reply gives null before parsing is attempted.
		if (StringUtils.IsNullOrEmpty(jsonResult))
			return null;
		try {
			// Parsed with fastjson into cl; a parse failure is swallowed and gives null.
			Object result = com.alibaba.fastjson.JSON.parseObject(jsonResult, cl);
			return (T) result;

		} catch (Exception ee) {
			return null;
		}
	}

	// 与 startRequest 相同，但使用不带 OAuth 的 HttpPost
	@SuppressWarnings("unchecked")
	public static <T> T startRequest_g(String name, RequestParams params,
			Class<?> cl) {
		// Because cl is Class<?>, T is taken from the call site and the cast is unchecked, so a
		// mismatched class shows up as a ClassCastException where the caller assigns the result.
		String url = String.format("%s.json", NetUrl.getUrl(name));
		HttpPost hp = new HttpPost(url);
		Map<String, String> map = params.getParams();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			hp.AddParams(key, map.get(key));
		}
		String jsonResult = hp.Request();
		if (StringUtils.IsNullOrEmpty(jsonResult))
			return null;
		try {
			Object result = com.alibaba.fastjson.JSON.parseObject(jsonResult, cl);
			return (T) result;

		} catch (Exception ee) {
			return null;
		}
	}

	/**
	 * Fetches the appraisal data for one status.
	 */
	public static JSON getAppraise(int sid) {
		String url = String.format("%s.json", APIUrl.getAppraise());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("sid", sid);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	public void LoginOutV5() {

	}
    
}
