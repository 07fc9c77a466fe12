/*
 * Shows one team template passed in the "template" extra: title, cover, duration, book-days rule,
 * homework flag and rich content. When the logged-in user created the template, a title-bar menu
 * offers editing, which opens TeamTemplateEditActivity for a result, or deletion, which needs a
 * confirmation before a background request runs. A successful edit replaces mTeamTemplate and
 * redraws it. A successful edit or deletion sets isChange, and finish() turns that into RESULT_OK
 * so the caller can refresh. iniView must run before updateData2View, because the latter uses the
 * views and image loader that iniView assigns.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;

public class TeamTemplateDetailActivity extends BaseActivity2 {

    /**
     * Comes from the intent extra at creation and is replaced by the "rs" result of an edit; while
     * it is null nothing is drawn and the manager button stays hidden.
     */
    TeamTemplate mTeamTemplate;
    private ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;
    private LinkView content;
    private ImageView cover;
    private Drawable defaultDrawable;
    private TextView duration;
    private TextView bookdays;
    private TextView workcheck;
    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_template_detail);
        // View lookups and the template read happen here first, because updateData2View
        // dereferences every view field.
        iniView();
        updateData2View();
    }


    private void iniView() {
        setTitleText("");
        // Placeholder drawable handed to addTextSpanImg for images embedded in the content.
        defaultDrawable = this.getResources().getDrawable(FuncUtil.getEmptyPic());
        imageLoader = UIHelper.getImageLoader();
        logoOptions = UIHelper.getTeamLogoOption();
        mTeamTemplate = (TeamTemplate) getIntent().getSerializableExtra("template");
        ImageView rightBtn = getTitleBar().getRightBtn();
        rightBtn.setImageResource(R.drawable.more);
        // Visibility is decided once here, so only the template's creator ever sees the
        // edit/delete menu.
        rightBtn.setVisibility(getManagerBtnVisible() ? View.VISIBLE : View.GONE);
        rightBtn.setOnClickListener(view -> showPop());
        cover = findViewById(R.id.cover);
        name = findViewById(R.id.name);
        duration = findViewById(R.id.duration);
        bookdays = findViewById(R.id.bookdays);
        workcheck = findViewById(R.id.workcheck);
        content = findViewById(R.id.content);
    }

    public void updateData2View() {
        if (mTeamTemplate == null) return;
        setTitleText(mTeamTemplate.name);
        imageLoader.displayImage(mTeamTemplate.getCover(), cover, logoOptions);
        // The same cover URL goes in as both the selected picture and the picture list, so the
        // viewer opens on that single image.
        cover.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("select", mTeamTemplate.getCover());
            intent.putExtra("pic", mTeamTemplate.getCover());
            startActivity(intent);
        });
        name.setText(mTeamTemplate.name);
        duration.setText("持续时间：" + mTeamTemplate.duration + "天");
        bookdays.setText("读书最低要求：" + mTeamTemplate.bookdays + "天/一本书");
        // Only a value of exactly 1 displays as required; 0 or any other number displays as not
        // required.
        workcheck.setText("必须完成作业：" + (1 == mTeamTemplate.workcheck ? "是" : "否"));
        // Maximum width for inline content images: screen width minus the pixel value
        // DensityUtil.dip2px gives for 30; for example, if that call yields 90 on a 1080-pixel
        // screen, images get 990.
        int screw = FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 30.0F);
        UIHelper.addTextSpanImg(content, getContext(), mTeamTemplate.content, screw, defaultDrawable);
    }


    private boolean getManagerBtnVisible() {
        // True only when a template is loaded and its creatorid equals the current user's uid.
        return mTeamTemplate != null && mTeamTemplate.creatorid == getUsersInfoUtil().getUserInfo().uid;
    }

    private void showPop() {
        ImageView anchor = getTitleBar().getRightBtn();
        WGPopMenu menu = WGPopMenu.newVStylePop(getContext());
        ArrayList<SimpleWGPopAdapterItem> data = new ArrayList<>();
        // Builds an edit-mode PostTransmitModel carrying the current content, and also passes the
        // whole template so the editor can prefill its fields.
        data.add(new SimpleWGPopAdapterItem("编辑", v -> {
            menu.dismiss();
            PostTransmitModel transmitModel = new PostTransmitModel();
            transmitModel.titleTypeName = "编辑学业群模版";
            transmitModel.title = "编辑学业群模版";
            transmitModel.contentHintText = "模版简介";
            transmitModel.isEdit = true;
            transmitModel.content = mTeamTemplate.content;
            Intent intent = new Intent(getContext(), TeamTemplateEditActivity.class);
            intent.putExtra("PostTransmitModel", transmitModel);
            intent.putExtra("template", mTeamTemplate);
            // This request code is the one onActivityResult checks before it takes the edited
            // template.
            startActivityForResult(intent, Constants.REQUESTCODE_B52EDITTEAMTEMPLATE);
        }));
        data.add(new SimpleWGPopAdapterItem("删除", v -> {
            menu.dismiss();
            comfirmDel();
        }));
        menu.setData(data);
        menu.show(anchor);
    }

    private void comfirmDel() {
        PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
        // Deletion runs only when the user taps this dialog item; dismissing the dialog leaves the
        // template untouched.
        popStyleDialog.addItemView("删除", v -> delTemplate());
        popStyleDialog.setTipTitle("确定删除该模板？");
        popStyleDialog.show();
    }

    private void delTemplate() {
        // run() sends the delete request by id, while onPreExecute and onPostExecute bracket it
        // with the loading indicator.
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", mTeamTemplate.id);
                NetDataBaseEntity entity = MiniOAAPI.startRequest("b52/delteamtemplate", params,
                        NetDataBaseEntity.class);
                return OAHttpTaskParam.get(entity);
            }

            @Override
            protected void onPreExecute() {
                TeamTemplateDetailActivity.this.showLoading();
            }

            @Override
            protected void onPostExecute(Object result) {
                TeamTemplateDetailActivity.this.hideLoading();
                OAHttpTaskParam ret = (OAHttpTaskParam) result;
                if (ret.isSuc()) {
                    // Marks the change so that finish() reports RESULT_OK before the activity
                    // closes.
                    isChange = true;
                    TeamTemplateDetailActivity.this.finish();
                } else {
                    // On failure the screen stays open and shows the server's error text.
                    UIHelper.ToastMessage(TeamTemplateDetailActivity.this.getContext(), ret.error);
                }
            }
        }.execPool();
    }

    /**
     * Set by a successful deletion or edit and read only by finish().
     */
    private boolean isChange = false;

    @Override
    public void finish() {
        if (isChange) {
            // Without a change no result is set, so the caller gets Android's default cancelled
            // result.
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the displayed template as it is.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constants.REQUESTCODE_B52EDITTEAMTEMPLATE) {
            TeamTemplate template = (TeamTemplate) data.getSerializableExtra("rs");
            // A missing "rs" extra is ignored rather than clearing the screen.
            if (template == null) return;
            mTeamTemplate = template;
            updateData2View();
            // Flagged even though the activity stays open, so a later back press still tells the
            // caller to refresh.
            isChange = true;
        }
    }
}
