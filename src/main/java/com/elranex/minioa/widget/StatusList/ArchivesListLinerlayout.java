/*
 * Shows a member's archive records on top of BaseListlinerlayout's generic request. A tap opens
 * the record alone in the daily detail screen, titled with the member's true name. A long press
 * only records the position. showPopDialog offers modify and delete, but only on the user's own
 * records. Delete asks for confirmation, calls appraise/del, and on success removes the same index
 * from mMemberAppraiseInfoList and from the status list. Both lists therefore have to stay in the
 * same order and length.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.appraise.MemberAppraiseCreateActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案列表界面
 */
public class ArchivesListLinerlayout extends BaseListlinerlayout {
    /**
     * Request codes for the appraise create and edit screens, so results can be told apart. The
     * shown code starts only the edit screen, with the modify code.
     */
    public static final int REQUEST_CODE_CREAT_MEMBER_APPRAISE = 1;
    public static final int REQUEST_CODE_MODIFY_MEMBER_APPRAISE = 2;
    /**
     * Appraise records that sit beside the status rows. Modify and delete look up both lists with
     * the same position, so an index here must name the same record as in getStatusesList.
     */
    protected List<MemberAppraiseInfo> mMemberAppraiseInfoList = new ArrayList<>();
    private PopStyleDialog mPopStyleDialog;
    private GraspAlertDialog mDeleteDialog;
    private String mTrueName = "";
    /**
     * The data index of the last tapped or long-pressed row, with headers already subtracted.
     */
    public int mThisPosition = 0;
    /**
     * Starts as an empty Member, so getTargetMember returns an object even before setTargetMember
     * is called.
     */
    private Member mTargetMember = new Member();

    public ArchivesListLinerlayout(Context context, String apiName, RequestParams requestParams,int type) {
        super(context, apiName, requestParams, type);
    }

    public void setTrueName(String trueName) {
        mTrueName = trueName;
    }

    public Member getTargetMember() {
        return mTargetMember;
    }

    public void setTargetMember(Member targetMember) {
        mTargetMember = targetMember;
    }

    protected void onClickItem(AdapterView<?> a, View v, int position, long id) {
        // Taps on header views give a negative index and are ignored.
        int pos = position - getHeaderViewsCount();
        if (pos < 0) {
            return;
        }
        mThisPosition = pos;
        showWeiboDetail(pos);
    }

    protected void showPopDialog(int position) {
        // The menu is built only when the row's member uid is the current user's. For anyone else
        // the method returns without a dialog.
        if (!FuncUtil.isMySelfByUid(getStatusesList().get(position).member.uid)) {
            return;
        }
        mPopStyleDialog = new PopStyleDialog(context);
        mPopStyleDialog.addItemView("修改", new OnClickModifyAppraiseListener(position));
        mPopStyleDialog.addHighlightItemView("删除", new OnClickDelateAppraiseListener(position));
        mPopStyleDialog.show();
    }

    protected boolean onLongClickItem(AdapterView<?> a, View v, int position, long id) {
        int pos = position - getHeaderViewsCount();
        if (pos < 0) {
            return false;
        }
        mThisPosition = pos;
        // Consumes the long press and records the position, but shows no menu itself.
        return true;
    }

    private void showDeleteAppraiseDialog(final int position) {
        mDeleteDialog = new GraspAlertDialog(context);
        // The delete request is sent only when the confirm button is pressed. Cancel does nothing.
        mDeleteDialog.showWaringDialog("", "是否删除该？", "确定", "取消", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                delateAppraise(position);
            }
        });
    }

    private void delateAppraise(final int position) {
        RequestParams params = new RequestParams();
        // The record id comes from the appraise list and the team id from the current team.
        params.add("sid", mMemberAppraiseInfoList.get(position).sid);
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        NetRequest.startRequest("appraise/del", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                // The appraise entry is removed first, then removeItemAndRefresh removes the same
                // index from the status list and notifies the adapter. This keeps the two lists
                // aligned.
                mMemberAppraiseInfoList.remove(position);
                removeItemAndRefresh(position);
                mDeleteDialog.showSuccessDialog("删除成功");
            }

            @Override
            public void onLoading() {
                mDeleteDialog.showProgressDialog();

            }

            @Override
            public void onError(NetError error) {
                // On failure the dialog shows a generic error, and a toast shows the server's
                // message.
                mDeleteDialog.showErrorDialog("提示", "删除失败");
                ToastUtils.showMessage(context, error.message);
            }
        });
    }


    public void showWeiboDetail(int position) {
        // The position is already a data index. Only this one item is passed, with pos 0, so the
        // detail screen cannot page to its neighbours.
        Statuses item = listViewAdapter.statuseslist.get(position);
        StatusesList sList = new StatusesList();
        sList.add(item);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", sList);
        bundle.putInt("pos", 0);

        //打开详细
        Intent intent = new Intent(this.context, WeiboDailyDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("title", mTrueName + "的档案");
        ((Activity) this.context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
    }

    @Override
    protected List<JSON> getStatusesJson(JSON json) {
        // A null reply gives null. A count of 0 gives an empty list without reading statuses.
        // Otherwise the statuses array is returned.
        if (json == null) {
            return null;
        }
        int count = json.getInt("count");
        if (count == 0) {
            return new ArrayList<JSON>();
        }
        return json.getList("statuses");
    }

    @Override
    protected void editBBS() {
        // Unlike the topic list this loop does not break, so every matching row is refetched;
        // a row is replaced only when getAppraise returns data.
        int editsize = editList.size();
        for (int i = 0; i < editsize; ++i) {
            int size = listViewAdapter.statuseslist.size();
            for (int j = 0; j < size; ++j) {
                int sid = editList.get(i);
                if (sid == listViewAdapter.statuseslist.get(j).sid) {
                    JSON json = MiniOAAPI.getAppraise(sid);
                    if (json != null) {
                        setEditedOnUiThread(new Statuses(json));
                    }
                }
            }
        }
    }

    @Override
    public void setCustomListViewAdapter() {
        // Replaces the inherited adapter with the subclass below, starting from an empty list.
        listViewAdapter = new ListViewAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }

    public class ListViewAdapter extends StatusListLinerlayout.ListViewAdapter {
        @Override
        protected void loadAvatarImage(final int position, StatusListLinerlayout.StatusesItemViewCollection iviews) {
            // When weak handling is on and the row's isbest is 2, both the avatar and the VIP logo
            // are hidden and nothing else is set.
            if (handleWeak && statuseslist.get(position).isbest == 2) {
                iviews.userAvatar.setVisibility(View.INVISIBLE);
                iviews.viplogo.setVisibility(View.INVISIBLE);
                return;
            }
            boolean isSelf = false;
            if (getUsersInfoUtil().getUserInfo().uid == statuseslist.get(position).member.uid) {
                isSelf = true;

            }
            // The avatar is loaded and made clickable on every row, but it is visible only on the
            // current user's own rows.
            iviews.userAvatar.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
            imageLoader.displayImage(statuseslist.get(position).member.avatar,
                    iviews.userAvatar, optionsAvastar, loadAvatarListener);
            iviews.userAvatar.setTag(statuseslist.get(position).member.mid);
            iviews.userAvatar.setOnClickListener(new avatarOnClickListener(position));

            int gjpusertype = statuseslist.get(position).member.gjpusertype;
            // The VIP logo needs a VIP member, handleVipUser, and the user's own row. Otherwise it
            // is GONE, which also frees its space.
            boolean isshowlogo = FuncUtil.isVip(statuseslist.get(position).member) && handleVipUser && isSelf;
            iviews.viplogo.setVisibility( isshowlogo ? View.VISIBLE : View.GONE );
        }
    }

    private class OnClickModifyAppraiseListener implements View.OnClickListener {
        int position;

        public OnClickModifyAppraiseListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Opens the appraise editor in edit mode with only the photo button enabled. It is
            // prefilled with the content and images of the record at the captured position, and
            // that record is passed too. The result returns under
            // REQUEST_CODE_MODIFY_MEMBER_APPRAISE.
            Intent intent = new Intent(context, MemberAppraiseCreateActivity.class);
            PostTransmitModel postTransmitModel = new PostTransmitModel();
            postTransmitModel.isEdit = true;
            postTransmitModel.isUsePhotoBtn = true;
            postTransmitModel.isUseAtBtn = false;
            postTransmitModel.isUseTitleBtn = false;
            postTransmitModel.isUseMoreBtn = false;
            postTransmitModel.titleTypeName = "简历档案";
            postTransmitModel.contentHintText = "简历档案内容";
            postTransmitModel.content = mMemberAppraiseInfoList.get(position).content;
            postTransmitModel.setPicList(mMemberAppraiseInfoList.get(position).images);
            intent.putExtra("PostTransmitModel", postTransmitModel);
            intent.putExtra("MemberAppraiseInfo", mMemberAppraiseInfoList.get(position));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MODIFY_MEMBER_APPRAISE);
        }
    }

    private class OnClickDelateAppraiseListener implements View.OnClickListener {
        int position;

        public OnClickDelateAppraiseListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only opens the confirmation dialog. The delete request waits for confirmation.
            showDeleteAppraiseDialog(position);
        }
    }

}
