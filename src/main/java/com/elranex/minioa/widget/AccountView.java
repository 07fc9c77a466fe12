/*
 * Draws a cost chart sized from the screen width: a Y axis, an X axis, a solid total-cost line, a
 * dashed fixed-cost line and a dashed vertical red marker with an amount label. init derives all
 * geometry once from the screen width, and the public show(fixedCost, percent) sets the cost
 * inputs and the price per pixel. After that, ACTION_MOVE touches call the private show(x), which
 * moves the line end and marker to the finger and recomputes the amount. onDraw only reads the
 * shared coordinate fields, so every change must go through one of the show methods, which call
 * invalidate.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.util.ScreenUtils;

import java.math.BigDecimal;

public class AccountView extends View {

    private String TAG="HMY";

    /**粗略平均线宽*/
    private float mLineW=4.0f;
    /**Y轴长度*/
    private float mYaxleH=0.0f;
    private float mYaxleW=10.0f;
    private float mCenterX_Yaxle=20.0f;

    private float mXaxleW=0.0f;
    private float mXaxleH=10.0f;
    private float mStartX_Xaxle=20.0f;
    private float mCenterY_Xaxle=0.0f;

    private Paint mPaintAxle=null;
    /**
     * Field initializers run after the View super constructor, so getResources() already has a
     * context here, and they also run before init.
     */
    private int mColorAxle= getResources().getColor(R.color.account_color);

    //黑色直线
    private float mStartX_Slant=mStartX_Xaxle;
    private float mStartY_Slant=0.0f;
    private float mStopX_Slant=mStartX_Slant;
    private float mStopY_Slant=0.0f;

    //红色线
    private float mCenterX_RedLine=mCenterX_Yaxle;
    private float mRedLineH=0.0f;
    private float mRedLineW=10.0f;
    private int mColorRedLine=Color.RED;
    private Paint mPaintRedLine=null;

    private float mScreenW =0;
    private float mTouchW =10.0f;

    /**黑色斜线与x轴的夹角*/
    private double mAngle=30;
    /**积碳成本占整个成本总量的百分比*/
    private float mCostPercent=0;
    /**固定成本*/
    private float mFixedCost=0.0f;

    private float mFixedLineW=mLineW/2.0f;
    private float mPrice=0.0f;
    private Paint mPaintFixedLine;
    private Paint mPaintText;
    private int mColorText=Color.BLACK;
    private int mTextSize=20;

    private float mMoney=0.0f;
    private float mCurX=0.0f;
    private float mRightMargn=20.0f;


    public AccountView(Context context) {
        super(context);
        init(context);
    }

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Worked example for a 1080 px screen: mXaxleW = 1080-20-20 = 1040, mYaxleH = 780, mRedLineH =
     * 520-4 = 516, and the marker starts at x = 1060.
     */
    private void init(Context context)
    {
        mScreenW= ScreenUtils.getScreemWidth();

        mXaxleW=mScreenW-mCenterX_Yaxle-mRightMargn;
        mYaxleH=mXaxleW*3/4;

        mRedLineH=mYaxleH*2/3-mLineW;
        mStopX_Slant=mXaxleW;
        // The X axis and both ends of the total-cost line start on the same height, so the line
        // lies flat on the axis until show is called.
        mCenterY_Xaxle=mStartY_Slant=mStopY_Slant=mRedLineH;
        mCenterX_RedLine=mScreenW-mRightMargn;


        initPaint();
    }

    private void initPaint()
    {
        mPaintAxle=new Paint();
        mPaintAxle.setStyle(Paint.Style.STROKE);
        mPaintAxle.setStrokeWidth(mLineW);
        mPaintAxle.setColor(mColorAxle);
        mPaintAxle.setAntiAlias(true);


        mPaintRedLine=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRedLine.setAntiAlias(true);
        mPaintRedLine.setStyle(Paint.Style.STROKE);
        mPaintRedLine.setStrokeWidth(mLineW);
        mPaintRedLine.setColor(mColorRedLine);
        // Dashes of 20 px on and 10 px off, with a phase of 1.
        DashPathEffect effect = new DashPathEffect( new float[] { 20, 10, 20, 10 }, 1);
        mPaintRedLine.setPathEffect( effect );

        mPaintFixedLine=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFixedLine.setAntiAlias(true);
        mPaintFixedLine.setStyle(Paint.Style.STROKE);
        mPaintFixedLine.setStrokeWidth(mFixedLineW);
        mPaintFixedLine.setColor(mColorAxle);
        DashPathEffect effect2 = new DashPathEffect( new float[] { 5, 5, 5,5 }, 1);
        mPaintFixedLine.setPathEffect( effect2 );

        mPaintText=new Paint();
        mPaintText.setTextSize(mTextSize);
        mPaintText.setColor(mColorText);

    }

        @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制Y轴
        canvas.drawLine(mCenterX_Yaxle,0,mCenterX_Yaxle,mYaxleH,mPaintAxle);
        //绘制X轴
        canvas.drawLine(mStartX_Xaxle,mCenterY_Xaxle,mXaxleW,mCenterY_Xaxle,mPaintAxle);
        //总成本斜线
        canvas.drawLine(mStartX_Slant,mStartY_Slant,mStopX_Slant,mStopY_Slant,mPaintAxle);
        //固定成本斜线
        float fixedCostHight=mYaxleH*2/3.0f-(mXaxleW-mYaxleH/3);
        Path path = new Path();
        path.moveTo(mCenterX_Yaxle, mYaxleH);
        path.lineTo(mXaxleW,  fixedCostHight);
        canvas.drawPath(path, mPaintFixedLine);


        //数字和红线
        Path pathRed = new Path();
        pathRed.moveTo(mCenterX_RedLine, mRedLineH);
        pathRed.lineTo(mCenterX_RedLine, 0);
        canvas.drawPath(pathRed, mPaintRedLine);


        String txt=mMoney+"万";
        // The label is centred on mCurX by estimated width, with its baseline two text heights
        // below the 2/3 line; at text size 20 that is 560.
        canvas.drawText(txt, mCurX- getTextWidth(txt,mPaintText.getTextSize())/2, mYaxleH*2/3+mPaintText.getTextSize()*2, mPaintText);
    }

    /**
     * Estimates width without measuring glyphs: each character counts as one text size, minus half
     * the digits and dots (integer division). For "102.0万", length 6 and 5 digits or dots give
     * (6-2)*20 = 80.
     */
    private float getTextWidth(String str,float textSize)
    {
       return  (str.length()-getDigitCount(str)/2)*textSize;
    }

    private int getDigitCount(String str)
    {
        int nCount=0;
        for (int i=0;i<str.length();i++)
        {
            char c=str.charAt(i);
            if (c>='0'&&c<='9'||c=='.')
            {
                nCount++;
            }
        }
        return nCount;
    }

    /**
     * Rounds half-up to scale places through BigDecimal's exact binary value of the float, for
     * example 3.14159 to 3.14.
     */
    private float getDecimal(int scale,float num)
    {
        BigDecimal bg = new BigDecimal(num);
        return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    //显示UI
    public void show(float fixedCost,float percent)
    {
        mFixedCost=fixedCost;
        mCostPercent=percent;

        // mCurX is 0 only before the first show call, so the first call uses the full X axis
        // length.
        float curPos=mCurX==0?mXaxleW:mCurX;//获取当前点的位置
        float curHigh=curPos*mCostPercent/100;//获取加碳排放对总排放的影响
        mStopY_Slant=mYaxleH*2/3-curHigh-mLineW;//获取新的黑色线高度
        mCenterX_RedLine=mStopX_Slant;//初始化位于分界处
        // Price per pixel of X. With fixedCost 26 and mYaxleH/3 = 260, mPrice is 0.1, and the
        // amount at x = 1040 is 0.1*(1040-20) = 102.0.
        mPrice=mFixedCost/(mYaxleH/3);//成本/平均高度=成本/吨碳排放
        mCurX=mStopX_Slant;
        mMoney=getDecimal(2, mPrice*(mStopX_Slant-mCenterX_Yaxle));//计算总成本
        invalidate();
    }

    /**
     * 根据X坐标位置显示UI
     *@param x 位于X轴的位置
     */
    private void show(float x){
        // The total-cost line ends lower as x grows. The drop is percent of x, for example 10% of
        // 500 is 50 px, plus the line width.
        mStopY_Slant=mYaxleH*2/3-mCostPercent*x/100-mLineW;
        mCenterX_RedLine=mStopX_Slant=x ;
        mCurX=x;
        mMoney=getDecimal(2, mPrice*(mStopX_Slant-mCenterX_Yaxle));
        // The fields are already updated at this point; only the redraw is skipped past the end of
        // the X axis.
        if(mCurX>mXaxleW)//不能画到X轴外部
        {
            return;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y= event.getY();
        float x= event.getX();
        int action=event.getActionMasked();


        if(action== MotionEvent.ACTION_MOVE)
        {
            if(y<0||y>mRedLineH)
            {
                return false;
            }

            if(x<mStartX_Xaxle)
            {
               return false;
            }
            mCenterX_RedLine=x;
            show(x);
        }

        return true;
    }

    /**
     * Uses the same formula as mYaxleH in integer arithmetic, for example (1080-20-20)*3/4 = 780.
     */
    public  int getViewHeight()
    {
        return (ScreenUtils.getScreemWidth()-(int)mCenterX_Yaxle-(int)mRightMargn)*3/4;
    }

}
