package com.elranex.minioa.dao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.SidDate;
import com.elranex.minioa.entity.SidJson;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MiniOAAPI {
	
	public static boolean loading = false;

	public static JSON Statuses_BlogList(int category, String keyword,
			int pageIndex, int pagesize, int authorid, Context context,
			boolean fromCache, int topicid, int isBest, int onlyAttention,
			String beginDate, String endDate, Category.TopStatus topStatus,
			Category.LevelStatus level, int style) {
		// These are the default topic types for the cache query when the caller gives none.
		List<Integer> topicTypes = new ArrayList<Integer>();
		topicTypes.add(ReadBookStatusLayout.READ_BOOK_TOPIC);
		topicTypes.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
		topicTypes.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
		topicTypes.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
		// A fn_type of 0 means no function-type filter.
		return MiniOAAPI.Statuses_BlogList(category, keyword, pageIndex,
				pagesize, authorid, context, fromCache, topicid, isBest,
				onlyAttention, beginDate, endDate, topStatus, level, style,
				topicTypes, 0);
	}
	
	public static JSON Statuses_BlogList(int category, String keyword,
			int pageIndex, int pagesize, int authorid, Context context,
			boolean fromCache, int topicid, int isBest, int onlyAttention, String beginDate, String endDate, Category.TopStatus topStatus, Category.LevelStatus level, int style, List<Integer> topicTypes) {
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
		// This stays true while a load runs and is cleared just before the result is returned.
		loading = true;
		List<JSON> commentlist;
		List<JSON> statuslist;
		JSON json;
		List<JSON> linklist;
		int tid = getUsersInfoUtil().getTeam().tid;
		int mid = getUsersInfoUtil().getMember().mid;

		String url="";
		if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
			url = APIUrl.getB52Statuses_BlogList();
		}else
		{
			url = APIUrl.getStatuses_BlogList();
		}

		String onlyFavoriteStatusIdStr = "";
		// Favourites are resolved before the try, so the cache path gets the same filter. When the
		// request fails, the stored copy is used instead.
		if (onlyAttention == 1) {
			onlyFavoriteStatusIdStr = GetFavoriteIdList(context);
		}
		try {
			// Asking for the cache throws straight into the catch below, so the network sync is
			// skipped and the page is read from the local database like any other failure.
			if(fromCache){
				throw new Exception("指定从缓存中获取");
			}
				// A null top filter is treated as "all", so the comparison further down never sees
				// null.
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
    			
    			// fn_type and style are sent only when positive. Zero means no filter.
    			if(fn_type>0) {
    				post.AddParams("fn_type", fn_type);
    			}
    			
    			if(style>0) {
    				post.AddParams("style", style);
    			}
    			
    			// The "all" values are left out so the server applies no level or top filter.
    			if (level != Category.LevelStatus.all) {
    				post.AddParams("level", Integer.toString(level.GetValue()));
    			}
    			
    			if (topStatus != Category.TopStatus.all) {
    				post.AddParams("istop", topStatus.GetValue());
    			}
    			json = Serializer.DeserializeObject(post.Request());
    			
    			// An empty or unparseable response counts as offline, and the method falls back to
    			// the cached rows.
    			if (json == null) {
    				throw new Exception("网络不通");
    			}
				
				commentlist = json.getList("comments");
    			statuslist = json.getList("statuses");
    			linklist=json.getList("relations");
            
				String workids = json.getString("workids");
				// Work ids are cached per team, keyed as "workids_" plus the tid.
				if (workids != null) {
					DbHelper.setValue(context, "workids_" + tid, workids);
				}
    			
    			// 构造上面加载微博的sid
        		List<Integer> mainSidList = new ArrayList<Integer>();
        		List<Integer> allSidList = new ArrayList<Integer>();	
        		// allSidList holds every returned status, and mainSidList holds only the front
        		// ones.
        		for (int i = 0; i < statuslist.size(); i++) {
        			int sid = statuslist.get(i).getInt("sid");
        			allSidList.add(sid);
        				
        			// Only statuses with front == 1 are passed on as main entries when they are
        			// stored.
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
        			// Comments join the status list here, so the sid and modify-date pass below
        			// covers them too. They are then fetched and kept like statuses.
        			statuslist.add(commentlist.get(i));
        			delCommentList.add(commentlist.get(i).getInt("sid"));
        		}
        		
        		// 先从库里面删除相关的评论
        		DbHelper.deleteComments(context, allSidList, delCommentList);
        		
        		
            List<SidDate> serverSids = new ArrayList<SidDate>();
            for (int i = 0; i < statuslist.size(); i++) {
    			SidDate sidModifyDate = new SidDate();
    			sidModifyDate.sid = statuslist.get(i).getInt("sid");
						sidModifyDate.modifydate = statuslist.get(i).getInt("modifydate");
						sidModifyDate.membermodifydate = statuslist.get(i).getLong(
								"membermodifydate");
    			serverSids.add(sidModifyDate);
    		}
    			
            // This returns the subset of server sids that the local database already holds.
            // Anything missing from it is fetched below.
            List<SidJson> dbSids = DbHelper.selectHasStatus((Activity) context, serverSids);
            
            // 得到本地缺少的状态的sid
            List<Integer> dbSidList = new ArrayList<Integer>();
            // This is a nested scan, so the cost grows with the number of server sids times the
            // number of local sids. It is fine for one page.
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
            
            // This runs before the size check, so any sids it adds to dbSidList are fetched
            // together with the missing statuses.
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
	
						// Only the missing sids are requested, so a page that is already fully
						// cached makes no second call.
						JSON m_ServerResult = getStatusByIds(dbSidList, category);
						// A failed fetch of the missing statuses also falls back to the cache
						// read.
						if (m_ServerResult == null) {
	    				throw new Exception("网络不通");
	    			}
	
	    			final List<JSON> m_Results = m_ServerResult
		    				.getList("statuses");
		    		DbHelper.insertOrUpdateStatuses((Activity) context,
							m_Results, category, tid, mainSidList);
            }
            
           // The local query uses the same filters as the final read, so the prune below only
           // touches rows this page would show.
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
        	   // A local row on this page that the server no longer lists is deleted. This only
        	   // runs after a successful sync, so it never happens when offline or reading from
        	   // cache.
        	   if(!isInRemote){
				DbHelper.deleteStatuses((Activity) context, selectSidList.get(i),
						topicid);
        	   }
           }
			} catch (Exception ex) {
				Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));
			}
			List<String> loadedStatuses =  DbHelper.selectStatuses((Activity) context, category, keyword, pageIndex, pageSize, tid, topicid, isBest,onlyAttention, onlyFavoriteStatusIdStr, beginDate, endDate, topStatus, level, style,topicTypes, fn_type);
			
        	String tag= UUID.randomUUID().toString();
        	JSON resultJson=new JSON();
        	resultJson.setValue("pageindex", pageIndex);
        	resultJson.setValue("pagesize", pageSize);
        	resultJson.setValue("statuses", tag);
        	
        	// The rows are joined by commas inside brackets, so an empty result still gives "[]"
        	// and the final parse succeeds.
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
        	// The local rows come back as raw JSON text, so they are spliced in by swapping the
        	// quoted UUID placeholder for the array. Putting them in through setValue would store
        	// them as quoted strings, not objects. The random tag keeps the replace from matching
        	// real content.
        	finalJson=finalJson.replace("\""+tag+"\"", finalStatusListJson);
        	
			loading = false;
			return Serializer.DeserializeObject(finalJson);
	}

	
	/**
	 * This returns the favourite sids as a comma list, for example "3,8,15". An empty list gives
	 * "".
	 */
	private static String GetFavoriteIdList(Context context)
	{
		// 解析请求结果

		try {
			String url = String
					.format("%s.json", APIUrl.getStatuses_FavoriteDataList());

			OAuthHttpPost post = new OAuthHttpPost(url);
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
			// Every successful fetch overwrites the cached copy used by the fallback below.
			DbHelper.setValue((Activity) context, "collections",
					favoriteStatusIdStr);
			return favoriteStatusIdStr;
		} catch (Exception ex) {
			Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));

			// On any failure the last stored list is returned instead.
			String valueStr = DbHelper.getValue((Activity) context,
					"collections");
			return valueStr;
		}

	}
	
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
		return GetReportCountPeriod(tid,beginDate,endDate,0);
	}
	
	public static JSON GetReportCountPeriod(int tid, Date beginDate, Date endDate,int uid)
	{
			String url = String.format("%s.json",APIUrl.getStatuses_ReportCountPeriod());
			OAuthHttpPost post = new OAuthHttpPost(url);
			
			post.AddParams("tid", Integer.toString(tid));
			post.AddParams("startdate",beginDate.toString());
			post.AddParams("enddate", endDate.toString());
			// The user filter is sent only for a positive uid. The three-argument overload passes
			// 0, which leaves it out.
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
		String url = String.format("%s.json",APIUrl.getStatuses_Near_ReportList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		post.AddParams("category", category);
		
		post.AddParams("eventdate", DateUtil.formatDate(beginDate));
		post.AddParams("forward",forward);
		
		post.AddParams("recordcount",recordcount);
		post.AddParams("sid",sid);
		// The server gets 1 to return ids only and 0 to return full records.
		post.AddParams("onlyid",isInitial? 1:0);
		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
	}
	
	public static JSON Status_ReportList(int mid,int tid,Date beginDate,Date endDate){
		String url = String.format("%s.json",APIUrl.getStatuses_ReportList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		
		post.AddParams("begindate", DateUtil.formatDate(beginDate));
		post.AddParams("endDate",DateUtil.formatDate(endDate));
		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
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
		String url = String.format("%s.json",APIUrl.getStatuses_BlogList());
		OAuthHttpPost post = new OAuthHttpPost(url);
		
		post.AddParams("mid", Integer.toString(mid));
		post.AddParams("uid",tid);
		post.AddParams("q", RFC3986Encoder.Encode(keyword));
		post.AddParams("pageindex", Integer.toString(pageIndex));
		post.AddParams("pagesize",Integer.toString(pageSize));
		
		// The date range is sent only when both ends are given. Otherwise the query is unbounded.
		if(beginDate!=null && endDate!=null){
			post.AddParams("begindate", beginDate.toString());
			post.AddParams("endDate",endDate.toString());
		}
		
		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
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
		OAuthHttpPost post = new OAuthHttpPost(url);

		post.AddParams("mid", Integer.toString(sid));
		post.AddParams("pid", Integer.toString(tid));
		post.AddParams("maintopictype", Integer.toString(mainTopicType));

		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
	}
	
	public static JSON GetStatusComments(int sid, int tid, int mainTopicType,int commentId) {
		// 解析请求结果

		String url = String.format("%s.json", APIUrl.getStatuses_Comments());
		OAuthHttpPost post = new OAuthHttpPost(url);
	
		post.AddParams("mid", Integer.toString(sid));
		post.AddParams("pid", Integer.toString(tid));
		post.AddParams("maintopictype", Integer.toString(mainTopicType));
		post.AddParams("commentid", Integer.toString(commentId));
		
		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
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
		OAuthHttpPost post = new OAuthHttpPost(url);

		post.AddParams("pid", pid);

		JSON json = Serializer.DeserializeObject(post.Request());
		return json;
	}
	
	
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
	 * This copies a status JSON into post parameters. Text fields are URL-encoded as UTF-8, and
	 * optional flags default to 0 when the key is absent.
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
			// These keys may be absent, so each one defaults to 0 rather than failing on lookup.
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
			// Null text becomes "" because URLEncoder.encode does not accept null.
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
			
			// Location is sent only when both coordinates exist. Otherwise an empty address and
			// zero coordinates are sent, so the server always receives all three fields.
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

			// The event date is sent as year/month/day and 24-hour time. When the date is null, an
			// empty string is sent.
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
			// jsondata is sent only when it is non-empty.
			if (!StringUtils.IsNullOrEmpty(jsonData)) {
				post.AddParams("jsondata", URLEncoder.encode(
						jsonData, "UTF-8"));
			}
	}

}
