package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.fragment.ToDoFragment;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.ui.BaseActivity2;

public class PersonToDoActivity extends BaseActivity2 {
    private ToDoFragment mToDoFragment;

    public PersonToDoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_to_do);
        iniView();
    }

    private void iniView() {
        mToDoFragment = new ToDoFragment();
        mToDoFragment.setIsAutoLoadData(true);
        getSupportFragmentManager().beginTransaction().add(R.id.mfm, mToDoFragment).commit();

        mToDoFragment.setOnPersonMainFragmentCallFun(new OnPersonMainFragmentCallFun() {
            @Override
            public void setTitleText(String text) {
                PersonToDoActivity.this.setTitleText(text);
            }

            @Override
            public void setTitleIcon(int resId) {

            }

            @Override
            public void setReadPoint(int index, boolean isRead) {

            }

            @Override
            public void setToolBarVisible(boolean visible) {

            }

            @Override
            public int getCurrentViewPagerIndex() {
                // Always reports the to-do index, so the fragment treats its page as the current
                // one.
                return PersonMainFragment.INDEX_TODO;
            }

            @Override
            public void loadTopic() {

            }

            @Override
            public void setRightBtnText(String text) {

            }

            @Override
            public void setRightBtnVisible(int visibility) {

            }
        });
        // Uses the second right-text slot. Because setRightBtnText and setRightBtnVisible are
        // empty here, the fragment cannot change this button.
        this.setRightText2("管理");
        this.setRightText2ViewVisiable(View.VISIBLE);

        this.setOnClickRightText2Listener(() -> {
            // The second right text view is passed as the clicked view to the fragment's listener.
            mToDoFragment.getOnTodoManagerClickListener().onClick(getTitleBar().getRightText2View());
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded whatever the result code; the fragment checks the codes itself.
        mToDoFragment.onThisActivityResult(requestCode, resultCode, data);
    }
}
