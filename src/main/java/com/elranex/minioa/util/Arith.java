/*
 * Adds, subtracts and rounds doubles through BigDecimal values built from each number's shortest
 * decimal text, so results follow the written decimals rather than binary fractions.
 */
package com.elranex.minioa.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的加减运算（记账数字键盘用）：double 直接相加会出现 0.1+0.2=0.30000000000000004
 */
public class Arith {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 保留 scale 位小数（四舍五入），例如 format(8, 2) 为 "8.00" */
	public static String format(double v, int scale) {
		// HALF_UP applies to the decimal text: 2.345 with scale 2 gives "2.35"; toPlainString
		// never uses exponent form.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
