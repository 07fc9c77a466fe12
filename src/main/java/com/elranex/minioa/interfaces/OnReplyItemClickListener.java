/*
 * Click callback for a reply item, given a type and the item index.
 */
package com.elranex.minioa.interfaces;

public interface OnReplyItemClickListener {
    public void onClick(int type, int itemIndex);
}
