/*
 * An activity that lets the user type or edit a short text and hands it back to the caller as a
 * result. iniView reads the intent extras "tip", "max", "title" and "message" to set the hint, the
 * length cap, the title and the starting text. A text watcher keeps the "count/max" label current,
 * the clear icon empties the field, and the title-bar "保存" text calls save. save trims the text,
 * refuses an empty one unless canEmpty is true, then returns "value", "isedit" and the
 * passed-through "extra" with RESULT_OK. finish is overridden so the soft keyboard is hidden
 * whenever the screen closes.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

/**
 * 消息信息填写对话框
 */
public class MessageEditDialogActivity extends BaseActivity2 {

    protected EditText messageET;
    protected ImageView clearTextIV;
    private TextView messageCountTV;
    private TextView tipTV;
    /**
     * Default cap used when the intent has no "max" extra; it feeds both the length filter and the
     * counter label.
     */
    protected int MAX_LENGTH = 100;
    protected boolean isEdit = false;
    /**
     * Nothing in this class sets this to true; while it stays false, save rejects blank input.
     */
    protected boolean canEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass can override getContentViewSrouceId, but its layout must still hold the ids
        // edit, clear, limitcount and tip that iniView looks up.
        setContentView(getContentViewSrouceId());

        // 初始化控件
        iniView();
    }


    /**
     * 初始化控件
     */
    protected void iniView() {
        messageET = (EditText) findViewById(R.id.edit);
        clearTextIV = (ImageView) findViewById(R.id.clear);
        messageCountTV = (TextView) findViewById(R.id.limitcount);
        clearTextIV.setOnClickListener(clearOnClickListener);
        setRightText("保存");
        setRightTextViewVisiable(View.VISIBLE);
        setOnClickRightTextListener(myOnClickRightTextListener);
        tipTV = (TextView) findViewById(R.id.tip);
        String tip = getIntent().getStringExtra("tip");
        tipTV.setText(tip);
        // "max" is read before the filter array is built, so the LengthFilter and the counter use
        // the same limit.
        MAX_LENGTH = getIntent().getIntExtra("max", MAX_LENGTH);
        // 设置输入的长度
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH), FuncUtil.getInputFilterProhibitEmoji()};
        messageET.setFilters(filters);

        setTitleText(getIntent().getStringExtra("title"));
        String message = getIntent().getStringExtra("message");
        // Any "message" extra, even an empty string, switches on edit mode; only an absent extra
        // leaves it false.
        isEdit = message != null;// 标识是否编辑模式

        messageET.setText(message);
        // Puts the cursor after the prefilled text.
        messageET.setSelection(messageET.getText().length());
        // The starting count uses the trimmed length, while afterTextChanged counts the raw text,
        // spaces included.
        setCount(messageET.getText().toString().trim().length());
        messageET.addTextChangedListener(myTextWatcher);
    }


    protected int getContentViewSrouceId() {
        return R.layout.activity_messagedialog;
    }

    /**
     * 保存
     */
    protected void save() {
        // 内容为空且不允许为空时，弹出提示信息。
        String message = messageET.getText().toString().trim();
        // Blank means empty after trimming, so "   " is refused just like "".
        if (!canEmpty) {
            if (StringUtils.IsNullOrEmpty(message)) {
                UIHelper.ToastMessage(this, "内容不能为空");
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("value", message);
        intent.putExtra("isedit", isEdit);
        // The caller's "extra" is returned unchanged, so the caller can tell which item was
        // edited.
        intent.putExtra("extra", getIntent().getStringExtra("extra"));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while messageET still has a window token.
        hideSoftInput();
        super.finish();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                messageET.getWindowToken(),
                0);
    }

    private void setCount(int count) {
        // Builds a label such as "12/100" for 12 characters with the default limit.
        messageCountTV.setText(count + "" + "/" + MAX_LENGTH);
    }


    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            setCount(text.length());
        }
    };

    /**
     * 保存
     */
    private OnClickRightTextListener myOnClickRightTextListener = new OnClickRightTextListener() {

        @Override
        public void onClickRightText() {
            save();
        }
    };

    //清除编辑框里的内容
    private View.OnClickListener clearOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Setting empty text triggers afterTextChanged, so the counter drops to
            // "0/MAX_LENGTH".
            messageET.setText("");
        }
    };
}
