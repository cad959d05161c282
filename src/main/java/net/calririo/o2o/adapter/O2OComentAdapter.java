/*
 * Turns a list of comment entities into list rows that show the author's real name, the creation
 * time, a star rating and the comment text. The list view calls getCount and getView. Each newly
 * inflated row looks up its four child views once and keeps them in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups. updateListView swaps in another list and makes the
 * view rebuild its rows.
 */
package net.calririo.o2o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import net.calririo.o2o.entities.O2OComment;
import net.calririo.student.R;

public class O2OComentAdapter extends BaseAdapter {
	protected static final String TAG = "net.calririo.o2o.adapter.O2OComentAdapter";
	private Context context;
	private List<O2OComment> o2oComtent;
	
	
	/**
	 * Leaves context and the list null. getCount and getView dereference both, and updateListView
	 * sets only the list, so an instance built this way has no context to inflate with.
	 */
	public O2OComentAdapter() {
		super();
	}


	public O2OComentAdapter(Context context, List<O2OComment> o2oComtent) {
		super();
		this.context = context;
		this.o2oComtent = o2oComtent;
	}
	
	/**
	 * Keeps the caller's list reference as is. notifyDataSetChanged then makes the list view call
	 * getCount and getView again for the visible rows.
	 */
	public void updateListView(List<O2OComment> o2oComtent) {
		this.o2oComtent = o2oComtent;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return o2oComtent.size();
	}

	@Override
	public Object getItem(int position) {
		return o2oComtent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, so the same comment gets a different id whenever rows
		// are added or removed ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View commentView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// are cached. Otherwise the holder saved in the recycled row's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			commentView = LayoutInflater.from(context).inflate(R.layout.o2o_public_comment_item, null);
			holder.comment_user_name = (TextView) commentView.findViewById(R.id.comment_user_name);
			holder.comment_date = (TextView) commentView.findViewById(R.id.comment_date);
			holder.comment_ratingBar = (RatingBar) commentView.findViewById(R.id.comment_ratingBar);
			holder.comment_conetent = (TextView) commentView.findViewById(R.id.comment_conetent);
			commentView.setTag(holder);
		} else {
			commentView = convertView;
			holder = (ViewHolder) commentView.getTag();
		}
		
		// Every field is rebound on each call, because a recycled row still shows the values of
		// whichever comment it displayed before.
		holder.comment_user_name.setText(o2oComtent.get(position).getUserRealName()); 
		holder.comment_date.setText(o2oComtent.get(position).getCreateTime()); 
		holder.comment_ratingBar.setRating(o2oComtent.get(position).getScore()); 
		holder.comment_conetent.setText(o2oComtent.get(position).getContent()); 
	
		
		return commentView;
	}
	
	class ViewHolder{
		TextView comment_user_name,comment_date,comment_conetent; 
		RatingBar comment_ratingBar;
	}
}
