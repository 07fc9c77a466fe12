/*
 * An abstract ImageSpan that stores an optional long-click listener and a free-form string next to
 * its drawable, leaving onClick for subclasses to define.
 */
package com.elranex.minioa.widget.StringSpan;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import com.elranex.minioa.interfaces.OnLongClickableImageSpan;

public abstract class ClickableImageSpan extends ImageSpan{
	
	private OnLongClickableImageSpan mOnLongClickableImageSpan;
	public void setOnLongClickListener(OnLongClickableImageSpan listener){
		this.mOnLongClickableImageSpan = listener;
	}
	
	public OnLongClickableImageSpan getOnLongClickListener(){
		return this.mOnLongClickableImageSpan;
	}

	public ClickableImageSpan(Drawable drawable) {
		super(drawable);
	}
	
	public abstract void onClick(View widget);
	/**
	 * The string starts empty, so getString returns "" rather than null until setString is called.
	 */
	private String myStr = "";
	public void setString(String str){
		myStr = str;
	}
	public String getString(){
		return myStr;
	}
}
