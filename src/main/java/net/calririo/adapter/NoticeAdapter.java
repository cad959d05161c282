/*
 * Shows notice rows titled "通知" with the notice's time and content. It displays only the first
 * picture URL, or a default icon when there is none.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.calririo.entities.HomeData;
import net.calririo.student.R;

public class NoticeAdapter extends CommonAdapter<HomeData.QueryBean.NoticeBean>{
    public NoticeAdapter(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, HomeData.QueryBean.NoticeBean noticeBeen) {
            holder.setText(R.id.tv_info_title,"通知")
                    .setText(R.id.tv_notice_time,noticeBeen.getTime())
                    .setText(R.id.tv_notice_content,noticeBeen.getContent());
        // The default icon is set explicitly when the list is null or empty, so a recycled row
        // does not keep an earlier notice's picture.
        if (noticeBeen.getPics()!=null&&noticeBeen.getPics().size()!=0){
            holder.setImage(R.id.iv_info_picture,noticeBeen.getPics().get(0));
        }else {
            ImageView ivPicture= (ImageView) holder.getView(R.id.iv_info_picture);
            ivPicture.setImageResource(R.drawable.icon_default);
        }
    }

}
