/*
 * Data holder for one product or service, filled through its setters from both list and detail
 * responses. Any field a response doesn't fill keeps its default: null for strings and 0 for
 * numbers. A maintainer reading detail-only values such as service, notice or startTime from a
 * list entry should therefore expect null.
 */
package net.calririo.o2o.entities;

/**
 * 商品/服务: 列表 (Api_703/709/716) 与详情 (Api_704) 共用; 价格单位为元, distance 为距离, scount 为可用门店数, isFavor 1 表示已收藏.
 */
public class O2OItem {

	private int itemId;
	private int shopId;
	private String itemName;
	private String introduce;
	private float originalPrice;
	private float presentPrice;
	private float score;
	private float itemavg;
	private int saleNum;
	/**
	 * lng and lat are kept as strings; nothing here parses them into numbers.
	 */
	private String lng;
	private String lat;
	private double distance;
	private String thumbName;
	private String imgList;
	/**
	 * createTime, startTime and endTime are plain strings, so any date comparison has to parse
	 * them first.
	 */
	private String createTime;
	private String startTime;
	private String endTime;
	private int isRefund;
	private String service;
	private String notice;
	/**
	 * An int flag; 1 means favorited, and any other value is treated as not favorited by nothing
	 * in this class.
	 */
	private int isFavor;
	private int scount;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public float getPresentPrice() {
		return presentPrice;
	}

	public void setPresentPrice(float presentPrice) {
		this.presentPrice = presentPrice;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setItemavg(float itemavg) {
		this.itemavg = itemavg;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getThumbName() {
		return thumbName;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public String getImgList() {
		return imgList;
	}

	public void setImgList(String imgList) {
		this.imgList = imgList;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIsRefund(int isRefund) {
		this.isRefund = isRefund;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public int getScount() {
		return scount;
	}

	public void setScount(int scount) {
		this.scount = scount;
	}
}
