/*
 * A numeric picker dialog that hands the picked integer to a caller-supplied listener when its
 * confirm button is pressed, then closes. iniView looks up the views inside the inflated content
 * and sets a default range of 1 to 500. The setters reach into views that are only assigned in
 * iniView, so they work only after iniView has run.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class NumberSetPop extends BaseDialog {

    public NumberSetPop(Context context) {
        super(context);
    }

    private NumberPicker mNumberPicker;
    private Button mSaveBtn;
    private TextView mUnit;
    private TextView mTip;

    private OnSaveListener mOnSaveListener;
    public void setOnSaveListener(OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    @Override
    protected View getContentView() {
        return (LinearLayout) View.inflate(mContext, R.layout.view_pop_setnumber, null);
    }

    @Override
    protected void iniView() {
        mAniView = FuncUtil.findView(mContent,R.id.container);
        mSaveBtn = FuncUtil.findView(mContent,R.id.confirm_button);
        mNumberPicker = FuncUtil.findView(mContent,R.id.number);
        mUnit = FuncUtil.findView(mContent,R.id.unit);
        mTip = FuncUtil.findView(mContent,R.id.tip);

        mNumberPicker.setMaxValue(500);
        mNumberPicker.setMinValue(1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus. The
        // value can then only be changed by scrolling or flinging, and no soft keyboard opens.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog hides whether or not one was registered.
                if (mOnSaveListener != null){
                    mOnSaveListener.onSave( mNumberPicker.getValue() );
                }
                hide();
            }
        });
    }


    public void setMinValue(int min){
        mNumberPicker.setMinValue(min);
    }

    public void setMaxValue(int max){
        mNumberPicker.setMaxValue(max);
    }

    public void setValue(int value){
        mNumberPicker.setValue(value);
    }
    public void setTitle(String title){
        mTip.setText(title);
    }

    public void setUnit(String title){
        mUnit.setText(title);
    }
    /**
     * NumberPicker needs at least max - min + 1 labels. For example, min 1 and max 3 need three
     * strings, with strings[0] shown for value 1. onSave still reports the numeric value, not the
     * label.
     */
    public void setDisplayedValues(String[] strings){
        mNumberPicker.setDisplayedValues(strings);
    }

    public static interface OnSaveListener{
        void onSave(int value);
    }


}
