/*
 * Hosts one AwaitEvaluateLinerlayout that is built in onCreate and returned as the fragment's
 * view, with a tip text for when there is nothing to show. The layout's data is requested only on
 * the first onResume, so later resumes keep what is already loaded.
 */
package com.elranex.minioa.fragment.messagecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.widget.StatusList.AwaitEvaluateLinerlayout;

public class AwaitEvaluateFragment extends Fragment {
    private AwaitEvaluateLinerlayout mAwaitEvaluateLinerlayout;
    /**
     * Cleared on the first onResume; because it is an instance field, a newly created fragment
     * instance loads again.
     */
    private boolean mIsFrist = true;
    public static AwaitEvaluateFragment newInstance(){
        return new AwaitEvaluateFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mAwaitEvaluateLinerlayout;
    }
    private void initView() {
        // Created once per fragment in onCreate; onCreateView hands back this same object rather
        // than inflating a new view.
        mAwaitEvaluateLinerlayout = new AwaitEvaluateLinerlayout(getActivity(), 4);
        mAwaitEvaluateLinerlayout.setEmptyContentTipText("没有需要评价的帖子");
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mIsFrist){
            mIsFrist = false;
            //主动请求数据
            mAwaitEvaluateLinerlayout.loadData();
        }
    }
}
