/*
 * Drives a two-level selection list of classes and students. The check marks live in
 * GrowupSelectActivity's static tables, indexed by group and child position, not in the adapter.
 * Every change, whether from a child row, a child checkbox or a group checkbox, first writes those
 * tables, then sets the group state, then calls onCheckedChanged to redraw and report the count.
 * Views read the tables on each bind, and positions the tables do not cover are drawn unchecked.
 */
package net.calririo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.student.GrowupSelectActivity;
import net.calririo.student.R;

/**
 * 选择成长记录接收人：分组为班级，子项为学生，每项带勾选框。勾选状态保存在
 * GrowupSelectActivity 的静态表中；每次勾选变化后向 handler 发送 what=2、obj=已选人数。
 */
public class GrowupSelectAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<AddressBookGroupEntity> mGroupList;
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;

	public GrowupSelectAdapter(Context context, List<AddressBookGroupEntity> groupList,
			ExpandableListView listView, Handler handler) {
		mContext = context;
		mGroupList = groupList;
		// Optional: when it is null, changes are still stored and redrawn but no count message is
		// sent.
		mHandler = handler;
		// Portraits are cached on disk but not in memory. The portrait drawable stands in while
		// loading, for an empty address and on failure.
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
				.cacheInMemory(false).cacheOnDisc(true).build();
		// 点击学生行切换该学生的勾选
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				setChildChecked(groupPosition, childPosition, !isChildChecked(groupPosition, childPosition));
				// Returning true marks the click as handled by this toggle.
				return true;
			}
		});
	}

	/**
	 * 只替换数据，调用方随后调用 notifyDataSetChanged
	 */
	public void setDataSet(Context context, List<AddressBookGroupEntity> groupList) {
		mContext = context;
		mGroupList = groupList;
	}

	private boolean isChildChecked(int groupPosition, int childPosition) {
		List<List<Map<String, Object>>> states = GrowupSelectActivity.sChildCheckBox;
		// A missing table or an out-of-range position reads as unchecked instead of throwing, e.g.
		// group 2 when the table holds only two groups.
		if (states == null || groupPosition >= states.size() || childPosition >= states.get(groupPosition).size()) {
			return false;
		}
		// Each child entry is a map whose "state" key holds a Boolean.
		return (Boolean) states.get(groupPosition).get(childPosition).get("state");
	}

	private void setChildChecked(int groupPosition, int childPosition, boolean checked) {
		// The child entry is written before the group state is derived, because the group check
		// reads the entry just updated. For example, checking the last unchecked student of a
		// class makes that group all-checked.
		GrowupSelectActivity.setChildCheckBoxState(groupPosition, childPosition, checked);
		// 分组全选状态：组内没有未选中的学生
		GrowupSelectActivity.changGroupStates(groupPosition, !GrowupSelectActivity.getCheckBoxState(groupPosition));
		onCheckedChanged();
	}

	private void onCheckedChanged() {
		// A full notify redraws every visible row, so the group checkbox picks up a change made
		// from a child and the child boxes pick up a group change.
		notifyDataSetChanged();
		if (mHandler != null) {
			mHandler.obtainMessage(2, GrowupSelectActivity.getCheckBoxIsCheckedCount()).sendToTarget();
		}
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A class with a null child list counts as zero students.
		List<AddressBookEntity> children = mGroupList.get(groupPosition).getChildList();
		return children == null ? 0 : children.size();
	}

	@Override
	public AddressBookGroupEntity getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public AddressBookEntity getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they do not follow items across data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.growup_select_group_item, null);
			holder = new GroupHolder();
			holder.ivIndicator = (ImageView) convertView.findViewById(R.id.iv_group_indicator);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_group_count);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_group_select);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		AddressBookGroupEntity group = getGroup(groupPosition);
		holder.tvName.setText(group.getCname());
		holder.tvCount.setText(getChildrenCount(groupPosition) + "人");
		holder.ivIndicator.setImageResource(isExpanded ? R.drawable.group_expanded : R.drawable.group_collapsed);
		// When the table is absent the group box shows unchecked, and the short-circuit skips the
		// activity lookup.
		boolean allChecked = GrowupSelectActivity.sChildCheckBox != null && !GrowupSelectActivity.getCheckBoxState(groupPosition);
		holder.cbSelect.setChecked(allChecked);
		// 分组勾选框：组内有未选中的就全选，否则全部取消
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same flag sets both the children and the group, so afterwards the group box
				// and all its students match.
				boolean selectAll = GrowupSelectActivity.getCheckBoxState(groupPosition);
				GrowupSelectActivity.changChildStates(groupPosition, selectAll);
				GrowupSelectActivity.changGroupStates(groupPosition, selectAll);
				onCheckedChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.growup_select_child_item, null);
			holder = new ChildHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_child_select);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		AddressBookEntity child = getChild(groupPosition, childPosition);
		imageLoader.displayImage(child.getUrl(), holder.ivHead, displayImageOptions);
		holder.tvName.setText(child.getName());
		// The state is rebound on every call because a recycled child view may still show another
		// student's check mark.
		holder.cbSelect.setChecked(isChildChecked(groupPosition, childPosition));
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself when onClick runs, so its current isChecked
				// value is the new state to store.
				setChildChecked(groupPosition, childPosition, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupHolder {
		ImageView ivIndicator;
		TextView tvName;
		TextView tvCount;
		CheckBox cbSelect;
	}

	static class ChildHolder {
		ImageView ivHead;
		TextView tvName;
		CheckBox cbSelect;
	}
}
