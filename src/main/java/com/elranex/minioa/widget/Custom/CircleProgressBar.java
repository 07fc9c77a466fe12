/*
 * Draws a ring-shaped progress indicator: a grey full circle, then a coloured arc swept clockwise
 * from twelve o'clock in proportion to progress / maxProgress. The centre text is chosen in order:
 * custom text if set, otherwise a percentage, otherwise the raw number with a unit and optionally
 * "/max". Setters store values. Only the two progress setters ask for a redraw.
 */
package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
	private int maxProgress = 100;  
	private int progress = 30;
	private int progressStrokeWidth = 4;
	private int paintColor = Color.rgb(87, 135, 182);
	private String unit = ""; //单位		
	private boolean showMax = false;//当前数 / 总数
	private boolean showPercent = true; //显示百分比
	private String Text = "";//自定义显示文字
	
	RectF oval = new RectF();
	Paint paint = new Paint();
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		int strokeWidth =  progressStrokeWidth;
		int width = this.getWidth(); 
		int height = this.getHeight(); 
		// A non-square view is drawn as a square with the smaller side, anchored at the top-left
		// corner and not centred.
		if (width != height) { 
			int min = Math.min(width, height); 
			width = min; 
			height = min; 
		}
		paint.setAntiAlias(true); // 设置画笔为抗锯齿 
		paint.setColor(Color.parseColor("#DDDDDD")); // 设置画笔颜色
		canvas.drawColor(Color.TRANSPARENT); // 透明背景 
		paint.setStrokeWidth(strokeWidth); // 线宽
		paint.setStyle(Paint.Style.STROKE); 

		// 用于定义的圆弧的形状和大小的界限
		oval.left = strokeWidth / 2; // 左上角x
		oval.top = strokeWidth / 2; // 左上角y
		oval.right = width - strokeWidth / 2; // 右下角x 			
		oval.bottom = height - strokeWidth / 2; // 右下角y 

		canvas.drawArc(oval, -90, 360, false, paint); // 绘制灰色圆圈，即进度条背景
		paint.setColor(paintColor); // 设置画笔颜色 	
		// The sweep is progress / maxProgress of 360 degrees; for example 30 of 100 gives 108
		// degrees, starting at -90 (the top).
		canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, paint); // 绘制进度圆弧
		paint.setStrokeWidth(1);
		String strPercent = progress + "%";
		// The small font is a quarter of the side, e.g. 25 for a 100 px square. The big number
		// font below is half the side.
		int fontSize = height / 4;
		paint.setTextSize(fontSize);
		int strPercentLen = (int) paint.measureText(strPercent, 0, strPercent.length());

		paint.setStyle(Paint.Style.FILL);
		// Non-empty custom text overrides both other modes. It is placed with the horizontal
		// offset measured for the percent string.
		if(!Text.equals(""))
		{
			canvas.drawText(Text, width / 2 - strPercentLen / 2, height / 2 + fontSize / 2, paint); // 画出自定义文字
		}
		else if (showPercent) {
			canvas.drawText(strPercent, width / 2 - strPercentLen / 2, height / 2 + fontSize / 2, paint); // 画出进度百分比
		} else {
			// Offsets here are counted in widths of one digit. For example, unit "kg" and progress
			// 30 give len = (2*2 + 2) * w / 2 = 3w.
			int strUnitLen = (int) paint.measureText("1", 0, 1); //单个数字的宽度
			int maxLen = 0;
			if(showMax) {
				maxLen = Integer.toString(maxProgress).length() * strUnitLen / 2; //最大进度数所占的偏移
			}
			//当前进度位数与单位所占的偏移
			int len = (unit.length() * 2 + Integer.toString(progress).length()) * strUnitLen / 2;
			if(showMax) {
				//当前进度/最大进度
				int bigFontSize = height / 2;
				paint.setTextSize(bigFontSize);
				// The baseline is at bigFontSize + fontSize/2, below the vertical centre. The
				// number is shifted left by len and by maxLen so it sits before the "/max" part.
				canvas.drawText(Integer.toString(progress), width / 2 - strUnitLen / 2 - len - maxLen, bigFontSize + fontSize / 2, paint); // 画出当前进度

				paint.setTextSize(fontSize);
				canvas.drawText("/" + Integer.toString(maxProgress) + unit, width / 2 - strUnitLen / 2, bigFontSize + fontSize / 2, paint); // 画出最大进度和单位
			} else {
				int bigFontSize = height / 2;
				paint.setTextSize(bigFontSize);
				canvas.drawText(Integer.toString(progress), width / 2 - strUnitLen / 2 - len, bigFontSize + fontSize / 2, paint); // 画出当前进度

				paint.setTextSize(fontSize);
				canvas.drawText(unit, width / 2 - strUnitLen / 2 + len, bigFontSize + fontSize / 2, paint); // 画出单位
			}
		}		
	} 
	/**
	 * This takes effect only at the next redraw, because nothing here invalidates the view.
	 */
	public void setText(String str)
	{
		Text = str;
	}
	//设置单位
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	//设置显示最大数
	public void setShowMax(boolean showMax) {
		this.showMax = showMax;
	}
	//设置显示百分比
	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
	}
	
	//重设画笔颜色
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}
	
	
	//获取最大进度值
	public int getMaxProgress() {
		return maxProgress;  
	} 	
	
	//设置最大进度值
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;  
	} 	
	
	//设置进度值
	public void setProgress(int progress) { 
		this.progress = progress; 
		// invalidate must be called on the UI thread. Use the method below from other threads.
		this.invalidate();
	} 
	
	//在不是UI线程中设置进度值
	public void setProgressNotInUiThread(int progress) { 
		this.progress = progress; 
		// postInvalidate queues the redraw on the UI thread, so this is callable from any thread.
		this.postInvalidate(); 
	} 
}
