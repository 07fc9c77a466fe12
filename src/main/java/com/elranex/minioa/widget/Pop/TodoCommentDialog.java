/*
 * A comment-entry dialog on MultifunDialog that adds a checkbox to the content and optional title
 * fields. On confirm it hides the keyboard and passes the dialog itself, the content, the title
 * and the checkbox state to the registered listener. It does not close itself, so the listener
 * decides whether to dismiss through the dialog reference it receives.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class TodoCommentDialog extends MultifunDialog {

    private CheckBox mCheckBox;
    static public TodoCommentDialog getInstance(Context context) {
        return new TodoCommentDialog(context, R.style.dialog2);
    }

    public TodoCommentDialog(Context context) {
        super(context);
    }

    public TodoCommentDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TodoCommentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void iniView() {
        super.iniView();
        // The checkbox is looked up in iniView, so setCheckBox and setCheckBoxVisible must be
        // called after it has run.
        mCheckBox = FuncUtil.findView(mMainView, R.id.check);
    }


    @Override
    protected int getViewResouceID(){
        return R.layout.view_todocomment_dialog;
    }
    private OnComfirmListener mOnComfirmListener;

    public void setOnComfirmInputListener(OnComfirmListener onComfirmInputListener) {
        mOnComfirmListener = onComfirmInputListener;
    }

    @Override
    protected void onComfirm() {
        FuncUtil.hideSoftInput(mContentTV);
        String content = mContentTV.getText().toString();
        String title="";
        // When the title field is disabled, its text is ignored and an empty title is sent.
        if(mTitleEnabled){
            title=mTitleTV.getText().toString();
        }
        if (title==null){
            title="";
        }
        // Without a listener, confirming only hides the keyboard and the dialog stays open.
        if (mOnComfirmListener != null) {
            mOnComfirmListener.OnComfirm(this, content,title,mCheckBox.isChecked());
        }


    }
    /**
     * Takes a View visibility constant. A hidden checkbox is still read by isChecked, so its last
     * state is reported as istodo.
     */
    public void setCheckBoxVisible(int visibility){
        mCheckBox.setVisibility(visibility);
    }

    public void setCheckBox(boolean ischeck){
       mCheckBox.setChecked(ischeck);
    }

    public static interface OnComfirmListener {
        void OnComfirm(TodoCommentDialog dialog, String content, String title,boolean istodo);
    }



}
