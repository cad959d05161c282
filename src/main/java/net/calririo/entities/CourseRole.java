/*
 * Collects the uploaded image addresses and the menu items for one menu post. parameterList starts
 * empty and setParameterList turns null into an empty list, so getParameterList never returns
 * null.
 */
package net.calririo.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次发布食谱的内容：已上传图片地址(逗号分隔)与各类别的菜品。
 */
public class CourseRole {
	private String imgs = "";
	private List<CookEntity> parameterList = new ArrayList<CookEntity>();

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public List<CookEntity> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<CookEntity> parameterList) {
		this.parameterList = parameterList == null ? new ArrayList<CookEntity>() : parameterList;
	}
}
