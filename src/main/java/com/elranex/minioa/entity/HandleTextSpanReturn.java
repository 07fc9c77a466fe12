/*
 * Bundles a SpannableString, a flag for whether a click span was added, and a text size that
 * starts at zero.
 */
package com.elranex.minioa.entity;

import android.text.SpannableString;

import java.io.Serializable;

public class HandleTextSpanReturn implements Serializable{
	public SpannableString span;
	public boolean isAddedClickSpan;
	public int textSize=0;
}
