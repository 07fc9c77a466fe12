/*
 * Team-scoped version of the reading fragment. It sets the team filter mode, hides the pool,
 * search, total, coach and statistics header entries, and loads by the current team's tid, or tid
 * 0 when there is no valid team.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.B52WorkTJView;

public class B52ReadClassFragment extends B52ReadFragment {
    private B52WorkTJView mB52WorkTJView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value 1 is in place from creation on; it also makes
        // goReadTJ open the team statistics screen.
        mDefatltFilterTidType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniSearchView() {
        super.iniSearchView();
        this.bookpool1.setVisibility(View.GONE);
        this.search1.setVisibility(View.GONE);
        this.allcount.setVisibility(View.GONE);
        this.coach.setVisibility(View.GONE);
        this.readtj.setVisibility(View.GONE);


    }

    @Override
    protected void autoLoadData() {
        // mDefatltFilterTidType is 1 here, so this gives the team tid when isVaildTeam holds, else
        // 0; it calls the overload without the filter-out type.
        loadData(mDefatltFilterTidType != 0 && FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().tid : 0);
    }

    public void setMyWorkRedPointVisible(int count) {
    }

    public void switchTeam() {
        loadData();
    }

    @Override
    public void loadData() {
        loadData(FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().tid : 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateB52ReadTJHeaderView() {
    }
}
