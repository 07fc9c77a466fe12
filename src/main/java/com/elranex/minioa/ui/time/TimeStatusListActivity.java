/*
 * Shows one month of statuses for the current team, optionally narrowed to a topic, in a
 * TimeStatusListLinerlayout built from year, month and topicid intent extras. Tapping the title
 * reloads the list, and both the back image and the back key finish with RESULT_OK.
 */
package com.elranex.minioa.ui.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.widget.StatusList.TimeStatusListLinerlayout;

public class TimeStatusListActivity extends BaseActivity {

    private TimeStatusListLinerlayout StatusListActivity;
    private TextView view_head_title;
    private ImageView view_header_back_1;

    int year = 0;
    int month = 0;
    int mTopicid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, and a topicid of 0 or less means no topic filter, so no
        // topic name is added to the title.
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        mTopicid = getIntent().getIntExtra("topicid", 0);
        String topicname = getIntent().getStringExtra("topicname");
        setContentView(R.layout.activity_important);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        LinearLayout infoLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);

        view_head_title = (TextView) findViewById(R.id.view_head_title);
        view_head_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatusListActivity.loadData();
            }
        });
        view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);

        view_header_back_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);// 成功
                finish();
            }
        });

        // Builds the title as team name, then year 年 and month 月, for example "-3月" for month 3.
        String timeStr = getUsersInfoUtil().getTeam().teamname + "-" + year + "年" + month + "月";
        if (mTopicid > 0) {
            timeStr += "-" + topicname;
        }
        view_head_title.setText(timeStr);
        // Month is not zero-padded, and the end day is always 31 whatever the month's length, so
        // month 3 gives "-3-01" to "-3-31".
        String startDate = year + "-" + month + "-01";
        String endDate = year + "-" + month + "-31";

        StatusListActivity = new TimeStatusListLinerlayout(this, startDate, endDate, mTopicid);
        infoLinearLayout.addView(StatusListActivity);
        addGestureExit();

        StatusListActivity.loadData();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // Finishing with RESULT_OK lets the caller's onActivityResult pass its resultCode
            // check.
            setResult(RESULT_OK, intent);// 成功
            finish();
        }
        return true;
    }
}
