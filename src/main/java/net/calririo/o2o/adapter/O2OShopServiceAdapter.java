/*
 * Binds product entities to text-only rows that show the name, the full introduction, the current
 * and struck-through original prices, and a rating. getView inflates a row only when none is
 * recycled and keeps its child views in a ViewHolder tag. updateListView replaces the list and
 * triggers a redraw.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import net.calririo.o2o.entities.O2OItem;
import net.calririo.student.R;

public class O2OShopServiceAdapter extends BaseAdapter{
	private Context context;
	private List<O2OItem> o2oItemList;

	public O2OShopServiceAdapter() {
		super();
	}

	/**
	 * Both arguments must be non-null. getCount reads the list, and getView uses the context for
	 * inflation and the o2o_rmb string.
	 */
	public O2OShopServiceAdapter(Context context, List<O2OItem> o2oItemList) {
		super();
		this.context = context;
		this.o2oItemList = o2oItemList;
	}
	
	/**
	 * Stores the given list reference and makes the list view query getCount and getView again.
	 */
	public void updateListView(List<O2OItem> o2oItemList) {
		this.o2oItemList = o2oItemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return o2oItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return o2oItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View o2oView;
		ViewHolder holder;
		// Child views are looked up once per inflated row. Recycled rows get them back from the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			o2oView = LayoutInflater.from(context).inflate(R.layout.o2ostore_service_item, null);
			holder.itemName = (TextView) o2oView.findViewById(R.id.itemName);
			holder.itemcontent = (TextView) o2oView.findViewById(R.id.itemcontent);
			holder.presentPrice = (TextView) o2oView.findViewById(R.id.presentPrice);
			holder.originalPrice = (TextView) o2oView.findViewById(R.id.originalPrice);
			holder.score = (RatingBar) o2oView.findViewById(R.id.score);
			o2oView.setTag(holder);
		} else {
			o2oView = convertView;
			holder = (ViewHolder) o2oView.getTag();
		}
		
		if(o2oItemList!=null){
			holder.itemName.setText(o2oItemList.get(position).getItemName());
			// Unlike the product list rows, the introduction is shown in full here, without
			// truncation.
			holder.itemcontent.setText(o2oItemList.get(position).getIntroduce());
			holder.presentPrice.setText(context.getResources().getString(R.string.o2o_rmb) + o2oItemList.get(position).getPresentPrice());
			holder.originalPrice.setText(context.getResources().getString(R.string.o2o_rmb) + o2oItemList.get(position).getOriginalPrice());
			// setFlags replaces the paint's whole flag set with the strike-through flag alone. It
			// is reapplied on every bind.
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			holder.score.setRating(o2oItemList.get(position).getScore());
		}
		return o2oView;
	}

	class ViewHolder{
		TextView itemName,itemcontent,presentPrice,originalPrice;
		RatingBar score;
	}
}
