/*
 * Maps a user profile JSON object onto fields, copying each key only when it is present and not
 * JSON null, so missing values leave strings null and counts 0. The no-argument constructor and
 * the setters allow building one by hand, and toString lists all eight fields.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity implements Serializable{
	private String uid;
	private String sname;
	private String desc;
	private String hurl;
	private int fans;
	private int follows;
	private int feeds;
	private int ptype;

	public UserEntity(){

	}

	public UserEntity(JSONObject obj) throws Exception {
		constructJson(obj);
	}
	public UserEntity(String struct) throws Exception {
		constructJson(new JSONObject(struct));
	}
	private void constructJson(JSONObject obj){
		try{
			// isNull is true for both a missing key and an explicit null, so one check covers both
			// cases.
			if(!obj.isNull("uid")){
				uid = obj.getString("uid");
			}
			if(!obj.isNull("sname")){
				sname = obj.getString("sname");
			}
			if(!obj.isNull("desc")){
				desc = obj.getString("desc");
			}
			if(!obj.isNull("hurl")){
				hurl = obj.getString("hurl");
			}
			if(!obj.isNull("fans")){
				// getInt also accepts numeric strings. A non-numeric value throws and is swallowed
				// below, which stops reading at that key and leaves the later fields unset.
				fans = obj.getInt("fans");
			}
			if(!obj.isNull("follows")){
				follows = obj.getInt("follows");
			}
			if(!obj.isNull("feeds")){
				feeds = obj.getInt("feeds");
			}
			if(!obj.isNull("ptype")){
				ptype = obj.getInt("ptype");
			}
		}catch(JSONException e){

		}
	}

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getHurl() {
		return hurl;
	}
	public void setHurl(String hurl) {
		this.hurl = hurl;
	}
	public int getFans() {
		return fans;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public int getFollows() {
		return follows;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
	public int getFeeds() {
		return feeds;
	}
	public void setFeeds(int feeds) {
		this.feeds = feeds;
	}
	public int getPtype() {
		return ptype;
	}
	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
	@Override
	public String toString() {
		return "UserEntity [uid=" + uid + ", sname=" + sname + ", desc=" + desc + ", hurl=" + hurl + ", fans=" + fans
				+ ", follows=" + follows + ", feeds=" + feeds + ", ptype=" + ptype + "]";
	}




}
