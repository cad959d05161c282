/*
 * Holds one mutable static int shared app-wide; it starts at 0.
 */
package net.calririo.o2o.utils;

public class RetentionValue {
	/** 首选城市 */
	public static int SAVE_CITY;
}
