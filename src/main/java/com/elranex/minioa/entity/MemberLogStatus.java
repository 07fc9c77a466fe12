/*
 * Pairs a status code with its name. Equality compares status only, so entries with the same code
 * but different names are equal.
 */
package com.elranex.minioa.entity;

import java.io.Serializable;

public class MemberLogStatus implements Serializable
{
	public int status;
	public String name;
	
	public MemberLogStatus()
	{
		
	}
	
	public MemberLogStatus(int status,String name)
	{
		this.status=status;
		this.name=name;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;
		else
			return ((MemberLogStatus) obj).status == this.status;
	}
}
