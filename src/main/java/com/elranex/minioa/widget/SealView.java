/*
 * Draws a round seal from a SealViewDataEntity: a stroked red ring, the name curved across the top
 * inside the ring, a large icon string at the centre with a tag line below it, and the stamp text
 * curved across the bottom. Everything is sized from the smaller of the view's width and height
 * and anchored to the top-left square. Nothing is drawn until an entity is set, and null or empty
 * strings are drawn as a single space.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elranex.minioa.entity.SealViewDataEntity;
import com.elranex.minioa.util.StringUtils;

public class SealView extends View {

	private SealViewDataEntity mySealViewEntity = null;
	
	/**
	 * Text sizes and stroke width are raw pixels and are not scaled for density.
	 */
	private int mNameTextSize = 40;
	private int mIconTextSize = 90;
	private int mTagTextSize = 30;
	private int mStampTextSize = 40;
	private int mCircleStrokeWidth = 8;
	private int mPaintColor = Color.RED;
	public SealView(Context context) {
		super(context);
		ini();
	}
	
	public SealView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}
	
	public SealView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ini();
	}
	
	private void ini(){
		// Hardware-accelerated canvases before API 16 do not support drawTextOnPath, which the arc
		// text relies on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public void setDataEntity(SealViewDataEntity entity){
		// Triggers a redraw; a null entity leaves the view blank.
		mySealViewEntity = entity;
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mySealViewEntity == null)return;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true); 
		paint.setStyle(Style.STROKE);
		paint.setColor(mPaintColor);
		paint.setStrokeWidth(mCircleStrokeWidth);
		
		int width = getWidth();
		int height = getHeight();
		// The ring is inset by half its stroke so the stroke stays inside the view. For example, a
		// 300 x 400 view gives size 300, diameter 292, radius 146 and centre (150, 150).
		int margin = mCircleStrokeWidth/2;
		int size = Math.min(width, height);
		int diameter = size-margin*2;
		int radius = diameter/2;
		Point centerPt = new Point(size/2,size/2);
		canvas.drawCircle(centerPt.x, centerPt.y, radius, paint);

		paint.setStyle(Style.FILL);

		paint.setTextSize(40);
		paint.setStrokeWidth(1);

		drawName(canvas,paint,radius,centerPt);
		drawICON(canvas,paint,radius,centerPt);
		drawTag(canvas,paint,centerPt);
		drawStamp(canvas,paint,radius,centerPt);
	}
	
	//画名字
	private void drawName(Canvas canvas,Paint paint,int radius,Point centerPt){
		paint.setStyle(Style.FILL);
		paint.setTextSize(mNameTextSize);
		paint.setStrokeWidth(1);
		String name = mySealViewEntity.name;
		if(StringUtils.IsNullOrEmpty(name))
			name = " ";
		Rect nameRect = mesureText(paint, name);
		int yoffset = 5;
		// The name's arc is pulled in by the height of its first character plus 5 px so the glyphs
		// sit inside the ring.
		int arcradius = radius-nameRect.height()-yoffset;
		drawArcPathText(canvas, paint, arcradius, centerPt, Path.Direction.CCW, name);
	}
	
	//画图标
	private void drawICON(Canvas canvas,Paint paint,int radius,Point centerPt){
		paint.setTextSize(mIconTextSize);
		String iconStr = mySealViewEntity.icon;
		if(StringUtils.IsNullOrEmpty(iconStr))
			iconStr = " ";
		int iconstrpaintleng = (int)paint.measureText(iconStr);
		
		Rect rect = mesureText(paint, iconStr);
		
    	// The text is centred horizontally by its full width; the baseline sits half a
    	// first-character height below the centre, then is lifted 20 px.
    	canvas.drawText(iconStr,centerPt.x - iconstrpaintleng / 2,centerPt.y + rect.height() / 2 - 20,paint);
	}
	
	//画标签
	private void drawTag(Canvas canvas,Paint paint,Point centerPt){
		// The measurement happens before the text size changes, so rect is the icon's first
		// character at icon size. The tag baseline goes that far below the centre plus 5 px, minus
		// 20.
		Rect rect = mesureText(paint, mySealViewEntity.icon);
		
		paint.setTextSize(mTagTextSize);
		String state = mySealViewEntity.tag;	
		if(StringUtils.IsNullOrEmpty(state))
			state = " ";
		int textWidth = (int)paint.measureText(state);
		int margintop = 5;
		canvas.drawText(state,centerPt.x - textWidth / 2,centerPt.y + rect.height() + margintop - 20,paint);
	}
	
	//画印章文字
	private void drawStamp(Canvas canvas,Paint paint,int radius,Point centerPt){
		paint.setTextSize(mStampTextSize);
		String name = mySealViewEntity.stamp;
		if(StringUtils.IsNullOrEmpty(name))
			name = " ";
		int yoffset = 10;
		// The stamp arc runs 10 px inside the ring.
		int arcradius = radius-yoffset;
		drawArcPathText(canvas, paint, arcradius, centerPt, Path.Direction.CW, name);
	}

	//提供准确的画弧形文字，文字自动填满弧段
	private void drawArcPathText(Canvas canvas,Paint paint,int radius,Point centerPt,Direction direction,String text)
	{

		int rect_len = (int)paint.measureText(text);
		// The sweep in degrees is arc length divided by radius, converted from radians, so the
		// text fills the arc exactly: 200 px of text on a 100 px radius gives 200*180/(100*π) ≈
		// 114.6, truncated to 114.
		double hudu = rect_len*180 / (radius*Math.PI);
		int sweepAngle = (int) hudu;


		// 圆弧左上角X坐标
		int LeftTopX = centerPt.x - radius;

		// 圆弧->RIGHT.X
		int RightX = centerPt.x + radius;

		// 圆弧左上角Y坐标
		int LeftTopY = centerPt.y - radius;

		// 圆弧 -> Bottom.Y;
		int Y = centerPt.y + radius;
		Path path= new Path();
		RectF rect = new RectF(LeftTopX, LeftTopY, RightX, Y);
		// Angles run clockwise from 3 o'clock. With a 114 sweep, the CW branch starts at 147 and
		// sweeps -114, running left to right across the bottom. The other branch starts at 213 and
		// sweeps +114, left to right across the top. direction only selects the branch.
		path.addArc(rect, direction == Direction.CW ? (90+sweepAngle/2) :
			(270 - sweepAngle/2) ,direction == Direction.CW ? 0-sweepAngle :
				sweepAngle);

		canvas.drawTextOnPath(text,path,0,0,paint);

	}
	
	private Rect mesureText(Paint paint,String txt){
		// Only the first character is measured, so heights come from one glyph; null or empty text
		// is measured as a space.
		if(txt == null || txt.length() == 0)txt = " ";
		Rect rect = new Rect();
		paint.getTextBounds(txt, 0, 1, rect);

		return rect;
	}
}
