/*
 * Shows one interview-feeling record, passed in as a serialized VisitCoWorker, with the
 * interviewed member's avatar, name, department and text; its author can open an editor. The
 * record travels in the "VisitCoWorker" extra in from the caller, to and back from
 * EditVisitCoWorkerFeellingActivity, and out again in finish(). This way the caller gets RESULT_OK
 * with the current copy whenever the screen closes. iniData runs first because setDataToView reads
 * the loader and the record it sets up.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.VisitCoWorker;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.hr.EditVisitCoWorkerFeellingActivity;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

public class VisitCoWorkerFeellDetailActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_co_worker_feell_detail);
        iniData();
        iniView();
        setDataToView();
    }

    private void iniData() {
        mImageLoader = UIHelper.getImageLoader(this);
        mOptions = UIHelper.getUserLogoOption();
        mVisitCoWorker = (VisitCoWorker) getIntent().getSerializableExtra("VisitCoWorker");
    }

    private void iniView() {
        assignViews();

    }

    /**
     * The edit and avatar listeners read mVisitCoWorker at click time, not when they are set. The
     * title set here is replaced by setDataToView when a record exists.
     */
    private void assignViews() {
        avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);
        creatorname = (TextView) findViewById(R.id.creatorname);
        dep = (TextView) findViewById(R.id.dep);
        deplogo = (CircleImageView) findViewById(R.id.deplogo);
        comment = (TextView) findViewById(R.id.comment);

        setTitleText("访谈感受");
        setRightText2("编辑");
        setOnClickRightText2Listener(new OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                editVisitFeeling(mVisitCoWorker);
            }
        });
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Member member = getMember();
                // With no record, getMember returns null and tapping the avatar does nothing.
                if (member == null) {
                    return;
                }
                MemberMenuPop.showPop(VisitCoWorkerFeellDetailActivity.this, member);
            }
        });
    }

    /**
     * Builds a Member from the target_ fields, which describe the interviewed person rather than
     * the author. target_did is converted to a String, and the team id is taken from the logged-in
     * user's current team.
     */
    public Member getMember() {
        if (mVisitCoWorker == null) {
            return null;
        }
        Member member = new Member();
        member.uid = mVisitCoWorker.target_uid;
        member.avatar = mVisitCoWorker.target_avatar;
        member.did = String.valueOf(mVisitCoWorker.target_did);
        member.depName = mVisitCoWorker.target_dname;
        member.isdismiss = mVisitCoWorker.target_isdismiss;
        member.mid = mVisitCoWorker.target_mid;
        member.status = mVisitCoWorker.target_status;
        member.truename = mVisitCoWorker.target_truename;
        member.tid = getUsersInfoUtil().getTeam().tid;
        return member;
    }

    /**
     * Configures the editor with the photo, at, title and more buttons turned off and a
     * 3000-character limit. It opens in edit mode, prefilled with the current text. The record
     * itself is passed along so the editor can return it.
     */
    private void editVisitFeeling(VisitCoWorker visitCoWorker) {
        // The heading uses the "my" form when the record's author uid equals the logged-in uid.
        // Otherwise it puts the author's name in brackets.
        String title = visitCoWorker.uid == getUsersInfoUtil().getUserInfo().uid ? "我的访谈感受" : "【" + visitCoWorker.truename + "】" + "的访谈感受";
        Intent intent = new Intent(this, EditVisitCoWorkerFeellingActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isUsePhotoBtn = false;
        postTransmitModel.isUseAtBtn = false;
        postTransmitModel.isUseTitleBtn = false;
        postTransmitModel.isUseMoreBtn = false;
        postTransmitModel.maxLength = 3000;
        postTransmitModel.titleTypeName = title;
        postTransmitModel.isEdit = true;
        postTransmitModel.content = visitCoWorker.conent;
        postTransmitModel.contentHintText = "收获到什么重要的信息、学到了什么、有什么帮助和感悟";
        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("VisitCoWorker", visitCoWorker);
        startActivityForResult(intent, Constants.REQUEST_CODE_FOR_EDIT_VISIT_FEELING);
    }

    private void setDataToView() {
        if (mVisitCoWorker == null) {
            return;
        }

        // The edit button is shown only to the record's author.
        setRightText2ViewVisiable(mVisitCoWorker.uid == getUsersInfoUtil().getUserInfo().uid ? View.VISIBLE : View.GONE);
        setTitleText(mVisitCoWorker.uid == getUsersInfoUtil().getUserInfo().uid ? "我的访谈感受" : "【" + mVisitCoWorker.truename + "】" + "的访谈感受");
        String logourl = mVisitCoWorker.target_avatar;
        mImageLoader.displayImage(logourl, avatarImageView, mOptions);

        String name = mVisitCoWorker.target_truename;
        creatorname.setText(name);


        String dep1 = mVisitCoWorker.target_dname;
        // The department name is wrapped in parentheses, for example "Sales" becomes "(Sales)".
        dep1 = "(" + dep1 + ")";
        dep.setText(dep1);

        String c = mVisitCoWorker.conent;
        // The text goes through UIHelper.addTextSpan instead of a plain setText.
        UIHelper.addTextSpan(comment, this, c);
    }

    private VisitCoWorker mVisitCoWorker;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private CircleImageView avatarImageView;
    private TextView creatorname;
    private TextView dep;
    private CircleImageView deplogo;
    private TextView comment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUEST_CODE_FOR_EDIT_VISIT_FEELING) {
            VisitCoWorker vFeel = (VisitCoWorker) data.getSerializableExtra("VisitCoWorker");
            // Only the text is copied from the returned record into the held one; all other fields
            // stay as they were. The view is then redrawn.
            mVisitCoWorker.conent = vFeel.conent;
            setDataToView();
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("VisitCoWorker", mVisitCoWorker);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
