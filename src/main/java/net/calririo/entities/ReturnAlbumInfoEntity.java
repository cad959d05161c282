/*
 * Public-field reply wrapper; the annotation maps the query array onto albumlist, which holds one
 * AlbumInfoEntity per album.
 */
package net.calririo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 相册列表回复: {"result":0,"message":"","query":[相册,...]}, 相册字段见 AlbumInfoEntity.
 */
public class ReturnAlbumInfoEntity {

	public int result;
	public String message;
	@SerializedName("query")
	public ArrayList<AlbumInfoEntity> albumlist;
}
