/*
 * Integer codes used as Message.what values and result statuses; CourseActivity's handler switches
 * on UPDATECOURSE and FAILURE.
 */
package net.calririo.student;

/**
 * 定义课程消息类
 */
public  class 	CourseMessage {
	
	/**
	 * 更新课程表数据
	 */
	public static final int UPDATECOURSE = 0x30;
	public static final int UPDATE_COURSE_ITEM_SUCCESS = 0x31;
	public static final int UPDATE_COURSE_START = 0x32;
	
	/**
	 * 请调用系统相机
	 */
	public static final int PHOTOGRAPH = 0x11;
	/**
	 * 请拨打电话
	 */
	public static final int OPENPHONE = 0x12;
	
	/**
	 * Posted when the course fetch returns null.
	 */
	public static final int FAILURE = 0x33;
	
	/**
	 * 过期或取消
	 */
	public static final int OVERDUE = -4;

	/**
	 * 成功
	 */
	public static final int SUCCESSMSG = 0;
	
	
	/**
	 * 向对应的切换角色填写信息
	 */
	public static final int WRITEROLELIST = 19;
}
