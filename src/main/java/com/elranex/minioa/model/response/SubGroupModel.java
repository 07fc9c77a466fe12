/*
 * Serializable pair of a group id and name, with no JSON key mapping.
 */
package com.elranex.minioa.model.response;

import java.io.Serializable;

public class SubGroupModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int groupId;
	public String groupName;
}
