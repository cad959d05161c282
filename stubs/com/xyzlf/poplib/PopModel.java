// Stand-in for the xyzlf poplib pop menu item (com.xyzlf.poplib.PopModel): an icon and a text.
package com.xyzlf.poplib;

public class PopModel {
	private int drawableId;
	private String itemDesc;

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
}
