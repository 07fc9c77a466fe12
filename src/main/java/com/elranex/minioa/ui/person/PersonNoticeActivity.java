/*
 * Shows a list of records in a NoticeStatusLayout that fills R.id.fmlayout. A search button opens
 * PersonNoticeSearchActivity, and an add button opens PostActivity for category 3. An OK result
 * under HEAD_BACK_REFRESH reloads the whole list; other OK results are passed to the list layout.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.widget.StatusList.NoticeStatusLayout;

public class PersonNoticeActivity extends AddBaseActivity {
    protected NoticeStatusLayout mStatusLayout;

    public PersonNoticeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setTitleText("资料");
        View searchBtn = getTitleBar().getSearchBtn();
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PersonNoticeSearchActivity.class));
        });
        // mAddBtn is rebound to this layout's add_new_style view before its listener is set.
        mAddBtn = findView(R.id.add_new_style);
        mAddBtn.setOnClickListener(new OnClickListenerAdd());
        mStatusLayout = new NoticeStatusLayout(getContext());
        mStatusLayout.setEmptyContentTipText("没有资料，点击右下角按钮添加");
        mStatusLayout.setOnListViewSlidingDirectionListener(this.mOnListViewSlidingDirectionListener);

        FrameLayout fl = (FrameLayout) findView(R.id.fmlayout);
        // Added first and stretched to match the frame, so the other children of the frame are
        // drawn on top of the list.
        fl.addView(mStatusLayout, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mStatusLayout.loadData();
    }

    class OnClickListenerAdd implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), PostActivity.class);
            // Unlike the harvest screen, no date is sent, only the category.
            String parm = "{goActivity:'PostActivity',category:3}";
            intent.putExtra("parm", parm);
            // HEAD_BACK_REFRESH tells onActivityResult to reload the list when the post is saved.
            startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
        }
    }

    /**
     * 结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK is ignored, including results meant for the list layout.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
            mStatusLayout.loadData();
        } else {
            mStatusLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutID() {
        // Gives the base class the layout that holds fmlayout and add_new_style, which iniView
        // looks up.
        return R.layout.activity_person_notice;
    }
}
