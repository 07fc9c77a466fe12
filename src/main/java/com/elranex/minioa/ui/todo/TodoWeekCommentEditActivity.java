/*
 * Comment editor that returns the entered text to its caller as the "value" extra with RESULT_OK.
 * Saving uploads attached images first when there are any; otherwise it returns at once.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;

import com.elranex.minioa.ui.PostBaseActivity;

public class TodoWeekCommentEditActivity extends PostBaseActivity {

    @Override
    protected void onSave() {
        Intent intent = new Intent();
        intent.putExtra("value", getContentStr());
        this.setResult(RESULT_OK,intent);
        this.finish();

    }

    @Override
    protected void onClickSaveBtn() {
        HideKeyboard();
        if (getImageTotalCount() > 0) {
            upLoadPics();
        } else {
            onSave();
        }
    }

}
