/*
 * Shows a full-screen, two-step guide over the reading page. A book-list panel comes first, and
 * its next button swaps it for an add-book panel. That panel can open an about overlay, which its
 * own exit button closes again. create builds the dialog with a key listener, and iniView wires
 * the panels from the inflated layout. Back presses are swallowed while mBackClosePop is false, so
 * only the exit and iknow buttons end the guide.
 */
package com.elranex.minioa.widget.Pop.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Pop.BaseDialog;

public class B52ReadPagerGuidePop extends BaseDialog {
    private View readBookList,addReadBook;
    private View aboutread;
    public B52ReadPagerGuidePop(Context context) {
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
                // Every back press returns true and so is consumed; hide runs only when
                // mBackClosePop is true, and iniView sets it to false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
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

        int status_h= FuncUtil.getStatusBarHeight(getContext());

        readBookList = findView(R.id.b52booklist);
        // Top padding is the status bar height plus 53dp (16 + 37) converted to pixels, which
        // places the panel content below the status bar.
        readBookList.setPadding(0, status_h+ DensityUtil.dip2px(getContext(),16+37),0,0);
        findView(readBookList, R.id.exit).setOnClickListener(view -> hide());
        // These click lambdas read addReadBook and aboutread when clicked rather than when
        // created, so it works that those fields are assigned a few lines further down.
        findView(readBookList, R.id.next).setOnClickListener(view -> {
            readBookList.setVisibility(View.GONE);
            addReadBook.setVisibility(View.VISIBLE);
        });

        addReadBook = findView(R.id.addreadbook);
        // Both iknow here and exit on the first panel close the whole guide; aboutreadbtn only
        // layers the about overlay on top without hiding this panel.
        findView(addReadBook, R.id.iknow).setOnClickListener(view -> hide());
        findView(addReadBook, R.id.aboutreadbtn).setOnClickListener(view -> {
                    aboutread.setVisibility(View.VISIBLE);
                }
        );
        aboutread = findView(R.id.aboutread);
        // The about overlay uses its own, smaller top offset of status bar height plus 40dp.
        aboutread.setPadding(0, status_h+ DensityUtil.dip2px(getContext(),40),0,0);
        findView(aboutread, R.id.exitabout).setOnClickListener(view -> {
            aboutread.setVisibility(View.GONE);
        });
    }

    @Override
    protected View getContentView() {
        return View.inflate(getContext(), R.layout.view_guide_readpage, null);
    }

}
