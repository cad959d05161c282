/*
 * Shows group names as check boxes in a grid and writes each tick straight back to its WriteRole.
 * The caller therefore reads the selections from the same list it passed in, or the list it gave
 * to update.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import net.calririo.entities.WriteRole;
import net.calririo.student.R;

/**
 * 发通知时的接收分组：每格一个可勾选的分组名，勾选状态记在 WriteRole 上，发送时读取。
 */
public class WriteRoleGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<WriteRole> mRoles;

	public WriteRoleGridAdapter(Context context, List<WriteRole> roles) {
		mContext = context;
		mRoles = roles;
	}

	/**
	 * 换成新的分组列表并刷新
	 */
	public void update(List<WriteRole> roles) {
		mRoles = roles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRoles == null ? 0 : mRoles.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoles == null ? null : mRoles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cbRole;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_write_role, parent, false);
			cbRole = (CheckBox) convertView.findViewById(R.id.cb_write_role);
			// The tag holds the check box itself, since it is the only child view that needs
			// binding.
			convertView.setTag(cbRole);
		} else {
			cbRole = (CheckBox) convertView.getTag();
		}
		final WriteRole role = mRoles.get(position);
		cbRole.setText(role.getGroupName());
		cbRole.setChecked(role.isSelected());
		// A new listener on every bind makes a recycled box write to the role it now shows, not
		// the one it showed before. The setChecked call above doesn't fire it, because it listens
		// only for clicks.
		cbRole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				role.setSelected(((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}
}
