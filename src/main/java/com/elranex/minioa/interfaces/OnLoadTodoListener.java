/*
 * Callback receiving the FmiToDoListItem once loading succeeds.
 */
package com.elranex.minioa.interfaces;

import com.elranex.minioa.entity.FmiToDoListItem;

public interface OnLoadTodoListener {
    /**完成后操作**/
    public void onSuc(FmiToDoListItem item);
}
