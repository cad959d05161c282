/*
 * Binds product entities to rows that show a thumbnail, name, optional distance, shortened
 * introduction, current and struck-through prices, sold count and rating. getView inflates a row
 * only when none is recycled and caches its child views in a ViewHolder tag. It then rebinds every
 * field, including visibility, because recycled rows keep their earlier state. updateListView
 * replaces the list and triggers a redraw. Images load through one ImageLoader instance taken in
 * the two-argument constructor.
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

import net.calririo.o2o.entities.O2OItem;
import net.calririo.student.R;

public class O2OItemAdapter extends BaseAdapter {
	private Context context;
	private List<O2OItem> o2oItemList;
	/**
	 * Set only by the two-argument constructor. After the no-arg constructor it stays null, and
	 * getView would then fail on it.
	 */
	private ImageLoader	imageLoader;
	
	public O2OItemAdapter() {
		super();
	}

	/**
	 * Both arguments must be non-null: getCount reads the list, and getView needs the context to
	 * inflate rows and read strings.
	 */
	public O2OItemAdapter(Context context, List<O2OItem> o2oItemList) {
		super();
		this.context = context;
		this.o2oItemList = o2oItemList;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Stores the given list reference and makes the list view re-query count and rows.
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
		// Child views are looked up only for a freshly inflated row. Recycled rows reach the same
		// views through the holder in their tag.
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
			o2oView.setTag(holder);
		} else {
			o2oView = convertView;
			holder = (ViewHolder) o2oView.getTag();
		}
		
		// The thumbnail named by getThumbName is loaded asynchronously into this row's ImageView.
		imageLoader.displayImage(o2oItemList.get(position).getThumbName(), holder.itemimage);
		
		holder.itemName.setText(o2oItemList.get(position).getItemName());
		// A distance of 0 hides the field; any other distance makes it visible again.
		if(o2oItemList.get(position).getDistance() ==0){
			holder.itemDistance.setVisibility(View.GONE);
		}else{
			// The field has to be made visible here explicitly, since a recycled row may have been
			// hidden for an earlier item whose distance was 0. For example, a distance of 3 is
			// shown as "<3" followed by the o2o_within string.
			holder.itemDistance.setVisibility(View.VISIBLE);
			holder.itemDistance.setText("<"+o2oItemList.get(position).getDistance()+context.getResources().getString(R.string.o2o_within));
		}
		String  introduce = o2oItemList.get(position).getIntroduce();
		// A null introduce is passed straight to setText. A 30-character one is cut to its first
		// 20 characters plus "...".
		if (introduce != null && introduce.length() > 20) {
			introduce = introduce.substring(0, 20) + "...";
		}
		holder.itemContent.setText(introduce);
		// getPresentPrice is the current price and getOriginalPrice the struck-through one, each
		// prefixed by the o2o_rmb string.
		holder.itemPrice.setText(context.getResources().getString(R.string.o2o_rmb) + o2oItemList.get(position).getPresentPrice());
		holder.itemquantitycount.setText(context.getResources().getString(R.string.o2o_rmb) + o2oItemList.get(position).getOriginalPrice());
		//给TextView的文字加上删除线
		holder.itemquantitycount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		holder.item_sold.setText(context.getResources().getString(R.string.o2o_sold) + o2oItemList.get(position).getSaleNum());
		holder.itemratingbar.setRating(o2oItemList.get(position).getScore());
		
		return o2oView;
	}

	class ViewHolder{
		TextView itemName,itemDistance,itemContent,itemPrice,itemquantitycount,item_sold;
		ImageView itemimage;
		RatingBar itemratingbar;
	}
}
