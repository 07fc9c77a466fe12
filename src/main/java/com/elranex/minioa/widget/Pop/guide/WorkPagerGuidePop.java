/*
 * Shows a full-screen guide over the work page: a write-work panel with a button that opens an
 * about overlay, which its own exit button closes again. create builds the dialog and its key
 * listener, and iniView wires the buttons. Back presses are consumed while mBackClosePop stays
 * false, so the guide closes only through the iknow button.
 */
package com.elranex.minioa.widget.Pop.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Pop.BaseDialog;

public class WorkPagerGuidePop extends BaseDialog {
    private View writework;
    private View aboutb52work;
    public WorkPagerGuidePop(Context context) {
        super(context);
    }

    @Override
    protected void create() {
        mPopupWindow = new Dialog(mContext, R.style.dialog3);
        mPopupWindow.setContentView(mContent,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPopupWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.getWindow().setWindowAnimations(R.style.popupwindow_fade_1);
        mPopupWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Every back press returns true; hide runs only when mBackClosePop is true,
                    // and iniView sets it to false.
                    if (mBackClosePop && mPopupWindow != null && mPopupWindow.isShowing()) {
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void iniView() {
        super.iniView();
        mTouchClosePop = false;
        mBackClosePop = false;

        writework = findView(R.id.writework);
        int status_h= FuncUtil.getStatusBarHeight(getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) writework.getLayoutParams();
        // Top padding is the status bar height plus 95dp (37 + 58) in pixels, which puts the panel
        // content below the status bar.
        writework.setPadding(0, status_h+ DensityUtil.dip2px(getContext(),37+58),0,0);
        findView(writework, R.id.iknow).setOnClickListener(view -> hide());
        // The lambda reads aboutb52work when clicked, after iniView has assigned it below, so the
        // forward reference works.
        findView(writework, R.id.aboutworkbtn).setOnClickListener(view -> {
                    aboutb52work.setVisibility(View.VISIBLE);
                }
        );

        aboutb52work = findView(R.id.aboutb52work);
        // The overlay uses its own, smaller top offset of status bar height plus 40dp; exitabout
        // only hides the overlay, not the dialog.
        aboutb52work.setPadding(0, status_h+ DensityUtil.dip2px(getContext(),40),0,0);
        findView(aboutb52work, R.id.exitabout).setOnClickListener(view -> {
            aboutb52work.setVisibility(View.GONE);
        });
    }

    @Override
    protected View getContentView() {
        return View.inflate(getContext(), R.layout.view_guide_workpage, null);
    }

}
