/*
 * Builds the full URL strings for the server endpoints the client calls. They are grouped by area:
 * registration and users, check-in, teams and departments, statuses, reminders, verify forms,
 * votes, gallery, memo, schedules, sales, chat and person notes. Every endpoint method joins one
 * shared prefix with a fixed relative path through String.format. The prefix comes from getPrefix,
 * which asks NetUrl on first use and then keeps the answer in a static field. The methods take no
 * arguments and add no query strings, so request parameters and the HTTP call itself are left to
 * the caller.
 */
package com.elranex.minioa.dao;

import com.elranex.minioa.net.NetUrl;

/**
 * All members are static and the only state is the cached prefix, so every caller in the process
 * gets the same base for every URL built here.
 */
public class APIUrl {
	/**
	 * Cached base prefix shared by all endpoint methods; null means it has not been loaded yet.
	 * Nothing in this class resets it once it is set, so a later change in what NetUrl.getPrefix()
	 * returns is not picked up.
	 */
	private static String prifix = null;
	/**
	 * Loads the prefix lazily. The first call that finds the field null asks NetUrl and stores the
	 * answer, and later calls return the stored value without touching NetUrl. If NetUrl returns
	 * null, the field stays null and the lookup is repeated on the next call.
	 */
	public static String getPrefix(){
		if(prifix == null)
    	{
    		// Runs only while the cache is empty; after a non-null result this line is skipped for
    		// the rest of the class's life.
    		prifix = NetUrl.getPrefix();
    	}
		// May still be null if NetUrl supplied none. String.format then writes the text null in
		// place of %s, so every URL built below would start with that word.
		return prifix;
	}
	/**获取讨论区推荐列表**/
	public static String getBBSLists(){
		// The prefix is pasted directly before the path and no separator is added, so any slash
		// that is needed must already end the prefix. For a prefix P the result is P followed by
		// statuses/getbbslists.
		return String.format("%sstatuses/getbbslists", getPrefix());
	}
	
	
	/**用户登录获取token等信息**/
	public static String getAccessToken(){
		// Only the URL is built here; sending credentials and keeping any returned token happen in
		// the caller.
		return String.format("%soauth2/access_token",getPrefix());
	}
	/**注册新用户**/
	public static  String getUser_RegisterNewUser() {
		// The register/ endpoints (create, createex, checkbinding, forgetpwd, forgetgjpcode) each
		// repeat the segment in their own format string, so moving that segment on the server
		// means editing each of these methods.
		return String.format("%sregister/create", getPrefix());
	}
	/**重设密码**/
	public static  String forgetPWD() {
		return String.format("%sregister/forgetpwd", getPrefix());
	}
	/**忘记集团号**/
	public static  String forgetGjpCode() {
		return String.format("%sregister/forgetgjpcode", getPrefix());
	}
	/**扩展参数注册用户**/
	public static String getUser_RegisterNewUserEx(){
		return String.format("%sregister/createex", getPrefix());
	}
	/**检测是否已经绑定**/
	public static String getUser_CheckBinding() {
		return String.format("%sregister/checkbinding", getPrefix());
	}
	/**查找用户**/
	public static String getUser_Find() {
		// None of the users/ paths includes an id or other value, and the methods take no
		// arguments, so the URL is the same for every user.
		return String.format("%susers/find", getPrefix());
	}
	
	/**
	 * The path word is show, not getinfo, unlike getTeam_GetInfo, which uses teams/getinfo.
	 */
	public static String getUser_GetInfo() {
		return String.format("%susers/show", getPrefix());
	}
	/**
	 * Each user field has its own set path (settruename, setbirthday, setqq, setmobile) instead of
	 * one shared update path.
	 */
	public static String getUser_SetTrueName() {
		return String.format("%susers/settruename", getPrefix());
	}
	public static String getUser_SetBirthday(){
		return String.format("%susers/setbirthday", getPrefix());
	}
	public static String getUser_SetQQ(){
		return String.format("%susers/setqq", getPrefix());
	}
	public static String getUser_SetMobile(){
		return String.format("%susers/setmobile", getPrefix());
	}
	/**设置用户头像**/
	public static String getUser_SetAvatar() {
		return String.format("%susers/setavatar", getPrefix());
	}
	/**修改用户密码**/
	public static String getUser_ResetPwd(){
		return String.format("%susers/resetpwd", getPrefix());
	}
	/**清空用户密码**/
	public static String getUser_EmptyPwd(){
		return String.format("%susers/emptypwd", getPrefix());
	}
	public static String getUser_SetBackground() {
		return String.format("%susers/setbackground", getPrefix());
	}
	public static String getUser_GetBackground(){
		return String.format("%susers/getbackground",getPrefix());
	}
	/**
	 * Shares the users/ segment with the per-field setters above but targets setmemberinfo.
	 */
	public static String getSetMyInfo(){
		return String.format("%susers/setmemberinfo", getPrefix());
	}
	/**获取用户统计**/
	public static String getUserStatistic(){
		return String.format("%susers/statistic", getPrefix());
	}
	
	//-----------签到考勤--------------
	/**签到打卡**/
	public static String getCheckIn_CheckIn(){
		// Start of the checkin/ endpoints. checkcount near the end of the class also sits under
		// checkin/, so a change to this segment must touch it too.
		return String.format("%scheckin/checkin", getPrefix());
	}
	/**获取打卡详情**/
	public static String getCheckIn_GetCheckDetail(){
		return String.format("%scheckin/getcheckdetail", getPrefix());
	}
	/**获取附近的打卡记录**/
	public static String getCheckIn_GetCheckNear(){
		return String.format("%scheckin/checknear", getPrefix());
	}
	/**获取打卡记录**/
	public static String getCheckIn_GetCheck_Period(){
		return String.format("%scheckin/getcheck_period", getPrefix());
	}
    /**获取打卡用户列表**/
    public static String getCheckIn_UserList(){
		return String.format("%scheckin/userlist", getPrefix());
	}
    /**获取打卡计数**/
    public static String getCheckIn_UserCheckCountList(){
		return String.format("%scheckin/usercheckcountlist", getPrefix());
	}
    /**删除打卡记录**/
    public static String getCheckIn_Delete(){
		// The path ends in deletecheck, not delete, so the action word in the method name does not
		// match the server path.
		return String.format("%scheckin/deletecheck", getPrefix());
	}
    /**创建分组**/
	public static String getTeam_Create() {
		// teams/ is the largest group. Several more teams/ URLs are built further down, including
		// getbbscount, getcloudpath, setvipteam, HandleApply and the join-check methods, so a
		// search for the segment is needed to find them all.
		return String.format("%steams/create", getPrefix());
	}
	/**扩展参数创建分组**/
	public static String getTeam_CreateEx() {
		return String.format("%steams/createex", getPrefix());
	}
	/**创建市场分组**/
	public static String getTeam_CreateForSale() {
		return String.format("%steams/createforsale", getPrefix());
	}
	/**申请分组**/
	public static String getTeam_Apply_Create_Team() {
		return String.format("%steams/apply_create_team", getPrefix());
	}
	/**处理申请**/
	public static String getTeam_Apply_Deal() {
		// The path is deal_create_apply, which differs from the Apply_Deal wording of the name.
		// Compare getTeam_HandleApply, which uses teams/handleapply.
		return String.format("%steams/deal_create_apply", getPrefix());
	}
	/**获取积分排名**/
	public static String getTeam_Getscoreorder(){
		return String.format("%steams/getscoreorder", getPrefix());
	}
	/**获取生日星座起名周易**/
	public static String getTeam_GetBirthdayDestinyList(){
		return String.format("%steams/getbirthdaydestinylist", getPrefix());
	}
	/**获取生日星座起名周易数量**/
	public static String getTeam_GetBirthdayDestinyCount(){
		return String.format("%steams/getbirthdaydestinycount", getPrefix());
	}

	/**获取创建的组信息**/
	public static String getTeam_GetOwnTeamInfo() {
		// The singular ownteam is the info path. ownteamcount and ownteamlist below are separate
		// endpoints, so the three must not be mixed up.
		return String.format("%steams/ownteam", getPrefix());
	}
	/**获取创建的组数量**/
	public static String getTeam_GetOwnCount(){
		return String.format("%steams/ownteamcount", getPrefix());
	}
	/**更新创建的组**/
	public static String getTeam_UpdateOwn(){
		return String.format("%steams/updateownteam", getPrefix());
	}
	/**获取组成员数量**/
	public static String getTeam_MemberCount(){
		return String.format("%steams/membercount", getPrefix());
	}
	/**获取创建的组**/
	public static String getTeam_GetOwnList(){
		return String.format("%steams/ownteamlist", getPrefix());
	}
	
	/**获取我的所有组**/
	public static String getTeam_GetTeams(){
		return String.format("%steams/teams", getPrefix());
	}
	/**进入公开微博组**/
	public static String team_enter_public_weiboteam(){
		// This method name keeps the server's snake_case path word as is, instead of the getX_Y
		// pattern used around it.
		return String.format("%steams/team_enter_public_weiboteam", getPrefix());
	}
	
	/**获取组成员*/
	public static String getTeam_GetMembers(){
		return String.format("%steams/members", getPrefix());
	}
	/**获取组成员信息*/
	public static String getTeam_GetMemberInfo(){
		return String.format("%steams/showmember", getPrefix());
	}
	/**删除组成员**/
	public static String getTeam_DeleteMember(){
		return String.format("%steams/deletemember", getPrefix());
	}
	/**生日确认**/
	public static String setTeam_BirthdaySure(){
		// setTeam_BirthdaySure and getTeam_BirthdaySure share a base name but target birthdaysure
		// and getbirthdaysure; only the set/get start of the name tells them apart.
		return String.format("%steams/birthdaysure", getPrefix());
	}
	/**获取生日确认信息**/
	public static String getTeam_BirthdaySure(){
		return String.format("%steams/getbirthdaysure", getPrefix());
	}
	/**删除组**/
	public static String getTeam_Delete(){
		return String.format("%steams/deleteteam", getPrefix());
	}
	/**添加关注用户**/
	public static String getTeam_AttentionMember(){
		return String.format("%steams/attentionmember", getPrefix());
	}
	/**获取关注用户列表**/
	public static String getTeam_AttentionMemberList(){
		return String.format("%steams/attentionlist", getPrefix());
	}
	/**组成员权限设置**/
	public static String getTeam_UpdateMemberIsAdmin(){
		return String.format("%steams/update_isadmin", getPrefix());
	}
	/**组类型设置**/
	public static String getTeam_UpdateTeamType(){
		return String.format("%steams/updateteamtype", getPrefix());
	}
	/**
	 * Builds teams/setvipteam, the same URL that setvipteam further down returns, so a path change
	 * must be made in both.
	 */
	public static String getTeam_UpdateVipTeam(){
		return String.format("%steams/setvipteam", getPrefix());
	}
	/**组成员真实姓名设置**/
	public static String getTeam_UpdateMemberTrueName(){
		return String.format("%steams/update_member_truename", getPrefix());
	}
	/**组成员备注设置**/
	public static String Team_UpdateMemberRemark(){
		// Unlike its neighbours this method has no get prefix in its name, so searching for
		// getTeam_ will not find it.
		return String.format("%steams/update_member_remark", getPrefix());
	}
	/**组成员入职日期设置**/
	public static String getTeam_UpdateRecruitDate(){
		return String.format("%steams/update_recruitdate", getPrefix());
	}
	/**组成员隐藏设置**/
	public static String getTeam_UpdateMemberHidden(){
		return String.format("%steams/update_hidden", getPrefix());
	}
	/**
	 * General member update at teams/updatemember, beside the per-field update_* paths above.
	 */
	public static String getTeam_UpdateMember(){
		return String.format("%steams/updatemember", getPrefix());
	}
	/**设置组Logo**/
	public static String getTeam_SetLogo(){
		return String.format("%steams/setlogourl", getPrefix());
	}
	public static String getTeam_GetInfo(){
		return String.format("%steams/getinfo", getPrefix());
	}
	/**获取组设置**/
	public static String getteamsetting(){
		// getteamsetting here and teamsetting further down build different paths, so they are
		// distinct endpoints.
		return String.format("%steams/getteamsetting", getPrefix());
	}
	/**获取组加入信息**/
	public static String getTeam_GetJoinInfo(){
		return String.format("%steams/getteamjoininfo", getPrefix());
	}
	/**创建手机邀请*/
	public static String getTeam_CreateMobileInvite(){
		return String.format("%steams/createmobileinvite", getPrefix());
	}
	/**创建邀请成员加入组**/
	public static String getTeam_CreateInvite(){
		return String.format("%steams/createinvite", getPrefix());
	}
	/**处理组申请**/
	public static String getTeam_HandleApply(){
		// Same URL as HandleApply further down; changing the path here leaves that method pointing
		// at the old one.
		return String.format("%steams/handleapply", getPrefix());
	}
	/**处理组邀请**/
	public static String getTeam_HandleInvite(){
		return String.format("%steams/handleinvite", getPrefix());
	}
	/**查看组邀请**/
	public static String getTeam_ShowInvite(){
		return String.format("%steams/showinvite", getPrefix());
	}	
	/**加入组*/
	public static String getTeam_Join(){
		return String.format("%steams/join", getPrefix());
	}
	/**更改组名 */
	public static String getTeam_UpdateName(){
		return String.format("%steams/updateteamname", getPrefix());
	}
	/**更改邀请码*/
	public static String getTeam_UpdateJoinCode(){
		// The paths differ only by the word update: updatejoincode here and joincode in
		// getTeam_JoinCode.
		return String.format("%steams/updatejoincode", getPrefix());
	}
	/**通过邀请码直接加分组**/
	public static String getTeam_JoinCode(){
		return String.format("%steams/joincode", getPrefix());
	}
	/**返回一个用户所管理的组内最后登录时间**/
	public static String getTeam_Book_Latest_LoginTime(){
		return String.format("%steams/book_latest_logintime", getPrefix());
	}
	/**获取登录时间列表**/
	public static String getTeam_LoginTime_List(){
		return String.format("%steams/logintime_list", getPrefix());
	}
	/**一键生成auto组**/
	public static String getTeam_Auto_YouAndMe(){
		return String.format("%steams/auto_youandme", getPrefix());
	}
	/**创建部门**/
	public static String getTeam_Create_Department(){
		// Department paths use the short dep form (create_dep, update_dep, update_dep_config,
		// update_dep_specialcfg, delete_dep, list_dep, dep_add_member, dep_del_member), while
		// getdepartmentrelation spells the word out.
		return String.format("%steams/create_dep", getPrefix());
	}
	public static String getTeam_Update_Department(){
		return String.format("%steams/update_dep", getPrefix());
	}
	public static String getTeam_Update_Department_Config(){
		return String.format("%steams/update_dep_config", getPrefix());
	}
	public static String getTeam_Update_Department_Special_Config(){
		return String.format("%steams/update_dep_specialcfg", getPrefix());
	}
	public static String getTeam_Delete_Department(){
		return String.format("%steams/delete_dep", getPrefix());
	}
	public static String getTeam_List_Department(){
		return String.format("%steams/list_dep", getPrefix());
	}
	/**
	 * Lower-case name without the getTeam_ prefix, yet still under teams/.
	 */
	public static String getdepartmentrelation(){
		return String.format("%steams/getdepartmentrelation", getPrefix());
	}
	
	public static String getTeam_Department_Add_Member(){
		return String.format("%steams/dep_add_member", getPrefix());
	}
	public static String getTeam_Department_Del_Member(){
		return String.format("%steams/dep_del_member", getPrefix());
	}
	
	/**获取日统计**/
	public static String getGetDailyStatistics(){
		// The only endpoint under dailystatistics/ in this class.
		return String.format("%sdailystatistics/getdailystatistics", getPrefix());
	}
	
	/**微博*/
	/**发表微博**/
	public static String getStatuses_Post(){
		// The statuses/ endpoints begin here. More statuses/ URLs follow after the separator
		// comment near the end, such as getallreportext, getrelation and setstyle.
		return String.format("%sstatuses/post", getPrefix());
	}
	/**收藏微博**/
	public static String getStatuses_Favorite(){
		return String.format("%sstatuses/favorite", getPrefix());
	}
	/**获取所有report的id**/
	public static String getAllReportids(){
		return String.format("%sstatuses/getallreportids", getPrefix());
	}
	/**获取历史上的今天**/
	public static String getRibaoHistory(){
		return String.format("%sstatuses/historytoday", getPrefix());
	}
	/**获取指定微博列表信息**/
	public static String getReportextbyids(){
		// Same URL as Get_AllReportExtByIDS further down, so a path change needs both methods.
		return String.format("%sstatuses/getreportextbyids", getPrefix());
	}
	
	public static String getStatuses_FavoriteDataList(){
		return String.format("%sstatuses/getfavoritedatalist", getPrefix());
	}
	/**更新微博**/
	public static String getStatuses_Update(){
		return String.format("%sstatuses/update", getPrefix());
	}
	/**删除微博**/
	public static String getStatuses_Delete(){
		// The delete path is the short del, as with rwxoa/del, verify/del and vote/del elsewhere
		// in this class.
		return String.format("%sstatuses/del", getPrefix());
	}
	public static String getStatuses_Get(){
		return String.format("%sstatuses/get", getPrefix());
	}
	/**
	 * showrwxoapost and rwxoapostcomments sit under statuses/, not under the rwxoa/ segment used
	 * by getRwxOa_Post and its neighbours.
	 */
	public static String getStatuses_ShowRwxOaPost(){
		return String.format("%sstatuses/showrwxoapost", getPrefix());
	}
	
	public static String getStatuses_RwxOaPostComments(){
		return String.format("%sstatuses/rwxoapostcomments", getPrefix());
	}
	/**设置置顶**/
	public static String getStatuses_SetTop(){
		return String.format("%sstatuses/settop", getPrefix());
	}
	/**设置精华**/
	public static String getStatuses_SetBest(){
		return String.format("%sstatuses/setbest", getPrefix());
	}
	/**获取本人发送的微博**/
	public static String getStatuses_BlogList(){
		return String.format("%sstatuses/bloglist", getPrefix());
	}

	
	/**获取发送给我的微博**/
	public static String getB52Statuses_BlogList(){
		// Differs from getStatuses_BlogList only by the b52 before bloglist in the path.
		return String.format("%sstatuses/b52bloglist", getPrefix());
	}
	/**获取所有日志**/
	public static String getallreport(){
		return String.format("%sstatuses/getallreport", getPrefix());
	}
	/**获取所有微博**/
	public static String getallstatus(){
		return String.format("%sstatuses/getallstatus", getPrefix());
	}
	/**获取周边微博**/
	public static String getStatuses_Near_ReportList(){
		// Named Near_ReportList, but the path is statuses/bbs_near.
		return String.format("%sstatuses/bbs_near", getPrefix());
	}
	/**获取用户的公开微博**/
	public static String getStatuses_ReportList(){
		return String.format("%sstatuses/reportlist", getPrefix());
	}
	/**获取一段时间内的计数**/
	public static String getStatuses_ReportCountPeriod(){
		return String.format("%sstatuses/getreportcount_period", getPrefix());
	}
	/**获取微博评论列表**/
	public static String getStatuses_Comments(){
		return String.format("%sstatuses/comments", getPrefix());
	}
	/**获取Appraise评论列表**/
	public static String getArchives_Comments(){
		// Lives under appraise/ rather than statuses/, even though it sits among the status
		// comment methods; getAppraise at the end shares that segment.
		return String.format("%sappraise/comments", getPrefix());
	}
	/**获取我的评论**/
	public static String getMyComment(){
		return String.format("%sstatuses/getmycomment", getPrefix());
	}
	/**提交离线数据**/
	public static String getStatuses_PostOfflineData(){
		// Only the target URL is produced here; what offline data gets sent is decided by the
		// caller.
		return String.format("%sstatuses/postofflinedata", getPrefix());
	}	
	/**获取主页微博和其他数据**/
	public static String getIndexData(){
		return String.format("%sstatuses/indexdata", getPrefix());
	}
	
	/**批量下载微博接口**/
	public static String getStatuses_DownloadReport(){
		return String.format("%sstatuses/downloadreport", getPrefix());
	}
	
	
	//发布动态相关
	/**发布动态**/
	public static String getRwxOa_Post(){
		// The five rwxoa/ methods differ only in the last path word. Get_Rwxoa further down reads
		// through statuses/getrwxoa instead of this segment.
		return String.format("%srwxoa/post", getPrefix());
	}
	/**更新动态**/
	public static String getRwxOa_Update(){
		return String.format("%srwxoa/update", getPrefix());
	}
	/**删除动态**/
	public static String getRwxOa_Del(){
		return String.format("%srwxoa/del", getPrefix());
	}
	/**设置知道或忽略动态**/
	public static String getRwxOa_User_Update(){
		return String.format("%srwxoa/user_update", getPrefix());
	}
	/**删除知道或忽略的动态**/
	public static String getRwxOa_User_Del(){
		return String.format("%srwxoa/user_del", getPrefix());
	}
	//--------未读微博------------
	/**返回用户的今日相关数量**/
	public static String getTodayCount(){
		// All five remind/ paths use snake_case words (today_count, unread_count, reset_count,
		// atme_list, replyme_list), unlike most other segments.
		return String.format("%sremind/today_count", getPrefix());
	}
	/**返回用户的未读数量**/
	public static String getRemind_UnreadCount(){
		return String.format("%sremind/unread_count", getPrefix());
	}
	/**清除用户未读数**/
	public static String getRemind_ResetUnreadCount(){
		return String.format("%sremind/reset_count", getPrefix());
	}
	/**返回@用户的微博**/
	public static String getRemind_AtMeList(){
		return String.format("%sremind/atme_list", getPrefix());
	}
	/**获取回复的微博**/
	public static String getRemind_ReplyMeList(){
		return String.format("%sremind/replyme_list", getPrefix());
	}
        //--------审批单------------
        /**创建审批单**/
        public static String getVerify_Create(){
            // The verify/ group covers a form from create through submit, settle and download.
            // Each step is a separate URL, and nothing here enforces the order in which they are
            // called.
            return String.format("%sverify/create", getPrefix());
        }
        
        /**更新审批单**/
        public static String getVerify_Update(){
            return String.format("%sverify/update", getPrefix());
        }
        /**删除审批单**/
        public static String getVerify_Del(){
            return String.format("%sverify/del", getPrefix());
        }
        
        /**添加审批人**/
        public static String getVerify_AddApprover(){
            // Approvers and attachments have their own add and del paths instead of going through
            // verify/update.
            return String.format("%sverify/addapprover", getPrefix());
        }
        /**删除审批人**/
        public static String getVerify_DelApprover(){
            return String.format("%sverify/delapprover", getPrefix());
        }
        /**添加附件**/
        public static String getVerify_AddAttachment(){
            return String.format("%sverify/addattachment", getPrefix());
        }
        /**删除附件**/
        public static String getVerify_DelAttachment(){
            return String.format("%sverify/delattachment", getPrefix());
        }
        /**申请列表**/
        public static String getVerify_ApplyList(){
            return String.format("%sverify/applylist", getPrefix());
        }
        /**查询**/
        public static String getVerify_Query(){
            return String.format("%sverify/query", getPrefix());
        }
        /**我的审批列表**/
        public static String getVerify_MyApproveList(){
            return String.format("%sverify/myapprovelist", getPrefix());
        }
        /**抄送列表**/
        public static String getVerify_CopyToMeList(){
            return String.format("%sverify/copytomelist", getPrefix());
        }
        /**签收**/
        public static String getVerify_Signfor(){
            return String.format("%sverify/signfor", getPrefix());
        }
        /**结算**/
        public static String getVerify_Settle(){
            return String.format("%sverify/settle", getPrefix());
        }
        /**提交审批单**/
        public static String getVerify_Submit(){
            return String.format("%sverify/submit", getPrefix());
        }
        /**复制新建**/
        public static String getVerify_CopyAddNew(){
            return String.format("%sverify/copyaddnew", getPrefix());
        }
        /**获取审批单详细**/
        public static String getVerify_Show(){
            return String.format("%sverify/show", getPrefix());
        }
        /**审批统计**/
        public static String getVerify_Statistics(){
            return String.format("%sverify/statistics", getPrefix());
        }
        /**批量下载审批统计**/
        public static String getVerify_Download(){
            return String.format("%sverify/download", getPrefix());
        }
		
		//--------投票------------
        /**创建投票**/
        public static String getVote_Create(){
            // Start of the vote/ group. The vote/vote path built by getVote_Vote is also returned
            // by setVote near the end of the class.
            return String.format("%svote/create", getPrefix());
        }
        
        /**更新投票**/
        public static String getVote_Update(){
            return String.format("%svote/update", getPrefix());
        }
        /**删除投票**/
        public static String getVote_Del(){
            return String.format("%svote/del", getPrefix());
        }
        
        /**投票**/
        public static String getVote_Vote(){
            return String.format("%svote/vote", getPrefix());
        }
        /**获取投票详情**/
        public static String getVote_Show(){
            return String.format("%svote/show", getPrefix());
        }
        /**获取列表**/
        public static String getVote_ItemList(){
            return String.format("%svote/itemlist", getPrefix());
        }
        /**添加附件**/
        public static String getVote_AddAttachment(){
            return String.format("%svote/addattachment", getPrefix());
        }
        /**删除投票附件**/
        public static String getVote_DelAttachment(){
            return String.format("%svote/delattachment", getPrefix());
        }
        
        //--------图片库------------
        /**搜索**/
        public static String getGallery_Search(){
            // gallery/search and gallery/random are the only gallery/ URLs here.
            return String.format("%sgallery/search", getPrefix());
        }
        /**随机**/
        public static String getGallery_Random(){
            return String.format("%sgallery/random", getPrefix());
        }
        
        //--------备忘录------------
        /**获取备忘录**/
        public static String getMemo_Show(){
            // memo/ offers only show and update, so this class has no separate create or delete
            // URL for memos.
            return String.format("%smemo/show", getPrefix());
        }
        /**更新备忘录**/
        public static String getMemo_Update(){
            return String.format("%smemo/update", getPrefix());
        }
        //行程安排
        /**新建行程**/
        public static String getSchedule_Post(){
            // Start of the schedule/ group. A parallel set of schedule URLs under person/ comes
            // later (insertschedule, updateschedule, deleteschedule, getschedule,
            // getscheduleperiod, getOneDaySomebody), and the two sets point at different paths.
            return String.format("%sschedule/post", getPrefix());
        }
        /**更新行程**/
        public static String getSchedule_Update(){
            return String.format("%sschedule/update", getPrefix());
        }
        /**删除行程**/
        public static String getSchedule_Del(){
            return String.format("%sschedule/del", getPrefix());
        }
        /**获取行程**/
        public static String getSchedule_Get(){
            return String.format("%sschedule/get", getPrefix());
        }
        /**获取一段时间日程**/
        public static String getSchedule_Period(){
            return String.format("%sschedule/period", getPrefix());
        }
        /**获取某天的行程**/
        public static String getSchedule_OneDay_Somebody(){
            return String.format("%sschedule/oneday_schedule", getPrefix());
        }
        /**获取某天有行程的用户**/
        public static String getSchedule_OneDay_AllUser(){
            return String.format("%sschedule/oneday_alluser", getPrefix());
        }
        
        //销售工具栏目
        /**获取客户详细信息**/
        public static String getSale_Info(){
            // The format reads %ssale only because %s is the placeholder; the path segment itself
            // is sale/.
            return String.format("%ssale/info", getPrefix());
        }
        /**获取客户列表**/
        public static String getSale_List(){
            return String.format("%ssale/list", getPrefix());
        }
        /**获取申请列表**/
        public static String getSale_Apply_List(){
            return String.format("%ssale/applylist", getPrefix());
        }
        /**获取已批准列表**/
        public static String getSale_Approved_List(){
            return String.format("%ssale/approvedlist", getPrefix());
        }
        /**删除申请资格**/
        public static String getSale_Delete_Apply(){
            return String.format("%ssale/delete_apply", getPrefix());
        }
	/*-----------------------------*/

//get all report extend
public static String Statuses_GetAllReportExt(){
	// Builds statuses/getallreportext. Compare getallreport above, which has no ext suffix.
	return String.format("%sstatuses/getallreportext", getPrefix());
}
//get report extend by ids
public static String Get_AllReportExtByIDS(){
	// Same URL as getReportextbyids in the statuses group above.
	return String.format("%sstatuses/getreportextbyids", getPrefix());
}

//Get RWXOA List
public static String Get_Rwxoa(){
	// Reads under statuses/, not under the rwxoa/ segment used for posting.
	return String.format("%sstatuses/getrwxoa", getPrefix());
}
//Get getbbscount
public static String getbbscount(){
	// Despite the bbs wording the path is under teams/, while getbbscountinfo below uses
	// statuses/.
	return String.format("%steams/getbbscount", getPrefix());
}
//get near date 
public static String Get_NearDate(){
	return String.format("%sstatuses/getneardate", getPrefix());
}


/**
 * Declared to return Object, though the value is the String from String.format, so callers must
 * cast it or call toString to use it as text. The same holds for getbbscountinfo,
 * Team_GetBbsDistribution, Team_GetJishiDistribution and ClockedDistribution.
 */
public static Object getTopic() {
	return String.format("%sstatuses/gettopic", getPrefix());
}

/**
 * Only the endpoint URL is returned, not any cloud path itself.
 */
public static String getcloudpath(){
	return String.format("%steams/getcloudpath", getPrefix());
}

public static String setbbstopic(){
	return String.format("%sstatuses/setbbstopic", getPrefix());
}

public static String favoritecountbymid(){
	return String.format("%sstatuses/favoritecountbymid", getPrefix());
}

public static String getbestcount(){
	return String.format("%sstatuses/getbestcount", getPrefix());
}

/**
 * Start of the person/ URLs: schedules here, then insertrecord and getrecord, then the note
 * methods. getscheduleperiod maps to person/period, which has no schedule in it.
 */
public static String insertschedule(){
	return String.format("%sperson/insertschedule", getPrefix());
}

public static String updateschedule(){
	return String.format("%sperson/updateschedule", getPrefix());
}
public static String deleteschedule(){
	return String.format("%sperson/deleteschedule", getPrefix());
}
public static String getschedule(){
	return String.format("%sperson/getschedule", getPrefix());
}
public static String getscheduleperiod(){
	return String.format("%sperson/period", getPrefix());
}

/**
 * Paired with getrecord further down; this class has no update or delete URL for records.
 */
public static String insertrecord(){
	return String.format("%sperson/insertrecord", getPrefix());
}

/**
 * Same last path word as getSchedule_OneDay_Somebody, but under person/ instead of schedule/, so
 * the two return different URLs.
 */
public static String getOneDaySomebody(){
	return String.format("%sperson/oneday_schedule", getPrefix());
}
/**
 * Note endpoints: insert, delete, update, get and getbyid, all under person/.
 */
public static String insertnote(){
	return String.format("%sperson/insertnote", getPrefix());
}

public static String deletenote(){
	return String.format("%sperson/deletenote", getPrefix());
}

public static String updatenote(){
	return String.format("%sperson/updatenote", getPrefix());
}
public static String getnote(){
	return String.format("%sperson/getnote", getPrefix());
}

public static String getnotebyid(){
	return String.format("%sperson/getnotebyid", getPrefix());
}

/**
 * The only URL in this class under fmitodo/. It sits among the person/ note getters but uses a
 * different segment.
 */
public static String gettodocommentbyid(){
	return String.format("%sfmitodo/getcommentbyid", getPrefix());
}




public static String getrecord(){
	return String.format("%sperson/getrecord", getPrefix());
}

/**
 * Same URL as getTeam_UpdateVipTeam.
 */
public static String setvipteam(){
	return String.format("%steams/setvipteam", getPrefix());
}

public static String favoritecount(){
	return String.format("%sstatuses/favoritecount", getPrefix());
}

/**
 * Lives under checkin/, like the check-in group near the top.
 */
public static String checkcount(){
	return String.format("%scheckin/checkcount", getPrefix());
}

/**
 * Chat messages use the message/ segment, and post and get are its only two paths here.
 */
public static String postChatMsg(){
	return String.format("%smessage/post", getPrefix());
}

public static String getChatMsg(){
	return String.format("%smessage/get", getPrefix());
}


/**
 * Returns Object like getTopic; the value is still the formatted String.
 */
public static Object getbbscountinfo() {
	return String.format("%sstatuses/getbbscountinfo", getPrefix());
}

/**
 * getrelation, setrelation and delrelation all sit under statuses/, not teams/.
 */
public static String getRelation(){
	return String.format("%sstatuses/getrelation", getPrefix());
}

public static String copy2newbbs(){
	return String.format("%sstatuses/copy2newbbs", getPrefix());
}

public static String GetBbsInfo(){
	return String.format("%sstatuses/getbbsinfo", getPrefix());
}

public static String GetJoinApplyList(){
	return String.format("%steams/getjoinapplylist", getPrefix());
}

/**
 * Same URL as getTeam_HandleApply; keep both in step if the path changes.
 */
public static String HandleApply(){
	return String.format("%steams/handleapply", getPrefix());
}

public static String getjoinapplyinfo(){
	return String.format("%steams/getjoinapplyinfo", getPrefix());
}

public static String setjoincheck(){
	return String.format("%steams/setjoincheck", getPrefix());
}

public static String setovertteamnumber(){
	return String.format("%steams/setovertteamnumber", getPrefix());
}

/**
 * The method and path names differ: the server path is setjoincheckmsg.
 */
public static String setcheckmessage(){
	return String.format("%steams/setjoincheckmsg", getPrefix());
}


/**
 * Named update, but builds teams/setapplyinfo.
 */
public static String updateapplyinfo(){
	return String.format("%steams/setapplyinfo", getPrefix());
}

public static String getmemberteaminfo(){
	return String.format("%steams/getmemberteaminfo", getPrefix());
}

public static String setrelation(){
	return String.format("%sstatuses/setrelation", getPrefix());
}

public static String delrelation(){
	return String.format("%sstatuses/delrelation", getPrefix());
}
public static String Statuses_GetAllBBSByKey(){
	return String.format("%sstatuses/getallbbsbykey", getPrefix());
}

/**
 * Carries a Team_ prefix, yet the path is under statuses/. It returns Object holding the formatted
 * String.
 */
public static Object Team_GetBbsDistribution(){
	return String.format("%sstatuses/getbbsdistribution", getPrefix());
}

/**
 * The path is person/getnotedistribution, so despite the Team_ prefix this is a person/ endpoint.
 */
public static Object Team_GetJishiDistribution(){
	return String.format("%sperson/getnotedistribution", getPrefix());
}

/**
 * Also returns Object; the path is under person/.
 */
public static Object ClockedDistribution() {
	return String.format("%sperson/clockeddistribution", getPrefix());
	
}

public static String teamsetting(){
	return String.format("%steams/teamsetting", getPrefix());
}

/**
 * The method name and path differ: the server path is teams/gjp_kf_list.
 */
public static String getclientteamlist(){
	return String.format("%steams/gjp_kf_list", getPrefix());
}

public static String transferteamowner(){
	return String.format("%steams/transferteamowner", getPrefix());
}

/**
 * The path is statuses/setstyle, without the word status.
 */
public static String setstatusstyle(){
	return String.format("%sstatuses/setstyle", getPrefix());
}


/**
 * addtopic and deltopic sit under statuses/ with getTopic and setbbstopic above.
 */
public static String addtopic(){
	return String.format("%sstatuses/addtopic", getPrefix());
}

public static String deltopic(){
	return String.format("%sstatuses/deltopic", getPrefix());
}

/**
 * Member class endpoints (add, get, set, del), plus setcfgmemberclass, all under teams/.
 */
public static String addteammemberclass() {
	return String.format("%steams/addteammemberclass", getPrefix());
}

public static String getteammemberclass() {
	return String.format("%steams/getteammemberclass", getPrefix());
}

public static String setteammemberclass() {
	return String.format("%steams/setteammemberclass", getPrefix());
}

public static String delteammemberclass() {
	return String.format("%steams/delteammemberclass", getPrefix());
}

public static String setcfgmemberclass() {
	return String.format("%steams/setcfgmemberclass", getPrefix());
}

public static String setcfgcustomtopic() {
	return String.format("%steams/setcfgcustomtopic", getPrefix());
}

/**
 * Quick reply get, set and del, plus setteamreplyorder, share the teams/ segment.
 */
public static String getquickreply() {
	return String.format("%steams/getquickreply", getPrefix());
}

public static String setquickreply() {
	return String.format("%steams/setquickreply", getPrefix());
}

public static String delquickreply() {
	return String.format("%steams/delquickreply", getPrefix());
}

public static String setteamreplyorder() {
	return String.format("%steams/setteamreplyorder", getPrefix());
}

/**
 * Only the statuses/getlinkimage URL is built; fetching any image is up to the caller.
 */
public static String getlinkimage() {
	return String.format("%sstatuses/getlinkimage", getPrefix());
	
}

public static String setbbsprivate() {
	return String.format("%sstatuses/setbbsprivate", getPrefix());
}

/**
 * Named AtMember, but the path is teams/setcommoncontact.
 */
public static String setAtMember() {
	return String.format("%steams/setcommoncontact", getPrefix());
}


/**
 * setteamfusion and delteamfusion are the only fusion URLs; there is no get counterpart here.
 */
public static String setTeamFusion(){
	return String.format("%steams/setteamfusion", getPrefix());
}

public static String delTeamFusion(){
	return String.format("%steams/delteamfusion", getPrefix());
}

/**
 * Same URL as getVote_Vote.
 */
public static String setVote(){
	return String.format("%svote/vote", getPrefix());
}
/**
 * Under vote/, with the path word setpublicresults.
 */
public static String setVotePublicResult(){
	return String.format("%svote/setpublicresults", getPrefix());
}
public static String updateUserinfo(){
	return String.format("%suser/setpublicresults", getPrefix());
}
/**考勤报表**/
public static String getLeaveReport(){
	// The only endpoint under the timeworkleave/ segment.
	return String.format("%stimeworkleave/report", getPrefix());
}
/**
 * Shares appraise/ with getArchives_Comments: get here, comments there.
 */
public static String getAppraise(){
	return String.format("%sappraise/get", getPrefix());
}

}
