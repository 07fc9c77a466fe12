/*
 * Builds a team settings screen whose rows depend on the current member's role and the cached
 * team's config flags, and sends each change to the server. Rows sit in four containers that the
 * addContainerNView methods clear and refill: container 1 is built in onCreate from cached data,
 * containers 2 to 4 only once loadTeamInfo returns fresh flags. Each change runs its request off
 * the main thread and passes the result to a Handler or task callback on the main thread. That
 * callback updates the shared team object from getUsersInfoUtil, the local database and the row.
 * Child screens report back through onActivityResult, and finish tells the caller what changed.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.cropimage.CropImageActivity;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.TeamInfoDbHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.calturewall.CultureWallEditActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ShareTool;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SwitchView;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows come from createItemView and createSwitchItemView. The code expects every row to contain an
 * R.id.line divider, and every switch row an R.id.switchview.
 */
public class TeamInfoActivity extends SetItemBaseActivity {
    private TextView titleTV;
    private TextView teamType;
    /**
     * Last JSON returned by loadTeamInfo. Its flags are also copied into the shared team object.
     */
    private JSON teamInfo;
    private LinearLayout mNameLayout;
    private LinearLayout mJoinCheckLayout;
    private LinearLayout mContainer1;
    private LinearLayout mContainer2;
    private LinearLayout mContainer3;
    private LinearLayout mContainer4;
    private LinearLayout mOvertNumberLayout;
    private LinearLayout mClassifyBBSLayout;
    private LinearLayout addDateLayout;
    private TextView teamName_1;
    /**
     * Progress popup of the request now running. A new request replaces the reference, and
     * closePop dismisses and nulls it so a later dismiss is skipped.
     */
    private PopupWindow popupWindow;
    private ImageView logo;

    /**
     * Request codes that onActivityResult uses to tell the set-type screen (111) apart from the
     * photo picker (112).
     */
    private int REQUEST_CODE_SET_TEAM_VIP = 111;
    private int REQUEST_CODE_SET_TEAM_LOGO = 112;

    private View.OnClickListener setTeamOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamInfoActivity.this, SetTeamFusionActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Compares the new switch state with the cached cfg_overtteamnumber, so no request is sent
     * when nothing changed. If resetting the switch after a failed request fires this listener
     * again, the same guard stops a repeat request.
     */
    private SwitchView.OnSwitchChangeListener openOnCheckedChangeListener = new SwitchView.OnSwitchChangeListener() {

        @Override
        public void onSwitchChanged(boolean isOpen) {
            int check = isOpen ? 1 : 0;
            if (getUsersInfoUtil().getTeam().cfg_overtteamnumber == check) {
                return;
            }
            setOvertNumber(check);
        }
    };
    /**
     * setVip, updateName, updateLogo and delTeam start false, are set by the matching result
     * handlers, and are returned to the caller by finish.
     */
    private boolean setVip = false;
    /**
     * Name typed in the edit dialog. updateTeamName's worker thread sends it, and its handler
     * copies it into the caches, so it must be set before updateTeamName runs.
     */
    private String createTeamName = "";
    private boolean updateName = false;
    private boolean updateLogo = false;
    private boolean delTeam = false;
    /**
     * Copy of cfg_joincheck that OnSwitchStatusChangeListener compares against. It is refreshed by
     * loadTeamInfo, by the set-type result and by a successful setJoinCheck.
     */
    private int checkJoin = 0;
    private int notifyMessage = 0;
    /**
     * Path of the cropped logo from the crop result. It is read by updateLogo's thread and
     * handler, and the file is deleted once the handler runs.
     */
    private String logoPath;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // iniView must run before resetView and loadTeamInfo, because both use the views it looks
        // up. Containers 2 to 4 stay empty until loadTeamInfo's handler fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaminfo);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        iniView();
        resetView();
        loadTeamInfo();
    }

    /**
     * Skips the request when the switch already matches cfg_customtopic, the same guard as the
     * invite switch.
     */
    private SwitchView.OnSwitchChangeListener myClassifyBbsOnClickListener = new SwitchView.OnSwitchChangeListener() {
        @Override
        public void onSwitchChanged(boolean isOpen) {
            int check = isOpen ? 1 : 0;
            if (check == getUsersInfoUtil().getTeam().cfg_customtopic) {
                return;
            }

            setClassifyBbs(check);
        }
    };
    private View.OnClickListener OnEditClassifyBbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamInfoActivity.this, SelectTopicActivity.class);
            intent.putExtra("action", 0);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_SELECT_TOPIC);
        }
    };

    private View.OnClickListener OnMemberClassifyBbsClickListener = v -> {
        Intent intent = new Intent(this, ClassifyMemberActivity.class);
        intent.putExtra("action", 0);
        startActivity(intent);
    };

    private View.OnClickListener OnSetQuickReplyClickListener = v -> {
        // School teams of the current team open B52TaskPoolActivity instead of the quick reply
        // screen. Both receive action 0.
        Intent intent = new Intent(this, FuncUtil.isSchoolTeamOfCurrentTeam() ? B52TaskPoolActivity.class : SetQuickReplyActivity.class);
        intent.putExtra("action", 0);
        startActivity(intent);
    };

    private void iniView() {
        // The loader and options are set first because the logo is displayed a few lines below.
        imageLoader = UIHelper.getImageLoader(this);
        optionsAvastar = UIHelper.getTeamLogoOption();

        mContainer1 = (LinearLayout) findView(R.id.container1);
        mContainer2 = (LinearLayout) findView(R.id.container2);
        mContainer3 = (LinearLayout) findView(R.id.container3);
        mContainer4 = (LinearLayout) findView(R.id.container4);
        titleTV = (TextView) findViewById(R.id.view_head_title);
        titleTV.setText(getUsersInfoUtil().getTeam().teamname + "-" + FuncUtil.getTeamTypeString(getContext()) + "设置");
        logo = (ImageView) findViewById(R.id.logo);
        // Shows the cached LoginUser.TeamLogo URL. updateLogo writes a new URL into that field
        // after an upload.
        imageLoader.displayImage(getUsersInfoUtil().getLoginUser().TeamLogo, logo, optionsAvastar);
        teamName_1 = (TextView) findViewById(R.id.name_1);
        teamType = (TextView) findViewById(R.id.teamtype_name);
    }

    private void resetView() {
        // Labels and container 1 depend only on cached data, so they can be drawn before the
        // server answers.
        setTeamName1Text();
        setTeamType();
        addContainer1View();
    }

    private void addContainer1View() {
        // Clearing first lets this method run again, after a type change or a transfer, without
        // duplicating rows. The order of the calls below sets the order of the rows.
        mContainer1.removeAllViews();
        addNameView();
        addSetLogoView();
        addSetTeamTypeView();
        addSetAddDateView();
        addSetCultureWallView();
        addTransferTeamView();
        addDelTeamView();

        // Hides the divider of the last row only. An empty container is hidden: for example, a
        // member with role 2 passes none of the role checks below, so the whole block disappears.
        if (mContainer1.getChildCount() > 0) {
            mContainer1.getChildAt(mContainer1.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mContainer1.setVisibility(View.VISIBLE);
        } else {
            mContainer1.setVisibility(View.GONE);
        }
    }

    /**
     * Only role 4 and above get this row. Its layout is kept in mNameLayout so setTeamName can
     * rewrite the label later.
     */
    private void addNameView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 4)
            return;
        mNameLayout = createItemView(FuncUtil.getTeamTypeString(getContext()) + "名", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnEditTeamName(v);
            }
        });

        setTeamName(getUsersInfoUtil().getTeam().teamname);
        mContainer1.addView(mNameLayout);
    }

    /**
     * A null name is ignored. The label lives inside mNameLayout, so this relies on addNameView
     * having built that row.
     */
    private void setTeamName(String name) {
        if (name == null)
            return;
        TextView teamNameTV = (TextView) mNameLayout.findViewById(R.id.item_title);
        teamNameTV.setText(FuncUtil.getTeamTypeString(getContext()) + "名：" + name);
    }

    private void addSetLogoView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 4)
            return;
        LinearLayout itemView = createItemView(FuncUtil.getTeamTypeString(getContext()) + "头像", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnChangeLogo(v);
            }
        });
        mContainer1.addView(itemView);
    }

    /**
     * Needs role 4 or above, and is never shown in the B52 app.
     */
    private void addSetTeamTypeView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 4)
            return;
        if (FuncUtil.isB52APP()) {
            return;
        }
        LinearLayout itemView = createItemView(FuncUtil.getTeamTypeString(getContext()) + "应用模版", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnChangeType(v);
            }
        });
        mContainer1.addView(itemView);
    }

    /**
     * Needs role 3 or above. Opens the wall editor without expecting a result.
     */
    private void addSetCultureWallView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 3)
            return;
        LinearLayout itemView = createItemView("文化墙图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(TeamInfoActivity.this, CultureWallEditActivity.class));
            }
        });
        mContainer1.addView(itemView);
    }


    private void addSetAddDateView() {
        // Reset to null first, so setAddDate does nothing when this rebuild decides not to add the
        // row, for example for a team that is not a school team.
        addDateLayout = null;
        if (!FuncUtil.isSchoolTeamOfCurrentTeam())
            return;
        int role = getUsersInfoUtil().getMember().role;
        if (role < 3)
            return;
        LinearLayout itemView = createItemView("开班日期", v -> showEditAddDatePop());
        addDateLayout = itemView;
        mContainer1.addView(itemView);
        setAddDate();
    }

    /**
     * Date-only picker, preset to the cached adddate.
     */
    private void showEditAddDatePop() {
        DateTimePicker dateTimePicker = new DateTimePicker(getContext());
        dateTimePicker.setTitle("选择开班日期");
        dateTimePicker.setTimeVisible(false);
        dateTimePicker.setDateTime(getUsersInfoUtil().getTeam().adddate);
        dateTimePicker.setOnConfirmDateTimeListener((year, month, Day, Hour, Minute) -> {
            // Calendar.getInstance starts from the current moment and only year, month and day are
            // replaced, so the stored date keeps the current time of day.
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, year);
            instance.set(Calendar.MONTH, month);
            instance.set(Calendar.DAY_OF_MONTH, Day);
            // The cached date and the label change at once. saveAddDate writes the local database
            // only if the server accepts the date, and on failure the cache is not rolled back.
            getUsersInfoUtil().getTeam().adddate = instance.getTime();
            saveAddDate(instance.getTime());
            setAddDate();
        });
        dateTimePicker.show();
    }

    /**
     * Sends the date to teams/updateteamadddate as a short date string. On success the local team
     * row gets the UTC-formatted form of the same date; on failure the server error is toasted.
     */
    private void saveAddDate(Date date) {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                params.add("adddate", DateUtil.toShortDateString(date));
                return OAHttpTaskParam.get(MiniOAAPI.startRequest("teams/updateteamadddate", params, NetDataBaseEntity.class));
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.isSuc()) {
                    DbHelper.updateTeamInMember(getContext(), "adddate", DateUtil.formatDate2UTC(date));
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }

    private void setAddDate() {
        // Does nothing when addSetAddDateView skipped the row, which is the case for non-school
        // teams and for roles below 3.
        if (addDateLayout == null)
            return;
        String addDate = DateUtil.toShortDateString(getUsersInfoUtil().getTeam().adddate);
        setItemValueText(addDateLayout, addDate);
    }

    /**
     * Transfer row, role 4 and above. Its result arrives as REQUESTCODE_FOR_ADMIN_MEMBER_LIST.
     */
    private void addTransferTeamView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 4)
            return;
        LinearLayout itemView = createItemView("转让" + FuncUtil.getTeamTypeString(getContext()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTransferTeam(v);
            }
        });
        mContainer1.addView(itemView);
    }

    /**
     * Dissolve row, role 4 and above. It leads into OnDelTeam's confirmation chain.
     */
    private void addDelTeamView() {
        int role = getUsersInfoUtil().getMember().role;
        if (role < 4)
            return;
        LinearLayout itemView = createItemView("解散" + FuncUtil.getTeamTypeString(getContext()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDelTeam(v);
            }
        });
        mContainer1.addView(itemView);
    }

    private void addContainer2View() {
        // Same rebuild pattern as container 1: clear, add the qualifying rows, hide the last
        // divider or the whole container.
        mContainer2.removeAllViews();
        addOpenTeamView();
        addVerifyView();
        if (mContainer2.getChildCount() > 0) {
            mContainer2.getChildAt(mContainer2.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mContainer2.setVisibility(View.VISIBLE);
        } else {
            mContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when role is exactly 4 and cfg_vipteam is not 3. The layout is kept in
     * mOvertNumberLayout so setOvertNumber(boolean) can move its switch.
     */
    private void addOpenTeamView() {
        int cfg_vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
        int role = getUsersInfoUtil().getMember().role;
        boolean isKF = role == 4 && cfg_vipteam != 3;
        if (!isKF)
            return;
        int cfg_overtteamnumber = getUsersInfoUtil().getTeam().cfg_overtteamnumber;
        LinearLayout itemView = createSwitchItemView(FuncUtil.getTeamTypeString(getContext()) + "成员均可邀请新成员", cfg_overtteamnumber == 1, openOnCheckedChangeListener);
        mOvertNumberLayout = itemView;
        mContainer2.addView(itemView);
    }

    /**
     * Only moves the switch. The int overload is the one that sends the request.
     */
    private void setOvertNumber(boolean isOpen) {
        SwitchView switchView = (SwitchView) mOvertNumberLayout.findViewById(R.id.switchview);
        switchView.setOn(isOpen);
    }

    private void addVerifyView() {
        int cfg_vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
        int role = getUsersInfoUtil().getMember().role;
        boolean isKF = role == 4 && cfg_vipteam != 3;
        if (!isKF)
            return;
        // Same role and cfg_vipteam rule as the invite switch. Each rebuild attaches a new
        // listener instance.
        LinearLayout itemView = createSwitchItemView("成员加入需身份验证", getUsersInfoUtil().getTeam().cfg_joincheck == 1, new OnSwitchStatusChangeListener());
        mJoinCheckLayout = itemView;
        mContainer2.addView(itemView);
    }

    /**
     * Checks against checkJoin rather than the team object, so a toggle back to the current value
     * sends nothing.
     */
    class OnSwitchStatusChangeListener implements SwitchView.OnSwitchChangeListener {

        @Override
        public void onSwitchChanged(boolean isOpen) {
            int check = isOpen ? 1 : 0;
            if (checkJoin == check)
                return;
            setJoinCheck(check);
        }
    }

    private void setJoinCheck(boolean isOpen) {
        SwitchView switchView = (SwitchView) mJoinCheckLayout.findViewById(R.id.switchview);
        switchView.setOn(isOpen);
    }

    private void addContainer3View() {
        // Container 3 is rebuilt after loadTeamInfo and after every successful setClassifyBbs, so
        // the manage row follows the flag.
        mContainer3.removeAllViews();
        addClassifyBBSView();
        addEditClassifyView();
        if (mContainer3.getChildCount() != 0) {
            mContainer3.getChildAt(mContainer3.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mContainer3.setVisibility(View.VISIBLE);
        } else {
            mContainer3.setVisibility(View.GONE);
        }
    }

    /**
     * Only role exactly 4 gets the on/off switch for post categories.
     */
    private void addClassifyBBSView() {
        int cfg_vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
        int role = getUsersInfoUtil().getMember().role;
        boolean isKF = role == 4;
        if (!isKF)
            return;
        LinearLayout itemView = createSwitchItemView("是否启用发贴分类", getUsersInfoUtil().getTeam().cfg_customtopic == 1, myClassifyBbsOnClickListener);
        mClassifyBBSLayout = itemView;
        mContainer3.addView(itemView);
    }

    /**
     * True only for a school team whose tid also passes FuncUtil.isB52_Read100_Grade.
     */
    private boolean isB52_Read100_Grade() {
        int tid = getUsersInfoUtil().getTeam().tid;
        return FuncUtil.isSchoolTeamOfCurrentTeam() && FuncUtil.isB52_Read100_Grade(tid);
    }

    private void addExitReadyClassView() {
        int role = getUsersInfoUtil().getMember().role;
        // Needs role above 2 as well as isB52_Read100_Grade. The row goes into container 1.
        boolean visible = isB52_Read100_Grade() && role > 2;
        if (!visible)
            return;
        LinearLayout itemView = createItemView("退出预备群", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm item of the PopStyleDialog calls clearClassMember; nothing runs if
                // the dialog is dismissed.
                PopStyleDialog dialog = new PopStyleDialog(getContext());
                dialog.addItemView("确定", v1 -> clearClassMember());
                dialog.setTipTitle("确定将本班学员从预备群清退吗？");
                dialog.show();
            }
        });
        mContainer1.addView(itemView);
    }

    /**
     * 将本班学员从预备群清退
     */
    private void clearClassMember() {
        // Posts the team id to b52/exitprep. onPreExecute shows a notice before the request, and
        // onPostExecute only toasts the outcome, so no local state changes.
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                return OAHttpTaskParam.get(MiniOAAPI.startRequest("b52/exitprep", params, NetDataBaseEntity.class));
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在清退...");
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if (param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), "清退成功");
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }


    /**
     * 设置班群的开放，或关闭
     */
    private void setTeamClose(int isOpen) {
        // Two modes chosen by isB52_Read100_Grade. Graduation sends only the team id to
        // b52/graduation. Otherwise the close flag and tid go to teams/setteamclose.
        popupWindow = UIHelper.ShowProssBarPop(this, titleTV, isB52_Read100_Grade() ? "正在加入..." : "正在保存...");
        int tid = getUsersInfoUtil().getTeam().tid;
        // what 1 means failure. On success outside graduation mode the cached isclosed is updated
        // and finish returns to the caller; in graduation mode the screen stays open.
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                closePop();
                if (msg.what == 1) {
                    UIHelper.ToastMessage(getContext(), isB52_Read100_Grade() ? "加入失败" : "保存失败");
                } else {
                    UIHelper.ToastMessage(getContext(), isB52_Read100_Grade() ? "加入成功" : "保存成功");
                    if (!isB52_Read100_Grade()) {
                        getUsersInfoUtil().getTeam().isclosed = isOpen;
                        finish();
                    }
                }
            }
        };
        // The worker thread builds the parameters and calls the endpoint. A null response is
        // reported as failure before any error field is read.
        Thread thread = new Thread(() -> {
            JSON rs = null;
            RequestParams params = new RequestParams();
            if (isB52_Read100_Grade()) {
                params.add("teamid", tid);
            } else {
                params.add("close", isOpen);
                params.add("tid", tid);
            }
            rs = MiniOAAPI.startRequest(isB52_Read100_Grade() ? "b52/graduation" : "teams/setteamclose", params);

            if (rs == null) {
                Message message = myHandler.obtainMessage();
                message.what = 1;
                message.obj = "网络错误";
                message.sendToTarget();
                return;
            }

            String error = rs.getString("error");
            // An empty or missing error counts as success: error "" gives what 0, any text gives
            // what 1.
            int what = StringUtils.IsNullOrEmpty(error) ? 0 : 1;

            Message message = myHandler.obtainMessage();
            message.what = what;
            message.obj = error;
            message.sendToTarget();
        });

        thread.start();
    }

    /**
     * Moves the category switch only. setClassifyBbs(int) sends the request.
     */
    private void setClassifyBBS(boolean isOpen) {
        SwitchView switchView = (SwitchView) mClassifyBBSLayout.findViewById(R.id.switchview);
        switchView.setOn(isOpen);
    }

    private void addEditClassifyView() {
        // Shown when post categories are on and role is 3 or above, so toggling the flag must
        // rebuild container 3 to add or remove this row.
        boolean visible = getUsersInfoUtil().getTeam().cfg_customtopic == 1 && getUsersInfoUtil().getMember().role >= 3;
        if (!visible)
            return;
        LinearLayout itemView = createItemView("管理发帖分类", OnEditClassifyBbsClickListener);
        mContainer3.addView(itemView);
    }

    private void addContainer4View() {
        // Same rebuild pattern for container 4, which holds only the quick reply row.
        mContainer4.removeAllViews();
        addSetQuickReplayView();
        if (mContainer4.getChildCount() != 0) {
            mContainer4.getChildAt(mContainer4.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
            mContainer4.setVisibility(View.VISIBLE);
        } else {
            mContainer4.setVisibility(View.GONE);
        }
    }

    private void addSetQuickReplayView() {
        // Needs cfg_vipteam equal to 4 and role 3 or above.
        int teamType = getUsersInfoUtil().getTeam().cfg_vipteam;
        boolean isKF = teamType == 4 && getUsersInfoUtil().getMember().role >= 3;
        if (!isKF)
            return;
        LinearLayout itemView = createItemView("管理快捷回复", OnSetQuickReplyClickListener);
        mContainer4.addView(itemView);
    }

    /**
     * Below role 3 the team name is shown unless cfg_overtteamnumber is 1, in which case the team
     * number is shown. From role 3 up the number is always shown.
     */
    private void setTeamName1Text() {
        String text = "";
        int role = getUsersInfoUtil().getMember().role;
        if (role < 3) {
            if (role > 2 || getUsersInfoUtil().getTeam().cfg_overtteamnumber != 1) {
                text = FuncUtil.getTeamTypeString(getContext()) + " 名： " + getUsersInfoUtil().getTeam().teamname;
            } else {
                text = FuncUtil.getTeamTypeString(getContext()) + " 号： " + getUsersInfoUtil().getTeam().teamnumber;
            }
        } else {
            text = FuncUtil.getTeamTypeString(getContext()) + " 号： " + getUsersInfoUtil().getTeam().teamnumber;
        }
        teamName_1.setText(text);
    }

    /**
     * Shows the progress popup, sends the flag from a worker thread, and lets the handler decide.
     * Success needs a non-null response with an empty error, and then writes the cache and the
     * database.
     */
    private void setOvertNumber(final int check) {
        popupWindow = UIHelper.ShowProssBarPop(this, titleTV, "正在处理...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                JSON rs = (JSON) msg.obj;
                if (rs != null) {
                    String error = rs.getString("error");
                    if (StringUtils.IsNullOrEmpty(error)) {
                        getUsersInfoUtil().getTeam().cfg_overtteamnumber = check;
                        DbHelper.updateTeamOvertNumber(TeamInfoActivity.this, check);
                        UIHelper.ToastMessage(TeamInfoActivity.this, "操作成功");
                        return;
                    }
                }
                // The cache still holds the old value on failure, so resetting the switch to it
                // undoes the user's toggle.
                setOvertNumber(getUsersInfoUtil().getTeam().cfg_overtteamnumber == 1);
                UIHelper.ToastMessage(TeamInfoActivity.this, "操作失败");
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                rs = MiniOAAPI.setOvertTeamnumber(getUsersInfoUtil().getTeam().tid, check);
                Message message = myHandler.obtainMessage();
                message.obj = rs;
                message.sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * cfg_vipteam 1 is folded into 0, so both show group_type_0. 5 and 6 share group_type_5, and
     * any unlisted value such as 7 falls to group_type_2.
     */
    private void setTeamType() {
        int cfg_vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
        if (cfg_vipteam == 1)
            cfg_vipteam = 0;
        int resourceId = R.string.group_type_5;
        switch (cfg_vipteam) {
            case 0:
                resourceId = R.string.group_type_0;
                break;
            case 2:
                resourceId = R.string.group_type_2;
                break;
            case 3:
                resourceId = R.string.group_type_3;
                break;
            case 4:
                resourceId = R.string.group_type_4;
                break;
            case 5:
            case 6:
                resourceId = R.string.group_type_5;
                break;
            default:
                resourceId = R.string.group_type_2;
        }
        String text = getResources().getString(resourceId);
        text = FuncUtil.getTeamTypeString(getContext()) + "应用模板：" + text;
        teamType.setText(text);
        // The static label drawn here may later be replaced by the server's template name.
        updateTemplateName();
    }

    private void updateTemplateName() {

        // Template id 0 keeps the static label and sends no request.
        final int templateid = getUsersInfoUtil().getTeam().templateid;
        if (templateid == 0)
            return;
        new OAHttpTaskPool() {
            // Held in the task object so that onPostExecute can read the name fetched in run.
            TeamTemplate rs;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", templateid);
                rs = MiniOAAPI.startRequest("teams/gettemplatebyid", params, TeamTemplate.class);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPostExecute(Object param) {
                OAHttpTaskParam taskParam = (OAHttpTaskParam) param;
                if (taskParam.isSuc()) {
                    // The label is replaced only when the request succeeds; otherwise the static
                    // text stays.
                    String text = FuncUtil.getTeamTypeString(getContext()) + "应用模板：" + rs.name;
                    teamType.setText(text);
                }
            }
        }.execPool();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Any non-OK result, such as a cancelled picker, is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Separate ifs rather than else-if, so each code is checked independently against the same
        // result.
        if (requestCode == REQUEST_CODE_SET_TEAM_LOGO) {
            // Only the first picked path is cropped; the picker is opened with maxCount 1.
            ArrayList<String> allPhotos = data.getStringArrayListExtra("path");
            if (allPhotos == null || allPhotos.size() == 0) {
                return;
            }
            startCropImage(allPhotos.get(0));
        }
        if (requestCode == REQUEST_CODE_SET_TEAM_VIP) {
            // Cached type, join check and config may all have changed, so the label, checkJoin and
            // all four containers are rebuilt from the cache.
            setTeamType();
            setVip = data.getBooleanExtra("setVipTeam", false);
            checkJoin = getUsersInfoUtil().getTeam().cfg_joincheck;
            addContainer1View();
            addContainer2View();
            addContainer3View();
            addContainer4View();
            // The date label is refreshed only when the set-type screen reports changeaddate.
            if (data.getBooleanExtra("changeaddate", false)) {
                setAddDate();
            }
        }

        if (requestCode == Constants.REQUESTCODE_FOR_CROP_IMAGE) {
            // The crop screen returns the cropped file path. A missing path stops before any
            // upload.
            logoPath = data.getStringExtra("image-path");
            if (logoPath == null) {
                return;
            }
            updateLogo();
        }

        if (requestCode == Constants.REQUESTCODE_FOR_ADMIN_MEMBER_LIST) {
            // mid defaults to 0 when the extra is missing, and only a positive id starts a
            // transfer.
            int mid = data.getIntExtra("mid", 0);
            if (mid > 0) {
                transferTeam(mid);
            }
        }
    }

    /**
     * Asks the crop screen for a scaled square crop (aspect 2 by 2). The result returns under
     * REQUESTCODE_FOR_CROP_IMAGE.
     */
    private void startCropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", path);
        // 缩放图像大小
        intent.putExtra("scale", true);
        // 裁剪比例
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_CROP_IMAGE);
    }

    public void OnEditLogo(View v) {
        // Gated on LoginUser.Role, while the rows are gated on getMember().role.
        if (getUsersInfoUtil().getLoginUser().Role != 4)
            return;
        OnChangeLogo(v);
    }

    /**
     * An empty bindtype leads to the password check; any other value leads to the two-step
     * warning.
     */
    public void OnDelTeam(View v) {
        if (StringUtils.IsNullOrEmpty(getUsersInfoUtil().getUserInfo().bindtype)) {
            showPSComfirmDialog();
        } else {
            showComfirmDialog();
        }
    }

    private void showPSComfirmDialog() {
        MultifunDialog po = MultifunDialog.getInstance(this);
        po.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {

            @Override
            public void OnComfirm(MultifunDialog dlg, String val1, String val2) {
                // Compares the typed text with the cached password. On a match the same dialog
                // gets a new listener that calls delTeam and shows the final warning; on a
                // mismatch only a toast appears.
                if (val1.equals(getUsersInfoUtil().getUserInfo().password)) {
                    po.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {

                        @Override
                        public void OnComfirm(MultifunDialog dlg, String val1, String val2) {
                            delTeam();
                            dlg.dismiss();
                        }
                    });
                    po.setComfirmBtnText("解散");
                    po.showWarngingDialog("确认解散", "这是一个非常严重的操作！也是只有创建人才有的特权！ 解散后该" + FuncUtil.getTeamTypeString(getContext()) + "不再存在，所有数据将被清空。");
                } else {
                    UIHelper.ToastMessage(TeamInfoActivity.this, "密码错误");
                }
            }
        });
        // The password mode is set after showTextDialog, on the dialog just shown.
        po.showTextDialog("密码验证", "", "输入您的登录密码");
        po.setPasswordModel();
    }

    private void showComfirmDialog() {
        MultifunDialog po = MultifunDialog.getInstance(this);
        po.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {

            @Override
            public void OnComfirm(MultifunDialog dlg, String val1, String val2) {
                // The first press only swaps the listener and shows a second warning. The dissolve
                // request starts on the second press.
                po.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {

                    @Override
                    public void OnComfirm(MultifunDialog dlg, String val1, String val2) {
                        delTeam();
                        dlg.dismiss();
                    }
                });
                po.setComfirmBtnText("解散");
                po.showWarngingDialog("再次确认");
            }
        });
        po.setComfirmBtnText("下一步");
        po.showWarngingDialog("确认解散", "这是一个非常严重的操作！也是只有创建人才有的特权！ 解散后该" + FuncUtil.getTeamTypeString(getContext()) + "不再存在，所有数据将被清空。");
    }

    /**
     * AlertDialog chain: 下一步 opens delTeamConfirm, whose 是 calls delTeam.
     */
    private void delTeamTip() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("这是一个非常严重的操作！\n也是只有创建人才有的特权！\n解散后该" + FuncUtil.getTeamTypeString(getContext()) + "不再存在，所有数据将被清空。");
        builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delTeamConfirm();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog.getButton returns the button only after the dialog is shown, so the styling
        // comes after show() and still checks for null.
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            btnNegative.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void delTeamConfirm() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定");
        // The question names the team from LoginUser.TeamName.
        builder.setMessage("确定解散" + FuncUtil.getTeamTypeString(getContext()) + "【" + getUsersInfoUtil().getLoginUser().TeamName + "】？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delTeam();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setBackgroundResource(R.drawable.alertdialog_negative_btn_bg);
            btnNegative.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    public void OnCopyNumber(View v) {
        int role = getUsersInfoUtil().getLoginUser().Role;
    }

    public void OnEditTeamName(View v) {
        // Only LoginUser.Role 4 may rename. The input is prefilled with the current name and
        // OnClickListenerEditTeamName receives the press.
        if (getUsersInfoUtil().getLoginUser().Role != 4) {
            return;
        }

        String title = "请输入" + FuncUtil.getTeamTypeString(getContext()) + "名称";
        StringUtils.inputText(this, title, "", getUsersInfoUtil().getLoginUser().TeamName, new OnClickListenerEditTeamName());
    }

    class OnClickListenerEditTeamName implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EditText input = (EditText) ((AlertDialog) dialog).findViewById(R.string.input_text_id);
            // Input is trimmed. An empty result shows a toast, and a name equal to the cached one
            // sends no request.
            createTeamName = input.getText().toString().trim();
            if (StringUtils.IsNullOrEmpty(createTeamName)) {
                Toast.makeText(TeamInfoActivity.this, FuncUtil.getTeamTypeString(getContext()) + "名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (createTeamName.equals(getUsersInfoUtil().getLoginUser().TeamName)) {
                return;
            }
            updateTeamName();
        }
    }

    /**
     * Convention shared by the rename, logo and dissolve handlers: what 0 is success, 1 is
     * failure, and obj is the text to show.
     */
    private void postMsg(Handler handler, int what, String obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    private void updateTeamName() {

        // A toast replaces the progress popup here, so closePop is not used.
        UIHelper.ToastMessage(TeamInfoActivity.this, "正在更新" + FuncUtil.getTeamTypeString(getContext()) + "名称...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                String obj = (String) msg.obj;
                UIHelper.ToastMessage(TeamInfoActivity.this, obj);
                if (what == 0) {
                    getUsersInfoUtil().getLoginUser().TeamName = createTeamName;
                    getUsersInfoUtil().getTeam().teamname = createTeamName;
                    setTeamName(createTeamName);
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                // Any exception from the call is swallowed, leaving rs null, which is reported as
                // failure.
                try {
                    rs = MiniOAAPI.Team_UpdateName(getUsersInfoUtil().getLoginUser().TeamID, createTeamName);
                } catch (Exception e) {
                }
                if (rs == null) {
                    postMsg(myHandler, 1, "更新失败");
                    return;
                }
                // A row count of 0 is treated as failure even when a response arrived.
                int row = rs.getInt("row");
                if (row == 0) {
                    postMsg(myHandler, 1, "更新失败");
                    return;
                }
                // On success updateName is set for finish, and the handler copies the new name
                // into the login user, the team and the name row.
                updateName = true;
                postMsg(myHandler, 0, "更新成功");
            }
        });
        thread.start();
    }

    private void updateLogo() {

        UIHelper.ToastMessage(TeamInfoActivity.this, "正在更新Logo...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                String obj = (String) msg.obj;
                UIHelper.ToastMessage(TeamInfoActivity.this, obj);
                if (what == 0) {
                    // The preview is read as a thumbnail from the local file and rotated by
                    // GroupUtil.getRotate, so no download is needed.
                    Bitmap bmp = ReadImageThumbnail.readImageThumbnail(logoPath, 350, 0);
                    int rotate = GroupUtil.getRotate(logoPath);
                    Bitmap retval = GroupUtil.rotateBitmap(bmp, rotate);
                    logo.setImageBitmap(retval);
                }
                // Runs on success and failure alike, after the thumbnail has been read.
                new File(logoPath).delete();
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                // Uploads the cropped file for LoginUser.TeamID. A null response or an empty
                // logourl counts as failure.
                rs = GroupUtil.updateTeamLogo(TeamInfoActivity.this, getUsersInfoUtil().getLoginUser().TeamID, logoPath, false);
                if (rs == null) {
                    postMsg(myHandler, 1, "更新失败");
                    return;
                }
                String logourl = rs.getString("logourl");

                if (StringUtils.IsNullOrEmpty(logourl)) {
                    postMsg(myHandler, 1, "更新失败");
                    return;
                }
                // Both caches receive the new URL on the worker thread, before the handler runs.
                getUsersInfoUtil().getLoginUser().TeamLogo = logourl;
                getUsersInfoUtil().getTeam().logo = logourl;
                updateLogo = true;
                postMsg(myHandler, 0, "更新成功");
            }
        });
        thread.start();
    }

    private void delTeam() {

        UIHelper.ToastMessage(TeamInfoActivity.this, "正在解散...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                String obj = (String) msg.obj;
                // Success sets delTeam and closes the screen, so finish returns quit true. Failure
                // only shows a toast.
                if (what == 0) {
                    delTeam = true;
                    TeamInfoActivity.this.finish();
                } else {
                    UIHelper.ToastMessage(TeamInfoActivity.this, obj);
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                // Sends the member id and team id. A null response or a non-empty error field is
                // reported as failure.
                rs = MiniOAAPI.DeleteTeam(getUsersInfoUtil().getLoginUser().MemberID, getUsersInfoUtil().getLoginUser().TeamID);
                if (rs == null) {
                    postMsg(myHandler, 1, "解散失败");
                    return;
                }
                String logourl = rs.getString("error");
                if (!StringUtils.IsNullOrEmpty(logourl)) {
                    postMsg(myHandler, 1, "解散失败");
                    return;
                }
                getUsersInfoUtil().getLoginUser().TeamLogo = logourl;
                updateLogo = true;
                postMsg(myHandler, 0, "解散【" + getUsersInfoUtil().getLoginUser().TeamName + "】成功");
            }
        });
        thread.start();
    }

    @Override
    public void finish() {
        // Every path through finish, including the default back-press handling, returns RESULT_OK
        // with all four flags, even when nothing changed.
        Intent i = new Intent();
        i.putExtra("updateteamname", updateName);
        i.putExtra("updateteamlogo", updateLogo);
        i.putExtra("quit", delTeam);
        i.putExtra("setVipTeam", setVip);
        setResult(RESULT_OK, i);
        super.finish();
    }

    public void OnShareTeamNumber(View v) {

        String teamName = getUsersInfoUtil().getTeam().teamname;
        // The share text is built from the cached team name and number, and ShareTool's popup is
        // anchored to the tapped view.
        String line1 = FuncUtil.getShareTeamNumberText(teamName, getUsersInfoUtil().getTeam().teamnumber);
        String title = "通知成员加入【" + teamName + "】...";
        new ShareTool(this, line1, title, v).showPop();
    }

    public void OnChangeLogo(View v) {
        // Single-photo picker with no preselected paths. The chain is picker, then crop screen,
        // then updateLogo.
        Intent intent = new Intent(this, PhotosWallActivity.class);
        intent.putExtra("addCustomGallery", false);
        intent.putExtra("maxCount", 1);
        intent.putStringArrayListExtra("picPathList", new ArrayList<String>());
        startActivityForResult(intent, REQUEST_CODE_SET_TEAM_LOGO);
    }

    public void OnChangeType(View v) {
        // The set-type screen's result triggers the full rebuild in onActivityResult.
        Intent intent = new Intent(this, SetTeamTypeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SET_TEAM_VIP);
    }

    public void OnSetVerify(View v) {
        startActivity(new Intent(this, SetTeamCheckActivity.class));
    }

    private void setJoinCheck(final int check) {

        // Same flow as setOvertNumber(int): progress popup, worker request, handler decision.
        popupWindow = UIHelper.ShowProssBarPop(this, titleTV, "正在处理...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                closePop();
                JSON rs = (JSON) msg.obj;
                if (rs != null) {
                    String error = rs.getString("error");
                    if (StringUtils.IsNullOrEmpty(error)) {
                        // On success checkJoin, the team cache and the database all take the new
                        // value.
                        checkJoin = check;
                        getUsersInfoUtil().getTeam().cfg_joincheck = checkJoin;
                        DbHelper.updateJoinCheck(TeamInfoActivity.this, check);
                        UIHelper.ToastMessage(TeamInfoActivity.this, "操作成功");
                        return;
                    }
                }
                // checkJoin is still the old value on failure, so the switch returns to where it
                // was.
                setJoinCheck(checkJoin == 1);
                UIHelper.ToastMessage(TeamInfoActivity.this, "操作失败");
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                rs = MiniOAAPI.setJoinCheck(getUsersInfoUtil().getTeam().tid, check);
                Message message = myHandler.obtainMessage();
                message.obj = rs;
                message.sendToTarget();
            }
        });
        thread.start();
    }

    private void closePop() {
        // Safe to call when no popup is showing; the field is nulled after dismissing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void setTeamSetViewVisible() {
        int teamType = getUsersInfoUtil().getTeam().cfg_vipteam;
        int role = getUsersInfoUtil().getMember().role;

        setClassifyBbsViewVisible();

    }

    private void setClassifyBbsViewVisible() {
        int role = getUsersInfoUtil().getMember().role;
        int cfg_customtopic = getUsersInfoUtil().getTeam().cfg_customtopic;
    }

    private boolean hasNotifyLayoutBoder() {
        int role = getUsersInfoUtil().getMember().role;
        boolean isKF = role == 4;
        boolean isKF_PRIER = role >= 3;
        // True exactly when container 3 gets a row. Role 4 always adds the switch, and role 3 or
        // more with cfg_customtopic 1 adds the manage row; role 3 with the flag at 0 gives false.
        boolean hasBoder = isKF || (getUsersInfoUtil().getTeam().cfg_customtopic == 1 && isKF_PRIER);

        return hasBoder;
    }

    private void loadTeamInfo() {
        // All four flags come from one response handled on the main thread.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    teamInfo = (JSON) msg.obj;
                    // A null response leaves the cache untouched and containers 2 to 4 unbuilt.
                    if (teamInfo == null)
                        return;
                    checkJoin = teamInfo.getInt("cfg_joincheck");
                    int cfg_overtteamnumber = teamInfo.getInt("cfg_overtteamnumber");
                    int cfg_customtopic = teamInfo.getInt("cfg_customtopic");
                    // Copied into the shared team object before rebuilding, because the
                    // addContainer methods read their conditions from it.
                    getUsersInfoUtil().getTeam().cfg_overtteamnumber = cfg_overtteamnumber;
                    getUsersInfoUtil().getTeam().cfg_joincheck = checkJoin;
                    getUsersInfoUtil().getTeam().cfg_customtopic = cfg_customtopic;

                    addContainer2View();
                    addContainer3View();
                    addContainer4View();

                    setTeamName1Text();
                }
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Looks the team up by its team number, sent as a string.
                JSON rs = MiniOAAPI.Team_GetInfo(String.valueOf(getUsersInfoUtil().getTeam().teamnumber));

                Message message = myHandler.obtainMessage();
                message.obj = rs;
                message.what = 1;
                message.sendToTarget();
            }
        });
        thread.start();
    }

    public void OnTransferTeam(View v) {
        // Only LoginUser.Role 4 may transfer. The chosen member id comes back through
        // onActivityResult.
        if (getUsersInfoUtil().getLoginUser().Role != 4)
            return;
        startActivityForResult(new Intent(this, AdminMemberListActivity.class),
                Constants.REQUESTCODE_FOR_ADMIN_MEMBER_LIST);
    }

    private void transferTeam(final int mid) {
        // Sends the team id, the current user's uid and the chosen mid.
        popupWindow = UIHelper.ShowProssBarPop(this, titleTV, "正在转让...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                closePop();
                JSON rs = (JSON) msg.obj;
                String error = "";
                if (rs != null) {
                    error = rs.getString("error");
                    if (StringUtils.IsNullOrEmpty(error)) {
                        UIHelper.ToastMessage(TeamInfoActivity.this, "转让成功");
                        // On success the current user becomes role 3 in the member cache, the
                        // login user and the database. The containers are then rebuilt, so rows
                        // that need role 4 disappear.
                        getUsersInfoUtil().getMember().role = 3;
                        getUsersInfoUtil().getLoginUser().Role = 3;
                        DbHelper.updateRole(TeamInfoActivity.this, 3);
                        addContainer1View();
                        addContainer2View();
                        addContainer3View();
                        addContainer4View();
                        return;
                    }
                }

                // The server's error text, if any, is appended after a colon.
                UIHelper.ToastMessage(TeamInfoActivity.this, "转让失败" + (StringUtils.IsNullOrEmpty(error) ? "" : ":" + error));
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;

                rs = MiniOAAPI.TransferTeamOwner(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getUserInfo().uid, mid);
                Message message = myHandler.obtainMessage();
                message.obj = rs;
                message.sendToTarget();
            }
        });
        thread.start();
    }

    private void setClassifyBbs(final int check) {
        // On success the flag is cached, stored through TeamInfoDbHelper and container 3 rebuilt.
        popupWindow = UIHelper.ShowProssBarPop(this, titleTV, "正在处理...");
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                closePop();
                JSON rs = (JSON) msg.obj;
                String error = "";
                if (rs != null) {
                    error = rs.getString("error");
                    if (StringUtils.IsNullOrEmpty(error)) {
                        getUsersInfoUtil().getTeam().cfg_customtopic = check;
                        TeamInfoDbHelper.updateCfgClassifyBBs(TeamInfoActivity.this, check);
                        addContainer3View();
                        UIHelper.ToastMessage(TeamInfoActivity.this, "操作成功");
                        return;
                    }
                } else {
                    error = "操作失败";
                }

                setClassifyBBS(getUsersInfoUtil().getTeam().cfg_customtopic == 1);
                UIHelper.ToastMessage(TeamInfoActivity.this, error);
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JSON rs = null;
                int tid = getUsersInfoUtil().getTeam().tid;
                rs = MiniOAAPI.SetCfgBBSClass(getUsersInfoUtil().getMember().mid, tid, check);
                Message message = myHandler.obtainMessage();
                message.obj = rs;
                message.sendToTarget();
            }
        });
        thread.start();
    }
}
