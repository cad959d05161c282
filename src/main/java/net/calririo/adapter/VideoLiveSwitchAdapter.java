/*
 * Lists cameras with a checkbox that opens or closes each one. Cameras whose online value is not 1
 * show a label instead of the checkbox. Toggling calls openOrCloseCamera on mContext, which is
 * cast to VideoLiveSwitchActivity, so the adapter must be built with that activity as its context.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.TGCameras;
import net.calririo.student.R;
import net.calririo.student.VideoLiveSwitchActivity;

public class VideoLiveSwitchAdapter extends BaseAdapter {
    private Context mContext;
    private List<TGCameras> mVideoSwitchList;

    /**
     * The context is kept for inflating rows and as the target of toggle callbacks; any other
     * Context type fails its cast when a box is toggled.
     */
    public VideoLiveSwitchAdapter(Context mContext, List<TGCameras> mVideoSwitchList) {
        this.mContext = mContext;
        this.mVideoSwitchList = mVideoSwitchList;
    }

    @Override
    public int getCount() {
        // A null list reports no rows.
        return mVideoSwitchList == null ? 0: mVideoSwitchList.size();
    }

    @Override
    public Object getItem(int i) {
        return mVideoSwitchList == null ? null : mVideoSwitchList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position , View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.video_live_switch_list_item, null);
            holder = new ViewHolder();
            holder.tvSwitchName = (TextView) view.findViewById(R.id.tv_switch_name);
            holder.tvSwitchLabel = (TextView) view.findViewById(R.id.tv_switch_label);
            holder.cbSwitch = (CheckBox) view.findViewById(R.id.cb_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvSwitchName.setText(mVideoSwitchList.get(position).getDevice_name());
        // Online values other than 1 hide the checkbox and show the camera-not-started label, so
        // no toggle is possible.
        if (mVideoSwitchList.get(position).getOnline() != 1) {
            // 摄像头没开启
            holder.tvSwitchLabel.setVisibility(View.VISIBLE);
            holder.cbSwitch.setVisibility(View.GONE);
            holder.tvSwitchLabel.setText(R.string.camera_not_start);
        } else {
            holder.tvSwitchLabel.setVisibility(View.GONE);
            holder.cbSwitch.setVisibility(View.VISIBLE);
            holder.cbSwitch.setOnCheckedChangeListener(null);
            // A devicestatus of 0 means the camera is on and checks the box; any other value
            // leaves it unchecked.
            if (mVideoSwitchList.get(position).getDevicestatus()==0){
                holder.cbSwitch.setChecked(true);
            }else {
                holder.cbSwitch.setChecked(false);
            }
            // The listener is set after setChecked, so setting the state here does not start a
            // camera request; the listener from an earlier bind is cleared before then.
            holder.cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ((VideoLiveSwitchActivity)mContext).openOrCloseCamera(b,mVideoSwitchList.get(position));
                }
            });
        }
        return view;
    }

    public static class ViewHolder {
        TextView tvSwitchName;
        TextView tvSwitchLabel;
        CheckBox cbSwitch;
        /**
         * Exposes the checkbox to code that reaches the holder, for example through the row view's
         * tag.
         */
        public CheckBox getSwitchCheckBox(){
            return cbSwitch;
        }
    }
}
