/*
 * Shows a filterable list of O2O items for one region and lets the user narrow it by category or
 * service type. Every fetch goes through O2OBizImpl on a new worker thread, which stores its
 * result in a field and posts a message code to the Handler. The Handler then pushes that field
 * into the list adapter or the dropdown popup. The filter state regionId, classId and serviceType
 * comes from the host activity's intent and from three broadcast actions, and each broadcast
 * triggers a fresh fetch using all three values. The map location callbacks only log or do
 * nothing.
 */
package net.calririo.o2o;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.adapter.O2OItemAdapter;
import net.calririo.o2o.entities.O2OCatgory;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OPublic;
import net.calririo.o2o.utils.CustomPopupWindow;
import net.calririo.o2o.utils.Display;
import net.calririo.o2o.utils.O2OBizImpl;
import net.calririo.o2o.utils.RetentionValue;
import net.calririo.student.R;

public class O2OServiceFragment extends Fragment implements
		LocationSource, AMapLocationListener {
	protected static final String TAG = O2OServiceFragment.class.getCanonicalName();
	private int screenWidth = 0;
	private List<O2OPublic> list = new ArrayList<O2OPublic>();
	private TextView t_selectcity, t_alltype ,t_newService;
	private LinearLayout t_alltype_layout, t_newservice_layout;
	private ListView item_listView;

	private CustomPopupWindow customPopupWindow;
	private O2OBizImpl o2oBizImpl;
	private O2OItemAdapter adapter;
	private List<O2OItem> listo2oItems = new ArrayList<O2OItem>();
	private ImageView ivBack;
	private View rootView;


	/**
	 * Default region used when the host intent carries no regionId extra; onAttach and the
	 * UPDATECITY broadcast replace it.
	 */
	private int regionId = 440300;// 保存城市ID
	private String  regionName= null;
	
	/**
	 * Zero means no filter for category and service type; the receiver overwrites them with the id
	 * extra, or with -1 when that extra is missing.
	 */
	private int classId = 0,serviceType=0;// 默认全部
	/**
	 * Written by the category worker thread and read by notifyO2OCatgory once message 17 arrives.
	 */
	private List<O2OCatgory> catgories;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Region comes from the host activity's launch intent; regionName stays null when that
		// extra is absent, which leaves the title blank.
		Intent intent = activity.getIntent();
		regionId = intent.getIntExtra("regionId", regionId);
		regionName = intent.getStringExtra("regionName");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. On reuse it is first detached from
		// its previous parent, because a view can have only one parent and the new container would
		// throw when adding a view that is still attached.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.o2oservice_layout,container, false);
		}else{
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through the activity rather than rootView, so these ids must exist
		// in the activity's current layout by this point.
		getScreenWidth();
		o2oBizImpl = O2OBizImpl.getO2OBizImpl();
		t_selectcity = (TextView) getActivity().findViewById(R.id.tvTitle);
		ivBack = (ImageView) getActivity().findViewById(R.id.ivBack);
		t_selectcity.setText(regionName);
		t_alltype = (TextView) getActivity().findViewById(R.id.t_alltype);
		t_alltype_layout = (LinearLayout) getActivity().findViewById(R.id.t_alltype_layout);
		t_newservice_layout = (LinearLayout) getActivity().findViewById(R.id.t_newservice_layout);
		t_newService = (TextView) getActivity().findViewById(R.id.t_newService);
		item_listView = (ListView) getActivity().findViewById(R.id.item_listView);
		item_listView.setOnItemClickListener(itemClickListener);
		t_selectcity.setOnClickListener(listener);
		t_alltype_layout.setOnClickListener(listener);
		t_newservice_layout.setOnClickListener(listener);
		ivBack.setOnClickListener(listener);
		// Initial load: page 1 with up to 1000 items, and no category or service filter.
		initProduct(regionId, 0,0, 1, 1000);
		adapter = new O2OItemAdapter(getActivity(), listo2oItems);
		item_listView.setAdapter(adapter);
		// The fetch runs asynchronously, so the list is normally still empty here; the progress
		// bar stays until notifyO2OItem closes it.
		if(listo2oItems.size() == 0){
			Display.showProgressBar(getActivity());
			
		}
		super.onActivityCreated(savedInstanceState);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FragmentActivity activity = getActivity();
			// If the position yields null, the description activity still starts, but without pid
			// and sid extras.
			O2OItem o2oItem = (O2OItem) item_listView.getItemAtPosition(position);
			Intent intent = new Intent(activity, O2OProductDescriptionActivity.class);
			if(o2oItem != null) {
				intent.putExtra("pid", o2oItem.getItemId());
				intent.putExtra("sid", o2oItem.getShopId());
			}
			startActivity(intent);
		}
	};
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvTitle:
				startOtherActivity(O2OCityActivity.class);
				break;
			case R.id.ivBack:
				getActivity().finish();
				break;
			case R.id.t_alltype_layout:
				openWindowTypeList(t_alltype_layout, t_alltype);
				break;
			case R.id.t_newservice_layout:
				openWindowServiceList(t_newservice_layout, t_newService);
				break;
			default:
				break;
			}
		}
	};

	private void startOtherActivity(Class<?> clazz) {
		FragmentActivity activity = getActivity();
		startActivity(new Intent(activity, clazz));
	}

	/**
	 * Clears the shared list and builds a fresh popup bound to it, at half the screen width. The
	 * popup opens empty, and initCatgor fills it later through message 17.
	 */
	private void openWindowTypeList(View parent, TextView textview) {
		list.clear();
		customPopupWindow = new CustomPopupWindow(getActivity(), list, textview);
		initCatgor();
		customPopupWindow.setWidth(screenWidth / 2);
		if (customPopupWindow.isShowing()) {
			customPopupWindow.dismiss();
		} else {
			customPopupWindow.showAsDropDown(parent);
		}
	}
	/**
	 * Unlike the category popup, this one is filled synchronously with a single entry whose id 0
	 * matches the "all" default of serviceType.
	 */
	private void openWindowServiceList(View parent, TextView textview) {
		list.clear();
		O2OPublic oop = new O2OPublic();
		oop.setId(0);
		oop.setName(getResources().getString(R.string.o2o_new_service));
		list.add(oop);
		customPopupWindow = new CustomPopupWindow(getActivity(), list, textview);
		customPopupWindow.setWidth(screenWidth / 2);
		if (customPopupWindow.isShowing()) {
			customPopupWindow.dismiss();
		} else {
			customPopupWindow.showAsDropDown(parent);
		}
	}

	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced by the resources' own metrics; only widthPixels is
		// kept, and it is used to size the popups.
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume; the matching unregisterReceiver call is in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATECITY");// 城市
		intentFilter.addAction("UPDATETYPEALL");// 所有分类
		intentFilter.addAction("UPDATETSERVICE");// 所有服务名
		getActivity().registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("UPDATECITY")) {
				String text = intent.getStringExtra("name");
				if(!text.isEmpty()) {
					t_selectcity.setText(text);
				}
				// A missing cityID extra gives -1, which becomes both the filter region and the
				// value kept in RetentionValue.SAVE_CITY.
				int  cityID  = intent.getIntExtra("cityID", -1) ;
				regionId = cityID;
				RetentionValue.SAVE_CITY = regionId;
			} else if (action.equals("UPDATETYPEALL")) {
				int id = intent.getIntExtra("id", -1);
				classId = id;
			} else if (action.equals("UPDATETSERVICE")) {
				int id = intent.getIntExtra("id", -1);
				serviceType = id ;
			}
			// Any of the three actions refetches page 1 with all current filters. For example,
			// UPDATETYPEALL with id 5 after a city change to 100 calls initProduct(100, 5,
			// serviceType, 1, 1000).
			initProduct(regionId, classId, serviceType, 1, 1000);// 更新数据
		}
	};

	/**
	 * Loads categories off the calling thread and signals completion with message 17.
	 */
	private void initCatgor() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				catgories = o2oBizImpl.getListO2OCatgory();
				handler.sendEmptyMessage(17);
			}
		}).start();
	}

	private void notifyO2OCatgory() {
		// Null entries are skipped, and each other category becomes an O2OPublic with its class id
		// and name. These are appended to the list already shown by the latest popup, whose
		// adapter is then refreshed.
		for (O2OCatgory catgory : catgories) {
			O2OPublic oop = new O2OPublic();
			if(catgory != null){
				oop.setId(catgory.getClassId());
				oop.setName(catgory.getClassName());
				list.add(oop);
			}
			
		}
		customPopupWindow.adapter.updateListView(list);
	}
	private void notifyO2OItem(){
		// Passes the current field to the adapter, because initProduct reassigns listo2oItems
		// rather than the adapter reading it again on its own.
		adapter.updateListView(listo2oItems);
		Display.closeProgressBar();
	}
	/**
	 * Maps message codes from the worker threads to UI updates: 17 for categories and 18 for
	 * items; other codes are ignored. handleMessage runs on the thread whose looper the Handler
	 * was created with, not on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				notifyO2OCatgory();
				break;
			case 18:
				notifyO2OItem();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	/**
	 * Parameters shadow the fields of the same name and are final so the Runnable can capture
	 * them. The result replaces listo2oItems, and message 18 then triggers notifyO2OItem.
	 */
	private void initProduct(final int regionId,final int classId,final int  serviceType,final int page,final int pageTotal) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listo2oItems = o2oBizImpl.getListO2OItem(regionId,classId,serviceType, page,pageTotal);
				handler.sendEmptyMessage(18);
			}
		}).start();
	}

	/**
	 * The location callbacks hold no logic, except onLocationChanged(AMapLocation), which logs
	 * latitude, longitude and city at error level.
	 */
	@Override
	public void activate(OnLocationChangedListener arg0) {
		
	}

	@Override
	public void deactivate() {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.e(TAG, "------------>"+location.getLatitude());
		Log.e(TAG, "---->"+location.getLongitude());
		Log.e(TAG, "---->"+location.getCity());
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
