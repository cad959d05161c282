/*
 * Parses groups of address-book contacts from three JSON reply layouts. constperson reads flat
 * group records (sid, cid, gtype, cname, memberIDs). constructStatuses reads classes together with
 * their ClassMemb member arrays. construct2NotifyMember resolves each group's GroupMemb indexes
 * into a shared AllMemb array. The first two methods return an empty list when result is non-zero
 * or query is empty, and rebuild query from its text form. The JSON constructor runs
 * constructStatuses and copies the first class into itself.
 */
package net.calririo.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookGroupEntity implements Serializable {

	private int cid;
	private String cname;
	private int sid;
	private int gtype;
	private String uid;
	private int flag;
	private List<AddressBookEntity> childList;
	private String memberIDs;
	/**
	 * Only cid, cname and childList are copied from the first parsed class; with no classes these
	 * fields stay 0 and null. A missing result key or a non-numeric id throws out of the
	 * constructor.
	 */
	public AddressBookGroupEntity(JSONObject object) throws Exception {
		List<AddressBookGroupEntity> list = constructStatuses(object);
		if (!list.isEmpty()) {
			AddressBookGroupEntity first = list.get(0);
			cid = first.cid;
			cname = first.cname;
			childList = first.childList;
		}
	}
	
	public AddressBookGroupEntity(){}
	
	/**
	 * cid becomes its decimal string, e.g. 12 gives "12"; no other fields are carried over.
	 */
	public ClassnameEntity toClassnameEntity(){
		ClassnameEntity en = new ClassnameEntity();
		en.setCid(""+cid);
		en.cname = cname;
		return en;
	}
	public static List<AddressBookGroupEntity> constperson(JSONObject object) throws Exception{
		List<AddressBookGroupEntity> mList = new ArrayList<AddressBookGroupEntity>();
		JSONArray query;
		// optString returns the value's text whether query holds a string or an array, and an
		// empty string when the key is missing, so the array is rebuilt from that text below.
		String queryStr = object.optString("query");
		// A missing result key makes getInt throw out of the method rather than return the empty
		// list.
		if (object.getInt("result") != 0 || TextUtils.isEmpty(queryStr)) {
			return mList;
		} else {
			query = new JSONArray(queryStr);
			for (int i = 0; i < query.length(); i++) {
				AddressBookGroupEntity  addgroupen = new AddressBookGroupEntity ();
				JSONObject json = query.getJSONObject(i);
				String sid = json.optString("sid");
				// Each key is set only when present and non-empty, so absent keys leave 0 or null.
				// A non-numeric sid, cid or gtype makes parseInt throw NumberFormatException out
				// of the method.
				if (!TextUtils.isEmpty(sid)) {
					addgroupen.setSid(Integer.parseInt(sid));
				}
				String cid = json.optString("cid");
				if (!TextUtils.isEmpty(cid)) {
					addgroupen.setCid(Integer.parseInt(cid));
				}
				String gtype = json.optString("gtype");
				if (!TextUtils.isEmpty(gtype)) {
					addgroupen.setGtype(Integer.parseInt(gtype));
				}
				String cname = json.optString("cname");
				if (!TextUtils.isEmpty(cname)) {
					addgroupen.setCname(cname);
				}
				String memberIDss = json.optString("memberIDs");
				if (!TextUtils.isEmpty(memberIDss)) {
					addgroupen.setMemberIDs(memberIDss);
				}
				mList.add(addgroupen);
			}
		}
		return mList;
	}
	public static List<AddressBookGroupEntity> constructStatuses(JSONObject object) throws Exception{
		List<AddressBookGroupEntity> mList = new ArrayList<AddressBookGroupEntity>();
		JSONArray query;
		String queryStr = object.optString("query");
		if (object.getInt("result") != 0 || TextUtils.isEmpty(queryStr)) {
			return mList;
		} else {
			query = new JSONArray(queryStr);
			for (int i = 0; i < query.length(); i++) {
				AddressBookGroupEntity addgroupen = new AddressBookGroupEntity();
				JSONObject json = query.getJSONObject(i);
				String cid = json.optString("ClassId");
				if (!TextUtils.isEmpty(cid)) {
					addgroupen.setCid(Integer.parseInt(cid));
				}
				String cname = json.optString("ClassName");
				if (!TextUtils.isEmpty(cname)) {
					addgroupen.setCname(cname);
				}
				// Without ClassMemb the class's childList stays null, not an empty list.
				JSONArray classMemb = json.optJSONArray("ClassMemb");
				if (classMemb != null) {
					List<AddressBookEntity> userlist = new ArrayList<AddressBookEntity>();
					for (int j = 0; j < classMemb.length(); j++) {
						JSONObject object2 = classMemb.getJSONObject(j);
						AddressBookEntity aden = new AddressBookEntity();
						String sRealName = object2.optString("sRealName");
						if (!TextUtils.isEmpty(sRealName)) {
							aden.setName(sRealName);
						}
						String sUserId = object2.optString("sUserId");
						if (!TextUtils.isEmpty(sUserId)) {
							aden.setId(Integer.parseInt(sUserId));
						}
						String sHeadUrl = object2.optString("sHeadUrl");
						if (!TextUtils.isEmpty(sHeadUrl)) {
							aden.setUrl(sHeadUrl);
						}
						// Every member gets the class's id. This requires ClassId to be numeric
						// whenever ClassMemb is present, since an empty or missing ClassId makes
						// parseInt throw here.
						aden.setCid(Integer.parseInt(cid));
						userlist.add(aden);
					}
					addgroupen.setChildList(userlist);
				}
				mList.add(addgroupen);
			}
		}
		return mList;
	}
	/**
	 * 从通知查看开始
	 */
	public static List<AddressBookGroupEntity> construct2NotifyMember(JSONObject object){
		JSONObject query = object.optJSONObject("query");
		JSONArray allGrpJa = query.optJSONArray("AllGrp");
		JSONArray allMembJa = query.optJSONArray("AllMemb");
		List<AddressBookGroupEntity> mList = new ArrayList<AddressBookGroupEntity>();
		for (int i = 0; i < allGrpJa.length(); i++) {
			JSONObject allGrpObj = allGrpJa.optJSONObject(i);
			AddressBookGroupEntity entity = new AddressBookGroupEntity();
			// GroupId fills cid and GroupType fills gtype; optInt yields 0 for missing or
			// non-numeric values.
			entity.cid = allGrpObj.optInt("GroupId");
			entity.cname = allGrpObj.optString("GroupName");
			entity.gtype = allGrpObj.optInt("GroupType");
			List<AddressBookEntity> childList = new ArrayList<AddressBookEntity>();
			
			// GroupMemb holds indexes into AllMemb
			JSONArray groupMembJa = allGrpObj.optJSONArray("GroupMemb");
			for (int j = 0; j < groupMembJa.length(); j++) {
				// Example: GroupMemb [0, 2] picks AllMemb elements 0 and 2. A member listed in two
				// groups becomes two separate entity objects, and an index past the end of AllMemb
				// gives null and then a NullPointerException.
				JSONObject allMembObj = allMembJa.optJSONObject(groupMembJa.optInt(j));
				AddressBookEntity en = new AddressBookEntity();
				en.setId(allMembObj.optInt("UserId"));
				en.setName(allMembObj.optString("RealName"));
				en.setPosition(allMembObj.optInt("Position"));
				en.setUrl(allMembObj.optString("HeadUrl"));
				childList.add(en);
			}
			entity.setChildList(childList);
			mList.add(entity);
		}
		
		return mList;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getGtype() {
		return gtype;
	}
	public void setGtype(int gtype) {
		this.gtype = gtype;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * Null when the group was parsed without member data, as constperson leaves it and as
	 * constructStatuses leaves it without ClassMemb.
	 */
	public List<AddressBookEntity> getChildList() {
		return childList;
	}
	public void setChildList(List<AddressBookEntity> childList) {
		this.childList = childList;
	}

	public String getMemberIDs() {
		return memberIDs;
	}

	public void setMemberIDs(String memberIDs) {
		this.memberIDs = memberIDs;
	}

}
