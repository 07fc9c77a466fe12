package com.elranex.minioa.dao;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.HttpPost;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.entity.hrentity.HRLeaveReportDaysList;
import com.elranex.minioa.entity.hrentity.HRLeaveReportMonthList;
import com.elranex.minioa.entity.hrentity.HRLeaveReportTypeList;
import com.elranex.minioa.net.NetUrl;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MiniOAAPI {
	// 更新申请人的真实姓名
	public static JSON updateApplyInfo(int id, String applytruename) {
		// Every endpoint in this class is its base address from APIUrl with ".json" appended. The
		// reply is then deserialized into a JSON object by Serializer.
		String url = String.format("%s.json", APIUrl.updateapplyinfo());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("id", id);
		// Free text fields such as names, titles and content are RFC 3986 encoded before being
		// added. Numeric and id list fields in this class are sent as given.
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
		// The two-argument form always sends relationtype 0.
		return setRelation(userid, addrelationidlist, 0);
	}

	public static JSON setRelation(int userid, String addrelationidlist,
			int type) {
		String url = String.format("%s.json", APIUrl.setrelation());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		// The server expects the user under the name hostsid and the list under relationlist, not
		// userid.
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

	public static JSON TeamSetting(int teamid, String key, String value) {
		String url = String.format("%s.json", APIUrl.teamsetting());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		// The team id is sent under the field name mid; key and value are passed unencoded.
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

	public static JSON TransferTeamOwner(int teamid, int curr_mid,
			int next_mid) {
		String url = String.format("%s.json", APIUrl.transferteamowner());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		// The server field names differ from the argument names: the new owner goes in update_mid,
		// the team in tid and the current owner in uid.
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

	/**
	 * This overload additionally sends an images string, forwarded as is. Otherwise it posts the
	 * same fields as the four-argument AddTopic.
	 */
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

	public static JSON AddMemberClass(int tid, int mid, int parentid,
			String classname) {
		String url = String.format("%s.json", APIUrl.addteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("teamid", Integer.toString(tid));
		hp.AddParams("mid", Integer.toString(mid));
		hp.AddParams("classname", RFC3986Encoder.UrlEncode(classname));
		// parentid is sent under the field name id, so the server reads it as the parent class of
		// the new group.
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
		// umids is one string holding several member ids, forwarded as is under midlist.
		hp.AddParams("midlist", umids);
		hp.AddParams("classid", Integer.toString(classid));
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 删除群组通讯录组
	public static JSON DelMemberClass(int tid, int classid) {
		String url = String.format("%s.json", APIUrl.delteammemberclass());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		// The team id is sent under the field name mid here, and the class id under id.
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
		// idlist and ordernumlist are parallel lists sent as is; the nth order number applies to
		// the nth id, so both must have the same length and order.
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
		// The bbs id is sent under the field name tid.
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
		// Several slave teams can be merged in one call through the list string, while
		// delTeamFusion below removes only one slave per call.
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
		// id_list is forwarded unchanged as the chosen item ids, so one vote can select several
		// items.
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

	public static JSON updateUserinfo(String key, String value) {
		String url = String.format("%s.json", APIUrl.updateUserinfo());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		// The caller supplies the field name itself, so one call updates exactly one profile
		// field. The value is sent as given, without the RFC 3986 encoding used for free text
		// elsewhere in this class.
		hp.AddParams(key, value);
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}

	// 取得分组的请假天数
	public static HRLeaveReportDaysList getLeaveReportDays(int tid, int uid,
			Date beginDate, Date endDate, int roomId) {
		String url = String.format("%s.json", APIUrl.getLeaveReport());
		OAuthHttpPost hp = new OAuthHttpPost(url);
		hp.AddParams("tid", tid);// 组ID
		hp.AddParams("uid", uid);// 用户ID
		// The three leave report calls share one endpoint and differ only in this type field: 0
		// returns day counts, 1 returns totals by leave type, 2 returns totals by month. The value
		// must match the class used to parse the reply below.
		hp.AddParams("type", 0);// 0=取得请假天数， 1=类型， 2=月份
		hp.AddParams("roomid", roomId);
		// Both dates are sent in short date form from DateUtil, so any time of day in beginDate or
		// endDate is not sent.
		hp.AddParams("begindate", DateUtil.toShortDateString(beginDate));
		hp.AddParams("enddate", DateUtil.toShortDateString(endDate));
		String jsonResult = hp.Request();
		// Any exception while parsing, including a reply of a different shape, yields null instead
		// of propagating. Callers must treat null as "no report".
		try {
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
		// The type value 1 selects the per-type breakdown, which is parsed as
		// HRLeaveReportTypeList.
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
		// The type value 2 selects the per-month breakdown, which is parsed as
		// HRLeaveReportMonthList.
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

	public static JSON startRequest(String name, RequestParams params) {
		// Here the base address comes from NetUrl by name instead of from a fixed APIUrl method,
		// so one helper serves any named endpoint.
		String url = String.format("%s.json", NetUrl.getUrl(name));
		OAuthHttpPost hp = new OAuthHttpPost(url);
		Map<String, String> map = params.getParams();
		// Every entry of the RequestParams map is copied as a form field in the map's own
		// iteration order. A key whose value is null is passed through unchanged to AddParams.
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			hp.AddParams(key, map.get(key));
		}
		String jsonResult = hp.Request();
		return Serializer.DeserializeObject(jsonResult);
	}
	
	/**
	 * Same request as startRequest but returns the raw response body without deserializing it. The
	 * result may be null or empty; callers must check it themselves.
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
		String jsonResult = hp.Request();
		return jsonResult;
	}

	@SuppressWarnings("unchecked")
	public static <T> T startRequest(String name, RequestParams params,
			Class<?> cl) {
		String url = String.format("%s.json", NetUrl.getUrl(name));
		OAuthHttpPost hp = new OAuthHttpPost(url);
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

	// 与 startRequest 相同，但使用不带 OAuth 的 HttpPost
	@SuppressWarnings("unchecked")
	public static <T> T startRequest_g(String name, RequestParams params,
			Class<?> cl) {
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
