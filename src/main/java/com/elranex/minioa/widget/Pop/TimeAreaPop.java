/*
 * A three-way choice dialog whose radio buttons m, a and n stand for the values 0, 1 and 2.
 * Pressing save reports the checked button's value to an optional listener and hides the dialog.
 * setValue maps a value back to a button, so the caller can preselect the current choice.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class TimeAreaPop extends BaseDialog {

    public TimeAreaPop(Context context) {
        super(context);
    }

    private TextView mTip;
    private RadioGroup mRadioGroup;
    private Button mSaveBtn;

    private OnSaveListener mOnSaveListener;
    public void setOnSaveListener(OnSaveListener onSaveListener){
        mOnSaveListener=onSaveListener;
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_pop_timearea, null);
    }

    @Override
    protected void iniView() {
        mAniView = FuncUtil.findView(mContent,R.id.container);
        mSaveBtn = FuncUtil.findView(mContent,R.id.confirm_button);
        mTip = FuncUtil.findView(mContent,R.id.tip);
        mRadioGroup = FuncUtil.findView(mContent,R.id.checkgroup);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSaveListener!=null){
                    mOnSaveListener.onSave(getCheckValue());
                }
                hide();
            }
        });
    }

    /**
     * Maps the checked button id to 0, 1 or 2. When nothing is checked the id is -1, which like
     * any unknown id falls through to 0.
     */
    private int getCheckValue(){
        int index=mRadioGroup.getCheckedRadioButtonId();
        if (index==R.id.m){
            return 0;
        }else if(index==R.id.a){
            return 1;
        }else if (index==R.id.n){
            return 2;
        }
        return 0;
    }

    /**
     * Any value other than 1 or 2 selects m. For example, setValue(5) followed by save reports 0.
     */
    public void setValue(int value){
        int checkid=R.id.m;
        if (value==2){
            checkid=R.id.n;
        }else if(value==1){
            checkid=R.id.a;
        }
        mRadioGroup.check(checkid);
    }

    public static interface OnSaveListener{
        void onSave(int type);
    }


}
