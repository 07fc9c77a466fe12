/*
 * Popup adapter item: an int icon, a styled title string and a click listener.
 */
package com.elranex.minioa.interfaces;

import android.text.SpannableString;
import android.view.View;

public interface WGPopAdapterItem {
    int getIcon();
    SpannableString getTitleString();
    View.OnClickListener getOnClickListener();
}
