/*
 * Shows family members as rows with a head image and a name followed by a relation label. The from
 * value picks the mode: 0 lists every entry under "parent_list", while 1 and 2 show the first
 * entry under "mother" or "father". Image loading uses imageLoader and displayImageOptions
 * inherited from AbbBaseAdapter.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.calririo.entities.StudentInfoEntity;
import net.calririo.student.R;

public class ParentInfoAdapter extends AbbBaseAdapter {

    private Map<String, List<StudentInfoEntity>> mFamilyInfoMap;
    private Context mContext;
    /**
     * Replaced in the constructor. getView handles only 0, 1 and 2, because with any other value
     * studentInfoEntity stays null and is then dereferenced.
     */
    private int from = -1;

    public ParentInfoAdapter(Context context,
                             Map<String, List<StudentInfoEntity>> familyInfoMap, int from) {
        mFamilyInfoMap = familyInfoMap;
        mContext = context;
        this.from = from;
    }

    @Override
    public int getCount() {
        // Mode 0 shows every parent entry. Other modes report one fewer, so a parent_list of 2
        // gives 1 row, which shows the one mother or father entry.
        if (from == 0) {
            return mFamilyInfoMap.get("parent_list").size();
        } else {
            return mFamilyInfoMap.get("parent_list").size() - 1;
        }
    }

    @Override
    public Object getItem(int i) {
        if (from == 0) {
            return mFamilyInfoMap.get("parent_list").get(i);
        } else if (from == 1) {
            // getItem matches getView: mother for from 1 and father for from 2.
            return mFamilyInfoMap.get("mother").get(0);
        } else if (from == 2) {
            return mFamilyInfoMap.get("father").get(0);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_familyinfo, null);
            holder.ivHead = (ImageView) contentView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // The relation label differs by mode: mode 0 derives it from each entry's type, while
        // modes 1 and 2 take it from the map key that was read.
        StudentInfoEntity studentInfoEntity = null;
        String userTypeStr = "";
        if (from == 0) {
            studentInfoEntity = mFamilyInfoMap.get("parent_list").get(i);
            // A null head URL clears any image in the recycled view and sets a background.
            if (studentInfoEntity.getHurl() != null) {
                imageLoader.displayImage(studentInfoEntity.getHurl(), holder.ivHead, displayImageOptions);
            } else {
                holder.ivHead.setImageDrawable(null);
                holder.ivHead.setBackgroundResource(R.drawable.portrait);
            }
            String parentRelation = "";
            // A type of "1" maps to 爸爸 and any other value maps to 妈妈. equals is called on the
            // type itself, so a null type throws.
            if (studentInfoEntity.getType().equals("1")) {
                parentRelation = "爸爸";
            } else {
                parentRelation = "妈妈";
            }
            holder.tvName.setText(studentInfoEntity.getName() + "  " + parentRelation);
            // Compound drawables are cleared on every bind so that a recycled TextView shows no
            // earlier icons.
            holder.tvName.setCompoundDrawables(null, null, null, null);
        } else {
            // Both modes read element 0, so the "mother" or "father" list must be present and
            // non-empty.
            if (from == 1) {
                studentInfoEntity = mFamilyInfoMap.get("mother").get(0);
                userTypeStr = "妈妈";
            } else if (from == 2) {
                studentInfoEntity = mFamilyInfoMap.get("father").get(0);
                userTypeStr = "爸爸";
            }
            if (studentInfoEntity.getHurl() != null) {
                imageLoader.displayImage(studentInfoEntity.getHurl(), holder.ivHead, displayImageOptions);
            } else {
                holder.ivHead.setImageDrawable(null);
                holder.ivHead.setBackgroundResource(R.drawable.portrait);
            }
            holder.tvName.setText(studentInfoEntity.getName() + "  " + userTypeStr);
            holder.tvName.setCompoundDrawables(null, null, null, null);
        }
        return contentView;
    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
    }

}
