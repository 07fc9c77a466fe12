package com.elranex.minioa.util;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Team;

/**
 * 没有可进入的团队时使用的空团队：团队和成员置空（tid、mid为0），FuncUtil.isVaildTeam()随之为false，
 * 主界面显示个人页或加入团队的入口。
 */
public class VirtualTeam {

	public static void loginVirtualTeam() {
		UsersInfoUtil usersInfoUtil = UIHelper.getUsersInfoUtil();
		usersInfoUtil.setTeam(new Team());
		usersInfoUtil.setMember(new Member());

		LoginUser loginUser = usersInfoUtil.getLoginUser();
		if (loginUser != null) {
			loginUser.MemberID = 0;
			loginUser.TeamID = 0;
		}
	}
}
