/*
 * Adapter for one level of a place picker. It shows each entry's name in the shared simple-text
 * row layout and reuses rows through a holder. The list is held by reference and is never copied
 * or changed here.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.calririo.entities.Join_CAddressEntity;
import net.calririo.student.R;

/**
 * 省、市、区选择列表：每行一个地名。
 */
public class ChooseAddressAdapter extends BaseAdapter {

	private ArrayList<Join_CAddressEntity> mAddressList;
	private Context mContext;

	/**
	 * The argument order is list first, then context, which differs from the other adapters in
	 * this package.
	 */
	public ChooseAddressAdapter(ArrayList<Join_CAddressEntity> addressList, Context context) {
		mAddressList = addressList;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mAddressList == null ? 0 : mAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddressList == null ? null : mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The class picker uses the same item_simple_text layout; its text view id is tv.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_text, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mAddressList.get(position).getName());
		return convertView;
	}

	/**
	 * Inner holder that caches the single text view in the row's tag.
	 */
	class ViewHolder {
		TextView tvName;
	}
}
