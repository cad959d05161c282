/*
 * A DropListPopupWindow over address-book groups, with each row labelled by the group's getCname.
 * A pick reports both the group and its list position, unlike ClassPopupWindow, which passes only
 * the item.
 */
package net.calririo.common;

import android.content.Context;

import java.util.List;

import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.interfaces.CustomClickEvent;

/**
 * @ClassName: AddressBookPopupWindow
 * @Description: 通讯录群组选择框；选中后以 actionItemClick(群组, 位置) 通知，位置即群组列表下标。
 */
public class AddressBookPopupWindow extends DropListPopupWindow {

	public AddressBookPopupWindow(Context context, List<AddressBookGroupEntity> groupList,
			CustomClickEvent.ItemClickListener listener) {
		super(context, groupList, listener);
	}

	@Override
	protected String getLabel(Object item) {
		return ((AddressBookGroupEntity) item).getCname();
	}

	@Override
	protected void onPick(Object item, int position) {
		itemClickListener.actionItemClick(item, position);
	}
}
