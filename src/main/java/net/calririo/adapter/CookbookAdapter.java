/*
 * Drives a RecyclerView of weekly cookbook entries. Each row shows weekday, content and time, plus
 * a tag coloured by weekday through AppConfig, and today's entry is highlighted. The adapter
 * itself is the click listener on every row: onBindViewHolder stores the bound position in the
 * row's tag, and onClick reads it back to tell the registered OnItemClickListener which item was
 * pressed.
 */
package net.calririo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calririo.common.AppConfig;
import net.calririo.common.OnItemClickListener;
import net.calririo.entities.HomeData;
import net.calririo.student.R;

public class CookbookAdapter extends RecyclerView.Adapter<CookbookAdapter.ViewHolder>
        implements android.view.View.OnClickListener {
    private LayoutInflater mInflater;
    private List<HomeData.QueryBean.RetBean> mDatas;
    private OnItemClickListener mOnItemClickListener = null;

    public CookbookAdapter(Context context, List<HomeData.QueryBean.RetBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    /**
     * Returns null for a null list or a position at or past the end; otherwise the entry at that
     * position.
     */
    public HomeData.QueryBean.RetBean getItemObject(int position) {

        if (mDatas != null && position < mDatas.size()) {

            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, clicks are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_home_cookbook,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mTxt = (TextView) view.findViewById(R.id.tv_cookbook_week);
        // Registered once per created row; the position it reports comes from the tag set at bind
        // time.
        view.setOnClickListener(this);
        viewHolder.tag = view.findViewById(R.id.tag_cookbook);
        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_cookbook_content);
        viewHolder.tvDate = (TextView) view.findViewById(R.id.tv_cookbook_date);
        viewHolder.bg = view;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        HomeData.QueryBean.RetBean itemObject = getItemObject(i);
        String week = itemObject.getWeek();
        viewHolder.mTxt.setText(week);
        // getColorString must return a string that Color.parseColor accepts, otherwise parseColor
        // throws IllegalArgumentException.
        viewHolder.tag.setBackgroundColor(Color.parseColor(AppConfig.getColorString(week)));
        viewHolder.tvContent.setText(itemObject.getContent());
        viewHolder.tvDate.setText(itemObject.getTime());
        // Reset on every bind because a recycled row moves to new positions; a row rebound to
        // position 4 reports 4 when clicked.
        viewHolder.itemView.setTag(i);
        // The non-today branch restores the framed background, because a recycled row may have
        // been highlighted as today.
        if(itemObject.isToday()){
            viewHolder.bg.setBackgroundColor(Color.parseColor("#FFE7AB"));
        }else{

            viewHolder.bg.setBackgroundResource(R.drawable.bg_line_frame);
        }

    }

    /**
     * Its fields are filled in onCreateViewHolder, not in this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTxt;
        View tag;
        TextView tvContent;
        TextView tvDate;
        View bg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
