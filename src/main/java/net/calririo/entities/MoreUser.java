/*
 * Serializable account entry with public fields. The id has a getter but no setter, so it is set
 * only through the field or by deserialization, while name and password have setters.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 在本机登录过的一个账号(登录页的历史账号列表)；密码只在用户选择记住密码时保存。
 */
public class MoreUser implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String UserName;
	public String PassWord;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}
}
