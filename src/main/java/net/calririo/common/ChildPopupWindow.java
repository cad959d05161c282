/*
 * A DropListPopupWindow over children held as maps. A row's label is the map's name entry, and a
 * pick reports only the map, dropping the position.
 */
package net.calririo.common;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.calririo.interfaces.CustomClickEvent;

/**
 * @ClassName: ChildPopupWindow
 * @Description: 成长记录（家长）孩子选择框；每项是 {"pid","name"}，选中后以 actionItemClick(该 Map) 通知。
 */
public class ChildPopupWindow extends DropListPopupWindow {

	public ChildPopupWindow(Context context, List<Map<String, String>> childList,
			CustomClickEvent.ItemClickListener listener) {
		super(context, childList, listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getLabel(Object item) {
		// A map without a name key yields a null label.
		return ((Map<String, String>) item).get("name");
	}

	@Override
	protected void onPick(Object item, int position) {
		itemClickListener.actionItemClick(item);
	}
}
