/*
 * Popup list item holding an int icon, a styled title and an optional click listener, returned
 * through the WGPopAdapterItem interface.
 */
package com.elranex.minioa.entity;

import android.text.SpannableString;
import android.view.View;

import com.elranex.minioa.interfaces.WGPopAdapterItem;

public class SimpleWGPopAdapterItem extends NetDataBaseEntity implements WGPopAdapterItem {
    /**
     * Left at 0 by constructors that take no icon.
     */
    public int icon;
    public SpannableString title;
    public View.OnClickListener l = null;

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public SpannableString getTitleString() {
        return title;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return l;
    }

    /**
     * Plain strings are wrapped in a new SpannableString with no spans.
     */
    public SimpleWGPopAdapterItem(String s) {
        title = new SpannableString(s);
    }

    /**
     * Leaves title null, icon 0 and the listener null until the fields are set directly.
     */
    public SimpleWGPopAdapterItem() {

    }

    public SimpleWGPopAdapterItem(String s, int icon) {
        title = new SpannableString(s);

        this.icon = icon;
    }

    public SimpleWGPopAdapterItem(SpannableString s) {
        title = s;
    }

    public SimpleWGPopAdapterItem(String s, View.OnClickListener l) {
        title = new SpannableString(s);
        this.l = l;
    }

    public SimpleWGPopAdapterItem(String s, int icon, View.OnClickListener l) {
        title = new SpannableString(s);
        this.l = l;
        this.icon = icon;
    }

}
