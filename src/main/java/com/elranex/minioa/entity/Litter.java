/*
 * Two index alphabets for member lists: plain characters for ordinary lists, and strings for mail
 * picking, which add the group entry after "@".
 */
package com.elranex.minioa.entity;

/**
 * 成员列表右侧的字母索引。"@"是最近联系人，"#"是其它，与PinyinComparator的排序一致；
 * 邮件选人在"@"之后多一个收件组"组"。
 */
public class Litter
{
	public static final char[] LITTERS = {'@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z', '#'};

	public static final String[] LITTERS_MAIL = {"@", "组", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#"};
}
