/*
 * Hosts a JishiFragment on its own in R.id.mfm and gives it a callback object through which the
 * fragment talks to its host. Only title text, title icon and the page index are handled; the
 * other callbacks do nothing. The search button opens JishiSearchActivity, a tap on the title is
 * passed to the fragment's title listener, and every activity result is forwarded to the fragment.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.JishiFragment;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.JishiSearchActivity;

public class PersonJiShiActivity extends BaseActivity2 {
    private JishiFragment mJishiFragment;

    public PersonJiShiActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_ji_shi);
        iniView();
    }

    private void iniView() {
        mJishiFragment = new JishiFragment();
        mJishiFragment.setIsAutoLoadData(true);
        getSupportFragmentManager().beginTransaction().add(R.id.mfm, mJishiFragment).commit();

        mJishiFragment.setOnPersonMainFragmentCallFun(new OnPersonMainFragmentCallFun() {
            @Override
            public void setTitleText(String text) {
                PersonJiShiActivity.this.setTitleText(text);
            }

            @Override
            public void setTitleIcon(int resId) {
                // Places the icon to the right of the title text and clears the other three sides;
                // a resId of 0 removes the icon.
                getTitleBar().getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            }

            @Override
            public void setReadPoint(int index, boolean isRead) {

            }

            @Override
            public void setToolBarVisible(boolean visible) {

            }

            @Override
            public int getCurrentViewPagerIndex() {
                // Always reports the Jishi index, so the fragment treats its own page as the
                // current one.
                return PersonMainFragment.INDEX_JISHI;
            }

            @Override
            public void loadTopic() {

            }

            @Override
            public void setRightBtnText(String text) {

            }

            @Override
            public void setRightBtnVisible(int visibility) {

            }
        });


        View searchBtn = getTitleBar().getSearchBtn();
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), JishiSearchActivity.class));
        });

        View titleView = getTitleBar().getTitleView();
        titleView.setOnClickListener(v -> {
            // The fragment's listener is looked up at tap time, so the fragment decides what a
            // title tap does.
            mJishiFragment.getTitleClickListener().onClick(v);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super whatever the result code, so the fragment has to check the codes
        // itself.
        mJishiFragment.onThisActivityResult(requestCode, resultCode, data);
    }
}
