/*
 * Reply wrapper whose query goes through the QueryText adapter into a String instead of the
 * default mapping. toString prints all three fields, which helps when logging a reply.
 */
package net.calririo.entities;

import com.google.gson.annotations.JsonAdapter;

/**
 * 发送成长记录的回复: {"result":0,"message":"","query":...}; query 以文本保存 (见 BaseEntity.QueryText).
 */
public class ReturnGrowupSendEntity {

	public int result;
	public String message;
	@JsonAdapter(BaseEntity.QueryText.class)
	public String query;

	@Override
	public String toString() {
		return "ReturnGrowupSendEntity{result=" + result + ", message='" + message + "', query='" + query + "'}";
	}
}
