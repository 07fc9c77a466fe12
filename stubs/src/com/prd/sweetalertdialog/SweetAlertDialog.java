/*
 * Stand-in for the customised sweet-alert dialog library (com.prd.sweetalertdialog): a Dialog built
 * in code, with an icon for the alert type, a title, a content text and cancel/confirm buttons. It
 * uses no layout, drawable or colour resources of its own.
 */
package com.prd.sweetalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    /** Alert types passed to changeAlertType. */
    private static final int ERROR_TYPE = 1;
    private static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;
    private static final int PROGRESS_TYPE = 5;
    private static final int TIP_TYPE = 6;

    private static final int COLOR_ERROR = 0xFFF27474;
    private static final int COLOR_SUCCESS = 0xFFA5DC86;
    private static final int COLOR_WARNING = 0xFFF8BB86;
    private static final int COLOR_TIP = 0xFF8CD4F5;
    private static final int COLOR_CONFIRM = 0xFF8CD4F5;
    private static final int COLOR_CANCEL = 0xFFD0D0D0;

    private final LinearLayout mRoot;
    private final IconView mIconView;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final Button mCancelButton;
    private final Button mConfirmButton;
    private final ProgressHelper mProgressHelper;

    private int mAlertType = WARNING_TYPE;
    private boolean mDismissing = false;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        mRoot.setPadding(pad, dp(20), pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        mRoot.setBackground(bg);

        mIconView = new IconView(context);
        mProgressHelper = new ProgressHelper(mIconView);
        mRoot.addView(mIconView, new LinearLayout.LayoutParams(dp(53), dp(53)));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        mTitleView.setTextColor(0xFF575757);
        mTitleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = dp(12);
        mRoot.addView(mTitleView, titleLp);

        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContentView.setTextColor(0xFF797979);
        mContentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = dp(8);
        mRoot.addView(mContentView, contentLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = dp(14);
        mRoot.addView(buttons, buttonsLp);

        mCancelButton = makeButton(context, COLOR_CANCEL);
        mConfirmButton = makeButton(context, COLOR_CONFIRM);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(0, dp(40), 1f);
        cancelLp.rightMargin = dp(5);
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(0, dp(40), 1f);
        confirmLp.leftMargin = dp(5);
        buttons.addView(mCancelButton, cancelLp);
        buttons.addView(mConfirmButton, confirmLp);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });

        setContentView(mRoot, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        changeAlertType(WARNING_TYPE);
    }

    private Button makeButton(Context context, int color) {
        Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setAllCaps(false);
        button.setBackground(roundRect(color));
        return button;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(4));
        return d;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This stub has no entry animation; the library's dialog scales in with its modal-in
        // animation when it starts.
        mRoot.setAlpha(1f);
    }

    /**
     * Switches the icon and puts the buttons back to the type's default: a warning asks (cancel and
     * confirm), progress shows none, the other types show confirm only. Switching also stops a
     * dismiss that is still fading out, so a dialog reused right away stays on screen.
     */
    public void changeAlertType(int alertType) {
        mAlertType = alertType;
        if (mDismissing) {
            mDismissing = false;
            mRoot.animate().cancel();
            mRoot.setAlpha(1f);
        }
        mIconView.invalidate();
        if (alertType == PROGRESS_TYPE) {
            mCancelButton.setVisibility(View.GONE);
            mConfirmButton.setVisibility(View.GONE);
        } else if (alertType == WARNING_TYPE) {
            mCancelButton.setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.VISIBLE);
        } else {
            mCancelButton.setVisibility(View.GONE);
            mConfirmButton.setVisibility(View.VISIBLE);
        }
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentView.setText(text);
        return this;
    }

    public SweetAlertDialog showContentText(boolean show) {
        mContentView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public void setCancelBg(int drawable) {
        mCancelButton.setBackgroundResource(drawable);
    }

    public void setConfirmbg(int drawable) {
        mConfirmButton.setBackgroundResource(drawable);
    }

    public void setConfirmBg(int drawable) {
        mConfirmButton.setBackgroundResource(drawable);
    }

    /** Whether the back key (and, where enabled, a touch outside) may cancel the dialog. */
    public void setCanceled(boolean canceled) {
        setCancelable(canceled);
    }

    public void setContentVisible(int visibility) {
        mContentView.setVisibility(visibility);
    }

    public void setCancelVisible(int visibility) {
        mCancelButton.setVisibility(visibility);
    }

    public void setConfirmVisible(int visibility) {
        mConfirmButton.setVisibility(visibility);
    }

    public void setContentTextViewGravity(int gravity) {
        mContentView.setGravity(gravity);
    }

    /** Fades the dialog out, then dismisses it. */
    public void dismissWithAnimation() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        // This stub does a plain 150 ms fade; the library plays its modal-out animation before it
        // dismisses the dialog.
        mRoot.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!mDismissing) {
                    return;
                }
                mDismissing = false;
                dismiss();
                mRoot.setAlpha(1f);
            }
        }).start();
    }

    /** Draws the mark of the current alert type; the progress type is a turning arc. */
    private class IconView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mOval = new RectF();

        IconView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float stroke = w / 14f;
            mPaint.setStrokeWidth(stroke);
            mPaint.setStyle(Paint.Style.STROKE);
            mOval.set(stroke, stroke, w - stroke, h - stroke);
            float cx = w / 2f;
            float cy = h / 2f;
            // The marks here are drawn still; the library animates its error cross and success
            // tick in.
            switch (mAlertType) {
                case ERROR_TYPE:
                    mPaint.setColor(COLOR_ERROR);
                    canvas.drawOval(mOval, mPaint);
                    canvas.drawLine(w * 0.33f, h * 0.33f, w * 0.67f, h * 0.67f, mPaint);
                    canvas.drawLine(w * 0.67f, h * 0.33f, w * 0.33f, h * 0.67f, mPaint);
                    break;
                case SUCCESS_TYPE:
                    mPaint.setColor(COLOR_SUCCESS);
                    canvas.drawOval(mOval, mPaint);
                    canvas.drawLine(w * 0.28f, h * 0.52f, w * 0.44f, h * 0.68f, mPaint);
                    canvas.drawLine(w * 0.44f, h * 0.68f, w * 0.73f, h * 0.35f, mPaint);
                    break;
                case WARNING_TYPE:
                    mPaint.setColor(COLOR_WARNING);
                    canvas.drawOval(mOval, mPaint);
                    canvas.drawLine(cx, h * 0.25f, cx, h * 0.58f, mPaint);
                    canvas.drawPoint(cx, h * 0.72f, mPaint);
                    break;
                case TIP_TYPE:
                    mPaint.setColor(COLOR_TIP);
                    canvas.drawOval(mOval, mPaint);
                    canvas.drawPoint(cx, h * 0.3f, mPaint);
                    canvas.drawLine(cx, h * 0.44f, cx, h * 0.74f, mPaint);
                    break;
                case PROGRESS_TYPE:
                    mPaint.setColor(mProgressHelper.getBarColor());
                    float start = (SystemClock.uptimeMillis() % 1000L) * 360f / 1000f;
                    canvas.drawArc(mOval, start, 270f, false, mPaint);
                    if (isShowing()) {
                        postInvalidateDelayed(40);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
