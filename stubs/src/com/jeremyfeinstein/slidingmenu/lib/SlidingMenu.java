/*
 * Stand-in for the customised SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a layout
 * that takes over an activity's content and slides it aside to uncover a left menu and a right
 * (secondary) menu, by toggle or by dragging. Written in code; it uses no resources of its own.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** Which menus the layout has: setMode. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Where a drag on the content may start: setTouchModeAbove. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the activity's content view is what slides. */
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private static final int STATE_CLOSED = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_SECONDARY = 2;

    private final FrameLayout mMenuHolder;
    private final FrameLayout mSecondaryHolder;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mBehindOffset;
    private int mSecondaryBehindWidth;
    private float mFadeDegree;

    private OnOpenListener mOpenListener;
    private OnOpenListener mSecondaryOpenListener;
    private OnClosedListener mClosedListener;

    /** Current shift of the content: > 0 uncovers the left menu, < 0 the secondary one. */
    private float mOffset;
    private int mState = STATE_CLOSED;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mTrackingTouch;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());

        mMenuHolder = new FrameLayout(context);
        LayoutParams menuLp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        menuLp.addRule(ALIGN_PARENT_LEFT);
        addView(mMenuHolder, menuLp);

        mSecondaryHolder = new FrameLayout(context);
        LayoutParams secondaryLp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        secondaryLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mSecondaryHolder, secondaryLp);

        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mMenuHolder.setVisibility(INVISIBLE);
        mSecondaryHolder.setVisibility(INVISIBLE);
        mFadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
        // A menu the new mode no longer has is closed at once.
        if ((mState == STATE_MENU && !hasMenu()) || (mState == STATE_SECONDARY && !hasSecondary())) {
            moveTo(STATE_CLOSED, false);
        }
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** The width of content that stays in view while the left menu is open. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /**
     * The callers pass the same value as setBehindOffset here, so it is taken the same way: the
     * width of content that stays in view while the secondary menu is open.
     */
    public void setSecondaryBehindWidth(int width) {
        mSecondaryBehindWidth = width;
        requestLayout();
    }

    /** How much the uncovered menu is darkened while it is only partly open (0..1). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        mSecondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void setMenu(View view) {
        mMenuHolder.removeAllViews();
        mMenuHolder.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        mSecondaryHolder.removeAllViews();
        mSecondaryHolder.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the views of the activity's content frame into this layout and puts this layout in
     * their place, so the activity's views still find each other by id. There is no action bar to
     * lay over here, so the last argument changes nothing.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached to an activity");
        }
        // slideStyle is ignored and the content always slides, whereas the library also supports
        // SLIDING_WINDOW, which moves the whole window content, action bar included.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            content.removeViewAt(0);
            mAbove.addView(child, new FrameLayout.LayoutParams(lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        }
        // The content must hide the menus behind it, so it gets the window's background.
        Drawable windowBg = activity.getWindow().getDecorView().getBackground();
        if (windowBg != null && windowBg.getConstantState() != null) {
            mAbove.setBackground(windowBg.getConstantState().newDrawable());
        } else {
            mAbove.setBackgroundColor(Color.WHITE);
        }
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mState != STATE_CLOSED;
    }

    /** Closes an open menu, or else opens the left menu (the secondary one in RIGHT mode). */
    public void toggle() {
        if (isMenuShowing()) {
            moveTo(STATE_CLOSED, true);
        } else if (hasMenu()) {
            moveTo(STATE_MENU, true);
        } else {
            moveTo(STATE_SECONDARY, true);
        }
    }

    public void showSecondaryMenu() {
        if (hasSecondary()) {
            moveTo(STATE_SECONDARY, true);
        }
    }

    private boolean hasMenu() {
        return mMode == LEFT || mMode == LEFT_RIGHT;
    }

    private boolean hasSecondary() {
        return mMode == RIGHT || mMode == LEFT_RIGHT;
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private int secondaryWidth() {
        return Math.max(0, getWidth() - mSecondaryBehindWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mMenuHolder.getLayoutParams().width = Math.max(0, width - mBehindOffset);
        mSecondaryHolder.getLayoutParams().width = Math.max(0, width - mSecondaryBehindWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps an open menu open at the new width.
        if (mAnimator == null && !mDragging) {
            setOffset(targetOffset(mState));
        }
    }

    private float targetOffset(int state) {
        if (state == STATE_MENU) {
            return menuWidth();
        }
        if (state == STATE_SECONDARY) {
            return -secondaryWidth();
        }
        return 0;
    }

    private void setOffset(float offset) {
        mOffset = offset;
        mAbove.setTranslationX(offset);
        // The menus stay fixed behind the content here; the library also scrolls them along by its
        // behind scroll scale.
        mMenuHolder.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        mSecondaryHolder.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void moveTo(final int state, boolean animate) {
        final int oldState = mState;
        mState = state;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = targetOffset(state);
        if (!animate || getWidth() == 0 || target == mOffset) {
            setOffset(target);
            notifyState(oldState, state);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        // This stub always uses 250 ms; the library's settle duration depends on the distance and
        // the fling speed.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mAnimator = null;
                notifyState(oldState, state);
            }
        });
        mAnimator.start();
    }

    private void notifyState(int oldState, int state) {
        if (state == STATE_MENU && oldState != STATE_MENU && mOpenListener != null) {
            mOpenListener.onOpen();
        } else if (state == STATE_SECONDARY && oldState != STATE_SECONDARY && mSecondaryOpenListener != null) {
            mSecondaryOpenListener.onOpen();
        } else if (state == STATE_CLOSED && oldState != STATE_CLOSED && mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset == 0) {
            return;
        }
        int height = getHeight();
        if (mOffset > 0) {
            int edge = (int) mOffset;
            drawFade(canvas, 0, edge, mOffset / Math.max(1, menuWidth()));
            if (mShadowDrawable != null && mShadowWidth > 0) {
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, height);
                mShadowDrawable.draw(canvas);
            }
        } else {
            int edge = getWidth() + (int) mOffset;
            drawFade(canvas, edge, getWidth(), -mOffset / Math.max(1, secondaryWidth()));
            // The secondary side reuses the left shadow drawable here; the library draws that side
            // from setSecondaryShadowDrawable.
            if (mShadowDrawable != null && mShadowWidth > 0) {
                mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, height);
                mShadowDrawable.draw(canvas);
            }
        }
    }

    private void drawFade(Canvas canvas, int left, int right, float openFraction) {
        float fraction = Math.min(1f, Math.max(0f, openFraction));
        int alpha = (int) (255 * mFadeDegree * (1f - fraction));
        if (alpha <= 0) {
            return;
        }
        mFadePaint.setAlpha(alpha);
        canvas.drawRect(left, 0, right, getHeight(), mFadePaint);
    }

    /** Whether a touch at x lies on the part of the content that is still in view. */
    private boolean isOnContent(float x) {
        if (mOffset > 0) {
            return x >= mOffset;
        }
        if (mOffset < 0) {
            return x <= getWidth() + mOffset;
        }
        return true;
    }

    private boolean canStartDrag(float dx) {
        if (isMenuShowing()) {
            return isOnContent(mDownX);
        }
        if (mTouchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (dx > 0 && hasMenu()) {
            return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX <= mMarginWidth;
        }
        if (dx < 0 && hasSecondary()) {
            return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX >= getWidth() - mMarginWidth;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                mTrackingTouch = false;
                // While a menu is open, a touch on the uncovered content belongs to the menu layout.
                if (isMenuShowing() && isOnContent(mDownX)) {
                    mTrackingTouch = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canStartDrag(dx)) {
                    mDragging = true;
                    mTrackingTouch = true;
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                mTrackingTouch = isMenuShowing() || mTouchModeAbove != TOUCHMODE_NONE;
                return mTrackingTouch;
            case MotionEvent.ACTION_MOVE: {
                if (!mTrackingTouch) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                if (!mDragging) {
                    if (Math.abs(dx) <= mTouchSlop || !canStartDrag(dx)) {
                        return true;
                    }
                    mDragging = true;
                }
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
                float max = hasMenu() ? menuWidth() : 0;
                float min = hasSecondary() ? -secondaryWidth() : 0;
                setOffset(Math.max(min, Math.min(max, mStartOffset + dx)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!mTrackingTouch) {
                    return false;
                }
                mTrackingTouch = false;
                if (!mDragging) {
                    // A tap on the uncovered content closes the open menu.
                    if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(STATE_CLOSED, true);
                    }
                    return true;
                }
                int state;
                // The menu settles by position alone: it opens when dragged past half the menu
                // width and closes otherwise; the library's SlidingMenu also lets a fast fling
                // decide.
                if (mOffset > 0) {
                    state = mOffset > menuWidth() / 2f ? STATE_MENU : STATE_CLOSED;
                } else if (mOffset < 0) {
                    state = -mOffset > secondaryWidth() / 2f ? STATE_SECONDARY : STATE_CLOSED;
                } else {
                    state = STATE_CLOSED;
                }
                moveTo(state, true);
                mDragging = false;
                return true;
            }
            default:
                return mTrackingTouch;
        }
    }
}
