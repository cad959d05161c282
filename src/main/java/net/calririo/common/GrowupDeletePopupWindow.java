/*
 * Shows a full-width bottom sheet menu that turns taps on its delete, cancel and shield entries
 * into numeric codes sent to the ClickListener passed to the constructor. setMenuType chooses
 * which entries are visible before the window is shown. Touches on the translucent area above the
 * menu panel close it.
 */
package net.calririo.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.calririo.interfaces.CustomClickEvent;
import net.calririo.student.R;

/**
 * @ClassName: GrowupDeletePopupWindow
 * @Description: 删除/屏蔽菜单 PopupWindow
 */
public class GrowupDeletePopupWindow extends PopupWindow
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  private TextView tvDelete;
  private TextView tvCancel;
  private TextView tvShield;
  private CustomClickEvent.ClickListener clickListener;
  private CustomClickEvent.ItemClickListener itemClickListener;

  public GrowupDeletePopupWindow(Context context, CustomClickEvent.ClickListener clickListener) {
    super(context);

    this.clickListener = clickListener;

    // Inflated with a null parent, so the layout's root params are ignored; the window's width and
    // height come from the calls below.
    final View view = LayoutInflater.from(context).inflate(R.layout.ppw_growup_delete, null);

    tvDelete = (TextView) view.findViewById(R.id.tvDelete);
    tvCancel = (TextView) view.findViewById(R.id.tvCancel);
    tvShield = (TextView) view.findViewById(R.id.tvShield);

    // 设置弹出窗体的View
    this.setContentView(view);
    // 设置弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // 设置弹出窗体可点击
    this.setFocusable(true);
    // 设置弹出窗体动画效果
    this.setAnimationStyle(R.style.PopupAnimation_bottom);
    // 实例化一个ColorDrawable颜色为半透明
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    // 设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
    // 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
    view.setOnTouchListener(new View.OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        // Top of the menu panel, in the content view's coordinates; a release above that line
        // counts as a tap on the dimmed area and closes the window.
        int height = view.findViewById(R.id.pop_delete_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < height) {
            dismiss();
          }
        }
        // Returns true for every event, so the content view consumes all touches, including the
        // ACTION_DOWN it needs in order to receive the later ACTION_UP.
        return true;
      }
    });

    tvDelete.setOnClickListener(this);
    tvCancel.setOnClickListener(this);
    tvShield.setOnClickListener(this);
  }

  /**
   * Type 0 offers delete and cancel, type 1 offers shield and cancel; any other value keeps the
   * current visibility.
   */
  public void setMenuType(int menuType) {
    switch (menuType) {
      case 0:
        tvDelete.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvShield.setVisibility(View.GONE);
        break;
      case 1:
        tvDelete.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        tvShield.setVisibility(View.VISIBLE);
        break;

      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    // Each entry maps to a fixed code: delete sends 3, cancel 2, shield 11. The window is not
    // dismissed here, so the listener must close it if needed.
    if (v.equals(tvDelete)) {
      clickListener.actionClick(3);
    } else if (v.equals(tvCancel)) {
      clickListener.actionClick(2);
    } else if (v.equals(tvShield)) {
      clickListener.actionClick(11);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Passes the adapter's item at the tapped position, not the position itself, to the item
    // listener.
    Object value = parent.getAdapter().getItem(position);
    itemClickListener.actionItemClick(value);
  }
}
