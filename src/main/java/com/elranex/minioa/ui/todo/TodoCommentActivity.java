package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.fmitodo.TodoDetailFragment;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;

public class TodoCommentActivity extends BaseActivity2 {
    protected TodoDetailFragment mTodoDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewRes());
        String title = getIntent().getStringExtra("title");
        setTitleText(StringUtils.IsNullOrEmpty(title) ? "" : title);

        iniFragment();
        addGestureExit();
    }

    protected TodoDetailFragment getFrament() {
        return new TodoDetailFragment();
    }

    protected void iniFragment() {
        mTodoDetailFragment = getFrament();
        Bundle bd = new Bundle();
        bd.putParcelable("intent", getIntent());
        mTodoDetailFragment.setArguments(bd);
        mTodoDetailFragment.setOnLoadTodoListener((item) -> {
            iniSearchView();
            setTitleStr();
        });

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frlayout, mTodoDetailFragment).commit();
    }

    protected void setTitleStr() {
        String title = getIntent().getStringExtra("title");
        setTitleText(StringUtils.IsNullOrEmpty(title) ? mTodoDetailFragment.getTodo().content : title);
    }

    /**
     * Guards iniSearchView so that the button and its listener are set only on the first load
     * callback.
     */
    private boolean isIniSearchView = false;

    protected void iniSearchView() {
        if (isIniSearchView) {
            return;
        }
        isIniSearchView = true;

        if (mTodoDetailFragment.getTodo().category != 1) {//只有读书记录才有全文搜索
            return;
        }
        View textView = getTitleBar().getSearchBtn();
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener((v) -> {

            String suffix = mTodoDetailFragment.getTodo().userid == getUsersInfoUtil().getUserInfo().uid ? "我" : mTodoDetailFragment.getTodo().truename;
            String title = "搜索" + suffix + "的读书记录";
            Intent intent = new Intent(getContext(), TodoCommentSearchActivity.class);

            intent.putExtra("todo", mTodoDetailFragment.getTodo());
            intent.putExtra("title", title);

            startActivity(intent);
        });
    }

    protected int getViewRes() {
        return R.layout.activity_todo_comment;
    }
}
