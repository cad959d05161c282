/*
 * Base class for full-screen dropdown popups that show a list of arbitrary items in a ListView.
 * Subclasses supply each row's text through getLabel and the reaction to a pick through onPick.
 * The inner adapter reads the shared items list directly and calls getLabel for every row. Tapping
 * a row first dismisses the popup and then calls onPick with the item and its position.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.calririo.interfaces.CustomClickEvent;
import net.calririo.student.R;

/**
 * @ClassName: DropListPopupWindow
 * @Description: 标题下拉的选择列表（班级、群组、孩子 ...）的公共部分。
 * 子类给出每一项显示的文字，以及选中后如何通知界面。选中一项后弹出框关闭。
 */
abstract class DropListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	/**
	 * The list is stored by reference, not copied, and the adapter reads it live. A null list
	 * shows an empty dropdown.
	 */
	protected final List<?> items;
	protected final CustomClickEvent.ItemClickListener itemClickListener;

	DropListPopupWindow(Context context, List<?> items, CustomClickEvent.ItemClickListener listener) {
		super(context);
		this.items = items;
		this.itemClickListener = listener;
		final View view = LayoutInflater.from(context).inflate(R.layout.ppw_drop_list, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_drop_list);
		listView.setAdapter(new ItemAdapter(context));
		listView.setOnItemClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 半透明背景，点击列表以外的区域关闭
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		// Touches the list does not consume reach this root; they dismiss the popup on finger-up
		// and are always consumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}

	/** 列表中每一项显示的文字 */
	protected abstract String getLabel(Object item);

	/** 选中第 position 项 */
	protected abstract void onPick(Object item, int position);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// With no listener, picking a row only closes the popup and onPick is never called, so
		// subclasses can assume a non-null listener.
		if (itemClickListener != null) {
			onPick(items.get(position), position);
		}
	}

	private class ItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null. The label is
			// set every time so a reused row never shows stale text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_drop_list, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_drop_name);
			name.setText(getLabel(items.get(position)));
			return convertView;
		}
	}
}
