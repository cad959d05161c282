/*
 * Shows favourite entities in the shared product-row layout: thumbnail, name, a fixed distance
 * text, a shortened intro, the current and struck-through prices, and a rating. Rows are recycled
 * through a ViewHolder kept in each row's tag, so child views are looked up once per inflation.
 * updateListView replaces the list and redraws. The sold-count label in that layout is hidden when
 * the row is inflated.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.o2o.entities.O2OFavorite;
import net.calririo.student.R;

public class O2OFavorAdapter extends BaseAdapter{
	private Context context;
	private List<O2OFavorite> o2oList;
	
	public O2OFavorAdapter() {
		super();
	}

	/**
	 * Both arguments must be non-null. getCount reads the list's size, and getView uses the
	 * context for inflation and string resources.
	 */
	public O2OFavorAdapter(Context context, List<O2OFavorite> o2oList) {
		super();
		this.context = context;
		this.o2oList = o2oList;
	}
	
	/**
	 * Keeps the new list reference and makes the list view call getCount and getView again.
	 */
	public void updateListView(List<O2OFavorite> o2oList) {
		this.o2oList = o2oList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return o2oList.size();
	}

	@Override
	public Object getItem(int position) {
		return o2oList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View o2oView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			o2oView = LayoutInflater.from(context).inflate(R.layout.o2oproduct_item, null);
			holder.itemimage = (ImageView) o2oView.findViewById(R.id.itemimage);
			holder.itemName = (TextView) o2oView.findViewById(R.id.itemName);
			holder.itemDistance = (TextView) o2oView.findViewById(R.id.itemDistance);
			holder.itemContent = (TextView) o2oView.findViewById(R.id.itemContent);
			holder.itemPrice = (TextView) o2oView.findViewById(R.id.itemPrice);
			holder.itemquantitycount = (TextView) o2oView.findViewById(R.id.itemquantitycount);
			holder.itemratingbar = (RatingBar) o2oView.findViewById(R.id.itemratingbar);
			holder.item_sold = (TextView) o2oView.findViewById(R.id.item_sold);
			// The sold label is hidden only here, at inflation. Nothing in this adapter makes it
			// visible again, so its text is still set on every bind but never shown.
			holder.item_sold.setVisibility(View.GONE);
			o2oView.setTag(holder);
		} else {
			o2oView = convertView;
			holder = (ViewHolder) o2oView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(o2oList.get(position).getThumb(), holder.itemimage);
		
		holder.itemName.setText(o2oList.get(position).getItemName());
		// The distance does not depend on the favourite: it is always the literal "<20" followed
		// by the o2o_within string.
		holder.itemDistance.setText("<20"+context.getResources().getString(R.string.o2o_within));
		String  intro = o2oList.get(position).getIntro();
		// getIntro must not be null here. For example, a 25-character intro becomes its first 20
		// characters plus "..." (23 in all), and an intro of 20 characters or fewer is shown
		// unchanged.
		if (intro.length() > 20) {
			intro = intro.substring(0, 20) + "...";
		}
		holder.itemContent.setText(intro);
		// getNprice is shown as the current price and getOprice as the struck-through price beside
		// it. Each has the o2o_rmb string in front.
		holder.itemPrice.setText(context.getResources().getString(R.string.o2o_rmb) + o2oList.get(position).getNprice());
		holder.itemquantitycount.setText(context.getResources().getString(R.string.o2o_rmb) + o2oList.get(position).getOprice());
		//给TextView的文字加上删除线
		holder.itemquantitycount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		// The sold text is still rebound even though the label stays hidden.
		holder.item_sold.setText(context.getResources().getString(R.string.o2o_sold) + o2oList.get(position).getSale());
		holder.itemratingbar.setRating(o2oList.get(position).getScore());
		
		return o2oView;
	}

	class ViewHolder{
		TextView itemName,itemDistance,itemContent,itemPrice,itemquantitycount,item_sold;
		ImageView itemimage;
		RatingBar itemratingbar;
	}
}
