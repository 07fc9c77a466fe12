/*
 * Shows the activity_join_fmi_team layout; the activity has no other behaviour beyond its base
 * class.
 */
package com.elranex.minioa.ui.todo;

import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;

public class JoinFmiTeamActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_fmi_team);

	}

}
