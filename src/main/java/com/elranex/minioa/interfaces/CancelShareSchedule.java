/*
 * Callback that cancels sharing a schedule, given by id, with a user.
 */
package com.elranex.minioa.interfaces;

import com.elranex.minioa.entity.User;

public interface CancelShareSchedule {
    public void cancel(int scheduleId, User toUser);
}
