/*
 * Reuses the distribution statistics screen for clock-in counts. It swaps the data request,
 * relabels one column header and the title, and gives cell clicks no action.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.FuncUtil;

/**
 打卡统计
 *
 */
public class ClockedDistributionActivity extends BBSDistributionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = (TextView) FuncUtil.findView(this, R.id.mounth3);
        textView.setText("打卡数量");
    }

    @Override
    protected JSON getJson() {
        // The monthly data comes from the clock-in distribution request.
        return MiniOAAPI.ClockedDistribution();

    }

    @Override
    protected void onCellClick(int checkedView, int position) {

    }

    @Override
    protected String getTitleStr() {
        return "每月统计";
    }

}
