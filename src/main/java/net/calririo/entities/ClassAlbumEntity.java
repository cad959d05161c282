/*
 * Serializable pair of class id and name, both kept as strings so an empty cid can stand for all
 * classes; toString shows both fields.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 可选的相册班级: {"cid":"班级编号","cname":"班级名称"}; cid 为空表示全部班级.
 */
public class ClassAlbumEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String cid;
	public String cname;

	@Override
	public String toString() {
		return "ClassAlbumEntity{cid='" + cid + "', cname='" + cname + "'}";
	}
}
