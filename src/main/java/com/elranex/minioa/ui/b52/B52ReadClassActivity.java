/*
 * Hosts B52ReadClassFragment in the flcontainer layout. The title is the current user's team name
 * plus a fixed suffix, and the fragment is added through the support fragment manager when the
 * screen is created.
 */
package com.elranex.minioa.ui.b52;

import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.B52ReadClassFragment;
import com.elranex.minioa.ui.BaseActivity2;

public class B52ReadClassActivity extends BaseActivity2 {

    B52ReadClassFragment mB52ReadClassFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_read_class);
        iniView();
    }

    private void iniView() {
        setTitleText(getUsersInfoUtil().getTeam().teamname+"-读书");

        mB52ReadClassFragment=new B52ReadClassFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.flcontainer,mB52ReadClassFragment).commit();
    }
}
