/*
 * Groups one parent tag with its child tags, and treats two groups as equal when their parent tag
 * ids match.
 */
package com.elranex.minioa.entity.lifetank;

import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class LifeTankTagGroupItem extends NetDataBaseEntity {
    public LifeTankTag ptag;

    public List<LifeTankTag> childtags;

    /**
     * Both fields start non-null, so children can be added and ptag fields set at once; equals
     * reads ptag.id on both sides.
     */
    public LifeTankTagGroupItem(){
        childtags = new ArrayList<LifeTankTag>();
        ptag = new LifeTankTag();
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        return ((LifeTankTagGroupItem)o).ptag.id == this.ptag.id;
    }
}
