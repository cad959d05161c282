/*
 * Draft of one growth record waiting to be uploaded, Serializable so it can be passed or stored
 * whole. The transient stop flag and progress listener belong to the running upload and are lost
 * on serialization.
 */
package net.calririo.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 待上传(草稿箱)的一条成长记录：由写记录页面生成，存入 growthRecordUploadEntity 表，
 * 再由 UploadGrowthMessageService 上传。
 * uploadType：0 图片/文字，1 视频，4 语音；upload_status：1 上传中，2 等待上传，3 成功，4 失败。
 */
public class GrowthRecordUploadEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 上传进度回调(文件上传时按已写出的字节报告百分比)。 */
	public interface UploadListener {
		void updateProgress(int progress);

		void onFinish();
	}

	/** 本地临时 id，草稿与上传队列按它对应 */
	public String uuid;
	public int uploadType;
	public String content;
	/** 附件(视频/语音)的本地路径、时长、大小(如 "1.5 MB") */
	public String attach_local;
	public String attach_time;
	public String attach_size;
	public String utype;
	public String ptype;
	public String type;
	public String schoold;
	public String classid;
	public String uids;
	public String cids;
	public String personsName;
	public int share_teacher;
	/**
	 * Has no initial value and may be null.
	 */
	public List<String> mPictureList;
	public int upload_status;
	/** 上传成功后服务器给的记录 id */
	public int nid;
	public int tid;
	/** 置为 true 时停止正在进行的文件上传 */
	public transient volatile boolean stoped;
	public transient UploadListener mUploadListener;
}
