/*
 * Wraps photo paths so they can travel as one Serializable extra; the list starts empty.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照得到的图片路径, 以 Serializable 传给写成长记录页.
 */
public class CameraPhotoList implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<String> photoList = new ArrayList<String>();
}
