/*
 * Base for bottom-anchored dialogs built on an Android Dialog. The constructor looks up the
 * activity's content view, asks the subclass for its content through getContentView and then calls
 * iniView, so both run before any subclass field initializers. The Dialog itself is built lazily
 * on the first show, full width at the bottom with its own window animation, and is reused for
 * later shows. Two flags control closing by the back key and by touching outside.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elranex.minioa.R;

public abstract class BaseDialog {
    protected Context mContext;
    protected Dialog mPopupWindow;

    protected View mContent;
    protected View mParent;
    protected View mAniView;

    protected OnConfirmListener mOnConfirmListener;

    protected boolean mTouchClosePop = true;//控制通过触摸屏幕关闭弹窗
    /**
     * Read each time the back key arrives, so a change takes effect even after the dialog exists.
     */
    protected boolean mBackClosePop = true;//控制返回是否可以关闭此窗口

    protected int state = 0;// 0 无状态 1 消失状态

    private DialogInterface.OnDismissListener mOnDismissListener;

    public boolean getTouchClosePop() {
        return mTouchClosePop;
    }

    public void setTouchClosePop(boolean pTouchClosePop) {
        mTouchClosePop = pTouchClosePop;
        if(mPopupWindow==null)return;
        // Before the first show there is no dialog yet, and create applies the stored flag when it
        // builds one.
        mPopupWindow.setCanceledOnTouchOutside(mTouchClosePop);
    }

    public boolean getBackClosePop() {
        return mBackClosePop;
    }

    public void setBackClosePop(boolean pBackClosePop) {
        mBackClosePop = pBackClosePop;
    }

    protected Context getContext(){
        return mContext;
    }

    public BaseDialog(Context pContext) {
        mContext = pContext;

        // The context must be an Activity; any other Context fails this cast.
        mParent = ((Activity)mContext).findViewById(android.R.id.content);
        mContent = getContentView();
        iniView();
    }

    public void setmOnConfirmListener(OnConfirmListener listener){
        this.mOnConfirmListener = listener;
    }

    protected void iniView(){
    }

    protected void create(){
        mPopupWindow = new Dialog(mContext, R.style.dialog);
        mPopupWindow.setContentView(mContent);
        mPopupWindow.setCanceledOnTouchOutside(mTouchClosePop);
        mPopupWindow.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.getWindow().setGravity(Gravity.BOTTOM);
        mPopupWindow.getWindow().setWindowAnimations(R.style.AnimationDialog);
        //点击返回键可取消对话框
        mPopupWindow.setOnKeyListener((dialog, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(mBackClosePop){
                    if(mPopupWindow !=null && mPopupWindow.isShowing()){
                        hide();
                    }
                }
                // The back key is consumed even when closing is disabled, so it never reaches the
                // activity while the dialog has focus.
                return true;
            }
            return false;
        });
    }

    public void setOnDismissListener( DialogInterface.OnDismissListener onDismissListener){
        mOnDismissListener = onDismissListener;
    }

    public void setBackgroundResource(int resid) {
        // Needs the dialog to exist, so it can only be used after the first show.
        mPopupWindow.getWindow().setBackgroundDrawableResource(resid);
    }

    public void hide() {
        // Passes 300ms so subclasses that override hide(int) get a default duration. In this class
        // the dialog is dismissed at once.
        hide(300);
    }

    public void hide(int dissmissDurationMills) {
        mPopupWindow.dismiss();
    }

    public void show() {
        state = 0;
        if(mPopupWindow==null) {
            create();
            // Set once, when the dialog is created. It reads mOnDismissListener at dismiss time,
            // so a listener set later is still called.
            mPopupWindow.setOnDismissListener(dialog -> {
                if(mOnDismissListener!=null)
                    mOnDismissListener.onDismiss(dialog);
            });
        }
        mPopupWindow.show();
    }

    public <T extends View> T findView(int id) {
        return mContent == null ? null : (T) mContent.findViewById(id);
    }

    public <T extends View> T findView(View parent,int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    protected abstract View getContentView();

    public interface OnConfirmListener {
        void onConfirm(Object obj);
    }
}
