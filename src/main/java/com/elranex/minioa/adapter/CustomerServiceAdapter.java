/*
 * Shows one row per team with its level1 and level2 counts and the share of level1 in their sum as
 * a percentage. The row whose tid equals the current user's team tid gets green team-name text,
 * and all others get black. The current team comes from the adapter's context, so that context has
 * to be a BaseActivity2.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.model.response.CustomerServiceModel;
import com.elranex.minioa.ui.BaseActivity2;

public class CustomerServiceAdapter extends ArrayListAdapter<CustomerServiceModel> {


    public CustomerServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_service_report, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerServiceModel customerServiceModel = mList.get(position);
        // This cast throws ClassCastException if the adapter was built with any context other than
        // a BaseActivity2.
        if (((BaseActivity2) mContext).getUsersInfoUtil().getTeam().tid == customerServiceModel.tid) {
            // The color is set on both branches because recycled rows keep the color from their
            // previous bind.
            holder.mTeamNameTv.setTextColor(mContext.getResources().getColor(R.color.btn_green_normal_color));
        } else {
            holder.mTeamNameTv.setTextColor(Color.BLACK);
        }
        holder.mTeamNameTv.setText(customerServiceModel.teamName);
        // Appending "" turns the count into a String before setText, so the number is shown as
        // text rather than passed to setText as a number.
        holder.mLevel1Tv.setText(customerServiceModel.level1 + "");
        holder.mLevel2Tv.setText(customerServiceModel.level2 + "");
        // When level1 is zero the result is "0%" with no division. This also covers both counts
        // being zero, where the float division would give NaN.
        if (customerServiceModel.level1 == 0) {
            holder.mPercentTv.setText("0%");
        } else {
            // percentage rounded to two decimals
            float percent = Math.round(customerServiceModel.level1 * 100f / (customerServiceModel.level1 + customerServiceModel.level2) * 100f) / 100f;
            // With level1 = 1 and level2 = 2, the value is round(33.333… × 100) / 100 = 33.33,
            // shown as "33.33%". A whole result keeps float formatting, so 1 and 1 give "50.0%".
            holder.mPercentTv.setText(percent + "%");
        }
        return convertView;
    }

    /**
     * Finds the four TextViews once per inflated row and is kept in the row's tag.
     */
    private class ViewHolder {
        private TextView mTeamNameTv;
        private TextView mLevel1Tv;
        private TextView mLevel2Tv;
        private TextView mPercentTv;

        public ViewHolder(View view) {
            mTeamNameTv = (TextView) view.findViewById(R.id.tv_team_name);
            mLevel1Tv = (TextView) view.findViewById(R.id.tv_satisfy);
            mLevel2Tv = (TextView) view.findViewById(R.id.tv_unsatisfy);
            mPercentTv = (TextView) view.findViewById(R.id.tv_proportion);
        }
    }
}
