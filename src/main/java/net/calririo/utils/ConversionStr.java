/*
 * Converts between lists and comma-separated or Gson JSON strings, and maps a day-of-week number
 * to a Chinese weekday label; every method is static and keeps no state.
 */
package net.calririo.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.CourseRole;
import net.calririo.entities.WriteRole;

public class ConversionStr {

	public static String getImgs(List<String> Img) {
		String strImgs = "";
		if (Img != null && Img.size() > 0) {
			for (int i = 0; i < Img.size(); i++) {
				// Each element gets a trailing comma, and the substring below drops the last one:
				// ["a","b"] becomes "a,b," and then "a,b". A null or empty list returns "".
				strImgs = strImgs + Img.get(i) + ",";
			}
			strImgs = strImgs
					.substring(0, strImgs.length() - 1);
		}
		return strImgs;
	}

	public static String convertListToJson(WriteRole list) {
		String s = "";
		if (list != null) {
			// A null holder or an empty role list yields "", not "[]".
			if (list.getRoles().size() > 0) {
				Gson gson = new Gson();
				s = gson.toJson(list.getRoles());
			}
		}

		return s;
	}

	public static String convertListToJson(CourseRole list) {
		String s = "";
		if (list != null) {
			if (list.getParameterList().size() > 0) {
				Gson gson = new Gson();
				s = gson.toJson(list.getParameterList());
			}
		}

		return s;
	}

	public static List<String> getStringList(String str) {
		// Duplicates are dropped and the first occurrence keeps its place: "a,b,a" gives [a, b].
		// String.split also drops trailing empty entries.
		String[] strs = str.split(",");
		List<String> li = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			if (!li.contains(strs[i]))
				li.add(strs[i]);
		}
		return li;
	}

	public static String getWeek(int dayOfWeek){
		// 1 maps to Sunday and 2 to 7 map to Monday through Saturday, the java.util.Calendar
		// numbering; any other value, including 0, returns Saturday. Every label starts with two
		// spaces.
		if (dayOfWeek == 1) {
			return "  星期日";
		}else if (dayOfWeek == 2) {
			return "  星期一";
		}else if (dayOfWeek == 3) {
			return "  星期二";
		}else if (dayOfWeek == 4) {
			return "  星期三";
		}else if (dayOfWeek == 5) {
			return "  星期四";
		}else if (dayOfWeek == 6) {
			return "  星期五";
		}else {
			return "  星期六";
		}
	}

}
