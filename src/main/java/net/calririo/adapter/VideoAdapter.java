/*
 * Lists camera devices (TGCameras) with the device name and a status line. The status text is
 * derived from the online flag and devicestatus together. setDataSet swaps the list that getCount,
 * getItem and getView read.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.TGCameras;
import net.calririo.student.R;

public class VideoAdapter extends BaseAdapter {
    private Context mContext;
    private List<TGCameras> mVideoList;

    public VideoAdapter(Context mContext, List<TGCameras> mVideoList) {
        this.mContext = mContext;
        this.mVideoList = mVideoList;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView, which reads the list directly, is not reached in
        // that case.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mVideoList == null ? null : mVideoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();
            holder.llVideoListItem = (LinearLayout) view.findViewById(R.id.ll_video_list_item);
            holder.tvVideoPcode = (TextView) view.findViewById(R.id.tv_video_id);
            holder.tvVideoPname = (TextView) view.findViewById(R.id.tv_video_name);
            holder.ivVideoLive = (ImageView) view.findViewById(R.id.iv_video_live);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The item layout is made visible on every bind.
        holder.llVideoListItem.setVisibility(View.VISIBLE);
        TGCameras tgCameras = mVideoList.get(i);
        holder.tvVideoPname.setText(tgCameras.getDevice_name());

        // devicestatus:0开启中，1关闭中
        int online = tgCameras.getOnline();
        int devicestatus = tgCameras.getDevicestatus();
        // Online 1 with status 0 gives the can-stream text, and online 1 with status 1 gives the
        // closed text. Any other pair gives the offline text, including online 1 with status 2 and
        // online 0 with any status.
        if (online == 1 && devicestatus == 0) {
            // 摄像头在线，可以直播
            holder.tvVideoPcode.setText("摄像头在线，可以直播");
        } else if (online == 1 && devicestatus == 1) {
            // 摄像头关闭中，无法直播
            holder.tvVideoPcode.setText("摄像头关闭中，无法直播");
        } else {
            // 摄像头不在线
            holder.tvVideoPcode.setText("摄像头不在线");
        }
        return view;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setDataSet(List<TGCameras> list) {
        this.mVideoList = list;
    }

    public static class ViewHolder {
        LinearLayout llVideoListItem;
        TextView tvVideoPcode;
        TextView tvVideoPname;
        ImageView ivVideoLive;
    }
}
