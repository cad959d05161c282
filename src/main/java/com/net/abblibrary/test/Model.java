/*
 * Plain data holder for one demo row: a name and an info text, either of which may be null.
 */
package com.net.abblibrary.test;

/**
 * 演示列表的一行：名称和说明。
 */
public class Model {

	private String name;
	private String info;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
