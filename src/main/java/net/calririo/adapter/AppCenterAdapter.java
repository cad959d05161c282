/*
 * Binds app-centre entries into rows through CommonAdapter, filling only tv_app_name with each
 * entry's app name.
 */
package net.calririo.adapter;

import android.content.Context;

import com.net.abblibrary.adapter.CommonAdapter;

import java.util.List;

import net.calririo.entities.AppCenterData;
import net.calririo.student.R;

public class AppCenterAdapter extends CommonAdapter<AppCenterData.QueryBean.DataBean> {

    /**
     * The caller's layout must contain a tv_app_name view.
     */
    public AppCenterAdapter(Context context, List<AppCenterData.QueryBean.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(com.net.abblibrary.adapter.ViewHolder viewHolder, AppCenterData.QueryBean.DataBean item) {
        viewHolder.setText(R.id.tv_app_name,item.getAppName());
    }
}
