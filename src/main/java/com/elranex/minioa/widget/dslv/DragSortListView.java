/*
 * Adds drag-to-reorder to a ListView. Pressing a row's drag handle starts a drag: the list
 * intercepts every later touch and moves a floating view, either the manager's view or a snapshot
 * of the row. The row under the floating view's centre becomes the target, and its position is
 * reported through drag and, on release, through drop. While a drag is active, a per-frame
 * runnable scrolls the list near its edges, the source row is left undrawn, and a line marks the
 * target. Every way a drag ends goes through stopDrag, which resets the state before calling the
 * listeners.
 */
package com.elranex.minioa.widget.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elranex.minioa.R;

/**
 * 拖动排序的列表：按住行里的拖动图标（id为drag_handle的View）上下拖动，
 * 被拖动的行浮在手指下（FloatViewManager生成），松手后回调drop(from, to)，
 * to是把该项移走后再插入的位置，即松手时手指下那一行的位置。
 * 拖到列表的上下边缘时列表自动滚动。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface DragSortListener extends DropListener {
		/** 拖动中目标位置从from变到to */
		public void drag(int from, int to);

		public void remove(int which);
	}

	public interface FloatViewManager {
		/** 生成跟着手指移动的View，position为被拖动项的位置 */
		public View onCreateFloatView(int position);

		/** 拖动中每次移动：floatPoint为浮动View左上角，touchPoint为手指的位置（均为列表内的坐标） */
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

		public void onDestroyFloatView(View floatView);
	}

	public interface StartDragListener {
		public void start(int position);
	}

	// 手指在列表上下这个比例的范围内时自动滚动
	private static final float SCROLL_REGION = 0.15f;
	// 每帧自动滚动的最大距离，单位dp
	private static final int MAX_SCROLL_SPEED = 12;

	private boolean mDragEnabled = true;
	private FloatViewManager mFloatViewManager;
	private DropListener mDropListener;
	private DragSortListener mDragSortListener;
	private StartDragListener mStartDragListener;

	private boolean mDragging = false;
	private View mFloatView;
	// 被拖动项的位置与当前目标位置（不含头部）
	private int mSrcPos = -1;
	private int mFloatPos = -1;
	private int mFloatTop;
	private int mTouchOffsetY;
	private int mTouchX;
	private int mTouchY;

	private final Paint mLinePaint = new Paint();
	private final Rect mTempRect = new Rect();
	private final Point mFloatPoint = new Point();
	private final Point mTouchPoint = new Point();
	private final float mDensity;

	/**
	 * Reposts itself every animation frame for as long as mDragging is true, so it stops on its
	 * own once stopDrag clears the flag.
	 */
	private final Runnable mAutoScroll = new Runnable() {

		@Override
		public void run() {
			if (!mDragging) {
				return;
			}
			int height = getHeight();
			int region = (int) (height * SCROLL_REGION);
			int maxSpeed = (int) (MAX_SCROLL_SPEED * mDensity);
			int dy = 0;
			if (mTouchY < region) {
				// The speed grows towards the edge, and the extra 1 px keeps it from ever being 0
				// inside the region. For example, height 1000 gives region 150; at density 2,
				// maxSpeed is 24, so touchY 75 gives dy = -(24*75/150) - 1 = -13.
				dy = -(int) (maxSpeed * (region - mTouchY) / (float) region) - 1;
			} else if (mTouchY > height - region) {
				dy = (int) (maxSpeed * (mTouchY - (height - region)) / (float) region) + 1;
			}
			if (dy != 0) {
				scrollListBy(dy);
				// After scrolling, different rows sit under the floating view, so the target has
				// to be recomputed even though the finger did not move.
				updateFloatPosition();
				invalidate();
			}
			postOnAnimation(this);
		}
	};

	public DragSortListView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		init();
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		init();
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		init();
	}

	private void init() {
		mLinePaint.setColor(Color.parseColor("#55b342"));
		// Keeps the target line at least 2 px thick on low-density screens.
		mLinePaint.setStrokeWidth(Math.max(2, 2 * mDensity));
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		// Turning dragging off mid-drag cancels it without a drop.
		if (!enabled && mDragging) {
			stopDrag(false);
		}
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragSortListener(DragSortListener listener) {
		mDragSortListener = listener;
	}

	public void setStartDragListener(StartDragListener listener) {
		mStartDragListener = listener;
	}

	/** 数据项的个数（不含头部和底部） */
	private int getDataCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag can only begin on ACTION_DOWN over a visible drag handle that belongs to a data
		// row, never a header or footer.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDragEnabled && !mDragging) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION && isOnDragHandle(position, x, y)) {
				if (startDrag(position, x, y)) {
					return true;
				}
			}
		}
		// Once a drag is active, every later event is claimed, so moves reach onTouchEvent instead
		// of the list's own scrolling.
		if (mDragging) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 手指是否按在该行的拖动图标上
	 */
	private boolean isOnDragHandle(int position, int x, int y) {
		int dataPos = position - getHeaderViewsCount();
		if (dataPos < 0 || dataPos >= getDataCount()) {
			return false;
		}
		// The adapter position is turned into a child index by subtracting the first visible
		// position, because children only exist for visible rows.
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null) {
			return false;
		}
		View handle = item.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		handle.getDrawingRect(mTempRect);
		// The handle's own rect is moved into this list's coordinates so it can be compared with
		// the touch point.
		offsetDescendantRectToMyCoords(handle, mTempRect);
		return mTempRect.contains(x, y);
	}

	private boolean startDrag(int position, int x, int y) {
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null) {
			return false;
		}
		int dataPos = position - getHeaderViewsCount();
		View floatView = mFloatViewManager != null ? mFloatViewManager.onCreateFloatView(dataPos) : createSnapshot(item);
		if (floatView == null) {
			return false;
		}
		// The floating view is measured and laid out at exactly the row's size at (0,0);
		// dispatchDraw places it by translating the canvas.
		floatView.measure(MeasureSpec.makeMeasureSpec(item.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());

		mFloatView = floatView;
		mSrcPos = dataPos;
		mFloatPos = dataPos;
		// Keeps the finger's offset within the row, so the floating view does not jump to put its
		// top under the finger.
		mTouchOffsetY = y - item.getTop();
		mFloatTop = item.getTop();
		mTouchX = x;
		mTouchY = y;
		mDragging = true;
		// Stops a scrolling parent from taking over the gesture while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);

		if (mStartDragListener != null) {
			mStartDragListener.start(dataPos);
		}
		postOnAnimation(mAutoScroll);
		invalidate();
		return true;
	}

	/**
	 * 没有FloatViewManager时，用该行的截图作为浮动的View
	 */
	private View createSnapshot(View item) {
		if (item.getWidth() <= 0 || item.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bitmap);
		iv.setAlpha(0.8f);
		return iv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			updateFloatPosition();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The target is refreshed from the final finger position before it is read in
			// stopDrag.
			updateFloatPosition();
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
		return true;
	}

	/**
	 * 按手指位置移动浮动的View，并算出目标位置
	 */
	private void updateFloatPosition() {
		if (mFloatView == null) {
			return;
		}
		int floatHeight = mFloatView.getHeight();
		// The top is clamped so the floating view stays inside the list. For example, touchY 500
		// with offset 20 gives top 480; a height of 100 then puts the probe point at 530.
		mFloatTop = mTouchY - mTouchOffsetY;
		if (mFloatTop < 0) {
			mFloatTop = 0;
		} else if (mFloatTop > getHeight() - floatHeight) {
			mFloatTop = Math.max(0, getHeight() - floatHeight);
		}

		int target = getTargetPosition(mFloatTop + floatHeight / 2);
		if (target != mFloatPos) {
			int old = mFloatPos;
			mFloatPos = target;
			if (mDragSortListener != null) {
				mDragSortListener.drag(old, target);
			}
		}

		if (mFloatViewManager != null) {
			mFloatPoint.set(0, mFloatTop);
			mTouchPoint.set(mTouchX, mTouchY);
			mFloatViewManager.onDragFloatView(mFloatView, mFloatPoint, mTouchPoint);
		}
	}

	/**
	 * 纵坐标y处的数据项位置，超出范围时取第一项或最后一项
	 */
	private int getTargetPosition(int y) {
		int count = getDataCount();
		// With no data rows, the source position is returned, so nothing moves.
		if (count <= 0) {
			return mSrcPos;
		}
		int headers = getHeaderViewsCount();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				// A point over a header or footer clamps to the first or last data row.
				return clamp(first + i - headers, count);
			}
		}
		View firstChild = getChildAt(0);
		// Points above the first child map to the first visible row, and points below every child
		// map to the last visible row.
		if (firstChild != null && y < firstChild.getTop()) {
			return clamp(first - headers, count);
		}
		return clamp(first + getChildCount() - 1 - headers, count);
	}

	private static int clamp(int pos, int count) {
		if (pos < 0) {
			return 0;
		}
		if (pos >= count) {
			return count - 1;
		}
		return pos;
	}

	private void stopDrag(boolean drop) {
		removeCallbacks(mAutoScroll);
		// from and to are read before the fields are reset to -1.
		int from = mSrcPos;
		int to = mFloatPos;
		if (mFloatView != null && mFloatViewManager != null) {
			mFloatViewManager.onDestroyFloatView(mFloatView);
		}
		mFloatView = null;
		mDragging = false;
		mSrcPos = -1;
		mFloatPos = -1;
		// State is cleared before the listeners run, so the source row is drawn again and a
		// listener may reorder the adapter right away.
		invalidate();

		// A cancel passes drop=false, so no drop is reported; a release where from equals to still
		// is.
		if (drop && from >= 0 && to >= 0) {
			if (mDropListener != null) {
				mDropListener.drop(from, to);
			}
			// One object registered as both listeners gets drop only once.
			if (mDragSortListener != null && mDragSortListener != mDropListener) {
				mDragSortListener.drop(from, to);
			}
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// 被拖动的那一行不画，留出空位
		if (mDragging && getFirstVisiblePosition() + indexOfChild(child) - getHeaderViewsCount() == mSrcPos) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mDragging || mFloatView == null) {
			return;
		}
		// 目标位置画一条线：往下拖时画在目标行下面，往上拖时画在上面
		if (mFloatPos != mSrcPos) {
			// The target row may be scrolled out of view, in which case no line is drawn.
			View target = getChildAt(mFloatPos + getHeaderViewsCount() - getFirstVisiblePosition());
			if (target != null) {
				float lineY = mFloatPos > mSrcPos ? target.getBottom() : target.getTop();
				canvas.drawLine(0, lineY, getWidth(), lineY, mLinePaint);
			}
		}
		// The floating view is drawn after the children so it stays on top.
		int save = canvas.save();
		canvas.translate(0, mFloatTop);
		mFloatView.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ending the drag here removes the auto-scroll callback and lets the manager release the
		// floating view.
		if (mDragging) {
			stopDrag(false);
		}
		super.onDetachedFromWindow();
	}
}
