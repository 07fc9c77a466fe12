package com.elranex.minioa.ui.todo;

import com.elranex.minioa.fragment.fmitodo.TodoDetailFragment;
import com.elranex.minioa.fragment.fmitodo.TodoDetailSearchFragment;

public class TodoCommentSearchActivity extends TodoCommentActivity {
    @Override
    protected TodoDetailFragment getFrament() {
        return new TodoDetailSearchFragment();
    }
}
