// Stand-in for the xyzlf poplib pop menu (com.xyzlf.poplib.PopCommon), written from HomeActivity: a PopupWindow
// listing PopModel items (icon + text); a tap reports the item to the listener and closes the menu.
package com.xyzlf.poplib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class PopCommon {

	public interface OnPopCommonListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);

		void onDismiss();
	}

	private final Context context;
	private final PopupWindow popupWindow;
	private boolean showAlphaWindow;

	public PopCommon(Context context, final List<PopModel> models, final OnPopCommonListener listener) {
		this.context = context;
		final float density = context.getResources().getDisplayMetrics().density;
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return models.size();
			}

			@Override
			public Object getItem(int position) {
				return models.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				PopModel m = models.get(position);
				int pad = (int) (12 * density);
				tv.setPadding(pad, pad, pad * 2, pad);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setCompoundDrawablePadding(pad);
				tv.setCompoundDrawablesWithIntrinsicBounds(m.getDrawableId(), 0, 0, 0);
				tv.setText(m.getItemDesc());
				return tv;
			}
		});
		popupWindow = new PopupWindow(list, (int) (150 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	/** With true, the screen behind is dimmed while the menu shows. */
	public void setShowAplhaWindow(boolean show) {
		showAlphaWindow = show;
	}

	/**
	 * Shows the menu under the anchor, at the right side.
	 * @param edgeMargin pixels kept between the menu and the screen's right edge
	 * @param yOffset pixels from the anchor's top to the menu's top
	 */
	public void showPop(View anchor, int edgeMargin, int yOffset) {
		int[] loc = new int[2];
		anchor.getLocationInWindow(loc);
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, edgeMargin, loc[1] + yOffset);
		if (showAlphaWindow) {
			setWindowAlpha(0.7f);
		}
	}

	private void setWindowAlpha(float alpha) {
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}
}
