package com.elranex.minioa.dao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.elranex.minioa.config.AppConfig;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.net.NetUrl;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static wrappers around the server API. Each call posts to "<endpoint>.json" and deserializes the
 * reply into JSON. Some calls also read or write local caches through DbHelper and MemberDbHelper.
 */
public class MiniOAAPI{
	public static JSON Team_MemberCount(int tid){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_MemberCount()));
		http.AddParams("tid", Integer.toString(tid));
		// Sends 1 when the current team is an enterprise team, so dismissed staff are counted too.
		// Otherwise it sends 0.
		http.AddParams("isdismiss", FuncUtil.isEnterpriseTeamOfCurrentTeam()?1:0); //是否获取离职员工
		
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
		
	}
	
	public static JSON UpdateOwnTeam(int tid,JSON json){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_UpdateOwn()));
		http.AddParams("tid", Integer.toString(tid));
		String responseText = http.Request();

		return Serializer.DeserializeObject(responseText);
	}
	
	public static JSON GetOwnTeamList(Context context,boolean isLoadFromLocal){
		// Defaults isclosed to 0. A reply to this overload is always eligible for caching under
		// "menuTeam".
		return GetOwnTeamList(context, isLoadFromLocal,0);
	}
	/**
	 * When isLoadFromLocal is true, no request is made and the last cached reply under "menuTeam"
	 * is parsed. When the cache is empty, null is returned.
	 */
	public static JSON GetOwnTeamList(Context context,boolean isLoadFromLocal,int isclosed){
		JSON retJson = null;
		String responseText = null;
		if(!isLoadFromLocal){
			OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetOwnList()));
			// vipteam=5 is added only when FuncUtil.isB52APP() is true.
			if(FuncUtil.isB52APP()){
				http.AddParams("vipteam", 5);
			}
			http.AddParams("isclosed", isclosed);
		    responseText = http.Request();
			Log.i("getteams",responseText);

			if (StringUtils.IsNullOrEmpty(responseText) == false) 
			{	
				retJson = Serializer.DeserializeObject(responseText);
				// The reply is cached only when isclosed is not -1 and the reply has a "teams"
				// list. A -1 query or a reply without teams never overwrites the cached menu. An
				// empty or unparsable reply leaves retJson null and the cache untouched.
				if(isclosed!=-1 && retJson!=null &&  retJson.getList("teams")!=null){
					DbHelper.setValue(context, "menuTeam",responseText);
				}
			}			
		}else{
			responseText = DbHelper.getValue(context, "menuTeam");
			if(!StringUtils.IsNullOrEmpty(responseText))
				retJson = Serializer.DeserializeObject(responseText);
		}
		// Runs for both the network path and the cache path. A cached reply can therefore also
		// update the global picture path.
		if(retJson!=null){
			String picyunpath = retJson.getString("picyunpath");
			if(!StringUtils.IsNullOrEmpty(picyunpath)){
				// Global side effect: AppConfig.PIC_YUN_PATH is replaced only by a non-empty
				// value. An absent or empty "picyunpath" keeps the previous one.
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
	
    public static JSON GetDailyStatistics(int tid, Date reportdate){
    	return GetDailyStatistics(tid, reportdate, false);
    }
    public static JSON GetDailyStatistics(int tid, Date reportdate, boolean just_show_no_daily){
		return GetDailyStatistics(tid, reportdate, just_show_no_daily, false);
    }
    /**
     * Both flags are sent as "1" only when true. When false, the parameter is left out.
     */
    public static JSON GetDailyStatistics(int tid, Date reportdate, boolean just_show_no_daily, boolean sort_by_logintime){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getGetDailyStatistics()));
		http.AddParams("tid", Integer.toString(tid));
		// Sends Date.toString(), not a short date string. The server receives that format.
		http.AddParams("reportdate", reportdate.toString());
		if (sort_by_logintime) {
			http.AddParams("sort_by_logintime", "1");
		}
		if (just_show_no_daily) {
			http.AddParams("just_show_no_daily", "1");
		}
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
    }
    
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
	 * The context must be an Activity, because it is cast for every DB call. Members are synced
	 * incrementally from the stored lastdatetime for this team.
	 */
	public static void getMembers(Context context,int tid,int mid,int getcommon){
		String lastdatetime = DbHelper.selectLastdatetime((Activity)context,tid);
		boolean getDismiss = FuncUtil.isSaveAllDissmissMember();
		JSON retJson = doGetMembers(mid,tid,lastdatetime,getcommon,getDismiss?1:0);
		if (retJson!=null) {
			List<JSON> memberJNList = retJson.getList("members");
			lastdatetime = retJson.getString("lastdatetime");
			int membercount = retJson.getInt("membercount");			
			DbHelper.insertOrUpdateMember((Activity)context, memberJNList, lastdatetime, tid);
			int dbmembercount = MemberDbHelper.getMemberCount((Activity)context, mid,tid,getDismiss?1:0);
			// When the local count for mid and tid differs from the server's membercount after the
			// incremental merge, the incremental result is not trusted. The whole list is fetched
			// again with an empty lastdatetime and getcommon 1, and merged. For example, if the
			// server reports 20 and the DB holds 18, a full reload runs.
			if(dbmembercount!=membercount){
				retJson = doGetMembers(mid,tid,"",1,getDismiss?1:0);
				if (retJson != null) {
					memberJNList = retJson.getList("members");
					lastdatetime = retJson.getString("lastdatetime");
					DbHelper.insertOrUpdateMember((Activity) context, memberJNList, lastdatetime, tid);
				}
			}
		}
		// retJson is the full-reload reply when that ran. Its "common" text is stored per member
		// under "atmember_<mid>". For mid 5 the key is "atmember_5". An empty value does not
		// overwrite the stored one.
		if(retJson!=null){
			String content = retJson.getString("common");
			if(!StringUtils.IsNullOrEmpty(content))
				DbHelper.setValue(context, "atmember_"+mid, content);
		}
	}
	
	/**
	 * With isLoadFromLocal, no network is used. Otherwise the DB is synced first. Both paths
	 * return rows from the DB so that the condition filter applies the same way.
	 */
	public static List<Member> Team_GetMembers(int mid,int tid,boolean isLoadFromLocal,Activity activity,String condition,int getcommon) {		
		if(isLoadFromLocal){
			return MemberDbHelper.selectMember(activity, mid,tid,condition);
		}
	    
		getMembers(activity,tid,mid,getcommon);
		return MemberDbHelper.selectMember(activity, mid,tid,condition);
	}
	
	/**
	 * lastdatetime must not be null, because equals is called on it. An empty string omits the
	 * parameter, which asks for the full list rather than changes since that time.
	 */
	public static JSON doGetMembers(int mid,int tid,String lastdatetime,int getcommon,int getdismiss){
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getTeam_GetMembers()));
		http.AddParams("mid", Integer.toString(mid));
		http.AddParams("tid", Integer.toString(tid));
		http.AddParams("getcommon", Integer.toString(getcommon));
		if(!lastdatetime.equals(""))
			http.AddParams("lastdatetime", lastdatetime);
		// getall is always "1". getdismiss comes from the caller as 0 or 1.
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
	 * When the reply parses, topics are merged into the DB for this team. The raw reply is also
	 * kept under "<uid>_<tid>_weibostatustopic", for example "7_12_weibostatustopic" for uid 7 and
	 * team 12.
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
			
			DbHelper.setValue(context, getUsersInfoUtil().getUserInfo().uid + "_" + String.valueOf(tid) + "_weibostatustopic",responseText);
		} else {
			// When the reply is unparsable or absent, falls back to the topics stored locally for
			// this team. The context must be an Activity.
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
        // The URL is built from the shared prefix and a caller-given name. For the name "a/b", the
        // URL is the prefix followed by "a/b.json". Only teamid is sent.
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
		// An empty reply is treated as {"code":0}, so callers get a JSON object instead of
		// whatever an empty string deserializes to.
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
		// Free text is URL-encoded with RFC3986Encoder before it is added as a parameter. The same
		// applies to remark and mobile below.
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
		// A null recruitdate omits the parameter. Otherwise it is sent as a short date string.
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
	
	public static JSON UpdateTeamMember(int mid,JSON teamJson)
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json", APIUrl.getTeam_UpdateMember()));			
		http.AddParams("mid", Integer.toString(mid));
		SetTeamMemberParams(http,teamJson);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}
	
	/**
	 * Copies the member fields from json into the request. Text fields are URL-encoded. Dates are
	 * sent only when present, in short date form.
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

		// Multipart request. The logo is sent as the URL string logoURL, not as file content.
		OAuthMultiPartHttpPost http = new OAuthMultiPartHttpPost(String.format(
				"%s.json", APIUrl.getTeam_SetLogo()));
		http.addPart("logourl",logoURL);
		http.addPart("tid", tid);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

	public static JSON CreateStatus(int mid, JSON statusJson) throws Exception 
	{
		return CreateStatus(mid, statusJson, null);
	}
	
	public static JSON CreateStatus(int mid, JSON statusJson, File image) throws Exception 
	{
		OAuthHttpPost http = new OAuthHttpPost(String.format("%s.json",APIUrl.getStatuses_Post()));
		http.AddParams("mid", mid);
		SetStatusParams(http, statusJson);
		String responseText = http.Request();
		return Serializer.DeserializeObject(responseText);
	}

	


	public static UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	
	/**
	 * Uses the current member's tid and uid. An empty or null reply gives an empty list.
	 */
	public static List<RibaoEntity> getRibaoHistory(){
		List<RibaoEntity> resultList = new ArrayList<RibaoEntity>();
		OAuthMultiPartHttpPost http;
		try {
			http = new OAuthMultiPartHttpPost(String.format("%s.json", APIUrl.getRibaoHistory()));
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
				// tid comes from the current member, not from the reply row.
				String tid = String.valueOf(getUsersInfoUtil().getMember().tid);
				model = new RibaoEntity(type, sid, content, eventdate, modifydate, adddate, 0,json, truename, avatar, uid, replycount,mid, tid);
				resultList.add(model);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}
	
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

	
}
