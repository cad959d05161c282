/*
 * Shows one shop's details from the O2OShops Parcelable received under "shop", then loads that
 * shop's services and its first page of comments on two separate worker threads. Each thread
 * replaces its list field and posts a code to the Handler: 23 for services and 36 for comments.
 * The Handler hands the new list to the matching adapter of the two ScrollViewWithListView views.
 * Without a "shop" extra, the text fields keep their layout defaults and nothing is fetched.
 */
package net.calririo.o2o;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OComentAdapter;
import net.calririo.o2o.adapter.O2OShopServiceAdapter;
import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OShops;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.o2o.utils.ScrollViewWithListView;
import net.calririo.student.R;

public class O2OStoreDescriptionActivity extends Activity {

	private ImageView ivBack;
	private TextView tvTitle; // 标题
	private TextView store_name; // 店铺的名称
	private TextView stores_address; // 店铺的地址
	private O2OShops o2oShop; // 店铺的对象
	private TextView store_phone, store_comment;// 店铺电话 , 店铺介绍(评论)
	private RatingBar store_score;// 分数
	private ScrollViewWithListView store_service, store_comment_list;// 店铺的服务
	private O2OShopServiceAdapter o2oShopServiceAdapter;
	private O2OComentAdapter storeComementAdapter;
	private List<O2OItem> listo2oItems = new ArrayList<O2OItem>();
	private O2OBizImpl o2oBizImpl;
	private List<O2OComment> comments = new ArrayList<O2OComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2ostores_description);
		initViews();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.merchant_details));
		ivBack = (ImageView) findViewById(R.id.ivBack);
		store_name = (TextView) findViewById(R.id.store_name);
		store_score = (RatingBar) findViewById(R.id.store_score);
		stores_address = (TextView) findViewById(R.id.stores_address);
		store_phone = (TextView) findViewById(R.id.store_phone);
		store_comment = (TextView) findViewById(R.id.store_comment);
		store_service = (ScrollViewWithListView) findViewById(R.id.store_service);
		store_comment_list = (ScrollViewWithListView) findViewById(R.id.store_comment_list);

		// Both adapters start on empty lists and receive the fetched ones through the handler, so
		// the lists stay blank until each fetch returns.
		o2oShopServiceAdapter = new O2OShopServiceAdapter(
				O2OStoreDescriptionActivity.this, listo2oItems);
		storeComementAdapter = new O2OComentAdapter(
				O2OStoreDescriptionActivity.this, comments);
		o2oBizImpl = O2OBizImpl.getO2OBizImpl();

		store_service.setAdapter(o2oShopServiceAdapter);
		store_comment_list.setAdapter(storeComementAdapter);

		ivBack.setOnClickListener(clickListener);
		// Read after the adapters are bound, so the views are wired even when the extra is
		// missing.
		o2oShop = (O2OShops) getIntent().getParcelableExtra("shop");

		if (o2oShop != null) {
			store_name.setText(o2oShop.getName());
			store_score.setRating(o2oShop.getScore());
			stores_address.setText(o2oShop.getAddress());
			// The phone label string is joined directly to the number, with no separator added.
			store_phone.setText(getString(R.string.phone) + o2oShop.getPhone());
			store_comment.setText(o2oShop.getIntroduce());// 简介
			initStoreService(o2oShop.getShopId());
			// Requests comment type 1, page 1, with at most 10 per page, passing the shop id as
			// the itemID argument.
			initComment(o2oShop.getShopId(), 1, 1, 10);
		}
	}
	/**
	 * The list and message code 36 are separate from the service fetch, so the two requests can
	 * finish in either order.
	 */
	private void initComment(final int itemID, final int type, final int page, final int pageTotal) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				comments = o2oBizImpl.getListO2OComment(itemID, type, page, pageTotal);
				handler.sendEmptyMessage(36);
			}
		}).start();

	}
	private void updateComment(){
		storeComementAdapter.updateListView(comments);
	}
	private final int  SHOPCOMMENT = 1 ;
	/**
	 * The fetch runs only while the service list is empty. The list starts empty and nothing fills
	 * it before initViews calls this, so that call fetches.
	 */
	private void initStoreService(final int shopID) {
		if (listo2oItems.size() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Uses the three-argument lookup, with zero for both trailing filters.
					listo2oItems = o2oBizImpl.getListO2OItem(shopID, 0, 0);
					handler.sendEmptyMessage(23);
				}
			}).start();
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Codes other than 23 and 36 are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				updateListView();
				break;
			case 36:
				updateComment();
				break;
			default:
				break;
			}
		};
	};

	private void updateListView() {
		o2oShopServiceAdapter.updateListView(listo2oItems);
	}
}
