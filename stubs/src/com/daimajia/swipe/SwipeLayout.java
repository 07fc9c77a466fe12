/*
 * Stand-in for the daimajia swipe library's SwipeLayout: a FrameLayout whose last child (the
 * surface) can be dragged to the left to uncover its first child (the bottom view), as a list row
 * with hidden buttons. Inflated from XML; it uses no resources of its own.
 */
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        /**
         * This stub's listener has only onOpen, fired once a slide settles fully open; the
         * library's SwipeListener also reports starting to open, starting to close, closing, each
         * offset update and the hand's release, and none of those calls happen here.
         */
        void onOpen(SwipeLayout layout);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private final int mTouchSlop;
    private ValueAnimator mAnimator;
    private boolean mOpen = false;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    /** The view on top, which slides: the last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The view uncovered by the slide: the first child, when there are two or more. */
    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int openDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private float getOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0 : surface.getTranslationX();
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(INVISIBLE);
        }
    }

    /** Slides the surface back over the bottom view; nothing happens when it is closed already. */
    public void close() {
        if (!mOpen && getOffset() == 0 && mAnimator == null) {
            return;
        }
        slideTo(false);
    }

    private void slideTo(final boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        final boolean wasOpen = mOpen;
        mOpen = open;
        float target = open ? -openDistance() : 0;
        if (getOffset() == target) {
            setOffset(target);
            if (open && !wasOpen) {
                dispatchOpen();
            }
            return;
        }
        mAnimator = ValueAnimator.ofFloat(getOffset(), target);
        mAnimator.setDuration(200);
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
                if (open && !wasOpen) {
                    dispatchOpen();
                }
            }
        });
        mAnimator.start();
    }

    private void dispatchOpen() {
        // A listener may add or remove listeners, so the loop runs over a copy.
        for (SwipeListener listener : new ArrayList<SwipeListener>(mSwipeListeners)) {
            listener.onOpen(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getBottomView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = getOffset();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    private void startDrag() {
        mDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = getOffset();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                if (!mDragging) {
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
                        return true;
                    }
                    startDrag();
                }
                // The surface moves only leftwards, clamped between minus the first child's width
                // and zero, so a layout with one child cannot open. The library instead supports
                // several drag edges and show modes, and this stub ignores any of them set in XML.
                float offset = Math.max(-openDistance(), Math.min(0, mStartOffset + dx));
                setOffset(offset);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    slideTo(-getOffset() > openDistance() / 2f);
                }
                return true;
            default:
                return true;
        }
    }
}
