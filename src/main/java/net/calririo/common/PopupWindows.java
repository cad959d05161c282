/*
 * Builds and shows, as soon as it is constructed, a full-screen popup anchored at the parent's
 * bottom with camera, album and cancel buttons. The choice reaches the caller as an empty message
 * on its Handler. onClick dismisses first and then sends TAKE_PHOTO or PICK_PHOTO, so the handler
 * runs after the popup is gone. Cancel only dismisses.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import net.calririo.student.R;

/**
 * @ClassName: PopupWindows
 * @Description: 添加图片的来源选择（底部弹出，创建即显示）：拍照向 handler 发 17，从相册选择发 18，取消只关闭。
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {

	/** 拍照 */
	public static final int TAKE_PHOTO = 17;
	/** 本地相册 */
	public static final int PICK_PHOTO = 18;

	private final Handler handler;
	private final Button btnCamera, btnPhoto, btnCancel;

	public PopupWindows(Context context, View parent, Handler handler) {
		super(context);
		this.handler = handler;
		final View view = LayoutInflater.from(context).inflate(R.layout.ppw_select_photo, null);
		btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		btnCamera.setText(R.string.camera);
		btnPhoto.setText(R.string.select_picture);
		btnCancel.setText(R.string.cancel);
		btnCamera.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The window covers the whole parent, so this half-transparent black dims everything
		// behind the button area.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		// 点击按钮区以外的半透明区域关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				// Every touch on the root view is consumed so it never reaches views below; only
				// the lift (ACTION_UP) closes the popup, and the buttons keep their own click
				// handling.
				return true;
			}
		});
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
	}

	@Override
	public void onClick(View v) {
		// Runs for every button, cancel included, before any message is sent.
		dismiss();
		if (v == btnCamera) {
			handler.sendEmptyMessage(TAKE_PHOTO);
		} else if (v == btnPhoto) {
			handler.sendEmptyMessage(PICK_PHOTO);
		}
	}
}
