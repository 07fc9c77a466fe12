/*
 * Shows the inherited mDataList as paired rows through an adapter of its own: each task item takes
 * two positions. Even positions show the item's orgcontent, labelled "作业", in a left-side layout,
 * and odd positions show its content, labelled "回答", in a right-side layout. Position p always
 * maps to item p / 2. A date header appears only on the first item's row and on item rows whose
 * formatted date differs from the previous item's.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52UserAllTaskItem;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.LinkView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class B52MyAllTaskActivity extends B52UserAllTaskActivity {
    /** 重写adapter **/
    protected class AllMyAdapter extends BaseAdapter {
        /**
         * The two view types let the list recycle left and right layouts separately, so a recycled
         * view always matches its holder's layout.
         */
        private int TYPE_LEFT = 0;
        private int TYPE_RIGHT = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            {
                return position % 2 == 1 ? TYPE_RIGHT : TYPE_LEFT;
            }
        }

        @Override
        public int getCount() {
            // Two rows per item; for example, 3 items give 6 rows.
            return mDataList == null ? 0 : mDataList.size() * 2;
        }

        @Override
        public String getItem(int position) {
            // For example, position 5 reads item 2 and, being odd, returns its content.
            B52UserAllTaskItem data = mDataList.get(position / 2);
            return getItemViewType(position) == TYPE_LEFT ? data.orgcontent : data.content;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The layout is chosen by view type only when inflating; recycled views already have
            // the right layout for this position's type.
            if (convertView == null) {
                int resource;
                if (getItemViewType(position) == TYPE_LEFT) {
                    resource = R.layout.view_monthnote_left_2;
                } else {
                    resource = R.layout.view_monthnote_right_2;
                }
                convertView = View.inflate(getContext(), resource, null);
                // The Holder constructor stores itself as the view's tag, which the else branch
                // relies on.
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String content = getItem(position);
            holder.month.setText(position % 2 == 0 ? "作业" : "回答");
            Date date = mDataList.get(position / 2).adddate;
            holder.year.setText("--- " + DateUtil.formatDate2Chinese(date, false) + " ---");
            // Answer rows never show the date, and the first task row always does. Any other task
            // row compares its formatted date with that of the item before it.
            if (position % 2 == 1) holder.year.setVisibility(View.GONE); //对于"回答"的样式
            else if (position == 0) holder.year.setVisibility(View.VISIBLE); //对于"作业"样式
            else {
                String cur_date = DateUtil.formatDate2Chinese(date, false);
                // (position - 2) / 2 is the previous item; for example, position 4 compares item 2
                // with item 1. The comparison is of formatted strings, so items whose dates format
                // the same share one header.
                String last_date = DateUtil.formatDate2Chinese(mDataList.get(((position - 2) / 2)).adddate, false);
                holder.year.setVisibility(cur_date.equals(last_date)? View.GONE : View.VISIBLE);
            }
            // The content is applied through UIHelper.addTextSpan rather than setText.
            UIHelper.addTextSpan(holder.content, getContext(), content);
            return convertView;
        }

        protected class Holder {
            public List<TextView> viewlist = new ArrayList<>();
            public View dateview;
            public TextView year;
            public TextView month;
            public LinkView content;

            public Holder(View convertView) {
                // Each newly inflated row gets a white background once; recycled rows keep it.
                convertView.setBackgroundColor(Color.WHITE);
                dateview = FuncUtil.findView(convertView, R.id.dateview);
                year = (TextView) FuncUtil.findView(convertView, R.id.year);
                month = (TextView) FuncUtil.findView(convertView, R.id.month);
                content = (LinkView) FuncUtil.findView(convertView, R.id.content);
                convertView.setTag(this);
            }
        }
    }
}
