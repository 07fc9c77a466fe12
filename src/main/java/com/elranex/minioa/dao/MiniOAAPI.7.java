package com.elranex.minioa.dao;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import java.util.Date;

// This file shows one section of the MiniOAAPI class. It holds static helpers that build
// and send HTTP requests for schedules, sales, notes, chat and team features, then parse the reply.
public class MiniOAAPI {		
	/**
	 * Passing 0 as the user id means the view_user_id parameter is left out, so the server applies
	 * its default view.
	 */
	public static JSON Schedule_GetPeriod(int teamId,Date first,Date last){
		return Schedule_GetPeriod(teamId, first, last,0);
	}
	/**
	 * Each call is one blocking HTTP request. The reply string is turned into JSON, and callers
	 * must handle a null result.
	 */
	public static JSON Schedule_GetPeriod(int teamId,Date first,Date last,int userid){
		String url=String.format("%s.json", APIUrl.getSchedule_Period());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("startdate",DateUtil.formatDate(first));
		request.AddParams("enddate", DateUtil.formatDate(last));
		request.AddParams("teamid",Integer.toString(teamId));
		// Only positive ids are sent. 0 or a negative id gives the same request as the
		// three-argument overload.
		if(userid>0)request.AddParams("view_user_id",userid);
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);
	}
	/**
	 * type is sent as a string. userId is passed as an int through the other AddParams overload.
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
	
	/**
	 * Same as Schedule_OneDay_Somebody without a userid, so the server returns every member's
	 * entries for that date.
	 */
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
	 * Posts with no parameters. Any identity comes from the OAuth signing inside OAuthHttpPost.
	 */
	public static JSON Sale_Info(){
		String url=String.format("%s.json", APIUrl.getSale_Info());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	public static JSON Sale_List(int pageIndex,int pageSize,String QueryStr)
	{
		String url=String.format("%s.json", APIUrl.getSale_List());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		// The query text goes through Encode here. Notes, chat and copy calls use UrlEncode
		// instead, so the two encoders are not interchangeable for these keys.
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
	 * Removes one sale application by id. The parsed reply carries the server's result.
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
	 * Throws when value is null or empty. The null test comes first, so toString() is never called
	 * on null.
	 */
	private static void ValidateArgument(String value,String argName) throws Exception{
		if(value==null || StringUtils.IsNullOrEmpty(value.toString()))
		{
			throw new Exception(String.format("Argument '%s' should not be null.", argName));
		}
	}
	
	/**
	 * Asks for a single day: begindate and enddate both come from the same date. getMember and
	 * onlyid go out as "1"/"0" strings, not as booleans.
	 */
	public static JSON Get_GetAllReportExt(int teamId,int mid,Date date,int uid,boolean getMember,boolean onlyid)
	{
		String url=String.format("%s.json", APIUrl.Statuses_GetAllReportExt());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("mid",Integer.toString(mid));
		request.AddParams("uid",Integer.toString(uid));
		request.AddParams("tid",Integer.toString(teamId));
		request.AddParams("begindate", DateUtil.formatDate(date));
		// The key is spelled "endDate" with a capital D, unlike the "enddate" key used by the
		// other calls here. A server that matches keys by exact case reads it only as written.
		request.AddParams("endDate", DateUtil.formatDate(date));
		request.AddParams("getMember", getMember?"1":"0");
		request.AddParams("onlyid", (onlyid)?"1":"0");
				
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);	
	}  
	
	/**
	 * category is fixed at 2. The id lists are passed as the caller built them, with no encoding
	 * or null check.
	 */
	public static JSON Get_AllReportExtByIDS(int teamId,String sids,String mids,String schids,String planids,String checkids)
	{
		String url=String.format("%s.json", APIUrl.Get_AllReportExtByIDS());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("tid",Integer.toString(teamId));
		// This overload takes an int value, while most numeric params in this class are
		// stringified first.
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
	 * The team id is sent as "tid" and the date goes through formatDate.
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
	 * All three ints go through the int overload of AddParams. onlycount is an int flag, not a
	 * boolean.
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
	 * Returns -1 when the reply cannot be deserialized, so callers can tell a failed call from a
	 * real count of 0.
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
	 * Takes no parameters. The reply is returned parsed and unchanged.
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
	 * Unlike getbbscount and CheckCount, a failed or unparsable reply gives 0 here. That makes it
	 * look the same as "no favorites".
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
	 * Same rule as favoritecountbymid: a null parse gives 0, not -1.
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
	 * eventdate is passed as an already formatted string. The caller owns its format, since
	 * nothing here converts it.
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
	 * Same fields as insertschedule, but keyed by the schedule id sid instead of uid.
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
	 * startdate and enddate are raw strings sent unchanged. getscheduleperiod builds them from
	 * Date values with formatDate.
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
	/**
	 * The date goes out via toShortDateString, not formatDate like Schedule_OneDay_Somebody, even
	 * though both take a Date for one day.
	 */
	public static JSON getOneDaySomebody(Date eventDate,int userId)
	{
		String url=String.format("%s.json", APIUrl.getOneDaySomebody());
		OAuthHttpPost request=new OAuthHttpPost(url);		
		request.AddParams("date",DateUtil.toShortDateString(eventDate));
		request.AddParams("userid",userId);
		String responseStr=request.Request();
		return Serializer.DeserializeObject(responseStr);		
	}
	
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
		// category 15 is added only for notes tied to a lifeid, so getlifeComment's category-15
		// query can find them. When lifeid is 0 or less, category is left out entirely, while
		// lifeid itself is always sent.
		if(lifeid>0){
			request.AddParams("category",15);
		}
		// topicid goes out only when it is positive, so 0 means no topic rather than topic 0.
		if(topicid>0){
			request.AddParams("topicid",topicid);
		}
		String result=request.Request();
		return Serializer.DeserializeObject(result);
		
	}
	
	/**
	 * Uses the same endpoint as insertnote. Unlike insertnote, the caller picks the category and
	 * it is always sent, with no lifeid or topicid.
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
	 * imagehaschange is sent as an int flag next to images, so the server is told whether the
	 * image list was edited.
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
	 * key is always sent, URL-encoded even when blank. startDate and endDate are optional; null
	 * leaves each bound off the request.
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
		// Dates here use toShortDateString, while the team schedule calls use formatDate. The
		// server endpoints may expect different formats.
		if(startDate!=null)
			request.AddParams("startdate",DateUtil.toShortDateString(startDate));
		if(endDate!=null)
			request.AddParams("enddate",DateUtil.toShortDateString(endDate));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * Reads through the getnote endpoint with category fixed at 15, the same value insertnote
	 * sends when lifeid > 0. lifeid goes as a String here, while insertnote takes an int.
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
	
	/**
	 * The id goes under "sid" even though the argument is named gsid.
	 */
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
	
	/**
	 * Unlike favoritecountbymid, this returns the whole parsed reply rather than extracting
	 * "count".
	 */
	public static JSON getFavoriteCount(int gsId){
		String url=String.format("%s.json",APIUrl.favoritecount());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("sid",gsId);
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}
	/**
	 * A null parse gives -1, matching getbbscount and not the 0 used by the favorite and best
	 * counts.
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
	 * message and image are URL-encoded before being added. A null or empty text goes through the
	 * encoder as given.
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
	 * lastid is sent so the server can return messages after that id. The other user's id goes
	 * under the "touid" key.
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

	/**
	 * The member id is sent under the key "mid".
	 */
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
	 * The target member id is sent under "uid", and memo goes under "comment". totids and memo are
	 * both URL-encoded first.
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
	 * The apply id is sent as "id" and the acting user as "uid". The key order differs from the
	 * argument order.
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
	 * This builds exactly the same request as setOvertTeamnumber: the same endpoint and the same
	 * teamid/overt keys.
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
	 * The check message is URL-encoded, and the team id goes as "tid", not "teamid" as in
	 * setVipTeam and setOvertTeamnumber.
	 */
	public static JSON setCheckMessage(int teamId,String checkMessage){
		String url=String.format("%s.json", APIUrl.setcheckmessage());
		OAuthHttpPost request=new OAuthHttpPost(url);
		request.AddParams("tid",teamId);
		request.AddParams("checkmessage",RFC3986Encoder.UrlEncode(checkMessage));
		String result=request.Request();
		return Serializer.DeserializeObject(result);
	}

}
