/*
 * Builds the "我的服务" menu, whose entries depend on the logged-in user's flags. initView adds rows
 * through createItemView. The status-query and order entries appear only in the ZSKH app, for
 * users with iszskhcharge 1 and member role 2, and the order entry also needs gjpreguser 1. The
 * change-security-code entry is tried every time but returns early when gjpreguser is 0. Rows are
 * added to the container in that order.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class MybbsSPActivity extends PeopleInfoBaseActivity {
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybbs_sp);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        initView();
    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.container);

        TextView title = (TextView) findViewById(R.id.view_head_title);
        // getTitleStr is protected, so a subclass can change the header text.
        title.setText(getTitleStr());

        if (FuncUtil.isZSKHAPP() && getUsersInfoUtil().getUserInfo().iszskhcharge == 1 && getUsersInfoUtil().getMember().role == 2) {
            addMysView();
        }
        // Same test as above plus gjpreguser == 1, so the order entry never appears without the
        // status entry.
        if (FuncUtil.isZSKHAPP() && getUsersInfoUtil().getUserInfo().iszskhcharge == 1 && getUsersInfoUtil().getMember().role == 2 && getUsersInfoUtil().getUserInfo().gjpreguser == 1) {
            addMyOrder();
        }
        addMyPS();
    }

    private void addMysView() {
        LinearLayout v = null;
        v = createItemView("服务包状态查询", R.drawable.sms_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MybbsSPActivity.this, MyBbsSpStatusActivity.class);
                startActivity(intent);
            }
        });

        container.addView(v);
    }

    private void addMyOrder() {
        LinearLayout v = null;

        v = createItemView("订单查询", R.drawable.zhiliao, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read when the row is tapped, so the stored bbssporder at that moment
                // is used.
                String url = getUsersInfoUtil().getUserInfo().bbssporder;
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                // ACTION_VIEW lets the system choose an app, usually a browser, to open the order
                // link.
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        container.addView(v);
    }

    private void addMyPS() {
        LinearLayout v = null;
        // Only gjpreguser 0 hides this entry; any other value shows it.
        if (getUsersInfoUtil().getUserInfo().gjpreguser == 0) return;
        v = createItemView("修改安全码", R.drawable.user_pasw, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MybbsSPActivity.this, ChangeCerCodeActivity.class);
                startActivity(intent);
            }
        });

        container.addView(v);
    }

    protected String getTitleStr() {
        return "我的服务";
    }
}
