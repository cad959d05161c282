/*
 * Shows a drop-down list of O2OPublic names in a full-width popup. The constructor inflates the
 * list layout, binds the inner adapter to the supplied data and registers the window as the
 * row-click listener. A click writes a shortened name into the TextView passed in, broadcasts the
 * full name and id under an action picked by that TextView's id, then dismisses the window. The
 * adapter field is public, so callers can swap the list while the window exists.
 */
package net.calririo.o2o.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.calririo.o2o.entities.O2OPublic;
import net.calririo.student.R;

public class CustomPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private static final String TAG = CustomPopupWindow.class.getName();
	private TextView showTextView;
	private Context context;
	private List<O2OPublic> data;
	/**
	 * onItemClick reads rows through this adapter rather than the data field, so after
	 * updateListView a click resolves against the new list.
	 */
	public O2OPublicAdapter adapter;

	/**
	 * Leaves context, adapter and the target TextView unset; only the three-argument constructor
	 * prepares what onItemClick and sendMsg use.
	 */
	public CustomPopupWindow() {
	}

	public CustomPopupWindow(Context context, List<O2OPublic> data, TextView textView) {
		this.context = context;
		this.data = data;
		this.showTextView = textView;
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(R.layout.o2opubliclistview, null);

		ListView listView = (ListView) contentView.findViewById(R.id.o2opublicListView);
		adapter = new O2OPublicAdapter(context, data);
		listView.setAdapter(adapter);

		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点
		this.setFocusable(true);
		// 点击窗体外部可使之消失
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		listView.setOnItemClickListener(this);
	}

	public class O2OPublicAdapter extends BaseAdapter {
		private List<O2OPublic> list;
		private Context context;

		O2OPublicAdapter(Context context, List<O2OPublic> list) {
			this.list = list;
			this.context = context;
		}

		/**
		 * Stores the new list reference itself and notifies the ListView, so it asks again for
		 * getCount and getView.
		 */
		public void updateListView(List<O2OPublic> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not identify the same entry after the list
			// is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied, and caches its TextView in
			// the tag so scrolling avoids another findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.o2opublic_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.o2opublic_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String value = list.get(position).getName();
			// In the list, only names longer than 20 characters are cut, and then to their first 5
			// characters: a 25-character name shows as 8 characters, "abcde...". A 12-character
			// name shows in full.
			if (value.length() > 20) {
				value = list.get(position).getName().substring(0, 5) + "...";
			} else {
				value = list.get(position).getName();
			}
			holder.textView.setText(value);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String value = ((O2OPublic) adapter.getItem(position)).getName();
		int value_id = ((O2OPublic) adapter.getItem(position)).getId();
		// 显示时截短名称，广播仍带完整名称
		String showValue = value;
		// In the target TextView the limit is 5. For example, "Sunshine" becomes "Sunsh...", while
		// "Park" is left as it is.
		if (value.length() > 5) {
			showValue = value.substring(0, 5) + "...";
		}
		showTextView.setText(showValue);
		int i = showTextView.getId();
		// Only the two known TextView ids send a broadcast; any other id still gets the text and
		// the dismissal but sends nothing.
		switch (i) {
		case R.id.t_alltype:
			sendMsg("UPDATETYPEALL", value, value_id);
			break;

		case R.id.t_newService:
			sendMsg("UPDATETSERVICE", value, value_id);
			break;
		}
		CustomPopupWindow.this.dismiss();
	}

	private void sendMsg(String action, String name, int id) {
		// Receivers must register for the same action string and read the extras "name" (String)
		// and "id" (int).
		Intent intent = new Intent(action);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}
}
