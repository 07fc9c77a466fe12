/*
 * Team list plus record count, filled either by annotation-based JSON parsing or by the
 * JSON-wrapper constructor, which builds each Team through Team's own JSON constructor.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubTeam implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "teams")
	public List<Team> teams;
	@JSONField(name = "recordcount")
	public int recordcount;

	/**
	 * Leaves teams null and recordcount 0 until the public fields are set directly.
	 */
	public SubTeam() {
	}
	
	public SubTeam(JSON json){
		this.recordcount = json.getInt("recordcount");
		List<JSON> list = json.getList("teams");
		// A fresh list is built on each construction; entries keep the order of the "teams" array.
		teams = new ArrayList<Team>();
		for (int i = 0; i < list.size(); i++) {
			Team team = new Team(list.get(i));
			teams.add(team);
		}
	}
}
