/*
 * Shows a list of orders that the business layer returns. onCreate inflates the layout, and
 * initViews wires the back button, binds the adapter to the shared orders list and starts one
 * load. The load runs on a worker thread that replaces orders with the fetched list and then posts
 * message 32. The handler takes that message on the main thread, closes the progress bar and hands
 * the new list to the adapter.
 */
package net.calririo.o2o;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OPaidAdapter;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.o2o.utils.Display;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.student.R;

public class O2OPaidActivity extends Activity {

	protected static final String TAG = "net.calririo.o2o.O2OPaidActivity";
	/**
	 * Passed as the first argument of getListO2OOrder on every load.
	 */
	private static final int OBLIGATION = 0;

	private TextView tvTitle;			//	view header Title.
	private ImageView ivBack;			//	return the  last  activity.

	private ListView paid_list;
	private O2OPaidAdapter o2oPaidAdapter;
	/**
	 * Starts empty so the adapter built in initViews has a list to show at once; the worker thread
	 * later swaps in a new list reference.
	 */
	private List<O2OOrder>  orders = new ArrayList<O2OOrder>();
	private O2OBizImpl  o2oBizImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2opaid);
		initViews();
	}

	
	private void initViews(){
		
		paid_list = (ListView) findViewById(R.id.paid_list);		

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.my_paid));
	
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(clickListener);
	
		// The adapter must be set before initPaidOrder runs, so that message 32 always finds an
		// adapter to update.
		o2oPaidAdapter = new O2OPaidAdapter(O2OPaidActivity.this, orders);
		paid_list.setAdapter(o2oPaidAdapter);
		o2oBizImpl=O2OBizImpl.getO2OBizImpl();
		// Requests page 1 with a page size of 1000.
		initPaidOrder(1, 1000);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.ivBack:
				finish();
				break;
				
			
			}
		}
	};
	

	private void startOtherActivity(Class<?> activity){
		Intent i = new Intent(this,activity);
		startActivity(i);
	}
	
	/**
	 * Load The Paid Order.
	 * @param presentPage
	 * @param pageCount
	 */
	private void initPaidOrder(final int presentPage,final int pageCount){
		Display.showProgressBar(this);
		if(orders!=null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					orders=o2oBizImpl.getListO2OOrder(OBLIGATION, presentPage, pageCount);
					// Moves the result back to the main thread, where views may be changed; 32 is
					// the only code the handler acts on.
					handler.sendEmptyMessage(32);	// paid orders loaded
				}
			}).start();
		}
	}
	
	private void updateListView(){
		// Closes the progress bar that initPaidOrder opened before starting the thread.
		Display.closeProgressBar();
		o2oPaidAdapter.updateListView(orders);
	}
	
	/**
	 * Get the message
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 32:
				updateListView();
				break;
			}
		}
		
	};
	
}
