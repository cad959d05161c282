/*
 * Adapts a list of address-book entries for a ListView, showing name, avatar, role and a letter
 * header above the first entry of each letter group. Sections are identified by the character code
 * of an entry's sort letters. getView compares getSectionForPosition with getPositionForSection to
 * decide whether a row starts a group. The list needs to be ordered by those letters, because only
 * the first match for each letter gets a header.
 */
package net.calririo.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.student.R;

/**
 * @ClassName: SortAdapter
 * @Description: 通讯录列表适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

  private Context mContext;
  List<AddressBookEntity> childAddressBookList = null;
  private ImageLoader imageLoader = null;

  public SortAdapter(Context mContext, List<AddressBookEntity> childAddressBookList) {
    this.mContext = mContext;
    this.childAddressBookList = childAddressBookList;
    imageLoader = ImageLoader.getInstance();
  }

  public void updateListView(List<AddressBookEntity> list) {
    this.childAddressBookList = list;
    notifyDataSetChanged();
  }

  public int getCount() {
    // A null list reports zero rows, and getItem then returns null.
    return childAddressBookList == null ? 0 : this.childAddressBookList.size();
  }

  public Object getItem(int position) {
    return childAddressBookList == null ? null : childAddressBookList.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int position, View view, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (view == null) {
      viewHolder = new ViewHolder();
      view = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook, null);
      viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
      viewHolder.userHead = (ImageView) view.findViewById(R.id.userHead);
      viewHolder.name = (TextView) view.findViewById(R.id.name);
      viewHolder.role = (TextView) view.findViewById(R.id.role);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }

    int section = getSectionForPosition(position);
    // Example with letters A, A, B: row 1 has section 65, but the first row with 65 is row 0, so
    // its header is hidden; row 2 is the first B and shows one.
    if (position == getPositionForSection(section)) {
      viewHolder.tvLetter.setVisibility(View.VISIBLE);
      viewHolder.tvLetter.setText(childAddressBookList.get(position).getSortLetters());
    } else {
      viewHolder.tvLetter.setVisibility(View.GONE);
    }

    String postName = childAddressBookList.get(position).getPostName();
    // A non-empty post name takes precedence. Otherwise the numeric position code 0 to 4 picks a
    // role string, and other codes set no text.
    if (postName != null && !"".equals(postName)) {
      viewHolder.role.setText(postName);
    } else {
      if (childAddressBookList.get(position).getPosition() == 0) {
        viewHolder.role.setText(mContext.getString(R.string.family));
      } else if (childAddressBookList.get(position).getPosition() == 1) {
        viewHolder.role.setText(mContext.getString(R.string.teacher));
      } else if (childAddressBookList.get(position).getPosition() == 2) {
        viewHolder.role.setText(mContext.getString(R.string.school_doctor));
      } else if (childAddressBookList.get(position).getPosition() == 3) {
        viewHolder.role.setText(mContext.getString(R.string.assistant_director));
      } else if (childAddressBookList.get(position).getPosition() == 4) {
        viewHolder.role.setText(mContext.getString(R.string.director));
      }
    }
    viewHolder.name.setText(childAddressBookList.get(position).getName());
    String pictureUrl = childAddressBookList.get(position).getUrl();
    // Delegates avatar display to the shared ImageLoader instance taken in the constructor.
    imageLoader.displayImage(pictureUrl, viewHolder.userHead);
    return view;
  }

  public Object[] getSections() {
    // No section labels are supplied; only the position/section mapping is used.
    return null;
  }

  public int getSectionForPosition(int position) {
    // Returns the first sort letter as its char code, without upper-casing; for example, 'B' gives
    // 66.
    return childAddressBookList.get(position).getSortLetters().charAt(0);
  }

  public int getPositionForSection(int section) {
    // Linear scan for the first row whose upper-cased first letter equals the section code;
    // returns -1 when none matches.
    for (int i = 0; i < getCount(); i++) {
      String sortStr = childAddressBookList.get(i).getSortLetters();
      char firstChar = sortStr.toUpperCase().charAt(0);
      if (firstChar == section) {
        return i;
      }
    }
    return -1;
  }

  final static class ViewHolder {
    TextView tvLetter;
    ImageView userHead;
    TextView name;
    TextView role;
  }
}
