/*
 * Pages through an array of image URLs inside a HackyViewPager, with one zoomable PhotoView per
 * page. A pinch locks the pager, and it stays locked if the zoom ends above 1x, so drags pan the
 * picture instead of turning the page. A tap sends a broadcast with a fixed action string for any
 * registered receiver. Each page opens the host's loading dialog and hides the image until the
 * loader reports completion, failure or cancellation. The context is cast to BaseActivity on every
 * page, so it must be one.
 */
package net.calririo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.calririo.student.AbaobaoApplication;
import net.calririo.student.BaseActivity;
import net.calririo.student.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

/**
 * 图片浏览的Adapter
 */
public class GestureImageAdapter extends PagerAdapter {

	private String[] mImageUrls;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private HackyViewPager viewPager;

	public GestureImageAdapter(Context context, HackyViewPager hackyViewPager, String[] urls) {
		mContext = context;
		mImageUrls = urls;
		viewPager = hackyViewPager;
		mInflater = LayoutInflater.from(mContext);

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = mInflater.inflate(R.layout.gesture_image_item, container, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.gesture_image);
		imageView.setOnScaleListener(new PhotoView.OnPageScaleListener() {

			@Override
			public void onScaleBegin() {
				viewPager.setLocked(true);
			}

			@Override
			public void onScaleEnd(float scale) {
				// If a pinch ends at 2.0 the pager stays locked. If it ends at 1.0 or below,
				// swiping between pages works again.
				if (scale > 1.0f) {
					viewPager.setLocked(true);
				} else {
					viewPager.setLocked(false);
				}

			}
		});

		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				Intent intent = new Intent("net.abaobao.photoview.operator");
				mContext.sendBroadcast(intent);
			}
		});

		((BaseActivity) mContext).showLoadingDialog("");
		// The position indexes straight into the URL array. It is valid because getCount reports
		// the array length.
		String imagePath = mImageUrls[position];
		imageLoader.displayImage(imagePath, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				// The image stays hidden while loading. Completion or cancellation reveals it. On
				// failure it stays hidden and a toast is shown instead.
				imageView.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				((BaseActivity) mContext).dismissLoadingDialog();
				AbaobaoApplication.showShortToast(R.string.picture_download_failed);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				((BaseActivity) mContext).dismissLoadingDialog();
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				((BaseActivity) mContext).dismissLoadingDialog();
				imageView.setVisibility(View.VISIBLE);
			}
		});

		// The page layout itself is returned as the key object, which is what isViewFromObject and
		// destroyItem rely on.
		container.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is kept across recreation.
		return null;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		// A null array gives zero pages.
		return mImageUrls == null ? 0 : mImageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view, so identity comparison is enough.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
