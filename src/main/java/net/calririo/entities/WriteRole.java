/*
 * A recipient group that also serves as the draft being sent. Gson reads and writes only the three
 * annotated fields, while the transient fields keep selection, message text, images, flags, user
 * ids and nested groups on the device.
 */
package net.calririo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 写通知时的接收对象分组(服务器返回的 GrpId / GrpName / GrpType)，以及一次发送的内容。
 * 发送时选中的分组以 Gson 转成 JSON(只含 GrpId、GrpName、GrpType)作为 sendto 参数。
 */
public class WriteRole {
	/**
	 * The annotations map the capitalised JSON keys to these Java names, so renaming a Java field
	 * does not change the JSON.
	 */
	@SerializedName("GrpId")
	private String grpId;
	@SerializedName("GrpName")
	private String groupName;
	@SerializedName("GrpType")
	private String grpType;

	/** 以下只在本地使用，不参与 JSON 转换 */
	private transient boolean selected;
	/**
	 * The text fields start empty rather than null and can be used without a null check; uids has
	 * no default and starts as null.
	 */
	private transient String senMsg = "";
	private transient String imgs = "";
	private transient int top;
	private transient int sms;
	private transient String uids;
	private transient List<WriteRole> roles = new ArrayList<WriteRole>();

	public String getGrpId() {
		return grpId;
	}

	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGrpType() {
		return grpType;
	}

	public void setGrpType(String grpType) {
		this.grpType = grpType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSenMsg() {
		return senMsg;
	}

	public void setSenMsg(String senMsg) {
		this.senMsg = senMsg;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public List<WriteRole> getRoles() {
		return roles;
	}

	public void setRoles(List<WriteRole> roles) {
		// Together with the field initializer, this keeps roles from ever being null, so callers
		// can iterate it without checking.
		this.roles = roles == null ? new ArrayList<WriteRole>() : roles;
	}
}
