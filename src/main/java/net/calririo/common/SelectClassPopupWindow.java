/*
 * Fits the shared drop-down list popup to album classes: rows show the class cname, and a pick
 * passes the whole entry to the listener, ignoring its position.
 */
package net.calririo.common;

import android.content.Context;

import java.util.List;

import net.calririo.entities.ClassAlbumEntity;
import net.calririo.interfaces.CustomClickEvent;

/**
 * @ClassName: SelectClassPopupWindow
 * @Description: 相册班级选择框；选中后以 actionItemClick(班级) 通知（cid 为空表示全部班级）。
 */
public class SelectClassPopupWindow extends DropListPopupWindow {

	public SelectClassPopupWindow(Context context, List<ClassAlbumEntity> classList,
			CustomClickEvent.ItemClickListener listener) {
		super(context, classList, listener);
	}

	@Override
	protected String getLabel(Object item) {
		// Every item must be a ClassAlbumEntity; any other type throws ClassCastException here.
		return ((ClassAlbumEntity) item).cname;
	}

	@Override
	protected void onPick(Object item, int position) {
		itemClickListener.actionItemClick(item);
	}
}
