/*
 * Shows a coupon's number, item name and date from the o2oCoupon Parcelable extra, and opens the
 * product description when the item image is tapped.
 */
package net.calririo.o2o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.student.R;

public class O2OCouponDescriptionActivity extends Activity {

	private TextView tvTitle, couponNo, itemName, due_date;
	private O2OCoupon coupon;
	private ImageView ivBack, itemimage;
	protected static final String TAG = O2OCouponDescriptionActivity.class
			.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2ocoupon_description);

		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.couponDescription));
		ivBack = (ImageView) findViewById(R.id.ivBack);
		couponNo = (TextView) findViewById(R.id.couponNo);
		itemimage = (ImageView) findViewById(R.id.itemimage);
		itemimage.setOnClickListener(clickListener);
		itemName = (TextView) findViewById(R.id.itemName);
		due_date = (TextView) findViewById(R.id.due_date);
		coupon = getIntent().getParcelableExtra("o2oCoupon");
		// A missing extra leaves the text views as laid out. The date line shows createTime after
		// the endtim label.
		if (coupon != null) {
			couponNo.setText(coupon.getCouponNo());
			itemName.setText(coupon.getItemName());
			due_date.setText(getString(R.string.endtim) + coupon.getCreateTime());
		}
		ivBack.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.itemimage:
				// coupon is null here when the extra was absent; startOtherActivity handles that
				// case.
				startOtherActivity(O2OProductDescriptionActivity.class, coupon);
				break;
			case R.id.ivBack:
				finish();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Passes the item and shop ids under the keys pid and sid. With a null coupon no activity is
	 * started, so the tap does nothing.
	 */
	private void startOtherActivity(Class<?> cls, O2OCoupon o2ocoupon) {
		Intent intent = new Intent(O2OCouponDescriptionActivity.this, cls);
		if (o2ocoupon != null) {

			intent.putExtra("pid", o2ocoupon.getItemId());
			intent.putExtra("sid", o2ocoupon.getShopid());

			startActivity(intent);
		}
	}
}
