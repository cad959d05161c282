/*
 * Adapter that lists class names read from the ClassAlbumEntity cname field, one per simple-text
 * row. Any leading all-classes row must already be in the supplied list, because the adapter adds
 * none. The list can be swapped by reference with setDataSet.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.ClassAlbumEntity;
import net.calririo.student.R;

/**
 * 选择班级列表：每行显示班级名，第一行是“全部班级”。
 */
public class ClassGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassAlbumEntity> mClassList;

	public ClassGroupAdapter(Context context, List<ClassAlbumEntity> classList) {
		mContext = context;
		mClassList = classList;
	}

	/**
	 * 只替换数据，调用方随后调用 notifyDataSetChanged
	 */
	public void setDataSet(List<ClassAlbumEntity> classList) {
		mClassList = classList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mClassList == null ? 0 : mClassList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassList == null ? null : mClassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Uses the same item_simple_text layout as the place picker, with the text view id tv.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_text, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null cname shows empty text, since TextView.setText treats null as empty.
		holder.tvName.setText(mClassList.get(position).cname);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
