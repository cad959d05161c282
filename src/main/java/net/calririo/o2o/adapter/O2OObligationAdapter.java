/*
 * Lists orders awaiting payment, each with a thumbnail, a name shortened to 8 characters, the
 * current price, the creation time and a pay button. Rows are recycled through a ViewHolder tag.
 * The pay button's click listener is created once per inflated row and finds its order through the
 * row position, which getView writes into the button's tag on every bind. A click opens the
 * order-confirmation screen with the order's details as intent extras. updateListView swaps the
 * list and redraws.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.o2o.O2OConfirmOrderActivity;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.student.R;

public class O2OObligationAdapter extends BaseAdapter {
	private Context context;
	private List<O2OOrder> o2oOrderList;

	public O2OObligationAdapter() {
		super();
	}

	/**
	 * Both arguments must be non-null, because getCount reads the list and getView and the click
	 * handler use the context.
	 */
	public O2OObligationAdapter(Context context, List<O2OOrder> o2oOrderList) {
		super();
		this.context = context;
		this.o2oOrderList = o2oOrderList;
	}

	/**
	 * Replaces the list reference. Click listeners read the field when a click happens, so after
	 * this call they index into the new list.
	 */
	public void updateListView(List<O2OOrder> o2oOrderList) {
		this.o2oOrderList = o2oOrderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return o2oOrderList.size();
	}

	@Override
	public Object getItem(int position) {

		return o2oOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View couponView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			couponView = LayoutInflater.from(context).inflate(
					R.layout.o2oobligation_item, null);
			holder.couponimg = (ImageView) couponView
					.findViewById(R.id.couponimg);
			holder.itemName = (TextView) couponView.findViewById(R.id.itemName);
			holder.price = (TextView) couponView.findViewById(R.id.price);
			holder.commitDate = (TextView) couponView.findViewById(R.id.commitDate);
			holder.aimmediate_payment = (TextView) couponView.findViewById(R.id.aimmediate_payment);
			// Only one listener is attached per inflated row. Because it reads the position from
			// the button's tag when clicked, it stays correct after the row is recycled for other
			// positions.
			holder.aimmediate_payment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context.getApplicationContext(),O2OConfirmOrderActivity.class);
					if(o2oOrderList!=null){
						// the row position is kept in the button's tag, since rows are recycled
						O2OOrder order = o2oOrderList.get((Integer) v.getTag());
						if(order!=null){
							// isObligation is set to 1, and the whole order goes in as "ORDER".
							// That putExtra overload only compiles if O2OOrder is Serializable or
							// Parcelable.
							intent.putExtra("isObligation", 1);
							intent.putExtra("itemName", order.getItemName());
							intent.putExtra("price", order.getPresentPrice());
							intent.putExtra("pid", order.getItemId());
							intent.putExtra("sid", order.getShopId());
							intent.putExtra("ORDER", order);
							
							context.startActivity(intent);
						}
						
					}
				}
			});
			couponView.setTag(holder);
		} else {
			couponView = convertView;
			holder = (ViewHolder) couponView.getTag();
		}
		// This is set after both branches so that a recycled button always carries the position of
		// the row it now shows.
		holder.aimmediate_payment.setTag(position);
		if (o2oOrderList != null) {
			ImageLoader.getInstance().displayImage(
					o2oOrderList.get(position).getThumb(), holder.couponimg);
			String itemName = o2oOrderList.get(position).getItemName();
			// getItemName must be non-null here. For example, "ABCDEFGHIJ" (10 characters) is
			// shown as "ABCDEFGH...", and names of 8 characters or fewer are shown unchanged.
			if(itemName.length()>8){
				itemName = o2oOrderList.get(position).getItemName().substring(0, 8)+"...";
			}
			holder.itemName.setText(itemName);
			holder.price.setText(context.getString(R.string.o2o_rmb)+o2oOrderList.get(position).getPresentPrice());
			holder.commitDate.setText(o2oOrderList.get(position).getCreateTime());
		}

		return couponView;
	}

	class ViewHolder {
		TextView itemName, price,commitDate,aimmediate_payment;
		ImageView couponimg;
	}
}
