/*
 * Formats dates for display. Each call builds a new SimpleDateFormat, because that class is not
 * thread-safe. Weekday names come from a table indexed by Calendar.DAY_OF_WEEK.
 */
package net.calririo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示工具。
 */
public class DateUtils {
	/**
	 * Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY); callers
	 * subtract 1.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 毫秒时间转成 "yyyy-MM-dd"。 */
	public static String getDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
	}

	/** "yyyy-MM-dd" 日期是星期几，如 "星期三"；无法解析时返回空串。 */
	public static String getWeek(String date) {
		try {
			// parse(null) throws NullPointerException, which is caught below, so a null date also
			// yields "".
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * 消息列表的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			// Day difference within the same year only. For example, today as day 120 and the date
			// as day 119 gives 1, which produces "昨天 HH:mm". Any difference other than 0 or 1,
			// including a negative one for a later date, gets the month-day form.
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				pattern = "HH:mm";
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
			} else {
				pattern = "MM-dd HH:mm";
			}
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
