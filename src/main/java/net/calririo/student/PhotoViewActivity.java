/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent, with a page
 * counter, a back button and a save button. onCreate finds the views, reads the extras into
 * mImageUrls and mPosition, wires the listeners and only then installs the adapter, because
 * initViewPager reads the values initViewsValue sets. The page-change listener keeps
 * mCurrentPosition in step with the visible page, and the save button uses it to pick which image
 * to copy from the image loader's disk cache into the download folder. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, toggles the top bar, and onDestroy also
 * evicts every shown URL from the loader's memory cache.
 */
package net.calririo.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.calririo.adapter.GestureImageAdapter;
import net.calririo.utils.DebugLog;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {
	private HackyViewPager mViewPager;
	private TextView mTvNum;
	private String[] mImageUrls;
	private RelativeLayout ll_top;
	private OperateBarBroatCast mOperateBroatCast;
	private boolean mIsSinglePic; // 是否只显示单张图片
	/**
	 * mPosition is the page the launcher asked for and stays fixed; mCurrentPosition starts equal
	 * to it and then follows page selections, so saving acts on whichever image is on screen.
	 */
	private int mPosition, mCurrentPosition;
	private ImageView ivBack, ivSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);

		// Views must be bound before values and listeners are applied, and the extras must be read
		// before initViewPager uses mImageUrls and mPosition.
		initFindViews();
		initViewsValue();
		initViewsEvent();
		initViewPager();
		// Each broadcast with this action flips the top bar between shown and hidden.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.abaobao.photoview.operator");
		mOperateBroatCast = new OperateBarBroatCast();
		registerReceiver(mOperateBroatCast, intentFilter);
	}

	public void initFindViews() {
		mViewPager = (HackyViewPager) this
				.findViewById(R.id.gesture_image_viewpager);
		mTvNum = (TextView) this.findViewById(R.id.tv_num);
		ivBack = (ImageView) this.findViewById(R.id.iv_viewpager_back);
		ivSave = (ImageView) this.findViewById(R.id.iv_viewpager_save);
		ll_top = (RelativeLayout) this.findViewById(R.id.ll_top);
	}

	public void initViewsValue() {
		Intent intent = this.getIntent();

		mIsSinglePic = intent.getBooleanExtra("is_single_picture", false);
		// Single-picture mode ignores any position extra and opens at page 0; in the other mode a
		// missing position extra gives -1.
		if (mIsSinglePic)
			mPosition = 0;
		else
			mPosition = intent.getIntExtra("position", -1);
		mCurrentPosition=mPosition;
		mImageUrls = intent.getStringArrayExtra("imageUrls");

		DebugLog.d("Image", Arrays.toString(mImageUrls));
	}

	public void initViewsEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {

				// Recording the selected page here is what lets onClick save the image the user is
				// actually looking at.
				mCurrentPosition=position;
				// In single-picture mode the total shown stays 1 whatever the array length;
				// otherwise selecting index 2 of 5 URLs fills show_picture_num with 3 and 5.
				int pictures = 1;
				if (!mIsSinglePic && mImageUrls != null)
					pictures = mImageUrls.length;
				String num = String.format(
						PhotoViewActivity.this
								.getString(R.string.show_picture_num),
						position + 1, pictures);
				mTvNum.setText(num);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
	}

	// 显示页码并设置图片适配器
	private void initViewPager() {
		try {
			// Single mode always shows page 1 of the array length, while the other mode shows
			// mPosition plus 1, e.g. position 4 of 10 URLs shows 5 and 10.
			if (mIsSinglePic) {
				if (mImageUrls != null) {
					String num = String.format(
							PhotoViewActivity.this
									.getString(R.string.show_picture_num),
							1, mImageUrls.length);
					mTvNum.setText(num);
				}
			} else {
				if (mImageUrls != null) {
					String num = String.format(
							PhotoViewActivity.this
									.getString(R.string.show_picture_num),
							mPosition + 1, mImageUrls.length);
					mTvNum.setText(num);
				}
			}
			// Without URLs no adapter is set and the pager stays empty.
			if (mImageUrls != null) {
				mViewPager.setAdapter(new GestureImageAdapter(this, mViewPager,
						mImageUrls));
				mViewPager.setCurrentItem(mPosition);
			}
		} catch (Exception e) {

		}
	}

	// 显示和隐藏界面工具条
	public class OperateBarBroatCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			Animation anim;
			// Visibility is switched at once and the matching slide animation plays on top of it,
			// so the bar's state is settled before the animation finishes.
			if (ll_top.getVisibility() == View.VISIBLE) {
				anim = AnimationUtils.loadAnimation(PhotoViewActivity.this,
						R.anim.bottom_out);
				ll_top.setVisibility(View.GONE);
			} else {
				anim = AnimationUtils.loadAnimation(PhotoViewActivity.this,
						R.anim.bottom_in);
				ll_top.setVisibility(View.VISIBLE);
			}

			ll_top.startAnimation(anim);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) { 
			this.finish();
		} else if (v.equals(ivSave)) {
			// Saving needs external storage; without it the user is told and nothing is copied.
			if (!FileManager.checkSDCardExist()) {
				Toast.makeText(
						this,
						getString(R.string.check_no_sdcard_please_enable_sdcard),
						Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// Indexes by the page on screen, not by the launch position.
				String url = mImageUrls[mCurrentPosition];

				if (url != null) {
					// The destination name is derived from the URL by Utils.transformHeadUrl and
					// placed under the image download directory.
					String picName = Utils.transformHeadUrl(url);
					File file = new File(FileManager.SDPATH_IMAGE_DOWNLOAD
							+ picName);
					// Only the loader's disk cache is used as the source, so when the cache
					// returns null for this URL the click does nothing.
					File cacheFile = imageLoader.getDiscCache().get(url);
					if (cacheFile != null) {
						// An existing cached file is copied byte for byte; otherwise a local path
						// only reports success because the file is already on the device, and any
						// other URL asks the user to wait until loading finishes.
						if (cacheFile != null && cacheFile.exists()) {
							InputStream is = new FileInputStream(cacheFile);
							OutputStream os = new FileOutputStream(file);
							FileManager.copyStream(is, os);

							os.close();
							is.close();
							Toast.makeText(
									getApplicationContext(),
									"2131689986\uff1aabaobao/image", Toast.LENGTH_SHORT)
									.show();
						} else if (url.startsWith("file://")
								|| url.startsWith("/mnt/")
								|| url.startsWith("/storage/")) {
							// 直接用原始路径
							Toast.makeText(getApplicationContext(),
									getString(R.string.picture_saved),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.wait_pictures_loaded,
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			} catch (FileNotFoundException e) {
				// Failing to open either file or to copy gives the same save-failed prompt.
				e.printStackTrace();
				show_net_prompt(getString(R.string.sava_picture_fail));
			} catch (IOException e) {
				show_net_prompt(getString(R.string.sava_picture_fail));
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering balances the registration made in onCreate.
		if (mOperateBroatCast != null)
			unregisterReceiver(mOperateBroatCast);
		if (mImageUrls != null) {
			// Each URL is evicted from the loader's memory cache so bitmaps from this screen are
			// not held there after it closes.
			for (String url : mImageUrls) {
				MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
			}
		}
		// Removes this activity from the application-wide activity list when it is present.
		if (AbaobaoApplication.sActivityList.contains(this)) {
			AbaobaoApplication.sActivityList.remove(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
