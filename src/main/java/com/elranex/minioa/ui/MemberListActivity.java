/*
 * Shows the current team's members in one of several orderings or filtered lists, chosen by the
 * "type" string extra of the launching Intent. onCreate reads that type, sets up the header, then
 * addMemberLayout builds the matching ExpMemberBaseLinelayout and fills the content frame with it.
 * addLoadMemberListener then has the layout report back, either with a member list (counted by
 * setTitle into the title) or with a ready-made title. Refresh requests from EventBus and
 * successful activity results are passed on to the same layout, so it must exist before any of
 * these arrive.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.interfaces.OnLoadMemberCompleteListener;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.member.BirthdayMemberLinelayout;
import com.elranex.minioa.widget.member.DepMemberLinelayout;
import com.elranex.minioa.widget.member.ExpMemberBaseLinelayout;
import com.elranex.minioa.widget.member.GroupExMemberLinelayout;
import com.elranex.minioa.widget.member.GroupMemberLinelayout;
import com.elranex.minioa.widget.member.LateInMemberLineLayout;
import com.elranex.minioa.widget.member.LateOutMemberLineLayout;
import com.elranex.minioa.widget.member.NameMemberB52Grade1Linelayout;
import com.elranex.minioa.widget.member.NameMemberB52Grade2Linelayout;
import com.elranex.minioa.widget.member.NameMemberB52Read100Linelayout;
import com.elranex.minioa.widget.member.NameMemberB52ReadyLinelayout;
import com.elranex.minioa.widget.member.NameMemberLinelayout;
import com.elranex.minioa.widget.member.RecruitDateMemberLinelayout;
import com.elranex.minioa.widget.member.TreeMemberLinelayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberListActivity extends BaseActivity {
    protected LayoutInflater mInflater;
    protected FrameLayout contentLinerLayout;
    protected List<Member> members;
    private ImageButton mSearchBtn;
    private TextView mEditBtn;
    protected TextView mTittleTV;
    private String type;
    private ExpMemberBaseLinelayout mMemberListLinelayout;
    private Drawable drawableUp;    //向上小箭头
    /**
     * Down-arrow drawable shown beside the title while the company menu is closed; both arrows are
     * loaded only in iniDepSwitch.
     */
    private Drawable drawableDown;

    /**
     * Passes header-button clicks to whichever member layout addMemberLayout created; the "一阶段群"
     * branch replaces this listener with its own.
     */
    private View.OnClickListener OnsearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mMemberListLinelayout.onAddBtnClickListener();
        }
    };


    /**
     * The order matters: type must be read before getAddBtnVisible and addMemberLayout use it, and
     * the layout must exist before addLoadMemberListener attaches to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberlist);
        View mainlayout = findViewById(R.id.view_header_mainlayout);
        initSystemBar(mainlayout);
        // The launching Intent must supply this extra, since every branch below calls equals on
        // it.
        type = getIntent().getStringExtra("type");
        mInflater = LayoutInflater.from(this);

        mTittleTV = (TextView) findViewById(R.id.view_head_title);
        // The title stays blank until the layout reports a loaded list or a title.
        mTittleTV.setText("");

        mEditBtn = (TextView) findView(R.id.view_head_btn);
        mEditBtn.setOnClickListener(OnsearchClickListener);
        // getAddBtnVisible sets the first visibility; addMemberLayout runs afterwards and can
        // override it, as the "一阶段群" branch does.
        mEditBtn.setVisibility(getAddBtnVisible() ? View.VISIBLE : View.GONE);

        contentLinerLayout = (FrameLayout) findViewById(R.id.contentLinerLayout);
        addMemberLayout();
        addLoadMemberListener();
        addGestureExit();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because refresh touches views; only the exact
     * "ACTIOIN_REFRESH_MEMBERLIST" action string triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage message){
        if(message.action.equals("ACTIOIN_REFRESH_MEMBERLIST")){
            mMemberListLinelayout.refresh();
        }
    }

    /**
     * Picks one layout class per type string, with some choices also depending on team id or role.
     * The "sub" extra defaults to -1 and is wrapped in a JSON object for the layouts that accept
     * it, sometimes serialized to a string first.
     */
    private void addMemberLayout() {
        int sub = getIntent().getIntExtra("sub",-1);
        if (type.equals("部门顺序")) {
            mEditBtn.setText("部门");
            // Only the two listed team ids get the tree layout with "sub"; other teams get the
            // plain department layout without it.
            if (getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID ||
                    getUsersInfoUtil().getTeam().tid == Constants.TEST_TEAM_ID) {
                JSON json = new JSON();
                json.addInt("sub", sub);
                mMemberListLinelayout = new TreeMemberLinelayout(this, Serializer.SerializeObject(json));
            } else {
                mMemberListLinelayout = new DepMemberLinelayout(this);

            }

        } else if (type.equals("生日顺序")) {

            JSON json = new JSON();
            json.addInt("sub", sub);
            mMemberListLinelayout = new BirthdayMemberLinelayout(this, null, json);

        } else if (type.equals("入职顺序")) {


            JSON json = new JSON();
            json.addInt("sub", sub);
            mMemberListLinelayout = new RecruitDateMemberLinelayout(this, null, json);
            mEditBtn.setText("全部部门");
            // Replaces the button text with any String the layout passes back; values of other
            // types are ignored.
            mMemberListLinelayout.setonAddBtnClickListenerCallBack((o) -> {
                if (o instanceof String)
                    mEditBtn.setText(String.valueOf(o));
            });

        } else if (type.equals("试用将到期")) {

            mMemberListLinelayout = new DepMemberLinelayout(this, DepMemberModel.SEARCH_SYJDQ);

        } else if (type.equals("在群成员")) {

            JSON json = new JSON();
            json.addInt("sub", sub);
            mMemberListLinelayout = new DepMemberLinelayout(this, DepMemberModel.SEARCH_ZQCY, json);
        } else if (type.equals("群管理员")) {

            mMemberListLinelayout = new NameMemberLinelayout(this, true);

        } else if (type.equals("最近一年入职")) {

            // Only the RWX team id gets "sub" passed; other teams use the constructor without
            // arguments.
            boolean isGuiZhouTeam = (getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID);
            if (isGuiZhouTeam) {
                JSON json = new JSON();
                json.addInt("sub", sub);
                mMemberListLinelayout = new LateInMemberLineLayout(this, Serializer.SerializeObject(json));
            } else {
                mMemberListLinelayout = new LateInMemberLineLayout(this);
            }

        } else if (type.equals("最近一年离职")) {

            boolean isGuiZhouTeam = (getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID);
            if (isGuiZhouTeam) {
                JSON json = new JSON();
                json.addInt("sub", sub);
                mMemberListLinelayout = new LateOutMemberLineLayout(this, Serializer.SerializeObject(json));
            } else {
                mMemberListLinelayout = new LateOutMemberLineLayout(this);
            }

        }

        else if(type.equals("预备群")) {
            mMemberListLinelayout = new NameMemberB52ReadyLinelayout(this);
        }

        else if (type.equals("一阶段群")) {
            // The button is shown only for role 4, and its click calls upgrade2 instead of the
            // shared handler. The cast is valid because the layout is assigned on the next line,
            // before any click can happen.
            mEditBtn.setText("升班");
            mEditBtn.setVisibility(UIHelper.getUsersInfoUtil().getMember().role == 4?View.VISIBLE:View.GONE);
            mEditBtn.setOnClickListener(v -> {
                ((NameMemberB52Grade1Linelayout)mMemberListLinelayout).upgrade2();
            });
            mMemberListLinelayout = new NameMemberB52Grade1Linelayout(this);

        } else if (type.equals("二阶段群")) {
            mMemberListLinelayout = new NameMemberB52Grade2Linelayout(this);

        } else if (type.equals("百日读")) {
            mMemberListLinelayout = new NameMemberB52Read100Linelayout(this);

        } else if (type.equals("组团顺序")) {
            mEditBtn.setText("组团");
            mMemberListLinelayout = new GroupMemberLinelayout(this,DepMemberModel.SEARCH_ZQCY );
        } else if (type.equals("社群顺序")) {
            mMemberListLinelayout = new GroupExMemberLinelayout(this,DepMemberModel.SEARCH_ZQCY);

        } else {
            // Also covers "名字顺序", whose counts setTitle builds, and any type string not matched
            // above.
            mMemberListLinelayout = new NameMemberLinelayout(this);
        }
        // The chosen layout fills the whole frame in both directions.
        contentLinerLayout.addView(mMemberListLinelayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }



    /**
     * Turns the title into a drop-down with three company scopes and passes the picked scope to
     * the current layout. The cast requires the layout to be a DepMemberLinelayout.
     */
    private void iniDepSwitch() {
        drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);

        drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);

        mTittleTV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
        mTittleTV.setOnClickListener(v -> {
            ArrayList<String> arr = new ArrayList<String>();
            arr.add("样板企业");
            arr.add("总公司");
            arr.add("子公司");
            WGPopMenu popMenu = new WGPopMenu(getContext(), 1, 1, false);
            popMenu.setIsAddBgMask(true);
            popMenu.setResource(arr);
            int padding = DensityUtil.dip2px(getContext(), 5);
            popMenu.setPadding(padding, 0, padding, 0);
            //设置菜单的条目被点击的事件监听器, 点击之后隐藏菜单
            popMenu.setOnItemClickListener((view, position) -> {
                //隐藏菜单
                popMenu.dismiss();
                // Position 0 maps to SUB_JT, 1 to SUB_ZGS, and anything else, e.g. 2, to SUB_CGS.
                int cy_type = position == 0 ? DepMemberModel.SUB_JT : position == 1 ? DepMemberModel.SUB_ZGS : DepMemberModel.SUB_CGS;
                ((DepMemberLinelayout) mMemberListLinelayout).switchCompany(cy_type);
            });
            /*当popMenu消失的时候，把textView旁边的箭头换回向下的符号*/
            popMenu.setOnDismissListener(() -> {
                mTittleTV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
            });
            //菜单相对标题水平居中
            popMenu.setPopXYOffset(0 - (DensityUtil.dip2px(getContext(), 150) - mTittleTV.getWidth()) / 2, 0);
            //显示菜单
            popMenu.show(mTittleTV);
            // The arrow points up while the menu is open and is reset to down by the dismiss
            // listener.
            mTittleTV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
        });
    }

    /**
     * For "入职顺序" the button shows when the local department table has at least one row for the
     * team. For "部门顺序" it shows for role above 2 or any department role. Every other type returns
     * false.
     */
    private boolean getAddBtnVisible() {
        boolean visable = false;
        if (type.equals("入职顺序")) {
        	int count = BuMenInfoDbHelper.getBuMenCount(this, getUsersInfoUtil().getTeam().tid);
            visable = count > 0;
        } else if (type.equals("部门顺序")) {
            boolean isManager = (getUsersInfoUtil().getMember().role > 2);
            boolean isDepManager = (getUsersInfoUtil().getMember().departmentrole > 0);
            visable = isManager || isDepManager;
        }

        return visable;
    }

    /**
     * The listener has two callbacks. The list callback stores the members and rebuilds the title
     * through setTitle; the string callback sets the given title directly.
     */
    private void addLoadMemberListener() {
        OnLoadMemberCompleteListener loadMemberCompleteListener = new OnLoadMemberCompleteListener() {
            public void OnComplete(ArrayList<Member> members) {
                MemberListActivity.this.members = members;
                setTitle();
            }


            @Override
            public void OnComplete(String topBarTitle) {
                mTittleTV.setText(topBarTitle);

            }
        };

        mMemberListLinelayout.setOnLoadMemberCompleteListener(loadMemberCompleteListener);
    }

    /**
     * Builds a count suffix that depends on type and prefixes it with the team name and "-".
     * members must already have been set by the load callback. Types not listed here leave the
     * suffix empty, giving just "teamname-".
     */
    public void setTitle() {
        String topBarTitle = "";
        if (type.equals("名字顺序") || type.equals("部门顺序")) {
            // ishide 0 counts as a regular member and any other value as an observer. For example,
            // 10 members with 2 hidden give "8人 + 观摩2人", and with none hidden "10人 ".
            int guancha_count = 0;
            int mail_count = 0;
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).ishide == 0)
                    mail_count++;
                else
                    guancha_count++;
            }
            if (guancha_count == 0)
                topBarTitle = mail_count + "人 ";
            else
                topBarTitle = mail_count + "人 + 观摩" + guancha_count + "人";
        } else if (type.equals("生日顺序")) {
            int haveCount = 0;
            int noHaveCount = 0;
            for (int i = 0; i < members.size(); i++) {
                // A null birthday or one at epoch time 0 counts as missing. For example, 12
                // members with 3 missing give "生日统计-12人(9+3)".
                if (members.get(i).birthday == null || members.get(i).birthday.getTime() == 0)
                    noHaveCount++;
                else
                    haveCount++;
            }
            if (noHaveCount == 0)
                topBarTitle = "生日统计-" + members.size() + "人";
            else
                topBarTitle = "生日统计-" + members.size() + "人" + "(" + haveCount + "+" + noHaveCount + ")";

        } else if (type.equals("入职顺序")) {
            int haveCount = 0;
            int noHaveCount = 0;
            for (int i = 0; i < members.size(); i++) {
                // Same rule for join dates: null or time 0 counts as missing.
                if (members.get(i).recruitdate == null || members.get(i).recruitdate.getTime() == 0)
                    noHaveCount++;
                else
                    haveCount++;
            }
            if (noHaveCount == 0)
                topBarTitle = "工龄统计-" + members.size() + "人";
            else
                topBarTitle = "工龄统计-" + members.size() + "人" + "(" + haveCount + "+" + noHaveCount + ")";

        } else if (type.equals("群管理员")) {
            String typeStr = "管理员";
            // School teams label the admins as teaching assistants instead.
            if (FuncUtil.isSchoolTeamOfCurrentTeam())
                typeStr = "助教";
            topBarTitle = typeStr + "（" + members.size() + "人）";
        } else if (type.equals("一阶段群")) {
            topBarTitle = members.size() + "人";
        } else if (type.equals("预备群")) {
            topBarTitle = members.size() + "人";
        } else if (type.equals("二阶段群")) {
            topBarTitle = members.size() + "人";
        } else if (type.equals("百日读")) {
            topBarTitle = members.size() + "人";
        }

        mTittleTV.setText(getUsersInfoUtil().getTeam().teamname + "-" + topBarTitle);
    }


    /**
     * 重写函数
     * 响应startActivityForResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results go further; any other result code returns early and the layout
        // never sees it.
        switch (resultCode) {

            case RESULT_OK:
                if (requestCode == Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY) {
                    // A personal-info screen that reports changed data causes the list to reload
                    // before the result is also forwarded below.
                    if (data.getBooleanExtra("NeedRefreshData", false)) {
                        mMemberListLinelayout.refresh();
                    }
                }
                break;
            default:
                return;
        }
        // Every OK result, whatever its request code, is also handed to the layout so it can react
        // to its own requests.
        mMemberListLinelayout.onActivityResult(requestCode, resultCode, data);
    }
}
