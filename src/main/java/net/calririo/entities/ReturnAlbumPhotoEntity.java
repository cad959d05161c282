/*
 * Public-field reply wrapper; the annotation maps the query array onto photolist, which holds one
 * PhotoInfoEntity per photo.
 */
package net.calririo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 相册照片列表回复: {"result":0,"message":"","query":[照片,...]}, 照片字段见 PhotoInfoEntity.
 */
public class ReturnAlbumPhotoEntity {

	public int result;
	public String message;
	@SerializedName("query")
	public ArrayList<PhotoInfoEntity> photolist;
}
