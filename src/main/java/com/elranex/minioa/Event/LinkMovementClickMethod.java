/*
 * Link movement method that briefly highlights a range of a LinkView's text. setBgColor adds a
 * background color span from start to end and reapplies the text. 200 ms later, clearBgColor
 * covers the same range with a transparent span and resets the range to -1. One shared instance
 * serves every widget, so the range fields are shared state.
 */
package com.elranex.minioa.Event;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.elranex.minioa.widget.LinkView;

public class LinkMovementClickMethod extends LinkMovementMethod {
    
    /**
     * -1 in either field means no range is selected, and both highlight methods then do nothing.
     */
    private int start = -1;
    private int end = -1;
    private static final long CLICK_DELAY = 500;
    private long lastClickTime = 0;
    private String mUrlString = "";
    
    static LinkMovementClickMethod sInstance;
    
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }
    
    private void setBgColor(final LinkView widget) {
        
        if (start != -1 && end != -1) {
            
            SpannableString spannableString = widget.getSpannableString();
            if (spannableString != null) {
                int bgColor = Color.parseColor("#C0CCD8");
                spannableString.setSpan(new BackgroundColorSpan(bgColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //高亮设置
                widget.setText(spannableString, TextView.BufferType.SPANNABLE);
            }
            
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearBgColor(widget);
                }
            }, 200);
        }
        
    }
    
    private void clearBgColor(LinkView widget) {
        if (start != -1 && end != -1) {
            
            SpannableString spannableString = widget.getSpannableString();
            if (spannableString != null) {
                // The same color with a zero alpha byte; a new span is layered over the earlier
                // one rather than removing it.
                int bgColor = Color.parseColor("#00C0CCD8");
                spannableString.setSpan(new BackgroundColorSpan(bgColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //清除高亮
                widget.setText(spannableString, TextView.BufferType.SPANNABLE);
            }
            start = -1;
            end = -1;
        }
        
    }
}
