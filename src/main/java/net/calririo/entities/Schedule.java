/*
 * Read-only holder filled by reflection. ct stays a string here, so callers must parse it into a
 * number themselves.
 */
package net.calririo.entities;

import java.util.List;

/**
 * 一天的日程, 由 Gson 从 query 数组解析: {"ct":"秒","content":["...","..."]}
 */
public class Schedule {

	private String ct;
	private List<String> content;

	public String getCt() {
		return ct;
	}

	public List<String> getContent() {
		return content;
	}
}
