/*
 * Shows a full-width consent dialog whose body text links to the user agreement and privacy policy
 * screens. iniView fills in the title and the span-marked text, then wires a checkbox that gates
 * the start button. Start hides the dialog and calls the confirm listener, while exit hides it and
 * finishes the host activity. create builds the Dialog from the inflated content and swallows the
 * back key. SpanClick carries the type value passed to UserPrivacyActivity.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.UserPrivacyActivity;
import com.elranex.minioa.widget.LinkView;

public class UserPrivacyPop extends BaseDialog {
    private boolean mAgree;
    private CheckBox mCheckBox;
    private Button mStart;

    public UserPrivacyPop(Context context) {
        super(context);
    }

    @Override
    protected void create() {
        mPopupWindow = new Dialog(mContext, R.style.dialog);
        mPopupWindow.setContentView(mContent);
        mPopupWindow.setCanceledOnTouchOutside(mTouchClosePop);
        // Width matches the parent while height wraps the content.
        mPopupWindow.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Back is always consumed by returning true, so the platform never dismisses the dialog on
        // its own. It closes through hide() only when mBackClosePop is set. Other keys return
        // false and keep their default handling.
        mPopupWindow.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)->{
            if (keyCode == KeyEvent.KEYCODE_BACK){
                if (mBackClosePop) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        hide();
                    }
                }
                return true;
            }
            return false;
        });
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.userprivacypop, null);
    }
    /**
     * Attaches SpanClick ranges to the consent text by fixed character offsets, so any edit to the
     * text shifts those ranges and they must be recounted.
     */
    private void iniPrivacy(){
        LinkView tView = (LinkView) findView(R.id.content);
        SpannableString sp = new SpannableString("请充分阅读并理解《用户协议》和《隐私政策》，点击使用应用后代表你已知悉并同意前述协议及以下约定：\n" +
                "1、在您开启网络权限后，可实现使用网络浏览应用内容；\n" +
                "2、在您开启系统通知权限后，我们可向您发送通知；\n" +
                "3、在您开启相机权限后，您允许我方访问相机，以便您可以拍摄上传照片；\n" +
                "4、在您开启存储权限后，您允许我们进行缓存以提升您浏览照片文字内容的体验；\n" +
                "5、在您开启存储权限后，您允许我们进行缓存以提升您浏览照片文字内容的体验；\n" +
                "上述权限均不会默认开启，我们会在相关应用场景向您申请，只有经过您明示授权才会开启、在实现功能或服务时使用。同时我们也会接入第三方服务商提供的SDK,部分SDK将在后台获取并使用您的MAC地址（更多详细信息请参阅隐私政策）。\n" +
                "您可以查看完整版《用户协议》和《隐私政策》。在您同意并接受后，可使用应用提供的全部功能。\n" +
                "关于自启动及关联启动的说明：\n" +
                "为了给您带来稳定高效的推送消息体验，我们将启用自启动功能和关联启动功能，点击使用应用后代表您同意我们开启该功能，如需了解更多可查看隐私政策详情。");
        // Both occurrences of the user agreement title open type 1
        sp.setSpan(new SpanClick(1), 8,14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new SpanClick(1), 332,338, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, UserPrivacyActivity.class);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        };

        // Both occurrences of the privacy policy title open type 0
        sp.setSpan(new SpanClick(0), 15,21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new SpanClick(0), 339,345, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tView.setText(sp);
    }
    @Override
    protected void iniView() {
        super.iniView();
        String title = getContext().getResources().getString(R.string.app_name);
        TextView mTitle = (TextView) findView(R.id.title);
        mTitle.setText("欢迎使用" + title);
        iniPrivacy();
        // The dialog starts unagreed and ignores outside touches and the back key, so the user
        // must press start or exit.
        mAgree = false;
        mTouchClosePop = false;
        mBackClosePop = false;
        mCheckBox = (CheckBox)findView(R.id.check);
        mCheckBox.setButtonDrawable(R.drawable.checkbox_1);
        // The listener reads mStart only when the box changes, which is after the assignment
        // below. The button therefore follows the checked state.
        mCheckBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b)->{
            mAgree = b;
            mStart.setEnabled(b);
        });
        mStart = (Button) findView(R.id.start);
        mStart.setOnClickListener((View view)->{
            // mAgree is checked again so a click without agreement does nothing. The caller is
            // expected to have set the confirm listener before this runs.
            if (!mAgree) return;
            hide();
            mOnConfirmListener.onConfirm(view);
        });
        // Exit casts mContext to Activity, so this dialog must be built with an Activity context.
        findView(R.id.exit).setOnClickListener((View view)->{
            hide();
            ((Activity)mContext).finish();
        });
    }

    /**
     * Clickable span that draws its text opaque blue without an underline. On click it starts
     * UserPrivacyActivity with its type as the "type" extra.
     */
    class SpanClick extends ClickableSpan {
        int type = 0;
        int color = 0xff0000ff;
        SpanClick(int type){
            this.type = type;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, UserPrivacyActivity.class);
            intent.putExtra("type", type);
            mContext.startActivity(intent);
        }
    };
}
