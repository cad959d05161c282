/*
 * Plain serializable holder for one region record: fields are public and read through getters, and
 * toString returns only the name, so lists and spinners can show the object directly.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 地区(省、市、区县)：Cid 为地区编号，Name 为名称，PCid 为上级地区编号(省为 "0")。
 */
public class Join_CAddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Cid;
	public String Name;
	public String PCid;

	public String getCid() {
		return Cid;
	}

	public String getName() {
		return Name;
	}

	public String getPCid() {
		return PCid;
	}

	@Override
	public String toString() {
		return Name;
	}
}
