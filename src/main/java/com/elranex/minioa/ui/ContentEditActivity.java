/*
 * Edits text that may come with pictures and returns it to the caller. Saving uploads pictures
 * first when any exist. Otherwise it validates and returns the content at once.
 */
package com.elranex.minioa.ui;

import android.content.Intent;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.StringUtils;

/**
 *
 *   修改内容
 *
 * */
public class ContentEditActivity extends PostBaseActivity{

    @Override
    protected void initView(){
        super.initView();
        textViewTitle.setTextSize(17);
    }

    @Override
    protected void onClickSaveBtn(){
        HideKeyboard();
        if (getImageTotalCount() > 0){
            upLoadPics();
        }else {
            onSave();
        }

    }

    @Override
    protected  void  onSave() {
        String content = getContentStr();
            // Empty content is rejected only for new entries. In edit mode an empty value is
            // returned, so existing content can be cleared.
            if (!postTransmitModel.isEdit && StringUtils.IsNullOrEmpty(content)) {
                UIHelper.ToastMessage(this, "内容不能为空");
                return;
            }
        // The incoming "extra" string is passed back unchanged alongside the value and the edit
        // flag.
        String mHead = getIntent().getStringExtra("extra");
            Intent intent = new Intent();
            intent.putExtra("value", content);
            intent.putExtra("isedit", postTransmitModel.isEdit);
            intent.putExtra("extra", mHead);
            setResult(RESULT_OK, intent);
            finish();

    }

}
