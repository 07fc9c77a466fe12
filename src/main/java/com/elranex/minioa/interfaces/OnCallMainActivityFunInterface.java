/*
 * Callbacks through which other screens ask the main activity to act. They cover the secondary
 * menu, toggle, mode, slide menu enabling, topic loading, team or person views, menu resets, the
 * message read point, onNeedUpdateAvastar and entering a team. The two onNeedResetMenu overloads
 * differ only by the progress bar flag.
 */
package com.elranex.minioa.interfaces;

public interface OnCallMainActivityFunInterface {
    public void onNeedShowSecondaryMenu();
    public void onNeedToggle();
    public void onNeedSetMode(int modeType);
    public void onNeedSetSlidMenuEnable(boolean enable);
    public void onNeedLoadTopic(boolean showProgressbar);
    public void onNeedShowWgTeamView();//需要重新显示我团队视图
    public void onNeedShowPersonView();//需要显示个人视图
    public void onNeedResetMenu(boolean goTeam);
    public void onNeedResetMenu(boolean goTeam, boolean showProgressbar);
    public void setMessageReadPointViewVisible(int num);//设置消息提示框
    public void onNeedUpdateAvastar();
    public void onNeedGoInTeam(int tid, int teamrole);
}
