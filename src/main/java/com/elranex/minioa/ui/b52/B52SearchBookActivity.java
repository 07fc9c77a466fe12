/*
 * Opens the B52 reading-record screen in one of two modes chosen by the "book" extra. With a book,
 * it hosts a B52ReadSearchBookFragment and searches that book's records; without one, it hosts a
 * B52ReadSearchFragment and opens its search popup.
 */
package com.elranex.minioa.ui.b52;

import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.fragment.B52ReadSearchBookFragment;
import com.elranex.minioa.fragment.B52ReadSearchFragment;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class B52SearchBookActivity extends  B52CheckTodoShareActivity{

    protected B52BookListItem mBook;

    @Override
    protected void iniView() {

        mBook=(B52BookListItem) getIntent().getSerializableExtra("book");

        setTitleText("读书记录");
        iniFragment();

        addGestureExit();

        if(mBook!=null)///搜索这本书所有的读书记录
            getB52ReadSearchBookFragment().searchBook(mBook);
        else///查询所有的
            ((B52ReadSearchFragment)mB52ReadFragment).showSearchPop();

    }

    /**
     * Passed to the book fragment as its "managercoach" argument; it is false here.
     */
    protected boolean managerCoachEnable(){
        return false;
    };

    /**
     * Returns null when no book was given, because the hosted fragment is then the general search
     * fragment.
     */
    protected B52ReadSearchBookFragment getB52ReadSearchBookFragment(){
        return  mBook!=null? ((B52ReadSearchBookFragment)mB52ReadFragment):null;
    };

    private void iniFragment()
    {
        // The fragment type must follow mBook, since getB52ReadSearchBookFragment and iniView cast
        // on the same test.
        if(mBook!=null) {
            mB52ReadFragment = new B52ReadSearchBookFragment();
            Bundle args = new Bundle();
            args.putBoolean("managercoach", managerCoachEnable());
            mB52ReadFragment.setArguments(args);
        }
        else {
            mB52ReadFragment = new B52ReadSearchFragment();

            Bundle args = new Bundle();

            List<Integer> list = new ArrayList<>();
            list.add(0);
            list.add(1);
            args.putIntegerArrayList("grayrecommend", (ArrayList<Integer>) list);
            // Only super admins get the "grayrecommend" list [0, 1]; for others the fragment is
            // added with no arguments.
            if (FuncUtil.isB52SuperAdmin()) {
                mB52ReadFragment.setArguments(args);
            }
        }

        getSupportFragmentManager().beginTransaction().add(R.id.mFrameLayout,mB52ReadFragment).commit();

    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_b52_check_todo_share_activity;
    }

}
