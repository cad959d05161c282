/*
 * Simple id-and-name pair used as one entry of a drop-down choice list; both private fields are
 * read and written only through their accessors.
 */
package net.calririo.o2o.entities;

/**
 * 下拉选择窗口中的一项: 编号与名称.
 */
public class O2OPublic {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
