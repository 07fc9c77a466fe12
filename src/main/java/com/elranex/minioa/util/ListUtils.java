package com.elranex.minioa.util;

import java.util.List;

public class ListUtils {

	/**
	 * 列表长度，null时为0
	 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
