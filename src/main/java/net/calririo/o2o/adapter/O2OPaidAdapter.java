/*
 * Lists paid orders, each with a thumbnail, name, paid price, creation time and a comment button.
 * The button's label depends on whether the order has already been commented on. Rows are recycled
 * through a ViewHolder tag. The button's listener is made once per inflated row and reads the
 * current row position from the button's tag, which getView sets on every bind. A click opens the
 * comment screen with the order's coupon id, comment flag and order id. updateListView swaps the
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

import net.calririo.o2o.O2OCommentActivity;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.student.R;

public class O2OPaidAdapter extends BaseAdapter {
	protected static final String TAG = "O2OPaidAdapter";
	private Context context;
	private List<O2OOrder> o2oOrderList;

	public O2OPaidAdapter() {
		super();
	}

	/**
	 * Both arguments must be non-null: getCount reads the list, and getView and the click handler
	 * use the context.
	 */
	public O2OPaidAdapter(Context context, List<O2OOrder> o2oOrderList) {
		super();
		this.context = context;
		this.o2oOrderList = o2oOrderList;
	}

	/**
	 * Replaces the list reference that click handlers read when clicked, then asks the list view
	 * to rebuild its rows.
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
					R.layout.o2opaid_item, null);
			holder.couponimg = (ImageView) couponView
					.findViewById(R.id.couponimg);
			holder.itemName = (TextView) couponView.findViewById(R.id.itemName);
			holder.paidprice = (TextView) couponView.findViewById(R.id.paidprice);
			holder.commitDate = (TextView) couponView.findViewById(R.id.commitDate);
			holder.o2o_evaluation = (TextView) couponView.findViewById(R.id.o2o_evaluation);
			
			// The listener indexes o2oOrderList as it is at click time, not as it was when the row
			// was inflated.
			holder.o2o_evaluation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// the row position is kept in the button's tag, since rows are recycled
					int index = (Integer) view.getTag();
					Intent intent = new Intent(context.getApplicationContext(),O2OCommentActivity.class);
					// The same isComment value that chose the button label is forwarded, so the
					// comment screen gets the state the row shows.
					intent.putExtra("couponID", o2oOrderList.get(index).getCouponID());
					intent.putExtra("isComment", o2oOrderList.get(index).getIsComment());
					intent.putExtra("orderID", o2oOrderList.get(index).getOrderId());
					context.startActivity(intent);
				}
			});
			couponView.setTag(holder);
		} else {
			couponView = convertView;
			holder = (ViewHolder) couponView.getTag();
		}
		// Written after both branches so a recycled row's button points at its current position.
		holder.o2o_evaluation.setTag(position);
		if (o2oOrderList != null) {
			ImageLoader.getInstance().displayImage(
					o2oOrderList.get(position).getThumb(), holder.couponimg);
			int isComment = o2oOrderList.get(position).getIsComment();
			// An isComment of 0 shows the o2o_evaluation label. Any other value, such as 1, shows
			// the updatecomment label instead.
			holder.o2o_evaluation.setText(isComment==0?context.getString(R.string.o2o_evaluation):context.getString(R.string.updatecomment));
			holder.itemName.setText(o2oOrderList.get(position).getItemName());
			holder.paidprice.setText(context.getString(R.string.o2o_rmb)+o2oOrderList.get(position).getPresentPrice());
			holder.commitDate.setText(o2oOrderList.get(position).getCreateTime());
		}

		return couponView;
	}

	class ViewHolder {
		TextView itemName, o2o_evaluation,commitDate,paidprice;
		ImageView couponimg;
	}
}
