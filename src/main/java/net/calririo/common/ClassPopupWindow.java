/*
 * A DropListPopupWindow over classes held as AddressBookGroupEntity. Rows are labelled with
 * getCname, and a pick reports only the chosen class.
 */
package net.calririo.common;

import android.content.Context;

import java.util.List;

import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.interfaces.CustomClickEvent;

/**
 * @ClassName: ClassPopupWindow
 * @Description: 成长记录（老师）班级选择框；选中后以 actionItemClick(班级) 通知。
 */
public class ClassPopupWindow extends DropListPopupWindow {

	public ClassPopupWindow(Context context, List<AddressBookGroupEntity> classList,
			CustomClickEvent.ItemClickListener listener) {
		super(context, classList, listener);
	}

	@Override
	protected String getLabel(Object item) {
		return ((AddressBookGroupEntity) item).getCname();
	}

	@Override
	protected void onPick(Object item, int position) {
		// Uses the one-argument callback, so listeners can't tell which row position was picked.
		itemClickListener.actionItemClick(item);
	}
}
