/*
 * Completion callback for loading members: one overload receives the member list, the other a
 * state string.
 */
package com.elranex.minioa.interfaces;

import com.elranex.minioa.entity.Member;

import java.util.ArrayList;

public interface OnLoadMemberCompleteListener {
    public void OnComplete(ArrayList<Member> members);
    public void OnComplete(String state);
}
