/*
 * Binds a class's app entries into list rows through the shared CommonAdapter, showing each app's
 * title and setting the info line to an empty string.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.net.abblibrary.adapter.CommonAdapter;

import java.util.List;

import net.calririo.entities.ClassData;
import net.calririo.student.R;

public class AppAdapter extends  CommonAdapter<ClassData.QueryBean.MsgBean.AppBean> {
    /**
     * The layout passed in must contain appName, appInfo and icon_app views, since convert looks
     * them up by id.
     */
    public AppAdapter(Context context, List<ClassData.QueryBean.MsgBean.AppBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(com.net.abblibrary.adapter.ViewHolder viewHolder, ClassData.QueryBean.MsgBean.AppBean item) {
        viewHolder.setText(R.id.appName, item.getTitle()).setText(R.id.appInfo,"");
        ImageView appIcon = viewHolder.getView(R.id.icon_app);
    }
}
