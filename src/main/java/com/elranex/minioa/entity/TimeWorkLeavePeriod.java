/*
 * An id and duration pair that can be matched by id when held in a list.
 */
package com.elranex.minioa.entity;

public class TimeWorkLeavePeriod extends NetDataBaseEntity
{
    public int id = 0;
    public int duration = 0;

    public TimeWorkLeavePeriod()
    {

    }

    public TimeWorkLeavePeriod(int id, int duration)
    {
        this.id = id;
        this.duration = duration;
    }

    /**
     * Compares id alone, so two periods with different durations count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else
            return (((TimeWorkLeavePeriod)o).id == id);
    }
}
