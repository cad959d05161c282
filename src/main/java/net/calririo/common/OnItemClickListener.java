package net.calririo.common;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when an item has been clicked.
 */
public interface OnItemClickListener {

  /**
   * Callback method to be invoked when an item has been clicked.
   *
   * @param view     The view that was clicked.
   * @param position The position of the view in the adapter.
   */
  void onItemClick(View view, int position);
}
