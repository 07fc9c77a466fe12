package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.fragment.B52ReadFragment;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;

public class B52CheckTodoShareActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        iniView();
     }

    protected  void iniView(){

        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the default weekly-book title.
        setTitleText(StringUtils.IsNullOrEmpty(title) ? "一周一本书" : title);

        mB52ReadFragment=new B52ReadFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.mFrameLayout, mB52ReadFragment).commit();

        addGestureExit();

    }

    /**
     * Opens the post editor with a title and hint for a finished book, and expects its result
     * under REQUESTCODE_FOR_TODOCOMMENT.
     */
    private void showWriteCommentPop() {
        Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
        PostTransmitModel param = new PostTransmitModel();

        param.titleTypeName = "记录读完的书";
        param.contentHintText = "书怎样……我怎样";
        intent.putExtra("PostTransmitModel", param);

        startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    protected int getLayoutID() {
        return R.layout.activity_b52_check_todo_share_activity;
    }
    protected B52ReadFragment mB52ReadFragment;
}
