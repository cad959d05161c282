/*
 * One callback carries every action from a record list item, and type tells the listener how to
 * read position and object.
 */
package net.calririo.interfaces;

/**
 * 成长记录列表项回调：列表项通过 Listener 通知所在界面（打开/关闭评论框、删除等）。
 * position 为记录位置，type 为动作（1 打开评论框，2 删除 ...），object 为附带的数据（如被回复的评论）。
 */
public interface OnReturnGrownListener {
	void OnReturnPrivateChanged(int position, int type, Object object);
}
