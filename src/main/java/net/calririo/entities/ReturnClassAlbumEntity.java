/*
 * Public-field reply wrapper; the annotation maps the query array onto classAlbumList, which holds
 * one ClassAlbumEntity per class.
 */
package net.calririo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 相册班级列表回复: {"result":0,"message":"","query":[{"cid":"..","cname":".."},...]}
 */
public class ReturnClassAlbumEntity {

	public int result;
	public String message;
	@SerializedName("query")
	public ArrayList<ClassAlbumEntity> classAlbumList;
}
