/*
 * Binds coupon entities to list rows that show a thumbnail, the item name and a label built from
 * the endtim string and the coupon's create time. getView inflates a row only when the list view
 * has none to recycle, and it caches the child views in a ViewHolder kept as the row's tag.
 * updateListView replaces the backing list and triggers a redraw.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.student.R;

public class O2OCouponAdapter extends BaseAdapter {
	private Context context;
	private List<O2OCoupon> o2oCoupon;

	/**
	 * Sets neither context nor list. getCount and getView need both, and updateListView supplies
	 * only the list.
	 */
	public O2OCouponAdapter() {
		super();
	}

	public O2OCouponAdapter(Context context, List<O2OCoupon> o2oCoupon) {
		super();
		this.context = context;
		this.o2oCoupon = o2oCoupon;
	}

	/**
	 * Stores the given list reference and asks the list view to re-read the count and rows.
	 */
	public void updateListView(List<O2OCoupon> o2oCoupon) {
		this.o2oCoupon = o2oCoupon;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return o2oCoupon.size();
	}

	@Override
	public Object getItem(int position) {
		return o2oCoupon.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View couponView;
		ViewHolder holder;
		// The row is inflated and its three child views are looked up only when nothing can be
		// recycled. The holder is then reached through the row's tag on later calls.
		if (convertView == null) {
			holder = new ViewHolder();
			couponView = LayoutInflater.from(context).inflate(R.layout.o2ocoupon_item, null);

			holder.itemimage = (ImageView) couponView.findViewById(R.id.itemimage);
			holder.itemName = (TextView) couponView.findViewById(R.id.itemName);
			holder.due_date = (TextView) couponView.findViewById(R.id.due_date);
			couponView.setTag(holder);
		} else {
			couponView = convertView;
			holder = (ViewHolder) couponView.getTag();
		}

		if (o2oCoupon != null) {
			// Universal Image Loader fetches the thumbnail by the URI from getThumbName
			// asynchronously and puts it into this row's ImageView.
			ImageLoader.getInstance().displayImage(
					o2oCoupon.get(position).getThumbName(), holder.itemimage);
			holder.itemName.setText(o2oCoupon.get(position).getItemName());
			// The label is the endtim resource string with getCreateTime appended directly,
			// without a separator.
			holder.due_date.setText(context.getString(R.string.endtim)+o2oCoupon.get(position).getCreateTime());
		}
		return couponView;
	}

	class ViewHolder {
		ImageView itemimage;
		TextView itemName, due_date;
	}
}
