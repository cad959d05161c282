/*
 * Lists card pickup times fetched range by range from the server in a pull-to-refresh list, and
 * can show a message passed in the launching intent as a dialog. onCreate sets up the list and
 * switches it into refreshing state shortly after, which calls onPullDownToRefresh and loads the
 * first range; pulling up loads the next range. getPickUpList advances the shared row counter
 * before each request and puts it back when a load-more request fails, so paging resumes at the
 * same range after an error. The message dialog is shown on create and again on each restart.
 */
package net.calririo.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PickupActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView mPlv = null;
	private ArrayAdapter<String> mAdapter = null;
	private RelativeLayout mEmptyRelat;
	private AlertDialog.Builder builder;
	Dialog dialog;
	/**
	 * Start index of the most recent range request; after a request it holds that range's end,
	 * since each range spans row to row plus 9.
	 */
	private int row = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.pick);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each list item is one formatted time string placed in text1 of the item layout.
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_pickup, android.R.id.text1);
		mEmptyRelat=(RelativeLayout) findViewById(R.id.empty_relat);
		mPlv = (PullToRefreshListView) findViewById(R.id.lv);
		mPlv.setEmptyView(mEmptyRelat);
		mPlv.setAdapter(mAdapter);
		mPlv.setOnRefreshListener(this);
		// After 200 ms the list is set to refreshing, which invokes onPullDownToRefresh and so
		// loads the first range.
		mPlv.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPlv.setRefreshing(true);
			}
		}, 200);
		
		showMsgDialog();
	}
	
	private void showMsgDialog(){
		Intent intent=getIntent();
		if(intent!=null){
			String msg=intent.getStringExtra("MSG");
			// Both a missing and an empty MSG extra are skipped.
			if(msg!=null && !"".equals(msg)){
				showDialog(msg);
			}
		}
	}
	
	protected void showDialog(String msg) {
		// The dialog cannot be dismissed by back or an outside touch; the OK button only closes
		// it.
		builder = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(getString(R.string.pick)).setMessage(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

		dialog = builder.create();
		// TYPE_APPLICATION keeps the dialog in the activity's own window, so it needs no
		// system-alert-window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The same intent is read again, so an intent message reappears each time the activity
		// comes back after being stopped.
		showMsgDialog();
	}
	
	private void getPickUpList(final boolean bFlag){
		// Kept so a failed load-more can undo the advance made below.
		final int prevRow = row;
		// Worked ranges: a refresh requests 0 to 9 and leaves row at 9; the next load-more moves
		// row to 10, requests 10 to 19 and leaves row at 19.
		if(bFlag){ // 下拉刷新
			row=0;
		}else{ // 上拉获取更多
			row++;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("from", row+"");
		// From here row holds the inclusive end of the range just requested, which the next
		// load-more steps past by one.
		row+=9;
		params.put("to", row+"");
		params = HttpHelper.addCommParams(HttpConstants.PICK_UP_LIST, params);
		
		client.post(HttpConstants.GET_API+HttpConstants.PICK_UP_LIST, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The spinner is stopped first so it ends even when parsing throws.
						mPlv.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							int result = jsonObject.getInt("result");
							if(result == 0){
								JSONObject jsonObject2 = jsonObject.getJSONObject("query");
								JSONArray jsonArray = jsonObject2.getJSONArray("cardList");
								
								// All entries are converted before the adapter is touched, so a
								// bad entry leaves the list as it was.
								String[] times = new String[jsonArray.length()];
								for(int i=0; i<jsonArray.length(); i++){
									// Entries are epoch seconds; multiplying by 1000 gives the
									// milliseconds DateFormat expects, and kk is the 1 to 24 hour
									// field.
									String time = jsonArray.getLong(i)*1000 + "";
									time = DateFormat.format("yyyy年MM月dd日kk点mm分", Long.parseLong(time)).toString();
									times[i] = time;
								}
								
								if(bFlag){ // 下拉刷新 需要先清空原来的数据
									mAdapter.clear();
								}
								for(String time : times){
									mAdapter.add(time);
								}
								
							}else{
								// A non-zero result shows the server's message and undoes a
								// load-more advance; a refresh keeps row at 9 because the next
								// refresh restarts from 0 anyway.
								AbaobaoApplication.showShortToast(jsonObject.getString("message"));
								if(!bFlag){
									row = prevRow;
								}
								if(result == -2){ // token值失效
									AbaobaoApplication.bBadToken = true;
								}
							}
						} catch (Exception e) {
							// Malformed JSON is handled like a server error for paging: a
							// load-more advance is undone and the list is left unchanged.
							if(!bFlag){
								row = prevRow;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Network or HTTP failures also end the spinner, show a generic toast and
						// undo a load-more advance.
						mPlv.onRefreshComplete();
						AbaobaoApplication.showShortToast(R.string.common_loading_fail);
						if(!bFlag){
							row = prevRow;
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				getPickUpList(true);
			}});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getPickUpList(false);
	}
}
