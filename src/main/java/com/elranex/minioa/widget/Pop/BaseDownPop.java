/*
 * Drop-down variant of BasePop. Showing dims the activity window to 70% alpha, anchors the popup
 * below a view and slides mAniView down from one height above its place. Hiding fades mAniView out
 * and then dismisses. The dismiss listener installed by create restores full alpha, so each
 * dismissal undoes the dimming.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BaseDownPop extends BasePop{
    public BaseDownPop(Context pContext) {
        super(pContext);
    }

    @Override
    protected void create() {
        super.create();

        // Replaces the listener that BasePop.create has just set, so this one must both restore
        // alpha and forward to mOnDismissListener.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                if(mOnDismissListener!=null)
                    mOnDismissListener.onDismiss();
            }
        });
    }

    @Override
    public void show() {
        backgroundAlpha(0.7f);
        super.show();
    }

    public void show(View parent,int xOff,int yOff) {
        backgroundAlpha(0.7f);
        state = 0;
        if(mPopupWindow==null) {
            create();
        }
        mPopupWindow.showAsDropDown(parent,xOff,yOff);
        //出现
        TranslateAnimation am1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        am1.setDuration(300);
        if(mAniView!=null)
        mAniView.startAnimation(am1);
    }

    @Override
    public void show(View parent) {
        // Overrides the base so that a View argument means a drop-down anchor here, rather than a
        // new parent for centering.
        show(parent,0,0);
    }

    @Override
    public void hide(int dissmissDurationMills) {
        // The state flag stops a second hide from starting another fade while one is running. It
        // is cleared once the popup is dismissed.
        if(state==1) return;
        state = 1;

        if (mAniView == null) {
            state = 0;
            mPopupWindow.dismiss();
            return;
        }

        //消失
        AlphaAnimation am2=new AlphaAnimation(1,0.0f);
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
        mAniView.startAnimation(am2);
    }
}
