/*
 * Shows the signed-in user's name and avatar and switches one ListView between unpaid orders,
 * favorites and coupons. show marks the tab, clears the list and fetches the chosen list on a new
 * thread. That thread posts the result to handler with the list's constant as msg.what, and
 * handler gives it to the matching adapter. showing holds the selected list, and handler reads it
 * to drop results for a list that is no longer selected. onResume calls show again, so every
 * return to the page reloads the current list.
 */
package net.calririo.o2o;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OCouponAdapter;
import net.calririo.o2o.adapter.O2OFavorAdapter;
import net.calririo.o2o.adapter.O2OObligationAdapter;
import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.o2o.entities.O2OFavorite;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.student.R;

/**
 * 商城的"我的"标签: 用户头像和名字, 以及待付款订单、我的收藏、我的券三个列表(同一个 ListView 切换),
 * "已付款"进入 O2OPaidActivity. 列表在后台线程取得, 回到主线程再交给适配器.
 */
public class O2OPersonFragment extends Fragment implements View.OnClickListener {

	/**
	 * These values double as Message.what codes and, minus one, as indexes into tabs.
	 */
	private static final int SHOW_OBLIGATION = 1, SHOW_FAVOR = 2, SHOW_COUPON = 3;
	/** 订单类型: 0 为已付款(见 O2OPaidActivity), 其它为待付款 */
	private static final int ORDER_UNPAID = 1;

	private View rootView;
	private ListView listView;
	private TextView tvEmpty;
	private TextView[] tabs;
	/**
	 * Survives onResume so the page comes back on the last selected list; starts on unpaid orders.
	 */
	private int showing = SHOW_OBLIGATION;
	private final O2OBizImpl o2oBizImpl = O2OBizImpl.getO2OBizImpl();
	private O2OObligationAdapter obligationAdapter;
	private O2OFavorAdapter favorAdapter;
	private O2OCouponAdapter couponAdapter;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * results are applied there and not on the worker thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// 只显示当前所选列表的结果; 页面已离开时丢弃
			if (!isAdded() || msg.what != showing) {
				return;
			}
			BaseAdapter adapter;
			if (msg.what == SHOW_OBLIGATION) {
				obligationAdapter.updateListView((List<O2OOrder>) msg.obj);
				adapter = obligationAdapter;
			} else if (msg.what == SHOW_FAVOR) {
				favorAdapter.updateListView((List<O2OFavorite>) msg.obj);
				adapter = favorAdapter;
			} else {
				couponAdapter.updateListView((List<O2OCoupon>) msg.obj);
				adapter = couponAdapter;
			}
			// The adapter is set only after its data is replaced. If the list is empty, the empty
			// view now says there is no data instead of loading.
			listView.setAdapter(adapter);
			tvEmpty.setText(R.string.o2o_no_data);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is recreated. It is first
		// detached from its old parent because a View can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.o2operson_layout, container, false);
			initViews();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	private void initViews() {
		Context context = getActivity();
		((TextView) rootView.findViewById(R.id.tvTitle)).setText(R.string.o2o_tabperson);
		((ImageView) rootView.findViewById(R.id.ivBack)).setOnClickListener(this);
		android.content.SharedPreferences sp = context.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		String name = sp.getString("Nname", "");
		((TextView) rootView.findViewById(R.id.o2o_person_name)).setText("".equals(name) ? sp.getString("accountName", "") : name);
		ImageLoader.getInstance().displayImage(sp.getString("login_user_head", ""),
				(ImageView) rootView.findViewById(R.id.o2o_person_head));
		tabs = new TextView[] { (TextView) rootView.findViewById(R.id.o2o_person_obligation),
				(TextView) rootView.findViewById(R.id.o2o_person_favor),
				(TextView) rootView.findViewById(R.id.o2o_person_coupon) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		((TextView) rootView.findViewById(R.id.o2o_person_paid)).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.o2o_person_list);
		tvEmpty = (TextView) rootView.findViewById(R.id.o2o_person_empty);
		listView.setEmptyView(tvEmpty);
		obligationAdapter = new O2OObligationAdapter(context, new ArrayList<O2OOrder>());
		favorAdapter = new O2OFavorAdapter(context, new ArrayList<O2OFavorite>());
		couponAdapter = new O2OCouponAdapter(context, new ArrayList<O2OCoupon>());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the current adapter's item, so its type tells which
				// list was tapped; order items start nothing.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof O2OFavorite) {
					Intent intent = new Intent(getActivity(), O2OProductDescriptionActivity.class);
					intent.putExtra("pid", ((O2OFavorite) item).getItemId());
					intent.putExtra("sid", ((O2OFavorite) item).getShopId());
					startActivity(intent);
				} else if (item instanceof O2OCoupon) {
					Intent intent = new Intent(getActivity(), O2OCouponDescriptionActivity.class);
					intent.putExtra("o2oCoupon", (O2OCoupon) item);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 付款、收藏的变化发生在其它页面, 每次回到本页重新读取当前列表
		show(showing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			getActivity().finish();
			break;
		case R.id.o2o_person_paid:
			startActivity(new Intent(getActivity(), O2OPaidActivity.class));
			break;
		case R.id.o2o_person_obligation:
			show(SHOW_OBLIGATION);
			break;
		case R.id.o2o_person_favor:
			show(SHOW_FAVOR);
			break;
		case R.id.o2o_person_coupon:
			show(SHOW_COUPON);
			break;
		default:
			break;
		}
	}

	private void show(final int which) {
		showing = which;
		for (int i = 0; i < tabs.length; i++) {
			// Example: which 2 (favorites) selects tabs[1] and deselects the other two.
			tabs[i].setSelected(i == which - 1);
		}
		// With no adapter, the empty view shows the loading text, and the previous list's rows
		// disappear until the new result arrives.
		listView.setAdapter(null);
		tvEmpty.setText(R.string.tips_data_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result;
				if (which == SHOW_OBLIGATION) {
					// Page 1 with size 1000 fetches each list in one call. These O2OBizImpl calls
					// run on this worker thread, not the main thread.
					result = o2oBizImpl.getListO2OOrder(ORDER_UNPAID, 1, 1000);
				} else if (which == SHOW_FAVOR) {
					result = o2oBizImpl.getListO2OFavorite(1, 1000);
				} else {
					result = o2oBizImpl.getListO2oCoupon(1, 1000);
				}
				// which travels as msg.what so that handler can compare it with showing when the
				// message arrives.
				handler.obtainMessage(which, result).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Drops any results still queued for this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
