/*
 * View that sets up an antialiased fill paint in each constructor through ini. In draw it renders
 * the default view content, then a zero-size rectangle at the origin.
 */
package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elranex.minioa.entity.rwx.Meeting;

import java.util.ArrayList;
import java.util.List;

public class MeetingRoomTimeLine extends View {
	
	private Paint mPaint;
	private List<Meeting> mBookList=new ArrayList<Meeting>();
	public MeetingRoomTimeLine(Context context, AttributeSet attrs, int defStyle)  {
		super(context, attrs, defStyle);
		ini();
	}
	
	public MeetingRoomTimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}
	
	public MeetingRoomTimeLine(Context context) {
		super(context);
		ini();
	}
	
	
	/**
	 * Shared by all three constructors so the paint exists before the first draw.
	 */
	private void ini()
	{
		mPaint=new Paint();
		mPaint.setAntiAlias(true);// 设置抗锯齿   
		mPaint.setStyle(Paint.Style.FILL);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int viewWidth = this.getWidth();//实际宽度
		int viewHeight = this.getHeight(); //实际高度
		canvas.drawRect(0, 0, 0, 0, mPaint);
	}
}
