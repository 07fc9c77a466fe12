/*
 * Central table of relative server paths, grouped by a leading segment such as verify/, fmitodo/,
 * teams/, grasp/ or preordain/, plus a lazily cached API prefix. A caller passes one of these
 * constants to getUrl, which prepends the prefix fetched from FuncUtil.getAPI and returns the full
 * address. The constants hold only the path; nothing here fixes the request method, parameters or
 * response handling. Several constants share one path value, so editing one string does not move
 * the others.
 */
package com.elranex.minioa.net;

import com.elranex.minioa.util.FuncUtil;

public class NetUrl {
	
	/**
	 * All TIME_WORK_LEAVE_ paths and GET_LEAVE_LIST sit under timeworkleave/, even though
	 * GET_LEAVE_LIST is named in a different style.
	 */
	public static final String TIME_WORK_LEAVE_CREAT="timeworkleave/create";//创建工作时间请假申请
	public static final String TIME_WORK_LEAVE_DEL="timeworkleave/del";//删除请假申请
	public static final String TIME_WORK_LEAVE_DAY="timeworkleave/day";//按天获取请假分布
	public static final String TIME_WORK_LEAVE_PERIOD="timeworkleave/period";//获取时间段假分布
	public static final String TIME_WORK_LEAVE_GET_TYPE_LIST="timeworkleave/gettypelist";//获取请假类型列表
	public static final String GET_LEAVE_LIST="timeworkleave/getmyleavelist";//获取请假列表
	
	/**
	 * The statuses/ paths are spread across the class: besides this one see STATUSES_SET_LEVEL,
	 * STATUSES_SET_MERGE, STATUS_JSON_DATA and the STATUSES_POST group further down.
	 */
	public static final String GET_TOPICINFO="statuses/gettopicinfo"; //获取动态条目信息
	public static final String LIFE_CREATE="lifeschedule/post";//项目生命周期任务指派人提交技术方案[建立协同提交方案]
	public static final String LIFE_UPDATE="lifeschedule/update";//提交项目生命周期的新方案到 技术方案讨论 板块
	public static final String LIFE_DEL="lifeschedule/del";//删除项目生命周期
	public static final String LIFE_TEAM="lifeschedule/get"; //获取项目生命列表
	public static final String LIFE_ALL="lifeschedule/getall"; //获取所有我项目生命项目列表
	public static final String LIFE_PERIOD="lifeschedule/period";//周期内项目生命任务
	public static final String LIFE_ONE="lifeschedule/oneyear_schedule";
	/**
	 * This is one of three setduration paths: this one under lifeschedule/,
	 * SCHDULE_TEAM_SETDURATION under schedule/ and SCHDULE_SETDURATION under person/. They differ
	 * only in the leading segment, so pick by segment, not by the shared name prefix.
	 */
	public static final String SCHDULE_LIFE_SETDURATION="lifeschedule/setduration";//修改项目任务持续时间[周期拖延]
	
	public static final String ONEDAY_SCHEDULE="schedule/oneday_somebody";
	
	public static final String TODO_TEAM_TJ="person/clockeddistribution";//福满天下时钟小组统计
	public static final String TODO_DAY_TJ="person/clockeddaydistribution";//24小时分布
	
	public static final String NOTE_LIFE_SWITCH="person/notelifeswitch";//操作记事中包含周期日程的自动转换(1为开启、2为关闭)
	/**
	 * 自由四给-新建/修改
	 */
	public static final String POST_FIXEFOUR="person/postfixedst";
	/**
	 * 自由四给-获取
	 */
	public static final String GET_FIXEFOUR="person/getfixedst";
	/**
	 * 自由四给-删除
	 */
	public static final String GET_DELFIXEFOUR="person/delfixedst";
	/**
	 * 自由四给-排序
	 */
	public static final String ORDER_FIXEFOUR="person/orderfixedst";
	
	
	/**
	 * This is a different path from GET_MEMBER_GROUP, which calls getgroups under member/ instead
	 * of teams/.
	 */
	public static final String GET_GROUPS="teams/getgroups";
	/**
	 * 上传文化墙图片
	 */
	public static final String UPLOAD_CULTURE_WALL_PIC="teams/setbanners";
	/**
	 *  获取未完成的任务
	 */
	public static final String UNFINISHTASK_GET="teams/getunfinishedstudywork";
	/**
	 * 统计-待审批数
	 */
	public static final String MAIL_COUNT="verify/statistics";
	/**
	 * 发起审批
	 */
	public static final String VERIFY_CREATE="verify/create";
	/**
	 * 查询
	 */
	public static final String VERIFY_QUERY="verify/query";
	/**
	 * 更改申请单
	 */
	public static final String VERIFY_UPDATE="verify/update";
	
	/**
	 * 查看单个申请单
	 */
	public static final String VERIFY_SHOW="verify/show";
	/**
	 * 审批
	 */
	public static final String VERIFY_SET_TLE="verify/settle";

    //加签
    public static final String VERIFY_ADD_APPROVER="verify/addapprover";

    //删除审批人
    public static final String VERIFY_DEL_APPROVER="verify/delapprover";
	/**
	 * 听声音看水位指派其他人代替自己
	 * 
	 */
	public static final String GET_VISIT_COWORKER="grasp/gettestingwaters";

    //标签
    public static final String STATUSES_SET_LEVEL="statuses/setlevelext";

    public static final String STATUSES_SET_MERGE="statuses/setmerge";



	/**
	 * 听声音看水位提交报告
	 */
	public static final String GET_WRITE_VISIT_COWORKER="grasp/settestingwaterscontent";
	/**
	 * 小工具栏看水位--项目
	 */
	public static final String LIFETANK_GET="fmichariot/get";
	/**
	 * fmi用户信息
	 */
	public static final String FMI_USER_INFO="fmichariot/getfmiinfo";
	/**
	 * This is the write counterpart of FMI_USER_INFO in the same fmichariot/ segment, but its path
	 * ends in setfmimember, not setfmiinfo.
	 */
	public static final String SET_FMI_USER_INFO="fmichariot/setfmimember";
	/**
	 * 新增看水位--项目
	 */
	public static final String LIFETANK_POST="fmichariot/post";
	
	/**
	 * LIFETANK_DEL through RESET_FMI_MSG continue the fmichariot/ group begun at LIFETANK_GET, so
	 * the LIFETANK_ name prefix maps to fmichariot/ in the path.
	 */
	public static final String LIFETANK_DEL="fmichariot/del";
	
	public static final String LIFETANK_GETTAGS="fmichariot/gettags";
	
	public static final String LIFETANK_GETBBS="fmichariot/getbbs"; 
	
	public static final String LIFETANK_LIKE="fmichariot/like";
	
	public static final String RESET_FMI_MSG="fmichariot/resetmsg";
	
	
	/**
	 * The name uses STATUS_ in the singular, but the path lives under statuses/ like the STATUSES_
	 * constants.
	 */
	public static final String STATUS_JSON_DATA="statuses/updatejsondata";
	
	/**
	 * 添加绑定公积金
	 */
	public static final String GET_BIND_GJP="grasp/bindgjp";
	/**公积金水位级别*/
	public static final String TEAM_GET_GJP_LEVEL="teams/get_gjplevel";
	/**
	 * 更新领导力修养目标 清单TaskBookId
	 */
	public static final String GET_TODOLINKBOOK="fmitodo/settodobookid";
	
	/**
	 * Pairs with GET_TODOLINKBOOK: both set a book id under fmitodo/, and this one goes through
	 * setreadrecordbookid.
	 */
	public static final String READTODOLINKBOOK="fmitodo/setreadrecordbookid";
	
	/**
	 * The GET_ACCOUNT_ constants cover the whole person/ bookkeeping set, including
	 * removepersonaccount, postpersonaccounttype and orderaccounttype. Go by the path value, not
	 * by the GET_ prefix, to see what each one does.
	 */
	public static final String GET_ACCOUNT_LIST = "person/getpersonaccountlist";// 获取记账列表
	
	public static final String STATUSES_POST = "statuses/post";
	
	public static final String STATUSES_DEL = "statuses/del";
	public static final String STATUSES_DEL_RELATION = "statuses/delrelation";
	//改变话题类型(1 公开, 2 只对成员, 3 只给自己, 4 只对参与者)
	public static final String STATUSES_SET_RELATION_TYPE="statuses/setrelationtype";
	
	public static final String STATUSES_UPDATE = "statuses/update";
	public static final String STATUSES_GET_BBS_INFO = "statuses/getbbsinfo";
	
	// 记账类型分布
	public static final String GET_ACCOUNT_TJ = "person/getpersonaccountbytype";
	public static final String GET_ACCOUNT_CURRENT_TJ = "person/accountinfo";
	public static final String GET_ACCOUNT_DEL = "person/removepersonaccount";// 删除记账列表
	public static final String GET_ACCOUNT_TYPE_LIST = "person/getpersonaccounttype";// 获取记账类型列表
	public static final String GET_ACCOUNT_TYPE_EDIT = "person/postpersonaccounttype";// 编辑记账类型列表，如果包含id则是编辑
	public static final String GET_ACCOUNT_TYPE_DEL = "person/removepersonaccounttype";// 删除记账类型列表
	public static final String GET_ACCOUNT_TYPE_SORT = "person/orderaccounttype";// 记账类型列表移动
	/**
	 * Department and group ordering use different path verbs, orddep and ordergroup, and both sit
	 * under teams/ although they are listed among person/ constants.
	 */
	public static final String GET_DEP_SORT = "teams/orddep";// 部门列表移动
	public static final String GET_GROUP_SORT = "teams/ordergroup";// 小组列表移动
	public static final String GET_JISHI_COUNT = "person/getnotecount";//获取记事数量
	
	
	/**
	 *  团队反馈
	 */
	public static final String GET_MEMBER_LOGO="teams/getmemberlog";
	/**
	 *  团队评论跟进问题
	 */
	public static final String GET_MEMBER_LOGO_COMMENT="teams/addmemberlogcomment";
	
	/**
	 * 获取成员的沙龙/分享组
	 */
	public static final String GET_MEMBER_GROUP="member/getgroups";
	
	/**
	 * 获取福满天下事件
	 */
	public static final String GET_FMI_TODO="fmitodo/gettodo";
	
	/**
	 * 获取所有福满天下项目
	 */
	public static final String GET_FMI_TODO_ALL="fmitodo/getalltodolist";
	
	/**
	 * 获取福满天下任务
	 */
	public static final String GET_FMI_TODO_B52="fmitodo/getb52record";
	/**
	 * 获取公开的福满天下任务
	 */
	public static final String GET_FMI_TODO_PUBLIC="fmitodo/getpublictodo";
	/**
	 *  添加/修改福满天下事件
	 */
	public static final String GET_FMI_TODO_CREATE="fmitodo/create";
	/**
	 * 删除福满天下事件
	 */
	public static final String GET_FMI_TODO_DEL="fmitodo/del";
	/**
	 * 结束福满天下事件
	 */
	public static final String GET_FMI_TODO_FINISH="fmitodo/finishtodo";
	
	public static final String GET_FMI_TODO_FINISHED="fmitodo/getfinishedtodo";
	
	public static final String ORDER_FMI_TODO="fmitodo/ordertodo";
	
	/**
	 * SET_SCHDULE_TYPE and SETTYPE_SCHEDULE both end in settype but differ in segment: person/
	 * here and schedule/ for the next constant.
	 */
	public static final String SET_SCHDULE_TYPE="person/settype";
	
	public static final String SETTYPE_SCHEDULE="schedule/settype";
	
	//本周已完成日程
	public static final String GET_FMI_TODO_FINISHEDLIST="fmitodo/getfinishedtodolist";
	/**
	 * 获取福满天下任务列表
	 */
	public static final String GET_FMI_TODO_LIST="fmitodo/gettodolist";
	public static final String GET_FMI_TODO_LIST_7="fmitodo/getcontinuoustodolist";
	
	public static final String CHECK_FMI_TODO="fmitodo/checktodo";
	
	public static final String GET_ALL_FMI_TEAM="fmitodo/getallfmiteam";
	public static final String GET_FMI_TEAM="fmitodo/getfmiteam";
	public static final String JOIN_FMI_TEAM="fmitodo/joinfmiteam";
	/**
	 * This is distinct from GET_FMI_TODO_B52, which points at getb52record rather than getb52todo.
	 */
	public static final String GET_FMI_B52TODO="fmitodo/getb52todo";
	
	/**
	 * 获取福满天下团队
	 */
	public static final String GET_FMI_TEAM_INFO="fmitodo/getfmiteaminfo";
	/**
	 * 获取福满天下团队week数据
	 */
	public static final String GET_FMI_TEAM_WEEK_DATA="fmitodo/getfmiteamweektodo";
	
	/**
	 * 获取福满天下团队评论列表
	 */
	public static final String GET_FMI_TEAM_COMMENTS="fmitodo/getcomments";
	/**
	 * 添加一条福满天下团队评论列表
	 */
	public static final String GET_FMI_TEAM_ADD_COMMENTS="fmitodo/createcomment";
	/**
	 * 创建或修改福满天下团队
	 */
	public static final String GET_FMI_TEAM_EDIT_FMITEAM="fmitodo/createfmiteam";
	
	/**
	 * 删除福满天下团队
	 */
	public static final String DEL_FMI_TEAM="fmitodo/delfmiteam";
	
	/**
	 * 退出福满天下团队
	 */
	public static final String QUIT_FMI_TEAM="fmitodo/quitfmiteam";
	
	public static final String EDIT_FMI_COMMENT="fmitodo/updatecomment";
	public static final String DEL_FMI_COMMENT="fmitodo/delcomment";
	
	
	/**
	 * 获取福满天下班本列表
	 */
	public static final String GET_B52READBOOKLIST="fmitodo/getb52books";
	
	
	/**
	 * 团队/项目
	 */
	public static final String TEAM_SETTING="teams/teamsetting";
	public static final String TEAM_DEL_GROUP="teams/delgroup";//删除项目
	public static final String TEAM_UPDATE_GROUP="teams/postgroup";//项目更新
	/**
	 * This holds the same string as TEAM_SETTING, so both constants produce an identical URL.
	 */
	public static final String TEAM_TEAM_SETTING="teams/teamsetting";
	public static final String TEAM_GET_ALL_DEP="teams/getalldep";
	public static final String TEAM_GET_SETTING="teams/getteamsetting";
	public static final String TEAM_FUSION_GET="teams/getteamfusion";//团队融合[项目同步设置][获取]
	public static final String TEAM_FUSION_SETDAYS="teams/setteamfusiondays";//团队融合[项目同步设置][设置时间]
	public static final String TEAM_MEMBER_COUNT="teams/membercount";//获取团队汇总统计
	public static final String TEAM_LIST_DEP="teams/list_dep";
	public static final String TEAM_UPDATE_MEMBER_REMARK="teams/update_member_remark";
	public static final String TEAM_MODIFY_MEMBERS_STATUS="teams/modifymemberstatus";
	
	public static final String TEAM_DEL_PROJECT_CHECK="teams/delprojectcheck";
	public static final String SCHDULE_TEAM_SETDURATION="schedule/setduration";
	public static final String SCHDULE_SETDURATION="person/setduration";
	/**
	 * 获取项目聚合
	 */
 	public static final String TEAM_GET_PROJECT_CHECK = "teams/getprojectcheck";
	/**
 	 * 设置项目聚合
 	 */
	public static final String TEAM_SET_PROJECT_CHECK="teams/setprojectcheck";
	/**
	 * 团队设置成员归属部门
	 */
	public static final String TEAM_SET_MEMBER_DEP="teams/setmemberdep";
	/**
	 * The teams/ department paths use underscores (create_dep, update_dep, delete_dep, list_dep),
	 * unlike orddep and getalldep, so each string must be copied exactly.
	 */
	public static final String TEAM_CREATE_DEP="teams/create_dep";
	public static final String TEAM_UPDATE_DEP="teams/update_dep";
	public static final String TEAM_DELETE_DEP="teams/delete_dep";

	/**
	 * 按月获取记事基础日程表[个人]
	 */
	public static final String MONTH_NOTE_GET="person/getoriginalschedule";
	/**
	 * 搜索日程表[个人]
	 */
	public static final String SEARCH_SCHDULE="person/searchschedule";
	/**
	 * 时间分配[请使用周期分配] 修改项目任务持续时间[周期拖延]
	 */
	public static final String PERIOD_SCHEDULE="schedule/period";
	/**
	 * A static cache shared by every getUrl call in the process.
	 */
	private static String prifix;
	public static String getPrefix(){
		// The prefix is filled on the first call. A null from FuncUtil.getAPI is not kept, so
		// getAPI is asked again on the next call. There is no lock, so two threads making the
		// first call together may each call getAPI.
		if (prifix==null)
			prifix=FuncUtil.getAPI();
		return prifix;
	}
	public static String getUrl(String path){
		// The path is concatenated into the format pattern and the prefix replaces %s, so the
		// result is the prefix followed directly by the path with no separator added. For example,
		// prefix P with VERIFY_SHOW gives P + "verify/show". Because the path becomes part of the
		// pattern, a % in a path would be parsed as a format specifier; none of the constants here
		// contains one.
		return String.format("%s"+path, getPrefix());
	}

	//水位统计
	public static final String GET_TODO_ORDER="person/getclockedorder";
	/**
	 * This is the read path for the person/ note topics that ADD_JISHI_TOPIC, DEL_JISHI_TOPIC and
	 * SET_JISHI_TOPIC act on.
	 */
	public static final String GET_JISHI_TOPIC="person/gettopic";
	//添加一条记事分类
	public static final String ADD_JISHI_TOPIC="person/addtopic";
	//删除一条记事主题分类
	public static final String DEL_JISHI_TOPIC="person/deltopic";

	//设置记事本主题分类
	public static final String SET_JISHI_TOPIC="person/setnotetopic";

	/**
	 * The parking paths all sit under grasp/, a segment also used by the drift, farm,
	 * appraise-list and testing-waters constants.
	 */
	public static final String PARKING_INFO="grasp/getparking";
	//获取交通限行与非法停车
	public static final String PARKING_IllEGAL_ORDER="grasp/getparkingillegal";
	//获取预定最接近空闲时间
	public static final String PARKING_ORDER="grasp/freeparkingorder";

	//获取空闲车位
	public static final String PARKING_GET_FREE="grasp/getparkingfree";



	//分享停车位
	public static final String PARKING_SET_FREE="grasp/editparkingschedule";


	//我的预定与分享
	public static final String PARKING_MYSHARE="grasp/getmyparkingschedule";
	public static final String PARKING_EDIT="grasp/editparking";
	public static final String PARKING_TJ="grasp/parkingcountinfo";

	/*申请评测*/
	public static final String GET_WAIT_FOR_APPRAISE="grasp/getwaitforappraise";
	//创建申请
	public static final String APPRAISE_CREATE="appraise/create";
	//更新申请
	public static final String APPRAISE_UPDATE="appraise/update";
	//删除申请
	public static final String APPRAISE_DEL="appraise/del";
	//获取申请列表
	public static final String APPRAISE_GET_LIST="appraise/getlist";
	//成员获取自己应该互评的列表接口
	public static final String APPRAISE_GET_TRIVAL_LIST="appraise/evalmember";




	/**
	 * 漂流书操作
	 */
	public static final String READ_INFO="grasp/driftinfo";
	/**
	 * READ_DONATE, READ_BORROW and READ_RETURN hold the same grasp/drift path, so getUrl yields
	 * one identical URL for all three. Changing one string does not carry over to the others.
	 */
	public static final String READ_DONATE="grasp/drift";
	public static final String READ_BORROW="grasp/drift";
	public static final String READ_RETURN="grasp/drift";
	public static final String READ_DRIFTLIST="grasp/driftlist";
	public static final String READ_DISTRIBUTION="grasp/driftdistribution";
	public static final String REMOVE_DRIFTLIST="grasp/removedrift";

	// 用户修改生日
	public static final String USER_SET_BIRTHDAY="users/setbirthday";

    //水流  接口
    public static final String GET_B52BBS="b52/getbbs";

    //获取farm记录
    public static final String FARM_GET="grasp/getfarmbyid";
    //账册列表
    public static final String FARM_BUYBILL="grasp/getfarmbuybill";
    //结算账单
    public static final String FARM_SETTLEDBILL="grasp/farmsettle";
    //未结算账单
    public static final String FARM_UNSETTLED="grasp/getunsettled";

    public static final String FARM_COUNT="grasp/farmcount";


    /**
     * 会议室预定提醒
     */
    public static final String GET_MEETING_LIST="preordain/meetinglist";
    /**
     * GET_MEETING_DELSUB targets removesubmeeting, a separate path from removemeeting in
     * GET_MEETING_DEL.
     */
    public static final String GET_MEETING_ADD="preordain/addmeeting";
    public static final String GET_MEETING_UPDATE="preordain/updatemeeting";
    public static final String GET_MEETING_DEL="preordain/removemeeting";
    public static final String GET_MEETING_DELSUB="preordain/removesubmeeting";


    /**
     * The overtime paths share the preordain/ segment with the meeting paths but form their own
     * add, update, remove and list set.
     */
    public static final String GET_OVERTIME_ALL="preordain/getallovertime";
    public static final String GET_OVERTIME_DEL="preordain/removeovertime";
    public static final String GET_OVERTIME_UPDATE="preordain/updateovertime";
    public static final String GET_OVERTIME_ADD="preordain/addovertime";

    public static final String GET_MEETING_ROOM_MYMEET="preordain/getmymeeting";
    public static final String GET_MEETING_ROOM_ALL="preordain/getmeetingroom";
    /**
     * This constant points at getallmeeting, while GET_MEETING_LIST uses meetinglist; the two are
     * different paths.
     */
    public static final String GET_MEETING_ROOM_BOOK="preordain/getallmeeting";
    public static final String GET_MEETING_ROOM_DEVICE="preordain/getalldevice";


}
