/*
 * Shows a list of records in an InfoListLinerlayout built with argument 3, and lets members whose
 * role is above 2 open PostActivity to add one. onCreate wires the header, then builds and loads
 * the list. The add icon starts PostActivity for a result. onActivityResult reloads the list after
 * a successful post, or forwards an ITEM_REFRESH result to the list. Both the header back icon and
 * the back key finish with RESULT_OK so the launching screen sees a normal completion.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.widget.StatusList.InfoListLinerlayout;

public class InfoActivity extends BaseActivity {
    private LinearLayout infoLinearLayout;
    private ImageView view_header_back_1, view_head_more;
    private TextView view_head_title;
    private InfoListLinerlayout infoListActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.activity_info);
	initSystemBar(findViewById(R.id.view_header_mainlayout));
	infoLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);
	view_head_title = (TextView) findViewById(R.id.view_head_title);
	view_head_more = (ImageView) findViewById(R.id.view_head_more);
	view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
	view_header_back_1.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		Intent intent = new Intent();
		// An empty intent is returned; only the RESULT_OK code carries meaning for the caller.
		setResult(RESULT_OK, intent);
		finish();
	    }
	});
	view_head_title.setText("资料");
	view_head_more.setBackgroundResource(R.drawable.add);
	view_head_more.setOnClickListener(new OnClickListenerBtn());
	// The add icon is made visible only for roles above 2; for lower roles its visibility stays
	// whatever the layout declares.
	if (getUsersInfoUtil().getMember().role > 2) {
	    view_head_more.setVisibility(View.VISIBLE);
	}
	// The list is created in code and added to the container before loadData fills it.
	infoListActivity = new InfoListLinerlayout(this, 3);
	infoLinearLayout.addView(infoListActivity);
	infoListActivity.loadData();
	addGestureExit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    Intent intent = new Intent();
	    setResult(RESULT_OK, intent);
	    finish();
	}
	// Returning true consumes every key-up event; only the back key finishes the screen.
	return true;
    }

    class OnClickListenerBtn implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Builds the single-quoted, JSON-like parm extra that PostActivity receives: category
            // 3 plus the current member's mid, tid, username and password, joined by plain
            // concatenation.
            String parm = "{goActivity:'PostActivity',category:'3'" + ",mid:'" + getUsersInfoUtil().getMember().mid + "',tid:'"
                    + getUsersInfoUtil().getMember().tid + "',username:'" + getUsersInfoUtil().getUserInfo().username + "',password:'"
                    + getUsersInfoUtil().getUserInfo().password + "'}";
            Intent intent = new Intent(InfoActivity.this, PostActivity.class);
            intent.putExtra("parm", parm);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_INFO);
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	if (resultCode == RESULT_OK) {
	    if (requestCode == Constants.REQUESTCODE_FOR_INFO) {
		// A post that returns RESULT_OK triggers a full reload so the new entry appears.
		infoListActivity.loadData();
	    }
	    // ITEM_REFRESH results go to the list itself, which handles the item-level update.
	    if (requestCode == MainActivity.ITEM_REFRESH) {
		infoListActivity.onActivityResult(requestCode, resultCode, intent);
	    }
	}
    }
}
