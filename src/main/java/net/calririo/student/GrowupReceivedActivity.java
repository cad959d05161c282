/*
 * Shows a grid of recipients for the item whose id arrives as the "nid" intent extra. initValue
 * starts a worker thread that asks abaobao for entries 0 to 9 and posts the outcome to mHandler.
 * The handler then builds a ReceivedAdapter on the UI thread from msg.obj. An empty or null result
 * posts NODATE, which shows a toast.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.ReceivedAdapter;
import net.calririo.entities.ReceivedEntity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GrowupReceivedActivity extends BaseActivity implements View.OnClickListener{
	/**返回**/
	private ImageView ivBack;
	/**标题**/
	private TextView tvTitle;
	/** 阅读成功获取数据**/
	private final static int GETDATEBASE = 13;
	/** 没有数据**/
	private final static int NODATE = 14;
	
	private int nid;
	
	private GridView receivedlist;
	
	public List<ReceivedEntity> mrecelist ;
	
	ReceivedAdapter adapter;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case NODATE:
				AbaobaoApplication.showShortToast(R.string.no_data);
				// fall through: the adapter is rebuilt from msg.obj as well
			case GETDATEBASE:
				// For NODATE msg.obj is never set, so in that case both mrecelist and the adapter
				// receive null.
				mrecelist = (List<ReceivedEntity>) msg.obj;
				adapter = new ReceivedAdapter(GrowupReceivedActivity.this, mrecelist);
				receivedlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 111: // 没有网络处理逻辑
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			default:
				break;
			}

		};
	};
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_received);
		initViews();
		initViewsEvent();
		initValue();
	}
	
	/**
	 * 实例化
	 */
	private void initViews(){
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		receivedlist = (GridView) findViewById(R.id.receivedlist);
	}
	/**
	 * 事件
	 */
	private void initViewsEvent(){
		ivBack.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化
	 */
	private void initValue(){
		tvTitle.setText(getResources().getString(R.string.recipient_list));
		// If the extra is absent, nid falls back to 1.
		nid = getIntent().getIntExtra("nid", 1);
		abaobao = getInstance();
		showLoadingDialog("");
		// 获取已阅信息
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", AbaobaoApplication.token));
				params.add(new BasicNameValuePair("nid", nid+""));
				// Only the range from 0 to 9 is requested; this screen fetches no further pages.
				params.add(new BasicNameValuePair("from", "0"));
				params.add(new BasicNameValuePair("to", "9"));
				mrecelist = abaobao.getReturnReceivedEntityLIst(params);
				if (mrecelist != null && mrecelist.size()>0) {
					msg.obj = mrecelist;
					msg.what = GETDATEBASE;
					// Any GETDATEBASE message still queued is removed first, so only the newest
					// result gets bound.
					mHandler.removeMessages(GETDATEBASE);
					mHandler.sendMessage(msg);
				}else {
					msg.what = NODATE;
					mHandler.sendMessage(msg);
				}
				// The dialog is dismissed from the worker thread after either branch has posted
				// its message.
				dismissLoadingDialog();
			}
		}).start();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The back icon is the only registered click target, and it closes the screen.
		if (v.equals(ivBack)) {
			finish();
		}
	}
}
