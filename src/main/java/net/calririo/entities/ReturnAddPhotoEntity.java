/*
 * Public-field reply wrapper; the SerializedName annotation maps the reply's query array onto ids,
 * a list of strings.
 */
package net.calririo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 照片加入相册的回复: {"result":0,"message":"","query":["新照片编号",...]}
 */
public class ReturnAddPhotoEntity {

	public int result;
	public String message;
	@SerializedName("query")
	public List<String> ids;
}
