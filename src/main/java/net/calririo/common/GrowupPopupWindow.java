/*
 * Specialises the shared dropdown for ShareEntity choices: each row shows the entity's name. After
 * the base class closes the popup, a pick passes the whole entity to actionItemClick.
 */
package net.calririo.common;

import android.content.Context;

import java.util.List;

import net.calririo.entities.ShareEntity;
import net.calririo.interfaces.CustomClickEvent;

/**
 * @ClassName: GrowupPopupWindow
 * @Description: 写成长记录的方式选择（拍照、选择图片、拍摄视频 ...）；选中后以 actionItemClick(ShareEntity) 通知，
 * 界面按 name 区分。
 */
public class GrowupPopupWindow extends DropListPopupWindow {

	public GrowupPopupWindow(Context context, List<ShareEntity> entries,
			CustomClickEvent.ItemClickListener listener) {
		super(context, entries, listener);
	}

	@Override
	protected String getLabel(Object item) {
		// Every list item must be a ShareEntity, or this cast fails.
		return ((ShareEntity) item).name;
	}

	@Override
	protected void onPick(Object item, int position) {
		itemClickListener.actionItemClick(item);
	}
}
