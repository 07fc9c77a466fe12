/*
 * Callback asking to go into a team, given its tid and team role.
 */
package com.elranex.minioa.interfaces;

public interface GoTeamInteface {
    public void goTeam(int tid, int teamrole);
}
