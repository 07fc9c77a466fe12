/*
 * Supplies the emoticon list for a picker: either a copy of the fixed table of 45 drawable and
 * name pairs, or the recently used list read by DbHelper.selectExpressions. Callers read and
 * change the public expressions list directly.
 */
package com.elranex.minioa.util;

import android.app.Activity;

import com.elranex.minioa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情表：图片资源 R.drawable.exN 和文字名称，正文里写作 "[名称]"。
 * 最近使用的表情（次数多的在前，最多21个）记在数据库 expressions 表里。
 */
public class Expression {

	/**
	 * Array order is the panel order, and it pairs drawable exN with the Nth name; the name is the
	 * text that appears between brackets in a message.
	 */
	private static final Express[] ALL = {
		new Express(R.drawable.ex1, "微笑"),
		new Express(R.drawable.ex2, "撇嘴"),
		new Express(R.drawable.ex3, "色"),
		new Express(R.drawable.ex4, "发呆"),
		new Express(R.drawable.ex5, "得意"),
		new Express(R.drawable.ex6, "流泪"),
		new Express(R.drawable.ex7, "害羞"),
		new Express(R.drawable.ex8, "发怒"),
		new Express(R.drawable.ex9, "睡"),
		new Express(R.drawable.ex10, "大哭"),
		new Express(R.drawable.ex11, "尴尬"),
		new Express(R.drawable.ex12, "闭嘴"),
		new Express(R.drawable.ex13, "调皮"),
		new Express(R.drawable.ex14, "呲牙"),
		new Express(R.drawable.ex15, "惊讶"),
		new Express(R.drawable.ex16, "酷"),
		new Express(R.drawable.ex17, "冷汗"),
		new Express(R.drawable.ex18, "抓狂"),
		new Express(R.drawable.ex19, "吐"),
		new Express(R.drawable.ex20, "偷笑"),
		new Express(R.drawable.ex21, "可爱"),
		new Express(R.drawable.ex22, "白眼"),
		new Express(R.drawable.ex23, "傲慢"),
		new Express(R.drawable.ex24, "饥饿"),
		new Express(R.drawable.ex25, "困"),
		new Express(R.drawable.ex26, "惊恐"),
		new Express(R.drawable.ex27, "流汗"),
		new Express(R.drawable.ex28, "憨笑"),
		new Express(R.drawable.ex29, "奋斗"),
		new Express(R.drawable.ex30, "咒骂"),
		new Express(R.drawable.ex31, "疑问"),
		new Express(R.drawable.ex32, "无语"),
		new Express(R.drawable.ex33, "晕"),
		new Express(R.drawable.ex34, "难过"),
		new Express(R.drawable.ex35, "衰"),
		new Express(R.drawable.ex36, "再见"),
		new Express(R.drawable.ex37, "擦汗"),
		new Express(R.drawable.ex38, "大笑"),
		new Express(R.drawable.ex39, "鼓掌"),
		new Express(R.drawable.ex40, "坏笑"),
		new Express(R.drawable.ex41, "哈欠"),
		new Express(R.drawable.ex42, "鄙视"),
		new Express(R.drawable.ex43, "委屈"),
		new Express(R.drawable.ex44, "亲亲"),
		new Express(R.drawable.ex45, "可怜"),
	};

	public List<Express> expressions;

	/**
	 * @param isUsed true：最近使用的表情；false：全部表情
	 */
	public Expression(boolean isUsed, Activity activity) {
		// The full list is copied into a new ArrayList, so adding or removing entries never
		// changes ALL; the Express objects themselves are still shared.
		if (isUsed)
			expressions = DbHelper.selectExpressions(activity);
		else
			expressions = new ArrayList<Express>(Arrays.asList(ALL));
	}

	/**
	 * One emoticon: id is a drawable resource id from R.drawable, and text is its name without
	 * brackets. Both fields are public and mutable.
	 */
	public static class Express {
		public int id;
		public String text;

		public Express(int id, String text) {
			this.id = id;
			this.text = text;
		}
	}
}
