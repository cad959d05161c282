/*
 * Serializable record of an uploaded photo: id, URL, size, owner, creation time, album and upload
 * status. It implements the upload listener with empty callbacks. It also keeps a separate
 * listener reference that nothing in this class calls.
 */
package net.calririo.entities;

import java.io.Serializable;

public class PhotoInfoEntity implements Serializable, GrowthRecordUploadEntity.UploadListener {

	public String 					id;// 图片ID
	public String 					url;// 图片URL
	public int 						width;// 图片宽度
	public int 						height;// 图片高度
	public String 					uid;// 用户id
	public String 					cdate;// 创建时间
	public String 					aid;// 相册ID

	public int 						uploadStatus; // 1：成功；其他：失败
	/**
	 * Transient, so it is not serialized and is null after deserialization.
	 */
	public transient GrowthRecordUploadEntity.UploadListener uploadListener;
	public void setUploadListener(GrowthRecordUploadEntity.UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public String toString() {
		// uploadStatus and the listener are left out of the text.
		return "PhotoInfoEntity{" +
				"id='" + id + '\'' +
				", url='" + url + '\'' +
				", width=" + width +
				", height=" + height +
				", uid='" + uid + '\'' +
				", cdate='" + cdate + '\'' +
				", aid='" + aid + '\'' +
				'}';
	}

	@Override
	public void updateProgress(int progress) {

	}

	@Override
	public void onFinish() {

	}
}
