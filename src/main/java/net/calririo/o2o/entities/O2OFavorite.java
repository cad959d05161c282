/*
 * Data holder for one favorited product. itemId and shopId are what O2OPersonFragment passes on as
 * pid and sid when it opens the product page.
 */
package net.calririo.o2o.entities;

/**
 * 收藏的商品 (Api_715). isSuccess: 收藏/取消收藏的结果, 0 成功, 未成功时保持 -1.
 */
public class O2OFavorite {

	private int itemId;
	private int shopId;
	private String itemName;
	private String intro;
	private float oprice;
	private float nprice;
	private float score;
	private int sale;
	private String thumb;
	/**
	 * Starts at -1, so an object shows success only after a caller stores 0.
	 */
	private int isSuccess = -1;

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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public float getOprice() {
		return oprice;
	}

	public void setOprice(float oprice) {
		this.oprice = oprice;
	}

	public float getNprice() {
		return nprice;
	}

	public void setNprice(float nprice) {
		this.nprice = nprice;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
