/*
 * Holds one new-comment or like message about a growth record and parses the server's JSON for it.
 * constructStatuses takes the response object, checks result, and builds one entity per element of
 * query; each JSON constructor runs constructJson, which fills the scalar fields, then the sender
 * user, the attachments, the mentioning users, the likes, the comments and the reply target, in
 * that order. Likes and comments get this record's nid as recordid and are also summed up into
 * comma-joined id strings. When type is 2 and fromfeedid is an object, another message of this
 * class is nested inside.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新评论  赞  信息 实体
 */
public class GrowthNewCommentZanMessageEntity implements Serializable {
	/**
	 * 添加成长的 ID 号
	 */
	private int nid;
	/**
	 * Feed ID 号
	 */
	private int tid;
	/**
	 * 添加成长的 ct 时间
	 */
	private String ct;
	/**
	 * 评论的数量
	 */
	private int cnum; 
	/**
	 * 赞的数量
	 */
	private int znum;
	/**
	 * 消息类型，1 时 fromfeedid 为赞的用户，2 时为被评论的 feed
	 */
	private int type;
	/**
	 * 家长为 0，老师为 1
	 */
	private int ptype;
	/**
	 * 分享内容
	 */
	private String content;
	/**
	 * 扩展的信息
	 */
	private ExpandEntity expandEntity;
	/**
	 * 源FEED，type 为 1 时解析为用户
	 */
	private UserEntity fromfeedidZan;
	
	/**
	 * Nested message parsed from fromfeedid when type is 2; it stays null for any other type.
	 */
	private GrowthNewCommentZanMessageEntity fromfeedidComment;
	/**
	 * 提及我的用户
	 */
	private List<UserEntity> fromList;
	/**
	 * fromuid的字符串
	 */
	private String fromuids;
	/**
	 * 是否是赞过的FEED，是为 1，否为 0
	 */
	private int iszan;
	/** 赞的用户，字符串 */
	private String zanids;
	/** 评论的 列表，字符串 */
	private String commentids;
	
	/**
	 * 被回复的用户
	 */
	private UserEntity touid;
	/** 评论的自评论 */
	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	/** 赞的用户 */
	private List<ZanEntity> zanList = new ArrayList<ZanEntity>();
	/**
	 * 用户信息
	 */
	private UserEntity user;
	/**
	 * 用户id
	 */
	private String uid;

	public GrowthNewCommentZanMessageEntity(){
		
	};
	
	public GrowthNewCommentZanMessageEntity(String json) throws Exception{
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}
	
	public GrowthNewCommentZanMessageEntity(JSONObject jsonObject) throws Exception{
		constructJson(jsonObject);
	}
	
	/**
	 * 分析字符串，以获得相关数据
	 * 
	 * @param jsonObject
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			// nid and tid are required: getInt throws when either is missing, and the silent
			// JSONException catch below then leaves the whole message at its defaults.
			nid = jsonObject.getInt("nid");
			tid = jsonObject.getInt("tid");
			if (!jsonObject.isNull("ct")) {
				ct = jsonObject.getString("ct");
			}
			if (!jsonObject.isNull("cnum")) {
				cnum = jsonObject.getInt("cnum");
			}
			if (!jsonObject.isNull("znum")) {
				znum = jsonObject.getInt("znum");
			}
			if (!jsonObject.isNull("type")) {
				type = jsonObject.getInt("type");
			}
			if (!jsonObject.isNull("ptype")) {
				ptype = jsonObject.getInt("ptype");
			}
			if (!jsonObject.isNull("content")) {
				content = jsonObject.getString("content");
			}
			
			// type must already be read, as it decides how fromfeedid is parsed: 1 gives a
			// UserEntity, 2 a nested message, and any other type, or a fromfeedid that is not an
			// object, leaves both null.
			if(!jsonObject.isNull("fromfeedid")&&jsonObject.get("fromfeedid")instanceof JSONObject){
				String fromfeedidJsonStr = jsonObject.getString("fromfeedid");
				if(type == 1) {
					fromfeedidZan = new UserEntity(fromfeedidJsonStr);
				} else if(type ==2) {
					fromfeedidComment = new GrowthNewCommentZanMessageEntity(fromfeedidJsonStr);
				}
			}
			
			if(!jsonObject.isNull("iszan")) {
				iszan = jsonObject.getInt("iszan");
			}
			
			// user is required; without it getString throws, and the catch skips expand, fromuid,
			// zans, comments and touid, leaving zanList and commentList empty and the id strings
			// null.
			String userstr = jsonObject.getString("user");
			user = new UserEntity(userstr);
			uid = user.getUid();
			
			if(!jsonObject.isNull("expand")) {
				String expandStr = jsonObject.getString("expand");
				expandEntity = new ExpandEntity(expandStr);
				// The attachments carry this message's nid as their recordid.
				expandEntity.setRecordid(nid);
			}
			
			// fromuid is read only when it is a JSON array; otherwise fromList and fromuids stay
			// null.
			if(!jsonObject.isNull("fromuid")&&jsonObject.get("fromuid") instanceof JSONArray) {
				
				JSONArray fromuidArray =  jsonObject.getJSONArray("fromuid");
				UserEntity fromUser ;
				List<UserEntity> fromListLocal = new ArrayList<UserEntity>();
				JSONObject fromJson;
				StringBuffer tempfromuids = new StringBuffer();
				
				int length = fromuidArray.length();
				
				for(int ii =0 ;ii<length;ii++) {
					fromUser = new UserEntity();
					fromJson = fromuidArray.getJSONObject(ii);
					// sname and uid are required for each entry; text from the first [ onward is
					// dropped, so abc[x] becomes abc, and a name without [ is kept whole.
					String fromString = fromJson.getString("sname");
					fromUser.setUid(fromJson.getString("uid"));
					if(fromString.contains("[")){
						fromUser.setSname(fromString.substring(0, fromString.indexOf("[")));
					} else {
						fromUser.setSname(fromString);
					}
					
					if (!fromJson.isNull("desc")) {
						fromUser.setDesc(fromJson.getString("desc"));
					}
					
					if (!fromJson.isNull("hurl")) {
						fromUser.setHurl(fromJson.getString("hurl"));
					}
					
					if (!fromJson.isNull("fans")) {
						fromUser.setFans(fromJson.getInt("fans"));
					}
					
					if (!fromJson.isNull("follows")) {
						fromUser.setFollows(fromJson.getInt("follows"));
					}
					
					if (!fromJson.isNull("feeds")) {
						fromUser.setFeeds(fromJson.getInt("feeds"));
					}
					
					if (!fromJson.isNull("ptype")) {
						fromUser.setPtype(fromJson.getInt("ptype"));
					}
					
					// fromuids joins uid-ptype pairs with commas and no trailing comma; for
					// example users 12 with ptype 0 and 34 with ptype 1 give 12-0,34-1.
					if(ii==0){
						tempfromuids.append(fromUser.getUid()+"-"+fromUser.getPtype());
					} else {
						tempfromuids.append(","+fromUser.getUid()+"-"+fromUser.getPtype());
					}
					
					fromListLocal.add(fromUser);
					
				}
				fromuids = tempfromuids.toString();
				
				fromList = fromListLocal;
				
			} 
			
			// Each like gets this nid as recordid and is appended to zanList; zanids uses the same
			// uid-ptype format. An empty zans array leaves zanids empty rather than null.
			if(!jsonObject.isNull("zans")) {
				JSONArray zanArray = jsonObject.getJSONArray("zans");
				ZanEntity zanEntity;
				JSONObject zanJson;
				StringBuffer tempzanids = new StringBuffer();
				int length = zanArray.length();
				for(int ii =0 ,ll=length;ii<ll;ii++) {
					zanJson = zanArray.getJSONObject(ii);
					zanEntity = new ZanEntity(zanJson);
					zanEntity.setRecordid(nid);
					
					if(ii==0){
						tempzanids.append(zanEntity.getUid()+"-"+zanEntity.getPtype());
					} else {
						tempzanids.append(","+zanEntity.getUid()+"-"+zanEntity.getPtype());
					}
					zanList.add(zanEntity);
				}
				zanids= tempzanids.toString();
				
			}
			
			if(!jsonObject.isNull("comments")) {
				JSONArray commentArray = jsonObject.getJSONArray("comments");
				StringBuffer tempcommentids = new StringBuffer();
				CommentEntity commentEntity;
				JSONObject commentJson;
				int length = commentArray.length();
				
				// commentids joins comment nids only, so comments 5 and 9 give 5,9; each
				// CommentEntity also gets recordid set to this nid.
				for(int ii =0 ,ll=length;ii<ll;ii++) {
					commentJson = commentArray.getJSONObject(ii);
					commentEntity = new CommentEntity(commentJson);
					commentEntity.setRecordid(nid);
					
					if(ii==0){
						tempcommentids.append(commentEntity.getNid());
					} else {
						tempcommentids.append(","+commentEntity.getNid());
					}
					
					commentList.add(commentEntity);
				}
				commentids = tempcommentids.toString();
			}
			
			// touid is parsed only when it is a JSON object; any other value leaves it null.
			if(!jsonObject.isNull("touid")&&jsonObject.get("touid") instanceof JSONObject){
				String exceptionJsonStr = jsonObject.getString("touid");
				touid = new UserEntity(exceptionJsonStr);
			}
			
		
		} catch (JSONException e) {
		} catch (Exception e){
			// A JSONException is dropped with no output, while any other exception is printed;
			// either way the entity keeps the fields set before the failure.
			e.printStackTrace();
		}
	}
	
	/**
	 * 构造 新评论  赞  消息 列表
	 * 
	 * @param jsonObject
	 */
	public static List<GrowthNewCommentZanMessageEntity> constructStatuses(JSONObject jsonObject) throws Exception{
		// Stays null unless result is 0, so callers must check for null as well as for an empty
		// list.
		List<GrowthNewCommentZanMessageEntity> statuses = null;
		
		JSONArray queryArray;
		
		// getInt throws when result is missing, and getJSONArray when query is missing; both reach
		// the caller, since the method declares throws Exception.
		int result = jsonObject.getInt("result");
		if(result == 0) {
			queryArray = jsonObject.getJSONArray("query");
			int total = queryArray.length();
			statuses = new ArrayList<GrowthNewCommentZanMessageEntity>(total);
			// 逐条解析消息并加入到 statuses
			for (int ii = 0,l=total; ii < l; ii++) {
				// Errors inside the constructor are caught there, so a bad element still yields an
				// entry, possibly left at defaults; only an element that is not a JSON object
				// throws here.
				GrowthNewCommentZanMessageEntity status = new GrowthNewCommentZanMessageEntity(queryArray.getJSONObject(ii));
				statuses.add(status);
			}
		}
		return statuses;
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

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public int getCnum() {
		return cnum;
	}

	public void setCnum(int cnum) {
		this.cnum = cnum;
	}

	public int getZnum() {
		return znum;
	}

	public void setZnum(int znum) {
		this.znum = znum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ExpandEntity getExpandEntity() {
		return expandEntity;
	}

	public void setExpandEntity(ExpandEntity expandEntity) {
		this.expandEntity = expandEntity;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public List<UserEntity> getFromList() {
		return fromList;
	}

	public void setFromList(List<UserEntity> fromList) {
		this.fromList = fromList;
	}


	public int getIszan() {
		return iszan;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public UserEntity getTouid() {
		return touid;
	}

	public void setTouid(UserEntity touid) {
		this.touid = touid;
	}

	public List<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentEntity> commentList) {
		this.commentList = commentList;
	}

	public List<ZanEntity> getZanList() {
		return zanList;
	}

	public void setZanList(List<ZanEntity> zanList) {
		this.zanList = zanList;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFromuids() {
		return fromuids;
	}

	public void setFromuids(String fromuids) {
		this.fromuids = fromuids;
	}

	public String getCommentids() {
		return commentids;
	}

	public void setCommentids(String commentids) {
		this.commentids = commentids;
	}

	public String getZanids() {
		return zanids;
	}

	public void setZanids(String zanids) {
		this.zanids = zanids;
	}

	public UserEntity getFromfeedidZan() {
		return fromfeedidZan;
	}

	public void setFromfeedidZan(UserEntity fromfeedidZan) {
		this.fromfeedidZan = fromfeedidZan;
	}

	public GrowthNewCommentZanMessageEntity getFromfeedidComment() {
		return fromfeedidComment;
	}

	public void setFromfeedidComment(
			GrowthNewCommentZanMessageEntity fromfeedidComment) {
		this.fromfeedidComment = fromfeedidComment;
	}
	
}
