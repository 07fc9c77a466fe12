/*
 * Popup menu item contract: display content plus an untyped ID.
 */
package com.elranex.minioa.interfaces;

public interface GridBlockStyleMenuPopItemInterface {
    public String getContent();
    public Object getID();
}
