/*
 * A dialog for entering a number with a title and a unit label; it reports the typed text on save.
 * iniView binds the views and sets mAniView to the container view. show opens the keyboard on the
 * number field 200 ms after showing, and hide closes the keyboard before hiding, so saving always
 * ends with the keyboard closed.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class NumberEditPop extends BaseDialog {
    private Button mSaveBtn;
    private EditText mNumberPicker;
    private NumberEditPop.OnSaveListener mOnSaveListener;
    private TextView mUnit;
    private TextView mTip;

    public NumberEditPop(Context context) {
        super(context);
    }

    public void setOnSaveListener(NumberEditPop.OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    @Override
    protected View getContentView() {
        return (LinearLayout) View.inflate(mContext, R.layout.view_pop_editnumber, null);
    }

    @Override
    protected void iniView() {
        mAniView = FuncUtil.findView(mContent, R.id.container);
        mSaveBtn = (Button) FuncUtil.findView(mContent, R.id.confirm_button);
        mNumberPicker = (EditText) FuncUtil.findView(mContent, R.id.number);
        mUnit = (TextView) FuncUtil.findView(mContent, R.id.unit);
        mTip = (TextView) FuncUtil.findView(mContent, R.id.tip);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the raw text, which may be empty, and has to parse it
                // itself. The dialog hides whether or not a listener is set.
                if (mOnSaveListener!=null)
                    mOnSaveListener.onSave(mNumberPicker.getText().toString());
                hide();
            }
        });
    }

    /**
     * Writes the int as decimal text, replacing whatever was typed.
     */
    public void setValue(int v){
        mNumberPicker.setText(String.valueOf(v));
    }

    public void setTitle(String title) {
        mTip.setText(title);
    }

    public void setUnit(String text){
        mUnit.setText(text);
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request is deferred 200 ms so that it runs after the dialog is shown.
        mContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                FuncUtil.showSoftInput(mNumberPicker);
            }
        },200);
    }


    @Override
    public void hide() {
        // Closes the keyboard before the dialog hides, for both the save button and direct calls
        // to hide.
        FuncUtil.hideSoftInput(mNumberPicker);
        super.hide();
    }

    public interface OnSaveListener {
        void onSave(String content);
    }
}
