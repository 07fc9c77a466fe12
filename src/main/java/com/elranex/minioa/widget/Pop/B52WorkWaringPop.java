/*
 * Reuses the member list pop for tasks: rows show a task count instead of a book count, and
 * tapping a row opens B52MyAllTaskActivity with the member's user id and name.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.ui.b52.B52MyAllTaskActivity;

public class B52WorkWaringPop extends B52ReadWaringPop {

    public B52WorkWaringPop(Context pContext) {
        super(pContext);
    }

    @Override
    protected void setItemClik() {
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            JSON obj = mMyAdapter.getItem(position);

            Intent intent = new Intent(getContext(), B52MyAllTaskActivity.class);
            intent.putExtra("uid", obj.getInt("userid"));
            intent.putExtra("name", obj.getString("truename"));
            getContext().startActivity(intent);
        });
    }

    @Override
    protected void iniView() {
        // The parent's iniView has already attached a MyAdapter and called this class's
        // setItemClik. Replacing mMyAdapter afterwards makes both setDataList and the click lookup
        // use the WorkAdapter.
        super.iniView();
        mMyAdapter = new WorkAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    /** The member rows, with the task count in place of the book count. */
    class WorkAdapter extends MyAdapter {

        @Override
        protected void bindView(JSON obj, B52ReadWaringPop.MyAdapter.Holder holder) {
            String avatar = obj.getString("avatar");
            String truename = obj.getString("truename");
            // A missing cc value gives -1 and hides the count, the same way the parent's rows
            // handle a missing book count.
            int count = obj.getInt("cc",-1);

            //加载头像
            imageLoader.displayImage(avatar, holder.ava, optionsAvastar);
            holder.name.setText(truename);
            holder.count.setText(count + "道");
            holder.count.setVisibility(count == -1?View.GONE:View.VISIBLE);
        }
    }
}
