/*
 * Holds one comment on a growth record, built from a JSON object or JSON text. Parsing fills only
 * nid, tid, content, ct and the nested user, then copies ptype, uid and sname out of that user;
 * every other field keeps its default until a setter runs. GrowthNewCommentZanMessageEntity builds
 * one per entry of its comments array and sets recordid to the owning record's nid. commentList
 * can hold child comments of this same type.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论的实体类
 */
public class CommentEntity implements Serializable {
	/**
	 * 评论的 ID 号
	 */
	private int nid;
	/**
	 * 评论的 Feed ID 号
	 */
	private int tid;
	/**
	 * 评论下自评论的数量
	 */
	private int cnum;
	/**
	 * 评论的内容
	 */
	private String content;
	/**
	 * 评论的创建时间
	 */
	private String ct;
	/**
	 * 扩展的信息
	 */
	private ExpandEntity expand;
	/**
	 * 源FEED ID 号，分两种情况：若 type 为 0 该值 不存在 若 type 为 1 该值是提及 用 的 FEED ID 号若 type 为 2 该值是评论 用 的 FEED ID 号
	 */
	private int fromfeedid;
	/**
	 * 源用户，分两种情况： 若 type 为 0 该值是 当前登录用户 若 type 为 1 该值是 被提及 用户，若 type 为 2 该值是 被评论用户
	 */
	private int fromuid;
	/**
	 * 是否是赞过的FEED，是为 1，否为 0
	 */
	private int iszan;
	/**
	 * 家长为 0，老师为 1
	 */
	private int ptype;
	/**
	 * 评论回复用户 ID，如果是针对 自评论回复的 才会有该值
	 */
	private int touid;
	/**
	 * FEED 的类型 0：普通，不产生其它变化，1：提及，发给 提及我的 人，2：评论，发给 被评论的 人
	 */
	private int type;
	/**
	 * 用户 ID
	 */
	private String uid;
	/**
	 * 用户姓名
	 */

	private String sname;
	/**
	 * 用户信息
	 */
	private UserEntity user;
	/**
	 * 赞的List
	 */
	private List<ZanEntity> zanList;

	/**
	 * 赞的数量
	 */
	private int znum;
	

	/** 评论的自评论 */
	private List<CommentEntity> commentList;
	/**
	 * 所属记录的 ID 号
	 */
	private int recordid;

	/**
	 * Leaves every field at its default; values then come only from the setters.
	 */
	public CommentEntity(){
		
	};
	
	public CommentEntity(JSONObject jsonObject) throws Exception{
		constructJson(jsonObject);
	}
	
	/**
	 * new JSONObject throws JSONException when json is not the text of a JSON object, so this
	 * constructor can fail before any field is set, while constructJson itself never throws.
	 */
	public CommentEntity(String json) throws Exception{
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
	
	/**
	 * 分析字符串，以获得相关数据
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		// Keys are read in this order with getInt and getString, which throw when a key is
		// missing; the first failure jumps to the catch, so fields read before it stay set and
		// later ones keep their defaults. For example, an object with nid, tid, content and ct but
		// no user keeps those four values, while user stays null and ptype, uid and sname keep
		// their defaults.
		try {
			nid = jsonObject.getInt("nid");
			tid = jsonObject.getInt("tid");
			content = jsonObject.getString("content");
			ct = jsonObject.getString("ct");
			String userstr = jsonObject.getString("user");
			user = new UserEntity(userstr);
			// ptype, uid and sname are copies taken from user at parse time; setUser does not
			// refresh them, so keep both in step when changing either.
			ptype = user.getPtype();
			uid = user.getUid();
			sname = user.getSname();
			
		} catch (Exception e) {
			// The error is only printed, and the caller gets a partly filled object with no other
			// signal.
			e.printStackTrace();
		}
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getCnum() {
		return cnum;
	}

	public void setCnum(int cnum) {
		this.cnum = cnum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public ExpandEntity getExpand() {
		return expand;
	}

	public void setExpand(ExpandEntity expand) {
		this.expand = expand;
	}

	public int getFromfeedid() {
		return fromfeedid;
	}

	public void setFromfeedid(int fromfeedid) {
		this.fromfeedid = fromfeedid;
	}

	public int getFromuid() {
		return fromuid;
	}

	public void setFromuid(int fromuid) {
		this.fromuid = fromuid;
	}

	public int getIszan() {
		return iszan;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public List<ZanEntity> getZanList() {
		return zanList;
	}

	public void setZanList(List<ZanEntity> zanList) {
		this.zanList = zanList;
	}

	public int getZnum() {
		return znum;
	}

	public void setZnum(int znum) {
		this.znum = znum;
	}

	public List<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentEntity> commentList) {
		this.commentList = commentList;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getRecordid() {
		return recordid;
	}

	public void setRecordid(int recordid) {
		this.recordid = recordid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	@Override
	public String toString() {
		// Includes expand, user, zanList and commentList, so printing one comment also prints each
		// nested child comment through its own toString.
		return "CommentEntity [nid=" + nid + ", tid=" + tid + ", cnum=" + cnum
				+ ", content=" + content + ", ct=" + ct + ", expand=" + expand
				+ ", fromfeedid=" + fromfeedid + ", fromuid=" + fromuid
				+ ", iszan=" + iszan + ", ptype=" + ptype + ", touid=" + touid
				+ ", type=" + type + ", uid=" + uid + ", sname=" + sname
				+ ", user=" + user + ", zanList=" + zanList + ", znum=" + znum
				+ ", commentList=" + commentList + ", recordid=" + recordid
				+ "]";
	}
	
	
}
