/*
 * Binds menu entries to rows of a CommonAdapter. Each row shows the menu name, clears the info
 * line and takes its icon from AppConfig, looked up by that same name.
 */
package net.calririo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.net.abblibrary.adapter.CommonAdapter;

import java.util.List;

import net.calririo.common.AppConfig;
import net.calririo.entities.GardenHouseData;
import net.calririo.student.R;

public class GardenHouseAdapter extends CommonAdapter<GardenHouseData.QueryBean.MenuBean> {

	public GardenHouseAdapter(Context context, List data, int layoutItemId) {
		super(context, data, layoutItemId);

	}

	@Override
	public void convert(com.net.abblibrary.adapter.ViewHolder holder, GardenHouseData.QueryBean.MenuBean menu) {
		// The info text is set to empty on every bind, so a recycled row never keeps old text.
		holder.setText(R.id.appName, menu.getName()).setText(R.id.appInfo, "");
		ImageView view = (ImageView)holder.getView(R.id.icon_app);
		view.setImageResource(AppConfig.getResIcon( menu.getName()));
	}

	
	
}
