/*
 * Holds one menu item. The JSONObject constructor reads name with optString and type with optInt,
 * so a missing name gives "" and a missing or non-numeric type gives 0.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 食谱中的一项：name 为菜名/内容，type 为类别(1 大餐、2 小餐、3 蔬菜、4 点心、5 汤)。
 * 发布食谱时以 Gson 转成 JSON 发给服务器，所以字段名就是提交的键名。
 */
public class CookEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;

	public CookEntity() {
	}

	public CookEntity(JSONObject obj) {
		name = obj.optString("name");
		type = obj.optInt("type");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
