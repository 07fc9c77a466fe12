/*
 * Edits the text of one or two month-record notes and posts them to the server. initData reads the
 * "note" and "note2" extras, and initView adds a second editor only when "note2" is present.
 * mFocusEdit follows whichever editor last gained focus, so expression images go into that editor.
 * onSave posts the first note and then the second, skipping the second after a failure, and
 * returns both notes plus the first note's id on success.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.person.MonthRecordItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.WGEditText;

public class EditQiPanCGActivity extends PostBaseActivity {
    private MonthRecordItem mMonthNote;
    private MonthRecordItem mMonthNote2;
    /**
     * The editor that receives inserted expressions; it starts as the first editor and is
     * reassigned by the focus listeners.
     */
    private WGEditText mFocusEdit;
    protected WGEditText mPostEditText2;

    @Override
    protected void initData() {
        super.initData();

        mMonthNote = (MonthRecordItem) getIntent().getSerializableExtra("note");
        mMonthNote2 = (MonthRecordItem) getIntent().getSerializableExtra("note2");
    }

    @Override
    protected void initView() {
        super.initView();

        // Set before the early return so inserts work when only the first editor exists.
        mFocusEdit = mPostEditText;
        if (mMonthNote2 == null) return;

        View v2 = View.inflate(getContext(), R.layout.view_editqpcg_item, null);
        mPostEditText2 = (WGEditText) FuncUtil.findView(v2, R.id.postEditText2);
        mPostEditText2.setHint(postTransmitModel.contentHintText);

        ((LinearLayout) FuncUtil.findView(scrollViewPost, R.id.scrollViewContainer)).addView(v2);

        // Each editor claims mFocusEdit on gaining focus; losing focus changes nothing, so the
        // last focused editor stays the target.
        mPostEditText2.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus) {
                EditQiPanCGActivity.this.mFocusEdit = mPostEditText2;
            }
        });
        mPostEditText.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus) {
                EditQiPanCGActivity.this.mFocusEdit = mPostEditText;
            }
        });
    }

    @Override
    protected void setDataToView() {
        super.setDataToView();

        if (mMonthNote2 == null) return;
        // Fills the second editor with the second note's text, only when that editor was created.
        changExpressionString(mPostEditText2, mMonthNote2.content);
    }

    @Override
    protected void insertImgToEditText(SpannableString spannableString) {
        int index = mFocusEdit.getSelectionStart();//获取光标所在位置
        Editable edit_text = mFocusEdit.getText();
        // A cursor that is unknown or at the end of the text appends the image; otherwise it goes
        // in at the cursor.
        if (index < 0 || index >= edit_text.length()) {
            edit_text.append(spannableString);
        } else {
            edit_text.insert(index, spannableString);//光标所在位置插入文字
        }
        mFocusEdit.setText(edit_text);
        // Puts the cursor after the insert: with 10 characters, the cursor at 4 and a 3-character
        // span, the span goes in at 4 and the cursor moves to 7.
        mFocusEdit.setSelection(index + spannableString.length());//光标移动到插入表情的后面
    }

    @Override
    protected void onClickSaveBtn() {
        HideKeyboard();
        onSave();
    }


    /**
     * The id the server gave the first note in an earlier save on this screen; mMonthNote keeps
     * the id it came with, which the caller matches its row by.
     */
    private int mSavedID = 0;

    private int getId() {
        if (mSavedID > 0) return mSavedID;
        // A negative id is sent as 0. Example: a note with id -1 is first posted with 0; if the
        // server returns 57, later saves on this screen send 57.
        return mMonthNote.id < 0 ? 0 : mMonthNote.id;
    }

    private int getId2() {
        // -1 marks that no second note exists, which makes save2 skip its request.
        if (mMonthNote2 == null)
            return -1;
        return mMonthNote2.id < 0 ? 0 : mMonthNote2.id;
    }

    protected String getContentStr2() {
        return mPostEditText2 == null ? "" : mPostEditText2.getText().toString();
    }

    @Override
    protected void onSave() {
        // Both texts are read before the task starts, so the requests use what the editors held
        // when save was pressed.
        final String content = getContentStr();
        final String content2 = getContentStr2();

        new OAHttpTask() {

            // Starts as the first note's current id and is replaced by the id the server returns,
            // which goes back as the "id" extra.
            private int newID = getId();
            private int newID2 = getId2();
            String api = "person/postmonthrecord";

            private OAHttpTaskParam save1() {
                RequestParams p = new RequestParams();
                p.add("id", getId());
                p.add("content", content);//内容
                p.add("category", mMonthNote.category);
                p.add("year", mMonthNote.year);//年
                p.add("month", mMonthNote.month);//月
                JSON ret = MiniOAAPI.startRequest(api, p);

                if (ret == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                String error = ret.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)) {
                    return OAHttpTaskParam.CreateErrorParam(error);
                }

                int id = ret.getInt("id");
                if (id > 0) {
                    // Only a positive returned id replaces the old one, so a reply without a
                    // usable id keeps the current value.
                    newID = id;
                    mSavedID = id;
                }

                mMonthNote.content = content;
                return new OAHttpTaskParam();
            }

            private OAHttpTaskParam save2() {
                if (getId2() < 0) return new OAHttpTaskParam();

                RequestParams p = new RequestParams();
                p.add("id", getId2());
                p.add("content", content2);//内容
                p.add("category", mMonthNote2.category);
                p.add("year", mMonthNote2.year);//年
                p.add("month", mMonthNote2.month);//月
                JSON ret = MiniOAAPI.startRequest(api, p);

                if (ret == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                String error = ret.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)) {
                    return OAHttpTaskParam.CreateErrorParam(error);
                }

                int id2 = ret.getInt("id");
                if (id2 > 0) {
                    // Unlike the first note, the second note's own id is updated, so the returned
                    // "note2" carries the server's id.
                    mMonthNote2.id = id2;
                }

                mMonthNote2.content = content2;
                return new OAHttpTaskParam();
            }

            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = save1();
                // The first note must save before the second is attempted; a failure ends the task
                // with that error.
                if (!param.isSuc())
                    return param;

                return save2();
            }

            @Override
            protected void onPostExecute(Object _k) {
                hideProgressView();
                OAHttpTaskParam _param = (OAHttpTaskParam) _k;
                // Any result whose code is not STATE_ERROR counts as success and closes the screen
                // with the updated notes.
                if (_param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(mContext, _param.error);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("note", mMonthNote);
                    intent.putExtra("id", newID);
                    intent.putExtra("note2", mMonthNote2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                showProgressMsg("正在保存...");
            }
        }.execPool();
    }
}
