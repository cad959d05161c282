/*
 * Read-only holder that Gson fills from one category object; nothing else can set its fields.
 */
package net.calririo.entities;

/**
 * 亲子宝贝视频类目, 由 Gson 从 query 数组中解析: {"cid":1,"name":"...","bgimg":"http://..."}
 */
public class BabySchoolCategory {

	private int cid;
	private String name;
	private String bgimg;

	public int getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public String getBgimg() {
		return bgimg;
	}
}
