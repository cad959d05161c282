/*
 * Shows one app per MyData.QueryBean, with its name as text and an icon from AppConfig.getResIcon,
 * which takes that same name as its key.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.calririo.common.AppConfig;
import net.calririo.entities.MyData;
import net.calririo.student.R;

public class MyAppAdapter extends CommonAdapter<MyData.QueryBean> {
    public MyAppAdapter(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MyData.QueryBean myData) {
        holder.setText(R.id.appName,myData.getName());
        ImageView iconApp= (ImageView) holder.getView(R.id.icon_app);
        // The int that getResIcon returns is used directly as a drawable resource id.
        iconApp.setImageResource(AppConfig.getResIcon(myData.getName()));
    }
}
