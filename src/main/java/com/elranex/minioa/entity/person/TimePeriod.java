package com.elranex.minioa.entity.person;

/**
 * Names the three parts of a day with the values 0, 1 and 2, the numbers FixedFour.timearea and
 * FixedFourItem use to choose a list.
 */
public enum TimePeriod {
	MORNING(0), AFTERNOON(1), NIGHT(2);
	// 定义私有变量
	private int value;
	// 构造函数，枚举类型只能为私有
	private TimePeriod(int value) {
		this.value = value;
	}

	public int GetValue() {
		return value;
	}

	/**
	 * Returns the label for each period; the three constants never reach the empty-string
	 * fallback.
	 */
	public static String getString(TimePeriod period) {
		if (period.GetValue()== 0) {
			return "上午";
		} else if (period.GetValue() == 1) {
			return "下午";
		} else if (period.GetValue() == 2) {
			return "晚上";
		}
		return "";
	}
	
	/**
	 * Any value other than 0 or 1, negatives included, maps to NIGHT.
	 */
	public static TimePeriod getPeriodByValue( int value) {
		if (value== 0) {
			return MORNING;
		} else if (value== 1) {
			return AFTERNOON;
		} else{
			return NIGHT;
		}
		
	}
}
