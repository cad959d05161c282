/*
 * Lists the shops offering one product. It reads a shop count, product id and shop id from the
 * launch intent, fetches the matching shops on a worker thread, and shows them once the Handler
 * receives message 22. Tapping a shop opens O2OStoreDescriptionActivity with that shop passed as a
 * Parcelable under "shop".
 */
package net.calririo.o2o;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OStoresAdapter;
import net.calririo.o2o.entities.O2OShops;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.student.R;

public class O2OStoreActivity extends Activity {
	protected static final String TAG  = O2OStoreActivity.class.getCanonicalName();

	private ListView store_listView;
	private TextView tvTitle, shopscount;
	private O2OStoresAdapter o2oStoresAdapter;
	private O2OBizImpl o2oBizImpl;
	private List<O2OShops> o2oShops = new ArrayList<O2OShops>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2ostores);
		initViews();
	}

	private void initViews() {
		store_listView = (ListView) findViewById(R.id.store_listView);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.merchant_list_page));
		shopscount = (TextView) findViewById(R.id.shopscount);
		o2oBizImpl = O2OBizImpl.getO2OBizImpl();
		Intent intent = getIntent();
		if (intent != null) {
			// -1 marks a missing extra for all three values.
			int scount = intent.getIntExtra("scount", -1);
			int pid = intent.getIntExtra("pid", -1);// 项目ID
			int sid = intent.getIntExtra("sid", -1);// 店铺ID
			if(scount != -1) {
				// For example, scount 3 shows "3" followed by the store_general string.
				shopscount.setText(scount + getString(R.string.store_general));
			}
			// Both ids are required; if either is missing, no fetch runs and the list stays empty.
			if(pid != -1 && sid != -1 ){
				initShops(pid, sid);
			}
		}
		// The adapter starts on the initial empty list, and updateShopList later hands it whatever
		// initShops fetched.
		o2oStoresAdapter = new O2OStoresAdapter(this, o2oShops);
		store_listView.setAdapter(o2oStoresAdapter);
		store_listView.setOnItemClickListener(listener);
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initShops(final int pid,final int shopId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				o2oShops =  o2oBizImpl.getListO2OShops(pid, shopId);
				// Any still-queued message 22 is dropped first, so only one refresh is pending at
				// a time.
				handler.removeMessages(22);
				handler.sendEmptyMessage(22);
			}
		}).start(); 
	}

	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			O2OShops  o2oShop = (O2OShops) store_listView.getItemAtPosition(position);
			if(o2oShop != null){
				startOtherActivity(O2OStoreDescriptionActivity.class,o2oShop);
			}
		}
	};
	
	/**
	 * The key "shop" must match the getParcelableExtra call in O2OStoreDescriptionActivity, and
	 * putParcelable requires O2OShops to be Parcelable.
	 */
	private void startOtherActivity(Class<?> clazz,O2OShops o2oShop) {
		Intent intent = new Intent(this, clazz);
		Bundle bundle  = new Bundle();
		bundle.putParcelable("shop", o2oShop);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				updateShopList();
				break;
			default:
				break;
			}
		};
	};
	private void updateShopList() {
		o2oStoresAdapter.updateListView(o2oShops);
	}
}
