package com.elranex.minioa.entity;

public class Score {
	public String username;//用户账号
	public String truename;//真实姓名
	public int mid;//用户标识
	public String score;//总分
	public String score1;//考勤标准化得分
	public String score2;//日报标准化得分
	public String score3;//成员意见反馈
	/**
	 * 0 means the current user.
	 */
	public int userid;//(0为本人)需要得分页模块用到的用户标识
	public String avatar;//用户头像
}
