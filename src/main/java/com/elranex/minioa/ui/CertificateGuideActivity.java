/*
 * Shows a fixed login help text built from question and answer pairs, each question styled, plus a
 * button that only finishes back to the login screen.
 */
package com.elranex.minioa.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

/**
 * 登录使用帮助：证书号登录的说明。ZSKH 版登录页的"登录使用帮助"打开这里，代替注册。
 */
public class CertificateGuideActivity extends BaseActivity2 {

	/**
	 * Each row is {question, answer}, and getGuideText reads index 0 and index 1, so every row
	 * needs both.
	 */
	private static final String[][] GUIDE = {
			{"证书登录", "在登录页输入管家婆产品的证书号和安全码，勾选同意《用户协议》《隐私政策》后点击登录。"},
			{"忘记安全码？", "在登录页点击\"忘记安全码?\"，输入有效证书号及其绑定的邮箱，通过验证后安全码将发送至绑定的邮箱。"},
			{"使用帐号登录", "在登录页切换到帐号登录，可以改用帐号和密码登录。"},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_guide);
		iniView();
	}

	private void iniView() {
		setTitleText("登录使用帮助");

		TextView guideTV = (TextView) findView(R.id.guide);
		guideTV.setText(getGuideText());

		// The layout's login button is reused as the back button.
		Button backBtn = (Button) findView(R.id.login);
		backBtn.setText("返回登录");
		backBtn.setOnClickListener(v -> finish());
	}

	private CharSequence getGuideText() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String appName = FuncUtil.getAPPName();
		builder.append(appName).append("支持管家婆产品用户使用证书号登录。\n\n");
		for (String[] item : GUIDE) {
			// start marks where this question begins, so the spans cover only the question text
			// appended next.
			int start = builder.length();
			builder.append(item[0]);
			// The question line is bold and green; the answer follows in the normal style.
			builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The newline comes after the spans are set and they are EXCLUSIVE_EXCLUSIVE, so
			// neither it nor the answer picks up the styling.
			builder.append("\n").append(item[1]).append("\n\n");
		}
		return builder;
	}
}
