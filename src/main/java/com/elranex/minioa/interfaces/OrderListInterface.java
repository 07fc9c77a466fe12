/*
 * Minimal list item contract: an int ID and a title.
 */
package com.elranex.minioa.interfaces;

public interface OrderListInterface {
    public int getID();
    public String getTitle();
}
