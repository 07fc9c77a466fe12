/*
 * Draws a half-circle timeline whose side alternates with the item's position. It carries a year
 * point at its top and bottom and five ringed node points with text labels, and it can add quarter
 * arcs reaching above and below the circle. show supplies the year, the list and the position,
 * picks side and colours, and requests a redraw. onDraw rebuilds the geometry, then draws the arc,
 * connectors, year points and nodes in that order, so later shapes cover earlier ones. Drawing
 * each label records its hit box in the mText arrays; onTouchEvent reads those boxes with freshly
 * recomputed node positions to report taps to the listener.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeCircleView extends View {

    private int mYear = 0;
    /**
     * 0 draws the right half, 1 the left half; it is set only by show, from the position's parity.
     */
    private int mDirectionFlag = 0;
    public int mYearPointRadius = 15;                   // 年份点半径15
    private int mNodePointRadius = 10;                  // 时间点半径10
    public int mCircularRingWidth = 5;                  // 圆环宽度为5
    private float mClickRadius = 50;                    // 点击范围50以内的点
    /**
     * initData sets it again to a third of the screen width, so the half circle is two-thirds of
     * the screen wide and mViewH is twice this.
     */
    public int mTimeLineRadius = ScreenUtils.getScreemWidth()/3;              // 时间线圈的半径,默认为屏幕的1/3
    private int mTimeLineX = 0;                         // 时间线圈圆心x
    private int mTimeLineY = 0;                         // 时间线圈圆心y
    /**
     * Stroke width equals the node dot's diameter (2 × 10 = 20), so the arc is as wide as a node's
     * coloured centre.
     */
    private int mTimeLineWidth = mNodePointRadius*2;    // 圆弧宽度
    /**
     * The colour fields are read from resources at construction and reassigned by setViewColor on
     * every show.
     */
    private int mYearPointUpColor = getResources().getColor(R.color.time_year_red_color);	// 上方年份点颜色
    private int mYearPointDownColor = getResources().getColor(R.color.time_year_yellow_color); // 下方年份点颜色
    private int mNodePointColor = getResources().getColor(R.color.time_node_point_red_color);
    private int mCircularRingColor = Color.WHITE;
    private int mTimeLineColor = mNodePointColor;
    private int mYearTextSize = 30;
    private int mNodeTextSize = 25;

    private int mRightTimeLineStartAngle = 270;             //时间线右边起始角度
    private int mLeftTimeLineStartAngle = 90;               //时间线左边起始角度
    private int mTimeLineSweepAngle =180;                   //时间线扫描角度

    private List<Statuses> mTimeList;

    private Paint mPaintTimeLine = null;
    private Paint mPaintPoint = null;

    private RectF mRectBg = null;
    private RectF mRectUpBg = null;
    private RectF mRectDownBg = null;

    private int mScreenW = 0;
    private int mViewH = 0;
    /**
     * show derives these from position % 2, so even positions draw on the right and odd ones on
     * the left.
     */
    private final int RIGHT_FLAG = 0, LEFT_FLAG = 1; 
    /**
     * Position 0 skips the upper connector arc in drawUpTimeline.
     */
    private int mThisPosion = 0;
    private boolean mIsDrawDownTimeLine = true; // 是否绘制时间线下边界

    /**
     * One hit box per node, five in all, written by the text-drawing methods on each draw and read
     * by isOnTouchText; before the first draw every value is 0.
     */
    private float[] mTextTop = new float[5];
    private float[] mTextBottom = new float[5];
    private float[] mTextLeft = new float[5];
    private float[] mTextRight = new float[5];
    /**
     * Padding added on every side of a label's estimated box to widen its tap area.
     */
    private float mTextOffset = 20;

    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a vertical drag.
     */
    private float mPreY = 0;

    public TimeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public TimeCircleView(Context context) {
        super(context);
        initData(context);
    }

    /**
     * Both constructors run this; the point paint is antialiased once here, while the line paint
     * is configured on every draw in drawTimeView.
     */
    private void initData(Context context) {
        mTimeList = new ArrayList<Statuses>();
        mPaintTimeLine = new Paint();
        mPaintPoint = new Paint();
        mPaintPoint.setAntiAlias(true);
        mScreenW = ScreenUtils.getScreemWidth();
        mTimeLineRadius = mScreenW/3;
    }
    
    /**
     * Example: on a 1080-px screen the radius is 360 and mViewH is 720. left is (1080 − 720) / 2 =
     * 180, giving bounds 180..900 by 20..740 and centre (540, 380). The 20-px top margin is the
     * year point's radius plus ring width, which leaves room for the top year point drawn at y 20.
     */
    private void initViewData(){
    	mViewH = mTimeLineRadius*2;
    	int left = (mScreenW-mViewH)/2;
    	mRectBg = new RectF(left, mYearPointRadius+mCircularRingWidth, mViewH+left, mYearPointRadius+mCircularRingWidth+mViewH);
        mTimeLineX = left + mTimeLineRadius;
        mTimeLineY = mYearPointRadius+mCircularRingWidth + mTimeLineRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is rebuilt on every draw, so a change to the public mTimeLineRadius shows up on
        // the next frame.
        initViewData();
        drawTimeView(canvas, mDirectionFlag);
    }

    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 is the top and 90 the bottom. Sweeping
     * 180 from 270 draws the right half; sweeping from 90 draws the left half.
     */
    private void drawTimeView(Canvas canvas, int flag) {
        int startAngle = 0;
        if (flag == RIGHT_FLAG) {
            startAngle = mRightTimeLineStartAngle;
        } else if (flag == LEFT_FLAG) {
            startAngle = mLeftTimeLineStartAngle;
        }

        // 绘制年轮线
        mPaintTimeLine.setAntiAlias(true);
        // The paint keeps this stroke style and width for the connector arcs drawn next, which
        // change only its colour.
        mPaintTimeLine.setStyle(Paint.Style.STROKE);
        mPaintTimeLine.setStrokeWidth(mTimeLineWidth);
        mPaintTimeLine.setColor(mTimeLineColor);
        canvas.drawArc(mRectBg, startAngle, mTimeLineSweepAngle, false, mPaintTimeLine);

        // 绘制上下边框
        drawUpTimeline(canvas, flag);
        drawDownTimeline(canvas, flag);

        // 绘制年份点
        drawYearPoint(canvas);

        // 绘制时间点
        drawTimePoint(canvas, flag);
    }

    /**
     * 上边框
     */
    private void drawUpTimeline(Canvas canvas, int flag){
    	// Position 0 returns here, so only later positions get an arc above the top year point.
    	if(0 == mThisPosion){
    		return;
    	}
    	int left = (mScreenW-mViewH)/2;
    	// Same size as the main circle's rect, placed directly above it so its bottom edge touches
    	// y 20, the top year point's centre.
    	mRectUpBg = new RectF(left, (mYearPointRadius+mCircularRingWidth)-mViewH, (mViewH+left), (mYearPointRadius+mCircularRingWidth));

    	//上点参数初始化
    	if(flag == RIGHT_FLAG) {
    		// On the right, the 90..180 quarter runs from the top year point to the upper circle's
    		// left point. On the left, 0..90 runs from its right point down to the year point.
    		// Either way the colour is the opposite of this view's node colour from setViewColor.
    		int color = getResources().getColor(R.color.time_node_point_yellow_color);
    		mPaintTimeLine.setColor(color);
    		canvas.drawArc(mRectUpBg, 90, 90, false, mPaintTimeLine);
    	} else if(flag==LEFT_FLAG) {
    		int color = getResources().getColor(R.color.time_node_point_red_color);
    		mPaintTimeLine.setColor(color);
    		canvas.drawArc(mRectUpBg, 0, 90, false, mPaintTimeLine);
    	}
    }
    
    /**
     * 下边框
     */
    private void drawDownTimeline(Canvas canvas, int flag){
    	// Controlled only by setIsDrawDownTimeLine and true by default.
    	if(!mIsDrawDownTimeLine){
    		return;
    	}
    	int left = (mScreenW-mViewH)/2;
    	// Rect directly below the main circle, its top edge at the bottom year point's centre, y =
    	// mViewH + 20.
    	mRectDownBg = new RectF(left, (mYearPointRadius+mCircularRingWidth)+mViewH, left+mViewH, (mYearPointRadius+mCircularRingWidth)+mViewH*2);

    		//下点参数初始化
    	if(flag == RIGHT_FLAG) {
    		// On the right, 180..270 runs from the lower circle's left point up to its top, the
    		// bottom year point. On the left, 270..360 runs from that point to its right point.
    		int color = getResources().getColor(R.color.time_node_point_yellow_color);
    		mPaintTimeLine.setColor(color);
    		canvas.drawArc(mRectDownBg, 180, 90, false, mPaintTimeLine);
    	} else if(flag==LEFT_FLAG) {
    		int color = getResources().getColor(R.color.time_node_point_red_color);
    		mPaintTimeLine.setColor(color);
    		canvas.drawArc(mRectDownBg, 270, 90, false, mPaintTimeLine);
    	}
    }

    /**
     * 绘制时间点
     */
    private void drawTimePoint(Canvas canvas, int flag) {
        float nodeX, nodeY = 0;
        int startAngle = 0;
        // Nodes are 30° apart. Right-side angles are 300, 330, 360, 390 and 420 (that is, 60);
        // left-side angles are 240, 210, 180, 150 and 120, so the sides mirror. Degrees become
        // radians through 3.14/180.
        int angle = 30;
        if (flag == RIGHT_FLAG) {
            startAngle = mRightTimeLineStartAngle;
            // Exactly five nodes are drawn, and mTimeList.get(i) is read for each index the list
            // has. Nodes beyond the list's end get an empty label.
            for (int i = 0; i < 5; i++) {
                mPaintPoint.setColor(mCircularRingColor);
                startAngle += angle;
                nodeX = (float)(mTimeLineX + mTimeLineRadius * Math.cos(3.14 * startAngle / 180));
                nodeY = (float)(mTimeLineY + mTimeLineRadius * Math.sin(3.14 * startAngle / 180));
                // A white disc of radius 15 under a coloured one of radius 10 leaves a 5-px white
                // ring.
                canvas.drawCircle(nodeX, nodeY, mNodePointRadius + mCircularRingWidth, mPaintPoint);
                mPaintPoint.setColor(mNodePointColor);
                canvas.drawCircle(nodeX, nodeY, mNodePointRadius, mPaintPoint);
                drawTimeRightText(canvas, i, startAngle, i < mTimeList.size() ? mTimeList.get(i).content : null);
            }
        } else if (flag == LEFT_FLAG) {
            // The left side also starts from the right start angle but steps backwards, which
            // gives the mirror of the right-side angles.
            startAngle = mRightTimeLineStartAngle;
            for (int i = 0; i < 5; i++) {
                mPaintPoint.setColor(mCircularRingColor);
                startAngle -= angle;
                nodeX = (float)(mTimeLineX + mTimeLineRadius * Math.cos(3.14 * startAngle / 180));
                nodeY = (float)(mTimeLineY + mTimeLineRadius * Math.sin(3.14 * startAngle / 180));
                canvas.drawCircle(nodeX, nodeY, mNodePointRadius + mCircularRingWidth, mPaintPoint);
                mPaintPoint.setColor(mNodePointColor);
                canvas.drawCircle(nodeX, nodeY, mNodePointRadius, mPaintPoint);
                drawTimeLeftText(canvas, i, startAngle, i < mTimeList.size() ? mTimeList.get(i).content : null);
            }
        }
    }
    
    /**
     * 在原点右边画时间文字
     */
    private void drawTimeRightText(Canvas canvas, int i, int startAngle, String timeText) {
        float textX = 0;
        float textY = 0;
        mPaintPoint.setTextSize(mNodeTextSize);
        float fontSize = mPaintPoint.getTextSize();
        timeText = timeText == null ? "" : timeText;
        // Width estimate: length minus half of getEnglishAndDigitCount's result (integer
        // division), times font size. Example: 5 characters with a count of 3 give (5 − 1) × 25 =
        // 100 px.
        float textW = (timeText.length()-StringUtils.getEnglishAndDigitCount(timeText)/2)*fontSize;
        // Even indices anchor 10 px inside the circle and odd ones 30 px outside (15 + 5 + 10),
        // staggering neighbouring labels.
        if (i % 2 == 0) {
            textX = (float)(mTimeLineX + (mTimeLineRadius-10) * Math.cos(3.14 * startAngle / 180));
            textY = (float)(mTimeLineY + (mTimeLineRadius-10) * Math.sin(3.14 * startAngle / 180));
        } else if (i % 2 == 1) {
            textX = (float)(mTimeLineX + (mTimeLineRadius + mYearPointRadius+mCircularRingWidth + 10 ) * Math.cos(3.14 * startAngle / 180));
            textY = (float)(mTimeLineY + (mTimeLineRadius + mYearPointRadius+mCircularRingWidth + 10 ) * Math.sin(3.14 * startAngle / 180));
        }

        // drawText treats textY as the baseline, so adding fontSize puts the text below the
        // anchor, and subtracting textW makes it end at the anchor.
        switch (i) {
            case 0: textX -= textW; textY += fontSize; textY+=25;break;
            case 1: break;
            case 2: textX = textX - textW - 20; textY += fontSize / 2; break;
            case 3: textY += fontSize; break;
            case 4: textX -= textW; textY -= fontSize; break;
            default: break;
         }
        
        // The box spans from baseline minus font size down to the baseline, widened by mTextOffset
        // (20) all round; onTouchEvent relies on it matching what was last drawn.
        mTextTop[i] = textY-fontSize-mTextOffset;
        mTextBottom[i] = textY+mTextOffset;
        mTextLeft[i] = textX - mTextOffset;
        mTextRight[i] = textX + textW + mTextOffset;
        
        canvas.drawText(timeText, textX, textY, mPaintPoint);
    }
    
    /**
     * 在原点左边画时间文字
     */
   private void drawTimeLeftText(Canvas canvas, int i, int startAngle, String timeText) {
       float textX = 0;
       float textY = 0;
       mPaintPoint.setTextSize(mNodeTextSize);
       float fontSize = mPaintPoint.getTextSize();
       timeText = timeText == null ? "" : timeText;
       float textW = (timeText.length()-StringUtils.getEnglishAndDigitCount(timeText)/2)*fontSize;
       if (i % 2 == 0) {
           textX = (float)(mTimeLineX + (mTimeLineRadius-10) * Math.cos(3.14 * startAngle / 180));
           textY = (float)(mTimeLineY + (mTimeLineRadius-10) * Math.sin(3.14 * startAngle / 180));
       } else if (i % 2 == 1) {
           textX = (float)(mTimeLineX + (mTimeLineRadius + mYearPointRadius+mCircularRingWidth + 10 ) * Math.cos(3.14 * startAngle / 180));
           textY = (float)(mTimeLineY + (mTimeLineRadius + mYearPointRadius+mCircularRingWidth + 10 ) * Math.sin(3.14 * startAngle / 180));
       }
       // Anchors and box match drawTimeRightText, but the nudges mirror. Outer labels 1 and 3 end
       // at their anchor so they extend away from the circle, while inner labels 0, 2 and 4 start
       // at or right of theirs.
       switch (i) {
           case 0: textY += fontSize; textY+=25;break;
           case 1: textX -= textW; break;
           case 2: textX += 20; textY += fontSize / 2; break;
           case 3: textX -= textW; textY += fontSize; break;
           case 4: textX += 15; textY -= fontSize;break;
           default: break;
        }
       mTextTop[i] = textY-fontSize-mTextOffset;
       mTextBottom[i] = textY+mTextOffset;
       mTextLeft[i] = textX - mTextOffset;
       mTextRight[i] = textX + textW + mTextOffset;
       
       canvas.drawText(timeText, textX, textY, mPaintPoint);
   }

    /**
     * 绘制年份点
     */
    private void drawYearPoint(Canvas canvas) {
        // White rings of radius 20 go at (centre x, 20) and (centre x, mViewH + 20), then coloured
        // dots of radius 15 on top. The top dot is drawn before the label, the bottom one after
        // it.
        mPaintPoint.setColor(mCircularRingColor);
        canvas.drawCircle(mScreenW/2,mYearPointRadius+mCircularRingWidth,mYearPointRadius+mCircularRingWidth,  mPaintPoint);
        canvas.drawCircle(mScreenW/2,mViewH+mYearPointRadius+mCircularRingWidth,mYearPointRadius+mCircularRingWidth,  mPaintPoint);
        mPaintPoint.setColor(mYearPointUpColor);
        canvas.drawCircle(mScreenW/2,mYearPointRadius+mCircularRingWidth,mYearPointRadius,  mPaintPoint);
        mPaintPoint.setTextSize(mYearTextSize);
        float fontSize = mPaintPoint.getTextSize();
        float fontX = mPaintPoint.getTextSize();
        String timeText = mYear + "年";
        // Integer (len − 1) / 2: year 2016 gives "2016年", length 5, so the width is 30 + 2 × 30 =
        // 90 px. The text is centred on that width, with its baseline at 30 + 40 = 70, below the
        // top point.
        float textW = fontSize + (timeText.length()-1)/2*fontSize;
        canvas.drawText(timeText, (mScreenW-textW)/2, fontX+(mYearPointRadius*2+10), mPaintPoint);
        mPaintPoint.setColor(mYearPointDownColor);
        canvas.drawCircle(mScreenW/2,mViewH+mYearPointRadius+mCircularRingWidth,mYearPointRadius,   mPaintPoint);
    }

    /**
     * timeData must not be null, since drawing calls size() on it. Only its first five entries are
     * labelled, and the same list object is handed to the listener on taps.
     */
    public void show(int thisPosition, int year, List<Statuses> timeData){
    	mYear = year;
    	mTimeList = timeData;
    	mThisPosion = thisPosition;
        mDirectionFlag = thisPosition % 2;
        setViewColor(mDirectionFlag);
        invalidate();  
    }

    /**
     * 根据左右边设置颜色
     * @param flag 0则右边，1则左边
     */
    private void setViewColor(int flag) {
        // The two sides swap the red and yellow resources for the year points and nodes; the main
        // arc always takes the node colour.
        if (flag == RIGHT_FLAG) {
            mYearPointUpColor = getResources().getColor(R.color.time_year_red_color);
            mYearPointDownColor = getResources().getColor(R.color.time_year_yellow_color);
            mNodePointColor = getResources().getColor(R.color.time_node_point_red_color);
            mTimeLineColor = mNodePointColor;
        } else if (flag == LEFT_FLAG) {
            mYearPointUpColor = getResources().getColor(R.color.time_year_yellow_color);
            mYearPointDownColor = getResources().getColor(R.color.time_year_red_color);
            mNodePointColor = getResources().getColor(R.color.time_node_point_yellow_color);
            mTimeLineColor = mNodePointColor;
        }
    }
    
    /** 获取View的有效高度*/
    public int getTimeViewHeight(){
    	// mViewH is set only during onDraw, so before the first draw this returns 40; afterwards
    	// it returns 2 × radius + 40.
    	return mViewH+(mYearPointRadius+mCircularRingWidth)*2;
    	 
    }
    /** 获取年轮点的高度的一半*/
    public int getYearPointHalfHeight(){
    	// 15 + 5 = 20, the top margin used throughout the geometry.
    	return mYearPointRadius+mCircularRingWidth;
    }
    
    public void setIsDrawDownTimeLine(boolean drawDown){
    	mIsDrawDownTimeLine = drawDown;
    }
    
    /**
     * 点击事件：计算点击位置是否在点的圆形范围内或文字范围内, 是则回调监听，否则不做处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x2 = event.getX();
        float y2 = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            	// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
            	// view.
            	mPreY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            		// A vertical travel of over 100 px counts as a drag, so the event is consumed
            		// but no node is reported.
            		if(Math.abs(y2 - mPreY) > 100){
            			return true;
            		}
                int angle, i;
                float x, y;
                // Positions are recomputed with the same angles and radius as drawTimePoint, so
                // the two must change together. Every index whose node lies within 50 px, or whose
                // label box holds the touch, fires the listener; the loop does not stop at the
                // first match, and indexes past the list's end can be reported.
                if (mDirectionFlag==RIGHT_FLAG) {
                    angle = mRightTimeLineStartAngle;
                    for (i = 0; i < 5; i++) {
                        angle += 30;
                        x = (float)(mTimeLineX + mTimeLineRadius * Math.cos(3.14 * angle / 180));
                        y = (float)(mTimeLineY + mTimeLineRadius * Math.sin(3.14 * angle / 180));
                        if (getTwoPointsDistance(x, y, x2, y2) <= mClickRadius) {
                            goToTimeEdit(i);
                        } else if (isOnTouchText(i, x2, y2)){
                            goToTimeEdit(i);
                        }
                    }
                } else if (mDirectionFlag==LEFT_FLAG) {
                    angle = mRightTimeLineStartAngle;
                    for (i = 0; i < 5; i++) {
                        angle -= 30;
                        x = (float)(mTimeLineX + mTimeLineRadius * Math.cos(3.14 * angle / 180));
                        y = (float)(mTimeLineY + mTimeLineRadius * Math.sin(3.14 * angle / 180));
                        if (getTwoPointsDistance(x, y, x2, y2) <= mClickRadius) {
                            goToTimeEdit(i);
                        } else if (isOnTouchText(i, x2, y2)){
                            goToTimeEdit(i);
                        }
                    }
                }
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }

    private float getTwoPointsDistance(float x1, float y1, float x2, float y2) {
        // Euclidean distance, compared against mClickRadius.
        return (float)Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow(y1 - y2, 2));
    }

    private boolean isOnTouchText(int i, float x2, float y2) {
        boolean isTouch = false;
        // Bounds are inclusive and come from the last label draw for this index.
        if (mTextTop[i] <= y2 && y2 <= mTextBottom[i]
                && mTextLeft[i] <= x2 && x2 <= mTextRight[i]) {
            isTouch = true;
        } else {
            isTouch = false;
        }
        return isTouch;
    }

    private void goToTimeEdit(int index) {
        // Until a listener is set, taps are ignored.
        if (this.mGetTimeDataListener != null) {
            this.mGetTimeDataListener.onTimeData(mTimeList, index);
        }
    }
    
    private OnGetTimeDataListener mGetTimeDataListener;
    public void setGetTimeDataListener(OnGetTimeDataListener listener) {
    	mGetTimeDataListener = listener;
    }
    
    /** 
     * 获取年轮回里面的时间条数据
     */
    public interface OnGetTimeDataListener{
    	/**
    	 * 
    	 * @param timeDate 当前一组时间数据
    	 * @param clickPointNum 点击的位置，即点中的是哪一条
    	 */
    	public void onTimeData(List<Statuses> timeDate, int clickPointNum);
    }

}
