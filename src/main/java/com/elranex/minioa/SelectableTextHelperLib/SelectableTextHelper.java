/*
 * Adds long-press selection to an ordinary TextView by attaching touch, long-click, click, scroll
 * and detach listeners to it. The selection is a single BackgroundColorSpan over [mSelectionStart,
 * mSelectionEnd); selectText moves it, and the two CursorHandle popups and the operate menu are
 * then positioned from the TextView's Layout. A handle drag maps the finger back to a character
 * offset through getOffset and calls selectText again. A click, a scroll or detaching the view all
 * funnel into clearSelect, which resets the range to -1.
 */
package com.elranex.minioa.SelectableTextHelperLib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 让普通TextView的文字可以选择和复制：长按选中触点处的字，拖动两端的手柄调整范围，
 * 在选区上方的菜单里复制或全选；点击文字或滚动界面取消选择。
 * 用 new SelectableTextHelper.Builder(textView)...build() 创建。
 */
public class SelectableTextHelper {

	private final TextView mTextView;
	private final Context mContext;
	private final int mSelectedColor;
	private final int mCursorHandleColor;
	/**
	 * Handle diameter in pixels; it also sets the menu item padding and the gap kept below the
	 * text when the menu drops under the selection.
	 */
	private final int mCursorHandleSize;

	private BackgroundColorSpan mSelectionSpan;
	/**
	 * -1 means nothing is selected; clearSelect relies on this to return early.
	 */
	private int mSelectionStart = -1;
	private int mSelectionEnd = -1;
	/**
	 * Last touch position in view coordinates, kept because the long-click callback carries no
	 * coordinates.
	 */
	private int mTouchX;
	private int mTouchY;

	private CursorHandle mStartHandle;
	private CursorHandle mEndHandle;
	private PopupWindow mOperateWindow;
	private OnSelectListener mSelectListener;

	private SelectableTextHelper(Builder builder) {
		mTextView = builder.mTextView;
		mContext = mTextView.getContext();
		mSelectedColor = builder.mSelectedColor;
		mCursorHandleColor = builder.mCursorHandleColor;
		// Converts dp to pixels with rounding: 24dp at density 3 gives 72.5, truncated to 72.
		mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp * mContext.getResources().getDisplayMetrics().density + 0.5f);
		init();
	}

	public void setSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	private void init() {
		// 选区用span标出，所以文字要以Spannable保存
		mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
		// Returning false leaves the event to the TextView, so its own long-click and click
		// handling still runs after the position is recorded.
		mTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchX = (int) event.getX();
				mTouchY = (int) event.getY();
				return false;
			}
		});
		mTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSelect(mTouchX, mTouchY);
				// Consuming the long click keeps the TextView from also delivering a click on
				// release, which would clear the selection just made.
				return true;
			}
		});
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelect();
			}
		});
		// A scroll anywhere in the view tree, not only in this TextView, drops the selection,
		// since the popups sit at fixed window positions.
		mTextView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				clearSelect();
			}
		});
		mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Popups anchored to a detached view would be left behind, so detaching also
				// clears the selection.
				clearSelect();
			}
		});
	}

	private void showSelect(int x, int y) {
		// Without a layout there are no offsets to map coordinates to, and an empty text has no
		// character to select.
		if (mTextView.getLayout() == null || mTextView.length() == 0) {
			return;
		}
		// getOffset can return length() for a touch past the last character; clamping keeps one
		// character in range, so length 5 and offset 5 give [4, 5).
		int start = Math.min(getOffset(x, y), mTextView.length() - 1);
		selectText(start, start + 1);
		showHandles();
		showOperateWindow();
	}

	/**
	 * 取消选择，收起手柄和菜单
	 */
	public void clearSelect() {
		if (mSelectionStart < 0) {
			return;
		}
		mSelectionStart = -1;
		mSelectionEnd = -1;
		CharSequence text = mTextView.getText();
		if (text instanceof Spannable) {
			((Spannable) text).removeSpan(mSelectionSpan);
		}
		// showHandles creates both handles together, so checking the start handle covers the end
		// one.
		if (mStartHandle != null) {
			mStartHandle.dismiss();
			mEndHandle.dismiss();
		}
		if (mOperateWindow != null) {
			mOperateWindow.dismiss();
		}
	}

	/**
	 * TextView内坐标(x, y)处的字符位置
	 */
	private int getOffset(int x, int y) {
		Layout layout = mTextView.getLayout();
		// Moves view coordinates into layout coordinates by removing the padding and adding the
		// scroll offset, then finds the line and the nearest character on it.
		int line = layout.getLineForVertical(y - mTextView.getTotalPaddingTop() + mTextView.getScrollY());
		return layout.getOffsetForHorizontal(line, x - mTextView.getTotalPaddingLeft() + mTextView.getScrollX());
	}

	private void selectText(int start, int end) {
		CharSequence text = mTextView.getText();
		if (!(text instanceof Spannable)) {
			return;
		}
		// One span instance is reused; setSpan on a span already attached to the text moves it
		// rather than adding a second highlight.
		if (mSelectionSpan == null) {
			mSelectionSpan = new BackgroundColorSpan(mSelectedColor);
		}
		mSelectionStart = start;
		mSelectionEnd = end;
		((Spannable) text).setSpan(mSelectionSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (mSelectListener != null) {
			// Listeners hear about every range change, including each step of a handle drag.
			mSelectListener.onTextSelected(text.subSequence(start, end));
		}
	}

	private void showHandles() {
		if (mStartHandle == null) {
			mStartHandle = new CursorHandle(true);
			mEndHandle = new CursorHandle(false);
		}
		mStartHandle.show(mSelectionStart);
		mEndHandle.show(mSelectionEnd);
	}

	private void showOperateWindow() {
		// The menu is built on first use and reused afterwards; later calls only move it.
		if (mOperateWindow == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundColor(0xEE333333);
			layout.addView(createMenuItem("复制", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copy();
				}
			}));
			layout.addView(createMenuItem("全选", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Select all takes the same path as a drag: a new range, then the handles and
					// the menu are repositioned.
					selectText(0, mTextView.length());
					showHandles();
					showOperateWindow();
				}
			}));
			mOperateWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mOperateWindow.setClippingEnabled(false);
		}
		View content = mOperateWindow.getContentView();
		// Measured at its natural size before showing, so its height is known when it is placed
		// above the selection.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		Layout layout = mTextView.getLayout();
		int[] loc = new int[2];
		mTextView.getLocationInWindow(loc);
		// Window x of the selection start: the TextView's window position plus padding, minus
		// scroll, plus the character's horizontal position in the layout.
		int x = loc[0] + mTextView.getTotalPaddingLeft() - mTextView.getScrollX()
				+ (int) layout.getPrimaryHorizontal(mSelectionStart);
		// 放在选区第一行的上方，上方放不下时放到选区最后一行手柄的下方
		int y = loc[1] + mTextView.getTotalPaddingTop() - mTextView.getScrollY()
				+ layout.getLineTop(layout.getLineForOffset(mSelectionStart)) - content.getMeasuredHeight();
		// A negative y means the menu would be cut off above the top of the window.
		if (y < 0) {
			y = loc[1] + mTextView.getTotalPaddingTop() - mTextView.getScrollY()
					+ layout.getLineBottom(layout.getLineForOffset(mSelectionEnd)) + mCursorHandleSize;
		}
		// update moves a popup that is already open; -1 keeps its current size.
		if (mOperateWindow.isShowing()) {
			mOperateWindow.update(x, y, -1, -1);
		} else {
			mOperateWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
		}
	}

	private TextView createMenuItem(String text, View.OnClickListener listener) {
		TextView item = new TextView(mContext);
		// Padding scales with the handle size: 72px handles give 36px horizontally and 18px
		// vertically.
		int padding = mCursorHandleSize / 2;
		item.setPadding(padding, padding / 2, padding, padding / 2);
		item.setTextColor(Color.WHITE);
		item.setText(text);
		item.setOnClickListener(listener);
		return item;
	}

	private void copy() {
		CharSequence selected = mTextView.getText().subSequence(mSelectionStart, mSelectionEnd);
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// The selected text serves as both the clip label and the content; clearing afterwards
		// also closes the menu and the handles.
		clipboard.setPrimaryClip(ClipData.newPlainText(selected, selected));
		clearSelect();
	}

	/**
	 * 选区两端可拖动的手柄：圆形，朝选区一侧的上角画成直角，直角尖对准选区边缘所在行的底部
	 */
	private class CursorHandle extends View {
		/**
		 * Each handle lives in its own popup sized to the handle, so it can be drawn outside the
		 * TextView's bounds.
		 */
		private final PopupWindow mPopup;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final boolean mIsStart;
		private int mX;
		private int mY;
		/**
		 * Touch position inside the handle at ACTION_DOWN, used to keep the tip at the same
		 * distance from the finger while dragging.
		 */
		private int mDownX;
		private int mDownY;

		CursorHandle(boolean isStart) {
			super(mTextView.getContext());
			mIsStart = isStart;
			mPaint.setColor(mCursorHandleColor);
			mPopup = new PopupWindow(this, mCursorHandleSize, mCursorHandleSize);
			mPopup.setClippingEnabled(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = mCursorHandleSize / 2f;
			canvas.drawCircle(r, r, r, mPaint);
			if (mIsStart) {
				// The start handle fills its top-right quadrant, putting its square corner at
				// (size, 0); show shifts it left by the size so that corner meets the character.
				canvas.drawRect(r, 0, mCursorHandleSize, r, mPaint);
			} else {
				// The end handle fills its top-left quadrant, so its square corner is at (0, 0),
				// where show places the end offset.
				canvas.drawRect(0, 0, r, r, mPaint);
			}
		}

		void show(int offset) {
			Layout layout = mTextView.getLayout();
			int[] loc = new int[2];
			mTextView.getLocationInWindow(loc);
			mX = loc[0] + mTextView.getTotalPaddingLeft() - mTextView.getScrollX()
					+ (int) layout.getPrimaryHorizontal(offset) - (mIsStart ? mCursorHandleSize : 0);
			// The tip sits at the bottom of the line that holds the offset, so the handle hangs
			// just below the text.
			mY = loc[1] + mTextView.getTotalPaddingTop() - mTextView.getScrollY()
					+ layout.getLineBottom(layout.getLineForOffset(offset));
			if (mPopup.isShowing()) {
				mPopup.update(mX, mY, -1, -1);
			} else {
				mPopup.showAtLocation(mTextView, Gravity.NO_GRAVITY, mX, mY);
			}
		}

		void dismiss() {
			mPopup.dismiss();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = (int) event.getX();
					mDownY = (int) event.getY();
					// The menu hides during a drag and reappears on release; it already exists,
					// because showSelect builds it right after the handles.
					mOperateWindow.dismiss();
					break;
				case MotionEvent.ACTION_MOVE:
					// mX plus the in-handle x is the finger's window x. Removing mDownX gives the
					// handle's moved origin, the start handle adds its size back to reach its tip,
					// and subtracting the TextView's window position yields view coordinates for
					// getOffset.
					int[] loc = new int[2];
					mTextView.getLocationInWindow(loc);
					// 手柄尖端随手指移动后在TextView内的位置，向上1px落在该行之内
					int x = mX + (int) event.getX() - mDownX + (mIsStart ? mCursorHandleSize : 0) - loc[0];
					int y = mY + (int) event.getY() - mDownY - 1 - loc[1];
					int offset = getOffset(x, y);
					// 两端不交叉，至少保留一个字
					if (mIsStart) {
						// Start is capped one before the end: with end 5 and a drag to offset 7,
						// start becomes 4.
						selectText(Math.min(offset, mSelectionEnd - 1), mSelectionEnd);
					} else {
						selectText(mSelectionStart, Math.max(offset, mSelectionStart + 1));
					}
					mStartHandle.show(mSelectionStart);
					mEndHandle.show(mSelectionEnd);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					showOperateWindow();
					break;
			}
			// Every event is consumed, so the TextView underneath sees none of the drag.
			return true;
		}
	}

	public static class Builder {
		private final TextView mTextView;
		private int mSelectedColor = 0xFFAFE1F4;
		private int mCursorHandleColor = 0xFF1379D6;
		/**
		 * Default handle size in dp, turned into pixels by the helper's constructor.
		 */
		private float mCursorHandleSizeInDp = 24;

		public Builder(TextView textView) {
			mTextView = textView;
		}

		public Builder setSelectedColor(int selectedColor) {
			mSelectedColor = selectedColor;
			return this;
		}

		public Builder setCursorHandleColor(int cursorHandleColor) {
			mCursorHandleColor = cursorHandleColor;
			return this;
		}

		public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
			mCursorHandleSizeInDp = cursorHandleSizeInDp;
			return this;
		}

		/**
		 * Building replaces the TextView's touch, long-click and click listeners and converts its
		 * text to spannable, so a second helper on the same view takes those listeners over.
		 */
		public SelectableTextHelper build() {
			return new SelectableTextHelper(this);
		}
	}
}
