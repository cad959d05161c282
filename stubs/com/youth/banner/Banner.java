// Stand-in for the youth Banner library (com.youth.banner.Banner), written from this project's callers: a
// ViewPager showing the images through the set ImageLoader, with dot indicators, auto-paging after start()
// when auto play is on, and clicks reported to the OnBannerListener with the image's position.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images given to setImages as ViewPager pages that start() builds, each filled by the
 * set ImageLoader, with a row of dots that follows the selected page (no dots for fewer than two
 * images). While auto play is on, mNextPage reposts itself every mDelayTime ms. It stops on detach
 * or on a new start(), and resumes on reattach once pages exist.
 */
public class Banner extends FrameLayout {

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final List<Object> mImages = new ArrayList<Object>();
	private ImageLoader mLoader;
	private OnBannerListener mListener;
	private boolean mAutoPlay = true;
	private int mDelayTime = 2000;
	private boolean mPlaying;

	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			int n = mImages.size();
			if (mPlaying && n > 1) {
				// Wraps from the last page straight back to page 0 (with 3 images, 2 → 0) by a
				// visible backward scroll, unlike the library, which keeps paging forward
				// endlessly.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % n, true);
				postDelayed(this, mDelayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setGravity(Gravity.CENTER);
		int pad = dp(8);
		mIndicator.setPadding(pad, pad, pad, pad);
		addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public Banner setImageLoader(ImageLoader loader) {
		mLoader = loader;
		return this;
	}

	public Banner setBannerAnimation(ViewPager.PageTransformer transformer) {
		mPager.setPageTransformer(true, transformer);
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		return this;
	}

	/** @param delayTime milliseconds each image stays before auto-paging */
	public Banner setDelayTime(int delayTime) {
		mDelayTime = Math.max(1, delayTime);
		return this;
	}

	/** @param gravity android.view.Gravity horizontal position of the dots; unspecified means centred */
	public Banner setIndicatorGravity(int gravity) {
		int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		mIndicator.setGravity(Gravity.CENTER_VERTICAL
				| ((h & Gravity.AXIS_SPECIFIED) != 0 ? h : Gravity.CENTER_HORIZONTAL));
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		mListener = listener;
		return this;
	}

	/** Replaces the images shown; takes effect on start(). */
	public Banner setImages(List<?> images) {
		mImages.clear();
		if (images != null) {
			mImages.addAll(images);
		}
		return this;
	}

	/** Builds the pages from the images and starts auto-paging if it is on. */
	public Banner start() {
		stopAutoPlay();
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = mLoader != null ? mLoader.createImageView(getContext()) : new ImageView(getContext());
				if (mLoader != null) {
					mLoader.displayImage(getContext(), mImages.get(position), iv);
				}
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.OnBannerClick(position);
						}
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mIndicator.removeAllViews();
		for (int i = 0; mImages.size() > 1 && i < mImages.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.setMargins(dp(3), 0, dp(3), 0);
			mIndicator.addView(dot, lp);
		}
		updateIndicator(0);
		if (mAutoPlay) {
			mPlaying = true;
			postDelayed(mNextPage, mDelayTime);
		}
		return this;
	}

	private void stopAutoPlay() {
		mPlaying = false;
		removeCallbacks(mNextPage);
	}

	private void updateIndicator(int selected) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == selected ? Color.WHITE : 0x88FFFFFF);
			mIndicator.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoPlay && !mPlaying && mPager.getAdapter() != null) {
			mPlaying = true;
			postDelayed(mNextPage, mDelayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}
}
