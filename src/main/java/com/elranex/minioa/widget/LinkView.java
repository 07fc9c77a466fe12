/*
 * A TextView whose ClickableSpans respond to touch, while touches elsewhere go to the parent. init
 * installs LinkMovementClickMethod and then turns off clickable, focusable and long-clickable.
 * onTouchEvent hit-tests the text layout with isOnLink and uses TextView handling only when a span
 * is under the finger or the view has been made clickable again, e.g. by setting a click listener.
 * setText keeps mSpannableString in step with the text shown.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elranex.minioa.Event.LinkMovementClickMethod;

/**
 * 文字里可以有点击的链接（ClickableSpan）的TextView。
 * 只有按在链接上时自己处理触摸，按在其他文字上时交给外层（如列表项的点击）；
 * getSpannableString返回当前显示的带样式文字，用于按下链接时的高亮。
 */
public class LinkView extends TextView {

	private SpannableString mSpannableString;

	public LinkView(Context context) {
		super(context);
		init();
	}

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setMovementMethod(LinkMovementClickMethod.getInstance());
		// setMovementMethod会把View设为可点击、可获得焦点，这里还原，让没点到链接的点击交给外层
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Reads getText after super.setText because the stored text can differ in type from the
		// text passed in.
		CharSequence shown = getText();
		if (shown instanceof SpannableString) {
			mSpannableString = (SpannableString) shown;
		} else if (shown instanceof Spanned) {
			// Other Spanned text is wrapped in a new SpannableString, which is a separate object
			// from the text shown.
			mSpannableString = new SpannableString(shown);
		} else {
			mSpannableString = null;
		}
	}

	public SpannableString getSpannableString() {
		return mSpannableString;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isOnLink(event)) {
			return super.onTouchEvent(event);
		}
		// 没有按在链接上：有自己的点击监听时按普通View处理，否则不处理，交给外层
		if (isClickable() || isLongClickable()) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	private boolean isOnLink(MotionEvent event) {
		CharSequence text = getText();
		if (!(text instanceof Spannable)) {
			return false;
		}
		Layout layout = getLayout();
		if (layout == null) {
			return false;
		}
		// Converts the touch to layout coordinates by removing the total padding and adding the
		// scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// Touches past either end of a line are rejected, since getOffsetForHorizontal would snap
		// them to the nearest character, e.g. blank space after a link that ends a short line.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		// A zero-length range at the offset finds spans that cover that character.
		ClickableSpan[] links = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
		return links.length > 0;
	}
}
