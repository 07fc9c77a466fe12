/*
 * Shows one post and its replies. The post arrives serialized in the "bbs" extra or is fetched by
 * the "id" extra from fmichariot/get. Either way, updateView builds the title, buttons and a
 * LifeTankAnswerLayout for the replies. The title-bar menu offers edit and delete. Edit results
 * replace the post in place, and deleting calls fmichariot/del and closes the screen. finish
 * always returns RESULT_OK with "del" and "edit" flags so the calling list can refresh.
 */
package com.elranex.minioa.ui.lifetank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.model.LifeTankPostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.lifetank.LifeTankAnswerLayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

public class LifeTankbbsDetailActivity extends AddBaseActivity {

    private TextView mTitleContentTV, mAddBtnTip;
    private LinearLayout mFlowView;

    private View mLoadingView;

    private LifeTankAnswerLayout mLifeTankAnswerLayout;

    private LifeTankbbs mLifeTankbbs;

    /**
     * isChange is set after a successful edit and isDel after a successful delete; finish reports
     * both.
     */
    private boolean isChange = false;
    private boolean isDel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iniData runs after super.onCreate, and updateView uses the views looked up in iniView,
        // so those must be set by then.
        iniData();
    }

    @Override
    protected void iniView() {
        mAddBtn = findView(R.id.add_new_style);
        mAddBtnTip = findView(R.id.add_weibo_tip);
        mFlowView = findView(R.id.flowLayout);
        mLoadingView = findView(R.id.pb_loading);
        // Hidden by default; it is shown only while loadBBS is waiting on the server.
        mLoadingView.setVisibility(View.GONE);
        mTitleContentTV = findView(R.id.title);
        mTitleContentTV.getPaint().setFakeBoldText(true);
        ImageView mMoreBtn = getTitleBar().getRightBtn();
        mMoreBtn.setImageResource(R.drawable.more);
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
        setTitleText("");

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeTankPostTransmitModel mLifeTankPostModel = new LifeTankPostTransmitModel();
                // Reply mode: category-2 posts send -2 and all others send -1, with the parent
                // post attached. The result comes back under REQUEST_CODE_LIFETANK and goes to the
                // answer layout.
                mLifeTankPostModel.category = mLifeTankbbs.category == 2 ? -2 : -1;
                mLifeTankPostModel.mLifeTankbbs = mLifeTankbbs;
                Intent intent = new Intent(LifeTankbbsDetailActivity.this, LifeTankPostActivity.class);
                intent.putExtra("postmodel", mLifeTankPostModel);
                startActivityForResult(intent, Constants.REQUEST_CODE_LIFETANK);
            }
        });
    }

    private void showMorePop(View v) {
        final List<String> mList = new ArrayList<String>();

        // The first item, which leads to editBbs, is offered only when the current user wrote the
        // post. The item that leads to confirmDel is always present.
        if (mLifeTankbbs.userid == getUsersInfoUtil().getUserInfo().uid)
            mList.add("编辑");
        mList.add("删除");

        final WGPopMenu menu = new WGPopMenu(mContext, 1, 1,false);
        menu.setResource(mList);
        int padding = DensityUtil.dip2px(mContext, 5);

        menu.setPadding(padding, 0, padding, 0);//要设置padding
        menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                menu.dismiss();
                // Dispatches by the label at the clicked position.
                if (mList.get(position) == "编辑")
                    editBbs();
                else if (mList.get(position) == "删除")
                    confirmDel();
            }
        });
        menu.show(v);
    }

    private void editBbs() {
        LifeTankPostTransmitModel mLifeTankPostModel = new LifeTankPostTransmitModel();
        mLifeTankPostModel.category = mLifeTankbbs.category;
        mLifeTankPostModel.mLifeTankbbs = mLifeTankbbs;
        mLifeTankPostModel.isEdit = true;
        Intent intent = new Intent(this, LifeTankPostActivity.class);
        intent.putExtra("postmodel", mLifeTankPostModel);
        // Uses its own request code so onActivityResult can tell an edit apart from a reply.
        startActivityForResult(intent, Constants.REQUEST_CODE_LIFETANK_EDITBBS);
    }

    private void confirmDel() {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delBbs();
            }
        });

        String tip;
        // Picks the confirmation text by category: 2, 3, or any other value.
        if (mLifeTankbbs.category == 2)
            tip = "确定删除本条推荐？";
        else if (mLifeTankbbs.category == 3)
            tip = "确定删除本条资料？";
        else tip = "确定删除本条案例？";
        dialog.setTipTitle(tip);
        dialog.show();
    }

    private void delBbs() {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", mLifeTankbbs.id);
                NetDataBaseEntity netResult = MiniOAAPI.startRequest("fmichariot/del", params,
                        NetDataBaseEntity.class);
                return OAHttpTaskParam.get(netResult);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(LifeTankbbsDetailActivity.this, "正在删除...", 1000);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam taskRs = (OAHttpTaskParam) result;
                // On success, isDel is set before finish so the result carries del=true. On
                // failure, the server error is shown and the screen stays open.
                if (taskRs.isSuc()) {
                    isDel = true;
                    finish();
                } else
                    UIHelper.ToastMessage(LifeTankbbsDetailActivity.this, taskRs.error);
            }
        }.execPool();
    }

    private String getTitleString() {
        String title = "";
        // Only categories 3 and 2 get a title; any other category leaves the title empty.
        if (mLifeTankbbs.category == 3)
            title = "资料详情";
        else if (mLifeTankbbs.category == 2)
            title = "推荐详情";
        return title;
    }

    private int getAddBtnVisible() {
        int visible = View.GONE;
        // Only category-2 posts show the reply button; every other category hides it.
        if (mLifeTankbbs.category == 3)
            visible = View.GONE;
        else if (mLifeTankbbs.category == 2)
            visible = View.VISIBLE;
        return visible;
    }

    private void updateView() {
        setTitleText(getTitleString());
        mAddBtnTip.setText("回复");
        mAddBtn.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(getAddBtnVisible());

        // The more button is shown to the post's owner or to a user whose admin value is 1. For
        // example, a non-owner with admin 0 gets GONE.
        int visible = mLifeTankbbs.userid != getUsersInfoUtil().getUserInfo().uid
                && UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember.admin != 1
                ? View.GONE : View.VISIBLE;
        getTitleBar().getRightBtn().setVisibility(visible);

        // The answer layout exists only after updateView, which runs once per screen: either
        // straight from iniData or after loadBBS succeeds.
        mLifeTankAnswerLayout = new LifeTankAnswerLayout(this);
        mLifeTankAnswerLayout.setPID(mLifeTankbbs.id);
        mLifeTankAnswerLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mLifeTankAnswerLayout.setThrowOutScroll(new CustomListView.ThrowOutScroll() {
            @Override
            public void throwOutFirstVisibleItem(int position) {
                // Shows the floating title once the first visible row is at position 2 or later
                // and the title text is not empty. At position 0 or 1 it is hidden.
                if (position >= 2 && getTitleViewVisible())
                    mFlowView.setVisibility(View.VISIBLE);
                else mFlowView.setVisibility(View.GONE);
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });

        FrameLayout layout = findView(R.id.layout_outside);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 so the reply list is drawn below the other children of
        // layout_outside.
        layout.addView(mLifeTankAnswerLayout, 0, lp);
        mLifeTankAnswerLayout.setLifeTankBBs(mLifeTankbbs);
        mLifeTankAnswerLayout.loadData();

        mTitleContentTV.setText(mLifeTankbbs.title);
    }

    private void updateBBS(LifeTankbbs bbs) {
        // Replaces the held post and passes it to the answer layout.
        mLifeTankbbs = bbs;
        mLifeTankAnswerLayout.setLifeTankBBs(bbs);
    }

    private boolean getTitleViewVisible() {
        boolean visible = true;
        String text = mTitleContentTV.getText().toString();
        // Returns false for null or empty title text, so an empty title never brings up the
        // floating bar.
        if (StringUtils.IsNullOrEmpty(text))
            visible = false;
        return visible;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_life_tankbbs_detail;
    }

    private void iniData() {
        // Uses the serialized post when present. Otherwise it loads by the "id" extra, which is 0
        // when absent.
        LifeTankbbs temp = (LifeTankbbs) getIntent().getSerializableExtra("bbs");
        if (temp != null) {
            mLifeTankbbs = temp;
            updateView();
        }
        else {
            int id = getIntent().getIntExtra("id", 0);
            loadBBS(id);
        }
    }

    private void loadBBS(final int id) {
        new OAHttpTask() {
            LifeTankbbs rs;
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", id);
                // The post is parsed from the "item" object only when the request succeeded, and
                // rs is read back on the UI thread in onPostExecute.
                JSON json = MiniOAAPI.startRequest("fmichariot/get", params);
                OAHttpTaskParam taskRs = OAHttpTaskParam.get(json);
                if(taskRs.isSuc()) {
                    rs = com.alibaba.fastjson.JSON.parseObject(json.getJSON("item").getJsonObject().toString(),
                            LifeTankbbs.class);
                }
                return taskRs;
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam taskRs = (OAHttpTaskParam) result;
                if (taskRs.isSuc()) {
                    mLifeTankbbs = rs;
                    updateView();
                }
                else
                    UIHelper.ToastMessage(LifeTankbbsDetailActivity.this, taskRs.error);
            }
        }.execPool();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("del", isDel);
        // The answer layout may still be null if the post never loaded, so it is checked before
        // asking whether its replies changed.
        boolean edit = isChange || (mLifeTankAnswerLayout != null && mLifeTankAnswerLayout.isChange());
        data.putExtra("edit", edit);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored.
        if (resultCode != RESULT_OK) return;

        if(requestCode == Constants.REQUEST_CODE_LIFETANK_EDITBBS) {
            // An edit returns the updated post under "lifetankbbs". Every other request code is
            // forwarded to the answer layout.
            LifeTankbbs lifetankbbs = (LifeTankbbs) data.getSerializableExtra("lifetankbbs");
            updateBBS(lifetankbbs);
            isChange = true;
        }
        else mLifeTankAnswerLayout.onActivityResult(requestCode, resultCode, data);
    }
}
