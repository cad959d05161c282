/*
 * Lists a device's cloud-stored recordings one calendar day at a time, starting with today and
 * stepping back a day each time a day comes back empty or the user pulls to load more, up to ten
 * days back. cloudStoregeQuery builds the request for the day given by indexDay. The answer
 * arrives through serviceMsgCallback and is posted to the handler. queryResultforCloud then either
 * appends the files to adapterData or, on an empty list, calls onLoadMore to query the day before.
 * A header row above the list opens live playback, and tapping a recording opens the player with
 * that recording's info.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.service.BaseCallback;
import com.zentalix.yuanjian.family.service.MainCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.calririo.common.LoadingTipView;
import net.calririo.common.PListView;
import net.calririo.entities.CloudVideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodeVideoActivity extends TGBaseActivity implements View.OnClickListener, PListView.IPListViewListener{

	private ImageView ivBack;
	private TextView tvTitle;
    private PListView listview;
    private CloudVideoAdapter adapter;
    /**
     * Parsed with Long.parseLong on every query, so the "nid" extra must be present and numeric or
     * the query throws.
     */
    private String ipcId;
    /**
     * 0 lets the header open live playback; any other value only shows the closed-playback
     * message.
     */
    private int on_off = 0;
    /**
     * Shared by the adapter and the item click handler; it accumulates recordings across days and
     * is emptied only by onRefresh.
     */
    private List<CloudVideoInfo> adapterData=new ArrayList<CloudVideoInfo>();
    /**
     * Days back from today for the next query: 0 is today, and onLoadMore never raises it past 10.
     */
    private int indexDay=0;
    View liveTitle;
    private int isOnline;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_node_video);		
        MobclickAgent.updateOnlineConfig(this); 
		
		ipcId = getIntent().getStringExtra("nid");
		on_off = getIntent().getIntExtra("on_off", 0);	
		isOnline = getIntent().getIntExtra("isOnline", 0);
		
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);	
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getIntent().getStringExtra("device_name"));
		
		liveTitle = LayoutInflater.from(this).inflate(R.layout.tg_livevideo_title, null);
		liveTitle.setOnClickListener(this);
		TextView liveTitleText = (TextView)liveTitle.findViewById(R.id.tv_title_livevideo);
		ImageView liveIcon = (ImageView)liveTitle.findViewById(R.id.iv_video_live);
		// The header text and icon are set only for an online device; otherwise they keep the
		// layout's defaults.
		if (isOnline == 1) {
			if(on_off==0) {
		    	liveTitleText.setText(getString(R.string.look_onlive_video));
		    	liveIcon.setVisibility(View.VISIBLE);
		    } else {
		    	liveTitleText.setText(getString(R.string.tip_live_play_close));
		    	liveIcon.setVisibility(View.GONE);
		    }
		}
		
		listview = (PListView) findViewById(R.id.lv_cloud_video);
		listview.setXListViewListener(this);
		// Loading more is what steps back through the days; pull-to-refresh is switched off.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		listview.addHeaderView(liveTitle); 
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(NodeVideoActivity.this, TGVideoPlayActivity.class);
			    intent.putExtra("ipc_id", ipcId);	
			    Bundle bundle = new Bundle();
			    // The list position is two ahead of the data index, so the first recording, at
			    // position 2, maps to adapterData index 0.
			    CloudVideoInfo info = adapterData.get(position-2);
			    Log.e("weixx_log", "" + info.toString());
			    bundle.putSerializable("CloudVideoInfo", info);
			    intent.putExtras(bundle);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			}			
		});
		adapter = new CloudVideoAdapter();
		listview.setAdapter(adapter);
		// The first query runs with indexDay at 0, that is, today.
		cloudStoregeQuery();
	}
	
	private void cloudStoregeQuery() {
		// If a day is empty, the dialog stays up while the chained query for the previous day
		// starts. It is dismissed when files arrive, when the ten-day limit is hit, or on error.
		LoadingTipView.showProgressDialog(this, getString(R.string.tips_data_loading));
		String dateTime = getDateTime();
		CloudStorageRequest request = new CloudStorageRequest();
		request.setIpcId(Long.parseLong(ipcId));
		request.setCameraId(1);
		// The range covers the whole chosen calendar day, from its first second to its last.
		request.setBeginTime(dateTime + " 00:00:00");
		request.setEndTime(dateTime + " 23:59:59");
		request.setRecordType(1);
		request.setType(0);
		PersonManager.getPersonManager().doCloudStorageQuery(request, new PDialogListener(this));
	}
	
	private void queryResultforCloud(JSONObject object) {
		Log.e("weixx_history_info", "" + object.toString());
		try {
			// A missing "fileList" throws here; the catch only prints it, leaving the list and
			// dialog as they were.
			JSONArray jsonArray = object.getJSONArray("fileList");
			int length = jsonArray.length();
			// An empty day moves straight to the previous day, so up to ten empty days can chain
			// without user action.
			if(length==0) {
				onLoadMore();
			} else {
				LoadingTipView.dismiss(this);
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CloudVideoInfo info = new CloudVideoInfo();		
					info.setId(jsonObject.getInt("fileid"));
					info.setSize(jsonObject.getInt("filesize"));
					info.setType(jsonObject.getInt("recordtype"));
					info.setStartTime(jsonObject.getString("starttime"));
					info.setEndTime(jsonObject.getString("endtime")); 
					adapterData.add(info);
				}
				adapter.notifyDataSetChanged();
				// Ends the footer's loading state so the next pull can trigger onLoadMore.
				listview.stopLoadMore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			finish();
		} else if(v.equals(liveTitle)) {
			if(on_off==0) {
				Intent intent = new Intent(this, TGVideoPlayActivity.class);
				intent.putExtra("ipc_id", ipcId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.tip_live_play_close), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Reads adapterData directly, so appends show after notifyDataSetChanged.
	 */
	class CloudVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapterData.size();
		}
        
		@Override
		public Object getItem(int position) {
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when none is offered, and its TextView
			// is kept in the tag to skip later lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(NodeVideoActivity.this).inflate(
						R.layout.list_item_cloud_video, null);
				holder.tv_time = (TextView) view.findViewById(R.id.list_item_cloud_video_time);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}  
			CloudVideoInfo info = adapterData.get(position);			
			if (info != null) {
				// Shows the start and end times joined by a separator character.
				holder.tv_time.setText(info.getStartTime() + "至" + info.getEndTime());
			}
			return view;
		}
		class ViewHolder {
			TextView tv_time;
		}
	}

    /**
     * Each result is posted to the handler, so dialog and list updates run on that handler's
     * thread.
     */
    private MainCallback serviceMsgCallback = new MainCallback() {

		@Override
		public void onError(final int errcode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					ToolUtils.getErrorInfo(NodeVideoActivity.this, errcode);
				}
			});
		}
		@Override
		public void onStartRealPlaySuccess(JSONObject object) {

		}
		
		@Override
		public void onCloudStorageQuery(final JSONObject data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					queryResultforCloud(data);
				}
			});
		}
	};
	
	@Override
	public BaseCallback getCallback() {
		return serviceMsgCallback;
	}
	
	@Override
	public void onRefresh() {
		// Resets to today and empties the list but issues no query; pull-to-refresh is disabled in
		// onCreate.
		indexDay = 0;
		adapterData.clear();
	}
	
	@Override
	public void onLoadMore() {
		// Step back one day per load, up to ten days
		if(indexDay<10) {
			// The increment comes before the query, so the request targets the previous day. For
			// example, at indexDay 9 the query covers ten days back, and the next call hits the
			// limit.
			indexDay+=1;		
			cloudStoregeQuery();
		} else {
			// The message shown depends on whether any recording was found at all.
			if (adapterData.size() == 0) {
				Toast.makeText(this, getString(R.string.tip_no_vod_data), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.tip_10_days_data), Toast.LENGTH_LONG).show();
			}
			// No further loads are offered once the ten-day limit is reached.
			listview.setPullLoadEnable(false);
			LoadingTipView.dismiss(this);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDateTime() {
		new Date();
		Date date = null;
		SimpleDateFormat simpleDateFormat = null;
		Date datenew = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(datenew);
		// Calendar rolls over month and year boundaries; indexDay 3 gives the date three days
		// before today.
		cal.add(Calendar.DATE, -indexDay);
		date = cal.getTime();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Guarded so a failing dismiss cannot stop super.onDestroy from running.
			LoadingTipView.dismiss(this);
		} catch (Exception e) {
			
		}
		super.onDestroy();
	}
}
