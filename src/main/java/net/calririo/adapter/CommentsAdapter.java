/*
 * Binds teacher comments into rows: sender name, content and creation time as text, a star rating
 * parsed from the number string, and the sender's avatar loaded by ImageLoader.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.idlestar.ratingstar.RatingStarView;
import com.net.abblibrary.adapter.CommonAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.calririo.entities.CommentData;
import net.calririo.student.R;

/**
 * 老师对学生的点评
 */
public class CommentsAdapter extends CommonAdapter<CommentData.QueryBean> {
    public CommentsAdapter(Context context, List<CommentData.QueryBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(com.net.abblibrary.adapter.ViewHolder viewHolder, CommentData.QueryBean item) {
        viewHolder.setText(R.id.tv_name, item.getSendInfo().getRealName());
        viewHolder.setText(R.id.tv_content, item.getContent());
        viewHolder.setText(R.id.tv_date,item.getCreaTime());
        RatingStarView ratingStarView = viewHolder.getView(R.id.tv_grade);
        // The rating is the whole-number value of the number string, or 0 when it cannot be
        // parsed.
        ratingStarView.setRating(getLong(item.getNumber()));
        ImageView imageView = viewHolder.getView(R.id.iv_teacher);
        ImageLoader.getInstance().displayImage(item.getSendInfo().getHeadUrl(),imageView);
    }

    /**
     * Any string that is not a whole number falls to 0 because every exception is swallowed: "4"
     * gives 4, while "4.5", "" or null give 0.
     */
    long getLong(String s){
        try {
            return Long.parseLong(s);
        }catch (Exception e){}
        return 0;
    }
}
