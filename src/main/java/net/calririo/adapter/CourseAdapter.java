/*
 * Lists course entries in a ListView. From each entry's ct timestamp string it derives the shown
 * date and weekday label, a weekday colour for the label and the side tag, and a highlight for
 * entries dated today. Row views are looked up once per inflated row and cached in a ViewHolder
 * kept in the view's tag.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.calririo.common.AppConfig;
import net.calririo.entities.CourseEntity;
import net.calririo.student.R;
import net.calririo.utils.Utils;

public class CourseAdapter extends BaseAdapter {
	List<CourseEntity> courseList;
	Context context;

	public CourseAdapter(Context context, List<CourseEntity> list) {
		this.context = context;
		courseList = list;

	}

	/**
	 * Replaces the list and notifies, so the list view redraws at once.
	 */
	public void updateListView(List<CourseEntity> list) {
		courseList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// The list must be non-null; an empty list gives an empty view.
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {

		return courseList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflate a new view hierarchy from the specified xml resource.
			convertView = inflater.inflate(
					R.layout.course_pull_list_item, null);
			holder = setHolder(convertView);
			convertView.setTag(holder);

		} else {
				holder = (ViewHolder) convertView.getTag();
		}

		// ct is a decimal count of seconds, multiplied by 1000 to get milliseconds: "1500000000"
		// becomes 1500000000000. A non-numeric value throws NumberFormatException.
		long ct = Long.parseLong(courseList.get(position).getCt());
		long second = ct*1000;

		holder.send_time.setText(Utils.longToDate(second));
		String weekOfDate = Utils.getWeekOfDate(second);
		holder.data_text.setText(weekOfDate);

		// The label and the side tag both take their colour from the weekday string through
		// AppConfig.
		holder.data_text.setTextColor(Color.parseColor(AppConfig.getColorString(weekOfDate)));
		
		holder.content_text.setText(courseList.get(position).getContent());
		holder.viewTag.setBackgroundColor(Color.parseColor(AppConfig.getColorString(Utils.getWeekOfDate(second))));
		
		Date date = new Date(second);//日期
		// Rows not dated today are reset to white, since convertView may come from a highlighted
		// row.
		if (Utils.isToday(date)) {
			convertView.setBackgroundColor(Color.parseColor("#FFE7AB"));
		}else{
			convertView.setBackgroundColor(Color.WHITE);
		}

		return convertView;
	}

	/**
	 * Runs only for newly inflated rows; reused rows get the holder back from the tag.
	 */
	private ViewHolder setHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.send_time = (TextView) v.findViewById(R.id.send_time);
		holder.viewTag = v.findViewById(R.id.view_tag);
		holder.data_text = (TextView) v.findViewById(R.id.data_text);
		holder.content_text = (TextView) v.findViewById(R.id.content_text);
		return holder;
	}

	class ViewHolder {

		View viewTag;
		TextView content_text;
		TextView send_time;
		TextView data_text;
	}

}
