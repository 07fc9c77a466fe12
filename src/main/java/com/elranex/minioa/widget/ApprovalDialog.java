/*
 * Shows a dialog with three text buttons laid out from view_approval_dialog. Each click first
 * dismisses the dialog, then calls its own optional callback. The buttons are looked up and wired
 * in onCreate, while the callbacks are read at click time, so setters may be called before or
 * after show. Touching outside cancels the dialog without calling any of the three callbacks.
 */
package com.elranex.minioa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;

public class ApprovalDialog extends Dialog {

    private TextView mSatisfyBtn;
    private TextView mUnSatisfyBtn;
    private TextView mCancelBtn;
    private OnClickYesListener mClickYesListener;
    private OnClickNoListener mClickNoListener;
    private OnClickCancelListener mCancelListener;

    //-------------设置点击事件的方法-----------------------
    public  void setOnClickYesListener(OnClickYesListener listener)
    {
        this.mClickYesListener = listener;
    }

    public void setOnClickNoListener(OnClickNoListener listener) {
        this.mClickNoListener = listener;
    }

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.mCancelListener = listener;
    }

    public  ApprovalDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ApprovalDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses custom_dialog_style as the theme when none is given.
     */
    public ApprovalDialog(Context context) {
        this(context, R.style.custom_dialog_style);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_approval_dialog);
        setCanceledOnTouchOutside(true);
        initView();

    }

    /**
     * The ids must exist in view_approval_dialog, or findViewById returns null and the
     * setOnClickListener calls fail.
     */
    private void initView()
    {
        mSatisfyBtn =(TextView)findViewById(R.id.btn_satisfied);
        mUnSatisfyBtn =(TextView)findViewById(R.id.btn_unsatisfied);
        mCancelBtn =(TextView)findViewById(R.id.btn_cancel);

        mSatisfyBtn.setOnClickListener(new YesClickListener());
        mUnSatisfyBtn.setOnClickListener(new NoClickListener());
        mCancelBtn.setOnClickListener(new OnCancelClickListener());
    }

    private class YesClickListener implements android.view.View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Dismiss runs before the callback, so a callback that shows another dialog is not
            // covered by this one.
            ApprovalDialog.this.dismiss();
            if(mClickYesListener != null){
                mClickYesListener.OnClickYes();
            }
        }
    }

    private class NoClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            ApprovalDialog.this.dismiss();
            if(mClickNoListener != null){
                mClickNoListener.OnClickNo();
            }
        }
    }

    private class OnCancelClickListener implements android.view.View.OnClickListener{

        @Override
        public void onClick(View view) {
            ApprovalDialog.this.dismiss();
            if(mCancelListener != null){
                mCancelListener.OnClickCancel();
            }
        }
    }

    /**
     * The callback for the satisfied button; it runs after the dialog is dismissed.
     */
    public interface OnClickYesListener{
        public void OnClickYes();
    }

    public interface OnClickNoListener{
        public void OnClickNo();
    }

    public interface OnClickCancelListener{
        public void OnClickCancel();
    }


}
