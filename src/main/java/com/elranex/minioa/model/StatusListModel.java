/*
 * Wraps the "statuses" JSON array as a list of StatusesUpgradeToArchives entries so the whole
 * response parses in one step.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.StatusesUpgradeToArchives;

import java.io.Serializable;
import java.util.List;

public class StatusListModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "statuses")
	public List<StatusesUpgradeToArchives> statusesList;
}
