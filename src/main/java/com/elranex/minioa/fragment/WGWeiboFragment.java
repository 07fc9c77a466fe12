/*
 * Shows the team microblog page for one team type, adding two floating buttons to the base page: a
 * new-member guide and a service-post button that stands in for the regular add button on some
 * teams. Writing a post passes through a gate: a server check, a tip screen, or straight to the
 * base flow, depending on team and member flags. Both extra buttons must be bound before the base
 * setup runs, because that setup calls the overridden switchTeam and setAddBtnVisible, and both of
 * those touch these views. Visibility is recomputed on each team switch, and the scroll listener
 * animates only the buttons that are currently visible.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.business.Weibo;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.WriteWeiboTipActivity;
import com.elranex.minioa.ui.topic.TopicListActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

import java.util.Date;

/**
 * 委管力页面
 */
public class WGWeiboFragment extends WeiboFragment {


    /**
     * Both views come from this layout. The guide button is shown or hidden by
     * setJoinMemberGuideBtnVisible, and the service button by setAddBtnVisible.
     */
    private View newJoinMemberGuide, mAdd2SService;
    private boolean isRWXMember = false;


    @Override
    protected void iniView() {
        // These views are bound before super.iniView, because the base iniView calls switchTeam
        // and that reaches setJoinMemberGuideBtnVisible and setAddBtnVisible, which read them.
        newJoinMemberGuide = FuncUtil.findView(mMainView,R.id.add_zl);
        mAdd2SService = findView(R.id.add_ask_style);
        newJoinMemberGuide.setOnClickListener(view -> showMemberGuide());
        mAdd2SService.setOnClickListener(view -> writeWeibo());
        super.iniView();
    }


    /**
     * 新员工指南
     */
    private void showMemberGuide() {
        // Visibility also allows the test team id, but a click does anything only when the current
        // team id equals RWX_TEAM_ID.
        if (getUsersInfoUtil().getTeam().tid != Constants.RWX_TEAM_ID) {
            return;
        }

        // Opens the topic list on a fixed topic id and title, with isbest set to 0.
        Intent intent = new Intent(getContext(), TopicListActivity.class);
        intent.putExtra("topicid", 210);
        intent.putExtra("topicname", "新员工指南");
        intent.putExtra("isbest", 0);
        startActivity(intent);
    }

    /**
     * Replaces the base listener so that scrolling moves all three floating buttons together. Each
     * button is checked for VISIBLE first, so a button hidden by the visibility rules is never
     * brought back by a scroll.
     */
    @Override
    protected Weibo.OnMenuBarVisibaleListener getOnSlidingDirectionListener() {
        return new Weibo.OnMenuBarVisibaleListener() {
            @Override
            public void onShowMenuBar() {
                if (newJoinMemberGuide.getVisibility() == View.VISIBLE) {
                    showAddBtn(200, newJoinMemberGuide);
                }

                if (mAdd2SService.getVisibility() == View.VISIBLE) {
                    showAddBtn(200, mAdd2SService);
                }

                if (mAddBtn.getVisibility() == View.VISIBLE) {
                    showAddBtn(200, mAddBtn);
                }
            }

            @Override
            public void onHiddenMenuBar() {
                if (newJoinMemberGuide.getVisibility() == View.VISIBLE) {
                    hideAddBtn(newJoinMemberGuide);
                }
                if (mAdd2SService.getVisibility() == View.VISIBLE) {
                    hideAddBtn(mAdd2SService);
                }
                if (mAddBtn.getVisibility() == View.VISIBLE) {
                    hideAddBtn(mAddBtn);
                }
            }
        };

    }


    /**
     * Picks one of three routes for writing a post, and only the last goes straight to the base
     * flow.
     */
    @Override
    protected void writeWeibo() {

        // The server gate applies only when all of these hold: the app check passes, the user has
        // a non-empty warning message, and the team has ischarge == 1 or bbstovip == 1. For
        // example, a paid team with a warning runs checkPostEnable, while the same team with no
        // warning falls through to the rights check.
        if (FuncUtil.isZSKHAPP() && !StringUtils.IsNullOrEmpty(getUsersInfoUtil().getUserInfo().bbsspwarningmsg) && (getUsersInfoUtil().getTeam().ischarge == 1 || getUsersInfoUtil().getTeam().bbstovip == 1)) {
            checkPostEnable();
        } else {
            // When the team has no posting right, a tip screen is shown instead. Its RESULT_OK
            // comes back in onActivityResult, and only then is the editor opened.
            if (getUsersInfoUtil().getTeam().post_bbs_right == 0) {
                startActivityForResult(new Intent(getContext(), WriteWeiboTipActivity.class), Constants.REQUESTCODE_FOR_WRITE_WEIBO_TIP);
                getActivity().overridePendingTransition(R.anim.fade_in, 0);
            } else {
                super.writeWeibo();
            }

        }


    }


    /**
     * Asks the server whether the current team may post, then either shows the server's reason in
     * a dialog or continues to the base writing flow.
     */
    private void checkPostEnable() {
        new OAHttpTask() {
            private NetDataBaseEntity data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", WGWeiboFragment.this.getUsersInfoUtil().getTeam().tid);
                // The response is kept in a field of the anonymous task, and run converts it into
                // a task param.
                data = MiniOAAPI.startRequest("statuses/postenable", params, NetDataBaseEntity.class);
                // There are three outcomes. A null response becomes an error with a fixed
                // network-error text. A response that is not successful becomes an error carrying
                // the server's error text. Any other response becomes a default param.
                if (data != null) {
                    if (!data.isSuc())
                        return OAHttpTaskParam.CreateErrorParam(data.error);
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam("网络错误");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // onPostExecute receives the param returned by run, so the cast matches what run
                // produces.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    MessageDialogPop pop = new MessageDialogPop(WGWeiboFragment.this.getContext());
                    // The dialog cannot be dismissed by touching outside it and has a single
                    // confirm button, so the user has to acknowledge the reason.
                    pop.setTouchClosePop(false);
                    pop.setSingleBtnModel();
                    pop.setTitleText("温馨提示");
                    pop.setTipText(param.error);
                    pop.setConfirmText("知道了");
                    pop.show();
                } else {
                    // The qualified super call goes to the base writeWeibo, skipping this class's
                    // override. Calling writeWeibo here would rerun the gate and loop back into
                    // checkPostEnable.
                    WGWeiboFragment.super.writeWeibo();
                }

            }
        }.exec();
    }


    /**
     * The base update runs first, and then the guide button is re-evaluated for the new team.
     */
    @Override
    public void switchTeam() {
        super.switchTeam();
        setJoinMemberGuideBtnVisible();
    }


    /**
     * Does not call super, so the base admin-only rule is replaced by the rules below, and a
     * non-admin can see the button when none of them hides it.
     */
    @Override
    public void setAddBtnVisible() {
        if (!isInit) return;
        boolean visible = FuncUtil.isVaildTeam();

        // Hidden when the team's cfg_weiboself is 2 and the member role is 2 or lower.
        if (visible && getUsersInfoUtil().getTeam().cfg_weiboself == 2 && getUsersInfoUtil().getMember().role <= 2) {
            visible = false;
        }

        if (visible && FuncUtil.isSchoolTeamOfCurrentTeam() && !FuncUtil.isAdministratorOfCurrentUser())   //校园版班级
            visible = false;

        // For this team type, only an administrator whose grouprole is 3 keeps the button.
        if (visible && FuncUtil.isLuLakeTeamOfCurrentTeam() && !(FuncUtil.isAdministratorOfCurrentUser() && getUsersInfoUtil().getMember().grouprole == 3))     //麓湖项目
            visible = false;

        // The computed visibility goes to exactly one button. On a KeFu team the service button
        // gets it and the regular add button is always GONE; on any other team the reverse
        // applies.
        if (FuncUtil.isKeFuTeamOfCurrentTeam()) {
            mAddBtn.setVisibility(View.GONE);
            mAdd2SService.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mAddBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            mAdd2SService.setVisibility(View.GONE);
        }

    }

    /**
     * 设置新人指引
     */
    public void setJoinMemberGuideBtnVisible() {
        // Visible only for a valid team whose id is RWX_TEAM_ID or TEST_TEAM_ID and whose member
        // has a recruit date no more than 14 apart from now.
        if (!isInit) return;

        boolean visible = FuncUtil.isVaildTeam();
        if (visible) {
            if (!(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID || getUsersInfoUtil().getTeam().tid == Constants.TEST_TEAM_ID)) {
                visible = false;
            }

            if (visible) {
                // A member with no recruit date never sees the guide.
                Date recruitdate = getUsersInfoUtil().getMember().recruitdate;
                if (recruitdate == null) {
                    visible = false;
                } else {
                    // The difference from the recruit date to now is compared with 14: a result of
                    // 10 shows the button, and 15 hides it.
                    visible = DateUtil.differenceDates(recruitdate, new Date(), false) <= 14;
                }
            }
        }

        newJoinMemberGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The base handler runs first. For this request code it also forwards the result to mWeibo,
     * because the code is neither the group-join code nor marked with gobackteam.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUESTCODE_FOR_WRITE_WEIBO_TIP) {
                // The tip screen returned OK, so the editor opens directly without running the
                // gate in writeWeibo again.
                mWeibo.writeWeibo(false);
            }
        }
    }

    /**
     * Kept only to delegate; the base onResume restarts the auto scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getViewRes() {
        return R.layout.view_wgweibofragment;
    }
}
