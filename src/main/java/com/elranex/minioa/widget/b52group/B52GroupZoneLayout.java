/*
 * Profile view of one user's posts built on the group list. A zooming pull header shows the user's
 * avatar and a follow button. loadInfo shows mAvaUrl and, for users other than the logged-in one,
 * fetches the follow state from "b52/getattention". setAttention toggles the follow state through
 * "b52/attentionuser" and broadcasts the change so list layouts update their rows. mUid must be
 * set before either call.
 */
package com.elranex.minioa.widget.b52group;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import org.greenrobot.eventbus.EventBus;

public class B52GroupZoneLayout extends B52GroupListLayout {

    private String mAvaUrl;

    public void setAvaUrl(String avaUrl) {
        this.mAvaUrl = avaUrl;
    }

    private CircleImageView mUserAvaView;
    private TextView mUserAttentionView;

    /**
     * 0 means not followed; the value is also sent as the "remove" parameter when toggling.
     */
    private int mAttentionState = 0;//是否已经关注了这个人

    public B52GroupZoneLayout(Context context) {
        super(context);
        // Set after the base constructor, so the rows here never get an avatar click listener.
        isAvaClick = false;
    }

    @Override
    protected void iniListView() {
        super.iniListView();
        // Single-direction pull with a zooming header image replaces the standard refresh header.
        mListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE,
                CustomListView.PULL_TYPE_ZOOM);
        mListView.setPullZoomImage(R.drawable.show4);

        //添加图片上说明
        View v = View.inflate(getContext(), R.layout.view_b52groupzonebanner_content, null);

        mUserAvaView = (CircleImageView) FuncUtil.findView(v, R.id.iv_head);
        mUserAttentionView = (TextView) FuncUtil.findView(v, R.id.att);
        // The header view is built once per iniListView call, and its follow button toggles the
        // state for mUid.
        mUserAttentionView.setOnClickListener(v1 -> setAttention()
        );

        mListView.addPullZoomHeaderAttachView(v);
    }


    public void loadInfo() {


        imageLoader.displayImage(mAvaUrl, mUserAvaView, optionsAvastar);
        // On the user's own profile the follow button is hidden but still takes up its space.
        if (mUid == UIHelper.getUsersInfoUtil().getUserInfo().uid) {
            mUserAttentionView.setVisibility(View.INVISIBLE);
        } else {
            new OAHttpTaskPool() {

                @Override
                  public OAHttpTaskParam run() {
                    RequestParams param = new RequestParams();
                    param.add("uid", mUid);
                    JSON json = MiniOAAPI.startRequest("b52/getattention",
                            param);

                    OAHttpTaskParam TaskParam = OAHttpTaskParam.get(json);
                    if (TaskParam.isSuc()) {
                        // The state is written in run and read in onPostExecute; on failure the
                        // label shows the previous state, which is "+ 关注" before any successful
                        // fetch.
                        mAttentionState = json.getInt("attentioned");
                    }
                    return TaskParam;

                }

                @Override
                protected void onPostExecute(Object ret) {
                    mUserAttentionView.setText(mAttentionState == 0 ? "+ 关注"
                            : "已关注");
                }

            }.execPool();
        }
    }

    public void setAttention() {
        new OAHttpTaskPool() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("uid", mUid);
                // Sends the current state, so 0 asks to follow and 1 asks to remove the follow.
                param.add("remove", mAttentionState);

                NetDataBaseEntity entity = MiniOAAPI
                        .startRequest("b52/attentionuser", param,
                                NetDataBaseEntity.class);

                return OAHttpTaskParam.get(entity);

            }

            @Override
            protected void onPostExecute(Object ret) {
                OAHttpTaskParam param = (OAHttpTaskParam) ret;

                if (param.isSuc()) {
                    UIHelper.ToastMessage(getContext(),
                            mAttentionState == 0 ? "关注成功" : "取消成功");
                    // The state is flipped only after the server reports success; a failed call
                    // leaves the state and the label as they were.
                    mAttentionState = mAttentionState == 0 ? 1 : 0;

                    mUserAttentionView.setText(mAttentionState == 0 ? "+ 关注"
                            : "已关注");

                    // Every registered B52GroupListLayout, this one included, handles this message
                    // by reloading or by flipping attentioned on that user's rows.
                    EventBus.getDefault().post(
                            new BusMessage(
                                    "B52GroupListLayout_attention_change",
                                    Integer.valueOf(mUid)));
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }

        }.execPool();
    }

    @Override
    protected boolean isShowAva() {
        return false;
    }

    @Override
    protected boolean isShowName() {
        return false;
    }
}
