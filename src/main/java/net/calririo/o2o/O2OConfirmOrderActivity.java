/*
 * Shows a confirm-order screen for one item built from Intent extras and charges it through
 * AliPayTools. Unless an existing order is passed in, the order is placed on a background thread,
 * and the pay tap waits for it. Payment results come back through the handler. A signed result
 * whose status contains "9000" makes a worker thread report the payment to the server and then
 * close the screen. o2oOrder is shared by the order thread, the pay tap and that payment thread.
 */
package net.calririo.o2o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.calririo.aliplay.AliPayTools;
import net.calririo.aliplay.Result;
import net.calririo.http.HttpConstants;
import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.student.R;
import net.calririo.utils.DebugLog;

public class O2OConfirmOrderActivity extends Activity {

	private boolean flag;
	private TextView tvTitle, t_stores, productshop, itemName;
	private ImageView ivBack;
	// Set by the order thread and read by the pay tap on the main thread.
	private volatile O2OOrder o2oOrder;
	private O2OItem items;
	private static final int RQF_PAY = 1;
	private O2OBizImpl o2oBizImpl;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2oconfirmorder);
		// 是否支付宝提供开发测试
		flag = HttpConstants.DEBUG_UPDATE_BY_FIR | false;
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText(getString(R.string.o2o_confirm_order));
		t_stores = (TextView) findViewById(R.id.t_stores);
		itemName = (TextView) findViewById(R.id.itemName);
		o2oBizImpl = O2OBizImpl.getO2OBizImpl();
		// 获得商品信息
		Intent intent = getIntent();
		items = new O2OItem();
		// Zero means no order exists yet, so one is placed here; any other value expects the order
		// in the "ORDER" extra. Missing pid and sid default to -1.
		int isObligation = intent.getIntExtra("isObligation", 0);
		float price = intent.getFloatExtra("price", 0.0f);
		String itmeNames = intent.getStringExtra("itemName");
		int pid = intent.getIntExtra("pid", -1);
		int sid = intent.getIntExtra("sid", -1);
		items.setItemName(itmeNames);
		items.setPresentPrice(price);
		items.setItemId(pid);
		items.setShopId(sid);
		t_stores.setText(getString(R.string.o2o_rmb) + price);
		itemName.setText(itmeNames);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		productshop = (TextView) findViewById(R.id.productshop);
		ivBack.setOnClickListener(clickListener);
		productshop.setOnClickListener(clickListener);
		// 如果未生成订单号
		// 先获得订单号
		if (isObligation == 0) {
			initOrder();

		} else {
			o2oOrder = (O2OOrder) intent.getSerializableExtra("ORDER");
		}

	}

	private void initplayer() {
		DebugLog.s("ORDER = " + o2oOrder);
		AliPayTools tools = new AliPayTools(O2OConfirmOrderActivity.this,
				handler);
		// 调用支付宝进行支付
		if (o2oOrder != null) {
			// Runs only once an order exists, so the order number passed to Alipay is the same one
			// that is reported after payment.
			tools.pay(o2oOrder.getOrderNo(), items.getItemName(),
					flag ? 0.01f : items.getPresentPrice(), "1");
		} else {
			// the order is still being placed
			Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化订单
	 */
	private void initOrder() {

		if (items != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// If this returns null, o2oOrder stays null and every pay tap shows the
					// loading toast.
					o2oOrder = o2oBizImpl.addO2OOrder(items.getItemId(),
							items.getShopId(), 1);

				}
			}).start();
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.productshop:
				initplayer();
				break;

			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Built before checking what, so every message sent to this handler must carry a
			// String in obj.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				aliPayResultMsg(result);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 处理支付宝返回结果，支付成功后通知服务器
	 */
	private void aliPayResultMsg(Result result) {

		result.parseResult();
		boolean isSignOk = result.isSignOk;
		DebugLog.s("isSignOk = " + result.isSignOk + ", status = "
				+ result.resultStatus);
		// Any other status, or a failed signature check, skips the server report but still shows
		// the toast below.
		if (isSignOk && result.resultStatus.contains("9000")) {
			new Thread() {
				@Override
				public void run() {
					// o2oOrder is non-null here because a payment can only start from a tap that
					// found an order.
					O2OCoupon uri = o2oBizImpl.payOrder(o2oOrder.getOrderNo(), 0,
							flag ? 0.01f : items.getPresentPrice());

					if (uri == null) {
						final String errorText = o2oBizImpl.o2oDao.getErrorMessage();
						if (!TextUtils.isEmpty(errorText)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(O2OConfirmOrderActivity.this,
											errorText, Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
					// Runs whether or not payOrder returned a coupon, so a failed report still
					// closes the screen after its error toast.
					finish();
				};
			}.start();
		}
		// Shown for every result, including success, while the report thread may still be running.
		Toast.makeText(this, result.resultStatus, Toast.LENGTH_SHORT)
				.show();

	}

}
