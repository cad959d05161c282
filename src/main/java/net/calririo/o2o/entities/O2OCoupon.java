/*
 * Carries one coupon record between Android components through a Parcel. writeToParcel writes the
 * sixteen fields in a fixed sequence, and CREATOR rebuilds a coupon by reading them back in that
 * same sequence through the public setters. The order in which the fields are declared does not
 * matter; the parcel sequence is the contract both sides must share.
 */
package net.calririo.o2o.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class O2OCoupon implements Parcelable {
	/**
	 * 序列化优惠券
	 */
	public static final Parcelable.Creator<O2OCoupon> CREATOR = new Parcelable.Creator<O2OCoupon>() {

		@Override
		public O2OCoupon createFromParcel(Parcel source) {
			// Starts from a blank coupon and fills it with setters. Each read must match the type
			// and position of the corresponding write in writeToParcel, because Parcel values
			// carry no names. If one read is out of place, every value after it lands in the wrong
			// field.
			O2OCoupon coupon = new O2OCoupon();
			coupon.setCouponId(source.readInt());
			coupon.setOrderId(source.readInt());
			coupon.setCouponNo(source.readString());
			coupon.setUsageStatus(source.readInt());
			coupon.setUsageTime(source.readString());
			coupon.setCreateTime(source.readString());
			coupon.setStartTime(source.readString());
			coupon.setEndTime(source.readString());
			coupon.setItemId(source.readInt());
			coupon.setOperatorId(source.readInt());
			coupon.setOperatorName(source.readString());
			coupon.setIsComment(source.readInt());
			coupon.setThumbName(source.readString());
			coupon.setItemName(source.readString());
			coupon.setShopid(source.readInt());
			coupon.setIntro(source.readString());
			return coupon;
		}

		@Override
		public O2OCoupon[] newArray(int size) {
			// Gives the framework an array of the requested size with every slot null; the
			// framework fills the slots itself.
			return new O2OCoupon[size];
		}
	};

	/**
	 * The declaration order differs from the parcel order (intro is declared first but written
	 * last), so only writeToParcel defines the wire layout.
	 */
	private String intro;
	private int shopid;
	private String thumbName;
	private String itemName;
	private int couponId;
	private int orderId;
	private String couponNo;
	private int usageStatus;
	private String usageTime;
	private String createTime;
	private String startTime;
	private String endTime;
	private int itemId;
	private int operatorId;
	private String operatorName;
	private int isComment;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getThumbName() {
		return thumbName;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getCouponNo() {
		return couponNo;
	}

	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}

	public int getUsageStatus() {
		return usageStatus;
	}

	public void setUsageStatus(int usageStatus) {
		this.usageStatus = usageStatus;
	}

	public String getUsageTime() {
		return usageTime;
	}

	public void setUsageTime(String usageTime) {
		this.usageTime = usageTime;
	}

	public String getCreateTime() {
		return createTime;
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

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence is: couponId, orderId, couponNo, usageStatus, the four time strings,
		// itemId, operatorId, operatorName, isComment, thumbName, itemName, shopid, intro. A new
		// field has to go in at the same position here and in createFromParcel. Null strings are
		// allowed, because Parcel.writeString writes null and readString returns it as null.
		dest.writeInt(couponId);
		dest.writeInt(orderId);
		dest.writeString(couponNo);
		dest.writeInt(usageStatus);
		dest.writeString(usageTime);
		dest.writeString(createTime);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(itemId);
		dest.writeInt(operatorId);
		dest.writeString(operatorName);
		dest.writeInt(isComment);
		dest.writeString(thumbName);
		dest.writeString(itemName);
		dest.writeInt(shopid);
		dest.writeString(intro);
	}
}
