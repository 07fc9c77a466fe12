/*
 * Holds a member total together with the did and did2 values it belongs to.
 */
package com.elranex.minioa.entity;

/**
 * 根据部门ID查询得到的部门人数
 * */

public class MemberCountByDid extends NetDataBaseEntity
{
	public int did;
    public int did2;
    public int total;
}
