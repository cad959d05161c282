/*
 * Fills message rows with a sender name, time, avatar and content. The layout depends on whether
 * the entity carries a picture URL in nePic. A like tag shows only under a combined condition.
 */
package net.calririo.adapter;

import android.content.Context;
import android.view.View;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.calririo.entities.NewMegEntity;
import net.calririo.student.R;

public class NewMegViewAdapter extends CommonAdapter<NewMegEntity> {
    public NewMegViewAdapter(Context context, List<NewMegEntity> data, int layoutId) {
        super(context, data, layoutId);
    }
    @Override
    public void convert(ViewHolder holder, NewMegEntity entity) {
        // A null entity leaves the recycled row unchanged.
        if (entity!=null) {
            holder.setText(R.id.tv_name, entity.getName())
                    .setText(R.id.tv_time, entity.getTime())
                    .setImage(R.id.iv_user_img, entity.getHeadUrl());
            String nePic = entity.getNePic();
            // A non-empty picture shows the image and clears iv_content. tv_content is hidden when
            // the content is null or empty, so a picture-only message shows no empty text line.
            if (nePic != null && !"".equals(nePic)) {
                holder.getView(R.id.iv_content_img).setVisibility(View.VISIBLE);
                holder.setImage(R.id.iv_content_img, nePic);
                holder.setText(R.id.iv_content, "");
                if (entity.getContent() == null||entity.getContent().equals("")) {
                    holder.getView(R.id.tv_content).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_content, entity.getContent());
                }
            }else {
                // Without a picture, the image is hidden and both text fields are filled;
                // tv_content is made visible again here.
                holder.getView(R.id.iv_content_img).setVisibility(View.GONE);
                holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                holder.setText(R.id.iv_content, entity.getNeContent());
                holder.setText(R.id.tv_content, entity.getContent());
            }
            // The like tag needs both isZan equal to 1 and nullContent() returning true. Otherwise
            // it is hidden, so a recycled row never keeps the tag.
            if (entity.getIsZan() == 1&& entity.nullContent()) {
                holder.getView(R.id.iv_like_tag).setVisibility(View.VISIBLE);
            }else {
                holder.getView(R.id.iv_like_tag).setVisibility(View.GONE);
            }
        }
    }

}
