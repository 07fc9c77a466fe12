/*
 * Base for full-screen pop-ups built on a PopupWindow. The constructor takes the activity's
 * content view as the default parent, then calls getContentView and iniView on the subclass before
 * its field initializers run. The PopupWindow is made lazily on the first show, with touch and
 * back-key closing, a fade style and a slide of mAniView up from its own height. hide slides it
 * back down and dismisses when the slide ends. Subclasses adjust behavior through the hooks
 * newPopupWindow, setPopAnimationStyle, getWinwdowFocusable and showOthorAnimation.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public abstract class BasePop {
    protected Context mContext;
    protected PopupWindow mPopupWindow;

    protected View mContent;
    protected View mParent;
    protected View mAniView;

    protected boolean mTouchClosePop = true;//控制通过触摸屏幕关闭弹窗
    protected boolean mBackClosePop = true;//控制返回是否可以关闭此窗口

    /**
     * Set to 1 while a hide animation runs, so further hide calls return early. show and the end
     * of the animation reset it to 0.
     */
    protected int state = 0;// 0 无状态 1 消失状态


    protected PopupWindow.OnDismissListener mOnDismissListener;

    public boolean getTouchClosePop() {
        return mTouchClosePop;
    }

    public void setTouchClosePop(boolean pTouchClosePop) {
        // Read at touch time, so the change takes effect whether or not the window exists yet.
        mTouchClosePop = pTouchClosePop;
    }

    public boolean getBackClosePop() {
        return mBackClosePop;
    }

    public void setBackClosePop(boolean pBackClosePop) {
        // Read by create to set focusability and again on each back key. Changing it after the
        // first show alters key handling but not the window's focusability.
        mBackClosePop = pBackClosePop;
    }

    protected Context getContext(){
        return mContext;
    }

    public BasePop(Context pContext) {
        mContext = pContext;

        // The context must be an Activity; otherwise this cast throws.
        mParent = ((Activity)mContext).findViewById(android.R.id.content);
        mContent = getContentView();
        iniView();
    }

    public void setDismissListener(PopupWindow.OnDismissListener onDismissListener){
        mOnDismissListener = onDismissListener;
    }

    protected <T extends View> T findViewById(int pId){
        return FuncUtil.findView(mContent, pId);
    }

    protected PopupWindow newPopupWindow(){
        // The window covers the whole parent area, which is why a touch on the content can stand
        // for a touch outside the visible panel.
        return new PopupWindow(mContent, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT, false );
    }

    protected void create(){
        mPopupWindow = newPopupWindow();
        mPopupWindow.setClippingEnabled( false );
        // A PopupWindow receives key events only when it is focusable, so with back-closing off
        // the back key goes to the activity instead.
        mPopupWindow.setFocusable(mBackClosePop); //这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。当然这里很明显只能在Touchable下才能使用。
        mContent.setFocusable(getWinwdowFocusable());    //除了PopupWindow不能获得焦点
        mContent.setFocusableInTouchMode(getWinwdowFocusable());   //除了PopupWindow不能获得焦点,非触摸模式

        mPopupWindow.setOnDismissListener(() -> {
            if(mOnDismissListener!=null)
                mOnDismissListener.onDismiss();
        });

        //用户点击屏幕，关闭对话框
        mContent.setOnTouchListener((v, motionEvent) -> {
            // Fires for touches that no child view consumes. Returning true ends the gesture here
            // so it is not passed on.
            if(mTouchClosePop&& mPopupWindow !=null && mPopupWindow.isShowing()) {
                hide();
                return true;
            }
            return false;
        });
        //点击返回键可取消对话框
        mPopupWindow.getContentView().setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(mBackClosePop){
                    if(mPopupWindow !=null && mPopupWindow.isShowing()) {
                        hide();
                    }
                }
                // Once the back key reaches the popup it is always consumed, even if closing is
                // disabled.
                return true;
            }
            return false;
        });

        setPopAnimationStyle();
    }

    public void setBackgroundColor(int color){
        mContent.setBackgroundColor(color);
    }


    protected void setPopAnimationStyle(){
        mPopupWindow.setAnimationStyle(R.style.popupwindow_fade);// 设置弹窗进出动画
    }

    protected boolean getWinwdowFocusable(){
        return true;
    }

    protected abstract View getContentView();

    protected void iniView(){

    };

    protected void showOthorAnimation(){

    }

    public void hide() {
        hide(300);
    }

    public void hide(int dissmissDurationMills) {
        if(state==1) return;
        state = 1;

        //消失
        TranslateAnimation am2=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        // hide() passes 300, so by default the panel slides down by its own height over 300ms
        // before the window closes.
        am2.setDuration(dissmissDurationMills);

        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = 0;
                mPopupWindow.dismiss();
            }
        });
        // Without an animated view there is nothing to wait for, so the window is dismissed at
        // once.
        if (mAniView != null)
            mAniView.startAnimation(am2);
        else
            mPopupWindow.dismiss();
    }

    public void show() {
        show(Gravity.CENTER,0,0);
    }
    public void show(int gravity, int x, int y) {
        // Nothing is shown without a parent. The constructor sets it from the activity, and
        // show(View) can replace it.
        if(mParent==null) return;

        state = 0;
        if(mPopupWindow==null) {
            create();
        }

        // Runs before the window appears, so a subclass can start extra animations alongside the
        // slide-in.
        showOthorAnimation();
        mPopupWindow.showAtLocation(mParent, gravity, x, y);

        //出现
        TranslateAnimation am1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        am1.setDuration(300);
        if(mAniView!=null)
        mAniView.startAnimation(am1);
    }

    public void show(View parent) {
        mParent = parent;
        show();
    }


    /**
     * Changes the alpha of the whole activity window, not only the popup. BaseDownPop passes 0.7
     * to dim it and 1 to restore it.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)mContext).getWindow().setAttributes(lp);
    }

    public <T extends View> T findView(int id) {
        return mContent == null ? null : (T) mContent.findViewById(id);
    }

    public <T extends View> T findView(View parent,int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }
}
