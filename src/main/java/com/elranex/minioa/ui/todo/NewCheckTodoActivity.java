package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.fragment.ToDoFragment;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.ui.BaseActivity2;

public class NewCheckTodoActivity extends BaseActivity2 {

    private ToDoFragment mToDoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_check_todo);
        iniView();
    }

    private void iniView() {
        boolean isEdit = getIntent().getBooleanExtra("edit", true);

        mToDoFragment = new ToDoFragment();
        // The fragment is set up before it is added, so it starts in the right mode and loads data
        // at once from index 0.
        mToDoFragment.setIsEdit(isEdit);
        mToDoFragment.setIsAutoLoadData(true);
        mToDoFragment.setIniIndex(0);
        mToDoFragment.setShowArrowTipView(true);
        mToDoFragment.setShowComment(false);
        mToDoFragment.setOnPersonMainFragmentCallFun(mOnPersonMainFragmentCallFun);
        // commitAllowingStateLoss lets the add go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_new_check_todo, mToDoFragment)
                .commitAllowingStateLoss();

        // The manage text is shown only in edit mode; tapping it opens the fragment's management
        // popup.
        if (isEdit) {
            setRightText("管理");
            setRightTextViewVisiable(View.VISIBLE);
            setOnClickRightTextListener(new OnManageBtnClick());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only OK results are forwarded, passing the fragment the request code and data of
        // whichever screen it started.
        mToDoFragment.onThisActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void finish() {
        // The result intent carries no extras; the caller only learns that the screen closed.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    private OnPersonMainFragmentCallFun mOnPersonMainFragmentCallFun = new OnPersonMainFragmentCallFun() {

        @Override
        public void setTitleText(String text) {
            NewCheckTodoActivity.this.setTitleText(text);

        }

        @Override
        public void setRightBtnText(String text) {
            NewCheckTodoActivity.this.setRightText(text);
        }

        @Override
        public void setRightBtnVisible(int visiable) {
            setRightTextViewVisiable(View.VISIBLE);

        }

        @Override
        public int getCurrentViewPagerIndex() {
            // Reports the to-do tab as current, so the fragment acts as if its tab is the one
            // showing.
            return PersonMainFragment.INDEX_TODO;
        }

        @Override
        public void setToolBarVisible(boolean visible) {

        }

        @Override
        public void setTitleIcon(int resId) {
        }

        @Override
        public void loadTopic() {
        }

        @Override
        public void setReadPoint(int index, boolean isShow) {
        }
    };

    private class OnManageBtnClick implements OnClickRightTextListener {

        @Override
        public void onClickRightText() {
            // The popup is anchored to the title bar's right text view.
            mToDoFragment.showManagerPop(mTitleBarView.getRightTextView());

        }

    }
}
