/*
 * Serializable read-only summary filled by reflection. With no setters, the four text fields hold
 * whatever the parsed reply gave, or null for absent keys.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 被评论/被赞的那条成长记录的摘要，由 Gson 从 {"nid", "userId", "content", "pic"} 映射。
 */
public class NoteEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nid;
	private String userId;
	private String content;
	private String pic;

	public String getNid() {
		return nid;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}
}
