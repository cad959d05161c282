/*
 * Expandable-list adapter over class groups, where each group holds member entries. Group rows
 * show the class name, the member count with 人, and an expanded or collapsed indicator. Member
 * rows reuse the search list's ViewHolder, so a member looks the same in both lists. The
 * constructor registers a child-click listener on the tree view. configureTreeHeader fills the
 * pinned header that IphoneTreeView shows for the group currently at the top. The group list is
 * held by reference, not copied.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.common.IphoneTreeView;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.student.AddressBookActivity;
import net.calririo.student.R;

/**
 * 通讯录分组列表：分组为班级（名称和人数），子项为班级成员。点击成员交给
 * AddressBookActivity.onChildItemClick 打开对应的资料页。滚动时固定在顶部的组头
 * （item_head_iphonetreeview）与分组行用同样的 id 填写。
 */
public class AddressBookAdapterTest extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context mContext;
	private List<AddressBookGroupEntity> mGroupList;
	private IphoneTreeView mTreeView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;

	public AddressBookAdapterTest(Context context, List<AddressBookGroupEntity> groupList, IphoneTreeView treeView) {
		mContext = context;
		mGroupList = groupList;
		mTreeView = treeView;
		// Built per instance: the portrait drawable covers loading, empty addresses and failures,
		// and images are cached only on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.portrait)
				.showImageForEmptyUri(R.drawable.portrait).showImageOnFail(R.drawable.portrait)
				.cacheInMemory(false).cacheOnDisc(true).build();
		// The adapter itself routes member clicks; if the tree's child-click listener is replaced
		// elsewhere, this routing is lost.
		mTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Outside AddressBookActivity the click is still consumed, because true is
				// returned, so nothing else handles it.
				if (mContext instanceof AddressBookActivity) {
					((AddressBookActivity) mContext).onChildItemClick(getChild(groupPosition, childPosition));
				}
				return true;
			}
		});
	}

	/**
	 * 只替换数据，调用方随后调用 notifyDataSetChanged
	 */
	public void setDataSet(Context context, List<AddressBookGroupEntity> groupList) {
		// Stores the new list by reference. Until notifyDataSetChanged runs, the view can still
		// ask for positions that belong to the old list.
		mContext = context;
		mGroupList = groupList;
	}

	@Override
	public int getGroupCount() {
		// A null list reads as zero groups; the other lookups assume a non-null list and valid
		// positions.
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as empty, so it expands to no rows.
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

	/**
	 * Ids are plain positions, not entity keys, so they do not stay stable when the data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		// Group rows are inflated with a null parent, so the root layout params from the XML are
		// not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_group_item, null);
			holder = new GroupHolder();
			holder.ivIndicator = (ImageView) convertView.findViewById(R.id.iv_group_indicator);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_group_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		AddressBookGroupEntity group = getGroup(groupPosition);
		holder.tvName.setText(group.getCname());
		// The count comes from getChildrenCount, so a null child list shows as 0人.
		holder.tvCount.setText(getChildrenCount(groupPosition) + "人");
		holder.ivIndicator.setImageResource(isExpanded ? R.drawable.group_expanded : R.drawable.group_collapsed);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AddressBookListAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_child_item, null);
			// Member rows use AddressBookListAdapter.ViewHolder, which is package-private, so
			// sharing it works only inside this package.
			holder = new AddressBookListAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AddressBookListAdapter.ViewHolder) convertView.getTag();
		}
		holder.bind(getChild(groupPosition, childPosition), imageLoader, displayImageOptions);
		return convertView;
	}

	/**
	 * Looks up the header's text views on every call without caching them; the indicator image is
	 * not updated here.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.tv_group_name)).setText(getGroup(groupPosition).getCname());
		((TextView) header.findViewById(R.id.tv_group_count)).setText(getChildrenCount(groupPosition) + "人");
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Must return true, because ExpandableListView treats unselectable children as disabled
		// and would then not deliver their clicks to the listener set in the constructor.
		return true;
	}

	/**
	 * Group-row controls are cached in the row's tag, so a reused row needs no findViewById.
	 */
	static class GroupHolder {
		ImageView ivIndicator;
		TextView tvName;
		TextView tvCount;
	}
}
