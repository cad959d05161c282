/*
 * Binds a class's app entries into rows with title, info text and an icon that AppConfig picks
 * from the title, so an entry's icon depends only on its title string.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import net.calririo.common.AppConfig;
import net.calririo.entities.ClassData;
import net.calririo.student.R;

public class ClassAppAdapter extends com.net.abblibrary.adapter.CommonAdapter<ClassData.QueryBean.MsgBean.AppBean> {
    public ClassAppAdapter(Context context, List<ClassData.QueryBean.MsgBean.AppBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(com.net.abblibrary.adapter.ViewHolder viewHolder, ClassData.QueryBean.MsgBean.AppBean item) {
        viewHolder.setText(R.id.appName, item.getTitle()).setText(R.id.appInfo,item.getInfo());
        ImageView appIcon = viewHolder.getView(R.id.icon_app);
        // getResIcon maps the title to a drawable resource id that is set directly on the icon.
        appIcon.setImageResource(AppConfig.getResIcon(item.getTitle()));
    }
}
