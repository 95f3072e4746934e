/*
 * Formats an amount with thousands separators and exactly two decimals; for example, 0.5 becomes
 * 0.50.
 */
package com.bririria.financeapp.utils;

import java.text.DecimalFormat;

/**
 * 金额格式化，如 12345.6 -> 12,345.60
 */
public class DecimalFormatUtil {
	public static String formatFloatNumber(double value) {
		return new DecimalFormat("#,##0.00").format(value);
	}
}
