/*
 * Shows a guide screen with two ways forward. OnLogin calls VirtualTeam.loginVirtualTeam, opens
 * MainActivity and closes this screen. OnBindGJP opens BindGjpActivity with isHomeActivity set to
 * true and leaves this screen open beneath it. The title bar's back button is hidden, and the back
 * and menu keys are consumed, so these two handlers are how the user leaves.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elranex.minioa.R;
import com.elranex.minioa.util.VirtualTeam;

public class RegisteredGuideActivity extends BaseActivity2 {
    private Button login;
    private Button bindgjp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_guide);

        iniView();
    }

    private void assignViews() {
        login = (Button) findViewById(R.id.login);
        bindgjp = (Button) findViewById(R.id.bindgjp);
    }

    private void iniView() {

        assignViews();

        // Hiding the title bar's back button, together with consuming the back key below, removes
        // both ways of simply closing this screen.
        getTitleBar().getBackBtn().setVisibility(View.GONE);
        setTitleText("进入微管");

        String str = "我要提问" + "\n" + "（管家婆产品用户）";
        SpannableString spannableString = new SpannableString(str);

        int textColor = Color.parseColor("#999999");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(textColor);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 5, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returning true consumes the key, so back neither closes this screen nor reaches the
        // parent class.
        if (i == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (i == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyUp(i, keyEvent);
    }

    public void OnLogin(View view) {
        // The virtual-team login runs before MainActivity opens, and finish() removes this guide
        // from the back stack.
        VirtualTeam.loginVirtualTeam();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void OnBindGJP(View view) {
        Intent intent = new Intent(this, BindGjpActivity.class);
        intent.putExtra("isHomeActivity", true);
        startActivity(intent);
    }

    @Override
    protected boolean mobclickEnable() {
        return false;
    }
}
