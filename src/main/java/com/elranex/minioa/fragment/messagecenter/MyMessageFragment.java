/*
 * Shows a MessageCenterMessageLayout whose data source method comes from the arguments stored by
 * newInstance. Data is loaded on the first onResume. After an ITEM_REFRESH result it loads again,
 * but only when tid is 0, the method is "getMyComment" and the result reports a favorite action.
 */
package com.elranex.minioa.fragment.messagecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.widget.StatusList.MessageCenterMessageLayout;

public class MyMessageFragment extends Fragment {
    private MessageCenterMessageLayout mMessageCenterMessageLayout;
    private boolean mIsFrist = true;
    private int mTid;
    private static String TID_FLAG = "tid";
    private static String METHOD_FLAG = "method";
    private String mMethod;

    /**
     * Stores tid and method in the fragment arguments, which Android keeps across fragment
     * recreation; they are read back in onCreateView.
     */
    public static MyMessageFragment newInstance(int tid, String method) {
        MyMessageFragment fragment = new MyMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TID_FLAG, tid);
        bundle.putString(METHOD_FLAG, method);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, not in onCreate, so mTid and mMethod stay unset until the view
        // is first created, and onActivityResult relies on them.
        Bundle args = getArguments();
        mTid = args.getInt(TID_FLAG);
        mMethod = args.getString(METHOD_FLAG);
        mMessageCenterMessageLayout.setDataSourceMethod(mMethod);
        return mMessageCenterMessageLayout;
    }

    private void initView() {
        mMessageCenterMessageLayout = new MessageCenterMessageLayout(getActivity(), 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mIsFrist){
            mIsFrist = false;
            //主动请求数据
            mMessageCenterMessageLayout.loadData();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == MainActivity.ITEM_REFRESH) {
            // Example: an instance from newInstance(0, "getMyComment") reloads when the returned
            // intent carries favoriteAction=true; any other tid or method leaves the list
            // untouched.
            if(mTid == 0 && mMethod.equals("getMyComment")){
                boolean mFavoriteAction = data.getBooleanExtra("favoriteAction", false);
                if(mFavoriteAction){
                    mMessageCenterMessageLayout.loadData();
                }
            }
        }
    }
}
