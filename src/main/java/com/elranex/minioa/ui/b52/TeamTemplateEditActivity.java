/*
 * Form for creating or editing a team template, built on PostImageTextBaseActivity. It inflates
 * cover, name, duration, book-days and homework fields above the inherited content editor. A
 * template passed as "template" prefills those fields; without one, id 0 is sent. onSubmit
 * receives the content text, resolves the cover held in mFaceView's tag (stripping the image-host
 * prefix from remote URLs, uploading local files), and posts everything to b52/postteamtemplate,
 * parsing the reply as a TeamTemplate.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.ui.PostImageTextBaseActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class TeamTemplateEditActivity extends PostImageTextBaseActivity {

    /**
     * Its tag carries the cover source: "" at first, the template's remote URL when editing, or a
     * local file path picked from the photo wall.
     */
    private ImageView mFaceView;
    private EditText mNameView;
    private EditText mClassDurationView;
    private EditText mBookDaysView;
    private CheckBox mFinishWorkView;
    private TeamTemplate mTeamTemplate;

    @Override
    protected void iniFocus() {
        mNameView.requestFocus();
    }

    @Override
    protected void initData() {
        super.initData();
        mTeamTemplate = (TeamTemplate) getIntent().getSerializableExtra("template");
        // Assigned after super.initData(), so the inherited limit ends this method at 3000.
        maxLength = 3000;
    }

    @Override
    protected void setDataToView() {
        super.setDataToView();
        // A new template keeps empty fields and the "" cover tag.
        if (mTeamTemplate == null) return;
        String cover = mTeamTemplate.cover;
        mFaceView.setTag(cover);
        imageLoader.displayImage(cover, mFaceView,
                UIHelper.getDisplayImageOptions(R.drawable.transparent_img));
        mNameView.setText(mTeamTemplate.name);
        // Numbers are shown as text here and parsed back by getDuration and getBookDays at submit
        // time.
        mClassDurationView.setText(String.valueOf(mTeamTemplate.duration));
        mBookDaysView.setText(String.valueOf(mTeamTemplate.bookdays));
        mFinishWorkView.setChecked(1 == mTeamTemplate.workcheck);
    }

    @Override
    protected boolean checkInput() {
        // Only the name is required; empty numeric fields fall back to defaults instead of failing
        // validation.
        if (StringUtils.IsNullOrEmpty(mNameView.getText().toString())) {
            UIHelper.ToastMessage(getContext(), "名称不能为空");
            return false;
        }
        return true;
    }


    @Override
    protected void initView() {
        View view = View.inflate(getContext(), R.layout.activity_team_template_edit, null);
        // The form is inflated without a parent and then inserted at index 0.
        LinearLayout scrollViewContainer = findView(R.id.scrollViewContainer);
        // The template fields are inserted at the top of the shared scroll container, above the
        // base class's content editor.
        scrollViewContainer.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mFaceView = findView(view, R.id.bookface);
        // Starts as "" so that getBookFace always has a non-null tag to convert, even if no cover
        // is ever chosen.
        mFaceView.setTag("");
        mNameView = findView(view, R.id.bookname);
        mFaceView.setOnClickListener(v -> {
            mNameView.requestFocus();
            KeyBoardUtils.closeKeybord(mPostEditText, mContext);
            Intent intent2 = new Intent(getContext(), PhotosWallActivity.class);
            intent2.putExtra("maxCount", 1);
            // Single-image picker; request code POST_2_IMG + 1 keeps this result apart from the
            // inherited POST_2_IMG handling.
            startActivityForResult(intent2, PostImageTextBaseActivity.POST_2_IMG + 1);
        });
        mClassDurationView = findView(view, R.id.duration);
        mBookDaysView = findView(view, R.id.bookdays);
        mFinishWorkView = findView(view, R.id.finishwork);
        // The base initView runs last, after every field view of this subclass is assigned.
        super.initView();
    }

    @Override
    protected boolean photoEnable() {
        return true;
    }

    @Override
    protected boolean expEnable() {
        return true;
    }

    @Override
    protected boolean moreEnable() {
        return false;
    }

    @Override
    protected boolean atEnable() {
        return false;
    }

    @Override
    protected boolean titleEnable() {
        return false;
    }

    @Override
    protected String getSaveDraftKey() {
        String key = "";
        // New templates use the fixed draft key "teamtemplateedit"; edits return the empty string.
        if (!postTransmitModel.isEdit)
            key = "teamtemplateedit";
        return key;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return here for every request code, before the base class sees them.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == POST_2_IMG + 1) {
            List<String> imgs = getChooseImages(data);
            // Only the first chosen image is used, matching maxCount 1.
            if (ListUtils.getSize(imgs) > 0) {
                String imgPath = imgs.get(0);
                mFaceView.setTag(imgPath);
                imageLoader.displayImage("file://" + imgPath, mFaceView,
                        UIHelper.getDisplayImageOptions(R.drawable.transparent_img));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getBookFace() {
        return mFaceView.getTag().toString();
    }

    private int getID() {
        // 0 is sent as the id when no template was passed in.
        return mTeamTemplate == null ? 0 : mTeamTemplate.id;
    }

    private String getName() {
        return mNameView.getText().toString().trim();
    }

    private int getDuration() {
        String text = mClassDurationView.getText().toString();
        // A blank field sends 100, and typed digits such as "30" send 30; getBookDays applies the
        // same rule with a default of 20.
        return StringUtils.IsNullOrEmpty(text) ? 100 : Integer.parseInt(text);
    }

    private int getWorkCheck() {
        return mFinishWorkView.isChecked() ? 1 : 0;
    }

    private int getBookDays() {
        String text = mBookDaysView.getText().toString();
        return StringUtils.IsNullOrEmpty(text) ? 20 : Integer.parseInt(text);
    }

    @Override
    protected NetDataBaseEntity onSubmit(String content) {
        String cover = getBookFace();
        // Remote covers are sent as a relative path; local files are uploaded first
        if (cover.startsWith("http")) {
            // Removes the FuncUtil.getImageYunPath() prefix: a cover of that prefix followed by
            // "a/b.jpg" is sent as "a/b.jpg".
            cover = cover.replace(FuncUtil.getImageYunPath(), "");
        } else {
            cover = FuncUtil.uploadImage(getContext(), cover);
        }
        RequestParams params = new RequestParams();
        params.add("id", getID());
        params.add("name", getName());
        params.add("content", content);
        params.add("cover", cover);
        params.add("duration", getDuration());
        params.add("bookdays", getBookDays());
        params.add("workcheck", getWorkCheck());
        // The reply is parsed as a TeamTemplate, the same type the detail screen reads back from
        // the "rs" extra.
        return MiniOAAPI.startRequest("b52/postteamtemplate", params, TeamTemplate.class);
    }
}
