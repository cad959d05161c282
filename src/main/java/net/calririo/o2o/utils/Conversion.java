/*
 * Splits comma-separated text; String.split drops trailing empties, so "a,b,," gives two items.
 */
package net.calririo.o2o.utils;

public class Conversion {
	public static String[] stringToArray(String str) {
		return str.split(",");
	}
}
