/*
 * Turns a growth-record JSON object from the server into one entity, and a JSON array into a list
 * of them. A record holds its author, its recipients, its likes and comments, and an optional
 * expand block. Parsing also builds comma-joined id strings from the recipient, like and comment
 * lists. The display helpers getSendUser, getDianZanUserName and getShareImage read only what
 * parsing stored. The public upload and sharing fields are never filled by parsing; callers set
 * them for locally created records.
 */
package net.calririo.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthRecordEntity implements Serializable
{
	/**
	 * Record id read first during parsing, because the expand, like and comment entities parsed
	 * later are tagged with it through setRecordid.
	 */
	private int nid;
	private int tid;
	private String ct;
	private int cnum;
	private int znum;
	private int type;//0:普通状态,1:普通状态带图片
	//ptype 0是家长 1老师
	private int ptype; 
	private String content;
	private ExpandEntity expandEntity;
	
	/**
	 * Local-only state; constructJson never sets this or the other public fields below it, so they
	 * keep these defaults on server records.
	 */
	public Boolean localData=false;
	//本地上传标记,0代表正常数据，1代表成功，2代表失败
	public int upload_status=0;
	//用于标记缓存图片Uuid
	public String localData_uuid;
	//点对点上传标记，0代表群发，1代表单发
	public int uploadType=0;
	//老师分享到家长圈内标记，0代表不分享，1代表分享
	public int share_teacher=0;
	//老师信息
	public String utype;
	public String schoold;
	public String classid;
	public String person_name;
	//附件大小
	public String attach_size = "";
	
	
	private String uid;
	private String fromuids;
	
	/**
	 * Comma-joined recipient uids such as "3,7", built only when "fromuid" parses completely.
	 */
	private String receiveruids;
	
	/**
	 * Comma-joined comment nids in server order, such as "11,12".
	 */
	private String commentids;	
	/**
	 * Comma-joined "uid-ptype" pairs for each like, such as "5-0,9-1".
	 */
	private String zanids;
	//当前登录用户的id
	private String loginuid;

	private UserEntity user;
	

	/**
	 * Stays null until a "fromuid" array is fully parsed, so readers must check for null even
	 * though the like and comment lists start out empty.
	 */
	private List<UserEntity> fromList;
	
	//原帖id
	private int fromfeedid; 
	//用户是否已赞，0：未赞1：已赞
	private int iszan;
	private int touid;
	
	/**
	 * Recipient count taken from the "size" key rather than from fromList, so it can differ from
	 * fromList.size(); getSendUser relies on it.
	 */
	private int size;
	//评论列表
	private List<CommentEntity> commentList=new ArrayList<CommentEntity>();
		
	//点赞列表
	private List<ZanEntity> zanList=new ArrayList<ZanEntity>();
	


	public GrowthRecordEntity(){}
	

	/**
	 * Only the JSONObject parse here can throw; constructJson catches its own errors and leaves
	 * any fields it did not reach at their defaults.
	 */
	public GrowthRecordEntity(String jsonString) throws Exception
	{
		super();
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}
	
	public GrowthRecordEntity(JSONObject json) throws Exception
	{
		constructJson(json);
	}
	
	/**
	 * Appends only; cnum and commentids are not updated to match.
	 */
	public void addCommentEntity(CommentEntity entity)
	{
		commentList.add(entity);
	}
	
	/**
	 * Uses the first recipient's name and the separate size field: size 1 gives "Ann", size 3
	 * gives "Ann等3人", and size 0 or less, or a missing or empty fromList, gives "". The name is
	 * null when the first entry is null.
	 */
	public String getSendUser()
	{
		
		if(fromList!=null && fromList.size()>0)
		{
			UserEntity entity=fromList.get(0);
			
			String name=null;
			if(entity!=null)
			{
				name=entity.getSname();
			}
			//数量
			if(size==1)
			{
				return name;
			}else if(size>1)
			{
				return name+"等"+size+"人";
			}
			
		}
		
		return "";
	}
	/**
	 * Gives null for no likes, the single liker's name (null if that entry is null) for one like,
	 * and otherwise the names joined by commas with null entries skipped, so likers A, B and C
	 * give "A,B,C".
	 */
	public String getDianZanUserName()
	{
		String zanUserName=null;
		int size=zanList.size();
		
		switch (size) {
		case 0:
			
			break;
		case 1:
			
			ZanEntity zanEntity=zanList.get(0);
			if(zanEntity!=null)
			{
				zanUserName=zanEntity.getSname();
			}
			
			break;
		

		default:
			//如果有2名以上点赞用户
			StringBuffer sb=new StringBuffer();
			ZanEntity zanEntity1=zanList.get(0);
			if(zanEntity1!=null)
			{
				sb.append(zanEntity1.getSname());
			}
			for(int i=1;i<size;i++)
			{
				ZanEntity zanEntity2=zanList.get(i);
				if(zanEntity2!=null)
				{
					sb.append(",").append(zanEntity2.getSname());
				}
			}
			//逗号分隔
			zanUserName=sb.toString();
			break;
		}
		
		return zanUserName;
	}
	
	/**
	 * 得到分享的图片
	 * @return
	 */
	public String getShareImage()
	{
		// Returns the first expand URL only when it is non-null and non-empty; a missing expand,
		// an empty URL array or a blank first URL all give null.
		String url=null;
		if(expandEntity!=null)
		{
			String[] us=expandEntity.urlArr;
			if(us!=null && us.length>0)
			{
				url=us[0];
				if(url!=null && !"".equals(url))
				{
					return url;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 *  nid; "int",成长记录记录序号
		tid; "int",老师记录序号
		ct; "string",成长记录时间 
		cnum; "int",成长记录评论的次数 
		znum; "int",成长记录点赞的次数
		content; "string",文本内容（有文本）
		fromfeedid; "int",远程feed id
		fromuid; 发送对象列表
		zans; 点赞列表
		comments; 评论列表
	 * @param json
	 */
	private void constructJson(JSONObject json)
	{
		// Any exception stops parsing at that point; fields already assigned stay set and the rest
		// keep their defaults, and the constructor still returns normally.
		try
		{
			// Copies the static login uid when the record is parsed, so it does not follow a later
			// change of login.
			loginuid=AbaobaoApplication.uid+"";
			
			// nid and tid are required; if either is missing, getInt throws and nothing else in
			// the record is parsed.
			nid = json.getInt("nid");
			tid = json.getInt("tid");
			
			
			// isNull is true both for an absent key and for a JSON null, so optional fields keep 0
			// or null in either case.
			if (!json.isNull("ct")) {
				ct = json.getString("ct");
			}
			
			if (!json.isNull("cnum")) {
				cnum = json.getInt("cnum");
			}
			
			if (!json.isNull("znum")) {
				znum = json.getInt("znum");
			}
			
			if (!json.isNull("type")) {
				type = json.getInt("type");
			}
			
			if (!json.isNull("ptype")) {
				ptype = json.getInt("ptype");
			}
			
			if (!json.isNull("content")) {
				content = json.getString("content");
			}
			
			
			if (!json.isNull("fromfeedid")) {
				fromfeedid = json.getInt("fromfeedid");
			}
			
			
			if (!json.isNull("iszan")) {
				iszan = json.getInt("iszan");
			}
			
			if (!json.isNull("size"))
			{
				size = json.getInt("size");
			}
			
			if (!json.isNull("user")) {
				String user_Json = json.getString("user");

				// The value is skipped when it is empty or is the literal text "null", so user and
				// uid stay null in those cases.
				if (user_Json != null && !user_Json.equals("")
						&& !user_Json.equals("null")) {
					user = new UserEntity(user_Json);
					uid=user.getUid();
				}
			}
			
			if (!json.isNull("expand")) {
				String expand_Json = json.getString("expand");
					expandEntity=new ExpandEntity(expand_Json);
					// Needs nid already read above so the expand entity carries this record's id.
					expandEntity.setRecordid(nid);
			}
			
			if(!json.isNull("fromuid"))
			{
				JSONArray jArr = json.getJSONArray("fromuid");
				List<UserEntity> uList = new ArrayList<UserEntity>();
				StringBuffer sb=new StringBuffer();
				StringBuffer sb_group = new StringBuffer();
				// Each entry must have "sname" and "uid"; a failure in any entry throws before
				// fromList, receiveruids and fromuids are assigned, so all three stay unset.
				for (int i = 0, len = jArr.length(); i < len; i++)
				{
					UserEntity userEntity = new UserEntity();
					JSONObject jo = jArr.getJSONObject(i);
					String sname = jo.getString("sname");
					userEntity.setUid(jo.getString("uid"));
					//名字中带[时只保留[之前的部分
					if(sname.contains("["))
					{
						// Keeps only the text before the first "[", so "Ann[2]" is stored as
						// "Ann".
						userEntity.setSname(sname.substring(0,sname.indexOf("[")));
					}else
					{
						userEntity.setSname(sname);
					}
					

					if(!jo.isNull("desc"))
					{
						userEntity.setDesc(jo.getString("desc"));
					}
					
					if(!jo.isNull("hurl"))
					{
						userEntity.setHurl(jo.getString("hurl"));
					}
				
					
					if(!jo.isNull("fans"))
					{
						userEntity.setFans(jo.getInt("fans"));
					}
					
					if(!jo.isNull("follows"))
					{
						userEntity.setFollows(jo.getInt("follows"));
					}
				
					
					if(!jo.isNull("feeds"))
					{
						userEntity.setFeeds(jo.getInt("feeds"));
					}
					
					if(!jo.isNull("ptype"))
					{
						userEntity.setPtype(jo.getInt("ptype"));
					}
					// The first entry is written without a leading comma; uids 3 (ptype 0) and 7
					// (ptype 1) give receiveruids "3,7" and fromuids "3-0,7-1".
					if (i == 0) {
						sb.append(userEntity.getUid());
						sb_group.append(userEntity.getUid()+"-"+ userEntity.getPtype());
					} else {
						sb.append(","+ userEntity.getUid());
						sb_group.append(","+ userEntity.getUid()+"-"+ userEntity.getPtype());
					}
					uList.add(userEntity);
				}
				receiveruids=sb.toString();
				fromuids=sb_group.toString();
				fromList=uList;
			}
			
			if(!json.isNull("zans"))
			{
				JSONArray jArr = json.getJSONArray("zans");
				
				StringBuffer sb=new StringBuffer();
				
				for (int i = 0, len = jArr.length(); i < len; i++)
				{
					ZanEntity entity=new ZanEntity(jArr.getJSONObject(i));
					entity.setRecordid(nid);
					if (i == 0) {
						sb.append(entity.getUid()+"-"+entity.getPtype());
						
					} else {
						sb.append(","+ entity.getUid()+"-"+entity.getPtype());
					}
					// Entities are appended to the existing list as they parse, so a failure part
					// way through leaves the earlier likes in zanList while zanids stays unset.
					zanList.add(entity);
				}
				zanids=sb.toString();
			}
			
			if(!json.isNull("comments"))
			{
				JSONArray jArr = json.getJSONArray("comments");
				
				StringBuffer sb=new StringBuffer();
				for (int i = 0, len = jArr.length(); i < len; i++)
				{
					CommentEntity entity=new CommentEntity(jArr.getJSONObject(i));
					entity.setRecordid(nid);
					if (i == 0) {
						sb.append(entity.getNid());
					} else {
						sb.append(","+ entity.getNid());
					}
					// Same pattern as the likes: comments already added stay in commentList if a
					// later one fails, and commentids is set only after the whole array succeeds.
					commentList.add(entity);
				}
				commentids=sb.toString();
				
			}
			
		} catch (JSONException je)
		{
			Log.e("--------je.toString--------->",je.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 构造成长记录实体列表
	 * @param jsonString
	 * @return
	 */
	public static List<GrowthRecordEntity> constructStatuses(String jsonString)
	{
		// Returns null for an input that Utils.isEmptyString reports empty, or for any parse
		// failure, which discards entries already built.
		try
		{
			// 判断json字符串是否为空
			if (!Utils.isEmptyString(jsonString))
			{
				JSONArray jArr = new JSONArray(jsonString);
				List<GrowthRecordEntity> growthList = new ArrayList<GrowthRecordEntity>(jArr.length());
				for (int i = 0; i < jArr.length(); i++)
				{
					// An element that wraps its record under "feed" has that value parsed as the
					// record; other elements are parsed directly as the record.
					if (jArr.getJSONObject(i).has("feed"))
					{
						growthList.add(new GrowthRecordEntity(jArr.getJSONObject(i).getString("feed")));
					}
					else
					{
						growthList.add(new GrowthRecordEntity(jArr.getJSONObject(i)));
					}
				}
				return growthList;
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @return the nid
	 */
	public int getNid()
	{
		return nid;
	}

	/**
	 * @param nid
	 *            的nid 设置
	 */
	public void setNid(int nid)
	{
		this.nid = nid;
	}

	/**
	 * @return the tid
	 */
	public int getTid()
	{
		return tid;
	}

	/**
	 * @param tid
	 *            的tid 设置
	 */
	public void setTid(int tid)
	{
		this.tid = tid;
	}

	/**
	 * @return the ct
	 */
	public String getCt()
	{
		return ct;
	}

	/**
	 * @param ct
	 *            的ct 设置
	 */
	public void setCt(String ct)
	{
		this.ct = ct;
	}

	/**
	 * @return the cnum
	 */
	public int getCnum()
	{
		return cnum;
	}
	
	

	/**
	 * @param cnum
	 *            的cnum 设置
	 */
	public void setCnum(int cnum)
	{
		this.cnum = cnum;
	}

	/**
	 * @return the znum
	 */
	public int getZnum()
	{
		return znum;
	}

	/**
	 * @param znum
	 *            的znum 设置
	 */
	public void setZnum(int znum)
	{
		this.znum = znum;
	}
	
	/**
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}
	/**
	 * @param type
	 *            的type 设置
	 */
	public void setType(int type)
	{
		this.type = type;
	}
    /**
	 * @return the ptype
	 */
	public int getPtype()
	{
		return ptype;
	}
	/**
	 * @param ptype
	 *            的ptype 设置
	 */
	public void setPtype(int ptype)
	{
		this.ptype = ptype;
	}

	/**
	 * @return the content
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * @param content
	 *            的content 设置
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * @return the expandEntity
	 */
	public ExpandEntity getExpandEntity()
	{
		return expandEntity;
	}

	/**
	 * @param expandEntity
	 *            的expandEntity 设置
	 */
	public void setExpandEntity(ExpandEntity expandEntity)
	{
		this.expandEntity = expandEntity;
	}

	/**
	 * @return the user
	 */
	public UserEntity getUser()
	{
		return user;
	}

	/**
	 * @param user
	 *            的user 设置
	 */
	public void setUser(UserEntity user)
	{
		this.user = user;
	}

	/**
	 * @return the fromList
	 */
	public List<UserEntity> getFromList()
	{
		return fromList;
	}

	/**
	 * @param fromList
	 *            的fromList 设置
	 */
	public void setFromList(List<UserEntity> fromList)
	{
		this.fromList = fromList;
	}

	/**
	 * @return the fromfeedid
	 */
	public int getFromfeedid()
	{
		return fromfeedid;
	}

	/**
	 * @param fromfeedid
	 *            的fromfeedid 设置
	 */
	public void setFromfeedid(int fromfeedid)
	{
		this.fromfeedid = fromfeedid;
	}

	/**
	 * @return the iszan
	 */
	public int getIszan()
	{
		return iszan;
	}

	/**
	 * @param iszan
	 *            的iszan 设置
	 */
	public void setIszan(int iszan)
	{
		this.iszan = iszan;
	}

	/**
	 * @return the touid
	 */
	public int getTouid()
	{
		return touid;
	}

	/**
	 * @param touid
	 *            的touid 设置
	 */
	public void setTouid(int touid)
	{
		this.touid = touid;
	}

	/**
	 * @return the commentList
	 */
	public List<CommentEntity> getCommentList()
	{
		return commentList;
	}

	/**
	 * @param commentList
	 *            的commentList 设置
	 */
	public void setCommentList(List<CommentEntity> commentList)
	{
		this.commentList = commentList;
	}

	/**
	 * @return the zanList
	 */
	public List<ZanEntity> getZanList()
	{
		return zanList;
	}

	/**
	 * @param zanList
	 *            的zanList 设置
	 */
	public void setZanList(List<ZanEntity> zanList)
	{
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

	public String getLoginuid() {
		return loginuid;
	}


	public void setLoginuid(String loginuid) {
		this.loginuid = loginuid;
	}
	
	public String getReceiveruids() {
		return receiveruids;
	}

	public void setReceiveruids(String receiveruids) {
		this.receiveruids = receiveruids;
	}
	
	public String getAttach_size() {
		return attach_size;
	}

	public void setAttach_size(String attach_size) {
		this.attach_size = attach_size;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * 添加点赞列表
	 * @param zan
	 */
	public void addZanEntity(ZanEntity zan)
	{
		zanList.add(zan);
	}
	/**
	 * 删除已经取消的点赞
	 * @param uid
	 */
	public void removeZanEntity(long uid)
	{
		// Removes only the first like whose uid matches, then stops, so an id liked twice loses
		// one entry per call; znum and zanids are left unchanged.
		for(int i=0;i<zanList.size();i++)
		{
			ZanEntity z=zanList.get(i);
			if(uid==z.getUid())
			{
				zanList.remove(z);
				break;
			}
		}
	}
	
	@Override
	public String toString() {
		// Lists and nested entities are printed through their own toString.
		return "GrowthRecordEntity [nid=" + nid + ", tid=" + tid + ", ct=" + ct
				+ ", cnum=" + cnum + ", znum=" + znum + ", type=" + type
				+ ", ptype=" + ptype + ", content=" + content
				+ ", expandEntity=" + expandEntity + ", localData=" + localData
				+ ", upload_status=" + upload_status + ", localData_uuid="
				+ localData_uuid + ", uploadType=" + uploadType
				+ ", share_teacher=" + share_teacher + ", utype=" + utype
				+ ", schoold=" + schoold + ", classid=" + classid
				+ ", person_name=" + person_name + ", attach_size="
				+ attach_size + ", uid=" + uid + ", fromuids=" + fromuids
				+ ", receiveruids=" + receiveruids + ", commentids="
				+ commentids + ", zanids=" + zanids + ", user=" + user
				+ ", fromList=" + fromList + ", fromfeedid=" + fromfeedid
				+ ", iszan=" + iszan + ", touid=" + touid + ", size=" + size
				+ ", commentList=" + commentList + ", zanList=" + zanList
				+ ", loginuid=" + loginuid + "]";
	}
}
