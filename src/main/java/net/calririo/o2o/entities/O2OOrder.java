/*
 * Plain order record that the server's order-placing and order-list replies are mapped onto: order
 * and item ids, order number, shop id, coupon id, item name, price, thumbnail, creation time, a
 * comment flag and an intro text. Each field is reached only through its accessor. The class is
 * Serializable so that a whole order can travel in an Intent extra to the payment confirmation
 * page.
 */
package net.calririo.o2o.entities;

import java.io.Serializable;

/**
 * 订单 (Api_705 下单, Api_710 订单列表). 以 Serializable 传给确认支付页.
 */
public class O2OOrder implements Serializable {

	/**
	 * Explicit version id, so the serialized form does not depend on an id computed from the class
	 * shape; change it only when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int orderId;
	private String orderNo;
	private int shopId;
	/**
	 * Unlike the other ids, the coupon id is held as a String, so it is passed through without
	 * numeric parsing.
	 */
	private String couponID;
	private int itemId;
	private String itemName;
	private float presentPrice;
	private String thumb;
	private String createTime;
	private int isComment;
	private String intro;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public float getPresentPrice() {
		return presentPrice;
	}

	public void setPresentPrice(float presentPrice) {
		this.presentPrice = presentPrice;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
