/*
 * A TextView that measures exactly as TextView does. It also has a private helper that estimates
 * how tall a string would be once wrapped across the screen width.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LLTextView extends TextView {

	public LLTextView(Context context) {
		super(context);
	}
	
	public LLTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public LLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//这里不要设置高度 让父组件自己计算高度
		
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	//得到高度  父容器是LinearLayout***
	private float getMaxLineHeight(String str) {  
        
        // The casts require the context to be an Activity and the parent to be a LinearLayout;
        // anything else throws ClassCastException.
        float wraplineMax = 1;  
        
        Display display = ((Activity)this.getContext()).getWindowManager().getDefaultDisplay();  
        
        float width = display.getWidth();  
        
        // 获取父LinearLayout的左右padding  
        float marginL = ((LinearLayout)this.getParent()).getPaddingLeft();  
        float marginR = ((LinearLayout)this.getParent()).getPaddingRight();  
        
        float availWidth = width - marginL - marginR;  
        
        // Lines are the text width over the display width minus the parent's side padding, rounded
        // up. For example, 900 px of text in 400 px gives 3 lines, and an empty string gives 0.
        wraplineMax = (int)Math.ceil(this.getPaint().measureText(str) / availWidth);  
        
        // 文本的高度  
        float oneLineHeight = this.getPaint().getFontMetrics().descent - this.getPaint().getFontMetrics().ascent;  
        
        // The height is the line count times one line's descent minus ascent, so 3 lines at 20 px
        // give 60.
        float h = oneLineHeight * wraplineMax;  
        
        return h;
	}
	
	
}
