/*
 * Hosts the inbox by adding a MailInboxFragment into id_content under an inbox title, and reports
 * RESULT_OK with an empty intent when it closes, so the launching screen can react to its return.
 */
package com.elranex.minioa.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.MailInboxFragment;
import com.elranex.minioa.ui.BaseActivity2;

public class MailInActivity extends BaseActivity2 {
	MailInboxFragment mMailInboxFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_in);
		iniView();
	}

	private void iniView() {
		setTitleText("收件箱");
		mMailInboxFragment = MailInboxFragment.newInstance(0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.id_content, mMailInboxFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
