package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.SetLinkBBSDbHelper;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.appraise.MemberAppraiseCreateActivity;
import com.elranex.minioa.ui.todo.EditFmiCommentActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.JishiStatusPop;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen for daily posts. It keeps mDataList and the detail views in step and records every
 * changed sid so the caller can update its own list.
 */
public class WeiboDailyDetailActivity extends BaseActivity {
    protected Context mContext;

    private GraspAlertDialog mGraspAlertDialog;//弹框

    protected WeiboDailyDetailModel mModel;
    protected List<Statuses> mDataList;

    protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;

    private int topicid;//主题ID
    private String topicname;//主题名称

    protected int mFromPos;//当前位置
    protected boolean mRefresh;//刷新标识符

    private int permitImportant;//当前条目是否重要：0 不重要，1 重要

    /**
     * The IDs of items whose topic or category changed, handed back so the caller can refresh only
     * those.
     */
    protected ArrayList<Integer> returnChangeSIDs;//状态改变的 ID 存放

    /**
     * Maps sid to its importance state: 1 important, 0 not important.
     */
    private HashMap<Integer, Integer> returnBestIDS;//设置重要状态的 ID
    private HashMap<Integer, Integer> returnMergeIDS;//合并状态的 ID：1-合并，0-取消

    public class OnClickDetailDel implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new dialog is made on each click and stored in the field, so the later merge
            // callbacks use the most recent one.
            mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
            mGraspAlertDialog.showWaringDialog("确定删除？", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    delStatuses();
                }
            });
        }
    }

    /**
     * 编辑档案
     */
    private void editArchives() {
        Statuses temp = mDataList.get(mFromPos);

        Intent intent = new Intent(WeiboDailyDetailActivity.this,
                MemberAppraiseCreateActivity.class);

        PostTransmitModel postTM = new PostTransmitModel();
        postTM.isEdit = true;
        postTM.isUsePhotoBtn = true;
        postTM.isUseAtBtn = false;
        postTM.isUseTitleBtn = false;
        postTM.isUseMoreBtn = false;
        // Without a title the edit screen falls back to the default archive heading.
        postTM.titleTypeName = StringUtils.IsNullOrEmpty(temp.title) ? "简历档案" : temp.title;
        postTM.contentHintText = "简历档案内容";
        postTM.content = temp.content;
        postTM.setPicList(temp.images);
        intent.putExtra("PostTransmitModel", postTM);

        MemberAppraiseInfo mai = new MemberAppraiseInfo();
        mai.content = temp.content;
        mai.images = temp.images;
        mai.sid = temp.sid;
        mai.member = temp.member;
        mai.s_uid = temp.s_uid;
        mai.s_truename = temp.s_truename;
        intent.putExtra("MemberAppraiseInfo", mai);
        intent.putExtra("appraisetype", temp.type);
        startActivityForResult(intent, Constants.REQUEST_CODE_MODIFY_MEMBER_APPRAISE);
    }

    /**
     * 编辑记事
     */
    private void editTodoComment() {
        Statuses temp = mDataList.get(mFromPos);

        Intent intent = new Intent(WeiboDailyDetailActivity.this,
                EditFmiCommentActivity.class);
        PostTransmitModel postTM = new PostTransmitModel();
        postTM.isUsePhotoBtn = false;
        postTM.isUseAtBtn = false;
        postTM.isUseTitleBtn = false;
        postTM.isUseMoreBtn = false;
        postTM.titleTypeName = "四定记事";
        postTM.title = "四定记事";
        postTM.isEdit = true;
        postTM.isReply = true;
        // Replies here are capped at 1000 characters.
        postTM.maxLength = 1000;
        // The hint repeats the current content with a suffix appended.
        postTM.contentHintText = temp.content + "/记事";
        intent.putExtra("PostTransmitModel", postTM);

        FmiToDoComment entity = new FmiToDoComment();
        entity.content = temp.content;
        entity.setImages(temp.getImages());
        // The comment id takes the magnitude of sid, so a sid of -12 is sent as 12.
        entity.id = Math.abs(temp.sid);
        intent.putExtra("comment", entity);

        startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FMI_COMMENT);
    }

    /**
     * 回复状态
     *
     * @param status  当前状态
     * @param sid     当前状态 id
     * @param askType 大于 0 时作为 askwg 传入，为 0 时带上原内容和图片
     */
    private void replayStatus(Statuses status, int sid, int askType) {
        String content = "";
        List<String> images = new ArrayList<>();
        // With askType 0 the original content and images are carried into the reply. For any other
        // askType both stay empty and only askwg marks the request.
        if (askType == 0) {
            // parm wraps every value in single quotes, so quotes inside the content are escaped
            // first, turning it's into it\'s.
            content = status.content.replace("'", "\\'");
            images = status.getThumbnail_pics();
        }
        // At most nine thumbnails fit into thumbnail_pic to thumbnail_pic8. Empty slots become
        // empty strings, and images after the ninth are dropped. With three images, pic3 to pic8
        // are all ''.
        String parm = "{goActivity:'PostActivityComment'" +
                ",mid:'" + getMid() + "',tid:'" + getTid() + "', statusid:" + sid + ",content:'" + content + "',thumbnail_pic:'"
                + ((images.size() >= 1) ? images.get(0) : "")
                + "',thumbnail_pic1:'" + ((images.size() >= 2) ? images.get(1) : "")
                + "',thumbnail_pic2:'" + ((images.size() >= 3) ? images.get(2) : "")
                + "',thumbnail_pic3:'" + ((images.size() >= 4) ? images.get(3) : "")
                + "',thumbnail_pic4:'" + ((images.size() >= 5) ? images.get(4) : "")
                + "',thumbnail_pic5:'" + ((images.size() >= 6) ? images.get(5) : "")
                + "',thumbnail_pic6:'" + ((images.size() >= 7) ? images.get(6) : "")
                + "',thumbnail_pic7:'" + ((images.size() >= 8) ? images.get(7) : "")
                + "',thumbnail_pic8:'" + ((images.size() >= 9) ? images.get(8) : "")
                + "'," + " category:0 }";

        Intent intent = new Intent(WeiboDailyDetailActivity.this, PostActivity.class);
        intent.putExtra("parm", parm);
        // askwg is only sent when askType is positive, so a zero or negative value leaves the
        // extra absent.
        if (askType > 0) {
            intent.putExtra("askwg", askType);
        }
        intent.putExtra("parentcategory", status.category);
        intent.putExtra("parenttopicid", status.topicid);

        // 分类为 4 且成员具有视频权限时才允许发视频
        boolean postvideo = status.category == 4 && getUsersInfoUtil().getMember().postvideo == 1;
        intent.putExtra("postvideo", postvideo);

        startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
    }

    /**
     * 回复档案
     */
    private void replayArchives() {
        Statuses temp = mDataList.get(mFromPos);

        Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);

        PostTransmitModel ptm = new PostTransmitModel();
        ptm.isUsePhotoBtn = true;
        ptm.isUseAtBtn = false;
        ptm.isUseTitleBtn = false;
        ptm.isUseMoreBtn = false;
        ptm.title = "发表留言";
        ptm.contentHintText = "留言内容";
        ptm.isReply = true;
        ptm.parentId = temp.sid;
        ptm.content = temp.content;
        ptm.setPicList(temp.images);
        intent.putExtra("PostTransmitModel", ptm);

        MemberAppraiseInfo mai = new MemberAppraiseInfo();
        mai.content = temp.content;
        mai.images = temp.images;
        mai.sid = temp.sid;
        mai.member = temp.member;
        intent.putExtra("MemberAppraiseInfo", mai);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
    }

    /**
     * 显示几定设置列表
     */
    private void showPopJishi() {
        final Statuses data = mDataList.get(mFromPos);
        JishiStatusPop jsp = new JishiStatusPop(this);
        // The pop menu is laid out in two columns.
        jsp.setMaxMenuColNum(2);
        // The topic that is already set is shown as checked.
        jsp.setCheckTopicId(data.topicid);
        jsp.setOnTopicIdChangedListener(new JishiStatusPop.OnTopicIdChangedListener() {
            @Override
            public void OnChange(int topicId, String topicName) {
                // The position is taken when the topic changes, not when the pop is opened.
                setJishiTopic(topicId, topicName, mFromPos);
            }
        });
        jsp.addMenu("复制", R.drawable.jishi_copy, new View.OnClickListener() {//复制
            @Override
            public void onClick(View v) {
                FuncUtil.copyStatuses2Clipboard(WeiboDailyDetailActivity.this, data);
            }
        });
        jsp.addMenu("删除", R.drawable.jishi_del, new OnClickDetailDel());//删除
        jsp.show();
    }

    /**
     * 几定设置
     */
    private void setJishiTopic(final int topicid, final String topicname, final int pos) {
        Statuses data = mDataList.get(pos);
        final int sid = data.sid;
        final int category = data.category;

        new OAHttpTask<Object, OAHttpTaskParam>() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                // The server gets the magnitude of sid, the same as the comment editor does, so a
                // negative sid such as -7 is sent as 7.
                params.add("sid", Math.abs(sid));
                params.add("topicid", topicid);
                params.add("category", category);

                NetDataBaseEntity dataBaseEntity =
                        MiniOAAPI.startRequest("person/setnotetopic", params, NetDataBaseEntity.class);
                if (dataBaseEntity == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                } else if (!dataBaseEntity.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(dataBaseEntity.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam result = (OAHttpTaskParam) o;
                if (result.state == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
                } else {
                    UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
                    // The list is only updated after the server confirms, so a failed save leaves
                    // the old topic in place.
                    mDataList.get(pos).topicid = topicid;
                    mDataList.get(pos).topicname = (topicid == 0) ? "" : topicname;//topicid 为 0 时清空主题名称
                    // The title shows the topic name, so it is rebuilt after the change.
                    setTitle();

                    int sid = mDataList.get(pos).sid;
                    // returnChangeSIDs holds each sid at most once, however often the item
                    // changes.
                    if (!returnChangeSIDs.contains(sid)) {
                        returnChangeSIDs.add(sid);
                    }
                }
            }
        }.exec();
    }

    /**
     * 设置重要
     */
    private JSON editDetailImport(final int importType) {
        // The position and sid are captured now, so the callback updates the item that was current
        // when the request started, even if the user has since moved on.
        final int pos = mFromPos;
        final int sid = mDataList.get(pos).getSid();

        mModel.setWeiboBestState(importType, sid, new OnOAHttpTaskListener() {
            @Override
            public void OnError(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                mDataList.get(pos).setIsbest(importType);

                String msg = "";
                switch (importType) {
                    case 0:
                        msg = "取消成功";
                        break;
                    case 1:
                        msg = "设置重要成功";
                        break;
                }
                // A later toggle of the same sid overwrites the earlier one, so only the final
                // state per sid is returned.
                returnBestIDS.put(sid, importType);
                // The view and permitImportant only follow the result while that item is still the
                // one on screen. The data list and returnBestIDS are updated either way.
                if (sid == mDataList.get(mFromPos).getSid()) {
                    permitImportant = importType;
                    // getIndex maps a data position to its index in the view list; the two lists
                    // are not indexed alike.
                    mWeiboDailyDetailViewList.get(getIndex(pos)).updateData(mDataList.get(pos));
                    setMoreLayoutVisible();
                }
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
            }
        });
        // This always returns null; callers get the outcome only through the listener.
        return null;
    }

    /**  合并 ------------------------------------------------------------------ */

    private void mergeLinkData(int sid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("flag", "1");
        NetRequest.startRequest("statuses/setmerge", map, new ResponseCallBack() {
            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog("正在合并...");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "设置合并 result = " + result);
                // The success callback reads mFromPos at the time it runs, not the sid passed in,
                // so the item shown then is the one marked as merged.
                WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

                view.setMergeFlag(1);
                mDataList.get(mFromPos).mergeStatus = 1;

                returnMergeIDS.put(mDataList.get(mFromPos).sid, 1);
                // The local relation table is updated as well, so the cached link state agrees
                // with the server flag.
                SetLinkBBSDbHelper.updateRelationstatus(WeiboDailyDetailActivity.this, mDataList.get(mFromPos).sid, 1);
                // Cached link and merge data is cleared before getBBSInfo reloads it, so stale
                // entries are not shown.
                view.clearLinkAndMergeData();
                getBBSInfo();
                // mRefresh tells the caller that its list needs reloading.
                mRefresh = true;
                mGraspAlertDialog.showSuccessDialog("合并成功");
            }

            @Override
            public void onError(NetError error) {
                Log.i("HMY", "合并 error = " + error.message);
                ToastUtils.showMessage(mContext, "合并失败");
                mGraspAlertDialog.showErrorDialog("合并失败", error.message);
            }
        });
    }

    private void cancelMergeData(int sid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("flag", "0");
        NetRequest.startRequest("statuses/setmerge", map, new ResponseCallBack() {
            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog("正在取消...");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "取消合并 result = " + result);

                WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
                view.setMergeFlag(0);
                mDataList.get(mFromPos).mergeStatus = 0;
                returnMergeIDS.put(mDataList.get(mFromPos).sid, 0);
                view.clearLinkAndMergeData();
                getBBSInfo();
                mRefresh = true;
                // The local relation status is reset to 0, mirroring the merge path.
                SetLinkBBSDbHelper.updateRelationstatus(WeiboDailyDetailActivity.this, mDataList.get(mFromPos).sid, 0);
                mGraspAlertDialog.showSuccessDialog("取消成功");
            }

            @Override
            public void onError(NetError error) {
                mGraspAlertDialog.showErrorDialog("取消失败", error.message);
            }
        });
    }

    /**
     * 设置生活
     */
    private void setLifeToNote() {
        Statuses temp = mDataList.get(mFromPos);
        mModel.switchNoteLife(temp.sid, 10, null, 0, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
            }

            @Override
            public void OnError(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
                // Category 10 matches the value passed to switchNoteLife, so the local copy shows
                // the saved state without a reload.
                mDataList.get(mFromPos).category = 10;
                mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
                // The user state display depends on category, so it is refreshed after the change.
                setUserState();

                int sid = mDataList.get(mFromPos).getSid();
                // Each sid is recorded once, so the caller refreshes every changed item a single
                // time.
                if (!returnChangeSIDs.contains(sid)) {
                    returnChangeSIDs.add(sid);
                }
            }
        });
    }

}
