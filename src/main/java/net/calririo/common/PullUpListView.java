/*
 * Adds a footer to a ListView that loads more rows when the footer is tapped or, in auto mode,
 * when scrolling stops near the end. Footer views are built in onFinishInflate, so the view must
 * be inflated from XML before setMore or setAutoLoadMore run. A load starts in onLoadMore, which
 * marks mState as refreshing, disables the footer and calls the OnRefreshListioner. The caller
 * must end the load with onLoadMoreComplete, which re-enables the footer and restores its text.
 */
package net.calririo.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calririo.student.R;

/**
 * @ClassName: PullUpListView
 * @Description: 公用的 上拉加载更多 ListView
 */
public class PullUpListView extends ListView {

  /**
   * Set to STATE_REFRESH while a load is in flight and to -1 once it completes; the auto-mode
   * listener installed by setAutoLoadMore checks it so a second load does not start.
   */
  private int mState;
  public static final int STATE_REFRESH = 1;

  private boolean isAutoLoadMore = false;
  private boolean hasMore = true;
  private boolean isEnd = true; // 是否滚动至底部
  private boolean isFirstLoading = false; //是否是第一次加载
  private LinearLayout foot;
  private LinearLayout footer_layout;
  private TextView more;
  private ProgressBar mProgressBar;

  private OnRefreshListioner mRefreshListioner;
  /**
   * -1 means the XML gave no background color; in that case the list background is cleared and the
   * footer falls back to white.
   */
  private int bgColor = -1;
  private String loading = "";

  public PullUpListView(Context context) {
    super(context);
    init();
  }

  public PullUpListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context
        .obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
    bgColor = a.getColor(0, -1);
    a.recycle();
    init();
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();
    footer_layout = (LinearLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.pull_up_listview_empty_layout, null);
    foot = (LinearLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.pull_up_listview_footer, null);
    if (bgColor != -1) {
      foot.setBackgroundColor(bgColor);
    } else {
      foot.setBackgroundColor(Color.WHITE);
    }
    more = (TextView) foot.findViewById(R.id.tv_pull_up_more);
    mProgressBar = (ProgressBar) foot.findViewById(R.id.pb_pull_up);

    mProgressBar.setVisibility(View.GONE);
    // Only the empty wrapper is added as the footer; foot itself goes into it when setMore(true)
    // is called.
    addFooterView(footer_layout);

    foot.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isAutoLoadMore) {
          onLoadMore();
        }
      }
    });

    this.setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isEnd && scrollState == SCROLL_STATE_IDLE
            && PullUpListView.this.hasMore && isAutoLoadMore) {
          onLoadMore();
        }
      }

      @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        if (isAutoLoadMore) {
          // Counts as at the end when the last visible row is within one of the total. For
          // example, first 8 + 5 visible = 13, against 14 - 1 = 13.
          if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            isEnd = true;
          } else {
            isEnd = false;
          }
        }
      }
    });
  }

  private void init() {
    setDrawingCacheEnabled(false);
    if (bgColor != -1) {
      setBackgroundColor(bgColor);
    } else {
      setBackgroundDrawable(null);
    }
    setClipChildren(false);

    loading = getContext().getText(R.string.loading).toString();
  }

  private void init(int color) {
    setDrawingCacheEnabled(false);
    setBackgroundColor(color);
    setClipChildren(false);
    loading = getContext().getText(R.string.loading).toString();
  }

  /**
   * 显示或隐藏底部的加载更多
   */
  public void setMore(boolean more) {
    if (more) {
      this.setFooterDividersEnabled(true);
      // Clearing before adding keeps foot from being added twice, which would throw because a view
      // can have only one parent.
      this.footer_layout.removeAllViews();
      this.footer_layout.addView(foot);
    } else {
      this.setFooterDividersEnabled(true);
      this.footer_layout.removeAllViews();
    }
  }

  private void updateCommon() {
    // getCount includes footer views, so a difference means adapter rows exist. With 10 rows and
    // one footer, 11 != 1 clears the footer; with no rows the footer is kept.
    if (getCount() != this.getFooterViewsCount()) {
      footer_layout.removeAllViews();
    }
  }

  public void onLoadMore() {
    // Disabling foot blocks repeated taps until onLoadMoreComplete enables it again.
    foot.setEnabled(false);
    mState = STATE_REFRESH;
    mProgressBar.setVisibility(View.VISIBLE);
    more.setText(R.string.loading);
    if (mRefreshListioner != null) {
      mRefreshListioner.onLoadMore();
    }
  }

  public void onLoadMoreComplete(String str) {
    mState = -1;
    mProgressBar.setVisibility(View.INVISIBLE);
    more.setText(R.string.seen_more);
    updateCommon();
    if (isFirstLoading) {
      isFirstLoading = false;
    }

    foot.setEnabled(true);
  }

  public void onLoadMoreComplete() {
    onLoadMoreComplete(null);
  }

  public boolean isAutoLoadMore() {
    return isAutoLoadMore;
  }

  /**
   * Manual mode loads on a footer tap and drops scroll tracking. Auto mode loads when scrolling
   * goes idle at the end while hasMore is true and no load is running, and it ignores footer taps.
   */
  public void setAutoLoadMore(boolean isAutoLoadMore) {
    this.isAutoLoadMore = isAutoLoadMore;
    if (!isAutoLoadMore) {
      foot.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          onLoadMore();
        }
      });
      this.setOnScrollListener(null);
    } else {
      this.setOnScrollListener(new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

          if (isEnd && scrollState == SCROLL_STATE_IDLE
              && PullUpListView.this.hasMore && mState != STATE_REFRESH) {
            onLoadMore();
          }
        }

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
          if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            isEnd = true;
          } else {
            isEnd = false;
          }
        }
      });

      foot.setOnClickListener(null);
    }
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  public void setRefreshListioner(OnRefreshListioner paramOnRefreshListioner) {
    mRefreshListioner = paramOnRefreshListioner;
  }

  public interface OnRefreshListioner {
    void onLoadMore();
  }
}
