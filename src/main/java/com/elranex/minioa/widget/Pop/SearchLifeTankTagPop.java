/*
 * A search variant of the life-tank tag picker that uses its own layout and allows at most five
 * tags. Its save button always hands the listener a list, empty if nothing was chosen, and then
 * hides. show creates the popup on first use, centres it on the parent and then loads the tags.
 * hide(int) dismisses at once.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.elranex.minioa.R;

import java.util.ArrayList;

public class SearchLifeTankTagPop extends LifeTankTagsPop {
    public SearchLifeTankTagPop(Context context, int theme) {
        super(context, theme);
        // Replaces the inherited tag limit once the superclass constructor has finished.
        MAX_COUNT=5;
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_searchlifetanktagspop, null);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensures the listener never receives null, even when no tag was checked.
                if (mCheckTags==null){
                    mCheckTags=new ArrayList<>();
                }
                if(mOnSaveListener!=null){
                    mOnSaveListener.save(mCheckTags);
                }
                hide();
            }
        });
    }

    @Override
    public void hide(int delay) {
        // The delay argument is ignored and the popup is dismissed immediately.
        mPopupWindow.dismiss();
    }

    @Override
    public void show() {
        // state is reset to 0 on every show before the popup is displayed.
        state=0;
        if(mPopupWindow==null){
            create();
        }
        mPopupWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        // Tags are loaded only after the popup is shown, so each show fetches them again.
        loadLifeTankTags();
    }
}
