/*
 * Wraps a full-screen PopupWindow that slides in from the bottom, with a grid of share targets
 * above delete and cancel buttons. The grid adapter reads the given shareList and shows each
 * entity's icon and name. A grid tap hands the ShareEntity to itemClickListener, while the buttons
 * report fixed codes through clickListener. Tapping the dimmed area above the menu block closes
 * the popup; any other closing, including after a pick, is left to callers through dismiss.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.calririo.entities.ShareEntity;
import net.calririo.interfaces.CustomClickEvent;
import net.calririo.student.R;

/**
 * @ClassName: GrowupOperatePopupWindow
 * @Description: 成长记录/专栏的操作菜单（底部弹出）：上面是分享方式的宫格，点击以
 * itemClickListener.actionItemClick(ShareEntity) 通知；下面删除发 actionClick(3)，取消发 actionClick(2)。
 */
public class GrowupOperatePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 所包的弹出框（不直接继承 PopupWindow，showAtLocation 只接受 View，调用处传 findViewById 的结果不会有歧义） */
	private final PopupWindow window;

	/**
	 * The list is held by reference and read on every adapter call. A null list shows an empty
	 * grid, so no grid tap can occur.
	 */
	private final List<ShareEntity> shareList;
	private final CustomClickEvent.ItemClickListener itemClickListener;
	private final CustomClickEvent.ClickListener clickListener;
	/**
	 * These are kept as fields so onClick can tell the two buttons apart by identity.
	 */
	private final TextView tvDelete, tvCancel;

	public GrowupOperatePopupWindow(final Context context, List<ShareEntity> shareList,
			CustomClickEvent.ItemClickListener itemClickListener,
			CustomClickEvent.ClickListener clickListener) {
		window = new PopupWindow(context);
		this.shareList = shareList;
		this.itemClickListener = itemClickListener;
		this.clickListener = clickListener;

		final View view = LayoutInflater.from(context).inflate(R.layout.ppw_growup_operate, null);
		GridView gvShare = (GridView) view.findViewById(R.id.gv_share);
		tvDelete = (TextView) view.findViewById(R.id.tvDelete);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvDelete.setText(R.string.delete);
		tvCancel.setText(R.string.cancel);
		// getView recycles convertView and rebinds the icon and name every time, so reused cells
		// never show another entity.
		gvShare.setAdapter(new BaseAdapter() {
			public int getCount() {
				return GrowupOperatePopupWindow.this.shareList == null ? 0
						: GrowupOperatePopupWindow.this.shareList.size();
			}

			public Object getItem(int position) {
				return GrowupOperatePopupWindow.this.shareList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflation uses the constructor's context, which is why that parameter is
					// final.
					convertView = LayoutInflater.from(context).inflate(R.layout.item_share_app, parent, false);
				}
				ShareEntity entity = GrowupOperatePopupWindow.this.shareList.get(position);
				((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageDrawable(entity.ico);
				((TextView) convertView.findViewById(R.id.tv_share_name)).setText(entity.name);
				return convertView;
			}
		});
		gvShare.setOnItemClickListener(this);
		tvDelete.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.PopupAnimation_bottom);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在菜单块上方的半透明区域时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The menu block's top is read at touch time, after layout, so it follows the
				// block's real position. For example, with the block's top at 900 px, a finger-up
				// at y 400 closes the popup and one at y 950 does not. Touches that reach the root
				// are consumed either way.
				int top = view.findViewById(R.id.pop_operate_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					window.dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Neither button closes the popup; for example, cancel only sends 2, so the listener must
		// call dismiss itself.
		if (v == tvDelete) {
			clickListener.actionClick(3);
		} else if (v == tvCancel) {
			clickListener.actionClick(2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes shareList directly, matching the adapter's order.
		itemClickListener.actionItemClick(shareList.get(position));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}
}
