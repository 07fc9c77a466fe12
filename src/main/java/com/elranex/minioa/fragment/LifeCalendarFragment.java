/*
 * Calendar fragment built on BaseCalendarFragment. Its arguments carry the current user's uid, a
 * starting index, the api name and request parameters. onCreate takes the starting page from that
 * index, and initView hides the week row.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.RequestParams;

/**
 * 人生日历
 */
public class LifeCalendarFragment extends BaseCalendarFragment {

    /**
     * These defaults are partly overwritten in onCreate, where currentPage takes the index
     * argument.
     */
    public LifeCalendarFragment() {
        MAX_PER_CHILD_VIEW_COUNT = 4;
        mTotalPage = 3;
        currentPage = 1;
    }

    public static LifeCalendarFragment newInstance(int index) {
        // Reads the current user's uid at creation time and sends it both in the bundle and as the
        // uid request parameter.
        int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        LifeCalendarFragment newfragment = new LifeCalendarFragment();
        newfragment.setArguments(bundleData(uid, index,
                "lifeschedule/period", params));
        return newfragment;
    }

    private static String INIINDEX = "index";

    protected static Bundle bundleData(int uid, int inindex, String apiName,
                                       RequestParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt(INIINDEX, inindex);
        bundle.putString("apiName", apiName);
        bundle.putSerializable("RequestParams", params);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and requires arguments set through newInstance, because
        // getArguments must not be null here. A missing index falls back to page 1.
        currentPage = getArguments().getInt(INIINDEX, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView(View mview) {
        super.initView(mview);
        mview.findViewById(R.id.weeklayout).setVisibility(View.GONE);
    }
}
