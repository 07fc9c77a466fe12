/*
 * Collects a user name, a password entered twice and an email, and registers them through
 * RegisterUtil. When the layout has an agreement checkbox, toggling it enables or disables the
 * register button. Each register click validates input: empty name or password gives a toast, and
 * other problems from checkUserName appear in tipTV. register() runs only when checkUserName
 * returns the empty string. A text watcher checks the name's characters as they are typed, and two
 * buttons switch each password field between hidden and plain text. FuncUtil.isZSKHAPP() decides
 * which RegisterUtil.register overload runs.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.RegisterUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private ImageView BackImageButton; //上一页

    private Button RegButton; //注册
    private CheckBox mCheckBox;

    /** 显示 密码 的 Button */
    private Button DisplayPassword; //显示或隐藏密码
    private Button DisplayPassword_1; //显示或隐藏密码

    private EditText ed_user_name;
    private EditText ed_password, ed_password_1;

    private TextView tipTV; //错误提示

    private String NameRole = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";
    private String NameRole_1 = "^[0-9]+$";

    private String userName; //用户名
    private String password; //密码

    private EditText ed_mail;

    private CheckBox mBindGjpBtn;

    private Boolean mAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initSystemBar(findViewById(R.id.mainlayout));

        iniView();
    }

    private void iniView() {

        View xy = findView(R.id.xy);
        // The two terms links and the checkbox may be absent from the layout, hence the null
        // checks. Both links open UserPrivacyActivity, with type 1 and type 0.
        if (xy != null) {
            xy.setOnClickListener(v -> {
                Intent intent = new Intent(this, UserPrivacyActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            });
        }
        View ys = findView(R.id.ys);
        if (ys != null) {
            ys.setOnClickListener(v -> {
                Intent intent = new Intent(this, UserPrivacyActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            });
        }

        mCheckBox = (CheckBox) findView(R.id.check);
        if (mCheckBox != null) {
            mCheckBox.setButtonDrawable(R.drawable.checkbox_1);
            // RegButton is assigned further down, but this listener only runs on a later toggle,
            // by which time the field is set.
            mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mAgree = isChecked;
                RegButton.setEnabled(isChecked);
            });
        }


        BackImageButton = (ImageView) findViewById(R.id.regBackImageButton);
        BackImageButton.setOnClickListener(new OnClickListenerBackImageButton());

        RegButton = (Button) findViewById(R.id.regButton);
        RegButton.setOnClickListener(new OnClickListenerRegButton());

        ed_user_name = (EditText) findViewById(R.id.user_name);
        ed_password = (EditText) findViewById(R.id.password);
        ed_password_1 = (EditText) findViewById(R.id.password1);

        DisplayPassword = (Button) findViewById(R.id.displayPassword);
        DisplayPassword.setOnClickListener(new OnClickListenerDisplayButton(ed_password));

        DisplayPassword_1 = (Button) findViewById(R.id.displayPassword1);
        DisplayPassword_1.setOnClickListener(new OnClickListenerDisplayButton(ed_password_1));

        ed_mail = (EditText) findView(R.id.mailbox);

        mBindGjpBtn = (CheckBox) findView(R.id.btn_bindgjp);

        setProhibitEmoji(ed_user_name);
        setProhibitEmoji(ed_password);
        setProhibitEmoji(ed_password_1);

        tipTV = (TextView) findViewById(R.id.tip);

        // Only the user name is checked as it is typed; the password rules are checked on submit
        // in checkUserName.
        ed_user_name.addTextChangedListener(UserEditTextWatcher);

        ed_user_name.setFocusable(true);
        ed_user_name.requestFocus();
        showSoftInput();
    }

    /**
     * Asks for the keyboard on the focused user-name field after a 500 ms delay, from a TimerTask
     * running on the Timer's thread.
     */
    private void showSoftInput() {
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) ed_user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(ed_user_name, 0);
            }
        }, 500);
    }

    class OnClickListenerBackImageButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    //注册按钮监听器
    class OnClickListenerRegButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both values are kept in fields because checkUserName and register() read userName
            // and password.
            userName = ed_user_name.getText().toString();  //用户名
            password = ed_password.getText().toString();   //密码

            if (userName.isEmpty()) {
                UIHelper.ToastMessage(RegisterActivity.this, "用户名不能为空");
            } else if (password.isEmpty()) {
                UIHelper.ToastMessage(RegisterActivity.this, "密码不能为空");
            } else {
                String error = checkUserName();
                // An empty message means every rule passed, so the old tip is hidden before
                // registering.
                if (error.isEmpty()) {
                    tipTV.setVisibility(View.GONE);
                    register();
                } else {
                    tipTV.setText(error);
                    tipTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void register() {
        RegisterUtil registerUtil = new RegisterUtil(this, ed_user_name, "注册");
        String email = ed_mail.getText().toString();
        // With isZSKHAPP, the success callback opens BindGjpActivity with isHomeActivity set to
        // true. Otherwise the seven-argument overload runs with no callback, passing empty strings
        // as the second and the fourth to sixth arguments.
        if (FuncUtil.isZSKHAPP()) {
            registerUtil.register(userName, password, email, new RegisterUtil.OnRegisterListener() {
                @Override
                public void OnSucceed() {
                    Intent intent = new Intent(RegisterActivity.this, BindGjpActivity.class);
                    intent.putExtra("isHomeActivity", true);
                    startActivity(intent);
                }
            });
        } else {
            registerUtil.register(userName,"", password,"","","",email);
        }
    }

    //显示 / 隐藏 密码——监听器
    class OnClickListenerDisplayButton implements View.OnClickListener {
        private EditText et;

        public OnClickListenerDisplayButton(EditText et) {
            this.et = et;
        }

        @Override
        public void onClick(View v) {
            // The button's current label decides the direction: "显示" switches to visible text and
            // relabels the button "隐藏", and any other label hides the text again.
            Button b = (Button) v;
            String s = b.getText().toString(); //获取按钮上的字

            if (s.equals("显示")) {
                b.setText("隐藏");
                // The visible-password variation shows the password as plain text; the hide
                // branch switches back to the password variation.
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                b.setText("显示");
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    //用户名 密码监听器
    private TextWatcher UserEditTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Pattern pName = Pattern.compile(NameRole);
            Matcher mName = pName.matcher(s);

            String tipString = "";

            if (!mName.matches()) {
                tipString = "用户名只能由中文字、英文字母、数字和下划线组成";
                tipTV.setText(tipString);
                tipTV.setVisibility(View.VISIBLE);
            } else {
                tipTV.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /** 检查数据是否合法 */
    private String checkUserName() {
        // Returns the message of the first rule that fails, checked in this order: allowed
        // characters, all-digit names of 6 or 7 digits, a password of at least 6 characters, then
        // both passwords matching. The empty string means valid.
        String tipString = "";

        String getUserName = ed_user_name.getText().toString();

        Pattern pName = Pattern.compile(NameRole);
        Matcher mName = pName.matcher(getUserName);
        if (!mName.matches()) {
            tipString = "用户名只能由中文字、英文字母、数字和下划线组成";
            return tipString;
        }

        Pattern reMobile = Pattern.compile(NameRole_1);
        Matcher mMobile = reMobile.matcher(getUserName);

        // userName was set from the same field in the click handler just before this runs, so this
        // is the length of getUserName.
        int nameLength = userName.length();

        // For example, "123456" and "1234567" are rejected as taken, while "12345" and "12345678"
        // pass this step.
        if (mMobile.matches()) {
            if (nameLength == 6 || nameLength == 7) {
                tipString = "该用户名已经被使用";
                return tipString;
            }
        }

        String getPassword = ed_password.getText().toString();

        // Length counts chars, so "abcde" fails and "abcdef" passes; the confirmation field is
        // only compared after this.
        if (getPassword.length() < 6) {
            tipString = "登录密码至少6个字符";
            return tipString;
        }

        String getPassword_1 = ed_password_1.getText().toString();

        if (!getPassword.equals(getPassword_1)) {
            tipString = "两次密码输入不一致";
            return tipString;
        }

        return tipString;
    }

    @Override
    protected boolean mobclickEnable() {
        return false;
    }

    @Override
    public int getStatusBarBg() {
        return R.color.register_title_color;
    }
}
