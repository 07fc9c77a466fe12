/*
 * Sends the text and images of the inherited post screen as one b52/post request. Small getters
 * derive each field from the transmit model and the edited item. The request runs in a pool task
 * with a progress message. On success the draft is deleted, the returned item is handed back in
 * the result intent and the screen closes. On failure only the server's error is toasted, and the
 * input stays on screen.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.FuncUtil;

/**
 * 班级圈（一书一改变）发帖、留言与编辑，也用于作业库的添加和编辑。
 * The "PostTransmitModel" extra decides the mode: isReply posts a comment under parentId (and
 * commentId when answering a comment), isEdit updates the "item" extra, otherwise a new post of
 * model.category is created. A category above 0 is a homework of the current team template. The
 * saved post goes back as "item".
 */
public class B52GroupPostActivity extends PostBaseActivity {

    private B52GroupItem mItem;

    @Override
    protected void initData() {
        super.initData();
        // Read after super.initData(), so postTransmitModel is already set. New posts and replies
        // carry no item, which keeps isEdit() false even if the model's edit flag is set.
        mItem = (B52GroupItem) getIntent().getSerializableExtra("item");
    }

    private boolean isEdit() {
        return postTransmitModel.isEdit && mItem != null;
    }

    private int getId() {
        return isEdit() ? mItem.id : 0;
    }

    /**
     * Reply wins over edit: with isReply and parentId 12, pid is 12 whatever mItem holds.
     * Otherwise an edit keeps the item's pid and a new post sends 0.
     */
    private int getPid() {
        if (postTransmitModel.isReply) {
            return postTransmitModel.parentId;
        }
        return isEdit() ? mItem.pid : 0;
    }

    private int getCommentId() {
        if (postTransmitModel.isReply) {
            return postTransmitModel.commentId;
        }
        return isEdit() ? mItem.commentid : 0;
    }

    private int getCategory() {
        // A comment belongs to its post and has no category of its own.
        if (postTransmitModel.isReply) {
            return 0;
        }
        return isEdit() ? mItem.category : postTransmitModel.category;
    }

    @Override
    protected void onSave() {
        // Content and images are read once, before the task starts; run() and the request use only
        // these captured values.
        final String content = getContentStr();
        final String images = getImagesStrs();
        new OAHttpTaskPool() {
            // Set in run() and read in onPostExecute, which is how the saved item reaches the
            // result intent.
            B52GroupItem item;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", getId());
                params.add("pid", getPid());
                params.add("commentid", getCommentId());
                params.add("category", getCategory());
                params.add("content", content);
                params.add("images", images);
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                // Homework is listed per team template, so a new one is filed under the current
                // template.
                if (getCategory() > 0) {
                    params.add("teamtemplateid", FuncUtil.getCurrentTeamTemplateInB52());
                }
                item = MiniOAAPI.startRequest("b52/post", params, B52GroupItem.class);
                return OAHttpTaskParam.get(item);
            }

            @Override
            protected void onPreExecute() {
                showProgressMsg("正在保存...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                hideProgressView();
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }
                UIHelper.ToastMessage(getContext(), "保存成功");
                delDraft();
                Intent intent = new Intent();
                intent.putExtra("item", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.execPool();
    }
}
