/*
 * Serializable bean for one family member with private fields and plain accessors. Nothing is
 * checked or converted here, so strings may be null and age stays 0 until it is set.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 家庭成员(宝宝或家长)：id 成员编号，uid 所属用户，type 成员类型，以及名字、性别、头像、
 * 背景图、生日、年龄、班级名。存于本地 family_member 表，也由 StudentInfoEntity 转换而来。
 */
public class FamilyMemberEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	/**
	 * type and sex are free strings, and this class does not limit their values.
	 */
	private String type;
	private String name;
	private String sex;
	private String headUrl;
	private String backgroud;
	private String birthday;
	/**
	 * createdate and birthday are kept as text, with no format enforced.
	 */
	private String createdate;
	/**
	 * age is stored exactly as given and is not worked out from birthday here.
	 */
	private int age;
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getBackgroud() {
		return backgroud;
	}

	public void setBackgroud(String backgroud) {
		this.backgroud = backgroud;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
