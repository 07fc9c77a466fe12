/*
 * An ImageSpan variant that centres its drawable vertically in the line of text. All constructors
 * pass straight through to ImageSpan. getSize reports the drawable's right bound as the span's
 * width and rewrites the line's font metrics so the image fits around the text's middle. draw then
 * translates the canvas so the image sits centred between the line's top and bottom.
 */
package com.elranex.minioa.widget.StringSpan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {
	public CenterAlignImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public CenterAlignImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public CenterAlignImageSpan(Drawable b) {
		super(b);
	}

	public CenterAlignImageSpan(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public CenterAlignImageSpan(Drawable b, String source) {
		super(b, source);
	}

	public CenterAlignImageSpan(Drawable b, String source, int verticalAlignment) {
		super(b, source, verticalAlignment);
	}

	public CenterAlignImageSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public CenterAlignImageSpan(Context context, Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public CenterAlignImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public CenterAlignImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			int centerY = drHeight / 2;
			// The metrics span the drawable's height, shifted up by a quarter of the font height.
			// For example, a drawable 40 px high and a font 20 px high give centerY 20 and
			// fontHeight/4 = 5, so top and ascent are -25 and bottom and descent are 15.
			fm.top = -(centerY + fontHeight / 4);
			fm.ascent = -(centerY + fontHeight / 4);
			fm.bottom = centerY - fontHeight / 4;
			fm.descent = centerY - fontHeight / 4;
		}
		// The width is the drawable's right bound, which equals its width only when its bounds
		// start at x = 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// The offset splits the spare line height evenly above and below the image. For example,
		// top 0, bottom 50 and a drawable bottom of 40 give transY 5.
		int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
		// save and restore around the translation keep the shift from affecting later drawing on
		// the same canvas.
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
