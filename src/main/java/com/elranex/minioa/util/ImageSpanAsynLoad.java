/*
 * Holds a SpannableStringBuilder passed in with a TextView and a start and end offset; the
 * constructor keeps only the builder, leaving mDrawable null and mStart and mEnd at 0.
 */
package com.elranex.minioa.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

public class ImageSpanAsynLoad {

    private SpannableStringBuilder mSpannableStringBuilder;
    private Drawable mDrawable =null;
    private Context mContext;

    private int mStart=0;
    private int mEnd=0;



    public ImageSpanAsynLoad(final TextView textView,final SpannableStringBuilder strBuilder, final int start, final int end) {

        mSpannableStringBuilder = strBuilder;
        SpannableStringBuilder sb2 = new SpannableStringBuilder("");
    }

}
