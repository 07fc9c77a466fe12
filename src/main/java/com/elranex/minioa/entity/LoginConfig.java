/*
 * Derives a team's feature switches from a Team's settings. The no-arg constructor leaves every
 * switch off, at zero or false.
 */
package com.elranex.minioa.entity;

public class LoginConfig
{

	public LoginConfig()
	{
	}

	public LoginConfig(Team team)
	{
		this.EnableBlog=team.cfg_module_blog;
		this.EnableVerify=team.cfg_module_verify;
		this.EnableVote=team.cfg_module_vote;
		// Show-all needs the verify module on and rwxtm_hr_module equal to 1.
		this.EnableVerifyShowAll=(team.cfg_module_verify!=0&& team.rwxtm_hr_module==1);
		// Daily is on if either daily setting is on, except for Category.TEAM_TYPE_2_GROUP teams.
		this.EnableDaily=((team.cfg_module_daily!=0||team.rwxtm_daily_module==1)&&team.cfg_vipteam!=Category.TEAM_TYPE_2_GROUP);
		this.DepClosed=team.daily_public_just_indep;
		this.VipTeam=team.cfg_vipteam;
	}
	
	public boolean EnableDaily = false;
	public boolean EnableVerifyShowAll=false;
	public int EnableBlog = 0;
	public int EnableVerify = 0;
	public int DepClosed = 0;
	public int EnableVote=0;
	public int VipTeam =0;
}
