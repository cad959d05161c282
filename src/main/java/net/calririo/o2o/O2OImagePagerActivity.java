/*
 * Shows product images full screen in a swipeable, zoomable pager and keeps a "page of total"
 * label in step with the current page. A missing urls extra becomes an empty array, so neither the
 * adapter nor the label ever sees null.
 */
package net.calririo.o2o;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calririo.adapter.GestureImageAdapter;
import net.calririo.student.BaseActivity;
import net.calririo.student.R;

import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

/**
 * 商品图片浏览: O2OProductDescriptionActivity 以 "urls" 传入图片地址数组, 可左右翻页和缩放,
 * 顶部显示"第几张/共几张".
 */
public class O2OImagePagerActivity extends BaseActivity {

	private TextView tvNum;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);
		urls = getIntent().getStringArrayExtra("urls");
		if (urls == null) {
			urls = new String[0];
		}
		tvNum = (TextView) findViewById(R.id.tv_num);
		((ImageView) findViewById(R.id.iv_viewpager_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 商品图片只浏览, 不提供保存
		((ImageView) findViewById(R.id.iv_viewpager_save)).setVisibility(View.GONE);
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.gesture_image_viewpager);
		pager.setAdapter(new GestureImageAdapter(this, pager, urls));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		// The page-change listener does not fire for the first page, so the initial label is set
		// here.
		showNum(0);
	}

	private void showNum(int position) {
		// Example: the third of five images (position 2) passes 3 and 5 to the format string.
		tvNum.setText(getString(R.string.show_picture_num, position + 1, urls.length));
	}
}
