/*
 * Binds shop entities to rows that show the shop's name, its address and its phone number after
 * the phone label. getView inflates a row only when none can be recycled, caches its three text
 * views in a ViewHolder tag, and rebinds every field on each call. updateListView replaces the
 * list and redraws.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calririo.o2o.entities.O2OShops;
import net.calririo.student.R;

public class O2OStoresAdapter extends BaseAdapter {
	private Context context;
	private List<O2OShops> o2oShopsList;

	public O2OStoresAdapter() {
		super();
	}


	/**
	 * Both arguments must be non-null: getCount reads the list, and getView needs the context to
	 * inflate rows and read the phone label.
	 */
	public O2OStoresAdapter(Context context, List<O2OShops> o2oShopsList) {
		super();
		this.context = context;
		this.o2oShopsList = o2oShopsList;
	}
	
	/**
	 * Keeps the new list reference and asks the list view to re-read the count and rows.
	 */
	public void updateListView(List<O2OShops> o2oShopsList) {
		this.o2oShopsList = o2oShopsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return o2oShopsList.size();
	}

	@Override
	public Object getItem(int position) {
		return o2oShopsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View storeView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			storeView = LayoutInflater.from(context).inflate(R.layout.o2ostores_item, null);
			
			holder.itemName = (TextView) storeView.findViewById(R.id.itemName);
			holder.t_address = (TextView) storeView.findViewById(R.id.t_address);
			holder.t_phone = (TextView) storeView.findViewById(R.id.t_phone);
			storeView.setTag(holder);
		} else {
			storeView = convertView;
			holder = (ViewHolder) storeView.getTag();
		}

		// The shop is fetched once and reused for all three fields, instead of indexing the list
		// for each one.
		O2OShops shops = o2oShopsList.get(position);
		holder.itemName.setText(shops.getName());
		holder.t_address.setText(shops.getAddress());
		// The phone resource string is placed directly before getPhone, without a separator.
		holder.t_phone.setText(context.getString(R.string.phone)+shops.getPhone());
		return storeView;
	}

	class ViewHolder{
		TextView itemName,t_address,t_phone;
	}
}
