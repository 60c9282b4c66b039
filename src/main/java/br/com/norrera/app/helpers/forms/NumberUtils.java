/*
 * Parsing and money-formatting helpers whose parse methods return the caller's default instead of
 * throwing on malformed text.
 */
package br.com.norrera.app.helpers.forms;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtils {
	public static float parseFloat(String s, float defaultValue) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static String formatCurrency(float value) {
		// Always two decimals: 5.5 prints as R$ 5.50, using the default locale's decimal
		// separator.
		NumberFormat format = new DecimalFormat("R$ 0.00");
		return format.format(value);
	}
}
