/*
 * A calendar fragment that adds no behaviour to BaseCalendarFragment; newInstance configures it
 * only through the type, grid-info URL and request parameters bundled into its arguments.
 */
package com.elranex.minioa.fragment;

import android.os.Bundle;

import com.elranex.minioa.net.RequestParams;

public class TimeWorkCalendarFragment extends BaseCalendarFragment {

    public static TimeWorkCalendarFragment newInstance(int type, String queryGridInfoUrl, RequestParams params) {
        TimeWorkCalendarFragment fragment = new TimeWorkCalendarFragment();
        fragment.setArguments(bundleData(type, queryGridInfoUrl, params));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
