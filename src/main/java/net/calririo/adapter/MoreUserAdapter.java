/*
 * Lists the saved user names held in the static LoginActivity.userlist and lets each row delete
 * its user. A delete removes the name from MoreUserDao and the list entry at that position, then
 * refreshes the list. When the DAO holds a single user, the shared LoginActivity.popupWindow is
 * dismissed before that user is deleted.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calririo.db.MoreUserDao;
import net.calririo.entities.MoreUser;
import net.calririo.student.LoginActivity;
import net.calririo.student.R;

public class MoreUserAdapter extends BaseAdapter {
	private Context context;
	private MoreUserDao moreuserdao;

	public MoreUserAdapter(ArrayList<MoreUser> userlist, Context context,
			MoreUserDao moreuserdao) {
		this.context = context;
		this.moreuserdao = moreuserdao;
	}

	@Override
	public int getCount() {
		// The count comes from the static list, not from a field, so the adapter follows changes
		// that other code makes to that list.
		return LoginActivity.userlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the user at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_moreuser_list, null);
			holder.mobie_del = (ImageView) convertView
					.findViewById(R.id.mobie_del);
			holder.mobie_username = (TextView) convertView
					.findViewById(R.id.mobie_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mobie_username.setText(""
				+ LoginActivity.userlist.get(position).getUserName());
		// A new listener is set on every bind, so a recycled row drops the listener of its earlier
		// position.
		holder.mobie_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The size is checked before delUser runs, so a size of 1 means this click removes
				// the last user and closes the popup.
				if(moreuserdao.getUerList().size()==1){
					LoginActivity.popupWindow.dismiss();
				}
				moreuserdao.delUser(LoginActivity.userlist.get(position).getUserName());
				LoginActivity.userlist.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView mobie_del;
		TextView mobie_username;
	}

}
