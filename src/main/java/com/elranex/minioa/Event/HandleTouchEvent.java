/*
 * Turns the raw touch stream of one view into single click, double click and long press callbacks,
 * so that a long press never also fires a click. The touch listener installed in the constructor
 * records positions and a press count. It then schedules or cancels three runnables on a
 * main-looper Handler, each after a fixed delay. Whichever runnable fires first calls its
 * listener, cancels the other two and returns the press count to idle. A listener left null
 * disables that gesture, and moving more than 3 pixels cancels the whole sequence.
 */
package com.elranex.minioa.Event;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 处理控件的click，doubleclick，longpress事件，避免长按事件触发click事件
 */

public class HandleTouchEvent {
    
    /**
     * Returned from onTouch; true consumes the event, so the view's own touch handling does not
     * run.
     */
    private boolean mIsIntercept = true; //是否拦截touch事件
    private View mView;
    /**
     * Bound to the main looper, so the delayed runnables run on the main thread alongside touch
     * handling and share touchDownState with it.
     */
    private Handler mhandle;
    
    private Runnable mClickEvent;
    private Runnable mDoubleClickEvent;
    private Runnable mLongPressEvent;
    
    /**
     * Reset to 0 by every runnable and by a move cancel; 2 is reached only when a second press
     * lands before the first tap's pending click has fired.
     */
    private int touchDownState = 0; //0:空闲，1:第一次按下，2:第二次按下
                                    
    /*事件触发监听*/
    private OnClickListener mOnClickListener;
    private OnDoubleClickListener mOnDoubleClickListener;
    private OnLongPressListener mOnLongPressListener;
    
    //生成代理绑定view对象
    public static HandleTouchEvent attachView(View view,OnClickListener onClickListener,OnDoubleClickListener onDoubleClickListener,OnLongPressListener onLongPressListener) {
        HandleTouchEvent handleTouchEvent = new HandleTouchEvent(view);
        handleTouchEvent.setOnClickListener(onClickListener);
        handleTouchEvent.setOnDoubleClickListener(onDoubleClickListener);
        handleTouchEvent.setOnLongPressListener(onLongPressListener);
        return handleTouchEvent;
    }
    
    /**
     * Replaces any touch listener set earlier on the view; the runnables are created once and
     * reused, so removeCallbacks cancels exactly the instance that was posted.
     */
    public HandleTouchEvent(View view) {
        mView = view;
        mView.setOnTouchListener(new OnTouch());
        mhandle = new Handler(Looper.getMainLooper());
        mClickEvent = new ClickThread();
        mDoubleClickEvent = new DoubleClickThread();
        mLongPressEvent = new LongPresshread();
    }
    
    public void setIsIntercept(boolean isIntercept) {
        mIsIntercept = isIntercept;
    }
    
    public interface OnClickListener {
        public void onClick(View v);
    }
    
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    
    public interface OnDoubleClickListener {
        public void onDoubleClick(View v);
    }
    
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }
    
    public interface OnLongPressListener {
        public void OnLongPress(View v);
    }
    
    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        mOnLongPressListener = onLongPressListener;
    }
    
    class OnTouch implements View.OnTouchListener {
        /**
         * Both the double click window and the long press check are measured from the first press,
         * since startTime is not reset on the second press.
         */
        private final int DOUBLE_CLICK_TIME = 500; //双击时间 500ms
        private final int CLICK_TIME = 300; //点击延迟 300ms
        private final int LONG_PRESS_TIME = 900; //长点击事件 900ms
        private int mDownInScreenX;
        private int mDownInScreenY;
        private int mCurrentInScreenX;
        private int mCurrentInScreenY;
        private boolean startLongPress = false;
        
        private long startTime = 0; //手按下时间
        
        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            
            int action = event.getAction();
            // Screen coordinates are refreshed on every event, so isMoved compares the latest
            // position with the last down position regardless of where the view sits.
            mCurrentInScreenX = (int) event.getRawX();
            mCurrentInScreenY = (int) event.getRawY();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                break;
            default:
                break;
            }
            return mIsIntercept;
        }
        
        private void handleActionDown(MotionEvent event) {
            mDownInScreenX = (int) event.getRawX();
            mDownInScreenY = (int) event.getRawY();
            // A press while the state is 1 means the first tap's click is still pending, so it
            // counts as the second press; otherwise a new sequence starts and its time is
            // recorded.
            if (touchDownState == 1) {
                touchDownState = 2;
            } else {
                touchDownState = 1;
                startTime = System.currentTimeMillis();
            }
            // The long press is armed only on the first press and fires 900 ms later unless an up,
            // a move or another runnable cancels it.
            if (touchDownState == 1 && mOnLongPressListener != null) {
                //检测是否有长按事件
                
                mhandle.postDelayed(mLongPressEvent, LONG_PRESS_TIME);
            }
            if (touchDownState == 2) {
                long TouchTime = System.currentTimeMillis() - startTime; //距第一次按下的时间
                // Example: down at 0 ms, then up at 100 ms, posts the click for 400 ms; a second
                // down at 200 ms is within 500 ms, so the double click is posted for 500 ms and
                // the pending click is removed.
                if (mOnDoubleClickListener != null && TouchTime <= (DOUBLE_CLICK_TIME)) {
                    mhandle.postDelayed(mDoubleClickEvent, CLICK_TIME);
                    mhandle.removeCallbacks(mClickEvent);
                }
            }
            
        }
        
        private void handleActionUp(MotionEvent event) {
            if (touchDownState == 0) {
                return;
            }
            // The else branch is taken only for an unmoved tap on a view with just a click
            // listener, so that click fires without the 300 ms wait; every other case uses the
            // timed logic.
            if (isMoved() || mOnClickListener == null || mOnLongPressListener != null || mOnDoubleClickListener != null) {
                long TouchTime = System.currentTimeMillis() - startTime; //松手时间
                // An up before 900 ms disarms the long press and schedules a click 300 ms later,
                // leaving room for a second press to cancel it.
                if (touchDownState == 1 && TouchTime < LONG_PRESS_TIME) { //短按
                    if (mOnLongPressListener != null) {
                        mhandle.removeCallbacks(mLongPressEvent); //移除长按事件
                    }
                    if (mOnClickListener != null) {
                        mhandle.postDelayed(mClickEvent, CLICK_TIME);
                    }
                }
                // A second up within 500 ms of the first press removes any queued click again;
                // later than that, the double click is withdrawn instead.
                if (touchDownState == 2 && TouchTime <= DOUBLE_CLICK_TIME) {
                    if (mOnClickListener != null) {
                        mhandle.removeCallbacks(mClickEvent);
                    }
                }
                if (touchDownState == 2 && TouchTime > DOUBLE_CLICK_TIME) {
                    if (mOnDoubleClickListener != null) {
                        mhandle.removeCallbacks(mDoubleClickEvent);
                    }
                }
            } else {
                mhandle.post(mClickEvent); //未移动且只有单击监听，直接触发单击
            }
            
        }
        
        /**
         * Dragging cancels the whole sequence; the following up then returns early because the
         * state is 0.
         */
        private void handleActionMove(MotionEvent event) {
            if (isMoved()) {
                reomeAll();
            }
        }
        
        private void reomeAll() {
            touchDownState = 0;
            if (mOnLongPressListener != null) {
                mhandle.removeCallbacks(mLongPressEvent); //移除长按事件
            }
            if (mOnClickListener != null) {
                mhandle.removeCallbacks(mClickEvent);
            }
            if (mOnDoubleClickListener != null) {
                mhandle.removeCallbacks(mDoubleClickEvent);
            }
        }
        
        // 判断view是否移动
        private boolean isMoved() {
            // The threshold is a fixed 3 pixels on either axis, not scaled for screen density.
            int xMovedDistance = Math.abs(mDownInScreenX - mCurrentInScreenX);
            int yMovedDistance = Math.abs(mDownInScreenY - mCurrentInScreenY);
            return xMovedDistance > 3 || yMovedDistance > 3;
        }
    }
    
    //长点击事件
    public class LongPresshread implements Runnable {
        @Override
        public void run() {
            if (mOnLongPressListener != null) {
                mOnLongPressListener.OnLongPress(mView);
            }
            if (mOnClickListener != null) {
                mhandle.removeCallbacks(mClickEvent); //移除短按事件
            }
            if (mOnDoubleClickListener != null) {
                mhandle.removeCallbacks(mDoubleClickEvent);
            }
            // Going idle here makes the finger's later up return immediately, so no click follows
            // a long press.
            touchDownState = 0;
        }
    }
    
    //短点击事件
    public class ClickThread implements Runnable {
        @Override
        public void run() {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(mView);
            }
            if (mOnDoubleClickListener != null) {
                mhandle.removeCallbacks(mDoubleClickEvent);
            }
            if (mOnLongPressListener != null) {
                mhandle.removeCallbacks(mLongPressEvent);
            }
            // Going idle lets the next press start a fresh sequence instead of counting as a
            // second press.
            touchDownState = 0;
        }
    }
    
    //双击事件
    public class DoubleClickThread implements Runnable {
        @Override
        public void run() {
            if (mOnDoubleClickListener != null) {
                mOnDoubleClickListener.onDoubleClick(mView);
            }
            // Each runnable cancels the other two, so only one gesture is reported per press
            // sequence.
            if (mOnClickListener != null) {
                mhandle.removeCallbacks(mClickEvent);
            }
            if (mOnLongPressListener != null) {
                mhandle.removeCallbacks(mLongPressEvent);
            }
            touchDownState = 0;
        }
    }
    
}
