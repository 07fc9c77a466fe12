package com.elranex.minioa.dao;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.nordenia.rokhcore.core.RokhManager;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.common.Config;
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

/**
 * Static facade over the server API: each call builds a POST with form parameters, sends it
 * synchronously and returns the parsed JSON reply, or whatever Serializer.DeserializeObject yields
 * for an unparseable or empty body.
 */
public class MiniOAAPI {
	private static final String TAG = "MiniOAAPI";

	/**
	 * Held here for callers that coordinate database access; no method shown in this class takes
	 * it.
	 */
	private static ReentrantReadWriteLock DBLock=new ReentrantReadWriteLock();
	public static boolean ribaoLoading = false;
    public static boolean loading=false;
    
    /**
     * Convenience overload that requests a token with the "password" grant type.
     */
    public static LoginReturn GetAccessTokenByPassword(String username,
            String password) {
        return GetAccessTokenByPassword(username, password, "password");
    }

    /**
     * 使用缓存的令牌登录，没有缓存时向服务器请求令牌
     */
    public static LoginReturn GetAccessTokenByPassword(String username,String password, String grantType) {
    	// Returned in every path: on success uid carries the server user id, on failure uid is -1
    	// and error holds a message for display.
    	LoginReturn logininfo=new LoginReturn();
    	// Cache key is per user name, so two accounts on one device keep separate cached token
    	// replies.
    	String dbkey="acc_"+username;
        try {
            // A failed argument check ends up in the catch block, so callers see the generic
            // network message rather than an exception.
            ValidateArgument("username", username);
            ValidateArgument("password", password);
            	// A cached raw token reply short-circuits the network call entirely; the password
            	// is not checked against the server when a cached entry exists.
            	String json=DbHelper.getValue(MiniOAApplication.getAppContext(), dbkey);
            	if(!StringUtils.IsNullOrEmpty(json))
            	{
            		JSON js=Serializer.DeserializeObject(json);
            		// Writes back the same JSON that was just read, leaving the cached value
            		// unchanged.
            		DbHelper.setValue(MiniOAApplication.getAppContext(), dbkey, json);
	            	AccessToken acc = new AccessToken(js);
	                // The token becomes the process-wide current token used by later OAuthHttpPost
	                // calls.
	                AccessToken.setCurrent(acc);
	                logininfo.uid=js.getInt("uid");
	                return logininfo;
            	}
            	// Plain HttpPost rather than OAuthHttpPost, because no token exists yet at this
            	// point.
            	HttpPost httpPost = new HttpPost(APIUrl.getAccessToken());
                httpPost.AddParams("client_id", Config.getAppKey());
                httpPost.AddParams("client_secret", Config.getAppSecret());
                // grantType is passed through unchanged; the overload above supplies "password".
                httpPost.AddParams("grant_type", grantType);
                httpPost.AddParams("username", username);
                httpPost.AddParams("password", password);
                httpPost.AddParams("appid", FuncUtil.AppID());
                String rs = httpPost.Request();
                JSON j =Serializer.DeserializeObject(rs);
	                String error = null;
	                // A null parse result (empty or non-JSON body) is reported as a network error.
	                if(j==null)
	                {
	                	error="网络异常，请稍后再试！";
	                }
	                else
	                {
	                	error=j.getString("error");
	                }
	                // Any non-empty "error" field counts as failure, and nothing is cached, so the
	                // next attempt goes to the server again.
	                if (!StringUtils
	                        .IsNullOrEmpty(error)) {
	                    logininfo.error=error;
	                    logininfo.uid=-1;
	                    // Only a reply whose error text contains the wrong-password phrase
	                    // triggers the broadcast; other errors are just returned.
	                    if(error.indexOf("密码错误")>-1){
	                    	Intent intent = new Intent("com.elranex.minioa.RECEIVED_ERROR_LOGININFO"); 
							MiniOAApplication.getInstance().send(intent);
	                    }
	                    return logininfo;
	                }
	                // The raw reply string is cached only after the error check, so a failed login
	                // never becomes the cached token.
	                DbHelper.setValue(MiniOAApplication.getAppContext(), dbkey, rs);
	                AccessToken acc = new AccessToken(j);
	                AccessToken.setCurrent(acc);
	                // uid is read from the fresh reply the same way as from the cached one,
	                // keeping both paths consistent.
	                logininfo.uid=j.getInt("uid");
            return logininfo;
        } catch (Exception e) {
        	logininfo.error="网络异常，请稍后再试！";
        	logininfo.uid=-1;
        	
            return logininfo;
        }
    }


	/**
	 * Logs into the secondary service through RokhManager. Returns true immediately when
	 * FuncUtil.isXAJHAPP() holds, without contacting anything.
	 */
	public static boolean LoginV5(String userName, String password) {
		
		if (FuncUtil.isXAJHAPP()) return  true;
		
		RokhManager tempRM = MiniOAApplication.getInstance().getV5Manager();
		
		// Credentials are inserted with String.format and no escaping, so a quote or backslash in
		// the user name or password changes the JSON body.
		boolean bRet = tempRM.login("/MiniOA/MiniOA.NewFun.Login.ajax/UserLogin", String.format("{\"user\":{\"UserName\":\"%s\",\"Password\":\"%s\"}}", userName, password));
        // On failure the stored login cookie is cleared so a stale session is not reused.
        if(!bRet){
         //清除身份信息
            tempRM.clearLoginCookie();
            return false;
        }
        
        return true;
        
	}
	
	

    /**
     * Registration goes through plain HttpPost since the user has no token yet. The imei argument
     * is sent under the "ip" parameter name.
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
        // Binding fields are optional and are sent only when non-empty, so the server can tell a
        // normal signup from a bound-account signup.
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
        
        // Unauthenticated like registration, so it can run before the user has an account.
        HttpPost httpPost = new HttpPost(String.format("%s.json", APIUrl.getUser_CheckBinding()));
        String r="";
        
        httpPost.AddParams("binding_type", RFC3986Encoder.UrlEncode(binding_type));
        httpPost.AddParams("binding_account", RFC3986Encoder.UrlEncode(binding_account));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    public static JSON User_Find(String keyword) {
        
        // The keyword is sent under the "username" parameter.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_Find()));
        String r="";
        
        httpPost.AddParams("username", RFC3986Encoder.UrlEncode(keyword));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    public static JSON User_GetInfo(int uid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_GetInfo()));
        String r="";
        
        httpPost.AddParams("uid", Integer.toString(uid));
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    /***
     * 修改密码
     */
    public static JSON User_ResetPwd(String oldpwd,String newpwd) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_ResetPwd()));
        String r="";
        
        // Both passwords are sent without URL-encoding, unlike most text fields in this class.
        httpPost.AddParams("oldpwd", oldpwd);
        httpPost.AddParams("newpwd", newpwd);
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    public static JSON User_EmptyPwd(int tid,int userid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_EmptyPwd()));
        String r="";
        
        httpPost.AddParams("teamid", Integer.toString(tid));
        httpPost.AddParams("userid", Integer.toString(userid));
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * 设置用户头像
     */
    public static JSON User_SetAvatar(String filename) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetAvatar()));
        
        String r="";
        
        // filename is passed without URL-encoding; it is presumably an upload name the server
        // returned earlier.
        httpPost.AddParams("filename", filename);
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    public static JSON User_SetQQ(String qq) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetQQ()));
        String r="";
        
        httpPost.AddParams("qq", RFC3986Encoder.UrlEncode(qq));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    public static JSON User_SetMobile(String mobile) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetMobile()));
        String r="";
        
        httpPost.AddParams("mobile", RFC3986Encoder.UrlEncode(mobile));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    /**
     * 设置个人信息背景
     */
    public static JSON User_SetBackground(String filename) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetBackground()));
        
        String r="";
        
        httpPost.AddParams("filename", filename);
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    public static JSON User_GetBackground(int uid) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_GetBackground()));
        
        String r="";
        
        // The int overload of AddParams is used here, while other methods convert with
        // Integer.toString; both forms appear throughout this class.
        httpPost.AddParams("uid", uid);
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    /**
     * 设置用户真实名
     */
    public static JSON User_SetTrueName(String name) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetTrueName()));
        String r="";
        
        httpPost.AddParams("truename", RFC3986Encoder.UrlEncode(name));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    /**
     * 设置生日
     */
    public static JSON User_SetBirthday(Date birthday) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUser_SetBirthday()));
        String r="";
        
        // A null birthday sends no birthday parameter at all rather than an empty value.
        if(birthday!=null)
        {
        	httpPost.AddParams("birthday", DateUtil.toShortDateString(birthday));
        }
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    
    /**
     * 修改成员信息
     * @param id 成员id
     * @param sets 含有 truename、birthday、recruitdate、mobile
     */
    public static JSON User_SetMyInfo(int id,JSON sets) {
        
    	// Missing keys are read through JSON's getters; what they return for an absent key decides
    	// what gets URL-encoded below.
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
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }

    
    
    
    public static JSON User_Statistic(int tid,int uid) 
    {

        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getUserStatistic()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("uid", Integer.toString(uid));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * location must be non-null, because its address fields are read unconditionally. lat and lng
     * are sent separately from location, so they may differ from the coordinates inside it.
     */
    public static JSON CheckIn_CheckIn(int tid,double lat,double lng,String device,BDLocation location) 
    {
    	
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_CheckIn()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("lat", Double.toString(lat));
        httpPost.AddParams("lng", Double.toString(lng));
        httpPost.AddParams("device", device);
        
        // Address parts come straight from the Baidu location result without URL-encoding.
        httpPost.AddParams("formatted_address", location.getAddrStr());
        httpPost.AddParams("city", location.getCity());
        httpPost.AddParams("district",location.getDistrict());
        httpPost.AddParams("province", location.getProvince());
        httpPost.AddParams("street", location.getStreet());
        httpPost.AddParams("street_number", location.getStreetNumber());
        
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    /**
     * Overload without a user filter: uid 0 means all users.
     */
    public static JSON CheckIn_GetCheckDetail(int tid,Date startdate,Date enddate) 
    {
    	return CheckIn_GetCheckDetail(tid,startdate,enddate,0);
    }
    
    
    public static JSON CheckIn_GetCheckDetail(int tid,Date startdate,Date enddate,int uid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_GetCheckDetail()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        // Range dates use DateUtil.formatDate, while CheckIn_GetCheckNear uses toShortDateString,
        // so the two endpoints may receive different date formats.
        httpPost.AddParams("startdate",DateUtil.formatDate(startdate));
        httpPost.AddParams("enddate", DateUtil.formatDate(enddate));
        // Only a positive uid adds the userid filter, so 0 or a negative value queries the whole
        // team.
        if(uid>0)
        {
        	httpPost.AddParams("userid", Integer.toString(uid));
        }
        
        r = httpPost.Request(); 
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * 获取签到数据
     * @param tid 团队id
     * @param startdate 签到日期
     * @param userid 员工
     */
    public static JSON CheckIn_GetCheckNear(int tid,Date startdate,int forward,int userid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_GetCheckNear()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        httpPost.AddParams("check_date",DateUtil.toShortDateString(startdate));
       
        
        // forward is passed as an int and its meaning is left to the server; userid is always
        // sent, even when it is 0.
        httpPost.AddParams("forward", forward);
        httpPost.AddParams("userid", Integer.toString(userid));
        
        
        r = httpPost.Request(); 
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    
    
    /**
     * Overload without a user filter: uid 0 means all users.
     */
    public static JSON CheckIn_GetCheck_Period(int tid,Date startdate,Date enddate) 
    {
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
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    

    
    public static JSON CheckIn_UserList(int tid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_UserList()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    public static JSON CheckIn_UserCheckCountList(int tid,Date date) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_UserCheckCountList()));
        String r="";
        
        httpPost.AddParams("tid", Integer.toString(tid));
        // date must not be null, since it is formatted unconditionally.
        httpPost.AddParams("checkdate", DateUtil.formatDate(date));
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    
    

    public static JSON CheckIn_Delete(int id) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getCheckIn_Delete()));
        String r="";
        
        httpPost.AddParams("id", Integer.toString(id));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * 含有参数的创建单个团队
     */
    public static JSON Team_CreateEx(String teamname,int vipteam,int joincheck,String joincheckmessage,int teamtemplateid,String comment) 
    {
        
        // teamname and joincheckmessage are URL-encoded, but comment is sent as is.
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
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Create()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
        // account is sent under the parameter name "code" and without encoding, unlike
        // Team_CreateForSale, which encodes it as "creatoraccount".
        httpPost.AddParams("code", account);
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
    }
    
    
    
    /**
     * 创建自助团队
     */
    public static JSON Team_CreateForSale(String teamname,String account ) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_CreateForSale()));
        String r="";
        
        httpPost.AddParams("teamname", RFC3986Encoder.UrlEncode(teamname));
        httpPost.AddParams("creatoraccount", RFC3986Encoder.UrlEncode(account));
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    
    public static JSON Team_UpdateTeamType(int teamid,int isweiboteam) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateTeamType()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("isweiboteam",isweiboteam);
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    
    
    public static JSON Team_UpdateVipTeam(int teamid,int vipteam,int teamtemplateid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateVipTeam()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("vipteam",vipteam);
        httpPost.AddParams("teamtemplateid",teamtemplateid);
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    public static JSON Team_Getscoreorder(int teamid) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Getscoreorder()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        
        r = httpPost.Request(); 
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    public static JSON Team_GetBbsDistribution(int teamid,int day) 
    {
        
        // The day argument is sent under the "topicid" parameter name.
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.Team_GetBbsDistribution()));
        String r="";
        
        httpPost.AddParams("teamid", teamid);
        httpPost.AddParams("topicid", day);
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * Takes no arguments; the scope of the result comes from the current token.
     */
    public static JSON Team_GetJIshiDistribution() 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.Team_GetJishiDistribution()));
        String r="";
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    
    public static JSON ClockedDistribution() 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.ClockedDistribution()));
        String r="";
        
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    
    /**
     * 七夕命运获取全部可供调整对象
     * @param teamid 团队ID
     */
    public static JSON Team_GetBirthdayDestinyList(int teamid ) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetBirthdayDestinyList()));
        String r="";
        
        // The team id is sent under the "tid" parameter name, not "teamid".
        httpPost.AddParams("tid", teamid );
        r = httpPost.Request();
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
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
        JSON j = Serializer.DeserializeObject(r);
        return j;
        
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

        JSON j = Serializer.DeserializeObject(r);
        return j;
    }

   
    /**
     * 处理申请请求
     */
    public static JSON Team_Apply_Deal(int applyid,String actionType) {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Apply_Deal()));
        String r="";
        
        httpPost.AddParams("applyid", Integer.toString(applyid));
        // actionType is URL-encoded, so the server receives the encoded form.
        httpPost.AddParams("actiontype", RFC3986Encoder.UrlEncode(actionType));
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    
    /**
     * 加入团队
     */
    public static JSON Team_ApplyJoin(int teamnumber,String joincode,int applyUserID,String applyUserName,String applyTrueName,String birthday,String recruitDate,String message) 
    {
        
        OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_Join()));
        
        String r="";
        httpPost.AddParams("teamnumber", Integer.toString(teamnumber));
        // joincode is sent without encoding, while the other text fields are encoded.
        httpPost.AddParams("joincode", joincode);
        
        httpPost.AddParams("applyuserid", Integer.toString(applyUserID));
        //applyusername
        httpPost.AddParams("applyusername", RFC3986Encoder.UrlEncode(applyUserName));
        //applytruename 
        httpPost.AddParams("applytruename", RFC3986Encoder.UrlEncode(applyTrueName));
        //birthday recruitdate message
        httpPost.AddParams("birthday", RFC3986Encoder.UrlEncode(birthday));
        // Dates arrive here as preformatted strings and are only URL-encoded, not reformatted.
        httpPost.AddParams("recruitdate", RFC3986Encoder.UrlEncode(recruitDate));
        httpPost.AddParams("message", RFC3986Encoder.UrlEncode(message));
        
        
        r = httpPost.Request();

        JSON j = Serializer.DeserializeObject(r);
        return j;
        
    }
    
    /**
	 * 获取团队信息json
	 */
	public static JSON GetTeamInfo(int TeamNumber) {
		OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetOwnTeamInfo()));
		String r = "";
		// The team number is sent as "tid".
		httpPost.AddParams("tid", Integer.toString(TeamNumber));
		r = httpPost.Request();
		// The cast is a no-op, because DeserializeObject already returns JSON in the other
		// methods.
		JSON j = (JSON) Serializer.DeserializeObject(r);
		return j;
	}
    
	
	
    
    /**
     * 获取团队成员人数
     */
    public static JSON Team_GetJoinCount() {
    	OAuthHttpPost httpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_GetOwnCount()));
    	String r = "";
    	// No parameters are sent; the team is determined server-side from the current token.
    	r = httpPost.Request();
    	JSON j = (JSON) Serializer.DeserializeObject(r);
    	return j;
    	
    }
    
}
