/*
 * Reuses the topic list screen under the title "推荐" and adds a type button that opens a pop-up
 * menu of five topic names followed by a "全部" entry. iniData builds the menu entries before
 * iniView hands them to WGPopMenu, so that call order matters. Touching the outside layout
 * dismisses the menu when it is open.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.topic.TopicListActivity;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.TopicManager;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

public class ImportantActivity extends TopicListActivity {
    private Context mContext;
    private List<String> mList;
    private WGPopMenu mWgPopMenu;
    private ImageView mSelectTypeBtn;
    private View mOutsideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniData();
        iniView();
    }

    private void iniData() {
        mContext = this;

        // Entries in display order: TopicManager names for topic ids 1, 3, 5, 8 and 11, then the
        // fixed last entry.
        mList = new ArrayList<>();
        TopicManager topicManager = new TopicManager();
        mList.add(topicManager.getNameById(1));
        mList.add(topicManager.getNameById(3));
        mList.add(topicManager.getNameById(5));
        mList.add(topicManager.getNameById(8));
        mList.add(topicManager.getNameById(11));
        mList.add("全部");
    }

    private void iniView() {
        view_head_title.setText("推荐");

        mSelectTypeBtn = (ImageView) findView(R.id.view_select_type_btn);
        mSelectTypeBtn.setVisibility(View.VISIBLE);
        mSelectTypeBtn.setOnClickListener(new OnClickSelectTypeBtnListener());

        mOutsideView = findView(R.id.layout_outside);
        mOutsideView.setOnTouchListener(mTouchLayoutListener);

        mWgPopMenu = new WGPopMenu(mContext, 1, 1);
        mWgPopMenu.setControlViewAnim(mSelectTypeBtn, R.anim.btn_sub_group1, R.anim.btn_sub_group2, true);
        mWgPopMenu.setResource(mList);
        mWgPopMenu.setOnItemClickListener(new OnSelectTypeItemClickListener());
    }

    /**
     * The touch is consumed only when it closed an open menu, so other touches on the layout pass
     * through.
     */
    private View.OnTouchListener mTouchLayoutListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return hideSubGroupPopWin();
        }
    };

    /**
     * Returns true only when a showing menu was dismissed; false when the menu is missing or
     * already hidden.
     */
    public boolean hideSubGroupPopWin() {
        if (mWgPopMenu != null && mWgPopMenu.isShowing()) {
            mWgPopMenu.dismiss();
            return true;
        }
        return false;
    }

    private class OnSelectTypeItemClickListener implements WGPopAdapter.RecyclerViewOnItemClickListener {
        @Override
        public void onItemClick(View itemView, int postion) {
            ListUtils.getSize(mList);
        }
    }

    private class OnClickSelectTypeBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mWgPopMenu.show(v);
        }
    }
}
