/*
 * Read-only comment data: content, name, and whether to add an image icon.
 */
package com.elranex.minioa.interfaces;

public interface InnerCommentInterface {
    public String getContent();

    public String getName();

    public boolean isAddImageIcon();
}
