/*
 * Drives a custom on-screen number pad with a simple add and subtract calculator for one EditText,
 * in place of the system keyboard. The constructor inflates the pad hidden and wires focus and
 * click on the field to show and hide it with animations. assignViews then sizes the grid buttons
 * and gives each one an OnBtnClickListener. Every key press edits the field's Editable directly,
 * while the shared fields result, opCode and opFlag carry the running total, the pending operator
 * and whether the next digit starts a new number.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.elranex.minioa.R;

import java.lang.reflect.Method;

public class NumberKeyboardUtil {
    private Context mContext;
    private EditText mEditText;
    private View mKeyboardView;

    /**
     * The context is later cast to Activity in assignViews, so it must be one. The click listener
     * covers a field that already has focus, where no focus change fires to show the pad.
     */
    public NumberKeyboardUtil(Context context,EditText mEditText){
        this.mContext=context;
        this.mEditText=mEditText;
        mKeyboardView=View.inflate(context, R.layout.view_keyboard, null);
        mKeyboardView.setVisibility(View.GONE);
        assignViews();
        this.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    showKeyboard();
                else
                    hideKeyboard();
            }
        });
        this.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showKeyboard();
            }
        });
    }

    /**
     * Optional; while null, visibility changes are simply not reported.
     */
    private OnKeyBoardVisibleChangeListener mOnKeyBoardVisibleChangeListener;
    public void setOnKeyBoardVisibleChangeListener(OnKeyBoardVisibleChangeListener mOnKeyBoardVisibleChangeListener){
        this.mOnKeyBoardVisibleChangeListener =mOnKeyBoardVisibleChangeListener;
    }

    /**
     * Non-digit key codes are negative so they can't clash with the digit keys, which pass their
     * own value 0 to 9 as code.
     */
    private   int SUB=-1;
    private   int ADD=-2;
    private   int EQUALS=-3;
    private   int CLEAR=-4;
    private   int POINT=-5;
    private   int OVER=-6;
    /**
     * num is the operand last parsed from the field, result is the running total, and opCode is
     * the pending operator, 0 when none.
     */
    private   double num=0;
    private  double result=0;
    /**
     * Also set by equals. While true, the next digit wipes the field first, another operator only
     * swaps the pending operator, and equals resets the total to 0.
     */
    private  boolean opFlag=false;//表明是否当前或上次操作是否加减运算
    private  int opCode=0;

    private Button id7,id8,id9,sub,id4,id5,id6,plus,
            id1,id2,id3,equals,idc,id0,idpoint,over;

    private void assignViews() {
        //加载动画
        showAni = AnimationUtils.loadAnimation(mContext, R.anim.inuptoup);
        hideAni = AnimationUtils.loadAnimation(mContext, R.anim.outdowntodown);
        hideAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes GONE only here, after the hide animation ends, so the pad
                // stays drawn while it slides out.
                mKeyboardView.setVisibility(View.GONE);
            }
        });

        ((Activity) mContext).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The window's soft input was hidden above, and this reflective
        // setShowSoftInputOnFocus(false) keeps the system keyboard from opening when the field
        // gains focus; any failure is printed and setup carries on.
        try{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mEditText, false);

        }catch(Exception e){
            e.printStackTrace();
        }
        GridLayout mGridLayout=(GridLayout) FuncUtil.findView(mKeyboardView,R.id.gridlayout);
        int width=FuncUtil.getScreentWidth(mContext)/4;
        int height= DensityUtil.dip2px(mContext, 60);
        // Every grid child is cast to Button, so the layout must hold only buttons; each gets a
        // quarter of the screen width and 60dp height, giving four columns.
        for(int i=0;i<mGridLayout.getChildCount();i++){
            Button mButton=(Button) mGridLayout.getChildAt(i);
            mButton.setWidth(width);
            mButton.setHeight(height);
        }
        id7=(Button)mKeyboardView.findViewById(R.id.id7);
        id8=(Button)mKeyboardView.findViewById(R.id.id8);
        id9=(Button)mKeyboardView.findViewById(R.id.id9);
        sub=(Button)mKeyboardView.findViewById(R.id.sub);

        id4=(Button)mKeyboardView.findViewById(R.id.id4);
        id5=(Button)mKeyboardView.findViewById(R.id.id5);
        id6=(Button)mKeyboardView.findViewById(R.id.id6);
        plus=(Button)mKeyboardView.findViewById(R.id.plus);


        id1=(Button)mKeyboardView.findViewById(R.id.id1);
        id2=(Button)mKeyboardView.findViewById(R.id.id2);
        id3=(Button)mKeyboardView.findViewById(R.id.id3);
        equals=(Button)mKeyboardView.findViewById(R.id.equals);

        idc=(Button)mKeyboardView.findViewById(R.id.idc);
        id0=(Button)mKeyboardView.findViewById(R.id.id0);
        idpoint=(Button)mKeyboardView.findViewById(R.id.idpoint);
        over=(Button)mKeyboardView.findViewById(R.id.over);

        id0.setOnClickListener(new OnBtnClickListener("0",0));
        id1.setOnClickListener(new OnBtnClickListener("1",1));
        id2.setOnClickListener(new OnBtnClickListener("2",2));
        id3.setOnClickListener(new OnBtnClickListener("3",3));
        id4.setOnClickListener(new OnBtnClickListener("4",4));
        id5.setOnClickListener(new OnBtnClickListener("5",5));
        id6.setOnClickListener(new OnBtnClickListener("6",6));
        id7.setOnClickListener(new OnBtnClickListener("7",7));
        id8.setOnClickListener(new OnBtnClickListener("8",8));
        id9.setOnClickListener(new OnBtnClickListener("9",9));
        sub.setOnClickListener(new OnBtnClickListener("-",SUB));
        plus.setOnClickListener(new OnBtnClickListener("+",ADD));
        equals.setOnClickListener(new OnBtnClickListener("=",EQUALS));
        idc.setOnClickListener(new OnBtnClickListener("c",CLEAR));
        idpoint.setOnClickListener(new OnBtnClickListener(".",POINT));
        over.setOnClickListener(new OnBtnClickListener("o",OVER));
    }


    /**
     * The pad starts GONE and is never attached here, so the caller must add this view to its own
     * layout.
     */
    public View getView(){
        return mKeyboardView;
    }

    public   void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // Runs only while the pad is hidden, so repeated focus and click events don't restart the
        // animation or notify twice.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.startAnimation(showAni);
            mKeyboardView.setVisibility(View.VISIBLE);
            if(mOnKeyBoardVisibleChangeListener!=null)
                mOnKeyBoardVisibleChangeListener.OnChanged(this,View.VISIBLE);
        }
    }

    public   void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // The view is left VISIBLE here and hidden later by the animation listener, but the
        // listener is told GONE straight away.
        if (visibility == View.VISIBLE) {
            mKeyboardView.startAnimation(hideAni);
            if(mOnKeyBoardVisibleChangeListener!=null)
                mOnKeyBoardVisibleChangeListener.OnChanged(this,View.GONE);
        }
    }

    Animation showAni,hideAni;

    /**
     * One instance per button holds its label and key code; all instances share the outer
     * calculator state.
     */
    private class OnBtnClickListener implements View.OnClickListener {
        String str;
        int code;
        public OnBtnClickListener(String str,int code) {
            this.str=str;
            this.code=code;
        }

        private void sub(){
            Editable editable=NumberKeyboardUtil.this.mEditText.getText();
            String sever=editable.toString();
            // Arithmetic runs only if a number was typed since the last operator. Example: 12, +,
            // 3, - adds 3 to 12, shows the total 15 and leaves SUB pending.
            if(!opFlag){
                if(!sever.isEmpty())
                    num=Double.parseDouble(sever);
                else
                    num=0;
                if(opCode==ADD){
                    if(!sever.isEmpty())
                        result= Arith.add(result,num);
                    editable.clear();
                    editable.insert(0, Arith.format(result,2));
                }else if(opCode==SUB){
                    if(!sever.isEmpty())
                        result=Arith.sub(result,num);
                    editable.clear();
                    editable.insert(0, Arith.format(result,2));
                }else{
                    // No pending operator, so the typed value becomes the first operand.
                    result=num;
                }
            }
            opCode=SUB;
            opFlag=true;
        }

        public void add(){
            Editable editable=NumberKeyboardUtil.this.mEditText.getText();
            String sever=editable.toString();

            // Same steps as sub(), only the final opCode differs; an empty field counts as 0 and
            // leaves the total unchanged.
            if(!opFlag){
                if(!sever.isEmpty())
                    num=Double.parseDouble(sever);
                else
                    num=0;
                if(opCode==ADD){
                    if(!sever.isEmpty())
                        result=Arith.add(result,num);
                    editable.clear();
                    editable.insert(0, Arith.format(result,2));
                }else if(opCode==SUB){
                    if(!sever.isEmpty())
                        result=Arith.sub(result,num);
                    editable.clear();
                    editable.insert(0, Arith.format(result,2));
                }else{
                    result=num;
                }
            }

            opCode=ADD;
            opFlag=true;
        }
        private void equals(){
            Editable editable=NumberKeyboardUtil.this.mEditText.getText();
            String sever=editable.toString();
            // Applies the pending operator to the field value and shows the total. Example: SUB
            // pending, result 15, field 4 gives 11.
            if(!opFlag){
                if(opCode==ADD){
                    if(!sever.isEmpty())
                        result=Arith.add(result,Double.parseDouble(sever));
                }else if(opCode==SUB){
                    if(!sever.isEmpty())
                        result=Arith.sub(result,Double.parseDouble(sever));
                }else{
                    if(!sever.isEmpty())
                        result=Double.parseDouble(sever);
                    else
                        result=0;
                }
                editable.clear();
                editable.insert(0, Arith.format(result,2));
                num=0;
                opFlag=true;
                opCode=0;
            }else{
                num=0;
                result=0;
                opFlag=true;
                opCode=0;
            }
        }

        @Override
        public void onClick(View v) {
            Editable editable = NumberKeyboardUtil.this.mEditText.getText();
            // Cursor position, so point and digit keys insert where the user placed it.
            int start=NumberKeyboardUtil.this.mEditText.getSelectionStart();
            String sever=editable.toString();
            if(code==SUB){
                sub();
            }else if(code==ADD){
                add();
            }else if(code==EQUALS){
                equals();
            }else if(code==OVER){
                hideKeyboard();
            }else if(code==CLEAR){
                // Clear resets all state and shows 0; the "0" check below makes the next digit
                // replace it.
                num=0;
                result=0;
                opFlag=false;
                opCode=0;
                editable.clear();
                editable.insert(0, String.valueOf(0));
            }else if(code==POINT){
                // Only one decimal point is allowed in the field.
                if(!sever.contains(str))
                    editable.insert(start, str);
            }else {
                // A lone 0 or a just-finished operation is replaced rather than appended to, so
                // the new number starts at position 0.
                if(sever.equals("0")||opFlag){
                    editable.clear();
                    start=0;
                }
                editable.insert(start, str);
                opFlag=false;
            }

        }

    }

    /**
     * Called with View.VISIBLE when the pad is shown and View.GONE as soon as hiding starts.
     */
    public interface OnKeyBoardVisibleChangeListener{
        public void OnChanged(NumberKeyboardUtil mNumberKeyboardUtil,int visiblity);
    }

}
