/*
 * Shop record that moves between activities as a Parcelable. writeToParcel writes nine fields as a
 * flat sequence: an int, a string, a float, four strings and two doubles. CREATOR's
 * createFromParcel reads them back in exactly that sequence through the setters. A Parcel carries
 * no field names, so adding, removing or reordering a field in one method but not the other shifts
 * every later read onto the wrong value.
 */
package net.calririo.o2o.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商家/门店 (Api_708 单个, Api_718 列表). 以 Parcelable 传给门店详情页;
 * writeToParcel 与 CREATOR 的字段顺序必须一致.
 */
public class O2OShops implements Parcelable {

	/**
	 * Android looks up this exact public static field name when unparcelling; without it a shop
	 * cannot be read back out of an Intent.
	 */
	public static final Parcelable.Creator<O2OShops> CREATOR = new Parcelable.Creator<O2OShops>() {

		@Override
		public O2OShops createFromParcel(Parcel source) {
			O2OShops shop = new O2OShops();
			shop.setShopId(source.readInt());
			shop.setName(source.readString());
			shop.setScore(source.readFloat());
			shop.setAddress(source.readString());
			shop.setPhone(source.readString());
			shop.setIntroduce(source.readString());
			shop.setImguri(source.readString());
			shop.setLat(source.readDouble());
			shop.setLng(source.readDouble());
			return shop;
		}

		// Used by the framework to build a typed array when a list of shops is unparcelled.
		@Override
		public O2OShops[] newArray(int size) {
			return new O2OShops[size];
		}
	};

	private int shopId;
	private String name;
	private float score;
	private String address;
	private String phone;
	private String introduce;
	private String imguri;
	/**
	 * Coordinates are written and read as doubles at the end of the sequence, after the image URI.
	 */
	private double lat;
	private double lng;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getImguri() {
		return imguri;
	}

	public void setImguri(String imguri) {
		this.imguri = imguri;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is not used. Each write here must match the read at the same position in
	 * createFromParcel; for example, the third value is the float score, and readFloat is the
	 * third read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(shopId);
		dest.writeString(name);
		dest.writeFloat(score);
		dest.writeString(address);
		dest.writeString(phone);
		dest.writeString(introduce);
		dest.writeString(imguri);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}
}
