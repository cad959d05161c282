/*
 * Turns each card-swipe time into a row with a fixed title. The value is taken as seconds,
 * converted to milliseconds and formatted once, then used for both the time field and the
 * sentence.
 */
package net.calririo.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import com.net.abblibrary.adapter.CommonAdapter;
import com.net.abblibrary.adapter.ViewHolder;

import java.util.List;

import net.calririo.student.R;

/**
 * 首页“接送信息”：每条是一次刷卡时间（秒），和通知共用 item_home_info 布局。
 */
public class HomeMessageAdapter extends CommonAdapter<Long> {

	public HomeMessageAdapter(Context context, List<Long> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, Long touchTime) {
		// A null time becomes 0, which formats as the epoch in the device time zone; e.g. 60
		// becomes 60000 ms.
		long millis = (touchTime == null ? 0L : touchTime) * 1000L;
		String time = DateFormat.format("yyyy年MM月dd日kk点mm分", millis).toString();
		holder.setText(R.id.tv_info_title, "接送")
				.setText(R.id.tv_notice_time, time)
				.setText(R.id.tv_notice_content, "宝宝于" + time + "刷卡")
				.setImageResource(R.id.iv_info_picture, R.drawable.icon_default);
	}
}
