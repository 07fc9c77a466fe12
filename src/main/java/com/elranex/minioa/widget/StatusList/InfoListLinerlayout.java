/*
 * A status list whose adapter hides each row's left column, stacks the name and date area
 * vertically, and shows the item's title in bold where the creator name would go. loadData scrolls
 * to the top, turns off cache loading, shows the refresh indicator and starts a refresh task. The
 * pull-to-refresh listener starts the same task without the scroll or cache changes.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;

public class InfoListLinerlayout extends StatusListLinerlayout {

    public InfoListLinerlayout(Context context,int category) {
        super(context,category);
    }

    @Override
    public void setCustomListViewAdapter() {
        this.listViewAdapter = new ListViewAdapterExt();
        // The adapter gets its own empty list before any data arrives.
        this.listViewAdapter.statuseslist = new ArrayList<>();
        this.contentListView.setAdapter(this.listViewAdapter);
    }

    @Override
    public void loadData() {
        contentListView.setSelection(0);
        // The flag is set false here and not restored, so later loads from this layout also skip
        // the cache.
        this.isLoadFromCache = false;
        contentListView.showRefreshing();
        new AsyncTaskRefresh().execute();
    }

    class OnRefreshListenerImp implements CustomListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // 下拉刷新
            new AsyncTaskRefresh().execute();
        }
    }

    public class ListViewAdapterExt extends ListViewAdapter {

        @Override
        protected void afterGetView(int position, View view, ViewGroup parent, LinearLayout feedTemplateLinearLayout) {
            LinearLayout leftLinearLayout = (LinearLayout) feedTemplateLinearLayout
                    .findViewById(R.id.leftLinearLayout);
            leftLinearLayout.setVisibility(View.GONE);


            LinearLayout nameDateLinearLayout = (LinearLayout) feedTemplateLinearLayout
                    .findViewById(R.id.nameDateLinearLayout);
            nameDateLinearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView creatornameTextView = (TextView) feedTemplateLinearLayout
                    .findViewById(R.id.creatorname);
            creatornameTextView.setText(this.statuseslist.get(position).title);
            // Fake bold draws the title bold without needing a bold typeface.
            creatornameTextView.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * The progress override only passes updates through to the base refresh task.
     */
    protected class AsyncTaskRefresh extends StatusListLinerlayout.AsyncTaskRefresh {
        protected AsyncTaskRefresh() {
        }

        @Override
        protected void onProgressUpdate(Integer... curs) {
            super.onProgressUpdate(curs);
        }
    }
}
