/*
 * Holds the session state for the signed-in user: a User, the current Team, Member and
 * TeamSetting, plus a LoginUser that copies fields from them so it can be written out as script
 * text. Saving user JSON replaces the LoginUser and fills it from the user. Saving member JSON
 * replaces member, team and setting, then copies member fields and team fields into the existing
 * LoginUser. Save the user first: a later saveUserInfo drops the member and team fields, while
 * updateUserInfo keeps them. reLogin and reLoginUser rebuild the state from the user row read
 * through DbHelper when the in-memory state is missing.
 */
package com.elranex.minioa.util;

import android.content.Context;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.core.MiniOACookieManager;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.entity.LoginConfig;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.MembersInfo;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.entity.TeamSetting;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.entity.lifetank.FmiUserInfo;

import java.util.List;

public class UsersInfoUtil{

	public int mWaitAppraise = 0;
	//全局数据对象
	private User userInfo = null;
	/**
	 * team and member stay null after construction until saveMemberInfo, a setter or clear assigns
	 * them, so their getters can return null before that.
	 */
	private Team team = null;
	private Member member = null;
	private LoginUser loginUser = null;
	private TeamSetting teamSetting = null;
	private FmiUserInfo mFmiUserInfo;
	
	
	//全局数据操作方法
	/**
	 * 构造
	 */
	public UsersInfoUtil(){
		// The constructor fills user, login user and settings but leaves team and member null.
		userInfo = new User();
		loginUser = new LoginUser();
		teamSetting = new TeamSetting();

		loginUser.MemberID = 0;
		
		loginUser.TeamID = 0;
		loginUser.IsWeiBoTeam = 0;
		loginUser.TeamIsClosed = 0;
		
		loginUser.IsCreator = false;
		loginUser.IsSuperUser = false;
		loginUser.IsAdmin = false;
	}
	
	//初始化会话
	public void clear(){
		// Unlike the constructor, clear gives team and member empty objects, so afterwards all
		// four session objects are non-null and reLogin's guard returns early.
		mWaitAppraise = 0;
		userInfo = new User();
		team = new Team();
		member = new Member();
		loginUser = new LoginUser();
		teamSetting = new TeamSetting();
		mFmiUserInfo = null;
	}
	
	/**
	 * 保存用户登录信息
	 */
	public void saveUserInfo(JSON jUser,String psw){
		userInfo=new User(jUser, psw);
		//保存登录需要缓存的用户信息
		saveLoginInfoWithUser();
		
	}

    public void saveUserInfo(JSON jUser){
        // The current password is carried into the rebuilt User.
        String psw = userInfo.password;
        userInfo = new User(jUser, psw);
        //保存登录需要缓存的用户信息
        saveLoginInfoWithUser();
    }
	
	/**
	 * 更新用户信息，保留原有密码
	 */
	public void updateUserInfo(User user){

        // The old password is kept only when it is non-empty; otherwise the incoming user's
        // password stands.
        String oldPsw = "";
        if(userInfo != null && !StringUtils.IsNullOrEmpty(userInfo.password))
            oldPsw = userInfo.password;

        userInfo = user;
        if(!StringUtils.IsNullOrEmpty(oldPsw))
            userInfo.password = oldPsw;
        // This updates the existing LoginUser in place, so member and team fields already copied
        // into it survive, whereas saveUserInfo replaces it.
        updateLoginUser();
	}
	
	
	/**
	 * 保存用户成员信息
	 */
	public void saveMemberInfo(JSON jMember){
		// A null argument or a missing team object leaves all state unchanged.
		if(jMember == null) return;
		if(jMember.getJSON("team") == null)
			return;
		
		member = new Member(jMember);
		team = new Team(jMember.getJSON("team"));

		// The team fusion text is stored per team id, and null or empty is stored as an empty
		// string.
		String teamFusion = jMember.getJSON("team").getString("teamfusion");
		teamFusion = StringUtils.IsNullOrEmpty(teamFusion) ? "": teamFusion;
		String key = "teamfusion_" + team.tid;
		DbHelper.setValue(MiniOAApplication.getAppContext(), key, teamFusion);
		teamSetting = new TeamSetting(jMember.getJSON("teamsetting"));
		
		saveLoginInfoWithMember();
	}
	
	/**
	 * 保存登陆需要缓存到本地的用户数据（用户登录，或用户信息改变时调用）
	 */
	private void saveLoginInfoWithUser(){
		loginUser = new LoginUser();
		
		updateLoginUser();
		
	}

    private void updateLoginUser() {

        loginUser.UserID = userInfo.uid;
        loginUser.UserName = userInfo.username;
        loginUser.Phone = userInfo.mobile;
        loginUser.UserTrueName = userInfo.truename;
        loginUser.TrueName = userInfo.truename;
        loginUser.QQ = userInfo.qq;
        loginUser.BindType = userInfo.bindtype;
        loginUser.birthday = userInfo.birthday;


        // create_tm counts as true only when it equals "1" (case ignored); null gives false.
        boolean isCTM = userInfo.create_tm != null && userInfo.create_tm.equalsIgnoreCase("1");
        loginUser.IsCTM = isCTM;

        // A null or empty avatar falls back to the default image path.
        loginUser.UserAvatar = ((userInfo.avatar != null && !userInfo.avatar.equalsIgnoreCase(""))? userInfo.avatar : "images/phone/team/avatar_default.png");

    }
	
	/**
	 * 保存登陆需要缓存到本地的团队数据
	 */
	private void saveLoginInfoWithTeam(){
		loginUser.TeamID = team.tid;
		loginUser.IsWeiBoTeam = team.isweiboteam;
		loginUser.TeamIsClosed = team.isclosed;
		loginUser.TeamIsPublic = team.ispublicteam;
		loginUser.TeamAssignDevice = team.checkin_assign_device;
		loginUser.TeamName = team.teamname;
		loginUser.teamnumber = team.teamnumber;
		loginUser.TeamAddDate = team.adddate;
		loginUser.TeamLogo = team.logo;
		loginUser.TeamCloseDepartmentCount = team.close_department_count;
		if (!loginUser.IsCreator){
			int isclosed=loginUser.TeamIsClosed;
		}

		
		
		loginUser.Config = new LoginConfig(team);
	}
	
	/**
	 *保存登陆需要缓存到本地的成员数据
	 */
	private void saveLoginInfoWithMember(){
		//关键业务数据
		loginUser.MemberID = member.mid;
		loginUser.Ishide = member.ishide;
		loginUser.Role = member.role;

		
		loginUser.TrueName = member.truename;//团队成员身份
		// UserTrueName falls back to the member's name only when the user save left it null.
		if (loginUser.UserTrueName == null)
			loginUser.UserTrueName=loginUser.TrueName;
		
		// Role 4 sets creator, super user and admin; role 3 sets super user and admin; every other
		// role sets all three false. For example, role 3 gives false, true, true.
		loginUser.IsCreator = (member.role == 4);
		loginUser.IsSuperUser = (member.role == 3 || loginUser.IsCreator);
		loginUser.IsAdmin = (member.role == 3 || loginUser.IsSuperUser);
		
		loginUser.MemberInfo = new MembersInfo(member);
		
		((MiniOACookieManager)(MiniOAApplication.getInstance().getV5Manager().getCookieManager())).setMidCookie(loginUser.MemberID);
		
		// Team fields are copied last; saveMemberInfo has already assigned team before this runs.
		saveLoginInfoWithTeam();
	}
	
	/**
	 * 获取序列化
	 */
	public String getLoginInfoString(){
		// A null login user gives an empty string. Otherwise the result assigns the serialized
		// login user to window.LoginUser and, when TeamAddDate is set, adds a statement that turns
		// it into a script Date.
		if(loginUser == null)
			return "";
		
		String r = String.format("window.LoginUser=%s;", loginUser.toString());
		
		//teamAddDate转换
		if(loginUser.TeamAddDate != null)
			r += "LoginUser.TeamAddDate=new Date(LoginUser.TeamAddDate);";
		
		return r;
	}

	public User getUserInfo(){
		return userInfo;
	}
	
	public Team getTeam(){
		return team;
	}
	
	public void setTeam(Team team){
		this.team = team;
	}
	

	public Member getMember(){
		return member;
	}
	
	public void setMember(Member member){
		this.member = member;
	}
	
	public LoginUser getLoginUser(){
		return loginUser;
	}
	
	public TeamSetting getTeamSetting(){
		return teamSetting;
	}


	public void reLogin(Context context)
	{
		if (context == null)
			return;
		// Nothing is restored while user, login user, team and member are all present.
		if(getUserInfo() != null && getLoginUser() != null && getTeam() != null && getMember() != null)
			return;
		
		List<String> userInfoList = DbHelper.selectUser(context);
		// The row is read by position: 1 user name, 2 member id text, 4 member JSON, 5 user JSON.
		// A non-empty row must hold at least six entries.
		if (userInfoList.size() > 0)
		{
			String uName=userInfoList.get(1);
			String midCom=userInfoList.get(2);
			String jsonMem = userInfoList.get(4);
			String jsonUser = userInfoList.get(5);
			saveUserInfo(Serializer.DeserializeObject(jsonUser), uName);
			// Member state is restored unless the stored member id is null or "-1"; the user is
			// always restored first, so the member save can build on it.
			if(midCom!=null&&!midCom.equals("-1")){
				saveMemberInfo(Serializer.DeserializeObject(jsonMem));
			}
		}
	}

	public void reLoginUser(Context context)
	{
		if (context == null)
			return;
		// The user fields are never null, so a restored user is told by its uid.
		if(getUserInfo() != null && getUserInfo().uid > 0 )
			return;

		List<String> userInfoList = DbHelper.selectUser(context);
		if (userInfoList.size() > 0)
		{
			String uName=userInfoList.get(1);
			// Only the user is restored here; member and team state are left as they are.
			String jsonUser = userInfoList.get(5);
			saveUserInfo(Serializer.DeserializeObject(jsonUser), uName);
		}
	}

	public FmiUserInfo getFmiUserInfo() {
		return mFmiUserInfo;
	}

	public void setFmiUserInfo(FmiUserInfo fmiUserInfo) {
		this.mFmiUserInfo = fmiUserInfo;
	}
}
