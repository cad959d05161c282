/*
 * Serializable camera record with getters and setters only. The id and name fields are text, while
 * online and devicestatus are ints that stay 0 until they are set.
 */
package net.calririo.entities;

import java.io.Serializable;

/**
 * 班级摄像头: 编号与名称来自服务器 (query.cameras), online / devicestatus 来自摄像头 SDK.
 * online 1 在线; devicestatus 0 开启, 1 关闭.
 */
public class TGCameras implements Serializable {

	private static final long serialVersionUID = 1L;

	private String camera_id;
	private String device_id;
	private String device_name;
	private String school_class_id;
	private String school_id;
	/**
	 * Defaults to 0, and only 1 means online, so a record whose status was never set reads as
	 * offline.
	 */
	private int online;
	/**
	 * Defaults to 0, which counts as open, so a record whose status was never set looks open
	 * rather than closed.
	 */
	private int devicestatus;

	public String getCamera_id() {
		return camera_id;
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getSchool_class_id() {
		return school_class_id;
	}

	public void setSchool_class_id(String school_class_id) {
		this.school_class_id = school_class_id;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getDevicestatus() {
		return devicestatus;
	}

	public void setDevicestatus(int devicestatus) {
		this.devicestatus = devicestatus;
	}
}
