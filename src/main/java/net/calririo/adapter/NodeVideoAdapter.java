/*
 * Lists node videos in one of two modes chosen by mVideotype. In mode 1 the rows are only the
 * NodeVideoEntity list. In any other mode, row 0 is a live row for mNodeVideoLiveEntity and the
 * list follows shifted down by one. getCount, getItem and getView all apply the same offset.
 * setDataSet swaps all three inputs together so that they stay consistent.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.NodeVideoEntity;
import net.calririo.entities.NodeVideoLiveEntity;
import net.calririo.student.R;
import net.calririo.utils.Utils;

public class NodeVideoAdapter extends BaseAdapter {
    private static final String TAG = "NodeVideoAdapter";
    private Context mContext;
    private List<NodeVideoEntity> mNodeVideoList;
    private NodeVideoLiveEntity mNodeVideoLiveEntity;
    /**
     * 1 selects the plain list; any other value adds the leading live row.
     */
    private int mVideotype;

    public NodeVideoAdapter(Context mContext, List<NodeVideoEntity> mNodeVideoList, NodeVideoLiveEntity mNodeVideoLiveEntity, int mVideotype) {
        this.mContext = mContext;
        this.mNodeVideoList = mNodeVideoList;
        this.mNodeVideoLiveEntity = mNodeVideoLiveEntity;
        this.mVideotype = mVideotype;
    }

    @Override
    public int getCount() {
        // With 3 entries, mode 1 gives 3 rows and other modes give 4. A null list gives 0 rows, or
        // just the single live row.
        if (mVideotype == 1) {
            return mNodeVideoList == null ? 0 : mNodeVideoList.size();
        } else {
            return mNodeVideoList == null ? 1 : mNodeVideoList.size() + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mVideotype == 1) {
            return mNodeVideoList == null ? null : mNodeVideoList.get(i);
        } else {
            // Position 0 is the live entity and later rows read index i - 1. For example, row 2
            // maps to list index 1.
            if (i == 0) {
                return mNodeVideoLiveEntity;
            } else {
                return mNodeVideoList == null ? null : mNodeVideoList.get(i - 1);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.node_video_list_item, null);
            holder = new ViewHolder();
            holder.rlNodeVideoLive = (RelativeLayout) view.findViewById(R.id.rl_node_video_live);
            holder.rlDivider = (RelativeLayout) view.findViewById(R.id.rl_divider);
            holder.tvNodeVideoLive = (TextView) view.findViewById(R.id.tv_node_video_live);
            holder.ivNodeVideoLive = (ImageView) view.findViewById(R.id.iv_node_video_live);
            holder.llNodeVideoListItem = (LinearLayout) view.findViewById(R.id.ll_node_video_list_item);
            holder.tvNodeVideoPname = (TextView) view.findViewById(R.id.tv_node_video_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each branch sets the visibility of the live section, the divider and the item section,
        // because a recycled view may carry the other layout.
        if (mVideotype == 1) {
            holder.rlNodeVideoLive.setVisibility(View.GONE);
            holder.rlDivider.setVisibility(View.GONE);
            holder.llNodeVideoListItem.setVisibility(View.VISIBLE);
            NodeVideoEntity entity = mNodeVideoList.get(i);
            // Mode 1 labels rows with getName, while the live mode uses getVname for its list
            // rows.
            holder.tvNodeVideoPname.setText(entity.getName());
        } else {
            if (i == 0) {
                holder.rlNodeVideoLive.setVisibility(View.VISIBLE);
                holder.rlDivider.setVisibility(View.VISIBLE);
                holder.llNodeVideoListItem.setVisibility(View.GONE);
                // The live prompt shows only when the entity exists and both islive and isonline
                // convert to true. Otherwise the icon and the divider are hidden and the no-live
                // text is shown.
                if (mNodeVideoLiveEntity != null && Utils.transformBoolean(mNodeVideoLiveEntity.getIslive()) && Utils.transformBoolean(mNodeVideoLiveEntity.getIsonline())) {
                    holder.ivNodeVideoLive.setVisibility(View.VISIBLE);
                    holder.tvNodeVideoLive.setText(R.string.look_onlive_video);
                } else {
                    holder.ivNodeVideoLive.setVisibility(View.GONE);
                    holder.rlDivider.setVisibility(View.GONE);
                    holder.tvNodeVideoLive.setText(R.string.no_onlive_video);
                }
            } else {
                holder.rlNodeVideoLive.setVisibility(View.GONE);
                holder.rlDivider.setVisibility(View.GONE);
                holder.llNodeVideoListItem.setVisibility(View.VISIBLE);
                NodeVideoEntity entity = mNodeVideoList.get(i - 1);
                holder.tvNodeVideoPname.setText(entity.getVname());
            }
        }
        return view;
    }

    /**
     * Replaces the data without calling notifyDataSetChanged, so the caller has to refresh the
     * list.
     */
    public void setDataSet(List<NodeVideoEntity> list, NodeVideoLiveEntity entity, int mVideotype) {
        this.mNodeVideoList = list;
        this.mNodeVideoLiveEntity = entity;
        this.mVideotype = mVideotype;
    }

    public static class ViewHolder {
        RelativeLayout rlNodeVideoLive;
        LinearLayout llNodeVideoListItem;
        TextView tvNodeVideoLive;
        TextView tvNodeVideoPname;
        ImageView ivNodeVideoLive;
        RelativeLayout rlDivider;
    }
}
