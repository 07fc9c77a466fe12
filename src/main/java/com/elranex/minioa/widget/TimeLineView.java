/*
 * Draws a vertical timeline: a line at a fixed X, a filled circle holding the year near the top,
 * and a dot plus label for each entry of the list given to show, with entries one sixth of the
 * screen width apart. drawNodeAndText runs from onDraw and stores each drawn label's hit rectangle
 * in the mText* arrays. onTouchEvent later reads those arrays and recomputes the dot centres to
 * turn a tap into an OnGetTimeDataListener callback. Hit tests therefore use whatever the last
 * draw stored.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLineView extends View {
	private List<Statuses> mTimeList;

	public int mYearPointRadius = 40;// 年份源点的半径
	private int mNodePointRadius = 10;// 弧形节点半径
	private float mLineWidth = 8.0f;// 线的宽度
	/**
	 * The line's X and the year circle's centre, 40 + 20 = 60 px; it also serves as the circle's
	 * centre Y and as the offset of the first node.
	 */
	private float mCenterX = mYearPointRadius + 20;// 起始坐标X（年份圆心X坐标）
	private float mClickRadius = 60.0f;// 点击反应区域半径
	
	private int mYearPointColor = this.getResources().getColor(R.color.title_color);// 年份源填充色
	private int mLineColor = Color.WHITE;// 时间轴的线的颜色
	private int mYearTextColor = Color.WHITE;// 年份数字颜色
	private int mNodeTextColor = Color.BLACK;// 节点文字颜色
	private float mYearTextSize = 25.0f;// 年份文字大小
	private float mNodeTextSize = 35.0f;// 节点文字大小

	private Paint mPaintLine = null;// 直线画笔
	private Paint mPaintPoint = null;// 圆弧画笔
	private Paint mPaintYearText = null;// 年文字画笔
	private Paint mPaintNodeText = null;// 节点文字画笔

	/**
	 * Hit rectangles indexed like the list and filled while drawing; there are five slots,
	 * matching the five positions onTouchEvent checks.
	 */
	private float[] mTextTop = new float[5];
	private float[] mTextBottom = new float[5];
	private float[] mTextLeft = new float[5];
	private float[] mTextRight = new float[5];

	private int mYear = 0;// 日程显示年份标识
	private float mLineLength = 0;// 时间轴总长度
	private int mScreenW = 0;// 手机屏幕宽度
	private int mNodeMargin = 0;// 节点间距
	private float mTextOffset = 20.0f;// 检测点击文字新增的宽度、高度

	/**
	 * Y at ACTION_DOWN, compared on ACTION_UP to tell a tap from a vertical drag.
	 */
	private float mPreY = 0;
	
	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}
	private void initData(Context context){
		mTimeList = new ArrayList<Statuses>();
		setPaint();
		mScreenW = ScreenUtils.getScreemWidth();
		// The axis length comes from the screen width and is also reported as the view height by
		// getTimeViewHeight; with a width of 1080 the node margin is 180.
		mLineLength = mScreenW;
		mNodeMargin = (int)(mLineLength / 6);
	}
	/**
	* 设置画笔样式
	*/
	private void setPaint(){
		mPaintLine = new Paint();//直线画笔
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeWidth(mLineWidth);
		mPaintLine.setColor(mLineColor);
		mPaintLine.setAntiAlias(true);
		mPaintPoint = new Paint();//圆弧画笔
		mPaintPoint.setColor(mYearPointColor);
		mPaintPoint.setAntiAlias(true);
		mPaintYearText = new Paint();//年文字画笔
		mPaintYearText.setColor(mYearTextColor);
		mPaintYearText.setTextSize(mYearTextSize);
		mPaintNodeText = new Paint();//节点文字画笔
		mPaintNodeText.setColor(mNodeTextColor);
		mPaintNodeText.setTextSize(mNodeTextSize);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画基准直线
		canvas.drawLine(mCenterX, 0, mCenterX, mLineLength, mPaintLine);
		//画年份分隔圆
		canvas.drawCircle(mCenterX, mCenterX, mYearPointRadius, mPaintPoint);
		// The circle above sits at (60, 60), so its top is 20 px below the view top. The year is
		// centred by treating each digit as half the text size wide: a 4-digit year at size 25
		// starts at x = 60 - 4*25/4 = 35, with its baseline at 60 + 12.5 = 72.5.
		String year = Integer.toString(mYear);
		int len = year.length();
		float textSize = mPaintYearText.getTextSize();
		// 画年份
		// 参数：字符串，字体左坐标x，字体最底部y坐标，画笔
		canvas.drawText(year, mCenterX  - len * textSize / 2 / 2, mCenterX + textSize / 2, mPaintYearText);
		// 画节点
		drawNodeAndText(canvas);
	}
	/**
	* 画节点,文字
	*/
	private void drawNodeAndText(Canvas canvas) {
		int size = mTimeList.size();
		// y is kept as an int; the first node is at mCenterX + mNodeMargin (60 + 180 = 240) and
		// each later one is a margin further, even after a skipped entry, so a node's position
		// always follows its list index.
		int y = 0;
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				y += mCenterX;
			}
			y += mNodeMargin;// 节点距离间距
			String text = mTimeList.get(i).content;
			// Entries with empty content get no dot, label or hit rectangle, but they still take
			// up a slot.
			if (StringUtils.IsNullOrEmpty(text)) {// 没有时间节点的文本
				continue;
			}
			// 画节点
			canvas.drawCircle(mCenterX, y, mNodePointRadius, mPaintPoint);
			// 画节点文本
			float textsize = mPaintNodeText.getTextSize();
			// Estimated label width is the character count minus half (integer division) of the
			// StringUtils.getEnglishAndDigitCount result, times text size: 6 characters with a
			// count of 4 give (6 - 2) * 35 = 140 px.
			float len = (float) (text.length() - StringUtils.getEnglishAndDigitCount(text) / 2 )* textsize;// 获取文本的长度
			canvas.drawText(text, mCenterX * 2, y + textsize/2, mPaintNodeText);

			// 设置矩形点击检测区域
			mTextTop[i] = y - textsize/2 - mTextOffset;
			// The rectangle around the label grows by mTextOffset (20 px) on every side to make it
			// easier to hit.
			mTextBottom[i] = y + textsize/2 + mTextOffset;
			mTextLeft[i] = mCenterX * 2 - mTextOffset;
			mTextRight[i] = mCenterX * 2 + len + mTextOffset;
		}
	}
	/**
	 * 显示某年的日程
	 * @param year  年份
	 * @param timeList  安排
	 */
	public void show(int year, List<Statuses> timeList) {
		mYear = year;
		// Keeps the caller's list itself and invalidates, so onDraw repaints and refreshes the hit
		// rectangles.
		mTimeList = timeList;
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		float x = event.getX();
		// Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP.
		if (event.getActionMasked()==MotionEvent.ACTION_DOWN) {
			mPreY = event.getY();
			return true;
		}
		if (event.getActionMasked()==MotionEvent.ACTION_UP) {
			// More than 100 px of vertical travel counts as a scroll, so the event is consumed and
			// no node fires.
			if (Math.abs(y-mPreY) > 100) {
				return true;
			}
			
			// Recomputes the dot centres the same way drawNodeAndText does and checks slots 0 to 4
			// in order; the first slot whose dot is within 60 px of the touch, or whose label
			// rectangle contains it, is reported.
			int y0 = 0;
			for(int i=0; i<5; i++){
				if (i == 0) {
					y0 += mCenterX;
				}
				y0 += mNodeMargin;// 节点距离间距
				
				float distance = getTwoPointsDistance(mCenterX, y0, x, y);
				if (distance <= mClickRadius || isOnTouchText(i, x, y)) {
					// 如果点中圆周外矩形内的区域或者节点圆周内都算点中，跳转至编辑界面
					goToTimeEdit(i);
					return true;
				}
		 	}
		}
		
		
		return false;
	}
	/**
	 * 计算两点距离
	 */
	private float getTwoPointsDistance(float x0, float y0, float x, float y) {
		return (float) Math.sqrt(Math.pow((x0 - x), 2) + Math.pow(y0 - y, 2));
	}
	/**
	 * 判断点击了文本区域
	 */
	private boolean isOnTouchText(int position, float x, float y) {
		if (mTextTop[position] <= y && y <= mTextBottom[position]) {
			if (mTextLeft[position] <= x && x <= mTextRight[position]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 跳转至编辑界面
	 */
	private void goToTimeEdit(int position) {
		// The listener receives the whole list and the tapped index; with no listener set, the tap
		// does nothing.
		if (mGetTimeDataListener != null) {
			mGetTimeDataListener.onTimeData(mTimeList, position);
		}
	}
	private OnGetTimeDataListener mGetTimeDataListener;
	
	public void setGetTimeDataListener(OnGetTimeDataListener larner) {
		mGetTimeDataListener = larner;
	}
	
	public interface OnGetTimeDataListener{
		public void onTimeData(List<Statuses> timList, int pos);
	}
	/**
	 * 获取时间轴View 总长度
	 */
	public int getTimeViewHeight() {
		return (int) mLineLength;
	}
	/**
	 * 获取年分半径长度
	 */
	public int getYearPointHalfHeight() {
		return mYearPointRadius;
	}
}
