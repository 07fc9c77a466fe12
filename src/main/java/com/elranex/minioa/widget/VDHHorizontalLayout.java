/*
 * A horizontal LinearLayout whose children can be dragged sideways with ViewDragHelper and snap to
 * the nearest child's slot when released. onFinishInflate records the children, onLayout stores
 * each child's left and top as its slot, and the touch overrides pass every event to the helper.
 * computeScroll keeps a settle animating until it ends. When a drag ends on a slot, the helper
 * settles the child there and OnPositionChangeListener receives the slot index.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewDragHelper水平拖动控件
 */
public class VDHHorizontalLayout extends LinearLayout {
	
	private String TAG = "HMY";
	
	private int mViewCount = 0;//子view的总数量
	private View[] mChildView;//子view的集合
	private ViewDragHelper mDragger;
	private int mCurrentPostion = 0;//当前所在View位置索引
	/**
	 * mCurrentPostion picks which child reacts to a release; mCurrentPointPosition is the slot
	 * that child goes back to when no slot is chosen.
	 */
	private int mCurrentPointPosition = 0;//View最后停下时的动点位置索引
	private Point[] mChildPoint;//子view的x坐标、y坐标
	/**
	 * 构造
	 */
	public VDHHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//创建mDrager
		mDragger = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
			//决定哪个View可以捕获，这里我简单返回true，也就是所有子View都可以捕获，也就是说所有子View都是可以被拖动的
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return true;
			}
			
			@Override
			public void onEdgeDragStarted(int edgeFlags, int pointerId) {
				super.onEdgeDragStarted(edgeFlags, pointerId);
			}
			//手指释放的时候回调，onViewReleased方法内部判断当前view松开时候的X坐标，和动点的X坐标
			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Releasing any other child does nothing here, so it stays where it was dropped.
				if(releasedChild==mChildView[mCurrentPostion]){
					int releasedChildLeft = releasedChild.getLeft();
					// With slot centres at 50, 150 and 250, a released centre of 120 lies between
					// the first two, 70 from one and 30 from the other, so it snaps to slot 1.
					// Ties go to the higher slot, and a centre at or left of a slot's centre snaps
					// to that slot.
					int centerX = releasedChildLeft + (releasedChild.getWidth() / 2);
					boolean canBack = true;
					for(int i=0; i<mChildPoint.length; i++){
						if (i != mChildPoint.length-1) {
							if (centerX > getViewCenterX(i) && centerX < getViewCenterX(i+1)) {
								int a = Math.abs(centerX - getViewCenterX(i));
								int b = Math.abs(centerX -getViewCenterX(i+1));
								if (a < b) {
									changeViewPlace(i);
								} else {
									changeViewPlace(i+1);
								}
								canBack = false;
								break ;
							} else if(centerX > getViewCenterX(i)){
								continue ;
							} else {
								changeViewPlace(i);
								canBack = false;
								break;
							}
						} else if (i == mChildPoint.length-1) {
							if (centerX >= getViewLeftX(i)) {
								changeViewPlace(i);
								canBack = false;
								break;
							}
						}
					}
					
					
					
					if (canBack) {
						mDragger.settleCapturedViewAt(mChildPoint[mCurrentPointPosition].x, mChildPoint[mCurrentPointPosition].y);
						invalidate();
					}
					
					
				}
			}
			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// There is no horizontal limit, so the child follows the finger anywhere, even
				// outside the layout.
				return left;
			}
		});
		mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}
	/**
	 * 
	 * @param position 将要放置的点的位置
	 */
	private void changeViewPlace(int position) {
		// Only the slot index changes here; mCurrentPostion still names the same child.
		mCurrentPointPosition = position;
		mDragger.settleCapturedViewAt(mChildPoint[position].x, mChildPoint[position].y);
		invalidate();
		if (mChangeListener != null) {
			mChangeListener.onPositionChange(position);
		}
	}
	private int getViewLeftX(int position) {
		return mChildPoint[position].x;
	}
	private int getViewCenterX(int position) {
		// The centre of a slot uses the width of the child at that index, not the width of the
		// dragged child.
		return (mChildPoint[position].x) + (mChildView[position].getWidth()/2);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(TAG, "onFinishInflate");
		//初始化mChildView
		mViewCount = this.getChildCount();
		mChildView = new View[mViewCount];
		mChildPoint = new Point[mViewCount];
		for(int i=0; i<mViewCount; i++){
			mChildView[i] = this.getChildAt(i);
			mChildPoint[i] = new Point();
		}
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i(TAG, "onLayout");
		// Slots are refreshed on every layout pass from where the children are laid out at that
		// moment.
		getXAndY();
	}
	private void getXAndY(){
		for(int i=0; i<mViewCount; i++){
			mChildPoint[i].x = mChildView[i].getLeft();
			mChildPoint[i].y = mChildView[i].getTop();
		}
	}
	/**
	 * 这个方法就是ViewDragHelper提供来用来处理事件拦截的，只需要让ViewDragHelper调用shouldInterceptTouchEvent这个方法就可以了
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragger.shouldInterceptTouchEvent(ev);
	}
	/**
	 * 这个方法是ViewDragHelper用来处理移动事件的，只需要让ViewDragHelper调用processTouchEvent方法就可以了。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragger.processTouchEvent(event);
		// Returning true keeps the whole gesture coming to this layout, so the helper sees the
		// move and up events.
		return true;
	}
	/**
	 * 实现内部拖动时View平滑移动至合适位置到平滑效果
	 */
	@Override
	public void computeScroll() {
		// continueSettling moves the view one step, and invalidating schedules the next
		// computeScroll until the settle finishes.
		if(mDragger.continueSettling(true)){
			invalidate();
		}
	}
	/**
	 * 获取当前位置索引
	 */
	public int getCurrentPosition(){
		return mCurrentPostion;
	}
	public void setCurrentPosition(int position) {
		mCurrentPostion = position;
		mCurrentPointPosition = position;
	}
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mChangeListener = listener;
	}
	private OnPositionChangeListener mChangeListener;
	public interface OnPositionChangeListener {
		public void onPositionChange(int position);
	}
}
